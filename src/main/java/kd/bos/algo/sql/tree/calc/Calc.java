/*
 * Compiled expression run on the current row and the previous output row, which may be null.
 */
package kd.bos.algo.sql.tree.calc;

import kd.bos.algo.Row;

public interface Calc {

	Object execute(Row row, Row preRow);
}
