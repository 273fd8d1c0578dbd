/*
 * Tests the conversation flow of MainActivity: asking, first-use consent, follow-ups while signed
 * out, retrying a failed reply, saving and deleting topics, sharing a guide and the safety path.
 * Most tests start from boot, which records consent in preferences so the first-question dialog
 * never interrupts ask. Results are checked both on screen and through the activity's own fields,
 * such as messages, currentScreen and prefs, because screen text alone cannot show flags like
 * pending or hidden.
 */
package br.com.evtevio.app;

import static br.com.evtevio.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Launches the app and stores ai_privacy_accepted so later questions go straight to the reply.
     */
    static MainActivity boot() throws Exception {
        MainActivity a = launch(true);
        a.prefs.edit().putBoolean("ai_privacy_accepted", true).commit();
        return a;
    }

    /**
     * Unlike BackendTest.ask, this does not handle the consent dialog and so relies on boot having
     * stored consent.
     */
    static void ask(MainActivity a, String q) throws Exception {
        a.searchField.setText(q);
        tap(a, "Pedir orientação");
    }

    static void save(MainActivity a, String desc) {
        ArrayList<View> v = new ArrayList<>();
        // Finds the view by content description and clicks its parent, since the parent receives
        // the click here.
        a.contentLayout.findViewsWithText(v, desc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) v.get(0).getParent()).performClick();
    }

    @Test
    public void questionAnsweredOnScreen() throws Exception {
        MainActivity a = boot();
        ask(a, "Minha filha tem medo de dormir sozinha");
        assertEquals("conversar", a.currentScreen);
        // One question gives two messages, the question and the reply. The reply mentions the
        // default age and tradition chosen during onboarding.
        assertEquals(2, a.messages.size());
        assertTrue(a.messages.get(1).shown);
        assertFalse(a.messages.get(1).pending || a.messages.get(1).locked);
        assertTrue(a.messages.get(1).text.contains("6–9 anos") && a.messages.get(1).text.contains("Cristã ampla"));
        assertTrue(shows(a, "Sinalizar"));
        assertTrue(shows(a, "Você perguntou: \"Minha filha tem medo de dormir sozinha\""));
    }

    @Test
    public void firstQuestionAsksConsent() throws Exception {
        MainActivity a = launch(true);
        tap(a, "O avô faleceu");
        assertTrue(shows(a, "Antes da primeira pergunta"));
        // Declining leaves the user on inicio with no messages and no stored consent. Accepting on
        // the second try stores consent and opens the conversation.
        press(a, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("inicio", a.currentScreen);
        assertTrue(a.messages.isEmpty());
        assertFalse(a.prefs.getBoolean("ai_privacy_accepted", false));
        tap(a, "O avô faleceu");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.prefs.getBoolean("ai_privacy_accepted", false));
        assertEquals("conversar", a.currentScreen);
        assertEquals(2, a.messages.size());
    }

    @Test
    public void followUpSignedOutStartsSignIn() throws Exception {
        MainActivity a = boot();
        ask(a, "Os irmãos brigam todo dia");
        a.inputField.setText("E se continuar?");
        tap(a, "Enviar");
        // A follow-up without sign-in is kept in pendingQuestion and not added to messages. Google
        // sign-in is then started with request code 7403.
        assertEquals("E se continuar?", a.pendingQuestion);
        assertEquals(2, a.messages.size());
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", r.intent.getAction());
        assertEquals(7403, r.requestCode);
    }

    @Test
    public void failedReplyRetries() throws Exception {
        MainActivity a = boot();
        // Port 1 on loopback refuses the connection, so the reply stays pending and the app offers
        // a retry.
        AppUtils.backendUrl = "http://127.0.0.1:1";
        ask(a, "Meu filho mentiu");
        assertTrue(a.messages.get(1).pending);
        assertTrue(shows(a, "Sem conexão"));
        AppUtils.backendUrl = backend();
        tap(a, "Tentar de novo");
        // The retry fills the existing reply in place rather than appending, so the count stays at
        // two.
        assertEquals(2, a.messages.size());
        assertFalse(a.messages.get(1).pending);
        assertTrue(shows(a, "Você perguntou: \"Meu filho mentiu\""));
    }

    @Test
    public void savedTopicsListedAndDeleted() throws Exception {
        MainActivity a = boot();
        ask(a, "Meu filho mentiu");
        save(a, "Salvar");
        tap(a, "Guias");
        tap(a, "Segurança e proteção");
        save(a, "Salvar guia");
        assertEquals("Guardado em Salvos.", ShadowToast.getTextOfLatestToast());
        tap(a, "Guias");
        tap(a, "Guias salvos");
        assertTrue(shows(a, "Meu filho mentiu") && shows(a, "Segurança e proteção"));
        tap(a, "Apagar");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("salvos", a.currentScreen);
        int left = 0;
        // Each saved item is a preference key starting with saved_. Two were saved and one
        // deleted, which leaves exactly one key.
        for (String k : a.prefs.getAll().keySet()) if (k.startsWith("saved_")) left++;
        assertEquals(1, left);
        // Exactly one of the two titles is still shown.
        assertTrue(shows(a, "Meu filho mentiu") != shows(a, "Segurança e proteção"));
    }

    @Test
    public void guideShareText() throws Exception {
        MainActivity a = launch(true);
        tap(a, "Guias");
        tap(a, "Morte e perdas");
        tap(a, "Compartilhar");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps a plain-text intent in a chooser. The text holds all guide sections, while
        // the "O que perguntar" tab shows only its own section and the shared heading.
        String t = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(t.contains("Quando alguém querido morre") && t.contains("Estamos tristes porque") && t.contains("Culpa, medo de perder"));
        tap(a, "O que dizer");
        tap(a, "O que perguntar");
        assertTrue(shows(a, "O que perguntar: Morte e perdas") && shows(a, "Do que você mais sente falta?") && shows(a, "Culpa, medo de perder"));
        assertFalse(shows(a, "Estamos tristes porque") || shows(a, "O que dizer: "));
    }

    @Test
    public void safetyQuestionShowsHelpLines() throws Exception {
        MainActivity a = boot();
        ask(a, "Ele tem medo de um estranho na escola");
        // A safety question is filed under seguranca, its normal reply is marked hidden, and one
        // extra message carries the help lines.
        assertEquals("seguranca", a.selectedCategory);
        assertTrue(a.messages.get(1).hidden);
        assertEquals(3, a.messages.size());
        tap(a, "Ligar 188");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Help lines open the dialer with the number filled in rather than placing the call.
        assertEquals("tel:188", dial.getDataString());
    }
}
