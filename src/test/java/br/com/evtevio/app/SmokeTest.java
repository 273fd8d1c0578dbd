package br.com.evtevio.app;

import static org.junit.Assert.*;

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
}
