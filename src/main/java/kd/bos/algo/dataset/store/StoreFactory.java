/*
 * Chooses between two store implementations, one backed by MMFactory and one held on the heap. It
 * builds the stores that other data set operators buffer rows in: hash maps, multi-value maps,
 * back stores, merge-join and sort buffers, and order stores. Each public static method picks the
 * implementation on every call from the current thread's setting and delegates to the matching
 * protected method. Both implementations are created once when the class loads and are shared by
 * all threads.
 */
package kd.bos.algo.dataset.store;

import java.util.ArrayList;
import java.util.Comparator;

import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.config.AlgoConfiguration;
import kd.bos.algo.dataset.OrderItem;
import kd.bos.algo.dataset.store.heaplimit.HeapStoreFactory;
import kd.bos.algo.dataset.store.heaplimit.SequenceStore;
import kd.bos.algo.dataset.store.heaplimit.SimpleHashMapStore;
import kd.bos.algo.dataset.store.heaplimit.SimpleMultiValueMapStore;
import kd.bos.algo.dataset.store.heaplimit.TashaOrderStore;
import kd.bos.algo.dataset.store.mm.MMFactory;
import kd.bos.algo.dataset.store.mm.MMOrderStore;
import kd.bos.algo.datatype.NullType;
import kd.bos.algo.env.ThreadContext;

public abstract class StoreFactory {

	/**
	 * Shared heap-limited factory, returned whenever memory-managed stores are disabled.
	 */
	private static StoreFactory instanceHeapLimit = createStoreFactoryHeapLimit();

	protected abstract <K, V> HashMapStore<K, V> _createHashMapStore(int fieldCount);

	protected abstract <K, V> MultiValueMapStore<K, V> _createMultiValueMapStore(int fieldCount);

	protected abstract Store _createDataSetBackStore(RowMeta rowMeta);

	protected abstract Store _createMergeJoinBufferStore(RowMeta rowMeta);

	protected abstract SortableStore _createSortBufferStore(RowMeta rowMeta, Comparator<Row> comparator);

	protected abstract Store _createOrderStore(RowMeta rowMeta, OrderItem[] orderItems, String name);

	protected abstract Store _createStandaloneDataSetBackStore(RowMeta rowMeta);

	private static StoreFactory createStoreFactoryHeapLimit(){
		return new StoreFactoryHeapLimit();  
	}
	
	/**
	 * Shared memory-managed factory, returned when algo.mm.enable resolves to true.
	 */
	private static StoreFactory instanceMM = createStoreFactoryMM();
	
	private static StoreFactory createStoreFactoryMM() {
		return new StoreFactoryMM();
	}

	// thread property overrides the global configuration
	private static StoreFactory getInstance(){
		boolean mmEnable ;
		String v = ThreadContext.getCurrent().getProperty("algo.mm.enable");
		if(v!=null){
			mmEnable = Boolean.valueOf(v);
		}else{
			mmEnable = AlgoConfiguration.MM_ENABLE.getBoolean();
		}
		return mmEnable ? instanceMM : instanceHeapLimit;
	}
	
	public static <K, V> HashMapStore<K, V> createHashMapStore(int fieldCount) {
		return getInstance()._createHashMapStore(fieldCount);
	}

	public static <K, V> MultiValueMapStore<K, V> createMultiValueMapStore(int fieldCount) {
		return getInstance()._createMultiValueMapStore(fieldCount);
	}

	public static Store createDataSetBackStore(RowMeta rowMeta) {  
		return getInstance()._createDataSetBackStore(rowMeta); 
	}
	
	public static Store createStandaloneDataSetBackStore(RowMeta rowMeta) {
		return getInstance()._createStandaloneDataSetBackStore(rowMeta);  
	}
	
	public static Store createMergeJoinBufferStore(RowMeta rowMeta) {
		return getInstance()._createMergeJoinBufferStore(rowMeta); 
	}

	public static SortableStore createSortBufferStore(RowMeta rowMeta, Comparator<Row> comparator) {
		return getInstance()._createSortBufferStore(rowMeta, comparator);  
	}

	/**
	 * dataSetName is passed on, but only the memory-managed order store uses it.
	 */
	public static Store createOrderStore(RowMeta rowMeta, OrderItem[] orderItems, String dataSetName) {
		return getInstance()._createOrderStore(rowMeta, orderItems, dataSetName);
	}

	
	
	
	
	/**
	 * Memory-managed variant, in which data set back stores and merge-join buffers both come from
	 * the same createBackStore call.
	 */
	static class StoreFactoryMM extends StoreFactory{

