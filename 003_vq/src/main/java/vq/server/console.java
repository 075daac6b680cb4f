package vq.server;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletOutputStream;

import vq.utils.kllist;
import vq.utils.vqis;
import vq.utils.vqos;

/**
 * The main class of the server. It holds the objects and settings that every other class shares,
 * reads the configuration from the working directory, starts the servers and then runs the
 * one-second loop until it is told to stop.
 * <p>
 * Started as <code>java vq.server.console</code> it opens the server window (gui). With
 * <code>-nogui</code> it reads typed commands from standard input instead (cmd).
 * <p>
 * Two files in <code>vq/server/cfg</code>, relative to the working directory:
 * <ul>
 * <li><code>server.cfg</code>: the data blocks (license, settings, libraries, filetypes, users,
 *     acls, servers and, when sessions are kept, sessions). It must exist.
 * <li><code>text.cfg</code>: the texts and icons of each class (controlcentre, servers,
 *     httpserver, ...). Several of its block names are also data block names, so it is a file of
 *     its own. Without it every class keeps its built-in texts.
 * </ul>
 * Everything here is static.
 */
public class console
{
	//******************   Product strings  ******************
	//	Declared first: the static initialisers of Admin, UserLogin, FileUpload, Sessions, cmd,
	//	HttpServer and others read them, and they may run while this class is still being
	//	initialised (when the objects below are created).

	static String serverName="vqServer";
	static String serverTitle="<i>vq</i>Server";
	static String productName=serverTitle;
	static String appName=serverTitle;
	static String version="1.0";

	//******************   Files  ******************

	static final String configFile="vq/server/cfg/server.cfg";
	static final String textFile="vq/server/cfg/text.cfg";

	/**
	 * A file whose presence tells the one-second loop to shut the server down (see stop).
	 */
	static final String stopFile="vq/server/cfg/stop";

	//******************   Shared objects  ******************

	static Cache cache=new Cache();
	static Servers servers=new Servers();
	static HttpServer adminServer=null;
	static Acls acls=new Acls();
	static Users users=new Users();
	static Libraries libraries=new Libraries();
	static Filetypes filetypes=new Filetypes();
	static Servlets servlets=new Servlets();
	static kllist dirs=new kllist();
	static Sessions sessions=new Sessions();
	static libloader parentLoader=new libloader();

	//******************   Licence  ******************

	/**
	 * The licence record; the freeware defaults of lk until a license block is read.
	 */
	static ld license=new ld();

	/**
	 * license.checksum(), computed at start-up and whenever a new key is accepted.
	 */
	static int registrationCheck=0;

	/**
	 * The checksum of all text settings (textChecksum()).
	 */
	static int registrationKey=0;

	/**
	 * Whether the licence passes its check; ld.writeInfo then offers a new key.
	 */
	static boolean registered=false;

	static String licenseKey=null;
	static long licenseCheckTime=0;

	//******************   Formats and orders  ******************

	/**
	 * Access and error log timestamps, licence expiry dates.
	 */
	static DateFormat dateFormat=new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z",Locale.US);

	/**
	 * Servlet log timestamps.
	 */
	static DateFormat logDateFormat=DateFormat.getDateTimeInstance();

	/**
	 * Cookie expiry dates.
	 */
	static DateFormat cookieDateFormat=gmtFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'");

	/**
	 * User dates (created, last access, password changed).
	 */
	static DateFormat userDateFormat=DateFormat.getDateTimeInstance();

	/**
	 * The Date and Expires headers (httpDate()).
	 */
	private static DateFormat httpDateFormat=gmtFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");

	static Collator nameComparator=Collator.getInstance();
	static Collator comparator=Collator.getInstance();
	static Collator idComparator=Collator.getInstance();

	/**
	 * Plain character order: a key sorts before every key it is a prefix of, so an alias list kept
	 * in descending order finds the longest matching alias first.
	 */
	static Comparator<String> aliasOrder=Comparator.naturalOrder();

