/*
 * Builds the call settings screen, which shows stored values from the "my_share_preferences"
 * SharedPreferences file in summary labels and writes each new choice back to the same file. Each
 * row and dialog button sends its clicks to the one onClick switch, and each dialog is created the
 * first time it is needed. Repeat is set in two steps: the interval dialog keeps its label and
 * minutes in fields, and the count dialog then adds the count in front of that label and saves
 * title, interval and count together. The call type is tracked through the adapter callback and is
 * saved only when OK is pressed. The ringtone comes back from the system picker through
 * onActivityResult.
 */
package fakecall.app.com.fakecall.fragment.tabcall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.CallTypeAdapter;
import fakecall.app.com.fakecall.customview.CustomToast;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.customview.dialog.BaseDialog;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.util.CallUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.SharePreferenceUtil;

/**
 * Single click listener for its own rows and all its dialogs, and the selection listener for the
 * call type list in the dialog.
 */
public class SettingCallFragment extends BaseFragment implements CallTypeAdapter.OnSelectCallTypeListener {

    /**
     * Each dialog stays null until its row or parent option is first clicked, so onClick checks
     * for null before showing one.
     */
    private Dialog mDialogTalkTime, mDialogRepeatIntervalTime, mDialogRepeatCount, mDialogCustomRepeatCount,
            mDialogCustomTalkTime, mDialogCustomRepeatInterval, mDialogCallType;
    private SwitchCompat scVibrate;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor mEditorShare;

    private MyTextView tvStateVibrate, tvTypeRing, tvTalkTime, tvRepeat, tvCallType;
    /**
     * Interval in minutes picked in the first repeat step; it is kept in memory and saved only
     * when the count step finishes.
     */
    private int mValueRepeatInterval;
    private AppCompatCheckBox cbMissedNotfi;

    private CallTypeAdapter adapterCallType;

    /**
     * Request code for the ringtone picker; onActivityResult acts only on this value.
     */
    private static final int REQUEST_CODE_RING = 1;
    private EditText edtRepeatInterval,
            edtRepeatCount, edtCustomTalkTime;
    /**
     * Repeat label being built: the interval step sets it to the interval label, then the count
     * step puts the count label in front of it and stores the result.
     */
    private String textRepeat = "";
    private RecyclerView listCallType;
    /**
     * Call type, numbered from 1; the adapter uses 0-based positions, so this value is shifted by
     * one in both directions.
     */
    private int typeCall;
    /**
     * Missed-notification flag read in init; it sets the checkbox only when the call type dialog
     * is built.
     */
    private boolean checkMissNotifi;
    private static final int MISSED_NOTIFI = 4;
    private View viewMissNotifi;

