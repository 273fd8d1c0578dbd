/*
 * Handles three kinds of click, chosen by kind. Kinds 0 and 1 run identical steps: they save a
 * conversation topic and repaint its bubble as saved. Any other kind reads a card aloud through a
 * fresh TextToSpeech engine. payload, data and view hold different types for each kind and are
 * cast inside each case.
 */
package br.com.evtevio.app;

import android.graphics.PorterDuff;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.Serializable;

import org.json.JSONObject;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final MainActivity activity;
    public final Serializable payload;
    public final Object data;
    public final Object view;

    public ClickHandler(MainActivity activity, Serializable payload, Object data, Object view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.data = data;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
                switch (kind) {
            case 0: {
                // gate is a one-element array shared with the caller. It is set once a save
                // succeeds, so later clicks on this bubble do nothing; a failed save leaves it
                // clear so the user can try again.
                boolean[] gate = (boolean[]) payload;
                if (gate[0]) return;
                if (activity.saveTopic((ConversationTopic) data)) {
                    gate[0] = true;
                    FrameLayout bubble = (FrameLayout) view;
                    // Repaints the bubble and tints its first child, which must be an ImageView
                    // for the cast to succeed.
                    bubble.setBackground(activity.makeRoundedBox(RaizesSupport.spareIntR, 22, RaizesSupport.spareIntR, 0));
                    ImageView icon = (ImageView) bubble.getChildAt(0);
                    icon.setColorFilter(RaizesSupport.spareIntT, PorterDuff.Mode.SRC_IN);
                }
                break;
            }
            case 1: {
                boolean[] gate = (boolean[]) payload;
                if (gate[0]) return;
                if (activity.saveTopic((ConversationTopic) data)) {
                    gate[0] = true;
                    FrameLayout bubble = (FrameLayout) view;
                    bubble.setBackground(activity.makeRoundedBox(RaizesSupport.spareIntR, 22, RaizesSupport.spareIntR, 0));
                    ImageView icon = (ImageView) bubble.getChildAt(0);
                    icon.setColorFilter(RaizesSupport.spareIntT, PorterDuff.Mode.SRC_IN);
                }
                break;
            }
            default: {
                // Default kind: payload and data are two title strings and view is the card JSON.
                // Titles A and B with question C? give "A. B. C?", and a card without a question
                // leaves the text ending in ". ".
                String title1 = (String) payload;
                String title0 = (String) data;
                JSONObject card = (JSONObject) view;
                String story = title1 + ". " + title0 + ". " + card.optString("question", "");
                TextToSpeech engine = activity.tts;
                // Stops and shuts down the old engine so two voices do not overlap and its service
                // is released. The new engine speaks from TtsSpeakListener once it has initialised.
                if (engine != null) { engine.stop(); engine.shutdown(); }
                activity.tts = new TextToSpeech(activity, new TtsSpeakListener(activity, story));
                break;
            }
        }
    }
}
