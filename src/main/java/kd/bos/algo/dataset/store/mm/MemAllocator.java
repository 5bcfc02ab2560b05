/*
 * Each call returns a new, empty SimpleHashMapStore or SimpleMultiValueMapStore, so no map is
 * shared between callers.
 */
package kd.bos.algo.dataset.store.mm;

import kd.bos.algo.dataset.store.HashMapStore;
import kd.bos.algo.dataset.store.MultiValueMapStore;
import kd.bos.algo.dataset.store.heaplimit.SimpleHashMapStore;
import kd.bos.algo.dataset.store.heaplimit.SimpleMultiValueMapStore;

public class MemAllocator {

	public <K, V> HashMapStore<K, V> allocateHashMapStore(int fieldCount) {
		return new SimpleHashMapStore<>();
	}

	public <K, V> MultiValueMapStore<K, V> allocateMultiValueMapStore(int fieldCount) {
		return new SimpleMultiValueMapStore<>();
	}
}
