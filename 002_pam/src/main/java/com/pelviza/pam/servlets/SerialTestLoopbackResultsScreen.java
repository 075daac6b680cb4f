package com.pelviza.pam.servlets;

/**
 * This class displays loopback test results.
 */
public class SerialTestLoopbackResultsScreen
{

	/**
	 * Write the columnHeading
	 * 
	 * @param out
	 *            a PAMSupport structure with the active out
	 * @param heading
	 *            the text to display
	 * @param attributes
	 *            extra attributes to put in the HTML <TD> tag
	 * 
	 */
	private void writeColumnHeading(PAMSupport out, String heading,
			String attributes)
	{
		// Every heading cell gets the same grey, centred, bottom-aligned look; caller attributes
		// are only appended after it.
		StringBuffer td = new StringBuffer(
				"BGCOLOR=\"#cccccc\" ALIGN=\"center\" VALIGN=\"bottom\"");

		// A null means no extra attributes, so no stray space is added to the tag.
		if (attributes != null)
		{
			td.append(" ");
			td.append(attributes);
		}

		out.tableData(td.toString());
		out.strong();
		out.text(heading);
		out.strongEnd();
		out.tableDataEnd();
	}

	/**
	 * Write text in a table
	 * 
	 * @param out
	 *            a PAMSupport structure with the active out
	 * @param cell
	 *            the text to display
	 * 
	 */
	private void writeCellText(PAMSupport out, String cell)
	{

		out.tableData("BGCOLOR=\"white\"");
		out.text(cell);
		out.tableDataEnd();

	}

	/**
	 * The mode object is read once here, so the Total, Pass and Fail cells all come from the same
	 * read.
	 */
	private void buildResultsTable(PAMSupport out, PAMSystem system, int adapter, int port)
	{		
		out.table("CELLPADDING=\"3\" CELLSPACING=\"0\" BORDER=\"1\"");
		
		out.tableRow();
		// The title cell spans the three count columns below it.
		out.tableData("COLSPAN=\"3\" BGCOLOR=\"#cccccc\" ALIGN=\"left\"");
        out.strong();
        out.text("Loopback Test Results");
        out.strongEnd();
        out.tableDataEnd();
        out.tableRowEnd();

		out.tableRow();
		writeColumnHeading(out, "Total", null);
		writeColumnHeading(out, "Pass", null);
		writeColumnHeading(out, "Fail", null);
        out.tableRowEnd();

        SerialTestChannelMode stcm = new SerialTestChannelMode(system.getConnection(), adapter, port);

        out.tableRow();
		// Total is derived, not read: 7 good and 2 failed show as 9.
		writeCellText(out, String.valueOf(stcm.getGood() + stcm.getFail()));
		writeCellText(out, String.valueOf(stcm.getGood()));
		writeCellText(out, String.valueOf(stcm.getFail()));
        out.tableRowEnd();

		out.tableEnd();
	}
	
	
	/**
	 * buildTables
	 * 
	 * This subroutine is used to build the tables for displayed serial test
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
	private void buildTables(PAMSupport out, PAMSystem system, int adapter, int port)
	{
		// put up the test results table

		out.tableInvisible();

		out.tableRow();
		out.tableData("ALIGN=\"left\"");

		// The details table sits in its own row above the counts so it keeps its own width.
		new SerialDetailsTable().Build(out, system, adapter, port, 1);

		out.tableDataEnd();
		out.tableRowEnd();

		out.tableRow();
		out.tableData("ALIGN=\"left\"");

		out.lineBreak(1);
		buildResultsTable(out, system, adapter, port);
		out.tableDataEnd();
		out.tableRowEnd();

		out.tableRow();
		out.tableData("ALIGN=\"center\"");
		out.lineBreak(1);
		// A submit button, so stopping posts the enclosing form with its DisplayMode and ViewIndex
		// fields.
		out
				.text("<INPUT TYPE=\"submit\" VALUE=\"Stop Test\" NAME=\"StopSerialTest\">");
		out.text("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		// Also a submit button posting the same form; the server tells it apart from Stop Test by
		// its NAME.
		out
				.text("<INPUT TYPE=\"submit\" VALUE=\"Return to Monitoring\" NAME=\"Return to Monitoring\">");
		out.tableDataEnd();
		out.tableRowEnd();

		out.tableEnd();
	}

	/**
	 * Build
	 * 
	 * This method is used to display the loopback test results for a
	 * serial port. It assumes that table attributes will be inherited from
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
	public void Build(PAMSupport out, PAMSystem system, int adapter, int port)
	{
		out
				.text("<FORM NAME=\"SerialTestLoopbackResults\" METHOD=\"POST\" ACTION=\"/PAMain\">");
		
        // DisplayMode 14 routes the post back to this screen's handling in the servlet.
        out.text("<INPUT TYPE=\"hidden\" NAME=\"DisplayMode\" VALUE=14>");
        StringBuffer str = new StringBuffer(64);
        str.append("<INPUT TYPE=\"hidden\" NAME=\"ViewIndex\" VALUE=");
        // ViewIndex carries only the port; the adapter is not sent with the form.
        str.append(port);
        str.append(">");
        out.text(str.toString());
		


		// Build the tables which display the test results.
		buildTables(out, system, adapter, port);

		// Closed only after buildTables so both submit buttons fall inside the form.
		out.text("</FORM>");

	}

}
