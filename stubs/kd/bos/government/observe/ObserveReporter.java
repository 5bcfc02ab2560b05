package kd.bos.government.observe;

import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the monitoring service that MMOrderStore looks up by reflection: it prints one
 * line to standard error. Compiled for tests and the example only.
 */
public class ObserveReporter {

	public static void record(String app, String module, String metric, Date time, Map<String, String> labels,
			long value, long costMs) {
		System.err.println("observe " + metric + " " + labels + " value=" + value + " cost=" + costMs + "ms");
	}
}
