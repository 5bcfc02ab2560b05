/*
 * JUnit tests for ordering, distinct selection and the store factories, run under system and
 * thread properties with memory management on and off. The helpers write rows through one refilled
 * row object, render results as "a,b;" text and count temp files named algo-sort. The step after
 * each test removes all algo. system properties and closes the thread context, so no settings or
 * stores carry over.
 */
package kd.bos.algo.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.order.OrderDataSet;
import kd.bos.algo.dataset.select.SelectDataSetWithDistinct;
import kd.bos.algo.dataset.store.HashMapStore;
import kd.bos.algo.dataset.store.MultiValueMapStore;
import kd.bos.algo.dataset.store.Store;
import kd.bos.algo.dataset.store.StoreFactory;
import kd.bos.algo.dataset.store.mm.MemoryBufferStore;
import kd.bos.algo.datatype.NullType;
import kd.bos.algo.env.ThreadContext;
import kd.bos.algo.sql.tree.Alias;
import kd.bos.algo.sql.tree.Column;

public class DataSetTest {

	private static final RowMeta META = new RowMeta(
			new Field[] { new Field("name", DataType.StringType), new Field("age", DataType.IntegerType) });

	/**
	 * Nine rows with null names, a null age and exact duplicates, (bob,30) and (amy,25) each
	 * twice.
	 */
	private static final Object[][] PEOPLE = { { "bob", 30 }, { "amy", 25 }, { null, 7 }, { "cal", null }, { "bob", 30 },
			{ "amy", 52 }, { "cal", 1 }, { "amy", 25 }, { null, 3 } };

	// PEOPLE by name, then age descending
	private static final String ORDERED = "null,7;null,3;amy,52;amy,25;amy,25;bob,30;bob,30;cal,1;cal,null;";

	@After
	public void resetSettings() {
		// Keys are compared as strings, so only this library's algo. settings are removed.
		System.getProperties().keySet().removeIf(key -> key.toString().startsWith("algo."));
		ThreadContext.getCurrent().close();
	}

	// writes through one reused row object, as SelectDataSetWithDistinct does
	private static Store write(Store store, Object[][] rows) {
		// One row object for all writes, so any store that kept the object itself would read back
		// only the last row.
		SettableArrayRow row = new SettableArrayRow(store.getRowMeta());
		for (Object[] values : rows) {
			for (int i = 0; i < values.length; i++) {
				row.setValue(i, values[i]);
			}
			store.write(row);
		}
		return store;
	}

	private static StoreDataSet input(Object[][] rows) {
		return new StoreDataSet(write(StoreFactory.createDataSetBackStore(META), rows));
	}

	private static OrderDataSet ordered(Object[][] rows) {
		return new OrderDataSet(input(rows), new String[] { "name", "age" }, new boolean[] { false, true });
	}

	private static Alias alias(String name, boolean pre, String alias) {
		return new Alias(new Column(name, DataType.StringType, pre), alias);
	}

	// the rows as "a,b;a,b;"
	private static String read(Iterator<Row> iter) {
		StringBuilder text = new StringBuilder();
		while (iter.hasNext()) {
			Row row = iter.next();
			for (int i = 0; i < row.size(); i++) {
				text.append(row.get(i)).append(i + 1 < row.size() ? "," : ";");
			}
		}
		return text.toString();
	}

