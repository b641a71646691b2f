/*
 * Wi-Fi scan start, progress and finish callbacks, each given the scan's RadioInfo.
 */
package com.qualerix.location;

import com.qualerix.location.core.RadioInfo;

interface IWifiScanListener {
    void onStartScan(RadioInfo radioInfo);
    void onScanFinish(RadioInfo radioInfo);
    void onScanning(RadioInfo radioInfo);
}
