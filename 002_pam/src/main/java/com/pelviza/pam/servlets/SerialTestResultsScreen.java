package com.pelviza.pam.servlets;

/**
 * This class displays serial test results.
 */
public class SerialTestResultsScreen
{

	private static void buildResultsTable(PAMSupport out, SerialTestChannelMode stcm)
	{		
		out.table("CELLPADDING=\"3\" CELLSPACING=\"0\" BORDER=\"1\"");
		
		out.tableTitleRow("Test Results", 3);

		out.tableRow();
		out.tableColumnHeading("Total", null);
		out.tableColumnHeading("Pass", null);
		out.tableColumnHeading("Fail", null);
		out.tableRowEnd();

		out.tableRow();
		out.tableCellText(String.valueOf(stcm.getGood() + stcm.getFail()));
		out.tableCellText(String.valueOf(stcm.getGood()));
		out.tableCellText(String.valueOf(stcm.getFail()));
		out.tableRowEnd();

		out.tableEnd();
	}
	
	
	/**
	 * buildTables
	 * 
	 * This method is used to build the tables for displayed serial test
	 * results
	 * 
	 * @param out
	 *            a PAMSupport structure with the active out
	 * @param system
	 *            The current system info structure
	 * @param adapter
	 *            The adapter of the port
	 * @param port
	 *            The current port number to display
	 * 
	 */
	private static void buildTables(PAMSupport out, PAMSystem system, int adapter, int port)
	{
        // Read once up front so the counts and the stop-button test use the same state.
        SerialTestChannelMode stcm = new SerialTestChannelMode(system.getConnection(), adapter, port);
		
		// put up the test results table

		out.tableInvisible();

		out.tableRow();
		out.tableData("ALIGN=\"left\"");

		// Called statically here, unlike the loopback screen, which creates an instance first.
		SerialDetailsTable.Build(out, system, adapter, port, 1);

		out.tableDataEnd();
		out.tableRowEnd();

		out.tableRow();
		out.tableData("ALIGN=\"left\"");

		out.lineBreak(1);
		buildResultsTable(out, stcm);
		out.tableDataEnd();
		out.tableRowEnd();

		out.tableRow();
		out.tableData("ALIGN=\"center\"");
		out.lineBreak(1);
		// only offer to stop a test that is still running
		if (SerialTestChannelMode.isTestMode(stcm.getMode()) == true)
		{
			out.text("<INPUT TYPE=\"submit\" VALUE=\"Stop Test\" NAME=\"StopSerialTest\">");
			out.text("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		}
		// A plain button, not a submit, so leaving does not post the form; it loads DisplayMode 25
		// in the main frame instead.
		out
				.text("<INPUT TYPE=\"button\" VALUE=\"Return to Monitoring\" "
						+ "NAME=\"Return to Monitoring\"onClick=\"parent.MainFrame.location='/PAMain?DisplayMode="
						+ PAMain.SCREEN_SERIAL_SUMMARY + "'\";>");
		out.tableDataEnd();
		out.tableRowEnd();

		out.tableEnd();
	}

	/**
	 * Build
	 * 
	 * This method is used to display the test results for a serial port.
	 * It assumes that table attributes will be inherited from
	 * whatever is called before this.
	 * 
	 * @param out
	 *            a PAMSupport structure with the active out
	 * @param system
	 *            the current system info structure
	 * @param adapter
	 *            The adapter of the port
	 * @param port
	 *            The current port number to display
	 *  
	 */
	public static void Build(PAMSupport out, PAMSystem system, int adapter, int port)
	{
        // This form has no DisplayMode field, so a post from it carries only ViewIndex and the
        // button name.
        out.text("<FORM NAME=\"SerialTestResults\" METHOD=\"POST\" ACTION=\"/PAMain\">");
        StringBuffer str = new StringBuffer(64);
        str.append("<INPUT TYPE=\"hidden\" NAME=\"ViewIndex\" VALUE=");
        str.append(port);
        str.append(">");
        out.text(str.toString());
        
		// Build the tables which display the test results.
		buildTables(out, system, adapter, port);

		out.text("</FORM>");

	}

}
