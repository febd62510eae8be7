/*
 * Shows a fake incoming-call screen in a Moto G style and answers or ends it by a drag gesture.
 * init reads the caller's name, number, avatar, ringtone and vibration setting from the model held
 * by FakeCallActivity. It starts ring and vibration and schedules a one-minute timeout that
 * records the call as missed. The screen x-positions and widths of the end and call zones are
 * measured once after layout, and handleTouch compares the finger's x against them, so lifting
 * inside a zone ends or answers the call. Ending, timing out and onDestroy all go through release,
 * which clears the running flag, stops sound and vibration, and finishes the activity.
 */
package fakecall.app.com.fakecall.fragment.interfacecall.call;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.RelativeLayout;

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

public class MotoGXFragment extends BaseFragment implements AsyntaskFileImage.OnLoadBitmapSuccess {
    private AppCompatImageView ivAvatar;
    private MyTextView tvName, tvPhone;
    private Runnable runnable;
    private Handler handler;

    private ModelFakeCall model;
    private Vibrator vibrator;
    private MediaPlayer media;

    private OnAnswerCallListener mListenerAnswer;
    private ContentResolver mContentResolver;
    private View ivTouch;
    private View ivEnd, ivCall;
    private View viewEnd, viewCall;
    /**
     * xEnd and xCall are screen x-positions and withEnd and withCall are widths, all filled
     * asynchronously by hanldeLogic. Until then they are 0, so each zone test in handleTouch only
     * matches x == 0.
     */
    private int xEnd, xCall, withEnd, withCall;
    private SharedPreferences mSharePrefer;
    private View viewAnimation;
    private View viewAndroid6;
    private AppCompatImageView ivCircleOutline;
    private AppCompatImageView ivAnimationAndroid6;
    private AnimationDrawable animationArrow;

