/*
 * Runs an incoming-call screen for the call model held by the hosting FakeCallActivity. It shows
 * the caller's name, number and avatar, plays the ring and vibration, and keeps the answer,
 * decline, message and arrow views bouncing. A Handler timeout or the decline button goes through
 * cancelCall, which logs a missed call, posts a notification and calls release. Answering hands
 * the media player and vibrator to InterfaceCallUtil.okCall instead. The "call running" flag in
 * shared preferences is set true in init and set false again in release.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.call;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.interfaceapp.OnAnswerCallListener;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;

/**
 * Implements OnLoadBitmapSuccess so that an avatar loaded in the background from a non-contact URI
 * comes back through onLoadBitmapSuccess.
 */
public class Xiaomi6Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
	private CircleImageView ivAvatar;
	private MyTextView tvName;
	private MyTextView tvPhone;
	private Handler handler;
	private Runnable runnable;

	private MediaPlayer media;
	private Vibrator vibrator;

	private ModelFakeCall model;
	private SharedPreferences mSharePrefer;
	private ContentResolver mContentResolver;

	/**
	 * Set in onAttach and used only when the call is answered.
	 */
	private OnAnswerCallListener mListenerAnswer;

	public static Xiaomi6Fragment newInstance() {
		Xiaomi6Fragment fragment = new Xiaomi6Fragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnAnswerCallListener; any other host makes attaching throw a
		// RuntimeException.
		if (context instanceof OnAnswerCallListener) {
			mListenerAnswer = (OnAnswerCallListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xiaomi6, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void init() {
		// Casts the host to FakeCallActivity, so the model must already be available from it when
		// init runs.
		model = ((FakeCallActivity) getActivity()).getModel();
		ivAvatar = (CircleImageView) findViewById(R.id.ivAvatarCall);
		tvName = (MyTextView) findViewById(R.id.tvNameCall);
		tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);

		AppCompatImageView ivOk = (AppCompatImageView) findViewById(R.id.ivOkCall);
		AppCompatImageView ivCancel = (AppCompatImageView) findViewById(R.id.ivCancelCall);
		View btnSendSms = findViewById(R.id.btn_message);

		// Bounce heights are given in dp and scaled by screen density; for example, at density 2.0
		// the answer button rises 40 × 2 = 80 px before dropping back.
		animation(ivOk, ivOk.getTranslationY(), 40);
		animation(ivCancel, ivCancel.getTranslationY(), 10);
		animation(btnSendSms, btnSendSms.getTranslationY(), 5);

		AppCompatImageView ivArrowUp = (AppCompatImageView) findViewById(R.id.ivArrowUp);
		// The arrow uses the two-argument overload, which adds a fade to the up-and-down movement.
		animation(ivArrowUp, ivArrowUp.getTranslationY());

		// Only the answer and decline buttons get click listeners; the message button is animated
		// but not clickable here.
		ivOk.setOnClickListener(this);
		ivCancel.setOnClickListener(this);
		mContentResolver = getActivity().getContentResolver();

		mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
		// The flag stays true until release runs, whether the call times out, is declined or the
		// fragment is destroyed.
		InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);
		tvName.setText(model.name);
		tvPhone.setText(model.number);
		if (model.avatar != null) {
			// Contact URIs are set on the view directly, while any other URI is decoded in the
			// background with this fragment as the callback.
			if (InterfaceCallUtil.checkUriContact(model.avatar)) {
				ivAvatar.setImageURI(Uri.parse(model.avatar));
			} else {
				InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
			}
		}

		Flog.d("XIAOMIIII " + model.ring);
		// Both handles are kept in fields so that release or okCall can stop them; release checks
		// each for null before using it.
		media = InterfaceCallUtil.playRing(getActivity(), model.ring);
		vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);
		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				cancelCall();
			}
		};
		handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE); // unanswered call ends as missed after one minute

	}

	/**
	 * Lifts the view by amplitude dp and drops it back with a bounce, on a 1.5 s cycle. With 10000 repeats
	 * that is about 4 hours. Any exception, such as a detached activity, only skips the animation.
	 */
	private void animation(View view, float startY, float amplitude) {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY",
					new float[] { startY, startY - (metrics.density * amplitude), startY });
			translation.setInterpolator(new BounceInterpolator());
			translation.setRepeatCount(10000);
			translation.setRepeatMode(ObjectAnimator.RESTART);
			translation.setDuration(1500L);
			translation.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Moves the view 16 dp up, then 16 dp below its start, then back, while alpha goes from fully
	 * visible to hidden, stays hidden, and returns. At density 3.0 that is a 48 px swing each way.
	 * The repeat counts are set on each child animator, because the set itself only fixes the
	 * shared 1.5 s duration.
	 */
	private void animation(View view, float startY) {

		try {

			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

			final ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY", startY,
					startY - (metrics.density * 16f), startY + (metrics.density * 16f), startY);
			translation.setRepeatCount(10000);

			ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 0f, 1f);
			alpha.setRepeatCount(10000);

			final AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(translation).with(alpha);
			animatorSet.setDuration(1500L);
			animatorSet.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivCancelCall:
			// Removing the timeout first stops the runnable from calling cancelCall a second time
			// after the user has already declined.
			handler.removeCallbacks(runnable);
			cancelCall();
			break;

		case R.id.ivOkCall:
			handler.removeCallbacks(runnable);
			// Answering does not call release here, so the ring and vibration are left for okCall
			// to handle, along with the image file name it is given.
			InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_xiaomi_60.png");
			Flog.d("TETSTSTTS " + media + " " + vibrator);
			break;
		}
	}

	public void cancelCall() {
		// Records the call with a duration of 0 and the missed type, then notifies the user before
		// tearing down.
		CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
		CallUtil.pushNotifi(getActivity(), model.name, model.number);
		// Ends in release, which also finishes the host activity.
		release();
	}

	@Override
	public void onDestroy() {
		// Cancels the pending timeout so it cannot fire on a destroyed fragment, then stops the
		// sound and vibration and clears the running flag.
		handler.removeCallbacks(runnable);
		release();
		super.onDestroy();
	}

	public void release() {
		InterfaceCallUtil.putStatusCallRunning(mSharePrefer, false);
		Flog.d("INTERFACECALLLL m " + media + " " + vibrator);
		if (media != null) {
			media.release();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		// getActivity returns null once the fragment is detached, so finish is skipped in that
		// case.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public void onLoadBitmapSuccess(Bitmap result) {
		// A null result leaves the current avatar image unchanged.
		if (result != null) {
			ivAvatar.setImageBitmap(result);
		}
	}
}
