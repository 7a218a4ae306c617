/*
 * Round-trip tests that write values into one Parcel through a writer, rewind it and check through
 * a fresh reader over the same Parcel. They check that values come back under the numbers they
 * were written with, that numbers never asked for are passed over, that absent numbers report
 * false, and that a nested parcel stays inside its own field.
 */
package androidx.versionedparcelable;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionedParcelTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own Parcel, which both its
     * writer and reader use.
     */
    private final Parcel parcel = Parcel.obtain();

    private b reader() {
        // After writing, the position sits at the end of the data, so without rewinding to 0 the
        // reader would start past everything written.
        parcel.setDataPosition(0);
        return new b(parcel);
    }

    @Test
    public void fieldsAreReadBackByNumber() {
        b writer = new b(parcel);
        writer.b(1);
        writer.c(42);
        writer.b(2);
        writer.a("two");
        writer.b(3);
        writer.a(new byte[]{3, 4});
        writer.b(4);
        writer.a(true);
        writer.b(5);
        writer.a((CharSequence) "five");
        writer.b(6);
        writer.a(new Point(6, 7));
        writer.a();

        b reader = reader();
        assertTrue(reader.a(1));
        assertEquals(42, reader.g());
        assertTrue(reader.a(2));
        assertEquals("two", reader.i());
        assertTrue(reader.a(3));
        assertArrayEquals(new byte[]{3, 4}, reader.e());
        assertTrue(reader.a(4));
        assertTrue(reader.d());
        assertTrue(reader.a(5));
        assertEquals("five", reader.f().toString());
        assertTrue(reader.a(6));
        assertEquals(new Point(6, 7), reader.h());
    }

    @Test
    public void fieldsNotAskedForArePassedOverAndMissingOnesAreNotFound() {
        b writer = new b(parcel);
        writer.b(1);
        // The cast picks the byte[] overload, and the test then expects null to be read back as
        // null rather than as an empty array.
        writer.a((byte[]) null);
        writer.b(2);
        writer.c(2);
        writer.b(3);
        writer.a("three");
        writer.a();

        b reader = reader();
        assertTrue(reader.a(1));
        assertNull(reader.e());
        // Field 2 is never asked for, yet field 3 is still expected to be found and read
        // correctly.
        assertTrue(reader.a(3));
        assertEquals("three", reader.i());
        // Nothing was written under 4, so this lookup is expected to return false.
        assertFalse(reader.a(4));
    }

    @Test
    public void subParcelReadsWithinItsOwnField() {
        b writer = new b(parcel);
        writer.b(1);
        // The inner parcel is taken while field 1 is current, and it is closed with its own a()
        // before the outer writer moves on to field 2.
        VersionedParcelBase inner = writer.b();
        inner.b(1);
        inner.c(5);
        inner.a();
        writer.b(2);
        writer.c(9);
        writer.a();

        b reader = reader();
        assertTrue(reader.a(1));
        VersionedParcelBase sub = reader.b();
        assertTrue(sub.a(1));
        assertEquals(5, sub.g());
        // Field 2 exists in the outer parcel, but the sub parcel is expected not to find it, so
        // its reads end with field 1.
        assertFalse(sub.a(2));
        // The outer reader must still reach field 2 after the sub parcel was read.
        assertTrue(reader.a(2));
        assertEquals(9, reader.g());
    }
}
