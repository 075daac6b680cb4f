package com.pelviza.pam.servlets;

/**
 * The Class DS1Status.  Class to
 * capture the alarm, loopback and receive special status from
 * a given line.
 */
public class DS1Status extends MgmtChannelCommand
{
	/** The DS 1 status cmd. */
	private static final int DS1StatusCmd = 11;

	/** The receive_special. */
	private int receive_special;

	/** The alarm. */
	private int alarm;

	/** The loopback. */
	private int loopback;

	/**
	 * Instantiates a new dS1 status.
	 *
	 * @param connection the connection
	 * @param adapter the adapter
	 * @param line the line
	 */
	public DS1Status(SNMPConnection connection, int adapter, int line)
	{
		// Command code 11 fetches alarm, loopback and receive-special states. DS1Configuration
		// uses 9 for its own request even though its constant has the same name.
		super(connection, DS1StatusCmd, adapter, line, 0);
	}

	/**
	 * Parses the data.
	 *
	 * @param rdata the rdata
	 */
	protected void parseData(String rdata)
	{
		// All three values default to 0 when their key is missing from the reply.
		receive_special = connection.parseInt(rdata, "RECEIVE_SPECIAL", "0");
		alarm = connection.parseInt(rdata, "ALARM", "0");
		loopback = connection.parseInt(rdata, "LOOPBACK", "0");
	}

	/**
	 * Gets the alarm.
	 *
	 * @return the alarm
	 */
	public int getAlarm()
	{
		getData();
		return alarm;
	}

	/**
	 * Gets the loopback.
	 *
	 * @return the loopback
	 */
	public int getLoopback()
	{
		getData();
		return loopback;
	}

	/**
	 * Gets the receive special.
	 *
	 * @return the receive special
	 */
	public int getReceiveSpecial()
	{
		getData();
		return receive_special;
	}

}
