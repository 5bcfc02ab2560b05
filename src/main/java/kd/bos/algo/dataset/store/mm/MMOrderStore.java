/*
 * Keeps rows in sorted order for later reading. Writes fill an in-memory buffer ordered by
 * orderItems up to the configured buffer size. When input overflows it, the buffered rows and
 * every later row go to a TashaSortMerger instead. Reading or asking for the size ends merger
 * input with one EOF, so all writes must come first. The time from the first write to the first
 * read is reported once when the data is large enough.
 */
package kd.bos.algo.dataset.store.mm;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.AlgoException;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.config.AlgoConfiguration;
import kd.bos.algo.dataset.AutoCloseIterator;
import kd.bos.algo.dataset.OrderItem;
import kd.bos.algo.dataset.store.AbstractStore;
import kd.bos.algo.dataset.store.sort.RowOrderComparator;
import kd.bos.algo.dataset.store.sort.TashaSortMerger;
import kd.bos.algo.env.ThreadContext;
import kd.bos.algo.util.AlgoUtil;

public class MMOrderStore extends AbstractStore {
	private static final long serialVersionUID = 5437528116901485019L;

	private final OrderItem[] orderItems;
	/**
	 * Holds all rows until the first overflow; its rows are handed to the merger after that.
	 */
	private MemoryBufferStore heapStore;
	private TashaSortMerger merger;
	private boolean closed;
	/**
	 * Set once the merger has been sent EOF, so EOF is never sent twice.
	 */
	private boolean hasMergeEof;

	private String name;

	private final int heapMaxRows;
	private int heapSize;

	private volatile long writeStartNanos = 0L;

	/**
	 * Registers with the thread context so the store can be removed from it in realClose.
	 */
	public MMOrderStore(RowMeta rowMeta, OrderItem[] orderItems, String name) {
		super(rowMeta);
		this.orderItems = orderItems;
		this.name = name;
		ThreadContext.getCurrent().addStore(this);

		heapMaxRows = AlgoConfiguration.SORTMERGE_BUFFER_SIZE.getInt();
		heapStore = MMFactory.createMemeryBufferStore(rowMeta, new RowOrderComparator(rowMeta, orderItems));
		refer(this);
	}

	@Override
	public Iterator<Row> getRowIterator0() {
		// No merger means every row fit in the buffer, which already yields them in order.
		if (merger == null) {
			Iterator<Row> rowIterator = heapStore.getRowIterator();
			reportSpillMetrics(heapSize);
			return rowIterator;
		}
		try {
			ensureMergeEof();
			Iterator<Row> iter = merger.getIterator();
			reportSpillMetrics(size());
			return new AutoCloseIterator(this, iter);
		} catch (InterruptedException e) {
			throw new AlgoException(e);
		}
	}

	@Override
	public void write(Iterator<Row> iter) {
		write(iter, -1);
	}

	@Override
	public void write(Iterator<Row> iter, long timeoutEndTS) {
		if(writeStartNanos == 0) {
			writeStartNanos = System.nanoTime();
		}
		if (merger != null) {
			merger.writeInput(iter);
			return;
		}
		// With heapMaxRows 3 and 5 incoming rows, 3 are buffered, then the buffer and the
		// remaining 2 rows go to the merger.
		while (heapSize < heapMaxRows && iter.hasNext()) {
			heapStore.write(iter.next());
			heapSize++;
		}
		if (iter.hasNext()) {
			writeToMerger(rowMeta, heapStore.getRowIterator(), timeoutEndTS);
			// The buffer is closed only after its rows have been passed to the merger.
			heapStore.close();
			writeToMerger(rowMeta, iter, timeoutEndTS);
		}
	}

	@Override
	public void write(Row row) {
		throw new UnsupportedOperationException();
	}

	private void writeToMerger(RowMeta rowMeta, Iterator<Row> iter, long timeoutEndTS) {
		try {
			if (merger == null) {
				// The merger is created on the first overflow, using the deadline of the write
				// that caused it.
				merger = new TashaSortMerger(rowMeta, orderItems, AlgoConfiguration.SORTMERGE_BUFFER_NUMBER.getInt(),
						AlgoConfiguration.SORTMERGE_BUFFER_SIZE.getInt(), timeoutEndTS);
			}
			merger.writeInput(iter);
		} catch (Exception e) {
			throw new AlgoException(e);
		}
	}

	@Override
	public void realClose() {
		// The flag makes repeated closes do nothing.
		if (!closed) {
			ThreadContext.getCurrent().removeStore(this);
			closed = true;
			if (heapStore != null) {
				heapStore.close();
			}
			if (merger != null) {
				merger.close();
			}
		}
	}

	@Override
	public boolean isCopyable() {
		return merger == null;
	}

	@Override
	public RowMeta getRowMeta() {
		return rowMeta;
	}

	@Override
	public int size() {
		checkClosed();
		if (merger == null) {
			return heapSize;
		}
		// Counting spilled rows ends merger input, just as reading does.
		ensureMergeEof();
		return merger.getRowCount();
	}

	@Override
	public boolean isStandalone() {
		return false;
	}

	private void ensureMergeEof() {
		if (!hasMergeEof) {
			merger.writeEof();
			hasMergeEof = true;
		}
	}

	private void reportSpillMetrics(int rowCount) {
		// Clearing writeStartNanos below means only the first read after writing reports.
		if (writeStartNanos > 0) {
			final long costMs = (System.nanoTime() - writeStartNanos) / (1000000L);
			final long cellCount = (long) rowCount * rowMeta.getFieldCount();
			writeStartNanos = 0L;
			// For example, 1000 rows of 20 fields give 20000 cells; below the limit nothing is
			// sent.
			if (cellCount < AlgoConfiguration.MM_LIMIT_THREADMAXCELLS.getInt()){
				return;
			}
			final Map<String,String> labels = new HashMap<>();
			labels.put("dataSetName", this.name != null ? this.name : "");
			labels.put("rowCount", String.valueOf(rowCount));
			labels.put("cellCount", String.valueOf(cellCount));

			try {
				// Called by reflection; any failure is discarded so reporting never breaks a read.
				Class<?> clazz = Class.forName("kd.bos.government.observe.ObserveReporter");
				Method method = clazz.getMethod("record", String.class, String.class, String.class, Date.class, Map.class, long.class, long.class);
				method.invoke(null, "bos", "algo", "bos_corelib_algo_store", null, labels, cellCount, costMs);
			}
			catch (Exception e) {
				// ignore
				AlgoUtil.discard(e);
			}
		}
	}
}
