/*
 * Holds a heading as text and a tilt angle as a float.
 */
package com.qualerix.location.model;

public class Orientation {
	
    /**
     * 方位角(正北为0）
     */
	public String orientation;
	/**
	 * 倾斜角
	 */
	public float beta;
	public void setBeta(float beta) {
		this.beta = beta;
	}

	
}
