/*
 * Metas a Column compiles against: the input meta for plain fields, the output meta for
 * previous-row fields.
 */
package kd.bos.algo.sql.tree.calc;

import kd.bos.algo.RowMeta;

public class CompileContext {

	public final RowMeta inputRowMeta;

	public final RowMeta outputRowMeta;

	public CompileContext(RowMeta inputRowMeta, RowMeta outputRowMeta) {
		this.inputRowMeta = inputRowMeta;
		this.outputRowMeta = outputRowMeta;
	}
}
