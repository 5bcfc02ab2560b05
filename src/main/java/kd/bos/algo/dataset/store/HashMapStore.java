/*
 * Marks a Map as a store type; MemAllocator hands this type out.
 */
package kd.bos.algo.dataset.store;

import java.util.Map;

public interface HashMapStore<K, V> extends Map<K, V> {
}
