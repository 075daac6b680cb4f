package com.pelviza.pam.servlets;

/*******************************************************************************
*
* --------------------------------- Class ModemExtendedConfiguration -------------------------------------
*
*******************************************************************************/
public class ModemExtendedConfiguration extends MgmtChannelCommand
{

	// Command 25: modem extended configuration, addressed per channel
	private static final int ModemExtendedConfigurationCmd = 25;
	
	private int received_audio_level;
	private int transmitted_audio_level;
	private int busy_out;
	private int leased_line;

	public ModemExtendedConfiguration(SNMPConnection conn, int adapter, int channel)
	{
		// Reads and writes use command 25 with 0 in the fourth position, so setBusyOut must pass
		// the same adapter, 0 and channel to reach this record.
		super(conn, ModemExtendedConfigurationCmd, adapter, 0, channel);
	}
	
	protected void parseData(String d)
	{
		// Keys absent from the reply fall back to "0", so a missing field reads as zero, not as an
		// error.
		busy_out = connection.parseInt(d,"BUSY_OUT","0");
		leased_line = connection.parseInt(d,"LEASED_LINE","0");
		transmitted_audio_level = connection.parseInt(d,"TRANSMITTED_AUDIO_LEVEL","0");
		received_audio_level = connection.parseInt(d,"RECEIVED_AUDIO_LEVEL","0");
	}
	

	/**
	* Get Busy Out status.
	*
	*/
	public int getBusyOut(){getData(); return busy_out;}

	/**
	* Set Busy Out status.
	*
	*/
	public boolean setBusyOut(int Value)
	{
		String str = new StringBuffer("BUSY_OUT=\"").append(Value).append("\"").toString();
		connection.setPAMAgentString(ModemExtendedConfigurationCmd, adapter, 0, channel, str);
		// Without expiring the cache, the next getBusyOut would return the value cached before
		// this write.
		expireCache();	// we now have stale data - force return of updated value
		return true;
	}

	/**
	* Get Leased Line status.
	*
	*/
	public int getLeasedLine(){getData(); return leased_line;}

	/**
	* Get Received Audio Level.
	*
	*/
	public int getReceivedAudioLevel(){getData(); return received_audio_level;}

	/**
	* Get Transmitted Audio Level.
	*
	*/
	public int getTransmittedAudioLevel(){getData(); return transmitted_audio_level;}
}
