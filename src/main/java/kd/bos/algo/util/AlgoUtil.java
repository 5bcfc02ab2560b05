/*
 * discard takes a throwable and its body is empty.
 */
package kd.bos.algo.util;

public class AlgoUtil {

	public static void discard(Throwable t) {
	}
}
