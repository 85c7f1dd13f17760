package com.zenvodor.jaxpand.genoperator.common;

/**
 * A point with an index.
 */
public class punkt {
	double[] koordinaten;
	int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
