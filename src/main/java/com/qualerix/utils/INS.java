package com.qualerix.utils;

/** Strapdown inertial navigation in a local level frame (z up): attitude cbn (body to nav, row-major), velocity, position. */
public class INS {
	static final float G = 9.80665f;
	public final float[] pos, vel, cbn;
	public final Accum accum = new Accum();
	private final float[] f = new float[3], vOld = new float[3];

	public INS(float[] pos, float[] vel, float[] cbn) {
		this.pos = pos.clone();
		this.vel = vel.clone();
		this.cbn = cbn.clone();
	}

	float[] toNav(float[] b) {
		float[] n = new float[3];
		for (int i = 0; i < 3; i++) n[i] = cbn[3 * i] * b[0] + cbn[3 * i + 1] * b[1] + cbn[3 * i + 2] * b[2];
		return n;
	}

	static float[] cross(float[] a, float[] b) {
		return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}

	/** cbn = cbn * R(gyro*dt), R by Rodrigues' formula. */
	public void update_attI(float[] gyro, float dt) {
		float x = gyro[0] * dt, y = gyro[1] * dt, z = gyro[2] * dt;
		double a = Math.sqrt(x * x + y * y + z * z);
		if (a == 0) return;
		float s = (float) (Math.sin(a) / a), c = (float) ((1 - Math.cos(a)) / (a * a));
		float[] r = {1 - c * (y * y + z * z), -s * z + c * x * y, s * y + c * x * z,
				s * z + c * x * y, 1 - c * (x * x + z * z), -s * x + c * y * z,
				-s * y + c * x * z, s * x + c * y * z, 1 - c * (x * x + y * y)};
		float[] m = cbn.clone();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				cbn[3 * i + j] = m[3 * i] * r[j] + m[3 * i + 1] * r[3 + j] + m[3 * i + 2] * r[6 + j];
	}

	/** v += (cbn f - g) dt for the specific force f. */
	public void update_velI(float[] acc, float dt) {
		System.arraycopy(vel, 0, vOld, 0, 3);
		System.arraycopy(acc, 0, f, 0, 3);
		float[] n = toNav(acc);
		n[2] -= G;
		for (int i = 0; i < 3; i++) vel[i] += n[i] * dt;
	}

	/** Rotation of the specific force during dt: v += dt^2/2 cbn (w x f). */
	public void update_velII(float[] gyro, float dt) {
		float[] n = toNav(cross(gyro, f));
		for (int i = 0; i < 3; i++) vel[i] += n[i] * dt * dt / 2;
	}

	/** Its share in position: p += dt^3/6 cbn (w x f). */
	public void update_posI(float[] gyro, float dt) {
		float[] n = toNav(cross(gyro, f));
		for (int i = 0; i < 3; i++) pos[i] += n[i] * dt * dt * dt / 6;
	}

	/** p += (v_old + v) / 2 dt (trapezoid over the last velocity update). */
	public void update_posII(float dt) {
		for (int i = 0; i < 3; i++) pos[i] += (vOld[i] + vel[i]) / 2 * dt;
	}

	/** Sums of the sensor samples since the last filter step. */
	public static class Accum {
		final float[] acc = new float[3], gyro = new float[3];
		int na, ng;

		public void addacc(float[] a) {
			for (int i = 0; i < 3; i++) acc[i] += a[i];
			na++;
		}

		public void addgyro(float[] w) {
			for (int i = 0; i < 3; i++) gyro[i] += w[i];
			ng++;
		}

		public void clear() {
			for (int i = 0; i < 3; i++) acc[i] = gyro[i] = 0;
			na = ng = 0;
		}

		float[] mean(float[] s, int n) {
			return new float[]{n == 0 ? 0 : s[0] / n, n == 0 ? 0 : s[1] / n, n == 0 ? 0 : s[2] / n};
		}
	}
}
