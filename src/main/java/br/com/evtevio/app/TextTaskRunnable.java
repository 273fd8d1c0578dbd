/*
 * Runs one text action against MainActivity, chosen by mode. Mode 0 starts a fresh topic
 * conversation, 1 sends a follow-up in the current one, 2 and 3 call AppUtils.logout with the
 * client id and the text, and any other mode shows the text in a long toast. Modes 0 and 1 share
 * activity state: messages, waitingForReply, selectedCategory and the chatGeneration counter,
 * whose value becomes the reply id passed to requestReply.
 */
package br.com.evtevio.app;

import android.widget.Toast;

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
                // chatGeneration rises by two per run. Starting from 4, the reply is requested with id
                // 6.
                activity.chatGeneration++;
                // The flag is cleared before the old messages are dropped, and it is set again
                // once the new ones are in place.
                activity.waitingForReply = false;
                activity.messages.clear();
                activity.currentTopic = text;
                // The category comes from the normalized keyword of the text. The guide is then
                // built for that text and the current selectedAge.
                activity.selectedCategory = MainActivity.categorize(MainActivity.normalizeKeyword(text));
                activity.guide = activity.buildTopicGuide(text, activity.selectedAge);
                // Added after clear, so the question is the first message of the new conversation.
                activity.rememberEntry(new Message(text, true));
                if ("seguranca".equals(activity.selectedCategory)) {
                    // For the "seguranca" category, both modes append an empty hidden message
                    // marked as shown right after the question.
                    Message safety = new Message("", false);
                    safety.hidden = true;
                    safety.shown = true;
                    activity.rememberEntry(safety);
                }
                activity.waitingForReply = true;
                activity.chatGeneration++;
                int replyId = activity.chatGeneration;
                // The chat screen is shown before the request, and replyId is the counter value
                // after both increments.
                activity.showChatScreen();
                activity.requestReply(replyId);
                return;
            }
            case 1: {
                // A follow-up is dropped while waitingForReply is set, which this method sets itself just
                // before it requests a reply.
                if (activity.waitingForReply) {
                    return;
                }
                // Without a signed-in account, the text is stored in pendingQuestion and sign-in
                // starts. Nothing is added to the conversation.
                if (activity.getSessionToken().isEmpty()) {
                    activity.pendingQuestion = text;
                    activity.requestGoogleCredential(null, null);
                    return;
                }
                Message entry = new Message(text, true);
                activity.rememberEntry(entry);
                // Unlike mode 0, a "geral" result leaves selectedCategory as it was, so a general
                // follow-up keeps the topic's category.
                String category = MainActivity.categorize(MainActivity.normalizeKeyword(text));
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
                activity.waitingForReply = true;
                // Pre-increment: a chatGeneration of 4 becomes 5, and 5 is the reply id.
                int replyId = ++activity.chatGeneration;
                // When the chat is visible and its container is attached, the new messages and a
                // loading indicator are added in place. Otherwise the whole chat screen is shown.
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
                try {
                    // Any exception from the logout call is swallowed; modes 2 and 3 make the same
                    // call.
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
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
