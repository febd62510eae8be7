/*
 * Robolectric tests that drive FakeCallActivity through ringing, answering and ending for each
 * call style. They use FiringTest helpers to build and ring a call and to read the call log, the
 * notification count and the running state. Frames are paused, so timers move only through idleFor
 * and settle, which makes ring time-outs and talk-time ticks countable in whole seconds. CALLS,
 * ANSWER and the answers table in the style test are parallel arrays indexed by style, and
 * ringStyle and answer use that same index, so an entry added to one must be added to all.
 */
package fakecall.app.com.fakecall;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.fragment.interfacecall.call.AndroidVersion2Fragment;
import fakecall.app.com.fakecall.fragment.interfacecall.call.HuaWeiFragment;
import fakecall.app.com.fakecall.model.ModelFakeCall;

import static fakecall.app.com.fakecall.FiringTest.app;
import static fakecall.app.com.fakecall.FiringTest.call;
import static fakecall.app.com.fakecall.FiringTest.callLog;
import static fakecall.app.com.fakecall.FiringTest.notifications;
import static fakecall.app.com.fakecall.FiringTest.ring;
import static fakecall.app.com.fakecall.FiringTest.running;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every call style: the call screens, the answer screens, their log entries. */
public class CallScreensTest extends AppTestBase {

    /** Frames (and the Xiaomi screen's long-running animators) run only as the clock advances. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resumeFrames() {
        // The choreographer's paused state is static, so it is reset after each test to keep later
        // tests from starting with paused frames.
        ShadowChoreographer.setPaused(false);
    }

    /** Advances the clock a second at a time, as each talk-time tick waits for the frame it asked for. */
    private static void idleFor(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // idleFor(60) is sixty one-second steps, the span after which an unanswered call here
            // is logged as missed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Lets the next frame run: a pending layout holds back posted work until then. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Fragment shown(FakeCallActivity a) {
        // Call and answer screens swap inside main_container_call, so the fragment there is the
        // screen being shown.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_container_call);
    }

