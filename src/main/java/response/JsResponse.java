/*
 * Builds the plain maps sent back through JS callbacks, with the two-argument form adding msg to
 * the code-only map, and turns one recognizer JSON result into its text.
 */
package response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers the engines hand to the JS callback: a map with code, and msg where there is one.
 */
public final class JsResponse {

	public static Map<String, Object> build(int code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		return map;
	}

	public static Map<String, Object> build(int code, String msg) {
		Map<String, Object> map = build(code);
		map.put("msg", msg);
		return map;
	}

	/**
	 * The text of one recognizer JSON result: the first candidate of each word, in order.
	 */
	public static String parseResult(String json) throws JSONException {
		StringBuilder sb = new StringBuilder();
		// Expects an object with a ws array whose items each hold a cw array. A missing key or an
		// empty cw throws JSONException, and an empty ws gives an empty string.
		JSONArray words = new JSONObject(json).getJSONArray("ws");
		for (int i = 0; i < words.length(); i++) {
			// Pieces are joined with no separator, so ws items whose first w values are "hel" and
			// "lo" give "hello"; any spacing has to come from the w values themselves.
			sb.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
		}
		return sb.toString();
	}
}
