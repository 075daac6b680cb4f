package com.pelviza.config;

public class Version
{
	private int				major;
	private int				minor;
	private int				revision;
	private int				build;

	public Version(String v)	// v like "5.0.2.0"
	{
		int p = v.indexOf(".");
		setMajor(Integer.valueOf(v.substring(0, p)));
		v = v.substring(p + 1);
		p = v.indexOf(".");
		setMinor(Integer.valueOf(v.substring(0, p)));
		v = v.substring(p + 1);
		p = v.indexOf(".");
		setRevision(Integer.valueOf(v.substring(0, p)));
		v = v.substring(p + 1);
		setBuild(new Integer(v));
	}

	// Returns 0 if equal, 1 if this is older than v, 2 if this is newer
	public int compareTo(Version v)
	{
		int r = 0;

		if (getMajor() < v.getMajor())
			r = 1;
		else if (getMajor() > v.getMajor())
			r = 2;
		else if (getMinor() < v.getMinor())
			r = 1;
		else if (getMinor() > v.getMinor())
			r = 2;
		else if (getRevision() < v.getRevision())
			r = 1;
		else if (getRevision() > v.getRevision())
			r = 2;
		else if (getBuild() < v.getBuild())
			r = 1;
		else if (getBuild() > v.getBuild())
			r = 2;

		return r;
	}

	// Returns the number of leading components that are equal
	public int differentAt(Version v)
	{
		int r = 0;

		if (getMajor() == v.getMajor())
		{
			r++;
			if (getMinor() == v.getMinor())
			{
				r++;
				if (getRevision() == v.getRevision())
				{
					r++;
					if (getBuild() == v.getBuild())
						r++;
				}
			}
		}

		return r;
	}

	public String toString()
	{
		return new String(
			getMajor() + "." +
			getMinor() + "." +
			getRevision() + "." +
			getBuild());
	}

	public boolean isShutdownSupported()
	{
		boolean r = false;
	
		switch (compareTo(new Version("1.3.5.0")))
		{
			case 2:		// this version is newer
			case 0:		// same
				r = true;
				break;

			default:
				r = false;
				break;
		}

		return r;
	}

	private void setMajor(int n) { major = n; }
	private void setMinor(int n) { minor = n; }
	private void setRevision(int n) { revision = n; }
	private void setBuild(int n) { build = n; }
	private int getMajor() { return major; }
	private int getMinor() { return minor; }
	private int getRevision() { return revision; }
	private int getBuild() { return build; }
}
