/*
 * Handles a scheduled alarm broadcast whose extra holds a JSON-encoded fake call or fake message.
 * A call is parsed and passed to CallUtil.alarmCall. A message is parsed and passed to
 * MessageUtil.alarmMessage, with this receiver as the bitmap listener. When a bitmap arrives,
 * onLoadBitmapSuccess writes the message with its image through MMS.insert. It uses the context
 * and message that onReceive kept in fields, so the callback works only after a message alarm has
 * been received.
 */
package fakecall.app.com.fakecall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.customview.CustomToast;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.model.ModelFakeMessage;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.MMS;
import fakecall.app.com.fakecall.util.MessageUtil;

import java.io.ByteArrayOutputStream;

/**
 * AlarmReceiver fires the scheduled fake call or fake message
 */
public class AlarmReceiver extends BroadcastReceiver implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private String strModel;
    private ModelFakeCall modelCall;
    private ModelFakeMessage modelMessage;
    private SharedPreferences sharedPreferences;
    private Context mContext;


    @Override
    public void onReceive(Context context, Intent intent) {
        Flog.d("ALARMMMCOUNTAlarm " + intent);
        if (intent == null) {
            return;
        }
        mContext = context;
        sharedPreferences = context.getSharedPreferences("my_share_preferences",
                Context.MODE_PRIVATE);

        // The extra is cast to String, so it must be the JSON text of a model. The kind is chosen
        // by a substring test on that text, and anything without "type_alarm_call" is parsed as a
        // message.
        strModel = (String) intent.getSerializableExtra("key_type_alarm");
        Gson gson = new Gson();
        if (strModel.contains("type_alarm_call")) {
            modelCall = gson.fromJson(strModel, ModelFakeCall.class);
            CallUtil.alarmCall(mContext, sharedPreferences, modelCall);
        } else {
            modelMessage = gson.fromJson(strModel, ModelFakeMessage.class);
            MessageUtil.alarmMessage(context, modelMessage, AlarmReceiver.this);
        }

    }

    @Override
    public void onLoadBitmapSuccess(Bitmap bitmap) {
        Flog.d("FLOODDDD FILEATT 222" + bitmap);
        if (bitmap != null) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, blob);
            // The image goes in as PNG bytes. posFolder must be a valid index into
            // MessageUtil.TYPE_FOLDER.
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
