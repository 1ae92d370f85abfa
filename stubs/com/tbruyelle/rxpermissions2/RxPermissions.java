// Stand-in for RxPermissions: asks Android for runtime permissions through a headless fragment of the host
// activity, and emits one Permission per name (those already granted at once), then completes.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Fragment fragment;
    private final FragmentActivity activity;

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public RxPermissions(FragmentActivity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    /** Requests the permissions, one result each. */
    public Request requestEach(String... permissions) {
        return new Request(permissions);
    }

    /** The results of one request. */
    public final class Request extends Observable<Permission> {
        private final String[] permissions;

        Request(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        protected void subscribeActual(final Observer<? super Permission> observer) {
            observer.onSubscribe(Disposables.empty());
            FragmentActivity host = activity != null ? activity : fragment.getActivity();
            List<String> ask = new ArrayList<>();
            // Granted names are emitted here, ahead of any that must be asked, so results may come
            // out of request order; RxPermissions concatenates them in the order the names were
            // given.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(host, permission) == PackageManager.PERMISSION_GRANTED) {
                    observer.onNext(new Permission(permission, true, false));
                } else {
                    ask.add(permission);
                }
            }
            if (ask.isEmpty()) {
                observer.onComplete();
                return;
            }
            FragmentManager manager = host.getSupportFragmentManager();
            RequestFragment requester = (RequestFragment) manager.findFragmentByTag(TAG);
            if (requester == null) {
                requester = new RequestFragment();
                manager.beginTransaction().add(requester, TAG).commitNow();
            }
            requester.request(ask.toArray(new String[0]), observer);
        }
    }

    /** The headless fragment that asks Android and receives its answer. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        /**
         * Only the latest request's observer is kept; the library keeps one subject per
         * permission, so overlapping requests each get their own answers.
         */
        private Observer<? super Permission> observer;

        void request(String[] permissions, Observer<? super Permission> observer) {
            this.observer = observer;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || observer == null) {
                return;
            }
            Observer<? super Permission> target = observer;
            observer = null;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                target.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            target.onComplete();
        }
    }
}
