/*
 * Lets the user set up a fake incoming call (caller name, number, avatar and delay) and schedules
 * it, opening child screens for the call interface, voice and settings. State lives in
 * `modelCall`, filled in `init` either from a history entry or from draft values in shared
 * preferences, and then shown in the views. The delay dialog writes seconds into the model
 * directly, or goes through a date picker and then a time picker that share `cal`. Saving
 * validates the input, pulls the remaining settings from preferences, writes a history record,
 * refreshes the history list and hands the serialized model to JobScheduler or AlarmManager.
 * Avatars come from a contact or from the gallery, and gallery images are decoded off the main
 * thread and returned through `onLoadBitmapSuccess`.
 */
package fakecall.app.com.fakecall.fragment.tabcall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.app.com.fakecall.MyApplication;
import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.ViewPagerAdapter;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.broadcast.AlarmReceiver;
import fakecall.app.com.fakecall.customview.CustomToast;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.customview.dialog.BaseDialog;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.fragment.EditFakeCallFragment;
import fakecall.app.com.fakecall.fragment.HomeFragment;
import fakecall.app.com.fakecall.fragment.tabhistory.TabHistoryFragment;
import fakecall.app.com.fakecall.model.ModelFakeCall;
import fakecall.app.com.fakecall.util.AvatarSuggestUtil;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.DateUtil;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.HomeUtil;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;
import fakecall.app.com.fakecall.util.SharePreferenceUtil;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is passed as the listener to both pickers and to the bitmap decoder, so their
 * callbacks all land back here.
 */
@SuppressLint("NewApi")
public class TabCallFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, AsyntaskFileImage.OnLoadBitmapSuccess {

    /**
     * Request codes passed to `setTargetFragment` when a child screen is opened through
     * `addFragment`.
     */
    private static final int REQUEST_INCOMING_INTERFACE = 0;
    private static final int REQUEST_VOICE_CALL = 1;
    private static final int REQUEST_SETTING_CALL = 2;
    private static final int REQUEST_AVATAR_SUGGEST = 3;

    private EditText edtNameCall, edtNumberCall;
    private CircleImageView ivAvatarCall;
    private AppCompatImageView ivAvatarDefault;
    private MyTextView tvTime, tvNameVoice, tvInterfaceCall;
    private Dialog mDialogSetTime, mDialogSelectAvatar;
    private AlarmManager alarmManager;
    /**
     * Preferences file "my_share_preferences", which holds the draft caller fields and the call
     * settings that `saveCall` and `addHistory` read.
     */
    private SharedPreferences sharePre;
    /**
     * One editor is kept for the fragment's lifetime, so any call to `apply` also commits earlier
     * puts on it that were not yet applied.
     */
    private SharedPreferences.Editor mEditor;
    private DisplayImageOptions options;
    /**
     * Built in `onDateSet` and completed in `onTimeSet`, so the time callback depends on the date
     * callback having run first.
     */
    private Calendar cal;
    private View viewDeleteAvatar;
    /**
     * Replaced as a whole by `setValueFromHistory` and by the contact lookup, so other code should
     * not keep an old reference to it.
     */
    private ModelFakeCall modelCall;
    /**
     * Holds the most recent gallery decode task. Its result arrives in `onLoadBitmapSuccess`.
     */
    private AsyntaskFileImage decodeFileAvatar;


    public static TabCallFragment newInstance() {
        TabCallFragment fragment = new TabCallFragment();
        return fragment;
    }

    /**
     * `init` reads the keys "key_edit" and "key_pos_item_history" from these arguments.
     */
    public static TabCallFragment newInstance(Bundle bundle) {
        TabCallFragment fragment = new TabCallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public TabCallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call, container, false);
        Flog.d("HHHHH ");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Resolves views before any branch writes to them, because `setValueFromHistory` sets
     * `tvInterfaceCall` directly.
     */
    @Override
    public void init() {
        modelCall = new ModelFakeCall();

        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        sharePre = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);

        mEditor = sharePre.edit();

        options = MyApplication.optionsUnCache();

        findViewById(R.id.fab).setOnClickListener(this);

        viewDeleteAvatar = findViewById(R.id.ivDelImage);

        ivAvatarCall = (CircleImageView) findViewById(R.id.ivAvatarCall);

        ivAvatarDefault = (AppCompatImageView) findViewById(R.id.ivAvatarCallDefault);

        edtNumberCall = (EditText) findViewById(R.id.edtNumberCall);

