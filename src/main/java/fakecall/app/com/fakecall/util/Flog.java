/*
 * Logging wrappers over android.util.Log at debug, info and error level; every call is gated by
 * the show flag, and the one-argument forms use the fixed tag "FakeCall".
 */
package fakecall.app.com.fakecall.util;

import android.util.Log;

public class Flog {
    /**
     * Nothing here changes show, so every call reaches Log.
     */
    private static boolean show = true;
    private static String TAG ="FakeCall";
    public static void d(String tag,String content){
        if(show){
            Log.d(tag,content);
        }
    }
    public static void d(String content){
        if(show){
            Log.d(TAG,content);
        }
    }
    public static void i(String tag,String content){
        if(show){
            Log.i(tag,content);
        }
    }
    public static void i(String content){
        if(show){
            Log.i(TAG,content);
        }
    }
    public static void e(String tag,String content){
        if(show){
            Log.e(tag,content);
        }
    }
    public static void e(String content){
        if(show){
            Log.e(TAG,content);
        }
    }
}
