/*
 * Stores an edge between two punkt ends and gives its length in the x-y plane.
 */
package com.zenvodor.jaxpand.genoperator.common;

/**
 * An edge between two points.
 */
public class Kante {
	private punkt anfang;
	private punkt ende;

	public Kante(punkt anfang, punkt ende) {
		this.anfang = anfang;
		this.ende = ende;
	}

	public punkt getAnfang() {
		return anfang;
	}

	public punkt getEnde() {
		return ende;
	}

	public double getLaenge() {
		// Uses only koordinaten[0] and [1]; any further entries are ignored.
		return Math.hypot(ende.koordinaten[0] - anfang.koordinaten[0], ende.koordinaten[1] - anfang.koordinaten[1]);
	}
}
