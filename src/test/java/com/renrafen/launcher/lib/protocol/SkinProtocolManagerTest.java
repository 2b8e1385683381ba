/*
 * Tests the ProtocolManager singleton's observer registry and its request path with no data
 * source. Observers append to a shared log, noting the protocol class delivered and whether the
 * subject argument is the observer itself, and can unregister from inside their own callback. One
 * test runs register, notify and unregister calls in a fixed order and compares the whole log; the
 * other checks the error and completion callbacks.
 */
package com.renrafen.launcher.lib.protocol;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;
import com.renrafen.launcher.lib.protocol.base.protocol.ProtocolManager;
import com.renrafen.launcher.lib.protocol.data.base.ClockProtocol;
import com.renrafen.launcher.lib.protocol.data.cityWeather.CityWeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SkinProtocolManagerTest {
    /**
     * A shared singleton, so registrations and the data source can carry over between tests.
     */
    private final ProtocolManager manager = ProtocolManager.getInstance();
    private final List<String> log = new ArrayList<>();

    private ProtocolManager.IProtocolObserver observer(final String name, final boolean leave) {
        return new ProtocolManager.IProtocolObserver() {
            @Override
            public void onUpdate(ProtocolManager.IProtocolObserver subject, IProtocol data) {
                // A "?" would mark a callback whose subject argument is a different observer; the
                // expected log contains none.
                log.add(name + (subject == this ? "" : "?") + ":" + data.getClass().getSimpleName());
                if (leave) {
                    // Unregistering inside onUpdate must not disturb the delivery already running.
                    manager.unregisterSubject(data.getClass(), this);
                }
            }
        };
    }

    @Test
    public void observersGetOnlyTheirProtocolOnceUntilUnregistered() {
        ProtocolManager.IProtocolObserver a = observer("a", false);
        ProtocolManager.IProtocolObserver once = observer("once", true);
        ProtocolManager.IProtocolObserver clock = observer("clock", false);
        manager.registerSubject(CityWeather.class, a);
        // Registering the same observer twice still yields one delivery per notify.
        manager.registerSubject(CityWeather.class, a);
        manager.registerSubject(CityWeather.class, once);
        manager.registerSubject(ClockProtocol.class, clock);

        manager.notifyProtocolData(new CityWeather());
        manager.notifyProtocolData(new CityWeather());
        // The second unregister of the same observer is a no-op.
        manager.unregisterSubject(CityWeather.class, a);
        manager.unregisterSubject(CityWeather.class, a);
        manager.notifyProtocolData(new CityWeather());
        manager.notifyProtocolData(new ClockProtocol());
        manager.unregisterSubject(ClockProtocol.class, clock);

        // a receives the first two CityWeather pushes, once receives only the first because it
        // left, the third push reaches nobody, and clock receives only its own protocol.
        assertEquals("[a:CityWeather, once:CityWeather, a:CityWeather, clock:ClockProtocol]", log.toString());
    }

    @Test
    public void requestWithoutDataSourceEndsInError() {
        // Clears any data source left by another test.
        manager.setDataSource(null);
        // A null result callback is accepted when there is no data source.
        manager.requestProtocolData(ClockProtocol.class, 2, null, null);
        manager.requestProtocolData(CityWeather.class, 1, null, new ProtocolManager.IProtocolDataResult() {
            @Override public void onSuccess(IProtocol iProtocol) { log.add("success"); }
            @Override public void onError(int code, String errorMsg) { log.add("error " + code); }
            @Override public void onComplete() { log.add("complete"); }
        });
        // Without a data source, onError gets ERROR_NO_DATA_SOURCE, then onComplete runs, and
        // onSuccess is never called.
        assertEquals("[error " + ProtocolManager.ERROR_NO_DATA_SOURCE + ", complete]", log.toString());
    }
}
