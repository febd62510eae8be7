package fakecall.app.com.fakecall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import fakecall.app.com.fakecall.activity.MainActivity;

/**
 * Base of every screen: init() runs once the view exists, and clicks of the views that a
 * subclass registers reach onClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    public abstract void init();

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    public HomeFragment getHomeFragment() {
        return ((MainActivity) getActivity()).getHomeFragment();
    }
}
