package vq.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import vq.utils.klentry;
import vq.utils.kvvnode;

/**
 * Turns a buffered response into a request body, so output from one stage can be read as input to
 * the next.
 */
class bufreq extends req
{
/* Request that reads its body from a buffered response. */

  public ServletInputStream getInputStream() throws IOException
  { // Returns the request body as a binary stream.
    if (readerCalled)
	    throw new IllegalStateException("Attempt to getInputStream() after getReader().");
    streamCalled = true;
    if (servletInput == null)
      servletInput = new sis( is, contentLength);
    return servletInput;
  }

  public String getScheme()
  { // Returns the name of the scheme used to make this request, for example,
    // "http", "https", or "ftp."
    return delegate.getScheme();
  }

  bufreq( req req, bufrep rep)
  { // Constructor.
    init();
    delegate = req;
    responseBuffer = rep;
    // Priority: written bytes, then a set input stream, then an empty body with length 0.
    if (responseBuffer.buffer != null)
    {
      byte body[] = responseBuffer.buffer.toByteArray();
      is = new ByteArrayInputStream( body);
      // For a 120-byte buffer, contentLength is 120.
      contentLength = body.length;
    }
    else
    if (responseBuffer.is != null)
    {
      is = responseBuffer.is;
      String clength = responseBuffer.headers.getValue( "Content-Length");
      if (clength != null)
      {
        try
        {
          // A missing or unparseable Content-Length gives -1, meaning unknown.
          contentLength = Integer.parseInt( clength);
        }

        catch(Exception ex) {contentLength = -1;}
      }
      else
        contentLength = -1;
    }
    else
    {
      is = new ByteArrayInputStream( new byte[0]);
      contentLength = 0;
    }
  }

  public void setAttribute( String name, Object attribute)
  { // Stores an attribute in the delegate request.
    delegate.setAttribute( name, attribute);
  }

  public boolean isRequestedSessionIdFromUrl()
  { // Deprecated.
	return delegate.isRequestedSessionIdFromUrl();
  }

	public String getPathInfo()
	{ // Returns the optional extra path information.
		return delegate.getPathInfo();
  }

	public String getRealPath( String path)
	{ // Returns a String containing the real path for a given path.
		return delegate.getRealPath( path);
  }

  public int getIntHeader( String name)
  { // Returns the value of the specified request header as an int.
    return delegate.getIntHeader( name);
  }

  public Enumeration getParameterNames()
  { //  Returns an Enumeration of String objects containing the names
    // of the parameters contained in this request. If the request has
    // no parameters, the method returns an empty Enumeration.
    if (parameters == null)
      return delegate.getParameterNames();
    else
      return parameters.enumKeys();
  }

  public String getRemoteHost()
  { // Returns the fully qualified name of the client that sent the request,
    // or the IP address of the client if the name cannot be determined.
    return delegate.getRemoteHost();
  }

  public long getDateHeader( String name)
  { // Returns the value of the specified request header as a long value
    // that represents a Date object.
    return delegate.getDateHeader( name);
  }

  public HttpSession getSession( boolean create)
  { // Returns the current HttpSession associated with this request
    return delegate.getSession( create);
  }

  public HttpSession getSession()
  { // Returns the current session associated with this request, or if
    // the request does not have a session, creates one.
    return delegate.getSession();
  }

  public boolean isRequestedSessionIdValid()
  { // Checks whether the requested session ID is still valid.
    return delegate.isRequestedSessionIdValid();
  }

  public String getContentType()
  { // Returns the MIME type of the body of the request, or null if
    // the type is not known.
    if (!headersParsed)
	    parseContentType();
    return contentType;
  }

  public String getServerName()
  { // Returns the host name of the server to which the request was sent.
    return delegate.getServerName();
  }

  public BufferedReader getReader() throws IOException
  { // Returns a buffered reader that can read character input.
    if (streamCalled)
      throw new IllegalStateException("Attempt to getReader() after getInputStream().");
    if (!headersParsed)
      parseContentType();
    readerCalled = true;
    if (reader == null)
    {
      String enc;

      // With no charset in the content type, text is read as ISO-8859-1.
      if (encoding == null)
        enc = "ISO-8859-1";
      else
        enc = encoding;
      reader = new BufferedReader( new InputStreamReader( is, enc));
    }
    return reader;
  }

