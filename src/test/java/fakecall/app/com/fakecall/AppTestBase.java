package fakecall.app.com.fakecall;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

import fakecall.app.com.fakecall.activity.MainActivity;
import fakecall.app.com.fakecall.fragment.HomeFragment;
import fakecall.app.com.fakecall.service.JobSchedulerService;
import fakecall.app.com.fakecall.util.FileUtil;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;
    protected HomeFragment home;

    /** Each test starts with no history, as on a fresh install. */
    @Before
    public void clearHistory() {
        new File(FileUtil.PATH_FILE_HISTORY_FAKE_CALL).delete();
        new File(FileUtil.PATH_FILE_HISTORY_FAKE_MESSAGE).delete();
        FileUtil.listHistory = null;
    }

    /** Starts MainActivity and waits until the history has loaded and the home screen shows. */
    protected void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getHomeFragment() != null);
        home = activity.getHomeFragment();
    }

    /** Selects the home tab at pos and returns its fragment. */
    protected <T> T tab(int pos) throws Exception {
        home.getTabLayout().getTabAt(pos).select();
        waitFor(() -> home.getTab(pos) != null && home.getTab(pos).getView() != null);
        return (T) home.getTab(pos);
    }

    protected static List<JobInfo> pendingJobs() {
        return ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    /** Runs the job as Android would: a fresh service gets onStartJob with the job's id and extras. */
    protected static JobSchedulerService runJob(JobInfo job) throws Exception {
        Constructor<?> c = JobParameters.class.getConstructors()[0];
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = c.getParameterTypes()[i];
            args[i] = type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
        }
        JobParameters params = (JobParameters) c.newInstance(args);
        ReflectionHelpers.setField(params, "jobId", job.getId());
        ReflectionHelpers.setField(params, "extras", job.getExtras());
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        service.onStartJob(params);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Runs the main looper until the condition holds, giving background tasks time to finish. */
    protected static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
