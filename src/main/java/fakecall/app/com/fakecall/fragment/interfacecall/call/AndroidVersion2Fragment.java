/*
 * Shows a simulated incoming-call screen for the call held by FakeCallActivity's model. init()
 * fills in the name and number, starts ringing and vibration, shows either the avatar or an
 * animation, and schedules a timeout that ends the call as missed. Tapping the answer view hands
 * the media player and vibrator to InterfaceCallUtil.okCall along with the listener taken in
 * onAttach. Tapping end, or the timeout firing, goes through cancelCall, which logs a missed call,
 * posts a notification and calls release. Touch listeners swap a pair of circle images on each
 * button as press feedback, and the call-running flag in shared preferences is set true in init
 * and false in release.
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
import android.view.MotionEvent;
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
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

/**
 * Implements OnLoadBitmapSuccess so it can be passed as the callback to hanleAvatarFromGallery,
 * which delivers the decoded avatar through onLoadBitmapSuccess.
 */
public class AndroidVersion2Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
	private ContentResolver mContentResolver;
	private SharedPreferences mSharePrefer;
	/**
	 * Set in onAttach from the host context and passed to okCall when the user answers.
	 */
	private OnAnswerCallListener mListenerAnswer;

	private View viewAnswer;
	private View viewEnd;

	/**
	 * Returned by the play helpers in init; release checks both for null before stopping them.
	 */
	private MediaPlayer media;
	private Vibrator vibrator;

	private View ivCircleBlue1;
	private View ivCircleBlue2;
	private View ivCircleRed1;
	private View ivCircleRed2;
	private AppCompatImageView ivAvatar;
	private AppCompatImageView ivCallAnimation;
	private MyTextView tvName;
	private MyTextView tvPhone;
	private AppCompatImageView ivArrowRight;
	private AppCompatImageView ivArrowLeft;

	private ModelFakeCall model;

	/**
	 * Together with runnable this forms the no-answer timeout; both button taps and onDestroy
	 * remove the runnable so cancelCall does not run again after the user has acted.
	 */
	private Handler handler;
	private Runnable runnable;

	public static AndroidVersion2Fragment newInstance() {
		AndroidVersion2Fragment fragment = new AndroidVersion2Fragment();
		return fragment;
	}

	public AndroidVersion2Fragment() {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement OnAnswerCallListener; any other host fails at attach
		// time with a RuntimeException.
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
		View view = inflater.inflate(R.layout.fragment_android_version2, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void init() {
		mContentResolver = getActivity().getContentResolver();
		mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
		// The host must be a FakeCallActivity or the cast throws; the model supplies the name,
		// number, ring, vibrate and avatar used below.
		model = ((FakeCallActivity) getActivity()).getModel();

		// Marks a call as running before any view work; release writes false again.
		InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);

		ivCircleBlue1 = findViewById(R.id.ivCircleBlue1);
		ivCircleBlue2 = findViewById(R.id.ivCircleBlue2);
		ivCircleRed1 = findViewById(R.id.ivCircleRed1);
		ivCircleRed2 = findViewById(R.id.ivCircleRed2);
		ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
		ivCallAnimation = (AppCompatImageView) findViewById(R.id.ivCallAnimation);
		tvName = (MyTextView) findViewById(R.id.tvNameCall);
		tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
		ivArrowRight = (AppCompatImageView) findViewById(R.id.ivArrowRight);
		ivArrowLeft = (AppCompatImageView) findViewById(R.id.ivArrowLeft);

		viewAnswer = findViewById(R.id.flAnswer);
		viewEnd = findViewById(R.id.flEndCall);
		// Clicks are handled in onClick; the touch listeners added later in handleTouch return
		// false, so these clicks still fire.
		viewAnswer.setOnClickListener(this);
		viewEnd.setOnClickListener(this);

		tvName.setText(model.name);
		tvPhone.setText(model.number);
		media = InterfaceCallUtil.playRing(getActivity(), model.ring);
		vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);

		// A non-empty avatar string is either a contact URI, shown directly, or a gallery URI
		// decoded through hanleAvatarFromGallery, which calls back onLoadBitmapSuccess. A null or
		// empty avatar hides the image view and runs the call animation instead.
		if (model.avatar != null && !model.avatar.isEmpty()) {
			existAvatar(true);
			if (InterfaceCallUtil.checkUriContact(model.avatar)) {
				ivAvatar.setImageURI(Uri.parse(model.avatar));
			} else {
				InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
			}
		} else {
			existAvatar(false);
			InterfaceCallUtil.animationArrow(ivCallAnimation, R.drawable.animation_call_s4);
		}

		handleTouch();

		InterfaceCallUtil.animationArrow(ivArrowRight, R.drawable.spin_animation_right_ss_note_4);
		InterfaceCallUtil.animationArrow(ivArrowLeft, R.drawable.spin_animation_left_ss_note_4);

		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				cancelCall();
			}
		};
		// If neither button is tapped before InterfaceCallUtil.MILISECOND_OF_A_MINUTE elapses, the
		// call is treated as unanswered and logged as missed.
		handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);
	}
	
	
	/**
	 * Shows the avatar when there is one, otherwise the call animation.
	 * @param check true if an avatar is set
	 */
	public void existAvatar(boolean check) {
		if (check) {
			ivAvatar.setVisibility(View.VISIBLE);
			// Makes the avatar a square whose sides are half of StaticUtil.WITH, so a value of
			// 1080 gives 540 by 540.
			ivAvatar.getLayoutParams().width = StaticUtil.WITH / 2;
			ivAvatar.getLayoutParams().height = StaticUtil.WITH / 2;

			ivCallAnimation.setVisibility(View.INVISIBLE);
		} else {
			ivAvatar.setVisibility(View.INVISIBLE);
			ivCallAnimation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On press, the first circle of each pair is shown and the second hidden; on release they swap
	 * back, and other actions such as move or cancel leave them unchanged. Returning false lets
	 * the event continue, so the click listener still fires.
	 */
	private void handleTouch() {
		viewAnswer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Flog.d("SAMSSUNGS44 " + event.getAction());

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivCircleBlue1.setVisibility(View.VISIBLE);
					ivCircleBlue2.setVisibility(View.INVISIBLE);
					break;

				case MotionEvent.ACTION_UP:
					ivCircleBlue1.setVisibility(View.INVISIBLE);
					ivCircleBlue2.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}

				return false;
			}
		});

		viewEnd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Flog.d("SAMSSUNGS44 " + event.getAction());

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivCircleRed1.setVisibility(View.VISIBLE);
					ivCircleRed2.setVisibility(View.INVISIBLE);
					break;

				case MotionEvent.ACTION_UP:
					ivCircleRed1.setVisibility(View.INVISIBLE);
					ivCircleRed2.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}

				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The timeout is cancelled first so a late cancelCall cannot log a missed call and finish
		// the activity after okCall has run.
		case R.id.flAnswer:
			handler.removeCallbacks(runnable);
			InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_gs4.png");
			break;

		case R.id.flEndCall:
			handler.removeCallbacks(runnable);
			cancelCall();
			break;
		}
	}

	/**
	 * Records the call in the call log as missed with duration 0, posts a notification with the
	 * name and number, then releases resources and finishes the activity. It is reached from the
	 * end button and from the timeout.
	 */
	public void cancelCall() {
		Flog.d("CANNCELCALL " + getActivity());
		CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
		CallUtil.pushNotifi(getActivity(), model.name, model.number);
		release();
	}

	
	/**
	 * Clears the running flag, releases the player, stops the vibration and finishes the host if
	 * the fragment is still attached; getActivity returns null once it is detached.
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
	public void onDestroy() {
		// Removes the pending timeout so it cannot fire on a destroyed fragment, then releases
		// again.
		handler.removeCallbacks(runnable);
		super.onDestroy();
		release();
	}

	@Override
	public void onLoadBitmapSuccess(Bitmap result) {
		// A null bitmap leaves the avatar view as it was set in init.
		if (result != null) {
			ivAvatar.setImageBitmap(result);
		}
	}

}
