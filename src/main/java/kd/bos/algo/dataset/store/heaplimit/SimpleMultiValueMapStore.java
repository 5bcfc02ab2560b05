/*
 * HashMap of lists: add makes a key's list on first use and appends, so get gives values in add
 * order and null for unseen keys.
 */
package kd.bos.algo.dataset.store.heaplimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.bos.algo.dataset.store.MultiValueMapStore;

public class SimpleMultiValueMapStore<K, V> extends HashMap<K, List<V>> implements MultiValueMapStore<K, V> {

	@Override
	public void add(K key, V value) {
		computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}
}
