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
    private int currentField = -1;
    // end position of the readable data
    private final int end;
    // prefix handed on to sub parcels
    private final String prefix;
    // start position of each written entry, by field number
    private final SparseIntArray fieldStarts = new SparseIntArray();
    private final Parcel parcel;
    // start position of the readable data
    private final int start;
    // position of the next entry to read
    private int nextRead = 0;
    // field number of the entry last read
    private int lastReadField = -1;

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
        parcel = p;
        this.start = start;
        this.end = end;
        nextRead = this.start;
        this.prefix = prefix;
    }

    // writes a byte array, or -1 for null
    @Override
    public void a(byte[] bytes) {
        if (bytes != null) {
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        } else {
            parcel.writeInt(-1);
        }
    }

    // writes an int
    @Override
    public void c(int val) {
        parcel.writeInt(val);
    }

    // writes a string
    @Override
    public void a(String val) {
        parcel.writeString(val);
    }

    // writes a parcelable
    @Override
    public void a(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    // writes a boolean as an int
    @Override
    public void a(boolean val) {
        parcel.writeInt(val ? 1 : 0);
    }

    // writes a char sequence
    @Override
    protected void a(CharSequence val) {
        TextUtils.writeToParcel(val, parcel, 0);
    }

    // closes the entry currently being written
    @Override
    public void a() {
        // A negative field number means no entry has been started yet, so there is nothing to
        // close.
        if (currentField >= 0) {
            // Jump to the place in the parcel where the size was written and write the difference
            // between there and here.
            int position = fieldStarts.get(currentField);
            int position2 = parcel.dataPosition();
            // The size covers the placeholder, the field number and the payload, which is what the
            // read side adds to reach the next entry.
            int size = position2 - position;
            parcel.setDataPosition(position);
            parcel.writeInt(size);
            // Return to where we were.
            parcel.setDataPosition(position2);
        }
    }

    // creates a sub parcel over the current entry
    @Override
    protected VersionedParcelBase b() {
        // When no entry has been read yet the sub parcel runs to the end of this one; otherwise it
        // stops at the start of the next entry.
        return new b(parcel, parcel.dataPosition(),
                nextRead == start ? end : nextRead, prefix + "  ", firstMethodCache, secondMethodCache,
                classCache);
    }

    // starts writing a new entry with the given field number
    @Override
    public void b(int fieldNumber) {
        // Closing the previous entry first makes sure its size slot is filled before a new one
        // begins.
        a();
        currentField = fieldNumber;
        fieldStarts.put(fieldNumber, parcel.dataPosition());
        // The zero is overwritten with the real size when the entry is closed.
        c(0); // We need some place holder to write the size.
        c(fieldNumber);
    }

    // reads a boolean
    @Override
    public boolean d() {
        return parcel.readInt() != 0;
    }

    // reads a byte array, or null
    @Override
    public byte[] e() {
        final int len = parcel.readInt();
        // A negative length is the null marker written by the byte array writer.
        if (len < 0) {
            return null;
        }
        final byte[] bytes = new byte[len];
        parcel.readByteArray(bytes);
        return bytes;
    }

    // reads a char sequence
    @Override
    protected CharSequence f() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    // reads an int
    @Override
    public int g() {
        return parcel.readInt();
    }

    // reads a parcelable
    @Override
    public <T extends Parcelable> T h() {
        return (T) parcel.readParcelable(b.class.getClassLoader());
    }

    // reads a string
    @Override
    public String i() {
        return parcel.readString();
    }

    // moves to the entry with the given field number; returns whether it was found
    @Override
    public boolean a(int fieldNumber) {
        // Entries are scanned forward only; a field already passed cannot be found again without a
        // new instance.
        while (nextRead < end) {
            if (lastReadField == fieldNumber) {
                return true;
            } else if (String.valueOf(lastReadField).compareTo(String.valueOf(
                    fieldNumber)) > 0) {
                return false;
            }
            parcel.setDataPosition(nextRead);
            int size = parcel.readInt();
            lastReadField = parcel.readInt();
            // The size is measured from the entry's start, so adding it to the entry's start lands
            // on the next entry.
            nextRead += size;
        }
        return lastReadField == fieldNumber;
    }

}
