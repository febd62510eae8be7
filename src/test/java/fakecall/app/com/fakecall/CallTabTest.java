/*
 * Drives the call tab of the home screen through Robolectric and checks what each user action
 * leaves behind: the scheduled job, the history list and file, the shared preferences and the
 * labels on screen. Most tests start with open(), which launches the activity and keeps the tab
 * fragment and the preferences file in fields; the settings tests go through openSettings()
 * instead, which calls open() itself. save() is the common end point: it types a caller, taps the
 * save button and returns the call JSON carried by the new job, after checking that exactly one
 * job, one history entry and one history file line were added. Picker results are delivered by
 * calling onActivityResult on the fragment directly, with the picked content answered by
 * FakeProvider.
 */
package fakecall.app.com.fakecall;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import fakecall.app.com.fakecall.fragment.HomeFragment;
import fakecall.app.com.fakecall.fragment.tabcall.InterfaceCallFragment;
import fakecall.app.com.fakecall.fragment.tabcall.SettingCallFragment;
import fakecall.app.com.fakecall.fragment.tabcall.TabCallFragment;
import fakecall.app.com.fakecall.fragment.tabcall.VoiceCallFragment;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call tab (delays, contact and gallery pickers, save) and the screens it opens. */
public class CallTabTest extends AppTestBase {
    /**
     * Tag under which the tab shows both the date picker and the time picker that follows it;
     * pickCustomTime tells them apart by type, not by tag.
     */
    private static final String PICKER = "TabCallFragment";
    /**
     * Set by open() and openSettings(); every test calls one of them before using these fields.
     */
    private TabCallFragment tab;
    private SettingCallFragment settings;
    private SharedPreferences prefs;

    @Test
    public void saveSchedulesTheCallForEachDelayAndEmptiesTheForm() throws Exception {
        open();
        // Parallel arrays: the option at index i must schedule the call seconds[i] ahead, so
        // tapping viewNow gives a 3 second delay and view5m gives 300.
        int[] options = {R.id.viewNow, R.id.view10s, R.id.view30s, R.id.view1m, R.id.view5m, R.id.view15m, R.id.view30m};
        int[] seconds = {3, 10, 30, 60, 300, 900, 1800};
        JSONObject call = null;
        for (int i = 0; i < options.length; i++) {
            // Each round reopens the delay dialog because save() is expected to reset the label to
            // Now, as checked at the end of the loop.
            view(R.id.llSetTimeCall).performClick();
            Dialog setTime = ShadowDialog.getLatestDialog();
            TextView option = setTime.findViewById(options[i]);
            option.performClick();
            assertFalse(setTime.isShowing());
            assertEquals(option.getText(), text(R.id.tvSetTime));
            // A distinct caller per round, e.g. Ann 3 and 5550103, so save() checks the new job's
            // JSON against this round's input.
            call = save("Ann " + i, "555010" + i);
            assertEquals(seconds[i], call.getInt("timeAlarm"));
            assertEquals("Fake scheduled in " + seconds[i] + " s", ShadowToast.getTextOfLatestToast());
            // Concatenating both fields checks in one assertion that the name and the number boxes
            // were both emptied.
            assertEquals("", text(R.id.edtNameCall) + text(R.id.edtNumberCall));
            assertEquals("Now", text(R.id.tvSetTime));
        }
        // After the loop, call holds the last round's JSON; with no setting changed it must carry
        // the fresh-install defaults.
        assertEquals(0, call.getInt("posInterface"));
        assertEquals("None", call.getString("voice"));
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI.toString(), call.getString("ring"));
        assertEquals(0, call.getInt("talkTime"));
        assertTrue(call.getBoolean("vibrate"));
        // Sum of the repeat interval and the repeat count; zero here means no repeat as long as
        // neither value is negative.
        assertEquals(0, call.getInt("repeatInterval") + call.getInt("repeatCount"));
        assertEquals(1, call.getInt("typeCall"));

