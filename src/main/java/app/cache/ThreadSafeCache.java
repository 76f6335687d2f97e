/*
 * Keeps key-to-drawable pairs in a HashMap whose every read and write locks on the cache instance.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class ThreadSafeCache<KeyType, DrawableType> {

    private Map<KeyType, DrawableType> entries = new HashMap<>();

    public synchronized boolean contains(KeyType key) {
        return entries.containsKey(key);
    }

    public synchronized DrawableType get(KeyType key) {
        // Returns null both for a missing key and for a key stored with null.
        return entries.get(key);
    }

    public synchronized void put(KeyType key, DrawableType drawable) {
        entries.put(key, drawable);
    }

}
