/*
 * Tests the family area: child profiles, diary records and reflections, encrypted storage,
 * password-protected backups and the consent switch. Helpers find views by type and position in
 * the current view tree, read raw SQLite columns to check that stored text is encrypted, and
 * answer file-picker requests with a temporary file. The family database and shared preferences
 * are reached through the activity fields familyData and prefs, so each test checks state both on
 * screen and in storage.
 */
package br.com.evtevio.app;

import static br.com.evtevio.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.*;
import android.widget.*;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * -1 is both Activity.RESULT_OK and AlertDialog.BUTTON_POSITIVE, so one constant serves both
     * uses.
     */
    static final int OK = -1;
    /**
     * Twelve characters, one more than the 11-character password that backupCryptoChecks shows is
     * refused.
     */
    static final String P = "senha-forte1";
    static final char[] PW = P.toCharArray();

    /**
     * Depth-first walk collecting every view of class k, in tree order, into o.
     */
    static ArrayList<View> all(View v, Class<?> k, ArrayList<View> o) {
        if (k.isInstance(v)) o.add(v);
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) all(g.getChildAt(i), k, o);
        return o;
    }
    /**
     * Returns the n-th view of type k in tree order. Indexes therefore depend on the current
     * layout, for example ed(a, 0) is the first text field on screen.
     */
    static <T extends View> T view(MainActivity a, Class<T> k, int n) { return k.cast(all(root(a), k, new ArrayList<>()).get(n)); }
    static EditText ed(MainActivity a, int n) { return view(a, EditText.class, n); }
    static String raw(MainActivity a, String q) {
        // Returns the first column of the first row exactly as stored, with no decryption, so
        // tests can check that it is ciphertext.
        try (Cursor c = a.familyData.getReadableDatabase().rawQuery(q, null)) { c.moveToFirst(); return c.getString(0); }
    }
    static String active(MainActivity a) { return a.prefs.getString("active_family_child_id", ""); }
    static String toast() { return org.robolectric.shadows.ShadowToast.getTextOfLatestToast(); }
    /**
     * Takes the next activity started for a result, checks its request code and replies as a file
     * picker that chose f.
     */
    static void answer(MainActivity a, int code, File f) {
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        shadowOf(a).receiveResult(r.intent, OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void profileAddSelectRemove() throws Exception {
        MainActivity a = launch(true);
        a.showScreen("familia");
        tap(a, "Adicionar perfil");
        // Confirming with an empty nickname is refused with a toast.
        press(a, OK);
        assertTrue(toast().contains("apelido"));
        ed(a, 0).setText("Ana");
        press(a, OK);
        // The first profile becomes active. Its stored name is encrypted and never holds the plain
        // text.
        String ana = active(a), n = raw(a, "SELECT name FROM family_profiles");
        assertTrue(AppUtils.isEncrypted(n) && !n.contains("Ana"));
        tap(a, "Adicionar perfil");
        ed(a, 0).setText("Bia");
        press(a, OK);
        // Adding a second profile leaves the active one unchanged until that profile is tapped.
        assertEquals(ana, active(a));
        tap(a, "Bia");
        String bia = active(a);
        a.familyData.save(bia, "t", "Feito", new ArrayList<>(), "n");
        // The long-click handler sits on an ancestor of the name label, so the loop climbs parents
        // until it finds it.
        View v = find(root(a), "Bia");
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        press(a, OK);
        // Removing Bia also deletes her events, leaves one profile and clears the active child.
        assertEquals("0", raw(a, "SELECT count(*) FROM family_events"));
        assertEquals(1, a.familyData.profiles().size());
        assertEquals("", active(a));
    }

    @Test
    public void recordSavedFoundBySearchAndChild() throws Exception {
        MainActivity a = launch(true);
        a.familyData.addChildProfile("Ana", "x", 1);
        a.showScreen("diario");
        tap(a, "Novo registro");
        view(a, CheckBox.class, 1).setChecked(true);
        view(a, Spinner.class, 0).setSelection(1);
        ed(a, 0).setText("o escuro");
        press(a, OK);
        String n = raw(a, "SELECT note FROM family_events");
        assertTrue(AppUtils.isEncrypted(n) && !n.contains("escuro"));
        a.showReflectionDialog("Desafio", "k", new UiActionRunnable(a, 1));
        view(a, Spinner.class, 1).setSelection(1);
        ed(a, 0).setText("passeio");
        press(a, OK);
        // The reflection stores its state under the given key: k_done, plus k_result from the
        // second spinner, where row 1 maps to difficult.
        assertTrue(a.prefs.getBoolean("k_done", false));
        assertEquals("difficult", a.prefs.getString("k_result", ""));
        assertTrue(shows(a, "o escuro") && shows(a, "passeio") && shows(a, "abertura"));
        // Search is case-insensitive, so ESCURO matches "o escuro" and hides the unrelated record.
        ed(a, 0).setText("ESCURO");
        assertTrue(shows(a, "o escuro") && !shows(a, "passeio"));
        ed(a, 0).setText("");
        // Filtering by Ana shows only the record made while she was the active child.
        tap(a, "Ana");
        assertTrue(shows(a, "o escuro") && !shows(a, "passeio"));
    }

    @Test
    public void backupWrittenAndRestored() throws Exception {
        MainActivity a = launch(true);
        a.familyData.addChildProfile("Ana", "x", 1);
        a.showScreen("privacidade");
        tap(a, "Criar backup protegido");
        ed(a, 0).setText(P);
        ed(a, 1).setText(P);
        press(a, OK);
        File f = File.createTempFile("bkp", null);
        // 7401 is the request for creating the backup file. Once written, pendingBackup is
        // cleared.
        answer(a, 7401, f);
        assertNull(a.pendingBackup);
        assertTrue(toast().startsWith("Backup"));
        // The file starts with the 8-byte marker RAIZBK01.
        assertEquals("RAIZBK01", new String(Files.readAllBytes(f.toPath()), 0, 8));
        a.familyData.deleteAll();
        tap(a, "Restaurar backup");
        answer(a, 7402, f);
        ed(a, 0).setText(P);
        // Two confirmations follow the password on restore before the data is replaced.
        press(a, OK);
        press(a, OK);
        assertTrue(toast().contains("restaurado"));
        assertEquals("Ana", a.familyData.profiles().get(0).name);
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        MainActivity a = launch(true);
        a.showScreen("privacidade");
        File f = File.createTempFile("bkp", null);
        Files.write(f.toPath(), BackupCrypto.encrypt("{}".getBytes(), PW));
        tap(a, "Restaurar backup");
        answer(a, 7402, f);
        ed(a, 0).setText("outra-senha1");
        press(a, OK);
        assertTrue(toast().startsWith("A senha"));
    }

    @Test
    public void backupCryptoChecks() throws Exception {
        // Passwords under 12 characters and payloads over 10485760 bytes are rejected. Blobs too
        // short to hold the header are rejected before any decryption.
        assertThrows(IllegalArgumentException.class, () -> BackupCrypto.encrypt(new byte[1], new char[11]));
        assertThrows(IllegalArgumentException.class, () -> BackupCrypto.encrypt(new byte[10485761], PW));
        assertThrows(IllegalArgumentException.class, () -> BackupCrypto.decrypt(new byte[51], PW));
        byte[] blob = BackupCrypto.encrypt("ok".getBytes(), PW);
        // Flipping one bit of the tag makes authenticated decryption fail instead of returning
        // altered data.
        blob[blob.length - 1] ^= 1;
        assertThrows(javax.crypto.AEADBadTagException.class, () -> BackupCrypto.decrypt(blob, PW));
    }

    @Test
    public void deleteAllKeepsClientId() throws Exception {
        MainActivity a = launch(true);
        a.prefs.edit().putString("ai_client_id_v2", "cid").putBoolean("ai_privacy_accepted", true).commit();
        a.familyData.save(a.familyData.addChildProfile("Ana", "x", 1), "t", "Feito", new ArrayList<>(), "n");
        a.showScreen("privacidade");
        tap(a, "Apagar todos os dados");
        press(a, OK);
        // Deleting everything keeps the AI client id but removes consent, profiles and events.
        assertEquals("cid", a.prefs.getString("ai_client_id_v2", ""));
        assertFalse(a.prefs.contains("ai_privacy_accepted"));
        assertTrue(a.familyData.profiles().isEmpty() && a.familyData.events().isEmpty());
    }

    @Test
    public void consentSwitch() throws Exception {
        MainActivity a = launch(true);
        a.prefs.edit().putBoolean("ai_privacy_accepted", true).commit();
        a.showScreen("privacidade");
        // Turning the switch off revokes consent at once. Turning it on needs a confirmation
        // before it stays checked.
        view(a, Switch.class, 0).setChecked(false);
        assertFalse(a.prefs.getBoolean("ai_privacy_accepted", true));
        view(a, Switch.class, 0).setChecked(true);
        press(a, OK);
        assertTrue(view(a, Switch.class, 0).isChecked());
    }
}
