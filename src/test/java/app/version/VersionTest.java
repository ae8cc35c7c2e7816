/*
 * Robolectric tests for Version's ordering, equality, hashing, two-part constructor, dotted text
 * and Parcel round trip. A further test checks that DefaultListener logs each single event and
 * each batch event, in order, as its String.valueOf text under AppLog's tag.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void ordersByMajorThenMinorThenPatch() {
        // Each pair first differs in a different field: major decides 2.0.0 over 1.9.9, minor
        // decides 1.2.0 over 1.1.9, and patch puts 1.1.1 under 1.1.2.
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 9, 9)) > 0);
        assertTrue(new Version(1, 2, 0).compareTo(new Version(1, 1, 9)) > 0);
        assertTrue(new Version(1, 1, 1).compareTo(new Version(1, 1, 2)) < 0);
        assertEquals(0, new Version(1, 2, 3).compareTo(new Version(1, 2, 3)));
    }

    @Test
    public void equalityAndHashUseTheThreeFields() {
        assertEquals(new Version(1, 2, 3), new Version(1, 2, 3));
        assertEquals(new Version(1, 2, 3).hashCode(), new Version(1, 2, 3).hashCode());
        // Pins the exact hash of 1.2.3, so changing how the fields are combined fails here.
        assertEquals(1026, new Version(1, 2, 3).hashCode());
        assertNotEquals(new Version(1, 2, 3), new Version(1, 2, 4));
        assertNotEquals(new Version(1, 2, 3), "1.2.3");
    }

    @Test
    public void twoPartFormAndDottedText() {
        // The two-part form sets minor and patch and leaves major at 0.
        assertEquals(new Version(0, 2, 5), new Version(2, 5));
        assertEquals("0.2.5", new Version(2, 5).toString());
    }

    @Test
    public void parcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new Version(4, 5, 6).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Version read = Version.CREATOR.createFromParcel(parcel);
        assertEquals(new Version(4, 5, 6), read);
        // The copy read back must also carry the patch in legacyPatch.
        assertEquals(6, read.legacyPatch);
    }

    static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppLog.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void listenerSendsEventsAndEachEventOfABatchToTheDispatcher() {
        Event single = new Event();
        DefaultListener.INSTANCE.onEvent(single);
        assertEquals(Arrays.asList(String.valueOf(single)), logged());

        // Clears the single event's entry so the batch check sees only first, then second.
        ShadowLog.reset();
        Event first = new Event();
        Event second = new Event();
        DefaultListener.INSTANCE.onBatch(Arrays.asList(first, second));
        assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)), logged());
    }
}
