package br.com.evtevio.app;

/** A topic to keep in salvos: the question or guide title, and the text to read again. */
public final class ConversationTopic {
    public final String question;
    public final String text;

    public ConversationTopic(String question, String text) {
        this.question = question;
        this.text = text;
    }
}
