/*
 * Mutable double holder, so a called method can pass a value back.
 */
package com.zenvodor.jaxpand.genoperator.common;

public class RefDouble {
	double value;
	
	public RefDouble(double tmp) {
		this.value = tmp;
	}
	
	public void set(double tmp) {
		this.value = tmp;
	}
	
	public double get() {
		return this.value;
	}
}
