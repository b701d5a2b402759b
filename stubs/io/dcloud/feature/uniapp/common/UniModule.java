// Stands in for the uni-app host: the base of a native module, given the page it serves.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniModule {
    /** Set by the host when it creates the module for a page. */
    public UniSDKInstance mUniSDKInstance;

    /** The host forwards the page Activity's permission results here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The page that a module serves. */
    public static class UniSDKInstance {
        private final Context context;

        public UniSDKInstance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