    public static MotoGXFragment newInstance() {
        MotoGXFragment fragment = new MotoGXFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnAnswerCallListener, because answer() hands it to
        // okCall. Attaching to any other context throws immediately.
        if (context instanceof OnAnswerCallListener) {
            mListenerAnswer = (OnAnswerCallListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moto_gx, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        // These lines cast the activity to FakeCallActivity, so init only works inside that host.
        // It must run after attach, because getActivity() is dereferenced at once.
        mContentResolver = getActivity().getContentResolver();
        mSharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        model = ((FakeCallActivity) getActivity()).getModel();
        ivAvatar = (AppCompatImageView) findViewById(R.id.ivAvatarCall);
        ivTouch = findViewById(R.id.ivTouch);
        // Marks a fake call as running in shared preferences, and release sets the flag back to
        // false.
        InterfaceCallUtil.putStatusCallRunning(mSharePrefer, true);
        // A contact URI is shown directly. Any other URI is decoded through hanleAvatarFromGallery
        // with this fragment as callback, and the result arrives in onLoadBitmapSuccess. A null
        // avatar keeps the layout's default image.
        if (model.avatar != null) {
            if (InterfaceCallUtil.checkUriContact(model.avatar)) {
                ivAvatar.setImageURI(Uri.parse(model.avatar));
            } else {
                InterfaceCallUtil.hanleAvatarFromGallery(getActivity(), this, Uri.parse(model.avatar));
            }
        }
        tvName = (MyTextView) findViewById(R.id.tvNameCall);
        tvPhone = (MyTextView) findViewById(R.id.tvPhoneCall);
        tvName.setText(model.name);
        tvPhone.setText(model.number);
        // Either result may be null, which is why release null-checks media and vibrator.
        media = InterfaceCallUtil.playRing(getActivity(), model.ring);
        vibrator = InterfaceCallUtil.playVibrate(getActivity(), model.vibrate);

        handler = new Handler();
        // This is the timeout path: if the user does nothing, cancelCall logs a missed call and
        // closes the screen.
        runnable = new Runnable() {
            @Override
            public void run() {
                cancelCall();
            }
        };
        // answer() and end() remove this callback, so the timeout cannot record
        // a missed call after the user has acted.
        handler.postDelayed(runnable, InterfaceCallUtil.MILISECOND_OF_A_MINUTE);
        viewEnd = findViewById(R.id.viewEnd);
        viewCall = findViewById(R.id.viewCall);
        ivEnd = findViewById(R.id.ivEnd);
        ivCall = findViewById(R.id.ivCall);
        // This must run before any touch can be judged, since it fills the zone bounds that
        // handleTouch reads.
        hanldeLogic();

        viewAnimation = findViewById(R.id.viewAnimation);
        viewAndroid6 = findViewById(R.id.viewAndroidVersion6);
        ivCircleOutline = (AppCompatImageView) findViewById(R.id.ivCircleOutline);
        // The target circle and the incoming animation share one square side, derived from the
        // screen width constant divided by RATIO_GOLD and truncated to int.
        int widthBeautiful = (int) (StaticUtil.WITH / InterfaceCallUtil.RATIO_GOLD);
        ivCircleOutline.getLayoutParams().width = widthBeautiful;
        ivCircleOutline.getLayoutParams().height = widthBeautiful;

        ivAnimationAndroid6 = (AppCompatImageView) findViewById(R.id.ivAnimationAndroid6);
        ivAnimationAndroid6.getLayoutParams().width = widthBeautiful;
        ivAnimationAndroid6.getLayoutParams().height = widthBeautiful;

        animationArrow = InterfaceCallUtil.animationArrow(ivAnimationAndroid6, R.drawable.incoming_anim_6);
        Flog.d("VIEWIIIII  " + ivAnimationAndroid6.getVisibility() + " " + ivCircleOutline.getVisibility());
        // The listener returns true so that it keeps receiving MOVE and UP after DOWN. DOWN and
        // MOVE update the pressed visuals, UP decides the outcome, and every other action changes
        // nothing.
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
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Answering only stops the timeout and delegates to okCall with the player, vibrator, listener
     * and a screen image name. It does not call release or finish the activity here.
     */
    private void answer() {
        handler.removeCallbacks(runnable);
        InterfaceCallUtil.okCall(media, vibrator, mListenerAnswer, "coming_call_moto_g.png");
    }

    /**
     * Ending by gesture is handled the same way as a timeout, so it is also logged as a missed
     * call.
     */
    private void end() {
        handler.removeCallbacks(runnable);
        cancelCall();
    }

    /**
     * Each global-layout listener reads its view's screen x once, after layout, and then
     * unregisters itself so later layouts do not overwrite it. The posted runnables read the
     * widths once the views have been measured.
     */
    private void hanldeLogic() {
        ViewTreeObserver vtoEnd = viewEnd.getViewTreeObserver();
        vtoEnd.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                viewEnd.getLocationOnScreen(location);
                xEnd = location[0];
                viewEnd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Flog.d("SIZEEEE " + xEnd);
            }
        });
        ViewTreeObserver vtoCall = viewCall.getViewTreeObserver();
        vtoCall.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
                                      public void run() {
                                          withEnd = viewEnd.getWidth();
                                          Flog.d("SIZEEEE withEnd " + withEnd);
                                      }
                                  }
        );

        viewCall.post(new Runnable() {
                          public void run() {
                              withCall = viewCall.getWidth();
                              Flog.d("SIZEEEESIZEEEE day " + xEnd + " " + withEnd + " " + xCall + " " + withCall);
                          }
                      }
        );
    }

    /**
     * When isTouch is true, the method shows both targets and the outline ring, hides the idle
     * animation and moves the ivTouch marker so its top-left sits 50 px up and left of the finger.
     * When isTouch is false, it restores the idle look and then acts on the lift point.
     */
    private void handleTouch(boolean isTouch, MotionEvent event) {
        if (isTouch) {
            ivEnd.setVisibility(View.VISIBLE);
            ivCall.setVisibility(View.VISIBLE);
            ivCircleOutline.setVisibility(View.VISIBLE);
            viewAnimation.setVisibility(View.INVISIBLE);
            float x = event.getX();
            float y = event.getY();
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) ivTouch.getLayoutParams();
            mParams.leftMargin = (int) x - 50;
            mParams.topMargin = (int) y - 50;
            ivTouch.setLayoutParams(mParams);
            ivTouch.setVisibility(View.VISIBLE);
            // Bounds are inclusive and the end zone is tested first, so it wins where the zones
            // overlap. For example, with xEnd=100 and withEnd=150, any x from 100 to 250
            // highlights end.
            if (x <= xEnd + withEnd && x >= xEnd) {
                viewEnd.setVisibility(View.VISIBLE);
                ivEnd.setVisibility(View.INVISIBLE);
            } else if (x <= xCall + withCall && x >= xCall) {
                viewCall.setVisibility(View.VISIBLE);
                ivCall.setVisibility(View.INVISIBLE);
            } else {
                viewEnd.setVisibility(View.INVISIBLE);
                viewCall.setVisibility(View.INVISIBLE);
                ivEnd.setVisibility(View.VISIBLE);
                ivCall.setVisibility(View.VISIBLE);
            }
        } else {
            Flog.d("VIEWWWW vaoooo ");
            ivTouch.setVisibility(View.INVISIBLE);
            ivEnd.setVisibility(View.INVISIBLE);
            ivCall.setVisibility(View.INVISIBLE);
            viewEnd.setVisibility(View.INVISIBLE);
            viewCall.setVisibility(View.INVISIBLE);
            ivCircleOutline.setVisibility(View.INVISIBLE);
            viewAnimation.setVisibility(View.VISIBLE);

            // The call is resolved only by the x where the finger lifts. With xCall=600 and
            // withCall=150, lifting at 700 answers. Lifting at a point in neither zone does
            // nothing, and the ringing continues until the timeout fires.
            float x = event.getX();
            if (x <= xEnd + withEnd && x >= xEnd) {
                end();
            } else if (x <= xCall + withCall && x >= xCall) {
                answer();
            }
        }
        Flog.d("VIEWIIIII  " + ivAnimationAndroid6.getVisibility() + " " + ivCircleOutline.getVisibility());

    }

    /**
     * Writes a zero-duration MISSED_TYPE entry for the caller's number into the call log, posts a
     * notification with the name and number, and then tears the screen down.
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

    /**
     * The timeout is removed first so it cannot fire on a destroyed fragment. release then stops
     * any sound and vibration still active, without logging a missed call.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
        release();
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatar.setImageBitmap(result);
        }
    }
}
