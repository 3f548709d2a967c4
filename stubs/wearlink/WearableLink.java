/*
 * Stand-in for the Wearable data layer's link between a paired watch and phone. The pairing and the
 * Play services connection are a device part: play-services-wearable is served, but its message and
 * node clients need Play services on the device, which no test or start here has. Both apps run in
 * one process: each side takes its node by id, with its context (as the served
 * Wearable.getMessageClient(Context)), and listens with the served
 * MessageClient.OnMessageReceivedListener; a message sent to a node reaches that node's listeners on
 * that context's main thread as the served MessageEvent. A node with no listener is not connected.
 */
package wearlink;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;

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
    private final Set<MessageClient.OnMessageReceivedListener> listeners = new CopyOnWriteArraySet<>();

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
    public void addListener(MessageClient.OnMessageReceivedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MessageClient.OnMessageReceivedListener listener) {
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

    /** Returns false, and sends nothing, when the node is not connected. */
    public boolean sendMessage(String nodeId, final String path, final byte[] data) {
        final WearableLink target;
        synchronized (WearableLink.class) {
            target = NODES.get(nodeId);
        }
        if (target == null || target.listeners.isEmpty()) {
            return false;
        }
        final MessageEvent event = new MessageEvent() {
            @Override
            public int getRequestId() {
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
        new Handler(target.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (MessageClient.OnMessageReceivedListener listener : target.listeners) {
                    listener.onMessageReceived(event);
                }
            }
        });
        return true;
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
        return true;
    }
}
