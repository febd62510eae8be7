/*
 * Shows a full-screen incoming call whose answer and decline buttons swap between default and
 * pressed views, ringing and vibrating as set in the host FakeCallActivity's ModelFakeCall. init()
 * marks the call as running in shared preferences, binds views, shows name, number and avatar,
 * starts the arrow and incoming-icon animations and posts a one-minute timeout. Answering cancels
 * the timeout and hands player, vibrator and the host's OnAnswerCallListener to
 * InterfaceCallUtil.okCall. Declining or timing out runs cancelCall(), which logs a missed call,
 * notifies and calls release() to stop sound and vibration and finish the host.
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

public class SamSungS5Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

    private AppCompatImageView ivAvatar;
    /**
     * Clickable answer and decline areas; their touch listeners drive the default and pressed
     * views below.
     */
    private View flAnswer;
    private View flEndCall;
    private MyTextView tvName;
    private MyTextView tvPhone;
    /**
     * Taken from the host in init(); supplies name, number, ring, vibrate and avatar.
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
     * Together with handler this is the missed-call timeout; each button path and onDestroy remove
     * it.
     */
    private Runnable runnable;
    private Handler handler;
    private AppCompatImageView btnIncoming;
    private AppCompatImageView ivArrowLeft;
    private AppCompatImageView ivArrowRight;
    /**
     * Shared by both buttons: hidden while either one is held and shown again on release.
     */
    private View viewArrow;
    private View viewCallDefault;
    private View viewCallPress;
    private View viewEndDefault;
    private View viewEndPress;

    /**
     * Set in onAttach and passed to okCall when the call is answered.
     */
    private OnAnswerCallListener mListenerAnswer;
    /**
     * Creates the fragment with no arguments; call data comes from the host's model in init().
     */
    public static SamSungS5Fragment newInstance() {
        SamSungS5Fragment fragment = new SamSungS5Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Throws a RuntimeException if the host cannot receive the answer callback, so onClick never
     * runs without mListenerAnswer.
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
        View view=inflater.inflate(R.layout.fragment_ss_s5,container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Casts getActivity() to FakeCallActivity, so the fragment must be attached to that activity
     * here.
     */
    @Override
    public void init() {
        mContentResolver = getActivity().getContentResolver();
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        model = ((FakeCallActivity) getActivity()).getModel();
        // release() sets the running flag back to false when the call ends.
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer,true);
        viewCallDefault=findViewById(R.id.viewCallDefault);
        viewCallPress=findViewById(R.id.viewCallPress);
        viewEndDefault=findViewById(R.id.viewEndDefault);
        viewEndPress=findViewById(R.id.viewEndPress);
        viewArrow=findViewById(R.id.viewArrow);
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        ivArrowRight = (AppCompatImageView) findViewById(R.id.ivArrowRight);
        ivArrowLeft = (AppCompatImageView) findViewById(R.id.ivArrowLeft);
        btnIncoming = (AppCompatImageView) findViewById(R.id.btn_incoming);
        flAnswer = findViewById(R.id.flAnswer);
        flEndCall = findViewById(R.id.flEndCall);

        // The fragment is the click listener for both areas and tells them apart by id in onClick.
        flAnswer.setOnClickListener(this);
        flEndCall.setOnClickListener(this);

        tvName.setText(model.name);
        tvPhone.setText(model.number);
        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);
        // Only null skips the avatar, so any other string is parsed as a URI. Contact URIs are set
        // directly; anything else loads asynchronously into onLoadBitmapSuccess.
        if (model.avatar != null) {
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }
        InterfaceCallUtil.animationArrow(ivArrowRight, R.drawable.spin_animation_right_ss_note_4);
        InterfaceCallUtil.animationArrow(ivArrowLeft, R.drawable.spin_animation_left_ss_note_4);
        InterfaceCallUtil.animationArrow(btnIncoming, R.drawable.ic_incoming_anim);
        handler=new Handler();
        runnable=new Runnable() {
            @Override
            public void run() {
                cancelCall();
            }
        };
        // An unanswered call ends as missed after one minute
        handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);

        // Touch listeners are attached after the timeout is posted; they only change visibility
        // and do not affect the timeout.
        handleTouch();
    }

    /**
     * Gives press feedback only; answer and decline actions arrive through onClick.
     */
    private void handleTouch(){
        flAnswer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the pressed view replaces the default view and the arrows hide;
                // ACTION_UP restores them. Other actions, such as a cancelled gesture, leave the
                // views as they are.
                switch (event.getAction()){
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
                // Returning false keeps the event unconsumed so the view's own click handling
                // still fires onClick.
                return false;
            }
        });
        flEndCall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.flAnswer:
                // Removing the timeout before answering keeps it from later logging a missed call
                // and finishing the activity mid-call.
                handler.removeCallbacks(runnable);
                InterfaceCallUtil.okCall(media,vibrator,mListenerAnswer,"coming_call_gs5.png");
                break;
            case R.id.flEndCall:
                handler.removeCallbacks(runnable);
                cancelCall();
                break;
        }
    }

    /**
     * Records the number as a missed call with duration 0 and notifies with name and number, then
     * releases. Reached from the decline button and from the timeout.
     */
    public void cancelCall() {
        Flog.d("CANNCELCALL " + getActivity());
        CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
        CallUtil.pushNotifi(getActivity(), model.name, model.number);
        release();
    }

    /**
     * Clears the running flag, frees the player and stops vibration. It finishes the host only
     * while attached, because getActivity() is null after detach.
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
     * Removes the timeout so it cannot run on a destroyed fragment, then releases, covering a
     * screen closed with neither answer nor decline.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
        release();

    }

    /**
     * Called back by the gallery avatar load; a null bitmap keeps the current avatar.
     */
    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }

    }


}
