package com.zenvodor.jaxpand.genoperator.common;

/**
 * This class provide coordinate for a point with original coordinate
 * 
 * @stereotype VO
 */
public class GNkoord {

	/**
	 * All six coordinates stay 0.0 until set, and nothing here keeps them in step with each other.
	 */
	private double x; /* vorlŠufige x-Koord.*/

	private double y; /* vorlŠufige y-Koord.*/

	private double x_null;/* konstante x-Koord.*/

	private double y_null;/* konstante y-Koord.*/

	private double x_alt;/*x Koord alt*/

	private double y_alt;/*y Koord alt*/

	/**
	 * These counters and indices have no accessors, so only classes in this package read or set
	 * them.
	 */
	int refcnt;/* Anzahl der Objekte, auf die dieser Punkt verweist*/

	int ref;/* Index, falls sie mit einem anderen Punkt identisch ist*/

	int refcnt_area;/* Anzahl der Objekte ohne Knoten,auf die dieser Punkt verweist*/

	int ref_area;/* Index, falls sie mit einem anderen Punkt flŠchenidentisch ist*/

	int dp; /*gibt das Objekt an, zudem der Punkt gehštr, x_alt, y_alt enthŠlt
	* die Objektkoordinaten*/

	public double getX() {
		return x;
	}

	public double getX_alt() {
		return x_alt;
	}

	public double getX_null() {
		return x_null;
	}

	public double getY() {
		return y;
	}

	public double getY_alt() {
		return y_alt;
	}

	public double getY_null() {
		return y_null;
	}

	public void setX(double d) {
		x = d;
	}

	public void setX_alt(double d) {
		x_alt = d;
	}

	public void setX_null(double d) {
		x_null = d;
	}

	public void setY(double d) {
		y = d;
	}

	public void setY_alt(double d) {
		y_alt = d;
	}

	public void setY_null(double d) {
		y_null = d;
	}
}
