/*
 * Mutable array-backed row: the meta constructor gives an all-null row of that width, and the row
 * constructor copies values.
 */
package kd.bos.algo.dataset;

import java.io.Serializable;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class SettableArrayRow implements Row, Serializable {

	private final Object[] values;

	public SettableArrayRow(RowMeta rowMeta) {
		values = new Object[rowMeta.getFieldCount()];
	}

	/**
	 * Copies value references, so a later setValue on the source row doesn't reach this one.
	 */
	public SettableArrayRow(Row row) {
		values = new Object[row.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = row.get(i);
		}
	}

	public void setValue(int index, Object value) {
		values[index] = value;
	}

	@Override
	public Object get(int index) {
		return values[index];
	}

	@Override
	public int size() {
		return values.length;
	}
}
