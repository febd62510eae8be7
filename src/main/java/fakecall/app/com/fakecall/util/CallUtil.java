/*
 * Call-side helpers: reading a picked contact, writing call-log rows, posting a missed-call
 * notification, opening pickers, and scheduling and handling alarm-driven fake calls. A model's
 * JSON goes through setJobScheduler into buildJobScheduler, which stores it in a persisted job
 * keyed by requestPending; alarmCall then decides whether to show the call screen, write a log row
 * or record a miss. Repeating calls share a SharedPreferences counter stored under
 * "requestPending_repeatCount" with value "requestPending_repeatCount_done"; each handler reads
 * it, compares the count with repeatCount and advances it by one.
 */
package fakecall.app.com.fakecall.util;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PersistableBundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.EditText;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.customview.CustomToast;
import fakecall.app.com.fakecall.model.ModelFake;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.model.ModelFakeMessage;
import fakecall.app.com.fakecall.service.JobSchedulerService;

public class CallUtil {
    /**
     * Request codes passed to startActivityForResult, against which callers match returned
     * results.
     */
    public static final int REQUEST_CODE_CONTACT = 0;
    public static final int REQUEST_CODE_GALLEY = 1;
    public static final int REQUEST_ATTACH_PICTURE = 10;
    /**
     * A fixed notification id, so each new missed-call notification replaces the one before it.
     */
    public static final int NOTIFI_ID_MISSING_CALL = 0;
    public static final int TIME_NOW = 3;

