/*
 * Exercises the app against a running backend whose base address comes from backend(), covering
 * quota counting, the plan summary, activation codes, abuse reports and error codes. Some tests
 * call the endpoints directly through AppUtils.postJson to set up server state, then drive
 * MainActivity so its screens reflect that state. AppUtils.backendUrl and the auth token are
 * static and shared across tests, so restore puts them back after each one.
 */
package br.com.evtevio.app;

import static br.com.evtevio.app.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.io.IOException;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * Runs after every test because backendErrorsAndMissingAddress blanks AppUtils.backendUrl, and
     * later tests would otherwise inherit the blank address.
     */
    @After public void restore() throws Exception { AppUtils.backendUrl = backend(); AppUtils.setAuthToken(""); }

    /**
     * Sends one chat straight to the backend as the given client. A JSONException from building
     * the body is rethrown as IOException, so callers handle a single checked type.
     */
    static JSONObject chat(String id, String token) throws IOException {
        try { return AppUtils.postJson("/chat", new JSONObject().put("clientId", id).put("message", "Oi"), token); }
        catch (org.json.JSONException e) { throw new IOException(e); }
    }

    /**
     * Asks through the home screen as a user would, accepting the first-question consent dialog
     * only when it appears. Returns the newest message, which is the reply or its error text.
     */
    static Message ask(MainActivity a, String q) throws Exception {
        a.showScreen("inicio");
        a.searchField.setText(q);
        tap(a, "Pedir orientação");
        if (shows(a, "Antes da primeira pergunta")) press(a, AlertDialog.BUTTON_POSITIVE);
        return a.messages.get(a.messages.size() - 1);
    }

    /**
     * Depth-first search that returns the first EditText under v, or null when there is none. The
     * tests use it to reach the text field inside the open dialog.
     */
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * Returns the BackendException the call is expected to raise. Any other IOException, or a call
     * that succeeds, fails the test.
     */
    static BackendException fails(String path, JSONObject body, String token) {
        try { AppUtils.postJson(path, body, token); } catch (BackendException e) { return e; } catch (IOException e) { fail(e.toString()); }
        throw new AssertionError("no error from " + path);
    }

    @Test public void weeklyLimitLocksTheReply() throws Exception {
        MainActivity a = launch(true);
        String id = a.getClientId();
        // Ten requests use up the free allowance. The pause keeps them apart so the burst limit,
        // which three quick calls trip in backendErrorsAndMissingAddress, is not hit first.
        for (int i = 0; i < 10; i++) { chat(id, ""); Thread.sleep(350); }
        BackendException e = fails("/chat", new JSONObject().put("clientId", id).put("message", "Oi"), "");
        assertEquals("monthly_limit_reached", e.errorCode);
        assertEquals("gratis", e.response.plan);
        assertEquals(10, e.response.used);
        assertEquals(0, e.response.remaining);
        // resetAt is in seconds, so it is scaled to milliseconds before comparing with the clock.
        assertTrue(e.response.resetAt * 1000L > System.currentTimeMillis());
        Thread.sleep(1000);
        Message m = ask(a, "Como falar de Deus com meu filho?");
        // The app shows its own weekly-limit text and marks the reply locked, and that reply
        // offers a way to the plans screen.
        assertTrue(m.text, m.text.startsWith("Você usou as 10 respostas grátis desta semana"));
        assertTrue(m.locked);
        tap(a, "Ver planos");
        assertEquals("plano", a.currentScreen);
    }

    @Test public void planSummaryShowsBackendQuota() throws Exception {
        MainActivity a = launch(true);
        String id = a.getClientId();
        chat(id, "");
        chat(id, "");
        a.showScreen("plano");
        settle(a);
        // Two direct chats give 2 of 10 used, so 8 remain.
        assertTrue(a.titleView.getText().toString(), a.titleView.getText().toString().startsWith("Plano Grátis: 2 de 10 respostas usadas, renova em "));
        assertEquals("8 respostas disponíveis", a.remainingView.getText().toString());
        assertEquals(View.VISIBLE, a.planBadges.get("gratis").getVisibility());
        assertEquals(View.GONE, a.planBadges.get("bencao").getVisibility());
        assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
    }

    @Test public void activationCodeIsRefused() throws Exception {
        MainActivity a = launch(true);
        a.showScreen("plano");
        settle(a);
        tap(a, "Tenho um código");
        edit(root(a)).setText("RAIZES-BENCAO-1234");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Esse código não é válido. Confira e tente novamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void reportReachesBackend() throws Exception {
        MainActivity a = launch(true);
        Message m = ask(a, "Meu filho bateu no irmão");
        tap(a, "Sinalizar");
        tap(a, "Não respeita minha fé");
        edit(root(a)).setText("Faltou a oração");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Obrigado. Sua denúncia foi enviada ao suporte.", ShadowToast.getTextOfLatestToast());
        JSONArray rs = new JSONObject(new String(AppUtils.readBytes(new URL(backend() + "/reports").openStream()), "UTF-8")).getJSONArray("reports");
        JSONObject r = null;
        // Keeps the last report whose clientId matches this device, so older reports from the same
        // client cannot be picked instead.
        for (int i = 0; i < rs.length(); i++) if (a.getClientId().equals(rs.getJSONObject(i).getString("clientId"))) r = rs.getJSONObject(i);
        assertNotNull(r);
        // The option "Não respeita minha fé" is stored as type tradicao, alongside the original
        // question and reply.
        assertEquals("tradicao", r.getString("type"));
        assertEquals("Faltou a oração", r.getString("comment"));
        assertEquals("Meu filho bateu no irmão", r.getString("question"));
        assertEquals(m.text, r.getString("reply"));
    }

    @Test public void backendErrorsAndMissingAddress() throws Exception {
        MainActivity a = launch(true);
        assertEquals("account_session_expired", fails("/billing/status", new JSONObject(), "nope").errorCode);
        assertEquals("invalid_google_credential", fails("/auth/google", new JSONObject().put("code", " "), "").errorCode);
        // A fresh id per run keeps earlier requests out of the count, so the fourth quick call is
        // the one refused.
        String id = "burst-" + System.nanoTime();
        for (int i = 0; i < 3; i++) chat(id, "");
        assertEquals("rate_limited", fails("/chat", new JSONObject().put("clientId", id).put("message", "Oi"), "").errorCode);
        // With an empty base address, the call fails with AI_ENDPOINT_MISSING before using the
        // network. In the app, the same case leaves the reply pending behind a setup notice.
        AppUtils.backendUrl = "";
        try { chat(id, ""); fail(); } catch (IOException x) { assertEquals("AI_ENDPOINT_MISSING", x.getMessage()); }
        Message m = ask(a, "Meu filho tem medo do escuro");
        assertTrue(m.text, m.text.startsWith("A conexão com a IA ainda não foi configurada"));
        assertTrue(m.pending);
    }
}
