/*
 * Registers one notification channel and builds the app's notifications: an ongoing foreground
 * notice for the recording service and a reminder that leads to a settings screen. The constructor
 * creates channel "srr_recorder" on Android 8.0 and later, and both builders post into that
 * channel, so an instance must exist before either notice is shown. Static helpers report whether
 * notifications are allowed and open the system notification settings for this app.
 */
package app.media.wave;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.AppUtils;

import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.service.AudioRecorderService;
import com.jkeasyvoice.recorder.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import rom.info.Rom;

public class NotificationHelper {
    public final String appName;
    public final String channelDescription;
    /**
     * Fetched once in the constructor from the App instance and reused by showRecordReminder.
     */
    public NotificationManager notificationManager;

    public NotificationHelper() {
        appName = AppUtils.getStringRes(R.string.app_name);
        channelDescription = AppUtils.getStringRes(com.jkeasyvoice.recorder.R.string.shortcut_start_recorder);
        notificationManager = (NotificationManager) App.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (O); on older versions the builder's channel id is
        // ignored and the builder's own priority, sound and vibration calls apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("srr_recorder", appName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.setShowBadge(false);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Creating a channel whose id already exists does not change its importance, sound or
            // vibration, so edits to these settings reach only fresh installs.
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
        // From Android 7.0 (N) the compat call answers directly; older versions are checked
        // through AppOpsManager by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationCompat.areNotificationsEnabled();
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name; the field is
                // static, so the argument given to get() is ignored.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                int value = ((Integer)appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)).intValue();
                // Only MODE_ALLOWED for this uid and package counts as enabled; any other mode
                // returns false.
                return (Integer)checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException |
                     InvocationTargetException | IllegalAccessException | RuntimeException ignored) {
            }
        }
        // Reached after any reflection failure below Android 7.0, so a state that cannot be read
        // is reported as enabled.
        return true;
    }

    /**
     * Builds an ongoing, max-priority reminder whose tap and full-screen intent both open the
     * settings screen chosen by Rom.RomFactory.rom. It is posted with id 2 and no tag, so a repeat
     * call replaces the earlier reminder.
     */
    public void showRecordReminder(Context activity) {
        NotificationCompat.Builder mNotice = new NotificationCompat.Builder(activity, "srr_recorder");
        mNotice.setSmallIcon(com.jkeasyvoice.recorder.R.drawable.icon_small_notify);
        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), com.jkeasyvoice.recorder.R.mipmap.ic_launcher_round);
        mNotice.setLargeIcon(bm);
        mNotice.setWhen(System.currentTimeMillis());

        mNotice.setOnlyAlertOnce(true);
        mNotice.setOngoing(true);
        mNotice.setPriority(NotificationCompat.PRIORITY_MAX);

        Intent intent = Rom.RomFactory.rom.getSettingsIntent(activity);
        // The settings screen is started from a notification, outside any task of the app, so it
        // is given a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 2 keeps this PendingIntent apart from the foreground notice's code 1;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = activity.getString(com.jkeasyvoice.recorder.R.string.dialog_permission_title);
        String text = activity.getString(com.jkeasyvoice.recorder.R.string.background_start_permissions);
        mNotice.setContentTitle(title);
        mNotice.setContentText(text);
        mNotice.setContentIntent(contentIntent);
        mNotice.setAutoCancel(false);
        mNotice.setFullScreenIntent(contentIntent, true);
        mNotice.setAutoCancel(true);

        Notification notification = mNotice.build();
        notificationManager.notify(null, 2, notification);
    }


    /**
     * Promotes the service with notification id 1; a later call with a different isRecording
     * replaces the text of the same notice because the id stays 1.
     */
    public void showForegroundNotice(Service service, boolean isRecording, Intent jumpIntent) {
        // A null jumpIntent becomes an empty Intent with no component set.
        final Intent intent = jumpIntent == null ? new Intent() : jumpIntent;
        final PendingIntent contentIntent = PendingIntent.getActivity(App.instance, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotice = new NotificationCompat.Builder(service, "srr_recorder");

        mNotice.setSmallIcon(com.jkeasyvoice.recorder.R.drawable.icon_small_notify);
        Bitmap bm = BitmapFactory.decodeResource(service.getResources(), com.jkeasyvoice.recorder.R.mipmap.ic_launcher_round);
        mNotice.setLargeIcon(bm);
        mNotice.setOngoing(true);
        // Only-alert-once together with no sound and no vibration keeps repeated updates from this
        // method silent.
        mNotice.setOnlyAlertOnce(true);
        mNotice.setAutoCancel(false);

        mNotice.setShowWhen(false);
        mNotice.setSound(null);
        mNotice.setVibrate(null);

        mNotice.setContentIntent(contentIntent);
        mNotice.setContentTitle(AppUtils.getStringRes(R.string.app_name));
        mNotice.setContentText(isRecording ? AppUtils.getStringRes(com.jkeasyvoice.recorder.R.string.audio_recording) : AppUtils.getStringRes(com.jkeasyvoice.recorder.R.string.record_paused));

        Intent serviceIntent = new Intent(App.instance, AudioRecorderService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the user dismisses the notice, AudioRecorderService receives extra "action_key" set
        // to 4; request code 4 keeps this PendingIntent apart from codes 1 and 2.
        serviceIntent.putExtra("action_key", 4);
        PendingIntent pendingIntent = PendingIntent.getService(App.instance, 4, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotice.setDeleteIntent(pendingIntent);
        Notification notification = mNotice.build();
        service.startForeground(1, notification);
    }

    /**
     * Opens this app's notification settings. The package goes both under the extra read on
     * Android 8.0 and later and under the "app_package" and "app_uid" pair read by older settings
     * screens; the result returns to onActivityResult with request code 0xA0 (160).
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra(":settings:show_fragment", "com.android.settings.notification.AppNotificationSettings");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        }
        intent.putExtra("app_package", activity.getPackageName());
        intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        activity.startActivityForResult(intent, 0xA0);
    }
}
