/*
 * Sorts the rows of its single child data set by a list of order items, keeping the child's row
 * layout unchanged. The first request for rows or for emptiness writes every input row into an
 * order store, and all later requests read from that same store.
 */
package kd.bos.algo.dataset.order;

import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.algo.dataset.InnerRowIterator;
import kd.bos.algo.dataset.OrderItem;
import kd.bos.algo.dataset.store.Store;
import kd.bos.algo.dataset.store.StoreFactory;

public class OrderDataSet extends AbstractDataSet {
	
	private OrderItem[] orderItems;
	
	private AbstractDataSet input;
	
	public OrderDataSet(AbstractDataSet child, OrderItem[] orderItems) {
		super("Order",child);
		this.orderItems = orderItems;
		this.rowMeta = child.getRowMeta();
	}
	
	public OrderDataSet(AbstractDataSet child,String[] exprs) {
		this(child,exprs,null);
	}
	
	public OrderDataSet(AbstractDataSet child,String[] exprs,boolean[] descs) {
		super("Order",child);
		this.orderItems = OrderItem.buildOrderItems(exprs, descs);
		this.rowMeta = child.getRowMeta();
	}
	
	@Override
	public RowMeta createTargetRowMeta() {
		return rowMeta;
	}

	@Override
	public InnerRowIterator createIterator() {
		checkClosed();
		return InnerRowIterator.wrapper(getStore0().getRowIterator());
	}
	
	/**
	 * Runs only once per data set. It drains the whole input into the store, using a deadline of
	 * now plus timeout seconds when timeout is positive, then detaches the inputs so later calls
	 * return the cached store.
	 */
	private Store getStore0(){
		if(super.store == null){
			input = getInput(0);
			store = StoreFactory.createOrderStore(rowMeta, orderItems,name);
			if(timeout>0){
				setTimeoutEndTS(System.currentTimeMillis()+timeout*1000);
			}
			store.write(input.innerIterator(), timeoutEndTS);
			detachInputs(false);
		}
		return store;
	}
	
	@Override
	public boolean isEmpty() {
		return getStore0().size() == 0;
	}
	
	@Override
	public void realClose() {
		if(input!=null){
			input.close();
		}
	}
}
