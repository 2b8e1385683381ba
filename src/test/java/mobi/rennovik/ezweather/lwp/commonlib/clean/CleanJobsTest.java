/*
 * Tests the app clean flow from package broadcasts through CleanAppService to the installed and
 * uninstalled dialogs, plus LwpHeartService's LauncherApps callback and its repeating report. The
 * receiver only starts a service; the test runs it, waits for it to stop itself, and returns the
 * dialog activity it opened, which the test then builds and closes by pressing clean. Leftover
 * data is placed in the folder JunkManager reports for a package, so the uninstall case can check
 * that the folder is deleted.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Collections;

import mobi.rennovik.ezweather.lwp.commonlib.LwpHeartService;
import mobi.rennovik.ezweather.lwp.commonlib.R;
import mobi.rennovik.ezweather.lwp.commonlib.broadcastreceiver.PackageReceiver;
import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.AppJunk;
import mobi.rennovik.ezweather.lwp.commonlib.clean.cache.JunkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static File dataDir(Application app, String pkg) {
        // Uses the same data path JunkManager reports for the package, so the test writes where
        // the cleaner will look.
        return new File(JunkManager.getInstance(app).getJunkByPackage(app, pkg).getDataPath());
    }

    static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength grows the file to exactly size bytes without writing data.
            f.setLength(size);
        }
    }

    /**
     * Builds a minimal PackageInfo with only the package name set on it and on its
     * ApplicationInfo.
     */
    static PackageInfo packageInfo(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    private Intent packageIntent(String action, String pkg) {
        // Package broadcasts carry the package as a package: URI.
        return new Intent(action, Uri.parse("package:" + pkg));
    }

    /** Runs the service Android would start for the broadcast; returns the activity it opened, if any. */
    private Intent runCleanService() throws Exception {
        Intent service = shadowOf(app).getNextStartedService();
        // Fails if the receiver started anything other than CleanAppService.
        assertEquals(CleanAppService.class.getName(), service.getComponent().getClassName());
        CleanAppService running = Robolectric.buildService(CleanAppService.class, service).create().startCommand(0, 1).get();
        // Polls up to 100 times at 50 ms, about five seconds, until the service stops itself.
        for (int i = 0; i < 100 && !shadowOf(running).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        // Runs main-looper work the service posted before checking which activity it started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Presses clean and lets animations and background work run until the dialog closes. */
    private void cleanAndWait(Activity dialog) throws Exception {
        dialog.findViewById(R.id.btn_clean).performClick();
        // Up to 80 rounds, each sleeping 20 ms of real time and advancing the main looper by 100
        // ms, so animations and background work can both finish.
        for (int i = 0; i < 80 && !dialog.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void uninstallShowsLeftoversAndCleanDeletesThem() throws Exception {
        File dir = dataDir(app, "com.example.gone");
        // 3 * 1024 * 1024 = 3145728 bytes, which the dialog shows as 3 MB.
        write(new File(dir, "files/big.bin"), 3 * 1024 * 1024);
        new PackageReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone"));

        Intent dialog = runCleanService();
        assertEquals(UninstalledDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // As Android delivers it: the extras travel through a parcel.
        Parcel parcel = Parcel.obtain();
        dialog.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader the parcelled AppJunk extra could not be read back.
        delivered.setExtrasClassLoader(AppJunk.class.getClassLoader());

        Activity activity = Robolectric.buildActivity(UninstalledDialogActivity.class, delivered).setup().get();
        assertEquals("3 MB remaining files detected.",
                ((TextView) activity.findViewById(R.id.tv_tips_des)).getText().toString());
        cleanAndWait(activity);
        // Cleaning deletes the whole data folder, not just the file.
        assertFalse(dir.exists());
    }

    @Test
    public void installShowsDialogThatClosesAfterAnimation() throws Exception {
        new PackageReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.added"));

        Intent dialog = runCleanService();
        assertEquals(InstalledDialogActivity.class.getName(), dialog.getComponent().getClassName());
        cleanAndWait(Robolectric.buildActivity(InstalledDialogActivity.class, dialog).setup().get());
    }

    @Test
    public void runningLauncherKeepsTheDialogAway() throws Exception {
        PackageInfo launcher = packageInfo("com.renrafen.launcher");
        // The running process below has the same uid, so the launcher counts as running.
        launcher.applicationInfo.uid = 12345;
        shadowOf(app.getPackageManager()).installPackage(launcher);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                launcher.packageName, 99, new String[]{launcher.packageName});
        process.uid = 12345;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        new PackageReceiver().onReceive(app, packageIntent(Intent.ACTION_PACKAGE_ADDED, "com.example.added"));

        // With the launcher running, the service opens no dialog.
        assertNull(runCleanService());
    }

    @Test
    public void replacedPackageStartsNothing() {
        Intent update = packageIntent(Intent.ACTION_PACKAGE_REMOVED, "com.example.updated");
        // EXTRA_REPLACING marks an update, so the receiver starts no service at all.
        update.putExtra(Intent.EXTRA_REPLACING, true);
        new PackageReceiver().onReceive(app, update);

        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void heartServiceJoinsLauncherAppsCallbackWhileItRuns() {
        ServiceController<LwpHeartService> heart = Robolectric.buildService(LwpHeartService.class).create();
        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);

        // While the heart service runs, a LauncherApps removal starts CleanAppService with the
        // package name and the uninstall clean type.
        shadowOf(launcherApps).notifyPackageRemoved("com.example.gone");
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals("com.example.gone", service.getStringExtra(CleanAppService.UNINSTALL_PACKAGE_NAME));
        assertEquals(CleanAppService.CLEAN_TYPE_UNINSTALL, service.getIntExtra(CleanAppService.CLEAN_TYPE, 0));

        // The active report goes out at once and then every minute, until the service ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // One report goes out at creation and one more after 60 seconds.
        assertEquals(2, ShadowLog.getLogsForTag("lib_statistical_tag").size());

        heart.destroy();
        // After destroy the callback starts nothing and the report count stays at 2.
        shadowOf(launcherApps).notifyPackageRemoved("com.example.gone");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, ShadowLog.getLogsForTag("lib_statistical_tag").size());
    }
}
