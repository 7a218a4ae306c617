package a.b;

import androidx.collection.ArrayMap;

/**
 * A map, kept as a cache by the versioned parcels, that hands on to {@link ArrayMap}.
 */
public class a_2<K, V> extends ArrayMap<K, V> {
}
