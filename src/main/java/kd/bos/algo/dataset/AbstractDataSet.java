/*
 * Base of a tree of datasets: each node keeps its input datasets, a row meta, an optional store
 * and timeout settings, and subclasses supply the iterator. Closing a node closes its store and,
 * unless detachInputs ran first, every input as well, so one close on the top releases the tree
 * beneath it.
 */
package kd.bos.algo.dataset;

import kd.bos.algo.AlgoException;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.store.Store;

public abstract class AbstractDataSet {

	protected String name;

	protected RowMeta rowMeta;

	protected Store store;

	// seconds, 0 = none
	protected int timeout;

	// ms, 0 = none
	protected long timeoutEndTS;

	private final AbstractDataSet[] inputs;

	private boolean detached;

	private boolean closed;

	public AbstractDataSet(String name, AbstractDataSet... inputs) {
		this.name = name;
		this.inputs = inputs;
	}

	public RowMeta getRowMeta() {
		return rowMeta;
	}

	public AbstractDataSet getInput(int index) {
		return inputs[index];
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTimeoutEndTS(long timeoutEndTS) {
		this.timeoutEndTS = timeoutEndTS;
	}

	public abstract RowMeta createTargetRowMeta();

	public abstract InnerRowIterator createIterator();

	/**
	 * Builds a new iterator on each call, so a dataset can be read more than once.
	 */
	public InnerRowIterator innerIterator() {
		return createIterator();
	}

	public boolean isEmpty() {
		// Builds a whole iterator just to test for a first row, so it may cost as much as the
		// subclass's iterator setup.
		return !innerIterator().hasNext();
	}

	protected void checkClosed() {
		if (closed) {
			throw new AlgoException("DataSet is closed: " + name);
		}
	}

	/**
	 * With close false the inputs stay open, but close will no longer reach them, so their owner
	 * must close them.
	 */
	protected void detachInputs(boolean close) {
		if (close) {
			for (AbstractDataSet input : inputs) {
				input.close();
			}
		}
		detached = true;
	}

	public void close() {
		// Set first, so any read through checkClosed fails from here on, even while the releases
		// below run.
		closed = true;
		if (store != null) {
			store.close();
		}
		if (!detached) {
			detachInputs(true);
		}
		realClose();
	}

	protected void realClose() {
	}
}