    public static SettingCallFragment newInstance() {
        SettingCallFragment fragment = new SettingCallFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_call, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        // Editor kept for the whole screen; each put helper applies after a single put.
        sharedpreferences = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        mEditorShare = sharedpreferences.edit();
        scVibrate = (SwitchCompat) findViewById(R.id.scVibrate);
        findViewById(R.id.viewVibrate).setOnClickListener(this);
        findViewById(R.id.viewRing).setOnClickListener(this);
        findViewById(R.id.viewRepeat).setOnClickListener(this);
        findViewById(R.id.viewTalkTime).setOnClickListener(this);
        findViewById(R.id.viewCallType).setOnClickListener(this);
        findViewById(R.id.ivBackSetting).setOnClickListener(this);
        tvTypeRing = (MyTextView) findViewById(R.id.tvTypeRing);
        tvStateVibrate = (MyTextView) findViewById(R.id.tvStateVibrate);
        tvTalkTime = (MyTextView) findViewById(R.id.tvTalkTime);
        tvRepeat = (MyTextView) findViewById(R.id.tvRepeat);
        tvCallType = (MyTextView) findViewById(R.id.tvCallType);
        // Vibrate is on when nothing is stored yet; the helper updates both the label and the
        // switch.
        boolean checkVibrate = sharedpreferences.getBoolean("key_vibrate", true);
        setTextVibrate(checkVibrate);
        // Title of the system default ringtone, shown when no ringtone title has been saved yet.
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
        String nameDefault = ringtone.getTitle(getActivity());
        final String titleRing = sharedpreferences.getString("key_title_ring", nameDefault);
        tvTypeRing.setText(titleRing);
        final String titleRepeat = sharedpreferences.getString("key_title_repeat", getString(R.string.none));
        tvRepeat.setText(titleRepeat);
        // A stored talk time of 0 means no talk time and is shown as the "none" text instead of
        // "0" plus the seconds text.
        int talkTime = sharedpreferences.getInt("key_talk_time", SharePreferenceUtil.TALK_TIME_DEFAULT);
        if (talkTime == 0) {
            tvTalkTime.setText(getString(R.string.none));
        } else {
            tvTalkTime.setText(talkTime + " " + getString(R.string.second));
        }
        // With no stored type, type 1 is used, both here and for the selection in the call type
        // list.
        typeCall = sharedpreferences.getInt("type", 1);
        tvCallType.setText(CallUtil.getNameCallType(getActivity(), typeCall));
        checkMissNotifi = sharedpreferences.getBoolean("key_missed_notifi", false);
        initAdMob(getView());
    }

    private void initAdMob(View view) {
    }

    private void initDialogIntervalTime() {
        // Each option row is handled in onClick; the fixed minute options go through
        // selectRepeatInterval.
        mDialogRepeatIntervalTime = new BaseDialog(getActivity(), R.layout.dialog_repeat_interval_time);
        mDialogRepeatIntervalTime.findViewById(R.id.view1mRepeat).setOnClickListener(this);
        mDialogRepeatIntervalTime.findViewById(R.id.view2mRepeat).setOnClickListener(this);
        mDialogRepeatIntervalTime.findViewById(R.id.view5mRepeat).setOnClickListener(this);
        mDialogRepeatIntervalTime.findViewById(R.id.view10mRepeat).setOnClickListener(this);
        mDialogRepeatIntervalTime.findViewById(R.id.viewNoneRepeatInterval).setOnClickListener(this);
        mDialogRepeatIntervalTime.findViewById(R.id.viewCustomRepeatInterval).setOnClickListener(this);
    }

    private void initDialogCustomRepeatInterval() {
        mDialogCustomRepeatInterval = new BaseDialog(getActivity(), R.layout.dialog_custom_repeat_interval_time);
        mDialogCustomRepeatInterval.findViewById(R.id.tvOkRepeatInterval).setOnClickListener(this);
        mDialogCustomRepeatInterval.findViewById(R.id.tvCancelRepeatInterval).setOnClickListener(this);
        edtRepeatInterval = (EditText) mDialogCustomRepeatInterval.findViewById(R.id.edtCustomRepeatInterval);
    }

    private void initDialogRepeatCount() {
        // Choosing a count in this dialog completes the repeat setting begun in the interval
        // dialog.
        mDialogRepeatCount = new BaseDialog(getActivity(), R.layout.dialog_repeat_count);
        mDialogRepeatCount.findViewById(R.id.view2times).setOnClickListener(this);
        mDialogRepeatCount.findViewById(R.id.view3times).setOnClickListener(this);
        mDialogRepeatCount.findViewById(R.id.view4times).setOnClickListener(this);
        mDialogRepeatCount.findViewById(R.id.view5times).setOnClickListener(this);
        mDialogRepeatCount.findViewById(R.id.customRepeatCount).setOnClickListener(this);
    }

    private void initDialogCustomRepeatCount() {
        mDialogCustomRepeatCount = new BaseDialog(getActivity(), R.layout.dialog_custom_repeat_count);
        edtRepeatCount = (EditText) mDialogCustomRepeatCount
                .findViewById(R.id.edtCustomRepeatCount);
        mDialogCustomRepeatCount.findViewById(R.id.tvOkRepeatCount).setOnClickListener(this);
        mDialogCustomRepeatCount.findViewById(R.id.tvCancelRepeatCount).setOnClickListener(this);
    }