	//******************   System settings (Cache form)  ******************

	static String domain="localhost";

	/**
	 * The host name the server puts in the URLs it builds; follows domain.
	 */
	static String host=domain;

	static String ipAddr="127.0.0.1";
	static boolean chkip=false;
	static int maxCacheSize=1024;
	static int maxFileSize=64;
	static int cacheTimeout=10;
	static int maxServlets=100;
	static long httpTimeout=300;
	static long keepAliveTimeout=15;
	static int autosaveTime=0;
	static boolean logAsynch=false;
	static boolean settingsChanged=false;

	//******************   Session settings (Sessions form)  ******************

	static boolean sessionTracking=true;
	static boolean persistSessions=false;
	static long sessionTimeout=30;
	static int sessionCacheSize=100;
	static long sessionCounter=0;
	static boolean sessionsChanged=false;

	//******************   Change tracking  ******************

	/**
	 * The configuration differs from server.cfg.
	 */
	static boolean configChanged=false;

	/**
	 * The autosave delay in force, in seconds (autosaveTime as of the last tick). At 0 whoever
	 * changes the configuration saves it at once.
	 */
	static int changeTime=0;

	/**
	 * When the one-second loop first saw the unsaved change; 0 = none.
	 */
	private static long changedSince=0;

	//******************   Run state, window and command line  ******************

	/**
	 * Keep running; cleared by File/Exit, the "x" command and stop.
	 */
	static boolean running=true;

	/**
	 * Set once main has started, so stop knows it runs inside the server.
	 */
	static boolean started=false;

	static gui serverFrame=null;

	/**
	 * The window was opened with the "g" command; saved, and reopened at the next start.
	 */
	static boolean windowOpen=false;

	/**
	 * Display hits in the window.
	 */
	static boolean windowHits=false;

	/**
	 * Display hits on the command line.
	 */
	static boolean displayHits=false;

	/**
	 * The command line is in use (-nogui).
	 */
	static boolean commandLine=false;

	/**
	 * Seconds since start-up, counted by the one-second loop.
	 */
	static int uptime=0;

	private static int logSequence=1;
	/**
	 * Starts from the clock at start-up. Serials stay above those of the previous run as long as
	 * that run handed out fewer than one per millisecond.
	 */
	private static AtomicLong serialNumber=new AtomicLong(System.currentTimeMillis());

	//******************   Constants  ******************

	static final int LOG_SERVLET=1;

	/**
	 * Requests answered with this status go to the error log instead of the access log.
	 */
	static final int ERROR_STATUS=404;

	/**
	 * Cache key of the page rep.sendError sends.
	 */
	static String errorPageKey="vq/server/error.html";

	//**********************************  start-up  **********************************

