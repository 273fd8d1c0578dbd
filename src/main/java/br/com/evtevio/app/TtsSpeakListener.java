/*
 * Receives the TextToSpeech start-up result and, when the engine is ready, speaks speechText in
 * Brazilian Portuguese. Otherwise it shows a toast saying that speech or the Portuguese voice is
 * unavailable.
 */
package br.com.evtevio.app;

import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

public final class TtsSpeakListener implements TextToSpeech.OnInitListener {

    public final MainActivity activity;
    public final String speechText;

    public TtsSpeakListener(MainActivity activity, String speechText) {
        this.activity = activity;
        this.speechText = speechText;
    }

    @Override
    public final void onInit(int status) {
                    MainActivity activity = this.activity;
                    // Reads the engine from activity.tts when the callback runs; a null there is
                    // treated like a failed start and shows the unavailable toast.
                    if (status == TextToSpeech.SUCCESS && activity.tts != null) {
                        int language = activity.tts.setLanguage(new Locale("pt", "BR"));
                        if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Toast.makeText(activity, "A voz em português precisa estar instalada nas configurações do aparelho.", Toast.LENGTH_LONG).show();
                        } else {
                            // QUEUE_FLUSH drops anything still queued, and the fixed utterance id
                            // raizes-story labels this request.
                            activity.tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, "raizes-story");
                        }
                    } else {
                        Toast.makeText(activity, "A leitura em voz alta não está disponível neste aparelho.", Toast.LENGTH_LONG).show();
                    }
                }
}
