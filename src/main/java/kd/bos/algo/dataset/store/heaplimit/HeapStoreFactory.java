package kd.bos.algo.dataset.store.heaplimit;

import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.Row;

public class HeapStoreFactory {

	/**
	 * A merge-join buffer is filled and emptied again and again, so it is a linked list.
	 */
	public static List<Row> createHeapMergeJoinStore() {
		return new LinkedList<>();
	}
}
