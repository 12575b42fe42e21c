package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.internal.FidListenerHandle;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * What PhoneNumber needs from the host that the build does not yet give it: the entries a merged
 * manifest would carry (the Play services version that GoogleApiClient checks, the Firebase
 * component list with the Instance ID registrar that the FCM token request uses), an API key of the form FirebaseInstanceId accepts ("A" and 38 characters; strings.xml's placeholder has
 * one too many), and, since push delivery is the host's part, an installations service that hands
 * out no id, so that no request leaves the machine and the token stays unset.
 */
public class GoogleServicesHost {

    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = app.getPackageName();
        discovery.name = "com.google.firebase.components.ComponentDiscoveryService";
        discovery.metaData = new Bundle();
        discovery.metaData.putString("com.google.firebase.components:com.google.firebase.iid.Registrar",
                "com.google.firebase.components.ComponentRegistrar");
        discovery.metaData.putString("com.google.firebase.components:" + NoInstallations.class.getName(),
                "com.google.firebase.components.ComponentRegistrar");
        shadowOf(app.getPackageManager()).addOrUpdateService(discovery);
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        FirebaseApp.getInstance().delete();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:000000000000:android:0000000000000000").setProjectId("solteza-local")
                .setGcmSenderId("000000000000").setApiKey("AIzaPlaceholderKeyForLocalRunsOnly00000").build());
    }

    /** An installations service without a backend: every request fails, as offline. */
    public static class NoInstallations implements ComponentRegistrar, FirebaseInstallationsApi {

        @Override
        public List<Component<?>> getComponents() {
            return Collections.singletonList(Component.of(new NoInstallations(), FirebaseInstallationsApi.class));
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
}
