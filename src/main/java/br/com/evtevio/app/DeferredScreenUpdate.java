package br.com.evtevio.app;

public final class DeferredScreenUpdate implements Runnable {
    public final MainActivity activity;
    public final int expectedTab;
    public final String title;
    public final boolean enabled;
    public final boolean pinned;

    public DeferredScreenUpdate(MainActivity a, int n, String t, boolean e, boolean p) { activity = a; expectedTab = n; title = t; enabled = e; pinned = p; }

    @Override public void run() {
        MainActivity activity = this.activity;
        // Stale updates are dropped. This runs only if chatGeneration still equals the value captured
        // when it was scheduled.
        if (expectedTab != activity.chatGeneration) return;
        Message afterUpdate = new Message(title, false);
        afterUpdate.pending = enabled; afterUpdate.locked = pinned; afterUpdate.shown = enabled;
        // The entry is remembered and waitingForReply is cleared even when it cannot be displayed now.
        activity.rememberEntry(afterUpdate); activity.waitingForReply = false;
        // When not displayed, the entry is marked shown anyway. When displayed, the header is
        // removed before the message is added.
        if (activity.chatScreenVisible && activity.chatContainer != null && activity.chatContainer.isAttachedToWindow()) {
            if (activity.chatHeader != null && activity.chatContainer != null) activity.chatContainer.removeView(activity.chatHeader);
            activity.chatHeader = null;
            activity.addChatMessage(afterUpdate, true); activity.refreshInputState();
        }
        else afterUpdate.shown = true;
    }
}
