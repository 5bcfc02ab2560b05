/*
 * Store holding several values per key; get returns that key's list.
 */
package kd.bos.algo.dataset.store;

import java.util.List;

public interface MultiValueMapStore<K, V> {

	void add(K key, V value);

	List<V> get(Object key);
}
