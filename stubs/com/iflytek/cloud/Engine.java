// Stands in for the speech SDK and its cloud: what the three engines share. A session is a
// queue of steps run one by one on the main Looper, as the engine calls back on the main thread.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

abstract class Engine {
    static final long STEP_MS = 50;
    /** A word: one CJK character, or a run of letters and digits. */
    private static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}']+");

    final Map<String, String> params = new HashMap<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    final ArrayDeque<Runnable> steps = new ArrayDeque<>();
    boolean paused;
    private boolean scheduled;

    Engine(InitListener listener) {
        int code = SpeechUtility.appid == null ? SpeechError.NO_APPID : 0;
        handler.post(() -> listener.onInit(code));
    }

    /** "params" with null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    static List<MatchResult> words(String text) {
        return WORD.matcher(text).results().toList();
    }

    /** How loud a heard word is: longer words louder, up to 30. */
    static int volume(MatchResult word) {
        return Math.min(30, 5 * word.group().length());
    }

    /** What the microphone hears: the text of the system property stub.mic. */
    static String microphone() {
        return System.getProperty("stub.mic", "");
    }

    /** Writes a session's audio, here the text of it, to the path under the parameter key. */
    void save(String key, String text) {
        String path = params.get(key);
        if (path == null) {
            return;
        }
        try {
            File file = new File(path);
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts a session with these steps, dropping any earlier one. */
    void start(List<Runnable> session) {
        cancel();
        steps.addAll(session);
        schedule();
    }

    void schedule() {
        if (!scheduled && !paused && !steps.isEmpty()) {
            scheduled = true;
            handler.postAtTime(this::step, this, SystemClock.uptimeMillis() + STEP_MS);
        }
    }

    private void step() {
        scheduled = false;
        if (!paused && !steps.isEmpty()) {
            steps.poll().run();
            schedule();
        }
    }

    /** Drops the session with no result. */
    public void cancel() {
        steps.clear();
        handler.removeCallbacksAndMessages(this);
        scheduled = false;
        paused = false;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
