// Stands in for the speech SDK and its cloud: one recognition result, as JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
