package com.pelviza.pam.servlets;

import com.pelviza.pam.common.Messages;

/**
 * The adapter information.
 * <p>
 */

public class AdapterInfo extends MgmtChannelCommand {
	// Adapter information.
	private static final int AdapterInfoCmd = 5;

	// Private data.
	private int			board_type;
	private int			line_count;
	private int 		channels_per_line;
	private long		memory_size;
	private long		fep_version;
	private long		csc_version;
	private long		pump_version;
	private long		main_board_revision;
	private String		main_board_serial_number;
	private long		daughter_board_revision;
	private String		daughter_board_serial_number;
	private String		part_number;

	/**
	 * Constructor.
	 * @param connection the connection.
	 * @param adapter the adapter.
	 */
	public AdapterInfo(SNMPConnection connection, int adapter) {
		// The adapter number selects which adapter the management command queries; the line and
		// channel are unused here.
		super(connection, AdapterInfoCmd, adapter, 0, 0);
	}

	/**
	 * Parses the adapter information from the result.
	 */
	protected void parseData(String result) {
		// Missing keys default to zero, so an unreachable board reports type 0 and becomes
		// "Unknown" below.
		board_type = connection.parseInt(result, "BOARD_TYPE", "0");
		line_count = connection.parseInt(result, "PORT_COUNT", "0");
		channels_per_line = connection.parseInt(result, "CHANNELS_PER_PORT", "0");
		memory_size = connection.parseLong(result, "MEMORY_SIZE", "0");
		fep_version = connection.parseLong(result, "FEP_VERSION", "0");
		csc_version = connection.parseLong(result, "CSC_VERSION", "0");
		pump_version = connection.parseLong(result, "PUMP_VERSION", "0");
		main_board_revision = connection.parseLong(result, "MAIN_BOARD_REVISION", "0");
		main_board_serial_number= connection.parseString(result, "MAIN_BOARD_SERIAL", "0");
		daughter_board_revision = connection.parseLong(result, "DAUGHTER_CARD_REVISION", "0");
		daughter_board_serial_number = connection.parseString(result, "DAUGHTER_CARD_SERIAL", "0");
		part_number = connection.parseString(result, "PART_NUMBER", "0");
	}

	/**
	 * Returns the board configuration as a string.
	 * @return the board type.
	 */
	public String getBoardConfiguration() {
		String		configuration;

		configuration = null;
		// Board types come in pairs, each pair sharing one configuration; the even type is the
		// 8-port model and the odd the 4-port model.
		switch (getBoardType()) {
			case 96:
			case 97:
				configuration = "Config&nbsp;1";
				break;
			case 98:
			case 99:
				configuration = "Config&nbsp;2";
				break;
			case 100:
			case 101:
				configuration = "Config&nbsp;3";
				break;
			case 102:
			case 103:
				configuration = "Config&nbsp;4";
				break;
			case 104:
			case 105:
				configuration = "Config&nbsp;5";
				break;
			case 106:
			case 107:
				configuration = "Config&nbsp;6";
				break;
			default:
				configuration = "Unknown";
				break;
		}

		// All done.
		return( configuration );
	}

	/**
	 * Returns the board name as a string.
	 * @return the board type.
	 */
	public String getBoardName() {
		String		name;

		name = null;
		switch (getBoardType()) {
			case 80:
				name = "DataFire&nbsp;RAS&nbsp;30&nbsp;PE1";
				break;
			case 81:
				name = "DataFire&nbsp;RAS&nbsp;60&nbsp;PE2";
				break;
			case 82:
				name = "DataFire&nbsp;RAS&nbsp;24&nbsp;PT1";
				break;
			case 83:
				name = "DataFire&nbsp;RAS&nbsp;48&nbsp;PT2";
				break;

			case 96:
			case 98:
			case 100:
			case 102:
			case 104:
			case 106:
				name = "AccelePort&nbsp;RAS&nbsp;8";
				break;
			case 97:
			case 99:
			case 101:
			case 103:
			case 105:
			case 107:
				name = "AccelePort&nbsp;RAS&nbsp;4";
				break;

			case 112:
				name = "DataFire&nbsp;RAS&nbsp;4&nbsp;B4U";
				break;
			case 113:
				name = "DataFire&nbsp;RAS&nbsp;4&nbsp;B4ST";
				break;

			case 132:
				name = "DataFire&nbsp;DSP&nbsp;30&nbsp;cPCI";
				break;
			case 133:
				name = "DataFire&nbsp;DSP&nbsp;60&nbsp;cPCI";
				break;
			case 134:
				name = "DataFire&nbsp;DSP&nbsp;24&nbsp;cPCI";
				break;
			case 135:
				name = "DataFire&nbsp;DSP&nbsp;48&nbsp;cPCI";
				break;

			case 385:
				name = "AccelePort&nbsp;2p&nbsp;PCI";
				break;
			case 386:
				name = "AccelePort&nbsp;4p&nbsp;PCI";
				break;
			case 387:
				name = "AccelePort&nbsp;8p&nbsp;PCI";
				break;
			case 388:
				name = "AccelePort&nbsp;16p&nbsp;PCI";
				break;

			default:
				name = "Unknown";
				break;
		}

		// All done.
		return( name );
	}

    /**
     * Returns the board type.
     * @return the board type.
     */
	public int getBoardType() {
		// Each getter calls getData first so the fields are filled before they are read.
		getData();
		return board_type;
	}

