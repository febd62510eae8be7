/*
 * Shows a full-screen incoming-call screen filled from the model that FakeCallActivity holds, with
 * ringtone, vibration, a shimmering hint and a one-minute timeout. init wires the views, starts
 * the ring and vibration, marks a call as running in shared preferences and schedules cancelCall
 * on a Handler. Answering goes through okCall, either from the answer button or by dragging the
 * call button to the end of its bar; the cancel button or the timeout goes through cancelCall,
 * which logs a missed call, posts a notification and then calls release. release clears the
 * running flag, stops the shimmer, ring and vibration and finishes the activity. Each path that
 * ends the call removes the pending runnable first, so a later timeout cannot log a missed call
 * for a call that has already ended.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.call;

import android.annotation.SuppressLint;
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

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

public class IphoneVersion10Fragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {

    /**
     * Set in onAttach, which throws when the context does not implement the interface, so the
     * answer path does not need a null check.
     */
    private OnAnswerCallListener mListenerAnswer;
    private MyTextView tvName, tvPhone;
    private AppCompatImageView ivAvatar;
    private View viewBgTransparent, viewIphoneLock;
    private Shimmer shimmer;
    private ShimmerTextView viewShimmer;
    private MediaPlayer media;
    private Vibrator vibrator;
    private ModelFakeCall model;
    private View ivSlideBar, viewCallSlide;
    private ContentResolver mContentResolver;
    private SharedPreferences mSharePrefer;
    private Handler handler;
    private Runnable runnable;
    /**
     * Screen x of the bar's left edge, and the pixel widths of the draggable call button and of
     * the bar. All start at 0 and are filled by handleSlide after the first layout, so a touch
     * before then compares against zeros.
     */
    private int xSlide, widthCall, widthSlide;

    public static IphoneVersion10Fragment newInstance() {
        IphoneVersion10Fragment fragment = new IphoneVersion10Fragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAnswerCallListener) {
            mListenerAnswer = (OnAnswerCallListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iphone10, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public void init() {
        // Hard-coded to true, so only the first branch of the visibility check at the end of init
        // runs: the slide controls show and the lock view stays hidden.
        boolean isLocker = true;
        Flog.d("IPHONNENENEN " + isLocker);
        // The host activity must be a FakeCallActivity; any other host fails here with a
        // ClassCastException.
        model = ((FakeCallActivity) getActivity()).getModel();
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatar);
        viewBgTransparent = findViewById(R.id.viewBgTransparent);
        viewIphoneLock = findViewById(R.id.viewIphonePower);
        viewShimmer = (ShimmerTextView) findViewById(R.id.shimmer_tv);

        shimmer = new Shimmer();
        shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmer.start(viewShimmer);

        ivSlideBar = findViewById(R.id.ivSlideBar);
        viewCallSlide = findViewById(R.id.ivCallSlide);
        // Must run after ivSlideBar and viewCallSlide are found, because it registers layout and
        // touch listeners on both.
        handleSlide();

        findViewById(R.id.ivOkCall).setOnClickListener(this);
        findViewById(R.id.ivCancelCall).setOnClickListener(this);

        // With no avatar the overlay is hidden. A contact URI is set directly; any other URI goes
        // to InterfaceCallUtil, with this fragment passed as the OnLoadBitmapSuccess callback.
        if (model.avatar != null) {
            viewBgTransparent.setVisibility(View.VISIBLE);
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        } else {
            viewBgTransparent.setVisibility(View.INVISIBLE);
        }

        mContentResolver = getActivity().getContentResolver();
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        // Marks a call as running in shared preferences; release sets the flag back to false.
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);

        tvName.setText(model.name);
        tvPhone.setText(model.number);

        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                cancelCall();
            }
        };
        // Hang up automatically after one minute without an answer
        handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);

        Flog.d("POWWERR " + isLocker);
        if (isLocker) {
            viewIphoneLock.setVisibility(View.INVISIBLE);
            viewCallSlide.setVisibility(View.VISIBLE);
            ivSlideBar.setVisibility(View.VISIBLE);
            viewShimmer.setVisibility(View.VISIBLE);
        } else {
            viewCallSlide.setVisibility(View.INVISIBLE);
            ivSlideBar.setVisibility(View.INVISIBLE);
            viewShimmer.setVisibility(View.INVISIBLE);
            viewIphoneLock.setVisibility(View.VISIBLE);
        }
    }

    private void handleSlide() {
        ViewTreeObserver vto1 = ivSlideBar.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // Records the bar's left edge in screen coordinates, the same space as the raw x
                // of touch events. The listener then removes itself, so the edge is measured only
                // once.
                int[] location = new int[2];
                ivSlideBar.getLocationOnScreen(location);
                xSlide = location[0];
                ivSlideBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The posted runnable runs after layout, so getWidth returns the measured width rather
        // than 0.
        viewCallSlide.post(new Runnable() {
            @Override
            public void run() {
                widthCall = viewCallSlide.getWidth();
            }
        });

        ivSlideBar.post(new Runnable() {
            @Override
            public void run() {
                widthSlide = ivSlideBar.getWidth();
            }
        });

        viewCallSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw x is in screen coordinates, which matches xSlide.
                final float x = event.getRawX();
                int halfWithCallSlide = widthCall / 2;
                FrameLayout.LayoutParams params, paramSlide;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewShimmer.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Released near the end of the bar answers; otherwise snap back
                        if (x >= (xSlide + widthSlide - widthCall)) {
                            // Example: with xSlide 100, widthSlide 600 and widthCall 120, the
                            // finger must be released at x 580 or beyond to answer.
                            okCall();
                        } else {
                            // Snap back: the button and the bar both return to the bar's start,
                            // and the hint text reappears.
                            params = (FrameLayout.LayoutParams) viewCallSlide.getLayoutParams();
                            params.leftMargin = xSlide;
                            viewCallSlide.setLayoutParams(params);
                            viewShimmer.setVisibility(View.VISIBLE);
                            paramSlide = (FrameLayout.LayoutParams) ivSlideBar.getLayoutParams();
                            paramSlide.leftMargin = xSlide;
                            ivSlideBar.setLayoutParams(paramSlide);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves only while the button, centred under the finger, stays wholly on
                        // the bar. With xSlide 100, widthSlide 600 and widthCall 120, half is 60,
                        // so x from 160 to 640 moves it, and x 300 gives a left margin of 240.
                        if (x >= xSlide + halfWithCallSlide && x <= xSlide + widthSlide - halfWithCallSlide) {
                            params = (FrameLayout.LayoutParams) viewCallSlide.getLayoutParams();
                            params.leftMargin = (int) (x - halfWithCallSlide);
                            viewCallSlide.setLayoutParams(params);
                            paramSlide = (FrameLayout.LayoutParams) ivSlideBar.getLayoutParams();
                            // The bar gets the same left margin as the button, so the two move
                            // together.
                            paramSlide.leftMargin = (int) (x - halfWithCallSlide);
                            ivSlideBar.setLayoutParams(paramSlide);
                        }
                        break;
                    default:
                        break;
                }
                // Every event is consumed, so move and up events keep arriving after the down.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivCancelCall:
                // Cancels the pending timeout before the call is ended by hand.
                handler.removeCallbacks(runnable);
                cancelCall();
                break;
            case R.id.ivOkCall:
                okCall();
                break;
            default:
                break;
        }
    }

    public void okCall() {
        // Removing the timeout keeps it from logging a missed call after the call has been
        // answered.
        handler.removeCallbacks(runnable);
        InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "call_iphone10.png");
    }

    public void cancelCall() {
        // Logs a missed call of duration 0 for the model's number, then notifies before tearing
        // down.
        CallUtil.insertCallLog(mContentResolver, model.number, 0, CallLog.Calls.MISSED_TYPE);
        CallUtil.pushNotifi(getActivity(), model.name, model.number);
        release();
    }

    @Override
    public void onDestroy() {
        // release may already have run from cancelCall, so on that path it runs a second time
        // here.
        handler.removeCallbacks(runnable);
        release();
        super.onDestroy();
    }

    public void release() {
        // Runs on cancel, timeout and destroy, so the running flag is cleared on each of those
        // paths.
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, false);
        // These fields are set only in init, so the null checks cover a destroy that happens
        // before init has run.
        if (shimmer != null) {
            shimmer.cancel();
        }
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
    public void onLoadBitmapSuccess(Bitmap result) {
        // A null bitmap leaves the current avatar in place.
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
