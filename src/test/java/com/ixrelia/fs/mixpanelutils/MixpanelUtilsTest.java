/*
 * Robolectric tests of MixpanelUtils, whose keys and values arrive as strings joined by "*##*".
 * storedEvent asks Host.mixpanelEvents for index + 1 events and parses the one at index. The tests
 * check that split properties, super properties and the identified user reach a tracked event, and
 * what is tracked when keys and values do not pair up.
 */
package com.ixrelia.fs.mixpanelutils;

import unity.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixpanelUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MixpanelUtils utils = new MixpanelUtils();

    private JSONObject storedEvent(int index) throws Exception {
        List<String> events = Host.mixpanelEvents(activity, index + 1);
        return new JSONObject(events.get(index));
    }

    @Test
    public void tracksSplitPropertiesWithSuperPropertiesForTheIdentifiedUser() throws Exception {
        utils.mixpanelSetToken(activity, "test-token");
        // Split on "*##*": platform becomes "android" and build becomes "42".
        utils.mixpanelSetSuperProperties(activity, "platform*##*build", "android*##*42");
        utils.mixpanelUpdateProfile(activity, "player-7", "name", "Mei");
        // level and score are stored as the strings "3" and "1200".
        utils.mixpanelTrackWithProps(activity, "Level Up", "level*##*score", "3*##*1200");

        // the SDK's own "Integration" event comes first
        JSONObject event = storedEvent(1);
        assertEquals("Level Up", event.getString("event"));
        JSONObject props = event.getJSONObject("properties");
        assertEquals("3", props.getString("level"));
        assertEquals("1200", props.getString("score"));
        assertEquals("android", props.getString("platform"));
        // The user named in updateProfile becomes the distinct_id of later events.
        assertEquals("player-7", props.getString("distinct_id"));
        assertEquals("player-7", MixpanelUtils.mixpanel.getPeople().getDistinctId());
    }

    @Test
    public void mismatchedKeysAndValuesTrackTheInvalidSetThenTheBareEvent() throws Exception {
        utils.mixpanelSetToken(activity, "test-token");
        // Two keys with one value do not pair up, so no super properties are set, as the last
        // assertion shows.
        utils.mixpanelSetSuperProperties(activity, "platform*##*build", "android");
        // Unpaired again: first an "Invalid key value set" event carrying the raw keys, then
        // "Level Up" without those properties.
        utils.mixpanelTrackWithProps(activity, "Level Up", "level*##*score", "3");

        JSONObject invalid = storedEvent(1);
        assertEquals("Invalid key value set", invalid.getString("event"));
        assertEquals("level*##*score", invalid.getJSONObject("properties").getString("keys"));
        JSONObject event = storedEvent(2);
        assertEquals("Level Up", event.getString("event"));
        assertFalse(event.getJSONObject("properties").has("level"));
        assertEquals(0, MixpanelUtils.mixpanel.getSuperProperties().length());
    }
}
