/*
 * Fetches the list of online recognition languages from a remote service and keeps two lists: the
 * full list and a keyword-filtered view of it. loadLanguages signs a sorted parameter set and
 * sends the request with this object as the response listener. onResponse parses the JSON array
 * into RecognitionParams, moves the configured language to the front, and resets the filtered view
 * to the whole list. filterLanguages and getLanguage work on that view, so an index given to
 * getLanguage refers to the last filter result. Success, empty data, JSON errors and network
 * errors all end with a refreshEmptyState call on the listener.
 */
package app.data.sign;

import android.text.TextUtils;

import app.util.AppUtils;

import com.solvavan.superrecorder.App;

import app.net.HttpClient;

import app.data.edit.RecognitionParams;

import app.stt.OnlineSttFragment;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListLoader implements HttpClient.ResponseListener {

    /**
     * Every language from the last successful response, in server order except that the configured
     * language comes first; it is cleared and refilled on each response.
     */
    public final ArrayList<RecognitionParams> allLanguages = new ArrayList<>();
    /**
     * The part of allLanguages on display; onResponse resets it to the full list and
     * filterLanguages rebuilds it.
     */
    public final ArrayList<RecognitionParams> filteredLanguages = new ArrayList<>();
    /**
     * Although it is typed as the interface, every notification casts it to OnlineSttFragment, so
     * any other implementation would throw ClassCastException.
     */
    public LanguageLoadListener listener;

    /**
     * Builds a sorted parameter map, signs it, then requests the language list; the response
     * arrives in onResponse or onError.
     */
    public void loadLanguages() {
        // TreeMap keeps the keys sorted (device_id, ts, version_code), so signParams always sees
        // them in the same order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("device_id", AppUtils.getDeviceId(App.context));
        params.put("ts", System.currentTimeMillis()+"");
        params.put("version_code", App.instance.getAppId()+"");

        OnlineSttAccount.getInstance().signParams(params);

        // The base address can be replaced through the app.language.base system property; the same
        // path is appended either way.
        String url = System.getProperty("app.language.base", "https://v2.api.recorder-service.example") + "/v1.1/stt/language_list/vr_oversea";
        HttpClient.getInstance().getWithParams(url, params, this);
    }

    /**
     * Matches a case-insensitive substring of each title, so "en" keeps both "English" and
     * "French". An empty or null keyword restores the full list.
     */
    public void filterLanguages(String keyword) {
        synchronized (filteredLanguages) {
            filteredLanguages.clear();
            if (TextUtils.isEmpty(keyword)) {
                filteredLanguages.addAll(allLanguages);
            } else {
                keyword = keyword.toLowerCase();
                for (RecognitionParams language : allLanguages) {
                    if (language.title.toLowerCase().contains(keyword)) {
                        filteredLanguages.add(language);
                    }
                }
            }
        }
        if (listener != null) {
            ((OnlineSttFragment)listener).refreshEmptyState();
        }
    }

    /**
     * Returns null instead of throwing for any index outside the filtered list, including -1.
     */
    public RecognitionParams getLanguage(int index) {
        if (index > -1 && index < filteredLanguages.size()) {
            return filteredLanguages.get(index);
        }
        return null;
    }

    @Override
    public void onResponse(int requestId, String response) {
        OnlineSttAccount.ResponseResult result = OnlineSttAccount.getInstance().parseResponse(response);
        // When parseResponse yields no data, both lists stay as they were, but the screen is still
        // refreshed.
        if (result.data == null) {
            if (listener != null) {
                ((OnlineSttFragment)listener).refreshEmptyState();
            }
            return;
        }

        try {
            synchronized (allLanguages) {
                allLanguages.clear();
                // hasCurrent is cleared at the first match, so if the configured code appears
                // twice, only the first entry moves and the second stays where it was.
                boolean hasCurrent = SttModelManager.getInstance().config != null;
                RecognitionParams currentParams = null;
                
                JSONArray data = new JSONArray(result.data);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    String languageCode = object.getString("code");
                    String languageName = object.getString("name");
                    int point = object.getInt("point");
                    int speaker = object.getInt("speaker");
                    RecognitionParams params = new RecognitionParams(languageCode, languageName, point, speaker);
                    
                    // The currently selected language is moved to the top of the list.
                    if (hasCurrent && languageCode.equals(SttModelManager.getInstance().config.getLanguage())) {
                        currentParams = params;
                        hasCurrent = false;
                    } else {
                        allLanguages.add(params);
                    }
                }

                if (currentParams != null) {
                    // The insert happens after the loop, so the current language leads wherever it
                    // appeared; for example, codes [de, en, fr] with en configured become [en, de,
                    // fr].
                    allLanguages.add(0, currentParams);
                }

                // Any keyword filter in force is dropped here, so the view shows every language
                // again.
                filteredLanguages.clear();
                filteredLanguages.addAll(allLanguages);
            }

            if (listener != null) {
                ((OnlineSttFragment)listener).refreshEmptyState();
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop. allLanguages then keeps only the entries parsed
            // before it, without the moved current language, and filteredLanguages keeps its
            // previous content.
            e.printStackTrace();
            e.getMessage();
            if (listener != null) {
                ((OnlineSttFragment)listener).refreshEmptyState();
            }
        }
    }

    @Override
    public void onError(int requestId, String error) {
        if (listener != null) {
            ((OnlineSttFragment)listener).refreshEmptyState();
        }
    }

    /**
     * Empty marker type: the loader reaches the fragment through a cast, not through methods
     * declared here.
     */
    public interface LanguageLoadListener {
    }
}
