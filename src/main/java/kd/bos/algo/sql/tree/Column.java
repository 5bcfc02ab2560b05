package kd.bos.algo.sql.tree;

import kd.bos.algo.DataType;
import kd.bos.algo.sql.tree.calc.Calc;
import kd.bos.algo.sql.tree.calc.CompileContext;

/**
 * A field of the input row, or with pre, of the previous output row.
 */
public class Column {

	private final String name;

	private final DataType dataType;

	private final boolean pre;

	public Column(String name, DataType dataType, boolean pre) {
		this.name = name;
		this.dataType = dataType;
		this.pre = pre;
	}

	public DataType getDataType() {
		return dataType;
	}

	// the input field read, none with pre
	public String getInputField() {
		return pre ? null : name;
	}

	public Calc compile(CompileContext cc) {
		if (pre) {
			int index = cc.outputRowMeta.getFieldIndex(name);
			return (row, preRow) -> preRow == null ? null : preRow.get(index);
		}
		int index = cc.inputRowMeta.getFieldIndex(name);
		return (row, preRow) -> row.get(index);
	}
}
