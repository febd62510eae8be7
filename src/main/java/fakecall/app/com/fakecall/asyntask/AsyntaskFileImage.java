/*
 * Loads a bitmap from a file path on a background thread and gives it to a registered listener on
 * the UI thread. The constructor builds a progress dialog; onPreExecute shows it and onPostExecute
 * dismisses it only when the use type is TYPE_FILE_AVATAR, and any other type loads without one.
 * The listener must be set before the task completes, or the result is dropped.
 */
package fakecall.app.com.fakecall.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.util.BitmapUtil;
import fakecall.app.com.fakecall.util.Flog;

public class AsyntaskFileImage extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Use type that makes the task show, and later dismiss, its progress dialog.
     */
    public static final String TYPE_FILE_AVATAR = "type_file_avatar";
    public static final String TYPE_FILE_ATTACH = "type_file_attach";

    private OnLoadBitmapSuccess onLoadBitmapSuccess = null;
    private String pathFile;
    private ProgressDialog progressDialog;
    /**
     * onPreExecute and onPostExecute call equals on this value, so it must not be null.
     */
    private String mTypeUseFile;

    public AsyntaskFileImage(Context context, String pathFile, String typeUseFile) {
        this.pathFile = pathFile;
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.please_wait));
        mTypeUseFile = typeUseFile;
        Flog.d("ASYNTASKFILEIMAGE " + progressDialog);

    }

    public void setOnLoadBitmapSuccess(OnLoadBitmapSuccess onLoadBitmapSuccess) {
        this.onLoadBitmapSuccess = onLoadBitmapSuccess;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mTypeUseFile.equals(TYPE_FILE_AVATAR)) {
            progressDialog.show();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Runs off the UI thread. Whatever BitmapUtil.sampeMinZoomFromFile returns, null included,
        // reaches the listener unchanged.
        return BitmapUtil.sampeMinZoomFromFile(pathFile, 300);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (mTypeUseFile.equals(TYPE_FILE_AVATAR)) {
            progressDialog.dismiss();
        }
        if (onLoadBitmapSuccess != null) {
            onLoadBitmapSuccess.onLoadBitmapSuccess(bitmap);
        }
    }

    public interface OnLoadBitmapSuccess {
        void onLoadBitmapSuccess(Bitmap bitmap);
    }
}
