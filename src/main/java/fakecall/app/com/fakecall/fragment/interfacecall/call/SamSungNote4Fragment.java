/*
 * Shows a fake incoming-call screen in a Samsung Note 4 style, where answering and ending are taps
 * on two frames instead of a drag. init reads the caller's details from the model held by
 * FakeCallActivity, marks the call as running, sets the avatar, starts ring and vibration, and
 * schedules a one-minute missed-call timeout. Touch listeners only swap between pressed and
 * default visuals, while onClick performs the action. The running flag is cleared in onDestroy
 * rather than in release, so ending through cancelCall leaves it set until the fragment is
 * destroyed.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.call;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.interfaceapp.OnAnswerCallListener;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;

public class SamSungNote4Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private AppCompatImageView ivAvatar;
    private MyTextView tvName, tvPhone;
    private View viewEndDefault, viewEndPress, viewCallDefault, viewCallPress, viewArrow;
    private View flAnswer, flEndCall;
    private Runnable runnable;
    private Handler handler;
    private AppCompatImageView ivArrowRight;
    private AppCompatImageView ivArrowLeft;
    private AppCompatImageView btnIncoming;

    private ModelFakeCall model;
    private Vibrator vibrator;
    private MediaPlayer media;
    private OnAnswerCallListener mListenerAnswer;
    private ContentResolver mContentResolver;
    private SharedPreferences mSharePrefer;

    public static SamSungNote4Fragment newInstance() {
        SamSungNote4Fragment fragment = new SamSungNote4Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnAnswerCallListener, because answering passes it to
        // okCall. Any other context throws at attach time.
        if (context instanceof OnAnswerCallListener) {
            mListenerAnswer = (OnAnswerCallListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ss_note4, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void init() {
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatar);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        viewCallDefault = findViewById(R.id.viewCallDefault);
        viewCallPress = findViewById(R.id.viewCallPress);
        viewEndDefault = findViewById(R.id.viewEndDefault);
        viewEndPress = findViewById(R.id.viewEndPress);
        flAnswer = findViewById(R.id.flAnswer);
        flEndCall = findViewById(R.id.flEndCall);
        viewArrow = findViewById(R.id.viewArrow);
        ivArrowRight = (AppCompatImageView) findViewById(R.id.ivArrowRight);
        ivArrowLeft = (AppCompatImageView) findViewById(R.id.ivArrowLeft);
        btnIncoming = (AppCompatImageView) findViewById(R.id.btn_incoming);

        // These lines assume the activity is a FakeCallActivity and that the fragment is attached,
        // because both casts and getActivity() are used directly.
        mContentResolver = getActivity().getContentResolver();
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        model = ((FakeCallActivity) getActivity()).getModel();
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);
        tvName.setText(model.name);
        tvPhone.setText(model.number);
        // A contact URI is set directly. Other URIs are decoded asynchronously and delivered to
        // onLoadBitmapSuccess, and a null avatar keeps the layout default.
        if (model.avatar != null) {
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }
        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);

        handler = new Handler();
        // If neither frame is tapped within the delay, the call is logged as missed and the screen
        // closes.
        runnable = new Runnable() {
            @Override
            public void run() {
                cancelCall();
            }
        };
        // Both branches of onClick remove this callback before acting, so a
        // missed call is not logged after a tap.
        handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);
        // The fragment itself is the click listener, and onClick tells the two frames apart by
        // view id.
        flAnswer.setOnClickListener(this);
        flEndCall.setOnClickListener(this);

        // These calls set up the two arrow images and the incoming icon with their animated
        // drawables. The returned values are not kept.
        InterfaceCallUtil.animationArrow(ivArrowRight, R.drawable.spin_animation_right_ss_note_4);
        InterfaceCallUtil.animationArrow(ivArrowLeft, R.drawable.spin_animation_left_ss_note_4);
        InterfaceCallUtil.animationArrow(btnIncoming, R.drawable.ic_incoming_anim);
        handleTouch();
    }

    /**
     * On DOWN, each listener hides the default look and the shared arrow and shows the pressed
     * look, and UP restores them. Returning false lets the view keep handling the gesture, so the
     * tap still reaches onClick.
     */
    private void handleTouch() {
        flAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewCallDefault.setVisibility(View.INVISIBLE);
                        viewArrow.setVisibility(View.INVISIBLE);
                        viewCallPress.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        viewCallDefault.setVisibility(View.VISIBLE);
                        viewArrow.setVisibility(View.VISIBLE);
                        viewCallPress.setVisibility(View.INVISIBLE);
                        break;

                }
                return false;
            }
        });
        flEndCall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewEndDefault.setVisibility(View.INVISIBLE);
                        viewArrow.setVisibility(View.INVISIBLE);
                        viewEndPress.setVisibility(View.VISIBLE);

                        break;
                    case MotionEvent.ACTION_UP:
                        viewEndDefault.setVisibility(View.VISIBLE);
                        viewArrow.setVisibility(View.VISIBLE);
                        viewEndPress.setVisibility(View.INVISIBLE);

                        break;

                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the id switch. Taps on views other than the two frames fall
        // through with no action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flAnswer:
                // Answering stops the timeout and hands off to okCall without calling release, so
                // the activity is not finished here.
                handler.removeCallbacks(runnable);
                InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_note4.png");
                break;
            case R.id.flEndCall:
                handler.removeCallbacks(runnable);
                cancelCall();
                break;
        }
    }

    /**
     * Writes a zero-duration MISSED_TYPE call-log entry for the number, notifies with the name and
     * number, and then releases. A tap on end is therefore recorded the same way as a timeout.
     */
    public void cancelCall() {
        Flog.d("CANNCELCALL " + getActivity());
        CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
        CallUtil.pushNotifi(getActivity(), model.name, model.number);
        release();
    }

    /**
     * This method stops the player and vibration when present, and finishes the activity only
     * while the fragment is attached. It does not touch the running flag.
     */
    public void release() {

        if (media != null) {
            media.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The timeout is cancelled before teardown so it cannot run on a destroyed fragment. Only this
     * path clears the running flag.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, false);
        release();
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
