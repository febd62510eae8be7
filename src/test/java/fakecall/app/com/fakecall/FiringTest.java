/*
 * Checks what happens after a call is scheduled: the job that fires it, the broadcast and the
 * screen it starts, repeats, call-log inserts, notifications and the boot broadcast. Tests either
 * save through the call tab as a user does or schedule a model directly with
 * CallUtil.setJobScheduler, then run the pending job with runJob. The static helpers build a call
 * model with fresh-install defaults, fire it through the broadcast with ring(), and read back
 * call-log inserts, the notification count and the running flag; being static and package-visible,
 * they can be used from other test classes too.
 */
package fakecall.app.com.fakecall;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fakecall.app.com.fakecall.activity.FakeCallActivity;
import fakecall.app.com.fakecall.broadcast.AlarmReceiver;
import fakecall.app.com.fakecall.broadcast.BootReceiver;
import fakecall.app.com.fakecall.broadcast.HandlerKillAppReceiver;
import fakecall.app.com.fakecall.fragment.tabcall.TabCallFragment;
import fakecall.app.com.fakecall.model.ModelFake;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.SharePreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A scheduled call fires through its job, the receivers and the call log. */
public class FiringTest extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A call as the call tab builds it (defaults of a fresh install). */
    static ModelFakeCall call(int typeCall, int posInterface) {
        Context c = app();
        ModelFakeCall m = new ModelFakeCall();
        m.name = "Anna";
        m.number = "0123456789";
        m.typeFake = SharePreferenceUtil.TYPE_ALARM_CALL;
        m.typeCall = typeCall;
        m.posInterface = posInterface;
        // 3 seconds, the delay of the default Now option.
        m.timeAlarm = 3;
        m.voice = c.getString(R.string.none);
        m.ring = String.valueOf(Settings.System.DEFAULT_RINGTONE_URI);
        m.vibrate = true;
        // The request code is obtained through SharePreferenceUtil, not fixed by the test.
        m.requestPending = SharePreferenceUtil.getRequestCode(c);
        return m;
    }

    /** Fires the call as its job does (broadcast to the receiver) and starts the screen it asks for. */
    static ActivityController<FakeCallActivity> ring(ModelFakeCall m) {
        app().sendBroadcast(new Intent(ModelFake.KEY_FAKE_ACTION).putExtra(ModelFake.KEY_JSON_FAKE, m.toString()));
        // Sending only queues the broadcast; idling the main looper delivers it, so the receiver
        // has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume with the intent the receiver
        // started.
        return Robolectric.buildActivity(FakeCallActivity.class, started).setup();
    }

    static List<ContentValues> callLog() {
        List<ContentValues> list = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : shadowOf(app().getContentResolver()).getInsertStatements()) {
            // Only inserts into the call log uri are kept, in the order they were made.
            if (s.getUri().equals(CallLog.Calls.CONTENT_URI)) list.add(s.getContentValues());
        }
        return list;
    }

    static int notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    static boolean running() {
        // The test expects this flag to be true once a ringing call screen is up; an unwritten key
        // reads as false.
        return app().getSharedPreferences("my_share_preferences", 0).getBoolean("key_status_call_running", false);
    }

    /** Types the caller on the call tab and taps save, as a user does. */
    private void saveCallOnCallTab() throws Exception {
        launch();
        TabCallFragment tab = tab(0);
        tab.getEdtNameCall().setText("Anna");
        ((EditText) tab.getView().findViewById(R.id.edtNumberCall)).setText("0123456789");
        // Saving with the default delay must leave exactly one pending job.
        tab.getView().findViewById(R.id.fab).performClick();
    }

    @Test
    public void savedCallRunsAsJobAndOpensCallScreen() throws Exception {
        saveCallOnCallTab();
        assertEquals(1, pendingJobs().size());
        JobInfo job = pendingJobs().get(0);
        // 3000 ms is the 3 second delay of the default Now option.
        assertEquals(3000, job.getMinLatencyMillis());
        String json = job.getExtras().getString(ModelFake.KEY_JSON_FAKE);
        // The first receiver registered for the fire action is HandlerKillAppReceiver, so the
        // job's broadcast lands there.
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(ModelFake.KEY_FAKE_ACTION)).get(0)
                instanceof HandlerKillAppReceiver);

        // Running the job must finish it, leave no pending job and start the call screen with the
        // same JSON under key_type_alarm.
        assertTrue(shadowOf(runJob(job)).getIsJobFinished());
        assertTrue(pendingJobs().isEmpty());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(json, started.getStringExtra("key_type_alarm"));
        // The alarm path (below SDK 21) takes the same JSON under key_type_alarm.
        new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class).putExtra("key_type_alarm", json));
        assertEquals(json, shadowOf(app()).getNextStartedActivity().getStringExtra("key_type_alarm"));
        // CallScreensTest opens the screen from such an intent.
    }

    @Test
    public void repeatingCallIsScheduledAgainUntilCountUsedUp() throws Exception {
        app().getSharedPreferences("my_share_preferences", 0).edit()
                .putInt("key_repeat_count", 2).putInt("key_repeat_interval", 1).commit();
        saveCallOnCallTab();
        // The first job's id is the request code used in the record key checked below.
        int request = pendingJobs().get(0).getId();
        // Three runs each open the call screen and leave a job for the next run.
        for (int run = 1; run <= 3; run++) {
            runJob(pendingJobs().get(0));
            assertEquals(60000, pendingJobs().get(0).getMinLatencyMillis());
            assertTrue(shadowOf(app()).getNextStartedActivity() != null);
            // The key is the request id followed by _2, and the value adds the run number, e.g.
            // request 5 gives key 5_2 holding 5_2_1, then 5_2_2, then 5_2_3.
            assertEquals(request + "_2_" + run, app().getSharedPreferences("my_share_preferences", 0)
                    .getString(request + "_2", null));
        }
        // The count is used up: the next run shows nothing and leaves no job behind.
        runJob(pendingJobs().get(0));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(pendingJobs().isEmpty());
    }

    @Test
    public void outgoingAndMissedTypesOnlyWriteTheCallLog() throws Exception {
        // Each case is {typeCall, missed-notification flag}: outgoing, missed without a
        // notification, missed with one.
        int[][] cases = {{2, 0}, {3, 0}, {3, 1}};
        for (int[] c : cases) {
            ModelFakeCall m = call(c[0], 0);
            m.checkMissNotifi = c[1] == 1;
            CallUtil.setJobScheduler(app(), m.toString());
            runJob(pendingJobs().get(0));
            assertNull(shadowOf(app()).getNextStartedActivity());
            assertTrue(pendingJobs().isEmpty());
            assertEquals(app().getString(R.string.add_call_log_successfully), ShadowToast.getTextOfLatestToast());
            // Only the missed call that asked for it posts the notification.
            assertEquals(c[1], notifications());
        }
        // One call-log row per case, in case order, so the first row is outgoing and the second
        // missed.
        List<ContentValues> log = callLog();
        assertEquals(3, log.size());
        assertEquals(CallLog.Calls.OUTGOING_TYPE, (int) log.get(0).getAsInteger(CallLog.Calls.TYPE));
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) log.get(1).getAsInteger(CallLog.Calls.TYPE));
        assertEquals("0123456789", log.get(2).getAsString(CallLog.Calls.NUMBER));
    }

    @Test
    public void callFiringWhileAnotherRunsIsDroppedByJobOrLoggedMissedByAlarm() throws Exception {
        // The first call rings and sets the running flag.
        ring(call(1, 0));
        assertTrue(running());

        ModelFakeCall second = call(1, 0);
        CallUtil.setJobScheduler(app(), second.toString());
        // While it runs, the job path drops the second call: no screen and no call-log row.
        runJob(pendingJobs().get(0));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(callLog().isEmpty());

        // The alarm path handles the same call by logging it as missed and posting a notification
        // instead of opening a screen.
        new AlarmReceiver().onReceive(app(), new Intent().putExtra("key_type_alarm", second.toString()));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) callLog().get(0).getAsInteger(CallLog.Calls.TYPE));
        assertEquals(1, notifications());
    }

    @Test
    public void bootBroadcastOnlyLogs() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The boot receiver is the first one registered for ACTION_BOOT_COMPLETED.
        assertTrue(shadowOf(app()).getReceiversForIntent(boot).get(0) instanceof BootReceiver);
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        boolean logged = false;
        // The receiver's only visible effect is a FakeCall log line containing boooot; no job,
        // screen or call-log row may follow.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FakeCall")) {
            logged |= item.msg.contains("boooot");
        }
        assertTrue(logged);
        assertTrue(pendingJobs().isEmpty());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(callLog().isEmpty());
    }
}
