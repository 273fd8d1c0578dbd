/*
 * Keeps the daily-question home-screen widget current. updateWidgets writes today's question into
 * each given widget and makes a tap open MainActivity at the daily question. A broadcast with the
 * refresh action redraws all of this provider's widgets and schedules the next refresh. onEnabled
 * and onUpdate also schedule the refresh, and onDisabled cancels it when the last widget is
 * removed.
 */
package br.com.evtevio.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;

public final class DailyQuestionWidgetProvider extends AppWidgetProvider {
    public static void updateWidgets(Context context, AppWidgetManager manager, int[] widgetIds) {
        // The question is computed once and shared by all widgets in the call.
        String question = RaizesSupport.getDailyQuestion(context, Calendar.getInstance());
        for (int widgetId : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.daily_question_widget);
            views.setTextViewText(R.id.widgetQuestion, question);

            Intent openAppIntent = new Intent(context, MainActivity.class)
                .setAction("br.com.evtevio.app.OPEN_DAILY_QUESTION")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent openAppPending = PendingIntent.getActivity(
                context,
                widgetId,
                openAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
            views.setOnClickPendingIntent(R.id.widgetRoot, openAppPending);
            manager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public final void onDisabled(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // Cancel the pending daily refresh alarm.
        Intent refreshIntent = new Intent(context, DailyQuestionWidgetProvider.class)
            .setAction("br.com.evtevio.app.REFRESH_DAILY_WIDGET");
        // cancel matches only a PendingIntent with request code 8302 and an equal intent (same
        // action and component), so these must agree with the one the refresh is scheduled with.
        alarmManager.cancel(PendingIntent.getBroadcast(context, 8302, refreshIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public final void onEnabled(Context context) {
        RaizesSupport.scheduleWidgetRefresh(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The refresh action is handled here and returns early. Every other broadcast goes to
        // super, which dispatches the standard widget callbacks such as onUpdate, onEnabled and
        // onDisabled.
        if (intent != null && "br.com.evtevio.app.REFRESH_DAILY_WIDGET".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            updateWidgets(context, manager,
                manager.getAppWidgetIds(new ComponentName(context, DailyQuestionWidgetProvider.class)));
            // Each refresh schedules the next one, so refreshing continues while widgets exist.
            RaizesSupport.scheduleWidgetRefresh(context);
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        updateWidgets(context, manager, widgetIds);
        RaizesSupport.scheduleWidgetRefresh(context);
    }
}
