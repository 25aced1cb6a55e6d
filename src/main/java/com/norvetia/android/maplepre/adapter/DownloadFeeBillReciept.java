/*
 * Downloads one PDF fee bill from a URL on a background thread into a fee-bills folder on external
 * storage, then opens it in a PDF viewer. The name is built from the schedule name and schedule
 * given to the constructor. onPreExecute shows a dialog and posts a notification with the fixed id
 * 1. doInBackground streams the file and publishes percentages, which onProgressUpdate shows in
 * that notification. onPostExecute either marks the notification as failed or opens the file and
 * posts a completed notification. The billFileName field, set in the background, is what
 * onPostExecute uses to rebuild the path.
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

@SuppressLint("LongLogTag")
public class DownloadFeeBillReciept extends AsyncTask<String, String, String> {

	/**
	 * Must be an Activity, because onPreExecute casts it for runOnUiThread.
	 */
	Context context;
	Activity activity;
	String billFileName;
	File fileNew;
	File folder;
	/**
	 * Both values become part of the saved file name.
	 */
	String schedule,scheduleName;
	ProgressDialog pDialog;
	private static final String LOG_TAG = "Directory";
	private NotificationManager mNotifyManager;
	private Notification.Builder mBuilder;
	private String channelId = "my_channal_01";
	/**
	 * The id is fixed, so every task of this class updates the same notification.
	 */
	int id = 1;


	// Constructor
	public DownloadFeeBillReciept(Context context,String schedule,String scheduleName) {
		this.context = context;
		this.schedule=schedule;
		this.scheduleName=scheduleName;
	}

	// When the task starts to execute first it gives the message that download started
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is made on every run. onPostExecute dismisses it directly, relying
				// on this having run.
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
				mBuilder.setContentTitle("Fee Bill")
						.setContentText("Waiting for download to start")
						.setSmallIcon(R.drawable.download);
				mBuilder.setProgress(0, 0, false);
				mNotifyManager.notify(id, mBuilder.build());
			}
		});

	}
	@Override
	protected void onProgressUpdate(String... progress) {
		// billFileName is set in doInBackground before the first publishProgress.
		mBuilder.setProgress(100, Integer.parseInt(progress[0]), false).setContentTitle(billFileName);
		mNotifyManager.notify(id, mBuilder.build());
		super.onProgressUpdate(progress);
	}

	//Actual Function through which downloading is done
	@Override
	protected String doInBackground(String... aurl) {

		int count;
		String serverFileName="";
		try {
			for (int i = 0; i < aurl.length; i++) {
				URL url = new URL(aurl[0]);

				URLConnection conexion = url.openConnection();
				conexion.connect();


				String headerField = conexion.getHeaderField("Content-Disposition");
				// With no header, ".pdf" is used. Otherwise the quoted filename is pulled out,
				// e.g. attachment; filename="bill.pdf" gives bill.pdf. If no quoted filename is
				// present, the whole header is kept.
				serverFileName = headerField == null ? ".pdf" : headerField.replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");
				// Takes the last four characters. A name shorter than four characters makes
				// substring throw, and the outer catch reports the failure.
				String extension = serverFileName.substring(serverFileName.length()-4, serverFileName.length());

				scheduleName.replaceAll(" ","");
				// Example: scheduleName "Term1" and extension ".pdf" give "Term1.pdf". The next line
				// cuts back to "Term1", and with schedule "Q2" the result is "Term1_Q2.pdf".
				billFileName=scheduleName+extension;
				billFileName = billFileName.substring(0, billFileName.length() - 4);
				billFileName= billFileName+"_"+schedule+".pdf";

				//path is given where file to be downloaded
				String pathAStudentFolder= Environment.getExternalStorageDirectory() +"/Maple Bear South Asia /";
				folder = new File(pathAStudentFolder);
				// if specific directory does not exists than it will be created
				if(!folder.exists()){
					// mkdir makes one level only, so the parent is created before the
					// Saved_FeeBills subfolder.
					folder.mkdir();
				}

				//specification of path plus folder name
				String pathFolder = Environment.getExternalStorageDirectory() +"/Maple Bear South Asia //Saved_FeeBills/";
				File folderFeeBill = new File(pathFolder);
				// if specific directory does not exists than it will be created
				if(!folderFeeBill.exists()){
					folderFeeBill.mkdir();
				}
				String path=pathFolder+billFileName;

				//File does not exist yet
				fileNew = new File(path);
				try{
					// An existing file with this name is not renamed. The FileOutputStream below
					// overwrites it.
					fileNew.createNewFile();
				}
				//Error thrown when file can not be created
				catch(IOException e) {
					Log.e(LOG_TAG,"Directory not created");
				}

				// The input is opened before the try, so the finally block closes it even if
				// FileOutputStream fails.
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = null;
				try {
					output = new FileOutputStream(fileNew);

					byte data[] = new byte[1024];

					long total = 0;

					// -1 when the server gives no length, in which case no progress is published.
					int lenghtOfFile = conexion.getContentLength();

					while ((count = input.read(data)) != -1) {
						total += count;
						if (lenghtOfFile > 0) {
							// total is a long, so the multiplication cannot overflow. Example:
							// 3000 of 12000 bytes gives 25.
							String per=""+(int) (total * 100 / lenghtOfFile);
							publishProgress(per);
						}
						output.write(data, 0, count);
					}

					output.flush();
				} finally {
					// The nested finally closes the input even if closing the output throws.
					try {
						if (output != null) {
							output.close();
						}
					} finally {
						input.close();
					}
				}
			}
		} catch (Exception e) {
			Log.e("Error: ", e.toString());
			// Any non-null string tells onPostExecute that the download failed.
			return e.toString();
		}

		return null;
	}

	//After the downloading is done this function is executed
	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
			// The notification stays, with its bar removed and text replaced. It keeps the last
			// title that was set.
			mBuilder.setProgress(0, 0, false).setContentText("Download failed");
			mNotifyManager.notify(id, mBuilder.build());
			pDialog.dismiss();
			return;
		}
		Toast.makeText(context, "Saved in Storage/Maple Bear South Asia/Saved_FeeBills", Toast.LENGTH_LONG).show();

		Intent intent = new Intent ();
		intent .setAction(android.content.Intent.ACTION_VIEW);
		String path=Environment.getExternalStorageDirectory() +"/Maple Bear South Asia //Saved_FeeBills/";
		// Rebuilt from billFileName and must point at the same folder used in doInBackground.
		File fileNew=new File(path+billFileName);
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
		// The type is fixed as application/pdf, which matches the .pdf ending every name gets in
		// doInBackground.
		intent .setDataAndType(uriFile, "application/pdf");
		context.startActivity(intent);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// There is no setAutoCancel here, so tapping opens the viewer but leaves the notification
		// in place.
		Notification completed = new NotificationCompat.Builder(context, channelId)
				.setContentTitle(billFileName)
				.setContentText("Download complete")
				.setSmallIcon(R.drawable.download)
				.setContentIntent(pendingIntent)
				.build();
		// The same id replaces the progress notification with this one.
		mNotifyManager.notify(id, completed); // notification will be displayed
		// The dialog is dismissed.
		pDialog.dismiss();
	}

	//Creates the notification channel if it does not exist yet
	private void createEduNotificationChannel(String channelId) {
		// Notification channels exist only from Android O.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			String description = "Some Channel";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);
			// The channel is made only once. An existing channel with this id is left as it is.
			if (mChannel == null) {
				mChannel = new NotificationChannel(channelId, description, importance);

				// Configure the notification channel.
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.RED);
				mChannel.enableVibration(true);
				mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
				mNotificationManager.createNotificationChannel(mChannel);
			}
		}
	}
}
