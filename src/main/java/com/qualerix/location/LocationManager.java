/*
 * Runs indoor positioning for one building: requestLocation starts Wi-Fi scanning, the scan
 * callbacks decide when the collected radio data is sent to a network lookup on one background
 * thread, and each returned fix is clamped to a walking-speed distance from the previous one
 * before it goes to the listener and any active navigation. Between a scan start and the end of
 * that lookup, movement events advance the same point by dead reckoning. Both paths mutate
 * locatePoint and hand that same object out through location.
 */
package com.qualerix.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.qualerix.location.core.DataPackage;
import com.qualerix.location.core.MyLocation;
import com.qualerix.location.core.NetWorkHelper;
import com.qualerix.location.core.RadioInfo;
import com.qualerix.location.model.Orientation;
import com.qualerix.map.MapController;
import com.qualerix.map.NavigateController;
import com.qualerix.utils.FileHelper;
import com.qualerix.utils.Log;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定位算法模块
 *
 */
public class LocationManager implements IWifiScanListener {

    private ExecutorService pool;
    /**
     * Set in execute and cleared only in the worker's finally block, so at most one lookup is
     * queued or running.
     */
    private boolean isRequest; // 是否请求定位，防止重入
    private MyLocation location = new MyLocation();
    /**
     * Set by onMove, cleared by requestLocation and stopMove; after the first lookup, onScanning
     * starts another only while it is true.
     */
    private boolean hasMove = false;

    private String buildName;
    private ILocationListener locationListener;
    private WifiScanManager wifiScanManager;
    private NavigateController navigateController;

    private RadioInfo mRadioInfo;

    private Context mContext;
    private Display mDisplay;

    private PointF locatePoint = new PointF();
    PointF deltaPoint = new PointF();

    private boolean startInsNavi = false;

    private float distanceThresHold = 0;//两次wifi定位之间允许移动的最大距离
    private float routeLenth = 0;//相邻两次定位的距离长度
    private final float meterPerSec = 1.5f;//每秒走的米数
    /**
     * Converts metres into the map's point units, both for the speed limit and for dead reckoning.
     */
    private final int scale = 11000;//比例尺

    //惯导服务
    SensorService sensorService = null;

    private static long curTimeInMillis;//当前时间（毫秒）
    /**
     * Static fields shared by every instance; this one starts at 0, so the first fix sees an
     * interval as long as the epoch time and its threshold never clamps it.
     */
    private static long naviedTimeWithWifiInMillis;//上次wifi定位成功的时间

    private static long timeBetweenWifiNavigated;//两次wifi导航之间过了多少时间

