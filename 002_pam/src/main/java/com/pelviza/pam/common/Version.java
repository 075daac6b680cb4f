package com.pelviza.pam.common;

public class Version {
	public static final int Major = 2;
	public static final int Minor = 0;
	public static final int Build = 0;
	public static final int Devel = 0;

	public static String getVersion () {
		return new String ("v" +
			Major + "." +
			Minor + "." +
			Build);
	}

	public static String getVersionDisplayString () {
		return new String (String.valueOf(Major) + "." +
			Minor + "." +
			Build + "." +
			Devel);
	}
}
