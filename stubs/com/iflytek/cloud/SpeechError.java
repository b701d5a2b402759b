// Stands in for the speech SDK and its cloud: an error that ends a session.
package com.iflytek.cloud;

public class SpeechError {
    static final int NO_SPEECH = 20001;
    static final int NO_APPID = 20002;
    static final int EMPTY_TEXT = 20003;

    private final int code;
    private final String description;

    SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return description;
    }
}
