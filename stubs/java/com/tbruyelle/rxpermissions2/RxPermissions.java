// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions, not the real library: asks Android's runtime
// permission request through a headless support Fragment (PermissionRequestFragment) and emits one Boolean,
// true only if every permission is granted. Emits on the thread that subscribes (the main thread here).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                List<String> missing = new ArrayList<String>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // An empty permissions list emits true here, whereas RxPermissions throws
                // IllegalArgumentException because it needs at least one permission.
                if (missing.isEmpty()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                fragment().request(missing.toArray(new String[missing.size()]), emitter);
            }
        });
    }

    private PermissionRequestFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionRequestFragment fragment = (PermissionRequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionRequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
