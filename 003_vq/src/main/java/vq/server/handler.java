package vq.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Base64;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;

import vq.utils.html;
import vq.utils.klentry;
import vq.utils.kventry;
import vq.utils.utils;
import vq.utils.vqos;

/**
 * One connection of an HttpServer, served by its own thread: reads each request into a req,
 * finds the alias, checks its ACL and serves a file, a redirect, a servlet or a CGI program.
 * Idle handlers wait in the server's pool for the next connection. Made with a path, a handler
 * is the RequestDispatcher for that path instead.
 */
class handler extends klentry implements Runnable, RequestDispatcher
{
	//	States

	static final int STATE_READY=0;		//	idle in the pool
	static final int STATE_WAITING=1;	//	inside a transaction
	static final int STATE_KEEPALIVE=2;	//	between two requests

	//	Icons of the directory listing

	static String defaultIcon="/vq/server/icons/new.gif";
	static String dirIcon="/vq/server/icons/open.gif";

	HttpServer server;
	Socket socket;
	int state;
	long time=System.currentTimeMillis();	//	last activity
	boolean killed=false;
	String path;	//	the path a dispatcher forwards to

	InputStream in;
	vqos output;	//	the connection's output
	sis requestBody;	//	the body of the request
	boolean closeConnection;	//	close the connection after this response
	req request;
	rep response;
	String uri;	//	the request URI as sent
	session session;	//	holds the user the request authenticated as

	/**
	 * An idle handler in the pool of server.
	 */
	handler(HttpServer server)
	{
		this.server=server;
		state=STATE_READY;
		// The idle and busy counts are changed only while holding the server's monitor, here as in
		// reuse, kill and run.
		synchronized (server) {
			server.idleHandlers++;
		}
		server.handlers.add(this);
		new Thread(this).start();
	}

	/**
	 * A handler for a connection that no idle handler took.
	 */
	handler(HttpServer server,Socket s)
	{
		this.server=server;
		socket=s;
		state=STATE_WAITING;
		synchronized (server) {
			server.busyHandlers++;
		}
		server.handlers.add(this);
		new Thread(this).start();
	}

	/**
	 * The RequestDispatcher for path.
	 */
	handler(HttpServer server,String path)
	{
		this.server=server;
		this.path=path;
	}

	int getState()
	{
		return (state);
	}

	/**
	 * Gives an idle handler a connection.
	 */
	void reuse(Socket s)
	{
		synchronized (server) {
			// A handler killed after leaving the pool is already out of the counts. Its connection
			// goes to a fresh handler, or is closed once the server has stopped.
			if (killed) {
				if (server.running) {
					new handler(server,s);
				}
				else {
					try {
						s.close();
					}
					catch (IOException e) {
					}
				}
				return;
			}
			server.idleHandlers--;
			server.busyHandlers++;
			state=STATE_WAITING;
		}
		// The socket is set under this handler's lock, and notify wakes the thread waiting in run.
		synchronized (this) {
			time=System.currentTimeMillis();
			socket=s;
			notify();
		}
	}

	/**
	 * Closes the connection and ends the thread. The server removes the handler from its list.
	 */
	public void kill()
	{
		synchronized (server) {
			// killed is set only once, so a handler's counts are decremented at most once.
			if (killed) {
				return;
			}
			killed=true;
			if (state==STATE_READY) {
				server.idleHandlers--;
			}
			else {
				server.busyHandlers--;
			}
		}
		// Wakes a thread idle in run, which then sees killed and ends. Closing the socket makes a
		// blocked read in serve fail.
		synchronized (this) {
			notify();
		}
		close();
	}

	void close()
	{
		Socket s;
		// Taking the socket under the lock lets kill and run both call close while each socket is
		// closed once.
		synchronized (this) {
			s=socket;
			socket=null;
		}
		if (s!=null) {
			try {
				s.close();
			}
			catch (IOException e) {
			}
		}
	}

