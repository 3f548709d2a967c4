/*
 * Creates the Firebase messaging service under Robolectric, passes remote messages straight to
 * onMessageReceived, and reads the notifications posted to the system notification manager by
 * their ids. opened recovers the intent behind a notification's content pending intent, which
 * carries the extras the app gets when the notification is tapped. One test checks a profile
 * message and an out-of-band message each on its own. The other checks that receiving the second
 * message does not change what the first notification opens.
 */
package com.ixrito.pluginnotificationscdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixrito.composer.coreapi.notifications.CDNFirebaseMessagingService;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestCase;

/**
 * Push messages, as Firebase messaging hands them to the app, become system notifications that
 * open the app.
 */
public class PushNotificationsTest extends AppTestCase {

    private static Intent opened(Notification notification) {
        // Robolectric's pending intent shadow keeps the intent the pending intent was built from,
        // so its extras can be read without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesBecomeNotificationsOpeningTheApp() {
        CDNFirebaseMessagingService service = Robolectric.buildService(CDNFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("idProfil", "0").addData("idMenu", "cdnAccounts")
                .addData("title", "Virement reçu").addData("body", "Un virement de 120,00 € est arrivé.").build());
        // The first message is read back under id 0 and the second under id 1, so each message
        // gets its own notification id in the order received.
        Notification push = shadowOf(notifications).getNotification(0);
        assertEquals("Virement reçu", push.extras.getString(Notification.EXTRA_TITLE));
        // The content intent targets the main activity and passes on the menu id from the message
        // data.
        assertEquals(OriginalCDNMainController.class.getName(), opened(push).getComponent().getClassName());
        assertEquals("cdnAccounts", opened(push).getStringExtra("idMenu"));

        // without a profile it is an out-of-band message: a transaction to validate
        service.onMessageReceived(new RemoteMessage.Builder("100000000002@fcm.googleapis.com")
                .addData("seaId", "SEA-1").addData("transactionRequesterId", "TR-42")
                .addData("body", "Une opération attend votre validation.").build());
        Notification outOfBand = shadowOf(notifications).getNotification(1);
        // The message's transactionRequesterId value is passed on under the extra name
        // transactionId.
        assertEquals("TR-42", opened(outOfBand).getStringExtra("transactionId"));
        assertEquals("SEA-1", opened(outOfBand).getStringExtra("seaId"));
    }

    @Test
    public void aPushKeepsWhatItOpensWhenAnOutOfBandMessageFollows() {
        CDNFirebaseMessagingService service = Robolectric.buildService(CDNFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // Both messages are received before either notification is read, so the first
        // notification's intent is inspected only after the second one has been built.
        service.onMessageReceived(new RemoteMessage.Builder("100000000001@fcm.googleapis.com")
                .addData("idProfil", "0").addData("idMenu", "cdnAccounts")
                .addData("title", "Virement reçu").addData("body", "Un virement de 120,00 € est arrivé.").build());
        service.onMessageReceived(new RemoteMessage.Builder("100000000002@fcm.googleapis.com")
                .addData("seaId", "SEA-1").addData("transactionRequesterId", "TR-42")
                .addData("body", "Une opération attend votre validation.").build());

        Intent push = opened(shadowOf(notifications).getNotification(0));
        assertEquals("cdnAccounts", push.getStringExtra("idMenu"));
        // The first notification carries no transactionId, which shows the out-of-band extras
        // stayed with the second notification.
        assertNull(push.getStringExtra("transactionId"));
    }
}
