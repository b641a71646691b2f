/*
 * Sends one request package over TCP and reads a single reply package, opening a new socket each
 * time. The request is dp.Data written as is. The reply header is decoded into Type and Length,
 * and only the body is kept in Data, which the DataPackage parsers then read.
 */
package com.qualerix.location.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetWorkHelper {
	private static Socket socket = null;
	/**
	 * Fixed when the class loads, from the ConfigInfo values at that moment.
	 */
	private static InetSocketAddress inetSocketAddress = new InetSocketAddress(ConfigInfo.useWlan ? ConfigInfo.WlanIp : ConfigInfo.LanIp, ConfigInfo.Port);
	private static InputStream inputStream = null;
	private static OutputStream outputStream = null;

	/**
	 * goServer either returns a package or throws, so this makes exactly one attempt. Success
	 * breaks out of the loop; an IOException makes retry 1, and the method then throws a new
	 * IOException with no cause.
	 */
	public static DataPackage resendControl(DataPackage sendData) throws IOException {
		DataPackage dp = null;
		int retry = 0;
		while (retry < 1) {
			try {
				dp = goServer(sendData);
				if (dp != null)
					break;
			} catch (IOException e) {
				Log.i("", "network exception");
				retry++;
			}
		}
		if (retry >= 1) 
		    throw new IOException();
		return dp;
	}

	/**
	 * Connecting times out after 1.5 s and each read after 3 s; both surface as IOException.
	 * readFully throws EOFException if fewer than 8 header bytes arrive.
	 */
	private static DataPackage goServer(DataPackage dp) throws IOException {
		DataPackage dPackage = null;
		int bytesRead = 0;
        Log.i("",inetSocketAddress.toString());
        dPackage = new DataPackage();
        socket=new Socket();
        socket.setSoTimeout(3000);
        socket.setTcpNoDelay(true);
    	socket.connect(inetSocketAddress,1500);
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        outputStream.write(dp.Data);
        outputStream.flush();
        byte[] headData = new byte[8];
        // read head data
        new DataInputStream(inputStream).readFully(headData, 0, 8);
        // get head
        dPackage.Type = DataPackage.bytes2int(headData, 0);
        dPackage.Length = DataPackage.bytes2int(headData, 4);
        // A negative Length is rejected here, because it would otherwise reach the buffer's
        // initial capacity and be read as a byte count.
        if (dPackage.Length < 0) {
        	inputStream.close();
        	outputStream.close();
        	socket.close();
        	throw new IOException("invalid package length");
        }
        // Capping the initial capacity at 8192 keeps a large claimed Length from being allocated
        // up front.
        ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(dPackage.Length, 8192));
        byte[] chunk = new byte[8192];
        int length = 0;
        while (bytesRead != dPackage.Length) {
         // Never asks for more than the bytes still missing, so nothing past this package is read.
         length = inputStream.read(chunk, 0, Math.min(chunk.length, dPackage.Length - bytesRead));
         if (length == -1) 
                  break;
         received.write(chunk, 0, length);
         bytesRead += length;
        }
        dPackage.Data = received.toByteArray();
        if(inputStream!=null)
        	inputStream.close();
        if(outputStream!=null)
        	outputStream.close();
        if(socket!=null)
        	socket.close();
        // The streams and socket are closed first; a body that ends short is then reported as an
        // IOException.
        if (bytesRead != dPackage.Length)
        	throw new IOException("connection closed before the whole package");
		return dPackage;
	}
}
