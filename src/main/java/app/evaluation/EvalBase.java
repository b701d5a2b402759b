/*
 * Holds the fields shared by evaluation results: text, language, total score, reading duration and
 * per-paragraph details.
 */
package app.evaluation;

import java.util.ArrayList;

import speech.model.Paragraph;

public class EvalBase {
	public String	lang;
	public String	text;
	public float	totalScore;
	public int	readingDuration;
	public String	refText;
	public boolean	finished;
	public ArrayList<Paragraph>	details;
}
