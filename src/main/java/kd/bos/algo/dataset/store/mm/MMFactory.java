/*
 * Static factory for memory-managed stores: one shared MemAllocator, SequenceStores plain or
 * standalone for dataset back stores, and MemoryBufferStores for sort buffers.
 */
package kd.bos.algo.dataset.store.mm;

import java.util.Comparator;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.store.heaplimit.SequenceStore;

public class MMFactory {

	private static final MemAllocator memAllocator = new MemAllocator();

	public static MemAllocator getMemAllocator() {
		return memAllocator;
	}

	public static SequenceStore createBackStore(RowMeta rowMeta) {
		return new SequenceStore(rowMeta);
	}

	public static SequenceStore createStandaloneBackStore(RowMeta rowMeta) {
		return new SequenceStore(rowMeta, true);
	}

	public static MemoryBufferStore createMemeryBufferStore(RowMeta rowMeta, Comparator<Row> comparator) {
		return new MemoryBufferStore(rowMeta, comparator);
	}
}
