/*
 * Runs one HTTP listener on one port and also acts as the servlet context for everything served on
 * that port. startServer opens the logs, binds the socket and starts a thread in run. That thread
 * accepts each connection and hands it to a ready handler from the pool, or to a new one.
 * stopServer clears running, wakes the blocked accept, kills the handlers and destroys this port's
 * servlets. Aliases map request paths to files or servlet classes, and the admin pages read and
 * edit them through the show and edit methods. Settings arrive through read and readConfig and
 * leave through save and writeConfig.
 */
package vq.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import vq.utils.html;
import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.koentry;
import vq.utils.kolist;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * One instance exists per listening port; port, key, name, running, order, savedStatus and
 * menuItem are inherited from Server, and the Runnable run method is the accept loop started by
 * startServer.
 */
public class HttpServer
extends Server
implements java.lang.Runnable, ServletContext
{
	//******************   Icons  ******************

	private static String serverExpandedIcon="/vq/server/icons/minus.gif";
	/**
	 * These icon paths, like serverExpandedIcon above, are static and shared by every HttpServer;
	 * readConfig can replace them, and updateCount passes them to a count.
	 */
	private static String stopIcon="/vq/server/icons/stop.gif";
	private static String startIcon="/vq/server/icons/start.gif";
	private static String settingsIcon="/vq/server/icons/settings.gif";
	private static String filesIcon="/vq/server/icons/files.gif";
	private static String aliasesIcon="/vq/server/icons/folders.gif";
	private static String logsIcon="/vq/server/icons/logs.gif";
	private static String hitsIcon="/vq/server/icons/hits.gif";
	private static String spaceIcon="/vq/server/icons/blank.gif";
	private static String dirIcon="vq/server/icons/open.gif";
	private static String fileIcon="/vq/server/icons/new.gif";

	//******************   Messages  ******************

	private static String hitsNotCountedMsg="Hit counts are not enabled for ";
	/**
	 * hitsNotCountedMsg is shown by the showhits action with the server name appended; this one is
	 * shown when a requested hit key is not in hitLog.
	 */
	private static String hitNotFoundMsg="The hit you selected could not be found.";
	/**
	 * editSettings shows this when the submitted maximum parses to 0; it is checked before the
	 * min/max comparison.
	 */
	private static String maxThreadsMsg="Setting the maximum number of threads to zero "+
		"doesn't make sense and isn't allowed. Switch the server off instead! "+
		"Use the <b>BACK</b> button on your browser to try again.";
	/**
	 * editSettings shows this when maxthreads is below minthreads, for example min 10 and max 5.
	 */
	private static String minMaxThreadsMsg="The maximum number of threads must be "+
		"greater than or equal to the minimum number of threads. "+
		"Use the <b>BACK</b> button on your browser to try again!";
	/**
	 * editSettings shows this for any exception in its try block, including a missing or
	 * non-numeric port or thread count.
	 */
	private static String settingsMsg="One of the entries you made for port number, minimum number of"+
		" threads or maximum number of threads were not valid numbers. "+
		"Use the <b>BACK</b> button on your browser to try again!";
	/**
	 * showConfirmDelete prints confDelMsg1, then the server name, then confDelMsg2.
	 */
	private static String confDelTitle="Confirm delete server";
	private static String confDelMsg1="<p>Press the delete button below if you want to delete the server ";
	private static String confDelMsg2=".";

	/**
	 * handleAlias falls back to this when an action is present but matches none of the alias
	 * actions it knows.
	 */
	private static String parameterNotSelectedMsg="You did not select a parameter to "+
		"edit or delete (<i>or</i> unrecognised action at listener.haliases). "+
		"Use the <b>Back</b> button on your browser to try again.";
	/**
	 * Built once at class load from console.productName, so a later change to the product name
	 * does not reach it unless readConfig replaces the text.
	 */
	private static String dirNotFoundMsg=
		console.productName+" could not find the directory specified in "+
		"your request. Use the <b>Back</b> button on your browser and try again.";
	
	//******************   Help links  ******************
	
	private static String helpLink="/vq/server/docs/other/control.html#ccmenu";
	/**
	 * The sidebar help links for the settings, files and logs pages; helpLink above serves the
	 * servers page.
	 */
	private static String settingsHelpLink="/vq/server/docs/other/servers.html#serversettings";
	private static String filesHelpLink="/vq/server/docs/other/aliases.html#listfiles";
	private static String logsHelpLink="/vq/server/docs/other/logs.html#logfilesform";
	

	//**********************************  data  **********************************

	int minThreads = 10;
	/**
	 * startServer creates minThreads handlers and periodic tops the idle pool back up to it; run
	 * stops accepting while busyHandlers is at least maxThreads, unless maxThreads is 0.
	 */
	int maxThreads = 100;
	/**
	 * findAlias walks this list in order and takes the first key that prefixes the request path,
	 * so the list order decides between overlapping keys.
	 */
	Aliases aliases = new Aliases(this);
	/**
	 * The handler pool; run picks the first handler in STATE_READY, and the close methods remove a
	 * handler from this list before killing it.
	 */
	kllist handlers = new kllist();
	/**
	 * idleHandlers and busyHandlers are only read in this class, by periodic and run; their values
	 * are kept up to date elsewhere.
	 */
	int idleHandlers = 0;
	int busyHandlers = 0;
	String owner = "admin";
	/**
	 * The three logs start with port 0; the constructor calls updateLogPorts, and read copies a
	 * configured port into their port fields.
	 */
	log accessLog = new log("access", 0);
	log errorLog = new log("error", 0);
	log servletLog = new log("servlet", 0);
	Hits hitLog = new Hits("hits", 0);
	/**
	 * Replaced on every start; run compares its own copy with this field to notice a restart.
	 */
	ServerSocket serverSocket = null;
	Thread thread = null;
	/**
	 * Servlet context attributes, one koentry per name, holding the attribute object.
	 */
	kolist attributes = new kolist();

	/**
	 * Get the URL referred to by <code>name</code>
	 */
	public URL getResource(String name)
		throws MalformedURLException
	{
		return (new URL("http",console.host,port,name));
	}

	/**
	 * Get the resource at <code>name</code> as a stream, or null if there is none.
	 */
	public java.io.InputStream getResourceAsStream(String name)
	{
		// The name is mapped through the aliases by getRealPath; no matching alias and a file that
		// cannot be opened both return null rather than throwing.
		String p=getRealPath(name);
		try {
			return (p==null ? null : new java.io.FileInputStream(p));
		}
		catch (IOException e) {
			return (null);
		}
	}

	/**
	 * The whole server is one context.
	 */
	public ServletContext getContext(String uripath)
	{
		// Every uripath maps to this same context, so attributes and servlets are shared across
		// all paths on the port.
		return (this);
	}

	/**
	 * The server has no context initialisation parameters.
	 */
	public String getInitParameter(String name)
	{
		return (null);
	}

	public Enumeration getInitParameterNames()
	{
		// A new empty list gives callers an empty enumeration rather than null.
		return ((new kllist()).enumKeys());
	}

	public int getMajorVersion()
	{
		// Together with getMinorVersion, this reports Servlet API 2.2.
		return (2);
	}

	public int getMinorVersion()
	{
		return (2);
	}

	/**
	 * Get a dispatcher for the servlet named <code>name</code> (its alias).
	 */
	public RequestDispatcher getNamedDispatcher(String name)
	{
		// Needs an exact alias key, looked up with aliases.get, unlike getRequestDispatcher, which
		// accepts any path.
		return (aliases.get(name)==null ? null : getRequestDispatcher(name));
	}

	/**
	 * Derives the servlet class path from the matching alias. A path not ending in "/" or "."
	 * names one servlet and is used as it is. Key "/" appends the request without its leading
	 * slash. Otherwise the part after the key is appended: key "/servlet/", path "classes." and
	 * name "/servlet/Foo" give "classes.Foo", and a name no longer than the key gives the bare
	 * path.
	 */
	ServletInstance findServlet(String name)
	throws ServletException
	{
		Alias a=findAlias(name);
		String p;
		if (a==null) {
			p=null;
		}
		else if (	!a.path.endsWith("/") 	&&
					!a.path.endsWith(".")	) {
			p=a.path;
		}
		else if (a.key.equals("/")) {
			p=(a.path+name.substring(1));
		}
		else if (name.length()<=a.key.length()) {
			p=a.path;
		}
		else {
			p=(a.path+name.substring(a.key.length()));
		}
		ServletInstance s=null;
		if (p!=null) {
			// The request name is the registry key, so one class reached under two names gives two
			// instances; with no alias, null is returned.
			s=console.servlets.getServlet(name,p,a);
		}
		return (s);
	}
	
	// ServletContext methods
	
	/**
	 * <p>
	 * Writes a message to the servlet log.
	 * </p>
	 * @param	msg	The message to be logged.
	 */
	public void log(String msg)
	{
		// logMessage echoes to the console always and writes the servlet log file only when
		// servletLog.on is set.
		logMessage(console.LOG_SERVLET,msg);
	}
	
	/**
	 * <p>
	 * Writes an explanatory message to the servlet log,
	 * together with a stack trace for the given exception.
	 * </p>
	 */
	public void log(Exception e,String msg)
	{
		// The exception's toString is appended to the message after a space, and the exception is
		// passed on for its stack trace.
		logMessage(console.LOG_SERVLET,msg+' '+e,e);
	}
	
	/**
	 * <p>
	 * Writes an explanatory message to the servlet log,
	 * together with a stack trace for the given exception.
	 * </p>
	 */
	public void log(String msg,Throwable t)
	{
		logMessage(console.LOG_SERVLET,msg,t);
	}
	
	/**
	 * Reads name/value pairs until readname returns null. A name this loop does not know still has
	 * its value read, so the stream stays aligned. File paths are stored with '/' separators.
	 * Aliases in the nested block are merged by key into existing entries instead of being
	 * duplicated.
	 */
	void read(vqis _in)
	throws IOException
	{
		String name = _in.readname();
		while (name != null) {
			if (name.equals("key")) {
				key = _in.readvalue();
			}
			else if (name.equals("desc")) {
				// The "desc" entry fills the display name, which save writes back under "desc".
				this.name = _in.readvalue();
			}
			else if (name.equals("port")) {
				// The port is copied into the access, error and servlet logs here; the hit log
				// gets its port only through updateLogPorts.
				port = Integer.parseInt(_in.readvalue());
				accessLog.port=port;
				errorLog.port=port;
				servletLog.port=port;
			}
			else if (name.equals("fbp")) {
				// Stored as order; save writes "fbp" back only when order is not -1.
				order = Integer.parseInt(_in.readvalue());
			}
			else if (name.equals("minthreads")) {
				minThreads = Integer.parseInt(_in.readvalue());
			}
			else if (name.equals("maxthreads")) {
				maxThreads = Integer.parseInt(_in.readvalue());
			}
			else if (name.equals("on")) {
				// The saved on/off flag, kept apart from running; save writes this value, not the
				// current running state.
				savedStatus = _in.readbool();
			}
			else if (name.equals("owner")) {
				owner = _in.readvalue();
			}
			else if (name.equals("logaccess")) {
				accessLog.on = _in.readbool();
			}
			else if (name.equals("accesslogfile")) {
				accessLog.path = _in.readvalue();
				accessLog.path=accessLog.path.replace(File.separatorChar,'/');
			}
			else if (name.equals("logerrors")) {
				errorLog.on = _in.readbool();
			}
			else if (name.equals("errorlogfile")) {
				errorLog.path = _in.readvalue();
				errorLog.path=errorLog.path.replace(File.separatorChar,'/');
			}
			else if (name.equals("logservlet")) {
				servletLog.on = _in.readbool();
			}
			else if (name.equals("servletlogfile")) {
				servletLog.path = _in.readvalue();
				servletLog.path=servletLog.path.replace(File.separatorChar,'/');
			}
			else if (name.equals("logcounts")) {
				hitLog.logCounts = _in.readbool();
			}
			else if (name.equals("logreferers")) {
				hitLog.logReferers = _in.readbool();
			}
			else if (name.equals("hitfile")) {
				hitLog.file = _in.readvalue();
				hitLog.file=hitLog.file.replace(File.separatorChar,'/');
			}
			else if (	name.equals("services")	||
						name.equals("aliases")) {
				// Both "services" and "aliases" open the alias block; each name read inside is an
				// alias key, and a null name ends the block.
				name = _in.readname();
				while (name!=null) {
					Alias a=(Alias)aliases.get(name);
					if (a==null) {
						a = new Alias();
						a.key=name;
						aliases.add(a);
					}
					// Alias.read consumes that alias's own fields; the owning server is set
					// afterwards, so it holds whether the alias is new or existing.
					a.read(_in);
					a.server=this;
					name = _in.readname();
				}
			}
			else {
				// Skips the value of an unknown name so the next readname starts on a name.
				_in.readvalue();
			}
			name = _in.readname();
		}
	}

	//**************************  Start/stop methods  ****************************

	synchronized void startServer()
	{
		// Does nothing if already running. running is set before the thread starts so run's loop
		// condition holds. Logs open before the socket, so a failure to bind is caught below,
		// where the logs are closed and running is cleared.
		if (!running) {
			try {
				running=true;
				openLogs();
				// Binds the configured port; if the port is in use this throws, and the catch
				// below undoes the start.
				serverSocket = new ServerSocket(port);
				thread=new Thread(this);
				// The accept thread gets maximum priority so that new connections are taken
				// promptly while handlers are busy.
				thread.setPriority(thread.MAX_PRIORITY);
				thread.start();
				Alias a=(Alias)aliases.first();
				while (a!=null) {
					// Only servlet aliases that name a single class, are marked preload and are
					// not embedded are loaded now. A failure is printed and does not stop the
					// start.
					if (a.type==Alias.RUNSERVLET) {	//	servlet alias
						if (	!a.path.endsWith("/")	&&
								a.preload				&&
								!a.path.endsWith("**embedded")) {
							try {
								console.servlets.getServlet(a.key,a.path,a);
							}
							catch (Exception e) {
								console.print("Error preloading servlet "+a.key+": "+e);
							}
						}
					}
					a=(Alias)a.next();
				}
				// Fills the pool with minThreads handlers at the start; periodic adds more later
				// when the idle count falls below minThreads.
				for (int i=0; i<minThreads; i++) {
					new handler(this);
				}
				// menuItem is absent without a window, hence the null check.
				if (menuItem!=null) {
					menuItem.setState(true);
				}
				console.print(port+": started.");
			} catch (Exception e) {
				console.print(port+": Unable to listen: "+e);
				closeLogs();
				running=false;
				return;
			}
		}
	}

	/**
	 * Writes the server settings form, which posts action editsettings with the server key in a
	 * hidden field. The admin server gets the text "Always on!" instead of a checkbox, so
	 * editSettings never receives an "on" field for it, but also never stops it. The checkbox
	 * reflects running, not savedStatus.
	 */
	void showSettings(vqos out)
	throws IOException
	{
		Admin.writePageStart(name+": settings", out);
		out.writeln("<form method=post action=admin>");
		out.writeln("<input name=server type=HIDDEN value="+key+">");
		out.writeln("<input name=action type=HIDDEN value=editsettings>");
		out.writeln("<center><table border=2>");
		out.writeln("<tr><td align=right>Port</td>");
		out.writeln("<td><input name=port type=TEXT size=5 align=left value="+port+"></td></tr>");
		out.writeln("<tr><td align=right>Description</td>");
		// The description goes through html.rquote because it is free text inside an attribute
		// value.
		out.writeln("<td><input name=desc type=TEXT size=60 align=left value="+html.rquote(name)+"></td></tr>");
		out.writeln("<tr><td align=right>Minimum threads</td>");
		out.writeln("<td><input name=minthreads type=TEXT size=5 align=left value="+minThreads+"></td></tr>");
		out.writeln("<tr><td align=right>Maximum threads</td>");
		out.writeln("<td><input name=maxthreads type=TEXT size=5 align=left value="+maxThreads+"></td></tr>");
		out.writeln("<tr><td align=right>On</td>");
		if (key.equals("admin")) {
			out.writeln("<td align=left>Always on!</td></tr>");
		}
		else {
			out.write("<td align=left><input name=on type=CHECKBOX align=left");
			if (running) {
				out.write(" checked");
			}
			out.writeln("></td></tr>");;
		}
		out.writeln("<tr><td></td></tr>");
		out.writeln("</table></center>");
		out.writeln("<center><table border=2><tr>");
		out.writeln("<td><input name=button type=RESET value=Reset align=middle>");
		out.writeln("<td><input name=button type=SUBMIT value=Ok align=middle></td>");
		out.writeln("</tr></table></center>");
		out.writeln("</form>");
		Admin.writeSidebarStart(out);
		Admin.writeHelpLink(settingsHelpLink,out);
		out.writeln("<br>");
		Admin.writeHomeLink(out);
		Admin.writePageEnd(out);
	}

	/**
	 * Writes the log settings form; its field names are the ones editLogSettings reads, and each
	 * checkbox is checked from the matching log's current flag.
	 */
	void showLogSettings(vqos out)
	throws IOException
	{
		Admin.writePageStart(name+": log file settings", out);

		out.writeln("<form method=post action=/admin>");
		out.writeln("<input name=action type=HIDDEN value=editlogsettings>");
		out.writeln("<input name=server type=HIDDEN value="+key+">");
		out.writeln("<center><table border=2>");
		out.writeln("<tr><td align=left><b>Log</b></td><td align=center><b>On</b></td><td align=center><b>File name</b></td></tr>");
		out.writeln("<tr><td align=left>Accesses</td>");
		out.write("<td><input name=logaccess type=checkbox");
		if (accessLog.on) {
				out.writeln(" checked></td>");
		}
		else {
				out.writeln("></td>");
		}
		// Paths are placed inside double quotes and escaped, so a path containing quotes or angle
		// brackets cannot break the input tag.
		out.writeln("<td><input name=accesslogfile type=text size=50 value=\""+escapeHtml(accessLog.path)+"\"></td></tr>");
		out.writeln("<tr><td align=left>Errors</td>");
		out.write("<td><input name=logerrors type=checkbox");
		if (errorLog.on) {
				out.writeln(" checked></td>");
		}
		else {
				out.writeln("></td>");
		}
		out.writeln("<td><input name=errorlogfile type=text size=50 value=\""+escapeHtml(errorLog.path)+"\"></td></tr>");
		out.writeln("<tr><td align=left>Hits</td>");
		out.write("<td><input name=logcounts type=checkbox");
		if (hitLog.logCounts) {
				out.writeln(" checked></td>");
		}
		else {
				out.writeln("></td>");
		}
		out.writeln("<td><input name=hitfile type=text size=50 value=\""+escapeHtml(hitLog.file)+"\"></td></tr>");
		out.writeln("<tr><td align=left>Referers</td>");
		out.write("<td><input name=logreferers type=checkbox");
		if (hitLog.logReferers) {
				out.writeln(" checked></td>");
		}
		else {
				out.writeln("></td>");
		}
		// Referer logging has no file of its own; referers go into the hit file.
		out.writeln("<td align=center>(same as hits)</td></tr>");
		out.writeln("<tr><td align=left>Servlet</td>");
		out.write("<td><input name=logservlets type=checkbox");
		if (servletLog.on) {
				out.writeln(" checked></td>");
		}
		else {
				out.writeln("></td>");
		}
		out.writeln("<td><input name=servletlogfile type=text size=50 value=\""+escapeHtml(servletLog.path)+"\"></td></tr>");;
		out.writeln("</table></center>");
		out.writeln("<center><table border=2><tr>");
		out.writeln("<td><input name=button type=RESET value=Reset align=middle></td>");
		out.writeln("<td><input name=button type=SUBMIT value=Ok align=middle></td>");
		out.writeln("</tr></table></center>");
		out.writeln("<p></p>");
		out.writeln("</form>");
		Admin.writeSidebarStart(out);
		Admin.writeHelpLink(logsHelpLink,out);
		Admin.writePageEnd(out);
	}

	/**
	 * Get the keep-alive timeout on idle connections
	 */
	public long getKeepAliveTimeout()
	{
	  return (console.keepAliveTimeout);
	}

	/**
	 * Set the timeout for keep-alive on idle connections
	 */
	public void setKeepAliveTimeout(long timeout)
	{
	  // The new timeout is applied only while console.license.ad lies in the future; otherwise the
	  // call is silently ignored.
	  if (console.license.ad>System.currentTimeMillis()) {
		  console.keepAliveTimeout=timeout;
	  }
	}

	/**
	 * Find out if logging of hits is enabled.
	 */
	public boolean getHitLogging()
	{
		return (hitLog.logCounts);
	}

	/**
	 * Enable hits logging.
	 */
	public boolean setHitLogging(boolean enable)
	{
		// The running flag is passed on together with the new setting; editLogSettings ORs the
		// returned value into console.configChanged.
		return (hitLog.setLogCounts(enable,running));
	}

	public void setPort(int port)
	{
		// The socket is bound to the old port, so a running server is stopped before the change
		// and started again on the new port.
		boolean restart=running;
		if (restart) {
			stopServer();
		}
		this.port=port;
		// Log port fields follow the new port before the restart reopens the logs.
		updateLogPorts();
		if (restart) {
			startServer();
		}
		// Only a server with a key is removed from and added back to console.servers after the
		// port change, and the configuration is marked changed.
		if (key!=null) {
			console.servers.remove(this);
			console.servers.add(this);
			console.configChanged=true;
		}
	}

	/**
	 * Writes one request to the hit log, the console display and the access or error log. A
	 * missing Referer or User-Agent header becomes an empty string, so the quoted fields are still
	 * present.
	 */
	void logRequest(handler h)
	{
		//	Headers used in the log entries.

		String referer=h.request.headers.getValue("Referer");
		if (referer==null) {
			referer="";
		}
		String userAgent=h.request.headers.getValue("User-Agent");
		if (userAgent==null) {
			userAgent="";
		}

		//	Log a referer or a hit.

		if (hitLog.logReferers) {
			hitLog.logReferer(h.request.requestPath,referer);
		}
		else if (hitLog.logCounts) {
			hitLog.logHit(h.request.requestPath);
		}

		//	Log access/error.

		boolean logAccess=(console.commandLine&&console.displayHits) || (console.serverFrame!=null&&console.windowHits);
		boolean logError=errorLog.on && h.response.status==console.ERROR_STATUS;
		if (logAccess || logError || accessLog.on) {

			// A failed host lookup falls back to the IP address, and a failed address lookup to
			// "Unknown".
			String host=null;
			try {
				host=h.request.getRemoteHost();
			}
			catch (Exception e) {
				host=null;
			}
			String ipaddr=null;
			try {
				ipaddr=h.request.getRemoteAddr();
			}
			catch (Exception e) {
				ipaddr=null;
			}
			if (ipaddr==null) {
				ipaddr="Unknown";
			}
			if (host==null) {
				host=ipaddr;
			}

			// "-" stands in for the session id when the request has no session.
			String ssid="-";
			if (h.request.session!=null) {
				ssid=h.request.session.key;
			}

			if (logAccess) {
				console.logHit(host,ipaddr,ssid,h);
			}
			// An error response with error logging on goes to the error log only; the access log
			// gets every other request while it is on. Both use the line host - session [date]
			// "method uri protocol" status length "referer" "agent" startTime.
			if (logError) {
				errorLog.writeLine(	host+" - "+ssid+" ["							 +
					console.dateFormat.format(new Date(System.currentTimeMillis()))+
					"] "
						+html.rquote(h.request.method+" "+h.uri+" "+h.request.protocol) +
						" "+h.response.status  +
						" "+h.response.contentLength +
						" "+html.rquote(referer) +
						" "+html.rquote(userAgent) +
						" "+h.response.startTime  );
			}
			else if (accessLog.on) {
				accessLog.writeLine(	host+" - "+ssid+" ["							 +
					console.dateFormat.format(new Date(System.currentTimeMillis()))+
					"] "
						+html.rquote(h.request.method+" "+h.uri+" "+h.request.protocol) +
						" "+h.response.status  +
						" "+h.response.contentLength +
						" "+html.rquote(referer) +
						" "+html.rquote(userAgent) +
						" "+h.response.startTime  );
			}
		}
	}

	void updateLogPorts()
	{
		// The hit log takes the port through updatePort instead of setPort.
		accessLog.setPort(port);
		errorLog.setPort(port);
		servletLog.setPort(port);
		hitLog.updatePort(port);
	}

	public Aliases getAliases()
	{
		return (aliases);
	}

	/**
	 * Get an object attribute from this server.
	 */
	public Object	getAttribute(String name)
	{
		// An unknown name returns null.
		koentry ko=(koentry)attributes.get(name);
		if (ko==null) {
			return (null);
		}
		return (ko.object);
	}

	/**
	 * Set an object attribute for this server.
	 */
	public void		setAttribute(String name,Object attribute)
	{
		//	Find existing entry && set value.

		koentry ko=(koentry)attributes.get(name);
		// An existing entry is updated in place, so each name keeps a single entry.
		if (ko==null) {
			attributes.addData(name,attribute,null);
		}
		else {
			ko.object=attribute;
		}
	}

	synchronized void logMessage(int type,String message)
	{
		// This and the overload below are synchronized on the server, the same monitor as
		// startServer and stopServer, so a log call waits while a start or stop is in progress.
		console.print(message);
		if (type==console.LOG_SERVLET && servletLog.on) {
			servletLog.writeLine(console.logDateFormat.format(new Date())+" "+message);
		}
	}

	synchronized void logMessage(int type,String message, Throwable t)
	{
		console.print(message,t);
		if (type==console.LOG_SERVLET && servletLog.on) {
			servletLog.writeLine(console.logDateFormat.format(new Date())+" "+message, t);
		}
	}

	/**
	 * <p>
	 * Find out if logging of referers is enabled.
	 * </p>
	 */
	public boolean getRefererLogging()
	{
		return (hitLog.logReferers);
	}

	/**
	 * <p>
	 * Remove an attribute from the server.
	 * </p>
	 */
	public void removeAttribute(String name)
	{
		//	Find existing entry and remove it.

		koentry ko=(koentry)attributes.get(name);
		// Removing a name that is not present does nothing.
		if (ko!=null) {
			attributes.remove(ko);
		}
	}

	void showServers(vqos out)
	throws IOException
	{
		// The server table comes from console.servers; the sidebar's toolbar belongs to this
		// server.
		Admin.writePageStart("Servers", out);
		console.servers.writeServerTable(out);
		Admin.writeSidebarStart(out);
		Admin.writeHelpLink(helpLink,out);
		out.writeln("<br>");
		Admin.writeServersLink(out);
		showToolbar(out);
		Admin.writeUsersLink(out);
		Admin.writeAclsLink(out);
		Admin.writeFileTypesLink(out);
		Admin.writeSessionsLink(out);
		Admin.writeSystemSettingsLink(out);
		Admin.writeLibrariesLink(out);
		Admin.writeOtherLink(out);
		out.writeln("<br>");
		Admin.writeHomeLink(out);
		Admin.writePageEnd(out);
	}

	public boolean setRefererLogging(boolean enable)
	{
		return (hitLog.setLogReferers(enable,running));
	}

	/**
	 * Static settings shared by all servers, read as name/value pairs until readname returns null.
	 * A name this loop does not know has its value skipped.
	 */
	static void readConfig(vqis _in)
	throws IOException
	{
		String name = _in.readname();
		while (name != null) {
			if (name.equals("serverexpandedicon")) {
				serverExpandedIcon = _in.readvalue();
			}
			else if (name.equals("stopicon")) {
				stopIcon = _in.readvalue();
			}
			else if (name.equals("starticon")) {
				startIcon = _in.readvalue();
			}
			else if (name.equals("settingsicon")) {
				settingsIcon = _in.readvalue();
			}
			else if (name.equals("filesicon")) {
				filesIcon = _in.readvalue();
			}
			else if (name.equals("aliasesicon")) {
				aliasesIcon = _in.readvalue();
			}
			else if (name.equals("aliasesicon")) {
				aliasesIcon = _in.readvalue();
			}
			else if (name.equals("logsicon")) {
				logsIcon = _in.readvalue();
			}
			else if (name.equals("hitsicon")) {
				hitsIcon = _in.readvalue();
			}
			else if (name.equals("spaceicon")) {
				spaceIcon = _in.readvalue();
			}
			else if (name.equals("diricon")) {
				dirIcon = _in.readvalue();
			}
			else if (name.equals("fileicon")) {
				fileIcon = _in.readvalue();
			}
			else if (name.equals("hitsnotcountedmsg")) {
				hitsNotCountedMsg = _in.readvalue();
			}
			else if (name.equals("hitnotfoundmsg")) {
				hitNotFoundMsg = _in.readvalue();
			}
			else if (name.equals("maxthreadsmsg")) {
				maxThreadsMsg = _in.readvalue();
			}
			else if (name.equals("minmaxthreadsmsg")) {
				minMaxThreadsMsg = _in.readvalue();
			}
			else if (name.equals("settingsmsg")) {
				settingsMsg = _in.readvalue();
			}
			else if (name.equals("confdeltitle")) {
				confDelTitle = _in.readvalue();
			}
			else if (name.equals("confdelmsg1")) {
				confDelMsg1 = _in.readvalue();
			}
			else if (name.equals("dirnotfoundmsg")) {
				dirNotFoundMsg = _in.readvalue();
			}
			else if (name.equals("parameternotselectedmsg")) {
				parameterNotSelectedMsg = _in.readvalue();
			}
			else if (name.equals("helplink")) {
				helpLink = _in.readvalue();
			}
			else if (name.equals("settingshelplink")) {
				settingsHelpLink = _in.readvalue();
			}
			else if (name.equals("fileshelplink")) {
				filesHelpLink = _in.readvalue();
			}
			else if (name.equals("logshelplink")) {
				logsHelpLink = _in.readvalue();
			}
			else {
				_in.readvalue();
			}
			name = _in.readname();
		}
	}

	//**************************  Log routines  ****************************

	void closeLogs()
	{
		// Called by stopServer's finally block and by startServer when binding fails; openLogs is
		// the matching open.
		accessLog.close();
		errorLog.close();
		servletLog.close();
		hitLog.close();
	}

	/**
	* Get MIME type for a specified file name.
	*/
	public String		getMimeType(String s) {
		// The MIME type is found through the file extension in console.filetypes; an unknown
		// extension returns null.
		Filetype f=(Filetype)console.filetypes.get(CacheEntry.extension(s));
		if (f!=null) {
		return (f.mimeType);
		}
		else {
		return (null);
		}
	}

	void openLogs()
	{
		// startServer calls this before binding the socket, so the logs are ready for the first
		// request.
		accessLog.open();
		errorLog.open();
		servletLog.open();
		hitLog.open();
	}

	/**
	* <p>Reset the log files for this server.</p>
	*/
	public void resetLogs(String sequence)
	{
		// A dot is put in front of the sequence, so "3" reaches each log as ".3".
		sequence="."+sequence;
		accessLog.reset(sequence);
		errorLog.reset(sequence);
		servletLog.reset(sequence);
		hitLog.reset(sequence);
	}

	void confirmDeleteAlias(Alias a, HttpServletRequest _req, vqos out)
	throws IOException
	{
		// button is the pressed submit button's value and frdir is the directory page to return
		// to, if any.
		String button=_req.getParameter("button");
		String _frdir=_req.getParameter("frdir");
		// A missing alias, a missing button or an unknown button value each produce an empty
		// message page.
		if (a==null || button==null) {
			Admin.writeMessagePage("",out);
		}
		else if (button.equals("Delete")) {
			// The alias is taken out of the list before kill, so a request resolved after this
			// point cannot find it.
			aliases.remove(a);
			a.kill();
			console.configChanged=true;
			if (_frdir != null) {
				showDirectory(_frdir,new File(_frdir),out);
			}
			else {
				showAliases(out);
			}
		}
		else if (button.equals("Cancel")) {
			// frdetail means the delete was started from the alias detail form, so Cancel returns
			// there first.
			if (_req.getParameter("frdetail") != null) {
				a.editForm(false,_frdir,out);
			}
			else if (_frdir != null) {
				showDirectory(_frdir,new File(_frdir),out);
			}
			else {
				showAliases(out);
			}
		}
		else {
			Admin.writeMessagePage("",out);
		}
	}

	/**
	 * Writes the static settings in an "httpserver" block, using the names readConfig looks for.
	 */
	static void writeConfig(vqos out)
	throws IOException
	{
		out.openblock("httpserver");
		out.writefield("serverexpandedicon",serverExpandedIcon);
		out.writefield("stopicon",stopIcon);
		out.writefield("starticon",startIcon);
		out.writefield("settingsicon", settingsIcon);
		out.writefield("filesicon",filesIcon);
		out.writefield("logsicon",logsIcon);
		out.writefield("hitsicon", hitsIcon);
		out.writefield("spaceicon",spaceIcon);
		out.writefield("diricon", dirIcon);
		out.writefield("fileicon",fileIcon);
		out.writefield("hitsnotcountedmsg",hitsNotCountedMsg);
		out.writefield("hitnotfoundmsg", hitNotFoundMsg);
		out.writefield("maxthreadsmsg",maxThreadsMsg);
		out.writefield("minmaxthreadsmsg",minMaxThreadsMsg);
		out.writefield("settingsmsg",settingsMsg);
		out.writefield("confdeltitle",confDelTitle);
		out.writefield("confdelmsg1",confDelMsg1);
		out.writefield("confdelmsg2",confDelMsg2);
		out.writefield("dirnotfoundmsg",dirNotFoundMsg);
		out.writefield("parameternotselectedmsg",parameterNotSelectedMsg);
		out.writefield("helplink",helpLink);
		out.writefield("settingshelplink",settingsHelpLink);
		out.writefield("fileshelplink",filesHelpLink);
		out.writefield("logshelplink",logsHelpLink);
		out.closeblock();
	}

	void editSettings(HttpServletRequest _req,vqos out)
	{
		// A server key of "newserver" marks a server that has just been created and is not yet in
		// console.servers.
		boolean newServerFlag=key.equals("newserver");

		String portStr=_req.getParameter("port");
		String descs=_req.getParameter("desc");
		String minThreadsStr=_req.getParameter("minthreads");
		String maxThreadsStr=_req.getParameter("maxthreads");

		handler h=null;
		try {
			// All three numbers are parsed before any checks; a null or non-numeric value throws,
			// and the catch shows settingsMsg.
			int port=Integer.parseInt(portStr);
			int maxThreads=Integer.parseInt(maxThreadsStr);
			int minThreads=Integer.parseInt(minThreadsStr);

			// Checks run in order: missing description, then a maximum of 0, then max below min;
			// nothing is changed unless all three pass.
			if (descs == null) {
				Admin.writeMessagePage("",out);
			}
			else if (maxThreads==0) {
				Admin.writeMessagePage(maxThreadsMsg,out);
			}
			else if (maxThreads<minThreads) {
				Admin.writeMessagePage(minMaxThreadsMsg,out);
			}
			else {
				// When the admin server's own port changes, the handler serving this request is
				// taken out of the pool, so stopServer does not kill it. It is added back after
				// the restart and sends the browser a redirect to the new port.
				if (this.port!=port) {
					if (this==console.adminServer) {
						// The request is cast to req to reach its handler.
						h=((req)_req).handler;
					}

					boolean restart=running;
					if (restart) {
						if (h!=null) {
							handlers.remove(h);
						}
						stopServer();
					}
					this.port=port;
					updateLogPorts();
					if (restart) {
						startServer();
						if (h!=null) {
							handlers.add(h);
						}
					}

					// A new server is not in console.servers yet, so it is only re-sorted when it
					// already exists.
					if (!newServerFlag) {
						console.servers.remove(this);
						console.servers.add(this);
					}
					console.configChanged=true;
				}
				// Each changed field sets configChanged; the window menu label is only refreshed
				// for an existing server when a window exists.
				if (!name.equals(descs)) {
					name=descs;
					if (console.serverFrame != null && !newServerFlag) {
						updateMenuLabel();
					}
					console.configChanged=true;
				}
				if (this.minThreads!=minThreads) {
					this.minThreads = minThreads;
					console.configChanged=true;
				}
				if (this.maxThreads != maxThreads) {
					this.maxThreads = maxThreads;
					console.configChanged=true;
				}

				// An unchecked box stops the server, unless it is the admin server, whose form has
				// no box.
				if (_req.getParameter("on")!=null) {
					if (!running) {
						startServer();
					}
				}
				else if (!key.equals("admin")) {
					stopServer();
				}

				// A new server gets its key cleared and is then added to console.servers.
				if (newServerFlag) {
					key=null;
					console.servers.add(this);
					console.configChanged=true;
				}
				// A null h means no port change on the admin server, so the servers page is
				// written directly.
				if (h==null) {
					showServers(out);
				}
				else {
					h.response.sendRedirect("http://"+console.host+":"+String.valueOf(this.port)+"/admin?action=configure&server=admin"+"&serial="+console.serial());
				}
			}
		}
		catch (Exception e) {
			Admin.writeMessagePage(settingsMsg,out);
		}
	}

	void editLogSettings(HttpServletRequest _req,vqos out)
	throws IOException
	{
		// The four file fields must all be present, otherwise an empty message page is written and
		// nothing changes.
		String a=_req.getParameter("accesslogfile");
		String er=_req.getParameter("errorlogfile");
		String h=_req.getParameter("hitfile");
		String s=_req.getParameter("servletlogfile");

		if (a==null ||
			er==null ||
			h==null	 ||
			s==null	) {
			Admin.writeMessagePage("",out);
		}
		else {
			// Paths are compared and stored with '/' separators, so a path typed with the platform
			// separator still counts as unchanged.
			String sw=a.replace(java.io.File.separatorChar,'/');
			if (!accessLog.path.equals(sw)) {
				accessLog.setPath(sw);
				console.configChanged=true;
			}
			sw=er.replace(java.io.File.separatorChar,'/');
			if (!errorLog.path.equals(sw)) {
				errorLog.setPath(sw);
				console.configChanged=true;
			}
			sw=h.replace(java.io.File.separatorChar,'/');
			if (!hitLog.file.equals(sw)) {
				hitLog.setFile(sw);
				console.configChanged=true;
			}
			sw=s.replace(java.io.File.separatorChar,'/');
			if (!servletLog.path.equals(sw)) {
				servletLog.setPath(sw);
				console.configChanged=true;
			}
			// Each setter's result is ORed into configChanged, so one true result is enough to
			// mark the configuration as changed.
			console.configChanged |= setAccessLogging(_req.
			getParameter("logaccess") != null);
			console.configChanged |= setErrorLogging(_req.
			getParameter("logerrors") != null);
			console.configChanged |= setServletLogging(_req.getParameter
			("logservlets") != null);
			console.configChanged |= setHitLogging(_req.getParameter
			("logcounts") != null);
			console.configChanged |= setRefererLogging(_req.getParameter
			("logreferers") != null);
			showServers(out);
		}
	}

	//**************************  handler methods  ************************

	void closeIdleHandlers(long now)
	{
		// httpTimeout is in seconds. With now at 100000 ms and a timeout of 30, the cutoff is
		// 70000, and a waiting handler whose time is earlier is removed and killed. The next
		// handler is taken before removal, so the walk goes on.
		handler h=(handler)handlers.first();
		long time=now-console.httpTimeout*1000;
		while (h!=null) {
			handler sh=(handler)h.next();
			if (h.getState()==h.STATE_WAITING && h.time<time) {
				handlers.remove(h);
				h.kill();
			}
			h=sh;
		}
	}

	/**
	 * Lists a directory in sorted order. For each entry it shows every alias whose path prefixes
	 * the entry's absolute path, with that alias's read ACL and hit count. An alias nested under
	 * an earlier listed one appears in parentheses.
	 */
	void showDirectory(String path,File dir,vqos out)
	throws IOException
	{
		Admin.writePageStart(name+": "+escapeHtml(path), out);
		out.writeln("<center><table border=0 cellpadding=0 width=100%>");
		out.writeln("<tr><td>"+html.rimage(spaceIcon,20,1,0)+"<b>Real name</b><br><hr></td>");
		out.write("<td><b>Aliases</b><br><hr></td>");
		out.writeln("<td><b>Read access</b><br><hr></td>");
		out.writeln("<td><b>Hits</b><br><hr></td></tr>");

		// Parent link only when parentPath gives one, which it does not at the top of the path.
		String pd=CacheEntry.parentPath(path);
		if (pd!=null) {
			out.writeln("<tr><td>"+html.rlink(html.rimage(dirIcon,20,20,0)+"Parent directory",
											  "/admin?server="+key.replace(' ','+')+"&action=showdir&dir="+escapeHtml(pd))+
						"</td><td></td><td></td></tr>");
		}

		kllist sl=new kllist();
		String[] da=dir.list();
		// When the listing fails and the path is longer than "/", it is retried without the
		// trailing slash, so "/tmp/" retries as "/tmp".
		if (da==null && path.length()>1) {
			da=(new File(path.substring(0,path.length()-1))).list();
		}
		// Insertion sort with console.nameComparator: p ends as the last entry that sorts before
		// the new one, or null when none does.
		for (int i=0; i<da.length; i++) {
			klentry sle=new klentry(da[i]);
			klentry p=null;
			klentry sl0=sl.first();
			while (sl0!=null && console.nameComparator.compare(sle.key,sl0.key)>0) {
				p=sl0;
				sl0=sl0.next();
			}
			sl.add(sle,p);
		}
		klentry sl0=sl.first();
		while (sl0!=null) {
			File r=null;
			String name=path+sl0.key;
			r=new File(name);
			boolean dirFlag=r.isDirectory();
			if (dirFlag) {
				// Directories get a trailing '/', so links and alias prefix tests treat them as
				// directories.
				if (!name.endsWith("/")) {
					name+='/';
				}
				out.write("<tr><td>"+html.rlink(html.rimage(dirIcon,20,20,0)+escapeHtml(sl0.key),
											  "/admin?server="+key+
											  "&action=showdir"+
											  "&dir="+escapeHtml(name.replace(' ','+')))
						 );
			}
			else {
				// A file's icon comes from its file type, with fileIcon for unknown extensions.
				String icon;
				Filetype f=(Filetype)console.filetypes.get(CacheEntry.extension(r.getName()));
				if (f==null) {
					icon=fileIcon;
				}
				else {
					icon=f.icon;
				}
				out.write("<tr><td>"+html.rimage(icon,20,20,0)+escapeHtml(sl0.key));
			}
			out.writeln(	html.rlink("...",
										"/admin?server="		+key+
										"&action=newalias"		+
										"&path="				+escapeHtml(name.replace(' ','+'))+
										"&frdir="+escapeHtml(path.replace(' ','+')))+
			"</td>");
			Alias a=(Alias)aliases.first();
			boolean n=true;
			kllist p=new kllist();
			while (a!=null) {
				String pathx;
				if (a.type==Alias.RUNSERVLET) {	//	servlet alias
					// A servlet alias path uses dots, so it is turned into a file path:
					// "classes.Foo" becomes "classes/Foo.class", and a package path "classes.pkg/"
					// keeps its slash and gets no suffix.
					pathx=a.path.replace('.','/');
					if (!a.path.endsWith("/")) {
						pathx+=".class";
					}
					pathx=(new File(pathx)).getAbsolutePath().replace(File.separatorChar,'/');
				}
				else {
					pathx=(new File(a.path)).getAbsolutePath().replace(File.separatorChar,'/');
				}
				// Servlet aliases only match directories and .class, .jar or .zip files; other
				// aliases match any entry below their path.
				if (	name.startsWith(pathx)	&&
					(	a.type!=Alias.RUNSERVLET				||
						dirFlag					||
						name.endsWith(".class") ||
						name.endsWith(".jar")	||
						name.endsWith(".zip")	)) {
					// The first matching alias fills the entry's own row; each further one starts
					// a new row with an empty name cell.
					if (n) {
						n=false;
						out.writeln("<td>");
					}
					else {
						out.writeln("<tr><td></td><td>");
					}
					// alx is the entry's path below the alias path; for servlets, the 6-character
					// ".class" is dropped, so a match on Foo.class shows the alias key followed by
					// "Foo".
					String alx=name.substring(pathx.length());
					if (a.type==Alias.RUNSERVLET && alx.toLowerCase().endsWith(".class")) {
						alx=alx.substring(0,alx.length()-6);
					}
					String paramalx=a.key+alx;
					klentry es;
					// p holds the keys already listed for this entry; if the new one starts with
					// any of them, it is nested and shown in parentheses.
					for (es=p.first(); es!=null; es=es.next()) {
						if (paramalx.startsWith(es.key)) {
							break;
						}
					}
					if (es!=null) {
						out.write("(");
					}
					p.add(new klentry(paramalx));
					out.write(	html.rlink(escapeHtml(a.key),
											 "/admin?server="+key+
											 "&service="+escapeHtml(a.key.replace(' ','+'))+
											 "&action=showalias"+
											 "&frdir="+escapeHtml(path.replace(' ','+')))+
								escapeHtml(alx)
								);
					// An alias that matches below its root also gets a link to create a new alias
					// for exactly that key and path.
					if (alx.length()!=0) {
						out.write(	html.rlink("...",
											 "/admin?server="+key+
											 "&action=newalias"+
											 "&key="+escapeHtml(a.key.replace(' ','+')+alx)+
											 "&path="+escapeHtml(name)+
											 "&frdir="+escapeHtml(path.replace(' ','+')))
									);
					}
					if (es!=null) {
						out.write(")");
					}
					out.writeln("</td>");
					if (a.readAcl==null) {
						out.writeln("<td>Anyone</td>");
					}
					else {
						out.writeln("<td>"+escapeHtml(a.readAcl.description)+"</td>");
					}
					out.writeln("<td align=right>");
					if (hitLog!=null) {
						// Hits are keyed by the alias key plus the remainder, the same string used
						// for nesting.
						Hit hit = (Hit)hitLog.get(paramalx);
						if (hit != null) {
							out.writeln(html.rlink(""+hit.count,"/admin?server="+key+
							"&hit="+escapeHtml(hit.key.replace(' ','+'))+
							"&serial="+console.serial()));
						}
					}
					out.writeln("</td>");
					out.writeln("</tr>");
				}
				a=(Alias)a.next();
			}
			if (n) {
				out.writeln("<td></td><td></td><td></td></tr>");
			}
			sl0=sl0.next();
		}
		out.writeln("</table></center>");
		out.writeln("<p><hr></p>");
		out.writeln("<center><p>");
		out.writeln("<form method=post action=/admin>");
		out.writeln("<input type=hidden name=server value="+key+">");
		out.writeln("<input type=hidden name=action value=showdir>");
		out.writeln("Directory: ");
		out.writeln("<input type=text name=dir value="+html.rquote(path)+">");
		out.writeln("<input type=submit name=button value=Goto>");
		out.writeln("</form>");
		out.writeln("</p></center>");
		Admin.writeSidebarStart(out);
		Admin.writeHelpLink(filesHelpLink,out);
		out.writeln("<br>");
		Admin.writeServersLink(out);
		showToolbar(out);
		Admin.writeUsersLink(out);
		Admin.writeAclsLink(out);
		Admin.writeFileTypesLink(out);
		Admin.writeSessionsLink(out);
		Admin.writeSystemSettingsLink(out);
		Admin.writeLibrariesLink(out);
		Admin.writeOtherLink(out);
		out.writeln("<br>");
		Admin.writeHomeLink(out);
		Admin.writePageEnd(out);
	}

	void closeOtherHandlers(handler h)
	{
		// Kills every handler that is not ready except h itself; the next handler is taken before
		// removal so the walk continues.
		handler h0=(handler)handlers.first();
		while (h0!=null) {
			handler sh0=(handler)h0.next();
			if (h0.getState()!=h.STATE_READY && h0!=h) {
				handlers.remove(h0);
				h0.kill();
			}
			h0=sh0;
		}
	}

	void closeKeepAliveHandlers()
	{
		// Called from run while the busy limit is reached, so idle keep-alive connections make
		// room for new requests.
		handler h=(handler)handlers.first();
		while (h!=null) {
			handler sh=(handler)h.next();
			if (h.getState()==handler.STATE_KEEPALIVE) {
				handlers.remove(h);
				h.kill();
			}
			h=sh;
		}
	}

	/**
	 * Periodic housekeeping: close timed-out handlers, top up the idle pool and flush logs.
	 */
	public void periodic(long time)
	{
		// A timeout of 0 turns the matching close step off.
		if (console.httpTimeout>0) {
			closeIdleHandlers(time);
		}
		if (console.keepAliveTimeout>0) {
			closeExpiredKeepAlive(time);
		}

		//	Fill up the pool of idle threads.

		int newHandlers=minThreads-idleHandlers;
		// With minThreads 10 and idleHandlers 7, three new handlers are created; a surplus of idle
		// handlers gives a negative number and nothing happens.
		if (newHandlers>0) {
			for (int i=0; i<newHandlers; i++) {
				new handler(this);
			}
		}

		//	Flush logs.

		if (console.logAsynch) {
			// Only asynchronous logging needs a periodic flush; the hit log is written by
			// flushLogs instead.
			accessLog.flush();
			errorLog.flush();
			servletLog.flush();
		}
	}

	/**
	 * Return the minimum number of service threads.
	 */
	public int getMinThreads()
	{
		return (minThreads);
	}

	/**
	 * Accept connections and pass each to an idle handler.
	 */
	public void run()
	{
		ServerSocket ss=serverSocket;	//	a restart (setPort) gives the server a new socket and thread
		// The loop ends when the server stops or when a restart has put a different socket in
		// serverSocket, so an old thread cannot take connections on the new socket.
		while (running && ss==serverSocket) {

			//	Handle maximum busy connections.

			while (maxThreads>0 && busyHandlers>=maxThreads) {
				// Polls every 100 ms, closing keep-alive handlers each time, until a busy handler
				// frees up; interruptions are ignored.
				try {
					closeKeepAliveHandlers();
					Thread.currentThread().sleep(100);
				}
				catch (Exception e) {
				}
			}

			//	Receive a socket.

			Socket socket=null;
			try {
				socket = ss.accept();
				if (running) {
					// The first ready handler takes the socket; when none is ready, a new handler
					// is created, so the pool can grow past minThreads.
					handler h=(handler)handlers.first();
					while (h!=null && h.getState()!=h.STATE_READY) {
						h=(handler)h.next();
					}
					if (h==null) {
						h=new handler(this,socket);
					}
					else {
						h.reuse(socket);
					}
				}
				else {
					// A connection accepted after running was cleared, such as stopServer's
					// wake-up connection, is closed without being served.
					socket.close();
				}

				//	Have to check license here as well.

				if (	console.licenseKey==null
					 	&& console.licenseCheckTime!=0
					 	&& System.currentTimeMillis()>console.licenseCheckTime) {
					console.print("HttpServer.run(): "+"license violation");
					stopServer();
				}
			}
			catch (IOException e) {
				// accept fails once the socket is closed during a stop; that failure is printed
				// only while the server is still meant to run.
				if (running) {
					console.print(port+": Accept failed: "+e);
				}
			}
		}
		try {
			// The thread closes the socket it captured, so a later start can bind the port again.
			ss.close();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Resolves each alias's read and write ACL names into Acl objects, so console.acls must be
	 * loaded first. "anyone" gives null, which the directory page shows as Anyone. "newacl" maps
	 * to the admin ACL. An unknown name is replaced by "admin", and the stored name is rewritten
	 * so a later save records the change.
	 */
	public void init()
	{
		//	Initialise alias access control lists.

		Alias a=(Alias)aliases.first();
		while (a!=null) {
			if (a.aclRead.equals("anyone")) {
				a.readAcl=null;
			}
			else if (a.aclRead.equals("newacl")) {
				a.readAcl=(Acl)console.acls.get("admin");
			}
			else {
				a.readAcl=(Acl)console.acls.get(a.aclRead);
				if (a.readAcl==null) {
					a.readAcl=(Acl)console.acls.get("admin");
					a.aclRead="admin";
				}
			}
			if (a.aclWrite.equals("anyone")) {
				a.writeAcl=null;
			}
			else if (a.aclWrite.equals("newacl")) {
				a.writeAcl=(Acl)console.acls.get("admin");
			}
			else {
				a.writeAcl=(Acl)console.acls.get(a.aclWrite);
				if (a.writeAcl==null) {
					a.writeAcl=(Acl)console.acls.get("admin");
					a.aclWrite="admin";
				}
			}
			a=(Alias)a.next();
		}
	}

	/**
	 * Set the minimum number of service threads.
	 */
	public void setMinThreads(int n)
	{
		// Takes effect at the next periodic top-up; the value is not checked and the configuration
		// is not marked changed.
		minThreads=n;
	}

	static void updateCount(count c)
	{
		// Each configurable static string is passed to the count in turn.
		c.update(serverExpandedIcon);
		c.update(stopIcon);
		c.update(startIcon);
		c.update(settingsIcon);
		c.update(filesIcon);
		c.update(aliasesIcon);
		c.update(logsIcon);
		c.update(hitsIcon);
		c.update(spaceIcon);
		c.update(dirIcon);
		c.update(fileIcon);
		c.update(hitsNotCountedMsg);
		c.update(hitNotFoundMsg);
		c.update(maxThreadsMsg);
		c.update(minMaxThreadsMsg);
		c.update(settingsMsg);
		c.update(confDelTitle);
		c.update(confDelMsg1);
		c.update(confDelMsg2);
		c.update(parameterNotSelectedMsg);
		c.update(helpLink);
		c.update(settingsHelpLink);
		c.update(filesHelpLink);
		c.update(logsHelpLink);
	}

	/**
	* <p>Stop this server.</p>
	*/
	public void stop()
	{
		// Stops the server only while console.license.ad lies in the future; otherwise the call
		// does nothing.
		if (console.license.ad>System.currentTimeMillis()) {
			stopServer();
		}
	}

	/**
	 * <p>Enumerate the servlets in this HttpServer.</p>
	 */
	public Enumeration getServletNames()
	{
		// Servlets live in one registry on console; those whose port equals this server's port
		// belong to it.
		kllist names=new kllist();
		ServletInstance s=(ServletInstance)console.servlets.first();
		while (s!=null) {
			if (s.port==port) {
				names.addData(s.key);
			}
			s=(ServletInstance)s.next();
		}
		return (names.enumKeys());
	}

	/**
	 * Find out if access logging is switched on.
	 */
	public boolean getAccessLogging()
	{
		return (accessLog.on);
	}

	/**
	 * Enable or disable access logging.
	 */
	public boolean setAccessLogging(boolean enable)
	{
		return (accessLog.setEnabled(enable,running));
	}

	/**
	 * Find out if error logging is switched on.
	 */
	public boolean getErrorLogging()
	{
		return (errorLog.on);
	}

	/**
	 * Enable or disable error logging.
	 */
	public boolean setErrorLogging(boolean enable)
	{
		return (errorLog.setEnabled(enable,running));
	}

	/**
	 * Determine whether logging of servlet entries is enabled.
	 */
	public boolean getServletLogging()
	{
		return (servletLog.on);
	}

	/**
	 * Set servlet logging on or off.
	 */
	public boolean setServletLogging(boolean enable)
	{
		return (servletLog.setEnabled(enable,running));
	}

	/**
	 * <p>
	 * Get the named servlet in this server.
	 * </p>
	 */
	public Servlet getServlet(String name)
		throws ServletException
	{
		// Returns null when no alias covers the name.
		ServletInstance i=findServlet(name);
		return(i!=null?i.servlet:null);
	}

	void handleAdminRequest(HttpServletRequest _req, vqos out)
	throws IOException
	{
		// A service parameter is handled first, then a hit parameter, and only then the action
		// parameter.
		String service=_req.getParameter("service");
		String hit=_req.getParameter("hit");
		if (service!=null) {
			handleAlias(service,_req,out);
			return;
		}
		else if (hit!=null) {
			// The hit log is only loaded while the server runs with hit logging on.
			if (!hitLog.loaded) {
				Admin.writeMessagePage("The hits log is not enabled for "+name+" or the server is off. ",out);
			}
			else {
				Hit h=(Hit)hitLog.get(hit);
				if (h!=null) {
					h.show(this,out);
				}
				else {
					Admin.writeMessagePage(hitNotFoundMsg,out);
				}
			}
			return;
		}

		//	Handle "action" requests.

		String action=_req.getParameter("action");
		if (action!=null) {

			//	showsettings action

			if (action.equals("showsettings")) {
				showSettings(out);
				return;
			}

			//	editsettings action

			if (action.equals("editsettings")) {
				editSettings(_req,out);
				return;
			}

			//	showdir action

			if (action.equals("showdir")) {
				String dir=_req.getParameter("dir");
				// Trailing slashes are stripped and one is added back, so "/a/b//" becomes
				// "/a/b/".
				while (dir.endsWith("/")) {
					dir=dir.substring(0,dir.length()-1);
				}
				dir+="/";
				File f=new File(dir);
				if (f.isDirectory()) {
					showDirectory(dir,f,out);
				}
				else {
					Admin.writeMessagePage(dirNotFoundMsg,out);
				}
				return;
			}

			//	newalias action

			if (action.equals("newalias")) {
				// The new alias is not added to the list here; editForm is called with true, and
				// the form's submission decides whether to keep it.
				Alias alias=new Alias();
				alias.server=this;
				alias.key=_req.getParameter("key");
				if (alias.key==null) {
					alias.key="/newalias";
				}
				alias.path=_req.getParameter("path");
				if (alias.path==null) {
					alias.path="public/";
				}
				alias.editForm(true,_req.getParameter("frdir"),out);
				return;
			}

			//	showaliases action

			if (action.equals("showaliases")) {
				showAliases(out);
				return;
			}

			//	showlogsettings action

			if (action.equals("showlogsettings")) {
				showLogSettings(out);
				return;
			}

			//	editlogsettings action

			if (action.equals("editlogsettings")) {
				editLogSettings(_req,out);
				return;
			}

			//	showhits action

			if (action.equals("showhits")) {
				if (hitLog.loaded) {
					hitLog.show(this,out);
				}
				else {
					Admin.writeMessagePage(hitsNotCountedMsg+name,out);
				}
				return;
			}
		}
		else {
			Admin.writeMessagePage("No action specified at HttpServer.hadmin",out);
		}
	}

	//****************  Read/write methods  ****************

	/**
	 * Save this part of the configuration.
	 * Aliases whose path starts with **embedded/ are not saved.
	 */
	public void save(vqos out)
	throws java.io.IOException
	{
		// Uses the field names read accepts, and writes savedStatus rather than running. The
		// aliases block sits inside the http block, hence the two closeblock calls.
		out.writeln();
		out.openblock("http");
		out.writefield("key",key);
		out.writefield("desc",name);
		out.writefield("port",String.valueOf(port));
		if (order!=-1) {
			out.writefield("fbp",String.valueOf(order));
		}
		out.writefield("minthreads",String.valueOf(minThreads));
		out.writefield("maxthreads",String.valueOf(maxThreads));
		out.writebool("on",savedStatus);
		out.writefield("owner",owner);
		out.writebool("logaccess",accessLog.on);
		out.writefield("accesslogfile",accessLog.path);
		out.writebool("logerrors",errorLog.on);
		out.writefield("errorlogfile",errorLog.path);
		out.writebool("logservlet",servletLog.on);
		out.writefield("servletlogfile",servletLog.path);
		out.writebool("logcounts",hitLog.logCounts);
		out.writebool("logreferers",hitLog.logReferers);
		out.writefield("hitfile",hitLog.file);
		out.openblock("aliases");
		Alias a=(Alias)aliases.first();
		while (a!=null) {
			if (!a.path.startsWith("**embedded/")) {
				a.save(out);
			}
			a=(Alias)a.next();
		}
		out.closeblock();
		out.closeblock();
	}

	/**
	* <p>Flush (write to disk) the logs for this server.</p>
	*/
	public void flushLogs()
	{
		// The hit log is written with write, while the other logs are flushed.
		accessLog.flush();
		errorLog.flush();
		servletLog.flush();
		hitLog.write();
	}

	/**
	 * Start the HTTP server.
	 */
	public void start()
	{
		// After starting, the license fields are checked once; when they do not match,
		// licenseCheckTime is set three minutes ahead, and run compares the clock against it.
		startServer();
		long now=System.currentTimeMillis();
		if (console.licenseCheckTime==0) {
			if (console.license.ad<now				 ||
				(console.registrationCheck^console.registrationKey)!=console.license.lc) {
				console.licenseCheckTime=now+180000;	//	three minutes
			}
		}
	}

	synchronized void stopServer()
	{
		// running is cleared first, so the accept loop exits. A local connection to the port wakes
		// the blocked accept, and a failure to connect is printed. The join is skipped when the
		// accept thread itself calls this from run, since a thread cannot wait for itself.
		if (running) {
			try {
				running=false;
				try {
					//	Connect to the listening socket so that the
					//	blocked accept() returns.

					InetAddress i=InetAddress.getByName("127.0.0.1");
					Socket s=new Socket(i,port);
					s.close();
				}
				catch (Exception e) {
				console.print("fake hit: "+e);
			}
				if (thread!=Thread.currentThread())
					thread.join(1000);	//	the accept thread closes the socket as it ends, so a start at once can listen again

				if (console.serverFrame!=null) {
					// menuItem exists only with a server window.
					menuItem.setState(false);
				}
				handler h;
				// The pool is emptied from the front until nothing is left, so every handler is
				// removed and killed.
				while ((h=(handler)handlers.first()) != null) {
					handlers.remove(h);
					h.kill();
				}
				ServletInstance s, ns=(ServletInstance)console.servlets.first();
				// The next servlet is taken before the current one is removed; servlets on this
				// port are destroyed before they leave the registry.
				while (ns!=null) {
					s=ns;
					ns=(ServletInstance)ns.next();
					if (s.port==port) {
						s.destroy();
						console.servlets.remove(s);
					}
				}
			}
			catch (Exception e) {
				console.print(port+": Error stopping server: "+e);
			}
			finally {
				// Logs are closed even when stopping fails.
				closeLogs();
				console.print(port+": shut down.");
			}
		}
	}

	void showAliases(vqos out)
	throws IOException
	{
		// One row per alias, with its type, path and links to settings, parameters and delete; a
		// type outside the four known ones shows a blank label.
		Admin.writePageStart(name+": aliases", out);
		out.writeln("<center><table border=2>");
		out.writeln("<tr>");
		out.writeln("<td><b>Alias</b></td>");
		out.writeln("<td><b>Action<br>Real name</b></td>");
		out.writeln("<td align=center><b>Settings</b></td>");
		out.writeln("<td align=center><b>Parameters</b></td>");
		out.writeln("<td align=center><b>Delete</b></td>");
		out.writeln("</tr>");

		Alias a=(Alias)aliases.first();
		while (a!=null) {
			out.writeln("<tr><td>"+escapeHtml(a.key)+"</td>");
			if (a.type==Alias.RUNSERVLET) {
				out.writeln("<td>Run Java servlet<br>");
			}
			else if (a.type==Alias.REDIRECT) {
				out.writeln("<td>Redirect<br>");
			}
			else if (a.type==Alias.RUNCGI) {
				out.writeln("<td>Run CGI program<br>");
			}
			else if (a.type==Alias.SERVEFILE) {
				out.writeln("<td>Serve file<br>");
			}
			else {
				out.writeln("<td><br>");
			}
			out.writeln(escapeHtml(a.path)+"</td>");
			out.writeln("<td align=center>"+html.rlink
			(html.rimage(Aliases.settingsIcon,20,20,
				0,Aliases.settingsAlt),
				"admin?action=showalias"+
				"&server="+key+
				"&service="+escapeHtml(a.key.replace(' ','+'))+
				"&serial"+console.serial()
			)+"</td>");

			out.writeln("<td align=center>"+html.rlink
			(html.rimage(Aliases.parametersIcon,20,20,
				0,Aliases.parametersAlt),
				"admin?action=showps"+
				"&server="+key+
				"&service="+escapeHtml(a.key.replace(' ','+'))+
				"&serial"+console.serial()
			)+"</td>");

			out.writeln("<td align=center>"+html.rlink
			(html.rimage(Aliases.deleteIcon,20,20,
				0,Aliases.deleteAlt),
				"admin?action=reqdelalias"+
				"&server="+key+
				"&service="+escapeHtml(a.key.replace(' ','+'))+
				"&serial="+console.serial()
			)+"</td>");

			out.writeln("</tr>");

			a=(Alias)a.next();
		}

		out.writeln("</table></center>");
		Admin.writeSidebarStart(out);
		Admin.writeHelpLink(Aliases.helpLink,out);
		Admin.writeIconLink(Aliases.newIcon,20,20,"New alias","/admin"+
		"?action=newalias"+
		"&server="+key
		,out);
		out.writeln("<br>");
		Admin.writeServersLink(out);
		showToolbar(out);
		Admin.writeUsersLink(out);
		Admin.writeAclsLink(out);
		Admin.writeFileTypesLink(out);
		Admin.writeSessionsLink(out);
		Admin.writeSystemSettingsLink(out);
		Admin.writeLibrariesLink(out);
		Admin.writeOtherLink(out);
		out.writeln("<br>");
		Admin.writeHomeLink(out);
		Admin.writePageEnd(out);
	}

	/**
	 * <p>Enumerate the servlets in this HttpServer.</p>
	 */
	public Enumeration getServlets()
	{
		// Pairs each servlet key with its servlet object for servlets on this port, then
		// enumerates the objects.
		kolist servlets=new kolist();
		ServletInstance s=(ServletInstance)console.servlets.first();
		while (s!=null) {
			if (s.port==port) {
				servlets.addData(s.key,s.servlet);
			}
			s=(ServletInstance)s.next();
		}
		return (servlets.enumObj());
	}

	/**
	 * Get the maximum number of busy service threads.
	 */
	public int getMaxThreads()
	{
	  return (maxThreads);
	}

	/**
	 * Set the maximum number of busy service threads.
	 */
	public void setMaxThreads(int maxThreads)
	{
	  // Read by run on its next pass; the value is not checked here.
	  this.maxThreads=maxThreads;
	}

	void closeExpiredKeepAlive(long now)
	{
		// Same walk as closeIdleHandlers, but for keep-alive handlers and console.keepAliveTimeout
		// in seconds: a timeout of 5 at now 100000 ms closes those whose time is before 95000.
		handler h=(handler)handlers.first();
		long time=now-console.keepAliveTimeout*1000;
		while (h!=null) {
			handler sh=(handler)h.next();
			if (h.getState()==h.STATE_KEEPALIVE && h.time<time) {
				handlers.remove(h);
				h.kill();
			}
			h=sh;
		}
	}

	/**
	 * Clear down lists.
	 */
	public void kill()
	{
		// Once aliases is null, the server cannot serve or save, so it must not be used after
		// kill.
		super.kill();
		aliases.kill();
		aliases=null;
		owner=null;
		attributes.kill();
	}

	void showConfirmDelete(vqos out)
	throws IOException
	{
		// The form posts confdelserver, with Cancel and Delete as the two button values.
		Admin.writePageStart(confDelTitle, out);
		out.writeln(confDelMsg1+name+confDelMsg2);
		out.writeln("<form method=post action=admin>");
		out.writeln("<input name=action type=HIDDEN value=confdelserver>");
		out.writeln("<input name=server type=HIDDEN value="+key+">");
		out.writeln("<center><table border=2><tr>");
		out.writeln("<td><input name=button type=SUBMIT value=Cancel></td>");
		out.writeln("<td><input name=button type=SUBMIT value=Delete></td>");
		out.writeln("</table></center></form>");
		Admin.writeSidebarStart(out);
		Admin.writePageEnd(out);
	}

	/**
	 * Initialiser.
	 */
	public HttpServer()
	{
		// Field initialisers run before this body, so the log objects already exist when their
		// ports are set.
		updateLogPorts();	//	must be called after initialisation of key data
	}

	/**
	 * Get the timeout on busy connections
	 */
	public long getHttpTimeout()
	{
	  return (console.httpTimeout);
	}

	/**
	 * Set the timeout on busy connections
	 */
	public void setHttpTimeout(long timeout)
	{
	  // The timeout is held on console rather than on this server, and closeIdleHandlers reads it
	  // from there.
	  console.httpTimeout=timeout;
	}

	public String getServerInfo()
	{
		// The version string comes from console.version.
		return ("vqServer/"+console.version);
	}

	public Enumeration getAttributeNames()
	{
		return (attributes.enumKeys());
	}

	void showToolbar(vqos out)
	throws IOException
	{
		// The admin server gets no start or stop link, and the Hits link appears only while the
		// server runs.
		out.writeln(html.rimage(serverExpandedIcon,20,20,0)+name+"<br>");
		if (!key.equals("admin")) {
			out.write(html.rimage(spaceIcon,20,20,0));
			if (running) {
				Admin.writeIconLink(stopIcon,20,20,"Stop","/admin"+
				"?server="+key+
				"&action=stop"+
				Admin.serialParam()+
				"&view=server"
				,out);
			}
			else {
				Admin.writeIconLink(startIcon,20,20,"Start","/admin"+
				"?server="+key+
				"&action=start"+
				Admin.serialParam()+
				"&view=server"
				,out);
			}
		}
		out.write(html.rimage(spaceIcon,20,20,0));
		Admin.writeIconLink(settingsIcon,20,20,"Settings","/admin"+
		"?server="+key+
		"&action=showsettings"+
		Admin.serialParam()
		,out);
		out.write(html.rimage(spaceIcon,20,20,0));
		// The Files link opens the process's working directory, given as an absolute path with '/'
		// separators.
		String afd=(new File("")).getAbsolutePath().replace(File.separatorChar,'/');
		Admin.writeIconLink(filesIcon,20,20,"Files","/admin"+
		"?server="+key+
		"&action=showdir"+
		"&dir="+afd+
		Admin.serialParam()
		,out);
		out.write(html.rimage(spaceIcon,20,20,0));
		Admin.writeIconLink(aliasesIcon,20,20,"Aliases","/admin"+
		"?server="+key+
		"&action=showaliases"+
		Admin.serialParam()
		,out);
		out.write(html.rimage(spaceIcon,20,20,0));
		Admin.writeIconLink(logsIcon,20,20,"Logs","/admin"+
		"?server="+key+
		"&action=showlogsettings"+
		Admin.serialParam()
		,out);
		if (running) {
			out.write(html.rimage(spaceIcon,20,20,0));
			Admin.writeIconLink(hitsIcon,20,20,"Hits","/admin"+
			"?server="+key+
			"&action=showhits"+
			Admin.serialParam()
			,out);
		}
	}

	public RequestDispatcher getRequestDispatcher(String path)
	{
		// Every call builds a new handler for the path, so a dispatcher is never reused.
		return (new handler(this,path));
	}

	void handleAlias(String key,HttpServletRequest _req, vqos out)
	throws IOException
	{
		Alias a;
		// "/newalias" stands for an alias that is not in the list yet, so a fresh one is attached
		// to this server.
		if (key.equals("/newalias")) {
			a=new Alias();
			a.server=this;
		}
		else {
			a=(Alias)aliases.get(key);
		}
		String action=_req.getParameter("action");
		String p=_req.getParameter("p");
		if (a==null) {
			Admin.writeMessagePage(Aliases.notFoundMsg+key,out);
		}
		else if (action==null && p==null) {
			Admin.writeMessagePage("No action specified at listener.haliases",out);
		}
		else if ("Re-initialise this servlet".equals(action)) {
			// The servlet is destroyed and loaded again at once; a load failure is ignored, and
			// the parameter list is shown either way.
			console.servlets.destroy(a.key,a.path,a.server.port);
			//	Reload the servlet.
			try {
				console.servlets.getServlet(a.key,a.path,a);
			} catch (Exception e) {}
			a.parameters.list(out,a);
		}
		else if ("Cancel".equals(action)) {
			a.parameters.list(out,a);
		}
		else if ("Show alias settings".equals(action)) {
			a.editForm(false,_req.getParameter("frdir"),out);
		}
		else if (p!=null) {
			// A parameter selected with no action defaults to editing it.
			if (action==null) {
				action="Edit parameter";
			}
			a.parameters.handleAction(action,p,_req,out,a);
		}
		else {
			if (action.equals("showalias")) {
				a.editForm(false,_req.getParameter("frdir"),out);
			}
			else if (action.equals("Show alias settings")) {
				a.editForm(false,_req.getParameter("frdir"),out);
			}
			else if (action.equals("editalias")) {
				a.handleForm(_req,out);
			}
			else if (action.equals("reqdelalias")) {
				a.confirmDelete(false,_req.getParameter("frdir"),out);
			}
			else if (action.equals("confdelalias")) {
				confirmDeleteAlias(a,_req,out);
			}
			else if (action.equals("showps")) {
				a.parameters.list(out,a);
			}
			else {
				Admin.writeMessagePage(parameterNotSelectedMsg,out);
			}
		}
	}

	public String getRealPath(String s)
	{
		// With alias "/docs/" and path "public/docs/", the request "/docs/a/b.html" maps to the
		// absolute path of public/docs/a/b.html. A path not ending in "/" maps every request to
		// that one file. A request no longer than the key maps to the alias path itself.
		if (s==null) {
			return (null);
		}
		Alias a=findAlias(s);
		if (a==null) {
			return (null);
		}
		else if (!a.path.endsWith("/")) {
			return ((new File(a.path.replace('/',File.separatorChar))).getAbsolutePath());
		}
		else if (s.length()<=a.key.length()) {
			return ((new File(a.path.replace('/',File.separatorChar))).getAbsolutePath());
		}
		else {
			return((new File((a.path+s.substring(a.key.length())).replace('/',File.separatorChar))).getAbsolutePath());
		}
	}

	static String escapeHtml(String s)
	{
		// Replaces the five markup-sensitive characters, so "a<b" becomes "a&lt;b"; null passes
		// through as null.
		if (s==null) {
			return (null);
		}
		StringBuffer b=new StringBuffer(s.length());
		for (int i=0; i<s.length(); i++) {
			char c=s.charAt(i);
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return (b.toString());
	}

	Alias findAlias(String s)
	{
		// The first alias whose key prefixes s matches, as does key "/docs/" for s "/docs"; null
		// means no alias covers s.
		Alias a=(Alias)aliases.first();
		while (a!=null && !s.startsWith(a.key) && !a.key.equals(s+'/')) {
			a=(Alias)a.next();
		}
		return (a);
	}
}
