package com.pelviza.pam.servlets;

/**
 * The Class DS1ExtendedStatus.  Class to
 * capture status counters for a given DS1 line.
 */
public class DS1ExtendedStatus extends MgmtChannelCommand
{

	/** The DS 1 extended status cmd. */
	private static final int DS1ExtendedStatusCmd = 12;

	/** The error seconds. */
	private long error_seconds;

	/** The unavailable seconds. */
	private long unavailable_seconds;

	/** The bursty seconds. */
	private long bursty_seconds;

	/** The severe seconds. */
	private long severe_seconds;

	/** The severe framing seconds. */
	private long severe_framing_seconds;

	/** The controlled slip seconds. */
	private long controlled_slip_seconds;

	/** The loss of frame failure. */
	private long loss_of_frame_failure;

	/** The degraded minutes. */
	private long degraded_minutes;

	/** The line errored seconds. */
	private long line_errored_seconds;

	/** The line code violations. */
	private long line_code_violations;

	/** The crc errors. */
	private long crc_errors;

	/**
	 * Instantiates a new dS1 extended status.
	 *
	 * @param connection the connection
	 * @param adapter the adapter
	 * @param line the line
	 */
	public DS1ExtendedStatus(SNMPConnection connection, int adapter, int line)
	{
		// Command code 12 asks for the error counters for one adapter and line.
		super(connection, DS1ExtendedStatusCmd, adapter, line, 0);
	}

	/**
	 * Parses the data.
	 *
	 * @param rdata the rdata
	 */
	protected void parseData(String rdata)
	{
		// The counters are parsed as long and each defaults to 0 when its key is absent, so a
		// missing counter cannot be told apart from a zero count.
		error_seconds = connection.parseLong(rdata, "ERROR_SECONDS", "0");
		// The key string is spelled "UNAVAILIABLE"; the key must match the text in the reply
		// exactly.
		unavailable_seconds = connection.parseLong(rdata, "UNAVAILIABLE_SECONDS", "0");
		bursty_seconds = connection.parseLong(rdata, "BURSTY_SECONDS", "0");
		severe_seconds = connection.parseLong(rdata, "SEVERE_SECONDS", "0");
		severe_framing_seconds = connection.parseLong(rdata, "SEVERE_FRAMING_SECONDS", "0");
		controlled_slip_seconds = connection.parseLong(rdata, "CONTROLLED_SLIP_SECONDS", "0");
		loss_of_frame_failure = connection.parseLong(rdata, "LOSS_OF_FRAME_FAILURE", "0");
		degraded_minutes = connection.parseLong(rdata, "DEGRADED_MINUTES", "0");
		line_errored_seconds = connection.parseLong(rdata, "LINE_ERRORED_SECONDS", "0");
		line_code_violations = connection.parseLong(rdata, "LINE_CODE_VIOLATIONS", "0");
		crc_errors = connection.parseLong(rdata, "CRC_ERRORS", "0");
	}

	/**
	 * Gets the bursty seconds.
	 *
	 * @return the bursty seconds
	 */
	public long getBurstySeconds()
	{
		// Every getter goes through getData, so the first call blocks until the counters are
		// fetched, and later calls return the cached values until the cache expires.
		getData();
		return bursty_seconds;
	}

	/**
	 * Gets the controlled slip seconds.
	 *
	 * @return the controlled slip seconds
	 */
	public long getControlledSLIPSeconds()
	{
		getData();
		return controlled_slip_seconds;
	}

	/**
	 * Gets the cRC errors.
	 *
	 * @return the cRC errors
	 */
	public long getCRCErrors()
	{
		getData();
		return crc_errors;
	}

	/**
	 * Gets the degraded minutes.
	 *
	 * @return the degraded minutes
	 */
	public long getDegradedMinutes()
	{
		getData();
		return degraded_minutes;
	}

	/**
	 * Gets the error seconds.
	 *
	 * @return the error seconds
	 */
	public long getErrorSeconds()
	{
		getData();
		return error_seconds;
	}

	/**
	 * Gets the line code violations.
	 *
	 * @return the line code violations
	 */
	public long getLineCodeViolations()
	{
		getData();
		return line_code_violations;
	}

	/**
	 * Gets the line errored seconds.
	 *
	 * @return the line errored seconds
	 */
	public long getLineErroredSeconds()
	{
		getData();
		return line_errored_seconds;
	}

	/**
	 * Gets the loss of frame failure.
	 *
	 * @return the loss of frame failure
	 */
	public long getLossOfFrameFailure()
	{
		getData();
		return loss_of_frame_failure;
	}

	/**
	 * Gets the severe seconds.
	 *
	 * @return the severe seconds
	 */
	public long getSevereSeconds()
	{
		getData();
		return severe_seconds;
	}

	/**
	 * Gets the severe framing seconds.
	 *
	 * @return the severe framing seconds
	 */
	public long getSevereFramingSeconds()
	{
		getData();
		return severe_framing_seconds;
	}

	/**
	 * Gets the unavailable seconds.
	 *
	 * @return the unavailable seconds
	 */
	public long getUnavailableSeconds()
	{
		getData();
		return unavailable_seconds;
	}
}