    private void initDialogCallType() {
        mDialogCallType = new BaseDialog(getActivity(), R.layout.dialog_call_type);
        // The adapter takes a 0-based position, so stored type 3 preselects position 2.
        adapterCallType = new CallTypeAdapter(getActivity(), typeCall - 1);
        adapterCallType.setListenerSelectCallType(this);
        LinearLayoutManager llMg = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listCallType = (RecyclerView) mDialogCallType.findViewById(R.id.listCallType);
        listCallType.setLayoutManager(llMg);
        listCallType.setAdapter(adapterCallType);
        mDialogCallType.findViewById(R.id.tvCancelCallType).setOnClickListener(this);
        mDialogCallType.findViewById(R.id.tvOkCallType).setOnClickListener(this);
        cbMissedNotfi = (AppCompatCheckBox) mDialogCallType.findViewById(R.id.cbMissedNotifi);
        viewMissNotifi = mDialogCallType.findViewById(R.id.viewMissNotifi);
        viewMissNotifi.setOnClickListener(this);
        // The missed-notification row is shown only for type 3, so the checkbox is restored only
        // in that case.
        hanldeChangeViewCallType(typeCall);
        if (typeCall == 3) {
            if (checkMissNotifi) {
                cbMissedNotfi.setChecked(true);
            } else {
                cbMissedNotfi.setChecked(false);
            }
        }
    }

    private void initDialogTalkTime() {
        // The preset rows store 15, 30, 60 or 90 seconds, and the none row stores 0.
        mDialogTalkTime = new BaseDialog(getActivity(), R.layout.dialog_talk_time);
        mDialogTalkTime.findViewById(R.id.view15s)
                .setOnClickListener(this);
        mDialogTalkTime.findViewById(R.id.view30s)
                .setOnClickListener(this);
        mDialogTalkTime.findViewById(R.id.view60s)
                .setOnClickListener(this);
        mDialogTalkTime.findViewById(R.id.view90s)
                .setOnClickListener(this);
        mDialogTalkTime.findViewById(R.id.viewNoneTalkTime)
                .setOnClickListener(this);
        mDialogTalkTime.findViewById(R.id.customTalkTime)
                .setOnClickListener(this);
    }

    private void initDialogCustomTalkTime() {
        mDialogCustomTalkTime = new BaseDialog(getActivity(), R.layout.dialog_custom_talk_time);
        mDialogCustomTalkTime.findViewById(R.id.tvOkTalkTime).setOnClickListener(this);
        mDialogCustomTalkTime.findViewById(R.id.tvCancelTalkTime).setOnClickListener(this);
        edtCustomTalkTime = (EditText) mDialogCustomTalkTime.findViewById(R.id.edtCustomTalkTime);
    }

