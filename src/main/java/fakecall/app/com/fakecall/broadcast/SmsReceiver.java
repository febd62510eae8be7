/*
 * Receives broadcasts but takes no action, since onReceive has an empty body.
 */
package fakecall.app.com.fakecall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
