package com.pelviza.pam.servlets;

import com.pelviza.pam.common.Defines;

import java.io.PrintWriter;

import javax.servlet.http.HttpSession;

/**
 * This is a support routine to do the grunt HTML and JavaScript work
 */
public class PAMSupport {

	/*********************************************************************************
	* Constants
	*********************************************************************************/

	// Sizes of the navigation area for short and long navigation
	protected static final int NAV_SHORT = 150;
	protected static final int NAV_LONG = 550;
	protected static final int NAV_INDENT = 20;

	// Fixed width of the status column beside a navigation entry
	protected static final int BAR_WIDTH = 210;

	// Change this to 1 to enable table border lines.  Change it to zero to
	// disable table boarder lines.  You need to re-compile the program to
	// have this change take effect.
	protected static final int BORDER_SIZE = (false ? 1 : 0);


	/*********************************************************************************
	* Private or Protected Data
	*********************************************************************************/

	// This is an indicator of whether or not to use JavaScript for hrefNavigate()
	// based button calls.  (setScriptNavigate() can be used to enable or disable
	// this behavior.  The default is it is disabled, so scripts must explicitly be
	// enabled to take advantage of this feature.
	private boolean _scriptNavigate;

	// The session provides access to any session variables
	private HttpSession _session;

	// The output stream is where all object output shall be directed
	private PrintWriter _os;

	// The PAMSupport class also parses for user-agents since it has to provide
	// generation help for any and all detected agent dependent needs.  This
	// section holds the various results of the user agent parsing method.
	private boolean _is_nav;
	private boolean _is_nav4up;
	private boolean _is_navonly;
	private boolean _is_nav5;
	private boolean _is_nav5up;
	private boolean _is_ie;
	private boolean _is_ie4;
	private boolean _is_ie4up;
	private boolean _is_ie5;
	private boolean _is_ie5up;
	private float _version;
	private int _majorVer;


	/*********************************************************************************
	* Methods
	*********************************************************************************/

	/**
	 *  Constructor taking the session and the output stream
	 */
	public PAMSupport(HttpSession session, PrintWriter outStream) {
		_session = session;
		_os = outStream;
	}


	/**
	 * Get invoked methods to verify the script enabling properties
	 */
	protected boolean getScriptNavigate() { return _scriptNavigate; }

	/**
	 * Set invoked methods to enable or disable the script navigation usage
	 */
	protected void setScriptNavigate (boolean scriptNavigate) { _scriptNavigate = scriptNavigate; }


	/**
	 * Object get and set methods
	 */
	protected HttpSession getSession() { return _session; }
	protected void setSession(HttpSession session) { _session = session; }
	protected PrintWriter getOutputStream() { return _os; }
	protected void setOutputStream(PrintWriter os) { _os = os; }


	/**
	 * This method closes the output stream
	 */
	public void close() { _os.close(); }


	/**
	 * This method flushes the output stream
	 */
	public void flush() { _os.flush(); }


	/**
	 * Obtain a session integer
	 */
	public int getSessionInt(String name, int deflt) {
		// Integers are kept in the session as their decimal strings. A stored value that is not a
		// number raises NumberFormatException, and a non-String value raises ClassCastException.
		// The default is used only when the name is absent.
		String p = (String)_session.getValue(name);
		if (p != null) return Integer.parseInt(p);
		return deflt;
	}


	/**
	 * Set a session integer
	 */
	public void setSessionInt(String name, int value) {
		// The value is stored as a String so that getSessionInt can read it back.
		_session.putValue(name, String.valueOf(value));
	}


	/**
	 * Obtain a session PAMini
	 */
	public PAMini getSessionPAMini() {
		// The session key "PAMini" is shared with setSessionPAMini. The result is null when
		// nothing has been stored under it.
		return (PAMini)_session.getValue("PAMini");
	}


	/**
	 * Set a session PAMini
	 */
	public void setSessionPAMini(PAMini ini) {
		_session.putValue("PAMini", ini);
	}


	/**
	 * Obtain a session string
	 */
	public String getSessionString(String name, String Default) {
		// A stored value that is not a String raises ClassCastException here.
		String p = (String)_session.getValue(name);
		if (p != null) return p;
		return Default;
	}


	/**
	 * Set a session string
	 */
	public void setSessionString(String name, String value) {
		_session.putValue(name, value);
	}

	/**
	 * Get an array of session variable names
	 */
	public String[] getValueNames() { return _session.getValueNames(); }


	/**
	 * Get a script call to hrefNavigate()
	 */
	public String htmlButtonNavigate(String link, String text) {
		StringBuffer str = null;
		String newLink = link;


		// If this procedure is being called with JavaScript disabled, then reject
		// the call
		if (getScriptNavigate() == false) {
			throw new IllegalArgumentException("PAMSupport.htmlButtonNavigate() calls require setScriptNavigate(true)");
		}


		// Obtain the script call for navigation
		newLink = scriptCallHREFNavigate(link);


		// Set up a button definition.  If JavaScript, call functions instead of
		// a direct link so that we can do a background frame grab, and also use
		// a confirm dialog as appropriate
		str = new StringBuffer(128);
		// The text goes inside a double-quoted attribute, and the link goes inside a single-quoted
		// script string within it. Neither may therefore contain the quote character that encloses
		// it.
		str.append("<INPUT TYPE=\"button\" NAME=\"OK\" VALUE=\""); str.append(text); str.append("\" onClick=\"");
		str.append(newLink); str.append(";\";>");


		// Return the button string
		return(str.toString());
	}


	/**
	 * Get a script call to hrefNavigate()
	 */
	public String htmlButtonConfirmNavigate(String link, String text, String confirmMsg) {
		String newLink = link;
		String onclick;
		StringBuffer str = null;


		// If this procedure is being called with JavaScript disabled, then reject
		// the call
		if (getScriptNavigate() == false) {
			throw new IllegalArgumentException("PAMSupport.htmlButtonConfirmNavigate() calls require setScriptNavigate(true)");
		}


		// Obtain the script call for navigation
		newLink = scriptCallHREFNavigate(newLink);


		// If the button requires confirmation notification, add the JavaScript function.  Because
		// of the way the JavaScript is placed on the web page, we need to make sure the return
		// value is Boolean true before continuing.
		if ((confirmMsg != null) && (confirmMsg.length() > 0)) {
			str = new StringBuffer(128);
			// The confirm call returns the user's choice. Returning false when it is declined
			// stops the navigation call that follows.
			str.append(" onClick=\"choice = "); str.append(scriptCallHREFConfirm(confirmMsg));
			str.append("; if (!choice) return false; "); str.append(newLink); str.append(";\"");
			onclick = str.toString();
		} else {
			str = new StringBuffer(128);
			str.append(" onClick=\""); str.append(newLink); str.append(";\"");
			onclick = str.toString();
		}


		// Set up a button definition.  If JavaScript, call functions instead of
		// a direct link so that we can do a background frame grab, and also use
		// a confirm dialog as appropriate
		str = new StringBuffer(128);
		str.append("<INPUT TYPE=\"button\" NAME=\"OK\" VALUE=\""); str.append(text); str.append("\" ");
		str.append(onclick); str.append(";\";>");


		// Return the button string
		return(str.toString());
	}


