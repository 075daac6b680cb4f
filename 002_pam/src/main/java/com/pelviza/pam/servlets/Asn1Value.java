package com.pelviza.pam.servlets;

/**
 * Holds one ASN.1/BER value as an identifier byte plus a boxed content object; the identifier is
 * not checked against the content type, so encode() goes by the content's class, not by
 * identifier.
 */
public class Asn1Value
{
	// static constants
	// The following are the types for Asn1/BER values.
	public static final byte ASN1_INTEGER = 2;
	public static final byte ASN1_OCTET_STRING = 4;
	public static final byte ASN1_NULL = 5;
	public static final byte ASN1_OBJECT_IDENTIFIER = 6;
	/**
	 * 48 is 0x30, the constructed SEQUENCE tag; the SNMP types below sit in the application class
	 * starting at 0x40.
	 */
	public static final byte ASN1_SEQUENCE = 48;
	// The following are SNMP attribute identifiers.
	public static final byte SNMP_IP_ADDRESS = 64;
	public static final byte SNMP_COUNTER = 65;
	public static final byte SNMP_GAUGE = 66;
	public static final byte SNMP_TIME_TICKS = 67;
	// The following are PDU identifiers.
	public static final byte PDU_GET_REQUEST = (byte)0xa0;
	public static final byte PDU_GET_NEXT_REQUEST = (byte)0xa1;
	public static final byte PDU_GET_RESPONSE = (byte)0xa2;
	public static final byte PDU_SET_REQUEST = (byte)0xa3;
	public static final byte PDU_TRAP = (byte)0xa4;

	// data members
	// The ASN.1 identifier for this Asn1Value
	public byte identifier;
	// The content of this Asn1Value as either an Integer, Long, String or OID
	public Object content;

	//constructors
	// The generic constructor sets the identifier and content of the ASN.1 value.
	public Asn1Value(byte id, Object obj)
	{
		identifier = id;
		content = obj;
	}
	
	// This constructor sets the Asn1Value as an ASN1_NULL.
	public Asn1Value()
	{
		identifier = ASN1_NULL;
		content = null;
	}

	// This constructor sets the Asn1Value as an ASN1_INTEGER with
	// the value of i.
	public Asn1Value(int i)
	{
		identifier = ASN1_INTEGER;
		content = new Integer(i);
	}

	// This constructor sets the Asn1Value as an ASN1_INTEGER with
	// the value of i.
	public Asn1Value(long i)
	{
		identifier = ASN1_INTEGER;
		content = new Long(i);
	}

	// This constructor sets the Asn1Value as an ASN1_OCTET_STRING with the
	// value of the s.
	public Asn1Value(String s)
	{
		identifier = ASN1_OCTET_STRING;
		content = s;
	}

	// This constructor sets the Asn1Value as an ASN1_OBJECT_IDENTIFIER with the
	// value of the o.
	public Asn1Value(OID o)
	{
		identifier = ASN1_OBJECT_IDENTIFIER;
		content = o;
	}

	// public methods
	// This method gets the ASN.1 type for this Asn1Value.
	public int getAsn1Type()
	{
		// Widens the signed byte, so the PDU identifiers come back negative, e.g. 0xa2 gives -94.
		return identifier;
	}

	// This method gets the ASN.1 content of this Asn1Value
    // as an Integer, Long, String or OID.
	public Object getAsn1Content()
	{
		return content;
	}

	// This method gets the content of the Asn1Value as an int.
	public int getInt()
	{
		// Truncates to the low 32 bits of a Long; throws ClassCastException for String or OID
		// content and NullPointerException for a null value.
		return (int) getLong();
	}

	// This method gets the length of the Asn1Value content.
	public int getLength()
	{
		// if content is null, length is 0
		if(content == null)
			return 0;
		// if content is String, returns its length
		else if (content instanceof String)
			return ((String)content).length();
		// if content is OID, returns its length
		else if (content instanceof OID)
		{
			// the first two sub-identifiers share one encoded byte
			int olength =  ((OID)content).length();
			// an empty OID keeps length 0
			if (olength != 0)
				return olength - 1;
			else
				return olength;
		}
		// if it made it this far, it must be an Integer or Long, so
		// its length is the fewest bytes that hold it
		else
			return getValueLength(content);
	}

