/*
 * Lists online recognition languages held by a LanguageListLoader, with a search box that filters
 * them through SearchTextWatcher. A row tap runs onAction, which checks in turn for an order, a
 * signed-in account and enough remaining time. It then stores the language as the recognizer
 * config, switches to recognizer type 1 and closes the activity. When sign-in is needed, the row
 * and action are saved and replayed from onActivityResult once SignActivity returns a result.
 * refreshEmptyState shows a retry view whenever the loader holds no languages.
 */
package app.stt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.welnedor.billing.ProfessionalActivity;
import com.solvavan.superrecorder.activity.PacketActivity;
import com.solvavan.superrecorder.activity.SignActivity;
import com.solvavan.superrecorder.view.LinearLayoutManagerWrapper;

import app.adapter.OnlineSttModeAdapter;
import app.util.pair.IntPairCheck;
import app.data.edit.RecognitionParams;
import app.data.sign.LanguageListLoader;
import app.data.sign.OnlineSttAccount;
import app.data.sign.RecognizerManager;
import app.data.sign.SttModelManager;
import app.data.sign.VoiceAccessChecker;
import app.dialog.InsufficientBalanceDialog;

public class OnlineSttFragment extends PageFragment implements IntPairCheck, LanguageListLoader.LanguageLoadListener, VoiceAccessChecker, View.OnClickListener {

    public OnlineSttModeAdapter adapter;
    public View contentView;
    public TextView surplusText;
    public View topBar;
    /**
     * Loads, filters and indexes languages; the adapter, onAction and SearchTextWatcher all work
     * on this one instance.
     */
    public LanguageListLoader presenter;
    public View clearButton;
    public View loadingView;
    public View emptyView;

    @Override
    public CharSequence getPageName() {
        return AppUtils.getStringRes(R.string.online_stt);
    }

    @Override
    public boolean onRecognizerOpened() {
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onRecognizerClosed() {
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_online_stt_model, container, false);
        clearButton = contentView.findViewById(R.id.ic_clear);
        loadingView = contentView.findViewById(R.id.ll_loading);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
        presenter = new LanguageListLoader();
        presenter.listener = this;
        // The adapter shares the loader with onAction, which resolves row indexes through
        // presenter.getLanguage.
        adapter = new OnlineSttModeAdapter(presenter);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        // The loader's listener, the adapter and the row callback are all set before loading
        // begins.
        presenter.loadLanguages();
        RecognizerManager.getInstance().listeners.add(this);
        topBar = contentView.findViewById(R.id.ll_top);
        surplusText = topBar.findViewById(R.id.tv_surplus);
        topBar.findViewById(R.id.to_upgrade).setOnClickListener(this);
        topBar.findViewById(R.id.ic_action).setOnClickListener(this);
        EditText etSearch = contentView.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new SearchTextWatcher(this));
        // Clearing the text fires SearchTextWatcher, which resets the filter and hides this button
        // again.
        clearButton.setOnClickListener(v -> {
            etSearch.setText("");
            AppUtils.hideKeyboard(etSearch);
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        RecognizerManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the offline page, the bar here depends on openId, the same field onAction checks
        // before sending the user to sign in.
        if (OnlineSttAccount.getInstance().openId == null) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            // At 600_000 or less the label uses colorRebBoxBg; above that it uses colorAccent.
            if (OnlineSttAccount.getInstance().getTimeoutMillis() <= 600_000) {
                surplusText.setTextColor(getResources().getColor(R.color.colorRebBoxBg));
            } else {
                surplusText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            surplusText.setText(String.format(AppUtils.getStringRes(R.string.transcribe_text_surplus), OnlineSttAccount.getInstance().getRemainingText()));
        }
    }

    @Override
    public boolean onAction(int index, int action) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // The checks run in a fixed order: no orderId leads to ProfessionalActivity, no openId to
        // sign-in, and under 15_000 remaining to the balance dialog. Only after all three is the
        // row resolved.
        if (OnlineSttAccount.getInstance().orderId == null) {
            ProfessionalActivity.start(activity);
            return false;
        }
        if (OnlineSttAccount.getInstance().openId == null) {
            // Remember the request so it can be repeated after signing in
            pendingIndex = index;
            pendingAction = action;
            SignActivity.start(activity, 0);
            return false;
        }
        if (OnlineSttAccount.getInstance().getTimeoutMillis() < 15_000L) {
            new InsufficientBalanceDialog(activity).show();
            return false;
        }
        // A null language for the index ends the action without opening anything.
        RecognitionParams language = presenter.getLanguage(index);
        if (language == null) {
            return false;
        }
        // Type 1 here against 0 on the offline page; the config is stored before the recognizer is
        // opened.
        RecognizerManager.getInstance().setRecognizerType(1);
        SttModelManager.getInstance().setConfig(language);
        RecognizerManager.getInstance().setRecognizerOpen(true);
        activity.finish();
        return true;
    }

    /**
     * Row and action saved when sign-in is required, for onActivityResult to replay; both stay 0
     * until first set.
     */
    public int pendingIndex;
    public int pendingAction;

    public void refreshEmptyState() {
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        if (presenter.allLanguages.size() == 0) {
            if (emptyView == null) {
                emptyView = ((ViewStub) contentView.findViewById(R.id.viewStub)).inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
            // The retry button lives inside the inflated empty view, so its listener is attached
            // here each time the list comes back empty.
            View retryView = emptyView.findViewById(R.id.tv_retry);
            retryView.setOnClickListener(this);
        } else {
            if (emptyView == null) {
                return;
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null sign result replays the saved action, which runs every check again, so a
        // missing order or a low balance is handled just as on a first tap.
        if (SignActivity.parseSignResult(requestCode, resultCode, data) != null) {
            onAction(pendingIndex, pendingAction);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_upgrade:
            case R.id.ic_action:
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    PacketActivity.start(activity);
                }
                break;
            // Retry shows the loading view again and reloads; refreshEmptyState is what hides it.
            case R.id.tv_retry:
                loadingView.setVisibility(View.VISIBLE);
                presenter.loadLanguages();
                break;
        }
    }
}
