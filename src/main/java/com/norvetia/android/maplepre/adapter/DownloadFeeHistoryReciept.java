/*
 * Downloads a fee receipt PDF from a URL on a background thread into a receipts folder on external
 * storage, then opens it in a PDF viewer. The file is named after collectionName, and if that name
 * is taken a numbered name such as name(2).pdf is chosen. onPreExecute shows a dialog and posts a
 * notification under a random id. doInBackground picks the name, streams the body and publishes
 * percentages for onProgressUpdate. onPostExecute cancels the notification on failure, or opens
 * the file and posts a completed notification. The fileName field, set in the background, carries
 * the final numbered name to onPostExecute.
 */
package com.norvetia.android.maplepre.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("LongLogTag")
class DownloadFeeHistoryReciept extends AsyncTask<String, String, String> {

    /**
     * Must be an Activity, since onPreExecute casts it for runOnUiThread.
     */
    Context context;
    Activity activity;
    String fileName;
    /**
     * Rebuilt whenever a name clash is found. Its size gives the first counter to try.
     */
    ArrayList<String> arrayFileName;
    File fileNew;
    File folder;
    int position;
    String collectionName;
    ProgressDialog pDialog;
    private static final String LOG_TAG = "Directory";
    private NotificationManager mNotifyManager;
    private Notification.Builder mBuilder;
    private String channelId = "my_channal_01";
    Random random = new Random();
    /**
     * nextInt(900) plus 100 gives an id between 100 and 999, used for every notify and cancel in
     * this task.
     */
    int id = random.nextInt(900) + 100;


    // Constructor
    public DownloadFeeHistoryReciept(Context context,int position,String collectionName) {
        this.context = context;
        this.position=position;
        this.collectionName=collectionName;
    }

