/*
 * One phone of a word with its symbol and time span, plus a shared table that converts phone
 * symbols to IPA text.
 */
package speech.model;

import java.util.HashMap;

/**
 * 音素结果<br>
 * 
 */
public final class Phone {
	public String	symbol;
	public int	beginTime;
	public int	endTime;
	/**
	 * The static block fills this table once. A lookup such as get("sh") gives "ʃ", and a symbol
	 * with no entry gives null. Single consonants like "d" map to themselves, and long vowels
	 * carry a trailing colon, as "iy" gives "i:".
	 */
	public static final HashMap<String, String>	ipaMap	= new HashMap<String, String>();

	static {
		ipaMap.put("aa", "ɑ:");
		ipaMap.put("oo", "ɔ");
		ipaMap.put("ae", "æ");
		ipaMap.put("ah", "ʌ");
		ipaMap.put("ao", "ɔ:");
		ipaMap.put("aw", "aʊ");
		ipaMap.put("ax", "ə");
		ipaMap.put("ay", "aɪ");
		ipaMap.put("eh", "e");
		ipaMap.put("er", "ə:");
		ipaMap.put("ey", "eɪ");
		ipaMap.put("ih", "ɪ");
		ipaMap.put("iy", "i:");
		ipaMap.put("ow", "əʊ");
		ipaMap.put("oy", "ɔɪ");
		ipaMap.put("uh", "ʊ");
		ipaMap.put("uw", "u:");
		ipaMap.put("ch", "tʃ");
		ipaMap.put("dh", "ð");
		ipaMap.put("hh", "h");
		ipaMap.put("jh", "dʒ");
		ipaMap.put("ng", "ŋ");
		ipaMap.put("sh", "ʃ");
		ipaMap.put("th", "θ");
		ipaMap.put("zh", "ʒ");
		ipaMap.put("y", "j");
		ipaMap.put("d", "d");
		ipaMap.put("k", "k");
		ipaMap.put("l", "l");
		ipaMap.put("m", "m");
		ipaMap.put("n", "n");
		ipaMap.put("b", "b");
		ipaMap.put("f", "f");
		ipaMap.put("g", "g");
		ipaMap.put("p", "p");
		ipaMap.put("r", "r");
		ipaMap.put("s", "s");
		ipaMap.put("t", "t");
		ipaMap.put("v", "v");
		ipaMap.put("w", "w");
		ipaMap.put("z", "z");
		ipaMap.put("ar", "eə");
		ipaMap.put("ir", "iə");
		ipaMap.put("ur", "ʊə");
		ipaMap.put("tr", "tr");
		ipaMap.put("dr", "dr");
		ipaMap.put("ts", "ts");
		ipaMap.put("dz", "dz");
	}
}
