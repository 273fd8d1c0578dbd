/*
 * Handles dialog clicks for several settings actions, chosen by action. target is the MainActivity
 * in every case except the default, where it is a byte array to zero. Action 0 erases local data:
 * it ends the old session in the background, clears preferences except the client id, deletes
 * family data and the keystore entry, and resets the activity's state. Other cases remove saved
 * items, store a tradition or prayer index taken from the clicked position, turn off a pending
 * reminder, sign out, or open a screen or link.
 */
package br.com.evtevio.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialProvider;
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;

public final class SettingsActionListener implements DialogInterface.OnClickListener {
    public final int action;

    public final Object target;

    public SettingsActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object ctx = target;
        switch (action) {
            case 0:
                // The old token is captured first and passed to the background logout task only
                // when it is non-empty.
                String oldClientId = ((MainActivity) ctx).getSessionToken();
                if (!oldClientId.isEmpty()) {
                    Runnable logoutRunnable = new TextTaskRunnable((MainActivity) ctx, oldClientId, 3);
                    ((MainActivity) ctx).backgroundExecutor.execute(logoutRunnable);
                }
                String globalClientId = "";
                AppUtils.setAuthToken(globalClientId);
                // Wipe all preferences but keep the client id
                globalClientId = ((MainActivity) ctx).prefs.getString("ai_client_id_v2", "");
                ((MainActivity) ctx).prefs.edit().clear().putString("ai_client_id_v2", globalClientId).putString("ai_client_id", globalClientId).commit();
                // At this point preferences hold only the client id, written under both the v2 and
                // the older key. commit is synchronous, and SharedPreferences applies clear before
                // the puts, so both copies survive. Failures while deleting family data or the key
                // entry are ignored, so the reset always continues.
                try {
                    ((MainActivity) ctx).familyData.deleteAll();
                } catch (Exception ignored) {

                }
                try {
                    // AndroidKeyStore needs load(null) before it can be queried, and the alias is
                    // deleted only if it exists.
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    if (keyStore.containsAlias("raizes_local_v1")) keyStore.deleteEntry("raizes_local_v1");
                } catch (Exception ignored) {
                }
                ((MainActivity) ctx).resetSession();
                ((MainActivity) ctx).selectedAge = "6–9 anos";
                ((MainActivity) ctx).draftText = "";
                ((MainActivity) ctx).currentTrailId = "";
                Toast.makeText((MainActivity) ctx, "Dados apagados deste aparelho.", Toast.LENGTH_LONG).show();
                ((MainActivity) ctx).showScreen("inicio");
                break;
            case 1:
                // Only keys starting with "saved_" are removed. The loop reads the getAll map
                // while all removals go through one editor applied at the end.
                Map<String, ?> prefEntries = ((MainActivity) ctx).prefs.getAll();
                SharedPreferences.Editor editor = ((MainActivity) ctx).prefs.edit();
                for (String k : prefEntries.keySet()) if (k.startsWith("saved_")) editor.remove(k);
                editor.apply();
                ((MainActivity) ctx).showScreen("salvos");
                break;
            case 2:
                ((MainActivity) ctx).prefs.edit().putString("tradition", MainActivity.traditionOptions[which]).apply();
                dialog.dismiss();
                ((MainActivity) ctx).reloadCurrentScreen();
                break;
            case 3:
                ((MainActivity) ctx).prefs.edit().putBoolean("family_reminder_pending_enable", false).apply();
                // The reminders screen is rebuilt only if it is the one currently shown.
                if ("lembretes".equals(((MainActivity) ctx).currentScreen)) ((MainActivity) ctx).showScreen("lembretes");
                break;
            case 4:
                ((MainActivity) ctx).openNotificationSettings();
                break;
            // which, the clicked list position, is stored as the prayer index.
            case 5:
                ((MainActivity) ctx).prefs.edit().putInt("family_prayer_index", which).apply();
                ((MainActivity) ctx).showScreen("oracao");
                break;
            case 6:
                // Sign-out captures the token, removes the stored account session, and clears the
                // global token before asking the credential provider to clear its state.
                String oldClientId2 = ((MainActivity) ctx).getSessionToken();
                ((MainActivity) ctx).prefs.edit().remove("account_session_v1").apply();
                AppUtils.setAuthToken("");
                // Ask the credential provider to clear its stored sign-in state
                try {
                    ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
                    new Bundle();
                    U.e_2 executor = new U.e_2(2);
                    E0.b callback = new E0.b(14);
                    // Clearing runs only when a provider is found for the clear-credential type.
                    // Any exception is swallowed, so sign-out still finishes.
                    CredentialProvider provider = C.f_2.a(new C.f_2((MainActivity) ctx), "androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE");
                    if (provider == null) {
                        new ClearCredentialProviderConfigurationException();
                    } else {
                        provider.onClearCredential(clearRequest, null, executor, callback);
                    }
                } catch (Exception ignored) {
                }
                // The unlink task runs on the background executor, and only when an old token
                // existed.
                if (!oldClientId2.isEmpty()) {
                    Runnable accountUnlinkRunnable = new TextTaskRunnable((MainActivity) ctx, oldClientId2, 2);
                    ((MainActivity) ctx).backgroundExecutor.execute(accountUnlinkRunnable);
                }
                Toast.makeText((MainActivity) ctx, "Você saiu da conta Google neste aparelho.", Toast.LENGTH_LONG).show();
                ((MainActivity) ctx).reloadCurrentScreen();
                break;
            case 7:
                ((MainActivity) ctx).showScreen("lembretes");
                break;
            case 8:
                ((MainActivity) ctx).openExternalLink("https://www.familyapp.example/privacidade.html", "Política de privacidade");
                break;
            default:
                // Zeros the target byte array in place.
                Arrays.fill((byte[]) ctx, (byte) 0);
                break;
        }
    }
}
