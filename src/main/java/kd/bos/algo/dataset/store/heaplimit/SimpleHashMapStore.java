/*
 * Plain HashMap serving as the HashMapStore.
 */
package kd.bos.algo.dataset.store.heaplimit;

import java.util.HashMap;

import kd.bos.algo.dataset.store.HashMapStore;

public class SimpleHashMapStore<K, V> extends HashMap<K, V> implements HashMapStore<K, V> {
}
