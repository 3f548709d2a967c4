/*
 * Requests Android runtime permissions through RxPermissions and, for each permission, runs one of
 * the observables carried by its PermissionInfo depending on the user's answer. The names are
 * pulled out of the PermissionInfo array, requested as one batch, and gathered into a single list.
 * Each answer is then matched back to its PermissionInfo by name. A granted permission is marked
 * consumed and runs its success observable. A denied one runs its fail observable, or its
 * never-ask-again observable when no rationale may be shown and that observable is set.
 * permissionGranted is a separate, direct check that needs an Activity.
 */
package com.ixrito.composer.coreapi.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixrito.composer.coreapi.models.PermissionInfo;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;
import rx.functions.Action1;

import java.util.List;

public final class PermissionsUtil {

    private PermissionsUtil(){}

    /**
     * Subscribes with no callbacks, so only the observable's own side effects run. A null
     * observable is skipped, which lets a PermissionInfo leave any outcome unset.
     */
    private static void executeObservableIfPossible(@Nullable Observable<?> observable) {
        if(observable != null) {
            observable.subscribe();
        }
    }

    /**
     * Keeps array order, so name i belongs to permissionInfos[i]; for example, two infos give a
     * two-element name array. A null or empty argument yields an empty array, never null.
     */
    private static String[] extractPermissionNames(PermissionInfo... permissionInfos) {
        if(permissionInfos != null && permissionInfos.length > 0) {
            String[] permissions = new String[permissionInfos.length];
            for(int i = 0; i < permissions.length; i++){
                permissions[i] = permissionInfos[i].getPermissionName();
            }
            return permissions;
        } else {
            return new String[]{};
        }
    }

    /**
     * Linear search on exact name equality that returns the first match, so with duplicate names
     * the earlier PermissionInfo wins. It returns null when no entry carries the name.
     */
    @Nullable private static PermissionInfo getPermissionInfo(String permissionName,
                                                      PermissionInfo... permissionInfos) {
        for(PermissionInfo pInfo : permissionInfos) {
            if(pInfo.getPermissionName().equals(permissionName)) {
                return pInfo;
            }
        }
        return null;
    }

    /**
     * Requests the given permissions and runs, for each one, the observable
     * matching the user's answer.
     *
     * @param permissionInfos permissions to be requested
     */
    public static void handlePermissionsWithObservable(final PermissionInfo... permissionInfos) {
        // Check the application is not null
        if(BasePlugin.getPluginContext().getApplication() == null) {
            return;
        }

        String[] permissions = extractPermissionNames(permissionInfos);

        if(permissions != null) {
            // The request is attached to the base template held by the plugin context, not to the
            // application checked above.
            RxPermissions rxPermissions = new RxPermissions(BasePlugin.getPluginContext().getBaseTemplate());

            // requestEach emits one Permission per requested name, and toList waits for all of
            // them, so the loop below sees every answer at once.
            rxPermissions.requestEach(permissions)
                    .toList()
                    .subscribe(new Action1<List<Permission>>() {
                        @Override
                        public void call(List<Permission> permissions) {
                            for(Permission permission : permissions) {
                                //obtain the permissionInfo related to this permission
                                PermissionInfo permissionInfo = getPermissionInfo(permission.name, permissionInfos);
                                if(permission.granted) {
                                    // Set it consumed
                                    permissionInfo.setConsumed(true);
                                    executeObservableIfPossible(permissionInfo.getSuccessObservable());
                                } else {
                                    // Check if we can ask again for permission
                                    if(permission.shouldShowRequestPermissionRationale) {
                                        // A denial with rationale allowed means the app may ask
                                        // again later, so this is treated as an ordinary failure.
                                        executeObservableIfPossible(permissionInfo.getFailObservable());
                                    } else {
                                        // A denial with no rationale allowed means the system will
                                        // not show the dialog again. The fail observable is used
                                        // instead when no never-ask-again observable was supplied.
                                        if(permissionInfo.getNeverAskAgainObservable() != null) {
                                            executeObservableIfPossible(permissionInfo.getNeverAskAgainObservable());
                                        } else {
                                            executeObservableIfPossible(permissionInfo.getFailObservable());
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Check if permission is already granted.
     *
     * @param permission permission to be checked
     * @return true if permission is granted
     */
    public static boolean permissionGranted(final Activity activity, final String permission) {
        // A null activity or an empty name returns false without creating an RxPermissions
        // instance.
        if(activity == null
                || TextUtils.isEmpty(permission)) return false;
        return new RxPermissions(activity).isGranted(permission);
    }

}
