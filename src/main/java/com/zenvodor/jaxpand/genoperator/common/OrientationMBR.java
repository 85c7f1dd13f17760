package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.algorithm.MinimumDiameter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Minimum bounding rectangle and main direction of a polygon. Directions are in radians in
 * [0, PI).
 */
public class OrientationMBR {
	private Polygon polygon = null;
	private Polygon mbr = null;

	public OrientationMBR(Polygon geom) {
		this.polygon = geom;
		this.mbr = (Polygon)new MinimumDiameter(geom).getMinimumRectangle();
	}

	public Polygon getMbr() {
		return mbr;
	}

	public double getMbrLength() {
		return Math.max(side(0), side(1));
	}

	public double getMbrWidth() {
		return Math.min(side(0), side(1));
	}

	/**
	 * Direction of the longer side of the rectangle.
	 */
	public double getMbrOrientation() {
		int i = (side(0) >= side(1)) ? 0 : 1;
		Coordinate[] coords = mbr.getExteriorRing().getCoordinates();
		return GNtools.calcAngle(coords[i+1].x - coords[i].x, coords[i+1].y - coords[i].y) % Math.PI;
	}

	/**
	 * Edge-length weighted mean of the edge directions of the exterior ring, modulo PI. The
	 * directions are doubled before averaging, so that 0 and PI count as the same direction.
	 */
	public double getStatOrientation() {
		Coordinate[] coords = polygon.getExteriorRing().getCoordinates();
		double sumCos = 0, sumSin = 0;
		for (int i = 1; i < coords.length; i++) {
			double length = coords[i-1].distance(coords[i]);
			double angle = 2 * Math.atan2(coords[i].y - coords[i-1].y, coords[i].x - coords[i-1].x);
			sumCos += length * Math.cos(angle);
			sumSin += length * Math.sin(angle);
		}
		double angle = Math.atan2(sumSin, sumCos) / 2;
		return (angle < 0) ? angle + Math.PI : angle;
	}

	private double side(int i) {
		Coordinate[] coords = mbr.getExteriorRing().getCoordinates();
		return coords[i].distance(coords[i+1]);
	}
}
