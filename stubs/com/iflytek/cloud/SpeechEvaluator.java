// Stands in for the speech SDK and its cloud: evaluates reading aloud. It takes what was said
// as text, from the microphone (see Engine) or, with audio_source -1, from writeAudio, and
// scores each word of the reference text by whether it was said.
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;

/**
 * startEvaluating queues one volume step per heard word and then finish, or, with audio_source -1,
 * waits for writeAudio and stopEvaluating, and finish gives the listener one final XML result or a
 * NO_SPEECH error; unlike the real SDK, it analyses no recorded sound.
 */
public class SpeechEvaluator extends Engine {
    private EvaluatorListener listener;
    private String reference;
    private String heard;
    private ByteArrayOutputStream audio;

    private SpeechEvaluator(InitListener listener) {
        super(listener);
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        return new SpeechEvaluator(listener);
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        this.reference = text;
        List<Runnable> session = new ArrayList<>();
        if ("-1".equals(this.params.get("audio_source"))) {
            audio = new ByteArrayOutputStream();
        } else {
            audio = null;
            String said = microphone();
            heard = "";
            List<MatchResult> words = words(said);
            if (!words.isEmpty()) {
                session.add(listener::onBeginOfSpeech);
            }
            for (MatchResult word : words) {
                session.add(() -> {
                    heard = said.substring(0, word.end());
                    listener.onVolumeChanged(volume(word), new byte[0]);
                });
            }
            session.add(this::finish);
        }
        start(session);
        this.listener = listener;
        return 0;
    }

    public boolean writeAudio(byte[] buffer, int offset, int length) {
        if (audio == null) {
            return false;
        }
        audio.write(buffer, offset, length);
        return true;
    }

    /** Ends the audio: the session evaluates what was said so far. */
    public void stopEvaluating() {
        if (listener == null) {
            return;
        }
        if (audio != null) {
            heard = audio.toString(StandardCharsets.UTF_8);
        }
        steps.clear();
        steps.add(this::finish);
        schedule();
    }

    @Override
    public void cancel() {
        super.cancel();
        listener = null;
    }

    private void finish() {
        EvaluatorListener listener = this.listener;
        this.listener = null;
        save("ise_audio_path", heard);
        List<MatchResult> said = words(heard);
        if (said.isEmpty()) {
            listener.onError(new SpeechError(SpeechError.NO_SPEECH, "no speech heard"));
            return;
        }
        if (audio == null) {
            listener.onEndOfSpeech();
        }
        listener.onResult(new EvaluatorResult(evaluate(said)), true);
    }

    /** The xml_result: sentences end at . ! ? and their CJK forms. */
    private String evaluate(List<MatchResult> said) {
        StringBuilder sentencesXml = new StringBuilder();
        int next = 0;
        int matched = 0;
        int sentenceCount = 0;
        int wordTotal = 0;
        float chapterScore = 0;
        for (String sentence : reference.split("(?<=[.!?。！？])")) {
            List<MatchResult> words = words(sentence);
            if (words.isEmpty()) {
                continue;
            }
            StringBuilder wordsXml = new StringBuilder();
            int sentenceScore = 0;
            int begin = -1;
            int end = 0;
            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i).group();
                int found = next;
                // Matching goes by text alone, ignoring case and moving only forward: a reference
                // word scores 100 if it turns up later in what was heard and 0 if not. The real
                // SDK grades how each word was pronounced.
                while (found < said.size() && !said.get(found).group().equalsIgnoreCase(word)) {
                    found++;
                }
                int score = 0;
                int wordBegin = end;
                int wordEnd = end;
                if (found < said.size()) {
                    next = found + 1;
                    matched++;
                    score = 100;
                    wordBegin = said.get(found).start();
                    wordEnd = said.get(found).end();
                }
                begin = begin < 0 ? wordBegin : begin;
                end = wordEnd;
                sentenceScore += score;
                wordsXml.append("<word index=\"").append(wordTotal + i).append("\" content=\"").append(escape(word))
                        .append("\" symbol=\"\" beg_pos=\"").append(wordBegin).append("\" end_pos=\"").append(wordEnd)
                        .append("\" total_score=\"").append(score).append("\"/>");
            }
            float score = (float) sentenceScore / words.size();
            chapterScore += score;
            sentencesXml.append("<sentence index=\"").append(sentenceCount++).append("\" content=\"")
                    .append(escape(sentence.trim())).append("\" beg_pos=\"").append(begin).append("\" end_pos=\"")
                    .append(end).append("\" total_score=\"").append(score).append("\" word_count=\"")
                    .append(words.size()).append("\">").append(wordsXml).append("</sentence>");
            wordTotal += words.size();
        }
        String category = params.get("category");
        int length = said.get(said.size() - 1).end();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml_result><" + category + " lan=\""
                + ("en_us".equals(params.get("language")) ? "en" : "cn") + "\"><rec_paper><read_chapter content=\""
                + escape(reference) + "\" beg_pos=\"0\" end_pos=\"" + length + "\" time_len=\"" + length
                + "\" total_score=\"" + (sentenceCount == 0 ? 0 : chapterScore / sentenceCount)
                + "\" is_rejected=\"" + (matched == 0) + "\" except_info=\"0\" word_count=\"" + wordTotal + "\">"
                + sentencesXml + "</read_chapter></rec_paper></" + category + "></xml_result>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
