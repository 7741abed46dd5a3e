/*
 * Holds the single Firebase Remote Config handle that other classes read values from. initDefaults
 * applies builder-default settings and the XML defaults, which are served until fetch activates
 * fetched values.
 */
package app.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jkeasyvoice.recorder.R;

public class RemoteConfigManager {
    public static RemoteConfigManager instance = new RemoteConfigManager();
    public FirebaseRemoteConfig remoteConfig;

    public RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }


    public void fetch() {
        try {
            // fetchAndActivate runs asynchronously and returns a Task, so the catch covers only
            // exceptions thrown while starting it, not fetch failures.
            remoteConfig.fetchAndActivate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initDefaults() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // 配置默认值
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }
}
