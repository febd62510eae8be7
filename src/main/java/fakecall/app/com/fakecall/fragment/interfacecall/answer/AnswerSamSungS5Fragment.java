/*
 * Shows the answered-call screen for one phone style. It loads the call model from
 * FakeCallActivity, displays the caller's name, number and avatar, plays the selected voice, and
 * shows talk time that advances each second. init() does the setup and starts the timer. A press
 * on the end button or the timer hitting talkTime calls endTalkTime(), which frees the player,
 * halts the timer and finishes the activity. Gallery avatars come back later through
 * onLoadBitmapSuccess.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.answer;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;

public class AnswerSamSungS5Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private ModelFakeCall model;
    private AppCompatImageView ivAvatar;
    private View ivEndTalkTime;
    private MyTextView tvName;
    private MyTextView tvPhone;
    private MyTextView tvTalkTime;
    private MediaPlayer media;
    /**
     * Talk time in seconds, 0 at answer and incremented by each tick; the end button passes it to
     * the call log as the duration.
     */
    private int count;
    private Handler handler;
    /**
     * Null until handleTalkTime() creates it, so cleanup code checks it first.
     */
    private Runnable runable;


    /**
     * Sets no arguments; call details come from the host activity during init().
     */
    public static AnswerSamSungS5Fragment newInstance() {
        AnswerSamSungS5Fragment fragment = new AnswerSamSungS5Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_ss_s5, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivEndTalkTime:
                // The call-log entry is written only on this button path, not when the timer ends
                // the call.
                InterfaceCallUtil.insertCallLog(getActivity(), model.number, count);
                endTalkTime();
                break;
        }
    }

    @Override
    public void init() {
        media = new MediaPlayer();
        // Assumes FakeCallActivity as host; otherwise the cast throws.
        model = ((FakeCallActivity) getActivity()).getModel();
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatar);
        ivEndTalkTime = findViewById(R.id.ivEndTalkTime);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        ivEndTalkTime.setOnClickListener(this);
        tvName.setText(model.name);
        tvPhone.setText(model.number);
        if (model.avatar != null) {
            // Contact URIs display immediately; other URIs are loaded asynchronously, with this
            // fragment receiving the result.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }
        // The "no voice" choice is recognized by matching the localized text of R.string.none.
        if (!model.voice.equals(getString(R.string.none))) {
            InterfaceCallUtil.playVoice(media, model.voice);
        }
        handleTalkTime();
    }

    private void handleTalkTime() {
        handler = new Handler();
        runable = new Runnable() {
            @Override
            public void run() {
                count++;
                tvTalkTime.setText(CallUtil.convertSecondsToHMmSs(count));
                // Posting the next tick before the limit check lets endTalkTime() remove it,
                // ending the loop.
                handler.postDelayed(this, 1000);
                // Zero talkTime means no auto-end; with talkTime 5, count hits 5 on the fifth tick
                // and the call ends.
                if (model.talkTime != 0 && count >= model.talkTime) {
                    Flog.d("HANNNNNNALK " + model.talkTime);
                    endTalkTime();
                }
            }
        };
        handler.postDelayed(runable, 1000);
    }

    /**
     * Shared by the button and the timer; finish() leads to onDestroy(), which runs the same
     * release and removal again.
     */
    public void endTalkTime() {
        if (media != null) {
            media.release();
        }
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        // Prevents a NullPointerException when the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticking if the fragment is destroyed before the end button is pressed.
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        if (media != null) {
            media.release();
        }
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        // A null bitmap leaves the avatar unchanged.
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
