/*
 * The adapter is built in init with this fragment as its select listener, so a tap arrives at
 * onSelectInterfaceCallListener with its grid position. That one position is both the stored
 * preference value and the index into InterfaceCallUtil.LIST_NAME_INTERFACE_CALL, so the grid
 * order and the name list have to line up. The back icon also leaves through onBackPressed, but it
 * leaves the preference and the target untouched.
 */
package fakecall.app.com.fakecall.fragment.tabcall;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.InterfaceCallAdapter;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.util.InterfaceCallUtil;
import fakecall.app.com.fakecall.util.SharePreferenceUtil;

/**
 * Lists the call screen styles. Picking one stores its position, shows its name on the target
 * TabCallFragment and returns.
 */
public class InterfaceCallFragment extends BaseFragment implements InterfaceCallAdapter.OnSelectInterfaceCallListener {

    public static InterfaceCallFragment newInstance() {
        return new InterfaceCallFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interface_call, container, false);
    }

    @Override
    public void init() {
        InterfaceCallAdapter adapter = new InterfaceCallAdapter(getActivity());
        adapter.setListenerSelectInterfaceCall(this);
        RecyclerView list = (RecyclerView) findViewById(R.id.listInterfaceCall);
        // Each preview is half the screen wide, so two go on a row.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        list.setAdapter(adapter);
        findViewById(R.id.ivBackInterfaceCall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back icon is registered with this listener here, so no other id is expected.
        if (v.getId() == R.id.ivBackInterfaceCall) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSelectInterfaceCallListener(int position) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a later read in this process sees the new value.
        getActivity().getSharedPreferences(SharePreferenceUtil.MY_SHARE_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(SharePreferenceUtil.KEY_INTERFACE_CALL, position).apply();
        // The target is whatever fragment was set when this screen was opened. If it is null or
        // not a TabCallFragment, only the preference changes.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof TabCallFragment) {
            TabCallFragment tab = (TabCallFragment) fragment;
            // For example, position 3 stores 3 and takes LIST_NAME_INTERFACE_CALL[3] as the
            // model's name, which the label then shows.
            tab.getModelCall().nameInterface = InterfaceCallUtil.LIST_NAME_INTERFACE_CALL[position];
            tab.getTvInterfaceCall().setText(tab.getModelCall().nameInterface);
        }
        getActivity().onBackPressed();
    }
}
