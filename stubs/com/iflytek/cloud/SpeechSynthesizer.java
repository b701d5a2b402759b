// Stands in for the speech SDK and its cloud: text to speech. It goes through the text word by
// word, reporting the positions it has reached, and saves the text it spoke as the audio.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;

public class SpeechSynthesizer extends Engine {
    private SynthesizerListener listener;

    private SpeechSynthesizer(InitListener listener) {
        super(listener);
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(listener);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        List<Runnable> session = new ArrayList<>();
        List<MatchResult> words = text == null ? List.of() : words(text);
        if (words.isEmpty()) {
            session.add(() -> listener.onCompleted(new SpeechError(SpeechError.EMPTY_TEXT, "nothing to speak")));
        } else {
            session.add(listener::onSpeakBegin);
            for (MatchResult word : words) {
                int percent = 100 * word.end() / text.length();
                session.add(() -> {
                    listener.onBufferProgress(percent, word.start(), word.end(), null);
                    listener.onSpeakProgress(percent, word.start(), word.end());
                });
            }
            session.add(() -> {
                save("tts_audio_path", text);
                listener.onCompleted(null);
            });
        }
        start(session);
        return 0;
    }

    public void pauseSpeaking() {
        if (!paused && !steps.isEmpty()) {
            paused = true;
            handler.post(listener::onSpeakPaused);
        }
    }

    public void resumeSpeaking() {
        if (paused) {
            paused = false;
            handler.post(listener::onSpeakResumed);
            schedule();
        }
    }

    /** Ends the session without onCompleted. */
    public void stopSpeaking() {
        cancel();
    }
}