    /**
     * Fills name and photo URI from the first row at the contact URI and the number from
     * getContactNumber, writes them into the passed model and returns that same object; with no
     * row, name and avatar stay empty strings.
     */
    public static ModelFake getContactAccount(Context context, Uri uriContact, ModelFake modelFake) {
        String strName = "";
        String strPhoneNumber = "", strPhotoURI = "";
        Cursor cursorCallers = context.getContentResolver().query(uriContact, null, null, null, null);

        if (cursorCallers.moveToFirst()) {
            strName = cursorCallers.getString(cursorCallers.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            strPhotoURI = cursorCallers.getString(cursorCallers.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
        }
        cursorCallers.close();
        strPhoneNumber = getContactNumber(context,uriContact);
        modelFake.name = strName;
        modelFake.number = strPhoneNumber;
        modelFake.avatar = strPhotoURI;
        return modelFake;
    }

    /**
     * Looks up the contact's _ID, then queries phone rows with that CONTACT_ID; the loop
     * overwrites on each row, so the last phone row wins and no rows leave an empty string.
     */
    public static String getContactNumber(Context context, Uri uriContact){
        String strPhoneNumber = "";
        String strID = "";
        Cursor cursorID = context.getContentResolver().query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        if (cursorID.moveToFirst()) {
            strID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }
        cursorID.close();
        // The id is bound as a selection argument instead of being concatenated into the clause.
        Cursor cursorPhones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{strID}, null);

        while (cursorPhones.moveToNext()) {
            strPhoneNumber = cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        cursorPhones.close();
        return strPhoneNumber;
    }

    /**
     * Output holds minutes and seconds only, e.g. 3725 seconds gives m=2, s=5 and "02:05"; the
     * hour value is not part of the format.
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%02d:%02d", m, s);

    }

    /**
     * Inserts one row stamped with the current time; outgoing and incoming keep talkTime as the
     * duration, missed gets 0, and any other typeLog inserts the row with neither type nor
     * duration set.
     */
    public static void insertCallLog(ContentResolver contentResolver, String phoneNumber, int talkTime, int typeLog) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, phoneNumber);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        if (typeLog == CallLog.Calls.OUTGOING_TYPE) {
            values.put(CallLog.Calls.DURATION, talkTime);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        } else if (typeLog == CallLog.Calls.INCOMING_TYPE) {
            values.put(CallLog.Calls.DURATION, talkTime);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        } else if (typeLog == CallLog.Calls.MISSED_TYPE) {
            values.put(CallLog.Calls.DURATION, 0);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        }
        contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Posts the missed-call notification with the default notification sound; tapping it opens the
     * call-log list and clears the notification.
     */
    public static void pushNotifi(Context context, String nameCall, String numberCall) {
        Uri defaultSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.missed_call));
        mBuilder.setContentText(nameCall + " " + numberCall);
        mBuilder.setTicker(context.getString(R.string.missed_call) + " " + nameCall + " " + numberCall);
        mBuilder.setSmallIcon(R.drawable.stat_notify_missed_call);
        mBuilder.setSound(defaultSound);
        Intent resultIntent = new Intent();
        resultIntent.setAction(Intent.ACTION_VIEW);
        resultIntent.setType("vnd.android.cursor.dir/calls");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // The request code comes from SharePreferenceUtil.getRequestCode; FLAG_ONE_SHOT lets the
        // PendingIntent be sent only once.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(SharePreferenceUtil.getRequestCode(context),
                PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(resultPendingIntent).setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFI_ID_MISSING_CALL, mBuilder.build());

    }

    /**
     * Opens the system contact picker; the choice comes back to the fragment under
     * REQUEST_CODE_CONTACT.
     */
    public static void openContact(Fragment fragment) {
        Intent intentContact = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        fragment.startActivityForResult(intentContact, CallUtil.REQUEST_CODE_CONTACT);
    }

    /**
     * Opens an image chooser whose result returns under the same code that was passed in; any
     * other mission value starts nothing.
     */
    public static void openGalley(Fragment fragment,int mission) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if(mission == CallUtil.REQUEST_CODE_GALLEY) {
            fragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), CallUtil.REQUEST_CODE_GALLEY);
        }
        else if(mission == CallUtil.REQUEST_ATTACH_PICTURE){
            fragment.startActivityForResult(Intent.createChooser(intent, "Select Picture"), CallUtil.REQUEST_ATTACH_PICTURE);
        }
    }
    /**
     * Maps typeCall to a label: 1 incoming, 2 outgoing, any other value missed.
     */
    public static String getNameCallType(Context context,int typeCall){
        String strNameCallType = "";
        if(typeCall == 1){
            strNameCallType = context.getString(R.string.incoming_call);
        }else if(typeCall == 2){
            strNameCallType = context.getString(R.string.outgoing);
        }
        else{
            strNameCallType = context.getString(R.string.missed);
        }
        return strNameCallType;
    }
    /**
     * Takes the text from index 7 up to the last "/" and rejects it when any character after its
     * first is in the special-character set; a path whose last "/" lies before index 7 throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean isValidNameImage(String path) {
        int lastIndex = path.lastIndexOf("/");
        String name =  path.substring(7, lastIndex);
        String specialCharacters = "!#$%&'()*+,-.:;<=>?@[]^_`{|}~\u00a2\u00ae\u00a9\u2122\u2022 \u0662\u0660\u0661\u0667-\u0660\u0663-\u0662\u0662";
        String[] arrayName = name.split("");
        int nCount = 0;
        for (int i = 0; i < arrayName.length; i++) {
            if (specialCharacters.contains(arrayName[i]) && i != 0) {
                nCount++;
            }
        }
        if (name == null || nCount != 0) {
            return false;
        }
        return true;
    }
    /**
     * True only when both fields are non-empty; whitespace alone counts as input.
     */
    public static boolean inputCorrect(EditText edtNameCall,EditText edtNumberCall){
        String strNameCall = edtNameCall.getText().toString();
        String strNumberCall = edtNumberCall.getText().toString();
        if (strNameCall.equals("") || strNumberCall.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Only writes a debug log, and only when FileUtil.listHistory is set.
     */
    public static void resetSettingAlarmCall(Context context) {
        if (FileUtil.listHistory != null) {
            Flog.d("BOOTRECEERIVER RESET ");
        }
    }

    /**
     * Picks the model type by the same "type_alarm_call" substring test as the job service and
     * schedules it timeAlarm seconds ahead, e.g. timeAlarm 30 gives 30000 ms.
     */
    public static void setJobScheduler(Context context,String strJSON){
        if(strJSON.contains("type_alarm_call")){
            ModelFakeCall modelCall = ModelFakeCall.fromJson(strJSON);
            buildJobScheduler(context, modelCall, modelCall.timeAlarm*1000);
        }else{
            ModelFakeMessage modelMessage = ModelFakeMessage.fromJson(strJSON);
            buildJobScheduler(context, modelMessage, modelMessage.timeAlarm*1000);
        }
    }
    /**
     * The job id is requestPending, so scheduling again with the same id replaces the pending job;
     * minimum latency and deadline are both set to time so it runs at that delay, and setPersisted
     * keeps it across reboots.
     */
    @SuppressLint("NewApi")
    public static void buildJobScheduler(Context context, ModelFake modelFake,long time) {
        PersistableBundle pb = new PersistableBundle();
        // The extras hold the model's Gson JSON from toString, which JobSchedulerService reads
        // back under the same key.
        pb.putString(ModelFake.KEY_JSON_FAKE,modelFake.toString());
        Flog.d("buildJobScheduler BUILD "+modelFake.timeAlarm);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(modelFake.requestPending, new ComponentName(context, JobSchedulerService.class));
        builder.setOverrideDeadline(time);
        builder.setMinimumLatency(time);
        builder.setPersisted(true);
        builder.setExtras(pb);
        jobScheduler.schedule(builder.build());
    }

    /**
     * When the "key_status_call_running" preference is true, the call is recorded as missed, with
     * a log row and a notification, instead of being shown; otherwise typeCall 1 opens the call
     * screen and other types go to handleCaseOther.
     */
    public static void alarmCall(Context context, SharedPreferences sharedPreferences, ModelFakeCall modelCall) {
        boolean statusCallIsRunning = sharedPreferences.getBoolean("key_status_call_running", false);
        Flog.d("CALLLLLLOGGGG alarmCALLLLLLL ");
        if (statusCallIsRunning) {
            Flog.d("CALLLLLLOGGGG alarmCALLLLLLL staaaaa ");
            if (modelCall.repeatCount == 0) {
                CallUtil.insertCallLog(context, modelCall.number, modelCall.talkTime,
                        CallLog.Calls.MISSED_TYPE);
                CallUtil.pushNotifi(context, modelCall.name, modelCall.number);
                FileUtil.cancelAlaramByRequestCode(context, modelCall.requestPending);
            } else {
                // A stored count at most repeatCount records another miss and stores count plus
                // one, e.g. "7_3_3" with repeatCount 3 logs and stores "7_3_4", after which the
                // next run cancels the alarm; a missing entry does nothing.
                String keyRepeatCount = modelCall.requestPending +"_"+ modelCall.repeatCount;
                String valueRepeatCount = sharedPreferences.getString(keyRepeatCount, null);
                if (valueRepeatCount != null) {
                    int value = Integer.parseInt(valueRepeatCount.split("_")[2]);
                    if (value <= modelCall.repeatCount) {
                        CallUtil.insertCallLog(context, modelCall.number, modelCall.talkTime,
                                CallLog.Calls.MISSED_TYPE);
                        CallUtil.pushNotifi(context, modelCall.name, modelCall.number);
                        value = value + 1;
                        sharedPreferences.edit().putString(modelCall.requestPending +"_"+ modelCall.repeatCount,
                                modelCall.requestPending + "_" + modelCall.repeatCount + "_" + value).apply();
                        Flog.d("VALUEREPEAT " + value+" "+valueRepeatCount);
                    } else {
                        FileUtil.cancelAlaramByRequestCode(context, modelCall.requestPending);
                        Flog.d("CANNNNNCELLELELEL");
                    }
                }
            }
        } else {
            if (modelCall.typeCall == 1) {
                handleIncoming(context, sharedPreferences, modelCall);
            } else {
                handleCaseOther(context, sharedPreferences, modelCall);
            }
        }
    }

    /**
     * Writes a log row with typeCall as its call-log type, and for typeCall 3 with checkMissNotifi
     * also posts the missed-call notification. A single run shows a toast and cancels the alarm; a
     * repeating run follows the same counter rule as alarmCall.
     */
    public static void handleCaseOther(Context context, SharedPreferences sharedPreferences, ModelFakeCall modelCall) {
        if (modelCall.repeatCount == 0) {
            CallUtil.insertCallLog(context, modelCall.number, modelCall.talkTime, modelCall.typeCall);
            CustomToast.showContent(context,context.getString(R.string.add_call_log_successfully));
            if (modelCall.typeCall == 3 && modelCall.checkMissNotifi) {
                CallUtil.pushNotifi(context, modelCall.name, modelCall.number);
            }
            FileUtil.cancelAlaramByRequestCode(context, modelCall.requestPending);
        } else {
            String keyRepeatCount = modelCall.requestPending +"_"+ modelCall.repeatCount;
            String valueRepeatCount = sharedPreferences.getString(keyRepeatCount, null);
            if (valueRepeatCount != null) {
                int value = Integer.parseInt(valueRepeatCount.split("_")[2]);
                if (value <= modelCall.repeatCount) {
                    CallUtil.insertCallLog(context, modelCall.number, modelCall.talkTime, modelCall.typeCall);
                    if (modelCall.typeCall == 3 && modelCall.checkMissNotifi) {
                        CallUtil.pushNotifi(context, modelCall.name, modelCall.number);
                    }
                    value = value + 1;
                    sharedPreferences.edit().putString(modelCall.requestPending +"_" +
                                    modelCall.repeatCount,
                            modelCall.requestPending + "_" + modelCall.repeatCount + "_" + value).apply();
                    Flog.d("VALUEREPEAT " + value+" "+valueRepeatCount);
                } else {
                    FileUtil.cancelAlaramByRequestCode(context, modelCall.requestPending);
                    Flog.d("CANNNNNCELLELELEL");
                }
            }
        }
    }
    /**
     * Opens FakeCallActivity with the model's JSON; a single run cancels its alarm first, while a
     * repeating run opens it only while the stored count is at most repeatCount and then advances
     * the count, cancelling the alarm once the count passes repeatCount.
     */
    public static void handleIncoming(Context context, SharedPreferences sharedPreferences, ModelFakeCall modelCall){
        if(modelCall.repeatCount ==0){
            FileUtil.cancelAlaramByRequestCode(context, modelCall.requestPending);
            startFakeCallActivity(context, modelCall.toString());
        }else{
            String keyRepeatCount = modelCall.requestPending+"_"+modelCall.repeatCount;
            String valueRepeatCount = sharedPreferences.getString(keyRepeatCount, null);
            Flog.d("FLOODDDD HANLDEINCOOCM "+modelCall.repeatCount);
            if(valueRepeatCount!= null) {
                int value = Integer.parseInt(valueRepeatCount.split("_")[2]);
                if (value <= modelCall.repeatCount) {
                    startFakeCallActivity(context, modelCall.toString());
                    value = value + 1;
                    sharedPreferences.edit().putString(modelCall.requestPending+"_"+modelCall.repeatCount,
                            modelCall.requestPending + "_" + modelCall.repeatCount + "_" + value).apply();
                    Flog.d("VALUEREPEAT "+value+" "+valueRepeatCount);
                }else{
                    FileUtil.cancelAlaramByRequestCode(context, modelCall.requestPending);
                }
            }
        }
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers may pass a non-Activity context; the JSON
     * travels under "key_type_alarm".
     */
    public static void startFakeCallActivity(Context context, String strJSON) {
        Intent intentCall = new Intent(context, FakeCallActivity.class);
        intentCall.putExtra("key_type_alarm", strJSON);
        intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentCall);
    }
    /**
     * Overload taking a Context, which forwards to the ContentResolver version.
     */
    public static void insertCallLog(Context context, String phoneNumber, int talkTime, int typeLog){
        insertCallLog(context.getContentResolver(),phoneNumber,talkTime,typeLog);
    }
}
