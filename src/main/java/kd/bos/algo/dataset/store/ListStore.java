/*
 * Heap store over a list that subclasses may replace; closing clears the list.
 */
package kd.bos.algo.dataset.store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;

/**
 * Keeps a copy of each row written; a read sorts them when there is a comparator.
 */
public class ListStore extends AbstractStore implements SortableStore {

	protected List<Row> rows = new ArrayList<>();

	private final Comparator<Row> comparator;

	public ListStore(RowMeta rowMeta, Comparator<Row> comparator) {
		super(rowMeta);
		this.comparator = comparator;
	}

	@Override
	public void write(Row row) {
		// The copy matters because callers may refill one row object for each record; storing that
		// object would leave every entry equal to the last row.
		rows.add(new SettableArrayRow(row));
	}

	@Override
	protected Iterator<Row> getRowIterator0() {
		if (comparator != null) {
			// Sorts the stored list in place on each read; List.sort is stable, so equal rows keep
			// their write order.
			rows.sort(comparator);
		}
		return rows.iterator();
	}

	@Override
	public int size() {
		return rows.size();
	}

	@Override
	protected void realClose() {
		rows.clear();
	}
}
