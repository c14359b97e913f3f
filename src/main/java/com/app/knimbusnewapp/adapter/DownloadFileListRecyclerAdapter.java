/*
 * Lists the files kept in a subfolder of the public Downloads directory and lets the user open
 * each one in another app or delete it. Each row shows the part of the stored file name before the
 * first hyphen. The list of stored names is shared by binding, opening and deleting: every click
 * handler rebuilds the full path from that list and from the position captured when the row was
 * bound. Opening uses a FileProvider content URI above API 23 and a plain file URI below that.
 * Deleting removes the file from storage first, and drops its name from the list only if that
 * succeeds.
 */
package com.app.knimbusnewapp.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.knimbusnewapp.R;
import com.app.knimbusnewapp.dataHolder.DownloadFileListRecyclerViewHolders;

import java.io.File;
import java.util.List;

public class DownloadFileListRecyclerAdapter extends RecyclerView.Adapter<DownloadFileListRecyclerViewHolders>
{
    /**
     * Names of files inside the downloads subfolder. The constructor keeps the caller's list
     * reference, and a confirmed delete removes entries from that same list.
     */
    private List<String>            fileNameList;
    private final Context           context;

    public DownloadFileListRecyclerAdapter(final Context context, final List<String> fileNameList) 
    {
        this.fileNameList = fileNameList;
        this.context = context;
    }

    @Override
    public DownloadFileListRecyclerViewHolders onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        final View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_library_download_item_layout, null);
        final DownloadFileListRecyclerViewHolders rcv = new DownloadFileListRecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final DownloadFileListRecyclerViewHolders holder, final int position) 
    {
        // The row shows only the display part of the stored name, for example "report-1699.pdf"
        // shows as "report".
        holder.textViewFileName.setText(this.getNameOfDownloadFile(fileNameList.get(position)));

        holder.imageViewOpenFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The path is the public Downloads directory, then the folder named by the
                // downloadsFolder string resource, then the stored file name.
                final File pdfFile    = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + context.getResources().getString(R.string.downloadsFolder), fileNameList.get(position));
                final Intent intent   = new Intent(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) // Version greater than 23
                {
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
                    // Without these grants, the receiving app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Only a name ending in ".docx" gets the Word MIME type. Every other name is
                    // sent as application/pdf.
                    intent.setDataAndType(contentUri, pdfFile.getName().endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/pdf");
                }
                else // Version Lesser than 23
                {
                    intent.setDataAndType(Uri.fromFile(pdfFile), pdfFile.getName().endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/pdf");
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // If no installed app handles application/pdf, the user is told so.
                try
                {
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(context, "No application found to open PDF files.", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.imageViewDeleteFile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // In dialog_layout, button1 confirms the delete and button2 dismisses the dialog.
                Button dialogButton_yes = (Button) dialog.findViewById(R.id.button1);
                Button dialogButton_no  = (Button) dialog.findViewById(R.id.button2);

                TextView text = (TextView) dialog.findViewById(R.id.title);
                final String textMsg = "Do you want to delete this file ?";
                text.setText(textMsg);

                dialogButton_yes.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();

                        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + context.getResources().getString(R.string.downloadsFolder), fileNameList.get(position));
                        // delete() returns false if the file is missing or cannot be removed. In
                        // that case the list is left unchanged and no message is shown.
                        final boolean isDeleted = file.delete();

                        if (isDeleted == true)
                        {
                            fileNameList.remove(position);
                            // A full refresh rebinds every visible row, so each row's click
                            // listeners capture the position it has after the removal.
                            notifyDataSetChanged();

                            Toast.makeText(context, "File Deleted Successfully.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialogButton_no.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                if (dialog != null)
                    dialog.show();
            }
        });

        // Tapping anywhere on the row opens the file the same way as the open icon.
        holder.rootLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final File pdfFile    = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + context.getResources().getString(R.string.downloadsFolder), fileNameList.get(position));
                final Intent intent   = new Intent(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) // Version greater than 23
                {
                    Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdfFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.setDataAndType(contentUri, pdfFile.getName().endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/pdf");
                }
                else // Version Lesser than 23
                {
                    intent.setDataAndType(Uri.fromFile(pdfFile), pdfFile.getName().endsWith(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/pdf");
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try
                {
                    context.startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Toast.makeText(context, "No application found to open PDF files.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    /**
     * Returns the text before the first hyphen. "a-b-c.pdf" gives "a", and a name with no hyphen,
     * such as "notes.pdf", is returned whole.
     */
    private String getNameOfDownloadFile(final String fileName_timestamp) 
    {
        String[] stringList  = fileName_timestamp.split("-");
        final String fileName = stringList[0]; // Filename
        return fileName;
    }

    @Override
    public long getItemId(final int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() 
    {
        // The count follows the shared list, which shrinks after each successful delete.
        return this.fileNameList.size();
    }
}
