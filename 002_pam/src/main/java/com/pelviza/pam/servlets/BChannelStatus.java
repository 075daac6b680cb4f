/*
 * Reports the connection state of one B channel through command 29. parseData fills nine numeric
 * fields and two number strings from one result string. Each getter calls getData before returning
 * its field, so the values come from whatever result the base class last handed to parseData.
 */
package com.pelviza.pam.servlets;

public class BChannelStatus extends MgmtChannelCommand
{
    // constants
    private static final int BChannelStatusCmd = 29;

    // data
    private int mode;
    private int dte_transmit_rate;
    private int dte_receive_rate;
    private int port;
    private int index;
    private long connect_time;
    private int channel_rate;
    private int compression;
    private int last_disconnect;
    private String local_number;
    private String remote_number;

    // constructor
    public BChannelStatus(SNMPConnection connection, int adapter, int bchannel)
    {
        // The second index is 0 and the B channel goes in the last slot, as in the other B channel
        // commands.
        super(connection, BChannelStatusCmd, adapter, 0, bchannel);
    }

	// parse
	protected void parseData(String resultset)
	{
		// Numeric keys default to "0". Only CONNECT_TIME is read as a long.
		mode = connection.parseInt(resultset, "MODE", "0");
		dte_transmit_rate = connection.parseInt(resultset, "DTE_TRANSMIT_RATE", "0");
		dte_receive_rate = connection.parseInt(resultset, "DTE_RECEIVE_RATE", "0");
		port = connection.parseInt(resultset, "PORT", "0");
		index = connection.parseInt(resultset, "INDEX", "0");
		connect_time = connection.parseLong(resultset, "CONNECT_TIME", "0");
		channel_rate = connection.parseInt(resultset, "CHANNEL_RATE", "0");
		compression = connection.parseInt(resultset, "COMPRESSION", "0");
		last_disconnect = connection.parseInt(resultset, "LAST_DISCONNECT", "0");
		// The two number strings default to "-" instead of an empty string, so a missing number
		// still gives visible text.
		local_number = connection.parseString(resultset, "LOCAL_NUMBER", "-");
		remote_number = connection.parseString(resultset, "REMOTE_NUMBER", "-");
	}

	// getters
	public int getChannelRate()
	{
		getData();
		return channel_rate;
	}

	public int getCompression()
	{
		getData();
		return compression;
	}

	public long getConnectTime()
	{
		getData();
		return connect_time;
	}

	public int getDTETransmitRate()
	{
		getData();
		return dte_transmit_rate;
	}

	public int getDTEReceiveRate()
	{
		getData();
		return dte_receive_rate;
	}

	public int getIndex()
	{
		getData();
		return index;
	}

	public int getLastDisconnect()
	{
		getData();
		return last_disconnect;
	}

	public String getLocalNumber()
	{
		getData();
		return local_number;
	}

	public int getMode()
	{
		getData();
		return mode;
	}

	public int getPort()
	{
		getData();
		return port;
	}

	public String getRemoteNumber()
	{
		getData();
		return remote_number;
	}
}
