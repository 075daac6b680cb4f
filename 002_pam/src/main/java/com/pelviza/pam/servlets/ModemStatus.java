/*
 * Reads the status of one modem channel with command 24 and exposes the reply as typed fields.
 * parseData fills every field from the reply text through the connection's parse helpers, giving
 * "0" as the default text for numbers and "-" for strings. Each getter calls getData() before
 * reading its field, so callers never touch the fields directly. getModulationDesc turns the
 * numeric modulation code into a display label.
 */
package com.pelviza.pam.servlets;

/*******************************************************************************
*
* --------------------------------- Class ModemStatus -------------------------------------
*
*******************************************************************************/
public class ModemStatus extends MgmtChannelCommand
{

	// Command 24: modem status
	private static final int ModemStatusCmd = 24;

	/**
	 * These fields hold the values from the last reply that parseData read; the getters read them
	 * only after getData() has run.
	 */
	private int port;
	private int index;
	private long connect_time;
	private int initial_transmit_rate;
	private int initial_receive_rate;
	private int current_transmit_rate;
	private int current_receive_rate;
	private int modulation;
	private int compression;
	private int error_correction;
	private int page_number;
	private int last_disconnect;
	private String caller_id;
	private String local_number;
	private String remote_number;
	private int dte_transmit_rate;
	private int dte_receive_rate;
	private int mode;

	public ModemStatus(SNMPConnection conn, int adapter, int channel)
	{
		// The third addressing value is always 0 here, so instances differ only by adapter and
		// channel.
		super(conn, ModemStatusCmd, adapter, 0, channel);
	}
	
	/**
	 * Each key is looked up on its own in the same reply string, so the order of these lines does
	 * not matter and one absent key does not affect the others.
	 */
	protected void parseData(String d)
	{
		mode = connection.parseInt(d,"MODE","0");
		dte_transmit_rate = connection.parseInt(d,"DTE_TRANSMIT_RATE","0");
		dte_receive_rate = connection.parseInt(d,"DTE_RECEIVE_RATE","0");
		port = connection.parseInt(d,"PORT","0");
		index = connection.parseInt(d,"INDEX","0");
		// Connect time is the one numeric value read as a long through parseLong; the rest are
		// ints.
		connect_time = connection.parseLong(d,"CONNECT_TIME","0");
		initial_transmit_rate = connection.parseInt(d,"INITIAL_TRANSMIT_RATE","0");
		initial_receive_rate = connection.parseInt(d,"INITIAL_RECEIVE_RATE","0");
		current_transmit_rate = connection.parseInt(d,"CURRENT_TRANSMIT_RATE","0");
		current_receive_rate = connection.parseInt(d,"CURRENT_RECEIVE_RATE","0");
		modulation = connection.parseInt(d,"MODULATION","0");
		compression = connection.parseInt(d,"COMPRESSION","0");
		error_correction = connection.parseInt(d,"ERROR_CORRECTION","0");
		page_number = connection.parseInt(d,"PAGE_NUMBER","0");
		last_disconnect = connection.parseInt(d,"LAST_DISCONNECT","0");
		// The three text fields use "-" rather than "0" as their default text.
		caller_id = connection.parseString(d,"CALLER_ID","-");
		local_number = connection.parseString(d,"LOCAL_NUMBER","-");
		remote_number = connection.parseString(d,"REMOTE_NUMBER","-");
	}
	
	/*------------------------------------------------------------------------
	Get the parameters.
	-------------------------------------------------------------------------*/
	public String getCallerID(){getData(); return caller_id;}
	public int getCompression(){getData(); return compression;}
	public long getConnectTime(){getData(); return connect_time;}
	public int getCurrentReceiveRate(){getData(); return current_receive_rate;}
	public int getCurrentTransmitRate(){getData(); return current_transmit_rate;}
	public int getDTEReceiveRate(){getData(); return dte_receive_rate;}
	public int getDTETransmitRate(){getData(); return dte_transmit_rate;}
	public int getErrorCorrection(){getData(); return error_correction;}
	public int getIndex(){getData(); return index;}
	public int getInitialReceiveRate(){getData(); return initial_receive_rate;}
	public int getInitialTransmitRate(){getData(); return initial_transmit_rate;}
	public int getLastDisconnect(){getData(); return last_disconnect;}
	public String getLocalNumber(){getData(); return local_number;}
	public int getMode(){getData(); return mode;}
	public int getModulation(){getData(); return modulation;}

	/**
	 * getModulation() triggers the same getData() refresh as the other getters. For example 0x0a
	 * gives "V.34" and 0x0d gives "V.90". Codes with no case, such as 0 (the parse default) or
	 * 0x07, give "Unknown".
	 */
	public String getModulationDesc()
	{
		// The null start value is always replaced, because the default branch covers every code
		// the cases do not.
		String desc = null;
		switch( getModulation() )
		{
			case 0x01: desc = "103"; break;
			case 0x02: desc = "212A"; break;
			case 0x03: desc = "V.21"; break;
			case 0x04: desc = "V.22"; break;
			case 0x05: desc = "V.22 BIS"; break;
			case 0x06: desc = "V.23"; break;
			case 0x08: desc = "V.32"; break;
			case 0x09: desc = "V.32 BIS"; break;
			case 0x0a: desc = "V.34"; break;
			case 0x0b: desc = "V.34 BIS"; break;
			case 0x0c: desc = "56K FLEX"; break;
			case 0x0d: desc = "V.90"; break;
			case 0x20: desc = "V.17"; break;
			case 0x21: desc = "V.21 CH2"; break;
			case 0x22: desc = "V.21 TER"; break;
			case 0x23: desc = "V.29"; break;
			default:  desc = "Unknown";
		}
		return( desc );
	}

	public int getPageNumber(){getData(); return page_number;}
	public int getPort(){getData(); return port;}
	public String getRemoteNumber(){getData(); return remote_number;}

}
