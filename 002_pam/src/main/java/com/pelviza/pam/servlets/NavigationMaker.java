/*
 * Writes a navigation block into a PAMSupport page as nested invisible tables. Callers record the
 * current page with at(), a trail of earlier pages with back() and further links with forward(),
 * then call build. Back entry 0 is drawn as its own short bar on top. Later back entries appear as
 * links in the long bar, ahead of the current page name and the error text. Forward entries are
 * laid out in a grid four columns wide inside a nested table. Each direction keeps three parallel
 * vectors, and each add method appends to all three so that one index describes one entry.
 */
package com.pelviza.pam.servlets;

import java.util.Vector;

/*************************************************************************************************
*
* Class NavigationMaker
*
* Standardize Navigation footer for PAM.
*************************************************************************************************/

public class NavigationMaker
{
	// normal strings and images
	String _at, _atlink;
	/**
	 * Index i in the text, link and image vectors describes the same entry; a null image means
	 * none.
	 */
	Vector _backtext = new Vector();
	Vector _backlink = new Vector();
	Vector _backimage = new Vector();
	/**
	 * The non-breaking-space entity keeps the right-hand cell of the long bar from being empty
	 * until a message is given.
	 */
	String _errmsg = "&nbsp;";
	Vector _forwardtext = new Vector();
	Vector _forwardlink = new Vector();
	Vector _forwardimage = new Vector();

	/**
	 * A null e keeps the earlier error message, so the two shorter overloads never clear it. A
	 * null link makes the long bar print the name as plain text.
	 */
	public void at( String s, String l, String e)
	{
		_at = s; _atlink = l;
		if(e != null) _errmsg = e;
	}
	public void at( String s, String l){at(s,l,null);}
	public void at(String s){at(s,null,null);}

	/**
	 * Back entries always get a null image.
	 */
	public void back( String s, String l )
	{
		_backtext.addElement(s);
		_backlink.addElement(l);
		_backimage.addElement(null);
	}
	
	public void forward( String s, String l )
	{
		_forwardtext.addElement(s);
		_forwardlink.addElement(l);
		_forwardimage.addElement(null);
	}

	/**
	 * A non-null image is drawn after the link text, with no border.
	 */
	public void forward( String s, String l, String image)
	{
		_forwardtext.addElement(s);
		_forwardlink.addElement(l);
		_forwardimage.addElement(image);
	}
	
	/**
	 * The outer table is opened here and closed at the end. Between them come at most one back
	 * bar, then the long bar, then the forward grid.
	 */
	public void build(PAMSupport out)
	{
		out.lineBreak();
		StringBuffer str = new StringBuffer("WIDTH=\"");
		out.tableInvisible();
		// Only back entry 0 becomes a bar here, indented by one level.
		if(_backtext.size() > 0)
		{
			out.tableRow();
			out.tableData();
			buildShortBar(out, 1, false, (String)_backtext.elementAt(0), (String)_backlink.elementAt(0), (String)_backimage.elementAt(0));
			out.tableDataEnd();
			out.tableRowEnd();
		}
		
		out.tableRow();
		out.tableData();
		buildLongBar(out, 2, true);
		out.tableDataEnd();
		out.tableRowEnd();
		
		boolean started_table = false;
		
		int columns = 4;
		// This is ceiling division. Five forward entries give (5+3)/4 = 2 rows, and zero entries
		// give 0 rows, so the loop body never runs.
		int rows = ((_forwardtext.size()+(columns-1))/columns);
		int i = 0, r, c;
		// r is incremented inside the condition, so the loop ends after the given number of rows
		// or once every entry has been placed.
		for(r=0;(r++ != rows) && (i<_forwardtext.size());)
		{
			// The nested table is opened only on the first row, so no nested table is written when
			// there are no forward entries.
			if(!started_table){
				out.tableRow();
				out.tableData();
				str = new StringBuffer("HEIGHT=").append("\"");
				str.append(30);
				str.append("\"");
				out.tableInvisible(str.toString());
				started_table = true;
			}
			out.tableRow();
			
			for(c = 0; (c<columns) && (i<_forwardtext.size());c++)
			{
				out.tableData();
				// The first column is indented three levels (60) and the others one level (20).
				buildShortBar(out, (c==0?3:1), false, (String)_forwardtext.elementAt(i), (String)_forwardlink.elementAt(i), (String)_forwardimage.elementAt(i));
				i++;
				out.tableDataEnd();
			}
			out.tableRowEnd();
		}
		// This closes the nested table, then its enclosing cell and row, in the reverse order they
		// were opened.
		if(started_table)
		{
			out.tableEnd();
			out.tableDataEnd();
			out.tableRowEnd();
		}
			
		out.tableEnd();
		out.lineBreak();
	}

