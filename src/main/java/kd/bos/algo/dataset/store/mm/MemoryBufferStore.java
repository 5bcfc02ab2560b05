/*
 * ListStore under the memory-managed name: copies rows on write and sorts by its comparator on
 * read.
 */
package kd.bos.algo.dataset.store.mm;

import java.util.Comparator;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.store.ListStore;

public class MemoryBufferStore extends ListStore {

	public MemoryBufferStore(RowMeta rowMeta, Comparator<Row> comparator) {
		super(rowMeta, comparator);
	}
}
