/*
 * Builds a shared static list of audio tracks from the device media store and finds the one the
 * user marked as selected. loadListVoice must run before getVoiceSelect, which scans only the list
 * that loadListVoice filled.
 */
package fakecall.app.com.fakecall.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import fakecall.app.com.fakecall.model.ModelVoice;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VoiceUtil {
    public static ArrayList<ModelVoice> listVoice = new ArrayList<>();
    /**
     * These are column positions in the projection built in loadListVoice; reordering that
     * projection means changing them too.
     */
    private static final int TITLE_VOICE = 0;
    private static final int DATA_VOICE = 1;
    private static final int DURATION_VOICE = 2;
    private static final int SIZE_VOICE = 3;


    /**
     * Replaces listVoice with every external audio item flagged as music, newest first; a null
     * cursor leaves the list empty.
     */
    public static void loadListVoice(Context context){
        listVoice.clear();
        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + "!= 0";
        String[] projection = {MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE};
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cur != null) {
            while (cur.moveToNext()) {
                ModelVoice modelVoice = new ModelVoice();
                modelVoice.name = cur.getString(TITLE_VOICE);
                modelVoice.path = cur.getString(DATA_VOICE);
                String duration = cur.getString(DURATION_VOICE);

                // A missing or zero duration is shown as 00:00 instead of being converted.
                if (duration != null && !duration.equals("0")) {
                    modelVoice.time = DateUtil.convertLongToHourMinuteSecond(Long.parseLong(duration));
                } else {
                    modelVoice.time = "00:00";
                }
                Flog.d("TIMETIMETIMETIME "+modelVoice.name);

                String size = readableFileSize(Long.parseLong(cur.getString(SIZE_VOICE)));
                if (size != null)
                    modelVoice.size = size;
                listVoice.add(modelVoice);
            }
            cur.close();
        }
    }

    /**
     * Picks the largest power of 1024 not above size: 1536 gives a log ratio of about 1.06, so
     * group 1 and "1.5 kB". A zero or negative size returns "0".
     */
    public static String readableFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns the index of the first item with selected set, or -1 when none is.
     */
    public static int getVoiceSelect(){
        int pos = -1;
        int size = listVoice.size();
        for (int i = 0; i < size; i++) {
            if(listVoice.get(i).selected){
                pos = i;
                break;
            }
        }
        return pos;
    }
}
