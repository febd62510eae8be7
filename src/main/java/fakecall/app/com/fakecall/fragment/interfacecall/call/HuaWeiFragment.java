/*
 * Shows a tap-only variant of the simulated incoming call screen. init takes the call model from
 * FakeCallActivity, fills in the name, number and avatar, sets the running flag, starts ringing
 * and vibration and schedules a one-minute missed-call timeout. Tapping the answer area cancels
 * the timeout and passes the player, vibrator and listener to InterfaceCallUtil.okCall. Tapping
 * the end area or letting the timeout fire runs cancelCall, which logs a missed call and notifies
 * before release clears the flag, stops sound and vibration and finishes the activity.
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

public class HuaWeiFragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

	private Handler handler;
	private Runnable runnable;
	private SharedPreferences mSharePrefer;
	private OnAnswerCallListener mListenerAnswer;
	private AppCompatImageView ivAvatarCall;
	private MyTextView tvName, tvPhone;
	private MediaPlayer media;
	private Vibrator vibrator;
	private ModelFakeCall model;
	private ContentResolver mContentResolver;

	public static HuaWeiFragment newInstance() {
		HuaWeiFragment fragment = new HuaWeiFragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement OnAnswerCallListener throws immediately.
		if (context instanceof OnAnswerCallListener) {
			mListenerAnswer = (OnAnswerCallListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hua_wei, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void init() {
		mContentResolver = getActivity().getContentResolver();
		mSharePrefer = getActivity().getSharedPreferences("my_share_preferences",
				Context.MODE_PRIVATE);
		// The cast requires the host to be a FakeCallActivity.
		model = ((FakeCallActivity) getActivity()).getModel();
		// The flag set here is cleared only by release.
		InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);
		ivAvatarCall = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
		tvName = (MyTextView) findViewById(R.id.tvNameCall);
		tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
		// The answer and end regions are plain clickable views routed to onClick, with no drag
		// gesture.
		findViewById(R.id.viewAnswer).setOnClickListener(this);
		findViewById(R.id.viewEnd).setOnClickListener(this);

		tvName.setText(model.name);
		tvPhone.setText(model.number);
		// Contact URIs are set directly; other URIs are loaded through hanleAvatarFromGallery,
		// which reports back through onLoadBitmapSuccess.
		if (model.avatar != null) {
			if (InterfaceCallUtil.checkUriContact(model.avatar)) {
				ivAvatarCall.setImageURI(Uri.parse(model.avatar));
			} else {
				InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this,
						Uri.parse(model.avatar));
			}
		}
		media = InterfaceCallUtil.playRing(getActivity(), model.ring);
		vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);

		// Unanswered calls are dropped as missed after one minute
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				cancelCall();
			}
		};
		// Both onClick branches and onDestroy remove this runnable, so the missed-call path cannot
		// run after the user has answered.
		handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each branch cancels the timeout before acting, so at most one outcome is recorded per
		// tap.
		switch (v.getId()) {
		case R.id.viewEnd:
			handler.removeCallbacks(runnable);
			cancelCall();
			break;
		case R.id.viewAnswer:
			handler.removeCallbacks(runnable);
			InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_lg_g2.png");
			break;
		}
	}

	/**
	 * It writes a missed call with duration 0 and pushes a notification with the caller's name and
	 * number before tearing down.
	 */
	public void cancelCall() {
		CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
		CallUtil.pushNotifi(getActivity(), model.name, model.number);
		release();
	}

	/**
	 * The null checks cover a ringtone or vibrator that was never created and an activity that is
	 * already gone.
	 */
	private void release() {
		InterfaceCallUtil.putStatusCallRunning(mSharePrefer, false);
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
		// The timeout is removed before teardown so it cannot call cancelCall on a destroyed
		// fragment.
		handler.removeCallbacks(runnable);
		super.onDestroy();
		release();
	}

	@Override
	public void onLoadBitmapSuccess(Bitmap result) {
		// A failed load (null) keeps the current avatar.
		if (result != null) {
			ivAvatarCall.setImageBitmap(result);
		}
	}
}
