/*
 * Per-paragraph result with its text, index, word count, score, begin and end positions, and
 * sentences.
 */
package speech.model;

import java.util.ArrayList;

/**
 * 段落结果<br>
 * 
 */
public final class Paragraph {
	public String	text;
	public int	index;
	public int	wordCount;
	public int score;
	public int	begPos;
	public int	endPos;
	public ArrayList<Sentence>	sentences;
}
