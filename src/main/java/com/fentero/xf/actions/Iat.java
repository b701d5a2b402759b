/*
 * Drives cloud dictation through the iFlytek SpeechRecognizer and reports progress to a JavaScript
 * callback as numeric codes. createIat must run first: it stores the context, creates the
 * recognizer and reports the init code on the given callback. voiceToText(callback) stores the
 * callback and checks permissions. It then either requests them with code 1002 or calls
 * voiceToText(), which clears the gathered text, applies the current settings and starts
 * listening. Listener events become 1001 (speech began), 1006 (speech ended), 1008 (volume), 1009
 * (text so far) and 1010 (error), and stopListening adds 1007.
 */
package com.fentero.xf.actions;

import response.JsResponse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class Iat extends UniModule {
    Context context;
    /**
     * Callback from the latest voiceToText call; every listener event and stopListening report
     * through it.
     */
    UniJSCallback jsCallback;
    private SpeechRecognizer mIat;
    /**
     * Text gathered in the current session; it is cleared at each start and extended by each
     * result.
     */
    String resultString = "";
    private String language = "zh_cn";
    private String resultType = "json";
    /**
     * These defaults apply until setVadBos or setVadEos accepts a value.
     */
    int vad_bos = 4000;
    int vad_eos = 1000;



    public void createIat(Context context, final UniJSCallback uniJSCallback) {
        this.context = context;
        mIat = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                uniJSCallback.invokeAndKeepAlive(JsResponse.build(code));
            }
        });
    }

    public void destroy() {
        // Stops any running session before releasing the recognizer; afterwards every method
        // except createIat would dereference the null recognizer.
        this.mIat.stopListening();
        this.mIat.destroy();
        this.mIat = null;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setParams() {
        // Runs before each session, so language and VAD changes made since the last session take
        // effect at the next start.
        this.mIat.setParameter("params", null);
        this.mIat.setParameter("engine_type", "cloud");
        this.mIat.setParameter("result_type", this.resultType);
        this.mIat.setParameter("language", this.language);
        this.mIat.setParameter("accent", "mandarin");
        this.mIat.setParameter("request_audio_focus", "true");
        this.mIat.setParameter("vad_bos", "" + this.vad_bos);
        this.mIat.setParameter("vad_eos", "" + this.vad_eos);
        this.mIat.setParameter("asr_ptt", "1");
        this.mIat.setParameter("audio_format", "wav");
        // Matches the path that SRModule.getIatPath reports, so JavaScript can find the recording.
        this.mIat.setParameter("asr_audio_path", this.context.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
    }

    public void setVadBos(int vadBos) {
        // Accepts values from 1000 to 10000 inclusive and ignores anything else without error, so
        // 500 keeps the current value of 4000.
        if (vadBos >= 1000 && vadBos <= 10000) {
            this.vad_bos = vadBos;
        }
    }

    public void setVadEos(int vadEos) {
        if (vadEos >= 1000 && vadEos <= 10000) {
            this.vad_eos = vadEos;
        }
    }

    public void voiceToText() {
        this.resultString = "";
        setParams();


        this.mIat.startListening(new RecognizerListener() {
            @Override
            public void onBeginOfSpeech() {
                Iat.this.jsCallback.invokeAndKeepAlive(JsResponse.build(1001));
            }

            @Override
            public void onError(SpeechError speechError) {
                Iat.this.jsCallback.invokeAndKeepAlive(JsResponse.build(1010, speechError.getErrorCode() + "-" + speechError.getErrorDescription()));
            }

            @Override
            public void onEndOfSpeech() {
                Iat.this.jsCallback.invokeAndKeepAlive(JsResponse.build(1006));
            }

            @Override
            public void onEvent(int i, int i2, int i3, Bundle bundle) {
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                try {
                    String text = JsResponse.parseResult(recognizerResult.getResultString());
                    LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();
                    // The map is new for each result, so it holds only this result's text keyed by
                    // its sn field, and the loop appends exactly that text.
                    results.put(new JSONObject(recognizerResult.getResultString()).optString("sn"), text);
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String sn : results.keySet()) {
                        stringBuffer.append(results.get(sn));
                    }
                    // Appends to the session text, so results "ab" and then "cd" send msg "ab" and
                    // then "abcd", each with its own isLast flag.
                    Iat.this.resultString = Iat.this.resultString + stringBuffer.toString();
                    HashMap<String, Object> response = new HashMap<String, Object>();
                    response.put("code", 1009);
                    response.put("msg", Iat.this.resultString);
                    response.put("isLast", isLast);
                    Iat.this.jsCallback.invokeAndKeepAlive(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A result that fails to parse is reported as error code 1010 with the
                    // exception message, and the exception does not reach the SDK.
                    Iat.this.jsCallback.invokeAndKeepAlive(JsResponse.build(1010, e.getMessage()));
                }
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
                Iat.this.jsCallback.invokeAndKeepAlive(JsResponse.build(1008, String.valueOf(volume)));
            }
        });
    }

    @UniJSMethod
    public void voiceToText(UniJSCallback uniJSCallback) {
        this.jsCallback = uniJSCallback;
        // Stops at the first missing permission and requests both at once; listening then waits
        // for the permission result, where SRModule resumes on request code 1002.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}) {
            // From Android 13 storage write is never granted, and the app's own files dir needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED) {
                // The context must be an Activity here, or the cast throws ClassCastException.
                ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1002);
                return;
            }
        }
        voiceToText();
    }

    @UniJSMethod
    public void stopListening() {
        this.mIat.stopListening();
        // Reports 1007 to the callback from the last voiceToText call, if there was one.
        if (this.jsCallback != null) {
            this.jsCallback.invokeAndKeepAlive(JsResponse.build(1007));
        }
    }
}
