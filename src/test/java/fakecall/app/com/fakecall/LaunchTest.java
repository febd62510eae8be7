/*
 * Tests of starting MainActivity. One starts it through the package's launch intent and checks the
 * home fragment's three icon tabs and the reset of a stored call-running flag. The other holds the
 * AsyncTask executor paused, so the home fragment must still appear after the activity is stopped
 * or recreated while history loading is pending.
 */
package fakecall.app.com.fakecall;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fakecall.app.com.fakecall.activity.MainActivity;
import fakecall.app.com.fakecall.fragment.HomeFragment;
import fakecall.app.com.fakecall.util.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does and checks the home screen it shows. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherIntentShowsHomeWithThreeTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The flag is stored as true before launch. It is read back with a default of true, so the
        // test passes only if launch writes false.
        context.getSharedPreferences("my_share_preferences", 0).edit().putBoolean("key_status_call_running", true).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start and resume, but the home fragment arrives later, hence the
        // wait.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor(() -> activity.getHomeFragment() != null);
        HomeFragment home = activity.getHomeFragment();
        TabLayout tabs = home.getTabLayout();
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            // Each tab carries a custom view holding an android.R.id.icon view, and also has its
            // own tab icon.
            assertNotNull(tabs.getTabAt(i).getCustomView().findViewById(android.R.id.icon));
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertFalse(context.getSharedPreferences("my_share_preferences", 0).getBoolean("key_status_call_running", true));
        TextView title = (TextView) home.getView().findViewById(R.id.tvTitleHome);
        // Prints a summary of the started screen and asserts nothing.
        System.out.println("Started " + activity.getClass().getSimpleName() + ": title \"" + title.getText()
                + "\", " + tabs.getTabCount() + " tabs, history entries: " + fakecall.app.com.fakecall.util.FileUtil.listHistory.size()
                + ", delete icon " + (home.getIvDelete().getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    @Test
    public void screenLeftOrTurnedWhileHistoryLoadsShowsHomeOnceBack() throws Exception {
        // A PausedExecutorService holds AsyncTask work until runAll, so the test chooses when
        // history loading finishes.
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        try {
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            // The activity is stopped before loading runs. The result is then delivered while it
            // is stopped, and home must still appear after it restarts.
            left.pause().stop();
            loader.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            left.start().resume();
            waitFor(() -> left.get().getHomeFragment() != null);

            ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
            // The activity is recreated while the load is still queued, and the pending work then
            // runs against the new instance.
            turned.recreate();
            loader.runAll();
            waitFor(() -> turned.get().getHomeFragment() != null);
        } finally {
            // The default executor is restored in finally, so later tests' AsyncTasks run normally
            // even if this test fails.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }
}
