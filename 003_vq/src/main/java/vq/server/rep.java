package vq.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import vq.utils.kventry;
import vq.utils.kvlist;
import vq.utils.vqos;

/**
 * Headers are collected in a kvlist and written only by sendHeaders. The body goes through either
 * getOutputStream or getWriter, never both.
 */
class rep implements HttpServletResponse {
	handler rh;  // My parent
	boolean outputStreamUsed;  // getOutputStream()?
	ServletOutputStream outputStream;
	boolean writerUsed;  // getWriter()?
	PrintWriter writer;  // my writer
	String explicitBody;
	boolean headersSent;  // sendHeaders() called?
	long contentLength;  // -1=unknown

	InputStream is;  // stream to send for the body, if any
	String ct;  // content-type
	String characterEncoding;
	boolean characterEncodingSet;
	int status;
	String reasonPhrase;

	kvlist headers;
	String msg;  // error msg
	int startTime;


	/**
	 * Content-Type and Content-Length are kept in fields rather than the header list. A
	 * Content-Length that is not an integer is ignored.
	 */
	public void setHeader(String key, String value) {
		if(key.toLowerCase().equals("content-type")) {
			setContentType(value);
		} else if(key.toLowerCase().equals("content-length")) {
			try {
				setContentLength(Integer.parseInt(value));
			} catch(Exception e) {
			} // try
		} else {
			headers.setValue(key, value);
		} // if
	} // setHeader


	public void setContentType(String s) {
		applyContentType(s);
	} // setContentType


	/**
	 * Drops Set-Cookie headers whose value contains vqsessionid= or accesscode= anywhere in it.
	 */
	void removeSessionCookies() {
		kventry keyval = (kventry)headers.first();
		kventry next;

		while(keyval != null) {
			// Next is taken before the current entry may be removed, so the walk carries on past a
			// removal.
			next = (kventry)keyval.next();
			if(keyval.key.toLowerCase().equals("set-cookie")
				&& ( keyval.value.indexOf("vqsessionid=") != -1
				|| keyval.value.indexOf("accesscode=") != -1 ) ) {
					// remove
					headers.remove(keyval);
			} // if
			keyval = next;
		} // while
	} // removeSessionCookies


	void applyContentType(String ct) {
		this.ct = ct;

		// write it straight to headers
		headers.setValue("Content-type", ct);

		characterEncoding = handler.charsetOf(ct);

		// Falls back to ISO-8859-1 when handler.charsetOf finds no encoding in the content type.
		if(characterEncoding == null) characterEncoding = "ISO-8859-1";

		characterEncodingSet = true;
	} // applyContentType


	public boolean containsHeader (String key) {
		if(headers.get(key)!=null) return true;
		else return false;
	} // containsHeader


	public ServletOutputStream getOutputStream() throws IOException {
		// getOutputStream and getWriter exclude each other, per the servlet contract.
		if(writerUsed) throw new IllegalStateException("Attempt to getOutputStream() after getWriter().");
		outputStreamUsed=true;
		return servletOutput();
	} // getOutputStream


	/**
	 * Reports ISO-8859-1 until a content type has been applied.
	 */
	public String getCharacterEncoding() {
		if(characterEncodingSet) return characterEncoding;

		return "ISO-8859-1";
	} // getCharacterEncoding


	public void setDateHeader(String name, long datestamp) {
		headers.setValue(name, new Date(datestamp).toGMTString());
	} // setDateHeader


	public void setIntHeader(String key, int i) {
		if(key.toLowerCase().equals("content-length")) {
			setContentLength(i);
		} else {
			headers.setValue(key, Integer.toString(i));
		} // if
	} // setIntHeader


	public void setContentLength(int len) {
		contentLength=len;
	} // setContentLength


	public String encodeUrl(String url) {
		return encodeURL(url);
	} // encodeUrl


	public String encodeURL(String url) {
		// if session cookies aren't being used, embed the session key in the url
		if(rh.request.session != null
			&& (rh.request.session.isNew
			|| rh.request.isRequestedSessionIdFromUrl()
			|| !rh.request.isRequestedSessionIdFromCookie()) ) {
				// The key is wrapped in "++" markers, e.g. "/a.html" with key k becomes
				// "/a.html++k++".
				url += "++"+rh.request.session.key+"++";
		} // if
		return url;
	} // encodeURL


