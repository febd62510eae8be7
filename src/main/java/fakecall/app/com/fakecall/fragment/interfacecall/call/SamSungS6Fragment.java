/*
 * Shows a full-screen incoming call with a round avatar and separate accept and decline images,
 * ringing and vibrating as set in the host FakeCallActivity's ModelFakeCall. init() marks the call
 * as running in shared preferences, fills name, number and avatar, starts vibration, ringtone and
 * the incoming-icon animation, and posts a one-minute timeout. Accepting cancels the timeout and
 * hands player, vibrator and the host's OnAnswerCallListener to InterfaceCallUtil.okCall.
 * Declining or timing out runs cancelCall(), which logs a missed call, notifies and calls
 * release(). The running flag is cleared only in onDestroy, not in release().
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
import android.view.View;
import android.view.ViewGroup;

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

public class SamSungS6Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

    private CircleImageView ivAvatar;
    private MyTextView tvName;
    private MyTextView tvPhone;
    /**
     * Taken from the host in init(); supplies name, number, ring, vibrate and avatar.
     */
    private ModelFakeCall model;
    private Vibrator vibrator;
    private MediaPlayer media;
    private SharedPreferences mSharePrefer;
    private ContentResolver mContentResolver;
    private AppCompatImageView btnIncoming;
    /**
     * handler and runnable hold the missed-call timeout; both buttons and onDestroy remove it.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * Set in onAttach and passed to okCall when the call is accepted.
     */
    private OnAnswerCallListener mListenerAnswer;
    /**
     * Creates the fragment with no arguments; call data is read from the host's model in init().
     */
    public static SamSungS6Fragment newInstance() {
        SamSungS6Fragment fragment = new SamSungS6Fragment();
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
        View view=inflater.inflate(R.layout.fragment_ss_s6,container,false);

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
        model = ((FakeCallActivity) getActivity()).getModel();
        mContentResolver = getActivity().getContentResolver();
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer,true);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatarCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);

        // The fragment handles both clicks itself and tells them apart by id in onClick.
        findViewById(R.id.ivOkCall).setOnClickListener(this);
        findViewById(R.id.ivCancelCall).setOnClickListener(this);

        tvName.setText(model.name);
        tvPhone.setText(model.number);
        // Only a null avatar is skipped. Contact URIs are set directly; other URIs load
        // asynchronously and reach onLoadBitmapSuccess.
        if (model.avatar != null) {
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);
        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        btnIncoming = (AppCompatImageView) findViewById(R.id.btn_incoming);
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
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivCancelCall:
                // The timeout is removed before cancelCall() so it cannot log a second missed call
                // later.
                handler.removeCallbacks(runnable);
                cancelCall();
                break;
            case R.id.ivOkCall:
                // Removing the timeout before answering stops it from ending the call as missed
                // after it was accepted.
                handler.removeCallbacks(runnable);
                InterfaceCallUtil.okCall(media,vibrator,mListenerAnswer,"coming_call_gs6.png");
                break;


        }
    }


    /**
     * Logs the number as a missed call with duration 0 and notifies with name and number, then
     * releases. Reached from the decline image and from the timeout.
     */
    public void cancelCall() {
        Flog.d("CANNCELCALL " + getActivity());
        CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
        CallUtil.pushNotifi(getActivity(), model.name, model.number);

        release();
    }

    /**
     * Frees the player, stops vibration and finishes the host while still attached. The running
     * flag is cleared in onDestroy instead of here.
     */
    public void release() {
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
     * Removes the timeout and clears the running flag before releasing, so the flag is reset
     * however the screen closes.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer,false);
        release();

    }

    /**
     * Called back by the gallery avatar load; a null bitmap leaves the round avatar unchanged.
     */
    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }

    }


}
