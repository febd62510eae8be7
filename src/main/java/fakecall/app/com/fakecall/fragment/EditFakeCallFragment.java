/*
 * Hosts the call form for editing a saved entry. Once its view exists, it nests a TabCallFragment
 * in edit_container and passes on the entry it was given, marked with EDIT_CALL under KEY_EDIT.
 */
package fakecall.app.com.fakecall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.fragment.tabcall.TabCallFragment;
import fakecall.app.com.fakecall.util.SharePreferenceUtil;

/**
 * Opened from the history list: shows the call form filled from the tapped entry.
 */
public class EditFakeCallFragment extends BaseFragment {

    public static EditFakeCallFragment newInstance() {
        return new EditFakeCallFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_fake, container, false);
    }

    @Override
    public void init() {
        // The arguments are copied, so the added flag does not go into this fragment's own
        // arguments.
        Bundle bundle = new Bundle(getArguments());
        bundle.putString(SharePreferenceUtil.KEY_EDIT, SharePreferenceUtil.EDIT_CALL);
        // replace leaves only the new form in edit_container, whatever was there before.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.edit_container, TabCallFragment.newInstance(bundle)).commit();
    }
}
