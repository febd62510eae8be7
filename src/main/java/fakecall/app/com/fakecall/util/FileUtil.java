/*
 * Keeps the history of scheduled fakes in two line-per-entry text files and mirrors it in the
 * static listHistory. loadFileHistory rebuilds the list from both files in creation order.
 * writeFile appends one entry to a file and to the list. deleteHistorySelect drops the ticked
 * entries and rewrites both files from what is left. cancelAlaramSelect reads the same selected
 * flags, so it has to run before deleteHistorySelect removes those entries; getPath and the
 * cancel-by-code methods stand apart, keyed on a uri or a request code.
 */
package fakecall.app.com.fakecall.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import fakecall.app.com.fakecall.broadcast.AlarmReceiver;
import fakecall.app.com.fakecall.model.ModelFake;
import fakecall.app.com.fakecall.model.ModelHistory;

/**
 * History of the scheduled fakes. Each file holds one JSON object a line, the model's own JSON
 * under key_string_json_call or key_string_json_message; listHistory holds the model JSON of
 * every line of both files.
 */
public class FileUtil {
    /**
     * Both history files sit in this folder, and write creates it on first use.
     */
    private static final String PATH_FOLDER = Environment.getExternalStorageDirectory() + "/FakeCall";
    public static final String PATH_FILE_HISTORY_FAKE_CALL = PATH_FOLDER + "/history_fake_call.txt";
    public static final String PATH_FILE_HISTORY_FAKE_MESSAGE = PATH_FOLDER + "/history_fake_message.txt";

    /**
     * This stays null until loadFileHistory or writeFile runs. The select, check and delete
     * methods iterate it without a null check, so it must be set before they are called.
     */
    public static ArrayList<ModelHistory> listHistory;

    public static void loadFileHistory() {
        // The list is built locally and published only after sorting, so listHistory never holds a
        // half-read or unsorted load.
        ArrayList<ModelHistory> list = new ArrayList<>();
        readFile(PATH_FILE_HISTORY_FAKE_CALL, SharePreferenceUtil.KEY_STRING_JSON_CALL, list);
        readFile(PATH_FILE_HISTORY_FAKE_MESSAGE, SharePreferenceUtil.KEY_STRING_JSON_MESSAGE, list);
        // Calls and messages come back in the order they were created.
        Collections.sort(list, new Comparator<ModelHistory>() {
            @Override
            public int compare(ModelHistory a, ModelHistory b) {
                // optLong gives 0 for a missing timeCreate, so such entries come first. The sort
                // is stable, so equal times keep the read order, calls before messages. For
                // example, calls timed 2 and none plus a message timed 5 end up as none, 2, 5.
                return Long.compare(a.jsonObject.optLong("timeCreate"), b.jsonObject.optLong("timeCreate"));
            }
        });
        listHistory = list;
    }

