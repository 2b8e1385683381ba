package com.renrafen.lib.statistical;

import android.content.Context;

import com.renrafen.lib.statistical.facebook.FacebookEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import mobi.rennovik.ezweather.lwpanalytics.LwpStatistics;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StubsStatisticalChannelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static int sent(String channelTag, String eventName) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(channelTag)) {
            if (item.msg.startsWith(eventName + " ")) {
                count++;
            }
        }
        return count;
    }

    private static void assertChannels(String eventName, int umeng, int firebase, int facebook) {
        assertEquals(umeng, sent("UmengEvent", eventName));
        assertEquals(firebase, sent("FirebaseEvent", eventName));
        assertEquals(facebook, sent("FacebookEvent", eventName));
        // Every event is kept in logcat whatever its channels.
        assertEquals(1, sent(StatisticalManager.TAG, "event " + eventName));
    }

    @Test
    public void theTagPicksTheChannels() {
        HashMap<String, String> params = new HashMap<>();
        params.put("k", "v");
        LwpStatistics.sendEvent(context, "all_channels", params);
        LwpStatistics.sendUmengAndFireBase(context, "umeng_and_firebase", params);
        LwpStatistics.onUMEvent(context, "umeng_only", params);
        LwpStatistics.sendEvent(context, "package", FacebookEvent.getInstance().getType(), params);
        LwpStatistics.sendEvent(context, 0, "no_channel");

        assertChannels("all_channels", 1, 1, 1);
        assertChannels("umeng_and_firebase", 1, 1, 0);
        assertChannels("umeng_only", 1, 0, 0);
        assertChannels("package", 0, 0, 1);
        assertChannels("no_channel", 0, 0, 0);
    }
}
