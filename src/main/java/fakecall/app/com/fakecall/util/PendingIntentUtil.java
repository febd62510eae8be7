/*
 * Wraps an intent in a broadcast PendingIntent; the same request code with an equal intent returns
 * the existing one.
 */
package fakecall.app.com.fakecall.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentUtil {
    public static PendingIntent createPendingIntent(Context context, Intent intent, int requestCode) {
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }
}
