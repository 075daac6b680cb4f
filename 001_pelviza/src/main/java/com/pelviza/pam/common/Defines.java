package com.pelviza.pam.common;

/**
 * Defines.java -  Static definitions applicable to all components and tiers of
 *  the PAManager application.
 */
public final class Defines {

    // Default directory for saved state
    public static final String  DIR_ROOT = ".";
    // Default admin state filename
    public static final String  FILE_ADMIN = "admin.pam";
    // Client control file extension.
    public static final String  FILE_CONTROL_EXTENSION = ".ini";
    // Default user state extension
    public static final String  FILE_USER_EXTENSION = ".pam";

    // The maximum length of a datagram packet
    public static final int DATAGRAM_MAX_LENGTH = 4096;
    // The communication port protocol managers along the hierarchy use.
    public static final String SOCKET_PORT = "2362";
    /**
     * Numeric twin of SOCKET_PORT; the two must be changed together or string and int users will
     * disagree.
     */
    public static final int SOCKET_PORT_INT = 2362;
    // The maximum socket timeout.
    public static final int SOCKET_TIMEOUT_HIGH = 10000;
    // The default socket timeout.
    public static final int SOCKET_TIMEOUT_DEFAULT = 5000;
    /**
     * String form of SOCKET_TIMEOUT_DEFAULT, so it tracks that value (currently "5000") without a
     * separate edit.
     */
    public static final String SOCKET_TIMEOUT =
        String.valueOf(SOCKET_TIMEOUT_DEFAULT);
    // The minimum socket timeout.
    public static final int SOCKET_TIMEOUT_LOW = 3000;

    // Servlet link baggage
    public static final String  SERVLET_BASELINK_HEADER = "/PAMain?GetHeader=";
    /**
     * Each base link ends in "=" so callers append the parameter value directly, e.g. DisplayMode=
     * plus the mode.
     */
    public static final String  SERVLET_BASELINK_MAIN = "/PAMain?DisplayMode=";
    public static final String  SERVLET_BASELINK_FOOTER = "/PAMain?GetFooter=";
    /**
     * PAMgmtProxy posts to this link to test whether the server answers; SERVLET_PARAM_STATUS
     * names the same NoOp parameter.
     */
    public static final String  SERVLET_BASELINK_STATUS = "/PAMain?NoOp=1";
    public static final String  SERVLET_PARAM_STATUS = "NoOp";

    // SNMP object identifiers
    public static final String  OID_AGENTINFO = ".1.0";
    /**
     * Ends in a dot so a command number can be appended to it.
     */
    public static final String  OID_COMMAND = ".2.1.";
    /**
     * Object identifiers are built by joining this prefix with OID_AGENTINFO or OID_COMMAND, which
     * both begin with a dot for that reason.
     */
    public static final String  OID_PREFIX = "1.3.6.1.4.1.332.57";
    public static final int PAM_NOOP = 0;

    // SNMP community string
    public static final String  PUBLIC_COMMUNITY = "public";
    // Maximum systems (creators + clients) managed by the UnicastServer.
    public static final int MAX_SYSTEMS = 16;
    // Maximum users (creators + clients) managed by the UnicastServer.
    public static final int MAX_USERS = 32;
    // Minimum HTML page refresh seconds.
    public static final short MIN_REFRESH = 10;
    // Default HTML page refresh seconds.
    public static final short DEFAULT_REFRESH = 15;
    // Maximum HTML page refresh seconds.
    public static final short MAX_REFRESH = 30;
    // Value indicating the page is not to automatically refresh.
    public static final short MANUAL_REFRESH = 0;

    // Table border drawing
    public static final int     CELL_BORDER = 1;

    // Table cell background shading
    public static final String  CELL_DK_BG = "#cccccc";
    public static final String  CELL_LT_BG = "#e0e0e0";

    // Cell padding
    public static final int     CELL_PADDING = 3;

    // Cell spacing
    public static final int     CELL_SPACING = 0;

    // Page background and foreground color
    public static final String  COLOR_BG = "white";
    public static final String  COLOR_FG = "black";
    public static final String  COLOR_FG_DISABLED = "#808080"; // mid-gray

    // Default font size.
    public static final int DEFAULT_FONT_POINT_SIZE = 11;
    /**
     * HTML font size (1 to 7 scale), not points; BASEFONT and FONTFACE embed it when the class
     * loads, so they always match.
     */
    public static final int DEFAULT_FONT_SIZE = 2;
    public static final String  BASEFONT = new StringBuffer(
        "<BASEFONT SIZE=\"").append(DEFAULT_FONT_SIZE).append(
        "\" FACE=\"Verdana, Sans Serif\">").toString();
    public static final String  FONTFACE = new StringBuffer(
        "<FONT SIZE=\"").append(DEFAULT_FONT_SIZE).append(
        "\" FACE=\"Verdana, Sans Serif\">").toString();

    // Height of all navigation bars in pixels
    public static final int     NAVIGATION_HEIGHT = 30;

    // Initial indent of all navigation bars in pixels
    public static final int     NAVIGATION_INDENT = 20;

    // Minimum size products can specify for web-accessible bars (short or wide)
    public static final int     NAVIGATION_SHORT  = 100;
    /**
     * Together with NAVIGATION_SHORT this gives the range of bar widths in pixels.
     */
    public static final int     NAVIGATION_WIDTH  = 620;

}// Defines
