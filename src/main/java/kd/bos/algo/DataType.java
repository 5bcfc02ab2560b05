/*
 * Named type tag; the two shared constants cover string and integer fields, and toString gives the
 * name.
 */
package kd.bos.algo;

public class DataType {

	public static final DataType StringType = new DataType("String");

	public static final DataType IntegerType = new DataType("Integer");

	private final String name;

	protected DataType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
