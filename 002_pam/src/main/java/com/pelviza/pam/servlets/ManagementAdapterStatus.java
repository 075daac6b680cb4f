/*
 * Fetches one adapter's status through the management channel (command 101, or 102 when extended
 * status is requested) and splits the answer into per-channel arrays indexed by a zero-based
 * logical channel number. The base class's run hands the agent's answer to parseData, and each
 * getter reaches getData before it reads the fields that parseData filled. Lines are numbered from
 * 1 and channels within a line from 0. getLogicalChannel maps a (line, channel) pair to an array
 * index, so each two-argument getter delegates to its one-argument form. The per-line and
 * adapter-wide counters are built on those same getters.
 */
package com.pelviza.pam.servlets;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ManagementAdapterStatus extends MgmtChannelCommand
{
	/**
	 * These are the command codes sent to the agent; the second constructor picks 102 when
	 * extstatus is true.
	 */
	private static final int ManagementAdapterStatusCmd = 101;
	private static final int ManagementAdapterStatusExtCmd = 102;

	// Adapter Info
	private int adapter_number;
	private int adapter_type;
	/**
	 * Filled from the PORT_COUNT key, since the answer names ports where this class says lines.
	 */
	private int line_count;
	private int channels_per_line;
	/**
	 * Always line_count * channels_per_line; for example, 2 lines of 24 channels give 48.
	 */
	private int total_channels;
	/**
	 * Has one zero-based entry per line, holding how many of its channels had a state other than
	 * CALL_UNKNOWN at the last parse.
	 */
	private int[] channels_in_use;

	// Channel Info
	private int[] state;
	/**
	 * Like state, each channel array here has total_channels entries indexed by logical channel,
	 * and each is null when parseData found no channels.
	 */
	private int[] type;
	private int[] index;
	private long[] time;
	private int[] rx_rate;
	private int[] tx_rate;
	private long[] rx_bytes;
	private long[] tx_bytes;
	private long[] errors;
	private int[] busyout;

	// Constants
	public final static int CALL_BCHAN              = 1;
	/**
	 * CALL_BCHAN and CALL_MODEM are the values stored in type; any other value reads as unknown in
	 * isBChan, isModem and getTypeText.
	 */
	public final static int CALL_MODEM              = 2;

	/**
	 * These are the values stored in state. Zero is what a missing CHANNEL_INFO entry parses to,
	 * and parseData counts a channel as used for any state but this one.
	 */
	public final static int CALL_UNKNOWN            = 0;
	public final static int CALL_NEUTRAL            = 1; // Idle
	public final static int CALL_INBOUND            = 2;
	public final static int CALL_OUTBOUND           = 3;
	public final static int CALL_BUSIED             = 4;
	public final static int CALL_INBOUND_BUSIED_OUT = 5;
	public final static int CALL_OUTBOUND_BUSIED_OUT = 6;

	/**
	 * These are the values stored in busyout. Only ENABLE_IMMED makes isBusiedOut true, and only
	 * ENABLE_DELAYED makes isDelayedBusiedOut true.
	 */
	public final static int BUSY_OUT_UNKNOWN = 0;
	public final static int BUSY_OUT_DISABLE = 1;
	public final static int BUSY_OUT_ENABLE_IMMED = 2;
	public final static int BUSY_OUT_ENABLE_DELAYED = 3;

	/**
	 * Requests plain status for the given adapter, sending line and channel as 0.
	 */
	public ManagementAdapterStatus(SNMPConnection connection, int adapter)
	{
		super(connection, ManagementAdapterStatusCmd, adapter, 0, 0);
	}
					
	/**
	 * Same as the first constructor, except that extstatus set to true sends command 102 instead
	 * of 101.
	 */
	public ManagementAdapterStatus(SNMPConnection connection, int adapter, boolean extstatus)
	{
		super(connection, (extstatus ? ManagementAdapterStatusExtCmd : ManagementAdapterStatusCmd), adapter, 0, 0);
	}

	/**
	 * Reads the four header counts, each 0 when its key is missing, then sizes the arrays, then
	 * reads one CHANNEL_INFO entry per channel, line by line.
	 */
	protected void parseData(String result)
	{
		adapter_number = connection.parseInt(result, "ADAPTER_NUMBER", "0");
		adapter_type = connection.parseInt(result, "TYPE", "0");
		line_count = connection.parseInt(result, "PORT_COUNT", "0");
		channels_per_line = connection.parseInt(result, "CHANNELS_PER_PORT", "0");
		// The channel arrays exist only when both counts are positive. Otherwise the getters fall
		// back to their defaults through the null checks; channels_in_use exists for any lines.
		total_channels = line_count * channels_per_line;
		// Allocate space for data arrays
		if(total_channels > 0)
		{
			channels_in_use = new int[line_count];
			state = new int[total_channels];
			type = new int[total_channels];
			index = new int[total_channels];
			time = new long[total_channels];
			rx_rate = new int[total_channels];
			tx_rate = new int[total_channels];
			rx_bytes = new long[total_channels];
			tx_bytes = new long[total_channels];
			errors = new long[total_channels];
			busyout = new int[total_channels];
		}
		else
		{
			channels_in_use = (line_count > 0) ? new int[line_count] : null;
			state = null;
			type = null;
			index = null;
			time = null;
			rx_rate = null;
			tx_rate = null;
			rx_bytes = null;
			tx_bytes = null;
			errors = null;
			busyout = null;
		}
		// Parse data
		for(int line = 0; line < line_count; line++)
		{
			int channels_used = 0;
			for(int channel = 0; channel < channels_per_line; channel++)
			{
				// Computes the logical index. With 24 channels per line, line index 1 (the second
				// line) and channel 3 give 27, the same value getLogicalChannel(2, 3) returns.
				int c = (line * channels_per_line) + channel;
				// CHANNEL_INFO entries are numbered from 1, so index 27 reads entry 28. A missing
				// entry yields twelve zeros, which parse as state CALL_UNKNOWN.
				String info = connection.parseString(result, "CHANNEL_INFO", c + 1, "0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0");
				try
				{
					// Splits on commas and spaces, so "0, 1, 2" gives the tokens 0, 1 and 2. The
					// order is two ignored values, then state, type, index, time, rx_rate,
					// busyout, tx_rate, rx_bytes, tx_bytes and errors.
					StringTokenizer parts = new StringTokenizer(info, ", ");
					parts.nextToken(); // Skip
					parts.nextToken(); // Skip
					// Every value is parsed as a long and narrowed for the int arrays.
					state[c] = (int)Long.parseLong(parts.nextToken());
					type[c] = (int)Long.parseLong(parts.nextToken());
					index[c] = (int)Long.parseLong(parts.nextToken());
					time[c] = Long.parseLong(parts.nextToken());
					rx_rate[c] = (int)Long.parseLong(parts.nextToken());
					busyout[c] = (int)Long.parseLong(parts.nextToken());
					tx_rate[c] = (int)Long.parseLong(parts.nextToken());
					rx_bytes[c] = Long.parseLong(parts.nextToken());
					tx_bytes[c] = Long.parseLong(parts.nextToken());
					errors[c] = Long.parseLong(parts.nextToken());
				}
				catch(NoSuchElementException e) {} // Ignore...bad server data
				// This runs after the try, so a short entry still counts the channel if its state
				// was read before the tokens ran out. Fields not reached keep the zero of the
				// freshly allocated array.
				if(state[c] != CALL_UNKNOWN) channels_used++;
			}
			channels_in_use[line] = channels_used;
		}
	}

	/**
	 * Maps the adapter type code to display text that uses &nbsp; entities for HTML output.
	 * Several codes share one text, and any unlisted code, including the default 0, gives
	 * "Unknown".
	 */
	public String getAdapterName()
	{
		String name = null;
		switch(getAdapterType())
		{
			// Hercules adapters
			case 387: // Hercules-8
				name = "AccelePort&nbsp;8p&nbsp;PCI";
				break;
			case 386: // Hercules-4
				name = "AccelePort&nbsp;4p&nbsp;PCI";
				break;
			case 385: // Hercules-2
				name = "AccelePort&nbsp;2p&nbsp;PCI";
				break;
			case 388: // Hercules-16
				name = "AccelePort&nbsp;16p&nbsp;PCI";
				break;
			// Big-Iron E1 Adapter
			case 80:
				name = "DataFire&nbsp;RAS&nbsp;30&nbsp;PE1";
				break;
			// Big-Iron E1 Adapter
			case 81:
				name = "DataFire&nbsp;RAS&nbsp;60&nbsp;PE2";
				break;
			// Big-Iron T1 PRI Adapter
			case 82:
				name = "DataFire&nbsp;RAS&nbsp;24&nbsp;PT1";
				break;
			// Big-Iron T1 PRI Adapter
			case 83:
				name = "DataFire&nbsp;RAS&nbsp;48&nbsp;PT2";
				break;
			// Big-Iron E1 Adapter
			case 132:
				name = "DataFire&nbsp;DSP&nbsp;30&nbsp;cPCI";
				break;
			// Big-Iron E1 Adapter
			case 133:
				name = "DataFire&nbsp;DSP&nbsp;60&nbsp;cPCI";
				break;
			// Big-Iron T1 PRI Adapter
			case 134:
				name = "DataFire&nbsp;DSP&nbsp;24&nbsp;cPCI";
				break;
			// Big-Iron T1 PRI Adapter
			case 135:
				name = "DataFire&nbsp;DSP&nbsp;48&nbsp;cPCI";
				break;
			// London adapters
			case 112:
				name = "DataFire&nbsp;RAS&nbsp;4&nbsp;B4U";
				break;
			case 113:
				name = "DataFire&nbsp;RAS&nbsp;4&nbsp;B4ST";
				break;
			// Chaska adapters
			case 96:
				name = "AccelePort&nbsp;RAS&nbsp;8";
				break;
			case 97:
				name = "AccelePort&nbsp;RAS&nbsp;4";
				break;
			// Loveland adapters
			case 98:
				name = "AccelePort&nbsp;RAS&nbsp;8";
				break;
			case 99:
				name = "AccelePort&nbsp;RAS&nbsp;4";
				break;
			// Eveleth adapters
			case 100:
				name = "AccelePort&nbsp;RAS&nbsp;8";
				break;
			case 101:
				name = "AccelePort&nbsp;RAS&nbsp;4";
				break;
			// Wayzata adapters
			case 102:
				name = "AccelePort&nbsp;RAS&nbsp;8";
				break;
			case 103:
				name = "AccelePort&nbsp;RAS&nbsp;4";
				break;
			// Mahtomedi adapters
			case 104:
				name = "AccelePort&nbsp;RAS&nbsp;8";
				break;
			case 105:
				name = "AccelePort&nbsp;RAS&nbsp;4";
				break;
			// Excelsior adapters
			case 106:
				name = "AccelePort&nbsp;RAS&nbsp;8";
				break;
			case 107:
				name = "AccelePort&nbsp;RAS&nbsp;4";
				break;
			// Unknown adapter
			default: name = "Unknown"; break;
		}
		
		return name;
	}

	public int getAdapterType()
	{
		getData();
		return adapter_type;
	}

	/**
	 * True for type codes 96 through 107, the twelve codes that getAdapterName lists under its
	 * last six headings.
	 */
	public boolean isChaska()
	{
		boolean chaska;
		switch(getAdapterType())
		{
			case 96: // Chaska 8
			case 97: // Chaska 4
			case 98: // Loveland 8
			case 99: // Loveland 4
			case 100: // Eveleth 8
			case 101: // Eveleth 4
			case 102: // Wayzata 8
			case 103: // Wayzata 4
			case 104: // Mahtomedi 8
			case 105: // Mahtomedi 4
			case 106: // Excelsior 8
			case 107: // Excelsior 4
				chaska = true;
				break;	
			default:
				chaska = false;
				break;
		}
		return chaska;
	}

	/**
	 * True only for type codes 385 to 388.
	 */
	public boolean isHercules()
	{
		boolean hercules;
		switch(getAdapterType())
		{
			case 385: // Hercules-2
			case 386: // Hercules-4
			case 387: // Hercules-8
			case 388: // Hercules-16
				hercules = true;
				break;	
			default:
				hercules = false;
				break;
		}
		return hercules;
	}

	/**
	 * True for codes 80 to 83 and 132 to 135; isHoustonE1 picks the E1 subset of these.
	 */
	public boolean isHouston()
	{
		boolean houston;
		switch(getAdapterType())
		{
			case 80: // Big-Iron V1
			case 81: // Big-Iron V2
			case 82: // 24 Span
			case 83: // 16 Span
			case 132: // Amerilab 30 Span
			case 133: // Amerilab 60 Span
			case 134: // Amerilab 24 Span
			case 135: // Amerilab 48 Span
				houston = true;
				break;	
			default:
				houston = false;
				break;
		}
		return houston;
	}

	/**
	 * True for 80, 81, 132 and 133 only, so every adapter reported here is also reported by
	 * isHouston.
	 */
	public boolean isHoustonE1()
	{
		boolean e1 = false;
		switch(getAdapterType())
		{
			case 80: // Big-Iron V1
			case 81: // Big-Iron V2
			case 132: // Amerilab 30 Span
			case 133: // Amerilab 60 Span
				e1 = true;
				break;
			default:
				break;
		}
		return e1;
	}

	/**
	 * True for type codes 112 and 113 only.
	 */
	public boolean isLondon()
	{
		boolean london;
		switch(getAdapterType())
		{
			case 112: // B4U
			case 113: // B4ST
				london = true;
				break;	
			default:
				london = false;
				break;
		}
		return london;
	}

	/**
	 * Returns BUSY_OUT_UNKNOWN when no channel arrays exist. Otherwise an index outside 0 to
	 * total_channels - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public int getBusyOut(int channel)
	{
		getData();
		if(busyout == null) return BUSY_OUT_UNKNOWN;
		return busyout[channel];
	}

	public int getBusyOut(int line, int channel)
	{
		return getBusyOut(getLogicalChannel(line, channel));
	}

	/**
	 * Takes a 1-based line and counts only channels with an immediate busy-out, so delayed
	 * busy-outs are left out.
	 */
	public int getBusyOutCount(int line)
	{
		int count = 0;
		int l_channels_per_line = getChannelsPerLine();
		for(int channel = 0; channel < l_channels_per_line; channel++)
		{
			if(isBusiedOut(line, channel)) count++;
		}
		return count;
	}

	public int getBusyOutCount()
	{
		int count = 0;
		int l_line_count = getLineCount();
		for(int line = 1; line <= l_line_count; line++)
		{
			count += getBusyOutCount(line);
		}
		return count;
	}

	public boolean isBusiedOut(int channel)
	{
		int bo = getBusyOut(channel);
		return bo == BUSY_OUT_ENABLE_IMMED;
	}

	public boolean isBusiedOut(int line, int channel)
	{
		return isBusiedOut(getLogicalChannel(line, channel));
	}

	public boolean isDelayedBusiedOut(int channel)
	{
		return getBusyOut(channel) == BUSY_OUT_ENABLE_DELAYED;
	}

	public boolean isDelayedBusiedOut(int line, int channel)
	{
		return isDelayedBusiedOut(getLogicalChannel(line, channel));
	}

	/**
	 * Idle means state CALL_NEUTRAL whatever the busy-out value, so an idle channel that is busied
	 * out still counts as idle here.
	 */
	public boolean isIdle(int channel)
	{
		return getState(channel) == CALL_NEUTRAL;
	}

	public boolean isIdle(int line, int channel)
	{
		return isIdle(getLogicalChannel(line, channel));
	}

	public int getState(int channel)
	{
		getData();
		if(state == null) return CALL_UNKNOWN;
		return state[channel];
	}

	public int getState(int line, int channel)
	{
		return getState(getLogicalChannel(line, channel));
	}

	/**
	 * Combines state and busy-out into HTML text. An idle channel with an immediate busy-out reads
	 * "Busied Out", a call with a delayed busy-out gets a suffix, and states 4 to 6 fall to
	 * "Unknown".
	 */
	public String getStateText(int channel)
	{
		String str;
		StringBuffer tmp;
		switch(getState(channel))
		{
			case CALL_NEUTRAL:
				str = isBusiedOut(channel) ? "Busied&nbsp;Out" : "Idle";
				break;
			case CALL_INBOUND:
				tmp = new StringBuffer();
				tmp.append("Inbound");
				if(isDelayedBusiedOut(channel)) tmp.append(" / Delayed&nbsp;Busy&nbsp;Out");
				str = tmp.toString();
				break;
			case CALL_OUTBOUND:
				tmp = new StringBuffer();
				tmp.append("Outbound");
				if(isDelayedBusiedOut(channel)) tmp.append(" / Delayed&nbsp;Busy&nbsp;Out");
				str = tmp.toString();
				break;
			default:
				str = "Unknown";
				break;
		}
		return str;
	}

	public String getStateText(int line, int channel)
	{
		return getStateText(getLogicalChannel(line, channel));
	}

	/**
	 * Also true for CALL_BUSIED and the two busied-out call states, which are exactly the cases
	 * where getStateText prints "Unknown".
	 */
	public boolean isUnknownState(int channel)
	{
		boolean unknown;
		switch(getState(channel))
		{
			case CALL_NEUTRAL:
			case CALL_INBOUND:
			case CALL_OUTBOUND:
				unknown = false;
				break;
			default:
				unknown = true;
				break;
		}
		return unknown;
	}

	public boolean isUnknownState(int line, int channel)
	{
		return isUnknownState(getLogicalChannel(line, channel));
	}

	public boolean isBChan(int channel)
	{
		return getType(channel) == CALL_BCHAN;
	}

	public boolean isBChan(int line, int channel)
	{
		return isBChan(getLogicalChannel(line, channel));
	}

	/**
	 * Counts channels of type CALL_BCHAN on the 1-based line; getModemCount does the same for
	 * CALL_MODEM.
	 */
	public int getBChannelCount(int line)
	{
		int count = 0;
		int l_channels_per_line = getChannelsPerLine();
		for(int channel = 0; channel < l_channels_per_line; channel++)
		{
			if(isBChan(line, channel)) count++;
		}
		return count;
	}

	public int getBChannelCount()
	{
		int count = 0;
		int l_line_count = getLineCount();
		for(int line = 1; line <= l_line_count; line++)
		{
			count += getBChannelCount(line);
		}
		return count;
	}

	public int getChannelsPerLine()
	{
		getData();
		return channels_per_line;
	}

	/**
	 * Takes a 1-based line, hence line - 1 into the array, and returns 0 when parseData found no
	 * lines.
	 */
	public int getChannelsUsedPerLine(int line)
	{
		getData();
		if(channels_in_use == null) return 0;
		return channels_in_use[line - 1];
	}

	public int getIndex(int channel)
	{
		getData();
		if(index == null) return 0;
		return index[channel];
	}

	public int getIndex(int line, int channel)
	{
		return getIndex(getLogicalChannel(line, channel));
	}

	public int getLogicalChannel(int line, int channel)
	{
		int l_channels_per_line = getChannelsPerLine();
		return ((line - 1) * l_channels_per_line) + channel;
	}

	public boolean isModem(int channel)
	{
		return getType(channel) == CALL_MODEM;
	}

	public boolean isModem(int line, int channel)
	{
		return isModem(getLogicalChannel(line, channel));
	}

	public int getModemCount(int line)
	{
		int count = 0;
		int l_channels_per_line = getChannelsPerLine();
		for(int channel = 0; channel < l_channels_per_line; channel++)
		{
			if(isModem(line, channel)) count++;
		}
		return count;
	}

	public int getModemCount()
	{
		int l_line_count = getLineCount();
		int count = 0;
		for(int line = 1; line <= l_line_count; line++)
		{
			count += getModemCount(line);
		}
		return count;
	}

	/**
	 * Counts every channel slot, whatever its state; the number in use comes from
	 * getTotalChannelsUsed.
	 */
	public int getTotalChannels()
	{
		getData();
		return total_channels;
	}

	/**
	 * Zero-based loop, unlike the other totals.
	 */
	public int getTotalChannelsUsed()
	{
		int count = 0;
		int l_line_count = getLineCount();
		for(int line = 0; line < l_line_count; line++) count += channels_in_use[line];
		return count;
	}

	/**
	 * Returns CALL_UNKNOWN when there are no channel arrays, which isBChan and isModem treat as
	 * neither kind.
	 */
	public int getType(int channel)
	{
		getData();
		if(type == null) return CALL_UNKNOWN;
		return type[channel];
	}

	public int getType(int line, int channel)
	{
		return getType(getLogicalChannel(line, channel));
	}

	public String getTypeText(int channel)
	{
		String str = null;
		switch(getType(channel))
		{
			case CALL_BCHAN:
				str = "B&nbsp;Channel";
				break;
			case CALL_MODEM:
				str = "Modem";
				break;
			default:
				str = "Unknown";
				break;
		}
		return str;
	}

	public String getTypeText(int line, int channel)
	{
		return getTypeText(getLogicalChannel(line, channel));
	}

	public int getAdapterNumber()
	{
		getData();
		return adapter_number;
	}

	/**
	 * Like the rate, byte and time getters below, this returns 0 when parseData allocated no
	 * channel arrays.
	 */
	public long getErrors(int channel)
	{
		getData();
		if(errors == null) return 0;
		return errors[channel];
	}

	public long getErrors(int line, int channel)
	{
		return getErrors(getLogicalChannel(line, channel));
	}

	public int getLineCount()
	{
		getData();
		return line_count;
	}

	public long getRxBytes(int channel)
	{
		getData();
		if(rx_bytes == null) return 0;
		return rx_bytes[channel];
	}

	public long getRxBytes(int line, int channel)
	{
		return getRxBytes(getLogicalChannel(line, channel));
	}

	public int getRxRate(int channel)
	{
		getData();
		if(rx_rate == null) return 0;
		return rx_rate[channel];
	}

	public int getRxRate(int line, int channel)
	{
		return getRxRate(getLogicalChannel(line, channel));
	}

	public long getTime(int channel)
	{
		getData();
		if(time == null) return 0;
		return time[channel];
	}

	public long getTime(int line, int channel)
	{
		return getTime(getLogicalChannel(line, channel));
	}

	public long getTxBytes(int channel)
	{
		getData();
		if(tx_bytes == null) return 0;
		return tx_bytes[channel];
	}

	public long getTxBytes(int line, int channel)
	{
		return getTxBytes(getLogicalChannel(line, channel));
	}

	public int getTxRate(int channel)
	{
		getData();
		if(tx_rate == null) return 0;
		return tx_rate[channel];
	}

	public int getTxRate(int line, int channel)
	{
		return getTxRate(getLogicalChannel(line, channel));
	}
	
}