	/**
	 * Script support routines (none of these do anything but output to _os, you must run the appropriate
	 * scriptDefine...() needed for your application if the methods are called)
	 */
	public void script() {
		// Everything printed between script() and scriptEnd() goes inside this script element. The
		// scriptDefine methods have to be called in between.
		_os.println("<SCRIPT LANGUAGE=JAVASCRIPT>");
		_os.println("  <!-- Hide script from old browsers");
	}


	/**
	 * Get a script call to hrefConfirm() to wrap notification function
	 */
	public String scriptCallHREFConfirm(String confirmMessage) {
		StringBuffer str = new StringBuffer(128);
		// The message is placed inside single quotes with no escaping, so it must not contain a
		// single quote.
		str.append("hrefConfirm('"); str.append(confirmMessage); str.append("')");
		return(str.toString());
	}


	/**
	 * Get a script call to hrefNavigate() to wrap the frame navigation functionality
	 */
	public String scriptCallHREFNavigate(String mainLink) {
		StringBuffer str = new StringBuffer(128);
		// The link is placed inside single quotes with no escaping, so it must not contain a
		// single quote.
		str.append("javascript:hrefNavigate('"); str.append(mainLink); str.append("')");
		return(str.toString());
	}


	/**
	 * Method to define the needed JavaScript functions for a button to display a notification
	 * before executing the given button action.  It is up to the caller to make sure this 
	 * definition is placed in the script area within an HTML page and that the onClick is present
	 * in the appropriate HTML button tag.
	 */
	public void scriptDefineHREFConfirm(String confirmLink, String footerLink) {
		// This page is loaded into the footer frame before the dialog. If the user declines,
		// footerLink is loaded back into that frame. Both links need a frame named FooterFrame in
		// the parent.
		_os.println("  function hrefConfirm(confirmMessage) {");
		StringBuffer str = new StringBuffer(64);
		str.append("    parent.FooterFrame.document.location.href='"); str.append(confirmLink); str.append("'");
		_os.println(str.toString());
		str = new StringBuffer(64);
		str.append("    parent.FooterFrame.document.location.href='"); str.append(footerLink); str.append("'");
		_os.println("    choice = confirm(confirmMessage)");
		_os.println("    if (!choice) {");
		_os.println(str.toString());
		_os.println("    }");
		_os.println("    return choice");
		_os.println("  }");
	}


	/**
	 * Method to define the needed JavaScript functions to handle control or navigation actions
	 * external to the display area of the main (or navigation) frames.  This function loads
	 * the main link into this frame and the footer link into the footer frame.  It
	 * is up to the caller to ensure the generated HTML code includes this JavaScript.
	 */
	public void scriptDefineHREFNavigate(String footerLink) {
		_os.println("  function hrefNavigate(mainLink) {");
		// The main link loads into this frame first, and then the footer frame is reloaded with
		// footerLink.
		_os.println("    self.document.location.href=mainLink");
		StringBuffer str = new StringBuffer(64);
		str.append("    parent.FooterFrame.document.location.href='"); str.append(footerLink); str.append("'");
		_os.println(str.toString());
		_os.println("  }");
	}


	/**
	 * End JavaScript routines
	 */
	public void scriptEnd() {
		_os.println("  // End hiding script from old browsers -->");
		_os.println("</SCRIPT>");
	}



	/**
	 * No script body support
	 */
	public void noScriptBody() {
		_os.println("<NOSCRIPT>");
		_os.println("  <H2>PortAssist Manager requires a JavaScript-enabled browser.</H2>");
		_os.println("</NOSCRIPT>");
	}


	/**
	 * This method is responsible for generating a proper footer frame stating
	 * what does the color coded row mean in the navigation bar
	 */
	public void footerBar() {
		// Each colour swatch is followed by a cell of white label text. The swatch colours are the
		// same ones insertGraphTable uses for its bars.
		tableData("BGCOLOR=\"#cccccc\" WIDTH=\"1%\"");
		text("&nbsp;");
		tableDataEnd();
			tableData();
			font(-1, "WHITE");
				text("=Busied&nbsp;out&nbsp;&nbsp;");
			fontEnd();
			tableDataEnd();
		tableData("BGCOLOR=\"#006699\" WIDTH=\"1%\"");
		text("&nbsp;");
		tableDataEnd();
			tableData();
			font(-1, "WHITE");
				text("=Modem&nbsp;&nbsp;");
			fontEnd();
			tableDataEnd();
		tableData("BGCOLOR=\"#669900\" WIDTH=\"1%\"");
		text("&nbsp;");
		tableDataEnd();
			tableData();
			font(-1, "WHITE");
				text("=B&nbsp;channel&nbsp;&nbsp;");
			fontEnd();
			tableDataEnd();
		tableData("BGCOLOR=\"#ff9900\" WIDTH=\"1%\"");
		text("&nbsp;");
		tableDataEnd();
			tableData();
			font(-1, "WHITE");
				text("=Serial&nbsp;&nbsp;");
			fontEnd();
		// This closes the last label cell. The default tableData() opened it with the callout
		// font, so the closing tag must also emit </FONT>.
		tableDataEnd();
	}


	/**
	 * This method is used to create an arbitrary action button
	 */
	public void actionButton(String text, String action, String params){
		// The params are appended after "?" as they are, so they must already be in query-string
		// form.
		StringBuffer str = new StringBuffer(64);
		str.append(action);str.append("?");str.append(params);
		anchor(str.toString(),text,true);
	}


