/*
 * Robolectric tests that drive the history tab and the home screen's buttons through the UI, as a
 * user would. scheduleCall and scheduleMessage fill the call or message tab and press its save
 * button. The tests then check the history RecyclerView rows, the shared FileUtil.listHistory
 * list, the JobScheduler and the history file on disk. Rows are read through row(), which waits
 * until the list has bound a holder at that position. The scenarios are reloading after a restart,
 * select-all and deletion together with their jobs, reopening entries into filled edit forms, the
 * rate and feedback intents, and the avatar-suggestion screen.
 */
package fakecall.app.com.fakecall;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import fakecall.app.com.fakecall.fragment.EditFakeCallFragment;
import fakecall.app.com.fakecall.fragment.EditFakeMessageFragment;
import fakecall.app.com.fakecall.fragment.tabcall.AvatarSuggestFragment;
import fakecall.app.com.fakecall.fragment.tabcall.TabCallFragment;
import fakecall.app.com.fakecall.fragment.tabhistory.TabHistoryFragment;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** History tab, its edit screens, the home buttons and the avatar-suggestion screen. */
public class HistoryTest extends AppTestBase {

    private void scheduleCall(String name, String number) throws Exception {
        // The call form sits in tab 0. Pressing its fab adds one history entry and one pending
        // job, as the deletion test's count of two jobs after two calls relies on.
        TabCallFragment call = tab(0);
        ((EditText) call.getView().findViewById(R.id.edtNameCall)).setText(name);
        ((EditText) call.getView().findViewById(R.id.edtNumberCall)).setText(number);
        call.getView().findViewById(R.id.fab).performClick();
    }

    private void scheduleMessage(String name, String number) throws Exception {
        // The app is made the default SMS package first, so the message tab's save schedules at
        // once instead of first asking for the default-SMS role and adding nothing.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(StaticUtil.PACKAGE_NAME);
        Fragment message = tab(1);
        ((EditText) message.getView().findViewById(R.id.edtNameMessage)).setText(name);
        ((EditText) message.getView().findViewById(R.id.edtNumberMessage)).setText(number);
        message.getView().findViewById(R.id.fab).performClick();
    }

