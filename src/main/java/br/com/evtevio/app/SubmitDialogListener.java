/*
 * When feedback on an assistant reply is submitted, maps the chosen label to its key and reads the
 * trimmed comment. It then finds the user question before the reply and sends all of them through
 * SessionSaveTask mode 1 on backgroundExecutor. selected[0] holds the chosen label, shared through
 * a one-element array.
 */
package br.com.evtevio.app;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

public final class SubmitDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String[] labels;
    public final String[] selected;
    public final String[] keys;
    public final Message entry;
    public final EditText input;

    public SubmitDialogListener (
        MainActivity activity,
        String[] labels,
        String[] selected,
        String[] keys,
        Message entry,
        EditText input
    ) {
        this.activity = activity;
        this.labels = labels;
        this.selected = selected;
        this.keys = keys;
        this.entry = entry;
        this.input = input;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        final MainActivity activity = this.activity;
        String type = "outro";
        // labels and keys need at least four entries. A later match overwrites an earlier one, and
        // with no match type stays "outro".
        for (int index = 0; index < 4; index++) {
            if (labels[index].equals(selected[0])) {
                type = keys[index];
            }
        }
        String comment = input.getText().toString().trim();
        ArrayList<Message> messages = activity.messages;
        // Find the closest user message before this reply
        int index = messages.indexOf(entry) - 1;
        String question = "";
        while (index >= 0) {
            if (messages.get(index).fromUser) {
                question = messages.get(index).text;
                break;
            }
            index--;
        }
        // The reply message's own text is what is passed on as the session id.
        String sessionId = entry.text;
        String clientId = activity.getClientId();
        SessionSaveTask task = new SessionSaveTask(
            activity,
            clientId,
            type,
            comment,
            sessionId,
            question,
            1
        );
        activity.backgroundExecutor.execute(task);
    }
}