	/**
	 * Anchor method(s)
	 */
	public void anchor(String link) {
		StringBuffer str = null;
		String newLink = link;


		// Obtain the script call for navigation, but only if JavaScript navigation has been enabled
		if (getScriptNavigate()) {
			newLink = scriptCallHREFNavigate(link);
		}


		// Start from the link
		str = new StringBuffer(newLink);


		// Us a normal hrefNavigate anchor definition
		str.insert(0, "<A HREF=\"");
		str.append("\">");
		_os.print(str.toString());
	}


	/**
	 * Anchor method(s)
	 */
	public void anchor(String link, String text) {
		StringBuffer str = null;
		String newLink = link;


		// Obtain the script call for navigation, but only if JavaScript navigation has been enabled
		if (getScriptNavigate()) {
			newLink = scriptCallHREFNavigate(link);
		}


		// Create the string
		str = new StringBuffer(128);
		str.append("<A HREF=\"");
		str.append(newLink);
		str.append("\">");
		str.append(text);
		str.append("</A>");
		_os.println(str.toString());
	}


	/**
	 * Anchor method(s)
	 */
	public void anchor(String link, String text, int confirmStatus, String confirmMsg) {
		String onclick;
		String newLink = link;


		// Obtain the script call for navigation, but only if JavaScript navigation has been enabled
		if (getScriptNavigate()) {
			// If the button requires confirmation notification, add the JavaScript function.  Because
			// of the way the JavaScript is placed on the web page, we need to make sure the return
			// value is Boolean true before continuing.
			if ((confirmMsg != null) && (confirmMsg.length() > 0)) {
				StringBuffer str = new StringBuffer(128);
				str.append(" onClick=\"choice = "); str.append(scriptCallHREFConfirm(confirmMsg));
				str.append("; if (!choice) return false;\"");
				onclick = str.toString();
			} else {
				onclick = "";
			}
			newLink = scriptCallHREFNavigate(link);


		} else {
			// If the button requires confirmation notification, add the JavaScript function.  Use the
			// more traditional confirmation functionality
			if ((confirmMsg != null) && (confirmMsg.length() > 0)) {
				StringBuffer str = new StringBuffer(128);
				str.append(" onClick=\"choice = confirm(");  str.append("'"); str.append(confirmMsg);
				str.append("'"); str.append("); if (!choice) return false;\"");
				onclick = str.toString();
			} else {
				onclick = "";
			}
		}


		// Set up an anchor definition.  If JavaScript, call functions instead of
		// a direct link so that we can do a background frame grab, and also use
		// a confirm dialog as appropriate
		StringBuffer str = new StringBuffer(128);
		str.append("<A"); str.append(onclick); str.append(" HREF=\""); str.append(newLink); str.append("\">");
		str.append(text); str.append("</A>");
		_os.println(str.toString());
	}


	/**
	 * Anchor method(s)
	 */
	public void anchor(String link, String text, boolean boldFlag) {
		StringBuffer str = null;
		String newLink = link;


		// Obtain the script call for navigation, but only if JavaScript navigation has been enabled
		if (getScriptNavigate()) {
			newLink = scriptCallHREFNavigate(link);
		}


		// Start from the link
		str = new StringBuffer(newLink);


		// Us a normal hrefNavigate anchor definition
		str.insert(0, "<A HREF=\"");
		str.append("\">");
		_os.print(str.toString());


		// Now do the text
		if (boldFlag) {
			strongText(text);
		} else {
			_os.print(text);
		}


		// Complete anchor definition
		_os.println("</A>");
	}


	/**
	 * Anchor method(s)
	 */
	public void anchor(String link, String text, String options) {
		StringBuffer str = null;
		String newLink = link;


		// Obtain the script call for navigation, but only if JavaScript navigation has been enabled
		if (getScriptNavigate()) {
			newLink = scriptCallHREFNavigate(link);
		}


		// Create the string
		str = new StringBuffer(128);
		str.append("<A HREF=\"");
		str.append(newLink);
		str.append("\" ");
		str.append(options);
		str.append(">");
		str.append(text);
		str.append("</A>");
		_os.println(str.toString());
	}


	/**
	 * Anchor method(s)
	 */
	public void anchor(String link, String text, String options, boolean boldFlag) {
		StringBuffer str = null;
		String newLink = link;


		// Obtain the script call for navigation, but only if JavaScript navigation has been enabled
		if (getScriptNavigate()) {
			newLink = scriptCallHREFNavigate(link);
		}


		// Create the string
		str = new StringBuffer(128);
		str.append("<A HREF=\"");
		str.append(newLink);
		str.append("\" ");
		str.append(options);
		str.append(">");
		_os.print(str.toString());


		// Do the text
		if (boldFlag) {
			strongText(text);
		} else {
			_os.print(text);
		}


		// Finish the anchor
		_os.println("</A>");
	}


	/**
	 * Anchor end method
	 */
	public void anchorEnd() {
		_os.println("</A>");
	}


	/**
	 * BLINK start method
	 */
	public void blink() {
		_os.print("<BLINK>");
	}


	/**
	 * BLINK end method
	 */
	public void blinkEnd() {
		_os.print("</BLINK>");
	}


	/**
	 * Body method(s)
	 */
	public void body() {
		body("");
	}


	/**
	 * Body method(s)
	 */
	public void body(String options) {
		StringBuffer str = null;


		// An empty options string still yields "<BODY >".
		str = new StringBuffer(options);
		str.insert(0, "<BODY ");
		str.append(">");
		_os.println(str.toString());


		// Output the Digi base font information for all other web pages
		_os.println(Defines.BASEFONT);
		_os.println(Defines.FONTFACE);
	}


	/**
	 * Body end method
	 */
	public void bodyEnd() {
		_os.println("</FONT>");
		_os.println("</BODY>");
	}


	/** 
	 * Bold start method
	 */
	public void bold() {
		_os.println("<B>");
	}


	/** 
	 * Bold end method
	 */
	public void boldEnd() {
		_os.println("</B>");
	}


	/** 
	 * Bold text method
	 */
	public void boldText(String text) {
		StringBuffer str = new StringBuffer(text);
		str.insert(0, "<B>");
		str.append("</B>");
		_os.println(str.toString());
	}


	/**
	 * Button creation routines for active buttons
	 */
	public void button(String link, String text) {
		_os.println(htmlButtonNavigate(link, text));
	}


