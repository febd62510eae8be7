/*
 * Base of the call and message models: the contact, timing and avatar fields both carry, plus the
 * key strings used to pass a serialized model through intents, job extras and the broadcast
 * action.
 */
package fakecall.app.com.fakecall.model;

public class ModelFake {
    public long timeHistory;
    public String number;
    public String name;
    public String typeFake;
    public int timeAlarm;
    public String textTimeAlarm;
    public String avatar;
    /**
     * Used elsewhere as the scheduled job id and as the prefix of the repeat-counter preference
     * key.
     */
    public int requestPending;
    public long timeCreate;
    public static String KEY_FAKE_ACTION = "fake_action";
    public static String KEY_JSON_FAKE = "json_fake";

    public static String KEY_IS_JOB = "is_job";
    public static String KEY_TIME_HISTORY = "timeHistory";
    public static String KEY_NAME = "name";
    public static String KEY_TYPE_FAKE = "typeFake";
    public static String KEY_REQUEST_PENDING = "requestPending";
}
