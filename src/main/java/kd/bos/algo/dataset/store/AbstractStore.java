/*
 * Base store with counted closing: refer adds a holder, close removes one, and at zero or below
 * the store is marked closed and realClose runs. Reads check the closed flag; writes don't.
 * Iterator writes go one row at a time and drop the timeout.
 */
package kd.bos.algo.dataset.store;

import java.io.Serializable;
import java.util.Iterator;

import kd.bos.algo.AlgoException;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractStore implements Store, Serializable {

	protected RowMeta rowMeta;

	private int holders;

	private boolean closed;

	public AbstractStore(RowMeta rowMeta) {
		this.rowMeta = rowMeta;
	}

	@Override
	public Iterator<Row> getRowIterator() {
		checkClosed();
		return getRowIterator0();
	}

	protected abstract Iterator<Row> getRowIterator0();

	@Override
	public void write(Iterator<Row> iter) {
		while (iter.hasNext()) {
			write(iter.next());
		}
	}

	@Override
	public void write(Iterator<Row> iter, long timeoutEndTS) {
		write(iter);
	}

	public void refer(Object holder) {
		holders++;
	}

	/**
	 * Drops one holder; with none left the store is closed, and every later close calls
	 * realClose again.
	 */
	@Override
	public void close() {
		// With no refer the first close takes the count to -1 and closes; after two refers the
		// first close leaves 1 and the second closes.
		if (--holders <= 0) {
			closed = true;
			realClose();
		}
	}

	protected abstract void realClose();

	protected void checkClosed() {
		if (closed) {
			throw new AlgoException("Store is closed");
		}
	}

	@Override
	public boolean isCopyable() {
		return true;
	}

	@Override
	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public boolean isStandalone() {
		return false;
	}
}
