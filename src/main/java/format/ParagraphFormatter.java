/*
 * Renders a list of paragraphs as plain text in one pass: nested loops over paragraphs, their
 * sentences and their words append to a single StringBuilder, with a newline plus one tab per
 * level marking depth, and the whole text is returned at the end.
 */
package format;

import java.util.ArrayList;

import speech.model.Paragraph;
import speech.model.Phone;
import speech.model.Sentence;
import speech.model.Word;

/**
 * 朗读详情<br>
 * One line a paragraph, sentence and word, each indented under its parent; a word's phones are
 * shown in IPA, or as their own symbol where Phone.ipaMap has none.
 */
public final class ParagraphFormatter {

	public static String format(ArrayList<Paragraph> paragraphs) {
		StringBuilder sb = new StringBuilder();
		for (Paragraph paragraph : paragraphs) {
			// Each paragraph opens with a newline, so non-empty output starts with a line break
			// and an empty list gives an empty string.
			sb.append("\n");
			sb.append("段落").append(paragraph.index).append("：").append(paragraph.text);
			sb.append("，得分：").append(paragraph.score);
			for (Sentence sentence : paragraph.sentences) {
				sb.append("\n\t");
				sb.append("句子").append(sentence.index).append("：").append(sentence.text);
				sb.append("，得分：").append(sentence.score);
				for (Word word : sentence.words) {
					sb.append("\n\t\t");
					sb.append("词语：").append(word.text).append("，得分：").append(word.score);
					// A word with no phones gets no phone label at all; otherwise each phone is
					// preceded by one space, so phones y and q print as "音素： j q", with q kept as
					// its own symbol.
					if (!word.phones.isEmpty()) {
						sb.append("，音素：");
						for (Phone phone : word.phones) {
							sb.append(" ").append(Phone.ipaMap.getOrDefault(phone.symbol, phone.symbol));
						}
					}
				}
			}
		}
		return sb.toString();
	}
}
