/*
 * Builds request packages and parses reply bodies for a simple binary protocol. A package is an
 * 8-byte header (Type, then body Length, both big-endian ints) followed by a body made of 4-byte
 * length prefixes, each followed by that many bytes. The static builders take Wi-Fi scan results
 * from RadioInfo and encode them, with strings in GBK. NetWorkHelper sends the built Data, and the
 * parse methods then read the body it returns.
 */
package com.qualerix.location.core;

import android.graphics.PointF;
import android.net.wifi.ScanResult;

import com.qualerix.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DataPackage{
	public static final int BuildInfor = 131073;
	public static final int ScanOK = 0x80000000;
	public static final int Locate = 131076;
	public static final int Navigate = 131077;
	public static final int DayInfor = 131078;
	public static final int TimeInfor = 131079;
	public static final int PublishAddr = 131081;
	public static final int Accuracy = 131090;
	public static final int LocateAgin = 131091;
	public static final int PublishShop = 131088;
	public static final int GetDetailInfor = 131089;
	public static final int SaveConfig = -2147483647;
	public static final int SaveMapIndex = -2147483646;
	public static final int StopLocate = -2147352572;
	public static final int StopNavigate = -2147352571;
	public static final int UpdateLocateData = -2147352570;
	public static final int UpdateNavigateData = -2147352569;
	public static final int UpdateOrientation = -2147352568;
	/**
	 * Type -1 and Length 0 mark an empty package. For packages built here, Data holds the header
	 * plus the body; for packages read by NetWorkHelper, it holds the body only, so the parsers
	 * start at offset 0.
	 */
	public int Type = -1;
	public int Length = 0;
	public byte[] Data = null;

	public DataPackage() {
	}
	/**
	 * Reads up to four bytes big-endian starting at offset, and stops early at the end of the
	 * array. For example, bytes {0x01,0x02} read from offset 0 give 0x0102 = 258, and an offset at
	 * or past the end gives 0.
	 */
	public static int bytes2int(byte[] bytes, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			if ((i + offset) >= bytes.length)
				break;
			value = value << 8 | bytes[(i + offset)] & 0xFF;
		}
		return value;
	}

	/**
	 * Checks that offset..offset+length lies inside data. Comparing length with data.length -
	 * offset avoids the int overflow that offset+length could cause.
	 */
	private static boolean inRange(byte[] data, int offset, int length) {
		return data != null && offset >= 0 && length >= 0 && offset <= data.length && length <= data.length - offset;
	}

	/**
	 * Writes the most significant byte first: 258 becomes {0,0,1,2}, and -1 becomes four 0xFF
	 * bytes.
	 */
	public static byte[] int2bytes(int number) {
		byte[] data = new byte[4];
		for (int i = 3; i >= 0; i--) {
			data[i] = (byte) (number >> (3 - i) * 8 & 0xFF);
		}
		return data;
	}
	/**
	 * Length must be the body size; Data is that plus 8 header bytes. Each list item is written as
	 * its 4-byte size and then its bytes. An item that would overflow Length stops the loop and
	 * leaves the rest zero. For example, one 4-byte item with Length 8 gives a 16-byte Data.
	 */
	public DataPackage(int Type, List<byte[]> list, int Length) {
		this.Type = Type;
		this.Length = Length;
		this.Data = new byte[Length + 8];
		System.arraycopy(int2bytes(Type), 0, Data, 0, 4);
		System.arraycopy(int2bytes(Length), 0, Data, 4, 4);
		int offset = 8;
		for(byte[] data:list){
			if((offset+4+data.length)>(Length + 8))
				break;
			System.arraycopy(int2bytes(data.length), 0, Data, offset, 4);
			System.arraycopy(data, 0, Data, offset+4, data.length);
			offset+=(data.length+4);
		}
	}
	/**
	 * The body holds three fixed ints (-1, -1, -100), then the number of scan results, then BSSID,
	 * level and SSID for each result. A null wifiCell leaves out the count entirely. Length adds 4
	 * plus each item's size, so every item fits the constructor's check.
	 */
	public static DataPackage getBuildInforDataPackage(RadioInfo wifiCell) throws UnsupportedEncodingException {
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(int2bytes(-1));
		list.add(int2bytes(-1));
		list.add(int2bytes(-100));
		if(wifiCell != null){
			List<ScanResult> wifistates = wifiCell.getScanResults();
			list.add(int2bytes(wifistates.size()));
			for(ScanResult result : wifistates){
				list.add(result.BSSID.getBytes("GBK"));
				list.add(int2bytes(result.level));
				list.add(result.SSID.getBytes("GBK"));
			}
		}
		int length = 0;
		for(byte[] data:list){
			length+=(4+data.length);
		}
		return new DataPackage(BuildInfor, list, length);
	}
	/**
	 * Wrong type or out-of-range lengths give null. The body is a length-prefixed status int
	 * followed by a length-prefixed GBK name.
	 */
	public BuildingInfo parseBuildInfor() throws UnsupportedEncodingException{	
		Log.i("Type="+Type);
		if(Type != BuildInfor){
			return null;
		}
		int offset = 0;
		int statusLength = bytes2int(Data, offset);
        offset+=4;
        // Checks that the status field lies inside Data before it is read.
        if(!inRange(Data, offset, statusLength)){
        	return null;
        }
        int status = bytes2int(Data, offset);
        offset+=statusLength;
        int length = bytes2int(Data, offset);
        offset+=4;
        // Bounds-checks the name so new String cannot index past Data.
        if(!inRange(Data, offset, length)){
        	return null;
        }
        String BuildingName = new String(Data, offset, length, "GBK");
        Log.i(new String(Data));
		return new BuildingInfo(Type,status, BuildingName);
	}
	/**
	 * Reads a length-prefixed GBK floor name, then two length-prefixed ints, x and y. Their prefix
	 * words are read and thrown away, on the assumption that each is 4. Reads past the end come
	 * back short or 0, so a body that ends after the floor gives the point (0,0).
	 */
	public MyLocation parseMyLoc() throws UnsupportedEncodingException{
        if(Type !=Locate){
        	return null;
        }
        int offset = 0;
        int length = bytes2int(Data, offset);
        offset+=4;
        if(!inRange(Data, offset, length)){
        	return null;
        }
        String Floor = new String(Data, offset, length, "GBK");
        offset+=length;
        // Skips the length word in front of x.
        bytes2int(Data, offset);
        offset+=4;
        int x = bytes2int(Data, offset);
        offset+=4;
        bytes2int(Data, offset);
        offset+=4;
        int y = bytes2int(Data, offset);
        PointF point=new PointF(x,y);
		return new MyLocation(Floor, point);
	}
	/**
	 * Uses the same layout as the BuildInfor body, preceded by the map name. Here info must be
	 * non-null, and a null mapName throws NullPointerException when getBytes is called.
	 */
	public static DataPackage getMyLocDataPackage(RadioInfo info , String mapName) throws UnsupportedEncodingException{
		List<byte[]> list=new ArrayList<byte[]>();
		Log.i("getMyLocDataPackage building="+mapName);
		list.add(mapName.getBytes("GBK"));
		list.add(int2bytes(-1));
		list.add(int2bytes(-1));
		list.add(int2bytes(-100));
		
		List<ScanResult> wifistates = info.getScanResults();
        list.add(int2bytes(wifistates.size()));
        for(ScanResult result : wifistates)
        {
        	list.add(result.BSSID.getBytes("GBK"));
            list.add(int2bytes(result.level));
            list.add(result.SSID.getBytes("GBK"));
        }
        int length = 0;
        for(byte[] data:list){
			length+=(4+data.length);
		}
		return new DataPackage(Locate, list, length);
	}
	/**
	 * Builds the same body and the same Locate type code as getMyLocDataPackage, without its log
	 * line.
	 */
	public static DataPackage NavigatePackage(RadioInfo info , String mapName ) throws UnsupportedEncodingException{
		List<byte[]> list=new ArrayList<byte[]>();
		list.add(mapName.getBytes("GBK"));
		list.add(int2bytes(-1));
        list.add(int2bytes(-1));
        list.add(int2bytes(-100));
        
        List<ScanResult> wifistates =  info.getScanResults();
        list.add(int2bytes(wifistates.size()));
        for(ScanResult result : wifistates)
        {
        	list.add(result.BSSID.getBytes("GBK"));
            list.add(int2bytes(result.level));
            list.add(result.SSID.getBytes("GBK"));
        }
        int length = 0;
        for(byte[] data:list){
			length+=(4+data.length);
		}
        return new DataPackage(Locate, list, length);
	}
	/**
	 * Reads the same layout as parseMyLoc and accepts only Locate packages.
	 */
	public MyLocation parseNavigate() throws UnsupportedEncodingException{
        if(Type !=Locate){
        	return null;
        }
        int offset = 0;
        int length = bytes2int(Data, offset);
        offset+=4;
        if(!inRange(Data, offset, length)){
        	return null;
        }
        String Floor = new String(Data, offset, length, "GBK");
        offset+=length;
        bytes2int(Data, offset);
        offset+=4;
        int x = bytes2int(Data, offset);
        offset+=4;
        bytes2int(Data, offset);
        offset+=4;
        int y = bytes2int(Data, offset);
        PointF point=new PointF(x,y);
		return new MyLocation(Floor, point);
	}
}
