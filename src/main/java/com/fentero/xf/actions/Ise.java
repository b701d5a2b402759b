/*
 * Connects a speech evaluator to uni-app JavaScript. createIse stores the Android context, builds
 * the evaluator and reports its init code. A startEvaluating overload then saves the text, an
 * optional audio file path and the callback, and checks permissions. The no-arg startEvaluating
 * applies setParams and starts a session whose listener sends volume, speech begin and end, errors
 * and the final result to JS as JsResponse codes. With a path, the file's bytes are written to the
 * engine after 100 ms and the session is stopped, so the file is scored instead of a recording.
 * createIse must run first, because the session and teardown methods use mIse and context.
 */
package com.fentero.xf.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Xml;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.evaluation.EvalBase;
import app.evaluation.ScoreResult;

import response.JsResponse;
import parser.XmlResultParser;

import com.google.gson.Gson;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Ise extends UniModule {
    //评测对象
    private SpeechEvaluator mIse;
    //同上下文对象
    Context context;
    // 评测语种
    private String language;
    // 评测题型
    private String category;
    // 结果等级
    private String result_level;
    //待评测文本
    String texts;
    // 本地音频文件路径。如果配置了此音频文件路径，引擎不会再录制音频，而把音频文件作为音频源来进行评测
    String path;
    //语音前端点的静音阈值
    private int vad_bos=4000;
    //语音后端点的静音阈值
    private int vad_eos =1000;
    //评测回调
    UniJSCallback jsCallback;
    /**
     * With these defaults, setParams picks ent cn_vip, category read_sentence and result_level
     * complete.
     */
    public Ise(){
        language="zh_cn";
        category = "read_sentence";
        result_level="complete";
    }
    //设置评测语言
    public void setLanguage(String language){
        // setParams sets ent only for "zh_cn" (cn_vip) or "en_us" (en_vip). Any other value sets
        // no ent there, but it is still passed as the language parameter.
        this.language=language;
    }
    //设置类型
    public void setCategory(String category){ this.category=category;}
    //语音前端点的静音阈值
    public void setVadBos(int vad_bos) { this.vad_bos = vad_bos; }
    //语音后端点的静音阈值
    public void setVadEos(int vad_eos) { this.vad_eos = vad_eos; }
    //销毁
    public void destroy() {
        // After this mIse is null, so createIse must run again before any session, stop or cancel
        // call.
        mIse.stopEvaluating();
        mIse.cancel();
        mIse.destroy();
        mIse=null;
    }
    /**
     * 实例化
     * 参数，环境。回调
     */
    public void createIse(Context context, UniJSCallback jsIseCallback) {
        this.context = context;
        mIse = SpeechEvaluator.createEvaluator(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // invokeAndKeepAlive keeps the JS callback usable, so the same callback can take
                // later calls.
                jsIseCallback.invokeAndKeepAlive(JsResponse.build(code));
            }
        });
    }
    /**
     * 开始评测
     * @param texts 评测内容
     * @param jsIseCallback 回调
     */
    public void startEvaluating(String texts, UniJSCallback jsIseCallback) {
        this.texts=texts;
        // Clearing path stops a file from an earlier call being reused. setParams then picks
        // audio_source 1 and the file branch in startEvaluating is skipped.
        this.path="";
        this.jsCallback=jsIseCallback;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        // At the first missing permission, the whole array is requested with code 1003 and the
        // method returns without starting a session.
        for (String permission : permissions) {
            // From Android 13 storage write is never granted, and the app's own files dir needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // The cast requires the context given to createIse to be an Activity.
                ActivityCompat.requestPermissions((Activity)context, permissions, 1003);
                return;
            }
        }
        startEvaluating();
    }
    /**
     * 开始评测
     * @param texts 评测内容
     * @param path 文件地址
     * @param jsIseCallback 回调
     */
    public void startEvaluating(String texts,String path, UniJSCallback jsIseCallback) {
        this.texts=texts;
        this.path=path;
        this.jsCallback=jsIseCallback;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        // RECORD_AUDIO is checked here as well, even though this overload reads from a file.
        for (String permission : permissions) {
            // From Android 13 storage write is never granted, and the app's own files dir needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity)context, permissions, 1003);
                return;
            }
        }
        startEvaluating();
    }
    public void startEvaluating() {
        // Parameters are applied just before each session, so changes made through the setters or
        // a new path affect the next session.
        setParams();
        //设置待评测文本
        mIse.startEvaluating(texts, null, new EvaluatorListener() {
            @Override
            public void onResult(EvaluatorResult result, boolean isLast) {
                // Only the final result is parsed and sent. Calls with isLast false send nothing.
                if(isLast){//判断评测结果
                    //转换xml
                    String resultStr=result.getResultString();
                    EvalBase eval = null;
                    // An empty result leaves eval null, which gives code 1010 "result null" below.
                    if(!TextUtils.isEmpty(resultStr))
                    {
                        XmlPullParser parser = Xml.newPullParser();
                        InputStream in;
                        try {
                            in = new ByteArrayInputStream(resultStr.getBytes());
                            parser.setInput(in,"utf-8");
                            int eventType = parser.getEventType();
                            ScoreResult rStatus = null;
                            // Walks the XML events until one of two early exits. If an xml_result
                            // start tag appears, the parser is handed to XmlResultParser and its
                            // result is used. If FinalResult closes first, the ScoreResult built
                            // from ret and total_score is used. For example, <FinalResult><ret
                            // value="0"/><total_score value="3.5"/></FinalResult> gives
                            // returnValue 0 and totalScore2 3.5. A missing value attribute gives
                            // 0.
                            parse:
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        if ("FinalResult".equals(parser.getName()))
                                            rStatus = new ScoreResult();
                                        else if("ret".equals(parser.getName()))
                                        {
                                            String value = parser.getAttributeValue(null, "value");
                                            rStatus.returnValue=value == null ? 0 : Integer.parseInt(value);
                                        }
                                        else if("total_score".equals(parser.getName()))
                                        {
                                            String value = parser.getAttributeValue(null, "value");
                                            rStatus.totalScore2=value == null ? 0.0f : Float.parseFloat(value);
                                        }
                                        else if("xml_result".equals(parser.getName()))
                                        {
                                            // XmlResultParser reads on from the current position
                                            // of this parser, which is why the loop stops right
                                            // after it.
                                            eval = XmlResultParser.parse(parser);
                                            break parse;
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        if ("FinalResult".equals(parser.getName()))
                                        {
                                            eval = rStatus;
                                            break parse;
                                        }
                                        break;
                                }
                                eventType = parser.next();
                            }
                        } catch (XmlPullParserException e) {
                            // On a parse or read error eval stays null, so JS gets code 1010.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(eval!=null){
                        // The result is sent to JS as JSON under code 1009, with keys content,
                        // total_score, is_rejected, except_info and sentences, a list with one entry per detail.
                        Map<String, Object> map = new HashMap<String ,Object>();
                        // is_rejected comes from eval.finished and except_info from eval.refText.
                        map.put("content", eval.text);
                        map.put("total_score",eval.totalScore);
                        map.put("is_rejected",eval.finished);
                        map.put("except_info",eval.refText);
                        List<Map<String, Object>> sentences=new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < eval.details.size(); i++) {
                            Map<String, Object> mm=new HashMap<String, Object>();
                            mm.put("content",eval.details.get(i).text);
                            // Per sentence, total_score, dp_message and global_index are always
                            // sent as 0. Only the text, positions and index come from the detail.
                            mm.put("total_score",0.0f);
                            mm.put("beg_pos",eval.details.get(i).begPos);
                            mm.put("end_pos",eval.details.get(i).endPos);
                            mm.put("dp_message",0);
                            mm.put("global_index",0);
                            mm.put("index",eval.details.get(i).index);
                            sentences.add(mm);
                        }
                        map.put("sentences",sentences);
                        jsCallback.invokeAndKeepAlive(JsResponse.build(1009,new Gson().toJson(map)));
                    }else {
                        jsCallback.invokeAndKeepAlive(JsResponse.build(1010,"result null"));
                    }
                }
            }
            @Override
            public void onVolumeChanged(int volume, byte[] bytes) {
                // Only the volume goes to JS, as a string under code 1008. The audio bytes are
                // dropped.
                jsCallback.invokeAndKeepAlive(JsResponse.build(1008,String.valueOf(volume)));
            }
            @Override
            public void onBeginOfSpeech() {
                // Code 1001 marks the start of speech and 1006 its end.
                jsCallback.invokeAndKeepAlive(JsResponse.build(1001));
            }
            @Override
            public void onEndOfSpeech() {
                jsCallback.invokeAndKeepAlive(JsResponse.build(1006));
            }
            @Override
            public void onError(SpeechError speechError) {
                // Errors reach JS as code 1010 with "code,description".
                jsCallback.invokeAndKeepAlive(JsResponse.build(1010,speechError.getErrorCode()+","+speechError.getErrorDescription()));
            }
            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
        // File mode: the whole file is read into one array sized from file.length().
        if(!TextUtils.isEmpty(path)){
                byte[] audioData = null;
                try {
                    File file = new File(path);
                    byte[] buffer = new byte[(int) file.length()];
                    FileInputStream in = new FileInputStream(file);
                    in.read(buffer);
                    in.close();
                    audioData = buffer;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(audioData!=null){
                    byte[] finalAudioData = audioData;
                    // new Handler() uses the calling thread's Looper, so that thread must have
                    // one. The 100 ms delay lets the session started above run before the audio is
                    // written. Stopping right after the write ends input, so the final result
                    // comes through onResult.
                    new Handler().postDelayed(() -> {
                        //写入数据
                        mIse.writeAudio(finalAudioData, 0, finalAudioData.length);
                        //手动停止评测
                        mIse.stopEvaluating();
                    }, 100);
                }else {
                    // A read failure leaves audioData null. JS then gets 1010, while the session
                    // started above gets no audio.
                    jsCallback.invokeAndKeepAlive(JsResponse.build(1010,"open audio file error:null"));
                }
            }

    }
    /**
     * 停止评测
     */
    public void stopEvaluating() {
        mIse.stopEvaluating();
        // 1007 is sent only once a start call has stored a callback.
        if (jsCallback != null) {
            jsCallback.invokeAndKeepAlive(JsResponse.build(1007));
        }
    }
    /**
     * 取消评测
     */
    public void cancelEvaluating() {
        mIse.cancel();
        if (jsCallback != null) {
            // Cancel sends the same 1007 as stop, so JS cannot tell them apart by code.
            jsCallback.invokeAndKeepAlive(JsResponse.build(1007));
        }
    }

    public void setParams() {
        if ("zh_cn".equals(language)) {
            mIse.setParameter("ent", "cn_vip");
        }
        if ("en_us".equals(language)) {
            mIse.setParameter("ent", "en_vip");
        }
        mIse.setParameter("subject", "ise");
        mIse.setParameter("category", category);
        mIse.setParameter("text_encoding", "utf-8");
        mIse.setParameter("vad_bos", String.valueOf(vad_bos));
        mIse.setParameter("vad_eos", String.valueOf(vad_eos));
        mIse.setParameter("result_level", result_level);
        // The evaluated audio is saved as ise.wav in the app's external msc files directory.
        mIse.setParameter("ise_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/ise.wav");
        mIse.setParameter("audio_format", "wav");
        mIse.setParameter("aue", "opus");
        mIse.setParameter("language", language);
        mIse.setParameter("extra_ability", "syll_phone_err_msg;pitch;multi_dimension");
        mIse.setParameter("rst", "entirety");
        mIse.setParameter("ise_unite", "1");
        mIse.setParameter("plev", "0");

        // 使用本地音频文件作为音频源
        if (!TextUtils.isEmpty(path)) {
            mIse.setParameter("audio_source", "-1");
        } else {
            // The engine keeps parameters between sessions: record from the microphone again.
            mIse.setParameter("audio_source", "1");
        }
    }
}