	/**
	 * Button creation routines for active buttons
	 */
	public void button(String link, String text, String confirmMsg) {
		_os.println(htmlButtonConfirmNavigate(link, text, confirmMsg));
	}


	/**
	 * Font method(s)
	 */
	public void font(int size, String color) {
		StringBuffer str = new StringBuffer(64);
		// The size is relative to a base size of 2
		str.append("<FONT COLOR=\""); str.append(color); str.append("\" SIZE=\"");
		str.append((2+size)); str.append("\">");
		_os.println(str.toString());
	}


	/**
	 * Font method(s)
	 */
	public void font() {
		font(0, "black");
	}


	/**
	 * Font method(s)
	 */
	public void font(int size) {
		font(size, "black");
	}


	/**
	 * Font method(s)
	 */
	public void font(String color) {
		font(0, color);
	}


	/**
	 * Font end method
	 */
	public void fontEnd() {
		// This closes a font started by any of the font() overloads.
		_os.print("</FONT>");
	}


	/**
	 * Form method(s)
	 */
	public void form() {
		_os.println("<FORM>");
	}


	/**
	 * Form method(s)
	 */
	public void form(String options) {
		StringBuffer str = new StringBuffer(options);
		str.insert(0, "<FORM ");
		str.append(">");
		_os.println(str.toString());
	}


	/**
	 * Form end method
	 */
	public void formEnd() {
		_os.println("</FORM>");
	}


