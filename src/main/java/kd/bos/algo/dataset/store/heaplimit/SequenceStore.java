/*
 * List store with no comparator, so reads keep write order; it adds only the standalone flag.
 */
package kd.bos.algo.dataset.store.heaplimit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.store.ListStore;

public class SequenceStore extends ListStore {

	private final boolean standalone;

	public SequenceStore(RowMeta rowMeta) {
		this(rowMeta, false);
	}

	public SequenceStore(RowMeta rowMeta, boolean standalone) {
		this(rowMeta, new ArrayList<>(), standalone);
	}

	/**
	 * The given list becomes the backing list: writes append to it and close clears it.
	 */
	public SequenceStore(RowMeta rowMeta, List<Row> rows, boolean standalone) {
		super(rowMeta, null);
		this.rows = rows;
		this.standalone = standalone;
	}

	@Override
	public boolean isStandalone() {
		return standalone;
	}
}
