/*
 * Title-less dialog showing a given layout; the no-title feature is requested before
 * setContentView, as Android requires.
 */
package fakecall.app.com.fakecall.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;

public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int resId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(resId);
    }

}