        edtNameCall = (EditText) findViewById(R.id.edtNameCall);

        tvTime = (MyTextView) findViewById(R.id.tvSetTime);

        tvNameVoice = (MyTextView) findViewById(R.id.tvNameVoice);

        tvInterfaceCall = (MyTextView) findViewById(R.id.tvInterfaceCall);

        findViewById(R.id.llSetTimeCall).setOnClickListener(this);

        findViewById(R.id.llInterfaceCall).setOnClickListener(this);

        findViewById(R.id.llVoiceCall).setOnClickListener(this);

        findViewById(R.id.llSettingCall).setOnClickListener(this);

        ivAvatarCall.setOnClickListener(this);

        ivAvatarDefault.setOnClickListener(this);

        viewDeleteAvatar.setOnClickListener(this);

        // Clears any suggested-avatar index so one picked on an earlier visit is not applied by
        // the next `saveCall`.
        mEditor.putInt("key_avatar_suggest", -1)
                .apply();

        initDialog();

        if (getArguments() != null) {

            Flog.d("TABCALL " + getArguments());

            Bundle bundle = getArguments();

            // Only the value "edit_call" loads a history entry. Arguments with any other value
            // leave the fresh model untouched, and preferences are not read.
            modelCall.typeEdit = bundle.getString("key_edit");

            // Index into `FileUtil.listHistory`, defaulting to the first entry when the key is
            // absent.
            int posHistory = bundle.getInt("key_pos_item_history", 0);

            if (modelCall.typeEdit.equals("edit_call"))
                setValueFromHistory(posHistory);

        } else {
            setValueSharePrefer();
        }

