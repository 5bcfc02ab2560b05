/*
 * Unchecked exception the library throws, built from a message or a cause.
 */
package kd.bos.algo;

public class AlgoException extends RuntimeException {

	public AlgoException(String message) {
		super(message);
	}

	public AlgoException(Throwable cause) {
		super(cause);
	}
}
