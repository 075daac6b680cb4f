/*
 * Queues table cells in six parallel Vectors and writes them out as one HTML table. Every cell
 * overload ends in the six-argument cell, which fills in defaults. buildTable then drains the
 * queue from the front, row by row, at a fixed column count. The special background values "iMaGe"
 * and "cEnTeR" switch a cell to an image or to a centred grey cell. Alignment, title and whether
 * the closing tag is written must be set before buildTable. The static contents-row helpers are
 * separate: they wrap page content in an invisible table that has a left spacer column.
 */
package com.pelviza.pam.servlets;

import java.util.Vector;

/**
 * Collects table cells and writes them out as an HTML table.
 */
public class TableMaker
{
	/**
	 * These six Vectors are parallel: index i in each one describes the same cell, so they are
	 * always added to and removed from together.
	 */
	private Vector cellbgcolor;
	private Vector cellbold;
	private Vector cellfontsize;
	private Vector celllink;
	private Vector celllinkconfirmMsg;
	private Vector celltext;
	private String tableAlign;
	/**
	 * Defaults to true; false leaves the table open so the caller can write more rows and close
	 * it.
	 */
	private boolean tableClose;
	private String tableTitle;

	public TableMaker()
	{
		cellbgcolor = new Vector();
		cellbold = new Vector();
		cellfontsize = new Vector();
		celllink = new Vector();
		celllinkconfirmMsg = new Vector();
		celltext = new Vector();
		tableClose = true;
	}

	public String getTableAlign()
	{
		return tableAlign;
	}

	public void setTableAlign(String tableAlign)
	{
		this.tableAlign = tableAlign;
	}

	public boolean getTableClose()
	{
		return tableClose;
	}

	public void setTableClose(boolean tableClose)
	{
		this.tableClose = tableClose;
	}

	public String getTableTitle()
	{
		return tableTitle;
	}

	public void setTableTitle(String tableTitle)
	{
		this.tableTitle = tableTitle;
	}

	/**
	 * Uses cellpadding 3, cellspacing 0 and border 1.
	 */
	public void buildTable(PAMSupport out, int columns)
	{
		buildTable(out, 3, 0, 1, columns);
	}

	public void buildTable(PAMSupport out, int cellpadding, int cellspacing,
			int border, int columns)
	{
		// Ceiling division: 7 cells in 3 columns gives (7+2)/3 = 3 rows, the last with one cell
		// and two fillers; columns of 0 throws ArithmeticException.
		int rows = (celltext.size() + (columns - 1)) / columns;
		String bgcolor;
		int r;
		int c;
		StringBuffer str = new StringBuffer(128);
		StringBuffer options = new StringBuffer(64);

		str.append("CELLPADDING=\"");
		str.append(cellpadding);
		str.append("\" CELLSPACING=\"");
		str.append(cellspacing);
		str.append("\" BORDER=\"");
		str.append(border);
		str.append("\"");
		
		if (getTableAlign() != null)
		{
			str.append(" ALIGN=\"");
			str.append(getTableAlign());
			str.append("\"");
		}

		out.table(str.toString());

		// The title row spans all columns, so it stays one cell wide whatever the column count.
		if (getTableTitle() != null)
		{
			out.tableRow();
			str = new StringBuffer(64);
			str.append("COLSPAN=\"");
			str.append(columns);
			str.append("\" BGCOLOR=\"#cccccc\" ALIGN=\"left\"");
			out.tableData(str.toString());
			out.strong();
			out.text(getTableTitle());
			out.strongEnd();
			out.tableDataEnd();
			out.tableRowEnd();
		}

		// Cells are removed as they are written, so the queue is empty afterwards and a second
		// call writes no data rows.
		for (r = 0; r < rows; r++)
		{
			out.tableRow();

			for (c = 0; c < columns; c++)
			{
				if (celltext.size() > 0)
				{
					String link;
					String text;
					String confirmMsg;

					// Reading index 0 and removing it afterwards emits cells in the order they
					// were added.
					link = (String) celllink.elementAt(0);
					text = (String) celltext.elementAt(0);
					confirmMsg = (String) celllinkconfirmMsg.elementAt(0);

					// check for background color extension
					options.delete(0,options.length());
					bgcolor = (String) cellbgcolor.elementAt(0);

					// For an image cell the text is the image name, and no font, bold or link is
					// applied.
					if (bgcolor.equals("iMaGe"))
					{
						out.tableData();
						out.image(text);
						out.tableDataEnd();
					}
					else
					{
						// A centred cell is turned into a grey cell with ALIGN="center".
						if (bgcolor.equals("cEnTeR"))
						{
							bgcolor = "#cccccc";
							options.append("ALIGN=\"center\" ");
						}
						options.append("BGCOLOR=\"").append(bgcolor).append("\"");
						out.tableData(options.toString());
						out
								.font(((Integer) cellfontsize.elementAt(0))
										.intValue());
						if (((Integer) cellbold.elementAt(0)).intValue() != 0)
						{
							out.strong();
						}

						// A null text becomes a non-breaking space so the cell still renders.
						if (text == null)
						{
							text = "&nbsp;";
						}

						// A null link gives plain text; an empty confirmMsg gives a plain anchor;
						// any other message gives the anchor with a confirm prompt.
						if (link == null)
						{
							out.text(text);
						}
						else if (confirmMsg.equals(""))
						{
							out.anchor(link, text);
						}
						else
						{
							out.anchor(link, text, 1, confirmMsg);
						}

						if (((Integer) cellbold.elementAt(0)).intValue() != 0)
						{
							out.strongEnd();
						}

						out.fontEnd();
						out.tableDataEnd();
					}

					// clean up the vectors
					celltext.removeElementAt(0);
					cellbgcolor.removeElementAt(0);
					celllink.removeElementAt(0);
					celllinkconfirmMsg.removeElementAt(0);
					cellfontsize.removeElementAt(0);
					cellbold.removeElementAt(0);
				}
				else
				{
					// Filler for a short last row: an empty cell.
					out.tableData();
					// Filler cells keep every row at the full column count.
					out.noBreakSpace();
					out.tableDataEnd();
				}
			}

			out.tableRowEnd();
		}

		if (getTableClose() == true)
		{
			out.tableEnd();
		}
	}

