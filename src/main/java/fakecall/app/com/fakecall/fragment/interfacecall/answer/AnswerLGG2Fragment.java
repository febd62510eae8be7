/*
 * Shows the in-call screen of an answered fake call in an LG G2 style. init takes the call data
 * from FakeCallActivity, shows the name, number and avatar, optionally plays a voice clip and
 * starts a per-second talk timer. Tapping end logs the call with the elapsed seconds and calls
 * endTalkTime. The timer calls endTalkTime on its own once an optional limit is hit, and that path
 * skips the log. endTalkTime and onDestroy both stop the timer and release the MediaPlayer, and a
 * gallery avatar is applied when onLoadBitmapSuccess fires.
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

public class AnswerLGG2Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

    private ModelFakeCall model;
    private AppCompatImageView ivAvatar;
    private MyTextView tvPhone;
    private MyTextView tvName;
    private MyTextView tvTalkTime;

    //Handler buildTimer talk time
    private int count;
    /**
     * Created by handleTalkTime. The null checks in cleanup cover calls made before the timer
     * exists.
     */
    private Handler handler;
    private Runnable runable;
    private MediaPlayer media;

    /**
     * Built with no arguments; init obtains the ModelFakeCall from the activity.
     */
    public static AnswerLGG2Fragment newInstance() {
        AnswerLGG2Fragment fragment = new AnswerLGG2Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_lg_g2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        media = new MediaPlayer();
        // Works only when the host is FakeCallActivity, because of this cast.
        model = ((FakeCallActivity) getActivity()).getModel();
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        findViewById(R.id.ivEndTalkTime).setOnClickListener(this);

        tvName.setText(model.name);
        tvPhone.setText(model.number);
        if (model.avatar != null) {
            // A contact URI sets the image immediately. Other URIs load through InterfaceCallUtil
            // and call back onLoadBitmapSuccess on this fragment.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }

        // The localized "none" string marks that no voice clip was selected.
        if (!model.voice.equals(getString(R.string.none))) {
            InterfaceCallUtil.playVoice(media, model.voice);
        }

        handleTalkTime();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivEndTalkTime:
                // The log duration is count in seconds, e.g. 90 if the timer has ticked 90 times.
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
                // Shows the running total of seconds as clock text on each tick.
                tvTalkTime.setText(CallUtil.convertSecondsToHMmSs(count));
                // The tick re-posts itself first, so endTalkTime can remove that pending post when
                // the limit is reached.
                handler.postDelayed(this, 1000);
                // talkTime 0 means unlimited. With talkTime 5, the fifth tick sees count equal to
                // 5 and ends the call with no log entry.
                if (model.talkTime != 0 && count >= model.talkTime) {
                    Flog.d("HANNNNNNALK " + model.talkTime);
                    endTalkTime();
                }
            }
        };
        // The first update appears after one second, showing 1 second.
        handler.postDelayed(runable, 1000);
    }

    /**
     * Ends the call from either path. The activity is finished only if the fragment is still
     * attached.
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
     * Also stops the timer and player when the fragment is destroyed without the call being ended.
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
