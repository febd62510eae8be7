/*
 * Hosts the message form for editing a saved entry. After its view is created, it nests a
 * TabMessageFragment in edit_container and gives it the entry's arguments plus EDIT_MESSAGE under
 * KEY_EDIT.
 */
package fakecall.app.com.fakecall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.fragment.tabmessage.TabMessageFragment;
import fakecall.app.com.fakecall.util.SharePreferenceUtil;

/**
 * Opened from the history list: shows the message form filled from the tapped entry.
 */
public class EditFakeMessageFragment extends BaseFragment {

    public static EditFakeMessageFragment newInstance() {
        return new EditFakeMessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_fake, container, false);
    }

    @Override
    public void init() {
        // Copying the arguments keeps the edit flag out of this fragment's own bundle.
        Bundle bundle = new Bundle(getArguments());
        bundle.putString(SharePreferenceUtil.KEY_EDIT, SharePreferenceUtil.EDIT_MESSAGE);
        // This runs from init, which BaseFragment calls in onViewCreated, so edit_container
        // already exists when the child form is placed.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.edit_container, TabMessageFragment.newInstance(bundle)).commit();
    }
}
