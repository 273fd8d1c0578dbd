package A;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The family reminder's notification channel (Android 8+): j makes it once, c returns it, k
 * describes it and b starts a notification on it.
 */
public final class h_2 {
    public static final String CHANNEL_ID = "family_reminders";
    public static NotificationChannel channel;

    public static synchronized void j() {
        if (channel == null) channel = new NotificationChannel(CHANNEL_ID, "Lembretes em família", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel c() {
        return channel;
    }

    public static void k(NotificationChannel c) {
        c.setDescription("Um lembrete nos dias e no horário escolhidos para um momento em família.");
    }

    public static Notification.Builder b(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
