/*
 * Runs repeated Wi-Fi scans and reports each round, with cell tower data, through
 * IWifiScanListener. The constructor gets the Wi-Fi and telephony managers, creates a scan-only
 * Wi-Fi lock and registers a receiver for scan-result broadcasts. startScan turns Wi-Fi on if
 * needed and asks for a scan. Each result broadcast adds the results to one RadioInfo, fills in
 * cell id and LAC, calls the listener, and starts the next scan, so scanning continues until the
 * receiver is unregistered. The listener is called without a null check, so setWifiScanListener
 * must come before startScan.
 */
package com.qualerix.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.qualerix.location.core.RadioInfo;
import com.qualerix.utils.Log;

import java.util.List;

/**
 * WIFI扫描管理器
 */
class WifiScanManager {
	private WifiManager wifiManager;
	private WifiScanResultReceiver scanResultReceiver;
	/** 手机状态管理器 */
	private TelephonyManager telephonyManager;
	private WifiManager.WifiLock wifiLock;// Wifi锁
	private IWifiScanListener wifiScanListener;
	private Context mContext;
	private RadioInfo radioInfo;
	/**
	 * Guards against registering or unregistering the receiver twice.
	 */
	private boolean receiverRegistered;// 扫描广播接收器是否已注册

	public WifiScanManager(Context mContext) {
		this.mContext = mContext;
		initWifiManager();
	}

	/**
	 * 初始化WifiManager
	 */
	private void initWifiManager() {
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		scanResultReceiver = new WifiScanResultReceiver();

		wifiLock = wifiManager.createWifiLock(
				WifiManager.WIFI_MODE_SCAN_ONLY, "WifiScanManager_WifiLock");
		// Without reference counting, one release frees the lock however often lock() was called.
		wifiLock.setReferenceCounted(false);
		// 创建Wifi信息对象
		radioInfo = new RadioInfo();
		// Registered at construction so results are received before the first startScan.
		registerReceiver();
	}

	/**
	 * wifi锁定
	 */
	public void lock() {
		try {
			wifiLock.acquire();
		} catch (Exception ex) {
			Log.e("Error getting lock: " + ex.getMessage());

		}
	}

	/**
	 * 释放锁
	 */
	public void unlock() {
		// 判断是否被锁
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	/**
	 * 清除广播接收器
	 */
	public void unregisterReceiver() {
		// The lock is released first; clearing the flag lets registerReceiver register again
		// later.
		unlock();
		// 关闭扫描广播接收器
		if (receiverRegistered)
			mContext.unregisterReceiver(scanResultReceiver);
		receiverRegistered = false;
	}

	/**
	 * 注册广播接收器
	 */
	public void registerReceiver() {
		if (receiverRegistered)
			return;
		receiverRegistered = true;
		IntentFilter intentFilter = new IntentFilter();
		// 添加Intent action
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mContext.registerReceiver(scanResultReceiver, intentFilter);
	}

	/**
	 * 定义监听器
	 * 
	 * @param wifiScanListener
	 *            wifi扫描监听
	 */
	public void setWifiScanListener(IWifiScanListener wifiScanListener) {
		this.wifiScanListener = wifiScanListener;
	}

	/**
	 * 开始wifi扫描
	 */
	public void startScan() {
		// When Wi-Fi is off it is enabled, the lock is taken and the receiver re-registered;
		// registerReceiver does nothing if already registered.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			lock();
			registerReceiver();
		}
		wifiManager.startScan();
		// Results arrive later through the broadcast, so this only signals the request.
		wifiScanListener.onStartScan(radioInfo);
	}

	/**
	 * 当Wifi返回结果时
	 */
	private void onWifiScanResults() {
		getCellLocation();
		wifiScanListener.onScanFinish(radioInfo);
	}

	/**
	 * 获取wifi结果
	 */
	private int collectionWifiResults() {
		// 获取wifi结果
		List<ScanResult> scanResults = wifiManager.getScanResults();
		// Results from every round go into the same RadioInfo; the returned queue size is not used
		// by the caller.
		radioInfo.add(scanResults);
		wifiScanListener.onScanning(radioInfo);
		return radioInfo.scanQueueSize();
	}

	/**
	 * 获取基站信息 lac cellid
	 */
	private void getCellLocation() {
		// CDMA=4/6 GSM=1/2
		int networkType = telephonyManager.getNetworkType();
		// CDMA and EVDO_A give a base station id; GPRS and EDGE give cid and LAC; other network
		// types leave CellId and Lac unchanged.
		if (networkType == TelephonyManager.NETWORK_TYPE_CDMA
				|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			CdmaCellLocation location = (CdmaCellLocation) telephonyManager
					.getCellLocation();
			if (location != null) {
				radioInfo.CellId = location.getBaseStationId();
			}
		}
		if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
				|| networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
			GsmCellLocation location = (GsmCellLocation) telephonyManager
					.getCellLocation();
			if (location != null && radioInfo != null) {
				radioInfo.CellId = location.getCid();
				radioInfo.Lac = location.getLac();
			}
		}
	}

	/**
	 * 广播接收器， 扫描结果
	 */
	public class WifiScanResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// wifi已成功扫描到可用wifi。
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Collect, report, then rescan: the new scan's broadcast repeats this cycle.
				collectionWifiResults();
				onWifiScanResults();
				startScan();
			}
		}

	}

}
