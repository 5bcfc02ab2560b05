/*
 * Ordered fields of a row shape; a field's position here is the value's position in rows built
 * from this meta.
 */
package kd.bos.algo;

public class RowMeta {

	private final Field[] fields;

	public RowMeta(Field[] fields) {
		this.fields = fields;
	}

	public int getFieldCount() {
		return fields.length;
	}

	public Field getField(String name) {
		return fields[getFieldIndex(name)];
	}

	/**
	 * Linear scan by alias: with duplicate aliases the first match wins, and an unknown name
	 * throws AlgoException carrying that name.
	 */
	public int getFieldIndex(String name) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getAlias().equals(name)) {
				return i;
			}
		}
		throw new AlgoException("Field not found: " + name);
	}
}
