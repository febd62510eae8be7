/*
 * Shows the answered-call screen for one phone style. It reads the call data from the host
 * FakeCallActivity and fills in the name, number and avatar. It can also play a recorded voice,
 * and it runs a one-second timer that shows the elapsed talk time. init() wires all of this and
 * starts the timer. The timer and the end-call click both lead to endTalkTime(), which releases
 * the player, cancels the timer and finishes the activity. A gallery avatar arrives later through
 * onLoadBitmapSuccess, and the count field is advanced by the timer and read by the click as the
 * call duration.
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

public class AnswerMotoGXFragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private ModelFakeCall model;
    private AppCompatImageView ivAvatar;
    private MyTextView tvName;
    private MyTextView tvPhone;
    private MyTextView tvTalkTime;
    private MediaPlayer media;
    /**
     * Seconds elapsed since the call was answered; it starts at 0, gains one per timer tick, and
     * is the duration passed to the call log on hangup.
     */
    private int count;
    private Handler handler;
    /**
     * Null until handleTalkTime() runs, which is why endTalkTime() and onDestroy() check both
     * fields before cancelling.
     */
    private Runnable runable;

    /**
     * Sets no arguments; all call data is read from the host activity in init().
     */
    public static AnswerMotoGXFragment newInstance() {
        AnswerMotoGXFragment fragment = new AnswerMotoGXFragment();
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
        View view = inflater.inflate(R.layout.fragment_answer_moto_gx, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        media = new MediaPlayer();
        // The cast requires the host to be FakeCallActivity; any other host throws
        // ClassCastException here.
        model = ((FakeCallActivity) getActivity()).getModel();
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatar);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        findViewById(R.id.viewEndCall).setOnClickListener(this);
        tvName.setText(model.name);
        tvPhone.setText(model.number);
        if (model.avatar != null) {
            // Contact URIs are set on the view directly; other URIs go to an asynchronous load
            // that reports back through onLoadBitmapSuccess, with this fragment as the listener.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        } else {
            // With no avatar this layout shows a placeholder drawable.
            ivAvatar.setImageResource(R.drawable.picture_unknown40);
        }
        // A voice equal to the localized "none" string means no playback; the compare uses the
        // resource text, so it follows the current locale.
        if (!model.voice.equals(getString(R.string.none))) {
            InterfaceCallUtil.playVoice(media, model.voice);
        }
        handleTalkTime();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.viewEndCall:
                // Only this click path writes a call-log entry; when the timer reaches talkTime,
                // the call ends without one.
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
                // Rescheduling before the limit check means the next tick is already queued when
                // endTalkTime() runs, and its removeCallbacks() drops that tick.
                handler.postDelayed(this, 1000);
                // A talkTime of 0 means no limit; with talkTime 30, the 30th tick (about 30
                // seconds in) gives count 30 >= 30 and ends the call.
                if (model.talkTime != 0 && count >= model.talkTime) {
                    Flog.d("HANNNNNNALK " + model.talkTime);
                    endTalkTime();
                }
            }
        };
        handler.postDelayed(runable, 1000);
    }

    /**
     * Shared end path for the click and the timer; finishing the activity also destroys this
     * fragment, whose onDestroy() repeats the same cleanup.
     */
    public void endTalkTime() {
        if (media != null) {
            media.release();
        }
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        // Guards against a NullPointerException when the fragment is no longer attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks when the fragment is destroyed some other way than the end button, so no
        // tick touches released views.
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        if (media != null) {
            media.release();
        }
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        Flog.d("BITMMMAPPPP " + result);
        // A null result leaves the image that is already shown.
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
