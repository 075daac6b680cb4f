package com.pelviza.pam.servlets;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class AllSerialDetails extends MgmtChannelCommand
{
	private static final int AllSerialDetailsCmd = 104;

	//Adapter specific details. Most should be self-explanatory.
	private int adapternumber;
	private int adaptertype;
	private int portcount;

	//Detail specific to each port. #ports is portcount.
	//baudrate, databits, parity, and stopbits should be self-explanatory.
	//altpin is short for "alternate pinout".
	//flow_X is in/out flow control. Examples:
	//  flow_out_cts = out flow using CTS. Disabled|Enabled
	//  flow_in_rts = in flow using RTS. Disabled|Enabled
	//  flow_in_sw = in flow using Xon-Xoff. Disabled|Enabled
	private int[] baudrate;
	private int[] databits;
	private int[] parity;
	private int[] stopbits;
	private int[] altpin;
	private int[] flow_in_sw;
	private int[] flow_in_rts;
	private int[] flow_in_dtr;
	private int[] flow_out_sw;
	private int[] flow_out_cts;
	private int[] flow_out_dsr;

	//Possible values for data bits
	public final static int SERIAL_DATABITS_8 = 1;
	public final static int SERIAL_DATABITS_7 = 2;
	public final static int SERIAL_DATABITS_6 = 3;
	public final static int SERIAL_DATABITS_5 = 4;

	//Possible values for parity
	public final static int SERIAL_PARITY_NONE = 1;
	public final static int SERIAL_PARITY_ODD = 2;
	public final static int SERIAL_PARITY_EVEN = 3;
	public final static int SERIAL_PARITY_SPACE = 4;
	public final static int SERIAL_PARITY_MARK = 5;

	//Possible values for stop bits
	public final static int SERIAL_STOPBITS_1 = 1;
	public final static int SERIAL_STOPBITS_2 = 2;
	public final static int SERIAL_STOPBITS_ONEANDONEHALF = 3;

	//Possible values for alternate pin mode
	public final static int SERIAL_ALTPIN_OFF = 1;
	public final static int SERIAL_ALTPIN_ON = 2;

	//Possible values for flow control
	public final static int SERIAL_FLOW_DISABLED = 1;
	public final static int SERIAL_FLOW_ENABLED = 2;

	//Constructor, sets the proper MgmtCmd.cmd_index
	public AllSerialDetails(SNMPConnection connection, int adapter)
	{
		super(connection, AllSerialDetailsCmd, adapter, 0, 0);
	}

	//Initialize all the local data by parsing the VarBindings String.
	protected void parseData(String result)
	{
		// Each missing variable parses to its "0" default.
		adapternumber = connection.parseInt(result, "ADAPTER_NUMBER", "0");
		adaptertype = connection.parseInt(result, "TYPE", "0");
		portcount = connection.parseInt(result, "CHANNEL_COUNT", "0");

		// All eleven arrays share the length portcount. When the count is 0 or less they are null,
		// and each getter then returns 0.
		if(portcount > 0) {
			baudrate = new int[portcount];
			databits = new int[portcount];
			parity = new int[portcount];
			stopbits = new int[portcount];
			altpin = new int[portcount];
			flow_in_sw = new int[portcount];
			flow_in_rts = new int[portcount];
			flow_in_dtr = new int[portcount];
			flow_out_sw = new int[portcount];
			flow_out_cts = new int[portcount];
			flow_out_dsr = new int[portcount];
		}
		else {
			baudrate = null;
			databits = null;
			parity = null;
			stopbits = null;
			altpin = null;
			flow_in_sw = null;
			flow_in_rts = null;
			flow_in_dtr = null;
			flow_out_sw = null;
			flow_out_cts = null;
			flow_out_dsr = null;
		}

		for(int i = 0; i < portcount; i++)
		{
			/*
			There may be cases where SNMP will not return any data.
			In this case, default to zero values.
			SNMPConnection returns the given default if the variable is
			not present in result.
			Remember, the DETAILS index is 1-based!
			Field order: baud rate, data bits, parity, stop bits, altpin,
			in sw, in rts, in dtr, out sw, out cts, out dsr.
			*/
			String val = connection.parseString(result, "DETAILS", i + 1, "0,0,0,0,0,0,0,0,0,0,0");
			// The default string holds eleven zeros, one per field, so absent DETAILS data yields
			// all-zero settings.
			StringTokenizer token = new StringTokenizer(val, ",");
			// If a DETAILS value has fewer than eleven fields, the fields read before the gap keep
			// their parsed values. The rest stay 0 from array creation.
			try {
				// Each field is parsed as a long and cast to int, which keeps the low 32 bits. For
				// example, 4294967297 becomes 1.
				baudrate[i] = (int)Long.parseLong(token.nextToken());
				databits[i] = (int)Long.parseLong(token.nextToken());
				parity[i] = (int)Long.parseLong(token.nextToken());
				stopbits[i] = (int)Long.parseLong(token.nextToken());
				altpin[i] = (int)Long.parseLong(token.nextToken());
				flow_in_sw[i] = (int)Long.parseLong(token.nextToken());
				flow_in_rts[i] = (int)Long.parseLong(token.nextToken());
				flow_in_dtr[i] = (int)Long.parseLong(token.nextToken());
				flow_out_sw[i] = (int)Long.parseLong(token.nextToken());
				flow_out_cts[i] = (int)Long.parseLong(token.nextToken());
				flow_out_dsr[i] = (int)Long.parseLong(token.nextToken());
			}
			catch(NoSuchElementException e) {
				// catch if we are missing any pieces
			}
		}
	}

	//Returns the adapter number.
	public int getAdapterNumber()
	{
		getData();
		return adapternumber;
	}

	//Returns the adapter's type.
	public int getAdapterType()
	{
		getData();
		return adaptertype;
	}

	//Returns the alternate pinout mode for a given port.
	public int getAltPin(int port)
	{
		getData();
		// port must be below getPortCount() once data is present, or the array index throws.
		return altpin == null? 0 : altpin[port];
	}

	//Returns a text string for a given port's alternate pinout mode.
	public String getAltPinString(int port)
	{
		return convertAltPinToString(getAltPin(port));
	}

	//Returns the baud rate for a given port.
	public int getBaudRate(int port)
	{
		getData();
		return baudrate == null ? 0 : baudrate[port];
	}

	//Returns the number of data bits for a given port.
	public int getDataBits(int port)
	{
		getData();
		return databits == null ? 0 : databits[port];
	}

	//Returns a text string for number of data bits a given port.
	public String getDataBitsString(int port)
	{
		return convertDataBitsToString(getDataBits(port));
	}

	//Returns String representation of all covered data format parmeters.
	public String getDataFormatString(int port)
	{
		// Example: data bits 1, parity 1 and stop bits 1 give "8-N-1". Zero values from missing
		// data give "?-?-?".
		StringBuffer retStr = new StringBuffer();
		retStr.append(getDataBitsString(port));
		retStr.append("-");
		retStr.append(getParityAbbreviatedString(port));
		retStr.append("-");
		retStr.append(getStopBitsString(port));
		return retStr.toString();
	}

	//Returns input software flow control setting for a given port.
	public int getFlowInSw(int port)
	{
		getData();
		return flow_in_sw == null ? 0 : flow_in_sw[port];
	}

	//Returns a text string for the input software flow control setting.
	public String getFlowInSwString(int port)
	{
		return convertFlowToString(getFlowInSw(port));
	}

	//Returns input RTS flow control setting for a given port.
	public int getFlowInRts(int port)
	{
		getData();
		return flow_in_rts == null ? 0 : flow_in_rts[port];
	}

	//Returns a text string for the input RTS flow control setting.
	public String getFlowInRtsString(int port)
	{
		return convertFlowToString(getFlowInRts(port));
	}

	//Returns input DTR flow control setting for a given port.
	public int getFlowInDtr(int port)
	{
		getData();
		return flow_in_dtr == null ? 0 : flow_in_dtr[port];
	}

	//Returns a text string for the input DTR flow control setting.
	public String getFlowInDtrString(int port)
	{
		return convertFlowToString(getFlowInDtr(port));
	}

	//Returns the output software flow control setting for a given port.
	public int getFlowOutSw(int port)
	{
		getData();
		return flow_out_sw == null ? 0 : flow_out_sw[port];
	}

	//Returns a text string for the output software flow control setting.
	public String getFlowOutSwString(int port)
	{
		return convertFlowToString(getFlowOutSw(port));
	}

	//Returns the output CTS flow control setting for a given port.
	public int getFlowOutCts(int port)
	{
		getData();
		return flow_out_cts == null ? 0 : flow_out_cts[port];
	}

	//Returns a text string for the output CTS flow control setting.
	public String getFlowOutCtsString(int port)
	{
		return convertFlowToString(getFlowOutCts(port));
	}

	//Returns the output DSR flow control setting for a given port.
	public int getFlowOutDsr(int port)
	{
		getData();
		return flow_out_dsr == null ? 0 : flow_out_dsr[port];
	}

	//Returns a text string for the output DSR flow control setting.
	public String getFlowOutDsrString(int port)
	{
		return convertFlowToString(getFlowOutDsr(port));
	}

	//Returns the parity setting for a given port.
	public int getParity(int port)
	{
		getData();
		return parity == null ? 0 : parity[port];
	}

	//Returns a text string for the parity setting.
	public String getParityString(int port)
	{
		return convertParityToString(getParity(port));
	}

	//Returns an abbreviated text string for the parity setting.
	public String getParityAbbreviatedString(int port)
	{
		// A parity of 0 from missing data falls to the default "?".
		String str = null;
		switch(getParity(port))
		{
			case SERIAL_PARITY_NONE:
				str = "N";
				break;
			case SERIAL_PARITY_ODD:
				str = "O";
				break;
			case SERIAL_PARITY_EVEN:
				str = "E";
				break;
			case SERIAL_PARITY_SPACE:
				str = "S";
				break;
			case SERIAL_PARITY_MARK:
				str = "M";
				break;
			default:
				str = "?";
				break;
		}
		return str;
	}

	//Returns the number of ports this adapter type has.
	public int getPortCount()
	{
		getData();
		return portcount;
	}

	//Returns the number of stop bits for a given port.
	public int getStopBits(int port)
	{
		getData();
		return stopbits == null ? 0 : stopbits[port];
	}

	//Returns a text string for the number of stop bits for a given port.
	public String getStopBitsString(int port)
	{
		return convertStopBitsToString(getStopBits(port));
	}

	//Returns whether an alternate pinout value means enabled.
	public static boolean isAltPinEnabled(int altpin)
	{
		// Only the value 2 counts as on. A 0 from missing data reads as "No".
		return altpin == SERIAL_ALTPIN_ON;
	}

	//Returns a text string for an alternate pinout value.
	public static String convertAltPinToString(int altpin)
	{
		return isAltPinEnabled(altpin)? "Yes" : "No";
	}

	//Returns a text string for a data bits value.
	public static String convertDataBitsToString(int databits)
	{
		// A 0 from missing data falls to the default "?".
		String str = null;
		switch(databits)
		{
			case SERIAL_DATABITS_8:
				str = "8";
				break;
			case SERIAL_DATABITS_7:
				str = "7";
				break;
			case SERIAL_DATABITS_6:
				str = "6";
				break;
			case SERIAL_DATABITS_5:
				str = "5";
				break;
			default:
				str = "?";
				break;
		}
		return str;
	}

	//Returns a static boolean representing the flow enabled condition.
	public static boolean isFlowEnabled(int flow)
	{
		// Only the value 2 counts as enabled. A 0 from missing data reads as "Disabled".
		return flow == SERIAL_FLOW_ENABLED;
	}

	//Returns a static text string representing the flow enabled condition.
	public static String convertFlowToString(int flow)
	{
		return isFlowEnabled(flow)? "Enabled" : "Disabled";
	}

	//Returns a text string for a parity value.
	public static String convertParityToString(int parity)
	{
		String str = null;
		switch(parity)
		{
			case SERIAL_PARITY_NONE:
				str = "None";
				break;
			case SERIAL_PARITY_ODD:
				str = "Odd";
				break;
			case SERIAL_PARITY_EVEN:
				str = "Even";
				break;
			case SERIAL_PARITY_SPACE:
				str = "Space";
				break;
			case SERIAL_PARITY_MARK:
				str = "Mark";
				break;
			default:
				str = "Unknown";
				break;
		}
		return str;
	}

	//Returns a text string for a stop bits value.
	public static String convertStopBitsToString(int stopbits)
	{
		// A 0 from missing data falls to the default "?".
		String str = null;
		switch(stopbits)
		{
			case SERIAL_STOPBITS_1:
				str = "1";
				break;
			case SERIAL_STOPBITS_2:
				str = "2";
				break;
			case SERIAL_STOPBITS_ONEANDONEHALF:
				str = "1.5";
				break;
			default:
				str = "?";
				break;
		}
		return str;
	}
}
