/*
 * Per-thread holder of string properties and of stores to close; getCurrent makes one on first use
 * in each thread.
 */
package kd.bos.algo.env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.store.Store;

public class ThreadContext {

	private static final ThreadLocal<ThreadContext> current = ThreadLocal.withInitial(ThreadContext::new);

	private final Map<String, String> properties = new HashMap<>();

	private final List<Store> stores = new ArrayList<>();

	public static ThreadContext getCurrent() {
		return current.get();
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void addStore(Store store) {
		stores.add(store);
	}

	public void removeStore(Store store) {
		stores.remove(store);
	}

	public void close() {
		// Goes over a copy so the list may change while stores close.
		for (Store store : new ArrayList<>(stores)) {
			store.close();
		}
		// The next getCurrent in this thread starts empty, with its properties gone.
		current.remove();
	}
}
