package com.app.knimbusnewapp.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public class ImageCache {
	// Idea: Creating a Bitmap of an res takes some time. (Especially for big
	// images!)
	// So we cache bitmaps. Also, if they change you can easily flush the cache
	private static Hashtable<String, Bitmap> images = new Hashtable();

	/**
	 * A fast image reader. If the image was accessed once it can be returned
	 * FAST from the cache.
	 */
	public static Bitmap getImage(int id, Resources res) {
		// look if there is an icon with that id
		String imgID=String.valueOf(id);
		// Resource ids are keyed by their decimal string, sharing one key space with file paths.
		Bitmap bmp = images.get(imgID);
		if (bmp == null) {
			// not found, recreate icon

			bmp = BitmapFactory.decodeResource(res, id);
			// A resource that is no bitmap, such as a shape, is not cached and gives null.
			if(bmp == null){
				return null;
			}
			images.put(imgID, bmp);
		}
		// else correct icon found.
		return bmp;
	}

	public static Bitmap getImageBitmap(String path){
        Bitmap bmp = images.get(path);
		if (bmp == null) {
			// not found, recreate icon
			bmp  = BitmapFactory.decodeFile(path);
			// A failed decode is not cached and is retried on the next call.
			if(bmp == null){
				return null;
			}
			images.put(path, bmp);
		}
		// else correct icon found.

		return bmp;

	}

	public static void deleteImage(String id)
	{
		images.remove(id);
	}
	
	/**
	 * deleting images from hash table
	 * @param path
	 */
	public static void deleteImg(String path)
	{
		// A null path becomes the key "null", so this call does not throw.
		String imgID=String.valueOf(path);
		if (images.containsKey(imgID)) {			
			images.remove(imgID);
		}
	}
}
