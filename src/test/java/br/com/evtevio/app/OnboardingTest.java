/*
 * Tests first launch and navigation in MainActivity: onboarding choices and skip, the
 * daily-question intent, tabs, empty-question handling, the theme change and the tradition
 * setting. Choices are checked in shared preferences and again in fresh activities built by
 * Robolectric, which shows they outlast a single instance. choose opens a settings list dialog and
 * clicks one row.
 */
package br.com.evtevio.app;

import static br.com.evtevio.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * The intent action that opens the daily question screen.
     */
    static final String DAILY = "br.com.evtevio.app.OPEN_DAILY_QUESTION";

    /**
     * Opens the list dialog under the given setting title, clicks the row and waits for the UI to
     * settle.
     */
    static void choose(MainActivity a, String title, int row) throws Exception {
        tap(a, title);
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(list.getChildAt(row), row, row);
        settle(a);
    }

    @Test
    public void onboardingStoresChoicesAndOpensInicio() throws Exception {
        MainActivity a = launch(false);
        // During onboarding the tab bar is hidden.
        assertEquals(View.GONE, a.tabBar.getVisibility());
        tap(a, "Começar");
        tap(a, "10–12 anos");
        // Age choice is single-select, so selecting one option clears the default.
        assertTrue(find(a.contentLayout, "10–12 anos").isSelected());
        assertFalse(find(a.contentLayout, "6–9 anos").isSelected());
        tap(a, "Continuar");
        tap(a, "Católica");
        assertTrue(find(a.contentLayout, "Católica").isSelected());
        tap(a, "Continuar");
        // "Agora não" finishes onboarding and stores the choices along with onboarding_done.
        tap(a, "Agora não");
        assertEquals("10–12 anos", a.prefs.getString("age", ""));
        assertEquals("Católica", a.prefs.getString("tradition", ""));
        assertTrue(a.prefs.getBoolean("onboarding_done", false));
        assertEquals("inicio", a.currentScreen);
        assertTrue(shows(a, "O que aconteceu hoje?"));
        // A new activity skips onboarding and reads the saved age back.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("inicio", again.currentScreen);
        assertEquals("10–12 anos", again.selectedAge);
    }

    @Test
    public void defaultsStoredAndSkip() throws Exception {
        MainActivity a = launch(false);
        tap(a, "Começar");
        // Continuing without choosing stores the default age and tradition. "Pular" on a new
        // launch marks onboarding done without them.
        tap(a, "Continuar");
        tap(a, "Continuar");
        assertEquals("6–9 anos", a.prefs.getString("age", ""));
        assertEquals("Cristã ampla", a.prefs.getString("tradition", ""));
        MainActivity b = launch(false);
        tap(b, "Pular");
        assertTrue(b.prefs.getBoolean("onboarding_done", false));
        assertEquals("inicio", b.currentScreen);
    }

    @Test
    public void dailyQuestionIntentOpensPergunta() throws Exception {
        // Completes setup first so the intent is not intercepted by onboarding.
        launch(true);
        Intent daily = new Intent(DAILY);
        // The action opens pergunta both at creation and when delivered to a running activity
        // through onNewIntent.
        assertEquals("pergunta", Robolectric.buildActivity(MainActivity.class, daily).setup().get().currentScreen);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("inicio", c.get().currentScreen);
        c.newIntent(daily);
        assertEquals("pergunta", c.get().currentScreen);
    }

    @Test
    public void tabOpensItsScreen() throws Exception {
        MainActivity a = launch(true);
        // Tab 3 opens biblioteca and becomes the only selected tab.
        a.tabBar.getChildAt(3).performClick();
        settle(a);
        assertEquals("biblioteca", a.currentScreen);
        assertTrue(a.tabBar.getChildAt(3).isSelected());
        assertFalse(a.tabBar.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, a.tabBar.getVisibility());
    }

    @Test
    public void emptyQuestionToastsAndStartsNothing() throws Exception {
        MainActivity a = launch(true);
        // Text made only of spaces counts as empty. It gives a toast, returns focus to the field
        // and starts no dialog, message or activity.
        a.searchField.setText("   ");
        tap(a, "Pedir orientação");
        assertEquals("Conte um pouco do que aconteceu.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        assertTrue(a.messages.isEmpty());
        assertEquals("inicio", a.currentScreen);
        assertTrue(a.searchField.hasFocus());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void themeChangeRecreatesDark() throws Exception {
        launch(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.showScreen("ajustes");
        // Picking row 0 keeps the activity. Picking dark stores theme_mode and recreates it, so
        // the controller holds a new instance on ajustes.
        choose(a, "Aparência", 0);
        assertFalse(a.isDestroyed());
        choose(a, "Aparência", 1);
        assertEquals("dark", a.prefs.getString("theme_mode", ""));
        assertNotSame(a, c.get());
        assertTrue(a.isDestroyed());
        assertEquals("ajustes", c.get().currentScreen);
        assertTrue(shows(c.get(), "Escuro"));
    }

    @Test
    public void traditionDialogStoresChoice() throws Exception {
        MainActivity a = launch(true);
        a.showScreen("ajustes");
        // Row 2 stores Evangélica and closes the dialog. Reopening it shows that row checked.
        choose(a, "Tradição", 2);
        assertEquals("Evangélica", a.prefs.getString("tradition", ""));
        assertNull(dialog());
        assertTrue(shows(a, "Evangélica"));
        tap(a, "Tradição");
        assertEquals(2, ((AlertDialog) dialog()).getListView().getCheckedItemPosition());
    }
}
