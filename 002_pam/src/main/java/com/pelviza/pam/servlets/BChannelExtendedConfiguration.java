/*
 * Reads and writes the hangup flag and cause code of one B channel through command 30. Getters
 * call getData before returning the fields that parseData fills from the HANGUP and CAUSECODE
 * keys. set sends both values and then expires the cache, so the next getter reads fresh data.
 */
package com.pelviza.pam.servlets;

public class BChannelExtendedConfiguration extends MgmtChannelCommand
{
    // constants
    private static final int BChannelExtendedConfigurationCmd = 30;

    // data
    private int hangup;
    private int causecode;

	// constant
	public static final int BCHAN_HANGUP = 1;

    // constructor
    public BChannelExtendedConfiguration(SNMPConnection connection, int adapter, int bchannel)
    {
        super(connection, BChannelExtendedConfigurationCmd, adapter, 0, bchannel);
    }

	protected void parseData(String resultset)
	{
		hangup = connection.parseInt(resultset, "HANGUP", "0");
		causecode = connection.parseInt(resultset, "CAUSECODE", "0");
	}

	public int getCauseCode()
	{
		getData();
		return causecode;
	}

	public int getHangup()
	{
		getData();
		return hangup;
	}

	/**
	 * For set(1, 16) this sends HANGUP="1" CAUSECODE="16", addressed like the constructor with 0
	 * between adapter and channel; it returns true in every case.
	 */
	public boolean set(int hangup, int causecode)
	{
		StringBuffer setstr = new StringBuffer(32);

		// hangup
		setstr.append("HANGUP=\"");
		setstr.append(String.valueOf(hangup));

		// causecode
		setstr.append("\" CAUSECODE=\"");
		setstr.append(String.valueOf(causecode));
		setstr.append("\"");

		connection.setPAMAgentString(BChannelExtendedConfigurationCmd,
			adapter, 0, channel, setstr.toString());

		// cache is no longer valid so expire it to force new data request
		expireCache();

		return true;
	}
}
