/*
 * Shows a simulated incoming call screen. init reads the call model from the hosting
 * FakeCallActivity, fills in the name, number and avatar, starts ringing and vibration, marks a
 * call as running in shared preferences and schedules a one-minute timeout that treats the call as
 * missed. The user answers or declines either by tapping the two buttons or by dragging a centre
 * handle over one of them. Answering hands the player, vibrator and listener to
 * InterfaceCallUtil.okCall. Declining or timing out goes through cancelCall, which logs a missed
 * call, posts a notification and then release stops sound and vibration and finishes the activity.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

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

public class AsusCallFragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

	private Handler handler;
	private Runnable runnable;
	private CircleImageView ivAvatar;
	private MyTextView tvName, tvPhone;
	private SharedPreferences mSharePrefer;
	private OnAnswerCallListener mListenerAnswer;
	private MediaPlayer media;
	private Vibrator vibrator;
	private AppCompatImageView ivOkCall, ivCancelCall;
	/**
	 * Screen x of the left edges of the answer and decline buttons, filled in once by layout
	 * listeners in init; they read 0 until the first layout pass.
	 */
	private int xOkCall, xCancelCall;
	private ModelFakeCall model;
	private ContentResolver mContentResolver;

	public static AsusCallFragment newInstance() {
		AsusCallFragment fragment = new AsusCallFragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement OnAnswerCallListener, so a wrong host fails here at attach time
		// rather than later when a call is answered.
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
		View view = inflater.inflate(R.layout.fragment_asus_call, container,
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
		// The running flag is set before the UI is built; release is the only place in this class
		// that clears it.
		InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);
		// The hosting activity must be a FakeCallActivity, or this cast throws.
		model = ((FakeCallActivity) getActivity()).getModel();
		ivAvatar = (CircleImageView) findViewById(R.id.ivAvatarCall);
		tvName = (MyTextView) findViewById(R.id.tvNameCall);
		tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
		ivOkCall = (AppCompatImageView) findViewById(R.id.ivOkCall);
		ivCancelCall = (AppCompatImageView) findViewById(R.id.ivCancelCall);
		ivOkCall.setOnClickListener(this);
		ivCancelCall.setOnClickListener(this);
		ViewTreeObserver vtoOkCall = ivOkCall.getViewTreeObserver();
		vtoOkCall
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int[] location = new int[2];
						// Screen coordinates are used because the drag handler compares them with
						// getRawX, which is also screen-based; the listener removes itself so the
						// position is captured only once.
						ivOkCall.getLocationOnScreen(location);
						xOkCall = location[0];
						Flog.e("DevTag xOkCall", "" + xOkCall);
						ivOkCall.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		ViewTreeObserver vtoCancelCall = ivCancelCall.getViewTreeObserver();
		vtoCancelCall
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int[] location = new int[2];
						ivCancelCall.getLocationOnScreen(location);
						xCancelCall = location[0];
						Flog.e("DevTag xCancelCall", "" + xCancelCall);
						ivCancelCall.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		tvName.setText(model.name);
		tvPhone.setText(model.number);
		// A contact URI is shown directly; any other URI is handed to hanleAvatarFromGallery with
		// this fragment as the callback, so the image arrives later through onLoadBitmapSuccess.
		if (model.avatar != null) {
			if (InterfaceCallUtil.checkUriContact(model.avatar)) {
				ivAvatar.setImageURI(Uri.parse(model.avatar));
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
		// Every answer or decline path removes this runnable first, so a call that was already
		// answered is not later logged as missed.
		handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The device width is used to snap the handle back to the centre when the finger lifts.
		final int mDeviceWidth = displayMetrics.widthPixels;
		final ImageView ivAnim = (ImageView) findViewById(R.id.ivAnim);
		ivAnim.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					float currentX = motionEvent.getRawX();
					// The handle's centre follows the finger horizontally.
					ivAnim.setX(currentX - (ivAnim.getWidth() / 2));
					// The call is answered once the finger passes half a button width before the
					// answer button's left edge. For example, with xOkCall 800 and a width of 120
					// it is answered at rawX > 740. Decline mirrors this, for example xCancelCall
					// 100 declines at rawX < 160. Both tests use the decline button's width.
					if (currentX > xOkCall - ivCancelCall.getWidth() / 2) {
						Flog.e("DevTag", "answer");
						// One answer or decline per call: later moves of the same drag are ignored.
						ivAnim.setOnTouchListener(null);
						handler.removeCallbacks(runnable);
						InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer,
								"coming_call_asus.png");
					} else if (currentX < xCancelCall + ivCancelCall.getWidth()
							/ 2) {
						Flog.e("DevTag", "decline");
						ivAnim.setOnTouchListener(null);
						handler.removeCallbacks(runnable);
						cancelCall();
					}
					break;
				case MotionEvent.ACTION_UP:
					// This runs only when the drag did not trigger anything, since a trigger
					// removes the listener. With a width of 1080 and a 100 px handle, x becomes
					// 490.
					ivAnim.setX((mDeviceWidth / 2) - ivAnim.getWidth() / 2);
					break;
				}
				// Consuming every event keeps MOVE and UP events coming to this view for the whole
				// drag.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The taps offer the same answer and decline outcomes as the drag, each cancelling the
		// pending timeout first.
		switch (v.getId()) {
		case R.id.ivCancelCall:
			handler.removeCallbacks(runnable);
			cancelCall();
			break;
		case R.id.ivOkCall:
			handler.removeCallbacks(runnable);
			InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_asus.png");
			break;
		}
	}

	/**
	 * This is reached from the timeout, the decline tap and the drag. It writes a missed call with
	 * duration 0 through the resolver captured in init, notifies, then tears down.
	 */
	public void cancelCall() {
		Flog.d("CANNCELCALL " + getActivity());
		CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
		CallUtil.pushNotifi(getActivity(), model.name, model.number);
		release();
	}

	/**
	 * The player and vibrator are null-checked because playRing and playVibrate may have left them
	 * null; the activity may already be detached.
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
		// Removing the timeout first stops it firing on a destroyed fragment; release then clears
		// the running flag however the screen was left.
		handler.removeCallbacks(runnable);
		super.onDestroy();
		release();
	}

	@Override
	public void onLoadBitmapSuccess(Bitmap result) {
		// A null bitmap leaves whatever avatar is already shown.
		if (result != null) {
			ivAvatar.setImageBitmap(result);
		}
	}
}
