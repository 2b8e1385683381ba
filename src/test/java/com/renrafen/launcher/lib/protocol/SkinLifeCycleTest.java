/*
 * Checks that the lifecycle of AbsBaseView follows its window and ignores calls made out of order.
 * A recording subclass logs each callback, and the test mixes direct perform calls with attach,
 * detach and layout through a real activity. The single expected log shows which calls take
 * effect, and destroy is checked to clear both contexts.
 */
package com.renrafen.launcher.lib.protocol;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.renrafen.launcher.lib.protocol.base.view.AbsBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SkinLifeCycleTest {

    /**
     * Records each lifecycle callback by name so the order can be compared as one string.
     */
    static class Recorder extends AbsBaseView {
        final List<String> calls = new ArrayList<>();

        Recorder(Context context) {
            // The same context serves as both the view's own and the launcher's context.
            super(context, context);
        }

        @Override public void onCreate(int w, int h, int vw, int vh) { calls.add("create"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onLatticeChange(int w, int h, int lw, int lh, int vw, int vh) { calls.add("lattice"); }
    }

    @Test
    public void windowDrivesTheOrderAndOutOfOrderCallsAreIgnored() {
        Recorder view = new Recorder(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Nothing runs before create, except lattice changes.
        view.performStart();
        view.performDestroy();
        view.latticeChange(1, 1, 1, 1, 1, 1);
        view.performCreate(4, 2, 100, 50);
        // A second create is ignored, so create appears once in the log.
        view.performCreate(4, 2, 100, 50);
        // Attaching to the window gives start then resume.
        host.setContentView(view);
        view.layout(0, 0, 200, 100);
        // A resumed view is neither stopped nor destroyed directly.
        view.performStop();
        view.performDestroy();
        ((ViewGroup) view.getParent()).removeView(view);
        host.setContentView(view);
        ((ViewGroup) view.getParent()).removeView(view);
        view.performDestroy();
        // Once destroyed, neither start nor create runs again.
        view.performStart();
        view.performCreate(4, 2, 100, 50);

        assertEquals("[lattice, create, start, resume, pause, stop, start, resume, pause, stop, destroy]",
                view.calls.toString());
        // Destroy drops both contexts.
        assertNull(view.getSelfContext());
        assertNull(view.getLauncherContext());
    }
}
