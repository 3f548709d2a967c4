/*
 * Builds SdkDataRequest key/value lists from maps, even-length string pairs, an action with a
 * detail, or profile fields, and decides which SdkErrorCode values count as failures. toMap feeds
 * createRequests, and each list builder goes through createRequest or sets keys directly.
 */
package app.net.mapper;

import android.text.TextUtils;

import com.alremex.bfi.wta.protocol.common.SdkDataRequest;

import app.sdk.model.ProfileField;
import app.sdk.model.SdkAction;
import app.sdk.model.SdkErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SdkUtils {

    public static SdkDataRequest createRequest(String key, String value) {
        SdkDataRequest s = new SdkDataRequest();
        s.setKey(key);
        s.setValue(value);
        return s;
    }

    public static List<SdkDataRequest> createRequests(Map<String, String> data) {
        // A null map gives an immutable empty list, while every other path returns a new
        // ArrayList, so callers must not add to the result here.
        if (data == null)
            return Collections.emptyList();

        List<SdkDataRequest> requests = new ArrayList<>();
        // Request order follows the map's iteration order; a HashMap from toMap gives no fixed
        // order.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            requests.add(createRequest(key, value));
        }

        return requests;
    }

    public static boolean isFailure(SdkErrorCode code) {

        // A missing code is treated as a failure.
        if (code == null) return true;

        // Only these six codes count as non-failure, including the warning, in-progress and
        // activation-required codes; every other code falls through to true.
        switch (code) {
            case OK:
            case OK_WS_INTERCEPT_ACTION:
            case WARN_ALREADY_ENROL:
            case ERROR_ACTIVATION_REQUIRED:
            case DOWNLOAD_CONF_SDK_IN_PROGRESS:
            case INSTALLATION_CONF_IN_PROGRESS:
                return false;

        }

        return true;
    }

    public static Map<String, String> toMap(String... data) {
        Map<String, String> result = new HashMap<>();
        if (data != null && data.length > 0) {
            // For example, ("a","1","b","2") gives {a=1, b=2}, while ("a","1","b") throws; a
            // repeated key keeps its later value, and null or no arguments give an empty map.
            if ((data.length % 2) != 0) {
                throw new IllegalArgumentException("You should provide even parameters count.");
            } else {
                for (int i = 0; i < data.length; i+=2) {
                    String key = data[i];
                    String value = data[i + 1];
                    result.put(key, value);
                }
            }
        }
        return result;
    }

    public static List<SdkDataRequest> createDetailRequests(SdkAction action, String detail) {
        List<SdkDataRequest> requests = new ArrayList<>();
        // Both parts are required: a null or empty detail or a null action gives an empty list
        // instead of a half-filled pair.
        if(!TextUtils.isEmpty(detail) && action != null) {
            requests.add(createRequest("type", action.getValue()));
            requests.add(createRequest("detail", detail));
        }
        return requests;
    }

    public static List<SdkDataRequest> createTypeRequests(ProfileField... types) {
        List<SdkDataRequest> requests = new ArrayList<>();
        if (types != null) {
            for (ProfileField t : types) {
                // Only the key is set from the field's value; the request's value is left unset.
                SdkDataRequest r = new SdkDataRequest();
                r.setKey(t.getValue());
                requests.add(r);
            }
        }

        return requests;
    }

}
