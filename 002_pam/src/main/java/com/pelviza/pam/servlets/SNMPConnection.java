/*
 * Sends SNMP version 1 requests over UDP and reads one octet-string value back from the reply.
 * Callers pass an OID directly or build one through the agent helpers; buildRequest encodes it as
 * a BER message, and querySNMPString sends it on a lazily created, reused datagram socket, then
 * walks the reply field by field with getLength and the shared _ugly_index cursor. Any socket
 * error closes the socket so the next query opens a new one; errors and replies that do not parse
 * give null. The parse helpers then pull quoted name="value" items out of the returned text.
 */
package com.pelviza.pam.servlets;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * SNMP Connection.
 */

public class SNMPConnection
{

private InetAddress _inetaddr; // network address
private int _port; // port number
private int _timeout; // socket timeout (ms)

public SNMPConnection ()
  {
  // No address is set, so every query returns null until setInetAddr supplies one.
  this (null, 2362, 5000);
  }

public SNMPConnection (int port, int timeout)
  {
  this (null, port, timeout);
  }

public SNMPConnection (InetAddress inetaddr, int port, int timeout)
  {
  _inetaddr = inetaddr;
  _port = port;
  _timeout = timeout;
  }

public InetAddress
getInetAddr ()
  {
  return _inetaddr;
  }

public void
setInetAddr (InetAddress inetaddr)
  {
  _inetaddr = inetaddr;
  }

public int
getPort ()
  {
  return _port;
  }

public void
setPort (int port)
  {
  _port = port;
  }

public int
getTimeout ()
  {
  return _timeout;
  }

public synchronized void
setTimeout (int timeout)
  {
  // With no socket yet only the field changes and getValidSocket applies it later; on an open
  // socket the field is updated only after setSoTimeout succeeds, so field and socket agree.
  DatagramSocket l_socket = getSocket ();
  if (l_socket == null)
    {
    // applied when the socket gets created
    _timeout = timeout;
    }
  else if (_timeout != timeout)
    {
    try {
      l_socket.setSoTimeout (timeout);
      _timeout = timeout;
      } 
    catch (SocketException e)
      {
      // ignored; the previous timeout stays in effect
      }
    }
  }

public synchronized void closeSocket ()
  {
  // Clearing the field after closing makes the next getValidSocket create a new socket.
  DatagramSocket l_socket = getSocket ();
  if (l_socket != null)
    {
    l_socket.close ();
    setSocket (null);
    }
  }

protected DatagramSocket getSocket ()
  {
  return _socket;
  }

public synchronized DatagramSocket
getValidSocket () throws SocketException
  {
  // The socket is created on first use with the current timeout and then reused; this method,
  // closeSocket and setTimeout share the object's lock.
  DatagramSocket l_socket = getSocket ();
  if (l_socket == null)
    {
    l_socket = new DatagramSocket ();
    l_socket.setSoTimeout (getTimeout ());
    setSocket (l_socket);
    }
  return l_socket;
  }

protected void
setSocket (DatagramSocket socket)
  {
  _socket = socket;
  }

protected void finalize ()
  {
  // Releases the socket if the object is collected while one is still open.
  closeSocket ();
  }

private DatagramSocket _socket;

/**
 * Request counter: each get, get-next or set call stamps the current value into its request and
 * then increments it.
 */
private int _requestID;

public String
getPAMAgentString (int command, int adapter, int port, int channel)
  {
  // PAMAgent-specific table entry
  StringBuffer oid = new StringBuffer ("1.3.6.1.4.1.332.57");
  // For command 5, adapter 1, port 2, channel 3 the OID becomes 1.3.6.1.4.1.332.57.2.1.5.1.2.3.
  oid.append (".2.1.").append (command).append (".").append (adapter);
  oid.append (".").append (port).append (".").append (channel);

  String result = null;
  try
    {
    // getString declares UnknownHostException, which is an IOException; querySNMPString already
    // returns null for its own I/O errors, so the caller sees null either way.
    result = getString (oid.toString ());
    }
  catch (IOException e)
    {
    System.out.println ("IOException in SNMPConnection.getPAMAgentString");
    result = null;
    }
  return result;
  }

public String
setPAMAgentString (int command, int adapter, int port, int channel, String value)
  {
  // PAMAgent-specific table entry, or the scalar for command 0
  StringBuffer oid = new StringBuffer ("1.3.6.1.4.1.332.57");

  if (command == 0)
    {
    // Command 0 addresses a scalar under the same prefix and ignores adapter, port and channel.
    oid.append (".1.0");
    }
  else
    {
    oid.append (".2.1.").append (command).append (".").append (adapter);
    oid.append (".").append (port).append (".").append (channel);
    }

  String result = null;
  try
    {
    result = setString (oid.toString (), value);
    }
  catch (IOException e)
    {
    System.out.println ("IOException in SNMPConnection.setPAMAgentString");
    result = null;
    }
  return result;
  }

public String getString (String oid)
  throws UnknownHostException
  {
  return querySNMPString(buildGetRequest (oid, (_requestID++)));
  }

public String getNextString (String oid)
  throws UnknownHostException
  {
  return querySNMPString(buildGetNextRequest (oid, (_requestID++)));
  }

public String setString (String oid, String value)
  throws UnknownHostException
  {
  return querySNMPString(buildSetRequest (oid, (_requestID++), value));
  }

/**
 * Read cursor into the reply buffer, reset to 0 for each reply; getLength reads at it and moves it
 * past the length bytes.
 */
private int _ugly_index;

/**
 * Decodes a BER length at the cursor. Short form: one byte below 0x80 is the length, so 0x05 gives
 * 5. Long form: 0x82 0x01 0x10 says two bytes follow and gives 0x0110 = 272.
 */
private int getLength (byte[] array)
  {
  int count = 0;

  byte size = array[_ugly_index++];

  if ((size & 0x80) != 0)
    {
    // if bit 7 set, bits 0-6 are the number of length bytes that follow
    size &= 0x7f;
    while (size-- != 0)
      {
      count <<= 8;
      count += (array[_ugly_index++] & 0xff);
      }
    }
  else
    {
    count = size;
    }
 
  return count;
  }

private String querySNMPString(byte[] query)
  {
  // Without an address nothing is sent.
  if (getInetAddr () == null)
    {
    // no address to query
    return null;
    }

  try
    {
    DatagramSocket tsocket = getValidSocket ();

    DatagramPacket trequest = new DatagramPacket (query, query.length, getInetAddr (), getPort ());
    // Replies are read into a 4096-byte buffer; a longer datagram is cut to that size by the
    // socket.
    byte[] res = new byte [4096];
    DatagramPacket tresponse = new DatagramPacket (res, res.length);

    tsocket.send (trequest);
    tsocket.receive (tresponse);
    byte[] tba = tresponse.getData ();
    if (tba.length > 10)
      {
      _ugly_index = 0;
      // walk the response down to the first variable binding's value; a field is skipped by
      // reading its length first, so the index added already stands past the length bytes
      if (tba[_ugly_index++] == Asn1Value.ASN1_SEQUENCE)  // message sequence
        {
        // For the message, the PDU and the two sequences only the length is read, so the cursor
        // steps into their contents; for integers, strings and the OID the length is added to the
        // cursor to skip the contents.
        getLength (tba);
     	if (tba [_ugly_index++] == Asn1Value.ASN1_INTEGER)  // version
          {
          // Version 0 is encoded as 02 01 00: the tag is read, getLength returns 1 and leaves the
          // cursor on the value byte, and adding 1 lands on the next tag.
          _ugly_index = getLength (tba) + _ugly_index;
	  if (tba [_ugly_index++] == Asn1Value.ASN1_OCTET_STRING)  // community string
	    {
            _ugly_index = getLength (tba) + _ugly_index;
	    // Only a GetResponse PDU is accepted; any other tag falls through to the final null.
	    if (tba [_ugly_index++] == Asn1Value.PDU_GET_RESPONSE)  // GetResponse PDU
	      {
              getLength (tba);
	      if (tba [_ugly_index++] == Asn1Value.ASN1_INTEGER)  // request id
		{
		_ugly_index = getLength (tba) + _ugly_index;
		// Error status and error index are skipped without being examined.
		if (tba [_ugly_index++] == Asn1Value.ASN1_INTEGER)  // error status
		    {
		    _ugly_index = getLength (tba) + _ugly_index;
		    if (tba [_ugly_index++] == Asn1Value.ASN1_INTEGER)  // error index
		      {
		      _ugly_index = getLength (tba) + _ugly_index;
		      if (tba [_ugly_index++] == Asn1Value.ASN1_SEQUENCE)  // variable binding list
			{
			getLength (tba);
			if (tba [_ugly_index++] == Asn1Value.ASN1_SEQUENCE)  // variable binding
			  {
			  getLength (tba);
			  if (tba [_ugly_index++] == Asn1Value.ASN1_OBJECT_IDENTIFIER)  // object id
			    {
			    _ugly_index = getLength (tba) + _ugly_index;
			    // Only an octet-string value gives a result; a value of any other type returns
			    // null.
			    if (tba [_ugly_index++] == Asn1Value.ASN1_OCTET_STRING)  // octet string value
			      {
			      int size = getLength (tba);
			      // The bytes become text in the platform default charset.
			      return new String (tba, _ugly_index, size);
			} } } } } } } } } } }
      }
    }
  catch (SocketException socexc)
    {
    // Every I/O failure closes the shared socket so getValidSocket makes a fresh one next time.
    closeSocket ();
    return null;
    }
  catch (InterruptedIOException intexc)
    {
    // receive timed out
    closeSocket ();
    // With the socket timeout set, a receive that waits longer than _timeout ms throws
    // SocketTimeoutException, an InterruptedIOException, and ends here.
    return null;		// no data or partial data received
    }
  catch (IOException ioexc)
    {
    closeSocket ();
    return null;		// no data or partial data received
    }
  // response did not parse
  return null;
  }

public byte[] buildGetRequest (String oidString, int requestID)
  {
  // GetRequest PDU tag
  return buildRequest (oidString, requestID, Asn1Value.PDU_GET_REQUEST, null);
  }

public byte[] buildGetNextRequest (String oidString, int requestID)
  {
  // GetNextRequest PDU tag
  return buildRequest (oidString, requestID, Asn1Value.PDU_GET_NEXT_REQUEST, null);
  }

public byte[] buildSetRequest (String oidString, int requestID, String value)
  {
  // SetRequest PDU tag
  return buildRequest (oidString, requestID, Asn1Value.PDU_SET_REQUEST, value);
  }

/**
 * Copies src into dest at index and returns the index just past it, so calls chain through mix.
 */
private int byteCopy (int index, byte[] dest, byte[] src)
  {
  System.arraycopy (src, 0, dest, index, src.length);
  return index + src.length;
  }
/**
 * Layout written: SEQUENCE { version, community, PDU { request id, error status, error index,
 * SEQUENCE { SEQUENCE { oid, value } } } }.
 */
private byte[] buildRequest (String oidString, int requestID, byte request, String inValue)
  {
  // The community is hard coded to "public".
  // Every length is written in long form using 2 bytes, so the whole size is known up front.

  byte [] versionField = Asn1Value.encode (0);
  byte [] communityField = Asn1Value.encode ("public");
  byte [] requestIDField = Asn1Value.encode (requestID);
  byte [] errorStatusField = Asn1Value.encode (0);
  byte [] errorIndexField = Asn1Value.encode (0);
  byte [] oidField = Asn1Value.encode (new OID (oidString));
  // inValue is null for get and get-next requests; a set passes the new string.
  byte [] outValueField = Asn1Value.encode (inValue);

  // l_s and l_r are the one-byte tags, l_l the 0x82 byte plus two length bytes, so each
  // constructed header takes 4 bytes.
  int l_s = 1;
  int l_r = 1;
  int l_l = 3;

  int totalMessageLength =
    (l_s + l_l +                        // message sequence
     versionField.length +
     communityField.length +
     (l_r + l_l +                       // request PDU
      requestIDField.length +
      errorStatusField.length +
      errorIndexField.length +
      l_s + l_l +                       // variable binding list
      l_s + l_l +                       // variable binding
      oidField.length +
      outValueField.length));
  byte[] message = new byte[totalMessageLength];
  int mix = 0;
  message[mix++] = Asn1Value.ASN1_SEQUENCE;
  totalMessageLength -= 1;
  message[mix++] = (byte)(0x80|2);
  totalMessageLength -= 1;
  // totalMessageLength counts down: after this header's 4 bytes are subtracted, what remains is
  // exactly the contents of this sequence, written as a big-endian 16-bit value. For a 40-byte
  // message the header carries 36, bytes 0x00 0x24; each later header works the same because
  // everything before it has already been subtracted.
  totalMessageLength -= 2;
  message[mix++] = (byte)((totalMessageLength>>8)&0xff);
  message[mix++] = (byte)(totalMessageLength&0xff);
  mix = byteCopy (mix, message, versionField);
  totalMessageLength -= versionField.length;
  mix = byteCopy (mix, message, communityField);
  totalMessageLength -= communityField.length;
  message[mix++] = request;
  totalMessageLength -= 1;
  message[mix++] = (byte)(0x80|2);
  totalMessageLength -= 1;
  totalMessageLength -= 2;
  message[mix++] = (byte)((totalMessageLength>>8)&0xff);
  message[mix++] = (byte)(totalMessageLength&0xff);
  mix = byteCopy (mix, message, requestIDField);
  totalMessageLength -= requestIDField.length;
  mix = byteCopy (mix, message, errorStatusField);
  totalMessageLength -= errorStatusField.length;
  mix = byteCopy (mix, message, errorIndexField);
  totalMessageLength -= errorIndexField.length;
  // variable binding list
  message[mix++] = Asn1Value.ASN1_SEQUENCE;
  totalMessageLength -= 1;
  message[mix++] = (byte)(0x80|2);
  totalMessageLength -= 1;
  totalMessageLength -= 2;
  message[mix++] = (byte)((totalMessageLength>>8)&0xff);
  message[mix++] = (byte)(totalMessageLength&0xff);
  // variable binding
  message[mix++] = Asn1Value.ASN1_SEQUENCE;
  totalMessageLength -= 1;
  message[mix++] = (byte)(0x80|2);
  totalMessageLength -= 1;
  totalMessageLength -= 2;
  message[mix++] = (byte)((totalMessageLength>>8)&0xff);
  message[mix++] = (byte)(totalMessageLength&0xff);
  mix = byteCopy (mix, message, oidField);
  totalMessageLength -= oidField.length;
  mix = byteCopy (mix, message, outValueField);
  totalMessageLength -= outValueField.length;
  // Here mix equals message.length and totalMessageLength has counted down to 0.
  return message;
  }

/*
 * Extracts the quoted value of elementName="..." from an agent result string;
 * elementIndex selects the Nth value of a ,"-separated list.
 */

public String
parseString (String source,
		    String elementName,
                    int elementIndex,
		    String deflt)
  {
  if (source != null)
    {
    int index = source.indexOf (elementName + "=\"");
    if (index >= 0)
      {
      // Example: for source A="1",B="x","y" with name B and index 2, work starts at x","y"; one
      // loop step moves past the next ," to y", and the result is y.
      String work = source.substring (index + (elementName.length () + 2));
      // An elementIndex of 1 or less runs no steps and returns the first value; the loop also
      // stops once two or fewer characters remain.
      while (--elementIndex > 0)
        {
        if (work == null)
	  break;
        if (work.length () <= 2)
	  break;
	work = work.substring (work.indexOf (",\"") + 2);
	}
      // The value ends at the next double quote; with none left, substring throws
      // StringIndexOutOfBoundsException.
      return work.substring (0, work.indexOf ("\""));
      }
    }
  // The default is used only when source is null or name=" does not occur, not when the value is
  // empty.
  return deflt;
  }

public String
parseString (String source,
		    String elementName,
		    String deflt)
  {
  return parseString (source, elementName, 1, deflt);
  }

public long
parseLong (String source,
		    String elementName,
		    String dflt)
  {
  return parseLong (source, elementName, 1, dflt);
  }

public long
parseLong (String source,
		    String elementName,
                    int elementIndex,
		    String dflt)
  {
  // The chosen text, default included, is parsed as is; a non-numeric value throws
  // NumberFormatException.
  return Long.parseLong (parseString (source, elementName, elementIndex, dflt));
  }

public int
parseInt (String source,
		String elementName,
		String dflt)
  {
  return parseInt (source, elementName, 1, dflt);
  }

public int
parseInt (String source,
		String elementName,
                int elementIndex,
		String dflt)
  {
  // Same as parseLong but for int; a value out of int range also throws NumberFormatException.
  return Integer.parseInt (parseString (source, elementName, elementIndex, dflt));
  }

}	/* SNMPConnection */
