package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Checks that Douglas-Peucker with tolerance 2.0 removes a 1-unit spike on the left side and a
 * 1-unit dip in the bottom side of a 20-unit square, leaving only its four corners.
 */
public class GenAreaSimpleDouglasPeuckerTest {

  @Test
  public void dropsSmallBumpsOfTheOutline() throws Exception {
    WKTReader reader = new WKTReader();
    GenAreaSimpleDouglasPeucker op = new GenAreaSimpleDouglasPeucker();
    op.init(2.0);
    op.addDataPolygon((Polygon) reader.read("POLYGON((0 0,0 10,1 11,0 12,0 20,20 20,20 0,10 -1,0 0))"));

    assertTrue(op.execute());
    assertTrue(op.getDataPolygon().equalsExact(reader.read("POLYGON((0 0,0 20,20 20,20 0,0 0))")));
  }
}
