/*
 * Formats args with String.format and logs the result at debug level under one fixed tag.
 */
package zennotec.launcher.scifi;

import android.util.Log;

public class L {
    private static final String sTag = "WallPaper";

    public static void d(String format, Object... args) {
        Log.d(sTag, String.format(format, args));
    }
}
