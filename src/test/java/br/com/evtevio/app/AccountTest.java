/*
 * Robolectric tests that drive MainActivity through Google sign-in, sign-out, session expiry,
 * checkout and renewal cancellation. They check the stored preferences, AppUtils.authToken,
 * toasts, the title text and the billing state the backend reports. The helpers build on one
 * another: plano opens the plan screen, signIn taps a button and answers the sign-in request with
 * a made-up account or a cancel, and signedIn combines the two. status reads billing state
 * straight from the backend with a chosen token, independent of the UI.
 */
package br.com.evtevio.app;

import static br.com.evtevio.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Email placed in the fake Google account and later expected in the account line and the plan
     * dialog's email field.
     */
    static final String M = "a@b.co";

    static MainActivity plano() throws Exception {
        MainActivity a = launch(true);
        a.showScreen("plano");
        settle(a);
        return a;
    }

    // taps button, answers Google's sign-in screen (null code: cancel)
    static void signIn(MainActivity a, String button, String code) throws Exception {
        tap(a, button);
        // Checks that the tap started Google sign-in with request code 7403, the code the result
        // is then delivered under.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", r.intent.getAction());
        assertEquals(7403, r.requestCode);
        Intent data = null;
        if (code != null) {
            // The account is written to a Parcel and read back through CREATOR, so the activity
            // gets an instance built as from a real result; setDataPosition(0) rewinds before
            // reading.
            Parcel p = Parcel.obtain();
            // The code argument travels inside the account; an empty string is what
            // signInCancelledOrRefused uses to get the token-refused toast.
            new GoogleSignInAccount(3, "1", null, M, "A", null, code, 0, "o", null, "A", "S").writeToParcel(p, 0);
            p.setDataPosition(0);
            data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.CREATOR.createFromParcel(p));
        }
        // A null code yields RESULT_CANCELED with no data, the user-cancel case.
        shadowOf(a).receiveResult(r.intent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        settle(a);
    }

    static MainActivity signedIn() throws Exception {
        MainActivity a = plano();
        // nanoTime gives each sign-in a different code.
        signIn(a, "Entrar com Google", "c" + System.nanoTime());
        // Clears recorded starts so later getNextStartedActivity checks see only what the test
        // itself triggers.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    static JSONObject status(MainActivity a, String t) throws Exception {
        return AppUtils.postJson("/billing/status", new JSONObject().put("clientId", a.getClientId()), t);
    }

    static String title(MainActivity a) { return a.titleView.getText().toString(); }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    @Test
    public void signInStoresEncryptedSession() throws Exception {
        MainActivity a = plano();
        tap(a, "Entrar com Google");
        // The button is tapped twice but only one sign-in request is consumed; the assertNull
        // below shows the second tap, made while sign-in was running, started nothing.
        signIn(a, "Entrar com Google", "c" + System.nanoTime());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Both the session and the email are stored with the enc1: prefix, not as plain text.
        assertTrue(a.prefs.getString("account_session_v1", "").startsWith("enc1:"));
        assertTrue(a.prefs.getString("google_email_v1", "").startsWith("enc1:"));
        assertNotEquals("", AppUtils.authToken);
        assertEquals(a.getSessionToken(), AppUtils.authToken);
        assertEquals("Conta Google conectada.", toast());
        assertTrue(shows(a, "Conta Google: " + M));
    }

    @Test
    public void signInCancelledOrRefused() throws Exception {
        MainActivity a = plano();
        signIn(a, "Entrar com Google", null);
        assertTrue(toast().startsWith("Não consegui conectar a conta Google"));
        // After a cancel and a refused code, the running flag must be cleared and no session
        // saved.
        signIn(a, "Entrar com Google", "");
        assertTrue(toast().startsWith("O token do Google não foi aceito"));
        assertFalse(a.signInRunning);
        assertFalse(a.prefs.contains("account_session_v1"));
    }

    @Test
    public void signOutDropsSession() throws Exception {
        MainActivity a = signedIn();
        String token = a.getSessionToken();
        a.showScreen("ajustes");
        tap(a, "Sair da conta Google");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.prefs.contains("account_session_v1"));
        assertEquals("", AppUtils.authToken);
        // After sign-out the backend rejects the old token with account_session_expired.
        try { status(a, token); fail(); } catch (BackendException e) { assertEquals("account_session_expired", e.errorCode); }
    }

    @Test
    public void expiredSessionIsCleared() throws Exception {
        MainActivity a = signedIn();
        // The session is ended on the backend behind the app's back; reopening the plan screen
        // must notice, show the expiry title and clear the local token.
        AppUtils.logout(a.getClientId(), a.getSessionToken());
        a.showScreen("plano");
        settle(a);
        assertTrue(title(a).startsWith("Sua sessão da conta expirou"));
        assertEquals("", a.getSessionToken());
    }

    @Test
    public void checkoutLeavesPlanUnpaid() throws Exception {
        MainActivity a = signedIn();
        tap(a, "Assinar Bênção");
        tap(a, "Continuar");
        // Checkout opens the backend's /checkout/ page in a VIEW intent, while the plan stays
        // "gratis" and the subscription "pending" until payment.
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertTrue(v.getDataString().startsWith(backend() + "/checkout/"));
        assertTrue(title(a).startsWith("Finalize a assinatura"));
        JSONObject s = status(a, a.getSessionToken());
        assertEquals("gratis", s.getJSONObject("quota").getString("plan"));
        assertEquals("pending", s.getJSONObject("subscription").getString("status"));
    }

    @Test
    public void emptyEmailKeepsDialog() throws Exception {
        MainActivity a = signedIn();
        tap(a, "Assinar Sabedoria");
        // The dialog's email field is found by the prefilled account email; emptying it must set
        // an error, keep the dialog and start nothing.
        TextView mail = find(dialog().getWindow().getDecorView(), M);
        mail.setText("");
        tap(a, "Continuar");
        assertNotNull(mail.getError());
        assertNotNull(dialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void planTapSignsInFirst() throws Exception {
        MainActivity a = plano();
        // Tapping a plan while signed out runs sign-in first, then opens the plan dialog with the
        // account email.
        signIn(a, "Assinar Bênção", "c" + System.nanoTime());
        assertTrue(toast().startsWith("Conta conectada"));
        assertNotNull(find(dialog().getWindow().getDecorView(), M));
    }

    @Test
    public void cancelRenewal() throws Exception {
        MainActivity a = signedIn();
        tap(a, "Assinar Bênção");
        tap(a, "Continuar");
        tap(a, "Cancelar renovação");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Renovação cancelada.", toast());
        assertEquals("canceled", status(a, a.getSessionToken()).getJSONObject("subscription").getString("status"));
        assertTrue(title(a).contains("A renovação foi cancelada."));
        // Pointing the backend at an unreachable port makes the second cancel fail, giving the
        // error title.
        AppUtils.backendUrl = "http://127.0.0.1:1";
        tap(a, "Cancelar renovação");
        press(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(title(a).startsWith("Não consegui cancelar agora"));
    }
}
