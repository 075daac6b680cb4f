/*
 * Reports the traffic and error counters of one B channel through command 31. parseData reads all
 * eleven counters as longs from one result string, with "0" as each key's default text. Each
 * getter calls the inherited getData before reading its field, so when the counters are refreshed
 * is decided by the base class, not here.
 */
package com.pelviza.pam.servlets;

public class BChannelExtendedStatus extends MgmtChannelCommand
{
	// constants
    private static final int BChannelExtendedStatusCmd = 31;

	// data
	private long transmitted_bytes;
	private long received_bytes;
	private long received_frames;
	private long received_bad_frames;
	private long received_short_frames;
	private long received_long_frames;
	private long received_aborts;
	private long received_overruns;
	private long received_crc_errors;
	private long received_buffer_overflows;
	private long transmitted_underruns;

	public BChannelExtendedStatus(SNMPConnection connection, int adapter, int bchannel)
	{
		// The channel is addressed as adapter, 0, bchannel, with the same middle zero as the other
		// B channel commands.
		super(connection, BChannelExtendedStatusCmd, adapter, 0, bchannel);
	}

	// parse
	protected void parseData(String resultset)
	{
		// Counters are parsed as long, so counts above the int range are kept whole.
		transmitted_bytes = connection.parseLong(resultset, "TRANSMITTED_BYTES", "0");
		received_bytes = connection.parseLong(resultset, "RECEIVED_BYTES", "0");
		received_frames = connection.parseLong(resultset, "RECEIVED_FRAMES", "0");
		received_bad_frames = connection.parseLong(resultset, "RECEIVED_BAD_FRAMES", "0");
		received_short_frames = connection.parseLong(resultset, "RECEIVED_SHORT_FRAMES", "0");
		received_long_frames = connection.parseLong(resultset, "RECEIVED_LONG_FRAMES", "0");
		received_aborts = connection.parseLong(resultset, "RECEIVED_ABORTS", "0");
		received_overruns = connection.parseLong(resultset, "RECEIVED_OVERRUNS", "0");
		received_crc_errors = connection.parseLong(resultset, "RECEIVED_CRC_ERRORS", "0");
		received_buffer_overflows = connection.parseLong(resultset, "RECEIVED_BUFFER_OVERFLOWS", "0");
		transmitted_underruns = connection.parseLong(resultset, "TRANSMITTED_UNDERRUNS", "0");
	}

	// getters
	public long getReceivedAborts()
	{
		// Every getter below follows this pattern: getData first, then the field. A caller that
		// reads several counters therefore makes several getData calls, and each one may refresh
		// the data.
		getData();
		return received_aborts;
	}

	public long getReceivedBadFrames()
	{
		getData();
		return received_bad_frames;
	}

	public long getReceivedBufferOverflows()
	{
		getData();
		return received_buffer_overflows;
	}

	public long getReceivedBytes()
	{
		getData();
		return received_bytes;
	}

	public long getReceivedCRCErrors()
	{
		getData();
		return received_crc_errors;
	}

	public long getReceivedFrames()
	{
		getData();
		return received_frames;
	}

	public long getReceivedLongFrames()
	{
		getData();
		return received_long_frames;
	}

	public long getReceivedOverruns()
	{
		getData();
		return received_overruns;
	}

	public long getReceivedShortFrames()
	{
		getData();
		return received_short_frames;
	}

	public long getTransmittedBytes()
	{
		getData();
		return transmitted_bytes;
	}

	public long getTransmittedUnderruns()
	{
		getData();
		return transmitted_underruns;
	}
}