	public void cell()
	{
		cell(null, null, null, 0, false, "");
	}

	public void cell(String text)
	{
		cell(text, null, null, 0, false, "");
	}

	public void cell(int value)
	{
		cell(String.valueOf(value), null, null, 0, false, "");
	}

	public void cell(long value)
	{
		cell(String.valueOf(value), null, null, 0, false, "");
	}

	public void cell(String text, String bgColor)
	{
		cell(text, bgColor, null, 0, false, "");
	}

	public void cell(String text, String bgColor, String link)
	{
		cell(text, bgColor, link, 0, false, "");
	}

	public void cell(String text, String bgColor, String link, int fontSize)
	{
		cell(text, bgColor, link, fontSize, false, "");
	}

	/**
	 * Null bgColor is stored as "white", and bold is stored as Integer 1 or 0, the values
	 * buildTable tests.
	 */
	public void cell(String text, String bgColor, String link, int fontSize,
			boolean bold, String confirmMsg)
	{
		celltext.addElement(text);

		if (bgColor == null)
		{
			cellbgcolor.addElement("white");
		}
		else
		{
			cellbgcolor.addElement(bgColor);
		}

		celllink.addElement(link);
		celllinkconfirmMsg.addElement(confirmMsg);
		cellfontsize.addElement(new Integer(fontSize));

		if (bold)
		{
			cellbold.addElement(new Integer(1));
		}
		else
		{
			cellbold.addElement(new Integer(0));
		}
	}

	public void cellBold(String text, String bgColor, String link, int fontSize)
	{
		cell(text, bgColor, link, fontSize, true, "");
	}

	public void cellBold(String text, String bgColor, String link,
			int fontSize, String confirmMsg)
	{
		cell(text, bgColor, link, fontSize, true, confirmMsg);
	}

	public void cellBold(String text, String bgColor, String link)
	{
		cellBold(text, bgColor, link, 0);
	}

	public void cellBold(String text, String link)
	{
		cellBold(text, "white", link, 0);
	}

	public void cellBold(String text, String link, boolean confirmStatus,
			String confirmMsg)
	{
		cellBold(text, "white", link, 0, confirmMsg);
	}

	public void cellBold(String text)
	{
		cellBold(text, null, null, 0);
	}

	/**
	 * "cEnTeR" is a sentinel that buildTable turns into a centred grey cell.
	 */
	public void cellCenterDarkBold(String text)
	{
		cell(text, "cEnTeR", null, 0, true, "");
	}

	public void cellDark(String text, String link)
	{
		cell(text, "#cccccc", link, 0, false, "");
	}

	public void cellDark(String text)
	{
		cellDark(text, null);
	}

	public void cellDarkBold(String text)
	{
		cell(text, "#cccccc", null, 0, true, "");
	}

	public void cellDarkBold(int value)
	{
		cellDarkBold(String.valueOf(value));
	}

	public void cellDarkBold(String text, String link)
	{
		cell(text, "#cccccc", link, 0, true, "");
	}

	public void cellDarkBold(int value, String link)
	{
		cellDarkBold(String.valueOf(value), link);
	}

	public void cellDark(int value)
	{
		cellDark(String.valueOf(value), null);
	}

	public void cellDark(int value, String link)
	{
		cellDark(String.valueOf(value), link);
	}

	/**
	 * "iMaGe" is a sentinel that makes buildTable write the text as an image.
	 */
	public void cellImage(String imageName)
	{
		cell(imageName, "iMaGe");
	}

	public void cellLight(String text)
	{
		cell(text, "#e0e0e0", null, 0, false, "");
	}

	public void cellLight(int value)
	{
		cellLight(String.valueOf(value));
	}

	/**
	 * Adds two cells, a bold name and a plain value, so in a two-column table each pair fills one
	 * row.
	 */
	public void cellPair(String name, String value)
	{
		cellBold(name);
		cell(value);
	}

	public void cellPair(String name, int value)
	{
		cellPair(name, String.valueOf(value));
	}

	/**
	 * Closes the open content cell and row, opens a new one, and adds a line break before the next
	 * content.
	 */
	public static void newContentsRow(PAMSupport out)
	{
		endContentsRow(out);
		startContentsRow(out);
		out.lineBreak(1);
	}

	public static void startContentsTable(PAMSupport out)
	{
		out.tableInvisible();
	}

	/**
	 * Writes a 60-wide spacer cell, then leaves a second cell open for the caller's content, to be
	 * closed by endContentsRow or endContentsTable.
	 */
	public static void startContentsRow(PAMSupport out)
	{
		out.tableRow();
		out.tableData("ALIGN=\"left\" VALIGN=\"top\"");
		out.horizontalSpace(60);
		out.tableDataEnd();
		out.tableData("ALIGN=\"left\" VALIGN=\"top\"");
	}

	public static void endContentsRow(PAMSupport out)
	{
		out.tableDataEnd();
		out.tableRowEnd();
	}

	public static void endContentsTable(PAMSupport out)
	{
		// Closes the last row opened by startContentsRow before the table tag is closed.
		endContentsRow(out);
		out.tableEnd();
	}
}
