/*
 * Keeps connection and scan settings in static fields that all code shares. NetWorkHelper reads
 * useWlan, the chosen address and Port once, when it loads, so later changes here do not move its
 * socket address.
 */
package com.qualerix.location.core;

import java.io.Serializable;

public class ConfigInfo  implements Serializable{
	private static final long serialVersionUID = 8027882563993218512L;
	public static String WlanIp = "10.10.10.254";
	public static String LanIp = "159.226.41.211";
	public static int Port = 1234;
	public static int ScanTimes = 3;
	public static int RenovateMode = 1;
	public static int RenovateTime = 0;
	public static int AutoConnect = 1;
	public static boolean useWlan = true;
	/**
	 * Instances hold no state of their own, so serializing one writes none of these static values.
	 * This method joins most of them without separators and leaves out AutoConnect and useWlan.
	 */
	public String toString(){
		return new StringBuilder().append(WlanIp)
		                          .append(LanIp)
		                          .append(Port)
		                          .append(ScanTimes)
		                          .append(RenovateMode)
		                          .append(RenovateTime)
		                          .toString();
	}
}
