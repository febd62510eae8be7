/*
 * Lets the user pick a voice from a list, preview it and store the choice in shared preferences.
 * init reads the saved name, wires the list and buttons, starts the background list load and
 * creates the MediaPlayer. Tapping a row reaches onSelectVoiceListener, which records the name and
 * plays the file. The save and clear buttons update the target TabCallFragment's label, write the
 * "key_name_voice" and "key_path_voice" preferences, then leave through backPress. Leaving through
 * backPress and onDestroy both release the player.
 */
package fakecall.app.com.fakecall.fragment.tabcall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.VoiceCallAdapter;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.model.ModelVoice;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.VoiceUtil;

public class VoiceCallFragment extends BaseFragment implements VoiceCallAdapter.OnSelectVoiceListener {
    private RecyclerView listVoice;
    private VoiceCallAdapter adapter;
    /**
     * One player is reused for every preview and is reset before each new source is set.
     */
    private MediaPlayer media;
    /**
     * Name of the last tapped voice, seeded from the saved preference and defaulting to the "none"
     * string; save copies it to the target fragment's label.
     */
    private String mNameVoice;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editorShare;

    public static VoiceCallFragment newInstance() {
        VoiceCallFragment fragment = new VoiceCallFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_call, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        // putVoice and the ivSound branch write to this same preference file and these keys.
        sharedPreferences = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);
        editorShare = sharedPreferences.edit();
        mNameVoice = sharedPreferences.getString("key_name_voice", getString(R.string.none));

        LinearLayoutManager llMg = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listVoice = getView().findViewById(R.id.listVoice);
        listVoice.setLayoutManager(llMg);

        findViewById(R.id.fabVoice).setOnClickListener(this);
        findViewById(R.id.ivNavi).setOnClickListener(this);
        findViewById(R.id.ivSound).setOnClickListener(this);
        findViewById(R.id.ivSaveVoice).setOnClickListener(this);

        // The load is asynchronous, but onPostExecute runs on the main thread only after init
        // returns, so media below exists before any row can be tapped.
        loadListVoice();
        media = new MediaPlayer();
        initAdMob(getView());
    }

    private void initAdMob(View view) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivNavi:
                backPress();
                break;
            // Clears the choice: the label and both stored keys get the "none" string.
            case R.id.ivSound:
                Fragment fragment = getTargetFragment();
                if (fragment != null && fragment instanceof TabCallFragment) {
                    ((TabCallFragment) fragment).getTvNameVoice().setText(getString(R.string.none));
                }
                editorShare.putString("key_name_voice", getString(R.string.none));
                editorShare.putString("key_path_voice", getString(R.string.none));
                editorShare.apply();
                backPress();
                break;
            case R.id.ivSaveVoice:
                Fragment fragment1 = getTargetFragment();
                if (fragment1 != null && fragment1 instanceof TabCallFragment) {
                    ((TabCallFragment) fragment1).getTvNameVoice().setText(mNameVoice);
                }
                // putVoice reads VoiceUtil's selection index, not mNameVoice, to decide what is
                // saved.
                putVoice();
                backPress();
                break;
        }
    }

    @Override
    public void onSelectVoiceListener(String path, String name) {
        Flog.d("onSelectVoiceListener " + path + " " + name);
        mNameVoice = name;
        // A null path still updates the remembered name but skips playback.
        if (path != null) {
            playVoice(path);
        }
    }

    private void putVoice() {
        if (VoiceUtil.getVoiceSelect() != -1) {
            ModelVoice modelVoice = VoiceUtil.listVoice.get(VoiceUtil.getVoiceSelect());
            editorShare.putString("key_path_voice", modelVoice.path);
            editorShare.putString("key_name_voice", modelVoice.name);
            editorShare.apply();
        } else {
            editorShare.putString("key_name_voice", getString(R.string.none));
            editorShare.putString("key_path_voice", getString(R.string.none));
            editorShare.apply();
        }
    }

    private void playVoice(String path) {
        // stop then reset returns the player to its idle state, which setDataSource needs before a
        // second source can be loaded.
        if (media != null) {
            media.stop();
            media.reset();
        }
        try {
            if (media != null) {
                media.setDataSource(path);
                // prepare is synchronous, so it blocks the main thread until the file is ready.
                media.prepare();
                media.start();
            }
            Flog.d("VOICECALLLLFRAGMETN " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void backPress() {
        if (media != null) {
            media.release();
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (media != null) {
            media.release();
        }
    }

    public void loadListVoice() {
        // The context is captured up front so the background step uses the same activity even if
        // the fragment detaches later.
        final Context context = getActivity();
        // Loading can take a while, so the dialog covers it and is dismissed once the adapter is
        // in place.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(getString(R.string.please_wait));
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                VoiceUtil.loadListVoice(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Left before the load ended: there is no screen to fill.
                if (!isAdded()) {
                    return;
                }
                progressDialog.dismiss();
                // The adapter is built only after VoiceUtil has loaded the list, and this fragment
                // is registered so row taps come back to onSelectVoiceListener.
                adapter = new VoiceCallAdapter(getActivity());
                adapter.setOnSelectVoiceListener(VoiceCallFragment.this);
                listVoice.setAdapter(adapter);
            }
        }.execute();
    }
}
