package vq.server;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import vq.utils.html;
import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * The hit counts of one server, one Hit per request path. They are kept in a file named like a
 * log (vq/server/logs/hits&lt;port&gt;.log by default): read when counting starts, written when
 * it stops, on write() and before a reset. Counting runs while the server runs and logCounts or
 * logReferers is on.
 */
class Hits extends kllist
{
	static String hitsIcon="/vq/server/icons/hits.gif";
	private static String helpLink="/vq/server/docs/other/logs.html";

	/**
	 * Name of this log.
	 */
	String name;

	/**
	 * Associated port.
	 */
	int port;

	/**
	 * Path of the hits file.
	 */
	String file;

	boolean logCounts=false;
	boolean logReferers=false;

	/**
	 * The counts of the file are in memory and counting.
	 */
	boolean loaded=false;

	/**
	 * Counts changed since the file was written.
	 */
	boolean changed=false;

	Hits(String name,int port)
	{
		this.name=name;
		this.port=port;
		file=defaultPath();
	}

	String defaultPath()
	{
		// For name "hits" and port 8080 this gives vq/server/logs/hits8080.log.
		return "vq/server/logs/"+name+String.valueOf(port)+".log";
	}

	/**
	 * Turns hit counting on or off; running says whether the server runs, and so whether the
	 * counts are loaded or written now. Returns whether the setting changed.
	 */
	boolean setLogCounts(boolean enable,boolean running)
	{
		if (enable==logCounts) {
			return false;
		}
		logCounts=enable;
		if (running) {
			// close writes and drops the counts. open reloads them only if either kind of counting
			// is still on, so turning the last one off leaves nothing loaded.
			close();
			open();
		}
		return true;
	}

	/**
	 * As setLogCounts, for counting referers.
	 */
	boolean setLogReferers(boolean enable,boolean running)
	{
		if (enable==logReferers) {
			return false;
		}
		logReferers=enable;
		if (running) {
			close();
			open();
		}
		return true;
	}

	synchronized void logHit(String path)
	{
		// While nothing is loaded, hits are not counted at all.
		if (loaded) {
			Hit h=(Hit)get(path);
			if (h==null) {
				h=new Hit(path);
				add(h);
			}
			h.count++;
			changed=true;
		}
	}

	synchronized void logReferer(String path,String referer)
	{
		if (loaded) {
			// logHit makes sure the entry exists, so the get below finds it. Both methods hold the
			// same lock.
			logHit(path);
			((Hit)get(path)).addReferer(referer);
		}
	}

	/**
	 * Loads the counts from the file, if counting is on.
	 */
	synchronized void open()
	{
		if (loaded || !(logCounts || logReferers)) {
			return;
		}
		// Set before reading, so a file that fails part way still leaves counting on with whatever
		// was read.
		loaded=true;
		changed=false;
		File f=new File(file);
		if (f.exists()) {
			try {
				vqis in=new vqis(new BufferedInputStream(new FileInputStream(f)));
				try {
					String path;
					while ((path=in.readname())!=null) {
						Hit h=new Hit(path);
						h.read(in);
						add(h);
					}
				}
				finally {
					in.close();
				}
			}
			catch (Exception e) {
				// The error is only logged; counting goes on.
				console.logError("Error reading "+name+" log for port "+port+": "+e);
			}
		}
	}

	/**
	 * Writes the counts and drops them from memory.
	 */
	synchronized void close()
	{
		if (loaded) {
			write();
			// Once loaded is false, logHit ignores hits until the next open.
			kill();
			loaded=false;
		}
	}

	/**
	 * Writes the counts to the file if they changed.
	 */
	synchronized void write()
	{
		if (loaded && changed) {
			try {
				vqos out=new vqos(file);
				try {
					save(out);
				}
				finally {
					out.close();
				}
				// Cleared only after a successful write, so a failed write is tried again on the
				// next write or close.
				changed=false;
			}
			catch (Exception e) {
				console.logError("Error writing "+name+" log for port "+port+": "+e);
			}
		}
	}

	/**
	 * Renames the file to a backup (like log.reset) and starts counting from zero.
	 */
	synchronized void reset(String back)
	{
		// Kept because close clears loaded.
		boolean open=loaded;
		close();
		// close runs first, so the backup holds the latest counts. For hits8080.log and back "3"
		// the backup is hits8080.3. With the file gone, open starts from zero.
		new File(file).renameTo(new File(console.withoutExtension(file)+back));
		if (open) {
			open();
		}
	}

	/**
	 * Changing the port also replaces the path with the default for the new port, as for the
	 * other logs.
	 */
	synchronized void updatePort(int nport)
	{
		boolean open=loaded;
		// The old counts go to the old file before the path changes.
		close();
		port=nport;
		file=defaultPath();
		if (open) {
			open();
		}
	}

	synchronized void setFile(String nfile)
	{
		boolean open=loaded;
		// The counts are written to the old path, then those of the new file are loaded if
		// counting was on.
		close();
		file=nfile;
		if (open) {
			open();
		}
	}

	/**
	 * The hits page of a server: every path with its count, each linking to its own page.
	 */
	synchronized void show(HttpServer server,vqos out)
	throws IOException
	{
		Admin.writePageStart(server.name+": hits",out);
		out.writeln("<center><table border=2>");
		out.writeln("<tr><td><b>Path</b></td><td align=right><b>Hits</b></td></tr>");
		for (Hit h=(Hit)first(); h!=null; h=(Hit)h.next()) {
			out.writeln("<tr><td>"+html.rlink(HttpServer.escapeHtml(h.key),
				"/admin?server="+server.key+"&hit="+HttpServer.escapeHtml(h.key.replace(' ','+'))+
				"&serial="+console.serial())+"</td><td align=right>"+h.count+"</td></tr>");
		}
		out.writeln("</table></center>");
		Admin.writeSidebarStart(out);
		Admin.writeHelpLink(helpLink,out);
		out.writeln("<br>");
		Admin.writeServersLink(out);
		Admin.writeOtherLink(out);
		out.writeln("<br>");
		Admin.writeHomeLink(out);
		Admin.writePageEnd(out);
	}
}
