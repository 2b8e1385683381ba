/*
 * Checks how Utilities.readTypeFromComponent maps a component and a fallback package name to a
 * numeric type, with -1 when nothing matches. The cases show which lists are checked first and
 * what happens when the component or both arguments are null.
 */
package com.renrafen.launcher.lib.protocol;

import android.content.ComponentName;

import com.renrafen.launcher.lib.protocol.skin.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SkinUtilitiesTest {

    private static int type(String pkg, String cls) {
        // Every call passes com.android.email as the fallback; the unknown component below still
        // gives -1, so that name maps to nothing.
        return Utilities.readTypeFromComponent(new ComponentName(pkg, cls), "com.android.email");
    }

    @Test
    public void readTypeFromComponentChecksScreensThenClassesThenPackages() {
        // A class name in the screen list gives 201 even under the settings package.
        assertEquals(201, type("com.android.settings", "x.LauncherStoreActivity"));
        assertEquals(203, type("com.android.dialer", "com.renrafen.launcher.weather.activity.WeatherActivity"));
        // The class list wins over the package list, the package list over the pkgName argument.
        assertEquals(101, type("com.android.contacts", "com.android.contacts.activities.DialtactsActivity"));
        assertEquals(102, type("com.android.contacts", "com.android.contacts.activities.PeopleActivity"));
        assertEquals(108, type("com.android.camera2", "com.android.camera.CameraActivity"));
        assertEquals(105, type("com.android.settings", "com.android.settings.SubSettings"));
        // Neither the component nor the fallback is listed, so the result is -1.
        assertEquals(-1, type("com.example.app", "com.example.app.Main"));
        // With a null component only the pkgName argument counts.
        assertEquals(111, Utilities.readTypeFromComponent(null, "com.google.android.gm"));
        assertEquals(-1, Utilities.readTypeFromComponent(null, null));
    }
}
