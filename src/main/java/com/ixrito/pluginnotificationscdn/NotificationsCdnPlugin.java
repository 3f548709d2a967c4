/*
 * Plugin that registers one native command and turns lifecycle and push events into notifications.
 * The constructor registers the plugin descriptor from a raw resource, and the command list and
 * static getters resolve names through the descriptor for that same resource id. onEvent
 * dispatches by event type. Start loads the teldatec notification data in the background, becoming
 * active or entering the foreground triggers the in-app notifications bound to that trigger, and
 * push and out-of-band events become system notifications. Both notification paths share one
 * channel and open the same controller class found by reflection, but they use separate request
 * codes and notification ids.
 */
package com.ixrito.pluginnotificationscdn;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginnotificationscdn.command.TriggerNotificationEventCommand;
import com.ixrito.pluginnotificationscdn.teldatec.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;

public class NotificationsCdnPlugin extends BasePlugin {

    private static final String TAG = "NotificationsCdnPlugin";

    /**
     * Both notification kinds post to this channel id, which createNotificationChannel registers
     * on API 26 and above.
     */
    private static final String CHANNEL_ID = "CDN_NOTIF_CHANNEL";
    /**
     * The activity opened when a notification is tapped. It is looked up with Class.forName, so if
     * the class is absent from the app, neither path posts anything.
     */
    private static final String sCLASS_NAME = "com.ixrito.templateoriginalcdn.OriginalCDNMainController";

