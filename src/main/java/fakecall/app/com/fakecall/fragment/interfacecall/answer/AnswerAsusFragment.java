/*
 * Shows the in-call screen of an answered fake call in an Asus style, with the avatar drawn in a
 * circular view. init reads the call data from the host FakeCallActivity, fills the name, number
 * and avatar, plays the chosen voice clip and starts a talk timer that ticks once per second. Both
 * the end button and the timer's optional time limit lead to endTalkTime, which releases the
 * player, stops the timer and closes the activity. Only the button path records a call log entry
 * with the elapsed seconds.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.answer;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;

public class AnswerAsusFragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private ModelFakeCall model;
    private CircleImageView ivAvatar;
    private MyTextView tvPhone;
    private MyTextView tvName;
    private MyTextView tvTalkTime;

    //Handler buildTimer talk time
    private int count;
    /**
     * Timer state for the talk time. It is null until handleTalkTime creates it, so the cleanup
     * code guards against calls made before init.
     */
    private Handler handler;
    private Runnable runable;
    private MediaPlayer media;

    /**
     * Creates the fragment without arguments; init pulls the ModelFakeCall from FakeCallActivity
     * instead.
     */
    public static AnswerAsusFragment newInstance() {
        AnswerAsusFragment fragment = new AnswerAsusFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_asus, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        media = new MediaPlayer();
        // Requires the hosting activity to be FakeCallActivity, otherwise the cast fails.
        model = ((FakeCallActivity) getActivity()).getModel();
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatarCall);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        findViewById(R.id.ivEndTalkTime).setOnClickListener(this);

        tvName.setText(model.name);
        tvPhone.setText(model.number);
        if (model.avatar != null) {
            // Contact URIs load straight into the circle view. Other URIs are handed to
            // InterfaceCallUtil, which delivers the bitmap later to onLoadBitmapSuccess.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }

        // Comparing against the localized "none" string skips playback when no clip was picked.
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
                // Logs the call with count as its duration in seconds, e.g. 45 after 45 ticks,
                // then closes the screen.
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
                // count is only changed on this handler's thread, so reading it in onClick on the
                // same thread sees the current value.
                tvTalkTime.setText(CallUtil.convertSecondsToHMmSs(count));
                // Re-posting before the limit check lets endTalkTime's removeCallbacks cancel this
                // just-queued tick.
                handler.postDelayed(this, 1000);
                // talkTime 0 disables the limit. With talkTime 10, the tenth tick finds count
                // equal to 10 and ends the call automatically, and no call log entry is written.
                if (model.talkTime != 0 && count >= model.talkTime) {
                    Flog.d("HANNNNNNALK " + model.talkTime);
                    endTalkTime();
                }
            }
        };
        // First tick after one second, so the shown time begins at 1 second.
        handler.postDelayed(runable, 1000);
    }

    /**
     * Safe to reach from both the button and the timer. The activity is finished only while the
     * fragment is still attached.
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
     * Stops the timer and frees the player if the fragment goes away by any route other than
     * endTalkTime.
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
