/*
 * Receives Firebase Cloud Messaging callbacks. A new registration token is saved through
 * AppPreferenceHandler.setDeviceId, and a message carrying a data payload becomes a system
 * notification. onMessageReceived pulls the body, title, userId and view strings from the payload
 * and hands them to sendNotificationMessage. That method picks the activity to open from view,
 * copies the four values into the launch intent, wraps it in a PendingIntent and posts on the
 * "default" channel. sendNotification is a separate path that opens an activity named by its class
 * name, and both posting methods use notification id 0, so each new notification replaces the one
 * already shown.
 */
package com.norvetia.android.maplepre.Notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.activities.AssignmentActivity;
import com.norvetia.android.maplepre.activities.DashboardActivityStudent;
import com.norvetia.android.maplepre.activities.GalleryActivity;
import com.norvetia.android.maplepre.activities.StudentCircularListActivity;
import com.norvetia.android.maplepre.activities.StudentCommunicationActivity;
import com.norvetia.android.maplepre.activities.StudentLeaveActivity;
import com.norvetia.android.maplepre.activities.TeacherEventListActivity;
import com.norvetia.android.maplepre.activities.TeachersAttendanceActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * Each new token overwrites the stored deviceId, so later reads get the newest token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        AppPreferenceHandler.setDeviceId(MyFirebaseMessagingService.this,token);
        Log.e(TAG, "sendRegistrationToServer: token refreshed");
    }

    /**
     * Only the data map is used, and a message whose data map is empty shows nothing here. A
     * missing key comes back as null from Map.get rather than throwing, and the catch below keeps
     * any failure while building or posting the notification from escaping the callback.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {


        // if want to get data from body of the notification
        Map<String, String> data = message.getData();

        Log.d("Notification", "From: " + message.getFrom());


        // Check if message contains a data payload.
        if (message.getData().size() > 0) {

            Log.d("Notification", "Message data payload2: " + message.getData());

            try {
                Log.d("Notification", "Message data payload2: " + message.getData().get("body"));
                Log.d("Notification", "Message data payload2: " + message.getData().get("title"));
                Log.d("Notification", "Message data payload2: " + message.getData().get("userId"));
                Log.d("Notification", "Message data payload2: " + message.getData().get("view"));

                String body = data.get("body");
                String title = data.get("title");
                String userId = data.get("userId");

                String view = data.get("view");

                Log.d("view",String.valueOf(view));

                // data to pass into notification
                sendNotificationMessage(body, title, view, userId);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Notification ex", String.valueOf(e));
            }
        }

    }

    @SuppressLint("WrongConstant")
    private void sendNotificationMessage(String body, String title, String view, String userId) {

        BitmapFactory.decodeResource(getResources(), R.drawable.mb_icon);
        Intent intent;
        // A switch on a null String throws NullPointerException, so a null view becomes "" and
        // falls to the dashboard. Cases must match exactly, including the space in "student_
        // homework", so a view of "student_homework" also lands on default.
        switch (view == null ? "" : view) {
            case "student_ homework":
                intent = new Intent(this, AssignmentActivity.class);
                break;
            case "student_ gallery":
                intent = new Intent(this, GalleryActivity.class);
                break;
            case "student_ news":
                intent = new Intent(this, StudentCircularListActivity.class);
                break;

            case "student_event":
                intent = new Intent(this, TeacherEventListActivity.class);
                break;

            case "student_leave_app":
                intent = new Intent(this, StudentLeaveActivity.class);
                break;


            case "emp_leave_accept_reject":
                intent = new Intent(this, TeachersAttendanceActivity.class);
                break;

            // The student and teacher communication views both open the same activity.
            case "student_communication":
                intent = new Intent(this, StudentCommunicationActivity.class);
                break;

            case "teacher_communication":
                intent = new Intent(this, StudentCommunicationActivity.class);
                break;


            default:
                intent = new Intent(this, DashboardActivityStudent.class);
                break;
        }


        // NEW_TASK is needed to start an activity from the service's non-activity context.
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target, which then gets
        // these extras through onNewIntent instead of a fresh launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("body", body);
        intent.putExtra("title", title);
        // The raw view, possibly null, is passed on, not the "" used for the switch.
        intent.putExtra("view", view);
        intent.putExtra("userId",userId);

        System.currentTimeMillis();
        // With request code 0 and FLAG_UPDATE_CURRENT, two notifications that open the same
        // activity share one PendingIntent, so the later one's extras replace the earlier's.
        // FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel id "default" given to the builder must match the id of the channel created
        // below; before Android O the id is ignored.
        NotificationCompat.Builder notificationBuilder;

        // for below and above oreo
            notificationBuilder = new NotificationCompat.Builder(this, "default")
                    .setSmallIcon(R.drawable.mb_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // if OREO
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the notification channel
            NotificationChannel channel = new NotificationChannel("default", "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Creating a channel whose id already exists keeps that channel, so repeating this for
            // every message still leaves one "default" channel.
            notificationManager.createNotificationChannel(channel);
        }

        // With the fixed id 0, a new message replaces the notification already shown instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * className must be a fully qualified name that Class.forName can load; otherwise
     * ClassNotFoundException reaches the caller before anything is posted.
     */
    @SuppressLint("WrongConstant")
    public void sendNotification(String message, String title, String className) throws ClassNotFoundException {

        Class<?> c = Class.forName(className);

        Intent intent = new Intent(this, c);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Uri notifySound = RingtoneManager.
                getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Define Notification Manager
        NotificationManager notificationManager = (NotificationManager)
                this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //Pass the Intent to PendingIntent to start the next Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // Also uses id 0, so this notification and one from sendNotificationMessage replace each
        // other.
        notificationManager.notify(0, new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.download)
                .setSound(notifySound)
                .setContentIntent(pendingIntent)
                .build());
    }
}
