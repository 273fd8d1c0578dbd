/*
 * Tests the weekly and daily family moments: daily question, stories with speech, verse card,
 * prayers, challenge, worship guide and trails. Each test opens one screen through open, acts on
 * it, then checks preferences, saved family events or started intents. Content lists come from the
 * JSON returned by content(), so assertions pick items by index instead of hard-coding their text.
 */
package br.com.evtevio.app;

import static br.com.evtevio.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
    /**
     * Launches the app, shows the screen and settles it.
     */
    static MainActivity open(String screen) throws Exception {
        MainActivity a = launch(true);
        a.showScreen(screen);
        settle(a);
        return a;
    }

    static JSONArray list(MainActivity a, String k) { return a.content().optJSONArray(k); }

    /**
     * Checks that a chooser was started and returns the intent it wraps.
     */
    static Intent chooser(MainActivity a) {
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        return c.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void save(MainActivity a) throws Exception { press(a, AlertDialog.BUTTON_POSITIVE); }

    @Test
    public void question() throws Exception {
        MainActivity a = open("pergunta");
        // The question shown must match the one derived from today's date.
        String q = RaizesSupport.getDailyQuestion(a, Calendar.getInstance());
        assertTrue(shows(a, q));
        tap(a, "Responder em família");
        save(a);
        assertEquals("pergunta", a.currentScreen);
        // Answering stores a family event titled with the question and keeps the user on pergunta.
        assertEquals("Pergunta do dia: " + q, a.familyData.events().get(0).optString("title"));
        tap(a, "Pergunta na tela inicial");
        assertTrue(shows(a, "Abra Widgets"));
    }

    @Test
    public void questionByDay() throws Exception {
        MainActivity a = launch(true);
        Calendar m = Calendar.getInstance(), e = Calendar.getInstance();
        // Early and late on the same day give the same question. Adding an hour to 23:55 crosses
        // into the next day, which must change it.
        m.set(2025, 11, 31, 0, 5);
        e.set(2025, 11, 31, 23, 55);
        assertEquals(RaizesSupport.getDailyQuestion(a, m), RaizesSupport.getDailyQuestion(a, e));
        e.add(Calendar.HOUR_OF_DAY, 1);
        assertNotEquals(RaizesSupport.getDailyQuestion(a, m), RaizesSupport.getDailyQuestion(a, e));
    }

    @Test
    public void story() throws Exception {
        MainActivity a = open("historia");
        JSONArray s = list(a, "stories");
        // Stepping back from the first story wraps to the last one. Two steps forward then go to
        // index 0 and then index 1.
        tap(a, "Anterior");
        assertTrue(shows(a, s.getJSONObject(s.length() - 1).getString("title")));
        tap(a, "Próxima");
        tap(a, "Próxima");
        assertTrue(shows(a, "Para conversar: " + s.getJSONObject(1).getString("question")));
        tap(a, "Ouvir a história");
        // The engine is initialised by hand. Without a pt-BR voice the app shows a toast instead
        // of speaking.
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("precisa estar instalada"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "BR"));
        tap(a, "Ouvir a história");
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Once pt-BR is available, speech starts with the story title followed by ". ".
        assertTrue(shadowOf(a.tts).getLastSpokenText().startsWith(s.getJSONObject(1).getString("title") + ". "));
        tap(a, "Cores para a hora de dormir");
        // The bedtime toggle stores family_bedtime_mode, and the button then offers day colours.
        assertTrue(a.prefs.getBoolean("family_bedtime_mode", false) && shows(a, "Cores de dia"));
        tap(a, "Registrar a conversa");
        save(a);
        assertEquals("historia", a.currentScreen);
        assertTrue(a.familyData.events().get(0).optString("title").startsWith("História: "));
    }

    @Test
    public void verse() throws Exception {
        MainActivity a = open("versiculo");
        tap(a, "Compartilhar cartão");
        // The card is rendered to a PNG in the cache and shared through a content URI from the
        // app's FileProvider.
        assertTrue(new File(a.getCacheDir(), "share_cards/versiculo-semana.png").length() > 0);
        Uri u = chooser(a).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", u.getScheme());
        assertEquals("br.com.evtevio.app.fileprovider", u.getAuthority());
        tap(a, "Conversar sobre ele");
        save(a);
        JSONArray v = list(a, "verses");
        // The week's verse is verses[floorMod(weekKey, length)]; floorMod keeps the index
        // non-negative even for a negative key. The new conversation starts with that verse as its
        // first message.
        assertEquals(v.getJSONObject(Math.floorMod(MainActivity.currentWeekKey(), v.length())).getString("text"), a.messages.get(0).text);
    }

    @Test
    public void wrappedText() {
        Canvas c = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        Paint p = new Paint();
        p.setTextSize(20);
        // w is the exact width of "aaaa bbbb". With a width of w, the text splits into "aaaa bbbb"
        // and "cccc dd", and two lines of 25 from y 100 give 150. With a width of 10, the
        // unbreakable word still takes one line, giving 125.
        float w = p.measureText("aaaa bbbb");
        assertEquals(150f, MainActivity.drawWrappedText(c, "aaaa bbbb cccc dd", p, 100, w, 25), 0.01);
        assertEquals(125f, MainActivity.drawWrappedText(c, "aaaaaaaaaaaaaaaa", p, 100, 10, 25), 0.01);
    }

    @Test
    public void prayer() throws Exception {
        MainActivity a = open("oracao");
        // The list item at position 2 is clicked directly, which stores index 2 and shows that
        // prayer.
        tap(a, "Escolher uma situação");
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        settle(a);
        assertEquals(2, a.prefs.getInt("family_prayer_index", 0));
        assertTrue(shows(a, list(a, "prayers").getJSONObject(2).getString("text")));
    }

    @Test
    public void challenge() throws Exception {
        MainActivity a = open("desafio");
        tap(a, "Marcar como feito");
        // Marking the challenge done shows the weekly check mark.
        assertTrue(shows(a, "✓ Desafio feito nesta semana"));
        int w = MainActivity.currentWeekKey();
        JSONArray ch = list(a, "challenges");
        tap(a, "Trocar desafio");
        int i = a.prefs.getInt("family_challenge_index", -1);
        // The first swap picks a challenge other than the week's default at floorMod(w, length). A
        // second swap in the same week is refused and keeps the index.
        assertNotEquals(Math.floorMod(w, ch.length()), i);
        assertTrue(shows(a, ch.getJSONObject(i).getString("title")));
        tap(a, "Trocar desafio");
        assertEquals("Você já trocou o desafio desta semana.", ShadowToast.getTextOfLatestToast());
        assertEquals(i, a.prefs.getInt("family_challenge_index", -1));
    }

    @Test
    public void worship() throws Exception {
        MainActivity a = open("culto");
        tap(a, "Próximo passo");
        assertTrue(shows(a, "Passo 2 de 4"));
        tap(a, "Passo anterior");
        // The guide has four steps, and the back button is hidden on step 1.
        assertTrue(shows(a, "Passo 1 de 4") && !shows(a, "Passo anterior"));
        tap(a, "Iniciar 10 minutos");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds into a 10-minute timer, the display reads 09:5x.
        assertTrue(String.valueOf(a.timerText.getText()).matches("09:5\\d"));
        tap(a, "Concluir o culto da semana");
        assertTrue(shows(a, "✓ Culto feito nesta semana"));
    }

    @Test
    public void trail() throws Exception {
        MainActivity a = open("trilha");
        tap(a, "Trilha da gratidão");
        assertTrue(shows(a, "Dia 7 · Festa do obrigado"));
        tap(a, "Dia 2 · Pela comida");
        save(a);
        // Completing "Dia 2" stores day_1_done, so day keys count from zero, and only that day
        // shows the check mark.
        assertTrue(a.prefs.getBoolean("trail_gratidao_day_1_done", false));
        assertTrue(shows(a, "✓ Dia 2 · Pela comida") && !shows(a, "✓ Dia 1"));
        tap(a, "Compartilhar");
        assertTrue(chooser(a).getStringExtra(Intent.EXTRA_TEXT).contains("Trilha da gratidão"));
    }
}