    /**
     * Keeps the On/Off label and the switch in the same state; it is used both at startup and
     * after each toggle.
     */
    private void setTextVibrate(boolean vibrate) {
        if (vibrate) {
            tvStateVibrate.setText(getString(R.string.on));
            scVibrate.setChecked(true);
        } else {
            tvStateVibrate.setText(getString(R.string.off));
            scVibrate.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewMissNotifi:
                // The checkbox changes only on screen; the flag is written when OK is pressed and
                // the chosen type is 3.
                cbMissedNotfi.setChecked(!cbMissedNotfi.isChecked());
                break;
            case R.id.tvCancelCallType:
                Flog.d("CANCELEEE");
                // Only closes the dialog; nothing is written to preferences.
                mDialogCallType.dismiss();
                break;
            case R.id.tvOkCallType:
                Flog.d("CANCELEEE ÔKKKK");
                // Saves typeCall, which onSelectCallTypeListener has already updated from the list
                // selection.
                hanleSelectTypeCall(typeCall);
                mDialogCallType.dismiss();
                break;
            case R.id.tvOkRepeatCount:
                okRepeatCount();
                break;
            case R.id.tvCancelRepeatCount:
                mDialogCustomRepeatCount.dismiss();
                break;
            case R.id.tvOkRepeatInterval:
                okRepeatInterval();
                break;
            case R.id.tvCancelRepeatInterval:
                // Cancelling the custom interval goes back to the list of preset intervals instead
                // of closing the repeat flow.
                mDialogCustomRepeatInterval.dismiss();
                mDialogRepeatIntervalTime.show();
                break;
            case R.id.tvOkTalkTime:
                okTalkTime();
                break;
            case R.id.tvCancelTalkTime:
                mDialogCustomTalkTime.dismiss();
                // Also closes the talk time list, which opening the custom dialog has already
                // closed.
                mDialogTalkTime.dismiss();
                break;
            case R.id.view2times:
                // Second repeat step: adds this count in front of the interval label kept by the
                // first step, then saves.
                setRepeatCount(getString(R.string.times_2), 2);
                break;
            case R.id.view3times:
                setRepeatCount(getString(R.string.times_3), 3);
                break;
            case R.id.view4times:
                setRepeatCount(getString(R.string.times_4), 4);
                break;
            case R.id.view5times:
                setRepeatCount(getString(R.string.times_5), 5);
                break;
            case R.id.customRepeatCount:
                // The count list is closed and replaced by the custom count dialog, which is
                // created on first use.
                if (mDialogCustomRepeatCount == null) {
                    initDialogCustomRepeatCount();
                }
                mDialogRepeatCount.dismiss();
                mDialogCustomRepeatCount.show();
                break;
            case R.id.view1mRepeat:
                // First repeat step: keeps the label and minutes in memory and moves on to the
                // count list.
                selectRepeatInterval(getString(R.string.minute_1), 1);
                break;
            case R.id.view2mRepeat:
                selectRepeatInterval(getString(R.string.minute_2), 2);
                break;
            case R.id.view5mRepeat:
                selectRepeatInterval(getString(R.string.minute_5), 5);
                break;
            case R.id.view10mRepeat:
                selectRepeatInterval(getString(R.string.minute_10), 10);
                break;
            case R.id.viewNoneRepeatInterval:
                // Turning repeat off saves the "none" title and a count of 0 and skips the count
                // step; the stored interval is not changed.
                mValueRepeatInterval = 0;
                textRepeat = getString(R.string.none);
                tvRepeat.setText(textRepeat);
                putStringSharePre("key_title_repeat", textRepeat);
                putIntSharePre("key_repeat_count", 0);
                mDialogRepeatIntervalTime.dismiss();
                break;
            case R.id.viewCustomRepeatInterval:
                if (mDialogCustomRepeatInterval == null) {
                    initDialogCustomRepeatInterval();
                }
                mDialogRepeatIntervalTime.dismiss();
                mDialogCustomRepeatInterval.show();
                break;
            case R.id.view30s:
                // Each preset passes its label and its length in seconds to setTextTalkTime, which
                // saves the number.
                setTextTalkTime(getString(R.string.second_30), 30);
                break;
            case R.id.view15s:
                setTextTalkTime(getString(R.string.second_15), 15);
                break;
            case R.id.view60s:
                setTextTalkTime(getString(R.string.second_60), 60);
                break;
            case R.id.view90s:
                setTextTalkTime(getString(R.string.second_90), 90);
                break;
            case R.id.viewNoneTalkTime:
                setTextTalkTime(getString(R.string.none), 0);
                break;
            case R.id.customTalkTime:
                if (mDialogCustomTalkTime == null) {
                    initDialogCustomTalkTime();
                }
                mDialogTalkTime.dismiss();
                mDialogCustomTalkTime.show();
                break;
            case R.id.ivBackSetting:
                getActivity().onBackPressed();
                break;
            case R.id.viewVibrate:
                // The switch is flipped first, then its new state is saved and shown, so label,
                // switch and preference stay in step.
                scVibrate.setChecked(!scVibrate.isChecked());
                putBooleanSharePre("key_vibrate", scVibrate.isChecked());
                setTextVibrate(scVibrate.isChecked());
                break;
            case R.id.viewRing:
                selectRing();
                break;
            case R.id.viewRepeat:
                // The interval and count dialogs are built together, because choosing an interval
                // shows the count dialog straight away and it must already exist.
                if (mDialogRepeatIntervalTime == null) {
                    initDialogIntervalTime();
                    initDialogRepeatCount();
                }
                mDialogRepeatIntervalTime.show();
                break;
            case R.id.viewTalkTime:
                if (mDialogTalkTime == null) {
                    initDialogTalkTime();
                }
                mDialogTalkTime.show();
                break;
            case R.id.viewCallType:
                if (mDialogCallType == null) {
                    initDialogCallType();
                }
                mDialogCallType.show();
                break;
            default:
                break;
        }
        // Every click, handled here or not, is also passed on to the base fragment.
        super.onClick(v);
    }

