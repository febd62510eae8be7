/*
 * Shows a second simulated incoming-call screen where the user drags sideways across one touch
 * area, and the finger's x position on release picks ending or answering. init() fills in the name
 * and number from FakeCallActivity's model, starts ringing and vibration, schedules a timeout that
 * treats the call as missed, sizes the circle images and registers the touch listener. hanldeLogic
 * records the x position and width of the end and call target views once layout has run.
 * handleTouch compares each touch x against those ranges to highlight a target while the finger
 * moves and to call end() or answer() on release. The timeout, end and onDestroy all lead to
 * release, which clears the shared-preference call flag, stops sound and vibration and finishes
 * the activity.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.call;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import android.view.ViewTreeObserver;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.interfaceapp.OnAnswerCallListener;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

public class AndroidVersion6Fragment extends BaseFragment {
	private ContentResolver mContentResolver;
	private SharedPreferences mSharePrefer;
	private OnAnswerCallListener mListenerAnswer;

	private AppCompatImageView ivAnimationAndroid6;
	private AppCompatImageView ivCircleOutline;

	private View viewEnd;
	private View viewCall;

	private MediaPlayer media;
	private Vibrator vibrator;

	private ModelFakeCall model;

	private Handler handler;
	private Runnable runnable;

	private View viewAnimation;
	private View viewAndroid6;

	private AnimationDrawable animationArrow;

	private MyTextView tvName;
	private MyTextView tvPhone;

	/**
	 * The x position and width of each target, filled in later by hanldeLogic; they stay 0 until
	 * then, so an early touch matches a range only at x equal to 0, and the end range is checked
	 * first.
	 */
	private int xEnd;
	private int withEnd;

	private int xCall;
	private int withCall;

	private View ivEnd;
	private View ivCall;

	public static AndroidVersion6Fragment newInstance() {
		AndroidVersion6Fragment fragment = new AndroidVersion6Fragment();
		return fragment;
	}

	public AndroidVersion6Fragment() {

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
		View view = inflater.inflate(R.layout.fragment_android_version6, container, false);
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
		model = ((FakeCallActivity) getActivity()).getModel();

		InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);

		tvName = (MyTextView) findViewById(R.id.tvNameCall);
		tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
		tvName.setText(model.name);
		tvPhone.setText(model.number);

		// Both may come back null; release checks them before stopping.
		media = InterfaceCallUtil.playRing(getActivity(), model.ring);
		vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);

		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				cancelCall();
			}
		};
		// If the user neither ends nor answers before InterfaceCallUtil.MILISECOND_OF_A_MINUTE
		// elapses, cancelCall logs the call as missed.
		handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);

		viewEnd = findViewById(R.id.viewEnd);
		viewCall = findViewById(R.id.viewCall);

		ivEnd = findViewById(R.id.ivEnd);
		ivCall = findViewById(R.id.ivCall);
		
		// Must run after viewEnd and viewCall are looked up, because it attaches layout listeners
		// and posts measurement runnables to those views.
		hanldeLogic();

		viewAnimation = findViewById(R.id.viewAnimation);

		viewAndroid6 = findViewById(R.id.viewAndroidVersion6);
		ivCircleOutline = (AppCompatImageView) findViewById(R.id.ivCircleOutline);
		// The outline and animation images are both squares with sides of StaticUtil.WITH divided
		// by InterfaceCallUtil.RATIO_GOLD, truncated to an int. For example, a ratio of 2 with a
		// WITH of 1080 gives 540.
		int widthBeautiful = (int) (StaticUtil.WITH / InterfaceCallUtil.RATIO_GOLD);
		ivCircleOutline.getLayoutParams().width = widthBeautiful;
		ivCircleOutline.getLayoutParams().height = widthBeautiful;
		ivAnimationAndroid6 = (AppCompatImageView) findViewById(R.id.ivAnimationAndroid6);
		ivAnimationAndroid6.getLayoutParams().width = widthBeautiful;
		ivAnimationAndroid6.getLayoutParams().height = widthBeautiful;

		animationArrow = InterfaceCallUtil.animationArrow(ivAnimationAndroid6, R.drawable.incoming_anim_6);

		Flog.d("VIEWIIIII  " + ivAnimationAndroid6.getVisibility() + " " + ivCircleOutline.getVisibility());

		// Down and move both update the highlight, and up decides the action. Returning true
		// consumes the gesture, so this view keeps receiving the move and up events that follow a
		// down.
		viewAndroid6.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					handleTouch(true, event);
					break;

				case MotionEvent.ACTION_UP:
					handleTouch(false, event);
					break;
				}

				return true;
			}
		});
	}

	/**
	 * Cancels the timeout before okCall so the missed-call path cannot run after the call is
	 * answered.
	 */
	private void answer() {
		handler.removeCallbacks(runnable);
		InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_60.png");
	}

	private void end() {
		handler.removeCallbacks(runnable);
		cancelCall();
	}

	/**
	 * Each layout listener reads its view's on-screen x once and then removes itself, so later
	 * layout passes do not overwrite the value. Widths are read in runnables posted to each view
	 * rather than immediately, because getWidth returns 0 before the view has been laid out.
	 */
	private void hanldeLogic() {
		ViewTreeObserver vtoEnd = viewEnd.getViewTreeObserver();
		vtoEnd.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				viewEnd.getLocationOnScreen(location);
				// lấy toạ độ
				xEnd = location[0];
				viewEnd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Flog.d("SIZEEEE " + xEnd);
			}
		});

		ViewTreeObserver vtoCall = viewCall.getViewTreeObserver();
		vtoCall.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				viewCall.getLocationOnScreen(location);
				xCall = location[0];
				viewCall.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Flog.d("SIZEEEE 22 " + xCall);
			}
		});

		viewEnd.post(new Runnable() {

			@Override
			public void run() {
				withEnd = viewEnd.getWidth();
				Flog.d("SIZEEEE withEnd " + withEnd);
			}
		});

		viewCall.post(new Runnable() {

			@Override
			public void run() {
				withCall = viewCall.getWidth();
				Flog.d("SIZEEEESIZEEEE day " + xEnd + " " + withEnd +" "+ xCall +" "+ withCall);
			}
		});
	}

	/**
	 * Xét từng trường hợp
	 * @param isTouch
	 * @param event
	 */
	private void handleTouch(boolean isTouch, MotionEvent event) {
		// While the finger is down, both icons and the outline are shown and the idle animation is
		// hidden. An x inside the end range shows viewEnd and hides its icon, an x inside the call
		// range shows viewCall, and any other x hides both targets. Both bounds are inclusive, so
		// xEnd 100 with withEnd 200 selects end for any x from 100 to 300.
		if (isTouch) {
			ivEnd.setVisibility(View.VISIBLE);
			ivCall.setVisibility(View.VISIBLE);
			ivCircleOutline.setVisibility(View.VISIBLE);
			viewAnimation.setVisibility(View.INVISIBLE);

			float x = event.getX();

			if (x <= (xEnd + withEnd)  && x >= xEnd ) {
				viewEnd.setVisibility(View.VISIBLE);
				ivEnd.setVisibility(View.INVISIBLE);
				viewCall.setVisibility(View.INVISIBLE);
			} else if (x <= (xCall + withCall) && x >= xCall) {
				viewCall.setVisibility(View.VISIBLE);
				ivCall.setVisibility(View.INVISIBLE);
				viewEnd.setVisibility(View.INVISIBLE);
			} else {
				viewEnd.setVisibility(View.INVISIBLE);
				viewCall.setVisibility(View.INVISIBLE);
				ivEnd.setVisibility(View.VISIBLE);
				ivCall.setVisibility(View.VISIBLE);
			}
			
		} else {
			// On release, every view returns to the idle animation state and the same ranges
			// decide the outcome: end ends the call, call answers it, and anywhere else does
			// nothing, leaving the phone ringing until the timeout.
			Flog.d("VIEWWWW vaoooo ");
			ivEnd.setVisibility(View.INVISIBLE);
			ivCall.setVisibility(View.INVISIBLE);
			viewEnd.setVisibility(View.INVISIBLE);
			viewCall.setVisibility(View.INVISIBLE);
			ivCircleOutline.setVisibility(View.INVISIBLE);
			viewAnimation.setVisibility(View.VISIBLE);
		
			float x = event.getX();

			if (x <= (xEnd + withEnd) && x >= xEnd) {
				end();
			} else if (x <= (xCall + withCall) && x >= xCall) {
				answer();
			}
		}

		Flog.d("VIEWIIIII  " + ivAnimationAndroid6.getVisibility() + " " + ivCircleOutline.getVisibility());
	}

	/**
	 * Logs the call as missed with duration 0, posts a notification with the name and number, then
	 * releases resources and finishes the activity.
	 */
	public void cancelCall() {
		CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
		CallUtil.pushNotifi(getActivity(), model.name, model.number);
		release();
	}

	@SuppressLint("NewApi")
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
		// Removes the pending timeout so it cannot fire after destruction, then releases.
		handler.removeCallbacks(runnable);
		super.onDestroy();
		release();
	}
}