	/**
	 * Head method
	 */
	public void head(boolean noCache) {
		_os.println("<HEAD>");
		if (noCache) {
			_os.println("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">");
		}
	}


	/**
	 * Head end method
	 */
	public void headEnd() {
		_os.println("</HEAD>");
	}


	/**
	 * HTML method
	 */
	public void html() {
		_os.println("<HTML>");
	}


	/**
	 * HTML end method
	 */
	public void htmlEnd() {
		_os.println("</HTML>");
	}


	/**
	 * Horizontal space method
	 */
	public void horizontalSpace(int PixelCount) {
		// The spacer is a one-pixel image stretched to the requested width.
		image("Digi/TransparentOneP.gif", PixelCount, 1);
	}


	/** 
	 * Image method(s)
	 */
	public void image(String name) {
		StringBuffer str = new StringBuffer(name);
		str.insert(0, "<IMG SRC=\"");
		str.append("\">");
		_os.print(str.toString());
	}


	/** 
	 * Image method(s)
	 */
	public void image(String name, String options) {
		StringBuffer str = new StringBuffer(128);
		str.append("<IMG SRC=\"");
		str.append(name);
		str.append("\" ");
		str.append(options);
		str.append(">");
		_os.print(str.toString());
	}


	/** 
	 * Image method(s)
	 */
	public void image(String name, int width, int height) {
		StringBuffer str = new StringBuffer(128);
		str.append("<IMG SRC=\"");
		str.append(name);
		str.append("\" WIDTH=\"");
		str.append(width);
		str.append("\" HEIGHT=\"");
		str.append(height);
		str.append("\">");
		_os.print(str.toString());
	}


	/** 
	 * Image method(s)
	 */
	public void image(String name, int width, int height, String options) {
		StringBuffer str = new StringBuffer(128);
		str.append("<IMG SRC=\"");
		str.append(name);
		str.append("\" WIDTH=\"");
		str.append(width);
		str.append("\" HEIGHT=\"");
		str.append(height);
		str.append("\" ");
		str.append(options);
		str.append(">");
		_os.print(str.toString());
	}


	/** 
	 * Line break method(s)
	 */
	public void lineBreak() {
		_os.println("<BR>");
	}


	/** 
	 * Line break method(s)
	 */
	public void lineBreak(int count) {
		// A count of zero emits nothing.
		while(count-- != 0) {
			lineBreak();
		}
	}


	/** 
	 * No breaking spaces method(s)
	 */
	public void noBreakSpace() {
		_os.print("&nbsp;");
	}


	/**
	 * No breaking spaces method(s)
	 */
	public void noBreakSpace(int count) {
		// A count of zero emits nothing.
		while(count-- != 0) {
			noBreakSpace();
		}
	}


	/**
	 * Print an integer
	 */
	public void number(int number) {
		_os.print(number);
	}


	/**
	 * Strong start method
	 */
	public void strong() {
		_os.print("<STRONG>");
	}


	/**
	 * Strong end method
	 */
	public void strongEnd() {
		_os.print("</STRONG>");
	}


	/**
	 * Strong text method
	 */
	public void strongText(String text) {
		StringBuffer str = new StringBuffer(text);
		str.insert(0, "<STRONG>");
		str.append("</STRONG>");
		_os.println(str.toString());
	}


	/**
	 * Text method(s)
	 */
	public void text(String text) {
		_os.print(text);
	}


	/**
	 * Title method(s)
	 */
	public void title(String titletext) {
		StringBuffer str = new StringBuffer(titletext);
		str.insert(0, "<TITLE>");
		str.append("</TITLE>");
		_os.println(str.toString());
	}


	/**
	 * Vertical space method
	 */
	public void verticalSpace(int PixelCount) {
		// The spacer is a one-pixel image stretched to the requested height.
		image("Digi/TransparentOneP.gif", 1, PixelCount);
	}


	/**
	 * Table method(s)
	 */
	public void table() {
		_os.println("<TABLE>");
	}


	/**
	 * Table method(s)
	 */
	public void table(String options) {
		StringBuffer str = new StringBuffer(options);
		str.insert(0, "<TABLE ");
		str.append(">");
		_os.println(str.toString());
	}


	/**
	 * Add a boldfaced anchor to a table cell.
	 */
	public void tableCellBoldAnchor(String cell, String href) {
		tableData("BGCOLOR=\"white\"");
		anchor(href, cell, true);
		tableDataEnd();
	}


	/**
	 * Add a boldfaced anchor to a table cell.
	 */
	public void tableCellBoldAnchorWithConfirmation(String cell, String href, String msg) {
		tableData("BGCOLOR=\"white\"");

		// Generate the bold callout for the anchor.  Make the string here so that whatever color
		// scheme the anchor addition requires will be used
		StringBuffer str = new StringBuffer(cell);
		str.insert(0, "<STRONG>");
		str.append("</STRONG>");
		anchor(href, str.toString(), 1, msg);
		tableDataEnd();
	}

	/**
	 * Add a button to a table cell.
	 */
	public void tableCellButton(String cell, String href) {
		tableData("BGCOLOR=\"white\"");

		button(href, cell);
		tableDataEnd();
	}

	/**
	 * Add a button with a confirmation to a table cell.
	 */
	public void tableCellButtonWithConfirmation(String cell, String href, String msg) {
		tableData("BGCOLOR=\"white\"");

		button(href, cell, msg);
		tableDataEnd();
	}

	/**
	 * Add an image to a table cell
	 */
	public void tableCellImage(String image) {
		// The image cell is opened without the callout font. tableDataEnd(false) therefore closes
		// it without a stray </FONT>.
		tableData(false);
		image(image);
		tableDataEnd(false);
	}


	/**
	 * Add an image to a table cell
	 */
	public void tableCellImage(String image, String options) {
		tableData(options, false);
		image(image);
		tableDataEnd(false);
	}


	/**
	 * Add simple text to a table cell
	 */
	public void tableCellText(String cell) {
		tableData("BGCOLOR=\"white\"");
		text(cell);
		tableDataEnd();
	}


	/**
	 * Table data and data end method(s)
	 */
	public void tableData() {
		tableData("", true);
	}


	/**
	 * Table data and data end method(s)
	 */
	public void tableData(String options) {
		tableData(options, true);
	}


	/**
	 * Table data and data end method(s)
	 */
	public void tableData(boolean calloutfont) {
		tableData("", calloutfont);
	}


	/**
	 * Table data and data end method(s)
	 * Set calloutfont if you want to highlight the table contents with a font
	 */
	public void tableData(String options, boolean calloutfont) {
		StringBuffer str = new StringBuffer(64);


		str.append("<TD");
		// A null or empty options string gives a bare "<TD>".
		if ((options != null) && (options.length() > 0)) {
			str.append(" ");
			str.append(options);
		} else {
			str.append("");
		}
		str.append(">");
		_os.print(str.toString());

		// Use the font tag to highlight the following text as needed
		if (calloutfont) {
			_os.print(Defines.FONTFACE);
		}
	}

	/**
	 * This always emits </FONT>, so it pairs with cells opened with the callout font.
	 */
	public void tableDataEnd() {
		_os.println("</FONT></TD>");
	}

	public void tableDataEnd(boolean closefont) {
		if (closefont == true) _os.print("</FONT>");
		_os.println("</TD>");
	}


	/**
	 * Table end method
	 */
	public void tableEnd() {
		_os.println("</TABLE>");
	}


	/**
	 * Table header and header end method(s)
	 */
	public void tableHeader() {
		_os.println("<TH>");
	}


	/**
	 * Table header and header end method(s)
	 */
	public void tableHeader(String options) {
		StringBuffer str = new StringBuffer(options);
		str.insert(0, "<TH ");
		str.append(">");
		_os.println(str.toString());
	}


	/**
	 * Table header end method
	 */
	public void tableHeaderEnd() {
		_os.println("</TH>");
	}


	/**
	 * Method to output the start of a table that is invisible
	 */
	public void tableInvisible() {
		 // BORDER_SIZE is 0, so invisible tables draw no border lines.
		 _os.println(new StringBuffer("<TABLE CELLSPACING=\"0\" CELLPADDING=\"0\" BORDER=\"").append(BORDER_SIZE).append("\">").toString());
	}


	/**
	 * Method to output the start of a table that is invisible, with extra options
	 */
	public void tableInvisible(String options) {
		StringBuffer str = new StringBuffer(64);
		str.append("<TABLE CELLSPACING=\"0\" CELLPADDING=\"0\" BORDER=\""); str.append(BORDER_SIZE);
		str.append("\" ");
		str.append(options);
		str.append(">");
		_os.println(str.toString());
	}


	/*
	 * Methods for table formatting.
	 */
	public void tableNavigation() {
		_os.println(new StringBuffer("<TABLE CELLSPACING=\"0\" CELLPADDING=\"0\" BORDER=\"").append(BORDER_SIZE).append("\" VALIGN=\"TOP\">").toString());
	}


	/**
	 * Table row and row end method(s)
	 */
	public void tableRow() {
		_os.println("<TR>");
	}


	/**
	 * Table row and row end method(s)
	 */
	public void tableRow(String options) {
		StringBuffer str = new StringBuffer(options);
		str.insert(0, "<TR ");
		str.append(">");
		_os.println(str.toString());
	}


	/**
	 * Table row end method
	 */
	public void tableRowEnd() {
		_os.println("</TR>");
	}


	/**
	 * Table row method which will go ahead and create a title row marked off on a background color
	 * which can be used to heading the table and giving it a more organized look.
	 */
	public void tableTitleRow(String title, int colspan) {
		StringBuffer str = new StringBuffer(64);
		tableRow();

		// The title cell spans colspan columns, so it must match the number of columns in the
		// table.
		str.append("COLSPAN=\"");str.append(colspan);
			str.append("\" BGCOLOR=\"#cccccc\" ALIGN=\"left\"");
		tableData(str.toString());
		strong();
		text(title);
		strongEnd();
		tableDataEnd();
		tableRowEnd();
	}

	public void tableColumnHeading(String heading, String attributes) {
		StringBuffer td = new StringBuffer("BGCOLOR=\"#cccccc\" ALIGN=\"center\" VALIGN=\"bottom\"");
		// A null attributes value adds nothing to the default grey header cell.
		if (attributes != null) {
			td.append(" ");
			td.append(attributes);
		}
		tableData(td.toString());
		strong();
		text(heading);
		strongEnd();
		tableDataEnd();
	}



	/**
	 * Insert a bar graph table for the given percentages
	 */
	public void insertGraphTable(int Bar1Percent, int Bar2Percent, int Bar3Percent, int Bar4Percent, int Bar5Percent) {
		StringBuffer str;
		int[] percents = new int[5];
		int x, indexOfMax;


		// Initialize the percents, and make sure that none are less than zero
		if (Bar1Percent < 0) Bar1Percent = 0;
		if (Bar2Percent < 0) Bar2Percent = 0;
		if (Bar3Percent < 0) Bar3Percent = 0;
		if (Bar4Percent < 0) Bar4Percent = 0;
		if (Bar5Percent < 0) Bar5Percent = 0;


		// Loop through the passed percentage values until their total is not greater
		// than one hundred
		while (true) {

			// Do the checking and see if another one must be decremented
			x = Bar1Percent + Bar2Percent + Bar3Percent + Bar4Percent + Bar5Percent;
			if (x <= 100) {
				break;
			}


			// Determine which to decrement and do so
			percents[0] = Bar1Percent; percents[1] = Bar2Percent; percents[2] = Bar3Percent;
			percents[3] = Bar4Percent; percents[4] = Bar5Percent;
			// The comparison is a strict greater-than, so on a tie the lowest index is the one
			// decremented. Only one unit is removed per pass, so the loop runs once for each
			// percent of excess.
			for (indexOfMax = 0, x = 0; x < 5; ++x) {
				if (percents[x] > percents[indexOfMax]) {
					indexOfMax = x;
				}
			}
			switch (indexOfMax) {
				case 0:		{--Bar1Percent; break;}
				case 1:		{--Bar2Percent; break;}
				case 2:		{--Bar3Percent; break;}
				case 3:		{--Bar4Percent; break;}
				case 4:		{--Bar5Percent; break;}
			}
		}


		// Start the generation of the graph.  This table has three rows:
		// a image row, a fat bar graph row, and the graph edge image row.
		// The graph body itself is drawn by two pixels wide for all content.
		// Percentages are twice pixels wide, but this allows a few single
		// pixels gaps between the graph segments
		tableInvisible();
		tableRow();

		// Draw the left hand corner
		tableData("ROWSPAN=\"3\" BGCOLOR=\"white\" WIDTH=\"1\"");
		text("&nbsp;");
		tableDataEnd();
		tableData("HEIGHT=\"6\" WIDTH=\"206\"");
		image("/Digi/GraphTop.gif", 206, 6);
		tableDataEnd();

		// For the middle rows, we're going to do one very long invisible
		// table that outputs each graph segment in a single horizontal row
		tableRowEnd();
		tableRow();
		tableData();

		// Do the invisible width-specific table
		tableInvisible("WIDTH=\"206\"");
		tableRow();


		// Now output the segments
		// Grey shadow line for the left border of the graph
		tableData("BGCOLOR=\"#666666\" WIDTH=\"2\"");
		text("&nbsp;");
		tableDataEnd();
		tableData("BGCOLOR=\"white\" WIDTH=\"1\"");
		text("&nbsp;");
		tableDataEnd();

		// Grey busied out percentage
		if (Bar1Percent != 0) {
			str = new StringBuffer(64);
			str.append("BGCOLOR=\"#cccccc\" WIDTH=\"");
			str.append((Bar1Percent * 2));
			str.append("\"");
			tableData(str.toString());
			text("&nbsp;");
			tableDataEnd();
		}

		// Blue modem percentage
		if (Bar2Percent != 0) {
			str = new StringBuffer(64);
			str.append("BGCOLOR=\"#006699\" WIDTH=\"");
			str.append((Bar2Percent * 2));
			str.append("\"");
			tableData(str.toString());
			text("&nbsp;");
			tableDataEnd();
		}

		// Green bchannel percentage
		if (Bar3Percent != 0) {
			str = new StringBuffer(64);
			str.append("BGCOLOR=\"#669900\" WIDTH=\"");
			str.append((Bar3Percent * 2));
			str.append("\"");
			tableData(str.toString());
			text("&nbsp;");
			tableDataEnd();
		}

		// Orange serial percentage
		if (Bar4Percent != 0) {
			str = new StringBuffer(64);
			str.append("BGCOLOR=\"#ff9900\" WIDTH=\"");
			str.append((Bar4Percent * 2));
			str.append("\"");
			tableData(str.toString());
			text("&nbsp;");
			tableDataEnd();
		}

		// White usage remainder, then black error percentage
		Bar1Percent += Bar2Percent; Bar1Percent += Bar3Percent; Bar1Percent += Bar4Percent; Bar1Percent += Bar5Percent;
		if (Bar1Percent < 100) {
			str = new StringBuffer(64);
			str.append("BGCOLOR=\"white\" WIDTH=\"");
			str.append(((100 - Bar1Percent) * 2));
			str.append("\"");
			tableData(str.toString());
			text("&nbsp;");
			tableDataEnd();
		}
		if (Bar5Percent != 0) {
			str = new StringBuffer(64);
			str.append("BGCOLOR=\"black\" WIDTH=\"");
			str.append((Bar5Percent * 2));
			str.append("\" ALIGN=\"center\"");
			tableData(str.toString());
			text("<FONT COLOR=\"white\">");
			// The width of the zigzag grows with the error share so that the marks fit inside the
			// black cell, which is twice that share in pixels.
			if (Bar5Percent < 10)		{ text("/");		}
			else if (Bar5Percent < 25)	{ text("/\\/");		}
			else if (Bar5Percent < 50)	{ text("/\\/\\/");	}
			else						{ text("/\\/\\/\\/\\/");}
			text("</FONT>");
			tableDataEnd();
		}

		// Now a white shadow line to round off the graph and finish the row
		tableData("BGCOLOR=\"white\" WIDTH=\"1\"");
		text("&nbsp;");
		tableDataEnd();
		tableData("BGCOLOR=\"#666666\" WIDTH=\"2\"");
		text("&nbsp;");
		tableDataEnd();
		tableRowEnd();
		tableEnd();
		// This closes the cell opened by the bare tableData() above. Because that cell was opened
		// with the callout font, the closing tag must be the one that also emits </FONT>.
		tableDataEnd();
		tableRowEnd();


		// For the bottom round-off corner, graphic again to round-off the
		// rest of the table
		tableRow();
		tableData("HEIGHT=\"6\" WIDTH=\"206\"");
		image("/Digi/GraphBottom.gif", 206, 6);
		tableDataEnd();

		// Finish the graph
		tableRowEnd();
		tableEnd();
	}


	/**
	 * Navigation methods
	 */
	public void navigation(int Indent, String Name) {
		// These overloads use the full NAV_LONG width and show no alarm icon.
		navigation(Indent, Name, null, null, NAV_LONG, false);
	}	

	public void navigation(int Indent, String Name, String Link) {
		navigation(Indent, Name, Link, null, NAV_LONG, false);
	}	

	public void navigation(int Indent, String Name, String Link, String Details) {
		navigation(Indent, Name, Link, Details, NAV_LONG, false);
	}	

	public void navigationBold(int Indent, String Name, String Link, String Details) {
		navigation(Indent, Name, Link, Details, NAV_LONG, true);
	}


	/**
	 * Navigation methods
	 */
	public void navigation(int Indent, String Name, String Link, int connections,
		int busyout, int bchannel, int modem, int serial, int dead, int alarm) {

		// Put the graph table inside of the full navigation table.
		tableRow();
			tableData();
			// The outer row is 40 pixels high and holds the navigation label on the left and the
			// usage graph on the right.
			tableInvisible("HEIGHT=\"40\"");
				tableRow();
					tableData();
					tableNavigation();
					// Determine proper usage string to apply to the navigation entry
					StringBuffer str = new StringBuffer(64);
					// The usage text counts busied, B channel, modem and serial ports, but not
					// dead ones. For example, 3+2+1+0 of 24 is shown as "6 of 24".
					str.append(busyout + bchannel + modem + serial); str.append(" of "); str.append(connections);
					// The label width is NAV_LONG less BAR_WIDTH, which gives 340. This leaves room for
					// the 206 pixel graph and its cell beside the label inside the same overall
					// row.
					navigation(Indent, Name, Link, str.toString(), NAV_LONG - BAR_WIDTH, false, alarm);
					tableEnd();
					tableDataEnd();
					// With zero connections no percentage can be worked out, so a blank cell 206
					// pixels wide keeps the column lined up with the rows that do have a graph.
					if (connections != 0) {
						tableData();
						// The argument order follows the bar colours in insertGraphTable: grey for
						// busied out, blue for modem, green for B channel, orange for serial and
						// black for dead. Modem is therefore passed before bchannel. Busied out is
						// rounded from a float division. The other shares use int division first,
						// so 1 of 3 gives 33 and 2 of 3 gives 66.
						insertGraphTable(Math.round(busyout * 100.0f / connections),
								Math.round((modem * 100) / connections),
								Math.round((bchannel * 100) / connections),
								Math.round((serial * 100) / connections),
								Math.round((dead * 100) / connections));
						tableDataEnd();
					} else {
						tableData("WIDTH=\"206\"");
						noBreakSpace();
						tableDataEnd();
					}
				tableRowEnd();
				tableEnd();
				tableDataEnd();
			tableRowEnd();
	}


	/**
	 * Navigation private method
	 */
	private void navigation(int Indent, String Name, String Link, String Details, int Width, boolean Bold) {
		// An alarm value of 1 matches no case in the alarm switch, so entries built through this
		// overload never show an alarm icon.
		navigation(Indent, Name, Link, Details, Width, Bold, 1);
	}


	private void navigation(int Indent, String Name, String Link, String Details, int Width, boolean Bold, int alarm) {
		/**
		 * Detail strings containing a bell ASCII character are shown as an
		 * error; the position of the bell selects the kind of error
		 */
		int error = (Details != null ? Details.indexOf('\007') : -1);
		if (error >= 0) {
			Details = Details.substring(error + 1);
		}


		/**
		 * Adjust the sizing values for the configured indentation of this
		 * navigation element
		 */
		Indent = Indent * NAV_INDENT;
		Width -= Indent;


		/**
		 * Begin implied table "start"
		 */
		tableRow();
		tableData();

		/**
		 * Width-specific indentation table
		 */
		tableInvisible(new StringBuffer("HEIGHT=\"").append(30).append("\"").toString());
		// When there is an indent, an extra row, cell and inner table are opened here. The
		// matching block near the end closes them, so both blocks test the same condition.
		if (Indent > 0) {  
			tableRow();
			tableData();
			horizontalSpace(Indent);
			tableDataEnd();
			tableData();
			tableInvisible();
		}


		/**
		 * Now for the corners and names
		 */
		tableRow();
		tableData("ROWSPAN=\"2\" VALIGN=\"BOTTOM\" ALIGN=\"RIGHT\" WIDTH=\"6\"");
		if (Bold) {
			// The bold corner image is 12 pixels wide and the plain one is 5 pixels, both taken
			// from NAV_INDENT.
			image("Digi/BlueCornerBold.gif", NAV_INDENT - 8,  24);
		} else {
			image("Digi/BlueCorner.gif", NAV_INDENT - 15,  24);
		}
		tableDataEnd();
		// With details present, the name and the details share an inner table of the computed
		// width. That inner table is closed inside the later details block, before the outer cell
		// ends.
		if (Details != null) {
			tableData("VALIGN=\"BOTTOM\" ALIGN=\"LEFT\"");
			StringBuffer str = new StringBuffer(32);
			str.append("WIDTH=\""); str.append(Width); str.append("\"");
				tableInvisible(str.toString());
				tableRow();
				tableData("VALIGN=\"BOTTOM\" ALIGN=\"LEFT\"");
		} else {
			tableData("VALIGN=\"BOTTOM\" ALIGN=\"LEFT\"");
		}
		strong();
		if (Link != null) {
			anchor(Link, Name, false);
		} else {
			text(Name);
		}
		strongEnd();


		/**
		 * Place the alarm icon
		 */
		switch (alarm)	{
			// Alarm values 2 to 5 pick the icon colour. Any other value shows no icon.
			case 2	:	noBreakSpace(2);image("/Digi/RedAlarm.gif", "BORDER=\"0\"");break;
			case 3	:	noBreakSpace(2);image("/Digi/BlueAlarm.gif", "BORDER=\"0\"");break;
			case 4	:	noBreakSpace(2);image("/Digi/YellowAlarm.gif", "BORDER=\"0\"");break;
			case 5	:	noBreakSpace(2);image("/Digi/GreyAlarm.gif", "BORDER=\"0\"");break;
			default	:	break;
		}


		/**
		 * If the navigation entry requires detailed information, put it in a nested table
		 */
		if (Details != null) {	
			tableDataEnd();

			/**
			 * Do any error or alarm changes required
			 */
			if (error >= 0) {
				// The red default also covers a bell at index 0 and any index above 2.
				switch (error) {
					case 1		:	tableData(new StringBuffer("VALIGN=\"BOTTOM\" ALIGN=\"CENTER\" WIDTH=\"").append(BAR_WIDTH).append("\" BGCOLOR=\"#0000CC\"").toString());
									font(-1, "white");strong();blink();break;
					case 2		:	tableData(new StringBuffer("VALIGN=\"BOTTOM\" ALIGN=\"CENTER\" WIDTH=\"").append(BAR_WIDTH).append("\" BGCOLOR=\"#CCCC00\"").toString());
									font(-1, "black");strong();blink();break;
					default		:	tableData(new StringBuffer("VALIGN=\"BOTTOM\" ALIGN=\"CENTER\" WIDTH=\"").append(BAR_WIDTH).append("\" BGCOLOR=\"#CC0000\"").toString());
									font(-1, "white");strong();blink();break;
				}
			} else {
				tableData("VALIGN=\"BOTTOM\" ALIGN=\"RIGHT\"");
				font(-1);
				strong();
			}
			text(Details);
			// Only the error path opened a BLINK, so only that path closes it. The font and strong
			// tags were opened on both paths and are closed for both.
			if (error >= 0) {
				blinkEnd();
			}
			strongEnd();
			fontEnd();
			tableDataEnd();
			tableRowEnd();
			tableEnd();
		}
		tableDataEnd();
		tableRowEnd();
		tableRow();

		tableData("VALIGN=\"BOTTOM\" ALIGN=\"LEFT\"");
		// Entries without details get a short underline of NAV_SHORT (150 pixels). Entries with
		// details get an underline as wide as the label area after indentation.
		if (Details == null) {
			if (Bold) {
				image("Digi/BlueLineBold.gif", NAV_SHORT, 5);
			} else {
				image("Digi/BlueLine.gif", NAV_SHORT, 5);
			}
		} else {
			if (Bold) {
				image("Digi/BlueLineBold.gif", Width, 5);
			} else {
				image("Digi/BlueLine.gif", Width, 5);
			}
		}
		tableDataEnd();
		tableRowEnd();


		/**
		 * End width-specific table.  Then end implied overall table "end"
		 */
		if (Indent > 0) {
			tableEnd();
			tableDataEnd();
			tableRowEnd();
		}
		tableEnd();
		tableDataEnd();  
		tableRowEnd();
	}


	/**
	 * Method to parse the UserAgent string into component values
	 */
	public void parseUserAgent(String UserAgent) {
		// A null or empty agent string is rejected before any parsing takes place.
		if ((UserAgent == null) || (UserAgent.length() == 0)) {
			throw new IllegalArgumentException("PAMSupport.parseUserAgent invalid User-Agent string parameter");
		}


		/**
		 * Convert the user agent string to lower case letters to avoid any detection
		 * issues when using lower-case user agents
		 */
		String agt = UserAgent.toLowerCase();


		/**
		 * Initialize user agent values
		 */
		int mozillaIndex = -1;
		int msieIndex = -1;


		/**
		 * Detect Netscape Navigator and Internet Explorer, checking for both
		 */
		_is_nav 		= ((((mozillaIndex = agt.indexOf("mozilla"))!=-1) &&
							(agt.indexOf("spoofer")==-1) &&
							(agt.indexOf("compatible")==-1) &&
							(agt.indexOf("opera")==-1) &&
							(agt.indexOf("webtv")==-1)));
		_is_ie 			= ((msieIndex = agt.indexOf("msie"))!=-1);


		/**
		 * Do normal browser check, integer and decimal types
		 */
		if (_is_nav) {
			// The skip of 8 passes over "mozilla/", and the next four characters, such as "4.7 ",
			// are trimmed and parsed. If they cannot be parsed, the version is 0.
			String verStr = agt.substring(mozillaIndex+8, mozillaIndex + 12);
			verStr = verStr.trim();
			try {
				_version = Float.valueOf(verStr).floatValue();
			} catch (NumberFormatException e1) {
				_version = 0.0f;
			}
			_majorVer = (int) _version;
			_is_nav4up = (_is_nav && (_majorVer >= 4));
			_is_navonly     = (_is_nav && ((agt.indexOf(";nav") != -1) || (agt.indexOf("; nav") != -1)));
			_is_nav5 = (_is_nav && ((_majorVer == 5)));
			_is_nav5up = (_is_nav && (_majorVer >= 5));

			// Unset the Internet Explorer
			_is_ie4 = false;
			_is_ie4up = false;
			_is_ie5 = false;
			_is_ie5up = false;
		} else if (_is_ie) {
			// The skip of 5 passes over "msie ", and the next four characters are parsed. If they
			// cannot be parsed, the version is 0.
			String verStr = agt.substring(msieIndex+5, msieIndex+9);
			verStr = verStr.trim();
			try {
				_version = Float.valueOf(verStr).floatValue();
			} catch (NumberFormatException e1) {
				_version = 0.0f;
			}
			_majorVer = (int) _version;

			// Unset the Netscape
			_is_nav4up = false;
			_is_navonly     = false;
			_is_nav5 = false;
			_is_nav5up = false;
			_is_ie4 = (_is_ie && (_majorVer == 4) && (agt.indexOf("msie 5.0") == -1));
			_is_ie4up = (_is_ie && (_majorVer >= 4));
			_is_ie5 = (_is_ie && (_majorVer == 4) && (agt.indexOf("msie 5.0") != -1));
			_is_ie5up = (_is_ie && (!_is_ie4));
		}
	}


	/**
	 * Returns true if the browser is Netscape Navigator browser.
	 */
	public boolean isNav() { return _is_nav; }


	/**
	 * Returns true if the browser is Netscape Navigator browser.
	 * and the version is 4 or greater.
	 */
	public boolean isNav4up() { return _is_nav4up; }


	/**
	 * Returns true for Netscape only.
	 */
	public boolean isNavOnly() { return _is_navonly; }


	/**
	 * Returns true if the browser is Netscape Navigator browser
	 * version 5.
	 */
	public boolean isNav5() { return _is_nav5; }


	/**
	 * Returns true if the browser is Netscape Navigator browser
	 * version 5 or above.
	 */
	public boolean isNav5up() { return _is_nav5up; }


	/**
	 * Returns true if the browser is Internet Explorer browser
	 */
	public boolean isIE() { return _is_ie; }


	/**
	 * Returns true if the browser is Internet Explorer browser
	 * version 4.
	 */
	public boolean isIE4() { return _is_ie4; }


	/**
	 * Returns true if the browser is Internet Explorer browser
	 * version 4 or above.
	 */
	public boolean isIE4up() { return _is_ie4up; }


	/**
	 * Returns true if the browser is Internet Explorer browser
	 * version 5.
	 */
	public boolean isIE5() { return _is_ie5; }


	/**
	 * Returns true if the browser is Internet Explorer browser
	 * version 5 or above.
	 */
	public boolean isIE5up() { return _is_ie5up; }
}
