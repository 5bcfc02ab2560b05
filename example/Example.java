/*
 * Fills one store with five name/age rows and prints them twice. The first pass uses an
 * OrderDataSet on name then age, with only the age flag set to descending. The second uses a
 * SelectDataSetWithDistinct over the name column alone. Each pass wraps the same store in its own
 * StoreDataSet.
 */
import java.util.Iterator;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.algo.dataset.StoreDataSet;
import kd.bos.algo.dataset.order.OrderDataSet;
import kd.bos.algo.dataset.select.SelectDataSetWithDistinct;
import kd.bos.algo.dataset.store.Store;
import kd.bos.algo.dataset.store.StoreFactory;
import kd.bos.algo.sql.tree.Alias;
import kd.bos.algo.sql.tree.Column;

public class Example {

	public static void main(String[] args) {
		RowMeta meta = new RowMeta(new Field[] { new Field("name", DataType.StringType), new Field("age", DataType.IntegerType) });
		Store store = StoreFactory.createDataSetBackStore(meta);
		Object[][] data = { { "bob", 30 }, { "amy", 25 }, { "bob", 41 }, { null, 7 }, { "amy", 52 } };
		for (Object[] values : data) {
			// A new row object is made for each record, so a later setValue can't change a row
			// already written, whether or not the store keeps the object it is given.
			SettableArrayRow row = new SettableArrayRow(meta);
			row.setValue(0, values[0]);
			row.setValue(1, values[1]);
			store.write(row);
		}
		System.out.println("Ordered by name, age descending:");
		print(new OrderDataSet(new StoreDataSet(store), new String[] { "name", "age" }, new boolean[] { false, true }).innerIterator());
		System.out.println("Distinct names:");
		Alias[] name = { new Alias(new Column("name", DataType.StringType, false), "name") };
		print(new SelectDataSetWithDistinct(new StoreDataSet(store), name, false).innerIterator());
	}

	private static void print(Iterator<Row> rows) {
		while (rows.hasNext()) {
			Row row = rows.next();
			// Single-column rows, such as those of the name-only select, print one value; wider
			// rows print only their first two.
			System.out.println(row.size() > 1 ? "  " + row.get(0) + ", " + row.get(1) : "  " + row.get(0));
		}
	}
}
