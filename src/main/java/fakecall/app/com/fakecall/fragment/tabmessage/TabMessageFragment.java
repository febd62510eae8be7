/*
 * Builds and schedules a fake SMS from a form: name, number, body, an optional avatar and
 * attachment, a folder and a delay, saved when the fab is tapped. init fills the single shared
 * modelMessage either from a history entry or from SharedPreferences, then initValue copies it
 * into the views. Dialog, picker and async-loader callbacks all write back into that same model.
 * On KitKat and later, saving may first go through the system screen that changes the default SMS
 * app. setAlarmMessage then writes history, schedules the broadcast or job, and stores the entered
 * values as the next defaults.
 */
package fakecall.app.com.fakecall.fragment.tabmessage;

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
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.TypeFolderMessageAdapter;
import fakecall.app.com.fakecall.adapter.ViewPagerAdapter;
import fakecall.app.com.fakecall.asyntask.AsyntaskFileImage;
import fakecall.app.com.fakecall.broadcast.AlarmReceiver;
import fakecall.app.com.fakecall.customview.CustomToast;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.customview.dialog.BaseDialog;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.fragment.EditFakeCallFragment;
import fakecall.app.com.fakecall.fragment.EditFakeMessageFragment;
import fakecall.app.com.fakecall.fragment.HomeFragment;
import fakecall.app.com.fakecall.fragment.tabcall.TabCallFragment;
import fakecall.app.com.fakecall.fragment.tabhistory.TabHistoryFragment;
import fakecall.app.com.fakecall.model.ModelFakeMessage;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.DateUtil;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.HomeUtil;
import fakecall.app.com.fakecall.util.MessageUtil;
import fakecall.app.com.fakecall.util.SharePreferenceUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the date, time, folder and bitmap listeners so each dialog and the async decoder call
 * straight back into this fragment and update modelMessage.
 */
