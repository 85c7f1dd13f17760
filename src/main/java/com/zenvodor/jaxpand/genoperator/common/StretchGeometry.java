package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;

public class StretchGeometry {
	/**
	 * Stretches the polygon itself along angle through its centroid by scale, as
	 * PolygonChangeElongation computes it.
	 */
	public static void stretchPolygon(Polygon polygon, double angle, double scale) {
		Coordinate[] stretched = new PolygonChangeElongation(polygon, scale, angle).getOutPolygon().getCoordinates();
		Coordinate[] coords = polygon.getCoordinates();
		for (int i = 0; i < coords.length; i++)
			coords[i].setCoordinate(stretched[i]);
		polygon.geometryChanged();
	}
}