    private View row(TabHistoryFragment history, int pos) throws Exception {
        // findViewHolderForAdapterPosition returns null until the list has laid out that row, so
        // the wait prevents a NullPointerException on itemView.
        RecyclerView list = history.getView().findViewById(R.id.listHistory);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private String text(View parent, int id) {
        // Reads the text of a TextView child as a String, so assertions can compare it with string
        // literals.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tick(TabHistoryFragment history, int pos) throws Exception {
        // Clicking a row's checkbox is what sets the matching FileUtil.listHistory entry's
        // selected flag, which the select-all and delete steps read.
        row(history, pos).findViewById(R.id.cbDelete).performClick();
    }

    @Test
    public void listsScheduledEntriesAndReloadsThemAfterRestart() throws Exception {
        launch();
        TabHistoryFragment history = tab(2);
        // With no entries, the empty label shows and both the delete and select-all icons are
        // GONE.
        assertEquals(View.VISIBLE, history.getTvNoHistory().getVisibility());
        assertEquals(View.GONE, home.getIvDelete().getVisibility());
        assertEquals(View.GONE, home.getIvSelectAll().getVisibility());

        scheduleCall("Alice", "111");
        scheduleMessage("Bob", "222");
        history = tab(2);
        assertEquals(View.VISIBLE, home.getIvDelete().getVisibility());
        // Once entries exist, the delete icon shows and the empty label becomes INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, history.getTvNoHistory().getVisibility());
        // Entries appear in the order they were scheduled: the call at position 0, the message at
        // position 1.
        assertEquals("Alice", text(row(history, 0), R.id.tvName));
        assertEquals("Bob", text(row(history, 1), R.id.tvName));
        // Only the shape is checked, two-digit hours and minutes and a dd/dd/dddd date, because
        // the real time varies between runs.
        assertTrue(text(row(history, 0), R.id.ivTimeHistory).matches("\\d\\d:\\d\\d"));
        assertTrue(text(row(history, 0), R.id.ivDateHistory).matches("\\d\\d/\\d\\d/\\d{4}"));
        // The row icon follows the entry type: a call gets ic_call_press and a message gets
        // ic_sms_press.
        assertEquals(R.drawable.ic_call_press, iconOf(row(history, 0)));
        assertEquals(R.drawable.ic_sms_press, iconOf(row(history, 1)));

        // Flushing the foreground scheduler lets the finish run before launch() builds a new
        // activity, so the counts below are those of a fresh history tab.
        activity.finish();
        Robolectric.flushForegroundThreadScheduler();
        launch();
        history = tab(2);
        assertEquals(2, history.getAdapter().getItemCount());
        assertEquals("Alice", text(row(history, 0), R.id.tvName));
        assertEquals("Bob", text(row(history, 1), R.id.tvName));
    }

    private int iconOf(View row) {
        // Robolectric's drawable shadow records the resource id the drawable was inflated from, so
        // icons are compared by id rather than by pixels.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.ivTypeFake)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectsAllOrNoneAndDeletesTickedEntriesWithTheirJobs() throws Exception {
        launch();
        scheduleCall("Alice", "111");
        scheduleCall("Carol", "333");
        TabHistoryFragment history = tab(2);
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Each scheduled call owns one pending job, so two calls give two jobs.
        assertEquals(2, jobs.getAllPendingJobs().size());

        // Pressing delete with nothing ticked only shows the no_element_selected toast.
        home.getView().findViewById(R.id.ivDeleteHistory).performClick();
        assertEquals(activity.getString(R.string.no_element_selected), ShadowToast.getTextOfLatestToast());

        tick(history, 0);
        // After one row is ticked, select-all marks both entries. A second press clears both, so
        // when everything is selected it acts as a toggle.
        home.getView().findViewById(R.id.ivSelectAll).performClick();
        assertTrue(FileUtil.listHistory.get(0).selected && FileUtil.listHistory.get(1).selected);
        home.getView().findViewById(R.id.ivSelectAll).performClick();
        assertFalse(FileUtil.listHistory.get(0).selected || FileUtil.listHistory.get(1).selected);

        tick(history, 0);
        // The entry's requestPending value is its job id. It is read before deletion because the
        // entry is gone afterwards.
        int requestAlice = FileUtil.listHistory.get(0).jsonObject.getInt("requestPending");
        confirmDelete();
        assertEquals("Carol", FileUtil.listHistory.get(0).jsonObject.getString("name"));
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertTrue(jobs.getPendingJob(requestAlice) == null);
        // The call history file is rewritten without the deleted entry, so the change is checked
        // on disk as well as in memory.
        String file = new String(Files.readAllBytes(new File(FileUtil.PATH_FILE_HISTORY_FAKE_CALL).toPath()));
        assertFalse(file.contains("Alice"));
        assertTrue(file.contains("Carol"));
        // One entry is left, so the delete icon stays visible.
        assertEquals(View.VISIBLE, home.getIvDelete().getVisibility());

        // Deleting the last entry hides both icons and brings back the empty label.
        tick(history, 0);
        confirmDelete();
        assertTrue(FileUtil.listHistory.isEmpty());
        assertEquals(View.GONE, home.getIvDelete().getVisibility());
        assertEquals(View.GONE, home.getIvSelectAll().getVisibility());
        assertEquals(View.VISIBLE, history.getTvNoHistory().getVisibility());
    }

    /** Confirms the delete dialog and waits for the deletion's closing toast. */
    private void confirmDelete() throws Exception {
        home.getView().findViewById(R.id.ivDeleteHistory).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The toast count is taken before confirming, so the wait ends only on a new toast.
        // Otherwise a delete_success toast from an earlier deletion would satisfy the check before
        // this deletion finished.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingEntriesOpensFilledFormsThatScheduleAgain() throws Exception {
        launch();
        scheduleCall("Alice", "111");
        scheduleMessage("Bob", "222");
        TabHistoryFragment history = tab(2);

        // Tapping the call row opens EditFakeCallFragment. Its form is a child fragment that is
        // added later, so the wait covers both.
        row(history, 0).performClick();
        waitFor(() -> top() instanceof EditFakeCallFragment && top().getChildFragmentManager().getFragments().size() == 1);
        View form = top().getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("Alice", text(form, R.id.edtNameCall));
        assertEquals("111", text(form, R.id.edtNumberCall));
        assertEquals("Samsung S8", text(form, R.id.tvInterfaceCall));
        // Saving the reopened form schedules again, so the history grows from two entries to
        // three. Both the fragment's adapter and the adapter set on the RecyclerView are checked,
        // so the visible list is updated too.
        form.findViewById(R.id.fab).performClick();
        assertEquals(3, history.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) history.getView().findViewById(R.id.listHistory)).getAdapter().getItemCount());

        // Back returns the container to home before the message row is tapped.
        activity.onBackPressed();
        waitFor(() -> top() == home);
        row(history, 1).performClick();
        waitFor(() -> top() instanceof EditFakeMessageFragment && top().getChildFragmentManager().getFragments().size() == 1);
        form = top().getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("Bob", text(form, R.id.edtNameMessage));
        assertEquals("222", text(form, R.id.edtNumberMessage));
        // The new message entry is appended, so it sits at index 3 of four entries.
        form.findViewById(R.id.fab).performClick();
        assertEquals(4, FileUtil.listHistory.size());
        assertEquals("Bob", FileUtil.listHistory.get(3).jsonObject.getString("name"));
    }

    private Fragment top() {
        // Returns the fragment now in main_container_call, where the edit and suggestion screens
        // replace home.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container_call);
    }

    @Test
    public void rateAndFeedbackOpenStoreAndMail() throws Exception {
        launch();
        // Rate opens an ACTION_VIEW market URI built from the app's package name.
        home.getView().findViewById(R.id.ivRate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + StaticUtil.PACKAGE_NAME, rate.getDataString());

        // Feedback sends an ACTION_SENDTO mailto intent to the fake_call_email address, with the
        // app name as its subject.
        home.getView().findViewById(R.id.ivFeebBack).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.fake_call_email), mail.getDataString());
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void avatarSuggestionsShowTheShippedEmptyListAndGoBack() throws Exception {
        launch();
        TabCallFragment call = tab(0);
        AvatarSuggestFragment suggest = AvatarSuggestFragment.newInstance();
        // The suggestion screen is added through the call tab, and the test waits until its view
        // is created before reading its list.
        call.addFragment(suggest, 3);
        waitFor(() -> suggest.getView() != null);
        assertEquals(0, ((RecyclerView) suggest.getView().findViewById(R.id.listAvatarSuggest)).getAdapter().getItemCount());
        // The list has no items, and the back icon returns the container to home.
        suggest.getView().findViewById(R.id.ivBackSuggestAvatar).performClick();
        waitFor(() -> top() == home);
    }
}
