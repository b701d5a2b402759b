/*
 * Per-sentence result holding text, index, a pron string, word count, a float score and its words.
 */
package speech.model;

import java.util.ArrayList;

/**
 * 句子结果<br>
 * 
 */

public final class Sentence {
	public String text;
	public int index;
	public String pron;
	public int wordCount;
	public float score;
	public ArrayList<Word>	words;
}
