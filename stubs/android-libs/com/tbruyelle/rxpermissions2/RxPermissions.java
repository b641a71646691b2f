// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks the platform through a headless platform Fragment.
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

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions)
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            // An empty permission list also lands here and emits one granted Permission with an
            // empty name, unlike the library, which throws IllegalArgumentException when no
            // permission is given.
            if (missing.isEmpty()) {
                emitter.onNext(new Permission(String.join(", ", permissions), true, false));
                emitter.onComplete();
                return;
            }
            RequestFragment f = new RequestFragment();
            f.names = String.join(", ", permissions);
            f.emitter = emitter;
            activity.getFragmentManager().beginTransaction().add(f, "RxPermissions").commitNow();
            f.requestPermissions(missing.toArray(new String[0]), 42);
        });
    }

    public static class RequestFragment extends Fragment {
        String names;
        ObservableEmitter<Permission> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
            boolean granted = permissions.length > 0, rationale = false;
            for (int i = 0; i < permissions.length; i++) {
                if (results.length > i && results[i] == PackageManager.PERMISSION_GRANTED) continue;
                granted = false;
                rationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (emitter == null) return;
            emitter.onNext(new Permission(names, granted, rationale));
            emitter.onComplete();
        }
    }
}
