/*
 * Stand-in for the Wearable data layer's link between a paired watch and phone. The pairing and the
 * Play services connection are a device part: play-services-wearable is served, but its clients
 * need Play services on the device, which no test or start here has (GoogleApiClient only times
 * out). Both apps run in one process: each side takes its node by id, with its context, and listens
 * with the served MessageApi.MessageListener; a message sent to a node reaches its listeners as the
 * served MessageEvent, on a WearableListenerService's own looper as Play services does, else on the
 * context's main thread. Sending answers the served Status. A node with no listener is not
 * connected.
 */
package wearlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.WearableStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class WearableLink implements Node {

    private static final Map<String, WearableLink> NODES = new HashMap<>();

    private final String id;
    private Context context;
    private final Set<MessageApi.MessageListener> listeners = new CopyOnWriteArraySet<>();

    private WearableLink(String id) {
        this.id = id;
    }

    public static synchronized WearableLink getNode(Context context, String id) {
        WearableLink node = NODES.get(id);
        if (node == null) {
            node = new WearableLink(id);
            NODES.put(id, node);
        }
        node.context = context;
        return node;
    }

    /** Adding the same listener twice keeps one. */
    public void addListener(MessageApi.MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageApi.MessageListener listener) {
        listeners.remove(listener);
    }

    /** The other nodes that listen. */
    public List<Node> getConnectedNodes() {
        List<Node> nodes = new ArrayList<>();
        synchronized (WearableLink.class) {
            for (WearableLink node : NODES.values()) {
                if (node != this && !node.listeners.isEmpty()) {
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    /** Sends nothing, and answers TARGET_NODE_NOT_CONNECTED, when the node is not connected. */
    public Status sendMessage(String nodeId, final String path, final byte[] data) {
        final WearableLink target;
        synchronized (WearableLink.class) {
            target = NODES.get(nodeId);
        }
        if (target == null || target.listeners.isEmpty()) {
            return new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED);
        }
        final MessageEvent event = new MessageEvent() {
            @Override
            public int getRequestId() {
                // Every message carries request id 0 in this stub, whereas Play services gives
                // each sent message its own id.
                return 0;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return id;
            }
        };
        for (final MessageApi.MessageListener listener : target.listeners) {
            Looper looper = listener instanceof WearableListenerService
                    ? ((WearableListenerService) listener).getLooper() : target.context.getMainLooper();
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessageReceived(event);
                }
            });
        }
        return Status.RESULT_SUCCESS;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return id;
    }

    @Override
    public boolean isNearby() {
        // Every node counts as nearby in this stub; in Play services, a node reached only through
        // the cloud is not.
        return true;
    }
}
