/*
 * Shows the in-call screen of an answered fake call in an Android 6 style. init fills the views
 * from the activity's ModelFakeCall, starts the optional voice clip and begins a one-second talk
 * timer. The timer runnable and the end button both go through endTalkTime, which releases the
 * MediaPlayer, cancels the timer and finishes the host activity. Only the button path also writes
 * a call log entry, using the elapsed seconds in count. When the avatar has to be loaded from the
 * gallery, the bitmap arrives later through onLoadBitmapSuccess.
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

public class AnswerAndroidVersion6Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

    private ModelFakeCall model;
    private AppCompatImageView ivAvatar;
    private MyTextView tvPhone;
    private MyTextView tvName;
    private MyTextView tvTalkTime;

    //Handler buildTimer talk time
    private int count;
    /**
     * The handler and runnable make up the talk timer. Both stay null until handleTalkTime runs,
     * which is why every cleanup path checks them before calling removeCallbacks.
     */
    private Handler handler;
    private Runnable runable;
    private MediaPlayer media;

    /**
     * Takes no arguments, because init reads the call data from the host activity rather than from
     * a bundle.
     */
    public static AnswerAndroidVersion6Fragment newInstance() {
        AnswerAndroidVersion6Fragment fragment = new AnswerAndroidVersion6Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_android6, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        media = new MediaPlayer();
        // The cast requires the fragment to be hosted by FakeCallActivity; any other host activity
        // throws ClassCastException here.
        model = ((FakeCallActivity) getActivity()).getModel();
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatar);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        findViewById(R.id.ivEndTalkTime).setOnClickListener(this);

        tvName.setText(model.name);
        tvPhone.setText(model.number);
        if (model.avatar != null) {
            // A contact URI is set directly on the view. Any other URI goes to InterfaceCallUtil
            // with this fragment as the listener, and the result comes back through
            // onLoadBitmapSuccess.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        } else {
            // With no avatar, a bundled placeholder image is shown.
            ivAvatar.setImageResource(R.drawable.android_60x_img_no_image);
        }

        // A voice value equal to the localized "none" string means no clip was chosen, so the
        // player is left idle.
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
                // count holds the number of timer ticks, so tapping end after 12 ticks logs a 12
                // second call before the screen closes.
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
                // Runs on the thread whose Looper the Handler was created on, so the text view can
                // be updated directly.
                count++;
                tvTalkTime.setText(CallUtil.convertSecondsToHMmSs(count));
                // The next tick is queued before the limit check, and endTalkTime then removes it,
                // so the timer stops on the very tick that reaches the limit.
                handler.postDelayed(this, 1000);
                // A talkTime of 0 means no limit. With a talkTime of 30, the 30th tick (about 30
                // seconds in) sees count equal to 30 and ends the call without writing a call log.
                if (model.talkTime != 0 && count >= model.talkTime) {
                    Flog.d("HANNNNNNALK " + model.talkTime);
                    endTalkTime();
                }
            }
        };
        // The first tick comes one second after start, so the display starts at 1 second rather
        // than 0.
        handler.postDelayed(runable, 1000);
    }

    /**
     * Releases the player and cancels the timer before finishing. getActivity is null once the
     * fragment is detached, and in that case only the player and timer are cleaned up.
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
     * Repeats the cleanup from endTalkTime for the case where the fragment is destroyed without
     * the call being ended, so the timer stops posting to views that no longer exist.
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

    /**
     * Called when the gallery avatar load completes. A null bitmap leaves the image already on the
     * view in place.
     */
    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        Flog.d("BITMMMAPPPP " + result);
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
