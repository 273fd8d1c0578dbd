/*
 * Reveals a reply a few characters at a time. Each run advances by charsPerTick and stretches to
 * the next space or newline so no word is cut. It then paints the rest transparent and reposts
 * itself on the main handler 32 ms later. When the end is reached, the generation no longer
 * matches typewriterGeneration, or the view is detached, it shows the full styled text, makes it
 * selectable and marks the message shown.
 */
package br.com.evtevio.app;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public final class TypewriterTask implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final TextView contentView;
    public final CharSequence styledText;
    public final Message state;
    public final int length;
    public final int charsPerTick;
    public int revealed;
    public final String source;

    public TypewriterTask(MainActivity activity, int generation, TextView contentView, CharSequence styledText, Message state, int length, int charsPerTick, String source) {
        this.activity = activity;
        this.generation = generation;
        this.contentView = contentView;
        this.styledText = styledText;
        this.state = state;
        this.length = length;
        this.charsPerTick = charsPerTick;
        this.source = source;
        this.revealed = 0;
    }

    @Override
    public void run() {
        if (generation == this.activity.typewriterGeneration && this.contentView.isAttachedToWindow()) {
            this.revealed = Math.min(this.length, this.revealed + this.charsPerTick);
            // Example with source "Olá mundo", length 9 and step 2: the first run goes from 0 to
            // 2, then on to 3, the space, showing "Olá". The next run goes from 5 to 9, the end.
            // source needs at least length characters.
            while (this.revealed < this.length && this.source.charAt(this.revealed) != ' ' && this.source.charAt(this.revealed) != '\n') {
                this.revealed++;
            }
            if (this.revealed >= this.length) {
                this.contentView.setText(this.styledText);
                this.contentView.setTextIsSelectable(true);
                this.state.shown = true;
                return;
            }
            SpannableString hidden = new SpannableString(this.styledText);
            // Unrevealed characters keep their place in the layout with a transparent colour, so
            // lines do not rewrap as the text appears.
            hidden.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), this.revealed, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.contentView.setText(hidden);
            this.activity.mainHandler.postDelayed(this, 32L);
            return;
        }
        this.contentView.setText(this.styledText);
        this.contentView.setTextIsSelectable(true);
        this.state.shown = true;
    }
}
