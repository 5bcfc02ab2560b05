package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

/**
 * The type of a field that only ever holds null.
 */
public class NullType extends DataType {

	public NullType() {
		super("Null");
	}
}
