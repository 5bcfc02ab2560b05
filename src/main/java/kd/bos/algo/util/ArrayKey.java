/*
 * Array wrapper for use as a map key, with element-wise equals and hashCode; the array isn't
 * copied, so changing it while in use as a key breaks lookups.
 */
package kd.bos.algo.util;

import java.util.Arrays;

public class ArrayKey {

	private final Object[] values;

	public ArrayKey(Object[] values) {
		this.values = values;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ArrayKey && Arrays.equals(values, ((ArrayKey) o).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}
}
