package com.zenvodor.jaxpand.genoperator.common;

/**
 * Sort keys for coordinates.
 */
public class CoordinateComparator {
	public static final int SORTFOR_X = 0;
}
