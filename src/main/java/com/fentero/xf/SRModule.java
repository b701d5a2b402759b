package com.fentero.xf;

import android.os.Build;

import androidx.core.content.ContextCompat;

import com.fentero.xf.actions.Iat;
import com.fentero.xf.actions.Ise;
import com.fentero.xf.actions.Tts;
import com.iflytek.cloud.SpeechUtility;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Bridge that exposes the Ise, Iat and Tts engines to JS. Each create call replaces any earlier
 * instance, and the other methods on an engine need its create call to have run first.
 */
public class SRModule extends UniModule {
    Iat mIat;
    Ise mIse;
    Tts mTts;

    @UniJSMethod
    public void createIse(UniJSCallback callback) {
        this.mIse = new Ise();
        this.mIse.createIse(this.mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void setIseLanguage(String str) {
        this.mIse.setLanguage(str);
    }

    @UniJSMethod
    public void setIseVadBos(int i) {
        this.mIse.setVadBos(i);
    }

    @UniJSMethod
    public void setIseVadEos(int i) {
        this.mIse.setVadEos(i);
    }

    @UniJSMethod
    public void setCategory(String str) {
        this.mIse.setCategory(str);
    }

    @UniJSMethod
    public void startEvaluating(String str, UniJSCallback callback) {
        this.mIse.startEvaluating(str, callback);
    }

    @UniJSMethod
    public void startEvaluatingWithPath(String str, String str2, UniJSCallback callback) {
        this.mIse.startEvaluating(str, str2, callback);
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
    public void getIsePath(UniJSCallback uniJSCallback) {
        uniJSCallback.invoke(this.mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/ise.wav");
    }

    @UniJSMethod
    public void createIat(UniJSCallback callback) {
        this.mIat = new Iat();
        this.mIat.createIat(this.mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void setLanguage(String str) {
        this.mIat.setLanguage(str);
    }

    @UniJSMethod
    public void setVadBos(int i) {
        this.mIat.setVadBos(i);
    }

    @UniJSMethod
    public void setVadEos(int i) {
        this.mIat.setVadEos(i);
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
    public void getIatPath(UniJSCallback uniJSCallback) {
        // This is the same path that Iat.setParams gives as asr_audio_path, so change both
        // together.
        uniJSCallback.invoke(this.mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    @UniJSMethod
    public void createTts(UniJSCallback callback) {
        this.mTts = new Tts();
        this.mTts.createTts(this.mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void setSpeaker(String str) {
        this.mTts.setSpeaker(str);
    }

    @UniJSMethod
    public void textToVoice(String str, UniJSCallback callback) {
        this.mTts.textToVoice(str, callback);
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
    public void getTtsPath(UniJSCallback uniJSCallback) {
        uniJSCallback.invoke(this.mUniSDKInstance.getContext().getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }

    @UniJSMethod
    public void destroy() {
        // Only engines that were created are released, and the fields are cleared afterwards, so
        // a second destroy releases nothing twice.
        Tts tts = this.mTts;
        if (tts != null) {
            tts.destroy();
            this.mTts = null;
        }
        Iat iat = this.mIat;
        if (iat != null) {
            iat.destroy();
            this.mIat = null;
        }
        Ise ise = this.mIse;
        if (ise != null) {
            ise.destroy();
            this.mIse = null;
        }
    }

    @UniJSMethod
    public void init(String str) {
        // The argument becomes the appid parameter, e.g. init("abc") passes "appid=abc".
        SpeechUtility.createUtility(this.mUniSDKInstance.getContext(), "appid=" + str);
    }

    /**
     * Resumes the action that asked for permissions: request code 1001 restarts synthesis, 1002
     * recognition and 1003 evaluation. With an empty strArr no check runs and the action resumes.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        for (String str : strArr) {
            // Below Android 13, returns without resuming unless storage write is granted (0 is
            // PERMISSION_GRANTED). From 13 it is never granted, and the app's own files dir needs none.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                return;
            }
            // Record audio is also required, except for synthesis under 1001.
            if (i != 1001 && ContextCompat.checkSelfPermission(this.mUniSDKInstance.getContext(), "android.permission.RECORD_AUDIO") != 0) {
                return;
            }
        }
        if (i == 1001) {
            this.mTts.textToVoice();
        } else if (i == 1002) {
            this.mIat.voiceToText();
        } else if (i == 1003) {
            this.mIse.startEvaluating();
        }
    }
}
