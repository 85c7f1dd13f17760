/*
 * Stretches or shrinks a polygon along one axis: each vertex moves along the axis by (scale - 1)
 * times its signed distance from the center, and its offset across the axis stays the same. The
 * constructors set polygon, scale, angle in radians and center (the centroid unless given; the
 * first takes the angle from OrientationMBR), then run calculate, which writes outPolygon. Setters
 * only change fields, so call calculate again after them.
 */
package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

public class PolygonChangeElongation {
	// values
	private Polygon inPolygon = null;
	private Polygon outPolygon = null;
	private Point center = null;
	private double scale = 1.0;
	private double angle = 0.0;
		
	public PolygonChangeElongation (Polygon geom, double scaleFactor) {
		this.inPolygon = geom;
		this.scale = scaleFactor;
		OrientationMBR orient = new OrientationMBR(inPolygon);
		this.angle =  orient.getStatOrientation();
		this.center = inPolygon.getCentroid();
		calculate();
	}
			
	public PolygonChangeElongation (Polygon geom, double scaleFactor, double angleInRad) {
		this.inPolygon = geom;
		this.scale = scaleFactor;
		this.angle =  angleInRad;
		this.center = inPolygon.getCentroid();
		calculate();
	}

	public PolygonChangeElongation (Polygon geom, double scaleFactor, double angleInRad, Point center) {
		this.inPolygon = geom;
		this.scale = scaleFactor;
		this.angle =  angleInRad;
		this.center = center;
		calculate();
	}

	public void calculate() {    
	    // Works on a clone so inPolygon keeps its vertices while the loop edits coordinates in
	    // place.
	    Polygon tempGeom = (Polygon)this.inPolygon.clone();
	    Coordinate pointArray[] = tempGeom.getCoordinates();
	    double x,y,xNew,yNew,xScaled,yScaled;
	    double distanceCenter;
	    double defAHalf = Math.PI/2.0;
	    
	    for (int j = 0; j < pointArray.length; j++) {
	    	x = pointArray[j].x;
	    	y = pointArray[j].y;          
	    		            
			// Both branches give the same projection of the vertex offset onto the axis (cos
			// angle, sin angle). Example: angle 0, center (0,0), scale 2, vertex (3,4) gives
			// distance 3, shift (3,0), new vertex (6,4).
			if (this.angle < defAHalf) {  // between 0 - 90 degree positive orientation
				distanceCenter = (y-this.center.getY())*Math.sin(angle) + (x-this.center.getX())*Math.cos(angle);
	
				xNew = distanceCenter * Math.cos(angle);
				yNew = distanceCenter * Math.sin(angle);  //  normale
			}
			else { 
				// between 90 - 180 degree negative orientation
				distanceCenter = -1 * (y-this.center.getY())*Math.cos(angle-defAHalf) +
						  (x-this.center.getX())*Math.sin(angle-defAHalf);
	
				xNew = distanceCenter * Math.cos(Math.PI - angle);
				yNew = -1 * distanceCenter * Math.sin(Math.PI - angle);   
			}

			
			// Scale 1 leaves vertices in place; a scale below 1 pulls them toward the line through
			// the center across the axis.
			xScaled = x + xNew * (scale - 1.0);
			yScaled = y + yNew * (scale - 1.0);
			
			pointArray[j].x = xScaled;
			pointArray[j].y = yScaled;	
	    }
	    this.outPolygon = (Polygon)tempGeom.clone();
	}


	public double getAngle() {
		return angle;
	}
	public void setAngle(double angle) {
		this.angle = angle;
	}
	public Point getCenter() {
		return center;
	}
	public void setCenter(Point center) {
		this.center = center;
	}
	public Polygon getInPolygon() {
		return inPolygon;
	}
	public void setInPolygon(Polygon inPolygon) {
		this.inPolygon = inPolygon;
	}
	public Polygon getOutPolygon() {
		return outPolygon;
	}
	public void setOutPolygon(Polygon outPolygon) {
		this.outPolygon = outPolygon;
	}
	public double getScale() {
		return scale;
	}
	public void setScale(double scale) {
		this.scale = scale;
	}
}
