/*
 * Downloads a file from a URL on a background thread, saves it in a Documents folder under the
 * app's folder on external storage, and opens it in a viewer app. The file name comes from the
 * server's Content-Disposition header. onPreExecute shows a blocking dialog and posts a
 * notification under a random id. doInBackground streams the body and publishes whole-number
 * percentages, which onProgressUpdate writes into that same notification. onPostExecute either
 * cancels the notification and shows a failure toast, or starts an ACTION_VIEW intent and replaces
 * the notification with a completed one. It rebuilds the path from the fileName field that
 * doInBackground set.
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
import java.util.Random;

@SuppressLint("LongLogTag")
public class DownloadDocuments extends AsyncTask<String, String, String> {

	/**
	 * Must be an Activity: onPreExecute casts it to call runOnUiThread, and it is also used for
	 * the dialog, toasts and startActivity.
	 */
	Context context;
	Activity activity;
	private ProgressDialog pDialog;
	private static final String LOG_TAG = "Directory";
	private NotificationManager mNotifyManager;
	private Notification.Builder mBuilder;
	private String fileName;
	/**
	 * The same string is used by the other download tasks here, so they all post to one channel,
	 * created on first use.
	 */
	private String channelId = "my_channal_01";
	private Random random = new Random();
	/**
	 * nextInt(900) gives 0 to 899, so the id is between 100 and 999. Every notify and cancel in
	 * this task uses it, so progress, completion and cancel all act on one notification.
	 */
	int id = random.nextInt(900) + 100;


	// Constructor
	public DownloadDocuments(Context context) {
		this.context = context;
	}

	// When the task starts to execute first it gives the message that download started
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog();

				// On Android O and later, the channel must exist before a notification posted to
				// it can appear.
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

	//For showing progress dialog
	private void showProgressDialog() {
		// The dialog is built once per task and reused if this is called again.
		if(pDialog == null) {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage("Downloading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
		}
		pDialog.show();
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Each value is a whole-number percent string made in doInBackground. fileName is set
		// before the first publishProgress, so the title shows the resolved name.
		mBuilder.setProgress(100, Integer.parseInt(progress[0]), false).setContentTitle(fileName);
		mNotifyManager.notify(id, mBuilder.build());
		super.onProgressUpdate(progress);
	}

	//Actual Function through which downloading is done
	@Override
	protected String doInBackground(String... aurl) {

		try {
			for (int i = 0; i < aurl.length; i++) {
				URL url = new URL(aurl[0]);

				URLConnection conexion = url.openConnection();
				conexion.connect();
				// The raw header value. The next lines reduce it to a bare file name.
				fileName = conexion.getHeaderField("Content-Disposition");

				// Example: attachment; filename="report.pdf" becomes report.pdf. If there is no
				// quoted filename, the whole string does not match and stays unchanged.
				fileName = fileName.replaceFirst("(?i)^.*filename=\"([^\"]+)\".*$", "$1");

				// keep only the part after the '=' sign
				if(fileName.contains("=")){
					String afterEquals="";
					Boolean flag=false;
					// Collects the characters after the first '=' and drops any later '='
					// characters. For example, filename=a=b.jpg gives ab.jpg.
					for(int j=0;j<fileName.length();j++){
						if(fileName.charAt(j)=='=')
						{ flag=true; }
						else if(flag)
							afterEquals += fileName.charAt(j);
					}
					fileName=afterEquals;
					// This generic name is swapped for one made unique by the task id, e.g. id 345
					// gives Assignment345.jpg.
					if(fileName.equals("base64.jpg")){
						fileName="Assignment"+id+".jpg";
					}
				}
				// keep only the last path segment of the name
				fileName = new File(fileName).getName();

				//path is given where file to be downloaded
				String pathFolder= Environment.getExternalStorageDirectory() +"/Maple Bear South Asia /";
				File folder = new File(pathFolder);
				// if specific directory does not exists than it will be created
				if(!folder.exists()){
					// mkdir makes only one level, so this parent folder has to exist before the
					// Documents subfolder below is made. The result is not checked.
					folder.mkdir();
				}

				//specification of path plus folder name
				String pathDocFolder = Environment.getExternalStorageDirectory() +"/Maple Bear South Asia //Documents/";
				File folderDocFolder = new File(pathDocFolder);
				// if specific directory does not exists than it will be created
				if(!folderDocFolder.exists()){
					folderDocFolder.mkdir();
				}
				String path=pathDocFolder+fileName;

				//File does not exist yet
				File file = new File(path);
				try{
					// If the file already exists, this returns false and the FileOutputStream
					// below overwrites it.
					file.createNewFile();
				}
				//Error thrown when file can not be created
				catch(IOException e) {
					Log.e(LOG_TAG,"Directory not created");
				}

				InputStream input = null;
				OutputStream output = null;
				try {
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(file);

					byte data[] = new byte[1024];

					long total = 0;

					// getContentLength returns -1 when the server sends no length. Progress is
					// then skipped, but the download still runs.
					int count, lenghtOfFile = conexion.getContentLength();

					while ((count = input.read(data)) != -1) {
						total += count;
						if (lenghtOfFile > 0) {
							// total is a long, so total * 100 cannot overflow. Example: 5120 of
							// 20480 bytes gives 25.
							String per=""+(int) (total * 100 / lenghtOfFile);
							publishProgress(per);
						}
						output.write(data, 0, count);
					}

					output.flush();
				} finally {
					if (output != null) output.close();
					if (input != null) input.close();
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop here. onPostExecute then runs and reports the failure.
			Log.e("Error: ", e.toString());
			return e.toString();
		}

		// null means success. onPostExecute tests only for null and never reads the error text.
		return null;
	}

	//After the downloading is done this function is executed
	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			// On failure the progress notification is removed rather than updated.
			mNotifyManager.cancel(id);
			dismissProgressDialog();
			Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(context, "Saved in Storage/Maple Bear South Asia/Documents", Toast.LENGTH_LONG).show();

		Intent intent = new Intent();
		// Asks the receiving app to use only data already on the device.
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String path=Environment.getExternalStorageDirectory() +"/Maple Bear South Asia //Documents/";
		File fileNew=new File(path+fileName);
		// The MIME type comes from the extension. For example, report.pdf gives pdf and then
		// application/pdf. An unknown extension gives null, leaving the intent without a type.
		String mimeType = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileNew.getName()));
		intent .setAction(android.content.Intent.ACTION_VIEW);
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
		intent .setDataAndType(uriFile, mimeType);
		context.startActivity(intent);
		// Tapping the completed notification re-sends the same viewer intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// Posted under the same id, it replaces the progress notification. setAutoCancel removes
		// it once tapped.
		Notification completed = new NotificationCompat.Builder(context, channelId)
				.setContentTitle(fileName)
				.setContentText("Download complete")
				.setSmallIcon(R.drawable.download)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		mNotifyManager.notify(id, completed); // notification will be displayed
		dismissProgressDialog();

	}

	//Creates the notification channel if it does not exist yet
	private void createEduNotificationChannel(String channelId) {
		// Channels exist only from Android O, so earlier versions skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create the NotificationChannel
			String description = "Some Channel";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel mChannel = mNotificationManager.getNotificationChannel(channelId);
			// A channel is created only once per id. The light and vibration settings apply only
			// when it is first made.
			if (mChannel == null) {
				mChannel = new NotificationChannel(channelId, description, importance);

				// Configure the notification channel.
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.RED);
				mChannel.enableVibration(true);
				// The first value is the delay before vibrating. The values then alternate between
				// on and off times in milliseconds.
				mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
				mNotificationManager.createNotificationChannel(mChannel);
			}
		}
	}

	//dismissing of dialog box
	private void dismissProgressDialog() {
		// Does nothing if the dialog was never built or is already hidden, so both outcomes of
		// onPostExecute can call it.
		if(pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