	public String encodeRedirectUrl(String url) {
		return encodeRedirectURL(url);
	} // encodeRedirectUrl


	public String encodeRedirectURL(String url) {
		return encodeUrl(url);
	} // encodeRedirectURL


	public PrintWriter getWriter() throws IOException{
		if(outputStreamUsed) throw new IllegalStateException("Attempt to getWriter() after getOutputStream().");
		writerUsed=true;

		// The writer is built once, so its encoding is whatever characterEncoding held at the
		// first call.
		if(writer==null) {
			if(characterEncoding==null) characterEncoding="ISO-8859-1";
			writer=new PrintWriter(new OutputStreamWriter(servletOutput(), characterEncoding));
		}
		return writer;
	} // getWriter


	/**
	 * Releases every reference this response holds; the header list is killed before it is
	 * dropped.
	 */
	void kill() {
		rh=null;
		outputStream=null;
		writer=null;
		explicitBody=null;
		is=null;
		ct=null;
		characterEncoding=null;
		reasonPhrase=null;
		if(headers != null) headers.kill();
		headers=null;
		msg=null;
	} // kill


	public void addCookie(Cookie cookie) {
		// secure cookies are not sent
		if(!cookie.getSecure()) {
			// first comes the key=value pair
			String cookieStr = cookie.getName() + '=' + cookie.getValue();

			// the following are optional
			String domain=cookie.getDomain();
			if(domain!=null && !domain.equals("")) {
				cookieStr += "; domain="+domain;
			}
			String path=cookie.getPath();
			if(path!=null && !path.equals("")) {
				cookieStr += "; path="+path;
			}

			// max-age is in seconds, expires is an absolute date
			int maxAge = cookie.getMaxAge();
			// A maxAge of 0 gives an expiry of now; a negative one adds no expires, leaving a
			// session cookie.
			if(maxAge >= 0) {
				// The long cast keeps maxAge*1000 from overflowing int; e.g. 3600 gives an expiry
				// one hour ahead.
				cookieStr += "; expires="
					+console.cookieDateFormat.format(
						new Date(System.currentTimeMillis() + (long)maxAge * 1000L)
						);
			}
			headers.addData("Set-Cookie", cookieStr);
		} // if
	} // addCookie


	/**
	 * Fields keep Java defaults, so headers is null until init runs.
	 */
	rep() {
		// deliberately not calling init()
	} // constructor


	rep(handler rh) {
		this.rh=rh;
		init();
	} // constructor


	void init() {
		headersSent=false;
		contentLength=-1;
		is=null;
		characterEncodingSet=false;
		status=200;
		reasonPhrase="OK";
		headers=new kvlist();
		characterEncoding="ISO-8859-1";
		msg="";
		startTime=console.uptime;
		outputStreamUsed=false;
		outputStream=null;
		writerUsed=false;
		writer=null;
	} // init


	/**
	 * Goes through sendError, which writes an HTML body holding message, which then replaces the reason
	 * phrase that setStatus(int) chose. Any failure writing the body is ignored.
	 */
	public void setStatus(int code, String message) {
		try {
			sendError(code, message);
		} catch(Exception e) {
		} // try
		reasonPhrase=message;
	} // setStatus

	public void setStatus(int code) {
		status=code;
		switch(code) {
			case 200:
				reasonPhrase="Ok";
				break;
			case 201:
				reasonPhrase="Created";
				break;
			case 202:
				reasonPhrase="Accepted";
				break;
			case 204:
				reasonPhrase="No content";
				break;
			case 301:
				reasonPhrase="Moved permanently";
				break;
			case 302:
				reasonPhrase="Moved temporarily";
				break;
			case 304:
				reasonPhrase="Not modified";
				break;
			case 400:
				reasonPhrase="Bad request";
				break;
			case 401:
				reasonPhrase="Unauthorised";
				break;
			case 403:
				reasonPhrase="Forbidden";
				break;
			case 404:
				reasonPhrase="Not found";
				break;
			case 500:
				reasonPhrase="Internal server error";
				break;
			case 501:
				reasonPhrase="Not implemented";
				break;
			case 502:
				reasonPhrase="Bad gateway";
				break;
			case 503:
				reasonPhrase="Service unavailable";
				break;
			// Unlisted codes get this fixed phrase, while status still holds the code.
			default:
				reasonPhrase = "Udefined Error Code";
				break;
		} // switch
	} // setStatus


