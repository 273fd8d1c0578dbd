/*
 * Pads a view at top and bottom by the system bar insets, and on API 30 and above also by the
 * keyboard inset. Left and right padding are reset to 0.
 */
package br.com.evtevio.app;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    @Override public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int top;
        int bottom;
        if (Build.VERSION.SDK_INT >= 30) {
            Insets safeInsets = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
            top = safeInsets.top;
            bottom = safeInsets.bottom;
        } else {
            top = insets.getSystemWindowInsetTop();
            bottom = insets.getSystemWindowInsetBottom();
        }
        v.setPadding(0, top, 0, bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
