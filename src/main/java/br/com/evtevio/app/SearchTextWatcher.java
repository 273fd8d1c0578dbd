/*
 * A text watcher whose kind decides the target. Kind 0 sends every edit to
 * MainActivity.refreshInputState. Any other kind treats the callback as a SearchView and updates
 * its fields and views on each change. Only onTextChanged acts; the before and after callbacks
 * return at once for every kind.
 */
package br.com.evtevio.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final KeyEvent.Callback callback;

    public SearchTextWatcher(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (kind) {
            case 0:
            default:
                return;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                ((MainActivity) callback).refreshInputState();
                return;
            default:
                SearchView item = (SearchView) callback;
                // The text is read back from q rather than taken from s. It is stored in W before
                // t is called with whether it is non-empty.
                CharSequence q = item.q.getText();
                item.W = q;
                boolean hasText = !TextUtils.isEmpty(q);
                item.t(hasText);
                int visibility = View.GONE;
                // The x view is shown only when all three conditions hold, and then v is hidden.
                // Otherwise x stays GONE.
                if (item.V && !item.O && !hasText) {
                    item.v.setVisibility(View.GONE);
                    visibility = View.VISIBLE;
                }
                item.x.setVisibility(visibility);
                // p and s run only after both visibilities are set.
                item.p();
                item.s();
                s.toString();
                return;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0:
            default:
                return;
        }
    }
}
