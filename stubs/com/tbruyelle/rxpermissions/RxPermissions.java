// Stand-in for com.tbruyelle.rxpermissions (not served here): the members this app calls. It answers
// from the permissions the app holds now; it shows no system dialog.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class RxPermissions {
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An ungranted permission is emitted as denied, where the library would first ask the user.
     */
    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> answers = new ArrayList<>();
        for (String permission : permissions) {
            answers.add(new Permission(permission, isGranted(permission),
                    ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)));
        }
        return Observable.from(answers);
    }
}