	/**
	 * Gets if the adapter is a Chaska.
	 * @return true if Chaska else false.
	 */
	public boolean isChaska() {
		switch (getBoardType())
		{
			case 96:
			case 97:
			case 98:
			case 99:
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Gets if the adapter is a Hercules.
	 * @return true if Hercules else false.
	 */
	public boolean isHercules() {
		switch (getBoardType())
		{
			case 385:
			case 386:
			case 387:
			case 388:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Gets if the adapter is a Houston.
	 * @return true if Houston else false.
	 */
	public boolean isHouston() {
		switch (getBoardType())
		{
			case 80:
			case 81:
			case 82:
			case 83:

			case 132:
			case 133:
			case 134:
			case 135:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Gets if the adapter is a Houston E1 board.
	 * @return true if Houston E1 else false.
	 */
	public boolean isHoustonE1() {
		// Only the E1 boards set the flag; the missing break falls into the default, which only
		// exits.
		boolean isE1 = false;
		switch (getBoardType())
		{
			case 80:
			case 81:
			case 132:
			case 133:
				isE1 = true;
			default:
				break;
		}
		return isE1;
	}

	/**
	 * Gets if the adapter is a London.
	 * @return true if London else false.
	 */
	public boolean isLondon() {
		switch (getBoardType())
		{
			case 112:
			case 113:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns the channels per line.
	 * @return the channels per line.
	 */
	public int getChannelsPerLine() {
		getData();
		return channels_per_line;
	}

	/**
	 * Returns the communications sub controller version.
	 * @return the communications sub controller version.
	 */
	public long getCSCVersion() {
		getData();
		return csc_version;
	}

	/**
	 * Returns the daughter Board Revision.
	 * @return the daughter Board Revision.
	 */
	public long getDaughterBoardRevision() {
		getData();
		return daughter_board_revision;
	}
	
	/**
	 * Returns the daughter Board Serial.
	 * @return the daughter Board Serial.
	 */
	public String getDaughterBoardSerialNumber() {
		getData();
		return daughter_board_serial_number;
	}


	/**
	 * Returns the FEP version number.
	 * @return FEP version number.
	 */
	public long getFEPVersion() {
		getData();
		return fep_version;
	}


	/**
	 * Returns FEP version number as a standard string.
	 * @return FEP presentation string.
	 */
	public String getFEPVersionString() {
		String				fepString;


		fepString = null;
		// Only these boards report a numeric FEP version; the others show the part number instead.
		if (isHercules()) {
			// Convert to a standard representation.
			long l_fep_version = getFEPVersion();
			fepString = convertFEPtoString(l_fep_version);
		} else {
			fepString = getPartNumber();
		}

		return( fepString );
	}

	/**
	 * Returns the line count.
	 * @return the line count.
	 */
	public int getLineCount() {
		getData();
		return line_count;
	}

	/**
	 * Returns the logical channel using a one based physical line number.
	 * @param		line physical line.
	 * @param		channel physical or Relative Channel Number (RCN).
	 * @return the logical channel.
	 */
	public int getLogicalChannel(int line, int channel) {
		// Line is one-based, e.g. line 2 with 30 channels per line and channel 5 gives 35.
		return (((line - 1) * getChannelsPerLine()) + channel);
	}

	/**
	 * Returns the main Board Revision.
	 * @return the main Board Revision.
	 */
	public long getMainBoardRevision() {
		getData();
		return main_board_revision;
	}

	/**
	 * Returns the main Board Serial.
	 * @return the main Board Serial.
	 */
	public String getMainBoardSerialNumber() {
		getData();
		return main_board_serial_number;
	}

	/**
	 * Returns the memory size.
	 * @return the memory size.
	 */
	public long getMemorySize() {
		getData();
		return memory_size;
	}

	/**
	 * Returns the part number.
	 * @return the part number.
	 */
	public String getPartNumber() {
		getData();
		return part_number;
	}

	/**
	 * Returns the pump version.
	 * @return the pump version.
	 */
	public long getPumpVersion() {
		getData();
		return pump_version;
	}

	/**
	 * Returns the total channel count.
	 * @return the total channel count( line count * channels per line).
	 */
	public int getTotalChannels() {
		return (getChannelsPerLine() * getLineCount());
	}

	/**
	 * Converts a Primitive FEP version to a string representation.
	 * @param		fep Primitive FEP version.
	 * @return the standard representation.
	 */
	public String convertFEPtoString(long fep) {
		String				fepString;

		// 0x01040500 would be 1.4.5

		fepString = Messages.HTML_DIGI_INTERNAL_ONLY;
		// A zero version shows the internal-only HTML text instead of a number.
		if (fep != 0) {

			StringBuffer hexBuffer = new StringBuffer( 8 );
			hexBuffer.append( Long.toHexString(fep) );
			// Pad the string with zeros until the length == 8
			for (int i = hexBuffer.length(); i < 8; i++) {
				hexBuffer.insert(0, "0");
			}

			String hexString = hexBuffer.toString();

			String fep1 = hexString.substring(0,2);
			String fep2 = hexString.substring(2,4);
			String fep3 = hexString.substring(4,6);
			String fep4 = hexString.substring(6);


			StringBuffer fepBuffer = new StringBuffer( 12 );

			try
			{
				// Convert number strings to primitives, which will strip the
				// leading zeros.
				fepBuffer.append ( Integer.parseInt( fep1 ) );
				fepBuffer.append( "." );
				fepBuffer.append( Integer.parseInt( fep2 ) );
				fepBuffer.append( "." );
				fepBuffer.append( Integer.parseInt( fep3 ) );

				int fourth = Integer.parseInt( fep4 );
				// If the fourth number is not 0, then we want to display it.
				// Otherwise, we don't want to display it.

				if ( fourth != 0 )
				{
					fepBuffer.append( "." );
					fepBuffer.append( fourth );
				}

			}
			catch (NumberFormatException e)
			{
				// Hex digits A-F are not decimal; keep what was converted so far.
			}
			
			fepString = fepBuffer.toString();
		}

		return( fepString );
	}
}
