/*
 * Handles a broadcast that carries a fake call or fake message as JSON under
 * ModelFake.KEY_JSON_FAKE, and does nothing while the shared "key_status_call_running" flag is
 * true. Calls go to CallUtil.alarmCall together with the shared preferences. Messages go to
 * MessageUtil.alarmMessage with this receiver as the listener. onLoadBitmapSuccess then stores the
 * message and its image through MMS.insert, relying on the context and message that onReceive
 * saved in fields.
 */
package fakecall.app.com.fakecall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.customview.CustomToast;
import fakecall.app.com.fakecall.model.ModelFake;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.model.ModelFakeMessage;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.MMS;
import fakecall.app.com.fakecall.util.MessageUtil;

import java.io.ByteArrayOutputStream;

/***
 * HandlerKillAppReceiver sends the scheduled fake call or fake message
 */
public class HandlerKillAppReceiver extends BroadcastReceiver implements
        AsyntaskFileImage.OnLoadBitmapSuccess {
    private Context mContext;
    /**
     * Kept from onReceive so that the later bitmap callback knows which number, content and folder
     * to write.
     */
    private ModelFakeMessage  modelMessage;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        SharedPreferences sharedPreferences = context.
                getSharedPreferences("my_share_preferences",
                Context.MODE_PRIVATE);
        /** while a call is running, no other call or message is sent */
        boolean statusCallIsRunning = sharedPreferences.getBoolean("key_status_call_running", false);
        if (intent == null || statusCallIsRunning) {
            Flog.d("FLOODDDD hna messs asasas  " );
            return;
        }


        /** handle call or message */
        String strJSON = intent.getStringExtra(ModelFake.KEY_JSON_FAKE);
        // A substring test on the raw JSON picks the branch; any text lacking "type_alarm_call" is
        // parsed as a message.
        if (strJSON.contains("type_alarm_call")) {
            ModelFakeCall modelCall = ModelFakeCall.fromJson(strJSON);
            CallUtil.alarmCall(context, sharedPreferences, modelCall);
            Flog.d("buildJobScheduler CALLLLLLLLLLLLLL " + modelCall.requestPending + " " + modelCall.talkTime);
        } else {
            modelMessage = ModelFakeMessage.fromJson(strJSON);
            MessageUtil.alarmMessage(context, modelMessage, this);
            Flog.d("FLOODDDD hna messs  " );
        }
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap bitmap) {
        Flog.d("FLOODDDD FILEATT " + bitmap);
        // A null bitmap inserts nothing and shows an error toast instead.
        if (bitmap != null) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, blob);
            // Arguments go in the order MMS.insert takes them: number, "1", the current time in
            // milliseconds, an empty string, the content, the TYPE_FOLDER entry picked by
            // posFolder, and the PNG bytes. posFolder must be a valid index into TYPE_FOLDER.
            MMS.insert(mContext,
                    modelMessage.number,
                    "1",
                    System.currentTimeMillis(),
                    "",
                    modelMessage.content,
                    MessageUtil.TYPE_FOLDER[modelMessage.posFolder],
                    blob.toByteArray());
        } else {
            CustomToast.showContent(mContext, mContext.getString(R.string.error_image));
        }
    }
}