  public String getParameter( String name)
  { // Returns the value of a request parameter as a String, or null
    // if the parameter does not exist.
    if (parameters == null)
      return delegate.getParameter( name);
    kvvnode n = (kvvnode) parameters.get( name);
    if (n == null)
      return null;
    // Only the first value is returned; a name with no values gives null.
    klentry e = n.values.first();
    if (e == null)
      return null;
    return e.key;
  }

  public String getProtocol()
  { // Returns the name and version of the protocol the request uses
    // in the form protocol/majorVersion.minorVersion, for example,
    // HTTP/1.1.
    return delegate.getProtocol();
  }

  public Cookie[] getCookies()
  { // Returns an array containing all of the Cookie objects the client
    // sent with this request.
    return delegate.getCookies();
  }

  public String getRequestedSessionId()
  { // Returns the session ID specified by the client.
    return delegate.getRequestedSessionId();
  }

  public String getCharacterEncoding()
  { // Returns the name of the character encoding used in the body
    // of this request.
    if (!headersParsed)
      parseContentType();
    return encoding;
  }

  public int getContentLength()
  { // Returns the length, in bytes, of the request body and made available
    // by the input stream, or -1 if the length is not known.
    return contentLength;
  }

  public String getQueryString()
  { // Returns the query string that is contained in the request URL.
    return delegate.getQueryString();
  }

	public String getServletPath()
  { // Returns the part of this request's URL that calls the servlet.
		return delegate.getServletPath();
  }

  public int getServerPort()
  { // Returns the port number to which the request was sent.
    return delegate.getServerPort();
  }

  public Object getAttribute( String name)
  { // Returns the value of the named attribute as an Object,
    // or null if no attribute of the given name exists.
    return delegate.getAttribute( name);
  }

  public boolean isRequestedSessionIdFromCookie()
  { // Checks whether the requested session ID came in as a cookie.
    return delegate.isRequestedSessionIdFromCookie();
  }

	public String getRequestURI()
	{ // Returns the part of this request's URL from the protocol name up to
    // the query string in the first line of the HTTP request.
	  return delegate.getRequestURI();
  }

	public String getPathTranslated()
	{ // Returns the extra path information translated to a real path.
		return delegate.getPathTranslated();
  }

  public String getMethod()
  { // Returns the name of the HTTP method with which this request was made
    return delegate.getMethod();
  }

  public Enumeration getHeaderNames()
  { // Returns an enumeration of all the header names this request contains.
    return delegate.getHeaderNames();
  }

  public String getRemoteUser()
  { // Returns the login of the user making this request, if the user has
    // been authenticated, or null if the user has not been authenticated.
    return delegate.getRemoteUser();
  }

  public String getHeader( String name)
  { // Returns the value of the specified request header as a String.
    return delegate.getHeader( name);
  }

  public Enumeration getAttributeNames()
  { // Returns an Enumeration containing the names of the attributes
    // available to request.
    return delegate.getAttributeNames();
  }

  public String getRemoteAddr()
  { // Returns the Internet Protocol (IP) address of the client that sent the
    // request.
    return delegate.getRemoteAddr();
	}

  public String getAuthType()
  { // Returns the name of the authentication scheme used to protect the
    // servlet, for example, "BASIC" or "SSL," or null if the servlet was
    // not protected.
    return delegate.getAuthType();
  }

  public String[] getParameterValues( String name)
  { // Returns the values of the parameter with the given name, if any.
    if (parameters == null)
      return delegate.getParameterValues( name);
    kvvnode n = (kvvnode) parameters.get( name);
    if (n == null)
      return null;
    // An empty value list gives null, not an empty array.
    if (n.values.count() == 0)
      return null;
    String val[] = new String[n.values.count()];
    int cnt = 0;
    klentry e = n.values.first();
    while (e != null)
    {
      val[cnt] = e.key;
      e = e.next();
      cnt++;
    }
    return val;
  }

  public boolean isRequestedSessionIdFromURL()
  { // Checks whether the requested session ID came in as part of the request URL.
    return delegate.isRequestedSessionIdFromURL();
  }

  void parseContentType()
  { // Parse the Content-type header to derive the encoding.
    // The content type comes from the buffered response, not from the delegate request.
    contentType = responseBuffer.headers.getValue( "Content-type");
    if (contentType == null)
      encoding = null;
    else
	{
      encoding = handler.charsetOf( contentType);
	}
    // Parsed only once; later changes to the response header are not seen.
    headersParsed  = true;
  }

  req delegate; // Delegate all calls.

  bufrep responseBuffer; // Response being buffered.

  InputStream is;

  ServletInputStream servletInput = null;

}
