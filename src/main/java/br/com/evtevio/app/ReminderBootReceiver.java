/*
 * After the device boots, re-registers the widget refresh and family reminder schedules. It then
 * broadcasts APPWIDGET_UPDATE with every current DailyQuestionWidgetProvider id, so widgets
 * already placed are redrawn.
 */
package br.com.evtevio.app;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ReminderBootReceiver extends BroadcastReceiver {
    public ReminderBootReceiver() {}

    @Override public void onReceive(Context ctx, Intent i) {
        // A null intent or any action other than BOOT_COMPLETED is ignored.
        if (i == null || !Intent.ACTION_BOOT_COMPLETED.equals(i.getAction())) return;
        RaizesSupport.scheduleWidgetRefresh(ctx);
        RaizesSupport.scheduleFamilyReminder(ctx);
        Intent update = new Intent(ctx, DailyQuestionWidgetProvider.class)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(ctx)
            .getAppWidgetIds(new ComponentName(ctx, DailyQuestionWidgetProvider.class)));
        ctx.sendBroadcast(update);
    }
}
