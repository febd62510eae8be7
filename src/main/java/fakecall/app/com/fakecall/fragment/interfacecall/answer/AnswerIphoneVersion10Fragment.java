/*
 * Shows the in-call screen of an answered fake call in an iPhone style, with the caller's name, a
 * talk timer and an avatar over a transparent background layer. init reads the ModelFakeCall from
 * FakeCallActivity, sets up the avatar and its background, plays the optional voice and starts a
 * timer that ticks every second. The end button and the optional talk time limit both finish
 * through endTalkTime, which releases the MediaPlayer, cancels the timer and finishes the
 * activity. The number is not shown on screen but is still used for the call log entry written on
 * an end tap.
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

public class AnswerIphoneVersion10Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private ModelFakeCall model;
    private AppCompatImageView ivAvatar;
    /**
     * An overlay that is visible only when the call has an avatar.
     */
    private View viewBgTransparent;

    private MyTextView tvName;
    private MyTextView tvTalkTime;

    //Handler buildTimer talk time
    private int count;
    /**
     * Holds the timer pair set in handleTalkTime. It stays null before then, hence the null checks
     * in endTalkTime and onDestroy.
     */
    private Handler handler;
    private Runnable runable;
    private MediaPlayer media;

    /**
     * No arguments are passed; all call data comes from the host activity during init.
     */
    public static AnswerIphoneVersion10Fragment newInstance() {
        AnswerIphoneVersion10Fragment fragment = new AnswerIphoneVersion10Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_iphone_version10, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        media = new MediaPlayer();

        // Casting means this fragment only works inside FakeCallActivity.
        model = ((FakeCallActivity) getActivity()).getModel();
        viewBgTransparent = findViewById(R.id.viewBgTransparent);
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        findViewById(R.id.ivEndIphone).setOnClickListener(this);

        tvName.setText(model.name);
        if (model.avatar != null) {
            // An avatar exists, so the transparent layer is shown behind or over it. INVISIBLE in
            // the else branch hides it but keeps its layout space.
            viewBgTransparent.setVisibility(View.VISIBLE);
            // A contact URI is applied directly. Other URIs load through InterfaceCallUtil and
            // arrive in onLoadBitmapSuccess.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        } else {
            viewBgTransparent.setVisibility(View.INVISIBLE);
        }

        // Playback is skipped when the voice equals the localized "none" string.
        if (!model.voice.equals(getString(R.string.none))) {
            InterfaceCallUtil.playVoice(media, model.voice);
        }

        handleTalkTime();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivEndIphone:
                Flog.d("ANNSSNSNNSNSS ");
                // The model number is logged even though this layout never displays it. count
                // gives the duration, e.g. 7 after seven ticks.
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
                // Advances once per second and renders the total seconds as clock text.
                count++;
                tvTalkTime.setText(CallUtil.convertSecondsToHMmSs(count));
                // Queuing the next run first lets endTalkTime remove it, so an automatic end
                // leaves no pending tick behind.
                handler.postDelayed(this, 1000);
                // Zero talkTime means run until the button is tapped. With talkTime 60, the
                // sixtieth tick reaches count 60 and ends the call without a call log entry.
                if (model.talkTime != 0 && count >= model.talkTime) {
                    Flog.d("HANNNNNNALK " + model.talkTime);
                    endTalkTime();
                }
            }
        };
        // Delaying the first run by one second makes the display start at 1 second.
        handler.postDelayed(runable, 1000);
    }

    /**
     * Shared by the button and the timer limit. Finishing is skipped when the fragment is no
     * longer attached to an activity.
     */
    public void endTalkTime() {
        if (media != null) {
            media.release();
        }
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Covers the case where the fragment is destroyed without endTalkTime, so no tick keeps
     * running against destroyed views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        if (media != null) {
            media.release();
        }
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
