/*
 * Holds one request read by a handler and answers the servlet request API from it. readRequest
 * fills the fields after init resets them, while parameters, content type and charset are worked
 * out on first use. Form parsing, getInputStream and getReader all read the same
 * handler.requestBody, so whichever reads first takes the body, and the streamCalled and
 * readerCalled flags keep the form parse away from a body a servlet has already taken. getSession
 * creates sessions through console.sessions and sends their key in a cookie on handler.response.
 */
package vq.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import vq.utils.klentry;
import vq.utils.kllist;
import vq.utils.koentry;
import vq.utils.kolist;
import vq.utils.kventry;
import vq.utils.kvlist;
import vq.utils.kvvnode;
import vq.utils.utils;

/**
 * The request a handler read from its connection. bufreq and fwdreq wrap one of these and answer
 * most calls from it.
 */
class req implements HttpServletRequest
{
	//	Protocol levels (protocolLevel)

	static final int HTTP_09=9;	//	HTTP/0.9: no headers
	/**
	 * protocolLevel is major*10+minor, so HTTP/1.1 gives 11, and readRequest tests
	 * protocolLevel>HTTP_10 to find HTTP/1.1 and later.
	 */
	static final int HTTP_10=10;	//	HTTP/1.0

	handler handler;	//	the connection
	HttpServer server;	//	the server the request came to
	String method;
	String protocol;
	int protocolLevel;	//	protocol level: HTTP_09, HTTP_10, or 11 for HTTP/1.1
	kvlist headers;
	String requestURI;	//	request URI, without the query string
	String queryString;	//	query string, null = none
	String requestPath;	//	the request URI decoded
	String servletPath;	//	servlet path
	String pathInfo;	//	path info, "" = none
	/**
	 * Stays 0 when Content-Length is missing or not a number; contentLength then stays -1.
	 */
	int bodyLength;	//	length of the body the client sends
	session session;
	String sessionId;	//	the session key the client sent
	boolean sessionIdFromCookie;
	User user;	//	the user an ACL let in; set, the response is not cached
	kllist parameters;	//	kvvnode per name; null = not parsed yet
	kolist attributes;

	boolean readerCalled;
	boolean streamCalled;
	boolean headersParsed;
	int contentLength;	//	-1 = unknown
	String contentType;
	String encoding;
	BufferedReader reader;

	/**
	 * Resets the request state.
	 */
	void init()
	{
		// The handler makes a new req for each request and calls this first, so handler and server
		// stay null only until serve sets them right after.
		handler=null;
		server=null;
		method="GET";
		protocol="";
		protocolLevel=HTTP_10;
		headers=new kvlist();
		requestURI="";
		queryString=null;
		requestPath="";
		servletPath="";
		pathInfo="";
		bodyLength=0;
		session=null;
		sessionId=null;
		sessionIdFromCookie=false;
		user=null;
		parameters=null;
		attributes=new kolist();
		readerCalled=false;
		streamCalled=false;
		headersParsed=false;
		contentLength=-1;
		contentType=null;
		encoding=null;
		reader=null;
	}

