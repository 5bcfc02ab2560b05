/*
 * Iterator base whose subclasses give _hasNext and _next; next checks _hasNext first, so _next
 * runs only while a row remains, and otherwise NoSuchElementException is thrown.
 */
package kd.bos.algo.dataset;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kd.bos.algo.Row;

public abstract class InnerRowIterator implements Iterator<Row> {

	public abstract boolean _hasNext();

	public abstract Row _next();

	@Override
	public boolean hasNext() {
		return _hasNext();
	}

	@Override
	public Row next() {
		if (!_hasNext()) {
			throw new NoSuchElementException();
		}
		return _next();
	}

	/**
	 * Adapts a plain iterator to this type.
	 */
	public static InnerRowIterator wrapper(Iterator<Row> iter) {
		return new InnerRowIterator() {
			@Override
			public boolean _hasNext() {
				return iter.hasNext();
			}

			@Override
			public Row _next() {
				return iter.next();
			}
		};
	}
}
