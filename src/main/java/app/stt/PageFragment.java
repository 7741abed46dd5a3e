/*
 * Reports page start and end to MobclickAgent on resume and pause, under getPageName, which falls
 * back to the class name.
 */
package app.stt;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class PageFragment extends Fragment {

    public CharSequence getPageName() {
        return getClass().getName();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName().toString());
    }
}
