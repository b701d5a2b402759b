// Stands in for the speech SDK and its cloud: told once an engine is ready (0) or failed.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
