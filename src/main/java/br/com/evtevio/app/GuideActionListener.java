/*
 * Routes taps on a guide card to one of five actions chosen by kind. It can open the guide, open a
 * "say" or "ask" reply guide built from it, open a reflection dialog that can reopen the guide, or
 * share a plain-text summary. Only kind 0 also stores the guide as the activity's current guide.
 */
package br.com.evtevio.app;

import android.view.View;

import java.util.ArrayList;

public final class GuideActionListener implements View.OnClickListener {
    public final int kind;

    public final MainActivity activity;

    public final GuideSection guide;

    public GuideActionListener(MainActivity activity, GuideSection guideSection, int kind) {
        this.kind = kind;
        this.activity = activity;
        guide = guideSection;
    }

    @Override
    public final void onClick(View v) {
        GuideSection g = guide;
        MainActivity act = activity;
        switch (kind) {
            case 0:
                act.guide = g;
                act.showGuide(g);
                break;
            case 1:
                GuideSection sayGuide = act.buildReplyGuide(g, true);
                act.showGuide(sayGuide);
                break;
            case 2:
                GuideSection askGuide = act.buildReplyGuide(g, false);
                act.showGuide(askGuide);
                break;
            case 3:
                Holder.ScrollRunnable reopenGuide = new Holder.ScrollRunnable(act, g, 9);
                act.showReflectionDialog("Guia: " + g.hint, null, reopenGuide);
                break;
            default:
                String say = "";
                String listen = "";
                // Labels are matched by substring, and a later matching step overwrites an earlier
                // one. The say test runs first, so a label containing both "DIGA" and "OUÇA"
                // counts as say.
                for (GuideItem step : (ArrayList<GuideItem>) g.steps) {
                    if (step.label.contains("COMEÇAR") || step.label.contains("DIGA")) say = step.text;
                    else if (step.label.contains("PERGUNTA") || step.label.contains("OUÇA")) listen = step.text;
                }
                StringBuilder adult = new StringBuilder("🌱 Raízes\n").append(g.hint).append("\n\n");
                // Parts left empty are skipped, so the shared text gets no blank paragraph for a
                // missing say or listen step.
                if (!say.isEmpty()) adult.append(say).append("\n\n");
                if (!listen.isEmpty()) adult.append(listen).append("\n\n");
                adult.append("Uma sugestão de conversa para fazer no ritmo da família.");
                act.shareSuggestion(adult.toString());
                break;
        }
    }
}
