// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves:
// permissions already granted answer at once, the others are asked of the system through a
// headless fragment of its own, which catches the system's result for the given Activity.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** True when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** One Permission for each permission asked. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> asked = new ArrayList<>();
            for (String name : permissions) {
                if (activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    asked.add(name);
                }
            }
            if (asked.isEmpty()) {
                emitter.onComplete();
                return;
            }
            PermissionsFragment fragment = new PermissionsFragment();
            fragment.emitter = emitter;
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
            fragment.requestPermissions(asked.toArray(new String[0]), 42);
        });
    }

    public static class PermissionsFragment extends Fragment {
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                emitter.onNext(new Permission(permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            emitter.onComplete();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
