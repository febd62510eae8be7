/*
 * Shows the given text in a short Android toast. It is one stateless static helper.
 */
package fakecall.app.com.fakecall.customview;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showContent(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
