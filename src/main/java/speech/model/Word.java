/*
 * Per-word result holding text, a pron string, an integer score and its phones.
 */
package speech.model;

import java.util.ArrayList;

/**
 * 词汇结果<br>
 * 
 */
public final class Word {
	public String			text;
	public String			pron;
	public int				score;
	public ArrayList<Phone>	phones;
}
