package br.com.evtevio.app;

import static br.com.evtevio.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
    static final String DAILY = "br.com.evtevio.app.OPEN_DAILY_QUESTION";

    static void choose(MainActivity a, String title, int row) throws Exception {
        tap(a, title);
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(list.getChildAt(row), row, row);
        settle(a);
    }

    @Test
    public void onboardingStoresChoicesAndOpensInicio() throws Exception {
        MainActivity a = launch(false);
        assertEquals(View.GONE, a.tabBar.getVisibility());
        tap(a, "Começar");
        tap(a, "10–12 anos");
        assertTrue(find(a.contentLayout2, "10–12 anos").isSelected());
        assertFalse(find(a.contentLayout2, "6–9 anos").isSelected());
        tap(a, "Continuar");
        tap(a, "Católica");
        assertTrue(find(a.contentLayout2, "Católica").isSelected());
        tap(a, "Continuar");
        tap(a, "Agora não");
        assertEquals("10–12 anos", a.prefs.getString("age", ""));
        assertEquals("Católica", a.prefs.getString("tradition", ""));
        assertTrue(a.prefs.getBoolean("onboarding_done", false));
        assertEquals("inicio", a.currentScreen2);
        assertTrue(shows(a, "O que aconteceu hoje?"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("inicio", again.currentScreen2);
        assertEquals("10–12 anos", again.selectedAge);
    }

    @Test
    public void defaultsAndReminderChoiceAndSkip() throws Exception {
        MainActivity a = launch(false);
        tap(a, "Começar");
        tap(a, "Continuar");
        tap(a, "Continuar");
        tap(a, "Ativar lembretes");
        assertEquals("6–9 anos", a.prefs.getString("age", ""));
        assertEquals("Cristã ampla", a.prefs.getString("tradition", ""));
        assertEquals(9, a.prefs.getInt("family_reminder_days", 0));
        assertEquals(20, a.prefs.getInt("family_reminder_hour", 0));
        assertTrue(a.prefs.getBoolean("family_reminder_pending_enable", false));
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("inicio", a.currentScreen2);
        MainActivity b = launch(false);
        tap(b, "Pular");
        assertTrue(b.prefs.getBoolean("onboarding_done", false));
        assertEquals("inicio", b.currentScreen2);
    }

    @Test
    public void dailyQuestionIntentOpensPergunta() throws Exception {
        launch(true);
        Intent daily = new Intent(DAILY);
        assertEquals("pergunta", Robolectric.buildActivity(MainActivity.class, daily).setup().get().currentScreen2);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("inicio", c.get().currentScreen2);
        c.newIntent(daily);
        assertEquals("pergunta", c.get().currentScreen2);
    }

    @Test
    public void tabOpensItsScreen() throws Exception {
        MainActivity a = launch(true);
        a.tabBar.getChildAt(3).performClick();
        settle(a);
        assertEquals("biblioteca", a.currentScreen2);
        assertTrue(a.tabBar.getChildAt(3).isSelected());
        assertFalse(a.tabBar.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, a.tabBar.getVisibility());
    }

    @Test
    public void emptyQuestionToastsAndStartsNothing() throws Exception {
        MainActivity a = launch(true);
        a.searchField.setText("   ");
        tap(a, "Pedir orientação");
        assertEquals("Conte um pouco do que aconteceu.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        assertTrue(a.messages.isEmpty());
        assertEquals("inicio", a.currentScreen2);
        assertTrue(a.searchField.hasFocus());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void themeChangeRecreatesDark() throws Exception {
        launch(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.showScreen("ajustes");
        choose(a, "Aparência", 0);
        assertFalse(a.isDestroyed());
        choose(a, "Aparência", 1);
        assertEquals("dark", a.prefs.getString("theme_mode", ""));
        assertNotSame(a, c.get());
        assertTrue(a.isDestroyed());
        assertEquals(android.R.style.Theme_DeviceDefault_Dialog_Alert, MainActivity.alertThemeId());
        assertEquals(Color.rgb(18, 22, 20), Colors.BACKGROUND);
        assertEquals("ajustes", c.get().currentScreen2);
        assertTrue(shows(c.get(), "Escuro"));
    }

    @Test
    public void traditionDialogStoresChoice() throws Exception {
        MainActivity a = launch(true);
        a.showScreen("ajustes");
        choose(a, "Tradição", 2);
        assertEquals("Evangélica", a.prefs.getString("tradition", ""));
        assertNull(dialog());
        assertTrue(shows(a, "Evangélica"));
        tap(a, "Tradição");
        assertEquals(2, ((AlertDialog) dialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void settingsCardsOpenScreens() throws Exception {
        MainActivity a = launch(true);
        String[][] links = {{"Lembretes", "lembretes"}, {"Privacidade", "privacidade"}, {"Plano", "plano"}, {"Salvos", "salvos"}};
        for (String[] l : links) {
            a.showScreen("ajustes");
            tap(a, l[0]);
            assertEquals(l[1], a.currentScreen2);
        }
    }
}
