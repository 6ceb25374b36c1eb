/*
 * Static helper that sets a Fragment's menu visibility by calling setMenuVisibility directly.
 */
package android.support.v13.app;

import android.app.Fragment;

final class f {

    public static void a(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
    }

}
