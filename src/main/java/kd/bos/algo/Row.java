/*
 * Read access to a row's values by zero-based position, plus its column count.
 */
package kd.bos.algo;

public interface Row {

	Object get(int index);

	int size();
}
