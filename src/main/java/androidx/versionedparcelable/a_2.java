package androidx.versionedparcelable;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of the versioned parcels: numbered fields that are written and read back by number.
 */
public abstract class a_2 {
    // caches handed on to sub parcels
    protected final ArrayMap<String, Method> a;
    protected final ArrayMap<String, Method> b;
    protected final ArrayMap<String, Class> c;

    public a_2(ArrayMap<String, Method> a, ArrayMap<String, Method> b, ArrayMap<String, Class> c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public abstract void a(byte[] bytes);

    public abstract void c(int val);

    public abstract void a(String val);

    public abstract void a(Parcelable p);

    public abstract void a(boolean val);

    protected abstract void a(CharSequence val);

    public abstract void a();

    protected abstract a_2 b();

    public abstract void b(int fieldNumber);

    public abstract boolean d();

    public abstract byte[] e();

    protected abstract CharSequence f();

    public abstract int g();

    public abstract <T extends Parcelable> T h();

    public abstract String i();

    public abstract boolean a(int fieldNumber);
}
