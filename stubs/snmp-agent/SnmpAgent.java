/*
 * Stand-in for the SNMP agent of the management adapters (the device side that
 * com.pelviza.pam.servlets.SNMPConnection talks to). Not part of the product.
 *
 * An SNMPv1 agent on 127.0.0.1, UDP port from the command line (0 picks a free one).
 * A GET answers with the value the data file holds for the OID (as an OCTET STRING);
 * an OID the file does not hold gets error-status noSuchName(2). A SET stores its
 * value under the OID, replacing what was there, and answers it back. Other PDU types
 * (GETNEXT is never sent by the servlets) get no answer. The community is not checked.
 *
 * Data file: one "OID value" line each, the OID dotted without a leading dot, then
 * blanks, then the rest of the line as the value; blank lines and lines starting with
 * '#' are skipped. The file is read once at start; SETs are kept in memory only.
 *
 * Run: java stubs/snmp-agent/SnmpAgent.java <port> <datafile>
 * It prints "SnmpAgent listening on 127.0.0.1:<port>" once it is ready.
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class SnmpAgent
{
	private static final String CHARSET = "ISO-8859-1";

	private final Map<String, String> values = new HashMap<String, String>();
	private final DatagramSocket socket;

	public SnmpAgent(int port, String datafile) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(datafile), CHARSET));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int blank = 0;
				while (blank < line.length() && !Character.isWhitespace(line.charAt(blank)))
					blank++;
				values.put(line.substring(0, blank), line.substring(blank).trim());
			}
		}
		finally
		{
			in.close();
		}
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort()
	{
		return socket.getLocalPort();
	}

	public void close()
	{
		socket.close();
	}

	// Answers requests until the socket is closed.
	public void run()
	{
		byte[] buf = new byte[65535];
		while (!socket.isClosed())
		{
			try
			{
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				socket.receive(request);
				byte[] reply = answer(copy(buf, 0, request.getLength()));
				if (reply != null)
					socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			}
			catch (IOException e)
			{
				if (!socket.isClosed())
					System.out.println("SnmpAgent: " + e);
			}
			catch (RuntimeException e)
			{
				System.out.println("SnmpAgent: bad request: " + e);
			}
		}
	}

	// Parses one message and builds the GetResponse, or returns null for no answer.
	synchronized byte[] answer(byte[] msg) throws IOException
	{
		int[] pos = { 0 };
		byte[] message = tlv(msg, pos, 0x30);
		pos[0] = 0;
		byte[] version = raw(message, pos, 0x02);
		byte[] community = raw(message, pos, 0x04);
		int pduType = message[pos[0]] & 0xff;
		if (pduType != 0xa0 && pduType != 0xa3)
			return null;
		byte[] pdu = tlv(message, pos, pduType);
		pos[0] = 0;
		byte[] requestId = raw(pdu, pos, 0x02);
		raw(pdu, pos, 0x02);	// error-status
		raw(pdu, pos, 0x02);	// error-index
		byte[] list = tlv(pdu, pos, 0x30);

		int errorStatus = 0;
		int errorIndex = 0;
		ByteArrayOutputStream bindings = new ByteArrayOutputStream();
		int[] lpos = { 0 };
		for (int n = 1; lpos[0] < list.length; n++)
		{
			byte[] binding = tlv(list, lpos, 0x30);
			int[] bpos = { 0 };
			byte[] oidRaw = raw(binding, bpos, 0x06);
			int vstart = bpos[0];
			String oid = decodeOid(oidRaw);
			if (pduType == 0xa3)
			{
				int[] vpos = { vstart };
				// A SET value must be an OCTET STRING here; any other type throws, and the request
				// gets no answer, whereas an SNMPv1 agent answers badValue.
				String value = new String(tlv(binding, vpos, 0x04), CHARSET);
				// Creates an OID the file never held, whereas an SNMPv1 agent answers a SET of an
				// unknown name with noSuchName.
				values.put(oid, value);
				System.out.println("SET " + oid + " " + value);
				bindings.write(encode(0x30, concat(oidRaw, copy(binding, vstart, binding.length))));
			}
			else
			{
				String value = values.get(oid);
				System.out.println("GET " + oid + (value == null ? " (none)" : ""));
				if (value == null)
				{
					if (errorStatus == 0)
					{
						errorStatus = 2;	// noSuchName
						errorIndex = n;
					}
					bindings.write(encode(0x30, concat(oidRaw, new byte[] { 0x05, 0x00 })));
				}
				else
					bindings.write(encode(0x30, concat(oidRaw, encode(0x04, value.getBytes(CHARSET)))));
			}
		}
		if (errorStatus != 0 && pduType == 0xa0)
		{
			// a GET with an unknown name answers every binding with NULL
			bindings.reset();
			lpos[0] = 0;
			while (lpos[0] < list.length)
			{
				byte[] binding = tlv(list, lpos, 0x30);
				int[] bpos = { 0 };
				bindings.write(encode(0x30, concat(raw(binding, bpos, 0x06), new byte[] { 0x05, 0x00 })));
			}
		}
		byte[] body = concat(requestId, concat(encode(0x02, new byte[] { (byte) errorStatus }),
			concat(encode(0x02, new byte[] { (byte) errorIndex }), encode(0x30, bindings.toByteArray()))));
		return encode(0x30, concat(version, concat(community, encode(0xa2, body))));
	}

	// Reads the element at pos with the given tag and returns its content.
	private static byte[] tlv(byte[] b, int[] pos, int tag)
	{
		int start = pos[0];
		raw(b, pos, tag);
		int[] p = { start + 1 };
		int len = length(b, p);
		return copy(b, p[0], p[0] + len);
	}

	// Reads the element at pos with the given tag and returns it whole (tag, length, content).
	private static byte[] raw(byte[] b, int[] pos, int tag)
	{
		int start = pos[0];
		if ((b[start] & 0xff) != tag)
			throw new IllegalArgumentException("tag " + Integer.toHexString(b[start] & 0xff) + " where " + Integer.toHexString(tag) + " expected");
		int[] p = { start + 1 };
		int len = length(b, p);
		if (p[0] + len > b.length)
			throw new IllegalArgumentException("element runs past the end");
		pos[0] = p[0] + len;
		return copy(b, start, pos[0]);
	}

	private static int length(byte[] b, int[] pos)
	{
		int first = b[pos[0]++] & 0xff;
		if (first < 0x80)
			return first;
		int len = 0;
		for (int i = 0; i < (first & 0x7f); i++)
			len = (len << 8) | (b[pos[0]++] & 0xff);
		return len;
	}

	// Short form below 128, long form above, as the servlets' parser needs.
	static byte[] encode(int tag, byte[] content)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = content.length;
		if (len < 0x80)
			out.write(len);
		else if (len < 0x100)
		{
			out.write(0x81);
			out.write(len);
		}
		else
		{
			out.write(0x82);
			out.write(len >> 8);
			out.write(len & 0xff);
		}
		out.write(content, 0, len);
		return out.toByteArray();
	}

	// Dotted form of an encoded OID (tag and length included).
	static String decodeOid(byte[] oidRaw)
	{
		int[] pos = { 0 };
		byte[] c = tlv(oidRaw, pos, 0x06);
		if (c.length == 0)
			return "";
		StringBuilder s = new StringBuilder();
		s.append((c[0] & 0xff) / 40).append('.').append((c[0] & 0xff) % 40);
		long sub = 0;
		for (int i = 1; i < c.length; i++)
		{
			sub = (sub << 7) | (c[i] & 0x7f);
			if ((c[i] & 0x80) == 0)
			{
				s.append('.').append(sub);
				sub = 0;
			}
		}
		return s.toString();
	}

	private static byte[] copy(byte[] b, int from, int to)
	{
		byte[] r = new byte[to - from];
		System.arraycopy(b, from, r, 0, r.length);
		return r;
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.out.println("usage: java stubs/snmp-agent/SnmpAgent.java <port> <datafile>");
			System.exit(2);
		}
		SnmpAgent agent = new SnmpAgent(Integer.parseInt(args[0]), args[1]);
		System.out.println("SnmpAgent listening on 127.0.0.1:" + agent.getPort());
		System.out.flush();
		agent.run();
	}
}
