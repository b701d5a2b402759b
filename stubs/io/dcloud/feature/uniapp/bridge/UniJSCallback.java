// Stands in for the uni-app host: the JS callback that the host hands to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers JS once; the callback is released afterwards. */
    void invoke(Object data);

    /** Answers JS and keeps the callback for further answers. */
    void invokeAndKeepAlive(Object data);
}
