/*
 * Builds a ReadingReport from a pull parser that sits on the xml_result start tag, reading events
 * until the matching end tag. Elements one level below that tag give the language. Each
 * read_chapter sets the report-wide fields and opens a new paragraph. Sentence, word and phone
 * elements are attached to the paragraph, sentence and word opened most recently, which three
 * local variables track, so the XML has to keep that nesting order. Numeric attributes go through
 * number(), which treats a missing attribute as 0.
 */
package parser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.evaluation.ReadingReport;
import speech.model.Paragraph;
import speech.model.Phone;
import speech.model.Sentence;
import speech.model.Word;

/**
 * 解析评测结果xml_result<br>
 * Reads from the xml_result start tag to its end tag: the category element gives the language,
 * each read_chapter under rec_paper a paragraph, with its sentences, words and their phones.
 */
public final class XmlResultParser {

	public static ReadingReport parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		ReadingReport report = new ReadingReport();
		report.details = new ArrayList<Paragraph>();
		// This is the depth of the start tag the caller left the parser on. The loop stops at the
		// end tag back at this depth, so the parser is left on </xml_result> and nothing after it
		// is read.
		int depth = parser.getDepth();
		Paragraph paragraph = null;
		Sentence sentence = null;
		Word word = null;
		// next() first moves past the starting tag itself, so that tag is never handled as a
		// child.
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT
				&& !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Only the direct child, the category element, is checked for lan; a child without
				// that attribute keeps any language read earlier.
				if (parser.getDepth() == depth + 1) {
					// 题型节点，如read_sentence
					String lang = parser.getAttributeValue(null, "lan");
					if (lang != null) {
						report.lang = lang;
					}
				} else if ("read_chapter".equals(name)) {
					report.text = parser.getAttributeValue(null, "content");
					report.totalScore = number(parser, "total_score");
					report.readingDuration = (int) number(parser, "time_len");
					report.finished = Boolean.parseBoolean(parser.getAttributeValue(null, "is_rejected"));
					report.refText = parser.getAttributeValue(null, "except_info");
					paragraph = new Paragraph();
					paragraph.text = report.text;
					// The index is the list size before adding, so paragraphs are numbered 0, 1, 2
					// in document order.
					paragraph.index = report.details.size();
					paragraph.wordCount = (int) number(parser, "word_count");
					// The cast truncates: a total_score of 80.5 gives a report total of 80.5 but a
					// paragraph score of 80.
					paragraph.score = (int) report.totalScore;
					paragraph.begPos = (int) number(parser, "beg_pos");
					paragraph.endPos = (int) number(parser, "end_pos");
					paragraph.sentences = new ArrayList<Sentence>();
					report.details.add(paragraph);
				} else if ("sentence".equals(name)) {
					sentence = new Sentence();
					sentence.text = parser.getAttributeValue(null, "content");
					sentence.index = (int) number(parser, "index");
					sentence.wordCount = (int) number(parser, "word_count");
					sentence.score = number(parser, "total_score");
					sentence.words = new ArrayList<Word>();
					paragraph.sentences.add(sentence);
				} else if ("word".equals(name)) {
					word = new Word();
					word.text = parser.getAttributeValue(null, "content");
					word.pron = parser.getAttributeValue(null, "symbol");
					word.score = (int) number(parser, "total_score");
					word.phones = new ArrayList<Phone>();
					sentence.words.add(word);
				} else if ("phone".equals(name)) {
					// 音素可在syll节点之下，仍归入所在的词
					Phone phone = new Phone();
					phone.symbol = parser.getAttributeValue(null, "content");
					// Phones without beg_pos or end_pos get 0 for both times.
					phone.beginTime = (int) number(parser, "beg_pos");
					phone.endTime = (int) number(parser, "end_pos");
					word.phones.add(phone);
				}
			}
			eventType = parser.next();
		}
		return report;
	}

	/**
	 * A missing attribute counts as 0.
	 */
	private static float number(XmlPullParser parser, String name) {
		// A value that is present but not a number makes Float.parseFloat throw
		// NumberFormatException out of parse. Results are floats, so the callers cast them for int
		// fields.
		String value = parser.getAttributeValue(null, name);
		return value == null ? 0.0f : Float.parseFloat(value);
	}
}
