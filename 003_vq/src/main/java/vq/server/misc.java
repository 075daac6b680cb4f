/*
 * Keeps the configurable title, message, icon paths and help link for the control centre's Other
 * page in static fields. rc overwrites them from a name/value stream, sc writes them out as one
 * block, vc passes most of them to a count, and writeMenu uses them to render the page. The fields
 * start with built-in defaults, so writeMenu works whether or not rc has run.
 */
package vq.server;

import java.io.IOException;

import vq.utils.html;
import vq.utils.vqis;
import vq.utils.vqos;

class misc {
	private static String title="Miscellaneous functions";
	private static String msg="<p>The miscellaneous functions are listed under <i>Other</i> in the control centre menu on the right-hand side of this page.</p>";
	
	private static String expandedIcon="/vq/server/icons/minus.gif";
	private static String spaceIcon="/vq/server/icons/blank.gif";
	/**
	 * Several actions share one icon file by default, but each still has its own field and setting
	 * name.
	 */
	private static String saveSettingsIcon="/vq/server/icons/save.gif";
	private static String resetLogsIcon="/vq/server/icons/save.gif";
	private static String disconnectAllIcon="/vq/server/icons/stop.gif";
	private static String stopServletsIcon="/vq/server/icons/stop.gif";
	private static String flushCacheIcon="/vq/server/icons/stop.gif";
	private static String showRegIcon="/vq/server/icons/i.gif";
	private static String helpLink="/vq/server/docs/other/control.html#ccmenu";
	
	
	/**
	 * Loops until readname returns null, matching each name exactly against the lower-case keys
	 * below. A matched name sets its field from the value that follows, so the name helplink with
	 * value x sets helpLink to x.
	 */
	static void rc(vqis vi) throws IOException {
		String next=vi.readname();
		while(next!=null) {
			if(next.equals("title"))
				title=vi.readvalue();
			else if(next.equals("msg"))
				msg=vi.readvalue();
			else if(next.equals("expandedicon"))
				expandedIcon=vi.readvalue();
			else if(next.equals("savesettingsicon"))
				saveSettingsIcon=vi.readvalue();
			else if(next.equals("resetlogsicon"))
				resetLogsIcon=vi.readvalue();
			else if(next.equals("disconnectallicon"))
				disconnectAllIcon=vi.readvalue();
			else if(next.equals("stopservletsicon"))
				stopServletsIcon=vi.readvalue();
			else if(next.equals("flushcacheicon"))
				flushCacheIcon=vi.readvalue();
			else if(next.equals("showregicon"))
				showRegIcon=vi.readvalue();
			else if(next.equals("helplink"))
				helpLink=vi.readvalue();
			else vi.readvalue(); // unknown key, skip its value
			
			// The next name is read only after the current value has been consumed, since names
			// and values alternate in the stream.
			next=vi.readname();
		} // while
	} // rc
	
	
	/**
	 * Renders the page in order: page start, message, sidebar with help and section links, then
	 * the expanded Other heading and its six action links, then the home link and page end.
	 */
	static void writeMenu(vqos vo) throws IOException {
		Admin.writePageStart(title, vo);
		vo.writeln( msg );
		Admin.writeSidebarStart(vo);

		Admin.writeHelpLink(helpLink, vo);
		vo.writeln("<br>");

		Admin.writeServersLink(vo);
		Admin.writeUsersLink( vo );
		Admin.writeAclsLink( vo );
		Admin.writeFileTypesLink( vo );
		Admin.writeSessionsLink( vo );
		Admin.writeSystemSettingsLink( vo );
		Admin.writeLibrariesLink( vo );

		
		vo.writeln(html.rimage(expandedIcon, 20,20,0)+"Other<br>");
	
		// A blank spacer image comes before each action link, indenting it under the Other
		// heading.
		vo.write(html.rimage(spaceIcon, 20,20,0));
		// Every action URL carries the same serial parameter from console.serial().
		Admin.writeIconLink(showRegIcon, 20, 20, "About", "/admin?action=showreg&serial="+console.serial(), vo);
		vo.write(html.rimage(spaceIcon, 20,20,0));
		Admin.writeIconLink(saveSettingsIcon, 20, 20, "Save settings", "/admin?action=savecfg&serial="+console.serial(), vo);
		vo.write(html.rimage(spaceIcon, 20,20,0));
		// The reset-logs label shows console.nextLogSequence() in brackets.
		Admin.writeIconLink(resetLogsIcon, 20, 20, "Reset logs ("+console.nextLogSequence()+")", "/admin?action=resetlogs&serial="+console.serial(), vo);
		vo.write(html.rimage(spaceIcon, 20,20,0));
		Admin.writeIconLink(disconnectAllIcon, 20, 20, "Disconnect all", "/admin?action=killconnects&serial="+console.serial(), vo);
		vo.write(html.rimage(spaceIcon, 20,20,0));
		Admin.writeIconLink(stopServletsIcon, 20, 20, "Stop servlets", "/admin?action=flushservlets&serial="+console.serial(), vo);
		vo.write(html.rimage(spaceIcon, 20,20,0));
		Admin.writeIconLink(flushCacheIcon, 20, 20, "Flush cache", "/admin?action=flushcache&serial="+console.serial(), vo);

		vo.writeln("<br>");
		Admin.writeHomeLink( vo );
		Admin.writePageEnd( vo );
	} // writeMenu
	
	
	/**
	 * Writes all eleven settings as named fields inside a misc block, in declaration order.
	 */
	static void sc(vqos vo) throws IOException {
		vo.openblock("misc");
			vo.writefield("title", title);
			vo.writefield("msg", msg);
			vo.writefield("expandedicon", expandedIcon);
			vo.writefield("spaceicon", spaceIcon);
			vo.writefield("savesettingsicon", saveSettingsIcon);
			vo.writefield("resetlogsicon", resetLogsIcon);
			vo.writefield("disconnectallicon", disconnectAllIcon);
			vo.writefield("stopservletsicon", stopServletsIcon);
			vo.writefield("flushcacheicon", flushCacheIcon);
			vo.writefield("showregicon", showRegIcon);
			vo.writefield("helplink", helpLink);
		vo.closeblock();
	} // sc
	
	
	/**
	 * Passes nine of the setting strings to c.update, one call each, in the order shown.
	 */
	static void vc(count c) {
		c.update(title);
		c.update(msg);
		c.update(expandedIcon);
		c.update(spaceIcon);
		c.update(saveSettingsIcon);
		c.update(resetLogsIcon);
		c.update(disconnectAllIcon);
		c.update(stopServletsIcon);
		c.update(helpLink);
	} // vc
	
} // misc
