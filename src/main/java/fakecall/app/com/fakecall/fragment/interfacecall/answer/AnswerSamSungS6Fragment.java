/*
 * Runs the answered-call screen of a simulated call, using the fragment_answer_ss_s6 layout. init
 * reads the ModelFakeCall from FakeCallActivity, shows its name, number and avatar, may start the
 * chosen voice, and starts a one-second ticker that counts elapsed seconds into count. Once count
 * reaches a non-zero model.talkTime, the call ends by itself. The end button first logs the call
 * with count as its duration. Both ways out go through endTalkTime, which releases the player,
 * cancels the ticker and finishes the activity.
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

public class AnswerSamSungS6Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private MyTextView tvName, tvPhone, tvTalkTime;
    private AppCompatImageView ivEndTalkTime;
    private CircleImageView ivAvatar;
    private ModelFakeCall model;
    private MediaPlayer media;
    /**
     * Elapsed seconds, raised once per tick and passed to insertCallLog as the call duration.
     */
    private int count;
    private Handler handler;
    /**
     * Kept so that endTalkTime and onDestroy can remove the tick that is still queued.
     */
    private Runnable runable;

    public static AnswerSamSungS6Fragment newInstance() {
        AnswerSamSungS6Fragment fragment = new AnswerSamSungS6Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_ss_s6, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        media = new MediaPlayer();
        // The host must be a FakeCallActivity, or this cast throws.
        model = ((FakeCallActivity) getActivity()).getModel();
        ivEndTalkTime = (AppCompatImageView) findViewById(R.id.ivEndTalkTime);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatarCall);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName = (MyTextView) findViewById(R.id.tvNameCall);

        ivEndTalkTime.setOnClickListener(this);
        tvName.setText(model.name);
        tvPhone.setText(model.number);
        if (model.avatar != null) {
            // A contact URI is set on the view directly; any other avatar goes to
            // InterfaceCallUtil with this fragment as callback, and its bitmap comes back in
            // onLoadBitmapSuccess.
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }
        // A voice equal to the R.string.none text plays nothing, though the player was still
        // created above.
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
                // Only this button path writes a call-log entry; the ticker's automatic end calls
                // endTalkTime without one.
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
                // The next tick is queued before the limit check, so removeCallbacks in
                // endTalkTime is what stops it. With talkTime 5, the fifth tick sees count 5 and
                // ends the call.
                handler.postDelayed(this, 1000);
                // A talkTime of 0 means there is no limit.
                if (model.talkTime != 0) {
                    if (count >= model.talkTime) {
                        Flog.d("HANNNNNNALK " + model.talkTime);
                        endTalkTime();
                    }
                }
            }
        };
        handler.postDelayed(runable, 1000);
    }

    public void endTalkTime() {
        if (media != null) {
            media.release();
        }
        if (handler != null && runable != null) {
            handler.removeCallbacks(runable);
        }
        // getActivity returns null once the fragment is detached, so finish is guarded.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticker if the fragment is destroyed without endTalkTime.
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