        // Custom: the user taps tomorrow, confirms, then confirms the time the time picker shows.
        pickCustomTime(true);
        // The date picker has been replaced under the same tag by the time picker; its preselected
        // time is whatever it opened with, so the test reads it back rather than choosing one.
        TimePickerDialog time = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag(PICKER);
        Timepoint picked = time.getSelectedTime();
        confirm(time.getDialog());
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 1);
        due.set(Calendar.HOUR_OF_DAY, picked.getHour());
        due.set(Calendar.MINUTE, picked.getMinute());
        due.set(Calendar.SECOND, picked.getSecond());
        // Seconds from now to tomorrow at the picked time; for example, at 10:00:00 with 10:05:00
        // picked this is 86400 + 300 = 86700. The delta of 2 below absorbs the seconds that pass
        // before the tab works out its own value.
        long expected = (due.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        // The label shows the chosen moment as hours:minutes day/month/year.
        assertEquals(new SimpleDateFormat("HH:mm dd/MM/yyyy").format(due.getTime()), text(R.id.tvSetTime));
        assertEquals(expected, save("Bea", "5550200").getInt("timeAlarm"), 2);
    }

    @Test
    public void emptyFieldOrPastTimeSchedulesNothing() throws Exception {
        open();
        // Each pair leaves one field empty, first the name and then the number.
        for (String[] input : new String[][]{{"", "5550100"}, {"Ann", ""}}) {
            type(input[0], input[1]);
            view(R.id.fab).performClick();
            assertEquals(activity.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused saves may leave a job, a history entry or the history file behind.
        assertTrue(pendingJobs().isEmpty());
        assertTrue(FileUtil.listHistory.isEmpty());
        assertFalse(new File(FileUtil.PATH_FILE_HISTORY_FAKE_CALL).exists());

        // Custom: today, at the minute the time picker starts on, which has already begun.
        pickCustomTime(false);
        confirm(((TimePickerDialog) activity.getFragmentManager().findFragmentByTag(PICKER)).getDialog());
        // A moment already past is refused with this toast, and the label falls back to Now
        // instead of showing the date.
        assertEquals(activity.getString(R.string.require_select_time), ShadowToast.getTextOfLatestToast());
        assertEquals("Now", text(R.id.tvSetTime));
    }

    @Test
    public void pickedContactFillsNameNumberAndAvatar() throws Exception {
        // Registering under the contacts authority routes the tab's contact and phone queries to
        // the rows served below, matched by exact uri string.
        FakeProvider contacts = FakeProvider.register(ContactsContract.AUTHORITY);
        Uri contact = Uri.withAppendedPath(Contacts.CONTENT_URI, "7");
        String photo = contact + "/photo";
        // The contact row carries the id 7, which also appears as CONTACT_ID in the phone row.
        contacts.serve(contact, new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI},
                new Object[]{7, "Bob Stone", photo});
        contacts.serve(Phone.CONTENT_URI, new String[]{Phone.CONTACT_ID, Phone.NUMBER}, new Object[]{7, "+1 555 0100"});
        open();
        view(R.id.ivAvatarCallDefault).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.viewContact).performClick();
        // Choosing the contact option starts a pick activity for a result; the test reads that
        // request instead of any screen opening.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(Contacts.CONTENT_URI, started.intent.getData());

        // Masking with 0xffff drops the fragment index that the support FragmentActivity puts into
        // the upper 16 bits of a fragment's request code, leaving the code the tab itself used.
        tab.onActivityResult(started.requestCode & 0xffff, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("Bob Stone", text(R.id.edtNameCall));
        assertEquals("+1 555 0100", text(R.id.edtNumberCall));
        assertAvatarShown(true);
        // The source dialog must close once the contact has been applied.
        assertFalse(select.isShowing());
        // The saved call stores the contact's photo uri as its avatar, not a copy of the image.
        assertEquals(photo, save("Bob Stone", "+1 555 0100").getString("avatar"));
    }

    @Test
    public void pickedPictureIsShownAndTheDeleteMarkRemovesIt() throws Exception {
        File picture = new File(cacheDir(), "face.png");
        // A real 64 by 48 PNG in the cache dir; the media provider below maps the content uri to
        // its path through the DATA column.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        Uri image = Uri.parse("content://media/external/images/media/5");
        FakeProvider.register(MediaStore.AUTHORITY).serve(image, new String[]{MediaStore.MediaColumns.DATA},
                new Object[]{picture.getPath()});
        open();
        // The started intent carries the actual gallery request as its EXTRA_INTENT extra, which
        // is what gets checked here.
        Intent inner = pickFromGallery().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());

        // Request code 1 is the masked code that pickFromGallery has just asserted.
        tab.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(image));
        // The image appears only after the tab has loaded it, so the test waits for the avatar
        // view to become visible before checking it.
        waitFor(() -> view(R.id.ivAvatarCall).getVisibility() == View.VISIBLE);
        assertAvatarShown(true);
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.ivAvatarCall)).getDrawable()).getBitmap();
        // Comparing the pixel count, 64 * 48 = 3072, accepts the bitmap in either orientation,
        // 64x48 or 48x64, but not a scaled one.
        assertEquals(64 * 48, shown.getWidth() * shown.getHeight());
        // The model keeps the content uri string, not the file path the provider resolved it to.
        assertEquals(image.toString(), tab.getModelCall().avatar);

        view(R.id.ivDelImage).performClick();
        assertAvatarShown(false);
        // After the delete mark, the saved JSON must have no avatar key at all.
        assertFalse(save("Ann", "5550100").has("avatar"));
    }

    @Test
    public void missingOrEmptyPictureGivesTheImageError() throws Exception {
        File empty = new File(cacheDir(), "empty.png");
        // A zero-byte file: it exists, so only reading it as an image can fail.
        Files.write(empty.toPath(), new byte[0]);
        Uri emptyImage = Uri.parse("content://media/external/images/media/6");
        FakeProvider.register(MediaStore.AUTHORITY).serve(emptyImage, new String[]{MediaStore.MediaColumns.DATA},
                new Object[]{empty.getPath()});
        open();
        // Two failing sources: a file uri to a file that is never created, and a media uri whose
        // DATA path is the empty file.
        for (Uri uri : new Uri[]{Uri.fromFile(new File(cacheDir(), "missing.png")), emptyImage}) {
            // Reset so that the toast from the first round cannot satisfy the second round's
            // assertion.
            ShadowToast.reset();
            pickFromGallery();
            tab.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals(activity.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
            assertAvatarShown(false);
            assertNull(tab.getModelCall().avatar);
            // The source dialog closes even though the image was refused.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void chosenCallScreenIsStoredShownAndCarriedByTheNextCall() throws Exception {
        open();
        // The interface row replaces the home content in the activity's container with the list of
        // call screens.
        click(tab, R.id.llInterfaceCall);
        // laidOut makes the list tall enough that all 12 rows are bound and can be counted as
        // children.
        RecyclerView list = laidOut(top(InterfaceCallFragment.class).getView().findViewById(R.id.listInterfaceCall));
        assertEquals(12, list.getChildCount());
        for (int i = 0; i < 12; i++) {
            // Row i shows entry i of InterfaceCallUtil.LIST_NAME_INTERFACE_CALL, so the list keeps
            // that array's order.
            assertEquals(InterfaceCallUtil.LIST_NAME_INTERFACE_CALL[i], text(list.getChildAt(i), R.id.nameSmartPhone));
        }

        // Choosing row 3 must store position 3, return to the home fragment and label the row with
        // that entry's name, which the assertions expect to be Samsung S5.
        list.getChildAt(3).performClick();
        top(HomeFragment.class);
        assertEquals(3, prefs.getInt("key_interface_call", -1));
        assertEquals("Samsung S5", text(R.id.tvInterfaceCall));
        assertEquals(3, save("Ann", "5550100").getInt("posInterface"));
    }

    @Test
    public void voiceListPreviewsSavesAndClears() throws Exception {
        String path = "/sdcard/Music/rain.mp3";
        // Two audio rows; only Rain's path gets media info below, so only its preview can be
        // prepared by the shadow player.
        FakeProvider.register(MediaStore.AUTHORITY).serve(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE},
                new Object[]{"Morning", "/sdcard/Music/morning.mp3", "61000", "1536"},
                new Object[]{"Rain", path, "0", "1023"});
        // A 5000 ms duration registered for Rain's data source, so that ShadowMediaPlayer can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the screen creates, in creation order, so the
        // preview player can be inspected afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half an hour off whole hours
        open();
        click(tab, R.id.llVoiceCall);
        VoiceCallFragment voices = top(VoiceCallFragment.class);
        RecyclerView list = voices.getView().findViewById(R.id.listVoice);
        // The list gets its adapter only after the screen has loaded the audio rows, which the
        // test waits for.
        waitFor(() -> list.getAdapter() != null);
        laidOut(list);
        assertEquals(2, list.getChildCount());
        assertEquals("Morning", text(list.getChildAt(0), R.id.tvNameVoice));
        // 61000 ms must read 01:01, one minute and one second. Formatted as a time of day in this
        // zone the same value would show 31 minutes, so the assertion checks that the duration is
        // not shifted by the zone.
        assertEquals("01:01", text(list.getChildAt(0), R.id.tvTimeVoice));
        // Restored right after the duration check so the zone change reaches nothing else in the
        // test.
        TimeZone.setDefault(zone);
        assertEquals("Rain", text(list.getChildAt(1), R.id.tvNameVoice));

        // Tapping Rain's row starts a preview: the first player created must be playing Rain's
        // path.
        list.getChildAt(1).findViewById(R.id.viewVoice).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
        // Saving stores both name and path and returns to home, where the label shows the name and
        // the next saved call carries the path as its voice.
        click(voices, R.id.ivSaveVoice);
        top(HomeFragment.class);
        assertEquals("Rain", prefs.getString("key_name_voice", null));
        assertEquals(path, prefs.getString("key_path_voice", null));
        assertEquals("Rain", text(R.id.tvNameVoice));
        assertEquals(path, save("Ann", "5550100").getString("voice"));

        click(tab, R.id.llVoiceCall);
        // ivSound resets the choice: both preference keys and the label go back to None.
        click(top(VoiceCallFragment.class), R.id.ivSound);
        top(HomeFragment.class);
        assertEquals("None", prefs.getString("key_name_voice", null));
        assertEquals("None", prefs.getString("key_path_voice", null));
        assertEquals("None", text(R.id.tvNameVoice));
    }

    @Test
    public void eachSettingChangesItsLabelAndStoredKey() throws Exception {
        Uri ring = Uri.parse("content://media/internal/audio/media/12");
        // Served with the id 12 and title Bells, so the settings screen can turn the picked uri
        // into a title.
        FakeProvider.register(MediaStore.AUTHORITY).serve(ring,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE}, new Object[]{12, "Bells"});
        openSettings();

        // Vibrate starts on, as the saved defaults in the first test show, so one tap turns it
        // off.
        click(settings, R.id.viewVibrate);
        assertEquals("Off", label(R.id.tvStateVibrate));
        assertFalse(prefs.getBoolean("key_vibrate", true));

        click(settings, R.id.viewRing);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        // Masked request code, as for the contact picker, with the picked ringtone uri in
        // EXTRA_RINGTONE_PICKED_URI.
        settings.onActivityResult(picker.requestCode & 0xffff, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
        assertEquals("Bells", label(R.id.tvTypeRing));
        assertEquals(ring.toString(), prefs.getString("key_uri_ring", null));
        assertEquals("Bells", prefs.getString("key_title_ring", null));

        // choose opens the talk-time dialog and taps its custom option, which shows a second
        // dialog with a number field.
        Dialog custom = choose(settings, R.id.viewTalkTime, R.id.customTalkTime);
        // Entering 45 must give the label 45 seconds and store 45 under key_talk_time.
        enter(custom, R.id.edtCustomTalkTime, "45", R.id.tvOkTalkTime);
        assertFalse(custom.isShowing());
        assertEquals("45 seconds", label(R.id.tvTalkTime));
        assertEquals(45, prefs.getInt("key_talk_time", 0));

        // A custom interval of 7, then the 3 times count option: the stored title 3 times 7 mins
        // joins both choices.
        choose(settings, R.id.viewRepeat, R.id.viewCustomRepeatInterval);
        enter(ShadowDialog.getLatestDialog(), R.id.edtCustomRepeatInterval, "7", R.id.tvOkRepeatInterval);
        ShadowDialog.getLatestDialog().findViewById(R.id.view3times).performClick();
        assertRepeat("3 times 7 mins", 7, 3);
        // A preset interval of 5 with a custom count of 4 gives 4 times 5 minutes; the assertions
        // expect mins after a custom interval and minutes after the preset.
        choose(settings, R.id.viewRepeat, R.id.view5mRepeat);
        ShadowDialog.getLatestDialog().findViewById(R.id.customRepeatCount).performClick();
        enter(ShadowDialog.getLatestDialog(), R.id.edtCustomRepeatCount, "4", R.id.tvOkRepeatCount);
        assertRepeat("4 times 5 minutes", 5, 4);

        click(settings, R.id.viewCallType);
        Dialog type = ShadowDialog.getLatestDialog();
        View missedRow = type.findViewById(R.id.viewMissNotifi);
        // The missed-notification row stays hidden until the missed type is selected.
        assertEquals(View.GONE, missedRow.getVisibility());
        RecyclerView types = type.findViewById(R.id.listCallType);
        laidOut(types);
        assertEquals(3, types.getChildCount());
        // Row index 2, the last of the three types, must be stored as type 3 and labelled Missed.
        types.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, missedRow.getVisibility());
        missedRow.performClick();
        assertTrue(((CheckBox) type.findViewById(R.id.cbMissedNotifi)).isChecked());
        type.findViewById(R.id.tvOkCallType).performClick();
        assertEquals("Missed", label(R.id.tvCallType));
        assertEquals(3, prefs.getInt("type", 0));
        assertTrue(prefs.getBoolean("key_missed_notifi", false));

        // Back from settings; the next saved call must carry every value set above.
        click(settings, R.id.ivBackSetting);
        top(HomeFragment.class);
        JSONObject call = save("Ann", "5550100");
        // With the settings changed, the save toast is more_successful_history rather than the
        // delay message seen in the first test.
        assertEquals(activity.getString(R.string.more_successful_history), ShadowToast.getTextOfLatestToast());
        assertFalse(call.getBoolean("vibrate"));
        assertEquals(ring.toString(), call.getString("ring"));
        assertEquals(45, call.getInt("talkTime"));
        assertEquals(5, call.getInt("repeatInterval"));
        assertEquals(4, call.getInt("repeatCount"));
        assertEquals(3, call.getInt("typeCall"));
        assertTrue(call.getBoolean("checkMissNotifi"));
    }

    @Test
    public void customValueEmptyOrBelowOneIsRefused() throws Exception {
        openSettings();
        // Each of the three custom dialogs refuses empty and 0 input: talk time, repeat interval
        // and, after a preset interval, repeat count.
        refused(choose(settings, R.id.viewTalkTime, R.id.customTalkTime), R.id.edtCustomTalkTime, R.id.tvOkTalkTime);
        refused(choose(settings, R.id.viewRepeat, R.id.viewCustomRepeatInterval), R.id.edtCustomRepeatInterval,
                R.id.tvOkRepeatInterval);
        choose(settings, R.id.viewRepeat, R.id.view1mRepeat);
        ShadowDialog.getLatestDialog().findViewById(R.id.customRepeatCount).performClick();
        refused(ShadowDialog.getLatestDialog(), R.id.edtCustomRepeatCount, R.id.tvOkRepeatCount);
        // Nothing was accepted, so both labels still read None and none of the four keys was ever
        // written.
        assertEquals("None", label(R.id.tvTalkTime));
        assertEquals("None", label(R.id.tvRepeat));
        for (String key : new String[]{"key_talk_time", "key_repeat_interval", "key_repeat_count", "key_title_repeat"}) {
            assertFalse(key, prefs.contains(key));
        }
    }

    private void open() throws Exception {
        launch();
        // tab(0) is the first tab of the home screen, the call tab.
        tab = tab(0);
        // Every preference assertion reads this file, so its name must be the one the screens
        // write to.
        prefs = activity.getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
    }

    private void openSettings() throws Exception {
        // Every ringtone plays, as on a device: the screen opens the default one to show its title.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        open();
        click(tab, R.id.llSettingCall);
        // The settings screen replaces the home content; top waits for that transaction to land.
        settings = top(SettingCallFragment.class);
    }

    private String label(int id) {
        // Reads a label from the settings screen, so openSettings() must have run first.
        return text(settings.getView(), id);
    }

    /** Enters an empty value and then 0: each gives the toast and leaves the dialog open. */
    private void refused(Dialog dialog, int field, int ok) {
        // Empty and zero both fall below the accepted minimum of one.
        for (String value : new String[]{"", "0"}) {
            ShadowToast.reset();
            enter(dialog, field, value, ok);
            assertEquals(activity.getString(R.string.value_input_number), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
    }

    /** Waits until a fragment of this class is the top one in the activity's container. */
    private <T extends Fragment> T top(Class<T> type) throws Exception {
        // Fragment transactions run later on the main looper, so this polls until the container
        // holds the wanted type, then looks it up again to return it.
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_container_call)));
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.main_container_call));
    }

    private static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** Clicks the row that opens a dialog, then its option; returns the dialog shown last. */
    private static Dialog choose(Fragment fragment, int row, int option) {
        click(fragment, row);
        // The option may open a new dialog, so the latest dialog is read again after the click
        // rather than reusing the first one.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog dialog, int field, String value, int ok) {
        ((TextView) dialog.findViewById(field)).setText(value);
        dialog.findViewById(ok).performClick();
    }

    private void assertRepeat(String title, int interval, int count) {
        assertEquals(title, label(R.id.tvRepeat));
        // The title shown in the label and the stored title must be the same string.
        assertEquals(title, prefs.getString("key_title_repeat", null));
        assertEquals(interval, prefs.getInt("key_repeat_interval", 0));
        assertEquals(count, prefs.getInt("key_repeat_count", 0));
    }

    /** Lays the list out tall enough to bind every row. */
    private static RecyclerView laidOut(RecyclerView list) {
        int exactly = MeasureSpec.EXACTLY;
        // EXACTLY specs force a 480 by 20000 pixel size; RecyclerView binds only rows that fit,
        // and 20000 pixels holds all 12 call screens.
        list.measure(MeasureSpec.makeMeasureSpec(480, exactly), MeasureSpec.makeMeasureSpec(20000, exactly));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    private static File cacheDir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private String text(int id) {
        return text(tab.getView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void type(String name, String number) {
        ((TextView) view(R.id.edtNameCall)).setText(name);
        ((TextView) view(R.id.edtNumberCall)).setText(number);
    }

    /** Types the caller and taps save; checks the one job and history entry it adds and returns the job's call JSON. */
    private JSONObject save(String name, String number) throws Exception {
        int count = pendingJobs().size();
        int history = FileUtil.listHistory.size();
        type(name, number);
        view(R.id.fab).performClick();
        assertEquals(count + 1, pendingJobs().size());
        // The new job is taken to be the one with the highest id, which assumes each scheduled
        // call gets a larger id than the ones before it.
        JobInfo job = Collections.max(pendingJobs(), Comparator.comparingInt(JobInfo::getId));
        // The call travels in the job extras as a JSON string under json_fake.
        String json = job.getExtras().getString("json_fake");
        JSONObject call = new JSONObject(json);
        // The job id and the call's requestPending must agree, which ties the job, its JSON and
        // the history entry together.
        assertEquals(job.getId(), call.getInt("requestPending"));
        assertEquals(name, call.getString("name"));
        assertEquals(number, call.getString("number"));
        assertEquals(history + 1, FileUtil.listHistory.size());
        assertEquals(job.getId(), FileUtil.listHistory.get(history).jsonObject.getInt("requestPending"));
        // The history file holds one line per saved call; line number history, counting from 0, is
        // the one just appended and wraps the same JSON string under key_string_json_call.
        List<String> lines = Files.readAllLines(new File(FileUtil.PATH_FILE_HISTORY_FAKE_CALL).toPath());
        assertEquals(history + 1, lines.size());
        assertEquals(json, new JSONObject(lines.get(history)).getString("key_string_json_call"));
        return call;
    }

    private Intent pickFromGallery() {
        view(R.id.ivAvatarCallDefault).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viewGallery).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Masked, the gallery request code must be 1, which the tests then pass to
        // onActivityResult.
        assertEquals(1, started.requestCode & 0xffff);
        return started.intent;
    }

    /** Opens the custom date picker, taps tomorrow if asked, confirms and waits for the time picker. */
    private void pickCustomTime(boolean tomorrow) throws Exception {
        view(R.id.llSetTimeCall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viewCustom).performClick();
        // The material pickers are framework DialogFragments, so they are found through the
        // framework FragmentManager, not the support one.
        android.app.FragmentManager fm = activity.getFragmentManager();
        // Both pickers share the tag, so waiting on the type tells the date picker apart from the
        // time picker that replaces it after confirm.
        waitFor(() -> fm.findFragmentByTag(PICKER) instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) fm.findFragmentByTag(PICKER);
        // The tab itself must receive the picked date.
        assertSame(tab, date.getOnDateSetListener());
        if (tomorrow) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, 1);
            // Simulates a tap on tomorrow's day cell, passing the year, month and day as Calendar
            // reports them.
            date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        confirm(date.getDialog());
        waitFor(() -> fm.findFragmentByTag(PICKER) instanceof TimePickerDialog);
    }

    private static void confirm(Dialog picker) {
        // mdtp_ok is the library's OK button, used here for both the date and the time picker
        // dialogs.
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    private void assertAvatarShown(boolean shown) {
        // Shown means the avatar and its delete mark are VISIBLE and the default placeholder is
        // INVISIBLE, and the reverse when not shown; GONE fails either way.
        int on = shown ? View.VISIBLE : View.INVISIBLE;
        assertEquals(on, view(R.id.ivAvatarCall).getVisibility());
        assertEquals(on, view(R.id.ivDelImage).getVisibility());
        assertEquals(shown ? View.INVISIBLE : View.VISIBLE, view(R.id.ivAvatarCallDefault).getVisibility());
    }
}
