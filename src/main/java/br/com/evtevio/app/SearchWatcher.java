/*
 * On every edit, stores the raw, untrimmed query in the activity's diaryQuery, then re-renders the
 * diary entries into the given container from the same item list with that query. Each keystroke
 * therefore redraws the list. The before and after callbacks do nothing.
 */
package br.com.evtevio.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class SearchWatcher implements TextWatcher {
    public final MainActivity activity;
    public final LinearLayout container;
    public final ArrayList items;

    public SearchWatcher(MainActivity activity, LinearLayout container, ArrayList items) {
        this.activity = activity;
        this.container = container;
        this.items = items;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String query = s.toString();
        this.activity.diaryQuery = query;
        this.activity.renderDiaryEntries(this.container, this.items, query);
    }

    @Override
    public void afterTextChanged(Editable e) {}
}
