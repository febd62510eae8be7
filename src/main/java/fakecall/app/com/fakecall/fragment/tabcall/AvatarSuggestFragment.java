/*
 * Shows a vertical list of suggested avatars and handles the user's pick. The adapter reports the
 * chosen position to onSelectAvatarSuggestListener, which saves it under "key_avatar_suggest" in
 * shared preferences. If the target fragment is a TabCallFragment, it also fills that tab's avatar
 * and name from the same position in the AvatarSuggestUtil arrays, and then goes back. The back
 * arrow only navigates back.
 */
package fakecall.app.com.fakecall.fragment.tabcall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.AvatarSuggestAdapter;
import fakecall.app.com.fakecall.fragment.BaseFragment;
import fakecall.app.com.fakecall.util.AvatarSuggestUtil;
import fakecall.app.com.fakecall.util.Flog;

public class AvatarSuggestFragment extends BaseFragment
		implements AvatarSuggestAdapter.OnSelectAvatarSuggestListener {
	private RecyclerView listAvatar;
	private AvatarSuggestAdapter adapter;
	private SharedPreferences sharedPrefer;

	public static AvatarSuggestFragment newInstance() {
		AvatarSuggestFragment fragment = new AvatarSuggestFragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_avatar_suggest, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void init() {
		adapter = new AvatarSuggestAdapter(getActivity());
		// The listener is registered before the adapter is attached, so every selection reaches
		// this fragment.
		adapter.setListenerSelectAvatarSuggest(this);
		
		listAvatar = (RecyclerView) findViewById(R.id.listAvatarSuggest);
		LinearLayoutManager llMg = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		listAvatar.setLayoutManager(llMg);
		listAvatar.setAdapter(adapter);

		// Opens the same preference file that the call screens use for their running flag.
		sharedPrefer = getActivity().getSharedPreferences("my_share_preferences", Context.MODE_PRIVATE);

		findViewById(R.id.ivBackSuggestAvatar).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivBackSuggestAvatar:
			getActivity().onBackPressed();
			break;
		}
	}

	@Override
	public void onSelectAvatarSuggestListener(int pos) {
		// The position is saved even when there is no target tab to update.
		sharedPrefer.edit().putInt("key_avatar_suggest", pos).apply();
		
		// The target is set by whoever opens this fragment; without one, the selection is only
		// saved and the fragment closes.
		Fragment fragment = getTargetFragment();
		if (fragment != null && fragment instanceof TabCallFragment) {
			TabCallFragment tab = (TabCallFragment) fragment;
			
			String pathSuggest = "avatarsuggest/" + AvatarSuggestUtil.LIST_AVATAR_SUGGEST[pos];
			
			ImageLoader.getInstance().displayImage("assets://" + pathSuggest,
					tab.getIvAvatarCall());
			
			tab.getEdtNameCall().setText(AvatarSuggestUtil.LIST_NAME_AVATAR_SUGGEST[pos]);
			tab.hanleAppearAvatar(true);
			
			Flog.d("EROOOOOOOOOOOOOOOO "  );
		}
		// Navigates back in every case, closing the picker after a selection.
		getActivity().onBackPressed();

	}

}