    private static void readFile(String path, String key, ArrayList<ModelHistory> list) {
        File file = new File(path);
        // A missing file adds nothing, so a fresh install loads an empty list.
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    // Each line is parsed twice. The outer object holds, under key, the model's
                    // JSON as a string, and that string is parsed again into the model.
                    list.add(new ModelHistory(new JSONObject(new JSONObject(line).getString(key))));
                }
            }
            reader.close();
        } catch (IOException | JSONException e) {
            // A malformed line or a read error stops this file at that point. Entries read before
            // it stay in the list, and the other file is still read.
            e.printStackTrace();
        }
    }

    /**
     * Appends the entry to the file at path and to listHistory. name is the kind of entry
     * (FakeCall or FakeMessage), typeFake tells under which key the model JSON lies.
     */
    public static void writeFile(JSONObject jsonObject, String path, String name, String typeFake) throws JSONException {
        // Only TYPE_ALARM_CALL picks the call key. Any other typeFake, including null, picks the
        // message key.
        String key = SharePreferenceUtil.TYPE_ALARM_CALL.equals(typeFake)
                ? SharePreferenceUtil.KEY_STRING_JSON_CALL : SharePreferenceUtil.KEY_STRING_JSON_MESSAGE;
        // Parsing first means a missing or bad key throws JSONException before listHistory or the
        // file is touched.
        ModelHistory modelHistory = new ModelHistory(new JSONObject(jsonObject.getString(key)));
        if (listHistory == null) {
            listHistory = new ArrayList<>();
        }
        // The entry is appended at the end, not re-sorted. The next loadFileHistory puts it in
        // timeCreate order.
        listHistory.add(modelHistory);
        Flog.d("WRITEFILE " + name + " " + listHistory.size());
        // The whole outer object goes on one line, which is the shape readFile reads back.
        write(path, jsonObject.toString() + "\n", true);
    }

    /**
     * append false replaces the file, so empty content leaves an empty file. I/O errors are only
     * printed, never thrown.
     */
    private static void write(String path, String content, boolean append) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileWriter writer = new FileWriter(file, append);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Path of a file:// uri, or the data column of a content:// uri; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Cancels the alarm and the job that were scheduled under this request code.
     */
    public static void cancelAlaramByRequestCode(Context context, int requestCode) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The same receiver, request code and flags 0 give back a PendingIntent that matches the
        // one used when scheduling, so AlarmManager can cancel that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // The PendingIntent itself is cancelled too, so later lookups under this code no longer
        // find it.
        pendingIntent.cancel();
        // JobScheduler exists only from Lollipop on. The job id is the same number as the alarm's
        // request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canncelJobScheduler(context, requestCode);
        }
    }

    public static void canncelJobScheduler(Context context, int requestCode) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(requestCode);
    }

    public static void cancelAlaramSelect(Context context) {
        for (ModelHistory modelHistory : listHistory) {
            if (modelHistory.selected) {
                // optInt gives 0 when the entry has no request code, so in that case request code
                // 0 is cancelled.
                cancelAlaramByRequestCode(context, modelHistory.jsonObject.optInt(ModelFake.KEY_REQUEST_PENDING));
            }
        }
    }

    /**
     * Removes the ticked entries from listHistory and writes both files anew from what is left.
     */
    public static void deleteHistorySelect() {
        StringBuilder calls = new StringBuilder();
        StringBuilder messages = new StringBuilder();
        Iterator<ModelHistory> iterator = listHistory.iterator();
        while (iterator.hasNext()) {
            ModelHistory modelHistory = iterator.next();
            if (modelHistory.selected) {
                iterator.remove();
                continue;
            }
            // Each kept entry is wrapped again as an object holding the model JSON string under
            // its key, the line shape that readFile expects.
            JSONObject line = new JSONObject();
            try {
                // Only a KEY_TYPE_FAKE equal to TYPE_ALARM_CALL goes to the call file. Anything
                // else, including a missing type, lands in the message file.
                if (SharePreferenceUtil.TYPE_ALARM_CALL.equals(modelHistory.jsonObject.optString(ModelFake.KEY_TYPE_FAKE))) {
                    calls.append(line.put(SharePreferenceUtil.KEY_STRING_JSON_CALL, modelHistory.jsonObject.toString())).append("\n");
                } else {
                    messages.append(line.put(SharePreferenceUtil.KEY_STRING_JSON_MESSAGE, modelHistory.jsonObject.toString())).append("\n");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both files are overwritten in listHistory's order. If nothing is left, they become empty
        // files.
        write(PATH_FILE_HISTORY_FAKE_CALL, calls.toString(), false);
        write(PATH_FILE_HISTORY_FAKE_MESSAGE, messages.toString(), false);
    }

    /**
     * An empty list returns true, since no entry is unselected.
     */
    public static boolean checkAllModelSelect() {
        for (ModelHistory modelHistory : listHistory) {
            if (!modelHistory.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * This stops at the first ticked entry. An empty list gives false.
     */
    public static boolean checkExistModelSelect() {
        for (ModelHistory modelHistory : listHistory) {
            if (modelHistory.selected) {
                return true;
            }
        }
        return false;
    }
}
