/*
 * Bound Android service that listens to the accelerometer, magnetic field and gyroscope sensors,
 * turns the latest accelerometer and magnetic readings into a compass heading, and reports that
 * heading and walk/stop decisions to a LocationManager. Every 20 accelerometer samples it runs two
 * variance tests, a shake test and then a walk test, and calls onMove or stopMove on the manager.
 * A client binds through InertialNavi_Binder, gets the service and calls setLocationManager, which
 * registers the sensor listeners; onCreate must already have created the SensorManager. The sample
 * counters and window times are static, so they are shared by every instance of the class.
 */
package com.qualerix.location;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.qualerix.location.core.ConfigInfo;
import com.qualerix.utils.INS;
import com.qualerix.utils.Kalman;
import com.qualerix.utils.Log;

import java.util.Calendar;

public class SensorService extends Service implements SensorEventListener {
	public ConfigInfo config;
	private LocationManager locationManager;
	/**
	 * Divides nanosecond event timestamps in cal to give seconds.
	 */
	private final float nanosPerSecond = 1000000000.f;
	// tmp_count_accelerometer存储加速度传感器计数
	private static int tmp_count_accelerometer = 0;
	/**
	 * Wall-clock milliseconds of the latest accelerometer sample.
	 */
	private static long curTimeInMillis;
	// time_accelerometer存储加速度传感器上次记录值时间
	private static long time_accelerometer;
	/**
	 * Milliseconds between the ends of two consecutive 20-sample accelerometer windows; passed to
	 * onMove.
	 */
	private static long time_duration;
	/**
	 * Only rows 0 to 19 are written, because the counters reset when they reach 20.
	 */
	private float tmp_accelerometer[][] = new float[100][3];
	private float tmp_gyroscope[][] = new float[100][3];
	private float tmp_linear[][] = new float[100][3];
	private float tmp_orientation[][] = new float[100][3];
	private float tmp_rotation[][] = new float[100][3];
	private static int tmp_count_orientation = 0; // 存储方向传感器计数
	/**
	 * Limit on the variance of acceleration magnitude in walkStatus; above it the phone counts as
	 * moving.
	 */
	private static final float threshold_Move = 0.2f;
	/**
	 * Limit on the variance of squared x-axis acceleration in shakeStatus.
	 */
	private static final float threshold_Shake = 1f;
	/**
	 * Running mean of orientation values[0] over the current 20-event window.
	 */
	private static float beta;
	private float[] values=new float[3];
	/**
	 * 4x4 rotation matrix (16 floats) filled by getRotationMatrix; mInclinationM receives the
	 * inclination matrix.
	 */
	private float[] rotate = new float[16];
	private float[] mInclinationM=new float[16];
	private float[] accelerometerValues=new float [3];
    private float[] magneticFieldValues=new float[3];
	// 当前朝向角度
	int mBeta;
	// 上一次通知的朝向角度
	int lastBeta;
	SensorManager mySensorManager;
	float finaldragx = 0;
	float finaldragy = 0;
	float finalscale = 1;
	// 手机是否在摇晃
	private boolean phoneIsShaked = false;

	/**
	 * Returned by onBind so a bound client can reach this service.
	 */
	private InertialNavi_Binder binder = new InertialNavi_Binder();
	private INS mINS;
	private Kalman mKalman;

	// 定义惯导初始参数
	private float[] INIPos = { 0, 0, 5 };
	private float[] INIVel = { 0, 0, 0 };
	/**
	 * Identity attitude matrix passed to INS as its starting orientation.
	 */
	private float[] INICbn = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	/**
	 * Latest readings used by cal; the cBAcc and cBGyro offsets are subtracted from the raw
	 * accelerometer and gyroscope values.
	 */
	float[] dAcc = new float[3], dGyro = new float[3], dMag = new float[3];
	/**
	 * Per-sensor previous timestamps in nanoseconds; 0 means no sample yet, so the first delta for
	 * that sensor is 0.
	 */
	long etime = 0, ptAcc = 0, ptGyro = 0, ptMag = 0;
	float[] cBAcc = new float[3], cBGyro = new float[3];

	private long ptProp = 0; // 上次融合时间
	private long tProp = 0; // 下次融合时间
	/**
	 * One second in nanoseconds, the gap between Kalman propagations in cal.
	 */
	private final long PERPROP = 1000000000;
	float[] vr_a = new float[3], vr_b = new float[3];
	float[] mx_a = new float[9];
	private long tBR = 0;

	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 设置 定位管理器
	 * 
	 * @param mlocationManager 定位管理器
	 */
	public void setLocationManager(LocationManager mlocationManager) {
		// Listeners are registered only here, so sensing starts once a manager exists to receive
		// setInsNaviEnable and the later callbacks.
		this.locationManager = mlocationManager;
		this.registerListener();
	}

