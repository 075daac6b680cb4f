package com.pelviza.pam.servlets;

/**
 * The Class DS1Configuration.  Class to
 * capture the fixed data about the line configuration (coding, clocking,
 * framing, etc).
 */
public class DS1Configuration extends MgmtChannelCommand
{
	/** The DS 1 configuration cmd. */
	private static final int DS1ConfigurationCmd = 9;

	/** The coding. */
	private int coding;

	/** The framing. */
	private int framing;

	/** The if_type. */
	private int if_type;

	/** The signalling. */
	private int signalling;

	/** The lbo. */
	private int lbo;

	/** The shlen. */
	private int shlen;

	/** The winkdigits. */
	private int winkdigits;

	/** The clocking. */
	private int clocking;

	/** The egl. */
	private int egl;

	/** The leasedmask. */
	private int leasedmask;

	/** The jitteratten. */
	private int jitteratten;

	/**
	 * Instantiates a new dS1 configuration.
	 *
	 * @param connection the connection
	 * @param adapter the adapter
	 * @param line the line
	 */
	public DS1Configuration(SNMPConnection connection, int adapter, int line)
	{
		// Command code 9 selects this request; the adapter and line pick the DS1 span, and the
		// final argument is always 0 here.
		super(connection, DS1ConfigurationCmd, adapter, line, 0);
	}

	/**
	 * Parses the data.
	 *
	 * @param rdata the rdata
	 */
	protected void parseData(String rdata)
	{
		// Coding, framing and interface type default to 0 when the key is missing, and 0 shows as
		// "Unknown" in the matching Desc method.
		coding = connection.parseInt(rdata, "CODING", "0");
		framing = connection.parseInt(rdata, "FRAMING", "0");
		if_type = connection.parseInt(rdata, "IF_TYPE", "0");
		// The other settings default to 1, so a missing key shows as that field's first listed
		// value (for example "Loop Start" or "Loop" clocking), not as "Unknown".
		signalling = connection.parseInt(rdata, "SIGNALING", "1");
		lbo = connection.parseInt(rdata, "LONG_HAUL_LINE_BUILD_OUT", "1");
		shlen = connection.parseInt(rdata, "SHORT_HAUL_LENGTH", "1");
		winkdigits = connection.parseInt(rdata, "WINK_DIGITS", "1");
		jitteratten = connection.parseInt(rdata, "JITTER_ATTENUATION", "1");
		egl = connection.parseInt(rdata, "EQ_GAIN_LIMIT", "1");
		leasedmask = connection.parseInt(rdata, "LEASED_MASK", "1");
		clocking = connection.parseInt(rdata, "CLOCKING", "1");
	}

	/**
	 * Gets the coding.
	 *
	 * @return the coding
	 */
	public int getCoding()
	{
		getData();
		return coding;
	}

