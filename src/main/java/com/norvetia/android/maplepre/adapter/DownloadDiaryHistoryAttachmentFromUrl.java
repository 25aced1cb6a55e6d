package com.norvetia.android.maplepre.adapter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.norvetia.android.maplepre.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class DownloadDiaryHistoryAttachmentFromUrl extends AsyncTask<String, String, String> {

    /**
     * Same channel id as the circular download, so both share one channel.
     */
    private String channelId = "my_channal_01"; // The id of the channel.
    ProgressDialog pDialog;
    Context context;
    Random random = new Random();
    /**
     * Random id from 100 to 999; it also becomes part of the file name for base64.jpg attachments.
     */
    int id = random.nextInt(900) + 100;
    private static final String LOG_TAG = "Directory";
    File folder;
    File fileNew;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    ArrayList<String> arrayFileName;
    String fileName;
    Activity activity;
    /**
     * Initialise the Context, ie, the current class from the DownloadDiaryHistoryAttachmentFromUrl()
     */
    public DownloadDiaryHistoryAttachmentFromUrl(Context context) {
        // Must be an Activity, since onPreExecute casts it to run on the UI thread.
        this.context = context;
    }

    /**
     * In onPreExecute method show the progress bar dialog
     */

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                pDialog = new ProgressDialog(context);
                pDialog.setMessage("Downloading...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();

                createEduNotificationChannel(channelId);
                mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder = new Notification.Builder(context, channelId);
                } else {
                    mBuilder = new Notification.Builder(context);
                }
                mBuilder.setContentTitle("Assignment")
                        .setContentText("Waiting for download to start")
                        .setSmallIcon(R.drawable.download);
                mBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            }
        });

    }

    /**
     * Runs on the UI thread after {@link #publishProgress} is invoked.
     * The specified values are the values passed to {@link #publishProgress}.
     *
     * @param values The values indicating progress.
     * @see #publishProgress
     * @see #doInBackground
     */
    @Override
    protected void onProgressUpdate(String... values) {
        /** Downloading file in a different thread, loop through the binary and check the progress,
         * update the progress bar on the UI thread by passing values via publish progress(),
         * runOnUIThread() is not used here and replaced by onProgressUpdate()*/
        mBuilder.setProgress(100, Integer.parseInt(values[0]), false).setContentTitle(fileName);
        // Post the notification
        mNotifyManager.notify(id, mBuilder.build());
        super.onProgressUpdate(values);
    }

    /**
     * While downloading from server to local phone, read through the file as
     * a binary and instantly save the file in the local phone storage
     * with updating notification as well as progress dialog using onProgressUpdate() method
     */
    @Override
    protected String doInBackground(String... fileLinks) {
        try {
            // Each pass downloads the link at index i.
            for (int i = 0; i < fileLinks.length; i++) {

                //Create the URL using the string link
                URL url = new URL(fileLinks[i]);

                //Try to parse the URL new URL link, connect to the server and get the input stream
                URLConnection connection = url.openConnection();
                connection.connect();
                /** Take the file name from the Content-Disposition header */
                String headerField = connection.getHeaderField("Content-Disposition");
                // A missing Content-Disposition header leaves headerField null and sends the task
                // to the catch below.
                fileName = headerField.replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");

                /* If the file name still has '=' in it, keep only what follows the '=' */
                if (fileName.contains("=")) {
                    // Keeps what follows the first '=', e.g. attachment; filename=a.pdf gives
                    // a.pdf; later '=' are dropped.
                    int flag = 0;
                    String file = "";
                    // To extract the substring after '='
                    for (int p = 0; p < fileName.length(); p++) {
                        char fileChar = fileName.charAt(p);

                        if (fileChar == '=') {
                            flag = 1;
                            continue;
                        }
                        if (flag == 1) {
                            file = file + fileName.charAt(p);
                        }

                    }
                    fileName = file;

                    if (fileName.equals("base64.jpg")) {
                        fileName = "Assignment" + id + ".jpg";
                    }
                }

                /* Keep only the last path segment of the file name, so the file stays in the download folder */
                fileName = new File(fileName).getName();

                //Create the app folder, if not present in Storage, and can access any time through the app.
                String pathExt = Environment.getExternalStorageDirectory() + "/Sample School Group /";
                folder = new File(pathExt);
                if (!folder.exists()) {
                    folder.mkdir(); //create the folder
                }

                //Folder for the saved diary assignments
                String path = Environment.getExternalStorageDirectory() + "/Sample School Group //Saved Diary Assignments/";
                File dirFile = new File(path);
                // The result is discarded; this listing has no effect.
                dirFile.listFiles();

                if (!dirFile.exists()) {
                    dirFile.mkdir(); //create the folder
                }

                String filePath = path + fileName;
                // There is no duplicate renaming here, unlike the circular download, so a new file
                // with the same name overwrites the old one.
                fileNew = new File(filePath);

                try {
                    fileNew.createNewFile();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Directory not created");
                }

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                OutputStream output = null;
                try {
                    output = new FileOutputStream(fileNew);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    int downloadProgress;
                    // -1 when the length is unknown, or 0; progress is then not published.
                    int lengthOfFile = connection.getContentLength();

                    /**  Through this while loop, we are reading the file as a binary format and updating the progress */
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lengthOfFile > 0) {
                            // e.g. 300 of 1200 bytes gives 25.
                            downloadProgress = (int) ((total * 100) / lengthOfFile);
                            publishProgress("" + downloadProgress);
                            // publishProgress() calls onProgressUpdate class to update the notification with the progress
                        }

                        //writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                } finally {
                    //closing streams
                    if (output != null) {
                        output.close();
                    }
                    // Also reached on an exception, so the streams are closed in that case.
                    input.close();
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            return e.toString();
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            mNotifyManager.cancel(id);
            pDialog.dismiss();
            Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
            return;
        }
        String toastDirectory = "Saved in Storage/Sample School Group/Saved_Assignments";
        Toast.makeText(context, toastDirectory, Toast.LENGTH_LONG).show();

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);


        // 1st step is to get the file MimeType in String

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // Must match the folder used in doInBackground, including the trailing space and double
        // slash.
        String path = Environment.getExternalStorageDirectory() + "/Sample School Group //Saved Diary Assignments/";
        String filePath = path + fileName;
        File newFile = new File(filePath);
        String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(newFile.getName()));
        if (mimeType == null) {
            mimeType = "*/*";
        }

        // 2nd step is to set the action of intent in the phone for the app selection
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(newFile);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 3rd step is to set the file uri and its MimeType
        intent.setDataAndType(fileUri, mimeType);

        //Also send the pending intent towards the notification, so that by clicking on the notification, downloaded file can be opened
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(fileName)
                .setContentText("Download complete")
                .setSmallIcon(R.drawable.download)
                .setContentIntent(pendingIntent)
                .build();

        // Same id, so it replaces the progress notification.
        mNotifyManager.notify(id, notification);
        // The dialog is dismissed.
        pDialog.dismiss();
    }

    /**
     * Creates the notification channel for the download notifications on API 26+, if it does not exist yet
     */

    private void createEduNotificationChannel(String channelId) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Check if the notification channel already exists and if not create one
            if (mNotificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel mChannel = new NotificationChannel(channelId,
                        "Some Channel",
                        NotificationManager.IMPORTANCE_LOW);

                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
