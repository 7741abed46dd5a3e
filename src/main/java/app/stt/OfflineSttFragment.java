/*
 * Lists offline recognition models from the shared ModeSelector and lets the user change a model's
 * download state or pick it. On view creation it registers with ModeSelector,
 * RecognizerModeManager and RecognizerManager. It then either requests a fresh model list over
 * HTTP, when the selector is stale, or shows what is already loaded; onDestroy removes those
 * registrations. Row taps arrive through onAction: action 1 moves a model between download states,
 * and action 2 selects it as the recognizer and closes the activity. The top bar appears only when
 * the account has an orderId, and then shows the remaining quota.
 */
package app.stt;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.welnedor.billing.ProfessionalActivity;
import com.solvavan.superrecorder.dao.data.RecognizerMode;
import com.solvavan.superrecorder.view.LinearLayoutManagerWrapper;

import app.adapter.OfflineSttModeAdapter;
import app.util.pair.IntPairCheck;
import app.data.SpeechQuotaManager;
import app.data.edit.RecordInfo;
import app.recognizer.mode.ModeListLoader;
import app.recognizer.mode.ModeSelector;
import app.recognizer.mode.RecognizerModeManager;
import app.data.sign.OnlineSttAccount;
import app.data.sign.RecognizerManager;
import app.data.sign.VoiceAccessChecker;
import app.net.HttpClient;
import app.net.MessageDispatcher;

import java.util.TreeMap;

public class OfflineSttFragment extends PageFragment implements ModeSelector.SelectionListener, IntPairCheck, RecognizerModeManager.ModeView, VoiceAccessChecker, View.OnClickListener {

    /**
     * Shared selector singleton; its modes list is the list onAction indexes by row position.
     */
    public ModeSelector manager;
    public OfflineSttModeAdapter adapter;
    public View contentView;
    /**
     * Remaining-quota label inside topBar, filled in on each onStart.
     */
    public TextView surplusText;
    public View topBar;
    public View loadingView;
    public View emptyView;

    @Override
    public CharSequence getPageName() {
        return AppUtils.getStringRes(R.string.offline_stt);
    }

    @Override
    public boolean onRecognizerOpened() {
        // Both recognizer callbacks redraw every row and return true.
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
        contentView = inflater.inflate(R.layout.fragment_offline_stt_model, container, false);
        topBar = contentView.findViewById(R.id.ll_top);
        surplusText = topBar.findViewById(R.id.tv_surplus);
        topBar.findViewById(R.id.to_upgrade).setOnClickListener(this);
        topBar.findViewById(R.id.ic_action).setOnClickListener(this);
        loadingView = contentView.findViewById(R.id.ll_loading);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
        manager = ModeSelector.getInstance();
        // Added before any load starts and removed again in onDestroy.
        manager.addSelectionListener(this);
        adapter = new OfflineSttModeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        // A stale selector triggers a network fetch whose response goes to the selector through
        // loader.callback; otherwise the models already held are shown at once.
        if (manager.stale) {
            if (manager.stale) {
                // Request the model list for the current language
                ModeListLoader loader = new ModeListLoader();
                loader.callback = manager;
                HttpClient client = HttpClient.getInstance();
                TreeMap<String, String> params = new TreeMap<>();
                // The saved app locale's language code is sent as the language parameter.
                params.put("language", AppUtils.getSavedLocale().getLanguage());
                // The base address comes from the app.stt.model.base system property, with a
                // built-in default, and the returned request id is kept on the loader.
                loader.requestId = client.getWithParams(System.getProperty("app.stt.model.base", "https://v2.api.speechservice.example") + "/v1.0/stt/init/vr_oversea", params, loader);
            }
        } else {
            refreshEmptyState();
        }
        RecognizerModeManager.getInstance().views.add(this);
        RecognizerManager.getInstance().listeners.add(this);
        return contentView;
    }