	public void sendRedirect(String url) throws IOException {
		setStatus(302);
		// Content-Length: 0 is sent, so the connection need not close after a bodyless redirect.
		contentLength=0;
		headers.setValue("Location", url);
	} // sendRedirect


	public void setrepis(InputStream is) {
		this.is=is;
	} // setrepis


	/**
	 * Serves ce whole, or one byte range of it when range names one. E.g. "bytes=100-199" with ce.size
	 * of 1000 gives status 206, 100 bytes and Content-Range "100-199/1000".
	 */
	public void setrepis(String range, CacheEntry ce) {
		// - for single-range requests only -

		if(range==null) {
			try {
				is=ce.getInputStream();
				setStatus(200);
				setContentLength((int)ce.size);
			} catch(Exception e) {
				is=null;
				setStatus(500);
				msg="setrepis: tce.getInputStream(): "+e;
			} // try
			return;
		} // if null

		int n = range.toLowerCase().indexOf("bytes=");
		int len = range.length();
		// skip past "bytes="
		if(n == -1) n = 0;
		else n += "bytes=".length();

		StringBuffer sb = new StringBuffer();
		while(n<len && range.charAt(n)!='-') {
			sb.append(range.charAt(n));
			n++;
		} // while
		int b;
		String bs = sb.toString();
		// An unparseable start becomes 0. A missing one also gives 0 here; it marks a suffix range,
		// which is set below once the end is read.
		if(bs.length() == 0) {
			b=0;
		} else {
			try {
				b = Integer.parseInt(bs);
			} catch(Exception e) {
				b=0;
			} // try
		} // if

		n++;
		sb = new StringBuffer();
		// Only the first range is read; anything after a comma is ignored.
		while(n<len && range.charAt(n)!=',') {
			sb.append(range.charAt(n));
			n++;
		} // while
		int e;
		String es = sb.toString();
		if(es.length() == 0) { // open-ended range
			e = (int)ce.size - 1;
		} else { 	
			try {
				e = Integer.parseInt(es);
			} catch(Exception exp) {
				e=0;
			} // try
			if(bs.length() == 0) { // suffix range: the last e bytes, e.g. "-4" of 15 bytes is 11-14
				b = Math.max((int)ce.size - e, 0);
				e = (int)ce.size - 1;
			} // if
		} // if

		// A range failing this test gets the whole body with 200. That includes a start after
		// the end, and an end of ce.size or more.
		if(b<=e && e<ce.size) {
			try {
				is=ce.getInputStream();
				is.skip(b);
				setStatus(206);
				setContentLength(e-b+1);  // eg 0-1 means 2 bytes
				setHeader("Content-Range", String.valueOf(b)
					+ '-'
					+ String.valueOf(e)
					+ '/'
					+ String.valueOf(ce.size));
			} catch(Exception exp) {
				setStatus(500);
				msg="rep.setrepis: skipping: "+exp;
			} // try
		} else {
			// send entire file from beginning
			try {
				is=ce.getInputStream();
				setStatus(200);
				setContentLength((int)ce.size);
			} catch(Exception exp) {
				is=null;
				setStatus(500);
				msg="setrepis: tce.getInputStream(): "+exp;
			} // try
		} // if
	} // setrepis


