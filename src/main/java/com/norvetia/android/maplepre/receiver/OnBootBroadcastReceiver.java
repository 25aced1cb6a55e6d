/*
 * Turns a broadcast that carries title, body and view extras into a status-bar notification.
 * onReceive collects the extras and, only when both title and body are present, passes them to
 * sendNotification. That method picks the activity to open from the view key and wraps it in a
 * one-shot PendingIntent. It creates the "default" channel on Android O and later and then posts
 * the notification. Both notification methods post under id 0, so each new notification replaces
 * the one shown before it.
 */
package com.norvetia.android.maplepre.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.activities.AssignmentActivity;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.GalleryActivity;
import com.norvetia.android.maplepre.activities.StudentCircularListActivity;
import com.norvetia.android.maplepre.activities.StudentCommunicationActivity;
import com.norvetia.android.maplepre.activities.StudentLeaveActivity;
import com.norvetia.android.maplepre.activities.TeacherEventListActivity;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;

public class OnBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // All three start as null, so a missing extra stays null; title and body decide whether
        // anything is shown, while view may stay null and then leads to the dashboard.
        String body = null;
        String title = null;
        String view = null;
        // A null intent is ignored and nothing is posted.
        if (intent != null){
            if (intent.hasExtra("body")){
                body = intent.getStringExtra("body");
            }
            if (intent.hasExtra("title")){
                title = intent.getStringExtra("title");
            }
            if (intent.hasExtra("view")){
                view = intent.getStringExtra("view");
            }
            // Both texts are required: a broadcast with a title but no body shows nothing, whereas
            // view is optional.
            if (body != null && title != null){
                sendNotification(context, body, title, view);
            }
        }
    }

    private static final  int MY_NOTIFICATION_ID=1;
    Notification myNotification;
    NotificationManager notificationManager;


    //This is the method for getting notification.........//
    private void sendNotification(Context context, String body, String title, String view){
        Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.mb_icon);
        Intent intent;
        // A null view is mapped to "" because switching on a null String throws
        // NullPointerException; "" matches no case and falls to the dashboard. Keys must match
        // exactly as written, including the space inside the first three.
        switch (view == null ? "" : view){
            case "student_ homework":
                intent = new Intent(context, AssignmentActivity.class);
                Log.d("Notification view", view);
                break;
            case "student_ gallery":
                intent = new Intent(context, GalleryActivity.class);
                Log.d("Notification view", view);
                break;
            case "student_ news":
                intent = new Intent(context, StudentCircularListActivity.class);
                Log.d("Notification view", view);
                break;
            case "student_event":
                intent = new Intent(context, TeacherEventListActivity.class);
                Log.d("Notification view", view);
                break;
            case "student_leave_app":
                intent = new Intent(context, StudentLeaveActivity.class);
                Log.d("Notification view", view);
                break;
            case "emp_leave_accept_reject":
                intent = new Intent(context, TeachersAttendanceActivity.class);
                Log.d("Notification view", view);
                break;
            // Both communication keys, "student_communication" and "teacher_communication", open
            // the same activity.
            case "student_communication":
                intent = new Intent(context, StudentCommunicationActivity.class);
                Log.d("Notification view", view);
                break;
            case "teacher_communication":
                intent = new Intent(context, StudentCommunicationActivity.class);
                Log.d("Notification view", view);
                break;
            // Covers a null view, an empty view and any unrecognised key; String.valueOf logs a
            // null view as the text "null".
            default:
                intent = new Intent(context, DashboardActivityStudent.class);
                Log.d("Notification view", String.valueOf(view));
        }
        // If the target activity is already in the task, the activities above it are finished and
        // it comes to the front instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, so the notification opens its
        // screen a single time.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id "default" must match the channel created below on Android O and later;
        // auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder bulder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(R.drawable.mb_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pIntent);
        Log.d("Notification pIntent", String.valueOf(pIntent));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not reset the settings the user chose, so repeating this call for every
        // notification does no harm.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
            Log.d("Notification chanal", String.valueOf(notificationChannel));
        }
        // Using the fixed id 0 means a newer notification replaces the previous one instead of
        // adding another entry.
        manager.notify(0, bulder.build());
        Log.d("Notification bulder", String.valueOf(bulder));
    }

    /**
     * Create and push the notification
     */
    private void sendNotification1(Context context, String body, String title, String view) {
        Intent intent;
        // Here view must be non-null, because a switch on a null String throws
        // NullPointerException; unknown keys fall to the dashboard as in sendNotification.
        switch (view){
            case "student_ homework":
                intent = new Intent(context, AssignmentActivity.class);
                break;
            case "student_ gallery":
                intent = new Intent(context, GalleryActivity.class);
                break;
            case "student_ news":
                intent = new Intent(context, StudentCircularListActivity.class);
                break;
            case "student_event":
                intent = new Intent(context, TeacherEventListActivity.class);
                break;
            case "student_leave_app":
                intent = new Intent(context, StudentLeaveActivity.class);
                break;
            case "emp_leave_accept_reject":
                intent = new Intent(context, TeachersAttendanceActivity.class);
                break;
            case "student_communication":
                intent = new Intent(context, StudentCommunicationActivity.class);
                break;
            case "teacher_communication":
                intent = new Intent(context, StudentCommunicationActivity.class);
                break;
            default:
                intent = new Intent(context, DashboardActivityStudent.class);
        }
        // SINGLE_TOP, added to CLEAR_TOP, reuses the target activity when it is already on top
        // instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intentResult = PendingIntent.getBroadcast(context, 0, intent, 0);
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, nothing is posted.
        if (mNM != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "default";// The id of the channel.
                CharSequence name = "Task";// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                mChannel.setDescription("Task Channel");
                mNM.createNotificationChannel(mChannel);
            }
            // The vibration pattern {0, 500} means no initial delay followed by 500 ms of
            // vibration.
            Notification notification = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(R.drawable.mb_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 500})
                    .setSound(android.media.RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(intentResult)
                    .build();
            mNM.notify(0, notification);
        }
    }

}