		@Override
		protected <K, V> HashMapStore<K, V> _createHashMapStore(int fieldCount) {
			return MMFactory.getMemAllocator().allocateHashMapStore(fieldCount);
		}

		@Override
		protected <K, V> MultiValueMapStore<K, V> _createMultiValueMapStore(int fieldCount) {
			return MMFactory.getMemAllocator().allocateMultiValueMapStore(fieldCount);
		}

		@Override
		protected Store _createDataSetBackStore(RowMeta rowMeta) {
			return MMFactory.createBackStore(rowMeta);
		}
		
		@Override
		protected Store _createStandaloneDataSetBackStore(RowMeta rowMeta) {
			return MMFactory.createStandaloneBackStore(rowMeta);
		}

		@Override
		protected Store _createMergeJoinBufferStore(RowMeta rowMeta) {
			return MMFactory.createBackStore(rowMeta);
		}

		@Override
		protected SortableStore _createSortBufferStore(RowMeta rowMeta, Comparator<Row> comparator) {
			return MMFactory.createMemeryBufferStore(rowMeta, comparator);
		}

		@Override
		protected Store _createOrderStore(RowMeta rowMeta, OrderItem[] orderItems, String name) {
			// Keeps only the order items whose field, looked up by expr, is not NullType. For
			// items on a NullType field a and a non-null field b, only b orders the store.
			ArrayList<OrderItem> notNullOrderItems = new ArrayList<>();
			for (int i = 0; i < orderItems.length; i++) {
				DataType dataType = rowMeta.getField(orderItems[i].expr).getDataType();
				if (!(dataType instanceof NullType)) {
					notNullOrderItems.add(orderItems[i]);
				}
			}
			// When every item is dropped, or none were given, the result is a plain back store
			// built without any order items.
			if (notNullOrderItems.size() > 0) {
				orderItems = notNullOrderItems.toArray(new OrderItem[notNullOrderItems.size()]);
				return new StoreCopyWrapper(new MMOrderStore(rowMeta, orderItems,name));
			} else {
				return MMFactory.createBackStore(rowMeta);
			}
		}

		
		
	}
	
	
	
	
	/**
	 * Heap variant; its map stores ignore fieldCount, and its order stores do not use the name
	 * argument.
	 */
	static class StoreFactoryHeapLimit extends StoreFactory{

		@Override
		protected <K, V> HashMapStore<K, V> _createHashMapStore(int fieldCount) {
			return new SimpleHashMapStore<K,V>();
		}

		@Override
		protected <K, V> MultiValueMapStore<K, V> _createMultiValueMapStore(int fieldCount) {
			return new SimpleMultiValueMapStore<K,V>();
		}

		@Override
		public Store _createDataSetBackStore(RowMeta rowMeta) {
			return new SequenceStore(rowMeta);
		}
		
		@Override
		protected Store _createStandaloneDataSetBackStore(RowMeta rowMeta) {
			// Same store type as the ordinary back store, differing only by the true flag passed
			// to SequenceStore.
			return new SequenceStore(rowMeta, true);
		}

		@Override
		public Store _createMergeJoinBufferStore(RowMeta rowMeta) {
			// Wraps a heap merge-join store from HeapStoreFactory in a SequenceStore created with
			// the flag false.
			return new SequenceStore(rowMeta, HeapStoreFactory.createHeapMergeJoinStore(), false);
		}
		
		@Override
		protected SortableStore _createSortBufferStore(RowMeta rowMeta, Comparator<Row> comparator) {
			return new ListStore(rowMeta, comparator);
		}

		@Override
		public Store _createOrderStore(RowMeta rowMeta, OrderItem[] orderItems, String name) {
			ArrayList<OrderItem> notNullOrderItems = new ArrayList<>();
			for (int i = 0; i < orderItems.length; i++) {
				DataType dataType = rowMeta.getField(orderItems[i].expr).getDataType();
				if (!(dataType instanceof NullType)) {
					notNullOrderItems.add(orderItems[i]);
				}
			}
			if (notNullOrderItems.size() > 0) {
				orderItems = notNullOrderItems.toArray(new OrderItem[notNullOrderItems.size()]);
				// Sorted rows come from a TashaOrderStore wrapped in StoreCopyWrapper, mirroring
				// the memory-managed variant.
				return new StoreCopyWrapper(new TashaOrderStore(rowMeta, orderItems));
			} else {
				return new SequenceStore(rowMeta);
			}
		}
		
	}
	
	
	
	
}
