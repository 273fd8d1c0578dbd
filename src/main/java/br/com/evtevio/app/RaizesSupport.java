/*
 * Holds static helpers built around the "raizes" preferences file and a bundled JSON asset. The
 * asset is parsed once and cached, and the daily question is picked from its "questions" array by
 * date. Chat history is filtered and posted with the new message to the backend's /chat endpoint.
 * Two one-shot broadcast alarms are booked through AlarmManager: one for the widget at the next
 * local midnight, and one for the family reminder at the next chosen weekday and time read from
 * these preferences. Cancelling rebuilds the reminder PendingIntent the same way, so it matches
 * the booked alarm.
 */
package br.com.evtevio.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The chat reply, the content file and its daily question, and the alarms behind the reminder and
 * the widget.
 */
public final class RaizesSupport {
    /** Fill and icon colours of a save button once its topic is saved. */
    public static int spareIntR = Color.rgb(46, 128, 84), spareIntT = Color.WHITE;
    /**
     * Parsed asset shared by every caller and never reset once set; it stays null until the first
     * successful content call.
     */
    private static JSONObject content;

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("raizes", Context.MODE_PRIVATE);
    }

    /** The content asset: questions, stories, verses, prayers, challenges, worship, trails and guides. */
    public static synchronized JSONObject content(Context context) {
        if (content == null) {
            try {
                // A failure to read or parse leaves content null and surfaces as
                // IllegalStateException("content_unreadable"), so a later call tries the asset
                // again.
                content = new JSONObject(new String(AppUtils.readBytes(context.getAssets().open("raizes_content.json")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("content_unreadable", e);
            }
        }
        return content;
    }

    /** Asks the backend for a reply to message after history; model is the context, apiKey the client id. */
    public static String buildChatReply(ArrayList history, String message, String model, String apiKey) throws Exception {
        JSONArray turns = new JSONArray();
        for (Object item : history) {
            Message entry = (Message) item;
            // Only messages that are not hidden, pending or locked are sent, each tagged "user" or
            // "assistant" from fromUser.
            if (!entry.hidden && !entry.pending && !entry.locked) turns.put(new JSONObject().put("role", entry.fromUser ? "user" : "assistant").put("text", entry.text));
        }
        // model must be JSON object text; anything else makes new JSONObject throw here, before
        // any request is sent.
        JSONObject body = new JSONObject().put("clientId", apiKey).put("message", message).put("history", turns).put("context", new JSONObject(model));
        String reply = AppUtils.postJson("/chat", body, AppUtils.authToken).optString("reply", "");
        // A missing or empty "reply" field counts as a failed answer rather than an empty one.
        if (reply.isEmpty()) throw new IOException("ai_incomplete_response");
        return reply;
    }

    /** The same question all day, the next one the next day. */
    public static String getDailyQuestion(Context context, Calendar day) {
        JSONArray questions = content(context).optJSONArray("questions");
        // The key year*366+dayOfYear differs for every date, and within a year it rises by one per
        // day, so the index steps to the next question each day and wraps by modulo; with 7
        // questions, day 10 and day 11 land on consecutive entries. An empty array throws
        // ArithmeticException here.
        return questions.optString((day.get(Calendar.YEAR) * 366 + day.get(Calendar.DAY_OF_YEAR)) % questions.length());
    }

    public static void scheduleWidgetRefresh(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) return;
        Calendar midnight = Calendar.getInstance();
        // Moving forward a day before zeroing the time fields gives the start of tomorrow rather
        // than the start of today.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Intent refresh = new Intent(context, DailyQuestionWidgetProvider.class).setAction("br.com.evtevio.app.REFRESH_DAILY_WIDGET");
        // RTC does not wake the device, so the refresh runs at the first wake after midnight. It
        // is a single shot, so another call is needed for the following day. FLAG_UPDATE_CURRENT
        // with the same intent and request code replaces any earlier refresh alarm.
        alarms.set(AlarmManager.RTC, midnight.getTimeInMillis(), PendingIntent.getBroadcast(context, 8302, refresh, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    private static PendingIntent reminderIntent(Context context) {
        Intent reminder = new Intent(context, FamilyReminderReceiver.class).setAction("br.com.evtevio.app.FAMILY_REMINDER");
        return PendingIntent.getBroadcast(context, 8301, reminder, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Books one alarm at the next chosen day (bit 0 is Sunday) and time after now and after the
     * pause, or cancels it when reminders are off.
     */
    public static void scheduleFamilyReminder(Context context) {
        SharedPreferences prefs = prefs(context);
        // Bit n stands for Calendar.DAY_OF_WEEK n+1, so the default 9 (bits 0 and 3) means Sunday
        // and Wednesday; &127 keeps only the seven weekday bits.
        int days = prefs.getInt("family_reminder_days", 9) & 127;
        if (!prefs.getBoolean("family_reminder_enabled", false) || days == 0) {
            cancelFamilyReminder(context);
            return;
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) return;
        // Scheduling starts from the later of now and the end of any pause, so no reminder falls
        // inside the pause.
        long from = Math.max(System.currentTimeMillis(), prefs.getLong("family_reminder_pause_until", 0L));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(from);
        next.set(Calendar.HOUR_OF_DAY, prefs.getInt("family_reminder_hour", 20));
        next.set(Calendar.MINUTE, prefs.getInt("family_reminder_minute", 0));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        while (next.getTimeInMillis() <= from || (days & (1 << (next.get(Calendar.DAY_OF_WEEK) - 1))) == 0) next.add(Calendar.DAY_OF_YEAR, 1);
        // RTC_WAKEUP with setAndAllowWhileIdle lets the one-shot alarm fire even in Doze.
        alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), reminderIntent(context));
    }

    public static void cancelFamilyReminder(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) alarms.cancel(reminderIntent(context));
    }

    public static boolean canPostNotifications(Context context) {
        // From API 33, posting needs the runtime POST_NOTIFICATIONS grant; without it the answer
        // is false whatever the app setting.
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return false;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing NotificationManager is treated as allowing notifications.
        return manager == null || manager.areNotificationsEnabled();
    }
}
