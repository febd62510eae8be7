/*
 * A text view that passes its context and XML attributes straight to AppCompatTextView and adds no
 * behaviour of its own.
 */
package fakecall.app.com.fakecall.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
