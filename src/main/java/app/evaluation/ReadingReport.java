/*
 * Overall reading result that defaults its language to "cn" and renders the evaluated text,
 * reading duration, total score and formatted paragraph details as labelled lines.
 */
package app.evaluation;

import format.ParagraphFormatter;

/**
 * 总体结果<br>
 *
 */
public final class ReadingReport extends EvalBase {

	public ReadingReport() {
		this.lang = "cn";

	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[总体结果]");
		sb.append("\n");
		sb.append("评测内容：").append(text);
		sb.append("\n");
		sb.append("朗读时长：").append(readingDuration);
		sb.append("\n");
		sb.append("总分：").append(totalScore);
		sb.append("\n");
		sb.append("\n");
		// The formatted details follow the label directly, with no line break added here.
		sb.append("[朗读详情]").append(ParagraphFormatter.format(details));

		return sb.toString();
	}

}
