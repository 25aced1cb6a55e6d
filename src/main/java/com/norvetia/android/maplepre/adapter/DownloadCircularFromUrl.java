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

/**
 * Downloads a circular file into the external storage, showing the progress in a dialog and a notification,
 * and opens the downloaded file when done.
 */
public class DownloadCircularFromUrl extends AsyncTask<String, String, String> {

    /**
     * Notification id picked at random between 100 and 999 so parallel downloads usually post
     * separate notifications; two tasks can still collide.
     */
    ProgressDialog pDialog;
    Context context;
    Random random = new Random();
    int id = random.nextInt(900) + 100;
    private static final String LOG_TAG = "Directory";
    File folder;
    File fileNew;
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    ArrayList<String> arrayFileName;
    /**
     * Shared with the diary download task, so both post to the same channel.
     */
    private String channelId = "my_channal_01"; // The id of the channel.
    String fileName;
    Activity activity;


    /**
     * Initialise the Context, ie, the current class from the DownloadCircularFromUrl()
     */
    public DownloadCircularFromUrl(Context context) {
        // Must be an Activity, since onPreExecute casts it to run on the UI thread and show a
        // dialog.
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
                // The dialog and notification builder are created here and used later by
                // onProgressUpdate and onPostExecute.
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
                mBuilder.setContentTitle("Circular")
                        .setContentText("Waiting for download to start")
                        .setSmallIcon(R.drawable.download);
                // Max 0 with indeterminate false shows no bar until the first progress value
                // arrives.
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
        // Values are percentages formatted as strings by doInBackground, e.g. "37".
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
            // Every pass opens fileLinks[0], so extra links only download the first file again.
            for (int i = 0; i < fileLinks.length; i++) {

                //Create the URL using the string link
                URL url = new URL(fileLinks[0]);

                //Try to parse the URL new URL link, connect to the server and get the input stream
                URLConnection connection = url.openConnection();
                connection.connect();
                /** Take the file name from the Content-Disposition header */
                String headerField = connection.getHeaderField("Content-Disposition");
                // Takes the quoted filename, e.g. attachment; filename="notes.pdf" gives
                // notes.pdf. A missing header makes headerField null and the whole task falls into
                // the catch below.
                fileName = headerField.replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");

                /* If the file name still has '=' in it, keep only what follows the '=' */
                if (fileName.contains("=")) {
                    // When the regex does not match, the whole header stays, e.g. attachment;
                    // filename=notes.pdf becomes notes.pdf after the last '='. The flag never
                    // resets, so later '=' are dropped and what follows them is kept.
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
                        // Replaces that generic name with one based on the notification id, e.g.
                        // Assignment512.jpg.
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

                //Folder for the saved circulars
                String path = Environment.getExternalStorageDirectory() + "/Sample School Group //Saved Circulars/";
                File dirFile = new File(path);
                // Listed before the folder may be created, so filehead is null on the first
                // download; it is only read when the file already exists, and the folder exists by
                // then.
                File filehead[] = dirFile.listFiles();

                if (!dirFile.exists()) {
                    dirFile.mkdir(); //create the folder
                }

                String filePath = path + fileName;
                fileNew = new File(filePath);

                if (fileNew.exists()) {

                    /** File present with the same name, so change the duplicate file name accordingly by adding 0, 1, 2..*/
                    arrayFileName = new ArrayList<>();
                    /* To check if already some of the same duplicate files exists, for that scan through all the list of files in the Saved Circulars folder */
                    int j = 0;
                    // Counts existing copies: image.jpg and any name with "(" where the three
                    // characters from "(" onward are removed. Example: image.jpg and image(1).jpg
                    // give j = 2, so the new file is image(2).jpg. A two-digit suffix like (10) is
                    // not stripped correctly and is not counted.
                    for (int r = 0; r < filehead.length; r++) {
                        String fileLink = filehead[r].getName();
                        if (fileLink.contains("(")) {
                            int index = fileLink.indexOf("(");
                            String part1 = fileLink.substring(0, index);
                            String part2 = fileLink.substring(index + 3, fileLink.length());
                            fileLink = part1 + part2; // eg: image(1).jpg --> image.jpg
                            if (fileLink.equals(this.fileName)) {
                                j = j + 1;
                                // Name the file as image(1).jpg
                            }
                        } else if (fileLink.equals(fileName)) {
                            j = j + 1;
                            // Name the file as image(1).jpg
                        }
                    }

                    // Inserts before the first dot, so report.v2.pdf becomes report(1).v2.pdf; a
                    // name without a dot gets the suffix at the end. The number is raised until
                    // no file with that name exists.
                    int jstart = fileName.indexOf(".");
                    String baseName = fileName;
                    String fileNewtxt;
                    do {
                        if (jstart != -1) { // file present ending with an extension like .jpg
                            fileName = baseName.substring(0, jstart) + "(" + j + ")" + baseName.substring(jstart, baseName.length());
                        } else {
                            fileName = baseName + "(" + j + ")";
                        }
                        fileNewtxt = path + fileName;
                        j = j + 1;
                    } while (new File(fileNewtxt).exists());

                    fileNew = new File(fileNewtxt);

                }

                try {
                    // The FileOutputStream below creates the file anyway, so a failure here is
                    // only logged.
                    fileNew.createNewFile();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Directory not created");
                }

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = null;
                try {
                    // Output stream to write file
                    output = new FileOutputStream(fileNew);

                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    int downloadProgress;
                    // -1 when the server sends no length, or 0; progress is then not published.
                    int lengthOfFile = connection.getContentLength();

                    /**  Through this while loop, we are reading the file as a binary format and updating the progress */
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lengthOfFile > 0) {
                            // total is a long so total * 100 does not overflow on large files; e.g. 512 of
                            // 2048 bytes gives 25.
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
                    // closing streams, also when an exception is thrown
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            return e.toString();
        }

        // The result is null on success; on failure it carries the error and onPostExecute
        // reports it instead of opening a file.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            pDialog.dismiss();
            mNotifyManager.cancel(id);
            Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
            return;
        }
        // This text does not match the folder actually used, "Saved Circulars" under "Sample
        // School Group ".
        String toastDirectory = "Saved in Storage/Sample School Group/Saved_Circulars";
        Toast.makeText(context, toastDirectory, Toast.LENGTH_LONG).show();

        // Using an intent to open the file in a compatible app
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // 1st step is to get the url of the file which is downloaded : path
        String path = Environment.getExternalStorageDirectory() + "/Sample School Group //Saved Circulars/";
        // Must match the path built in doInBackground, including the trailing space and double
        // slash, or the opened file differs from the saved one.
        String filePath = path + fileName;
        Uri fileUri = Uri.fromFile(new File(filePath));

        // 2nd step is to get the file extension type to identify the suitable app
        if (fileUri.toString().contains(".pdf")) {
            intent.setDataAndType(fileUri, "application/pdf");
        } else if (fileUri.toString().contains(".ppt") || fileUri.toString().contains(".pptx")) {
            intent.setDataAndType(fileUri, "application/vnd.ms-powerpoint");
        } else if (fileUri.toString().contains(".xls") || fileUri.toString().contains(".xlsx")) {
            intent.setDataAndType(fileUri, "application/vnd.ms-excel");
        } else if (fileUri.toString().contains(".jpg") || fileUri.toString().contains(".jpeg") || fileUri.toString().contains(".png")) {
            intent.setDataAndType(fileUri, "image/*");
        } else {
            intent.setDataAndType(fileUri, "*/*");
        }

        //3rd step is to turn off the StrictMode check on exposed file uris
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Lastly start the activity suitable
        context.startActivity(intent);
        // The dialog is dismissed here, so the hide() call at the end acts on a dismissed dialog.
        pDialog.dismiss();

        //Also send the pending intent towards the notification, so that by clicking on the notification, downloaded file can be opened
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(fileName)
                .setContentText("Download complete")
                .setSmallIcon(R.drawable.download)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // Same id as the progress notification, so it replaces it.
        mNotifyManager.notify(id, notification);
        pDialog.hide();
    }


    /**
     * Creates the notification channel for the download notifications on API 26+, if it does not exist yet
     */

    private void createEduNotificationChannel(String channelId) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On API 26+ notifications without an existing channel are not shown, so this must run
            // before the first notify.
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
                // Channel settings are fixed once created; later changes here do not apply to a
                // channel already on the device.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
