/*
 * TashaOrderStore drives it: writeInput copies and counts rows into the current buffer, flush
 * sorts a full buffer into a run, and writeEof flushes the partial buffer. getIterator merges the
 * runs through a priority queue holding one cursor per run. Buffered rows are in no run, so
 * writeEof must come before getIterator. close deletes the files and drops every run.
 */
package kd.bos.algo.dataset.store.sort;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import kd.bos.algo.AlgoException;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.OrderItem;
import kd.bos.algo.dataset.SettableArrayRow;

/**
 * External merge sort: rows are sorted in buffers of bufferSize rows, the first bufferNumber
 * sorted buffers stay in memory and the rest go to temporary files; a read merges all of them.
 */
public class TashaSortMerger {

	private final Comparator<Row> comparator;

	private final int bufferNumber;

	private final int bufferSize;

	private final long timeoutEndTS;

	private List<Row> buffer = new ArrayList<>();

	private final List<List<Row>> memoryRuns = new ArrayList<>();

	private final List<File> files = new ArrayList<>();

	private int rowCount;

	public TashaSortMerger(RowMeta rowMeta, OrderItem[] orderItems, int bufferNumber, int bufferSize, long timeoutEndTS) {
		this.comparator = new RowOrderComparator(rowMeta, orderItems);
		this.bufferNumber = bufferNumber;
		this.bufferSize = bufferSize;
		this.timeoutEndTS = timeoutEndTS;
	}

	public void writeInput(Iterator<Row> iter) {
		while (iter.hasNext()) {
			// Checked before each row; a timeoutEndTS of 0 or less turns it off, and a past time
			// fails on the first row but not on empty input.
			if (timeoutEndTS > 0 && System.currentTimeMillis() > timeoutEndTS) {
				throw new AlgoException("Sort timed out");
			}
			// Copied because callers may refill one row object for each record.
			buffer.add(new SettableArrayRow(iter.next()));
			rowCount++;
			// E.g. bufferSize 2 and bufferNumber 1 with nine rows: flushes at rows 2, 4, 6 and 8
			// plus writeEof's one-row flush make five runs, one kept in memory and four written to
			// files.
			if (buffer.size() >= bufferSize) {
				flush();
			}
		}
	}

	public void writeEof() {
		if (!buffer.isEmpty()) {
			flush();
		}
	}

	private void flush() {
		buffer.sort(comparator);
		if (memoryRuns.size() < bufferNumber) {
			memoryRuns.add(buffer);
		} else {
			try {
				File file = File.createTempFile("algo-sort", ".tmp");
				files.add(file);
				try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
					out.writeInt(buffer.size());
					for (Row row : buffer) {
						out.writeObject(row);
						// keeps the reader from holding every row of the run
						out.reset();
					}
				}
			} catch (IOException e) {
				throw new AlgoException(e);
			}
		}
		// A new list rather than clear, since the flushed list may now be a memory run.
		buffer = new ArrayList<>();
	}

	/**
	 * Merges all runs in order, afresh on each call; equal rows keep their arrival order.
	 */
	public Iterator<Row> getIterator() throws InterruptedException {
		// Thread.interrupted also clears the flag.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		List<Iterator<Row>> runs = new ArrayList<>();
		for (List<Row> run : memoryRuns) {
			runs.add(run.iterator());
		}
		for (File file : files) {
			runs.add(readRun(file));
		}
		PriorityQueue<Cursor> queue = new PriorityQueue<>((a, b) -> {
			int c = comparator.compare(a.head, b.head);
			// Ties go to the lower run index; memory runs come before file runs, both in flush
			// order, and each run was sorted stably.
			return c != 0 ? c : a.run - b.run;
		});
		for (int i = 0; i < runs.size(); i++) {
			Cursor cursor = new Cursor(runs.get(i), i);
			if (cursor.advance()) {
				queue.add(cursor);
			}
		}
		return new Iterator<Row>() {
			@Override
			public boolean hasNext() {
				return !queue.isEmpty();
			}

			@Override
			public Row next() {
				// The polled cursor goes back in with its next row, so the queue holds at most one
				// row per run.
				Cursor cursor = queue.poll();
				Row row = cursor.head;
				if (cursor.advance()) {
					queue.add(cursor);
				}
				return row;
			}
		};
	}

	private static Iterator<Row> readRun(File file) {
		try {
			// Opened anew on each call, so repeated reads work; the count header says when the
			// last row is read and the stream can close.
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
			// An array so the anonymous iterator can count down.
			int[] left = { in.readInt() };
			return new Iterator<Row>() {
				@Override
				public boolean hasNext() {
					return left[0] > 0;
				}

				@Override
				public Row next() {
					try {
						Row row = (Row) in.readObject();
						if (--left[0] == 0) {
							in.close();
						}
						return row;
					} catch (IOException | ClassNotFoundException e) {
						throw new AlgoException(e);
					}
				}
			};
		} catch (IOException e) {
			throw new AlgoException(e);
		}
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * After this getIterator finds no runs; rowCount keeps its value.
	 */
	public void close() {
		for (File file : files) {
			file.delete();
		}
		files.clear();
		memoryRuns.clear();
	}

	/**
	 * head is the run's smallest unread row; run is its index for breaking ties.
	 */
	private static class Cursor {

		private final Iterator<Row> iter;

		private final int run;

		private Row head;

		Cursor(Iterator<Row> iter, int run) {
			this.iter = iter;
			this.run = run;
		}

		boolean advance() {
			if (!iter.hasNext()) {
				return false;
			}
			head = iter.next();
			return true;
		}
	}
}