    private static String text(FakeCallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void answeredCallRingsTalksAndLogsIncomingWithItsSeconds() throws Exception {
        // Players are recorded in creation order: index 0 is the ringtone and index 1 is the voice
        // played after answering.
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        String ringUri = "content://media/internal/audio/media/7";
        String voice = "/sdcard/Music/voice.mp3";
        // The shadow player needs a MediaInfo for each source it is given. 30000 and 5000 are
        // lengths in ms, 30 s of ring and 5 s of voice, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(ringUri)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(5000, 0));
        File avatar = new File(app().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) { // a picture from the gallery
            // The picture has an odd 33 by 21 size, so a width of 33 below shows that this file,
            // not a default image, was decoded.
            Bitmap.createBitmap(33, 21, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Style 1 is the second entry of CALLS, whose fragment the assertion below expects. Anna
        // and 0123456789 are the contact that call gives.
        ModelFakeCall m = call(1, 1);
        m.ring = ringUri;
        m.voice = voice;
        m.talkTime = 30;
        m.avatar = Uri.fromFile(avatar).toString();

        ActivityController<FakeCallActivity> controller = ring(m);
        FakeCallActivity a = controller.get();
        assertEquals("SamSungS7Fragment", shown(a).getClass().getSimpleName());
        assertEquals("Anna", text(a, R.id.tvNameCall));
        assertEquals("0123456789", text(a, R.id.tvPhoneCall));
        ImageView ivAvatar = (ImageView) a.findViewById(R.id.ivAvatarCall);
        // waitFor polls with short sleeps, since the picture is not shown yet when ring returns.
        waitFor(() -> {
            settle(); // the decoded picture arrives through the main looper
            return ivAvatar.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ivAvatar.getDrawable()).getBitmap().getWidth() == 33;
        });
        MediaPlayer ringing = players.get(0);
        assertEquals(Uri.parse(ringUri), shadowOf(ringing).getSourceUri());
        assertTrue(ringing.isPlaying() && ringing.isLooping());
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The pattern reads as wait 0 ms, vibrate 1000 ms, pause 500 ms.
        assertArrayEquals(new long[]{0, 1000, 500}, shadowOf(vibrator).getPattern());
        assertTrue(running());

        // gs7 answers on the S6 answer screen.
        a.findViewById(R.id.ivOkCall).performClick();
        // settle lets the fragment swap commit before the shown screen is read.
        settle();
        assertEquals("AnswerSamSungS6Fragment", shown(a).getClass().getSimpleName());
        // Answering releases the ringing player, which reaches END, and stops the vibration.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        MediaPlayer talking = players.get(1);
        assertEquals(DataSource.toDataSource(voice), shadowOf(talking).getDataSource());
        assertTrue(talking.isPlaying());
        // With frames paused, the counter moves only as the clock is advanced: one second gives
        // one tick.
        idleFor(1);
        assertEquals("00:01", text(a, R.id.tvTalkTime));
        idleFor(1);
        assertEquals("00:02", text(a, R.id.tvTalkTime));
        // Ending by hand after two ticks is what writes the log entry, with DURATION 2. The style
        // test further down shows that a call ending on its own writes none.
        a.findViewById(R.id.ivEndTalkTime).performClick();

        assertTrue(a.isFinishing());
        List<ContentValues> log = callLog();
        assertEquals(1, log.size());
        assertEquals(CallLog.Calls.INCOMING_TYPE, (int) log.get(0).getAsInteger(CallLog.Calls.TYPE));
        assertEquals(2, (int) log.get(0).getAsInteger(CallLog.Calls.DURATION));
        // An answered call raises no missed-call notification.
        assertEquals(0, notifications());
        controller.pause().stop().destroy();
        assertFalse(running());
    }

    @Test
    public void declinedOrUnansweredCallIsLoggedMissedButAnsweredOneIsNot() throws Exception {
        // Declined.
        ActivityController<FakeCallActivity> declined = ring(call(1, 0));
        assertTrue(running());
        // Tapping decline logs the call at once and starts finishing the screen.
        declined.get().findViewById(R.id.viewEndCall).performClick();
        assertTrue(declined.get().isFinishing());
        assertEquals(1, callLog().size());
        declined.pause().stop().destroy();
        assertFalse(running());

        // No answer: missed once the minute is over.
        ActivityController<FakeCallActivity> unanswered = ring(call(1, 3));
        // At 59 s the call still rings and only the declined entry is logged. The 60th second
        // writes the second entry and closes the screen.
        idleFor(59);
        assertFalse(unanswered.get().isFinishing());
        assertEquals(1, callLog().size());
        idleFor(1);
        assertEquals(2, callLog().size());
        assertTrue(unanswered.get().isFinishing());
        unanswered.pause().stop().destroy();
        assertFalse(running());
        // Both the declined and the unanswered call are logged as MISSED_TYPE with DURATION 0.
        for (ContentValues v : callLog()) {
            assertEquals(CallLog.Calls.MISSED_TYPE, (int) v.getAsInteger(CallLog.Calls.TYPE));
            assertEquals(0, (int) v.getAsInteger(CallLog.Calls.DURATION));
        }
        // The first notification in the list carries the missed_call title, and its text is the
        // name, a space, then the number.
        Notification missed = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app().getString(R.string.missed_call), missed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Anna 0123456789", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Answered before the minute is over: the time-out no longer fires.
        ActivityController<FakeCallActivity> answered = ring(call(1, 3));
        // Answering at 30 s and then running 60 s more passes the 60 s mark. The log staying at 2
        // entries shows that answering cancelled the time-out, and 01:00 shows the counter started
        // at the answer, not at the ring.
        idleFor(30);
        answered.get().findViewById(R.id.flAnswer).performClick();
        settle();
        idleFor(60);
        assertEquals("01:00", text(answered.get(), R.id.tvTalkTime));
        assertEquals(2, callLog().size());
    }

    /**
     * CALLS[i] names the screen shown for style index i, and ANSWER[i] is the view to tap on it. A
     * 0 there, at indexes 9 and 10, means a slide on the pad instead of a tap.
     */
    private static final String[] CALLS = {"SamSungS8", "SamSungS7", "SamSungS6", "SamSungS5", "SamSungS4", "Xiaomi6",
            "AsusCall", "SamSungNote4", "LGG2", "AndroidVersion6", "MotoGX", "IphoneVersion10", "AndroidVersion2", "HuaWei"};
    private static final int[] ANSWER = {R.id.viewOkCall, R.id.ivOkCall, R.id.ivOkCall, R.id.flAnswer, R.id.flAnswer,
            R.id.ivOkCall, R.id.ivOkCall, R.id.flAnswer, R.id.viewAnswer, 0, 0, R.id.ivOkCall, R.id.flAnswer, R.id.viewAnswer};

    /** Rings call style i: the 12 styles of the list, then the two screens that no list entry opens. */
    private static ActivityController<FakeCallActivity> ringStyle(int i, int talkTime) {
        // For indexes 12 and 13 the model asks for style 0 and the screen is then replaced. settle
        // lets that replacement commit before the caller looks.
        ModelFakeCall m = call(1, i < 12 ? i : 0);
        m.talkTime = talkTime;
        ActivityController<FakeCallActivity> controller = ring(m);
        if (i >= 12) {
            controller.get().replaceFragment(i == 12 ? AndroidVersion2Fragment.newInstance() : HuaWeiFragment.newInstance());
            settle();
        }
        return controller;
    }

    private static void answer(FakeCallActivity a, int i) {
        // 0 means there is no button to tap, so the call is answered by sliding from the pad to
        // viewCall.
        if (ANSWER[i] != 0) {
            a.findViewById(ANSWER[i]).performClick();
        } else {
            // settle runs first because the target's on-screen position is known only after
            // layout.
            settle();
            slideTo(a.findViewById(R.id.viewAndroidVersion6), a.findViewById(R.id.viewCall));
        }
        // A second settle lets the answer screen replace the call screen before the caller reads
        // it.
        settle();
    }

    @Test
    public void everyCallStyleOpensItsAnswerScreenWhichEndsAtTheTalkTime() throws Exception {
        // answers[i] is the answer screen for CALLS[i]. Indexes 1, 12 and 13 answer on a screen
        // named after another style.
        String[] answers = {"SamSungS8", "SamSungS6", "SamSungS6", "SamSungS5", "SamSungS4", "Xiaomi6", "Asus",
                "SamSungNote4", "LGG2", "AndroidVersion6", "MotoGX", "IphoneVersion10", "SamSungS4", "LGG2"};
        for (int i = 0; i < CALLS.length; i++) {
            // With talk time 2, the screen is still open at 00:01 after one second and starts
            // finishing after the second.
            ActivityController<FakeCallActivity> controller = ringStyle(i, 2);
            FakeCallActivity a = controller.get();
            String where = CALLS[i] + "Fragment";
            assertEquals(where, shown(a).getClass().getSimpleName());
            assertEquals(where, "Anna", text(a, R.id.tvNameCall));
            assertEquals(where, "0123456789", text(a, R.id.tvPhoneCall));
            assertTrue(where, running());
            answer(a, i);
            assertEquals(where, "Answer" + answers[i] + "Fragment", shown(a).getClass().getSimpleName());
            assertEquals(where, "Anna", text(a, R.id.tvNameCall));
            idleFor(1);
            assertEquals(where, "00:01", text(a, R.id.tvTalkTime));
            assertFalse(where, a.isFinishing());
            idleFor(1);
            assertTrue(where, a.isFinishing());
            controller.pause().stop().destroy();
            assertFalse(where, running());
        }
        // Ending by itself writes no log entry, as written.
        assertTrue(callLog().isEmpty());
    }

    @Test
    public void screenClosedWhileRingingOrTalkingLeavesNoTimerBehind() throws Exception {
        for (int i = 0; i < CALLS.length; i++) {
            String where = CALLS[i] + "Fragment";
            // This call is destroyed while ringing. 61 s is past the 60 s no-answer time-out, so a
            // timer left behind would log a missed call and notify.
            ringStyle(i, 0).pause().stop().destroy();
            idleFor(61);
            assertTrue(where, callLog().isEmpty());
            assertEquals(where, 0, notifications());

            ActivityController<FakeCallActivity> talking = ringStyle(i, 0);
            answer(talking.get(), i);
            // With talk time 0 the counter still runs and reaches 00:01.
            idleFor(1);
            TextView talkTime = (TextView) talking.get().findViewById(R.id.tvTalkTime);
            assertEquals(where, "00:01", talkTime.getText().toString());
            talking.pause().stop().destroy();
            // After destroy, two more seconds leave the text at 00:01, which shows the tick
            // stopped with the screen.
            idleFor(2);
            assertEquals(where, "00:01", talkTime.getText().toString());
        }
    }

    @Test
    public void asusHandleDraggedOnPastAButtonAnswersOrDeclinesOnce() throws Exception {
        // Index 6 is the drag-handle style. settle lays it out before any touches are sent.
        ActivityController<FakeCallActivity> declined = ring(call(1, 6));
        settle();
        // Moving through x 3, 2, 1 at the left edge declines. One log entry and one notification
        // after three moves show that it fires once.
        drag(declined.get().findViewById(R.id.ivAnim), 3, 2, 1);
        assertEquals(1, callLog().size());
        assertEquals(1, notifications());
        declined.pause().stop().destroy();

        FakeCallActivity answered = ring(call(1, 6)).get();
        settle();
        int right = answered.getResources().getDisplayMetrics().widthPixels;
        // The same kind of moves over the last three pixels of the screen width answer instead.
        drag(answered.findViewById(R.id.ivAnim), right - 3, right - 2, right - 1);
        settle();
        assertEquals("AnswerAsusFragment", shown(answered).getClass().getSimpleName());
        assertEquals(2, answered.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Puts a finger on the handle and moves it through the given x positions. */
    private static void drag(View handle, float... xs) {
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN is sent at the first x, then a MOVE at every x including the first. y stays
        // at 10, and all events share one down time.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xs[0], 10, 0));
        for (float x : xs) {
            handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
    }

    /** Touches the pad and lifts the finger over the target, as on the Android 6 and Moto screens. */
    private static void slideTo(View pad, View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        // The lift point is the target's horizontal centre in screen coordinates, sent to the pad
        // at y 10.
        float x = at[0] + target.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // No MOVE is sent between the DOWN and the UP, which come 100 ms apart at the same x.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }
}
