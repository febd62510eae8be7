/*
 * Robolectric tests of the message tab driven as a user would. open() launches the app and takes
 * tab 1, fill, chooseDelay and chooseFolder set the form through its views and dialogs, and
 * click() idles the main looper after each press. Saving is checked through the default-SMS role
 * request, pending JobScheduler jobs, FileUtil.listHistory and the message history file. Running a
 * job is checked through inserts recorded by ShadowContentResolver or a FakeProvider. pick()
 * answers the chooser the fragment started, covering attachments and gallery avatars. A last test
 * queries the manifest for the default-SMS components.
 */
package fakecall.app.com.fakecall;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import fakecall.app.com.fakecall.fragment.tabmessage.TabMessageFragment;
import fakecall.app.com.fakecall.model.ModelFake;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message tab: schedule a fake SMS / MMS as the user does. */
public class MessageTabTest extends AppTestBase {
    /**
     * Package set as the default SMS app when the test needs the app not to be the default, so
     * saving must ask for the role.
     */
    private static final String OTHER_SMS_APP = "com.android.messaging";
    /**
     * Decoded once with the default Base64 flags and written to cache files that stand for picked
     * pictures.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /** A picked item that no store knows, so it has no file path. */
    private static final Uri NO_PATH = Uri.parse("content://media/external/images/media/9");
    /**
     * Application context used for strings, the cache directory, the content resolver and system
     * services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(). view(), text() and click() look up views in it, so they need open() first.
     */
    private TabMessageFragment tab;

