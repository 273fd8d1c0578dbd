package br.com.evtevio.app;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Action 0 opens the report dialog for one reply; any other action retries the last user message
 * or opens the plans screen.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Message state;

    public ActionClickListener(MainActivity activity, Message state, int action) {
        this.action = action;
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                final MainActivity activity = this.activity;
                final Message state = this.state;
                final String[] reasonLabels = {"Conteúdo ofensivo ou perigoso", "Orientação incorreta ou inadequada", "Não respeita minha fé ou tradição", "Outro motivo"};
                final String[] reasonValues = {"ofensivo", "incorreto", "tradicao", "outro"};
                // This is a one-element array so the chip and submit listeners can change the
                // chosen label after this method returns.
                final String[] selectedReason = {reasonLabels[0]};
                ScrollView form = new ScrollView(activity);
                LinearLayout column = Layouts.LayoutBuilder.column(activity, 1);
                column.setPadding(activity.dp(20), activity.dp(8), activity.dp(20), activity.dp(4));
                TextView note = activity.buildBodyText(13, Colors.TEXT_MUTED, "Serão enviados ao suporte do Raízes: esta resposta, sua mensagem anterior e o comentário abaixo. Nenhum nome ou dado do aparelho é enviado.");
                LinearLayout.LayoutParams noteParams = activity.marginParams(0, 0, 0, 14);
                column.addView(note, noteParams);
                final Holder.ChipView reasons = new Holder.ChipView(6, selectedReason);
                final LinearLayout reasonList = Layouts.LayoutBuilder.column(activity, 1);
                for (int reasonIndex = 0; reasonIndex < reasonLabels.length; reasonIndex++) {
                    String reason = reasonLabels[reasonIndex];
                    LinearLayout card = Layouts.LayoutBuilder.row(activity, 16);
                    card.setPadding(activity.dp(18), 0, activity.dp(16), 0);
                    TextView cardLabel = activity.buildLabel(16, Colors.TEXT, reason);
                    // Width 0 with weight 1 lets the label take the free space and keeps the icon
                    // at the right edge.
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    card.addView(cardLabel, labelParams);
                    View cardIcon = activity.createTintedIcon(2131230856, Colors.ICON);
                    cardIcon.setPadding(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(5));
                    card.addView(cardIcon, new LinearLayout.LayoutParams(activity.dp(24), activity.dp(24)));
                    card.setOnClickListener(new SubannouncementListItem(activity, reasons, reason, reasonList, reasonLabels, 2));
                    LinearLayout.LayoutParams linearLayout = activity.makeMarginParams(-1, activity.dp(54), 0, 0, 0, 8);
                    reasonList.addView(card, linearLayout);
                }
                // Marks the first reason as selected before the dialog shows, matching the initial
                // value of selectedReason.
                activity.updateSelectedTab(reasonList, reasonLabels, selectedReason[0]);
                LinearLayout.LayoutParams linearLayout1 = activity.marginParams(0, 0, 0, 6);
                column.addView(reasonList, linearLayout1);
                final EditText comment = new EditText(activity);
                comment.setHint("Comentário (opcional)");
                comment.setTextColor(Colors.TEXT);
                comment.setHintTextColor(Colors.HINT);
                comment.setTextSize(15.0f);
                comment.setPadding(activity.dp(14), activity.dp(10), activity.dp(14), activity.dp(10));
                comment.setMinLines(2);
                comment.setMaxLines(4);
                // The comment is capped at 500 characters.
                comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                // 147457 is a text field with sentence capitalisation and multiple lines (1 |
                // 16384 | 131072).
                comment.setInputType(147457);
                comment.setBackground(activity.makeRoundedBox(Colors.SURFACE, 14, Colors.BORDER, 1));
                LinearLayout.LayoutParams commentParams = activity.marginParams(0, 6, 0, 8);
                column.addView(comment, commentParams);
                form.addView(column);
                // Cancel has no listener, so only Enviar sends the reason, comment and message.
                new AlertDialog.Builder(activity, MainActivity.alertThemeId()).setTitle("Sinalizar resposta").setView(form).setNegativeButton("Cancelar", null).setPositiveButton("Enviar", new SubmitDialogListener(activity, reasonLabels, selectedReason, reasonValues, state, comment)).show();
                return;
            default:
                // A locked message does not retry. It opens the plans screen.
                if (this.state.locked) {
                    this.activity.showScreen("plano");
                } else if (!this.activity.dirty) {
                    // A trailing pending placeholder is dropped so it is not counted as the last
                    // message.
                    if (!this.activity.messages.isEmpty() && this.activity.messages.get(this.activity.messages.size() - 1).pending) {
                        this.activity.messages.remove(this.activity.messages.size() - 1);
                    }
                    int lastVisibleMessage = this.activity.messages.size() - 1;
                    // Hidden messages are skipped. On an empty list or an all-hidden list the
                    // index ends at -1 and nothing is sent.
                    while (lastVisibleMessage >= 0 && this.activity.messages.get(lastVisibleMessage).hidden) {
                        lastVisibleMessage--;
                    }
                    if (lastVisibleMessage >= 0 && this.activity.messages.get(lastVisibleMessage).fromUser) {
                        // dirty is set before the request so a second tap cannot start a parallel
                        // reply.
                        this.activity.dirty = true;
                        final int generation = ++this.activity.quotaUsed;
                        this.activity.showChatScreen();
                        this.activity.requestReply(generation);
                    }
                }
                return;
        }
    }
}
