// Stands in for the speech SDK and its cloud: one evaluation result, as xml_result.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String result;

    EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
