/*
 * Names a column's output: the type, the input field and the compiled Calc all come from the
 * wrapped Column, and only the alias belongs to this class.
 */
package kd.bos.algo.sql.tree;

import kd.bos.algo.DataType;
import kd.bos.algo.sql.tree.calc.Calc;
import kd.bos.algo.sql.tree.calc.CompileContext;

public class Alias {

	private final Column child;

	private final String alias;

	public Alias(Column child, String alias) {
		this.child = child;
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public DataType getDataType() {
		return child.getDataType();
	}

	public String getInputField() {
		return child.getInputField();
	}

	public Calc compile(CompileContext cc) {
		return child.compile(cc);
	}
}
