/*
 * Writes simulated text messages. alarmMessage cancels the message's alarm and posts a
 * notification. With no attachment it then inserts the SMS row at once; with an attachment file it
 * hands loading of that file to an async task and its listener. The user's folder position indexes
 * TYPE_FOLDER, whose values are the SMS provider type codes stored in each row. Other helpers name
 * a folder for display and ask the system to make a given package the default SMS app.
 */
package fakecall.app.com.fakecall.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.model.ModelFakeMessage;

public class MessageUtil {
    /**
     * These values match the SMS provider's message type codes, from inbox 1 up to queued 6.
     */
    public static final int FOLDER_INBOX = 1;
    public static final int FOLDER_SENT = 2;
    public static final int FOLDER_DRAFT = 3;
    public static final int FOLDER_OUTBOX = 4;
    public static final int FOLDER_FAILED = 5;
    public static final int FOLDER_QUEUED = 6;
    public static final int NOTIFI_ID_MESSAGE = 0;
    public static final int REQUEST_CHANGE_DEFAULT_SMS_APP = 0x04;
    /**
     * Indexed by folder position: position 0 is the inbox and position 5 is queued.
     */
    public static int[] TYPE_FOLDER = {
            FOLDER_INBOX, FOLDER_SENT, FOLDER_DRAFT, FOLDER_OUTBOX,
            FOLDER_FAILED, FOLDER_QUEUED};

    /**
     * Inserts one row stamped with the current time; type must be one of the folder codes. On
     * KitKat and later the provider keeps the write only when this app is the default SMS app.
     */
    public static void pushSms(Context context, String content, String number, int type) {
        Flog.d("ALARMANAGER " + type);
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, number);
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.BODY, content);
        values.put(Telephony.Sms.TYPE, type);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
            Flog.d("ALARMANAGER aaaaaa");
        } else {
            // The Telephony.Sms URI constant exists only from KitKat, so older versions use the
            // raw sms URI.
            context.getContentResolver().insert(Uri.parse("content://sms"), values);
            Flog.d("ALARMANAGER bbbbbbbbbb");
        }
    }

    public static void pushNotifi(Context context, String name, String content, int posFolder) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        // Title, text and ticker are set only for folder position 0, the inbox. Every
        // notification needs its icon, or posting it fails.
        mBuilder.setSmallIcon(R.drawable.stat_notify_mms_02);
        if (posFolder == 0) {
            mBuilder.setContentTitle(name);
            mBuilder.setContentText(content);
            mBuilder.setTicker(name);
        }
        mBuilder.setSound(soundUri);
        // Opening the notification launches whichever app handles the SMS/MMS directory type.
        Intent resultIntent = new Intent(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.setType("vnd.android-dir/mms-sms");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // a fresh request code gives each notification its own PendingIntent
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(SharePreferenceUtil.getRequestCode(context), PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(resultPendingIntent).setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes each new message notification replace the previous one.
        mNotificationManager.notify(NOTIFI_ID_MESSAGE, mBuilder.build());
    }

    /**
     * Shows the system prompt that asks the user to make packageDefalt the default SMS app.
     */
    public static void changeMyAppToLastDefaultSms(Context context, String packageDefalt) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageDefalt);
        context.startActivity(intent);
    }

    /**
     * index must be 0 to 5 and is mapped through TYPE_FOLDER, so index 1 gives FOLDER_SENT and the
     * Sent string. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public static String getNameFolder(Context context, int index) {
        String name = "";
        switch (TYPE_FOLDER[index]) {
            case FOLDER_INBOX:
                name = context.getString(R.string.Inbox);
                break;
            case FOLDER_SENT:
                name = context.getString(R.string.Sent);
                break;
            case FOLDER_DRAFT:
                name = context.getString(R.string.Draft);
                break;
            case FOLDER_OUTBOX:
                name = context.getString(R.string.Outbox);
                break;
            case FOLDER_FAILED:
                name = context.getString(R.string.Failed);
                break;
            case FOLDER_QUEUED:
                name = context.getString(R.string.Queued);
                break;
        }
        Flog.d("TYPPEPPEPPEP " + name);
        return name;
    }

    public static void alarmMessage(Context context, ModelFakeMessage model, AsyntaskFileImage.OnLoadBitmapSuccess listener) {
        // The alarm stored under model.requestPending is cancelled by its request code before
        // anything is posted.
        FileUtil.cancelAlaramByRequestCode(context, model.requestPending);
        pushNotifi(context, model.name, model.content, model.posFolder);
        // Without an attachment the SMS is written now, with its type taken from posFolder:
        // posFolder 2 gives TYPE_FOLDER[2], which is FOLDER_DRAFT (3). With a file, only the async
        // image load starts here and the listener receives its result.
        if (model.file == null) {
            pushSms(context, model.content, model.number, MessageUtil.TYPE_FOLDER[model.posFolder]);
        } else {
            AsyntaskFileImage asyntaskFileImage = new AsyntaskFileImage(context, model.file, "type_file_attach");
            asyntaskFileImage.setOnLoadBitmapSuccess(listener);
            asyntaskFileImage.execute();
        }
    }

}
