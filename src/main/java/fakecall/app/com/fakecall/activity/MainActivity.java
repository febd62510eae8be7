/*
 * Hosts the app's main screen. On creation it marks no fake call as running in shared preferences,
 * and it loads saved call history on a background thread behind a progress dialog. When loading
 * ends it places HomeFragment in main_container_call. getHomeFragment lets callers reach that
 * fragment, and onDestroy drops the static history list.
 */
package fakecall.app.com.fakecall.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.fragment.HomeFragment;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;
import fakecall.app.com.fakecall.util.StaticUtil;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadHistory();

        SharedPreferences pre = getSharedPreferences("my_share_preferences", MODE_PRIVATE);
        InterfaceCallUtil.putStatusCallRunning(pre, false);

    }

    /**
     * Returns null while history is still loading or when another fragment occupies the container,
     * so callers must check for null.
     */
    public HomeFragment getHomeFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container_call);
        Flog.d("onSelectVoiceListener sdd  " + f + " " + (f instanceof HomeFragment));
        HomeFragment fr = null;
        if (f != null && f instanceof HomeFragment){
            fr = (HomeFragment) f;
        }
        return  fr;
    }

    @Override
    public void onBackPressed() {
        // Before history finishes loading the container is empty, so back presses are ignored
        // until the home screen is placed.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_container_call);
        if (f != null){

            Flog.d("HOMEMMEMEME 121233 ");
            super.onBackPressed();
        }
    }

    private void loadHistory() {
        StaticUtil.init(this);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                FileUtil.loadFileHistory();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A screen destroyed meanwhile (turned or closed) shows nothing: its next instance
                // loads again. A stopped one gets the home screen for when it is back.
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                // No back-stack entry is added. commitAllowingStateLoss lets the commit go through
                // even after the state has been saved, when a plain commit would throw.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container_call, HomeFragment.newInstance()).commitAllowingStateLoss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Drops the static history list so it is not held after this screen is gone.
        FileUtil.listHistory = null;
        super.onDestroy();
    }
}
