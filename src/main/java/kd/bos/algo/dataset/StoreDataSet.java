/*
 * Leaf dataset over a store; setting the inherited store field makes closing this dataset close
 * that store.
 */
package kd.bos.algo.dataset;

import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.store.Store;

public class StoreDataSet extends AbstractDataSet {

	public StoreDataSet(Store store) {
		super("Store");
		this.store = store;
		this.rowMeta = store.getRowMeta();
	}

	@Override
	public RowMeta createTargetRowMeta() {
		return rowMeta;
	}

	@Override
	public InnerRowIterator createIterator() {
		// A closed dataset throws here.
		checkClosed();
		return InnerRowIterator.wrapper(store.getRowIterator());
	}
}
