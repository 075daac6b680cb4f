/*
 * Holds fixed user-interface text as string constants: button labels, agent and system error
 * texts, confirmation and hang-up prompt fragments, and two grey HTML snippets. The class stores
 * only these values and has no methods.
 */
package com.pelviza.pam.common;

/**
 * Common Java Administrative error strings.
 */

public final class Messages {
	// Buttons.
	public static final String BUTTON_ADD = "Add";
	public static final String BUTTON_DELETE = "Delete";
	public static final String BUTTON_EXIT_SETUP = "Exit Setup";
	public static final String BUTTON_FINISH_SETUP = "Finish";
	public static final String BUTTON_RESET_MODEM = "Modem Reset";
	public static final String BUTTON_RETRY = "Retry";
	
    // Snmp Agent errors.
	public static final String MSG_ERR_AGENT = "Agent not responding";

	// System errors.
	public static final String MSG_ERR_SYSTEM = "System not located";
	
	// Some common messages.
	public static final String MSG_CONFIRM_CLEAR = "Clear the Busied Out state on Channel ";
	/**
	 * These prompts end with a space, so a name or number added straight after them reads as a
	 * separate word. The hang-up prefix and postfix are spaced the same way.
	 */
	public static final String MSG_CONFIRM_DELETE_SYS = "Delete system with Display Name ";
	public static final String MSG_CONFIRM_DELETE_USER = "Delete user with Username ";
	public static final String MSG_CONFIRM_RESET_PORT = "Reset Port ";
	public static final String MSG_HANGUP_PREFIX = "Hang up the ";
	public static final String MSG_HANGUP_POSTFIX = " call on Channel ";

	// Various HTML strings.
	public static final String HTML_NOT_AVAIL = "<FONT COLOR=\"#808080\">Unavailable</FONT>";
	public static final String HTML_DIGI_INTERNAL_ONLY = "<FONT COLOR=\"#808080\">Digi Internal Use Only</FONT>";
}