    // When the task starts to execute first it gives the message that download started
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new ProgressDialog(context);
                pDialog.setMessage("Downloading Pdf...");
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
                mBuilder.setContentTitle("Fee Receipt")
                        .setContentText("Waiting for download to start")
                        .setSmallIcon(R.drawable.download);
                mBuilder.setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            }
        });

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // The title stays "Fee Receipt" rather than showing the file name.
        mBuilder.setProgress(100, Integer.parseInt(progress[0]), false).setContentTitle("Fee Receipt");
        mNotifyManager.notify(id, mBuilder.build());
        super.onProgressUpdate(progress);
    }

    //Actual Function through which downloading is done
    @Override
    protected String doInBackground(String... aurl) {

        int count;
        try {
            for (int i = 0; i < aurl.length; i++) {
                URL url = new URL(aurl[0]);

                URLConnection conexion = url.openConnection();
                // Connecting here lets getContentLength be read later for the progress
                // percentages.
                conexion.connect();
                collectionName.replaceAll(" ","");
                // For example, collectionName "Annual" gives "Annual.pdf".
                fileName=collectionName+".pdf";


                //path is given where file to be downloaded
                String pathAStudentFolder= Environment.getExternalStorageDirectory() +"/Maple Bear South Asia /";
                folder = new File(pathAStudentFolder);
                // if specific directory does not exists than it will be created
                if(!folder.exists()){
                    // mkdir creates one level only, so this parent must exist before the receipts
                    // folder.
                    folder.mkdir();
                }

                //specification of path plus folder name
                String pathFolder = Environment.getExternalStorageDirectory() +"/Maple Bear South Asia //Saved FeeReceipt/";
                File folderFeeBill = new File(pathFolder);
                // This is null while the folder does not exist yet. It is only read in the clash
                // branch below, which runs only when a file already exists in this folder.
                File fileFeeBill[] =  folderFeeBill.listFiles();
                // if specific directory does not exists than it will be created

                if(!folderFeeBill.exists()){
                    folderFeeBill.mkdir();

                }

                String path=pathFolder+fileName;

                fileNew = new File(path);
                // if the file already exists, a numbered copy "name(n).pdf" is created
                if (fileNew.exists()) {
                    arrayFileName=new ArrayList<>();
                    // Counts the files whose names reduce to fileName. A name containing "(" loses
                    // its last seven characters, e.g. "Annual(1).pdf" becomes "Annual", and ".pdf"
                    // is then added back. Two-digit counters such as "Annual(10).pdf" do not
                    // reduce to the base name, but the while loop below still steps past them.
                    for(int m=0;m<fileFeeBill.length;m++){
                        String existingFileName=fileFeeBill[m].getName();
                        if(existingFileName.contains("(")) {
                            existingFileName = existingFileName.substring(0, existingFileName.length() - 7);
                            existingFileName=existingFileName+".pdf";
                        }
                        if(existingFileName.equals(fileName)){
                            arrayFileName.add(existingFileName);
                        }
                    }
                    // Example: with Annual.pdf and Annual(1).pdf present, k is 2, so Annual(2).pdf
                    // is tried first.
                    int k=arrayFileName.size();
                    // Removes ".pdf" so the counter can go in front of it.
                    fileName=fileName.substring(0, fileName.length() - 4);
                    String baseName=fileName;
                    fileName=fileName+"("+k+").pdf";
                    path=pathFolder+fileName;
                    fileNew = new File(path);
                    // Advances the counter until the numbered name is not taken.
                    while (fileNew.exists()) {
                        k++;
                        fileName=baseName+"("+k+").pdf";
                        path=pathFolder+fileName;
                        fileNew = new File(path);
                    }
                }
                try{
                    // The chosen name is free at this point, unless it is the original name whose
                    // folder check found no file.
                    fileNew.createNewFile();
                }
                //Error thrown when file can not be created
                catch(IOException e) {
                    Log.e(LOG_TAG,"Directory not created");
                }

                // The input is opened before the try, so the finally block closes it if
                // FileOutputStream fails.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = null;
                try {
                    output = new FileOutputStream(fileNew);

                    byte data[] = new byte[1024];

                    long total = 0;

                    // -1 when the length is unknown, which suppresses progress updates.
                    int lenghtOfFile = conexion.getContentLength();

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lenghtOfFile > 0) {
                            // total is a long, so total * 100 cannot overflow. Example: 2048 of
                            // 8192 bytes gives 25.
                            String per=""+(int) (total * 100 / lenghtOfFile);
                            publishProgress(per);
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    if (output != null) {
                        output.close();
                    }
                    input.close();
                }
            }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            // Any non-null string marks failure for onPostExecute.
            return e.toString();
        }

        // null tells onPostExecute the file was saved.
        return null;
    }

    //After the downloading is done this function is executed
    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            // On failure the progress notification is removed entirely.
            mNotifyManager.cancel(id);
            pDialog.dismiss();
            Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "Saved in Storage/Maple Bear South Asia/Saved_FeeReceipt", Toast.LENGTH_LONG).show();


        Intent intent = new Intent();
        intent .setAction(android.content.Intent.ACTION_VIEW);
        // This must match the folder string used in doInBackground. fileName holds any numbered
        // name, so the viewer opens the copy just written.
        String path=Environment.getExternalStorageDirectory() +"/Maple Bear South Asia //Saved FeeReceipt/";
        File fileNew=new File(path+fileName);
        Uri uriFile=Uri.fromFile(fileNew);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        // The type is fixed as application/pdf, matching the .pdf ending of every chosen name.
        intent .setDataAndType(uriFile, "application/pdf");
        context.startActivity(intent);
        // Tapping the completed notification sends the same viewer intent again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // Without setAutoCancel, the notification stays after it is tapped.
        Notification completed = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(fileName)
                .setContentText("Download complete")
                .setSmallIcon(R.drawable.download)
                .setContentIntent(pendingIntent)
                .build();
        // Reusing the task's id replaces the progress notification.
        mNotifyManager.notify(id, completed); // notification will be displayed
        // The dialog is dismissed.
        pDialog.dismiss();
    }

    //Creates the notification channel if it does not exist yet
    private void createEduNotificationChannel(String channelId) {
        // Channels exist only from Android O, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String description = "Some Channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);
            // The channel is created once per id. Its settings take effect only at that first
            // creation.
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, description, importance);

                // Configure the notification channel.
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // The first value is a delay. The rest alternate between vibrate and pause times
                // in milliseconds.
                mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }
}
