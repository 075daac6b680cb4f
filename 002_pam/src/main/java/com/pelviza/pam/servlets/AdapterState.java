package com.pelviza.pam.servlets;

/**
 * The adapter state.
 * <p>
 */

public class AdapterState extends MgmtChannelCommand {
	private static final int AdapterStateCmd = 6;

	private int		memory_usage;
	private int		cpu_usage;
	private long	host_to_adapter_count;
	private long	adapter_to_host_count;
	private long	running_seconds;
	private long	running_milliseconds;

	/**
	 * Constructor.
	 * @param connection the connection.
	 * @param adapter the adapter.
	 */
	public AdapterState(SNMPConnection connection, int adapter) {
		// The adapter number selects which adapter the state command queries.
		super(connection, AdapterStateCmd, adapter, 0, 0);
	}

	/**
	 * Parses the adapter state from the result.
	 */
	protected void parseData(String result) {
		// Missing keys default to zero, so an unreachable adapter reports zero usage and counts.
		memory_usage = connection.parseInt(result, "MEMORY_USAGE", "0");
		cpu_usage = connection.parseInt(result, "CPU_USAGE", "0");
		host_to_adapter_count = connection.parseLong(result,
													 "HOST_TO_ADAPTER_COUNT",
													 "0");
		adapter_to_host_count = connection.parseLong(result,
													 "ADAPTER_TO_HOST_COUNT",
													 "0");
		// Running time is kept as separate seconds and milliseconds fields.
		running_seconds = connection.parseLong(result, "RUNNING_SECONDS", "0");
		running_milliseconds = connection.parseLong(result,
													"RUNNING_MILLISECONDS",
													"0");
	}

	/**
	 * Returns the Adapter to Host Count.
	 * @return the Adapter to Host Count.
	 */
	public long getAdapterToHostCount() {
		getData();
		return adapter_to_host_count;
	}

	/**
	 * Returns the CPU Usage.
	 * @return the CPU Usage.
	 */
	public int getCPUUsage() {
		getData();
		return cpu_usage;
	}

	/**
	 * Returns the Host to Adapter Count.
	 * @return the Host to Adapter Count.
	 */
	public long getHostToAdapterCount() {
		getData();
		return host_to_adapter_count;
	}

	/**
	 * Returns the Memory Usage.
	 * @return the Memory Usage.
	 */
	public int getMemoryUsage() {
		getData();
		return memory_usage;
	}

	/**
	 * Returns the Running Milliseconds.
	 * @return the Running Milliseconds.
	 */
	public long getRunningMilliseconds() {
		getData();
		return running_milliseconds;
	}

	/**
	 * Returns the Running Seconds.
	 * @return the Running Seconds.
	 */
	public long getRunningSeconds() {
		getData();
		return running_seconds;
	}
}
