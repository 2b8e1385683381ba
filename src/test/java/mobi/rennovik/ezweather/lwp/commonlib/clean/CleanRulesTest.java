/*
 * Checks the junk cleaner and the context guard under Robolectric, using the package, folder and
 * file helpers shared from CleanJobsTest. The first test installs one app and fills two data
 * folders: the installed app's folder and a folder for a package with no installed app. It then
 * runs a synchronous scan, a score, an optimization and a second scan in that order, because each
 * step's assertions rest on the files the step before left behind. The second test takes one
 * activity from set up to finished to destroyed and checks the guard at each stage.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.AppJunk;
import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.JunkManager;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ContextCheckUtil;

import static mobi.rennovik.ezweather.lwp.commonlib.clean.CleanJobsTest.dataDir;
import static mobi.rennovik.ezweather.lwp.commonlib.clean.CleanJobsTest.packageInfo;
import static mobi.rennovik.ezweather.lwp.commonlib.clean.CleanJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void junkScanScoresEntriesAndOptimizationClearsWhatItMeasured() throws Exception {
        // An app whose label is styled text.
        PackageInfo info = packageInfo("com.example.kept");
        // The label is a SpannedString rather than a plain String, so the scan runs on an app
        // whose name is styled text.
        info.applicationInfo.nonLocalizedLabel = new SpannedString(Html.fromHtml("<b>Kept</b>"));
        shadowOf(app.getPackageManager()).installPackage(info);
        File kept = dataDir(app, "com.example.kept");
        File orphan = dataDir(app, "com.example.orphan");
        // Each folder gets one 2048-byte file. Only the kept app's cache file counts toward its
        // entry's cache size; files/keep.bin does not, as the assertions below show.
        write(new File(kept, "cache/c.bin"), 2048);
        write(new File(kept, "files/keep.bin"), 2048);
        write(new File(orphan, "o.bin"), 2048);

        JunkManager junk = JunkManager.getInstance(app);
        List<AppJunk> list = junk.scanningSync(app, null, null);
        // The installed app's cache, and one other-junk entry for folders of no installed app.
        assertEquals(2, list.size());
        assertEquals("com.example.kept", list.get(0).getPackageName());
        assertTrue(list.get(1).isUninstall());
        assertEquals(orphan.getAbsolutePath(), list.get(1).getExtraCachePaths().get(0));
        // Each entry reports what its folders hold.
        assertEquals(2048, list.get(0).getDataCacheSize());
        assertEquals(2048, list.get(1).getDataSize());
        // The score is read while both entries still hold their 2048 bytes; compare it with the
        // 100 asserted after optimization below.
        assertEquals(90, junk.getScoreSync(app));

        // Given the scanned list, optimization deletes the kept app's cache folder and the whole
        // orphan folder, while files/ outside the cache survives.
        junk.onOptimizationSync(app, list, null);
        assertFalse(new File(kept, "cache").exists());
        assertTrue(new File(kept, "files/keep.bin").exists());
        assertFalse(orphan.exists());

        // Right after an optimization the score stays full even though new junk appears.
        write(new File(orphan, "o.bin"), 2048);
        // Only the orphan entry is found now, because the kept app's cache folder is gone.
        assertEquals(1, junk.scanningSync(app, null, null).size());
        assertEquals(100, junk.getScoreSync(app));
    }

    @Test
    public void callbacksRunOnlyForALiveContext() {
        // null is rejected and the application is accepted. An activity is accepted only until
        // finish() is called, and it stays rejected once destroyed.
        assertFalse(ContextCheckUtil.canExec(null));
        assertTrue(ContextCheckUtil.canExec(app));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ContextCheckUtil.canExec(controller.get()));
        controller.get().finish();
        assertFalse(ContextCheckUtil.canExec(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(ContextCheckUtil.canExec(controller.get()));
    }
}
