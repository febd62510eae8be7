/*
 * Declares an activity with no layout or behaviour beyond what AppCompatActivity provides.
 */
package fakecall.app.com.fakecall.activity;

import android.support.v7.app.AppCompatActivity;

public class ComposeSmsActivity extends AppCompatActivity {
}
