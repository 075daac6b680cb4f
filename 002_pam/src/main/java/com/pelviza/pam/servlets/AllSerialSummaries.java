package com.pelviza.pam.servlets;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class AllSerialSummaries extends MgmtChannelCommand
{
	private static final int AllSerialSummariesCmd = 103;

	//Adapter specific summaries. Most should be self-explanatory.
	private int adapternumber;
	private int adaptertype;
	private int portcount;

	//Summary specific to each port. #ports is portcount.
	//state is the current status of the port, testmode is the port's test mode,
	//signals are the standard modem signal states.
	// Use the in flow values to find paused inbound ports and the out flow values to find paused outbound ports.
	//Counts of framing, overrun, and parity errors are kept here,
	// as are byte counts, transmitted and received.
	private long[] tx_bytes;
	private long[] rx_bytes;
	private int[] state;
	private int[] testmode;
	private int[] rts;
	private int[] cts;
	private int[] dtr;
	private int[] dsr;
	private int[] dcd;
	private int[] in_flow_xonxoff;
	private int[] in_flow_rts;
	private int[] in_flow_dtr;
	private int[] out_flow_xonxoff;
	private int[] out_flow_cts;
	private int[] out_flow_dsr;
	private long[] parity_errors;
	private long[] overrun_errors;
	private long[] framing_errors;

	//Enumerated port state.
	public final static int SERIAL_CLOSED = 1;
	public final static int SERIAL_OPEN = 2;
	public final static int SERIAL_ACTIVE = 3;

	//Enumerated flow states.
	public final static int SERIAL_FLOW_DEASSERTED = 1;
	public final static int SERIAL_FLOW_ASSERTED = 2;

	//Constructor, sets the proper MgmtCmd.cmd_index
	public AllSerialSummaries(SNMPConnection connection, int adapter)
	{
		super(connection, AllSerialSummariesCmd, adapter, 0, 0);
	}

	//Initialize all the local data by parsing the VarBindings String.
	protected void parseData(String result)
	{
		// Each missing variable parses to its "0" default.
		adapternumber = connection.parseInt(result, "ADAPTER_NUMBER", "0");
		adaptertype = connection.parseInt(result, "TYPE", "0");
		portcount = connection.parseInt(result, "CHANNEL_COUNT", "0");

		// All eighteen arrays share the length portcount. When the count is 0 or less they are
		// null, and each getter then returns 0.
		if(portcount > 0) {
			state = new int[portcount];
			tx_bytes = new long[portcount];
			rx_bytes = new long[portcount];
			rts = new int[portcount];
			cts = new int[portcount];
			dtr = new int[portcount];
			dsr = new int[portcount];
			dcd = new int[portcount];
			in_flow_xonxoff = new int[portcount];
			in_flow_rts = new int[portcount];
			in_flow_dtr = new int[portcount];
			out_flow_xonxoff = new int[portcount];
			out_flow_cts = new int[portcount];
			out_flow_dsr = new int[portcount];
			parity_errors = new long[portcount];
			overrun_errors = new long[portcount];
			framing_errors = new long[portcount];
			testmode = new int[portcount];
		}
		else {
			state = null;
			tx_bytes = null;
			rx_bytes = null;
			rts = null;
			cts = null;
			dtr = null;
			dsr = null;
			dcd = null;
			in_flow_xonxoff = null;
			in_flow_rts = null;
			in_flow_dtr = null;
			out_flow_xonxoff = null;
			out_flow_cts = null;
			out_flow_dsr = null;
			parity_errors = null;
			overrun_errors = null;
			framing_errors = null;
			testmode = null;
		}

		for(int i = 0; i < portcount; i++)
		{
			/*
			There may be cases where SNMP will not return any data.
			In this case, default to zero values.
			SNMPConnection returns the given default if the variable is
			not present in result.
			Remember, the SUMMARIES index is 1-based!
			Field order: state, tx bytes, rx bytes, rts, cts, dtr, dsr, dcd,
			in xonxoff, out xonxoff, parity errors, overrun errors,
			framing errors, test mode, in rts, in dtr, out cts, out dsr.
			*/
			String val = connection.parseString(result, "SUMMARIES", i + 1, "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
			// The default string holds eighteen zeros, matching the field count below.
			StringTokenizer token = new StringTokenizer(val, ",");
			// Fields are read strictly in wire order, which differs from the declaration order.
			// The hardware flow states come last, so a shorter value still fills every field
			// before them.
			try {
				state[i] = (int)Long.parseLong(token.nextToken());
				// Byte and error counters are kept as long without a cast, so values above the int
				// range are preserved.
				tx_bytes[i] = Long.parseLong(token.nextToken());
				rx_bytes[i] = Long.parseLong(token.nextToken());
				rts[i] = (int)Long.parseLong(token.nextToken());
				cts[i] = (int)Long.parseLong(token.nextToken());
				dtr[i] = (int)Long.parseLong(token.nextToken());
				dsr[i] = (int)Long.parseLong(token.nextToken());
				dcd[i] = (int)Long.parseLong(token.nextToken());
				in_flow_xonxoff[i] = (int)Long.parseLong(token.nextToken());
				out_flow_xonxoff[i] = (int)Long.parseLong(token.nextToken());
				parity_errors[i] = Long.parseLong(token.nextToken());
				overrun_errors[i] = Long.parseLong(token.nextToken());
				framing_errors[i] = Long.parseLong(token.nextToken());
				testmode[i] = (int)Long.parseLong(token.nextToken());
				// Hardware flow control states follow the test mode.
				in_flow_rts[i] = (int)Long.parseLong(token.nextToken());
				in_flow_dtr[i] = (int)Long.parseLong(token.nextToken());
				out_flow_cts[i] = (int)Long.parseLong(token.nextToken());
				out_flow_dsr[i] = (int)Long.parseLong(token.nextToken());
			}
			catch(NoSuchElementException e) {
				// missing trailing fields keep their defaults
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

	//Wrapper method that returns a boolean indicating whether a given port is not being used.
	//Basically, this just checks to see if the given port is closed.
	public boolean isIdle(int port)
	{
		// A state of 0 from missing data is not SERIAL_CLOSED, so such a port counts as in use.
		return (getState(port) == SERIAL_CLOSED);
	}

	//Returns the number of ports this adapter type has.
	public int getPortCount()
	{
		getData();
		return portcount;
	}

	//Returns the number of ports in use for this adapter type.
	public int getPortsInUseCount()
	{
		// Ports with an unknown state of 0 are included in this count.
		int l_portcount = getPortCount();
		int inuse = 0;
		for(int i = 0; i < l_portcount; i++)
		{
			if(!isIdle(i)) {
				inuse++;
			}
		}

		return inuse;
	}

	//Returns the state of a given port.
	public int getState(int port)
	{
		getData();
		return state == null ? 0 : state[port];
	}

	//Returns the state of a given port as a text string.
	public String getStateString(int port)
	{
		String str = "";

		int l_test_mode = getTestMode(port);
		// A test mode takes precedence over the open and closed state in the text.
		if(SerialTestChannelMode.isTestMode(l_test_mode)) {
			//Get the String representation of that test mode
			str = SerialTestChannelMode.convertModeToString(l_test_mode);
		}
		else {

			switch(getState(port))
			{
				case SERIAL_CLOSED:
					str = "Closed";
					break;
				case SERIAL_OPEN:
					str = "Open";
					break;
				case SERIAL_ACTIVE:
					str = "Active";
					break;
				default:
					str = "Unknown";
					break;
			}
		}
		return str;
	}

	//Returns the test mode of a given port.
	public int getTestMode(int port)
	{
		getData();
		return testmode == null? 0 : testmode[port];
	}

	//Returns the number of bytes sent out on a port.
	public long getTxBytes(int port)
	{
		getData();
		return tx_bytes == null? 0L : tx_bytes[port];
	}

	//Returns the number of bytes received on a port.
	public long getRxBytes(int port)
	{
		getData();
		return rx_bytes == null? 0L : rx_bytes[port];
	}

	//Returns the RTS state for a given port.
	public int getRTS(int port)
	{
		getData();
		return rts == null? 0 : rts[port];
	}

	//Returns the CTS state for a given port.
	public int getCTS(int port)
	{
		getData();
		return cts == null? 0 : cts[port];
	}

	//Returns the DTR state for a given port.
	public int getDTR(int port)
	{
		getData();
		return dtr == null? 0 : dtr[port];
	}

	//Returns the DSR state for a given port.
	public int getDSR(int port)
	{
		getData();
		return dsr == null? 0 : dsr[port];
	}

	//Returns the DCD state for a given port.
	public int getDCD(int port)
	{
		getData();
		return dcd == null? 0 : dcd[port];
	}

	//Returns the image tag for the hardware LED for a state value.
	public static String getHardwareLED(int state)
	{
		// Only SERIAL_OPEN gives LED image 1. Closed, active and unknown states all give image 2.
		return LED.getImageString((state == SERIAL_OPEN) ? LED.BLUE : LED.GRAY);
	}

	//Returns the image tag for the unknown state for the hardware LED.
	public static String getHardwareLEDUnknown()
	{
		return LED.getImageString(LED.NONE);
	}

	//Returns XonXoff input flow control state for a given port.
	public int getInFlowXOnXOff(int port)
	{
		getData();
		return in_flow_xonxoff == null? 0 : in_flow_xonxoff[port];
	}

	//Returns RTS input flow control state for a given port.
	public int getInFlowRTS(int port)
	{
		getData();
		return in_flow_rts == null? 0 : in_flow_rts[port];
	}

	//Returns DTR input flow control state for a given port.
	public int getInFlowDTR(int port)
	{
		getData();
		return in_flow_dtr == null? 0 : in_flow_dtr[port];
	}

	//Returns the XonXoff output flow control state for a given port.
	public int getOutFlowXOnXOff(int port)
	{
		getData();
		return out_flow_xonxoff == null? 0 : out_flow_xonxoff[port];
	}

	//Returns the CTS output flow control state for a given port.
	public int getOutFlowCTS(int port)
	{
		getData();
		return out_flow_cts == null? 0 : out_flow_cts[port];
	}

	//Returns the DSR output flow control state for a given port.
	public int getOutFlowDSR(int port)
	{
		getData();
		return out_flow_dsr == null? 0 : out_flow_dsr[port];
	}

	//Returns the image tag for the input flow LED for a given port.
	public String getInFlowLED(int port)
	{
		// Any single asserted input flow signal marks the port paused and gives LED image 4.
		// Otherwise the image is 0.
		boolean paused = getInFlowXOnXOff(port) == SERIAL_FLOW_ASSERTED
						 || getInFlowRTS(port) == SERIAL_FLOW_ASSERTED
						 || getInFlowDTR(port) == SERIAL_FLOW_ASSERTED;

		return LED.getImageString((paused) ? LED.RED : LED.NONE);
	}

	//Returns the image tag for the output flow LED for a given port.
	public String getOutFlowLED(int port)
	{
		// Any single asserted output flow signal marks the port paused and gives LED image 4.
		// Otherwise the image is 0.
		boolean paused = getOutFlowXOnXOff(port) == SERIAL_FLOW_ASSERTED
						 || getOutFlowCTS(port) == SERIAL_FLOW_ASSERTED
						 || getOutFlowDSR(port) == SERIAL_FLOW_ASSERTED;

		return LED.getImageString((paused) ? LED.RED : LED.NONE);
	}

	//Return the number of framing errors for a given port.
	public long getFramingErrors(int port)
	{
		getData();
		return framing_errors == null? 0L : framing_errors[port];
	}

	//Return the number of overrun errors for a given port.
	public long getOverrunErrors(int port)
	{
		getData();
		return overrun_errors == null? 0L : overrun_errors[port];
	}

	//Return the number of parity errors for a given port.
	public long getParityErrors(int port)
	{
		getData();
		return parity_errors == null? 0L : parity_errors[port];
	}
}
