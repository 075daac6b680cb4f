package com.pelviza.pam.servlets;

/**
 * The agent information.
 * <p>
 */

public class AgentInfo extends MgmtChannelCommand {
	// Agent information.
	private static final int AgentInfoCmd = 0;

	// Private data.
	private String build_date;
	private String build_time;
	private String dummy_agent;
	private String host_os;
	private String management_channel_rev;
	private String name;
    private String os_version;
    private String version;

    /**
     * Available features.
     */
    public static final int EXTRA_CHANNEL_INFO_FEATURE = 0;
    public static final int MODEM_RESET_FEATURE = 1;
    public static final int CALL_HANGUP_FEATURE = 2;

    /**
     * Version number constants.
     */
    private static final long VERSION_1_4 = 65540L;
    private static final long VERSION_1_7 = 65543L;

	/**
	 * Constructor.
	 * @param connection the connection.
	 */
	public AgentInfo(SNMPConnection connection) {
		super(connection, AgentInfoCmd, 0, 0, 0);
	}

	/**
	 * Parses the agent information from the result.
	 */
	protected void parseData(String result) {
		name = connection.parseString(result, "NAME", "Unknown");
		version = connection.parseString(result, "VERSION", "Unknown");
		build_date = connection.parseString(result, "BUILD_DATE", "Unknown");
		build_time = connection.parseString(result, "BUILD_TIME", "Unknown");
		// Unlike the other fields this one defaults to null, because its mere presence in the
		// reply marks a dummy agent.
		dummy_agent = connection.parseString(result, "DUMMY_AGENT", null);
		management_channel_rev = connection.parseString(result, "MANAGEMENT_CHANNEL_REV", "Unknown");
		host_os = connection.parseString(result, "HOST_OS", "Unknown");
		os_version = connection.parseString(result, "OS_VERSION", "Unknown");
	}

    /**
     * Returns the build date.
     * @return the build date.
     */
	public String getBuildDate() {
		getData();
		return build_date;
	}

    /**
     * Returns the build time.
     * @return the build time.
     */
	public String getBuildTime() {
		getData();
		return build_time;
	}

    /**
     * Returns if this is a dummy agent.
     * @return true if dummy else false.
     */
	public boolean isDummyAgent() {
		getData();
		return dummy_agent != null;
	}

	/**
	 * Returns whether or not the agent supports a certain feature.
	 * @return true if supported, otherwise false.
	 */
	public boolean isFeatureSupported(int feature) {

		// By default, it's not supported
		boolean supported = false;
		long protoversion;

		try
		{
			// The version must be a plain decimal number; the "Unknown" default or any other text
			// makes every feature unsupported.
			protoversion = Long.parseLong(getVersion());

			switch (feature)
			{
			case EXTRA_CHANNEL_INFO_FEATURE:
				// Supported by agent version 1.4 or greater.
				supported = (protoversion >= VERSION_1_4);
				break;

			case MODEM_RESET_FEATURE:
			case CALL_HANGUP_FEATURE:
				// Modem reset and call hangup features are supported only in
				// v1.7 and greater.
				supported = (protoversion >= VERSION_1_7);
				break;

			default:
				break;
			}
		}
		catch (NumberFormatException e)
		{
			// Unparsable version; the feature is treated as unsupported.
		}

		return( supported );
	}


    /**
     * Returns the host operating system type.
     * @return the host operating system type.
     */
	public String getHostOS() {
		getData();
		// The "Microsoft" prefix is added at most once, because the field is rewritten and later
		// calls find it already present.
		if ((host_os.indexOf("Windows") > -1) &&
			(host_os.indexOf("Microsoft") == -1))
		{  // Prefix Windows names with "Microsoft".
			host_os = "Microsoft " + host_os;
		}
		return host_os;
	}

	/**
	 * Returns the management channel version.
	 * @return the management channel version.
	 */
	public String getManagementChannelRev() {
		getData();
		return management_channel_rev;
	}

    /**
     * Returns the agent name.
     * @return the agent name.
     */
	public String getName() {
		getData();
		return name;
	}

	/**
	 * Returns the operating system version.
	 * @return the operating system version.
	 */
	public String getOSVersion() {
		getData();
		return os_version;
	}

    /**
     * Returns the agent version.
     * @return the agent version.
     */
	public String getVersion() {
		getData();
		return version;
	}
}
