/*
 * Shows a second style of incoming-call screen with separate answer and end buttons, using the
 * same model, ring, vibration and one-minute timeout as the other screen. init reads the model
 * from FakeCallActivity, marks a call as running, fills in the name, number and avatar, starts the
 * ring and vibration, and schedules cancelCall. Answering removes the timeout and hands the ring,
 * vibration and listener to InterfaceCallUtil.okCall. Ending the call, or letting the timeout
 * fire, logs a missed call, posts a notification and releases everything, which closes the
 * activity.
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

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.interfaceapp.OnAnswerCallListener;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;

public class LGG2Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {


    /**
     * Set in onAttach, which throws unless the host implements the interface.
     */
    private OnAnswerCallListener mListenerAnswer;
    private AppCompatImageView ivAvatarCall;
    private MyTextView tvName, tvPhone;
    private MediaPlayer media;
    private Vibrator vibrator;
    private ModelFakeCall model;
    private ContentResolver mContentResolver;
    private SharedPreferences mSharePrefer;
    private Handler handler;
    private Runnable runnable;

    public static LGG2Fragment newInstance() {
        LGG2Fragment fragment = new LGG2Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAnswerCallListener) {
            mListenerAnswer = (OnAnswerCallListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lg_g2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        // The activity must be attached and must be a FakeCallActivity, or the cast below fails
        // with a ClassCastException.
        mContentResolver = getActivity().getContentResolver();
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        model = ((FakeCallActivity) getActivity()).getModel();

        // Marks a call as running in shared preferences; release sets the flag back to false.
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);

        ivAvatarCall = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);

        findViewById(R.id.viewAnswer).setOnClickListener(this);
        findViewById(R.id.viewEnd).setOnClickListener(this);

        tvName.setText(model.name);
        tvPhone.setText(model.number);

        // With no avatar the layout's default image stays. A contact URI is set directly; other
        // URIs go to InterfaceCallUtil, with this fragment as the callback.
        if (model.avatar != null) {
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatarCall.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }

        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The timeout path reaches cancelCall without removeCallbacks, because the
                // runnable has already run and nothing is left pending.
                cancelCall();
            }
        };
        // Hang up automatically after one minute without an answer
        handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.viewEnd:
                // Cancels the pending timeout before ending the call by hand.
                handler.removeCallbacks(runnable);
                cancelCall();
                break;
            case R.id.viewAnswer:
                // Removing the timeout first keeps an answered call from being logged as missed a
                // minute later.
                handler.removeCallbacks(runnable);
                InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_lg_g2.png");
                break;
            default:
                break;
        }
    }

    public void cancelCall() {
        // Logs a missed call of duration 0 for the model's number, then notifies before release.
        CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
        CallUtil.pushNotifi(getActivity(), model.name, model.number);
        release();
    }

    private void release() {
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, false);
        // The fields are set only in init, so the null checks cover a teardown before init has
        // run.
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

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs before release here. If cancelCall already ran, release runs a
        // second time.
        handler.removeCallbacks(runnable);
        super.onDestroy();
        release();
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        // A null bitmap leaves the current avatar unchanged.
        if (result != null) {
            ivAvatarCall.setImageBitmap(result);
        }
    }
}