    /**
     * The same id is used to register the descriptor in the constructor and to fetch it in
     * getPluginDescriptor, so the two stay tied to one resource.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pnc_descriptor;

    public NotificationsCdnPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // Registration happens here, before getCommandIntents and the static getters fetch the
        // descriptor by the same id.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> commandActionIntents = new ArrayList<>();

        // Declare to the CDN Core the KEY/VALUE mapping of the PNC native action command.
        commandActionIntents.add(new ActionIntent(getExposedCommand("TriggerNotificationEventCommand"), TriggerNotificationEventCommand.class));

        return commandActionIntents;
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        return Collections.emptyList();
    }


    @Override
    public void onEvent(Event event) {

        switch (event.getType()) {
            // onEvent returns at once, and the load runs and is observed on io threads.
            case ON_START:
                // Subscribed with Schedulers DefaultObserver; nothing from the load is read here.
                com.ixrito.pluginnotificationscdn.teldatec.NotificationManager.load()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new DefaultObserver<>());
                break;

            // Becoming active maps to TRIGGER_OPEN and entering the foreground maps to
            // TRIGGER_FOREGROUND, so each callback fires only the notifications bound to its own
            // trigger.
            case ON_APP_BECOME_ACTIVE:
                triggerInAppNotification(Notification.TriggerEvent.TRIGGER_OPEN);
                break;

            case ON_APP_ENTER_FOREGROUND:
                triggerInAppNotification(Notification.TriggerEvent.TRIGGER_FOREGROUND);
                break;

            case ON_NOTIFICATION_RECEIVED:
                displayNotification(event);
                break;

            case ON_OOB_NOTIFICATION_RECEIVED:
                // The OOB notification is only shown while no activity is visible
                if(!BasePlugin.getPluginContext().isActivityVisible()) {
                    displayOOBNotification(event);
                }
                break;

            default:
                // No manage other events for this Plugin use case.
        }
    }

    /**
     * Triggers the in-app notifications bound to the given event.
     */
    private void triggerInAppNotification(Notification.TriggerEvent event) {
            // The returned Observable is subscribed on an io thread, and the caller neither waits
            // for its outcome nor sees it.
            com.ixrito.pluginnotificationscdn.teldatec.NotificationManager.triggerNotificationWithEvent(event)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new DefaultObserver<>());
    }


    /**
     * Posts the push notification from the event's info values. The text is "body", or "message"
     * when body is empty. "title" and "from" are used as given, with "from" shown as sub text. The
     * routing fields idProfil, idMenu, deeplink, idAlsMessage and idAlsNotification are copied as
     * extras onto the intent the tap opens.
     */
    private void displayNotification(Event event) {

        if (event == null) return;

        String from = event.getInfo("from");

        String body = event.getInfo("body");
        String title = event.getInfo("title");
        if(TextUtils.isEmpty(body))
            body = event.getInfo("message");

        String idProfil = event.getInfo("idProfil");

        String idMenu = event.getInfo("idMenu");
        String deeplink = event.getInfo("deeplink");
        String idAlsMessage = event.getInfo("idAlsMessage");
        String idAlsNotification = event.getInfo("idAlsNotification");

        CdnLog.d(TAG, "** displayNotification() - event content: " + event.toString());

        Context context = BasePlugin.getPluginContext().getApplication();
        Class class2Launch = null;

        try {
            // Resolving by name means a missing class ends the method with only a debug log, and
            // no notification is shown.
            class2Launch = Class.forName(sCLASS_NAME);
        }catch(ClassNotFoundException e){
            CdnLog.d(TAG, "displayOOBNotification() - class " + sCLASS_NAME + " not found\n" + e.getMessage(), e);
            return;
        }

        if (null == context || null == class2Launch ) return;

        EventType.ON_NOTIFICATION_CLICKED.getEvent().withInfo("idProfil", idProfil);
        // Runs before every notify. Re-creating a channel with an existing id is allowed and does
        // not reset the user's settings.
        createNotificationChannel(context);

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, class2Launch);
        intent.putExtra("idProfil", idProfil);
        intent.putExtra("idMenu", idMenu);
        intent.putExtra("deeplink", deeplink);
        intent.putExtra("idAlsMessage", idAlsMessage);
        intent.putExtra("idAlsNotification", idAlsNotification);


        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23, hence the split; older devices get
        // FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Push uses request code 0 and OOB uses 1, so they keep separate PendingIntents.
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier notification of the same kind.
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT );
        }

        Resources resources = context.getResources();
        int smallIconRid = R.drawable.app_notif_icon;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Create and show the notification
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        // BigTextStyle shows the whole body when expanded, while setContentText gives the
        // collapsed line. Auto-cancel dismisses the notification on tap, and DEFAULT_ALL requests
        // the default sound, vibration and lights.
        notificationBuilder
                .setSubText(from)
                .setSmallIcon(smallIconRid)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.CdnLogoBlue))
                .setDefaults(android.app.Notification.DEFAULT_ALL);

        // A fixed id of 0 means each new push notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(/* Unique current notification id*/0, notificationBuilder.build());
    }


    /**
     * Posts the out-of-band notification. Unlike the push path, it requires non-empty "seaId" and
     * "transactionRequesterId". Its title is the app name rather than an event field, and it has
     * no big-text style and no color.
     */
    private void displayOOBNotification(Event event) {

        if (event == null) return;

        String from = event.getInfo("from");

        String body = event.getInfo("body");
        if(TextUtils.isEmpty(body))
            body = event.getInfo("message");

        String transactionRequesterId = event.getInfo("transactionRequesterId");
        String seaId = event.getInfo("seaId");

        CdnLog.d(TAG, "** displayNotification() - event content: " + event.toString());

        Context context = BasePlugin.getPluginContext().getApplication();
        Class class2Launch = null;

        try {
            class2Launch = Class.forName(sCLASS_NAME);
        }catch(ClassNotFoundException e){
            CdnLog.d(TAG, "displayNotification() - class " + sCLASS_NAME + " not found\n" + e.getMessage(), e);
            return;
        }

        // An event lacking seaId or transactionRequesterId is dropped silently; for example, one
        // carrying only body and from posts nothing.
        if (null == context || null == class2Launch || TextUtils.isEmpty(seaId)||TextUtils.isEmpty(transactionRequesterId)) return;

        createNotificationChannel(context);

        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, class2Launch);
        // The requester id travels under the key "transactionId", so the opened activity must read
        // that name.
        intent.putExtra("transactionId", transactionRequesterId);
        intent.putExtra("seaId", seaId);


        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 keeps this PendingIntent separate from the push path, which uses 0.
            pendingIntent = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT );
        }

        Resources resources = context.getResources();
        int smallIconRid = R.drawable.app_notif_icon;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Create and show the notification
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID);

        notificationBuilder
                .setSubText(from)
                .setSmallIcon(smallIconRid)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(android.app.Notification.DEFAULT_ALL);

        // Id 1 lets an out-of-band notification sit beside a push one (id 0) while replacing any
        // earlier out-of-band notification.
        notificationManager.notify(/*OOB id*/1, notificationBuilder.build());
    }


    /**
     * Below API 26 there is no channel to create, and the notification relies on the builder
     * settings alone.
     */
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Notification channel name";
            String description = "Notification channel description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            android.app.NotificationManager notificationManager = context.getSystemService(android.app.NotificationManager.class);
            // requireNonNull turns a missing system service into an immediate
            // NullPointerException.
            Objects.requireNonNull(notificationManager).createNotificationChannel(channel);
        }
    }

    /**
     * This getter and the translation and configuration getters pass the descriptor's acronym
     * along with the name to the shared BasePlugin lookups.
     */
    public static String getColor(String name) {
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), name);
    }

    public static String getConfiguration(String name) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), name);
    }

    /**
     * These four getters delegate to PluginDescriptionHelper with this plugin's descriptor,
     * mapping a short name to a declared consumed or exposed command or navigation.
     */
    public static ConsumedCommandName getConsumedCommand(String name) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
    }

    public static ConsumedNavigationName getConsumedNavigation(String name) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), name);
    }

    public static ExposedCommandName getExposedCommand(String name) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), name);
    }

    public static ExposedNavigationName getExposedNavigation(String name) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), name);
    }

    /**
     * The descriptor is fetched by resource id on every call rather than cached in a field.
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static String getTranslation(String name) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), name);
    }

    /**
     * No navigation targets are exposed, and with no menu entries either, the command list is the
     * only non-empty contribution.
     */
    @Override
    public List<ActionIntent> getNavigationIntents() {
        return Collections.emptyList();
    }
}
