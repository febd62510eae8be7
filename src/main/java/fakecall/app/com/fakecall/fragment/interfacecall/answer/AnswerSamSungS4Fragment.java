/*
 * Shows the answered-call screen for one phone style. It reads the call model from the host
 * FakeCallActivity, fills in the name, number and avatar, starts the chosen voice, and ticks a
 * talk-time counter every second. init() performs all setup and starts the ticking. Both the
 * end-call view and the timer limit route to endTalkTime(), which releases the player, cancels the
 * ticks and finishes the activity. Avatars that are not contact URIs load asynchronously and
 * arrive in onLoadBitmapSuccess.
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

public class AnswerSamSungS4Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private ModelFakeCall model;
    private AppCompatImageView ivAvatar;
    private View ivEndTalkTime;
    private MyTextView tvName;
    private MyTextView tvPhone;
    private MyTextView tvTalkTime;
    private MediaPlayer media;
    /**
     * Seconds since answering; the timer adds one per tick from 0, and the end-call click logs
     * this value as the duration.
     */
    private int count;
    private Handler handler;
    /**
     * Null before handleTalkTime(); endTalkTime() and onDestroy() therefore test it before
     * removing callbacks.
     */
    private Runnable runable;

    /**
     * Carries no arguments; the data source is the host activity, read in init().
     */
    public static AnswerSamSungS4Fragment newInstance() {
        AnswerSamSungS4Fragment fragment = new AnswerSamSungS4Fragment();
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
        View view = inflater.inflate(R.layout.fragment_answer_ss_s4, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        media = new MediaPlayer();
        // The host must be FakeCallActivity or this cast throws ClassCastException.
        model = ((FakeCallActivity) getActivity()).getModel();
        // This layout's end control and avatar use different view ids from the other answer
        // screens.
        ivEndTalkTime = findViewById(R.id.viewEndTalkTime);
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        ivEndTalkTime.setOnClickListener(this);
        tvName.setText(model.name);
        tvPhone.setText(model.number);
        if (model.avatar != null) {
            // Contact URIs go straight to the view; other URIs are decoded off the UI path and
            // returned to onLoadBitmapSuccess.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }
        // Playback is skipped when the voice matches the localized "none" resource string.
        if (!model.voice.equals(getString(R.string.none))) {
            InterfaceCallUtil.playVoice(media, model.voice);
        }
        handleTalkTime();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.viewEndTalkTime:
                Flog.d("VAOOOOOOOO ");
                // Only a click records a call-log entry; an automatic end at talkTime does not.
                InterfaceCallUtil.insertCallLog(getActivity(), model.number, count);
                endTalkTime();
                break;
        }
    }

    private void handleTalkTime() {
        handler = new Handler();
        runable = new Runnable() {
            @Override
            public void run() {
                count++;
                tvTalkTime.setText(CallUtil.convertSecondsToHMmSs(count));
                // Queuing the next tick first lets endTalkTime()'s removeCallbacks() cancel it, so
                // the loop stops cleanly at the limit.
                handler.postDelayed(this, 1000);
                // talkTime 0 means run until hangup; talkTime 45 ends the call on the 45th tick,
                // when count reaches 45.
                if (model.talkTime != 0 && count >= model.talkTime) {
                    Flog.d("HANNNNNNALK " + model.talkTime);
                    endTalkTime();
                }
            }
        };
        handler.postDelayed(runable, 1000);
    }

    /**
     * Reached from both the click and the timer; finish() destroys the fragment, and onDestroy()
     * then repeats the cleanup.
     */
    public void endTalkTime() {
        if (media != null) {
            media.release();
        }
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        // The null check covers a fragment that has already been detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ensures no tick runs after destruction when the screen closes without the end button.
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        if (media != null) {
            media.release();
        }
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        // Ignores a null bitmap and keeps the current image.
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