        // Runs in both branches and overwrites the timing fields, so an edited history call always
        // starts with the delay set to now.
        initValue();

    }


    /**
     * Rebuilds the model by serializing the stored history JSON and parsing it again. The avatar
     * is dropped, so an edited call starts with no image. `posInterface` must be a valid index
     * into `LIST_NAME_INTERFACE_CALL`.
     */
    private void setValueFromHistory(int posHistory) {

        JSONObject jsonObject = FileUtil.listHistory.get(posHistory).jsonObject;

        modelCall = ModelFakeCall.fromJson(jsonObject.toString());

        modelCall.avatar = null;

        modelCall.nameInterface = InterfaceCallUtil.LIST_NAME_INTERFACE_CALL[modelCall.posInterface];

        tvInterfaceCall.setText(modelCall.nameInterface);

        Flog.d("MOOELEEL " + modelCall.posInterface + " " + InterfaceCallUtil.LIST_NAME_INTERFACE_CALL[modelCall.posInterface]);

    }


    /**
     * Loads the unsaved draft from preferences and falls back to string resources for any missing
     * key. `addHistory` resets these keys after every save, so a later visit shows the defaults.
     */
    private void setValueSharePrefer() {
        modelCall.avatar = sharePre.getString("key_uri_avatar", null);

        modelCall.name = sharePre.getString("key_name", getString(R.string.name_default));

        modelCall.number = sharePre.getString("key_number", getString(R.string.phone_default));

        modelCall.nameVoice = sharePre.getString("key_name_voice", getString(R.string.none));

        modelCall.voice = sharePre.getString("key_path_voice", getString(R.string.none));

        modelCall.posInterface = sharePre.getInt("key_interface_call", 0);

        modelCall.nameInterface = InterfaceCallUtil.LIST_NAME_INTERFACE_CALL[modelCall.posInterface];
    }

    /**
     * Resets the delay to now with the alarm-call type, then copies the model into the on-screen
     * fields.
     */
    public void initValue() {
        modelCall.timeAlarm = CallUtil.TIME_NOW;
        modelCall.textTimeAlarm = getString(R.string.now);
        modelCall.typeFake = "type_alarm_call";
        modelCall.typeEdit = "edit_call";

        tvTime.setText(modelCall.textTimeAlarm);

        tvNameVoice.setText(modelCall.nameVoice);

        tvInterfaceCall.setText(modelCall.nameInterface);

        edtNameCall.setText(modelCall.name);

        edtNumberCall.setText(modelCall.number);


        tvNameVoice.setText(modelCall.nameVoice);

        tvInterfaceCall.setText(modelCall.nameInterface);

    }

    /**
     * Both dialogs are built once and reused. Each option inside them routes back to `onClick`
     * below.
     */
    public void initDialog() {
        mDialogSetTime = new BaseDialog(getActivity(), R.layout.dialog_settime);

        mDialogSetTime.findViewById(R.id.view10s).setOnClickListener(this);

        mDialogSetTime.findViewById(R.id.view30s).setOnClickListener(this);

        mDialogSetTime.findViewById(R.id.view1m).setOnClickListener(this);

        mDialogSetTime.findViewById(R.id.view5m).setOnClickListener(this);

        mDialogSetTime.findViewById(R.id.view15m).setOnClickListener(this);

        mDialogSetTime.findViewById(R.id.view30m).setOnClickListener(this);

        mDialogSetTime.findViewById(R.id.viewNow).setOnClickListener(this);

        mDialogSetTime.findViewById(R.id.viewCustom).setOnClickListener(this);

        mDialogSetTime.setTitle(getString(R.string.set_time));

        mDialogSelectAvatar = new BaseDialog(getActivity(), R.layout.dialog_select_avatar);

        mDialogSelectAvatar.findViewById(R.id.viewContact).setOnClickListener(this);

        mDialogSelectAvatar.findViewById(R.id.viewGallery).setOnClickListener(this);
    }

    /**
     * Preset delays are stored in seconds, for example 5 minutes is 300 and 30 minutes is 1800.
     * "Custom" starts the date-then-time picker chain instead.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.viewContact:
                CallUtil.openContact(this);
                break;

            case R.id.viewGallery:
                CallUtil.openGalley(this, CallUtil.REQUEST_CODE_GALLEY);
                break;

            case R.id.view10s:
                setTextTime(10, getString(R.string.second_10));
                break;

            case R.id.view30s:
                setTextTime(30, getString(R.string.second_30));
                break;

            case R.id.view1m:
                setTextTime(60, getString(R.string.minute_1));
                break;

            case R.id.view5m:
                setTextTime(300, getString(R.string.minute_5));
                break;

            case R.id.view15m:
                setTextTime(900, getString(R.string.minute_15));
                break;

            case R.id.view30m:
                setTextTime(1800, getString(R.string.minute_30));
                break;

            case R.id.viewNow:
                setTextTime(CallUtil.TIME_NOW, getString(R.string.now));
                break;

            case R.id.viewCustom:
                setDatePicker();
                break;

            case R.id.ivAvatarCall:
                mDialogSelectAvatar.show();
                break;

            case R.id.ivDelImage:
                // Clearing the avatar here only changes the model and the views. A stored
                // suggested-avatar index would still be applied by `saveCall`.
                modelCall.avatar = null;

                hanleAppearAvatar(false);

                break;

            case R.id.ivAvatarCallDefault:
                mDialogSelectAvatar.show();
                break;

            case R.id.llInterfaceCall:
                HomeUtil.hideSoftKeyboard(getActivity());
                addFragment(InterfaceCallFragment.newInstance(), REQUEST_INCOMING_INTERFACE);
                break;

            case R.id.llVoiceCall:
                HomeUtil.hideSoftKeyboard(getActivity());
                addFragment(VoiceCallFragment.newInstance(), REQUEST_VOICE_CALL);
                break;

            case R.id.llSetTimeCall:
                mDialogSetTime.show();
                break;

            case R.id.llSettingCall:
                HomeUtil.hideSoftKeyboard(getActivity());
                addFragment(SettingCallFragment.newInstance(), REQUEST_SETTING_CALL);
                break;

            case R.id.fab:
                saveCall();
                break;
        }
        // The base class still receives every click after the cases above have been handled.
        super.onClick(v);
    }

    /**
     * Adds the child screen on top of `main_container_call` instead of replacing it, and records
     * it on the back stack under its class name so Back returns here.
     */
    public void addFragment(BaseFragment fragment, int request) {
        fragment.setTargetFragment(this, request);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_container_call, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * The contact and gallery pickers report back here with the request codes defined in
     * `CallUtil`.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CallUtil.REQUEST_CODE_CONTACT://Contact

                if (resultCode == Activity.RESULT_OK) {

                    Uri contactData = data.getData();

                    // The lookup returns the model to use from now on, including the contact's
                    // photo URI string in `avatar` when there is one.
                    modelCall = (ModelFakeCall) CallUtil.getContactAccount(getActivity(), contactData, modelCall);

                    edtNameCall.setText(modelCall.name);

                    edtNumberCall.setText(modelCall.number);
                }

                // Called for every result code. It only changes the avatar on `RESULT_OK`, but
                // always closes the avatar dialog.
                hanleImageFromContact(resultCode, modelCall.avatar);
                break;

            case CallUtil.REQUEST_CODE_GALLEY://Gallery

                handleImageFromGallery(resultCode, data);
                break;
        }
    }

    /**
     * Starts from the current instant and replaces only the date fields, so the time-of-day and
     * milliseconds are overwritten or ignored in `onTimeSet`. The month is zero-based, the same as
     * `Calendar.MONTH`, which was used to seed the picker.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Flog.d("ONDATASETTT " + monthOfYear);

        cal = Calendar.getInstance();

        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        cal.set(Calendar.MONTH, monthOfYear);

        cal.set(Calendar.YEAR, year);

        // Chains straight into the time picker, so a custom delay needs both dialogs to be
        // completed.
        setTimePicker();
    }

    /**
     * Turns the chosen instant into whole seconds from now. For example, an instant 90,500 ms
     * ahead gives `timeAlarm` 90, because integer division drops the remainder.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);

        cal.set(Calendar.MINUTE, minute);

        cal.set(Calendar.SECOND, second);

        long miliSecondDiffer = cal.getTimeInMillis() - System.currentTimeMillis();

        if (miliSecondDiffer > 0) {
            modelCall.timeAlarm = (int) (miliSecondDiffer / 1000);

            modelCall.textTimeAlarm = DateUtil.convertLongToDate(cal.getTimeInMillis());

            setTextTime(modelCall.textTimeAlarm);
        } else {
            CustomToast.showContent(getActivity(), getString(R.string.require_select_time));
        }

    }

    /**
     * `data` is the model's avatar string after the contact lookup. A contact without a photo
     * leads to the error path, which clears the avatar.
     */
    private void hanleImageFromContact(int resultCode, String data) {

        if (resultCode == Activity.RESULT_OK) {

            if (data != null) {
                ivAvatarCall.setImageURI(Uri.parse(data));

                hanleAppearAvatar(true);

            } else {
                hanldeImageError();
            }

        }

        if (mDialogSelectAvatar != null) {
            mDialogSelectAvatar.dismiss();
        }
    }

    /**
     * Accepts the image only if its URI resolves to a file path and that file is not empty. The
     * model keeps the URI string, not the path.
     */
    private void handleImageFromGallery(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();

            File file = null;

            if (uri != null) {
                String path = FileUtil.getPath(getActivity(), uri);
                if (path != null)
                    file = new File(path);
            }

            if (uri != null && file != null && file.length() > 0) {

                modelCall.avatar = String.valueOf(uri);

                hanleSelectAvatar(uri);

            } else {
                hanldeImageError();
            }
        }

        // The avatar dialog is closed whether the pick succeeded, failed or was cancelled.
        mDialogSelectAvatar.dismiss();
    }


    /**
     * Shows the error toast, clears the avatar in the model and switches back to the placeholder
     * image.
     */
    public void hanldeImageError() {
        CustomToast.showContent(getActivity(), getString(R.string.error_image));

        modelCall.avatar = null;

        hanleAppearAvatar(false);
    }

    /**
     * Resolves the file path again and decodes it asynchronously. If the path is null, no task
     * starts and the avatar views keep their current state.
     */
    public void hanleSelectAvatar(Uri uri) {


        if (uri != null) {
            String path = FileUtil.getPath(getActivity(), uri);

            if (path != null) {
                decodeFileAvatar = new AsyntaskFileImage(getActivity(), path, "type_file_avatar");
                decodeFileAvatar.setOnLoadBitmapSuccess(this);
                decodeFileAvatar.execute();
            }
        }

    }


    /**
     * The minimum date stops past days from being chosen, but earlier times on today's date are
     * still possible and are rejected in `onTimeSet`. The picker is shown with the platform
     * fragment manager, not the support one.
     */
    public void setDatePicker() {
        Calendar now = Calendar.getInstance();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        Flog.d("ONTIMESETTTTTTTTTTT " + now.get(Calendar.DAY_OF_MONTH) + " " + now.get(Calendar.MONTH) + " ");

        datePickerDialog.setMinDate(now);

        datePickerDialog.show(getActivity().getFragmentManager(), TabCallFragment.class.getSimpleName());

        mDialogSetTime.dismiss();

    }

    /**
     * Seeded with the current hour and minute, in 24-hour mode.
     */
    public void setTimePicker() {
        Calendar now = Calendar.getInstance();

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);

        timePickerDialog.show(getActivity().getFragmentManager(), TabCallFragment.class.getSimpleName());
    }

    /**
     * `second` is the delay from now, so 300 schedules the alarm 300,000 ms ahead. The request
     * code is stored in the model before `addHistory`, so the history record and the PendingIntent
     * carry the same code.
     */
    public void setAlarmCall(int second, int repeatInterval, int repeatCount) {

        mDialogSetTime.dismiss();

        CustomToast.showContent(getActivity(), getString(R.string.time_alarm) + " " + modelCall.timeAlarm + " s");

        long timeAlarm = System.currentTimeMillis() + second * 1000L;

        modelCall.requestPending = SharePreferenceUtil.getRequestCode(getActivity());

        addHistory();

        Intent intent = new Intent(getActivity(), AlarmReceiver.class);

        // The receiver gets the whole model as its `toString` serialization, not separate fields.
        intent.putExtra("key_type_alarm", modelCall.toString());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), modelCall.requestPending, intent, 0);

        //Nếu vesion >=21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Repeat marker: request 7 with 3 repeats stores key "7_3" with value "7_3_0". In this
            // branch only the serialized model reaches the job scheduler, and `timeAlarm` and
            // `pendingIntent` are not used.
            if (repeatCount > 0)
                mEditor.putString(modelCall.requestPending + "_" + repeatCount, modelCall.requestPending + "_" + repeatCount + "_0")
                        .apply();

            Flog.d("FLOODDDD save");
            CallUtil.setJobScheduler(getActivity(), modelCall.toString());

        } else {

            if (repeatCount == 0) {//Nếu không repeat

                alarmManager.set(AlarmManager.RTC_WAKEUP, timeAlarm, pendingIntent);//Hẹn alarm

            } else {//Nếu custom repeat

                // The interval is in minutes, so 5 becomes 300,000 ms. The arithmetic is in `int`
                // before it is widened to `long`.
                long timeRepeatInterval = repeatInterval * 60 * 1000;

                mEditor.putString(modelCall.requestPending + "_" + repeatCount, modelCall.requestPending + "_" + repeatCount + "_0")
                        .apply();

                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeAlarm, timeRepeatInterval, pendingIntent);

            }
        }

    }

    /**
     * Used after a custom date and time, where `timeAlarm` has already been set by `onTimeSet`.
     */
    private void setTextTime(String time) {
        modelCall.textTimeAlarm = time;

        tvTime.setText(time);

        mDialogSetTime.dismiss();
    }

    /**
     * Used by the preset options, which set the delay in seconds and its label together.
     */
    private void setTextTime(int timeAlarm, String time) {
        modelCall.timeAlarm = timeAlarm;

        modelCall.textTimeAlarm = time;

        tvTime.setText(time);

        mDialogSetTime.dismiss();
    }

    /**
     * `INVISIBLE` rather than `GONE` keeps the avatar area's size, so the layout does not shift
     * when the images swap.
     */
    public void hanleAppearAvatar(boolean checkAvatar) {

        Flog.d("CODECONTACT " + checkAvatar);

        if (checkAvatar) {
            ivAvatarDefault.setVisibility(View.INVISIBLE);

            ivAvatarCall.setVisibility(View.VISIBLE);

            viewDeleteAvatar.setVisibility(View.VISIBLE);
        } else {
            ivAvatarDefault.setVisibility(View.VISIBLE);

            ivAvatarCall.setVisibility(View.INVISIBLE);

            viewDeleteAvatar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * A stored suggested-avatar index (not -1) overrides any contact or gallery avatar.
     * `timeHistory` is the expected fire time, for example a 30 s delay gives now plus 30,000 ms.
     * The repeat values default to 0, which means a single alarm, and `type` defaults to 1.
     */
    private void saveCall() {

        if (CallUtil.inputCorrect(edtNameCall, edtNumberCall)) {//Nếu username avatar đã nhập hẹn alarm

            int posAvatarSuggest = sharePre.getInt("key_avatar_suggest", -1);

            if (posAvatarSuggest != -1)
                modelCall.avatar = AvatarSuggestUtil.getPathAvatarSuggest(posAvatarSuggest);

            modelCall.name = edtNameCall.getText().toString();

            modelCall.number = edtNumberCall.getText().toString();

            modelCall.timeHistory = modelCall.timeAlarm * 1000L + System.currentTimeMillis();

            modelCall.repeatInterval = sharePre.getInt("key_repeat_interval", 0);

            modelCall.repeatCount = sharePre.getInt("key_repeat_count", 0);

            modelCall.typeCall = sharePre.getInt("type", 1);

            setAlarmCall(modelCall.timeAlarm, modelCall.repeatInterval, modelCall.repeatCount);

            Flog.d("SAVECALLLL " + modelCall.requestPending);

            // A stored type of 2 or 3 adds a second toast after the alarm has been set.
            if (modelCall.typeCall == 2 || modelCall.typeCall == 3)//Nếu có more history
                CustomToast.showContent(getActivity(), getString(R.string.more_successful_history));

            // Runs after scheduling, so the model already sent to the alarm keeps the entered name
            // and number.
            resetInput();

        } else {//Nếu chưa nhập
            CustomToast.showContent(getActivity(), getString(R.string.error_input));
        }


    }

    /**
     * The final `apply` also commits the three earlier draft resets, which share the same editor.
     * The remaining settings are copied from preferences into the model before it is serialized
     * into the history file.
     */
    private void addHistory() {
        mEditor.putString("key_uri_avatar", null);

        mEditor.putString("key_name", getString(R.string.name_default));

        mEditor.putString("key_number", getString(R.string.phone_default));

        mEditor.putInt("key_avatar_suggest", -1).apply();

        modelCall.timeCreate = System.currentTimeMillis();

        modelCall.voice = sharePre.getString("key_path_voice", getString(R.string.none));

        modelCall.ring = sharePre.getString("key_uri_ring", String.valueOf(Settings.System.DEFAULT_RINGTONE_URI));

        modelCall.talkTime = sharePre.getInt("key_talk_time", SharePreferenceUtil.TALK_TIME_DEFAULT);

        modelCall.posInterface = sharePre.getInt("key_interface_call", 0);

        modelCall.vibrate = sharePre.getBoolean("key_vibrate", true);

        modelCall.checkMissNotifi = sharePre.getBoolean("key_missed_notifi", false);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("key_string_json_call", modelCall.toString());

            FileUtil.writeFile(jsonObject, FileUtil.PATH_FILE_HISTORY_FAKE_CALL, "FakeCall", modelCall.typeFake);

            changeAdapterHistory();

        } catch (JSONException e) {
            // A JSON failure skips both the file write and the list refresh, but the alarm is
            // still scheduled afterwards by `setAlarmCall`.
            e.printStackTrace();
        }
    }

    /**
     * Resets only the delay and the text fields. The avatar and the other model values stay for
     * the next call.
     */
    private void resetInput() {
        modelCall.textTimeAlarm = getString(R.string.now);

        modelCall.timeAlarm = CallUtil.TIME_NOW;

        tvTime.setText(modelCall.textTimeAlarm);

        edtNameCall.setText("");

        edtNumberCall.setText("");
    }

    /**
     * Looks at whatever fragment is in `main_container_call`. From the home screen it refreshes
     * the history tab, and from the edit screen it refreshes that screen's target fragment if it
     * is the history list.
     */
    private void changeAdapterHistory() {

        Fragment mainFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_container_call);

        if (mainFragment != null && mainFragment instanceof HomeFragment) {

            Fragment fragment = ((HomeFragment) mainFragment).getTab(ViewPagerAdapter.TAB_HISTORY);

            if (fragment != null && fragment instanceof TabHistoryFragment) {
                ((TabHistoryFragment) fragment).getAdapter().notifyDataSetChanged();

                Flog.d("ALARMMMCOUNT change adapter  ");
            }

        } else if (mainFragment instanceof EditFakeCallFragment) {

            Fragment fragmentTarget = mainFragment.getTargetFragment();

            if (fragmentTarget != null && fragmentTarget instanceof TabHistoryFragment)
                ((TabHistoryFragment) fragmentTarget).getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Getters expose this fragment's views and model to other code.
     */
    public MyTextView getTvNameVoice() {
        return tvNameVoice;
    }

    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        if (result != null) {
            ivAvatarCall.setImageBitmap(result);

            hanleAppearAvatar(true);
        } else {
            hanldeImageError();
        }
    }

    public CircleImageView getIvAvatarCall() {
        return ivAvatarCall;
    }

    public MyTextView getTvInterfaceCall() {
        return tvInterfaceCall;
    }

    public EditText getEdtNameCall() {
        return edtNameCall;
    }

    /**
     * Returns the live model instance, so changes made through it are included in the next save.
     */
    public ModelFakeCall getModelCall() {
        return modelCall;
    }

}
