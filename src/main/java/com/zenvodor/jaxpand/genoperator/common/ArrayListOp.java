package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * List of Coordinates (or of Doubles or Integers) that keeps the GeometryFactory its polygons are
 * built with. getX, getY, setX and setY read and write the coordinate at i in place.
 */
public class ArrayListOp extends CoordinateList {
	GeometryFactory _factory;

	public ArrayListOp(GeometryFactory factory) {
		_factory = factory;
	}

	public GeometryFactory getFactory() {
		return _factory;
	}

	public double getX(int i) {
		return ((Coordinate)get(i)).x;
	}

	public double getY(int i) {
		return ((Coordinate)get(i)).y;
	}

	public void setX(int i, double x) {
		((Coordinate)get(i)).x = x;
	}

	public void setY(int i, double y) {
		((Coordinate)get(i)).y = y;
	}

	public double getD(int i) {
		return ((Double)get(i)).doubleValue();
	}

	public int getI(int i) {
		return ((Integer)get(i)).intValue();
	}

	/**
	 * New list with the same factory, holding copies of the coordinates.
	 */
	public ArrayListOp deepCopy() {
		ArrayListOp copy = new ArrayListOp(_factory);
		for (int i = 0; i < size(); i++)
			copy.add(new Coordinate((Coordinate)get(i)));
		return copy;
	}
}
