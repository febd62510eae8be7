/*
 * Returns on a null intent and otherwise only writes a debug log line; it takes no other action.
 */
package fakecall.app.com.fakecall.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fakecall.app.com.fakecall.util.Flog;

public class BootReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }


        Flog.d("buildJobScheduler boooot " );
    }
}
