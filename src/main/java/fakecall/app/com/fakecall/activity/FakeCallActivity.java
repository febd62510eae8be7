/*
 * Shows a simulated incoming-call screen that mimics a chosen phone style, then swaps it for that
 * style's in-call screen when an answer is reported. onCreate sets the layout, reads a
 * JSON-encoded ModelFakeCall from the launching intent, maps its posInterface through
 * InterfaceCallUtil.LIST_INTERFACE to a style key, and places the matching call fragment in
 * main_container_call. The same key, passed back through onAnswerCallListener, picks the answer
 * fragment. The window is set to wake the screen and show over the lock screen, and the back key
 * is ignored while the call is shown.
 */
package fakecall.app.com.fakecall.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerAndroidVersion6Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerAsusFragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerIphoneVersion10Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerLGG2Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerMotoGXFragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerSamSungNote4Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerSamSungS4Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerSamSungS5Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerSamSungS6Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerSamSungS8Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.answer.AnswerXiaomi6Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.AndroidVersion6Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.AsusCallFragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.IphoneVersion10Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.LGG2Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.MotoGXFragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.SamSungNote4Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.SamSungS4Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.SamSungS5Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.SamSungS6Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.SamSungS7Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.SamSungS8Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.Xiaomi6Fragment;
import fakecall.app.com.fakecall.interfaceapp.OnAnswerCallListener;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

public class FakeCallActivity extends AppCompatActivity implements OnAnswerCallListener {

    /**
     * Parsed call details; null until init reads an intent, and readable through getModel.
     */
    private ModelFakeCall model;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init places a fragment into
        // main_container_call, which must already exist.
        setContentView(R.layout.activity_fake_call);
        Flog.d("FAKECALLLACCCCC ");
        init();
        wakeScreen();
    }

    /**
     * A wake lock with ACQUIRE_CAUSES_WAKEUP is taken and released at once, which turns the screen
     * on. The window flags then keep it on and let the activity show above, and dismiss, the
     * keyguard while it is visible.
     */
    public void wakeScreen() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        screenLock.acquire();
        screenLock.release();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @SuppressLint("NewApi")
    public void init() {
        Intent intent = getIntent();
        StaticUtil.init(this);
        if (intent != null) {
            // The extra holds the call as a JSON string, and the model's fields are read straight
            // after parsing with no null check.
            String strModel = (String) intent.getSerializableExtra("key_type_alarm");
            model = ModelFakeCall.fromJson(strModel);
            Flog.d("FAKECALLGSON " + model.name + " " + model.number + " " + model.ring);
            // posInterface must be a valid index into LIST_INTERFACE. The entry there is a style
            // key such as "coming_call_gs8.png", which the switch below maps to a fragment.
            String typeInterface = InterfaceCallUtil.LIST_INTERFACE[model.posInterface];
            hanleSelectInterfaceCall(typeInterface);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Left empty so the back key cannot leave the call screen or pop fragments off the back stack.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Each screen replaces the previous one in main_container_call and is recorded on the back
     * stack under its class's simple name.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container_call, fragment).addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void onAnswerCallListener(String type) {
        hanleAnswerCall(type);
    }

    /**
     * Maps a style key to its incoming-call fragment. A key not listed here leaves the container
     * empty, and a null key throws, as a switch on a String does.
     */
    private void hanleSelectInterfaceCall(String type) {
        switch (type) {
            case "coming_call_gs8.png":
                replaceFragment(SamSungS8Fragment.newInstance());
                break;
            case "coming_call_gs7.png":
                replaceFragment(SamSungS7Fragment.newInstance());
                break;
            case "coming_call_gs6.png":
                replaceFragment(SamSungS6Fragment.newInstance());
                break;
            case "coming_call_gs5.png":
                replaceFragment(SamSungS5Fragment.newInstance());
                break;
            case "coming_call_gs4.png":
                replaceFragment(SamSungS4Fragment.newInstance());
                break;
            case "coming_call_xiaomi_60.png":
                replaceFragment(Xiaomi6Fragment.newInstance());
                break;
            case "coming_call_60.png":
                replaceFragment(AndroidVersion6Fragment.newInstance());
                break;
            case "call_iphone10.png":
                replaceFragment(IphoneVersion10Fragment.newInstance());
                break;
            case "coming_call_moto_g.png":
                replaceFragment(MotoGXFragment.newInstance());
                break;

            case "coming_call_asus.png":
                replaceFragment(AsusCallFragment.newInstance());
                break;
            case "coming_call_note4.png":
                replaceFragment(SamSungNote4Fragment.newInstance());
                break;
            case "coming_call_lg_g2.png":
                replaceFragment(LGG2Fragment.newInstance());
                break;

        }
    }

    /**
     * Maps the same style keys to answered-call fragments. "coming_call_gs7.png" has no S7 answer
     * screen of its own and falls through to the S6 one. An unlisted key leaves the incoming
     * screen in place.
     */
    private void hanleAnswerCall(String type) {
        switch (type) {
            case "coming_call_gs7.png":
            case "coming_call_gs6.png":
                replaceFragment(AnswerSamSungS6Fragment.newInstance());
                break;
            case "coming_call_gs5.png":
                replaceFragment(AnswerSamSungS5Fragment.newInstance());
                break;
            case "coming_call_gs4.png":
                replaceFragment(AnswerSamSungS4Fragment.newInstance());
                break;
            case "coming_call_xiaomi_60.png":
                replaceFragment(AnswerXiaomi6Fragment.newInstance());
                break;
            case "coming_call_60.png":
                replaceFragment(AnswerAndroidVersion6Fragment.newInstance());
                break;
            case "call_iphone10.png":
                replaceFragment(AnswerIphoneVersion10Fragment.newInstance());
                break;
            case "coming_call_moto_g.png":
                replaceFragment(AnswerMotoGXFragment.newInstance());
                break;
            case "coming_call_gs8.png":
                replaceFragment(AnswerSamSungS8Fragment.newInstance());
                break;
            case "coming_call_asus.png":
                replaceFragment(AnswerAsusFragment.newInstance());
                break;
            case "coming_call_note4.png":
                replaceFragment(AnswerSamSungNote4Fragment.newInstance());
                break;
            case "coming_call_lg_g2.png":
                replaceFragment(AnswerLGG2Fragment.newInstance());
                break;
        }
    }

    /**
     * Returns null if init found no intent.
     */
    public ModelFakeCall getModel() {
        return model;
    }
}
