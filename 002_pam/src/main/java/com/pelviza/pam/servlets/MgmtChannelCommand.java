/*
 * Base for the management commands. It holds the connection along with the command, adapter, line
 * and channel numbers. run fetches the agent's answer for them, records any error code, then hands
 * the answer, null included, to the subclass's parseData.
 */
package com.pelviza.pam.servlets;

public abstract class MgmtChannelCommand extends DataFetch
{
	// Data
	private int accessError = ACCESS_ERROR_DEFAULT;
	
	// Other variables
	protected static final int ACCESS_ERROR_DEFAULT = -1;
	protected static final int ACCESS_ERROR_NONE = 0;
	protected static final String ACCESS_ERROR_NONE_STR = "0";

	protected SNMPConnection connection;
	protected int command;
	protected int adapter;
	protected int line;
	protected int channel;

	protected MgmtChannelCommand(SNMPConnection connection, int command, int adapter, int line, int channel)
	{
		this.connection = connection;
		this.command = command;
		this.adapter = adapter;
		this.line = line;
		this.channel = channel;
	}

	private MgmtChannelCommand() {} // Prevent blank constructors being used

	protected abstract void parseData(String result);

	public void run()
	{
		// Work is done only when run executes on the thread that getRefreshThread returns; on any
		// other thread it returns without fetching.
		if(getRefreshThread().equals(Thread.currentThread()))
		{
			accessError = ACCESS_ERROR_DEFAULT;
			// Get new data
			String result = connection.getPAMAgentString(command, adapter, line, channel);
			// Parse for errors
			if(result != null)
			{
				// Check for system errors
				accessError = connection.parseInt(result, "ERROR", ACCESS_ERROR_NONE_STR);
				// The first nonzero code among ERROR, ACCESS_ERROR, PAMAGENT_ERROR and SPAN_ERROR
				// wins, because each later key is read only while the code is still 0. Missing
				// keys count as 0.
				if(accessError == ACCESS_ERROR_NONE) accessError = connection.parseInt(result, "ACCESS_ERROR", ACCESS_ERROR_NONE_STR);
				if(accessError == ACCESS_ERROR_NONE) accessError = connection.parseInt(result, "PAMAGENT_ERROR", ACCESS_ERROR_NONE_STR);
				if(accessError == ACCESS_ERROR_NONE) accessError = connection.parseInt(result, "SPAN_ERROR", ACCESS_ERROR_NONE_STR);
			}
			// Now parse the data
			parseData(result);
		}
	}

	public boolean isAccessError()
	{
		// When the fetch returned null, accessError stays at -1, so this reports true.
		return (getAccessError() != ACCESS_ERROR_NONE);
	}

	public int getAccessError()
	{
		if(accessError == ACCESS_ERROR_DEFAULT) getData();
		return accessError;
	}
	
}