	public void run()
	{
		for (;;) {
			synchronized (this) {
				// Loops because wait can return on an interrupt with no socket yet.
				while (socket==null && !killed) {
					try {
						wait();
					}
					catch (InterruptedException e) {
					}
				}
			}
			if (!killed) {
				serve();
			}
			close();

			//	Back to the pool, unless it holds enough handlers.

			boolean end;
			synchronized (server) {
				// kill already took this handler out of the counts, so nothing more is changed.
				if (killed) {
					return;
				}
				server.busyHandlers--;
				// The handler ends when the server has stopped or the pool already holds
				// minThreads idle handlers. Otherwise it goes back idle.
				end=(!server.running || server.idleHandlers>=server.minThreads);
				if (end) {
					killed=true;
				}
				else {
					server.idleHandlers++;
					state=STATE_READY;
				}
			}
			if (end) {
				server.handlers.remove(this);
				return;
			}
		}
	}

	/**
	 * Serves the requests of one connection.
	 */
	void serve()
	{
		try {
			in=new BufferedInputStream(socket.getInputStream());
			output=new vqos(new BufferedOutputStream(socket.getOutputStream()));
			do {
				// Each request gets a fresh req and rep. session is cleared so one request's user
				// never carries into the next.
				request=new req();
				request.init();
				request.handler=this;
				request.server=server;
				response=new rep(this);
				session=null;
				if (!readRequest()) {
					break;
				}
				process();
				send();
				server.logRequest(this);
				// Marked keep-alive until readRequest sees the next request line.
				time=System.currentTimeMillis();
				state=STATE_KEEPALIVE;
			} while (!closeConnection && !killed);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Reads the request line and headers. False at the end of the connection.
	 */
	boolean readRequest()
	throws IOException
	{
		String line=readLine(in);
		// Blank lines before a request line are skipped. Null means the client closed the
		// connection.
		while (line!=null && line.trim().length()==0) {
			line=readLine(in);
		}
		if (line==null) {
			return (false);
		}
		time=System.currentTimeMillis();
		state=STATE_WAITING;

		StringTokenizer t=new StringTokenizer(line," ");
		// The skipped blank lines guarantee at least one token here.
		request.method=t.nextToken();
		uri=(t.hasMoreTokens() ? t.nextToken() : "/");
		if (t.hasMoreTokens()) {
			request.protocol=t.nextToken();
			try {
				// "HTTP/1.1" gives 1*10+1=11 and "HTTP/1.0" gives 10. A version without '.' or
				// with a non-number falls back to HTTP/1.0.
				String v=request.protocol.substring(request.protocol.indexOf('/')+1);
				int d=v.indexOf('.');
				request.protocolLevel=Integer.parseInt(v.substring(0,d))*10+Integer.parseInt(v.substring(d+1));
			}
			catch (Exception e) {
				request.protocolLevel=req.HTTP_10;
			}
			// Headers end at the first empty line. A line without ':', or starting with it, is
			// dropped. A repeated name is kept each time, and getHeader answers with the first.
			while ((line=readLine(in))!=null && line.length()>0) {
				int c=line.indexOf(':');
				if (c>0) {
					request.headers.addData(line.substring(0,c).trim(),line.substring(c+1).trim());
				}
			}
		}
		else {
			// A request line without a protocol is HTTP/0.9, and no headers are read.
			request.protocol="HTTP/0.9";
			request.protocolLevel=req.HTTP_09;
		}

		//	HTTP/1.1 keeps the connection unless told otherwise, HTTP/1.0 only when asked.

		String c=request.getHeader("Connection");
		if (request.protocolLevel>req.HTTP_10) {
			closeConnection=(c!=null && c.equalsIgnoreCase("close"));
		}
		else {
			closeConnection=(c==null || !c.equalsIgnoreCase("keep-alive"));
		}
		// A negative keep-alive timeout closes every connection after one response.
		if (console.keepAliveTimeout<0) {
			closeConnection=true;
		}

		String cl=request.getHeader("Content-Length");
		if (cl!=null) {
			try {
				// A Content-Length that is not a number is ignored: bodyLength stays 0 and
				// contentLength -1.
				request.bodyLength=Integer.parseInt(cl.trim());
				request.contentLength=request.bodyLength;
			}
			catch (NumberFormatException e) {
			}
		}
		requestBody=new sis(in,request.bodyLength);

		//	A session key in the URL is appended as ++key++.

		String target=uri;
		// The search starts before the closing "++". For "/x++ab++" the key is "ab" and the target
		// "/x". The key is stripped before the query string, so it follows any query. An empty key
		// is left in the path.
		if (target.endsWith("++")) {
			int i=target.lastIndexOf("++",target.length()-3);
			if (i!=-1 && i+2<target.length()-2) {
				request.sessionId=target.substring(i+2,target.length()-2);
				target=target.substring(0,i);
			}
		}
		int q=target.indexOf('?');
		if (q!=-1) {
			request.queryString=target.substring(q+1);
			target=target.substring(0,q);
		}
		request.requestURI=target;
		// requestPath is the decoded form used for aliases and files. requestURI keeps the
		// encoding.
		request.requestPath=utils.qsDecode(target);
		return (true);
	}

	/**
	 * Answers the request that was read.
	 */
	void process()
	{
		try {
			findSession();
			// The accesscode cookie is checked on every request. A user without a tracked session
			// still gets a session object, so handler.session carries the user.
			User user=login();
			if (request.session!=null) {
				session=request.session;
			}
			else if (user!=null) {
				session=new session();
			}
			if (session!=null) {
				session.user=user;
			}

			String p=request.requestPath;
			// Slashes around the path also catch ".." as the first or last segment, as in "a/..".
			if (("/"+p+"/").indexOf("/../")!=-1) {
				error(403,"Forbidden");
				return;
			}
			Alias a=server.findAlias(p);
			if (a==null) {
				error(404,"Not found");
				return;
			}
			if (a.readAcl!=null) {
				if (user==null || !a.readAcl.isMember(user,true)) {
					deny(a.readAcl);
					return;
				}
				// request.user is set only when an ACL admitted the user.
				request.user=user;
			}
			if (a.type==Alias.REDIRECT) {
				redirect(a);
			}
			else if (a.type==Alias.RUNSERVLET) {
				runServlet(a);
			}
			else if (a.type==Alias.RUNCGI) {
				runCgi(a);
			}
			else {
				serveFile(a);
			}
		}
		catch (Throwable e) {
			// Once headers are out no error page can follow, so the connection is closed instead.
			// Otherwise the partial response is reset and replaced by a 500 page.
			if (response.headersSent) {
				closeConnection=true;
			}
			else {
				server.log("Error serving "+uri,e);
				response.init();
				error(500,"Internal server error: "+e);
			}
		}
	}

	/**
	 * Finds the session named by the cookie vqsessionid, or by the URL.
	 */
	void findSession()
	{
		if (!console.sessionTracking) {
			return;
		}
		String id=utils.getCookieAttr(request.getHeader("Cookie"),"vqsessionid");
		if (id!=null) {
			request.sessionId=id;
			request.sessionIdFromCookie=true;
		}
		if (request.sessionId!=null) {
			session s=(session)console.sessions.getSession(request.sessionId);
			if (s!=null) {
				s.isNew=false;
				s.lastAccess=System.currentTimeMillis();
				request.session=s;
			}
		}
	}

	/**
	 * The user of the cookie accesscode (base64 of id:pwd), or null.
	 */
	User login()
	{
		String code=utils.getCookieAttr(request.getHeader("Cookie"),"accesscode");
		if (code==null || code.equals("")) {
			return (null);
		}
		String s;
		try {
			s=new String(Base64.getDecoder().decode(utils.qsDecode(code)),"ISO-8859-1");
		}
		catch (Exception e) {
			return (null);
		}
		int c=s.indexOf(':');
		if (c==-1) {
			return (null);
		}
		User u=console.users.getByID(s.substring(0,c));
		if (u==null || !u.getPwd().equals(s.substring(c+1))) {
			return (null);
		}
		return (u);
	}

	/**
	 * Sends the ACL's login page, or a login form for /userlogin. The cookie redirect brings
	 * the user back here after the login.
	 */
	void deny(Acl acl)
	throws IOException
	{
		// The cookie keeps the URI and query string the user asked for.
		Cookie c=new Cookie("redirect",utils.qsEncode(request.requestURI+(request.queryString==null ? "" : "?"+request.queryString)));
		c.setPath("/");
		response.addCookie(c);
		// A custom login page is used only when its file name is set.
		if (acl.useCustom && !acl.loginFile.equals("")) {
			response.sendRedirect(acl.loginFile);
			return;
		}
		response.setStatus(401);
		page("<html><head><title>"+console.serverName+" login</title></head><body>\r\n"+
			"<form method=post action=/userlogin>\r\n"+
			"<input type=hidden name=acl value="+html.rquote(acl.key)+">\r\n"+
			"<table><tr><td>ID</td><td><input name=id type=text></td></tr>\r\n"+
			"<tr><td>Password</td><td><input name=pwd type=password></td></tr></table>\r\n"+
			"<input type=submit value=Login>\r\n"+
			"</form></body></html>\r\n");
	}

	void redirect(Alias a)
	throws IOException
	{
		String t=a.path;
		// The part of the decoded path past the alias key is appended. With key "/old" and path
		// "/new", a request for "/old/a?x=1" redirects to "/new/a?x=1".
		if (request.requestPath.length()>a.key.length()) {
			t+=request.requestPath.substring(a.key.length());
		}
		if (request.queryString!=null) {
			t+="?"+request.queryString;
		}
		response.sendRedirect(t);
	}

	/**
	 * The file an alias runs for path p, with the servlet path and the path info. A path ending
	 * in '/' or '.' is a folder, where the next part of p names the file. Null if it names none.
	 */
	static String[] split(Alias a,String p)
	{
		// With key "/servlet/" and path "app.", p "/servlet/Hello/x" gives {"app.Hello",
		// "/servlet/Hello", "/x"}, and p "/servlet/" gives null.
		String rest=(p.length()>a.key.length() ? p.substring(a.key.length()) : "");
		if (!a.path.endsWith("/") && !a.path.endsWith(".")) {
			return (new String[] {a.path,a.key,rest});
		}
		int i=rest.indexOf('/');
		String f=(i==-1 ? rest : rest.substring(0,i));
		if (f.equals("")) {
			return (null);
		}
		return (new String[] {a.path+f,a.key+f,(i==-1 ? "" : rest.substring(i))});
	}

	void runServlet(Alias a)
	throws ServletException,IOException
	{
		String[] s=split(a,request.requestPath);
		if (s==null) {
			error(404,"Not found");
			return;
		}
		request.servletPath=s[1];
		request.pathInfo=s[2];
		ServletInstance si=console.servlets.getServlet(a.key,s[0],a);
		if (si==null) {
			error(500,"The servlet "+s[0]+" could not be loaded.");
			return;
		}
		si.service(request,response);
	}

	/**
	 * Runs the program with its file type's interpreter, if it has one. The program's output
	 * starts with headers (Status and Location are understood) and a blank line.
	 */
	void runCgi(Alias a)
	throws IOException
	{
		String[] s=split(a,request.requestPath);
		File f=(s==null ? null : new File(s[0]));
		if (f==null || !f.isFile()) {
			error(404,"Not found");
			return;
		}
		String prog=f.getAbsolutePath();
		// The interpreter is chosen by the extension of the program file.
		Filetype ft=(Filetype)console.filetypes.get(CacheEntry.extension(s[0]));
		String[] cmd;
		if (ft!=null && !ft.interpreter.equals("")) {
			cmd=new String[] {ft.interpreter,prog};
		}
		else {
			cmd=new String[] {prog};
		}

		Vector env=new Vector();
		env.addElement("GATEWAY_INTERFACE=CGI/1.1");
		env.addElement("SERVER_SOFTWARE="+server.getServerInfo());
		env.addElement("SERVER_NAME="+request.getServerName());
		env.addElement("SERVER_PORT="+server.port);
		env.addElement("SERVER_PROTOCOL="+request.protocol);
		env.addElement("REQUEST_METHOD="+request.method);
		env.addElement("SCRIPT_NAME="+s[1]);
		env.addElement("PATH_INFO="+s[2]);
		env.addElement("QUERY_STRING="+(request.queryString==null ? "" : request.queryString));
		env.addElement("REMOTE_ADDR="+request.getRemoteAddr());
		env.addElement("REMOTE_HOST="+request.getRemoteHost());
		if (request.getContentType()!=null) {
			env.addElement("CONTENT_TYPE="+request.getContentType());
		}
		if (request.contentLength>=0) {
			env.addElement("CONTENT_LENGTH="+request.contentLength);
		}
		if (System.getenv("PATH")!=null) {
			env.addElement("PATH="+System.getenv("PATH"));
		}
		for (kventry h=(kventry)request.headers.first(); h!=null; h=(kventry)h.next()) {
			// Every request header becomes a variable, so "User-Agent" gives HTTP_USER_AGENT.
			env.addElement("HTTP_"+h.key.toUpperCase().replace('-','_')+"="+h.value);
		}
		String[] e=new String[env.size()];
		env.copyInto(e);

		// The program runs with its own folder as working directory.
		Process pr=Runtime.getRuntime().exec(cmd,e,f.getAbsoluteFile().getParentFile());
		// The feeder thread gets the request body and runs while this thread reads the program's
		// output.
		new feeder(pr,requestBody,request.bodyLength).start();
		InputStream out=new BufferedInputStream(pr.getInputStream());
		String line;
		while ((line=readLine(out))!=null && line.length()>0) {
			int c=line.indexOf(':');
			if (c!=-1) {
				String n=line.substring(0,c).trim();
				String v=line.substring(c+1).trim();
				if (n.equalsIgnoreCase("Status")) {
					int sp=v.indexOf(' ');
					// "Status: 404 Not Found" gives 404. A status that is not a number throws, and
					// process then answers 500 if no headers went out.
					response.setStatus(Integer.parseInt(sp==-1 ? v : v.substring(0,sp)));
				}
				else {
					// A Location without an earlier Status becomes a 302. A Status line after it
					// still overrides that.
					if (n.equalsIgnoreCase("Location") && response.status==200) {
						response.setStatus(302);
					}
					response.setHeader(n,v);
				}
			}
		}
		// The rest of the program's output, after the blank line, is the body.
		response.setrepis(out);
	}

	/**
	 * Serves a file or a directory's default file, or lists the directory. Honours
	 * If-Modified-Since and one byte range, and passes the file through the alias's or its
	 * file type's filters.
	 */
	void serveFile(Alias a)
	throws ServletException,IOException
	{
		String p=request.requestPath;
		String file;
		if (a.path.endsWith("/")) {
			// For a folder alias, a request shorter than the key, such as "/docs" for key
			// "/docs/", is redirected to the name with '/'.
			if (p.length()<a.key.length()) {
				toDirectory();
				return;
			}
			file=a.path+p.substring(a.key.length());
		}
		else if (p.length()>a.key.length()) {
			error(404,"Not found");
			return;
		}
		else {
			file=a.path;
		}
		CacheEntry ce=(CacheEntry)console.cache.get(file);
		if (!ce.exists) {
			error(404,"Not found");
			return;
		}
		if (!ce.regularFile) {
			// A directory named without '/' is redirected, so relative links in its page resolve
			// against it.
			if (!file.endsWith("/")) {
				toDirectory();
				return;
			}
			CacheEntry d=(CacheEntry)console.cache.get(file+a.defaultFile);
			if (d.exists && d.regularFile) {
				ce=d;
				file=file+a.defaultFile;
			}
			else if (a.allowDirList) {
				listDirectory(file);
				return;
			}
			else {
				error(404,"Not found");
				return;
			}
		}

		String mime=server.getMimeType(file);
		long ims=request.getDateHeader("If-Modified-Since");
		// Compared in whole seconds, since HTTP dates carry no milliseconds. A file modified at
		// 1500 ms against a date of 1000 ms counts as not modified.
		if (ims!=-1 && ce.lastModified/1000<=ims/1000) {
			response.setStatus(304);
			response.setContentLength(0);
			return;
		}
		filterlist fl=filters(a,file);
		if (fl!=null && fl.first()!=null) {
			filter(a,fl,ce,mime);
			return;
		}
		if (mime!=null) {
			response.setContentType(mime);
		}
		response.setDateHeader("Last-Modified",ce.lastModified);
		response.setrepis(request.getHeader("Range"),ce);
	}

	/**
	 * Redirects a directory named without its '/' to the name with it.
	 */
	void toDirectory()
	throws IOException
	{
		response.sendRedirect(request.requestURI+"/"+(request.queryString==null ? "" : "?"+request.queryString));
	}

	void listDirectory(String dir)
	{
		// list gives null for a folder that cannot be read, which then lists as empty.
		String[] names=new File(dir).list();
		if (names==null) {
			names=new String[0];
		}
		Arrays.sort(names,console.nameComparator);
		String title=escape(request.requestPath);
		StringBuffer b=new StringBuffer();
		b.append("<html><head><title>"+title+"</title></head><body>\r\n");
		b.append("<h2>"+title+"</h2>\r\n");
		b.append(html.rlink("..","../")+"<br>\r\n");
		for (int i=0; i<names.length; i++) {
			String icon;
			String link=names[i];
			// serveFile calls this only with names ending in '/', so dir plus the name is the
			// entry.
			if (new File(dir+names[i]).isDirectory()) {
				icon=dirIcon;
				link+="/";
			}
			else {
				Filetype ft=(Filetype)console.filetypes.get(CacheEntry.extension(names[i]));
				icon=(ft==null ? defaultIcon : ft.icon);
			}
			b.append(html.rimage(icon,20,20,0)+" "+html.rlink(escape(names[i]),link)+"<br>\r\n");
		}
		b.append("</body></html>\r\n");
		page(b.toString());
	}

	static String escape(String s)
	{
		// & is replaced first, so the entities added after it are not escaped again.
		return (s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"));
	}

	/**
	 * The filters of the alias, or else those of the file's type; null if neither has any.
	 */
	filterlist filters(Alias a,String file)
	{
		if (!a.filter.equals("")) {
			if (a.filterList==null) {
				// The list is built on first use and kept on the alias or file type.
				a.filterList=new filterlist(a.filter);
			}
			return (a.filterList);
		}
		Filetype ft=(Filetype)console.filetypes.get(CacheEntry.extension(file));
		if (ft!=null && !ft.filter.equals("")) {
			if (ft.compiledFilter==null) {
				ft.compiledFilter=new filterlist(ft.filter);
			}
			return (ft.compiledFilter);
		}
		return (null);
	}

	/**
	 * Passes the file through each filter servlet: a bufrep holds each stage's output and a
	 * bufreq gives it to the next stage as its body. The last stage writes the response.
	 */
	void filter(Alias a,filterlist fl,CacheEntry ce,String mime)
	throws ServletException,IOException
	{
		bufrep b=new bufrep(response);
		if (mime!=null) {
			b.setContentType(mime);
			response.setContentType(mime);
		}
		// The first stage reads the file itself.
		b.setrepis(null,ce);
		for (klentry f=fl.first(); f!=null; f=f.next()) {
			ServletInstance si=filterServlet(a,f.key);
			if (si==null) {
				response.init();
				error(500,"The filter "+f.key+" could not be loaded.");
				return;
			}
			bufreq q=new bufreq(request,b);
			// Only the last stage writes the real response. Earlier ones write to a buffer, and
			// the flush puts writer output into it before the next stage reads it.
			if (f.next()==null) {
				si.service(q,response);
			}
			else {
				bufrep n=new bufrep(response);
				si.service(q,n);
				if (n.writer!=null) {
					n.writer.flush();
				}
				b=n;
			}
		}
	}

	/**
	 * A filter is a servlet alias, or else a class name after the last '/'.
	 */
	ServletInstance filterServlet(Alias a,String f)
	throws ServletException
	{
		Alias fa=server.findAlias(f);
		if (fa!=null && fa.type==Alias.RUNSERVLET) {
			String[] s=split(fa,f);
			return (s==null ? null : console.servlets.getServlet(fa.key,s[0],fa));
		}
		// A filter that is not a servlet alias is loaded by the part after its last '/',
		// "/f/Upper" as "Upper", under the serving alias.
		return (console.servlets.getServlet(a.key,f.substring(f.lastIndexOf('/')+1),a));
	}

	/**
	 * Sends an error: the page if it exists, otherwise a page holding msg.
	 */
	void errorPage(CacheEntry page,int status,String msg)
	{
		response.msg=msg;
		if (page!=null && page.exists && page.regularFile) {
			response.setContentType("text/html");
			response.setrepis(null,page);
		}
		// The built-in page is used only when the error page set no stream.
		if (response.is==null) {
			page("<html><body>"+msg+"</body></html>\r\n");
		}
		response.setStatus(status);
	}

	void error(int status,String msg)
	{
		errorPage((CacheEntry)console.cache.get(console.errorPageKey),status,msg);
	}

	/**
	 * Makes text the HTML body of the response.
	 */
	void page(String text)
	{
		response.setContentType("text/html");
		response.explicitBody=text;
		response.setContentLength(text.length());
	}

	/**
	 * Finishes the response: headers, then any body still to send.
	 */
	void send()
	throws IOException
	{
		if (response.writer!=null) {
			response.writer.flush();
		}
		if (!response.headersSent) {
			response.sendHeaders();
		}
		// A HEAD response gets the headers only, but the stream is still closed.
		boolean body=!request.method.equals("HEAD");
		if (response.explicitBody!=null && body) {
			output.write(response.explicitBody);
		}
		if (response.is!=null) {
			try {
				if (body) {
					byte[] b=new byte[4096];
					int n;
					// An unknown length (-1) copies to the end of the stream.
					long left=(response.contentLength<0 ? Long.MAX_VALUE : response.contentLength);	//	a range ends before the file
					while (left>0 && (n=response.is.read(b,0,(int)Math.min(b.length,left)))>0) {
						output.write(b,0,n);
						left-=n;
					}
				}
			}
			finally {
				response.is.close();
				response.is=null;
			}
		}
		output.flush();
	}

	/**
	 * One line up to LF, without CR; null at the end of the input.
	 */
	static String readLine(InputStream in)
	throws IOException
	{
		// Each byte becomes one char, and CR is dropped wherever it appears. A last line without
		// LF is still returned. Null comes only when no byte is left.
		int c=in.read();
		if (c==-1) {
			return (null);
		}
		StringBuffer sb=new StringBuffer();
		while (c!=-1 && c!='\n') {
			if (c!='\r') {
				sb.append((char)c);
			}
			c=in.read();
		}
		return (sb.toString());
	}

	/**
	 * The charset parameter of a content type, or null.
	 */
	static String charsetOf(String contentType)
	{
		if (contentType==null) {
			return (null);
		}
		int i=contentType.toLowerCase().indexOf("charset=");
		if (i==-1) {
			return (null);
		}
		// 8 is the length of "charset=". "text/html; charset="utf-8"; x" gives utf-8. The name is
		// found in any case, while the value keeps its own.
		String c=contentType.substring(i+8);
		int e=c.indexOf(';');
		if (e!=-1) {
			c=c.substring(0,e);
		}
		c=c.trim();
		if (c.length()>1 && c.startsWith("\"") && c.endsWith("\"")) {
			c=c.substring(1,c.length()-1);
		}
		return (c);
	}

	//	RequestDispatcher

	public void forward(ServletRequest rq,ServletResponse rs)
	throws ServletException,IOException
	{
		dispatch(rq,rs);
	}

	public void include(ServletRequest rq,ServletResponse rs)
	throws ServletException,IOException
	{
		String ct=((rep)rs).ct;	//	an included servlet cannot change the page's type
		dispatch(rq,rs);
		if (ct!=null) {
			((rep)rs).applyContentType(ct);
		}
	}

	/**
	 * Runs the servlet at path with a fwdreq that has the path's URI, query string, servlet
	 * path and path info.
	 */
	void dispatch(ServletRequest rq,ServletResponse rs)
	throws ServletException,IOException
	{
		// The fwdreq takes the dispatcher path's URI and query string. A path with no servlet
		// alias throws ServletException instead of sending an error page.
		fwdreq f=new fwdreq((req)rq);
		String p=path;
		int q=p.indexOf('?');
		if (q!=-1) {
			f.queryString=p.substring(q+1);
			p=p.substring(0,q);
		}
		f.requestURI=p;
		Alias a=server.findAlias(p);
		String[] s=(a==null || a.type!=Alias.RUNSERVLET ? null : split(a,p));
		if (s==null) {
			throw new ServletException("No servlet at "+p);
		}
		f.servletPath=s[1];
		f.pathInfo=s[2];
		ServletInstance si=console.servlets.getServlet(a.key,s[0],a);
		if (si==null) {
			throw new ServletException("The servlet "+s[0]+" could not be loaded.");
		}
		si.service(f,rs);
	}
}
