/*
 * Receives messages from the watch, turns each one into a command, a navigation, an app launch or
 * an app event, and sends successful results back to a nearby watch node. onMessageReceived
 * connects a new GoogleApiClient, refreshes appVisible, and then hands the raw bytes to
 * handleNewMessage, which parses them as JSON into a WearPayload. Commands and navigations run
 * through CommandManager and NavigationManager; every emitted result goes to
 * actionRequestSubscriber. For a SUCCEED result, a nearby node is looked up on the io scheduler,
 * the result is rebuilt as an ActionRequest, and it is sent back over the link. The link is
 * registered in onCreate and removed in onDestroy.
 */
package com.ixrito.composer.coreengine.watch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.adapters.ActionRequestAdapter;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.WearPayload;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreengine.ContextHolder;
import com.ixrito.composer.coreengine.DefaultContext;
import com.ixrito.composer.coreengine.R;
import com.ixrito.composer.coreengine.command.CommandManager;
import com.ixrito.composer.coreengine.navigation.NavigationManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import wearlink.WearableLink;

/**
 * This service will manage all the watch communication to call commands and manage navigation
 */
public class WatchService extends WearableListenerService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Message path for an advisor call; triggerActionOnPhone sends it and
     * CDN_WEAR_APPEL_CONSEILLER as an ON_WATCH event even when the app is not visible.
     */
    public static final String CDN_WEAR_APPEL_CONSEILLER_PATRI = "/cdn-wear-appel-conseiller-patri";
    public static final String CDN_WEAR_APPEL_CONSEILLER = "/cdn-wear-appel-conseiller";
    private static final String TAG = "WatchService";
    /**
     * This phone's node on the message link (stubs/wearlink) that stands for the Wearable data layer.
     */
    public static final String PHONE_NODE = "phone";
    /**
     * Passed to blockingConnect with TimeUnit.MILLISECONDS, so each connection attempt waits at
     * most 30 milliseconds.
     */
    public static final int BLOCKING_TIME = 30;
    /**
     * Read in onCreate and refreshed on each message received from the watch.
     */
    private boolean appVisible;
    /**
     * Rebuilt on every received message by blockingConnectToGoogleApiClient, and disconnected by
     * cleanup after a reply is sent.
     */
    private GoogleApiClient googleApiClient;
    private WearableLink link;
    /**
     * Taken from ContextHolder in onCreate; it supplies the visibility flag and receives the
     * ON_WATCH events.
     */
    private DefaultContext defaultContext;
    private Gson gson;

    /**
     * Shared end point for the results of every command and navigation; it only forwards SUCCEED
     * results to the watch and logs errors, while other states are dropped.
     */
    private Subscriber<? super ActionResult> actionRequestSubscriber = new Subscriber<ActionResult>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            CdnLog.e(TAG, e.getMessage(), e);
        }

        @Override
        public void onNext(ActionResult actionResult) {
            if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                sendBackResultToNearestConnectedNode(actionResult);
            }
        }
    };

    /**
     * Builds the one Gson used both to read incoming WearPayload JSON and to write replies.
     * ActionRequest values go through ActionRequestAdapter, and lenient mode lets Gson accept JSON
     * that strict parsing would reject.
     */
    public WatchService() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter());
        gsonBuilder.setLenient();
        gson = gsonBuilder.create();
    }

    /**
     * Builds a fresh client with only the Wearable API on each call, then blocks the calling
     * thread until it connects or the time runs out; a timeout is not reported here.
     */
    private void blockingConnectToGoogleApiClient(long blockingTime) {
        GoogleApiClient.Builder googleApiClientBuilder =
                new GoogleApiClient.Builder(this);
        googleApiClientBuilder.addApi(Wearable.API);
        googleApiClient = googleApiClientBuilder.build();

        if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
            googleApiClient.blockingConnect(blockingTime, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Commands run whatever the app's visibility, but only when canRunCommand allows it; otherwise
     * nothing happens. A navigation runs only if the app is visible and canNavigateTo allows it.
     * If the app is hidden, the app is started with the whole payload in the intent instead.
     */
    private void callActionRequest(WearPayload wearPayload) {
        ActionRequest actionRequest = wearPayload.getActionRequest();
        if (actionRequest instanceof CommandRequest) {
            CommandRequest commandRequest = (CommandRequest) actionRequest;
            if (CommandManager.getInstance().canRunCommand(commandRequest)) {
                CommandManager.getInstance().runCommand(commandRequest).subscribe(newActionRequestSubscriber());
            }
        } else if (actionRequest instanceof NavigationRequest) {
            NavigationRequest navRequest = (NavigationRequest) actionRequest;
            if (appVisible) {
                if (NavigationManager.getInstance().canNavigateTo(navRequest)) {
                    NavigationManager.getInstance().navigateTo(navRequest).subscribe(newActionRequestSubscriber());
                }
            } else {
                startApplication(wearPayload);
            }
        }
    }

    /**
     * Gives each run its own Subscriber object while forwarding onNext and onError to the shared
     * actionRequestSubscriber; completion is ignored.
     */
    private Subscriber<ActionResult> newActionRequestSubscriber() {
        return new Subscriber<ActionResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                actionRequestSubscriber.onError(e);
            }

            @Override
            public void onNext(ActionResult actionResult) {
                actionRequestSubscriber.onNext(actionResult);
            }
        };
    }

    /**
     * Disconnects only when a client exists and is connected, so calling it before any message
     * arrives does nothing.
     */
    private void cleanup() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            CdnLog.d(TAG, "Disconnecting Google Api Client");
            googleApiClient.disconnect();
        }
    }

    /**
     * Rebuilds a request from the result's data Bundle. For example, type "command" and actionName
     * "x" give {"type":"command","name":"x","params":{}}, which Gson then parses. All Bundle
     * entries, including type, actionName and path themselves, are copied into the parameters. A
     * missing key simply leaves its field out of the JSON.
     */
    private ActionRequest createActionResultFromActionRequest(ActionResult actionResult) {
        ActionRequest response = null;

        String type = actionResult.getData().getString("type");
        String callbackName = actionResult.getData().getString("actionName");
        Bundle params = actionResult.getData();
        JsonObject element = createJsonActionRequest(type, callbackName);

        response = gson.fromJson(element, ActionRequest.class);

        if (response != null && params != null) {
            response.getParameters().putAll(params);
        }

        return response;
    }

    /**
     * The "params" object is always present and empty, so parameters come only from the putAll in
     * the caller.
     */
    private JsonObject createJsonActionRequest(String type, String callbackName) {
        JsonObject element = new JsonObject();
        if (type != null) {
            element.add("type", new JsonPrimitive(type));
        }
        if (callbackName != null) {
            element.add("name", new JsonPrimitive(callbackName));
        }
        element.add("params", new JsonObject());
        return element;
    }

    /**
     * Emits the first connected node that reports isNearby, or null when none does. The blocking
     * getConnectedNodes call runs on the io scheduler, not on the caller's thread.
     */
    private Observable<Node> getConnectedNodeObservable() {
        return Observable.fromCallable(new Callable<Node>() {
            @Override
            public Node call() throws Exception {
                for (Node node : link.getConnectedNodes()) {
                    if (node.isNearby()) {
                        return node;
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Decodes the message bytes with the platform default charset. A JSON error is logged and the
     * message is dropped, as is a null payload, for example from empty data.
     */
    private void handleNewMessage(MessageEvent messageEvent) {
        WearPayload wearPayload = null;
        CdnLog.d(TAG, "Received message from watch - path = " + messageEvent.getPath());
        try {
            wearPayload = gson.fromJson(new String(messageEvent.getData()), WearPayload.class);
        } catch (Exception e) {
            CdnLog.d(TAG, e.getMessage(), e);
            return;
        }
        if (wearPayload == null) {
            return;
        }
        // This path starts the app with no payload and takes priority over the callable check.
        if ("/cdn-wear-lancer-appli-mobile".equals(wearPayload.getPath())) {
            startApplication(null);
        } else if (wearPayload.isCallableRequest()) {
            callActionRequest(wearPayload);
        } else {
            triggerActionOnPhone(wearPayload);
        }
    }

    /**
     * Needs a context, a non-empty path and a non-empty menu identifier; only then does it send an
     * ON_WATCH event carrying both values and return true.
     */
    private boolean openFromWear(DefaultContext defaultContext, WearPayload wearPayload) {
        if (defaultContext != null && wearPayload != null && !TextUtils.isEmpty(wearPayload.getPath()) && !TextUtils.isEmpty(wearPayload.getMenuIdentifier())) {
            Event event = EventType.ON_WATCH.getEvent();
            event.withInfo("menu_identifier", wearPayload.getMenuIdentifier());
            event.withInfo("action_path", wearPayload.getPath());
            defaultContext.sendEvent(event);
            return true;
        }
        return false;
    }

    /**
     * The null check matters because getConnectedNodeObservable emits null when no node is nearby;
     * in that case the result is silently not sent.
     */
    private void sendBackResultToNearestConnectedNode(final ActionResult actionResult) {
        getConnectedNodeObservable().subscribe(new Action1<Node>() {
            @Override
            public void call(Node node) {
                if (node != null) {
                    CdnLog.d(TAG, "Nearby node found: [" + node.getDisplayName() + "]");
                    sendResponseToWatch(node, actionResult);
                }
            }
        });
    }

    /**
     * A NullPointerException, for example from a result with no data Bundle, is caught and logged
     * by class name only, so no reply is sent and the client stays connected.
     */
    private void sendResponseToWatch(Node node, ActionResult actionResult) {
        try {
            CdnLog.d(TAG, "Send result back to " + node.getDisplayName());
            // create result from action request
            ActionRequest response = createActionResultFromActionRequest(actionResult);
            // A result whose rebuilt name is "tag/logEvent" is never echoed back to the watch.
            if (response == null || "tag/logEvent".equals(response.getName())) {
                return;
            }
            // create payload with action request
            String path = actionResult.getData().getString("path");
            // The reply goes out on the "path" value from the result data, and the JSON bytes use
            // the default charset.
            WearPayload wearPayload = new WearPayload(response, path);
            String json = gson.toJson(wearPayload);
            CdnLog.d(TAG, String.format("Sending json message back to the watch : \n%s", json));

            // use message api to send the data
            Status status = link.sendMessage(node.getId(), wearPayload.getPath(), json.getBytes());
            // A failed send is only logged; there is no retry.
            if (status.isSuccess()) {
                CdnLog.d(TAG, "Message sent to watch with success [" + status.getStatus() + "]");
            } else {
                CdnLog.d(TAG, "An error occured while sending the message to the watch [" + status.getStatus() + "]");
            }

            // clear google api client
            cleanup();
        } catch (NullPointerException e) {
            CdnLog.d(TAG, "An error occured while sending the message to the watch : " + e.getClass().getSimpleName());
        }
    }

    /**
     * The intent action comes from the bridgeName string resource. The JSON payload, when given,
     * travels under the "jsonWearPayload" extra.
     */
    private void startApplication(WearPayload wearPayload) {
        Intent intent = new Intent(getString(R.string.bridgeName));
        // Required because the activity is started from a Service context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (wearPayload != null) {
            String json = gson.toJson(wearPayload);
            Bundle bundle = new Bundle();
            bundle.putString("jsonWearPayload", json);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * For the two advisor-call paths, an event is always sent through openFromWear. Any other path
     * starts the app when it is hidden and returns true, or sends the event when it is visible.
     */
    private boolean triggerActionOnPhone(WearPayload wearPayload) {
        if (!CDN_WEAR_APPEL_CONSEILLER.equals(wearPayload.getPath()) && !CDN_WEAR_APPEL_CONSEILLER_PATRI.equals(wearPayload.getPath())) {
            if (!appVisible) {
                startApplication(wearPayload);
                return true;
            } else {
                return openFromWear(defaultContext, wearPayload);
            }
        } else {
            return openFromWear(defaultContext, wearPayload);
        }
    }

    /**
     * onConnected Method.
     *
     * @param bundle bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        CdnLog.d(TAG, "Google Api client: connected with success.");
    }

    /**
     * onConnectionFailed
     *
     * @param connectionResult The result of connection
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        CdnLog.d(TAG, connectionResult.getErrorMessage());
    }

    /**
     * onConnectionSuspended
     *
     * @param cause the status
     */
    @Override
    public void onConnectionSuspended(int cause) {
        CdnLog.d(TAG, "Conection suspended - code: " + cause);
    }

    /**
     * onCreate Method
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // isActivityVisible is called right away, so ContextHolder must already hold a context
        // when the service is created.
        defaultContext = ContextHolder.getInstance();
        appVisible = defaultContext.isActivityVisible();
        // The link stands for Play services, which binds this service to receive the watch's
        // messages.
        link = WearableLink.getNode(this, PHONE_NODE);
        // Without this registration onMessageReceived is not called; onDestroy removes the same
        // listener.
        link.addListener(this);
    }

    @Override
    public void onDestroy() {
        link.removeListener(this);
        super.onDestroy();
    }

    /**
     * onMessageReceived method
     *
     * @param messageEvent The message
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // The connection is made before handling so the client exists for the reply. appVisible is
        // refreshed next because callActionRequest and triggerActionOnPhone branch on it.
        blockingConnectToGoogleApiClient(BLOCKING_TIME);
        appVisible = defaultContext.isActivityVisible();
        handleNewMessage(messageEvent);
    }
}
