/*
 * Exposes speech dictation, evaluation and synthesis to uni-app JavaScript by forwarding each call
 * to one of three engine objects held in fields. Each create method builds a fresh engine with the
 * module's context. Every setter or action on an engine needs its create call first, because the
 * field stays null until then. The get*Path methods return recording file paths under the app's
 * external "msc" files directory, and destroy releases whichever engines exist. After a permission
 * prompt, the permission result callback uses the request code to restart the pending action.
 */
package com.fentero.xf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.fentero.xf.actions.Iat;
import com.fentero.xf.actions.Ise;
import com.fentero.xf.actions.Tts;
import com.iflytek.cloud.SpeechUtility;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class SRModule extends UniModule {
    /**
     * Set by createIat and cleared by destroy; the other two fields follow the same pattern for
     * their own engines.
     */
    Iat mIat;
    Ise mIse;
    Tts mTts;

    @UniJSMethod
    public void createIse(UniJSCallback callback) {
        // Replaces any previous engine, and the old one is not released here.
        this.mIse = new Ise();
        this.mIse.createIse(this.mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void setIseLanguage(String language) {
        this.mIse.setLanguage(language);
    }

    @UniJSMethod
    public void setIseVadBos(int vadBos) {
        this.mIse.setVadBos(vadBos);
    }

    @UniJSMethod
    public void setIseVadEos(int vadEos) {
        this.mIse.setVadEos(vadEos);
    }

    @UniJSMethod
    public void setCategory(String category) {
        this.mIse.setCategory(category);
    }

    @UniJSMethod
    public void startEvaluating(String text, UniJSCallback callback) {
        this.mIse.startEvaluating(text, callback);
    }

    /**
     * Same as startEvaluating, except that it also passes the given path through to the engine.
     */
    @UniJSMethod
    public void startEvaluatingWithPath(String text, String path, UniJSCallback callback) {
        this.mIse.startEvaluating(text, path, callback);
    }

    @UniJSMethod
    public void stopEvaluating() {
        this.mIse.stopEvaluating();
    }

    @UniJSMethod
    public void cancelEvaluating() {
        this.mIse.cancelEvaluating();
    }

    @UniJSMethod
    public void getIsePath(UniJSCallback callback) {
        // The path string itself is the callback's only argument, for example <external files dir
        // for "msc">/ise.wav.
        callback.invoke(this.mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/ise.wav");
    }

    @UniJSMethod
    public void createIat(UniJSCallback callback) {
        this.mIat = new Iat();
        this.mIat.createIat(this.mUniSDKInstance.getContext(), callback);
    }

    /**
     * The unprefixed setLanguage, setVadBos and setVadEos configure dictation, and the
     * Ise-prefixed ones configure evaluation.
     */
    @UniJSMethod
    public void setLanguage(String language) {
        this.mIat.setLanguage(language);
    }

    @UniJSMethod
    public void setVadBos(int vadBos) {
        this.mIat.setVadBos(vadBos);
    }

    @UniJSMethod
    public void setVadEos(int vadEos) {
        this.mIat.setVadEos(vadEos);
    }

    @UniJSMethod
    public void voiceToText(UniJSCallback callback) {
        this.mIat.voiceToText(callback);
    }

    @UniJSMethod
    public void stopListening() {
        this.mIat.stopListening();
    }

    @UniJSMethod
    public void getIatPath(UniJSCallback callback) {
        // This is the same file that Iat.setParams passes as asr_audio_path, so it holds the
        // latest dictation recording.
        callback.invoke(this.mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    @UniJSMethod
    public void createTts(UniJSCallback callback) {
        this.mTts = new Tts();
        this.mTts.createTts(this.mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void setSpeaker(String speaker) {
        this.mTts.setSpeaker(speaker);
    }

    @UniJSMethod
    public void textToVoice(String text, UniJSCallback callback) {
        this.mTts.textToVoice(text, callback);
    }

    @UniJSMethod
    public void stopSpeaking() {
        this.mTts.stopSpeaking();
    }

    @UniJSMethod
    public void pauseSpeaking() {
        this.mTts.pauseSpeaking();
    }

    @UniJSMethod
    public void resumeSpeaking() {
        this.mTts.resumeSpeaking();
    }

    @UniJSMethod
    public void getTtsPath(UniJSCallback callback) {
        callback.invoke(this.mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }

    @UniJSMethod
    public void destroy() {
        // Only engines that were created are released, and the fields are cleared afterwards, so
        // a second destroy releases nothing twice.
        if (this.mTts != null) {
            this.mTts.destroy();
            this.mTts = null;
        }
        if (this.mIat != null) {
            this.mIat.destroy();
            this.mIat = null;
        }
        if (this.mIse != null) {
            this.mIse.destroy();
            this.mIse = null;
        }
    }

    @UniJSMethod
    public void init(String appId) {
        // Builds the SDK parameter string, so appId "abc" becomes "appid=abc".
        SpeechUtility.createUtility(this.mUniSDKInstance.getContext(), "appid=" + appId);
    }

    /**
     * Resumes the action that asked for permissions: request code 1001 restarts synthesis, 1002
     * recognition and 1003 evaluation. With an empty permissions array no check runs and the action resumes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1002 is the one Iat.voiceToText passes when it asks for permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The loop body ignores the loop variable and queries the current grant state rather than
        // grantResults, so each pass repeats the same checks.
        for (String permission : permissions) {
            // Below Android 13, returns without resuming unless storage write is granted. From 13
            // it is never granted, and the app's own files dir needs none.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Synthesis (1001) needs no microphone, so audio recording is required only for the
            // other codes.
            if (requestCode != 1001 && ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == 1001) {
            // Iat.voiceToText() reuses the callback stored by voiceToText(callback), and any code
            // other than these three is ignored.
            this.mTts.textToVoice();
        } else if (requestCode == 1002) {
            this.mIat.voiceToText();
        } else if (requestCode == 1003) {
            this.mIse.startEvaluating();
        }
    }
}