	/**
	 * Gets the coding desc.
	 *
	 * @return the coding desc
	 */
	public String getCodingDesc()
	{
		String desc = null;

		// Each Desc method runs the fetch through its getter, so it never reads a stale field
		// before the first refresh.
		switch (getCoding())
		{
		case 1:
			desc = "B8ZS";
			break;
		case 2:
			desc = "AMI";
			break;
		case 3:
			desc = "HDB3";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Gets the clocking.
	 *
	 * @return the clocking
	 */
	public int getClocking()
	{
		getData();
		return clocking;
	}

	/**
	 * Gets the clocking desc.
	 *
	 * @return the clocking desc
	 */
	public String getClockingDesc()
	{
		String desc = null;

		switch (getClocking())
		{
		case 1:
			desc = "Loop";
			break;
		case 2:
			desc = "Local";
			break;
		case 3:
			desc = "MVIP";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Gets the eq gain limit.
	 *
	 * @return the eq gain limit
	 */
	public int getEqGainLimit()
	{
		getData();
		return egl;
	}

	/**
	 * Gets the eq gain limit desc.
	 *
	 * @return the eq gain limit desc
	 */
	public String getEqGainLimitDesc()
	{
		String desc = null;

		switch (getEqGainLimit())
		{
		case 1:
			desc = "Low (26 dB)";
			break;
		case 2:
			desc = "High (36 dB)";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Gets the framing.
	 *
	 * @return the framing
	 */
	public int getFraming()
	{
		getData();
		return framing;
	}

	/**
	 * Gets the framing desc.
	 *
	 * @return the framing desc
	 */
	public String getFramingDesc()
	{
		String desc = null;

		switch (getFraming())
		{
		case 1:
			desc = "ESF";
			break;
		case 2:
			desc = "D4";
			break;
		case 3:
			// Desc strings carry HTML entities (&nbsp;, &amp;) because they are written straight
			// into page markup; keep them escaped.
			desc = "CEPT&nbsp;CRC4";
			break;
		case 4:
			desc = "CEPT";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Gets the iF type.
	 *
	 * @return the iF type
	 */
	public int getIFType()
	{
		getData();
		return if_type;
	}

	/**
	 * Gets the iF type desc.
	 *
	 * @return the iF type desc
	 */
	public String getIFTypeDesc()
	{
		String desc = null;

		switch (getIFType())
		{
		case 1:
			desc = "Long&nbsp;Haul";
			break;
		case 2:
			desc = "Short&nbsp;Haul";
			break;
		case 3:
			desc = "Loop&nbsp;Haul";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Gets the jitter attenuation.
	 *
	 * @return the jitter attenuation
	 */
	public int getJitterAtten()
	{
		getData();
		return jitteratten;
	}

	/**
	 * Gets the jitter atten desc.
	 *
	 * @return the jitter atten desc
	 */
	public String getJitterAttenDesc()
	{
		String desc = null;

		switch (getJitterAtten())
		{
		case 1:
			desc = "Transmit";
			break;
		case 2:
			desc = "Receive";
			break;
		case 3:
			desc = "Auto";
			break;
		case 4:
			desc = "Disabled";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Checks if is long haul.
	 *
	 * @return true, if is long haul
	 */
	public boolean isLongHaul()
	{
		// Only interface type 1 counts as long haul; an unknown type (0) reads as false.
		return (getIFType() == 1);
	}

	/**
	 * Gets the long haul lbo.
	 *
	 * @return the long haul lbo
	 */
	public int getLongHaulLBO()
	{
		// The build-out value is parsed and returned whatever the interface type is, so callers
		// check isLongHaul before showing it.
		getData();
		return lbo;
	}

	/**
	 * Gets the long haul lbo desc.
	 *
	 * @return the long haul lbo desc
	 */
	public String getLongHaulLBODesc()
	{
		String desc = null;

		switch (getLongHaulLBO())
		{
		case 1:
			desc = "0.0&nbsp;dB";
			break;
		case 2:
			desc = "-7.5&nbsp;dB";
			break;
		case 3:
			desc = "-15.0&nbsp;dB";
			break;
		case 4:
			desc = "-22.5&nbsp;dB";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Checks if is pRI signal.
	 *
	 * @return true, if is pRI signal
	 */
	public boolean isPRISignal()
	{
		// PRI signalling values start at 32
		return (getSignalling() >= 32);
	}

	/**
	 * Gets the signalling.
	 *
	 * @return the signalling
	 */
	public int getSignalling()
	{
		getData();
		return signalling;
	}

	/**
	 * Gets the signalling desc.
	 *
	 * @return the signalling desc
	 */
	public String getSignallingDesc()
	{
		String desc = null;

		// Codes 1 to 4 are channel-associated start types and 32 to 37 are PRI variants;
		// isPRISignal depends on that split at 32, so a new PRI code must be 32 or higher.
		switch (getSignalling())
		{
		case 1:
			desc = "Loop&nbsp;Start";
			break;
		case 2:
			desc = "Wink&nbsp;Start";
			break;
		case 3:
			desc = "Ground&nbsp;Start";
			break;
		case 4:
			desc = "Immediate&nbsp;Start";
			break;
		case 32:
			desc = "None";
			break;
		case 33:
			desc = "NI-2";
			break;
		case 34:
			desc = "AT&amp;T&nbsp;5ESS";
			break;
		case 35:
			desc = "DMS&nbsp;100";
			break;
		case 36:
			desc = "ETSI";
			break;
		case 37:
			desc = "INS-1500";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Gets the short haul length.
	 *
	 * @return the short haul length
	 */
	public int getShortHaulLength()
	{
		getData();
		return shlen;
	}

	/**
	 * Gets the short haul length desc.
	 *
	 * @return the short haul length desc
	 */
	public String getShortHaulLengthDesc()
	{
		String desc = null;

		switch (getShortHaulLength())
		{
		case 1:
			desc = "0&nbsp;-&nbsp;132&nbsp;feet";
			break;
		case 2:
			desc = "133&nbsp;-&nbsp;265&nbsp;feet";
			break;
		case 3:
			desc = "266&nbsp;-&nbsp;398&nbsp;feet";
			break;
		case 4:
			desc = "399&nbsp;-&nbsp;532&nbsp;feet";
			break;
		case 5:
			desc = "533&nbsp;-&nbsp;655&nbsp;feet";
			break;
		default:
			desc = "Unknown";
			break;
		}
		return desc;
	}

	/**
	 * Gets the wink digits.
	 *
	 * @return the wink digits
	 */
	public int getWinkDigits()
	{
		getData();
		return winkdigits;
	}

	/**
	 * True only for signalling code 2 ("Wink Start"), the mode in which the wink digits count
	 * applies.
	 */
	public boolean isWinkStart()
	{
		return (getSignalling() == 2);
	}
}
