package kd.bos.algo.dataset;

import java.util.Iterator;

import kd.bos.algo.Row;
import kd.bos.algo.dataset.store.Store;

/**
 * Passes the rows on and closes the store once they are used up.
 */
public class AutoCloseIterator implements Iterator<Row> {

	private Store store;

	private final Iterator<Row> iter;

	public AutoCloseIterator(Store store, Iterator<Row> iter) {
		this.store = store;
		this.iter = iter;
	}

	@Override
	public boolean hasNext() {
		boolean hasNext = iter.hasNext();
		if (!hasNext && store != null) {
			store.close();
			store = null;
		}
		return hasNext;
	}

	@Override
	public Row next() {
		return iter.next();
	}
}
