/*
 * Sorting store over a TashaSortMerger, built on the first write with buffer settings read from
 * AlgoConfiguration at that moment. Every write form goes through the timeout form, and a single
 * row goes in as a one-element iterator. A read first flushes the merger's pending buffer, then
 * merges.
 */
package kd.bos.algo.dataset.store.heaplimit;

import java.util.Collections;
import java.util.Iterator;

import kd.bos.algo.AlgoException;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.config.AlgoConfiguration;
import kd.bos.algo.dataset.OrderItem;
import kd.bos.algo.dataset.store.AbstractStore;
import kd.bos.algo.dataset.store.sort.TashaSortMerger;

public class TashaOrderStore extends AbstractStore {

	private final OrderItem[] orderItems;

	private TashaSortMerger merger;

	public TashaOrderStore(RowMeta rowMeta, OrderItem[] orderItems) {
		super(rowMeta);
		this.orderItems = orderItems;
	}

	@Override
	public void write(Row row) {
		write(Collections.singletonList(row).iterator());
	}

	@Override
	public void write(Iterator<Row> iter) {
		write(iter, 0);
	}

	@Override
	public void write(Iterator<Row> iter, long timeoutEndTS) {
		// Only the first write's timeout is used; later writes reuse this merger.
		if (merger == null) {
			merger = new TashaSortMerger(rowMeta, orderItems, AlgoConfiguration.SORTMERGE_BUFFER_NUMBER.getInt(),
					AlgoConfiguration.SORTMERGE_BUFFER_SIZE.getInt(), timeoutEndTS);
		}
		merger.writeInput(iter);
	}

	@Override
	protected Iterator<Row> getRowIterator0() {
		// With nothing written, reads are empty and size is 0.
		if (merger == null) {
			return Collections.emptyIterator();
		}
		// Needed before merging, since rows still buffered belong to no run; a repeat call with an
		// empty buffer does nothing.
		merger.writeEof();
		try {
			return merger.getIterator();
		} catch (InterruptedException e) {
			throw new AlgoException(e);
		}
	}

	@Override
	public int size() {
		return merger == null ? 0 : merger.getRowCount();
	}

	@Override
	protected void realClose() {
		if (merger != null) {
			merger.close();
		}
	}
}
