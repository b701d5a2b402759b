/*
 * Connects a speech synthesizer to uni-app JavaScript. createTts stores the context, creates the
 * synthesizer and reports its init code. textToVoice saves the text and callback, checks storage
 * permission below Android 13, and then the no-arg textToVoice applies setParams and starts
 * speaking. The synthesis listener sends begin, pause, resume, buffer and play progress,
 * completion and errors to JS as JsResponse codes, and stop, pause and resume act on the running
 * synthesis. createTts must run first.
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
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class Tts extends UniModule {
    //Tts对象
    SpeechSynthesizer mTts;
    //同上下文对象
    Context context;
    //待转换文本
    String texts;
    //发音人
    String speaker;
    //合成回调
    UniJSCallback jsCallback;
    public Tts(){
        // setParams reads speaker at each textToVoice, so setSpeaker takes effect on the next
        // synthesis.
        speaker="xiaoyan";
    }
    // 设置合成参数 发音人、音量等
    private void setParams() {
        mTts.setParameter("params", null);
        mTts.setParameter("tts_data_notify","1");
        mTts.setParameter("engine_type", "cloud");
        mTts.setParameter("voice_name", speaker);
        mTts.setParameter("speed", "50");
        mTts.setParameter("pitch", "50");
        mTts.setParameter("volume", "50");
        mTts.setParameter("stream_type", "3");
        mTts.setParameter("request_audio_focus", "false");
        mTts.setParameter("audio_format", "wav");
        // The synthesized audio is saved as tts.wav in the app's external msc files directory.
        mTts.setParameter("tts_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }
    //实例化
    public void createTts(Context context, UniJSCallback initCallback) {
        this.context =context;
        mTts= SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // The init code goes straight to JS. invokeAndKeepAlive keeps the callback open
                // for more calls.
                initCallback.invokeAndKeepAlive(JsResponse.build(code));
            }
        });
    }
    //销毁
    public void destroy() {
        mTts.stopSpeaking();
        mTts.destroy();
        // After this mTts is null, so createTts must run again before any other call.
        mTts=null;
    }
    //设置发音人
    public void setSpeaker(String speaker){
        this.speaker=speaker;
    }

    /**
     * 合成会话
     */
    public void textToVoice(String texts,UniJSCallback jsCallback) {
        this.texts=texts;
        // Saved for the no-arg textToVoice, which uses these fields instead of taking arguments.
        this.jsCallback=jsCallback;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Below Android 13, without storage permission, it requests it with code 1001 and returns
        // without synthesizing. From 13 it is never granted, and the app's own files dir needs none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The cast requires the context from createTts to be an Activity.
            ActivityCompat.requestPermissions((Activity)context, permissions, 1001);
            return;
        }
       textToVoice();
    }
    /**
     * 合成会话
     */
    public void textToVoice() {
        // Parameters are set again before each synthesis, so speaker changes apply.
        setParams();
        mTts.startSpeaking(texts, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                jsCallback.invokeAndKeepAlive(JsResponse.build(1001));
            }

            @Override
            public void onSpeakPaused() {
                jsCallback.invokeAndKeepAlive(JsResponse.build(1002));
            }

            @Override
            public void onSpeakResumed() {
                jsCallback.invokeAndKeepAlive(JsResponse.build(1003));
            }

            @Override
            public void onBufferProgress(int i, int beginPos, int endPos, String s1) {
                // Buffer progress goes to JS as code 1004 and play progress as 1005, both as
                // "begin,end". For example, beginPos 0 and endPos 5 give "0,5".
                jsCallback.invokeAndKeepAlive(JsResponse.build(1004,beginPos+","+endPos));
            }

            @Override
            public void onSpeakProgress(int i, int beginPos, int endPos) {
                jsCallback.invokeAndKeepAlive(JsResponse.build(1005,beginPos+","+endPos));
            }

            @Override
            public void onCompleted(SpeechError error) {
                // A null error or error code 0 counts as success (1006). Otherwise JS gets 1010
                // with "code-description", using a dash where the evaluator uses a comma.
                if(error!=null&&error.getErrorCode()!=0){
                    jsCallback.invokeAndKeepAlive(JsResponse.build(1010,error.getErrorCode()+"-"+error.getErrorDescription()));
                }else {
                    jsCallback.invokeAndKeepAlive(JsResponse.build(1006));
                }
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });

    }
    //停止
    public void stopSpeaking(){
        mTts.stopSpeaking();
        // Only stop reports to JS here (1007). Pause and resume are reported by the listener's
        // 1002 and 1003 events.
        if (jsCallback != null) {
            jsCallback.invokeAndKeepAlive(JsResponse.build(1007));
        }
    }
    //暂停
    public void pauseSpeaking(){
        mTts.pauseSpeaking();
    }
    //恢复播放
    public void resumeSpeaking(){
        mTts.resumeSpeaking();
    }
}
