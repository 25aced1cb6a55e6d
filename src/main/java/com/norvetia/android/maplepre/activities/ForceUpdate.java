/*
 * Runs in the background to fetch the app's store listing page, reads the text next to "Current
 * Version" and, back on the main thread, shows a non-cancelable dialog linking to the store when
 * that text differs from the installed version. The maplepre.store system property can replace the
 * listing address. doInBackground returns an empty string on any failure, and onPostExecute treats
 * that as no known update. The context is cast to Activity unless it is a LoginActivity, so
 * callers must pass an Activity. A notification variant, with a helper that creates its channel,
 * builds an ongoing store notification instead of a dialog.
 */
package com.norvetia.android.maplepre.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.norvetia.android.maplepre.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ForceUpdate extends AsyncTask<String,Document,String> {

    /**
     * Compared case-insensitively with the scraped store version.
     */
    private String currentVersion;
    /**
     * Supplies the package name for the store address and hosts the dialog.
     */
    private Context context;

    public ForceUpdate(String version, String currentVersion, Context context) {
        this.currentVersion = currentVersion;
        this.context = context;

    }

    @Override
    protected String doInBackground(String... params) {
        String newVersion = "";
        try {
            // By default the address is the store details page for this package with English
            // locale; the connection times out after 30000 ms.
            Document document = Jsoup.connect(System.getProperty("maplepre.store", "https://play.google.com/store/apps/details?id=" + context.getPackageName() +"&hl=en")).timeout(30000).get();
            Elements elements = document.getElementsContainingOwnText("Current Version" );
            // Takes the parent of the elements whose own text contains "Current Version" and reads
            // the text of its last descendant element. If nothing matches, first() yields null,
            // and the exception is caught, leaving "".
            newVersion = elements.parents().first().getAllElements().last().text();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newVersion;
    }

    @Override
    protected void onPostExecute(String newVersion) {
        Log.i("CrashlyticsCore","Currently installed version = " + currentVersion);
        Log.i("CrashlyticsCore","Latest version = " + newVersion);

        // The comparison is on text, not numbers, so a store value of "2.1.0" against an installed
        // "2.1.1" also shows the dialog.
        if(!newVersion.equals("") && !currentVersion.equalsIgnoreCase(newVersion)){
            // No dialog is shown on the login screen or on an activity that is finishing.
            if(!(context instanceof LoginActivity) && !((Activity) context).isFinishing()){
                showForceUpdateDialog(newVersion);
            }
        }

        super.onPostExecute(newVersion);
    }

    private void showForceUpdateDialog(String newVersion) {
        // The AppCompat dialog theme is applied through a wrapper around the caller's context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Dialog));
        alertDialogBuilder.setTitle(context.getString(R.string.youAreNotUpdatedTitle));
        alertDialogBuilder.setMessage(context.getString(R.string.youAreNotUpdatedMessage) + " " + newVersion + " " + context.getString(R.string.youAreNotUpdatedMessage1));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.updates, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                try {
                    // The market: scheme opens the store app; if nothing handles it, the error is
                    // logged and the dialog still closes.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Log.e("CrashlyticsCore", "No activity to open the store listing", e);
                }
                dialog.dismiss();
            }
        });
        AlertDialog updateDialog = alertDialogBuilder.create();
        updateDialog.show();
    }

    /**
     * Shows custom notification to force app update
     */
    private void showForceUpdateNotification(String newVersion) {
        // Create intent with action as intent to view app in play store
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The flags are needed for starting the store from a notification, where no activity task
        // exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,0);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_available_updates)
                .setContentTitle(context.getString(R.string.youAreNotUpdatedTitle))
                .setContentText(context.getString(R.string.youAreNotUpdatedMessage) + " " + newVersion + " " + context.getString(R.string.youAreNotUpdatedMessage1))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setPriority(32)
                .setContentIntent(pending)
                .setChannelId(createNotificationChannel())
                .setOngoing(true)
                .setSound(alarmSound)
                .setAutoCancel(false);

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Reusing id 2 replaces any earlier update notification rather than adding another.
        manager.notify(2,notificationBuilder.build());
    }

    /**
     * Creates the notification channel on Android O and newer and returns its id
     */
    private String createNotificationChannel() {
        // Notification channels exist only from Android O; on older versions the same id is
        // returned and goes unused by the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "bngj757475";
            String name_ = "Some Channel";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel mChannel = new NotificationChannel(id, name_, importance);
            mChannel.enableLights(true);

            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
            return id;
        } else {
            return "bngj757475";
        }
    }

}
