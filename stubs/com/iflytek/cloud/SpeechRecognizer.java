// Stands in for the speech SDK and its cloud: speech to text. It hears the microphone's text
// (see Engine) and reports it word by word, with the spaces before each, then a last result.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;

public class SpeechRecognizer extends Engine {
    private RecognizerListener listener;
    private String heard;
    private int sn;

    private SpeechRecognizer(InitListener listener) {
        super(listener);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        String said = microphone();
        List<MatchResult> words = words(said);
        List<Runnable> session = new ArrayList<>();
        heard = null;
        if (words.isEmpty()) {
            session.add(() -> listener.onError(new SpeechError(SpeechError.NO_SPEECH, "no speech heard")));
        } else {
            heard = "";
            sn = 0;
            session.add(listener::onBeginOfSpeech);
            for (MatchResult word : words) {
                session.add(() -> {
                    String chunk = said.substring(heard.length(), word.end());
                    heard += chunk;
                    // This stub always passes an empty array as the audio data, whereas the SDK's
                    // onVolumeChanged hands over the recorded audio bytes along with the volume.
                    listener.onVolumeChanged(volume(word), new byte[0]);
                    listener.onResult(result(chunk, false), false);
                });
            }
            session.add(this::finish);
        }
        start(session);
        return 0;
    }

    private RecognizerResult result(String word, boolean last) {
        String ws = word == null ? "" : "{\"cw\":[{\"w\":" + JSONObject.quote(word) + "}]}";
        return new RecognizerResult("{\"sn\":" + (++sn) + ",\"ls\":" + last + ",\"ws\":[" + ws + "]}");
    }

    private void finish() {
        save("asr_audio_path", heard);
        listener.onEndOfSpeech();
        listener.onResult(result(null, true), true);
    }

    /** Ends the session early; what was heard so far still gets its last result. */
    public void stopListening() {
        if (!steps.isEmpty() && heard != null) {
            steps.clear();
            steps.add(this::finish);
            schedule();
        }
    }
}
