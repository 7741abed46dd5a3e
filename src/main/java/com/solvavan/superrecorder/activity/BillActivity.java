/*
 * Shows the account's bill history in a list. The BillHistoryLoader fetches the pages and the
 * BillAdapter reads its rows from that same loader. Each change the loader reports to this screen,
 * as its listener, redraws the whole list.
 */
package com.solvavan.superrecorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BillAdapter;
import app.data.sign.BillHistoryLoader;

import com.jkeasyvoice.recorder.R;

/**
 * The account's bill history: purchases of minutes and what recognition spent, page by page.
 */
public class BillActivity extends BaseActivity implements BillHistoryLoader.DataChangeListener {
    public BillHistoryLoader loader;
    public BillAdapter adapter;

    public static void start(Activity activity, boolean fromPacket) {
        Intent intent = new Intent(activity, BillActivity.class);
        intent.putExtra("from_packet", fromPacket);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(R.string.stt_package);
        loader = new BillHistoryLoader();
        // The listener is set before reset() so that the first page already reaches onDataChanged.
        loader.listener = this;
        adapter = new BillAdapter(loader);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loader.reset();
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops a page that arrives after the screen is gone from touching
        // its adapter.
        loader.listener = null;
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        adapter.notifyDataSetChanged();
    }
}
