package kd.bos.algo.dataset.store;

import java.util.Iterator;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.InnerRowIterator;
import kd.bos.algo.dataset.SettableArrayRow;

/**
 * Passes every call on; while the store is copyable, the rows read are copies, so a caller that
 * changes one leaves the store's own as it was.
 */
public class StoreCopyWrapper implements Store {

	private final Store store;

	public StoreCopyWrapper(Store store) {
		this.store = store;
	}

	@Override
	public Iterator<Row> getRowIterator() {
		Iterator<Row> iter = store.getRowIterator();
		if (!store.isCopyable()) {
			return iter;
		}
		return new InnerRowIterator() {
			@Override
			public boolean _hasNext() {
				return iter.hasNext();
			}

			@Override
			public Row _next() {
				return new SettableArrayRow(iter.next());
			}
		};
	}

	@Override
	public void write(Row row) {
		store.write(row);
	}

	@Override
	public void write(Iterator<Row> iter) {
		store.write(iter);
	}

	@Override
	public void write(Iterator<Row> iter, long timeoutEndTS) {
		store.write(iter, timeoutEndTS);
	}

	@Override
	public int size() {
		return store.size();
	}

	@Override
	public void close() {
		store.close();
	}

	@Override
	public boolean isCopyable() {
		return store.isCopyable();
	}

	@Override
	public RowMeta getRowMeta() {
		return store.getRowMeta();
	}

	@Override
	public boolean isStandalone() {
		return store.isStandalone();
	}
}
