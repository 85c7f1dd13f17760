/*
 * Mutable int holder, so a called method can pass a value back.
 */
package com.zenvodor.jaxpand.genoperator.common;

public class RefInteger {
	int value;
	
	public RefInteger(int tmp) {
		this.value = tmp;
	}
	
	public void set(int tmp) {
		this.value = tmp;
	}
	
	public int get() {
		return this.value;
	}
}
