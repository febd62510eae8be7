/*
 * Caches the screen width and height in pixels in static fields, which stay 0 until init is called
 * with a context.
 */
package fakecall.app.com.fakecall.util;

import android.content.Context;

public class StaticUtil {
    public static final String KEY_POS_AVATAR_SUGGEST = "key_pos_avatar_suggest";
    public static final String ACTION_SELECT_AVATAR_SUGGEST = "acion_select_avatar_suggest";
    public static int WITH = 0;
    public static int HEIGHT = 0;
    public static String PACKAGE_NAME = "com.ghostcall";

    public static void init(Context context) {
        Flog.d("SAVVVVVVVVVVVVVVVVVVV "+PACKAGE_NAME);
        StaticUtil.WITH = context.getResources().getDisplayMetrics().widthPixels;
        StaticUtil.HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
    }
}
