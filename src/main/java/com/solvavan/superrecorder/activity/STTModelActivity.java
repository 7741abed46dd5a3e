/*
 * Lets the user manage speech-to-text models on an offline page and, unless the "with_online"
 * extra is false, an online page, shown in a ViewPager with icon tabs. With the online page, it
 * opens on the page matching the recognizer type and offers a switch that turns recognition on
 * only when the recognizer starts with an active engine. The pages list is shared by the adapter,
 * the page-change listener and onActivityResult, and currentPage tracks which page was last told
 * it is visible. A guide tip for the switch is queued while its preference is unset or true, and
 * is shown once its view can be located.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.jkeasyvoice.recorder.R;

import app.ui.layout.LayoutWatcher;
import app.ui.layout.ViewCollector;
import app.stt.OfflineSttFragment;
import app.stt.OnlineSttFragment;
import app.stt.PageFragment;
import app.data.GuideHelper;
import app.data.sign.RecognizerManager;

import java.util.ArrayList;

public class STTModelActivity extends BaseActivity {

    /**
     * Fixed order, offline at 0 and online at 1 when present; the adapter, the tab icons and
     * currentPage all index into this list.
     */
    public ArrayList<PageFragment> pages;
    /**
     * Starts at 0, the first page a ViewPager shows.
     */
    public int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stt_model);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(R.string.language_model);

        // Defaults to true when the extra is absent, so both pages appear.
        final boolean withOnline = getIntent().getBooleanExtra("with_online", true);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        pages = new ArrayList<>();
        final OfflineSttFragment offlineFragment = new OfflineSttFragment();
        pages.add(offlineFragment);
        if (withOnline) {
            pages.add(new OnlineSttFragment());
        } else {
            // With only the offline page, the tabs are hidden.
            tabLayout.setVisibility(View.GONE);
        }

        // Icons are matched to pages by position, and the loop reads only as many as there are
        // pages.
        int[] pageIcons = {R.drawable.ic_stt_offline,
                R.drawable.ic_stt_online};
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ModelPagerAdapter(getSupportFragmentManager(), pages));
        tabLayout.setupWithViewPager(viewPager);
        // 设定带有图标的 Tab Item
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < pages.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            View customView = inflater.inflate(R.layout.layout_stt_tab_item,
                    (ViewGroup) tabLayout.getChildAt(0), false);
            TextView textView = customView.findViewById(com.umeng.umcrash.R.id.text);
            // The text is the page title that setupWithViewPager took from getPageTitle.
            textView.setText(tab.getText());
            ImageView icon = customView.findViewById(com.umeng.umcrash.R.id.icon);
            icon.setImageResource(pageIcons[i]);
            tab.setCustomView(customView);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Hides the old page before showing the new one; e.g. moving from 0 to 1 calls
                // onHiddenChanged(true) on offline, then onHiddenChanged(false) on online.
                pages.get(currentPage).onHiddenChanged(true);
                currentPage = position;
                pages.get(currentPage).onHiddenChanged(false);
            }
        });

        SwitchCompat switchCompat = findViewById(R.id.switchCompat);
        if (withOnline) {
            // The page-change listener is already attached, so moving away from page 0 here fires
            // onPageSelected and updates currentPage.
            viewPager.setCurrentItem(RecognizerManager.getInstance().recognizerType);
            // The saved state is applied before the listener is set, so restoring it does not try
            // to start the recognizer.
            switchCompat.setChecked(RecognizerManager.getInstance().recognizerOpen);
            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // Recognition is marked open only when start returns true and an engine is
                    // active. Otherwise the flag is cleared, checkBeforeStart gets this activity,
                    // and the switch flips back off, which re-enters this listener with false.
                    if (RecognizerManager.getInstance().start()
                            && RecognizerManager.getInstance().getActiveEngine() != null) {
                        RecognizerManager.getInstance().setRecognizerOpen(true);
                    } else {
                        RecognizerManager.getInstance().setRecognizerOpen(false);
                        RecognizerManager.getInstance().checkBeforeStart(this);
                        switchCompat.setChecked(false);
                    }
                } else {
                    RecognizerManager.getInstance().setRecognizerOpen(false);
                }
            });
        } else {
            switchCompat.setVisibility(View.GONE);
        }

        GuideHelper guideHelper = new GuideHelper(this);

        // The tip is queued whenever the stored value is true or absent, and the item carries the
        // same key.
        if (guideHelper.prefs.getBoolean("stt_switch", true)) {
            GuideHelper.GuideItem guideItem = new GuideHelper.GuideItem();
            guideItem.prefKey = "stt_switch";
            guideItem.viewId = R.id.switchCompat;
            guideItem.textRes = R.string.guide_tip_stt_switch;
            guideItem.shapeType = 0;
            guideHelper.items.add(guideItem);
        }

        showGuides(guideHelper);
    }

    /**
     * Gathers the view ids of the queued guide items and hands the found views to
     * guideHelper.showGuides; if they cannot be found yet, a LayoutWatcher on the decor view
     * retries with the same ids and listener.
     */
    private void showGuides(GuideHelper guideHelper) {
        View decorView = getWindow().getDecorView();
        // 没有空的引导项才需要算位置
        if (guideHelper.items.size() != 0) {
            int[] viewIds = new int[guideHelper.items.size()];
            for (int i = 0; i < guideHelper.items.size(); i++) {
                // Ids are kept in the same order as the guide items.
                viewIds[i] = GuideHelper.GuideItem.getViewId(guideHelper.items.get(i)); // 需要添加引导的View的资源id
            }

            ViewCollector viewCollector = new ViewCollector();
            ViewCollector.ViewsListener viewsListener = guideHelper::showGuides;
            if (!viewCollector.done && viewIds.length != 0) {
                viewCollector.done = true;
                viewCollector.views.clear();
                // 暂时无法定位时等布局完成后再定位
                if (!viewCollector.collectViews(decorView, viewsListener, viewIds)) {
                    decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new LayoutWatcher(viewCollector, decorView, viewsListener, viewIds));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each page receives every result, so the page that started the request can handle it.
        for (PageFragment fragment : pages) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void start(Activity activity, boolean withOnline) {
        Intent intent = new Intent(activity, STTModelActivity.class);
        intent.putExtra("with_online", withOnline);
        activity.startActivity(intent);
    }

    /**
     * Serves fragments straight from the shared pages list; tab titles come from each page's
     * getPageName.
     */
    public static class ModelPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<PageFragment> pages;
        public ModelPagerAdapter(FragmentManager fm, ArrayList<PageFragment> pages) {
            // Only the visible fragment is moved to resumed; the others stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).getPageName();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

    }
}
