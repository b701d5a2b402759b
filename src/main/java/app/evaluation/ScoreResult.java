/*
 * Result holding a return value and a second total score; toString prints only those two values
 * and none of the inherited fields.
 */
package app.evaluation;

/**
 * 总体结果<br>
 *
 */
public final class ScoreResult extends EvalBase {

	public int returnValue;
	public float totalScore2;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("返回值：").append(returnValue);
		sb.append("，总分：").append(totalScore2);

		return sb.toString();
	}

}
