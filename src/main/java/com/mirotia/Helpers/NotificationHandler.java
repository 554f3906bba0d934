/*
 * Handles a single ongoing notification under the ID from AndroidItems, and also offers two small
 * helpers that send the app to the home screen or show a toast. createOngoingNotification posts
 * the notification with two targets: tapping its body reopens the activity class given to the
 * constructor, and a Close App button sends a "quit" extra to NotificationActionHandler.
 * killOngoingNotification cancels that same ID. Both methods swallow every exception, so a failure
 * leaves the notification state unchanged and reports nothing.
 */
package com.mirotia.Helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.generic.AndroidItems;
import com.mirotia.Activities.NotificationActionHandler;

public class NotificationHandler {

    private Context cText;
    private Class inClass;

    /**
     * Returns the same ID that create and kill use, so callers can match their notification
     * against it.
     */
    public int getOngoingNotifID() {

        return AndroidItems.getOngoingNotificationID();

    }

    public NotificationHandler(Context con, Class incClass) {

        this.cText = con;
        this.inClass = incClass;

    }

    /**
     * Canceling an ID that has nothing posted has no effect, so this is safe to call more than
     * once.
     */
    public void killOngoingNotification() {

        try {
            NotificationManager mNotificationManager =
                    (NotificationManager) cText.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(AndroidItems.getOngoingNotificationID());

        } catch(Exception e) { }

    }

    public void createOngoingNotification() {

        try {

            NotificationManager mNotificationManager =
                    (NotificationManager) cText.getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence contentTitle = cText.getString(AndroidItems.getNotifName());
            CharSequence contentText = cText.getString(AndroidItems.getNotifText());

            // The quit intent carries notificationValue="quit". NotificationActionHandler reads
            // that extra to close the app.
            Intent qIntent = new Intent(cText, NotificationActionHandler.class);
            qIntent.putExtra("notificationValue", "quit");
            qIntent.setAction(Intent.ACTION_MAIN);
            qIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            qIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            PendingIntent piQ = PendingIntent.getActivity(cText, 0, qIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(cText)
                    .setSmallIcon(AndroidItems.getAppIcon())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText + " (disable in settings)")
                    .setOngoing(true);

            // Action buttons exist only from Jelly Bean on. Older devices get the notification
            // without a Close App button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder.addAction(AndroidItems.getCloseButtonIcon(), "Close App", piQ);
            }

            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX); // maximum priority
            // A timestamp of 0 keeps the notification from showing a changing time.
            mBuilder.setWhen(0);

            // explicit intent that reopens the given activity
            Intent resultIntent = new Intent(cText, inClass);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            // Both PendingIntents use request code 0, but they target different components, so
            // they stay separate. FLAG_UPDATE_CURRENT refreshes the extras when an intent is
            // rebuilt.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(cText, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);

            // Posting again with the same ID replaces the old notification instead of adding a
            // second one.
            mNotificationManager.notify(AndroidItems.getOngoingNotificationID(), mBuilder.build());

        } catch(Exception e) { }

    }

    /**
     * Starting the home launcher pushes this app to the background without finishing any activity.
     */
    public void minimizeApp() {

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        cText.startActivity(i);

    }

    public void showActionStatus(String msg) {

        Toast.makeText(cText, msg, Toast.LENGTH_LONG).show();

    }

}
