/*
 * Hosts the home screen: a ViewPager of tabs tied to a TabLayout, plus header buttons for rate,
 * feedback, select-all and delete. init wires the views and marks the TAB_CALL icon as pressed.
 * Each tab selection swaps pressed and default icons and sets the title. On the history tab it
 * also shows or hides the select-all and delete buttons, depending on whether FileUtil.listHistory
 * is empty. Header actions reach the live TabHistoryFragment through getTab, which looks it up by
 * its pager tag. init reads getView(), so it must run after onCreateView has returned a view.
 */
package fakecall.app.com.fakecall.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.adapter.ViewPagerAdapter;
import fakecall.app.com.fakecall.customview.MyTextView;
import fakecall.app.com.fakecall.fragment.tabhistory.TabHistoryFragment;
import fakecall.app.com.fakecall.model.ModelAppOther;
import fakecall.app.com.fakecall.util.FileUtil;
import fakecall.app.com.fakecall.util.Flog;
import fakecall.app.com.fakecall.util.HomeUtil;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment
        implements TabLayout.OnTabSelectedListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Built on the child fragment manager, so the tab pages are children of this fragment and
     * getTab can find them.
     */
    private ViewPagerAdapter adapter;
    private View ivRate, ivFeebback;
    private MyTextView tvTitleHome;
    private AppCompatImageView ivDelete, ivSelectAll;
    private ArrayList<ModelAppOther> appList = new ArrayList<>();

    /** new instance */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        Flog.d("MAINNNNNNN ");
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void init() {
        mTabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager fills the TabLayout with tabs from the adapter's pages, so getTabAt
        // in the loop below finds tabs only after this call.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(this);
        // Starting icons match what handleFocusTab sets for TAB_CALL: that tab gets its ICON_PRESS
        // entry and every other tab its ICON_DEFAULT entry.
        for (int i = 0; i < ViewPagerAdapter.MAX_TYPE; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) tab.setCustomView(R.layout.item_tab);
            if (i == ViewPagerAdapter.TAB_CALL) tab.setIcon(ViewPagerAdapter.ICON_PRESS[i]);
            else tab.setIcon(ViewPagerAdapter.ICON_DEFAULT[i]);
        }
        ivRate = findViewById(R.id.ivRate);
        // Every header view uses this fragment as its click listener, and onClick dispatches on
        // the view id.
        ivRate.setOnClickListener(this);
        ivFeebback = findViewById(R.id.ivFeebBack);
        ivFeebback.setOnClickListener(this);
        tvTitleHome = (MyTextView) findViewById(R.id.tvTitleHome);
        ivDelete = (AppCompatImageView) findViewById(R.id.ivDeleteHistory);
        ivSelectAll = (AppCompatImageView) findViewById(R.id.ivSelectAll);
        tvTitleHome.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivSelectAll.setOnClickListener(this);
    }

    private void initAdMob(View view) {

    }

    /** get tab  when need */
    public Fragment getTab(int pos) {
        // The tag follows the format FragmentPagerAdapter gives its pages, for example pos 2
        // yields "android:switcher:" plus the pager id plus ":2". findFragmentByTag returns null
        // when no fragment carries that tag, for instance before the page has been created.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFeebBack:
                /** send feedback */
                HomeUtil.sendFeeback(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.fake_call_email));
                break;
            case R.id.ivRate:
                HomeUtil.rateApp(getActivity());
                break;
            case R.id.ivSelectAll:
                // Toggle: if FileUtil.checkAllModelSelect() is false, every entry gets selected;
                // if it is true, every entry gets cleared. Nothing happens when the history page
                // is not found.
                Fragment fragment = getTab(ViewPagerAdapter.TAB_HISTORY);
                if (fragment != null && fragment instanceof TabHistoryFragment) {
                    if (!FileUtil.checkAllModelSelect()) { // not select all model
                        ((TabHistoryFragment) fragment).selectAll(true);
                    } else {
                        ((TabHistoryFragment) fragment).selectAll(false);
                    }
                }
                break;
            case R.id.ivDeleteHistory:
                // Delegates to the history page's showDialogDelete; nothing happens when that page
                // is not found.
                Fragment fragment1 = getTab(ViewPagerAdapter.TAB_HISTORY);
                if (fragment1 != null && fragment1 instanceof TabHistoryFragment) {
                    ((TabHistoryFragment) fragment1).showDialogDelete();
                }
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Flog.d("snssnsnns " + tab.getPosition());
        // Tab selection drives every header update through handleFocusTab; unselect and reselect
        // do nothing.
        handleFocusTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * onresume
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * handle focus for tab layout
     */
    private void handleFocusTab(int position) {
        // Exactly one tab index shows a pressed icon: for position 1, index 1 gets ICON_PRESS[1]
        // and each other index below MAX_TYPE gets its ICON_DEFAULT entry.
        for (int i = 0; i < ViewPagerAdapter.MAX_TYPE; i++) {
            TabLayout.Tab tabT = mTabLayout.getTabAt(i);
            if (tabT != null) {
                if (position == i)
                    tabT.setIcon(ViewPagerAdapter.ICON_PRESS[i]);
                else
                    tabT.setIcon(ViewPagerAdapter.ICON_DEFAULT[i]);
            }
        }
        // The call and message tabs hide both history buttons; every other position takes the
        // history branch.
        if (position == ViewPagerAdapter.TAB_CALL) {
            tvTitleHome.setText(getString(R.string.title_call));
            ivDelete.setVisibility(View.GONE);
            ivSelectAll.setVisibility(View.GONE);
        } else if (position == ViewPagerAdapter.TAB_MESSAGE) {
            tvTitleHome.setText(getString(R.string.title_message));
            ivDelete.setVisibility(View.GONE);
            ivSelectAll.setVisibility(View.GONE);
        } else {
            tvTitleHome.setText(getString(R.string.title_history));
            /** handle icon if history available size = 0 */
            Fragment fragmentHistory = getTab(ViewPagerAdapter.TAB_HISTORY);
            // The buttons follow the size of the shared FileUtil.listHistory. With 0 entries, both
            // are hidden and the page's no-history text is shown. With 1 or more, both are shown
            // and the text is set INVISIBLE, which keeps its layout space. The text is touched
            // only when getTab finds the page.
            if (FileUtil.listHistory.size() == 0) {
                ivDelete.setVisibility(View.GONE);
                ivSelectAll.setVisibility(View.GONE);
                if (fragmentHistory != null) ((TabHistoryFragment) fragmentHistory).getTvNoHistory().setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
                ivSelectAll.setVisibility(View.VISIBLE);
                if (fragmentHistory != null) ((TabHistoryFragment) fragmentHistory).getTvNoHistory().setVisibility(View.INVISIBLE);
            }
            // Only logs the adapter of the page returned by adapter.getItem; it changes no state.
            Fragment fragment = adapter.getItem(position);
            if (fragment instanceof TabHistoryFragment) {
                Flog.d("NULLLLL " + ((TabHistoryFragment) fragment).getAdapter());
            }
        }
    }


    /**
     * These accessors expose fields that stay null until init has run or a setter assigns them.
     */
    public AppCompatImageView getIvDelete() {
        return ivDelete;
    }

    public void setIvDelete(AppCompatImageView ivDelete) {
        this.ivDelete = ivDelete;
    }

    public AppCompatImageView getIvSelectAll() {
        return ivSelectAll;
    }

    public void setIvSelectAll(AppCompatImageView ivSelectAll) {
        this.ivSelectAll = ivSelectAll;
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }
}