	public static void main(String[] args)
	{
		boolean noGui=false;
		// Any other argument is ignored.
		for (int i=0; i<args.length; i++) {
			if (args[i].equals("-nogui")) {
				noGui=true;
			}
		}
		started=true;
		commandLine=noGui;

		//	A flag left by a stop while no server ran would end this one at once.

		new File(stopFile).delete();

		// A missing text.cfg is fine. A missing or unreadable server.cfg ends the program with
		// status 1.
		readText();
		try {
			load();
		}
		catch (Exception e) {
			System.out.println(serverName+": unable to read "+configFile+": "+e);
			// This also covers a setting that does not parse as a number, since load lets
			// NumberFormatException through.
			System.exit(1);
		}

		registrationCheck=license.checksum();
		registrationKey=textChecksum();
		// Holds only when checksum XOR text checksum equals lc: with 0x0F and 0x33, lc must be
		// 0x3C. Any change to a text setting changes registrationKey.
		registered=(registrationCheck^registrationKey)==license.lc;

		if (chkip) {
			chkip();
		}
		// Set after chkip, which may have replaced domain.
		host=domain;

		//	Aliases find their ACLs only now that all ACLs are read.

		HttpServer s=(HttpServer)servers.first();
		while (s!=null) {
			s.init();
			s=(HttpServer)s.next();
		}
		adminServer=(HttpServer)servers.get("admin");

		//	Reading added entries, which marked the configuration as changed.

		configChanged=false;
		settingsChanged=false;
		sessionsChanged=false;

		//	The window comes before the servers start, so their menu items show them running.

		if (!noGui) {
			serverFrame=new gui();
		}
		else if (windowOpen && license.ed>System.currentTimeMillis()) {
			serverFrame=new gui();
			serverFrame.fromCmd=true;
		}

		//	Start the servers that were on; the administration server is always on.

		s=(HttpServer)servers.first();
		while (s!=null) {
			if (s==adminServer || s.savedStatus) {
				s.startServer();
			}
			s=(HttpServer)s.next();
		}

		if (noGui) {
			new cmd().start();
		}

		while (running) {
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
			}
			// The stop file ends the loop within about a second.
			if (new File(stopFile).exists()) {
				running=false;
			}
			else if (running) {
				periodic(System.currentTimeMillis());
			}
		}
		shutdown();
	}

	/**
	 * Reads server.cfg. The settings block comes before the sessions block, because reading
	 * sessions depends on persistSessions.
	 */
	static void load()
	throws IOException
	{
		vqis in=new vqis(new BufferedInputStream(new FileInputStream(configFile)));
		try {
			String name;
			while ((name=in.readname())!=null) {
				if (name.equals("license")) {
					// A second license block replaces the first.
					license=new ld(in);
				}
				else if (name.equals("settings")) {
					readSettings(in);
				}
				else if (name.equals("libraries")) {
					libraries.read(in);
				}
				else if (name.equals("filetypes")) {
					filetypes.read(in,false);
				}
				else if (name.equals("mimetypes")) {
					//	older form: ext:mime; pairs
					filetypes.read(in,true);
				}
				else if (name.equals("users")) {
					users.read(in);
				}
				else if (name.equals("acls")) {
					acls.read(in);
				}
				else if (name.equals("servers")) {
					servers.read(in);
				}
				else if (name.equals("sessions")) {
					// Always parsed, so reading stays in step with the file. The sessions are kept
					// only when persistSessions is on, which the settings block has set by now.
					Sessions s=new Sessions(in);
					if (persistSessions) {
						sessions=s;
					}
				}
				else {
					// Unknown blocks are skipped whole.
					in.readvalue();
				}
			}
		}
		finally {
			in.close();
		}
	}

	/**
	 * Writes server.cfg, then text.cfg.
	 */
	static synchronized void save()
	{
		try {
			vqos out=new vqos(configFile);
			try {
				license.save(out);
				writeSettings(out);
				libraries.save(out);
				filetypes.save(out);
				users.save(out);
				acls.save(out);
				servers.save(out);
				// Only kept sessions are written, so load finds a sessions block only then.
				if (persistSessions) {
					sessions.save(out);
				}
				out.writeln();
			}
			finally {
				out.close();
			}
			// Cleared only once server.cfg is written. After a failure configChanged stays set,
			// and every later tick past the delay tries again.
			configChanged=false;
			changedSince=0;
		}
		catch (IOException e) {
			print("Unable to save "+configFile+": "+e);
		}
		// text.cfg is written even when server.cfg could not be.
		writeText();
	}

	/**
	 * The settings block: system settings, session settings, display flags and the log sequence.
	 * The names are those of the forms that edit them.
	 */
	static void readSettings(vqis in)
	throws IOException
	{
		String name;
		while ((name=in.readname())!=null) {
			// The value is read first, so a name not listed below just loses its value.
			String value=in.readvalue();
			if (name.equals("domain")) {
				domain=value;
			}
			else if (name.equals("ipaddr")) {
				ipAddr=value;
			}
			else if (name.equals("chkip")) {
				chkip=value.equals("true");
			}
			else if (name.equals("maxcachesize")) {
				// A value that is not a number throws out of load, and main exits.
				maxCacheSize=Integer.parseInt(value);
			}
			else if (name.equals("maxfilesize")) {
				maxFileSize=Integer.parseInt(value);
			}
			else if (name.equals("ccint")) {
				cacheTimeout=Integer.parseInt(value);
			}
			else if (name.equals("maxservlets")) {
				maxServlets=Integer.parseInt(value);
			}
			else if (name.equals("disconnecttime")) {
				httpTimeout=Long.parseLong(value);
			}
			else if (name.equals("keeptime")) {
				keepAliveTimeout=Long.parseLong(value);
			}
			else if (name.equals("savetime")) {
				autosaveTime=Integer.parseInt(value);
			}
			else if (name.equals("logasynch")) {
				logAsynch=value.equals("true");
			}
			else if (name.equals("sessionon")) {
				sessionTracking=value.equals("true");
			}
			else if (name.equals("sessionpersist")) {
				persistSessions=value.equals("true");
			}
			else if (name.equals("sessiontimeout")) {
				sessionTimeout=Long.parseLong(value);
			}
			else if (name.equals("sessioncache")) {
				sessionCacheSize=Integer.parseInt(value);
			}
			else if (name.equals("sessioncounter")) {
				sessionCounter=Long.parseLong(value);
			}
			else if (name.equals("displayhits")) {
				displayHits=value.equals("true");
			}
			else if (name.equals("windowhits")) {
				windowHits=value.equals("true");
			}
			else if (name.equals("window")) {
				windowOpen=value.equals("true");
			}
			else if (name.equals("logsequence")) {
				logSequence=Integer.parseInt(value);
			}
		}
		// changeTime follows the loaded autosave delay until the next tick sets it again.
		changeTime=autosaveTime;
	}

	/**
	 * Field names must match those readSettings accepts.
	 */
	static void writeSettings(vqos out)
	throws IOException
	{
		out.writeln();
		out.openblock("settings");
		out.writefield("domain",domain);
		out.writefield("ipaddr",ipAddr);
		// readSettings takes only the exact value "true" as true.
		out.writebool("chkip",chkip);
		out.writefield("maxcachesize",maxCacheSize);
		out.writefield("maxfilesize",maxFileSize);
		out.writefield("ccint",cacheTimeout);
		out.writefield("maxservlets",maxServlets);
		out.writefield("disconnecttime",httpTimeout);
		out.writefield("keeptime",keepAliveTimeout);
		out.writefield("savetime",autosaveTime);
		out.writebool("logasynch",logAsynch);
		out.writebool("sessionon",sessionTracking);
		out.writebool("sessionpersist",persistSessions);
		out.writefield("sessiontimeout",sessionTimeout);
		out.writefield("sessioncache",sessionCacheSize);
		out.writefield("sessioncounter",sessionCounter);
		out.writebool("displayhits",displayHits);
		out.writebool("windowhits",windowHits);
		out.writebool("window",windowOpen);
		out.writefield("logsequence",logSequence);
		out.closeblock();
	}

	//****************  Text settings (text.cfg)  ****************

	/**
	 * Reads text.cfg if there is one. Each block goes to the class that owns its name.
	 */
	static void readText()
	{
		File f=new File(textFile);
		if (!f.exists()) {
			return;
		}
		try {
			vqis in=new vqis(new BufferedInputStream(new FileInputStream(f)));
			try {
				String name;
				while ((name=in.readname())!=null) {
					if (name.equals("controlcentre")) {
						Admin.readConfig(in);
					}
					else if (name.equals("servers")) {
						Servers.rc(in);
					}
					else if (name.equals("httpserver")) {
						HttpServer.readConfig(in);
					}
					else if (name.equals("aliases")) {
						Aliases.readConfig(in);
					}
					else if (name.equals("alias")) {
						Alias.readConfig(in);
					}
					else if (name.equals("parameters")) {
						Parameters.rc(in);
					}
					else if (name.equals("parameter")) {
						Parameter.rc(in);
					}
					else if (name.equals("acls")) {
						Acls.rc(in);
					}
					else if (name.equals("acl")) {
						Acl.rc(in);
					}
					else if (name.equals("users")) {
						Users.rc(in);
					}
					else if (name.equals("user")) {
						User.rc(in);
					}
					else if (name.equals("filetype")) {
						Filetype.rc(in);
					}
					else if (name.equals("libraries")) {
						Libraries.rc(in);
					}
					else if (name.equals("library")) {
						Library.rc(in);
					}
					else if (name.equals("systemsettings")) {
						Cache.loadSettings(in);
					}
					else if (name.equals("sessions")) {
						Sessions.loadSettings(in);
					}
					else if (name.equals("misc")) {
						misc.rc(in);
					}
					else if (name.equals("commandline")) {
						cmd.readSettings(in);
					}
					else if (name.equals("loginservlet")) {
						UserLogin.rc(in);
					}
					else if (name.equals("pwdservlet")) {
						UserPwd.readConfig(in);
					}
					else if (name.equals("regservlet")) {
						UserReg.readConfig(in);
					}
					else if (name.equals("uploadservlet")) {
						FileUpload.rc(in);
					}
					else if (name.equals("logoutservlet")) {
						UserLogout.readConfig(in);
					}
					else {
						// Unknown blocks are skipped, so a text.cfg with other blocks still reads.
						in.readvalue();
					}
				}
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			// Only reported; the texts read before the error stay in force.
			print("Unable to read "+textFile+": "+e);
		}
	}

	/**
	 * Writes text.cfg, in the same order as textChecksum.
	 */
	static void writeText()
	{
		try {
			vqos out=new vqos(textFile);
			try {
				// Keep this order the same as in textChecksum. readText looks blocks up by name,
				// so its order is free.
				Admin.writeConfig(out);
				Servers.sc(out);
				HttpServer.writeConfig(out);
				Aliases.writeConfig(out);
				Alias.writeConfig(out);
				Parameters.sc(out);
				Parameter.sc(out);
				Acls.sc(out);
				Acl.sc(out);
				Users.sc(out);
				User.sc(out);
				Filetype.sc(out);
				Libraries.sc(out);
				Library.sc(out);
				Cache.saveSettings(out);
				Sessions.saveSettings(out);
				misc.sc(out);
				cmd.writeSettings(out);
				UserLogin.sc(out);
				UserPwd.saveConfig(out);
				UserReg.saveConfig(out);
				FileUpload.sc(out);
				UserLogout.saveConfig(out);
				out.writeln();
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			print("Unable to save "+textFile+": "+e);
		}
	}

	/**
	 * The CRC of every text setting, fed class by class in the order of writeText.
	 */
	static int textChecksum()
	{
		count c=new count();
		// A CRC depends on order. Adding or moving a class here means doing the same in writeText,
		// and it changes the value the registration check compares.
		Admin.updateChecksum(c);
		Servers.vc(c);
		HttpServer.updateCount(c);
		Aliases.updateChecksum(c);
		Alias.updateCount(c);
		Parameters.vc(c);
		Parameter.vc(c);
		Acls.vc(c);
		Acl.vc(c);
		Users.vc(c);
		User.vc(c);
		Filetype.vc(c);
		Libraries.vc(c);
		Library.vc(c);
		Cache.updateCount(c);
		Sessions.checksumSettings(c);
		misc.vc(c);
		cmd.updateChecksum(c);
		UserLogin.vc(c);
		UserPwd.addToChecksum(c);
		UserReg.addToChecksum(c);
		FileUpload.vc(c);
		UserLogout.addToChecksum(c);
		return c.result();
	}

	//**********************************  running  **********************************

	/**
	 * The work of one tick of the main loop.
	 */
	static void periodic(long now)
	{
		uptime++;
		servers.periodic(now);
		sessions.expire();
		sessions.trimCache();
		servers.updateSavedStatus();
		// Refreshed every tick, so a change to domain reaches the URLs the server builds within a
		// second.
		host=domain;

		//	The settings forms only flag their own changes; they are saved with the configuration.

		if (settingsChanged || sessionsChanged) {
			settingsChanged=false;
			sessionsChanged=false;
			configChanged=true;
		}

		//	Autosave once the change is autosaveTime seconds old.

		changeTime=autosaveTime;
		if (configChanged) {
			if (changedSince==0) {
				// Time of the first tick that saw the change; save resets it to 0.
				changedSince=now;
			}
			// With autosaveTime 60 and the change first seen at now=5,000,000, the save comes at
			// the first tick at or after 5,060,000. At 0 it saves on the first tick that sees the
			// change. 1000L keeps the product in long.
			if (now-changedSince>=changeTime*1000L) {
				save();
			}
		}
	}

	/**
	 * Saves what needs saving, stops every server and ends the program.
	 */
	static void shutdown()
	{
		// Records which servers run before they are stopped, so the next start restarts them.
		servers.updateSavedStatus();
		if (persistSessions) {
			sessions.save();
			// Forces a save so the sessions block is written with the configuration.
			configChanged=true;
		}
		if (configChanged || settingsChanged || sessionsChanged) {
			save();
		}
		HttpServer s=(HttpServer)servers.first();
		while (s!=null) {
			// Servers stop only after the configuration is saved.
			s.stopServer();
			s=(HttpServer)s.next();
		}
		gui f=serverFrame;
		if (f!=null) {
			// Cleared before dispose, so print and logHit stop writing to the window.
			serverFrame=null;
			f.dispose();
		}

		//	stop waits for the flag to go.

		new File(stopFile).delete();
		System.exit(0);
	}

	//**********************************  services  **********************************

	/**
	 * The sessions, for servlets outside this package.
	 */
	public static Sessions getSessions()
	{
		return (sessions);
	}

	/**
	 * The session timeout in minutes.
	 */
	public static long getSessionTimeout()
	{
		return (sessionTimeout);
	}

	/**
	 * A new number on every call: cache-busting URL parameters and new keys. It counts on from the
	 * time of start-up, so no number is handed out again after a restart.
	 */
	static long serial()
	{
		// Atomic, so concurrent requests never get the same number.
		return (serialNumber.incrementAndGet());
	}

	/**
	 * Marks the sessions as changed; only kept sessions are saved.
	 */
	static void setChanged()
	{
		if (persistSessions) {
			sessionsChanged=true;
		}
	}

	/**
	 * Renames every log to a backup with the next sequence number and starts new ones.
	 */
	static void resetLogs()
	{
		// The backups take the current number before it moves on. With logSequence 3 they end in
		// .3 and the next reset uses 4. configChanged saves the new number.
		servers.resetLogs(nextLogSequence());
		logSequence++;
		configChanged=true;
	}

	/**
	 * The sequence number the next log reset gives the backups.
	 */
	static String nextLogSequence()
	{
		return (String.valueOf(logSequence));
	}

	/**
	 * A log path without its extension, where the backup extension goes: the backup of
	 * "vq/server/logs/access8080.log" is "vq/server/logs/access8080.3", in the same directory.
	 */
	static String withoutExtension(String path)
	{
		int dot=path.lastIndexOf('.');
		// Only a dot after the last '/' marks an extension, so "vq/server.d/logs/access" comes
		// back unchanged. With neither a dot nor a slash, both indexes are -1 and the path is
		// kept.
		if (dot>path.lastIndexOf('/')) {
			return (path.substring(0,dot));
		}
		return (path);
	}

	static void flushServlets()
	{
		servlets.destroy();
	}

	static void flushLogs()
	{
		servers.flushLogs();
	}

	/**
	 * Looks up this computer's name and address for domain and ipAddr.
	 */
	static void chkip()
	{
		try {
			InetAddress a=InetAddress.getLocalHost();
			// A different name replaces domain, and settingsChanged lets the next tick save it.
			if (!a.getHostName().equals(domain)) {
				domain=a.getHostName();
				settingsChanged=true;
				gui f=serverFrame;
				if (f!=null) {
					f.urlLabel.setText("http://"+domain);
				}
			}
			if (!a.getHostAddress().equals(ipAddr)) {
				ipAddr=a.getHostAddress();
				settingsChanged=true;
			}
		}
		catch (Exception e) {
			print("Unable to find this computer's name and address: "+e);
		}
	}

	/**
	 * Writes a cached file, such as the error page, to a response. A file that does not exist
	 * writes nothing.
	 */
	static void sendCached(CacheEntry ce,ServletOutputStream out)
	throws IOException
	{
		// A null entry, or one for a missing file, writes nothing.
		if (ce!=null && ce.exists) {
			InputStream in=ce.getInputStream();
			try {
				byte[] b=new byte[4096];
				int n;
				// Copies up to 4096 bytes at a time until read gives no more (-1 at end of
				// stream).
				while ((n=in.read(b))>0) {
					out.write(b,0,n);
				}
			}
			finally {
				in.close();
			}
		}
	}

	/**
	 * The current time as an HTTP date.
	 */
	static String httpDate()
	{
		// SimpleDateFormat keeps state while formatting, so concurrent callers share it only under
		// this lock.
		synchronized (httpDateFormat) {
			return (httpDateFormat.format(new Date()));
		}
	}

	private static DateFormat gmtFormat(String pattern)
	{
		// Locale.US keeps English day and month names whatever the default locale.
		DateFormat f=new SimpleDateFormat(pattern,Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return (f);
	}

	//**********************************  output  **********************************

	/**
	 * Prints a message on standard output and in the window.
	 */
	static void print(String s)
	{
		System.out.println(s);
		// Read once, because shutdown may set serverFrame to null at any time.
		gui f=serverFrame;
		if (f!=null) {
			f.addLine(s);
			f.trimList();
		}
	}

	/**
	 * Prints a message, and the stack trace on standard output.
	 */
	static void print(String s,Throwable t)
	{
		print(s);
		t.printStackTrace(System.out);
	}

	static void logError(String s)
	{
		print(s);
	}

	static void logMessage(String s)
	{
		print(s);
	}

	/**
	 * Displays one request, on the command line when "d" is on, in the window when
	 * View/Display hits is on.
	 */
	static void logHit(String host,String ip,String ssid,handler h)
	{
		// The line reads like: localhost - abc "GET /index.html HTTP/1.0" 200
		String line=host+" - "+ssid+" \""+h.request.method+" "+h.uri+" "+h.request.protocol+"\" "+
			h.response.status;
		if (commandLine && displayHits) {
			System.out.println(line);
		}
		gui f=serverFrame;
		if (f!=null && windowHits) {
			f.addLine(line);
			f.trimList();
		}
	}

	/**
	 * The command-line status: each server and the commands.
	 */
	static void printStatus()
	{
		System.out.println(serverName+" "+version);
		HttpServer s=(HttpServer)servers.first();
		while (s!=null) {
			System.out.println("  "+s.port+"  "+s.name+(s.running ? "  (running)" : "  (stopped)"));
			s=(HttpServer)s.next();
		}
		System.out.println("Type a port number to start or stop that server, d to display hits on or off,");
		// The same licence test that main uses before opening the window.
		if (license.ed>System.currentTimeMillis()) {
			System.out.println("g to open or close the window,");
		}
		System.out.println("ap to change the administration server port, x to exit.");
	}
}
