/*
 * Posts the family reminder notification when the reminder broadcast arrives. It shows today's
 * question, opens MainActivity at that question when tapped, and then schedules the next reminder.
 * Exceptions while building or posting the notification are swallowed.
 */
package br.com.evtevio.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public final class FamilyReminderReceiver extends BroadcastReceiver {
        public FamilyReminderReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            // An intent with any other action returns before the try, so no next reminder is
            // scheduled for it.
            if (intent == null || !"br.com.evtevio.app.FAMILY_REMINDER".equals(intent.getAction())) return;
            try {
                // Without permission to post notifications nothing is shown, though the return
                // still passes through finally.
                if (!RaizesSupport.canPostNotifications(context)) return;
                String question = RaizesSupport.getDailyQuestion(context, Calendar.getInstance());
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager == null) return;
                // Notification channels exist only on Android 8.0 and newer, so the channel is
                // registered only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ReminderChannel.create();
                    NotificationChannel channel = ReminderChannel.get();
                    ReminderChannel.describe(channel);
                    manager.createNotificationChannel(channel);
                }
                Intent openIntent = new Intent(context, MainActivity.class).setAction("br.com.evtevio.app.OPEN_DAILY_QUESTION").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 8303, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // On those versions the builder comes from ReminderChannel; older versions use the
                // plain builder.
                Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ReminderChannel.builder(context) : new Notification.Builder(context);
                Notification notification = builder.setSmallIcon(R.drawable.ic_stat_raizes).setContentTitle("Um momento em família").setContentText(question).setStyle(new Notification.BigTextStyle().bigText(question)).setContentIntent(contentIntent).setAutoCancel(true).build();
                // The fixed id 8304 makes each reminder replace the previous one instead of
                // stacking.
                manager.notify(8304, notification);
            } catch (Exception ignored) {
            } finally {
                // The next reminder is always scheduled, whatever happened above.
                RaizesSupport.scheduleFamilyReminder(context);
            }
        }
}