    /**
     * Reads the custom talk time in seconds; empty text or a value below 1 shows a toast and
     * leaves the dialog open. For example "1" is shown with the singular second text and "45" with
     * the plural seconds text, and 45 is stored.
     */
    private void okTalkTime() {
        String talkTimeText = edtCustomTalkTime.getText().toString();
        if (!talkTimeText.equals("") && Integer.parseInt(talkTimeText) >= 1) {
            int valueTalkTime = Integer.parseInt(talkTimeText);
            if (valueTalkTime > 1) {
                setTextTalkTime(talkTimeText + " " + getString(R.string.seconds), valueTalkTime);
            } else {
                setTextTalkTime(talkTimeText + " " + getString(R.string.second), valueTalkTime);
            }
            mDialogCustomTalkTime.dismiss();
        } else {
            CustomToast.showContent(getActivity(), getString(R.string.value_input_number));
        }

    }

    /**
     * Finishes the custom repeat count. For example, after a custom interval of "7", entering "3"
     * produces "3", the times text, "7" and the mins text; that title, the interval 7 and the
     * count 3 are then saved together.
     */
    private void okRepeatCount() {
        String repeatCountText = edtRepeatCount.getText().toString();
        if (!repeatCountText.equals("") && Integer.parseInt(repeatCountText) >= 1) {
            int valueRepeatCount = Integer.parseInt(repeatCountText);
            if (valueRepeatCount > 1) {
                textRepeat = repeatCountText + " " + getString(R.string.times) + " " + textRepeat;
            } else {
                textRepeat = repeatCountText + " " + getString(R.string.time) + " " + textRepeat;
            }
            tvRepeat.setText(textRepeat);
            mDialogCustomRepeatCount.dismiss();
            putStringSharePre("key_title_repeat", textRepeat);
            putIntSharePre("key_repeat_interval", mValueRepeatInterval);
            putIntSharePre("key_repeat_count", valueRepeatCount);
        } else {
            CustomToast.showContent(getActivity(), getString(R.string.value_input_number));
        }
    }

    /**
     * Checks the custom interval in minutes and moves on to the count dialog; nothing is saved
     * here, and mValueRepeatInterval changes only when the input is valid.
     */
    private void okRepeatInterval() {
        String intervalText = edtRepeatInterval.getText().toString();
        // Logs the input length and the interval held before this input is parsed.
        Flog.d("OKKKKK " + intervalText.length() + " " + mValueRepeatInterval);
        if (!intervalText.equals("") && Integer.parseInt(intervalText) >= 1) {
            mValueRepeatInterval = Integer.parseInt(intervalText);
            if (mValueRepeatInterval > 1) {
                textRepeat = intervalText + " " + getString(R.string.mins);
            } else {
                textRepeat = intervalText + " " + getString(R.string.min);
            }
            mDialogCustomRepeatInterval.dismiss();
            mDialogRepeatCount.show();
        } else {
            CustomToast.showContent(getActivity(), getString(R.string.value_input_number));
        }
    }

