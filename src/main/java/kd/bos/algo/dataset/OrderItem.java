/*
 * One sort key: a field name and whether it runs descending.
 */
package kd.bos.algo.dataset;

/**
 * A field to order by; null is the smallest value.
 */
public class OrderItem {

	public String expr;

	public boolean desc;

	public OrderItem(String expr) {
		this(expr, false);
	}

	public OrderItem(String expr, boolean desc) {
		this.expr = expr;
		this.desc = desc;
	}

	/**
	 * A null descs makes every key ascending; otherwise it must be at least as long as exprs.
	 */
	public static OrderItem[] buildOrderItems(String[] exprs, boolean[] descs) {
		OrderItem[] items = new OrderItem[exprs.length];
		for (int i = 0; i < exprs.length; i++) {
			items[i] = new OrderItem(exprs[i], descs != null && descs[i]);
		}
		return items;
	}
}