	// This method gets the content of the Asn1Value as a long.
	public long getLong()
	{
		// Any content other than Long is cast to Integer, so String, OID or null content throws
		// here.
		if(content instanceof Long)
			return ((Long) content).longValue();
		// otherwise content must be Integer
		else
			return ((Integer) content).intValue();
	}

	// This method gets the content of the Asn1Value as a String.
	public String getString()
	{
		return (String) content;
	}

	// This method gets the byte array representation of this Asn1Value
	// according to Asn1/BER rules (first byte is ASN.1 type of content,
	// followed by ASN.1 length of content, followed by data).
	public byte[] encode()
	{
		// Every branch builds a fresh array sized exactly for its value; callers must not assume a
		// shared buffer.
		byte workarray[];

		// null object
		if (content == null)
		{
			// Asn1Null is the absence of content,
			workarray = new byte[2];
			// Byte 1 stays zero, giving the two-byte NULL encoding 05 00.
			workarray[0] = ASN1_NULL;
			return workarray;
		}
		else
		// string object
		if(content instanceof String)
		{
			// the same bytes as the static form: a length over 127 takes the long form
			return encode((String) content);
		}
		// integer object
		else
		if (content instanceof Integer || content instanceof Long)
		{
			// two's complement, high order byte first, as the static form: 300 encodes as 02 02 01 2C
			return encode(getLong());
		}
		// OID object
		else
		if (content instanceof OID)
		{
			// # of bytes, type, length
			workarray = new byte[2 + getLength()];
			// Length is one less than OID.length(), which counts the first two sub-identifiers as
			// one byte and each later one over 127 as two, as the loop below writes them.
			workarray[0] = ASN1_OBJECT_IDENTIFIER;
			workarray[1] = (byte) getLength();
			// Asn1 ids are an array of integers
			// that have a prescribed encoding ...
			// Extract the Java encoded integer array
			int rawarray[] = ((OID)content).getIntArray();
			// Requires at least two sub-identifiers; a shorter OID throws
			// ArrayIndexOutOfBoundsException on the first write.
			int index = 0;

			// workarray[2] is the first element of the oid
			// times 40 plus the second element
			workarray[2 + index++] =
				(byte) ((rawarray[0] * 40) + rawarray[1]);
			// the following elements are encoded in 1 or 2
			// bytes; if < 128, then encoded in 1 byte with high
			// order bit clear, 7 lower bits specify integer value
			// if > 127, then high order bit in 1st byte is set
			// to indicate it is 2 byte encoding, and the
			// high order bit in second byte must be cleared.
			// The lower 7 bits of first byte, represent 7 bits
			// of the integer, the lower 7 bits of 2nd byte
			// represent the lesser bits.
			for (int i = 2; i < rawarray.length; i++)
			{
				// test for 2 byte encoding
				if (rawarray[i] > 127)
				{
					// high order bit set
					workarray[2 + index++] =
						(byte) ((rawarray[i] >> 7) & 0x7f | 0x80);
					// 7 bits lower value into next byte,
					// clear high order bit
					workarray[2 + index++] =
						(byte) (rawarray[i] & 0x7f);
				}
				// 1 byte encoding
				else
				{
					// high order bit clear
					workarray[2 + index++] =
						(byte) rawarray[i];
				}
			}
			return workarray;
		}
		else
		{
			// default is a single zero byte
			workarray = new byte[1];
			// Unknown content types give one zero byte with no length byte.
			return workarray;
		}
	}

	// static encoders
	public static byte[] encodeNull()
	{
		// Asn1Null is the absence of content,
		byte encode[] = new byte[2];
		// Same two-byte 05 00 encoding as encode() uses for null content.
		encode[0] = ASN1_NULL;
		return encode;
	}

	/**
	 * Static form of the Integer branch.
	 */
	public static byte[] encode(int i)
	{
		// the same bytes as the long form
		return encode((long) i);
	}

