/*
 * Downloads one URL in the background into the public Downloads folder, named after the
 * Content-Disposition header. onPreExecute shows a progress dialog if the context can host one.
 * doInBackground copies the stream in 4 KB chunks and returns the saved path, or null on any
 * failure. onPostExecute runs on the main thread: it closes the dialog, reports the result, opens
 * the file by its MIME type and posts a notification. fileName is set in the background step and
 * read afterwards; AsyncTask runs the steps in that order.
 */
package com.norvetia.android.maplepre.adapter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.norvetia.android.maplepre.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a report card or an assignment attachment into the Download folder, named as the
 * server's Content-Disposition header says, then opens it and posts a completion notification.
 */
public class DownloadFileFromURL extends AsyncTask<String, String, String> {

    private final Context context;
    private ProgressDialog pDialog;
    private String fileName;
    /**
     * This notification channel is registered on Android O and later before each notification.
     */
    private final String channelId = "my_channal_01";

    public DownloadFileFromURL(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Downloading...");
        pDialog.setCancelable(false);
        try {
            pDialog.show();
        } catch (RuntimeException e) {
            // an application context has no window for the dialog
            pDialog = null;
        }
    }

    @Override
    protected String doInBackground(String... aurl) {
        try {
            URLConnection connection = new URL(aurl[0]).openConnection();
            connection.connect();
            String header = connection.getHeaderField("Content-Disposition");
            // Without the header there is no name, so nothing is written and the user sees
            // "Download failed".
            if (header == null) {
                return null;
            }
            // For attachment; filename="report 7.pdf" the regex gives report 7.pdf, and for
            // filename=a.txt; size=3 it gives a.txt. A header with no filename= does not match, so
            // the whole header is used. getName then keeps only the text after the last '/'.
            fileName = new File(header.replaceFirst("(?i)^.*filename=\"?([^\";]+)\"?.*$", "$1")).getName();
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            folder.mkdirs();
            File file = new File(folder, fileName);
            InputStream input = connection.getInputStream();
            // The nested finally blocks close the output before the input and close both even if
            // the copy throws.
            try {
                OutputStream output = new FileOutputStream(file);
                try {
                    byte[] data = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure, such as a bad URL, a network error or a write error, returns null,
            // which onPostExecute reports as a failed download.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        if (path == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "Saved in Storage/Download/" + fileName, Toast.LENGTH_LONG).show();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the file name's extension; an extension with no known type
        // gives null.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        // NEW_TASK lets a context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a channel. Creating one that already exists with the
            // same id does no harm.
            manager.createNotificationChannel(new NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        // Using the path's hash as the id means downloading the same path again replaces its
        // notification, while different paths add new ones.
        manager.notify(path.hashCode(), new NotificationCompat.Builder(context, channelId)
                .setContentTitle(fileName)
                .setContentText("Download complete")
                .setSmallIcon(R.drawable.download)
                .build());
    }
}
