package com.qualerix.utils;

/** Error-state Kalman filter for INS: state [dp, dv, dtheta] (attitude error in the body frame), P = F P F' + Q. */
public class Kalman {
	private static final double QV = 1e-3, QA = 1e-5; // velocity and angle random walk, per second
	final double[][] P = new double[9][9];

	public Kalman() {
		for (int i = 0; i < 9; i++) P[i][i] = i < 3 ? 1 : i < 6 ? 0.1 : 0.01;
	}

	/** dp' = dv, dv' = -C [f x] dtheta, dtheta' = -[w x] dtheta, with f, w the mean samples since the last step. */
	public void Propagate(INS ins, float dt) {
		float[] f = ins.accum.mean(ins.accum.acc, ins.accum.na), w = ins.accum.mean(ins.accum.gyro, ins.accum.ng);
		double[][] F = new double[9][9];
		for (int i = 0; i < 9; i++) F[i][i] = 1;
		for (int i = 0; i < 3; i++) {
			F[i][3 + i] = dt;
			float[] e = new float[3];
			e[i] = 1;
			float[] cf = ins.toNav(INS.cross(f, e)), we = INS.cross(w, e); // columns of C[f x] and [w x]
			for (int r = 0; r < 3; r++) {
				F[3 + r][6 + i] = -cf[r] * dt;
				F[6 + r][6 + i] -= we[r] * dt;
			}
		}
		double[][] T = new double[9][9];
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				for (int k = 0; k < 9; k++) T[i][j] += F[i][k] * P[k][j];
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++) {
				double s = i == j && i >= 3 ? (i < 6 ? QV : QA) * dt : 0;
				for (int k = 0; k < 9; k++) s += T[i][k] * F[j][k];
				P[i][j] = s;
			}
	}
}