public class TabMessageFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
        , TypeFolderMessageAdapter.OnSelectTypeFolderMessage, AsyntaskFileImage.OnLoadBitmapSuccess {


    private MyTextView tvTime;
    private MyTextView tvNameFolder;
    private EditText edtName;
    private EditText edtNumber;
    private EditText edtContentMesage;
    private CircleImageView ivAvatar;
    private AppCompatImageView ivAvatarDefault;

    private AlarmManager alarmManager;

    /**
     * Created by onDateSet and then completed by onTimeSet; the time picker is only opened from
     * onDateSet, so the date is always set before the time fields are.
     */
    private Calendar calendar;

    /**
     * Holds all form state; setValueFromHistory and the contact result replace it with a new
     * instance, so keep no other references to it.
     */
    private ModelFakeMessage modelMessage;

    /**
     * mDialogSetTime and mDialogSelectAvatar are built lazily on their first click, while
     * mDialogFolder is built in init because it needs the loaded folder index.
     */
    private Dialog mDialogSetTime;
    private Dialog mDialogFolder;
    private Dialog mDialogSelectAvatar;

    private TypeFolderMessageAdapter adapterTypeFolder;

    private RecyclerView listTypeFolder;

    private SharedPreferences sharePrefer;
    /**
     * One editor is reused; each batch of puts is written by its own apply call.
     */
    private SharedPreferences.Editor mEditorShare;

    private View viewDeleteAvatar;

    private AsyntaskFileImage decodeFileAvatar;
    /**
     * Read in init, before this app may become the default SMS app, so saveMessage and
     * onActivityResult can hand the role back to it; below KitKat it stays null.
     */
    private String packageDefaultSmsApp;
    private AppCompatImageView ivDeleteFile;
    private MyTextView tvNameFile;


    /**
     * With no arguments, init loads the last-entered values from SharedPreferences.
     */
    public static TabMessageFragment newInstance() {
        TabMessageFragment fragment = new TabMessageFragment();
        return fragment;
    }

    /**
     * A bundle with "key_edit" set to "edit_message" makes init load the history entry at
     * "key_pos_item_history".
     */
    public static TabMessageFragment newInstance(Bundle bundle) {
        TabMessageFragment fragment = new TabMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        // The model must exist before the arguments are read, because typeEdit is written into it
        // straight away.
        modelMessage = new ModelFakeMessage();
        alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        sharePrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        mEditorShare = sharePrefer.edit();

        tvTime = (MyTextView) findViewById(R.id.tvTime);
        tvNameFile = (MyTextView) findViewById(R.id.tvNameFile);
        tvNameFolder = (MyTextView) findViewById(R.id.tvTypeFolder);

        ivDeleteFile = (AppCompatImageView) findViewById(R.id.ivDeleteFile);
        ivDeleteFile.setOnClickListener(this);
        edtName = (EditText) findViewById(R.id.edtNameMessage);
        edtNumber = (EditText) findViewById(R.id.edtNumberMessage);
        edtContentMesage = (EditText) findViewById(R.id.edtTextMessage);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatarMessage);
        ivAvatarDefault = (AppCompatImageView) findViewById(R.id.ivAvatarMessageDefault);
        viewDeleteAvatar = findViewById(R.id.ivDelImage);

        ivAvatar.setOnClickListener(this);
        ivAvatarDefault.setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
        findViewById(R.id.viewSetTimeMessage).setOnClickListener(this);
        findViewById(R.id.viewFolderMessage).setOnClickListener(this);
        findViewById(R.id.ivAttachFile).setOnClickListener(this);

        viewDeleteAvatar.setOnClickListener(this);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Only "edit_message" loads a history entry; any other value keeps the empty model and
            // skips the preference defaults as well.
            modelMessage.typeEdit = bundle.getString("key_edit");
            int posHistory = bundle.getInt("key_pos_item_history", 0);
            if (modelMessage.typeEdit.equals("edit_message")) {
                setValueFromHistory(posHistory);
            }
        } else {
            setValueFromSharePre();
        }
        // Runs after either branch and overwrites the timing and type fields, so a loaded entry
        // never keeps its old delay.
        initValue();

        // getDefaultSmsPackage exists only from KitKat, the same level at which saveMessage starts
        // switching the default app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            packageDefaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity());

        // Built last because the adapter is seeded with modelMessage.posFolder, which the loading
        // branches above may have changed.
        initDialogFolder();
    }

    /**
     * Rebuilds the model from the JSON stored for that history row; the avatar is dropped, so an
     * edited message has none until the user picks one again.
     */
    private void setValueFromHistory(int posHistory) {
        JSONObject jsonObject = FileUtil.listHistory.get(posHistory).jsonObject;
        modelMessage = ModelFakeMessage.fromJson(jsonObject.toString());
        modelMessage.avatar = null;
    }

    /**
     * Falls back to the name and phone string resources, an empty body, no avatar or file, and
     * folder index 0; the folder name is derived from the index rather than stored.
     */
    private void setValueFromSharePre() {
        modelMessage.name = sharePrefer.getString("key_name_message", getString(R.string.name_default));
        modelMessage.number = sharePrefer.getString("key_number_message", getString(R.string.phone_default));
        modelMessage.content = sharePrefer.getString("key_content_message", "");
        modelMessage.avatar = sharePrefer.getString("key_uri_avatar_message", null);
        modelMessage.file = sharePrefer.getString("key_uri_file_message", null);
        modelMessage.posFolder = sharePrefer.getInt("key_type_folder", 0);
        modelMessage.nameFolder = MessageUtil.getNameFolder(getActivity(), modelMessage.posFolder);
    }


    /**
     * Sets the delay to now and tags the model as an editable alarm message. The attachment row
     * shows only when a file path exists, and its label is the last path segment, so
     * "/sdcard/a/b.jpg" shows "b.jpg".
     */
    private void initValue() {
        modelMessage.timeAlarm = CallUtil.TIME_NOW;
        modelMessage.textTimeAlarm = getString(R.string.now);
        modelMessage.typeFake = "type_alarm_message";
        modelMessage.typeEdit = "edit_message";
        edtName.setText(modelMessage.name);
        edtNumber.setText(modelMessage.number);
        edtContentMesage.setText(modelMessage.content);
        tvNameFolder.setText(modelMessage.nameFolder);
        if (modelMessage.file != null) {
            File file = new File(modelMessage.file);
            modelMessage.nameFile = file.getName();
            tvNameFile.setText(modelMessage.nameFile);
            tvNameFile.setVisibility(View.VISIBLE);
            ivDeleteFile.setVisibility(View.VISIBLE);

        } else {
            tvNameFile.setVisibility(View.GONE);
            ivDeleteFile.setVisibility(View.GONE);
        }
    }

    /**
     * Each preset row routes to onClick, which stores a delay in seconds; viewCustom opens the
     * date picker instead.
     */
    private void initDialogSetTime() {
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
    }

    private void initDialogFolder() {
        mDialogFolder = new BaseDialog(getActivity(), R.layout.dialog_folder_mesage);
        // Starts with the current folder highlighted; a tap reaches onSelectTypeFolderMessage.
        adapterTypeFolder = new TypeFolderMessageAdapter(getActivity(), modelMessage.posFolder);
        adapterTypeFolder.setOnSelectTypeFolderMessage(this);
        LinearLayoutManager llMg = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listTypeFolder = (RecyclerView) mDialogFolder.findViewById(R.id.listTypeFolder);
        listTypeFolder.setLayoutManager(llMg);
        listTypeFolder.setAdapter(adapterTypeFolder);

    }

    private void initDialogSelectAvatar() {
        mDialogSelectAvatar = new BaseDialog(getActivity(), R.layout.dialog_select_avatar);
        mDialogSelectAvatar.findViewById(R.id.viewContact).setOnClickListener(this);
        mDialogSelectAvatar.findViewById(R.id.viewGallery).setOnClickListener(this);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // getInstance starts from the current moment, so hour, minute and second stay at now until
        // onTimeSet replaces them.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);
        setTimePicker();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Relies on calendar already created by onDateSet.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        // The delay is whole seconds, truncated: a target 90,500 ms ahead gives timeAlarm 90. A
        // time at or before now shows a toast and keeps the previous delay and label.
        long miliSecondDiffer = calendar.getTimeInMillis() - System.currentTimeMillis();
        if (miliSecondDiffer > 0) {
            modelMessage.timeAlarm = (int) (miliSecondDiffer / 1000);
            modelMessage.textTimeAlarm = DateUtil.convertLongToDate(calendar.getTimeInMillis());
            setTextTime(modelMessage.textTimeAlarm);
        } else {
            CustomToast.showContent(getActivity(), getString(R.string.require_select_time));
        }

    }


    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CallUtil.REQUEST_CODE_CONTACT: // contact picked
                if (resultCode == Activity.RESULT_OK) {
                    // data is read only on RESULT_OK; the model returned by getContactAccount
                    // replaces the current one, and its name and number are copied into the
                    // fields.
                    Uri contactData = data.getData();
                    modelMessage = (ModelFakeMessage) CallUtil.getContactAccount(getActivity(), contactData, modelMessage);
                    edtName.setText(modelMessage.name);
                    edtNumber.setText(modelMessage.number);
                }
                // Runs on cancel too, where it only dismisses the avatar dialog.
                hanleImageFromContact(resultCode, modelMessage.avatar);
                break;
            case CallUtil.REQUEST_CODE_GALLEY: // image picked from gallery
                handleImageFromGallery(resultCode, data);
                break;
            // Reached after either system request made by saveMessage. Scheduling happens here
            // only when the result is OK and this app is now the default, after which the previous
            // default is restored.
            case MessageUtil.REQUEST_CHANGE_DEFAULT_SMS_APP: // default SMS app change requested
                Flog.d("P");
                String packageSmsAppCurrent = Telephony.Sms.getDefaultSmsPackage(getActivity());
                if (resultCode == Activity.RESULT_OK && StaticUtil.PACKAGE_NAME.equals(packageSmsAppCurrent)) {
                    setAlarmMessage(modelMessage.timeAlarm);
                    MessageUtil.changeMyAppToLastDefaultSms(getActivity(), packageDefaultSmsApp);
                }
                break;
            // The attachment picker reuses the gallery intent with its own request code so the
            // result lands here rather than in the avatar handler.
            case CallUtil.REQUEST_ATTACH_PICTURE: // file attachment picked
                handleFileAttach(resultCode, data);

                break;
        }
    }

    private void handleFileAttach(int resultCode, Intent data) {
        // A cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri uriFile = data.getData();
            if (uriFile != null) {
                String path = FileUtil.getPath(getActivity(), uriFile);
                File file = path == null ? null : new File(path);
                // File.length() returns 0 for a path that doesn't exist, so a missing path lands
                // in the error branch too, as does a uri with no path.
                if (file != null && file.length() > 0) { // TODO: chua kiem tra cac file attach cho dung dinh dang
                    // The path is stored before selectFileAttach updates the views and folder
                    // list.
                    modelMessage.file = path;
                    selectFileAttach(file);
                } else {
                    CustomToast.showContent(getActivity(), getString(R.string.file_error));
                }
            } else {
                CustomToast.showContent(getActivity(), getString(R.string.file_error));
            }

        }
    }

    /**
     * Shows the attachment row, then moves a message filed under the failed or queued folder back
     * to index 0 labelled Inbox, keeping the adapter's highlight in step, and tells the adapter to
     * hide folders while an attachment exists.
     */
    public void selectFileAttach(File file) {
        modelMessage.nameFile = file.getName();
        tvNameFile.setText(modelMessage.nameFile);
        tvNameFile.setVisibility(View.VISIBLE);
        ivDeleteFile.setVisibility(View.VISIBLE);

        int valueFolder = MessageUtil.TYPE_FOLDER[modelMessage.posFolder];
        if (valueFolder == MessageUtil.FOLDER_FAILED || valueFolder == MessageUtil.FOLDER_QUEUED) { //van ban lai file attach thi gio khong dc dung Template va gio dung Drafts
            modelMessage.posFolder = 0;
            modelMessage.nameFolder = getString(R.string.Inbox);
            tvNameFolder.setText(modelMessage.nameFolder);
            if (adapterTypeFolder != null) {
                adapterTypeFolder.setPosFolder(modelMessage.posFolder);
                adapterTypeFolder.notifyDataSetChanged();
            }
        }
        adapterTypeFolder.setCheckHideFolderWhenAttachFile(true);
    }

    /**
     * Mirrors selectFileAttach: hides the row, applies the same folder fallback, clears the
     * adapter's hide flag and then drops the file path and name from the model.
     */
    public void deleteFileAttach() {
        tvNameFile.setVisibility(View.GONE);
        ivDeleteFile.setVisibility(View.GONE);

        int valueFolder = MessageUtil.TYPE_FOLDER[modelMessage.posFolder];
        if (valueFolder == MessageUtil.FOLDER_FAILED || valueFolder == MessageUtil.FOLDER_QUEUED) { //van ban lai file attach thi gio khong dc dung Template va Draf
            modelMessage.posFolder = 0;
            modelMessage.nameFolder = getString(R.string.Inbox);
            tvNameFolder.setText(modelMessage.nameFolder);
            if (adapterTypeFolder != null) {
                adapterTypeFolder.setPosFolder(modelMessage.posFolder);
                adapterTypeFolder.notifyDataSetChanged();
            }
        }
        adapterTypeFolder.setCheckHideFolderWhenAttachFile(false);
        modelMessage.file =null;
        modelMessage.nameFile=null;
    }

    /**
     * data is the avatar string taken from the picked contact. With RESULT_OK it is shown as a
     * URI, or the error path clears it when the contact has none; the avatar dialog is dismissed
     * in every case if it was ever built.
     */
    private void hanleImageFromContact(int resultCode, String data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ivAvatar.setImageURI(Uri.parse(data));
                hanleAppearAvatar(true);
            } else {
                hanldeImageError();
            }
        }
        if (mDialogSelectAvatar != null)
            mDialogSelectAvatar.dismiss();
    }

    /**
     * Stores the content URI string rather than the file path as the avatar, then decodes the file
     * in the background. The dialog is dismissed whatever the result.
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
            // A null uri or path leaves file null, and the && stops before file.length(). A
            // missing file also reports length 0, so it shows the image error.
            if (uri != null && file != null && file.length() > 0) {
                modelMessage.avatar = String.valueOf(uri);
                hanleSelectAvatar(uri);
            } else {
                hanldeImageError();
            }
        }
        mDialogSelectAvatar.dismiss();
    }

    /**
     * Shows a toast, clears the avatar and brings back the default image.
     */
    public void hanldeImageError() {
        CustomToast.showContent(getActivity(), getString(R.string.error_image));
        modelMessage.avatar = null;
        hanleAppearAvatar(false);
    }

    /**
     * One handler serves the form views and the views inside the dialogs, since every one
     * registers this fragment; BaseFragment gets the click first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.viewContact:
                CallUtil.openContact(this);
                break;
            case R.id.viewGallery:
                Flog.d("VIEWGALLEY ");
                CallUtil.openGalley(this, CallUtil.REQUEST_CODE_GALLEY);
                break;
            case R.id.view10s:
                // Presets store seconds: 10, 30, 60, 300, 900 and 1800, each with its label.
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
            // Clearing the avatar only affects the model and views; saved preferences change at
            // the next schedule.
            case R.id.ivDelImage:
                modelMessage.avatar = null;
                hanleAppearAvatar(false);
                break;
            case R.id.fab:
                saveMessage();
                break;
            // Both avatar views open the same dialog, which is built on the first tap.
            case R.id.ivAvatarMessageDefault:
                if (mDialogSelectAvatar == null)
                    initDialogSelectAvatar();
                Flog.d("ivAvatarMessage ivAvatarMessagedefaullt");
                mDialogSelectAvatar.show();
                break;
            case R.id.ivAvatarMessage:
                Flog.d("ivAvatarMessage ivAvatarMessage");
                if (mDialogSelectAvatar == null)
                    initDialogSelectAvatar();
                mDialogSelectAvatar.show();
                break;

            case R.id.ivAttachFile:
                // The keyboard is hidden before leaving for the picker; the result arrives with
                // REQUEST_ATTACH_PICTURE.
                HomeUtil.hideSoftKeyboard(getActivity());
                CallUtil.openGalley(this, CallUtil.REQUEST_ATTACH_PICTURE);
                break;

            case R.id.ivDeleteFile:
                deleteFileAttach();
                break;

            case R.id.viewSetTimeMessage:
                if (mDialogSetTime == null)
                    initDialogSetTime();
                mDialogSetTime.show();
                break;

            case R.id.viewFolderMessage:
                // Unlike the other dialogs this one is never null here, since init builds it.
                mDialogFolder.show();
                break;


        }
    }

    /**
     * Decodes the picked image in an AsyntaskFileImage tagged "type_file_avatar", which reports to
     * onLoadBitmapSuccess. If no path resolves, nothing is decoded and the views stay as they
     * were, though the avatar URI is already stored.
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
     * true shows the picked image and its delete button; false shows the default image. INVISIBLE
     * keeps the layout space, so the form does not shift.
     */
    private void hanleAppearAvatar(boolean checkAvatar) {
        if (checkAvatar) {
            ivAvatarDefault.setVisibility(View.INVISIBLE);
            ivAvatar.setVisibility(View.VISIBLE);
            viewDeleteAvatar.setVisibility(View.VISIBLE);
        } else {
            ivAvatarDefault.setVisibility(View.VISIBLE);
            ivAvatar.setVisibility(View.INVISIBLE);
            viewDeleteAvatar.setVisibility(View.INVISIBLE);
        }
    }

    public void setDatePicker() {
        Calendar now = Calendar.getInstance();

        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DATE));
        // Blocks earlier days, but a past time on today can still be chosen; onTimeSet rejects it.
        datePickerDialog.setMinDate(now);
        // The picker is shown through the activity's platform fragment manager, with
        // TabCallFragment's name as tag.
        datePickerDialog.show(getActivity().getFragmentManager(), TabCallFragment.class.getSimpleName());
        // Only reached from the custom row, so the set-time dialog already exists.
        mDialogSetTime.dismiss();
    }

    /**
     * Updates only the label; onTimeSet has already stored the delay in seconds.
     */
    private void setTextTime(String time) {
        modelMessage.textTimeAlarm = time;
        tvTime.setText(modelMessage.textTimeAlarm);
        mDialogSetTime.dismiss();
    }

    private void setTextTime(int timeAlarm, String time) {
        modelMessage.textTimeAlarm = time;
        modelMessage.timeAlarm = timeAlarm;
        tvTime.setText(modelMessage.textTimeAlarm);
        mDialogSetTime.dismiss();
    }

    /**
     * Opens at the current hour and minute in 24-hour mode; its result goes to onTimeSet.
     */
    public void setTimePicker() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog timePickerDialog =
                TimePickerDialog.newInstance(this, now
                        .get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        timePickerDialog.show(getActivity().getFragmentManager(), TabCallFragment.class.getSimpleName());
    }

    private void saveMessage() {
        // Nothing is scheduled or saved unless the name and number fields pass CallUtil's check.
        if (CallUtil.inputCorrect(edtName, edtNumber)) {

            // 1000L keeps the multiply in long arithmetic; a 300-second delay gives now plus
            // 300,000 ms.
            modelMessage.timeHistory = modelMessage.timeAlarm * 1000L + System.currentTimeMillis();


            // On KitKat and later, if this app is not the default SMS app, it asks to become it
            // and scheduling waits for onActivityResult; if it already is, it asks to give the
            // role back and schedules right away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String packageSmsAppCurrent = Telephony.Sms.getDefaultSmsPackage(getActivity());
                if (!StaticUtil.PACKAGE_NAME.equals(packageSmsAppCurrent)) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, StaticUtil.PACKAGE_NAME);
                    startActivityForResult(intent, MessageUtil.REQUEST_CHANGE_DEFAULT_SMS_APP);
                    Flog.d("HISTORY\u00e2sasasa  1");

                } else if (StaticUtil.PACKAGE_NAME.equals(packageSmsAppCurrent)) {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageDefaultSmsApp);
                    startActivityForResult(intent, MessageUtil.REQUEST_CHANGE_DEFAULT_SMS_APP);
                    setAlarmMessage(modelMessage.timeAlarm);
                    Flog.d("HISTORY\u00e2sasasa  2");
                }

            } else
                setAlarmMessage(modelMessage.timeAlarm);

        } else {
            CustomToast.showContent(getActivity(), getString(R.string.error_input));
        }

    }


    /**
     * Resets the saved message defaults, writes the message to the history file
     * and refreshes the history list.
     */
    private void addHistory() {
        // When reached from setAlarmMessage, these reset values are overwritten by the entered
        // values it writes and applies afterwards.
        mEditorShare.putString("key_name_message", getString(R.string.name_default));
        mEditorShare.putString("key_number_message", getString(R.string.phone_default));
        mEditorShare.putString("key_content_message", "");
        mEditorShare.putString("key_uri_avatar_message", null);
        mEditorShare.putString("key_uri_file_message", null);
        mEditorShare.putInt("key_type_folder", 0);
        mEditorShare.apply();

        // Stamped just before serialisation, so the history entry carries the moment of saving.
        modelMessage.timeCreate = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        try {
            // The whole model is stored as its toString output under one key, and the file is
            // written with typeFake alongside it. A JSONException skips the write and the history
            // refresh.
            jsonObject.put("key_string_json_message", modelMessage.toString());
            FileUtil.writeFile(jsonObject, FileUtil.PATH_FILE_HISTORY_FAKE_MESSAGE, "FakeMessage", modelMessage.typeFake);
            changeAdapterHistory();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds whichever fragment fills main_container_call: from the home screen it takes the
     * history tab, and from an edit screen it takes that screen's target fragment, then redraws
     * that history list.
     */
    private void changeAdapterHistory() {
        Fragment mainFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_container_call);
        if (mainFragment != null && mainFragment instanceof HomeFragment) {
            Fragment fragment = ((HomeFragment) mainFragment).getTab(ViewPagerAdapter.TAB_HISTORY);
            if (fragment != null && fragment instanceof TabHistoryFragment) {
                Flog.d("KEYPOSSSSSSSSSSSSSSS 1");
                ((TabHistoryFragment) fragment).getAdapter().notifyDataSetChanged();
            }

        } else if (mainFragment instanceof EditFakeMessageFragment || mainFragment instanceof EditFakeCallFragment) {
            Fragment fragmentTarget = mainFragment.getTargetFragment();
            if (fragmentTarget != null && fragmentTarget instanceof TabHistoryFragment) {
                Flog.d("KEYPOSSSSSSSSSSSSSSS 2");
                ((TabHistoryFragment) fragmentTarget).getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * second is the delay in seconds, e.g. 30 gives an alarm at now plus 30,000 ms. The current
     * text in the fields is copied into the model first, so edits made after picking a contact are
     * what gets scheduled.
     */
    public void setAlarmMessage(int second) {
        modelMessage.requestPending = SharePreferenceUtil.getRequestCode(getActivity());
        modelMessage.content = edtContentMesage.getText().toString();
        modelMessage.name = edtName.getText().toString();
        modelMessage.number = edtNumber.getText().toString();
        Flog.d("SAVECALLLL MESSAGE " + modelMessage.requestPending);
        CustomToast.showContent(getActivity(), getString(R.string.time_alarm) + " " + modelMessage.timeAlarm + " s");
        long timeAlarm = System.currentTimeMillis() + second * 1000L;
        // Runs before the intent is built, so timeCreate is already in the Gson payload.
        addHistory();
        Intent intent = new Intent(getActivity(), AlarmReceiver.class);
        Gson gson = new Gson();
        String strModel = gson.toJson(modelMessage);
        intent.putExtra("key_type_alarm", strModel);
        // The request code keys the PendingIntent; equal intents with the same code resolve to the
        // same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), modelMessage.requestPending, intent, 0);
        //          ---------------------JOBSCHEDULER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CallUtil.setJobScheduler(getActivity(), modelMessage.toString());
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeAlarm, pendingIntent);
        }
        // The entered values become the defaults that setValueFromSharePre loads next time.
        mEditorShare.putString("key_name_message", modelMessage.name);
        mEditorShare.putString("key_number_message", modelMessage.number);
        mEditorShare.putString("key_uri_avatar_message", modelMessage.avatar);
        mEditorShare.putString("key_content_message", modelMessage.content);
        mEditorShare.putString("key_uri_file_message", modelMessage.file);
        mEditorShare.putInt("key_type_folder", modelMessage.posFolder);
        mEditorShare.apply();
        resetTime();
    }

    /**
     * Puts the delay back to now and clears name and number; body, avatar, attachment and folder
     * stay in the form.
     */
    private void resetTime() {
        modelMessage.textTimeAlarm = getString(R.string.now);
        modelMessage.timeAlarm = CallUtil.TIME_NOW;
        tvTime.setText(modelMessage.textTimeAlarm);
        edtName.setText("");
        edtNumber.setText("");
    }

    @Override
    public void onSelectTypeFolderMessage(int pos) {
        // The dialog closes first; the folder name is then derived from the chosen index, as in
        // setValueFromSharePre.
        mDialogFolder.dismiss();
        modelMessage.posFolder = pos;
        modelMessage.nameFolder = MessageUtil.getNameFolder(getActivity(), modelMessage.posFolder);
        tvNameFolder.setText(modelMessage.nameFolder);
    }


    @Override
    public void onLoadBitmapSuccess(Bitmap result) {
        Flog.d("HANLLLLALDLA " + result);
        if (result != null) {
            ivAvatar.setImageBitmap(result);
            hanleAppearAvatar(true);
        } else {
            hanldeImageError();
        }
    }
}
