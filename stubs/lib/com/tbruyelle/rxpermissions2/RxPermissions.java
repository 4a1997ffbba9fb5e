// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, AndroidX build), written from the app's calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Asks the system for runtime permissions and emits the answer. Permissions already granted are
 * not asked again; the answer is read from what is granted once the system has replied.
 */
public class RxPermissions {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private FragmentActivity getActivity() {
        return activity != null ? activity : fragment.requireActivity();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Requests the permissions and emits one Permission, granted only if all of them are. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.<Permission>create(emitter -> {
            final FragmentActivity host = getActivity();
            final List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                // This stub requests every permission not yet granted, whereas the library first
                // reports permissions revoked by device policy as denied without asking the system
                // for them.
                if (!isGranted(permission)) missing.add(permission);
            }
            if (missing.isEmpty()) {
                emitter.onNext(combined(host, permissions));
                emitter.onComplete();
                return;
            }
            ActivityResultRegistry registry = host.getActivityResultRegistry();
            final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String[]> launcher = registry.register(
                    "rxpermissions_" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        holder[0].unregister();
                        emitter.onNext(combined(host, permissions));
                        emitter.onComplete();
                    });
            holder[0] = launcher;
            emitter.setCancellable(launcher::unregister);
            launcher.launch(missing.toArray(new String[0]));
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private Permission combined(FragmentActivity host, String[] permissions) {
        boolean granted = true;
        boolean rationale = false;
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            if (names.length() > 0) names.append(", ");
            names.append(permission);
            if (!isGranted(permission)) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(host, permission);
            }
        }
        return new Permission(names.toString(), granted, rationale);
    }
}
