/*
 * Exercises SegmentUtils against the Segment Android client. Event properties and user traits
 * arrive as two strings, one of keys and one of values, each joined by "*##*" and paired by
 * position. The test looks for the resulting events in the client's queue through
 * Host.segmentQueue, and reads the identified user back from the client's traits. Each test builds
 * a fresh client with the same write key.
 */
package com.ixrelia.fs.segmentutils;

import unity.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SegmentUtils utils = new SegmentUtils();

    @Before
    public void newSegmentClient() throws Exception {
        // the SDK keeps one client a process; each test is a new app
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so the receiver argument is null.
        singleton.set(null, null);
        Field instances = Analytics.class.getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        ((List<?>) instances.get(null)).clear();
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.INTERNET);
        utils.analyticsSetToken(activity, "test-write-key");
    }

    @Test
    public void queuesTrackedEventsWithSplitPropertiesAndIdentifiesTheUser() throws Exception {
        // Keys and values pair by position: "level*##*score" with "3*##*1200" gives level=3 and
        // score=1200.
        utils.analyticsTrackWithProps(activity, "Level Up", "level*##*score", "3*##*1200");
        utils.analyticsUpdateProfile(activity, "player-7", "name*##*coins", "Mei*##*50");

        assertTrue(Host.segmentQueue(activity, "Level Up\",\"properties\":{\"level\":\"3\",\"score\":\"1200\"}"));
        // The traits are read only after userId shows "player-7", so the asserts below don't race
        // the identify call.
        Host.await(() -> "player-7".equals(Analytics.with(activity).getAnalyticsContext().traits().userId()));
        Traits traits = Analytics.with(activity).getAnalyticsContext().traits();
        assertEquals("player-7", traits.userId());
        assertEquals("Mei", traits.getString("name"));
    }

    @Test
    public void mismatchedKeysAndValuesQueueTheInvalidSetToo() throws Exception {
        // Two keys, one value: the event is still queued, and so is an "Invalid key value set"
        // event carrying both raw strings.
        utils.analyticsTrackWithProps(activity, "Level Up", "level*##*score", "3");

        assertTrue(Host.segmentQueue(activity, "Invalid key value set\",\"properties\":{\"keys\":\"level*##*score\",\"values\":\"3\"}"));
        assertTrue(Host.segmentQueue(activity, "Level Up"));
    }
}
