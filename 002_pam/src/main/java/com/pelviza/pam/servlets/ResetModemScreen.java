/*
 * Writes an HTML form for resetting one modem of an adapter: a select list of the channels on a
 * range of lines, radio buttons choosing soft or hard reset, and OK and Cancel buttons. The public
 * Build overloads build an AdapterInfo from the system's connection. The private Build wraps the
 * table in a form that posts to /PAMain with hidden fields carrying the modem summary screen
 * constant and the reset method.
 */
package com.pelviza.pam.servlets;

/*
 * This Screen allows a modem to be reset.
 */


public class ResetModemScreen
{

private static void buildTables (PAMSupport out,
                                 AdapterInfo ai,
				 int startline,
				 int linecount)
{
  out.tableInvisible ();
  {

    out.tableRow ();
    {
      // row 1
      out.tableData ("ALIGN=\"right\"");
      {
        out.strong ();
	out.text ("Which modem? ");
	out.strongEnd ();
	// Build the select list
	out.text ("<SELECT SIZE=\"1\" NAME=\"ResetIndex\">");
	// for each channel of each line from startline, linecount
	for (int line=startline; line < (startline+linecount); line++) {
            for (int chan=0; chan < ai.getChannelsPerLine(); chan++) {
	        // The option value is the logical channel index from the adapter and the visible label
	        // is that index plus one, so logical channel 0 shows as 1.
	        int modem = ai.getLogicalChannel (line, chan);
	        // MUST be a numeric value
	        StringBuffer buf = new StringBuffer (64);
		buf.append ("<OPTION VALUE=\"");
		buf.append (modem);
		buf.append ("\"");
		out.text (buf.toString ());
		// Only the first channel of the first line is preselected.
		if (line == startline && chan == 0)
		  out.text (" SELECTED");
		buf = new StringBuffer ();
		buf.append (">");
		buf.append (modem+1);
		out.text (buf.toString ());
	    } }
	out.text ("</SELECT>");
      }
      out.tableDataEnd ();
    }
    out.tableRowEnd ();

    out.tableRow ();
    {
      // row 2
      out.tableData ("ALIGN=\"right\"");
      {
        out.lineBreak (1);
        out.strong ();
        // The soft reset radio is the checked one, so submitting without a choice sends
        // ModemResetType=2.
        out.text ("Soft reset");
        out.strongEnd ();
	out.text (" (like ATZ) ");
        // 2 = soft reset
        out.text ("<INPUT TYPE=\"radio\" CHECKED NAME=\"ModemResetType\" VALUE=\"" + Integer.toString (2) + "\">");
      }
      out.tableDataEnd ();
    }
    out.tableRowEnd ();

    out.tableRow ();
    {
      // row 3
      out.tableData ("ALIGN=\"right\"");
      {
        out.strong ();
        out.text ("Hard reset");
        out.strongEnd ();
	out.text (" (like power cycle) ");
        // 1 = hard reset
        out.text ("<INPUT TYPE=\"radio\" NAME=\"ModemResetType\" VALUE=\"" + Integer.toString (1) + "\">");
      }
      out.tableDataEnd ();
    }
    out.tableRowEnd ();

    out.tableRow ();
    {
      // row 4
      out.tableData ("ALIGN=\"right\"");
      {
        out.lineBreak (1);
        // Both buttons submit the same form; only the clicked button's name, ResetPortAction or
        // Cancel, is sent with it.
        out.text ("<INPUT TYPE=\"submit\" VALUE=\"  OK  \" NAME=\"ResetPortAction\">");
        out.text ("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        out.text ("<INPUT TYPE=\"submit\" VALUE=\"Cancel\" NAME=\"Cancel\">");
      }
      out.tableDataEnd ();
    }
    out.tableRowEnd ();
  }
  out.tableEnd ();
}

private static void Build (PAMSupport out,
			   AdapterInfo ai,
			   int startline,
			   int linecount)
{
    out.text ("<FORM NAME=\"ResetModem\" METHOD=\"POST\" ACTION=\"/PAMain\">");
    out.text ("<INPUT TYPE=\"hidden\" NAME=\"DisplayMode\" VALUE=\"" + PAMain.SCREEN_MODEM_SUMMARY + "\">");
    out.text ("<INPUT TYPE=\"hidden\" NAME=\"ResetMethod\" VALUE=\"Modem\">");
    buildTables (out, ai, startline, linecount);
    out.text ("</FORM>");
}

public static void Build (PAMSupport out,
                          PAMSystem system,
			  int adapter,
                          int startline, int linecount)
{
  AdapterInfo ai = new AdapterInfo (system.getConnection (), adapter);
  Build (out, ai, startline, linecount);
}

public static void Build (PAMSupport out,
                          PAMSystem system,
			  int adapter)
{
  AdapterInfo ai = new AdapterInfo (system.getConnection (), adapter);
  Build (out, ai, 0, ai.getLineCount());
}

}	/* ResetModemScreen */
