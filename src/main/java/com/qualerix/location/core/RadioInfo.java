/*
 * Collects batches of Wi-Fi scan results in a FIFO queue. withData merges the three oldest batches
 * into AccessPoints, which DataPackage builders read through getScanResults.
 */
package com.qualerix.location.core;

import android.net.wifi.ScanResult;

import com.qualerix.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class RadioInfo {
	public int CellId = -1;
	public int Lac = -1;
	public int Signal = -100;
	public Queue<List<ScanResult>> scanResultQueue=new LinkedList<List<ScanResult>>();
	public List<ScanResult> AccessPoints = new ArrayList<ScanResult>();
	public void add(List<ScanResult> list){
		scanResultQueue.offer(list);
	}
	public int scanQueueSize(){
		return scanResultQueue.size();
	}
	/**
	 * Needs at least three queued batches: poll returns null on an empty queue, and a for-each
	 * over null throws NullPointerException. Duplicates are kept, so an access point seen in all
	 * three batches appears three times.
	 */
	public void withData(){
		if(accessPointsSize()!=0){
			 AccessPoints.clear();
			 Log.w("clear="+accessPointsSize());
		}
		for(int i=0;i<3;i++)
		 for(ScanResult scanResult :poll())
			 AccessPoints.add(scanResult);
	}
    public List<ScanResult> getScanResults() {
	   return AccessPoints;
    }
	public int accessPointsSize(){
		int size=AccessPoints.size();
		Log.d("size="+size);
		return size;
	}
	public List<ScanResult> poll(){
		return scanResultQueue.poll();
	}
	/**
	 * Drops up to the four oldest batches; polling an empty queue just returns null.
	 */
	public void remove(){
		for(int i=0;i<4;i++)
	      poll();
	}
}