	public void onCreate() {
		// Seeds both times so the first window's duration is measured from service creation.
		curTimeInMillis = Calendar.getInstance().getTimeInMillis();
		time_accelerometer = curTimeInMillis;
		mySensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Log.i("-------------------111111------------------");
		// INS starts at position {0, 0, 5}, zero velocity and identity attitude.
		mINS = new INS(INIPos, INIVel, INICbn);
		mKalman = new Kalman();
	}

	private void move(float walkIntensity) {
		if (locationManager != null) {
			// Reports the current heading and the last window's duration.
			locationManager.onMove(mBeta, time_duration);
		}
	}

	private void stop() {
		if (locationManager != null) {
			locationManager.stopMove();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Stores copies of magnetic and accelerometer values so later events do not change them, then
	 * recomputes the heading after every event.
	 */
	public void onSensorChanged(SensorEvent event) {

		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			magneticFieldValues=event.values.clone();
			break;
	    case Sensor.TYPE_ACCELEROMETER:
	    	accelerometerValues=event.values.clone();
			calAccelerometer();
			break;
		case Sensor.TYPE_GYROSCOPE:
			// calGyroscope's body is empty, so a gyroscope event only triggers the heading refresh
			// below.
			calGyroscope(event);
		}
		calPhoneOrientation();
	}

	/**
	 * 计算手机的方向
	 */
	private void calPhoneOrientation(){
		SensorManager.getRotationMatrix(rotate,mInclinationM,accelerometerValues,magneticFieldValues);
		// getOrientation puts the azimuth in values[0] in radians, so mBeta is in degrees from
		// about -180 to 180, truncated toward zero.
		SensorManager.getOrientation(rotate, values);
		mBeta=(int)Math.toDegrees(values[0]);
		// Notifies only on a change of more than 15 degrees from the last notified value: lastBeta
		// 10 and mBeta 26 notifies, 25 does not; 179 against -179 counts as 358.
		if(Math.abs(lastBeta-mBeta)>15){
			lastBeta=mBeta;
			if(locationManager!=null){
				// 通知定位引擎当前的朝向
				locationManager.updateOrientation(mBeta);
			}
		}
	}
	private void calOrientation(SensorEvent event) {
		if (tmp_count_orientation == 20) {
			tmp_count_orientation = 0;
			beta = 0;
		} else {
			tmp_orientation[tmp_count_orientation][0] = event.values[0];
			tmp_orientation[tmp_count_orientation][1] = event.values[1];
			tmp_orientation[tmp_count_orientation][2] = event.values[2];
			// Incremental mean: beta 10 after one value, new value 20 with count 1 gives
			// (10*1+20)/2 = 15.
			beta = (beta * tmp_count_orientation + event.values[0])
					/ (tmp_count_orientation + 1);
			tmp_count_orientation++;

		}
	}

	/**
	 * 计算加速度传感器获取到的数据从而判断是否产生了移动
	 */
	private void calAccelerometer() {
		// On the 21st call the current sample is not stored; both tests run on the 20 buffered
		// samples. Example: previous window ended at 1000 ms, now 1420 ms, so time_duration is
		// 420.
		curTimeInMillis = Calendar.getInstance().getTimeInMillis();

		if (tmp_count_accelerometer == 20) {
			time_duration = curTimeInMillis - time_accelerometer;
			time_accelerometer = curTimeInMillis;
			// Shake test must run first because walkStatus reads phoneIsShaked.
			shakeStatus();
			walkStatus();
			// Reset comes after both tests since they divide by this count.
			tmp_count_accelerometer = 0;
		} else {
			tmp_accelerometer[tmp_count_accelerometer][0] = accelerometerValues[0];
			tmp_accelerometer[tmp_count_accelerometer][1] = accelerometerValues[1];
			tmp_accelerometer[tmp_count_accelerometer][2] = accelerometerValues[2];
			tmp_count_accelerometer++;

		}
	}

	/**
	 * 判断手机是否摇晃
	 */
	private void shakeStatus() {
		// Population variance of squared x values: x = 1 and 3 give squares 1 and 9, mean 5,
		// variance (16+16)/2 = 16, above 1, so the phone counts as shaken.
		float[] tmp = new float[tmp_count_accelerometer];
		// 数据计算
		float ave = 0;
		float sum = 0;
		float sigma = 0;
		for (int i = 0; i < tmp_count_accelerometer; i++) {
			tmp[i] = (float) Math.pow(tmp_accelerometer[i][0], 2);
			sum += tmp[i];
		}
		ave = sum / tmp_count_accelerometer;

		sum = 0;
		for (int i = 0; i < tmp_count_accelerometer; i++) {
			sum += Math.pow((tmp[i] - ave), 2);
		}
		sigma = sum / tmp_count_accelerometer;
		// The flag is set either way, so it reflects only the latest window.
		if (sigma > threshold_Shake) {
			phoneIsShaked = true;
		} else {
			phoneIsShaked = false;
		}
	}

	/**
	 * 判断是否在走
	 */
	private void walkStatus() {
		// Mean of the per-sample magnitudes, then their population variance: magnitudes 9 and 10
		// give mean 9.5 and variance 0.25, above 0.2, so move is called unless the phone is
		// shaken.
		float[] tmp = new float[tmp_count_accelerometer];
		// 数据计算
		float walkIntensity = 0;
		float sum = 0;
		for (int i = 0; i < tmp_count_accelerometer; i++) {
			tmp[i] = (float) Math.sqrt(Math.pow(tmp_accelerometer[i][0], 2)
					+ Math.pow(tmp_accelerometer[i][1], 2)
					+ Math.pow(tmp_accelerometer[i][2], 2));
			sum += tmp[i];
		}
		walkIntensity = sum / tmp_count_accelerometer;

		sum = 0;
		for (int i = 0; i < tmp_count_accelerometer; i++) {
			sum += Math.pow((tmp[i] - walkIntensity), 2);
		}
		walkIntensity = sum / tmp_count_accelerometer;

		if (walkIntensity > threshold_Move && !phoneIsShaked) {
			move(walkIntensity);
		} else {
			stop();
		}

	}

	private void calGyroscope(SensorEvent event) {

	}

	/**
	 * Feeds readings into the INS steps and, once per second of event time, propagates the Kalman
	 * filter. Example delta: timestamps 2,000,000,000 and 2,020,000,000 give 0.02 s.
	 */
	private void cal(SensorEvent event) {

		float delt = 0;
		int sensorType = event.sensor.getType();
		etime = event.timestamp;

		switch (sensorType) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			dMag[0] = event.values[0];
			dMag[1] = event.values[1];
			dMag[2] = event.values[2];
			if (ptMag == 0) {
				delt = 0;
			} else {
				// unit: sec
				delt = (float) (etime - ptMag) / nanosPerSecond;
			}
			ptMag = etime;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			dAcc[0] = event.values[0] - cBAcc[0];
			dAcc[1] = event.values[1] - cBAcc[1];
			dAcc[2] = event.values[2] - cBAcc[2];
			if (ptAcc == 0) {
				delt = 0;
			} else {
				// unit: sec
				delt = (float) (etime - ptAcc) / nanosPerSecond;
			}
			ptAcc = etime;
			break;
		case Sensor.TYPE_GYROSCOPE:
			dGyro[0] = event.values[0] - cBGyro[0];
			dGyro[1] = event.values[1] - cBGyro[1];
			dGyro[2] = event.values[2] - cBGyro[2];
			if (ptGyro == 0) {
				delt = 0;
			} else {
				// unit: sec
				delt = (float) (etime - ptGyro) / nanosPerSecond;
			}
			ptGyro = etime;
			break;
		}

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			mINS.update_velI(dAcc, delt);
			mINS.update_posII(delt);
			mINS.accum.addacc(dAcc);
		}

