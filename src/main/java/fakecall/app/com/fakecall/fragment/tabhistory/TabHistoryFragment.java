/*
 * Shows the history entries held in FileUtil.listHistory, opens an editor for a tapped entry, and
 * supports selecting all entries and deleting the selected ones. Adapter taps arrive at
 * onItemClickHistoryListener, which routes by type string to a call or message editor stacked
 * above this screen with this fragment as its target. showDialogDelete and selectAll are public
 * entry points, both acting on the entries' selected flags. Deletion confirms, runs alarm
 * cancelling and deletion off the main thread, then refreshes the list and hides HomeFragment's
 * delete and select-all icons once nothing is left. After each change to listHistory, adapter must
 * be notified.
 */
package fakecall.app.com.fakecall.fragment.tabhistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.HistoryAdapter;
import fakecall.app.com.fakecall.customview.CustomToast;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.fragment.EditFakeCallFragment;
import fakecall.app.com.fakecall.fragment.EditFakeMessageFragment;
import fakecall.app.com.fakecall.fragment.HomeFragment;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.Flog;

public class TabHistoryFragment extends BaseFragment implements HistoryAdapter.OnItemClickHistoryAdapterListener {
    private RecyclerView list;
    private HistoryAdapter adapter;
    /**
     * Placeholder shown in place of the list when there is no history.
     */
    private View tvNoHistory;

    public static TabHistoryFragment newInstance() {
        TabHistoryFragment fragment = new TabHistoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void init() {
        adapter = new HistoryAdapter(getActivity());
        adapter.setOnItemClickHistoryListener(this);

        tvNoHistory = findViewById(R.id.tvNoHistory);

        list = getView().findViewById(R.id.listHistory);
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(llManager);

        list.setAdapter(adapter);
        // This emptiness check runs only at init; later emptiness after deletion is handled in
        // deleteHistory.
        if (FileUtil.listHistory.size() == 0) {
            tvNoHistory.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the placeholder's layout space.
            tvNoHistory.setVisibility(View.INVISIBLE);
        }
        Flog.d("TIMEHISTORY history ");
    }

    @Override
    public void onItemClickHistoryListener(String typeFake, int pos) {
        Flog.d("HISTORY  init " + typeFake + " " + pos);
        handleItemSelect(typeFake, pos);
    }

    public HistoryAdapter getAdapter() {
        return adapter;
    }

    /**
     * typeFake must be non-null because equals is called on it. "type_alarm_call" opens
     * EditFakeCallFragment, and any other string, for example a message type, opens
     * EditFakeMessageFragment.
     */
    public void handleItemSelect(String typeFake, int pos) {
        Bundle bundle = new Bundle();
        // The editor receives the entry position and its type under these keys.
        bundle.putInt("key_pos_item_history", pos);
        bundle.putString("key_type_alarm", typeFake);
        if (typeFake.equals("type_alarm_call")) {
            EditFakeCallFragment fragment = EditFakeCallFragment.newInstance();
            addEditFragment(fragment, bundle);
        } else {
            EditFakeMessageFragment fragment = EditFakeMessageFragment.newInstance();
            addEditFragment(fragment, bundle);
        }
    }

    public void addEditFragment(BaseFragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        // Setting this fragment as target with request code 2 lets the editor reach back to it.
        fragment.setTargetFragment(this, 2);
        // add rather than replace keeps the history view underneath, and the back stack entry lets
        // the back button pop the editor.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container_call, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    public void showDialogDelete() {
        // The confirm dialog appears only when FileUtil.checkExistModelSelect returns true.
        // Otherwise a toast reports that nothing is selected.
        if (FileUtil.checkExistModelSelect()) {
            // setCancelable(false) means the user must choose one of the two buttons.
            new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom)
                    .setCancelable(false)
                    .setMessage(R.string.dialog_message)
                    .setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteHistory();
                        }
                    })
                    .show();
        } else {
            CustomToast.showContent(getActivity(), getActivity().getString(R.string.no_element_selected));
        }
    }

    private void deleteHistory() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.please_wait));
        // Runs on the thread pool rather than the default serial executor, so other queued
        // AsyncTasks do not delay it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Cancelling comes first, so it runs while the selected entries have not yet been
                // deleted.
                FileUtil.cancelAlaramSelect(getActivity());
                FileUtil.deleteHistorySelect();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();

                CustomToast.showContent(getActivity(), getActivity().getString(R.string.delete_success));
                // listHistory was changed off the main thread, so the adapter is refreshed here on
                // the main thread.
                adapter.notifyDataSetChanged();
                // When the last entry is gone, the home screen's delete and select-all icons are
                // hidden. The placeholder is shown only if HomeFragment is found.
                if (FileUtil.listHistory.size() == 0) {
                    HomeFragment homeFragment = getHomeFragment();
                    if (homeFragment != null) {
                        homeFragment.getIvDelete().setVisibility(View.GONE);
                        homeFragment.getIvSelectAll().setVisibility(View.GONE);
                        findViewById(R.id.tvNoHistory).setVisibility(View.VISIBLE);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the same flag on every entry; an empty list only triggers the refresh.
     */
    public void selectAll(boolean select) {
        int size = FileUtil.listHistory.size();
        if (select) {
            for (int i = 0; i < size; i++) {
                FileUtil.listHistory.get(i).selected = true;
            }
        } else {
            for (int i = 0; i < size; i++) {
                FileUtil.listHistory.get(i).selected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public View getTvNoHistory() {
        return tvNoHistory;
    }
}
