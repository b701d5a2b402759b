/*
 * Drives SRModule end to end under Robolectric as one scripted page, printing each callback's data
 * as JSON instead of asserting. The module gets a host instance built on a Robolectric Activity
 * and creates its three engines. The script then walks through evaluation, dictation and speech,
 * idling the main looper between calls so that the callbacks queued there are delivered. System
 * properties steer the run, so the same script can use another appid, other text or a given audio
 * file.
 */
package com.fentero.xf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the uni-app host for one page: hands the module its Activity, calls the JS methods in a
 * page's order, answers the permission dialog as a user tapping Allow, and prints every callback.
 * Run: mvn -B test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dappid=… -Dtext=… -Dstub.mic=… -Daudio=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * setup() takes the Activity through create, start and resume, so the module works with an
     * Activity in the resumed state.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SRModule module = new SRModule();

    @Test
    public void page() throws Exception {
        String text = System.getProperty("text", "今天天气很好。我们去公园散步。");
        // The engines read stub.mic as what the microphone hears. The default says only part of
        // the text, so the scores come out partial.
        System.setProperty("stub.mic", System.getProperty("stub.mic", "今天天气很好我们去公园"));
        File audio = new File(System.getProperty("audio", activity.getCacheDir() + "/said.wav"));
        // Without -Daudio, said.wav gets UTF-8 text that differs from the reference, so the
        // evaluation from a file has words to compare and a partial score.
        if (System.getProperty("audio") == null) {
            Files.write(audio.toPath(), "今天天气好我们去散步".getBytes(StandardCharsets.UTF_8));
        }
        // The host instance, which wraps the Activity, is set before the first module call.
        module.mUniSDKInstance = new UniModule.UniSDKInstance(activity);

        // init comes before the create calls, and run() delivers their init answers before any job
        // is started.
        module.init(System.getProperty("appid", "example"));
        module.createIse(js("createIse"));
        module.createIat(js("createIat"));
        module.createTts(js("createTts"));
        run();
        module.setIseLanguage("zh_cn");
        module.setCategory("read_sentence");
        module.setIseVadBos(5000);
        module.startEvaluatingWithPath(text, audio.getPath(), js("startEvaluatingWithPath"));
        // allow() answers the latest permission request, so it has to follow the first call that
        // asks for permissions, since none are granted up front here. run() then lets the held
        // evaluation finish.
        allow();
        run();
        module.startEvaluating(text, js("startEvaluating"));
        run();
        // No session is running at this point, so stop and cancel are called with nothing to end.
        module.stopEvaluating();
        module.cancelEvaluating();
        module.setVadEos(2000);
        module.voiceToText(js("voiceToText"));
        run();
        module.voiceToText(js("voiceToText"));
        // 160 ms lets the steps due at 50, 100 and 150 ms run, so stopListening cuts the second
        // dictation part way through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        module.stopListening();
        run();
        module.textToVoice(text, js("textToVoice"));
        // The same 160 ms pause, so that pauseSpeaking lands mid-speech.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
        module.pauseSpeaking();
        run();
        module.resumeSpeaking();
        run();
        module.stopSpeaking();
        module.getIsePath(js("getIsePath"));
        module.getIatPath(js("getIatPath"));
        module.getTtsPath(js("getTtsPath"));
        module.destroy();
        run();
    }

    /**
     * Every answer, whether one-off or kept alive, is printed as "method -> json", so the console
     * shows the whole exchange in order.
     */
    private UniJSCallback js(String method) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(method + " -> " + new Gson().toJson(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /** The user taps Allow on the permission dialog; the host forwards the result. */
    private void allow() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The shadow application grants the permissions first, so later permission checks agree
        // with the result that is forwarded next.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Runs the main looper until the engines have nothing more to say. */
    private static void run() {
        // A minute of looper time is far more than the 50 ms steps of any session here need, so
        // every queued callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }
}
