package br.com.evtevio.app;

public final class Message {
    public final boolean fromUser;
    public final String text;
    /**
     * A trailing pending message is removed before a retry looks for the last visible one.
     */
    public boolean pending = false;
    public boolean shown = true;
    // hidden: ignorada ao procurar a última mensagem visível; locked: ao tocar, abre a tela de planos.
    public boolean hidden = false;
    public boolean locked = false;

    public Message(String text, boolean fromUser) {
        this.text = text;
        this.fromUser = fromUser;
    }
}
