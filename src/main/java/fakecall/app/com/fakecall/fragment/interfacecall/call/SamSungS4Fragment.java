/*
 * Shows a full-screen incoming call with blue answer and red decline circles, ringing and
 * vibrating as set in the ModelFakeCall held by the host FakeCallActivity. init() reads the model,
 * marks a call as running in shared preferences, binds the views, starts sound, vibration and
 * arrow animations, and posts a one-minute timeout. Answering passes the ringtone player and
 * vibrator to InterfaceCallUtil.okCall together with the host's OnAnswerCallListener. Declining or
 * timing out goes through cancelCall(), which logs a missed call, posts a notification and then
 * runs release(). Each button path removes the pending timeout first.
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
import fakecall.app.com.fakecall.util.StaticUtil;

public class SamSungS4Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

    /**
     * Each colour has a pair of views that handleTouch() swaps on press and release to show a
     * pressed state.
     */
    private View ivCircleBlue1;
    private View ivCircleBlue2;
    private View ivCircleRed1;
    private View ivCircleRed2;
    private AppCompatImageView ivArrowRight;
    private AppCompatImageView ivArrowLeft;
    private AppCompatImageView ivCallAnimation;
    private View viewAnswer;
    private View viewEnd;
    private AppCompatImageView ivAvatar;
    private MyTextView tvName;
    private MyTextView tvPhone;
    /**
     * Taken from the host in init(); the name, number, ring, vibrate and avatar settings all come
     * from here.
     */
    private ModelFakeCall model;
    private Vibrator vibrator;
    /**
     * Started in init() and stopped in release(), which null-checks both before using them.
     */
    private MediaPlayer media;
    private SharedPreferences mSharePrefer;
    private ContentResolver mContentResolver;
    /**
     * runnable and handler make up the missed-call timeout; both button paths and onDestroy remove
     * runnable from handler.
     */
    private Runnable runnable;
    private Handler handler;

    /**
     * Set in onAttach from the host activity and handed to okCall when the user answers.
     */
    private OnAnswerCallListener mListenerAnswer;
    /**
     * Creates the fragment with no arguments; all call data comes from the host's model in init().
     */
    public static SamSungS4Fragment newInstance() {
        SamSungS4Fragment fragment = new SamSungS4Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Throws a RuntimeException at attach time when the host cannot take the answer callback, so
     * onClick never runs without mListenerAnswer.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        View view=inflater.inflate(R.layout.fragment_ss_s4,container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Casts getActivity() to FakeCallActivity, so the fragment must be attached to that activity
     * when this runs.
     */
    @Override
    public void init() {
        mContentResolver = getActivity().getContentResolver();
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        model = ((FakeCallActivity) getActivity()).getModel();
        // release() sets the running flag back to false when the call ends.
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer,true);

        ivCircleBlue1 = findViewById(R.id.ivCircleBlue1);
        ivCircleBlue2 = findViewById(R.id.ivCircleBlue2);

        ivCircleRed1 = findViewById(R.id.ivCircleRed1);
        ivCircleRed2 = findViewById(R.id.ivCircleRed2);
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
        ivCallAnimation = (AppCompatImageView) findViewById(R.id.ivCallAnimation);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        ivArrowRight = (AppCompatImageView) findViewById(R.id.ivArrowRight);
        ivArrowLeft = (AppCompatImageView) findViewById(R.id.ivArrowLeft);
        viewAnswer = findViewById(R.id.flAnswer);
        viewEnd = findViewById(R.id.flEndCall);

        // The fragment itself is the click listener, and onClick dispatches on the view id.
        viewAnswer.setOnClickListener(this);
        viewEnd.setOnClickListener(this);

        tvName.setText(model.name);
        tvPhone.setText(model.number);
        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);
        // A non-null, non-empty avatar is shown through existAvatar(true). Contact URIs are set
        // directly; any other URI is loaded asynchronously and arrives in onLoadBitmapSuccess.
        // Without an avatar, the animated call drawable is shown in its place.
        if ((model.avatar != null) && !model.avatar.isEmpty()) {
            existAvatar(true);
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        } else {
            existAvatar(false);
            InterfaceCallUtil.animationArrow(ivCallAnimation, R.drawable.animation_call_s4);
        }
        handleTouch();
        InterfaceCallUtil.animationArrow(ivArrowRight, R.drawable.spin_animation_right_ss_note_4);
        InterfaceCallUtil.animationArrow(ivArrowLeft, R.drawable.spin_animation_left_ss_note_4);

        handler=new Handler();
        runnable=new Runnable() {
            @Override
            public void run() {
                cancelCall();
            }
        };

        // An unanswered call ends as missed after one minute
        handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);
    }

    /**
     * Switches between the avatar and the call animation, which share one spot. With an avatar,
     * the view is sized to a square of half StaticUtil.WITH; a value of 1080 would give 540 by
     * 540.
     */
    public void existAvatar(boolean check){
        if (check){
            ivAvatar.setVisibility(View.VISIBLE);
            ivAvatar.getLayoutParams().width = StaticUtil.WITH / 2;
            ivAvatar.getLayoutParams().height = StaticUtil.WITH / 2;
            ivCallAnimation.setVisibility(View.INVISIBLE);
        }else {
            ivAvatar.setVisibility(View.INVISIBLE);
            ivCallAnimation.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Gives visual press feedback only; the answer and decline actions themselves come through
     * onClick.
     */
    private void handleTouch(){
        viewAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Flog.d("SAMSSUNGS44 "+event.getAction() );
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ivCircleBlue1.setVisibility(View.VISIBLE);
                        ivCircleBlue2.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ivCircleBlue1.setVisibility(View.INVISIBLE);
                        ivCircleBlue2.setVisibility(View.VISIBLE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view still performs its
                // click and onClick runs.
                return false;
            }
        });
        viewEnd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Flog.d("SAMSSUNGS44 "+event.getAction() );
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ivCircleRed1.setVisibility(View.VISIBLE);
                        ivCircleRed2.setVisibility(View.INVISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ivCircleRed1.setVisibility(View.INVISIBLE);
                        ivCircleRed2.setVisibility(View.VISIBLE);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flAnswer:
                // Removing the timeout first stops it from later logging a missed call and
                // finishing the activity after the call was answered.
                handler.removeCallbacks(runnable);
                InterfaceCallUtil.okCall(media,vibrator,mListenerAnswer,"coming_call_gs4.png");
                break;
            case R.id.flEndCall:
                handler.removeCallbacks(runnable);
                cancelCall();
                break;
        }
    }

    /**
     * Logs the number as a missed call with duration 0 and posts a notification with the name and
     * number before releasing. Reached from the decline button and from the timeout.
     */
    public void cancelCall() {
        Flog.d("CANNCELCALL " + getActivity());
        CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
        CallUtil.pushNotifi(getActivity(), model.name, model.number);

        release();
    }

    /**
     * Clears the running flag, frees the player, stops vibration and finishes the host. It only
     * finishes the host while the fragment is still attached, because getActivity() returns null
     * after detach.
     */
    private void release() {
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer,false);
        if (media != null) {
            media.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (getActivity()!=null){
            getActivity().finish();
        }
    }

    /**
     * Removes the timeout so it cannot run against a destroyed fragment, then releases, which also
     * covers a screen closed without answer or decline.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
        release();

    }

    /**
     * Called back by the gallery avatar load; a null bitmap leaves the avatar view as it was.
     */
    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }

    }


}
