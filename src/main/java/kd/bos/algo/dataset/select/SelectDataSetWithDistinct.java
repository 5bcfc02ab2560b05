/*
 * Evaluates a list of aliased expressions over each input row and returns only distinct result
 * rows. Every input row is first written to an order store sorted on the input fields the
 * expressions read. The iterator then computes each output row and skips it when it equals the
 * last row it emitted. The constructor builds the output row meta and, as side effects, the order
 * items and compiled calcs that the iterator later relies on.
 */
package kd.bos.algo.dataset.select;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.algo.dataset.InnerRowIterator;
import kd.bos.algo.dataset.OrderItem;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.algo.dataset.store.Store;
import kd.bos.algo.dataset.store.StoreFactory;
import kd.bos.algo.sql.tree.Alias;
import kd.bos.algo.sql.tree.calc.Calc;
import kd.bos.algo.sql.tree.calc.CompileContext;
import kd.bos.algo.util.ArrayKey;

public class SelectDataSetWithDistinct extends AbstractDataSet {

	private Alias[] exprs;

	/**
	 * When true, each calc also receives the previously computed output row through preRow.
	 */
	private boolean hasPreRowExpr;

	private Calc[] calcs;

	private SettableArrayRow cacheRow;

	private OrderItem[] orderItems;

	private Store orderStore;

	public SelectDataSetWithDistinct(AbstractDataSet dataSet, Alias[] exprs, boolean hasPreRowExpr) {
		super("Select", dataSet);
		this.exprs = exprs;
		this.hasPreRowExpr = hasPreRowExpr;
		this.rowMeta = createTargetRowMeta();
	}

	/**
	 * Besides returning the output layout, this fills orderItems and calcs, compiling each
	 * expression against both the input layout and the output layout.
	 */
	private RowMeta buildRowMeta() {
		AbstractDataSet dataSet = getInput(0);
		RowMeta rowMeta = dataSet.getRowMeta();
		Field[] targetFields = new Field[exprs.length];
		// One order item per input field that an expression reads, so equal output rows are adjacent.
		List<OrderItem> items = new ArrayList<>();
		for (int i = 0; i < exprs.length; i++) {
			DataType dataType = exprs[i].getDataType();
			targetFields[i] = new Field(exprs[i].getAlias(), dataType);
			if (exprs[i].getInputField() != null) {
				items.add(new OrderItem(exprs[i].getInputField()));
			}
		}
		orderItems = items.toArray(new OrderItem[0]);
		checkDuplicateName(targetFields);
		RowMeta result = new RowMeta(targetFields);
		CompileContext cc = new CompileContext(rowMeta, result);
		calcs = new Calc[exprs.length];
		for (int i = 0; i < exprs.length; i++) {
			calcs[i] = exprs[i].compile(cc);
		}
		return result;
	}


	/**
	 * Aliases "a", "b", "a" fail on the third field with "Duplicated field: a".
	 */
	private void checkDuplicateName(Field[] targetFields) {
		HashSet<String> set = new HashSet<>();
		for (int i = 0; i < targetFields.length; i++) {
			if (!set.add(targetFields[i].getAlias())) {
				throw new AlgoException("Duplicated field: " + targetFields[i].getAlias());
			}
		}
	}

	@Override
	public final RowMeta createTargetRowMeta() {
		return buildRowMeta();
	}

	@Override
	public InnerRowIterator createIterator() {
		// Each call drains the input into a new order store and detaches the inputs, and creates
		// the shared output row buffer before iteration starts.
		checkClosed();
		AbstractDataSet dataSet = getInput(0);
		this.orderStore = StoreFactory.createOrderStore(dataSet.getRowMeta(), orderItems, name);
		this.orderStore.write(dataSet.innerIterator(), timeoutEndTS);
		detachInputs(false);
		cacheRow = new SettableArrayRow(rowMeta);
		return new MyIter(orderStore.getRowIterator());
	}

	class MyIter extends InnerRowIterator {
		private Iterator<Row> iter;
		private Row nextRow;
		private boolean hasNexted = false;
		private boolean eof = false;
		private ArrayKey lastKey;
		final SettableArrayRow preRow = new SettableArrayRow(rowMeta);

		public MyIter(Iterator<Row> iter) {
			this.iter = iter;
		}

		@Override
		public boolean _hasNext() {
			// doNext runs at most once per _next, so repeated _hasNext calls do not advance the
			// input.
			if (!hasNexted) {
				doNext();
			}
			return !eof;
		}

		@Override
		public Row _next() {
			hasNexted = false;
			return nextRow;
		}
		
		/**
		 * Copies the current field values into a new array, so lastKey keeps the previous row's
		 * values even after cacheRow is overwritten.
		 */
		private ArrayKey toKey(Row row){
			Object[] keys = new Object[rowMeta.getFieldCount()];
			for(int i=0;i<keys.length;i++){
				keys[i] = row.get(i);
			}
			return new ArrayKey(keys);
		}
		
		
		private void doNext(){
			hasNexted = true;
			if(eof){
				return;
			}
			while(true){
				if(!iter.hasNext()){
					eof = true;
					return;
				}
				// result is always the shared cacheRow, so an emitted row's values are overwritten
				// by the next doNext. preRow is copied from it right after computing, whether or
				// not the row is then skipped as a duplicate.
				Row result = convertRow(cacheRow, calcs, iter.next(), hasPreRowExpr ? preRow : null);
				if (hasPreRowExpr) {
					for (int i = 0; i < cacheRow.size(); i++) {
						preRow.setValue(i, cacheRow.get(i));
					}
				}
				if(result==null){
					continue;
				}
				// rows arrive sorted, so duplicates are adjacent
				ArrayKey arrayKey = toKey(result);
				if(arrayKey.equals(lastKey)){
					continue;
				}
				lastKey = arrayKey;
				this.nextRow = result;
				break;
			}
		}
	}

	@Override
	public void realClose() {
		if (orderStore != null) {
			orderStore.close();
		}
	}

	private Row convertRow(SettableArrayRow row, Calc[] calcs, Row innerRow, Row preRow) {
		for (int i = 0; i < calcs.length; i++) {
			row.setValue(i, calcs[i].execute(innerRow, preRow));
		}
		return row;
	}

}