	/**
	 * width is 620 minus 20 per indent level. Indent 2 gives 580. The active line image is then
	 * 580-12 = 568 wide, so the 12-wide bold corner plus the line add up to width. The inactive
	 * pair is 5 + 575.
	 */
	private void buildLongBar(PAMSupport out, int indent, boolean active)
	{
	int width = 620-(indent*20);
	StringBuffer str = new StringBuffer("HEIGHT=").append("\"");
	str.append(30);
	str.append("\"");
	out.tableInvisible(str.toString());
	out.tableRow();
	// The spacer cell spans both rows and is 20 wide per indent level.
	if(indent > 0)
	{
		str = new StringBuffer(32);
		str.append("ROWSPAN=").append("\"");
		str.append("2").append("\"").append(" WIDTH=").append("\"");
    	str.append(20*indent).append("\"");
    	out.tableData(str.toString());
    	out.noBreakSpace();
		out.tableDataEnd();
	}
    	out.tableData("ROWSPAN=\"2\" VALIGN=\"BOTTOM\" ALIGN=\"RIGHT\"");
    	if(active)
        	out.image( "Digi/BlueCornerBold.gif", 12, 24 );
        else
        	out.image( "Digi/BlueCorner.gif", 5, 24);
    out.tableDataEnd();

    str = new StringBuffer(32);
    str.append("VALIGN=").append("\"");
    str.append("bottom").append("\"").append(" HEIGHT=").append("\"");
    str.append(25).append("\"");
    out.tableData(str.toString());
	// The font argument drops from 0 to -1 when there are more than four back entries.
	out.font( (_backtext.size()>4)?-1:0 );
	// The loop starts at 1 because build has already drawn entry 0 as its own bar.
	for(int i=1;i<_backtext.size();i++)
	{
		out.anchor( (String)_backlink.elementAt(i),(String)_backtext.elementAt(i) );
		out.noBreakSpace(4);
	}
	out.fontEnd();
	out.strong();
	if ( _atlink != null )
		out.anchor( _atlink, _at );
	else
		out.text( _at );
	out.strongEnd();
    out.tableDataEnd();

    out.tableData("VALIGN=\"bottom\"  ALIGN=\"RIGHT\"");
	out.strong();
	out.text(_errmsg);
	out.strongEnd();
	out.tableDataEnd();
	out.tableRowEnd();

    out.tableRow();
    out.tableData("COLSPAN=\"2\" VALIGN=\"bottom\"");
    if(active)
    	out.image( "Digi/BlueLineBold.gif", width-12, 5 );
   	else
    	out.image( "Digi/BlueLine.gif", width-5, 5 );
    out.tableDataEnd();
    out.tableRowEnd();

	out.tableEnd();
}

/**
 * Unlike the long bar, the line under a short bar is always 100 wide, whatever the indent. build
 * always passes active as false.
 */
private void buildShortBar(PAMSupport out, int indent, boolean active,String text, String link, String image)
{
	StringBuffer str = new StringBuffer("HEIGHT=").append("\"");
	str.append(String.valueOf(30));
	str.append("\"");
	out.tableInvisible(str.toString());
	out.tableRow();
	if(indent > 0) {
		str = new StringBuffer(32);
		str.append("ROWSPAN=").append("\"");
		str.append("2").append("\"").append(" WIDTH=").append("\"");
    	str.append(20*indent).append("\"");
    	out.tableData(str.toString());
    	out.noBreakSpace();
		out.tableDataEnd();
	}
    out.tableData("ROWSPAN=\"2\" VALIGN=\"BOTTOM\" ALIGN=\"RIGHT\"");
    if(active)
        out.image( "Digi/BlueCornerBold.gif", 12, 24 );
    else
        out.image( "Digi/BlueCorner.gif", 5, 24);
    out.tableDataEnd();

    str = new StringBuffer(32);
    str.append("VALIGN=").append("\"");
    str.append("bottom").append("\"").append(" HEIGHT=").append("\"");
    str.append(25).append("\"");
    out.tableData(str.toString());
    // The whole text is one link. An image, if given, follows after two non-breaking spaces inside
    // the same cell.
    out.anchor(link);
    out.text( text );
    out.anchorEnd();

    if(image != null){
	    out.noBreakSpace(2);
	    out.image(image, "BORDER=\"0\"");
	    }
    out.tableDataEnd();

	out.tableRowEnd();

    out.tableRow();
    out.tableData("VALIGN=\"bottom\"");
    if (active)
          	out.image( "Digi/BlueLineBold.gif", 100, 5 );
   	else
          	out.image( "Digi/BlueLine.gif", 100, 5 );
    out.tableDataEnd();
	out.tableRowEnd();
	out.tableEnd();
}

}
