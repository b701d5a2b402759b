/*
 * Checks SRModule's answers to each JS call by recording every callback and comparing the sequence
 * of codes, and sometimes msg, with the expected one. Engine callbacks are queued on the main
 * looper in 50 ms steps. Tests therefore either run() the looper dry or step() a few milliseconds
 * so that a stop, pause or cancel lands mid-session. What the microphone hears comes from the
 * stub.mic property, which is reset to "hello world" before each test. Answers are matched by
 * position; after create(), index 0 of each engine callback is its init answer.
 */
package com.fentero.xf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.iflytek.cloud.SpeechUtility;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each job through SRModule as the host calls it, on the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SRModuleTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String RECORD = "android.permission.RECORD_AUDIO";

    /**
     * JUnit builds a new instance for each test, so every test gets its own Activity, module and
     * callbacks.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SRModule module = new SRModule();
    private final Js ise = new Js();
    private final Js iat = new Js();
    private final Js tts = new Js();

    /** A JS callback that keeps what it is given. */
    static class Js implements UniJSCallback {
        /**
         * Answers are kept in arrival order; invoke and invokeAndKeepAlive both land here, so
         * kept-alive answers are counted too.
         */
        final List<Object> answers = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }

        List<Object> codes() {
            // This assumes every answer is a map. The path getters answer with plain strings, so
            // that test compares answers directly instead.
            return answers.stream().map(answer -> (Object) ((Map<?, ?>) answer).get("code")).toList();
        }

        Object msg(int i) {
            // Looks up msg by answer position; an answer without msg gives null.
            return ((Map<?, ?>) answers.get(i)).get("msg");
        }
    }

    @Before
    public void host() throws Exception {
        // SpeechUtility.appid is static and would carry over from test to test. It is cleared
        // through reflection so each test starts unregistered, which an engine reports in its init
        // answer.
        Field appid = SpeechUtility.class.getDeclaredField("appid");
        appid.setAccessible(true);
        appid.set(null, null);
        module.mUniSDKInstance = new UniModule.UniSDKInstance(activity);
        // The permissions are granted up front, so jobs run without a permission request unless a
        // test denies them.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE, RECORD);
        System.setProperty("stub.mic", "hello world");
    }

    private void create() {
        // init runs before the create calls so each engine's init answer is 0; run() then delivers
        // those answers, which arrive through the looper.
        module.init("test");
        module.createIse(ise);
        module.createIat(iat);
        module.createTts(tts);
        run();
    }

    private static void run() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private static void step(int ms) {
        // step(120) runs the steps due at 50 and 100 ms and leaves the rest, so the next call
        // lands mid-session; step(60) runs only the first step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private File said(String text) throws Exception {
        File file = new File(activity.getCacheDir(), "said.wav");
        // The file holds text as UTF-8, and the evaluation reads that text as what was said.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void initRegistersTheApp() {
        // An engine created before init gets a nonzero init answer, while one created after it
        // gets 0.
        module.createTts(tts);
        run();
        module.init("app");
        module.createIse(ise);
        run();
        assertNotEquals(0, tts.codes().get(0));
        assertEquals(List.of(0), ise.codes());
    }

    @Test
    public void evaluatesFromTheMicrophone() throws Exception {
        create();
        module.setIseLanguage("en_us");
        module.setCategory("read_sentence");
        module.setIseVadBos(3000);
        module.setIseVadEos(2000);
        // Both reference words are heard, so the result in answer 5 scores 100 with is_rejected
        // false.
        module.startEvaluating("Hello world.", ise);
        run();
        assertEquals(List.of(0, 1001, 1008, 1008, 1006, 1009), ise.codes());
        JSONObject result = new JSONObject((String) ise.msg(5));
        assertEquals("Hello world.", result.getString("content"));
        assertEquals(100.0, result.getDouble("total_score"), 0.01);
        assertFalse(result.getBoolean("is_rejected"));
        assertEquals("0", result.getString("except_info"));
        assertEquals("Hello world.", result.getJSONArray("sentences").getJSONObject(0).getString("content"));
    }

    @Test
    public void evaluatesARecordedFile() throws Exception {
        create();
        // From a file only the result follows the init answer. Saying just "hello" of "Hello
        // world." scores (100 + 0) / 2 = 50.
        module.startEvaluatingWithPath("Hello world.", said("hello").getPath(), ise);
        run();
        assertEquals(List.of(0, 1009), ise.codes());
        assertEquals(50.0, new JSONObject((String) ise.msg(1)).getDouble("total_score"), 0.01);
    }

    @Test
    public void evaluationAfterAFileListensToTheMicrophoneAgain() throws Exception {
        create();
        module.startEvaluatingWithPath("Hello world.", said("hello").getPath(), ise);
        run();
        // A microphone job after a file job gives the full microphone sequence again.
        module.startEvaluating("Hello world.", ise);
        run();
        assertEquals(List.of(0, 1009, 1001, 1008, 1008, 1006, 1009), ise.codes());
    }

    @Test
    public void evaluationWithNothingSaidOrNoFileAnswers1010() {
        create();
        // An empty stub.mic means no words are heard, so the session ends in an error. The
        // property is read per session, so setting it after create() still takes effect.
        System.setProperty("stub.mic", "");
        module.startEvaluating("Hello world.", ise);
        run();
        module.startEvaluatingWithPath("Hello world.", activity.getCacheDir() + "/none.wav", ise);
        run();
        assertEquals(List.of(0, 1010, 1010), ise.codes());
        assertEquals("open audio file error:null", ise.msg(2));
    }

    @Test
    public void stopEvaluatingScoresWhatWasSaidAndCancelDropsIt() throws Exception {
        create();
        // With no session running, stop and cancel answer nothing, as the codes starting 0, 1001
        // show.
        module.stopEvaluating();
        module.cancelEvaluating();
        module.startEvaluating("Hello world.", ise);
        // Two steps have run by now, with only "hello" heard, so stopping scores just that word:
        // 50.
        step(120);
        module.stopEvaluating();
        run();
        assertEquals(List.of(0, 1001, 1008, 1007, 1006, 1009), ise.codes());
        assertEquals(50.0, new JSONObject((String) ise.msg(5)).getDouble("total_score"), 0.01);
        ise.answers.clear();
        module.startEvaluating("Hello world.", ise);
        step(120);
        // Cancel after the same two steps gives no result answer.
        module.cancelEvaluating();
        run();
        assertEquals(List.of(1001, 1008, 1007), ise.codes());
    }

    @Test
    public void voiceToTextAnswersAllTextSoFar() {
        create();
        module.setLanguage("en_us");
        // Each result carries all the text heard so far, not only the new part: "hello", then
        // "hello world" twice, with the last one flagged isLast true.
        module.voiceToText(iat);
        run();
        assertEquals(List.of(0, 1001, 1008, 1009, 1008, 1009, 1006, 1009), iat.codes());
        assertEquals("hello", iat.msg(3));
        assertEquals("hello world", iat.msg(5));
        assertEquals("hello world", iat.msg(7));
        // Answers without an isLast key are left out before the flags are compared.
        assertEquals(List.of(false, false, true), iat.answers.stream()
                .filter(answer -> ((Map<?, ?>) answer).containsKey("isLast"))
                .map(answer -> ((Map<?, ?>) answer).get("isLast")).toList());
    }

    @Test
    public void recognizerErrorAnswers1010WithCodeAndDescription() {
        create();
        System.setProperty("stub.mic", "");
        module.voiceToText(iat);
        run();
        assertEquals(List.of(0, 1010), iat.codes());
        // msg is the error code, a dash, then the description.
        assertTrue(((String) iat.msg(1)).matches("\\d+-.+"));
    }

    @Test
    public void stopListeningEndsWithWhatWasHeard() {
        create();
        // stopListening before any session answers nothing.
        module.stopListening();
        module.voiceToText(iat);
        step(120);
        module.stopListening();
        run();
        assertEquals(List.of(0, 1001, 1008, 1009, 1007, 1006, 1009), iat.codes());
        // After two steps only "hello" was heard, and the final answer at index 6 carries isLast
        // true.
        assertEquals("hello", iat.msg(6));
        assertEquals(true, ((Map<?, ?>) iat.answers.get(6)).get("isLast"));
    }

    @Test
    public void textToVoiceReportsPositions() {
        create();
        module.setSpeaker("xiaoyan");
        // Positions are the start and end character offsets of each word in the text: "hi" is 0,2
        // and "there" is 3,8.
        module.textToVoice("hi there", tts);
        run();
        assertEquals(List.of(0, 1001, 1004, 1005, 1004, 1005, 1006), tts.codes());
        assertEquals("0,2", tts.msg(2));
        assertEquals("3,8", tts.msg(5));
        tts.answers.clear();
        // Empty text gets a single 1010 and no other answer.
        module.textToVoice("", tts);
        run();
        assertEquals(List.of(1010), tts.codes());
    }

    @Test
    public void pauseResumeAndStopSpeaking() {
        create();
        module.stopSpeaking();
        module.textToVoice("hi there", tts);
        // step(60) lets one step run before the pause, and again after the resume before the stop.
        step(60);
        module.pauseSpeaking();
        run();
        module.resumeSpeaking();
        step(60);
        module.stopSpeaking();
        run();
        assertEquals(List.of(0, 1001, 1002, 1003, 1004, 1005, 1007), tts.codes());
    }

    @Test
    public void pathsPointAtEachSessionsAudio() throws Exception {
        create();
        module.textToVoice("hi there", tts);
        module.voiceToText(iat);
        run();
        module.startEvaluatingWithPath("Hello", said("hello").getPath(), ise);
        run();
        Js paths = new Js();
        module.getTtsPath(paths);
        module.getIatPath(paths);
        module.getIsePath(paths);
        // Each session's audio goes under the app's external files directory in msc, with a fixed
        // name per engine. The files hold the text that was spoken or heard.
        File msc = activity.getExternalFilesDir("msc");
        assertEquals(List.of(msc + "/tts.wav", msc + "/iat.wav", msc + "/ise.wav"), paths.answers);
        assertEquals("hi there", Files.readString(new File(msc, "tts.wav").toPath()));
        assertEquals("hello world", Files.readString(new File(msc, "iat.wav").toPath()));
        assertEquals("hello", Files.readString(new File(msc, "ise.wav").toPath()));
    }

    @Test
    public void heldActionsRunOnlyOnceGrantedWithoutStorageWriteOnAndroid13() {
        create();
        // The permissions are denied after create(), so the init answers have already come.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE, RECORD);
        module.textToVoice("hi", tts);
        run();
        // Speaking still runs to the end with both permissions denied.
        assertEquals(List.of(0, 1001, 1004, 1005, 1006), tts.codes());
        module.voiceToText(iat);
        // Dictation and evaluation each ask with their own request code, 1002 and 1003, and wait
        // for the matching result.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        module.startEvaluating("Hello", ise);
        assertEquals(1003, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] both = {STORAGE, RECORD};
        // With both permissions denied, nothing held runs, so dictation still has only its init
        // answer.
        module.onRequestPermissionsResult(1002, both, new int[] {-1, -1});
        run();
        assertEquals(List.of(0), iat.codes());
        // Only audio recording is granted; storage stays denied, yet both held jobs run to a
        // result.
        shadowOf(activity.getApplication()).grantPermissions(RECORD);
        module.onRequestPermissionsResult(1002, both, new int[] {-1, 0});
        module.onRequestPermissionsResult(1003, both, new int[] {-1, 0});
        run();
        assertEquals(1009, iat.codes().get(iat.answers.size() - 1));
        assertEquals(1009, ise.codes().get(ise.answers.size() - 1));
    }

    @Test
    public void destroyReleasesEachCreatedEngine() {
        create();
        module.textToVoice("hi there", tts);
        module.voiceToText(iat);
        module.startEvaluating("Hello world.", ise);
        step(60);
        module.destroy();
        // A second destroy is called as well and must not throw. After destroy, no answer comes
        // beyond the first step's.
        module.destroy();
        run();
        assertEquals(List.of(0, 1001), tts.codes());
        assertEquals(List.of(0, 1001), iat.codes());
        assertEquals(List.of(0, 1001), ise.codes());
    }
}
