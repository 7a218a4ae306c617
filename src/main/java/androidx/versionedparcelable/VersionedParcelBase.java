/*
 * Abstract base holding three lookup caches, two from strings to reflected methods and one from
 * strings to classes, which the constructor receives and keeps in final fields for subclasses. All
 * other members are abstract, so subclasses decide how every value is written, read and
 * positioned.
 */
package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of the versioned parcels: numbered fields that are written and read back by number.
 */
public abstract class VersionedParcelBase {
    // caches handed on to sub parcels
    protected final ArrayMap<String, Method> firstMethodCache;
    protected final ArrayMap<String, Method> secondMethodCache;
    protected final ArrayMap<String, Class> classCache;

    /**
     * Stores the three maps by reference without copying them, so every parcel built from the same
     * maps shares their entries; a null map is stored as it is.
     */
    public VersionedParcelBase(ArrayMap<String, Method> firstMethodCache,
                               ArrayMap<String, Method> secondMethodCache, ArrayMap<String, Class> classCache) {
        this.firstMethodCache = firstMethodCache;
        this.secondMethodCache = secondMethodCache;
        this.classCache = classCache;
    }

    public abstract void a(byte[] bytes);

    public abstract void c(int val);

    public abstract void a(String val);

    public abstract void a(Parcelable p);

    public abstract void a(boolean val);

    protected abstract void a(CharSequence val);

    public abstract void a();

    protected abstract VersionedParcelBase b();

    public abstract void b(int fieldNumber);

    public abstract boolean d();

    public abstract byte[] e();

    protected abstract CharSequence f();

    public abstract int g();

    public abstract <T extends Parcelable> T h();

    public abstract String i();

    public abstract boolean a(int fieldNumber);
}
