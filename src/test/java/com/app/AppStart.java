package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.app.category.CategoryActivity;
import com.app.library.HostUrl;
import com.solteza.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as a new user meets it: starts the stand-in backend, points HostUrl at it,
 * grants READ_SMS as the host would on the person's behalf, launches SplashActivity, follows each
 * screen the app opens (Splash, the location screen, the home screen), picks a location where a
 * person would, and writes a screenshot of every screen to target/screens/.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void newUserPicksLocationAndReachesHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, "1-splash");
        Intent next = nextScreen(splash);
        assertEquals(GetLocationActivity.class.getName(), next.getComponent().getClassName());

        GetLocationActivity location = Robolectric.buildActivity(GetLocationActivity.class, next).setup().get();
        Spinner region = location.findViewById(R.id.region);
        Spinner place = location.findViewById(R.id.location);
        StubBackend.idleUntil(() -> place.getAdapter() != null && place.getAdapter().getCount() > 0);
        // the person picks a region and a location
        region.setSelection(1);
        StubBackend.idleUntil(() -> place.getAdapter() != null && place.getAdapter().getCount() > 0
                && place.getSelectedItem().toString().startsWith("Lake View"));
        screenshot(location, "2-location");
        location.findViewById(R.id.btn_continue).performClick();
        next = nextScreen(location);
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());

        JSONObject guest = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences(HostUrl.prefName, Context.MODE_PRIVATE).getString("user-login", ""));
        assertEquals("0", guest.getString("customer_id"));
        assertEquals("21", guest.getString("location_id"));

        CategoryActivity home = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.gridView);
        StubBackend.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // the catalogue of the location: 3 top-level categories and 2 brands
        assertEquals(5, grid.getAdapter().getCount());
        screenshot(home, "3-home");
    }

    /** The next screen the activity starts, once its background work has run. */
    static Intent nextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        StubBackend.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Draws the activity's window into target/screens/{name}.png. */
    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("[screen] " + png.getPath());
    }
}
