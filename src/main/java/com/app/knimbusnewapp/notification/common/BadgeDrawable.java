/*
 * Draws a red circular badge holding a white bold count in the top-right area of its bounds. The
 * circle size and text offsets depend on whether the count has one, two, or three or more digits.
 * Nothing is drawn until setCount is called with a positive value, because only setCount sets
 * mWillDraw; the count given to the constructor only sets notificationCount. Counts above 99 are
 * shown as "99+".
 */
package com.app.knimbusnewapp.notification.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.app.knimbusnewapp.R;

public class BadgeDrawable extends Drawable {

    private  float TEXT_SIZE;
    private Paint mBadgePaint;
    private Paint mTextPaint;
    private Rect mTxtRect = new Rect();
    private int notificationCount=0;
    private String mCount = "";
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context, int count) {
        notificationCount=count;
        TEXT_SIZE = context.getResources().getDimension(R.dimen.textSize_10);
        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // Position the badge in the top-right quadrant of the icon.
        float radius = ((Math.min(width, height) / 2) - 1)/2;
        float centerX = width - radius - 1;
        float centerY = radius + 1;

        // Draw badge circle.
        if(notificationCount>99){
            canvas.drawCircle(centerX-8, centerY+8, radius+10, mBadgePaint);
        }else if(notificationCount>9){
            canvas.drawCircle(centerX-3, centerY+3, radius+5, mBadgePaint);
        }else if(notificationCount>0){
            canvas.drawCircle(centerX-4, centerY, radius+2, mBadgePaint);
        }


        // Draw badge count text inside the circle.
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // The text paint is centre-aligned, so x marks the text's middle. Adding half the measured
        // text height to centerY places the baseline so the glyphs sit roughly centred vertically.
        float textY = centerY + (textHeight / 2f);
        if(notificationCount>99){
            canvas.drawText(mCount, centerX-2, textY+6, mTextPaint);
        }else if(notificationCount>9){
            canvas.drawText(mCount, centerX-4, textY+3, mTextPaint);
        }else if(notificationCount>0){
            canvas.drawText(mCount, centerX-3, textY-1, mTextPaint);
        }
    }

    /*
    Sets the count (i.e notifications) to display.
     */
    public void setCount(int count) {
        mCount = Integer.toString(count);
        // notificationCount keeps the real number, which selects the drawing branch, while mCount
        // may be replaced below by the capped label.
        notificationCount=Integer.parseInt(mCount);

        // Cap the displayed text; only draw a badge if there are notifications.
        if (count > 99) {
            mCount = "99+";
        }

        mWillDraw = (count > 0);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
