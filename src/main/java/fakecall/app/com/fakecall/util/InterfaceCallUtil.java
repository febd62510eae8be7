/*
 * Helpers for the simulated incoming-call screens. They start and stop a frame-animated arrow, a
 * looping ringtone and a repeating vibration, and okCall tears the sound and vibration down before
 * telling the answer listener which screen style was used. Screen styles are picked by index from
 * two parallel arrays: one of image asset names and one of display names. Other helpers load a
 * gallery image for a fragment through an async task, replay a voice clip on an existing player,
 * log an incoming call, save a call-running flag and report whether the screen is on.
 */
package fakecall.app.com.fakecall.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;

import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.interfaceapp.OnAnswerCallListener;

public class InterfaceCallUtil {
    /**
     * 60 * 1000 gives 60000 milliseconds.
     */
    public static final long MILISECOND_OF_A_MINUTE = 60 * 1000;

    public static final String SS_GS_4 = "coming_call_gs4.png";
    public static final String SS_GS_5 = "coming_call_gs5.png";
    public static final String SS_GS_6 = "coming_call_gs6.png";
    public static final String SS_GS_7 = "coming_call_gs7.png";
    public static final String SS_GS_8 = "coming_call_gs8.png";
    public static final String SS_NOTE_4 = "coming_call_note4.png";
    public static final String XIAOMI_6 = "coming_call_xiaomi_60.png";
    public static final String ASUS_CALL = "coming_call_asus.png";
    public static final String LG_G2 = "coming_call_lg_g2.png";
    public static final String ANDROID_VERSION6 = "coming_call_60.png";
    public static final String MOTO_GX = "coming_call_moto_g.png";
    public static final String IPHONE_VERSION_10 = "call_iphone10.png";

    public static final String KEY_TYPE_INTERFACE_CALL = "key_type_interface_call";
    public static float RATIO_GOLD = 1.618034f;

    /**
     * Parallel to LIST_NAME_INTERFACE_CALL: index i in both arrays names the same screen style, so
     * both hold twelve entries and must be reordered together.
     */
    public static String[] LIST_INTERFACE = {SS_GS_8, SS_GS_7, SS_GS_6, SS_GS_5, SS_GS_4, XIAOMI_6, ASUS_CALL,
            SS_NOTE_4, LG_G2, ANDROID_VERSION6, MOTO_GX, IPHONE_VERSION_10};

    public static String[] LIST_NAME_INTERFACE_CALL = {
            "Samsung S8", "Samsung S7", "Samsung S6", "Samsung S5", "Samsung S4",
            "Xiaomi (6.0)", "Asus", "Samsung Note 4", "LG G2", "Android (6.0)", "MOTO G/X", "iPhone"};

    /**
     * The drawable must be an animation list, otherwise the cast to AnimationDrawable throws
     * ClassCastException; the started animation is returned so the caller can later hand it to
     * stopAnimation.
     */
    public static AnimationDrawable animationArrow(AppCompatImageView ivArrow, int drawable) {
        ivArrow.setBackgroundResource(drawable);
        AnimationDrawable frameAnimation = (AnimationDrawable) ivArrow.getBackground();
        frameAnimation.start();
        return frameAnimation;
    }

    public static void stopAnimation(AnimationDrawable animationArrow) {
        if (animationArrow != null && animationArrow.isRunning())
            animationArrow.stop();
    }

    /**
     * A null path from FileUtil means nothing is loaded. The fragment must implement
     * AsyntaskFileImage.OnLoadBitmapSuccess or the cast throws; it receives the loaded image when
     * the task finishes.
     */
    public static void hanleAvatarFromGallery(Context context, Fragment fragment, Uri uri) {
        String path = FileUtil.getPath(context, uri);
        if (path != null) {
            AsyntaskFileImage asyntaskFileImage = new AsyntaskFileImage(context, path, "type_file_attach");
            asyntaskFileImage.setOnLoadBitmapSuccess((AsyntaskFileImage.OnLoadBitmapSuccess) fragment);
            asyntaskFileImage.execute();
        }
    }

    /**
     * MediaPlayer.create returns null when the source cannot be opened, so a null result means no
     * ringtone; otherwise the sound loops until okCall releases the player.
     */
    public static MediaPlayer playRing(Context context, String path) {
        MediaPlayer player = MediaPlayer.create(context, Uri.parse(path));
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
        return player;
    }

    public static Vibrator playVibrate(Context context, boolean isVibrate) {
        Vibrator vibrator = null;
        if (isVibrate) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern in milliseconds is wait 0, vibrate 1000, pause 500. Repeat index 0
            // restarts the pattern from its start, so it runs until cancel is called, as okCall
            // does.
            vibrator.vibrate(new long[]{SharePreferenceUtil.TIME_START, SharePreferenceUtil.TIME_VIBRATE,
                    SharePreferenceUtil.TIME_REPEAT}, 0);
        }
        return vibrator;
    }

    /**
     * path must not be null; true means it points at the contacts provider rather than at a file.
     */
    public static boolean checkUriContact(String path) {
        return path.contains("com.android.contacts");
    }

    /**
     * Sound and vibration stop before the listener learns which style was answered. Null arguments
     * are skipped, so this also works after playRing returned null or playVibrate ran with
     * isVibrate false.
     */
    public static void okCall(MediaPlayer player, Vibrator vibrator, OnAnswerCallListener listenerAnswer, String typeInterface) {
        if (player != null)
            player.release();
        if (vibrator != null)
            vibrator.cancel();
        if (listenerAnswer != null)
            listenerAnswer.onAnswerCallListener(typeInterface);
    }


    public static void putStatusCallRunning(SharedPreferences sh, boolean isRun) {
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        sh.edit().putBoolean(SharePreferenceUtil.KEY_STATUS_CALL_RUNNING, isRun).apply();
    }


    public static void playVoice(MediaPlayer mediaPlayer, String path) {
        if (mediaPlayer != null) {
            // stop and reset return the player to its idle state, where setDataSource is accepted;
            // prepare then loads synchronously before start. A bad path or state error is caught
            // and printed, and the clip does not play.
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            Flog.d("VOICECALLLLFRAGMETN " + path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertCallLog(Context context, String number, int timeTalk) {
        Flog.d("buildJobScheduler insert " + timeTalk);
        // The entry is written as an incoming call lasting timeTalk.
        CallUtil.insertCallLog(context.getContentResolver(), number, timeTalk, CallLog.Calls.INCOMING_TYPE);
    }

    public static boolean isScreenOn(Context context) {
        // Starts as true, so any exception below leaves the screen reported as on.
        boolean isScreenOn = true;
        try {
            PowerManager powerService = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Up to KitKat the older isScreenOn call is used; later versions ask isInteractive,
            // and a null service counts as screen off.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                isScreenOn = powerService.isScreenOn();
            } else {
                if (powerService == null || !powerService.isInteractive()) {
                    isScreenOn = false;
                }
            }
        } catch (Exception e) {

        }
        return isScreenOn;
    }
}