    /**
     * Opens the system ringtone picker with the stored ringtone URI, or the system default, marked
     * as the current choice; silent is hidden and default is offered.
     */
    private void selectRing() {
        final String ring = sharedpreferences.getString("key_uri_ring",
                String.valueOf(Settings.System.DEFAULT_RINGTONE_URI));
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_ring));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ring));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        startActivityForResult(intent, REQUEST_CODE_RING);
    }

    /**
     * Any value other than 1 or 2 is saved as type 3, and only then is the missed-notification
     * checkbox state saved with it.
     */
    private void hanleSelectTypeCall(final int typeCall) {
        final String nameCall = CallUtil.getNameCallType(getActivity(), typeCall);
        tvCallType.setText(nameCall);
        if (typeCall == 1) {
            putIntSharePre("type", 1);
        } else if (typeCall == 2) {
            putIntSharePre("type", 2);
        } else {
            putIntSharePre("type", 3);
            putBooleanSharePre("key_missed_notifi",
                    cbMissedNotfi.isChecked());
        }
    }

    /**
     * The missed-notification row is hidden for types 1 and 2 and shown for every other value.
     */
    private void hanldeChangeViewCallType(final int typeCall) {
        if (typeCall == 1
                || typeCall == 2) {
            viewMissNotifi.setVisibility(View.GONE);
        } else {
            viewMissNotifi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a new repeat chain: the label is replaced rather than added to, so a cancelled
     * earlier chain leaves no trace in the next title.
     */
    private void selectRepeatInterval(String label, int value) {
        textRepeat = label;
        mValueRepeatInterval = value;
        mDialogRepeatIntervalTime.dismiss();
        mDialogRepeatCount.show();
    }

    /**
     * Saves the title, interval and count at the same time, so the three keys always describe the
     * same choice.
     */
    private void setRepeatCount(String label, int value) {
        textRepeat = label + " " + textRepeat;
        tvRepeat.setText(textRepeat);
        putStringSharePre("key_title_repeat", textRepeat);
        putIntSharePre("key_repeat_interval", mValueRepeatInterval);
        putIntSharePre("key_repeat_count", value);
        mDialogRepeatCount.dismiss();
    }

    /**
     * Updates the label, closes the preset list and saves the seconds; 0 is the "none" value that
     * init turns back into the none text.
     */
    private void setTextTalkTime(String time, int second) {
        tvTalkTime.setText(time);
        mDialogTalkTime.dismiss();
        putIntSharePre("key_talk_time", second);
    }

    /**
     * Each helper applies after a single put, so several calls in a row each start their own
     * asynchronous write of the file.
     */
    private void putStringSharePre(String key, String value) {
        mEditorShare.putString(key, value);
        mEditorShare.apply();
    }

    private void putIntSharePre(String key, int value) {
        mEditorShare.putInt(key, value);
        mEditorShare.apply();
    }

    private void putBooleanSharePre(String key, boolean value) {
        mEditorShare.putBoolean(key, value);
        mEditorShare.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_RING:
                // Only an OK result with a non-null picked URI changes anything; otherwise the
                // previous ringtone stays.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Flog.d("URIIIIII " + uri);
                    if (uri != null) {
                        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);
                        String titleRing = ringtone.getTitle(getActivity());
                        // The URI string is saved so that selectRing can mark it next time, and
                        // the title is saved so that init can show it without looking it up.
                        putStringSharePre("key_uri_ring", String.valueOf(uri));
                        putStringSharePre("key_title_ring", titleRing);
                        tvTypeRing.setText(titleRing);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The list gives a 0-based position, so position 0 becomes type 1. Only the in-memory type and
     * the row visibility change; the type is saved when OK is pressed.
     */
    @Override
    public void onSelectCallTypeListener(final int posCallType) {
        typeCall = posCallType + 1;
        hanldeChangeViewCallType(typeCall);
    }
}
