package vq.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;

/**
 * Headers and body are kept here; cookies, URL encoding and redirects go straight to the delegate.
 */
class bufrep extends rep
{
/* This class buffers server responses. */

  bufrep( rep rep)
  { // Constructor.
    delegate = rep;
    init();
  }

  public void setDateHeader( String name, long date)
  { // Sets the value of the response header with the given name to the
    // given date value.
    headers.setValue( name, new Date( date).toGMTString());
  }

  public void setHeader( String name, String value)
  { // Sets a response header with the given name and value.
    headers.setValue( name, value);
  }

  public String encodeRedirectUrl( String url)
  { // Deprecated.
    return delegate.encodeRedirectUrl( url);
  }

  public void setrepis( InputStream stream)
  { // Sets response InputStream.
    is = stream;
  }

  /**
   * Serves a cache entry with status 200 and its length; on failure the stream is null and the
   * status is 500.
   */
  public void setrepis( String name, CacheEntry entry)
  { // Sets response InputStream from a cache entry.
    try
    {
      is = entry.getInputStream();
      setStatus( 200);
      // The long entry length is cast to int, so lengths above Integer.MAX_VALUE wrap.
      setContentLength( (int) entry.size);
    }

    catch(Exception e)
    {
      is = null;
      setStatus( 500);
    }
  }

  public ServletOutputStream getOutputStream() throws IOException
  { // Returns an output stream to which the response can be written.
    // A response may use either the stream or the writer, never both.
    if (writerUsed)
      throw new IllegalStateException(
         "Attempt to getOutputStream() after getWriter().");
    outputStreamUsed = true;
    return bufferedStream();
  }

  /**
   * Sends an HTML error page with sm and then keeps sm as the status text.
   */
  public void setStatus( int sc, String sm)
  { // The container creates an HTML formatted server error
    // response, using the clear text message sm.
    try
    {
      sendError( sc, sm);
    }

    catch(Exception e) {}
    reasonPhrase = sm;
  }

  public void setStatus( int sc)
  { // Sets the status code for this response.
    // Unlisted codes get the generic text in the default case.
    status = sc;
    switch (status)
    {
    case 200:
      reasonPhrase = "Ok";
      break;
    case 201:
      reasonPhrase = "Created";
      break;
    case 202:
      reasonPhrase = "Accepted";
      break;
    case 204:
      reasonPhrase = "No content";
      break;
    case 301:
      reasonPhrase = "Moved permanently";
      break;
    case 302:
      reasonPhrase = "Moved temporarily";
      break;
    case 304:
      reasonPhrase = "Not modified";
      break;
    case 400:
      reasonPhrase = "Bad request";
      break;
    case 401:
      reasonPhrase = "Unauthorised";
      break;
    case 403:
      reasonPhrase = "Forbidden";
      break;
    case 404:
      reasonPhrase = "Not found";
      break;
    case 500:
      reasonPhrase = "Internal server error";
      break;
    case 501:
      reasonPhrase = "Not implemented";
      break;
    case 502:
      reasonPhrase = "Bad gateway";
      break;
    case 503:
      reasonPhrase = "Service unavailable";
      break;
    default:
      reasonPhrase = "Udefined Error Code";
    }
  }

  public String encodeUrl( String url)
  { // Deprecated.
    return delegate.encodeUrl( url);
  }

  ServletOutputStream bufferedStream()
  { // Create buffered stream for output.
    // The stream and its byte buffer are made once and reused.
    if (outputStream == null)
    {
      buffer = new ByteArrayOutputStream();
      outputStream = new pos( buffer);
    }
    return outputStream;
  }

  public void setContentLength( int len)
  { // Sets the length of the content body in the response
    // In HTTP servlets, this method sets the HTTP Content-Length header.
    contentLength = len;
    headers.setValue( "Content-Length", String.valueOf( len));
  }

  public void setIntHeader( String name, int value)
  { // Sets a response header with the given name and integer value.
    headers.setValue( name, Integer.toString( value));
  }

  public boolean containsHeader( String name)
  { // Returns a boolean indicating whether the named response header has
    // already been sent.
    if (headers.get( name) != null)
      return true;
    // Headers already set on the delegate count too.
    if (delegate.headers.get( name) != null)
      return true;
    return false;
  }

  public String encodeRedirectURL( String url)
  { // Encodes the specified URL for use in the sendRedirect method or,
    // if encoding is not needed, returns the URL unchanged.
    return delegate.encodeRedirectURL( url);
  }

  public void addCookie( Cookie cookie)
  { // Adds the specified cookie to the delegate response.
    delegate.addCookie( cookie);
  }

  /**
   * The message replaces the standard status text and is written unescaped into the body.
   */
  public void sendError( int sc, String msg) throws IOException
  { // Sends and error response to the client
    setStatus( sc);
    reasonPhrase = msg;
    PrintWriter out = getWriter();
    out.println("<html>");
    out.println("<body>");
    out.println( msg);
    out.println("</body>");
    out.println("</html>");
  }

  public PrintWriter getWriter() throws IOException
  { // Returns a PrintWriter object that can send character text to the
    // client.
    if (outputStreamUsed)
      throw new IllegalStateException("Attempt to getWriter() after getOutputStream().");
    writerUsed = true;
    if (writer == null)
    {
      // buffer is replaced before bufferedStream runs; if the stream already exists, earlier bytes
      // stay in the old buffer.
      buffer = new ByteArrayOutputStream();
      writer = new PrintWriter( new OutputStreamWriter(
         bufferedStream(), characterEncoding));
    }
    return writer;
  }

  public String getCharacterEncoding()
  { // Returns the name of the character encoding (MIME charset) used for
    // the body sent in this response.
    return characterEncoding;
  }

  public String encodeURL( String url)
  { // Page rewriting. Encodes the specified URL by including a session
    // ID in it, or, if encoding is not needed, returns the URL
    // unchanged.
    return delegate.encodeURL( url);
  }

  public void setmsg( String str)
  { // Set message.
    delegate.msg = str;
  }

  public void sendRedirect( String location) throws IOException
  { // Sends a 301 redirect to the given location through the delegate
    // response.
    delegate.headers.setValue( "Location", location);
    // The delegate is sent status 301 with its error page, not this buffer.
    delegate.sendError( 301);
  }

  public void setContentType( String type)
  { // Sets the content type of the response being sent to the client.
    headers.setValue( "Content-type", type);
  }

  public void sendError( int sc) throws IOException
  { // Sends and error response to the client
    setStatus( sc);
    // After the writer, its text is flushed first and the page follows it in the same buffer.
    if (writer != null)
      writer.flush();
    ServletOutputStream out = bufferedStream();
    // The body is the cached page under errorPageKey, written through the output stream.
    CacheEntry pg = (CacheEntry) console.cache.get( console.errorPageKey);
    console.sendCached( pg, out);
  }

  rep delegate; // Delegation.

  ByteArrayOutputStream buffer = null; // Data isn't buffered yet.
}
