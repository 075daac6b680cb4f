/*
 * Sends serial line settings for one adapter and port to the agent as management channel command
 * 33. set builds a string of space-separated NAME="value" pairs, hands it to setPAMAgentString,
 * then expires the cache so a later read fetches fresh data. parseData is empty, so nothing from a
 * read is parsed here.
 */
package com.pelviza.pam.servlets;

public class SerialTestStatus extends MgmtChannelCommand
{
    //Constants
	private static final int SerialTestStatusCmd = 33;
    
    //Constructor
    public SerialTestStatus(SNMPConnection connection, int adapter, int port)
    {
        // The third index is fixed at 0, matching the 0 that set passes to setPAMAgentString.
        super(connection, SerialTestStatusCmd, adapter, 0, port);
    }
    
    //Methods
    protected void parseData(String result) { }	// Nothing needed

    public boolean set(int baudrate, int databits, int parity, int stopbits,
			   int xonxoff_in, int rts, int dtr, int xonxoff_out,
			   int cts, int dsr)
    {
		// Each value is written as a plain integer, e.g. baudrate 9600 and databits 8 give
		// BAUDRATE="9600" DATA_BITS="8" and so on.
		StringBuffer str = new StringBuffer(128);

		str.append("BAUDRATE=\"");
		str.append(baudrate);
		str.append("\"");

		str.append(" DATA_BITS=\"");
		str.append(databits);
		str.append("\"");

		str.append(" PARITY=\"");
		str.append(parity);
		str.append("\"");

		str.append(" STOP_BITS=\"");
		str.append(stopbits);
		str.append("\"");

		str.append(" XONXOFF_IN=\"");
		str.append(xonxoff_in);
		str.append("\"");

		str.append(" RTS=\"");
		str.append(rts);
		str.append("\"");

		str.append(" DTR=\"");
		str.append(dtr);
		str.append("\"");

		str.append(" XONXOFF_OUT=\"");
		str.append(xonxoff_out);
		str.append("\"");

		str.append(" CTS=\"");
		str.append(cts);
		str.append("\"");

		str.append(" DSR=\"");
		str.append(dsr);
		str.append("\"");

		// connection, adapter and channel are not declared here, so they come from
		// MgmtChannelCommand.
		connection.setPAMAgentString(SerialTestStatusCmd, adapter, 0, channel, str.toString());

		expireCache(); // so the next attempt to read the data won't get
			// stale data

		return true;
    }    
    
}
