/*
 * Either completes a Google sign-in and stores the session (mode 0) or sends a report (any other
 * mode), then posts the outcome to mainHandler. The view field is a TextView in mode 0 but holds
 * the report body String otherwise. In report mode the sign-in fields are reused as the sendReport
 * arguments.
 */
package br.com.evtevio.app;

import android.os.Handler;
import android.widget.TextView;

import account.AccountSession;

public final class SessionSaveTask implements Runnable {
    public final MainActivity activity;
    public final String authCode;
    public final String redirectUri;
    public final String email;
    public final String tag;
    public final Object view;
    public final int mode;

    public SessionSaveTask(MainActivity a, String c, String r, String e, String t, Object v, int m) { activity = a; authCode = c; redirectUri = r; email = e; tag = t; view = v; mode = m; }

    // mode 0: Google sign-in and session storage, any other: send a report
    @Override public void run() {
        MainActivity activity = this.activity;
        String tag = this.tag;
        String email = this.email;
        String redirectUri = this.redirectUri;
        String authCode = this.authCode;
        switch (mode) {
            case 0: {
                TextView target = (TextView) view;
                Handler handler = activity.mainHandler;
                AccountSession authenticated = null;
                try {
                    authenticated = AppUtils.signInWithGoogle(activity.getClientId(), authCode, redirectUri);
                    String token = (String) authenticated.token;
                    String storedToken = AppUtils.encryptValue(token), storedEmail = AppUtils.encryptValue(email);
                    // The session counts as saved only if both values come back encrypted and
                    // commit() writes them synchronously. Otherwise the exception path below runs.
                    if (!AppUtils.isEncrypted(storedToken) || !AppUtils.isEncrypted(storedEmail) || !activity.prefs.edit().putString("account_session_v1", storedToken).putString("google_email_v1", storedEmail).commit()) throw new IllegalStateException("session_not_saved");
                    // The in-memory email and auth token are set only after the encrypted copies
                    // are stored, so a failed save leaves them unchanged.
                    activity.cachedEmail = email;
                    AppUtils.setAuthToken(token);
                    handler.post(new GoogleSignInCallback(activity, tag, target, 1));
                } catch (Exception exception) {
                    // drop the server session that could not be stored locally
                    if (authenticated != null) try { AppUtils.logout(activity.getClientId(), (String) authenticated.token); } catch (Exception ignored) {}
                    String errorCode = exception instanceof BackendException ? ((BackendException) exception).errorCode : "";
                    // A failure that is not a BackendException, such as a failed save, posts an
                    // empty code. GoogleSignInCallback shows that as its generic connection
                    // message.
                    handler.post(new GoogleSignInCallback(activity, errorCode, target, 2));
                }
                return;
            }
            default: {
                String body = (String) view;
                boolean success;
                try { AppUtils.sendReport(authCode, redirectUri, email, tag, body); success = true; }
                catch (Exception exception) { success = false; }
                activity.mainHandler.post(new FeedbackRunnable(activity, success, 0));
            }
        }
    }
}