		if (sensorType == Sensor.TYPE_GYROSCOPE) {
			mINS.update_attI(dGyro, delt);
			mINS.update_velII(dGyro, delt);
			mINS.update_posI(dGyro, delt);
			mINS.accum.addgyro(dGyro);
		}

		// tProp starts at 0, so the first event propagates at once with dt equal to etime in
		// seconds; accum is cleared so each propagation sees only readings since the previous one.
		if (etime > tProp) {
			float dt = (float) (etime - ptProp) / nanosPerSecond;

			ptProp = etime;
			mKalman.Propagate(mINS, dt);
			mINS.accum.clear();
			tProp = etime + PERPROP;
		}
	}

	/**
	 * 注册传感器
	 */
	public void registerListener() {
		// 加速度传感器
		Sensor accelerometer = mySensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 地磁传感器
		Sensor magneticField = mySensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// 陀螺仪传感器
		Sensor gyroscope = mySensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// INS navigation is enabled only when both accelerometer and magnetic sensors exist; the
		// gyroscope is optional.
		if (accelerometer == null || magneticField == null) {
			if (locationManager != null) {
				locationManager.setInsNaviEnable(false);
			}
		} else {
			if (locationManager != null) {
				locationManager.setInsNaviEnable(true);
			}
		}
		
		// The accelerometer uses the faster GAME rate because its samples fill the 20-sample
		// windows; the other sensors use NORMAL.
		mySensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		if(magneticField!=null)
		{
			mySensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if(gyroscope!=null)
		{
			mySensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	private void unregisterListener() {
		// Removes this listener from every sensor it was registered on.
		mySensorManager.unregisterListener(this);
	}

	public class InertialNavi_Binder extends Binder {
		public SensorService getService() {
			// Hands out the outer service so the client can call setLocationManager.
			return SensorService.this;
		}

	}

	public void onDestroy() {
		super.onDestroy();
		this.unregisterListener();
	}


}
