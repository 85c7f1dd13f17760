package com.zenvodor.jaxpand.genoperator.common;

/**
 * A point to be triangulated; coords holds x and y.
 */
public class DelaunayPunkt extends punkt {
	public DelaunayPunkt(double[] coords, int index) {
		this.koordinaten = coords;
		this.index = index;
	}
}
