/*
 * Row store contract: write rows, read them back through an iterator, report the count and close,
 * plus copyable and standalone flags.
 */
package kd.bos.algo.dataset.store;

import java.util.Iterator;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public interface Store {

	Iterator<Row> getRowIterator();

	void write(Row row);

	void write(Iterator<Row> iter);

	void write(Iterator<Row> iter, long timeoutEndTS);

	int size();

	void close();

	boolean isCopyable();

	RowMeta getRowMeta();

	boolean isStandalone();
}