	private static int tempFiles() {
		// Other programs share the temp directory, so tests compare counts before and after, never
		// absolute numbers.
		return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("algo-sort")).length;
	}

	private static void assertFails(Runnable job, String message) {
		// Passes only on an AlgoException whose message contains the text; any other exception
		// fails the test.
		try {
			job.run();
			fail();
		} catch (AlgoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void ordersOnTheHeapThroughFilesAndDeletesThemOnClose() {
		OrderDataSet dataSet = ordered(PEOPLE);
		assertFalse(dataSet.isEmpty());
		assertEquals(ORDERED, read(dataSet.innerIterator()));
		// Read a second time to show the dataset rebuilds its iterator.
		assertEquals(ORDERED, read(dataSet.innerIterator()));
		// With two-row buffers and one kept in memory, the merger's flush rule puts four of the
		// nine rows' five runs in files; the test expects files to appear and close to delete
		// them.
		System.setProperty("algo.sortmerge.buffer.size", "2");
		System.setProperty("algo.sortmerge.buffer.number", "1");
		int before = tempFiles();
		dataSet = ordered(PEOPLE);
		assertEquals(ORDERED, read(dataSet.innerIterator()));
		assertTrue(tempFiles() > before);
		dataSet.close();
		assertEquals(before, tempFiles());
	}

	@Test
	public void orderLeavesOutNullTypeKeysAndFailsOnUnknownFieldClosedSetAndTimeout() {
		RowMeta meta = new RowMeta(new Field[] { new Field("name", DataType.StringType), new Field("none", new NullType()) });
		StoreDataSet input = new StoreDataSet(
				write(StoreFactory.createDataSetBackStore(meta), new Object[][] { { "b", null }, { "a", null }, { "c", null } }));
		// Every key is null, so the expected output keeps input order b, a, c.
		assertEquals("b,null;a,null;c,null;", read(new OrderDataSet(input, new String[] { "none" }).innerIterator()));
		OrderItem[] items = { new OrderItem("none"), new OrderItem("name", true) };
		// The null key ties everywhere, so name descending decides: c, b, a.
		assertEquals("c,null;b,null;a,null;", read(new OrderDataSet(input, items).innerIterator()));
		assertTrue(ordered(new Object[0][]).isEmpty());
		// RowMeta.getFieldIndex names the missing field, which is the text checked here.
		assertFails(() -> new OrderDataSet(input, new String[] { "salary" }).isEmpty(), "salary");
		OrderDataSet closed = ordered(PEOPLE);
		closed.close();
		assertFails(closed::innerIterator, "closed");
		OrderDataSet late = ordered(PEOPLE);
		// An end time one second gone is expected to fail as soon as iteration starts.
		late.setTimeoutEndTS(System.currentTimeMillis() - 1000);
		assertFails(late::innerIterator, "timed out");
	}

	@Test
	public void ordersInMemoryAndThroughTheMergerWithMemoryManagement() {
		System.setProperty("algo.mm.enable", "true");
		assertEquals(ORDERED, read(ordered(PEOPLE).innerIterator()));
		// Three-row buffers with one kept in memory give three runs, two in files; files are
		// expected after isEmpty alone and gone once every row is read.
		System.setProperty("algo.sortmerge.buffer.size", "3");
		System.setProperty("algo.sortmerge.buffer.number", "1");
		int before = tempFiles();
		OrderDataSet dataSet = ordered(PEOPLE);
		assertFalse(dataSet.isEmpty());
		assertTrue(tempFiles() > before);
		assertEquals(ORDERED, read(dataSet.innerIterator()));
		assertEquals(before, tempFiles());
		assertTrue(ordered(new Object[0][]).isEmpty());
	}

	@Test
	public void threadPropertyOverridesTheGlobalSettingAndClosesItsStores() {
		System.setProperty("algo.mm.enable", "true");
		// Boolean.parseBoolean gives false for both "false" and "yes", so each thread value
		// overrides the system "true".
		for (String value : new String[] { "false", "yes" }) {
			ThreadContext.getCurrent().setProperty("algo.mm.enable", value);
			assertFalse(StoreFactory.createSortBufferStore(META, null) instanceof MemoryBufferStore);
		}
		System.clearProperty("algo.mm.enable");
		ThreadContext.getCurrent().setProperty("algo.mm.enable", "true");
		// Thread "true" with no system property gives the memory-managed sort buffer.
		assertTrue(StoreFactory.createSortBufferStore(META, null) instanceof MemoryBufferStore);
		OrderDataSet open = ordered(PEOPLE);
		open.isEmpty();
		// Closing the thread context is expected to close the open dataset's stores, so its next
		// read fails with "closed".
		ThreadContext.getCurrent().close();
		assertFails(open::innerIterator, "closed");
	}

	@Test
	public void reportsTheWriteFromTheCellLimit() {
		System.setProperty("algo.mm.enable", "true");
		Object[][] rows = { { "bob", 1 }, { "amy", 2 } };
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures stderr; the finally block puts it back even if a read fails.
		System.setErr(new PrintStream(out, true));
		try {
			// Two rows of two fields are four cells: a limit of 5 prints nothing, and a limit of 4
			// is expected to print one line with dataSetName=Order, rowCount=2 and cellCount=4.
			System.setProperty("algo.mm.limit.threadmaxcells", "5");
			read(ordered(rows).innerIterator());
			assertEquals("", out.toString());
			System.setProperty("algo.mm.limit.threadmaxcells", "4");
			read(ordered(rows).innerIterator());
		} finally {
			System.setErr(err);
		}
		String line = out.toString();
		assertTrue(line, line.contains("dataSetName=Order") && line.contains("rowCount=2") && line.contains("cellCount=4"));
	}

	@Test
	public void selectsEachDistinctRowOnceInOrder() {
		for (String mm : new String[] { "false", "true" }) {
			System.setProperty("algo.mm.enable", mm);
			SelectDataSetWithDistinct names = new SelectDataSetWithDistinct(input(PEOPLE), new Alias[] { alias("name", false, "name") },
					false);
			// Four distinct names out of nine rows, sorted with null first, and the same again on
			// a second read.
			assertEquals("null;amy;bob;cal;", read(names.innerIterator()));
			assertEquals("null;amy;bob;cal;", read(names.innerIterator()));
			// Aliases rename freely: age comes out as name, name as who, and the seven distinct
			// pairs come out sorted by age, null first.
			Alias[] both = { alias("age", false, "name"), alias("name", false, "who") };
			assertEquals("null,cal;1,cal;3,null;7,null;25,amy;30,bob;52,amy;",
					read(new SelectDataSetWithDistinct(input(PEOPLE), both, false).innerIterator()));
		}
	}

	@Test
	public void selectRejectsDuplicateAliasesAndReadsThePreviousRow() {
		Alias[] twice = { alias("name", false, "name"), alias("age", false, "name") };
		// Two outputs aliased name are expected to fail at construction.
		assertFails(() -> new SelectDataSetWithDistinct(input(PEOPLE), twice, false), "Duplicated field: name");
		Object[][] rows = { { "bob", 1 }, { "amy", 2 }, { "amy", 3 }, { "amy", 4 } };
		Alias[] previous = { alias("name", false, "name"), alias("name", true, "prev") };
		// Sorted names run amy, amy, amy, bob; pairing each with the previous row's name gives
		// (amy,null), (amy,amy), a repeat (amy,amy) that is dropped, and (bob,amy).
		assertEquals("amy,null;amy,amy;bob,amy;", read(new SelectDataSetWithDistinct(input(rows), previous, true).innerIterator()));
	}

	@Test
	public void eachStoreWorksUnderBothFactories() {
		Object[][] rows = { { "b", 3 }, { "a", 1 }, { "c", 2 } };
		for (String mm : new String[] { "false", "true" }) {
			// The thread property switches factories on each pass.
			ThreadContext.getCurrent().setProperty("algo.mm.enable", mm);
			HashMapStore<String, Integer> map = StoreFactory.createHashMapStore(1);
			map.put("a", 1);
			assertEquals(Integer.valueOf(1), map.get("a"));
			MultiValueMapStore<String, Integer> multi = StoreFactory.createMultiValueMapStore(1);
			multi.add("a", 2);
			multi.add("b", 0);
			multi.add("a", 1);
			// Values stay in add order per key, so a gives [2, 1].
			assertEquals(Arrays.asList(2, 1), multi.get("a"));
			Store back = write(StoreFactory.createDataSetBackStore(META), rows);
			Store standalone = write(StoreFactory.createStandaloneDataSetBackStore(META), rows);
			assertFalse(back.isStandalone());
			assertTrue(standalone.isStandalone());
			// Back, standalone and merge-join stores all return rows in write order.
			for (Store store : new Store[] { back, standalone, write(StoreFactory.createMergeJoinBufferStore(META), rows) }) {
				assertEquals("b,3;a,1;c,2;", read(store.getRowIterator()));
			}
			// Comparing on age reorders b,3 a,1 c,2 into a, c, b.
			Store sorted = write(StoreFactory.createSortBufferStore(META, Comparator.comparing(row -> (Integer) row.get(1))), rows);
			assertEquals("a,1;c,2;b,3;", read(sorted.getRowIterator()));
			back.close();
			// One close with no refer closes the store, so a later read is expected to fail with
			// "closed".
			assertFails(back::getRowIterator, "closed");
		}
	}
}
