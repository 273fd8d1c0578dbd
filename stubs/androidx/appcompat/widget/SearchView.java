// Stand-in for the AppCompat search widget whose members SearchTextWatcher uses under shrunk
// names. A plain row: query field, clear button, then a submit area holding the submit and
// voice buttons.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    /** The query text field. */
    public final EditText q;
    /** The clear ("x") button, shown while there is text. */
    public final ImageView clearButton;
    /** The area holding the submit and voice buttons. */
    public final LinearLayout submitArea;
    /** The submit button. */
    public final ImageView v;
    /** The voice search button. */
    public final ImageView x;

    /** The last query text seen. */
    public CharSequence W;
    /** Whether voice search is offered. */
    public boolean V;
    /** Whether the view is collapsed to its icon. */
    public boolean O;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        q = new EditText(context);
        q.setSingleLine(true);
        addView(q, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setContentDescription("Clear query");
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(view -> q.setText(""));
        addView(clearButton);
        submitArea = new LinearLayout(context);
        v = new ImageView(context);
        v.setImageResource(android.R.drawable.ic_menu_send);
        v.setContentDescription("Submit query");
        v.setVisibility(GONE);
        submitArea.addView(v);
        x = new ImageView(context);
        x.setImageResource(android.R.drawable.ic_btn_speak_now);
        x.setContentDescription("Voice search");
        x.setVisibility(GONE);
        submitArea.addView(x);
        submitArea.setVisibility(GONE);
        addView(submitArea);
    }

    /** Shows the clear button when there is text, hides it otherwise. */
    public void t(boolean hasText) {
        clearButton.setVisibility(hasText ? VISIBLE : GONE);
    }

    /** Shows the submit area only while one of its buttons is visible. */
    public void p() {
        boolean anyShown = v.getVisibility() == VISIBLE || x.getVisibility() == VISIBLE;
        submitArea.setVisibility(anyShown ? VISIBLE : GONE);
    }

    /** Redraws the row after its buttons changed. */
    public void s() {
        requestLayout();
        invalidate();
    }
}
