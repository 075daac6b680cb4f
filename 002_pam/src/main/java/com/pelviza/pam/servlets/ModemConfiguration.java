package com.pelviza.pam.servlets;

public class ModemConfiguration extends MgmtChannelCommand
{
	private static final int ModemConfigurationCmd = 23;

	// Data
	private int answer_rings;
	private int caller_id_enable;
	private int maximum_rate;
	private int minimum_rate;
	private int hangup;
	private int reset;

	// Constants
	public final static int CLID_NO = 1;
	public final static int CLID_YES = 2;
	public final static int MODEM_HANGUP = 1;
	public final static int MODEM_RESET_COLD = 1;
	public final static int MODEM_RESET_WARM = 2;
	public final static int MODEM_RESET_DEFAULT = 3;

	public ModemConfiguration(SNMPConnection connection, int adapter, int channel)
	{
		super(connection, ModemConfigurationCmd, adapter, 0, channel);
	}

	protected void parseData(String result)
	{
		answer_rings = connection.parseInt(result, "ANSWER_RINGS", "0");
		caller_id_enable = connection.parseInt(result, "CALLER_ID_ENABLE", "0");
		maximum_rate = connection.parseInt(result, "MAXIMUM_RATE", "0");
		minimum_rate = connection.parseInt(result, "MINIMUM_RATE", "0");
		hangup = connection.parseInt(result, "HANGUP", "0");
		reset = connection.parseInt(result, "RESET", "0");
	}

	public int getAnswerRings()
	{
		getData();
		return answer_rings;
	}

	public int getCallerIDEnable()
	{
		getData();
		return caller_id_enable;
	}

	public int getHangup()
	{
		getData();
		return hangup;
	}

	public int getMaximumRate()
	{
		getData();
		return maximum_rate;
	}

	public int getMinimumRate()
	{
		getData();
		return minimum_rate;
	}

	public int getReset()
	{
		getData();
		return reset;
	}

	/**
	 * For set(MODEM_HANGUP, MODEM_RESET_WARM) this builds HANGUP="1" RESET="2". It returns true
	 * whatever setPAMAgentString does.
	 */
	public boolean set(int hangup, int reset)
	{
		// Create set string
		StringBuffer setstr = new StringBuffer(32);
		setstr.append("HANGUP=\"");
		setstr.append(hangup);
		setstr.append("\" RESET=\"");
		setstr.append(reset);
		setstr.append("\"");
		// Send set string
		connection.setPAMAgentString(ModemConfigurationCmd, adapter, 0, channel, setstr.toString());
		// Cleanup
		expireCache(); // Flush cache, data has changed
		return true;
	}
	
}
