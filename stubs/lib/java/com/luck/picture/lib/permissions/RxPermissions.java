package com.luck.picture.lib.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Stand-in for PictureSelector's com.luck.picture.lib.permissions.RxPermissions (the library is
 * served by no Maven registry for the support library). requestEach asks the system for the
 * permissions that are not granted yet (through a headless fragment that receives the answer) and
 * emits one Permission per name: granted ones at once, the others when the user has answered.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    // Unlike the library's RxPermissions, a permission revoked by device policy is
                    // not reported as denied at once here. It is requested like any other missing
                    // one.
                    if (Build.VERSION.SDK_INT < 23
                            || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(true, false));
                    } else {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onComplete();
                } else {
                    // Each subscription asks the system again here, even for a permission whose
                    // request is still open. The library's RxPermissions joins such a request to
                    // the one that is open.
                    requestFragment().request(missing.toArray(new String[0]), emitter);
                }
            }
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    /**
     * Holds the emitter of each open request until the system reports the user's answer.
     */
    public static class RequestFragment extends Fragment {
        private final List<ObservableEmitter<Permission>> emitters = new ArrayList<>();

        void request(String[] permissions, ObservableEmitter<Permission> emitter) {
            emitters.add(emitter);
            requestPermissions(permissions, emitters.size() - 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode < 0 || requestCode >= emitters.size() || emitters.get(requestCode) == null) {
                return;
            }
            ObservableEmitter<Permission> emitter = emitters.set(requestCode, null);
            for (int i = 0; i < permissions.length; i++) {
                emitter.onNext(new Permission(grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            emitter.onComplete();
        }
    }
}
