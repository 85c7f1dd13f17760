package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;

public class GNBufferBuilder {
	/**
	 * The polygon buffered by distance; the result may be a MultiPolygon.
	 */
	public Geometry buffer(Polygon polygon, double distance) {
		return polygon.buffer(distance);
	}
}
