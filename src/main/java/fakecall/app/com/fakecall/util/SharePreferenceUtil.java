/*
 * Holds the key strings the app uses for its stored settings, the vibration timings and a counter
 * that hands out request codes. getRequestCode reads and advances that counter in the private
 * preferences file. Each call therefore yields a new number, which callers such as the message
 * notification use to keep their PendingIntents apart.
 */
package fakecall.app.com.fakecall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    public static final String MY_SHARE_PREFERENCES = "my_share_preferences";
    /**
     * Private, so only getRequestCode reads or advances the counter.
     */
    private static final String KEY_REQ_CODE = "key_req_code";
    private static final String KEY_ID_HISTORY = "key_id_history";
    public static final String KEY_INTERFACE_CALL = "key_interface_call";
    public static final String KEY_AVATAR_SUGGEST = "key_avatar_suggest";
    public static final String KEY_STRING_JSON_CALL = "key_string_json_call";
    public static final String KEY_STRING_JSON_MESSAGE = "key_string_json_message";
    public static final String KEY_REPEAT_COUNT = "key_repeat_count";
    public static final String KEY_REPEAT_INTERVAL = "key_repeat_interval";
    public static final String KEY_TEXT_TIME_ALARM_CALL = "key_text_time_alarm_call";
    public static final String KEY_TIME_ALARM_CALL = "key_time_alarm_call";
    public static final String KEY_TIME_ALARM_MESSAGE = "key_time_alarm_message";
    public static final String KEY_TEXT_TIME_ALARM_MESSAGE = "key_text_time_alarm_message";
    public static final String KEY_REQUEST_CODE_PENDING = "key_request_code_pending";
    public static final String TYPE_ALARM_CALL = "type_alarm_call";
    public static final String TYPE_ALARM_MESSAGE = "type_alarm_message";
    public static final String KEY_TYPE_ALARM = "key_type_alarm";
    public static final String KEY_NUMBER_CALL = "key_number";
    public static final String KEY_NAME_CALL = "key_name";
    public static final String KEY_NUMBER_MESSAGE = "key_number_message";
    public static final String KEY_NAME_MESSAGE = "key_name_message";
    public static final String KEY_URI_AVATAR_CALL = "key_uri_avatar";
    public static final String KEY_URI_AVATAR_MESSAGE = "key_uri_avatar_message";
    public static final String KEY_TITLE_RING = "key_title_ring";
    public static final String KEY_URI_RING = "key_uri_ring";
    public static final String KEY_VIBRATE = "key_vibrate";
    public static final String KEY_CONTENT_MESSAGE = "key_content_message";
    public static final String KEY_TYPE_CALL = "key_type_call";
    public static final String KEY_TIME_HISTORY = "key_time_history";
    public static final String KEY_TALK_TIME = "key_talk_time";
    public static final String KEY_POSTION_FOLDER = "key_type_folder";
    public static final String KEY_URI_FILE_MESSAGE = "key_uri_file_message";
    public static final String KEY_TITLE_REPEAT = "key_title_repeat";
    public static final String KEY_TIME_CREATE = "key_time_create";
    public static final String KEY_NAME_VOICE = "key_name_voice";
    public static final String KEY_PATH_VOICE = "key_path_voice";
    public static final String KEY_EDIT = "key_edit";
    public static final String EDIT_CALL = "edit_call";
    public static final String EDIT_MESSAGE = "edit_message";
    public static final String KEY_MISSED_NOTIFI = "key_missed_notifi";
    public static final String KEY_STATUS_CALL_RUNNING = "key_status_call_running";


    /**
     * The vibration pattern in milliseconds used by playVibrate: start after 0, vibrate for 1000,
     * pause for 500.
     */
    public static final int TIME_START = 0;
    public static final int TIME_VIBRATE = 1000;
    public static final int TALK_TIME_DEFAULT = 0;
    public static final int TIME_REPEAT = 500;


    /**
     * Returns the stored value and saves that value plus 1, so the first call gives 0 and the next
     * gives 1. After Integer.MAX_VALUE the sum wraps to a negative number. apply updates memory at
     * once, so back-to-back calls on one thread get distinct codes.
     */
    public static int getRequestCode(Context context) {
        SharedPreferences sh = context.getSharedPreferences(MY_SHARE_PREFERENCES,
                Context.MODE_PRIVATE);
        int temp = sh.getInt(KEY_REQ_CODE, 0);
        sh.edit().putInt(KEY_REQ_CODE, temp + 1).apply();
        return temp;
    }
}
