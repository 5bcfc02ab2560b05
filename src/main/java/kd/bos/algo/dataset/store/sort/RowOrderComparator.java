/*
 * Field indexes are found once in the constructor, so an unknown field fails there with
 * AlgoException.
 */
package kd.bos.algo.dataset.store.sort;

import java.util.Comparator;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.OrderItem;

/**
 * Compares the order items' fields in turn; null is the smallest, reversed where desc.
 */
public class RowOrderComparator implements Comparator<Row> {

	private final int[] indexes;

	private final OrderItem[] orderItems;

	public RowOrderComparator(RowMeta rowMeta, OrderItem[] orderItems) {
		this.orderItems = orderItems;
		indexes = new int[orderItems.length];
		for (int i = 0; i < orderItems.length; i++) {
			indexes[i] = rowMeta.getFieldIndex(orderItems[i].expr);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(Row r1, Row r2) {
		for (int i = 0; i < indexes.length; i++) {
			Object a = r1.get(indexes[i]), b = r2.get(indexes[i]);
			// E.g. name ascending, age descending: for (amy,25) against (amy,52) the names tie, 25
			// against 52 gives -1, and the flip to 1 puts 52 first; under desc null moves to the
			// end. Non-null values must be Comparable with each other.
			int c = a == b ? 0 : a == null ? -1 : b == null ? 1 : ((Comparable) a).compareTo(b);
			if (c != 0) {
				return orderItems[i].desc ? -c : c;
			}
		}
		return 0;
	}
}