	/**
	 * Parses the query string and, for a posted form, the body.
	 */
	void parseQueryString()
	{
		// Made before any parsing so addParameters has a list to add to; a non-null list also
		// keeps the getParameter methods from parsing again.
		parameters=new kllist();
		addParameters(queryString);
		String ct=getContentType();
		// The body is read only for a form POST that no servlet has taken as a stream or reader,
		// since all three read the same requestBody.
		if (	"POST".equals(method)		&&
				ct!=null					&&
				ct.toLowerCase().startsWith("application/x-www-form-urlencoded")	&&
				!streamCalled				&&
				!readerCalled				&&
				contentLength>0) {
			try {
				// The loop stops early at the end of the stream, and n counts the bytes actually
				// read: a Content-Length of 10 with 6 bytes sent yields a 6-byte string. An
				// IOException drops the body's pairs but keeps those of the query string.
				byte[] b=new byte[contentLength];
				int n=0;
				int r;
				while (n<b.length && (r=handler.requestBody.read(b,n,b.length-n))>0) {
					n+=r;
				}
				// ISO-8859-1 turns each byte into one char, so the percent escapes reach qsDecode
				// unchanged.
				addParameters(new String(b,0,n,"ISO-8859-1"));
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * Adds the name=value pairs of s, separated by '&'.
	 */
	void addParameters(String s)
	{
		// For "a=1&&b&a=2" the empty piece is skipped, b gets the value "" and a gets "1" then
		// "2"; a null s adds nothing.
		int i=0;
		while (s!=null && i<s.length()) {
			int e=s.indexOf('&',i);
			if (e==-1) {
				e=s.length();
			}
			String p=s.substring(i,e);
			i=e+1;
			if (p.length()==0) {
				continue;
			}
			int q=p.indexOf('=');
			String k=utils.qsDecode(q==-1 ? p : p.substring(0,q));
			String v=(q==-1 ? "" : utils.qsDecode(p.substring(q+1)));
			// A repeated name adds to the same node, so the values keep the order they were sent
			// in.
			kvvnode n=(kvvnode)parameters.get(k);
			if (n==null) {
				n=new kvvnode(k);
				parameters.add(n);
			}
			n.values.addData(v);
		}
	}

	void parseContentType()
	{
		contentType=getHeader("Content-Type");
		// "text/html; charset=\"utf-8\"" gives utf-8; with no charset parameter encoding stays
		// null.
		encoding=(contentType==null ? null : handler.charsetOf(contentType));
		headersParsed=true;
	}

	//	ServletRequest

	public Object getAttribute(String name)
	{
		koentry e=(koentry)attributes.get(name);
		return (e==null ? null : e.object);
	}

	public Enumeration getAttributeNames()
	{
		return (attributes.enumKeys());
	}

	public void setAttribute(String name,Object o)
	{
		koentry e=(koentry)attributes.get(name);
		// A null value removes the attribute, which is how removeAttribute works.
		if (o==null) {
			if (e!=null) {
				attributes.remove(e);
			}
		}
		else if (e==null) {
			attributes.addData(name,o);
		}
		else {
			e.object=o;
		}
	}

	public void removeAttribute(String name)
	{
		setAttribute(name,null);
	}

	public String getCharacterEncoding()
	{
		if (!headersParsed) {
			parseContentType();
		}
		return (encoding);
	}

	public int getContentLength()
	{
		return (contentLength);
	}

	public String getContentType()
	{
		if (!headersParsed) {
			parseContentType();
		}
		return (contentType);
	}

	public ServletInputStream getInputStream()
	throws IOException
	{
		// The stream and the reader exclude each other because both read the one requestBody.
		if (readerCalled) {
			throw new IllegalStateException("Attempt to getInputStream() after getReader().");
		}
		streamCalled=true;
		return (handler.requestBody);
	}

	public BufferedReader getReader()
	throws IOException
	{
		if (streamCalled) {
			throw new IllegalStateException("Attempt to getReader() after getInputStream().");
		}
		readerCalled=true;
		if (reader==null) {
			String enc=getCharacterEncoding();
			// Without a charset in the Content-Type the body is read as ISO-8859-1.
			reader=new BufferedReader(new InputStreamReader(handler.requestBody,enc==null ? "ISO-8859-1" : enc));
		}
		return (reader);
	}

	public Locale getLocale()
	{
		String l=getHeader("Accept-Language");
		if (l==null) {
			return (Locale.getDefault());
		}
		// Only the first language is used: "en-US,fr;q=0.5" becomes "en-US" and then
		// Locale("en","US").
		int i=l.indexOf(',');
		if (i!=-1) {
			l=l.substring(0,i);
		}
		i=l.indexOf(';');
		if (i!=-1) {
			l=l.substring(0,i);
		}
		l=l.trim();
		i=l.indexOf('-');
		return (i==-1 ? new Locale(l,"") : new Locale(l.substring(0,i),l.substring(i+1)));
	}

	public Enumeration getLocales()
	{
		Vector v=new Vector();
		// Holds only the single locale getLocale picks.
		v.addElement(getLocale());
		return (v.elements());
	}

	public String getParameter(String name)
	{
		if (parameters==null) {
			parseQueryString();
		}
		kvvnode n=(kvvnode)parameters.get(name);
		if (n==null || n.values.first()==null) {
			return (null);
		}
		return (n.values.first().key);
	}

	public Enumeration getParameterNames()
	{
		if (parameters==null) {
			parseQueryString();
		}
		return (parameters.enumKeys());
	}

	public String[] getParameterValues(String name)
	{
		if (parameters==null) {
			parseQueryString();
		}
		kvvnode n=(kvvnode)parameters.get(name);
		if (n==null || n.values.count()==0) {
			return (null);
		}
		String[] v=new String[n.values.count()];
		int i=0;
		for (klentry e=n.values.first(); e!=null; e=e.next()) {
			v[i++]=e.key;
		}
		return (v);
	}

	public String getProtocol()
	{
		return (protocol);
	}

	public String getRealPath(String path)
	{
		return (handler.server.getRealPath(path));
	}

	public String getRemoteAddr()
	{
		return (handler.socket.getInetAddress().getHostAddress());
	}

	public String getRemoteHost()
	{
		return (handler.socket.getInetAddress().getHostName());
	}

	/**
	 * A path without a leading '/' is taken relative to the request URI.
	 */
	public RequestDispatcher getRequestDispatcher(String path)
	{
		// Null for a request no handler set up, since init leaves server null.
		if (server==null) {
			return (null);
		}
		if (!path.startsWith("/")) {
			String u=getRequestURI();
			// Relative to the folder of the URI: "/a/b/c" with "d" gives "/a/b/d".
			path=u.substring(0,u.lastIndexOf('/')+1)+path;
		}
		return (server.getRequestDispatcher(path));
	}

	public String getScheme()
	{
		return ("http");
	}

	/**
	 * The host the client asked for, without the port.
	 */
	public String getServerName()
	{
		String h=getHeader("Host");
		if (h==null) {
			return (console.domain);
		}
		int i=h.indexOf(':');
		// "host:8080" gives "host"; the port comes from getServerPort instead.
		return (i==-1 ? h : h.substring(0,i));
	}

	public int getServerPort()
	{
		return (handler.server.port);
	}

	public boolean isSecure()
	{
		return (false);
	}

	//	HttpServletRequest

	public String getAuthType()
	{
		return (null);
	}

	public String getContextPath()
	{
		return ("");
	}

	/**
	 * The cookies of the Cookie header; names a Cookie cannot take are skipped.
	 */
	public Cookie[] getCookies()
	{
		String h=getHeader("Cookie");
		Vector v=new Vector();
		if (h!=null) {
			// Splits on ';' with no handling of quotes; a part without '=' is dropped.
			String[] parts=h.split(";");
			for (int i=0; i<parts.length; i++) {
				int e=parts[i].indexOf('=');
				if (e!=-1) {
					try {
						v.addElement(new Cookie(parts[i].substring(0,e).trim(),parts[i].substring(e+1).trim()));
					}
					catch (IllegalArgumentException x) {
					}
				}
			}
		}
		Cookie[] c=new Cookie[v.size()];
		v.copyInto(c);
		return (c);
	}

	public long getDateHeader(String name)
	{
		String h=getHeader(name);
		if (h==null) {
			return (-1);
		}
		try {
			// Date.parse gives milliseconds since the epoch; a date it cannot read gives -1, the
			// same as a missing header.
			return (Date.parse(h));
		}
		catch (IllegalArgumentException e) {
			return (-1);
		}
	}

	/**
	 * Header names match whatever their case.
	 */
	public String getHeader(String name)
	{
		// The first header with the name wins, so a repeated header shows only its first value
		// here and in getHeaders.
		for (kventry e=(kventry)headers.first(); e!=null; e=(kventry)e.next()) {
			if (e.key.equalsIgnoreCase(name)) {
				return (e.value);
			}
		}
		return (null);
	}

	public Enumeration getHeaderNames()
	{
		return (headers.enumKeys());
	}

	public Enumeration getHeaders(String name)
	{
		Vector v=new Vector();
		String h=getHeader(name);
		if (h!=null) {
			v.addElement(h);
		}
		return (v.elements());
	}

	public int getIntHeader(String name)
	{
		String h=getHeader(name);
		// A value that is not a number throws NumberFormatException.
		return (h==null ? -1 : Integer.parseInt(h.trim()));
	}

	public String getMethod()
	{
		return (method);
	}

	public String getPathInfo()
	{
		// The path info is stored as "" when there is none, and the API reports that as null.
		return (pathInfo.equals("") ? null : pathInfo);
	}

	public String getPathTranslated()
	{
		return (pathInfo.equals("") ? null : getRealPath(pathInfo));
	}

	public String getQueryString()
	{
		return (queryString);
	}

	public String getRemoteUser()
	{
		return (user==null ? null : user.id);
	}

	public String getRequestURI()
	{
		return (requestURI);
	}

	public String getRequestedSessionId()
	{
		return (sessionId);
	}

	public String getServletPath()
	{
		return (servletPath);
	}

	public HttpSession getSession()
	{
		return (getSession(true));
	}

	/**
	 * A new session is sent to the client in the cookie vqsessionid.
	 */
	public HttpSession getSession(boolean create)
	{
		// An invalidated session is dropped so that create can make a fresh one.
		if (session!=null && session.invalid) {
			session=null;
		}
		// Without session tracking this returns null even when create is true.
		if (session==null && create && console.sessionTracking) {
			session=console.sessions.createSession();
			session.isNew=true;
			Cookie c=new Cookie("vqsessionid",session.key);
			// Path "/" makes the client send the key with every request to this server, where
			// findSession reads it.
			c.setPath("/");
			handler.response.addCookie(c);
		}
		return (session);
	}

	public Principal getUserPrincipal()
	{
		return (null);
	}

	public boolean isRequestedSessionIdFromCookie()
	{
		return (sessionId!=null && sessionIdFromCookie);
	}

	public boolean isRequestedSessionIdFromURL()
	{
		return (sessionId!=null && !sessionIdFromCookie);
	}

	public boolean isRequestedSessionIdFromUrl()
	{
		return (isRequestedSessionIdFromURL());
	}

	public boolean isRequestedSessionIdValid()
	{
		// Valid only when the session found matches the key the client sent and has not been
		// invalidated.
		return (session!=null && !session.invalid && session.key.equals(sessionId));
	}

	public boolean isUserInRole(String role)
	{
		return (false);
	}
}