    private boolean isINSNavi;//扫描开始后为true，定位请求结束后为false
    private ServiceConnection sensorServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Hands the service a reference back to this manager once the binding is live.
            sensorService = ((SensorService.InertialNavi_Binder) service).getService();
            sensorService.setLocationManager(LocationManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sensorService = null;
        }
    };
    private boolean sensorBound;//已绑定惯导服务（连接可能尚未建立）
    /**
     * Binds at most once until stopLocation clears sensorBound; it is called after every lookup,
     * so repeat calls are no-ops.
     */
    private void bindSensorService(Context context) {
        if(!sensorBound) {
            Intent intent = new Intent(context, SensorService.class);
            sensorBound = context.bindService(intent, sensorServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Clearing the flag lets a later lookup bind the service again.
     */
    public void stopLocation(){
        if(sensorBound){
            mContext.unbindService(sensorServiceConnection);
            sensorBound = false;
            sensorService = null;
        }
        wifiScanManager.unregisterReceiver();
    }

    public void setNavigateController(NavigateController navigateController){
        this.navigateController = navigateController;
    }

    public LocationManager(Context context) {
        this.mContext = context;
        // A single-thread pool runs lookups one at a time, in the order they were submitted.
        pool = Executors.newSingleThreadExecutor();

        wifiScanManager = new WifiScanManager(mContext);
        wifiScanManager.setWifiScanListener(this);
        mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The listener is stored even when buildName is null or empty, but no scan starts in that
     * case.
     */
    public void requestLocation(String buildName, ILocationListener listener) {
        this.locationListener = listener;
        if (buildName == null) return;
        this.buildName = buildName;
        if (TextUtils.isEmpty(this.buildName)) return;
        Log.i(this.buildName);

        hasMove = false;
        isFrist = true;
        // Drops results from an earlier request so they don't count toward the queue size that
        // triggers a lookup.
        if(mRadioInfo!=null)
            mRadioInfo.scanResultQueue.clear();

        wifiScanManager.startScan();
    }

    // 执行定位请求
    private void executeLocation(final RadioInfo radioInfo) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileHelper.saveLog(Environment.getExternalStorageDirectory()+"/timelog.txt", "请求数据:", System.currentTimeMillis());
                    DataPackage requestData = DataPackage.getMyLocDataPackage(radioInfo, buildName);
                    DataPackage resultData = NetWorkHelper.resendControl(requestData);
                    MyLocation locBean = resultData.parseMyLoc();
                    FileHelper.saveLog(pathString, "成功获取数据:", System.currentTimeMillis());
                    // The (-100, -100) pair marks a failed lookup; it is reported with a null
                    // exception and leaves locatePoint unchanged.
                    if (locBean.LocPointF.x == -100 && locBean.LocPointF.y == -100) {
                        locationListener.onLocationException(null);
                    } else {
                        curTimeInMillis = Calendar.getInstance().getTimeInMillis();
                        timeBetweenWifiNavigated = curTimeInMillis - naviedTimeWithWifiInMillis;
                        naviedTimeWithWifiInMillis = curTimeInMillis;

                        Log.d("curTimeInMillis="+curTimeInMillis);
                        Log.d("naviedTimeWithWifiInMillis="+naviedTimeWithWifiInMillis);
                        Log.d("timeBetweenWifiNavigated="+timeBetweenWifiNavigated);


                        // Largest plausible move since the last fix; e.g. 2000 ms gives 2 × 1.5 ×
                        // 11000 = 33000 units.
                        distanceThresHold = (timeBetweenWifiNavigated/1000f) * meterPerSec * scale;


                        // Without a previous fix, routeLenth keeps the value from the last
                        // computation.
                        if (locatePoint.x != 0 && locatePoint.y != 0) {
                            routeLenth = (float)
                                    Math.sqrt(Math.pow(locBean.LocPointF.x - locatePoint.x, 2) +
                                            Math.pow(locBean.LocPointF.y - locatePoint.y, 2));
                        }

                        Log.d("routeLenth="+routeLenth);
                        Log.d("distanceThresHold="+distanceThresHold);

                        // Moves only distanceThresHold along the line toward the new fix; e.g.
                        // with a threshold of 33000 and a fix 66000 away, the point goes halfway.
                        if (routeLenth > distanceThresHold) {
                            locatePoint.x = locatePoint.x + (locBean.LocPointF.x - locatePoint.x)
                                    *distanceThresHold / routeLenth;
                            locatePoint.y = locatePoint.y + (locBean.LocPointF.y - locatePoint.y)
                                    *distanceThresHold / routeLenth;
                        }
                        else {
                            locatePoint.x = locBean.LocPointF.x;
                            locatePoint.y = locBean.LocPointF.y;
                        }


                        location.Floor = locBean.Floor;
                        // Assigns the shared PointF itself, so later onMove updates also change
                        // the point that listeners already hold.
                        location.LocPointF = locatePoint;
                        if (locationListener != null)
                            locationListener.onPostLocation(location);
                        if (navigateController != null && NavigateController.isNavigation) {
                            navigateController.onNavigation(location);
                        }
                    }
                } catch (Exception e) {
                    if (locationListener != null)
                        locationListener.onLocationException(e);
                } finally {
                    // Ends the dead-reckoning window and clears isRequest last, so onScanning can
                    // start the next lookup only after this one's state is settled.
                    isINSNavi = false;
                    bindSensorService(mContext);
                    isRequest = false;
                }
            }
        });
    }


    void updateOrientation(int angle) {

        int rotation = mDisplay.getRotation();
        // Display.getRotation returns 0 to 3, so a quarter turn of the screen adds 90; e.g. angle
        // 10 at rotation 1 becomes 100.
        angle += rotation * 90;
        mOrientation.setBeta(angle);
        if (locationListener != null) {
            // Updated only while a listener is registered.
            currentOrientation = (int)mOrientation.beta;
            locationListener.onOrientation(mOrientation);
        }
    }

    public void setInsNaviEnable(boolean b) {
        startInsNavi = b;
    }

    public void onMove(int heading, long duration) {
        // hasMove is set even when the step is ignored, so the next scan still triggers a Wi-Fi
        // lookup.
        hasMove = true;
        // Dead reckoning needs an open scan-to-lookup window, the feature switched on, a previous
        // fix with nonzero coordinates and a map view.
        if(!isINSNavi || !startInsNavi || locatePoint.x == 0 || locatePoint.y == 0 || MapController.mapView == null)
            return;

        // Heading in degrees, converted with 3.14 as pi; e.g. heading 90 for 1000 ms moves x by
        // about 16500 and y by almost nothing.
        deltaPoint.x = (float) Math.sin(3.14 * heading / 180.0) * (duration/1000f) * meterPerSec * scale;
        deltaPoint.y = (float) Math.cos(3.14 * heading / 180.0) * (duration/1000f) * meterPerSec * scale;
        locatePoint.x += deltaPoint.x;
        locatePoint.y += deltaPoint.y;
        location.LocPointF = locatePoint;
        Log.i(locatePoint.x + " " + " " + locatePoint.y);
        if (navigateController != null && NavigateController.isNavigation) {
            navigateController.onNavigation(location);
        }
        if (locationListener != null)
            locationListener.onPostLocation(location);
    }

    public void stopMove() {
        hasMove = false;
    }

    float currentOrientation = 0;
    private Orientation mOrientation = new Orientation();

    private boolean isFrist = true; // 是否首次定位请求
    private String pathString = Environment.getExternalStorageDirectory()+"/timelog.txt";
    @Override
    public void onStartScan(RadioInfo radioInfo) {
        this.mRadioInfo = radioInfo;
        FileHelper.saveLog(pathString, "开始扫描:", System.currentTimeMillis());
        isINSNavi = true;

    }

    @Override
    public void onScanFinish(RadioInfo radioInfo) {
        FileHelper.saveLog(pathString, "扫描结束:", System.currentTimeMillis());
        // Keeps the queue bounded by dropping one entry per finished scan once it holds 9 or more.
        if(radioInfo.scanQueueSize() >= 9)
            radioInfo.remove();
    }

    @Override
    public void onScanning(RadioInfo radioInfo) {
        // Waits for more than 3 queued scans; the first request looks up unconditionally, later
        // ones only after movement.
        if(radioInfo.scanQueueSize() >3){
            if(isFrist){
                execute(isFrist);
                isFrist = false;
            }else {
                execute(hasMove);
            }
        }
    }

    private void execute(boolean onMove){
        // Needs scan data, no lookup in flight and a true trigger; isRequest is set before the
        // task is queued so overlapping scans can't submit twice.
        if(mRadioInfo != null && !isRequest && onMove) {
            isRequest = true;
            mRadioInfo.withData();
            Log.w("onMove="+mRadioInfo.scanQueueSize());
            executeLocation(mRadioInfo);
        }
    }

}
