package kd.bos.algo.config;

public enum AlgoConfiguration {
	MM_ENABLE("algo.mm.enable", "false"),
	// rows per sort buffer
	SORTMERGE_BUFFER_SIZE("algo.sortmerge.buffer.size", "10000"),
	// sorted buffers kept in memory before the rest go to disk
	SORTMERGE_BUFFER_NUMBER("algo.sortmerge.buffer.number", "10"),
	// cells from which a store's write is reported
	MM_LIMIT_THREADMAXCELLS("algo.mm.limit.threadmaxcells", "1000000");

	private final String key;

	private final String defaultValue;

	AlgoConfiguration(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public boolean getBoolean() {
		return Boolean.parseBoolean(System.getProperty(key, defaultValue));
	}

	public int getInt() {
		return Integer.parseInt(System.getProperty(key, defaultValue));
	}
}
