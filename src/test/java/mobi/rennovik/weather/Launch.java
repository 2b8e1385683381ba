/*
 * Runs one component of the app under Robolectric the way Android would, chosen and shaped by
 * system properties, then plays the user's steps and records what the screen shows. launch()
 * grants the manifest's permissions, copies files to external storage and builds the intent. It
 * may repeat earlier opens, starts the component by its kind, then alternates steps with run(),
 * which advances real time and the main looper together. The fields hold the shared device state:
 * the activity stack, started services, the wallpaper engine and its bitmap, and the last chooser
 * intent. follow() must run after anything that may start or finish components, since it turns the
 * app's recorded start requests into real starts and keeps the stack's lifecycle in order.
 */
package mobi.rennovik.weather;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: plays Android's part for one component of the app and no more.
 * mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dcomponent=class] [-Daction=a]
 * [-Ddata=uri] [-Dextras=k=v,k2=v2] [-Dseconds=5] [-Dopens=1] [-Dsteps=back;tap:Text;touch:x:y;chooser]
 * [-Dstorage=folder copied to the external storage]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    /**
     * The Robolectric application; package info, resources, system services and the recorded start
     * requests are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activity stack in start order; entries are never removed, so finished ones stay here
     * destroyed and top() skips them by checking isFinishing.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * One instance per service class: a second start of the same class reuses it and only calls
     * onStartCommand again.
     */
    private final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Bitmap the wallpaper engine draws into; null unless a wallpaper service was started, and
     * report() lays the windows over it.
     */
    private Bitmap surface;
    /**
     * Set only by startWallpaper; touch steps send their events to it.
     */
    private WallpaperService.Engine engine;
    /**
     * The last intent asking to change the live wallpaper, kept when follow() hands it outside the
     * app so the chooser step can answer it.
     */
    private Intent chooser;
    /**
     * Incremented before every onStartCommand, so start ids begin at 1 and are not repeated across
     * services.
     */
    private int startId;

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("component",
                "mobi.rennovik.ezweather.lwp.commonlib.activity.SplashActivity");
        // Length of each wait in whole seconds; run() turns it into 100 ms slices, so 5 gives 50
        // slices.
        int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
        // The user's part: every permission the manifest asks for is granted.
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(requested);
        ShadowSettings.setCanDrawOverlays(true);
        // The files on the device: -Dstorage=<folder> is copied onto its external storage.
        if (System.getProperty("storage") != null) {
            copy(new File(System.getProperty("storage")), android.os.Environment.getExternalStorageDirectory());
        }

        Class<?> cls = Class.forName(name);
        Intent intent = new Intent(app, cls);
        if (System.getProperty("action") != null) intent.setAction(System.getProperty("action"));
        if (System.getProperty("data") != null) intent.setData(Uri.parse(System.getProperty("data")));
        String extras = System.getProperty("extras", "");
        // Extras are comma-separated key=value pairs: "city=Oslo,auto=true" puts the string "Oslo"
        // and the boolean true. Only the first '=' splits, so a value may contain more; pairs with
        // no '=' or a leading one are skipped, as is the single empty entry when the property is
        // absent.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        System.out.println("[launch] " + intent);

        // An earlier open of an activity: the user opened it, let it run, then left with back.
        for (int open = Integer.parseInt(System.getProperty("opens", "1")); open > 1; open--) {
            startActivity(intent);
            run(seconds);
            for (ActivityController<? extends Activity> c : activities) {
                // Every live activity is finished, including ones the app started itself, and the
                // follow() after the loop destroys them.
                if (!c.get().isDestroyed()) c.get().finish();
            }
            follow();
        }
        // WallpaperService is itself a Service, so it must be tested first; otherwise a wallpaper
        // would be started without an engine or surface.
        if (Activity.class.isAssignableFrom(cls)) {
            startActivity(intent);
        } else if (WallpaperService.class.isAssignableFrom(cls)) {
            startWallpaper(cls);
        } else if (Service.class.isAssignableFrom(cls)) {
            startService(intent);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.newInstance()).onReceive(app, intent);
        } else {
            throw new IllegalArgumentException(name + " is no activity, service or receiver");
        }

        run(seconds);
        // The user's part, each step followed by -Dseconds: back, tap:<text or id name>[/<n-th child>],
        // touch:<x>:<y> on a wallpaper, chooser (sets the wallpaper the system chooser was opened for).
        int step = 0;
        // Steps are split on ';' and empty entries skipped; a picture named after the class and a
        // counter is reported before each one, so Name-0 shows the screen before the first step
        // and the final report shows it after the last.
        for (String action : System.getProperty("steps", "").split(";")) {
            if (action.isEmpty()) continue;
            report(cls.getSimpleName() + "-" + step++);
            System.out.println("[launch] step " + action);
            if (action.equals("back")) {
                back();
            } else if (action.startsWith("touch:")) {
                String[] xy = action.split(":");
                // "touch:120:300" gives x=120 and y=300, sent as a single ACTION_UP with zero
                // times and no ACTION_DOWN before it.
                engine.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP,
                        Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), 0));
            } else if (action.equals("chooser")) {
                // The system's wallpaper chooser: the user sets the wallpaper it shows, and it answers.
                ComponentName wallpaper = chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
                shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
                WallpaperManager.getInstance(app).setWallpaperComponent(wallpaper);
                // The result goes to the current top activity with the intent it started, so the
                // shadow can match it to that activity's pending request.
                shadowOf(top()).receiveResult(chooser, Activity.RESULT_OK, null);
            } else if (action.startsWith("tap:")) {
                tap(action.substring(4));
            }
            run(seconds);
        }
        report(cls.getSimpleName());
        if (System.getProperty("storage") != null) {
            System.out.println("[launch] external storage now:");
            list(android.os.Environment.getExternalStorageDirectory(), "  ");
        }
    }

    /**
     * Prints the tree depth-first, two spaces deeper per level; directories end in '/', files show
     * their size in bytes.
     */
    private static void list(File dir, String indent) {
        for (File f : dir.listFiles()) {
            System.out.println(indent + f.getName() + (f.isDirectory() ? "/" : " " + f.length() + " bytes"));
            if (f.isDirectory()) list(f, indent + "  ");
        }
    }

    /**
     * Copies recursively: directories are created with mkdirs and each file overwrites any file of
     * the same name.
     */
    private static void copy(File from, File to) throws java.io.IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String child : from.list()) copy(new File(from, child), new File(to, child));
        } else {
            java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * The window manager shadow lists added views in order, so the last visible one is the topmost
     * window; activity decor views and dialogs both appear here.
     */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.getVisibility() == View.VISIBLE) shown.add(window);
        }
        return shown;
    }

    /**
     * The latest dialog gets back only while it is showing and its decor view is the topmost
     * visible window; otherwise the top activity gets it, and with neither nothing happens.
     */
    private void back() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<View> windows = windows();
        if (dialog != null && dialog.isShowing() && !windows.isEmpty()
                && windows.get(windows.size() - 1) == dialog.getWindow().getDecorView()) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

    /** Taps the view in the top window that shows the text, or else has the id name. */
    private void tap(String target) {
        // "Settings/2" splits into the target "Settings" and the 1-based child number 2, which
        // becomes getChildAt(1) below.
        String[] parts = target.split("/");
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
        // A case-insensitive exact match is tried before a substring one, so "Save" picks a "Save"
        // label ahead of an earlier "Save all".
        View view = find(window, parts[0], true);
        if (view == null) view = find(window, parts[0], false);
        if (view == null) {
            // Falls back to a view id of that name in the app's package; getIdentifier returns 0
            // when there is none.
            int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
            view = id == 0 ? null : window.findViewById(id);
        }
        if (view == null) throw new IllegalArgumentException("nothing to tap: " + target);
        if (parts.length > 1) view = ((ViewGroup) view).getChildAt(Integer.parseInt(parts[1]) - 1);
        // Climbs to the nearest clickable ancestor, as a touch passes up the view tree; if none is
        // clickable, the topmost view reached is clicked. A row inside an AdapterView instead
        // fires the list's item click with the row's position and item id.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // A row of a list: the list's item click, as a finger on the row gives.
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first, parents before children, returning the first TextView whose text matches;
     * subtrees not shown on screen are skipped whole.
     */
    private static View find(View view, String text, boolean exact) {
        if (!view.isShown()) return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase())) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Main looper and real time run together, while background work finishes. */
    private void run(int seconds) throws Exception {
        // Each slice sleeps 100 ms of real time so background threads progress, then advances the
        // main looper's clock by the same amount; follow() runs before each slice and once after,
        // so starts asked for in the last slice still happen. With seconds=0 only that final
        // follow() runs.
        for (int ms = 0; ms < seconds * 1000; ms += 100) {
            follow();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        follow();
    }

    private void startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[launch] activity " + cls.getName() + " " + intent.getExtras());
        // Android's order: the activity below pauses, setup() creates, starts and resumes the new
        // one, and only then does the one below stop.
        ActivityController<? extends Activity> below = controller(top());
        if (below != null) below.pause();
        activities.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) below.stop();
    }

    /**
     * Matches by identity; null for a null activity or one not built here.
     */
    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) return c;
        }
        return null;
    }

    private void startService(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        Service service = services.get(cls);
        // Created once per class; later starts skip onCreate and go straight to onStartCommand
        // with flags 0 and a fresh start id.
        if (service == null) {
            service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().get();
            services.put(cls, service);
        }
        System.out.println("[launch] service " + cls.getName() + " " + intent.getAction());
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Starts what the app asked Android to start: its own activities and services. */
    private void follow() throws Exception {
        Intent next;
        // Requested services are started before requested activities; a service intent outside the
        // app is dropped silently, while a foreign activity intent is printed.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (isOwn(next)) startService(next);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (isOwn(next) && next.getComponent() != null) {
                startActivity(next);
            } else {
                System.out.println("[launch] handed to another app: " + next);
                if (WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(next.getAction())) chooser = next;
            }
        }
        boolean finished = false;
        // Every activity that is finishing but not yet destroyed is taken through pause, stop and
        // destroy.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
                finished = true;
            }
        }
        // The activity below a finished one comes back to the front.
        ActivityController<? extends Activity> top = controller(top());
        // Only when something finished on this call is the new top brought back: with A under B, B
        // finishing destroys B and takes A through restart and resume.
        if (finished && top != null && !top.get().isDestroyed()) {
            top.restart().resume();
        }
    }

    /**
     * An implicit intent with neither component nor package is resolved as an activity; if that
     * lands in this app, the intent itself gets the class name, so callers then read its
     * component. Implicit service intents stay unresolved and count as foreign.
     */
    private boolean isOwn(Intent intent) {
        if (intent.getComponent() == null && intent.getPackage() == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                intent.setClassName(app, info.activityInfo.name);
            }
        }
        return intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName());
    }

    /**
     * Newest activity that is not finishing, or null when every one is.
     */
    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) return activities.get(i).get();
        }
        return null;
    }

    /** A wallpaper service: its engine gets a surface backed by a bitmap and becomes visible. */
    private void startWallpaper(Class<?> cls) throws Exception {
        WallpaperService service = (WallpaperService) Robolectric.setupService(cls.asSubclass(Service.class));
        services.put(cls, service);
        engine = service.onCreateEngine();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        surface = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = engine.getSurfaceHolder();
        ((BaseSurfaceHolder) holder).mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(surface);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Not a preview: the engine runs as the home screen's wallpaper.
        Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        ReflectionHelpers.setField(engine, "mIWallpaperEngine",
                unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass));
        System.out.println("[launch] wallpaper engine " + engine.getClass().getName());
        // The engine gets Android's order: created, surface created, surface sized to the bitmap,
        // then shown.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        ReflectionHelpers.setField(engine, "mVisible", true);
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
    }

    private void report(String name) throws Exception {
        // Pictures go to -Dlaunch.dir, by default target/launch, created if missing.
        File dir = new File(System.getProperty("launch.dir", "target/launch"));
        dir.mkdirs();
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // With no visible window the picture is the bare wallpaper bitmap, or none at all when no
        // wallpaper runs.
        Bitmap bitmap = surface;
        List<View> windows = windows();
        if (!windows.isEmpty()) {
            bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Without a wallpaper the picture starts dark grey; with one, the wallpaper is the
            // bottom layer and each window is drawn over it in stack order.
            canvas.drawColor(surface == null ? Color.DKGRAY : Color.TRANSPARENT);
            if (surface != null) canvas.drawBitmap(surface, 0, 0, null);
            for (View window : windows) {
                draw(canvas, window, dm);
                ViewGroup.LayoutParams lp = window.getLayoutParams();
                System.out.println("== window " + (lp instanceof WindowManager.LayoutParams
                        ? ((WindowManager.LayoutParams) lp).getTitle() : window.getClass().getSimpleName()) + " ==");
                List<String> texts = new ArrayList<>();
                texts(window, texts);
                for (String t : texts) System.out.println("  " + t);
            }
        }
        Activity top = top();
        System.out.println("[launch] top activity: " + (top == null ? "none" : top.getClass().getName()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            List<String> texts = new ArrayList<>();
            // A custom content view is inflated into a throwaway FrameLayout only to collect its
            // visible texts.
            if (n.contentView != null) texts(n.contentView.apply(app, new android.widget.FrameLayout(app)), texts);
            System.out.println("[launch] notification: " + n.extras.get(Notification.EXTRA_TITLE)
                    + " / " + n.extras.get(Notification.EXTRA_TEXT) + " " + texts);
        }
        if (bitmap != null) {
            File png = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[launch] picture: " + png.getAbsolutePath());
        }
    }

    /** Lays a window out as the window manager would and draws it: full screen, or centred with its dim. */
    private static void draw(Canvas canvas, View window, DisplayMetrics dm) {
        ViewGroup.LayoutParams lp = window.getLayoutParams();
        int w = dm.widthPixels, h = dm.heightPixels;
        // A fixed width is EXACTLY that many pixels, WRAP_CONTENT is AT_MOST the display width,
        // and MATCH_PARENT or missing params are EXACTLY the display width; the height follows the
        // same rule.
        int ws = lp != null && lp.width >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(w, lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
        int hs = lp != null && lp.height >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(h, lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
        window.measure(ws, hs);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        if (lp instanceof WindowManager.LayoutParams
                && (((WindowManager.LayoutParams) lp).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            // The dim darkens everything drawn so far: dimAmount 0.6 gives black at alpha 255 ×
            // 0.6 = 153.
            canvas.drawColor(Color.argb((int) (255 * ((WindowManager.LayoutParams) lp).dimAmount), 0, 0, 0));
        }
        canvas.save();
        // Centring: on a 720-pixel-wide display a window measured 600 wide is drawn from x=60; a
        // full-screen window lands at 0.
        canvas.translate((w - window.getWidth()) / 2f, (h - window.getHeight()) / 2f);
        window.draw(canvas);
        canvas.restore();
    }

    /**
     * Depth-first; a view that is not VISIBLE cuts off its whole subtree, empty texts are skipped
     * and line breaks become spaces so each text prints on one line.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
