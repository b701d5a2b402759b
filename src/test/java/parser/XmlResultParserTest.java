/*
 * Parses one fixed evaluation result with Android's pull parser under Robolectric, then checks the
 * report's top-level fields, its nested paragraph, sentence, word and phone details, and the text
 * the report prints. A last check covers the text ScoreResult prints when only its total is set.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import app.evaluation.ReadingReport;
import app.evaluation.ScoreResult;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import speech.model.Phone;
import speech.model.Word;

@RunWith(RobolectricTestRunner.class)
public class XmlResultParserTest {
    /**
     * The XML covers phones under syll and phones directly under word, phones without times, and
     * an element after the root's end that parse must not reach.
     */
    private static final String RESULT = "<xml_result><read_sentence lan=\"en\"><rec_paper>"
            + "<read_chapter content=\"Hi you.\" beg_pos=\"5\" end_pos=\"70\" time_len=\"65\" total_score=\"80.5\""
            + " is_rejected=\"true\" except_info=\"28676\" word_count=\"2\">"
            + "<sentence index=\"0\" content=\"Hi you.\" total_score=\"80.5\" word_count=\"2\">"
            + "<word content=\"hi\" symbol=\"hh ay\" total_score=\"90\"><syll content=\"hh ay\">"
            + "<phone content=\"hh\" beg_pos=\"5\" end_pos=\"10\"/><phone content=\"ay\" beg_pos=\"10\" end_pos=\"30\"/>"
            + "</syll></word><word content=\"you\" symbol=\"y q\" total_score=\"71\">"
            + "<phone content=\"y\"/><phone content=\"q\"/></word>"
            + "</sentence></read_chapter></rec_paper></read_sentence></xml_result><after/>";

    @Test
    public void parsesTheReportAndItsDetails() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(RESULT));
        // parse expects the parser on the root start tag, so nextTag moves it there first.
        parser.nextTag();
        ReadingReport report = XmlResultParser.parse(parser);
        // After parse the parser sits on the root's end tag.
        assertEquals("xml_result", parser.getName());
        assertEquals("en", report.lang);
        assertEquals("Hi you.", report.text);
        assertEquals(80.5f, report.totalScore, 0.001f);
        assertEquals(65, report.readingDuration);
        assertTrue(report.finished);
        assertEquals("28676", report.refText);
        assertEquals(1, report.details.size());
        assertEquals(5, report.details.get(0).begPos);
        assertEquals(70, report.details.get(0).endPos);
        // The sentence score keeps the fraction, 80.5, unlike the paragraph's int score.
        assertEquals(80.5f, report.details.get(0).sentences.get(0).score, 0.001f);
        Word hi = report.details.get(0).sentences.get(0).words.get(0);
        assertEquals("hh ay", hi.pron);
        assertEquals(90, hi.score);
        Phone ay = hi.phones.get(1);
        assertEquals("ay", ay.symbol);
        assertEquals(10, ay.beginTime);
        assertEquals(30, ay.endTime);
        // The phones of "you" carry no times but are still counted.
        assertEquals(2, report.details.get(0).sentences.get(0).words.get(1).phones.size());

        // The printed report shows the heading fields, then the details in ParagraphFormatter's
        // layout, with phones in IPA where a mapping exists.
        String text = report.toString();
        assertTrue(text, text.contains("评测内容：Hi you.\n朗读时长：65\n总分：80.5"));
        assertTrue(text, text.contains("词语：hi，得分：90，音素： h aɪ"));
        assertTrue(text, text.contains("词语：you，得分：71，音素： j q"));
        assertFalse(text, text.contains("null"));

        ScoreResult score = new ScoreResult();
        // Only totalScore2 is set; the printed return value is 0, and the total is printed as
        // given.
        score.totalScore2 = 85.5f;
        assertEquals("返回值：0，总分：85.5", score.toString());
    }
}
