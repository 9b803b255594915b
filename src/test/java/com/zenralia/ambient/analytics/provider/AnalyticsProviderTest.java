/*
 * Drives the analytics content provider through a ContentResolver, one package's URIs at a time.
 * An event row is inserted and its id is read from the returned URI. Two custom field rows point
 * at that id, and the stored columns are read back. Deleting the event removes its fields as well.
 * Install id rows are inserted and deleted the same way, and any update throws
 * UnsupportedOperationException.
 */
package com.zenralia.ambient.analytics.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenralia.ambient.internal.AnalyticsContract.AnalyticsCustomFieldContract;
import com.zenralia.ambient.internal.AnalyticsContract.AnalyticsEventContract;
import com.zenralia.ambient.internal.AnalyticsContract.AnalyticsIdContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsProviderTest {
    private final String pkg = RuntimeEnvironment.getApplication().getPackageName();
    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Counts every row under the URI. try-with-resources closes the cursor even when an assertion
     * fails.
     */
    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void eventsWithTheirFieldsAndIdsAreStoredAndDeleted() {
        ContentValues event = new ContentValues();
        event.put(AnalyticsEventContract.CATEGORY, "Search");
        event.put(AnalyticsEventContract.ACTION, "Clicked");
        event.put(AnalyticsEventContract.TIME, 42L);
        // The insert returns the new row's URI, and its last path segment is the row id used below
        // to link fields and to delete.
        String id = resolver.insert(AnalyticsEventContract.eventsUri(pkg), event)
                .getLastPathSegment();
        for (String label : new String[] {"position", "query"}) {
            ContentValues field = new ContentValues();
            // IDENTIFIER ties each field row to the event inserted above. The loop adds two
            // fields, which accounts for the count of 2 checked below.
            field.put(AnalyticsCustomFieldContract.IDENTIFIER, id);
            field.put(AnalyticsCustomFieldContract.LABEL, label);
            resolver.insert(AnalyticsCustomFieldContract.customFieldsUri(pkg), field);
        }
        try (Cursor cursor = resolver.query(AnalyticsEventContract.eventsUri(pkg),
                AnalyticsEventContract.ALL_FIELDS, null, null, null)) {
            cursor.moveToFirst();
            // The column indexes follow the order of ALL_FIELDS: action is read at index 2 and
            // time at index 3.
            assertEquals("Clicked", cursor.getString(2));
            assertEquals(42L, cursor.getLong(3));
        }
        assertEquals(2, count(AnalyticsCustomFieldContract.customFieldsUri(pkg)));

        // The row id travels as the only selection argument with a null selection, and exactly one
        // row is reported deleted.
        assertEquals(1, resolver.delete(AnalyticsEventContract.eventsUri(pkg), null,
                new String[] {id}));
        assertEquals(0, count(AnalyticsEventContract.eventsUri(pkg)));
        // No field rows remain after only the event was deleted, so deleting an event also deletes
        // its custom fields.
        assertEquals(0, count(AnalyticsCustomFieldContract.customFieldsUri(pkg)));

        ContentValues installId = new ContentValues();
        installId.put(AnalyticsIdContract.INSTALL_ID, "abc");
        String row = resolver.insert(AnalyticsIdContract.idUri(pkg), installId).getLastPathSegment();
        assertEquals(1, count(AnalyticsIdContract.idUri(pkg)));
        // An install id row is deleted by its row id in the same way as an event.
        assertEquals(1, resolver.delete(AnalyticsIdContract.idUri(pkg), null, new String[] {row}));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void updateIsRefused() {
        resolver.update(AnalyticsEventContract.eventsUri(pkg), new ContentValues(), null, null);
    }
}