	/**
	 * Writes the status line and headers once, and only when rh.request.protocolLevel exceeds req.HTTP_09. headersSent is
	 * set first, so it stays true even if writing fails.
	 */
	void sendHeaders() {
		try{
		headersSent=true;

		if(rh.request.protocolLevel > req.HTTP_09) {
			// The status line always says HTTP/1.0.
			rh.output.writeln("HTTP/1.0 "+status+" "+reasonPhrase);

			// server
			headers.setValue("Server", rh.server.getServerInfo()+" The world's most friendly web server");

			// timestamp
			headers.setValue("Date", console.httpDate());

			if(contentLength==-1) {
				// length unknown, so the connection is closed after the body
				rh.closeConnection=true;
			} else {
				headers.setValue("Content-Length", String.valueOf(contentLength));
			} // if

			if(rh.request.user != null) {
				headers.setValue("Pragma", "No-cache");
				headers.setValue("Expires", console.httpDate());
			} // if

			if(!rh.closeConnection) {
				headers.setValue("Connection", "Keep-Alive");
				// drain any unread request body
				if(rh.request.bodyLength > 0) {
					while(rh.requestBody.count < rh.requestBody.length)
						rh.requestBody.read();
				} // if
			} else if(rh.request.protocolLevel == req.HTTP_10) {
				headers.setValue("Connection", "close");
			} // if

			kventry nd = (kventry)headers.first();
			while(nd != null) {
				rh.output.writeln(nd.key+": "+nd.value);
				nd = (kventry)nd.next();
			} // while

			// A blank line ends the header block, and the flush sends the headers before any body.
			rh.output.writeln();

			rh.output.flush();
		} // if
		}catch(Throwable thrown){
			// Any Throwable, checked or not, leaves unchanged and undeclared.
			throw rethrow(thrown);
		}
	} // sendHeaders


	ServletOutputStream servletOutput() {
		if(outputStream==null) outputStream = new sos(rh);
		return outputStream;
	} // servletOutput


	/**
	 * Status and cookie removal come before the body is opened. The body uses getOutputStream, so
	 * this throws IllegalStateException if getWriter was already used.
	 */
	public void sendError(int errCode, String errMsg) throws IOException {
		setStatus(errCode);

		// drop any cookies set up for session handling
		removeSessionCookies();

		vqos vo = new vqos(getOutputStream());
		vo.writeln("<html>");
		vo.writeln("<body>");
		vo.writeln(errMsg);
		vo.writeln("</body>");
		vo.writeln("</html>");
	} // sendError


	/**
	 * Removes session cookies, then hands the cached entry under console.errorPageKey and the code to rh.errorPage.
	 */
	public void sendError(int errCode) throws IOException {
		removeSessionCookies();
		rh.errorPage((CacheEntry)console.cache.get(console.errorPageKey), errCode, "Servlet-generated errror.");
	} // sendError


	public void addHeader(String key, String value) {
		if(key.toLowerCase().equals("content-type") || key.toLowerCase().equals("content-length")) {
			setHeader(key, value);
		} else {
			headers.addData(key, value);
		} // if
	} // addHeader


	public void addIntHeader(String key, int i) {
		addHeader(key, Integer.toString(i));
	} // addIntHeader


	public void addDateHeader(String name, long datestamp) {
		addHeader(name, new Date(datestamp).toGMTString());
	} // addDateHeader


	/**
	 * Nothing is buffered here: this sends the headers if they are not sent yet.
	 */
	public void flushBuffer() throws IOException {
		if(writer!=null) writer.flush();
		if(rh!=null) {
			if(!headersSent) sendHeaders();
			rh.output.flush();
		} // if
	} // flushBuffer


	public int getBufferSize() {
		return 0;
	} // getBufferSize


	public void setBufferSize(int size) {
		if(headersSent) throw new IllegalStateException("Attempt to setBufferSize() after the headers were sent.");
	} // setBufferSize


	public boolean isCommitted() {
		return headersSent;
	} // isCommitted


	public void reset() {
		if(headersSent) throw new IllegalStateException("Attempt to reset() after the headers were sent.");
		init();
	} // reset


	public Locale getLocale() {
		return Locale.getDefault();
	} // getLocale


	public void setLocale(Locale locale) {
	} // setLocale


	public void setmsg(String msg) {
		this.msg=msg;
	} // setmsg


	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed. The
		// cast is erased, and the original throwable is thrown as is.
		throw (T) thrown;
	} // rethrow


} // rep
