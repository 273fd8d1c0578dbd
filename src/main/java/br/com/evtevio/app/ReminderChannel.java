package br.com.evtevio.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The family reminder's notification channel (Android 8+): create makes it once, get returns it,
 * describe describes it and builder starts a notification on it.
 */
public final class ReminderChannel {
    public static final String CHANNEL_ID = "family_reminders";
    public static NotificationChannel channel;

    public static synchronized void create() {
        if (channel == null) channel = new NotificationChannel(CHANNEL_ID, "Lembretes em família", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel get() {
        return channel;
    }

    public static void describe(NotificationChannel c) {
        c.setDescription("Um lembrete nos dias e no horário escolhidos para um momento em família.");
    }

    public static Notification.Builder builder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
