package br.com.evtevio.app;

import android.widget.Toast;

/**
 * Runs a text task by mode. Mode 0 starts a new conversation, mode 1 adds a follow-up, modes 2 and
 * 3 log out, and any other mode shows the text as a long toast.
 */
public final class TextTaskRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String text;

    public TextTaskRunnable ( MainActivity activity, String text, int argMode ) {
        mode = argMode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        String text = this.text;
        final MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // quotaUsed rises by two per run. Starting from 4, the reply is requested with id
                // 6.
                activity.quotaUsed++;
                activity.dirty = false;
                // Clearing the messages makes the question the first entry of a fresh
                // conversation.
                activity.messages.clear();
                activity.currentPlanId = text;
                activity.selectedCategory = MainActivity.categorize(MainActivity.normalizeKeyword(text));
                activity.guide = activity.buildTopicGuide(text, activity.selectedAge);
                activity.rememberEntry(new Message(text, true));
                // A "seguranca" question adds an empty assistant entry, marked hidden and shown,
                // right after the question.
                if ("seguranca".equals(activity.selectedCategory)) {
                    Message safety = new Message("", false);
                    safety.hidden = true;
                    safety.shown = true;
                    activity.rememberEntry(safety);
                }
                activity.dirty = true;
                activity.quotaUsed++;
                int replyId = activity.quotaUsed;
                activity.showChatScreen();
                activity.requestReply(replyId);
                return;
            }
            case 1: {
                // A follow-up is dropped while dirty is set, which this method sets itself just
                // before it requests a reply.
                if (activity.dirty) {
                    return;
                }
                // Without a signed-in account, the text is stored in lastOutput and sign-in
                // starts. Nothing is added to the conversation.
                if (activity.getSessionToken().isEmpty()) {
                    activity.lastOutput = text;
                    activity.requestGoogleCredential(null, null);
                    return;
                }
                Message entry = new Message(text, true);
                activity.rememberEntry(entry);
                String category = MainActivity.categorize(MainActivity.normalizeKeyword(text));
                // A "geral" follow-up keeps the category already chosen for the conversation.
                if (!"geral".equals(category)) {
                    activity.selectedCategory = category;
                }
                Message safety = null;
                if ("seguranca".equals(category)) {
                    safety = new Message("", false);
                    safety.hidden = true;
                    safety.shown = true;
                    activity.rememberEntry(safety);
                }
                activity.dirty = true;
                // Pre-increment: a quotaUsed of 4 becomes 5, and 5 is the reply id.
                int replyId = ++activity.quotaUsed;
                // When the chat view is already attached, only the new entries and the loading
                // indicator are added. Otherwise the whole chat screen is rebuilt.
                if (activity.chatScreenVisible
                        && activity.chatContainer != null
                        && activity.chatContainer.isAttachedToWindow()) {
                    activity.addChatMessage(entry, true);
                    if (safety != null) {
                        activity.addChatMessage(safety, true);
                    }
                    activity.showLoadingIndicator();
                    activity.refreshInputState();
                } else {
                    activity.showChatScreen();
                }
                activity.requestReply(replyId);
                return;
            }
            case 2:
                // Logout errors are swallowed, so a failed logout never surfaces here.
                try {
                    AppUtils.logout(activity.getClientId(), text);
                } catch (Exception ignored) {
                }
                return;
            case 3:
                try {
                    AppUtils.logout(activity.getClientId(), text);
                } catch (Exception ignored) {
                }
                return;
            default:
                Toast.makeText(activity, text, 1).show();
                return;
        }
    }
}
