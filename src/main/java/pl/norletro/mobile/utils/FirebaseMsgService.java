/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * "message" and "adb_deeplink" entries, and showNotification gets the launch Intent from
 * handleDeeplink, wraps it in a PendingIntent and posts it. Two static fields span messages: a
 * flag, reset per message, choosing how the PendingIntent is built, and a counter shared by
 * notification id and request code.
 */
package pl.norletro.mobile.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import pl.norletro.mobile.R;
import pl.norletro.mobile.activities.MainActivity;
import pl.norletro.mobile.model.AnalyticsData;
import pl.norletro.mobile.model.Screen;

public class FirebaseMsgService extends FirebaseMessagingService {

    private static boolean addPendingIntent = false;
    /**
     * Each notification gets a new id, so it does not replace the previous one. The counter is
     * kept by the process, so a new service instance goes on counting.
     */
    private static int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        addPendingIntent = false;
        // Missing keys give null: no "message" posts a notification without text, and no
        // "adb_deeplink" opens MainActivity directly.
        String messageContent = remoteMessage.getData().get("message");
        String deepLink = remoteMessage.getData().get("adb_deeplink");

        showNotification(messageContent, deepLink, remoteMessage.getData());
    }

    private void showNotification(String message, String deeplink, Map<String, String> data) {
        Intent intent = handleDeeplink(deeplink, data, getBaseContext());
        PendingIntent resultPendingIntent;
        // If the target activity is already running in the task, CLEAR_TOP closes the activities
        // above it and hands it this intent instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (addPendingIntent) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(new Intent(this, MainActivity.class));
            stackBuilder.addNextIntent(intent);
            // ONE_SHOT lets the intent fire only once; UPDATE_CURRENT replaces the extras of an
            // existing PendingIntent with the same request code, which happens once the counter
            // restarts at 0 in a new process.
            resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // The notification's id as request code gives each notification its own intent, with its
            // own extras.
            resultPendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(ContextCompat.getColor(getBaseContext(), R.color.lot_standard_blue))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent);
        // Only API 23 gets the app name as an explicit title; every other level posts the
        // notification with text only.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
            notificationBuilder.setContentTitle(getString(R.string.app_name));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment: the first message in a process is posted as id 0 with request code 0,
        // the next as 1, and so on.
        notificationManager.notify(notificationId++, notificationBuilder.build());
    }

    /**
     * Only the host is checked, not the scheme: host promotion with a valid promotionId keeps the
     * original link, while other hosts and bad ids become the home link. Example:
     * promotionId=42&promotionCode=ABC yields promoId 42L, promoCode "ABC" and an analytics page
     * id of the PUSH screen name followed by " 42".
     */
    public static Intent handleDeeplink(String deepLink, Map<String, String> data, Context context) {
        Intent intent;
        Bundle intentData = new Bundle();
        if (deepLink != null) {
            Uri deepLinkUri = Uri.parse(deepLink);
            String deepLinkStart = deepLinkUri.getHost();
            // A link with no host part goes to the start screen, as an unknown one does.
            switch (StringUtils.defaultString(deepLinkStart)) {
                case "promotion":
                    if (deepLinkUri.getQueryParameterNames().contains("promotionId")) {
                        String promoIdStr = deepLinkUri.getQueryParameter("promotionId");
                        // A blank or non-numeric promotionId falls back to home with startPage PROMOTIONS,
                        // and no analytics are sent.
                        if (StringUtils.isBlank(promoIdStr)) {
                            deepLink = "lotmobile://home";
                            intentData.putInt("startPage", MainActivity.PROMOTIONS);
                            break;
                        }
                        // Long.valueOf also rejects values beyond the long range, such as twenty
                        // nines, so those fall back to the promotions start page too.
                        long promoId;
                        try {
                            promoId = Long.valueOf(promoIdStr);
                        } catch (Exception e) {
                            deepLink = "lotmobile://home";
                            intentData.putInt("startPage", MainActivity.PROMOTIONS);
                            break;
                        }
                        intentData.putLong("promoId", promoId);
                        // The page id is set on the AnalyticsData object held in the helper's map,
                        // so the change stays on that shared entry.
                        AnalyticsData analyticsData = AnalyticsHelper.getInstance(context).map.get(Screen.PUSH);
                        analyticsData.setPageId(String.format("%s %d", Screen.PUSH.getName(), promoId));
                        AnalyticsHelper.trackAction(analyticsData);
                        if (deepLinkUri.getQueryParameterNames().contains("promotionCode") &&
                                StringUtils.isNotBlank(deepLinkUri.getQueryParameter("promotionCode"))) {
                            intentData.putString("promoCode", deepLinkUri.getQueryParameter("promotionCode"));
                        }

                    } else {
                        deepLink = "lotmobile://home";
                        intentData.putInt("startPage", MainActivity.PROMOTIONS);
                        break;
                    }
                    break;
                default:
                    deepLink = "lotmobile://home";
                    break;
            }
            // An implicit VIEW intent, so the system resolves the link through matching intent
            // filters; "origin" marks it as coming from a push.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            intentData.putString("origin", "push");
            intent.putExtras(intentData);
        } else {
            intent = new Intent(context, MainActivity.class);
        }

        // Data entries are added after the deep-link extras, so a data key of the same name, such
        // as origin, replaces the earlier value; the message and adb_deeplink entries are copied
        // too.
        for (String key : data.keySet()) {
            intentData.putString(key, data.get(key));
        }
        intent.putExtras(intentData);
        return intent;
    }
}