    @Override
    public void onDestroy() {
        manager.selectionListeners.remove(this);
        RecognizerModeManager.getInstance().listeners.clear();
        RecognizerModeManager.getInstance().views.remove(this);
        RecognizerManager.getInstance().listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an orderId the whole quota bar is hidden.
        if (OnlineSttAccount.getInstance().orderId == null) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            long millis = SpeechQuotaManager.getInstance().getRemainingTime();
            // Long.MAX_VALUE stands for no limit and is shown as the no_limit string instead of a
            // number.
            if (millis == Long.MAX_VALUE) {
                surplusText.setText(String.format(AppUtils.getStringRes(R.string.transcribe_text_surplus), AppUtils.getStringRes(R.string.transcribe_text_no_limit)));
            } else {
                // Math.ceil on a double division rounds any remainder up, e.g. 61 gives 2 where
                // integer division would give 1.
                int minutes = (int) Math.ceil(millis / 60d);
                surplusText.setText(String.format(AppUtils.getStringRes(R.string.transcribe_text_surplus), minutes + " " + AppUtils.getStringRes(R.string.minutes)));
            }
        }
    }

    @Override
    public boolean onAction(int index, int action) {
        Activity activity = getActivity();
        // The action needs a live activity to start screens or finish, so it is dropped otherwise.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // index is a position in manager.modes; a null entry ends the action.
        RecordInfo item = manager.modes.get(index);
        if (item == null) {
            return false;
        }
        // With no quota left, any action is sent to ProfessionalActivity before the action code is
        // even looked at.
        if (SpeechQuotaManager.getInstance().getRemainingTime() <= 0L) {
            ProfessionalActivity.start(activity);
            return false;
        }
        if (action == 1) {
            // Advance the model's download state depending on where it is now
            RecognizerModeManager manager = RecognizerModeManager.getInstance();
            // State is looked up by entryKey, and a model with no entry counts as state 0.
            String key = manager.entryKey(item);
            RecognizerMode rm = manager.modesByKey.get(key);
            int state = rm != null ? rm.getState() : 0;
            switch (state) {
                // State 0 with no entry creates one in state 1 from the list item, reschedules
                // downloads and posts EVENT_INSERT to the worker; the containsKey check leaves an
                // existing entry untouched.
                case 0: {
                    if (!manager.modesByKey.containsKey(key)) {
                        rm = new RecognizerMode(item.id, item.name, item.path, item.state, item.tags, item.size, 1);
                        manager.modesByKey.put(key, rm);
                        manager.scheduleDownloads();
                        MessageDispatcher.postObjToWorker(manager, RecognizerModeManager.EVENT_INSERT, rm);
                    }
                    break;
                }
                // States 1 and 2 are set to 3, the mode goes to discardMode, and the queue is
                // rescheduled.
                case 1:
                case 2: {
                    rm = manager.modesByKey.get(key);
                    if (rm != null) {
                        rm.setState(3);
                        manager.discardMode(rm);
                        manager.scheduleDownloads();
                    }
                    break;
                }
                // State 3 goes back to 1 and is posted as EVENT_UPDATE, so repeated taps cycle
                // from 1 or 2 to 3 and back to 1.
                case 3: {
                    rm = manager.modesByKey.get(key);
                    if (rm != null) {
                        rm.setState(1);
                        MessageDispatcher.postObjToWorker(manager, RecognizerModeManager.EVENT_UPDATE, rm);
                        manager.scheduleDownloads();
                    }
                    break;
                }
            }
        } else if (action == 2) {
            // Switches to recognizer type 0 and selects this model's entry, which is null if no
            // entry exists for the key, then opens the recognizer before closing the screen.
            RecognizerManager.getInstance().setRecognizerType(0);
            ModeSelector selector = ModeSelector.getInstance();
            RecognizerModeManager modeManager = RecognizerModeManager.getInstance();
            String key = modeManager.entryKey(item);
            selector.selectMode(modeManager.modesByKey.get(key));
            RecognizerManager.getInstance().setRecognizerOpen(true);
            activity.finish();
        }
        return true;
    }

    /**
     * Redraws the list, hides the loading view and shows the empty view only when manager.modes is
     * empty. The ViewStub is inflated once, on the first empty result, and reused after that.
     */
    public void refreshEmptyState() {
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        if (manager.modes.size() == 0) {
            if (emptyView == null) {
                emptyView = ((ViewStub) contentView.findViewById(R.id.viewStub)).inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView == null) {
                // If no empty view was ever inflated there is nothing to hide.
                return;
            }
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both top-bar buttons lead to ProfessionalActivity.
        ProfessionalActivity.start(getActivity());
    }


}
