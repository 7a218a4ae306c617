package androidx.versionedparcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Implementation built on an {@link android.os.Parcel}.
 */
class b extends VersionedParcelBase {
    // field number of the entry currently being written
    private int i = -1;
    // end position of the readable data
    private final int g;
    // prefix handed on to sub parcels
    private final String h;
    // start position of each written entry, by field number
    private final SparseIntArray d = new SparseIntArray();
    private final Parcel e;
    // start position of the readable data
    private final int f;
    // position of the next entry to read
    private int j = 0;
    // field number of the entry last read
    private int k = -1;

    /**
     * Reads from the parcel's current position up to its data size, so the caller must have
     * positioned the parcel at the start of the entries.
     */
    b(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    private b(Parcel p, int start, int end, String prefix, ArrayMap<String, Method> firstMethodCache,
              ArrayMap<String, Method> secondMethodCache, ArrayMap<String, Class> classCache) {
        super(firstMethodCache, secondMethodCache, classCache);
        e = p;
        f = start;
        g = end;
        j = f;
        h = prefix;
    }

    // writes a byte array, or -1 for null
    @Override
    public void a(byte[] bytes) {
        if (bytes != null) {
            e.writeInt(bytes.length);
            e.writeByteArray(bytes);
        } else {
            e.writeInt(-1);
        }
    }

    // writes an int
    @Override
    public void c(int val) {
        e.writeInt(val);
    }

    // writes a string
    @Override
    public void a(String val) {
        e.writeString(val);
    }

    // writes a parcelable
    @Override
    public void a(Parcelable p) {
        e.writeParcelable(p, 0);
    }

    // writes a boolean as an int
    @Override
    public void a(boolean val) {
        e.writeInt(val ? 1 : 0);
    }

    // writes a char sequence
    @Override
    protected void a(CharSequence val) {
        TextUtils.writeToParcel(val, e, 0);
    }

    // closes the entry currently being written
    @Override
    public void a() {
        // A negative field number means no entry has been started yet, so there is nothing to
        // close.
        if (i >= 0) {
            // Jump to the place in the parcel where the size was written and write the difference
            // between there and here.
            int position = d.get(i);
            int position2 = e.dataPosition();
            // The size covers the placeholder, the field number and the payload, which is what the
            // read side adds to reach the next entry.
            int size = position2 - position;
            e.setDataPosition(position);
            e.writeInt(size);
            // Return to where we were.
            e.setDataPosition(position2);
        }
    }

    // creates a sub parcel over the current entry
    @Override
    protected VersionedParcelBase b() {
        // When no entry has been read yet the sub parcel runs to the end of this one; otherwise it
        // stops at the start of the next entry.
        return new b(e, e.dataPosition(),
                j == f ? g : j, h + "  ", firstMethodCache, secondMethodCache, classCache);
    }

    // starts writing a new entry with the given field number
    @Override
    public void b(int fieldNumber) {
        // Closing the previous entry first makes sure its size slot is filled before a new one
        // begins.
        a();
        i = fieldNumber;
        d.put(fieldNumber, e.dataPosition());
        // The zero is overwritten with the real size when the entry is closed.
        c(0); // We need some place holder to write the size.
        c(fieldNumber);
    }

    // reads a boolean
    @Override
    public boolean d() {
        return e.readInt() != 0;
    }

    // reads a byte array, or null
    @Override
    public byte[] e() {
        final int len = e.readInt();
        // A negative length is the null marker written by the byte array writer.
        if (len < 0) {
            return null;
        }
        final byte[] bytes = new byte[len];
        e.readByteArray(bytes);
        return bytes;
    }

    // reads a char sequence
    @Override
    protected CharSequence f() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(e);
    }

    // reads an int
    @Override
    public int g() {
        return e.readInt();
    }

    // reads a parcelable
    @Override
    public <T extends Parcelable> T h() {
        return (T) e.readParcelable(b.class.getClassLoader());
    }

    // reads a string
    @Override
    public String i() {
        return e.readString();
    }

    // moves to the entry with the given field number; returns whether it was found
    @Override
    public boolean a(int fieldNumber) {
        // Entries are scanned forward only; a field already passed cannot be found again without a
        // new instance.
        while (j < g) {
            if (k == fieldNumber) {
                return true;
            } else if (String.valueOf(k).compareTo(String.valueOf(
                    fieldNumber)) > 0) {
                return false;
            }
            e.setDataPosition(j);
            int size = e.readInt();
            k = e.readInt();
            // The size is measured from the entry's start, so adding it to the entry's start lands
            // on the next entry.
            j += size;
        }
        return k == fieldNumber;
    }

}
