/*
 * Shows a screen listing three other apps: it sets up a toolbar whose back arrow closes the
 * screen, builds a fixed list of app entries and gives them to a vertically scrolling RecyclerView
 * through AppAdapter.
 */
package com.solvavan.superrecorder.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;

import app.adapter.AppAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreAppActivity  extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or the toolbar and list lookups
        // return null.
        setContentView(R.layout.activity_more_app);
        Toolbar toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow reuses onBackPressed, so it acts the same as the system back
        // button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setTitle(R.string.more_app);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Each entry holds an icon, a name string, a description resource id and a package-style
        // id, and the adds run in display order.
        ArrayList<AppAdapter.AppItem> data =  new ArrayList<>();
        data.add(new AppAdapter.AppItem(R.drawable.ic_more_app_sr , AppUtils.getStringRes(R.string.sr_name), R.string.screen_recorder, "com.solvavan.screenshot"));
        data.add(new AppAdapter.AppItem(R.drawable.ic_more_app_ae , AppUtils.getStringRes(R.string.ae_name), R.string.ae_desc,"com.solvavan.supersound"));
        // The Google Play build shows a different video editor icon
        if(App.instance.isGooglePlay()) {
            data.add(new AppAdapter.AppItem(R.drawable.ic_more_app_ve_gp, AppUtils.getStringRes(R.string.ve_name), R.string.video_editor, "superstudio.solvavan.com.superstudio"));
        }else{
            data.add(new AppAdapter.AppItem(R.drawable.ic_more_app_ve, AppUtils.getStringRes(R.string.ve_name), R.string.video_editor, "superstudio.solvavan.com.superstudio"));
        }
        // Without a layout manager the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AppAdapter(this, data));
    }
}
