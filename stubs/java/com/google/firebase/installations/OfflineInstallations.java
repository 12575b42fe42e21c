package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.internal.FidListenerHandle;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Firebase Installations service, which lives on Google's servers and cannot be
 * had here: registered in the manifest in place of the library's registrar, it hands out no
 * installation id, so FirebaseInstanceId gives no push token and no request leaves the machine.
 * Push delivery is the host's part.
 */
public class OfflineInstallations implements ComponentRegistrar, FirebaseInstallationsApi {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.of(new OfflineInstallations(), FirebaseInstallationsApi.class));
    }

    @Override
    public Task<String> getId() {
        return Tasks.forException(new IOException("no installations service"));
    }

    @Override
    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        return Tasks.forException(new IOException("no installations service"));
    }

    @Override
    public Task<Void> delete() {
        return Tasks.forResult(null);
    }

    @Override
    public FidListenerHandle registerFidListener(FidListener listener) {
        return () -> { };
    }
}