    @Test
    public void saveAsksForDefaultSmsRoleThenSchedulesAndHandsItBack() throws Exception {
        // Because another app holds the SMS role, save starts ACTION_CHANGE_DEFAULT with the app's
        // package and schedules nothing until the answer arrives.
        ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        open();
        fill("Anna", "555123", "See you at 8");
        chooseDelay(R.id.view10s);
        chooseFolder(1);
        assertEquals("Sent", text(R.id.tvTypeFolder));

        click(R.id.fab);
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
        assertEquals(StaticUtil.PACKAGE_NAME, ask.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertTrue(pendingJobs().isEmpty());

        // Clearing the started activities means the later getNextStartedActivity returns the
        // hand-back intent, not the ask. The app is then made the default before RESULT_OK, as the
        // system would do.
        shadowOf(activity).clearNextStartedActivities();
        ShadowSms.setDefaultSmsPackage(StaticUtil.PACKAGE_NAME);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        waitFor(() -> pendingJobs().size() == 1);
        // The toast names the chosen delay: view10s gives "10 s" and a minimum latency of 10000
        // ms.
        assertEquals(context.getString(R.string.time_alarm) + " 10 s", ShadowToast.getTextOfLatestToast());
        JobInfo job = pendingJobs().get(0);
        // The job extras carry the message as JSON under KEY_JSON_FAKE. posFolder 1 matches
        // chooseFolder(1), which showed "Sent".
        String json = job.getExtras().getString(ModelFake.KEY_JSON_FAKE);
        assertTrue(json, json.contains("\"name\":\"Anna\"") && json.contains("\"number\":\"555123\"")
                && json.contains("\"content\":\"See you at 8\"") && json.contains("\"posFolder\":1"));
        assertEquals(10000, job.getMinLatencyMillis());
        assertEquals(1, FileUtil.listHistory.size());
        // The message history file holds one line for the one saved entry.
        assertEquals(1, Files.readAllLines(new File(FileUtil.PATH_FILE_HISTORY_FAKE_MESSAGE).toPath()).size());

        // After scheduling, the app asks to give the SMS role back to the package that held it
        // before.
        Intent handBack = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, handBack.getAction());
        assertEquals(OTHER_SMS_APP, handBack.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void refusedAnswerOrEmptyInputSchedulesNothing() throws Exception {
        ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        open();
        fill("", "555123", "hi");
        click(R.id.fab);
        // An empty name or an empty number each give error_input. The toast reset between them
        // stops the second check from passing on the first toast.
        assertEquals(context.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        fill("Anna", "", "hi");
        click(R.id.fab);
        assertEquals(context.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
        // Invalid input never starts the role request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        fill("Anna", "555123", "hi");
        click(R.id.fab);
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        // A cancelled role request schedules nothing, saves nothing and starts no hand-back
        // intent.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingJobs().isEmpty());
        assertTrue(FileUtil.listHistory.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alreadyDefaultSchedulesAtOnceAndFiredJobWritesSms() throws Exception {
        ShadowSms.setDefaultSmsPackage(StaticUtil.PACKAGE_NAME);
        open();
        fill("Anna", "555123", "Running late");
        chooseFolder(2);
        // Already being the default, save schedules at once, without waiting for an answer.
        click(R.id.fab);
        assertEquals(1, pendingJobs().size());
        assertEquals(1, FileUtil.listHistory.size());
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled answer to the request started for result leaves the job already scheduled in
        // place.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, pendingJobs().size());

        // Running the job writes the SMS through the content resolver. The insert is not seen
        // directly after the call, hence the wait.
        runJob(pendingJobs().get(0));
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        waitFor(() -> !resolver.getInsertStatements().isEmpty());
        // The provider's folder uris force their own type, so the row goes in with its type alone.
        assertEquals(Telephony.Sms.CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        ContentValues sms = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("555123", sms.getAsString(Telephony.Sms.ADDRESS));
        assertEquals("Running late", sms.getAsString(Telephony.Sms.BODY));
        // Folder row 2 is stored as a draft, so the row's type is MESSAGE_TYPE_DRAFT.
        assertEquals(Integer.valueOf(Telephony.Sms.MESSAGE_TYPE_DRAFT), sms.getAsInteger(Telephony.Sms.TYPE));
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // A fired job posts one notification with a small icon, and it is no longer pending
        // afterwards.
        assertEquals(1, posted.size());
        assertNotNull(posted.get(0).getSmallIcon());
        assertTrue(pendingJobs().isEmpty());
    }

    @Test
    public void pickedPictureBecomesAttachmentAndHidesLastFolders() throws Exception {
        open();
        // Folder 4 shows "Failed". Attaching a picture resets the folder to Inbox and cuts the
        // folder dialog to 4 rows, and removing the file restores all 6.
        chooseFolder(4);
        assertEquals("Failed", text(R.id.tvTypeFolder));
        click(R.id.ivAttachFile);
        File picture = picture("cat.png", PNG);
        // The attachment picker answers to request code 10, the gallery picker for avatars to
        // request code 1.
        pick(10, Uri.fromFile(picture));
        assertEquals("cat.png", text(R.id.tvNameFile));
        assertEquals(View.VISIBLE, view(R.id.ivDeleteFile).getVisibility());
        assertEquals("Inbox", text(R.id.tvTypeFolder));
        assertEquals(4, folderRows());

        click(R.id.ivDeleteFile);
        assertEquals(View.GONE, view(R.id.tvNameFile).getVisibility());
        assertEquals(6, folderRows());
    }

    @Test
    public void emptyOrMissingFileGivesFileErrorAndNoAttachment() throws Exception {
        ShadowSms.setDefaultSmsPackage(StaticUtil.PACKAGE_NAME);
        open();
        // Four bad picks are tried: an empty file, a file that does not exist, a content uri with
        // no path and a null uri. Each gives file_error and leaves no file name shown.
        for (Uri uri : new Uri[]{Uri.fromFile(picture("empty.png", new byte[0])),
                Uri.fromFile(new File(context.getCacheDir(), "missing.png")), NO_PATH, null}) {
            ShadowToast.reset();
            click(R.id.ivAttachFile);
            pick(10, uri);
            assertEquals(context.getString(R.string.file_error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, view(R.id.tvNameFile).getVisibility());
        }
        fill("Anna", "555123", "hi");
        click(R.id.fab);
        String json = pendingJobs().get(0).getExtras().getString(ModelFake.KEY_JSON_FAKE);
        // After all those failed picks, the saved JSON has no "file" key.
        assertTrue(json, !json.contains("\"file\""));
    }

    @Test
    public void firedJobWithAttachmentWritesMms() throws Exception {
        // Registers a FakeProvider under the mms authority so the inserts the job makes can be
        // read back.
        FakeProvider mms = FakeProvider.register("mms");
        ShadowSms.setDefaultSmsPackage(StaticUtil.PACKAGE_NAME);
        open();
        fill("Bob", "777", "Look at this");
        click(R.id.ivAttachFile);
        pick(10, Uri.fromFile(picture("cat.png", PNG)));
        click(R.id.fab);

        runJob(pendingJobs().get(0));
        // With an attachment, the job writes an MMS instead of an SMS: a message row in the inbox
        // box, an address row, and two parts, text and then image/png.
        waitFor(() -> mms.inserted("content://mms/1/part").size() == 2);
        ContentValues message = mms.inserted("content://mms").get(0);
        assertEquals(Integer.valueOf(Telephony.Mms.MESSAGE_BOX_INBOX), message.getAsInteger("msg_box"));
        assertEquals("777", mms.inserted("content://mms/1/addr").get(0).getAsString("address"));
        List<ContentValues> parts = mms.inserted("content://mms/1/part");
        assertEquals("Look at this", parts.get(0).getAsString("text"));
        assertEquals("image/png", parts.get(1).getAsString("ct"));
        // FakeProvider numbers inserts in order: message 1, address 2, text part 3, image part 4.
        byte[] image = Files.readAllBytes(mms.file(Uri.parse("content://mms/1/part/4")).toPath());
        // The part's file starts with the PNG signature bytes, so the picked picture's bytes were
        // copied into the MMS part.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
    }

    @Test
    public void avatarFromContactsAndGallery() throws Exception {
        // A FakeProvider under the contacts authority serves contact 7 with a name and photo uri,
        // and a phone row with its number.
        FakeProvider contacts = FakeProvider.register(ContactsContract.AUTHORITY);
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        contacts.serve(contact, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI}, new Object[]{"7", "Carla", contact + "/photo"});
        contacts.serve(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, new Object[]{"0612"});
        open();
        click(R.id.ivAvatarMessageDefault);
        ShadowDialog.getLatestDialog().findViewById(R.id.viewContact).performClick();
        IntentForResult pickContact = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pickContact.intent.getAction());
        // Picking the contact fills the name and number, shows the avatar image and hides the
        // default avatar.
        shadowOf(activity).receiveResult(pickContact.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("Carla", ((EditText) view(R.id.edtNameMessage)).getText().toString());
        assertEquals("0612", ((EditText) view(R.id.edtNumberMessage)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.ivAvatarMessage).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ivAvatarMessageDefault).getVisibility());

        click(R.id.ivAvatarMessage);
        ShadowDialog.getLatestDialog().findViewById(R.id.viewGallery).performClick();
        pick(1, Uri.fromFile(picture("me.png", PNG)));
        ImageView avatar = (ImageView) view(R.id.ivAvatarMessage);
        // The gallery bitmap is set after the pick returns, so the test waits for a
        // BitmapDrawable.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, avatar.getVisibility());

        // ivDelImage hides the avatar image again.
        click(R.id.ivDelImage);
        assertEquals(View.INVISIBLE, avatar.getVisibility());

        click(R.id.ivAvatarMessageDefault);
        ShadowDialog.getLatestDialog().findViewById(R.id.viewGallery).performClick();
        // A gallery pick with no file path shows error_image and keeps the default avatar visible.
        pick(1, NO_PATH);
        assertEquals(context.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.ivAvatarMessageDefault).getVisibility());
    }

    @Test
    public void manifestDeclaresDefaultSmsComponents() {
        PackageManager pm = context.getPackageManager();
        // The manifest has an SMS_DELIVER receiver guarded by BROADCAST_SMS, an MMS WAP-push
        // receiver guarded by BROADCAST_WAP_PUSH, and an activity for smsto SENDTO. Android needs
        // these from an app that can hold the default SMS role.
        ResolveInfo sms = pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION), 0).get(0);
        assertEquals("fakecall.app.com.fakecall.broadcast.SmsReceiver", sms.activityInfo.name);
        assertEquals(android.Manifest.permission.BROADCAST_SMS, sms.activityInfo.permission);
        ResolveInfo mms = pm.queryBroadcastReceivers(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message"), 0).get(0);
        assertEquals("fakecall.app.com.fakecall.broadcast.MmsReceiver", mms.activityInfo.name);
        assertEquals(android.Manifest.permission.BROADCAST_WAP_PUSH, mms.activityInfo.permission);
        ActivityInfo compose = pm.resolveActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:555")), 0).activityInfo;
        assertEquals("fakecall.app.com.fakecall.activity.ComposeSmsActivity", compose.name);
    }

    private void open() throws Exception {
        launch();
        tab = tab(1);
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Idling the main looper after each press runs the work it posted, so assertions see the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String name, String number, String text) {
        ((EditText) view(R.id.edtNameMessage)).setText(name);
        ((EditText) view(R.id.edtNumberMessage)).setText(number);
        ((EditText) view(R.id.edtTextMessage)).setText(text);
    }

    private void chooseDelay(int id) {
        // Opens the delay dialog and clicks the option view with the given id.
        click(R.id.viewSetTimeMessage);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private RecyclerView folderList() {
        // Opens the folder dialog and returns its list, leaving the dialog open for the caller.
        click(R.id.viewFolderMessage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (RecyclerView) dialog.findViewById(R.id.listTypeFolder);
    }

    private void chooseFolder(int row) {
        RecyclerView list = folderList();
        // getChildAt(row) works as a list position only because all six rows are laid out as
        // children, in order.
        assertEquals(6, list.getChildCount());
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int folderRows() {
        RecyclerView list = folderList();
        int rows = list.getChildCount();
        // The dialog is dismissed after counting, so it does not stay open over the tab.
        ShadowDialog.getLatestDialog().dismiss();
        return rows;
    }

    private File picture(String name, byte[] bytes) throws Exception {
        // Writes the bytes to a cache file. Zero bytes give an empty file.
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** Returns the picked item to the fragment that opened the picker. */
    private void pick(int requestCode, Uri uri) throws Exception {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Each picker is started as a chooser, so the fragment's request comes back through the
        // activity.
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The support fragment code puts the fragment's index in the upper bits of the request
        // code, so masking to the low 16 bits recovers the code the fragment asked for.
        assertEquals(requestCode, started.requestCode & 0xffff);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling lets the fragment's result handling finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
