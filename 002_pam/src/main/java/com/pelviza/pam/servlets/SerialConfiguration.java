/*
 * Reads one port's serial settings from the agent through management command 17 and exposes port
 * type, clock source and alternate pin as ints, plus a display name for the port type. Each getter
 * calls getData before reading its field, and parseData fills all three fields from the agent's
 * name="value" text.
 */
package com.pelviza.pam.servlets;

/*
 * SerialConfiguration
 */

public class SerialConfiguration extends MgmtChannelCommand
{

public SerialConfiguration (SNMPConnection connection, int adapter, int port)
  {
  super (connection, SerialConfigurationCmd, adapter, 0, port);
  }

protected void parseData (String result)
  {
  // A missing name parses as "0", which matches none of the constants below.
  port_type = connection.parseInt (result, "PORT_TYPE", "0");
  clock_source = connection.parseInt (result, "CLOCK_SOURCE", "0");
  alt_pin = connection.parseInt (result, "ALTERNATE_PIN", "0");
  }

private int port_type;
private int clock_source;
private int alt_pin;

/**
 * Command number passed to the superclass to select the serial configuration entry.
 */
private static final int SerialConfigurationCmd = 17;

// constants returned by the agent
public static final int SERIAL_PORTTYPE_RS232 = 1;
public static final int SERIAL_PORTTYPE_RS422 = 2;
public static final int SERIAL_PORTTYPE_RS423 = 3;
public static final int SERIAL_PORTTYPE_V35 = 4;

public static final int SERIAL_CLOCKSOURCE_INT = 1;
public static final int SERIAL_CLOCKSOURCE_EXT = 2;
public static final int SERIAL_CLOCKSOURCE_SPLIT = 3;

public static final int SERIAL_ALTPIN_OFF = 1;
public static final int SERIAL_ALTPIN_ON = 2;

public int getAltPin ()
  {
  getData ();
  return alt_pin;
  }

public int getClockSource ()
  {
  getData ();
  return clock_source;
  }

public int getPortType ()
  {
  getData ();
  return port_type;
  }

public String getPortTypeString ()
  {
  String name = null;
  // Values outside 1 to 4, including the 0 default, map to Unknown.
  switch (getPortType ())
    {
    case SerialConfiguration.SERIAL_PORTTYPE_RS232:
      name = "RS232";
      break;
    case SerialConfiguration.SERIAL_PORTTYPE_RS422:
      name = "RS422";
      break;
    case SerialConfiguration.SERIAL_PORTTYPE_RS423:
      name = "RS423";
      break;
    case SerialConfiguration.SERIAL_PORTTYPE_V35:
      name = "V.35";
      break;
    default:
      name = "Unknown";
      break;
    }
  return name;
  }

}	/* SerialConfiguration */
