/*
 * Builds and posts a local notification, taking a channel-based path or a legacy path depending on
 * the device and the target SDK. show is the only public entry that posts, and it dispatches
 * between the two paths. Both paths look up the small icon by drawable name, with the app icon as
 * fallback. Both decode the large icon from the assets folder and, when sound is on, look up a
 * named raw sound, with the system default notification sound as fallback. On the channel path the
 * sound is set on a channel whose id and name are both the app label, so all such notifications
 * share one channel.
 */
package com.torvinor.module.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.torvinor.framework.utils.ComboLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only static helpers and no fields, so nothing is kept between calls.
 */
public class NotifyUtils {
    /**
     * Both paths take the same arguments in the same order. Only the channel path declares a
     * checked exception.
     */
    public static void show(
        Context ctx, int notificationId, String title, String content, boolean soundOpen,
        String soundName, String smallIcon, String largeIcon, PendingIntent pendingIntent
    ) throws Exception {
        // Posting again with the same notificationId replaces the notification already shown
        // under that id.
        if (supportsChannels(ctx)) {
            showNotificationV26(
                ctx, title, content, soundOpen, soundName, smallIcon,
                largeIcon, pendingIntent, notificationId
            );
        } else {
            showNotification(
                ctx, title, content, soundOpen, soundName, smallIcon,
                largeIcon, pendingIntent, notificationId
            );
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void showNotificationV26(
        Context context, String title, String text, boolean isOpenSound,
        String soundName, String smallIcon, String largeIconPath, PendingIntent pendingIntent,
        int notificationId
    ) throws Exception {
        // On Android 8.0 and above the channel's settings decide sound, vibration and importance,
        // so the builder's defaults and priority set here do not control them.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
            context,
            getChannelId(context)
        )
            .setSmallIcon(getSmallIconId(smallIcon, context))
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_VIBRATE);
        // A null bitmap (missing or undecodable asset) just leaves the notification without a
        // large icon.
        Bitmap largeIcon = getLargeIcon(context, largeIconPath);
        if (null != largeIcon) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setFullScreenIntent(null, true);
        ComboLog.d("send Notification and id is" + notificationId);
        // With no notification service the method returns without posting and without telling the
        // caller.
        NotificationManager manager = null;
        if ((manager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE
        )) == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }
        //Android8.0创建通道
        NotificationChannel channel = new NotificationChannel(
            getChannelId(context),
            getChannelName(context),
            NotificationManager.IMPORTANCE_HIGH
        );
        // Sound on uses the named raw resource when getSound finds it, or else the system default
        // notification sound. Sound off makes the channel silent through setSound(null, null).
        if (isOpenSound) {
            Uri uri = getSound(context, soundName);
            if (uri != null) {
                channel.setSound(
                    uri,
                    new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build()
                );
            } else {
                channel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build()
                );
            }
        } else {
            channel.setSound(null, null);
        }
        channel.enableVibration(true);
        // Creating a channel whose id already exists only updates its name and description. The
        // sound chosen on the first call for this id therefore stays in effect on later calls.
        manager.createNotificationChannel(channel);
        builder.setChannelId(getChannelId(context));
        try {
            // Failures from build or notify, such as an oversized bitmap, are logged and
            // swallowed, so show returns normally.
            manager.notify(notificationId, builder.build());
        } catch (Exception e) {
            ComboLog.e("show notification error!!,maybe icon is large", e);
        }
    }

    private static void showNotification(
        Context context, String title, String text, boolean isOpenSound, String soundName,
        String smallIcon, String largeIconPath, PendingIntent pendingIntent, int notificationId
    ) {
        // The channel-less builder is used because this path runs only when supportsChannels is
        // false. setOngoing(true) keeps the notification from being swiped away, while
        // setAutoCancel(true) still removes it when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setSmallIcon(getSmallIconId(smallIcon, context))
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setOngoing(true)
            .setContentIntent(pendingIntent);
        // 小于8.0 默认震动
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        Bitmap largeIcon = getLargeIcon(context, largeIconPath);
        if (null != largeIcon) {
            builder.setLargeIcon(largeIcon);
        }
        // The visibility, priority and category block only runs on Android 5.0 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setFullScreenIntent(null, true);
        }
        // With sound off no sound is set, so only the default vibration applies. getSound returns
        // null below Android 5.0, so there a named sound always falls back to the default one.
        if (isOpenSound) {

            Uri uri = getSound(context, soundName);
            if (uri != null) {
                ComboLog.i("There is a sound named " + soundName);
                builder.setSound(uri);
            } else {
                ComboLog.i("There is not sound");
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
        ComboLog.d("send Notification and id is" + notificationId);
        NotificationManager manager = null;
        if ((manager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE
        )) == null) {
            ComboLog.e("NotificationManager is null");
            return;
        }
        try {
            // As on the channel path, a failure is logged at warning level and not rethrown.
            manager.notify(notificationId, builder.build());
        } catch (Exception e) {
            ComboLog.w("show notification error!!,maybe icon is large", e);
        }
    }

    /**
     * Below Android 5.0 the app icon is always used. Otherwise smallIcon is looked up as a
     * drawable name in the app's package. For example, "ic_push" yields the id of
     * res/drawable/ic_push, while an unknown name yields 0 and falls back to the app icon.
     */
    private static int getSmallIconId(String smallIcon, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return context.getApplicationInfo().icon;
        }
        int smallIconId = 0;
        try {
            smallIconId = context.getResources()
                .getIdentifier(
                    smallIcon, "drawable", context.getApplicationInfo().packageName
                );
        } catch (Exception e) {
            ComboLog.w("getSmallIconId error", e);
        }
        if (smallIconId == 0) {
            smallIconId = context.getApplicationInfo().icon;
        }
        return smallIconId;
    }

    /**
     * largeIconPath is relative to the assets folder. try-with-resources closes the stream. An
     * IOException, such as a missing asset, yields null, and BitmapFactory also returns null for
     * data it cannot decode.
     */
    private static Bitmap getLargeIcon(Context context, String largeIconPath) {
        try {
            try (InputStream in = context.getAssets().open(largeIconPath)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Uri getSound(Context context, String soundName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        int soundId = 0;
        Uri uri = null;
        try {
            soundId = context.getResources()
                .getIdentifier(soundName, "raw", context.getApplicationInfo().packageName);
        } catch (Exception e) {
            ComboLog.w("getSound error", e);
        }
        ComboLog.i("soundName " + soundName + " id " + soundId);
        if (soundId != 0) {
            uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
        }
        return uri;
    }

    /**
     * The channel id is the app's displayed label, so a different label gives a different channel.
     */
    public static String getChannelId(Context ctx) {
        return (getApplicationName(ctx));
    }

    /**
     * The channel name is the same label as the id, so users see the app name in channel settings.
     */
    public static String getChannelName(Context ctx) {
        return (getApplicationName(ctx));
    }

    /**
     * getApplicationLabel returns a CharSequence, which is cast to String here.
     */
    public static String getApplicationName(Context ctx) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = ctx.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Cancels all notifications this app is currently showing, whichever path posted them.
     */
    public static void clearNotification(Context ctx) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(
            Context.NOTIFICATION_SERVICE
        );
        manager.cancelAll();
    }

    // Channels are used only when both the target SDK and the device are at Android 8.0 or above
    private static boolean supportsChannels(Context ctx) {
        // For example, an app targeting SDK 25 on an Android 9 device takes the legacy path.
        return ctx.getApplicationInfo().targetSdkVersion >= 26
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
