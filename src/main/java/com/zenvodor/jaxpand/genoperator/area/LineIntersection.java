package com.zenvodor.jaxpand.genoperator.area;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

/**
 * Intersection of the infinite line through a and b with the infinite line through c and d.
 * The point is P = a + t(b - a) = c + u(d - c).
 */
public class LineIntersection {

  /**
   * Lines count as parallel when the sine of the angle between them is below this value.
   */
  private static final double EPSILON = 1e-10;

  private Coordinate coordinate = null;
  private boolean parallel = false;
  private boolean collinear = false;
  private double t = 0;
  private double u = 0;

  public static LineIntersection intersectionPoint(LineSegment ab, LineSegment cd) {
    return LineIntersection.intersectionPoint(ab.p0, ab.p1, cd.p0, cd.p1);
  }

  public static LineIntersection intersectionPoint(Coordinate a, Coordinate b, Coordinate c, Coordinate d) {
    LineIntersection result = new LineIntersection();
    double abX = b.x - a.x, abY = b.y - a.y;
    double cdX = d.x - c.x, cdY = d.y - c.y;
    double acX = c.x - a.x, acY = c.y - a.y;
    double denominator = abX * cdY - abY * cdX;

    if (Math.abs(denominator) <= EPSILON * Math.hypot(abX, abY) * Math.hypot(cdX, cdY)) {
      // parallel lines have no intersection point; they are collinear when c lies on line ab
      result.parallel = true;
      result.collinear = Math.abs(acX * abY - acY * abX) <= EPSILON * Math.hypot(abX, abY) * Math.hypot(acX, acY);
      return result;
    }
    result.t = (acX * cdY - acY * cdX) / denominator;
    result.u = (acX * abY - acY * abX) / denominator;
    result.coordinate = new Coordinate(a.x + result.t * abX, a.y + result.t * abY);
    return result;
  }

  public Coordinate getCoordinate() {
    return coordinate;
  }

  public boolean parallel() {
    return parallel;
  }

  public boolean collinear() {
    return collinear;
  }

  /**
   * True when the point lies beyond a, on the side away from b.
   */
  public boolean extensionBA() {
    return t < 0;
  }

  /**
   * True when the point lies beyond c, on the side away from d.
   */
  public boolean extensionDC() {
    return u < 0;
  }

  public String toString() {
    if (parallel) {
      return "parallel; collinear: " + collinear;
    }
    return coordinate.toString();
  }
}
