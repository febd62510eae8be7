/*
 * Shows a simulated incoming-call screen whose caller name, number and optional avatar come from
 * the host FakeCallActivity's model, while it plays the ring and vibration and slides two arrow
 * hints. init wires the views, starts the arrow animations through hanleAnimation, sets a
 * call-running flag in shared preferences, and posts a one-minute timeout. From there, answering
 * passes the player and vibrator to InterfaceCallUtil.okCall. Ending, or the timeout, runs
 * cancelCall, which writes a missed call to the call log, notifies, and calls release. onDestroy
 * removes the timeout and also calls release, which clears the flag, stops ring and vibration and
 * finishes the host.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.call;

import android.annotation.SuppressLint;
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
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class SamSungS8Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    /**
     * Ring player from playRing; release checks for null before releasing it.
     */
    private MediaPlayer media;
    private Vibrator vibrator;
    /**
     * Host activity, captured in onAttach and used by okCall when the call is answered.
     */
    private OnAnswerCallListener mListenerAnswer;
    /**
     * viewCircleAnswer and viewCircleEnd are highlight overlays, made visible only while the
     * matching button is pressed.
     */
    private View viewOk, viewEnd, viewCircleAnswer, viewCircleEnd;
    private MyTextView tvName, tvPhone;
    /**
     * A CircleImageView, so the avatar is drawn cropped to a circle whether it comes from a URI or
     * from a decoded bitmap.
     */
    private CircleImageView ivAvatar;
    private ContentResolver mContentResolver;
    private SharedPreferences mSharePrefer;
    /**
     * Handler and runnable form the unanswered-call timeout; keeping the runnable instance lets
     * removeCallbacks cancel exactly that post.
     */
    private Handler handler;
    private ModelFakeCall model;
    private Runnable runnable;
    private AppCompatImageView ivArrowLeft, ivArrowRight, btnIncoming;
    /**
     * On-screen x positions of the two arrows, written by the layout listeners in hanleAnimation
     * and used as the base of the slide animations.
     */
    private int xArrowRight, xArrowLeft;

    public static SamSungS8Fragment newInstance() {
        SamSungS8Fragment fragment = new SamSungS8Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The answer path in onClick needs this listener, so a host without it fails here at
        // attach time.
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
        View view = inflater.inflate(R.layout.fragment_ss_s8, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        // The host must also be a FakeCallActivity, since the call data is read from it; init
        // needs the fragment attached.
        model = ((FakeCallActivity) getActivity()).getModel();
        Flog.d("DKKMMMMM " + model.ring + " " + model.name);
        mContentResolver = getActivity().getContentResolver();
        // The call-running flag set below and cleared in release lives in this private preferences
        // file.
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        //init views
        viewCircleAnswer = findViewById(R.id.ivCircleBlue);
        viewCircleEnd = findViewById(R.id.ivCircleRed);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatarCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        // Clicks go to onClick; hanldeTouch later adds touch listeners that only toggle the
        // highlight circles.
        viewOk = findViewById(R.id.viewOkCall);
        viewOk.setOnClickListener(this);
        viewEnd = findViewById(R.id.viewEndCall);
        viewEnd.setOnClickListener(this);
        ivArrowRight = (AppCompatImageView) findViewById(R.id.ivArrowRight);
        ivArrowLeft = (AppCompatImageView) findViewById(R.id.ivArrowLeft);
        //handle animation arrow
        hanleAnimation();
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);
        tvName.setText(model.name);
        tvPhone.setText(model.number);
        // Avatar is optional. A URI accepted by checkUriContact is set directly; any other is
        // decoded by hanleAvatarFromGallery and delivered to onLoadBitmapSuccess.
        if (model.avatar != null) {
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }

        // model.ring and model.vibrate select what plays; the returned objects are kept for
        // release to stop.
        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);
        Flog.d("MODELS& " + model.ring);
        handler = new Handler();
        // The timeout ends the call exactly as the end button does.
        runnable = new Runnable() {
            @Override
            public void run() {
                cancelCall();
            }
        };
        // unanswered call is cancelled after one minute
        handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);
        hanldeTouch();
    }

    /**
     * Both global-layout listeners are registered on the right arrow's observer, and each records
     * one arrow's on-screen x position. Each removes itself after its first call, so it runs only
     * once. The two TranslateAnimations are built from the xArrowRight and xArrowLeft values held
     * when these lines run, as horizontal offsets from each arrow's laid-out position. Example:
     * with xArrowRight at 300, the right arrow moves from offset 200 to 300 over 500 ms and then
     * restarts. The left arrow moves from xArrowLeft + 100 back to xArrowLeft, which gives the
     * mirrored direction.
     */
    private void hanleAnimation() {
        ViewTreeObserver vtoCall = ivArrowRight.getViewTreeObserver();
        vtoCall.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                ivArrowRight.getLocationOnScreen(location);
                xArrowRight = location[0];
                ivArrowRight.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        vtoCall.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                ivArrowLeft.getLocationOnScreen(location);
                xArrowLeft = location[0];
                ivArrowLeft.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        TranslateAnimation animation1 = new TranslateAnimation(xArrowRight - 100, xArrowRight, 0, 0);
        animation1.setDuration(500L);
        // INFINITE with RESTART makes each arrow jump back to its start offset and slide again
        // until the view is gone.
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setRepeatMode(Animation.RESTART);
        ivArrowRight.startAnimation(animation1);
        TranslateAnimation animation2 = new TranslateAnimation(xArrowLeft + 100, xArrowLeft, 0, 0);
        animation2.setDuration(500L);
        animation2.setRepeatCount(Animation.INFINITE);
        animation2.setRepeatMode(Animation.RESTART);
        ivArrowLeft.startAnimation(animation2);
    }

    /**
     * Returning false leaves each event unconsumed, so the button's click handling still runs and
     * onClick fires after ACTION_UP. Only ACTION_DOWN and ACTION_UP change the circle's
     * visibility.
     */
    private void hanldeTouch() {
        viewOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewCircleAnswer.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        viewCircleAnswer.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });
        viewEnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewCircleEnd.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        viewCircleEnd.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Both branches cancel the pending timeout first, so the runnable cannot call cancelCall after
     * the user has chosen. Answering does not release anything here; the player, the vibrator and
     * an image name are handed to okCall.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.viewEndCall:
                handler.removeCallbacks(runnable);
                cancelCall();
                break;
            case R.id.viewOkCall:
                handler.removeCallbacks(runnable);
                InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_gs8.png");
                break;
        }
    }

    /**
     * Logs a missed-type call-log entry with duration 0 for model.number, posts a notification
     * with name and number, then calls release.
     */
    public void cancelCall() {
        Flog.d("CANNCELCALL " + getActivity());
        CallUtil.insertCallLog(mContentResolver, model.number
                , 0, CallLog.Calls.MISSED_TYPE);
        CallUtil.pushNotifi(getActivity(), model.name, model.number);
        release();
    }

    /**
     * Clears the call-running flag, releases the ring player, cancels vibration and finishes the
     * host activity.
     */
    public void release() {
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, false);
        if (media != null) {
            media.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        // getActivity returns null after detach, in which case finish is skipped.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removing the timeout before release keeps a pending cancelCall from logging a missed
        // call once the screen is being destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
        release();
    }

    /**
     * Receives the gallery image requested in init; a null bitmap keeps the current avatar.
     */
    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
