/*
 * Pairs a conversion of a value with its inverse, both also taking scaleStart.
 */
package com.zenvodor.jaxpand.genoperator.common;

public interface ScaleChanger {
	public double scale(double value, int scaleStart);
	public double unScale(double value, int scaleStart);
}
