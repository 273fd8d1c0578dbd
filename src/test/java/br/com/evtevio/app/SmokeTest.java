package br.com.evtevio.app;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void boots() throws Exception {
        MainActivity a = TestSupport.launch(false);
        assertTrue(TestSupport.shows(a, "Começar"));
        TestSupport.tap(a, "Começar");
        assertTrue(TestSupport.shows(a, "Qual a idade"));
        for (String s : new String[]{"inicio","conversar","biblioteca","salvos","familia","diario","pergunta","historia","versiculo","oracao","desafio","culto","trilha","lembretes","plano","privacidade","ajustes"}) a.showScreen(s);
        TestSupport.settle(a);
    }

    @Test
    public void chat() throws Exception {
        MainActivity a = TestSupport.launch(true);
        a.searchField.setText("Meu filho tem medo do escuro");
        TestSupport.tap(a, "Pedir orientação");
        assertTrue(TestSupport.shows(a, "Antes da primeira pergunta"));
        TestSupport.press(a, AlertDialog.BUTTON_POSITIVE);
        TestSupport.settle(a);
        System.out.println("MSGS " + a.messages.size() + " " + (a.messages.size() > 1 ? a.messages.get(1).text : ""));
        assertEquals("conversar", a.currentScreen2);
        assertTrue(a.messages.size() == 2);
        assertTrue(TestSupport.shows(a, "Sinalizar"));
        a.showScreen("plano");
        TestSupport.settle(a);
        System.out.println("PLANO " + a.titleView.getText() + " | " + a.titleView2.getText());
    }
}
