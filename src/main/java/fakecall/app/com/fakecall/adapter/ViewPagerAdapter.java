/*
 * Supplies the three pages of a ViewPager, the call, message and history tabs, each a fresh
 * fragment from the matching newInstance factory. The tab constants are the page positions and
 * also index the parallel default and pressed icon arrays.
 */
package fakecall.app.com.fakecall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fakecall.app.com.fakecall.R;
import fakecall.app.com.fakecall.fragment.tabcall.TabCallFragment;
import fakecall.app.com.fakecall.fragment.tabhistory.TabHistoryFragment;
import fakecall.app.com.fakecall.fragment.tabmessage.TabMessageFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_CALL = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_HISTORY = 2;
    public static final int MAX_TYPE = 3;
    public static final int[] ICON_DEFAULT = new int[]{
            R.drawable.ic_call,
            R.drawable.ic_sms,
            R.drawable.ic_history
    };

    public static final int[] ICON_PRESS = new int[]{
            R.drawable.ic_call_press,
            R.drawable.ic_sms_press,
            R.drawable.ic_history_press
    };
    /**
     * Holds only the fragment that getItem built last.
     */
    private Fragment fragment = null;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment yet for that
     * position.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_CALL:
                fragment = TabCallFragment.newInstance();
                break;
            case TAB_MESSAGE:
                fragment = TabMessageFragment.newInstance();
                break;
            // Position 2 and any out-of-range position fall through to here and get the history
            // tab.
            default:
                fragment = TabHistoryFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return MAX_TYPE;
    }
}