	/**
	 * Static form of the Long branch.
	 */
	public static byte[] encode(long i)
	{
		// Asn1 # of bytes & type & length
		byte vlen = getValueLength(new Long(i));
		byte encode[] = new byte[2 + vlen];
		// set to integer type
		encode[0] = ASN1_INTEGER;
		// set length
		encode[1] = vlen;
		// set integer data, high order byte first
		for(int k=2; k<encode.length; k++)
			encode[k] = (byte) (i >> (8 * (encode.length - 1 - k)));
		return encode;
	}

	public static byte[] encode(String s)
	{
		// String may be null
		if(s == null)
			return encodeNull();

		// ASN data; the length counts its bytes, not chars
		byte buf[] = s.getBytes();
		// a length over 127 takes the long form: 0x81 or 0x82, then one or two length bytes
		int extra = (buf.length > 255) ? 2 : (buf.length > 127) ? 1 : 0;
		// # of bytes & ASN type & length
		byte encode[] = new byte[2 + extra + buf.length];
		// ASN type
		encode[0] = ASN1_OCTET_STRING;
		// ASN length
		encode[1] = (byte) ((extra == 0) ? buf.length : (0x80 | extra));
		for(int k=0; k<extra; k++)
			encode[2 + k] = (byte) (buf.length >> (8 * (extra - 1 - k)));
		System.arraycopy(buf, 0, encode, 2 + extra, buf.length);
		return encode;
	}

	public static byte[] encode(OID o)
	{
		// OID may be null
		if(o == null)
			return encodeNull();

		// # of bytes, type, length
		byte vlen = getValueLength(o);
		// Same sizing as encode(): two bytes for each sub-identifier over 127 after the first
		// pair.
		byte encode[] = new byte[2 + vlen];
		encode[0] = ASN1_OBJECT_IDENTIFIER;
		encode[1] = vlen;
		// Asn1 ids are an array of integers
		// that have a prescribed encoding ...
		// Extract the Java encoded integer array
		int rawarray[] = o.getIntArray();
		int index = 0;

		// encode[2] is the first element of the oid
		// times 40 plus the second element
		encode[2 + index++] =
			(byte) ((rawarray[0] * 40) + rawarray[1]);
		// the following elements are encoded in 1 or 2
		// bytes; if < 128, then encoded in 1 byte with high
		// order bit clear, 7 lower bits specify integer value
		// if > 127, then high order bit in 1st byte is set
		// to indicate it is 2 byte encoding, and the
		// high order bit in second byte must be cleared.
		// The lower 7 bits of first byte, represent 7 bits
		// of the integer, the lower 7 bits of 2nd byte
		// represent the lesser bits.
		for (int i = 2; i < rawarray.length; i++)
		{
			// test for 2 byte encoding
			if (rawarray[i] > 127)
			{
				// high order bit set
				encode[2 + index++] =
					(byte) ((rawarray[i] >> 7) & 0x7f | 0x80);
				// 7 bits lower value into next byte,
				// clear high order bit
				encode[2 + index++] =
					(byte) (rawarray[i] & 0x7f);
			}
			// 1 byte encoding
			else
			{
				// high order bit clear
				encode[2 + index++] =
					(byte) rawarray[i];
			}
		}
		return encode;
	}

	/**
	 * Content length as one signed byte: 0 for null, char count for String, sub-identifier count
	 * minus one for OID, the fewest two's complement bytes for Integer and Long, and 1 for
	 * anything else.
	 */
	public static byte getValueLength(Object object)
	{
		if(object == null)
			return 0;
		else
		if(object instanceof String)
			return (byte) ((String) object).length();
		else
		if(object instanceof OID)
		{
			// the first two sub-identifiers share one encoded byte
			int olength =  ((OID)object).length();
			// an empty OID keeps length 0
			if (olength != 0)
				return (byte) (olength - 1);
			else
				return (byte) (olength);
		}
		else
		if(object instanceof Integer || object instanceof Long)
		{
			// one more byte while the bits above the sign bit differ from the sign
			long value = ((Number) object).longValue();
			byte vlen = 1;
			while ((value >> (8 * vlen - 1)) != (value >> 63))
				vlen++;
			return vlen;
		}
		else
			return 1;
	}
}
