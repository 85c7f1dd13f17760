package com.zenvodor.jaxpand.genoperator.line;

import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Checks that Douglas-Peucker with tolerance 2.0 drops the points 1 and 0.5 units off the
 * baseline, and keeps the 5-unit peak at x 30 along with the points framing it.
 */
public class GenLineSimpleDouglasPeuckerTest {

  @Test
  public void keepsOnlyPointsBeyondTheTolerance() throws Exception {
    WKTReader reader = new WKTReader();
    GenLineSimpleDouglasPeucker op = new GenLineSimpleDouglasPeucker();
    op.init(2.0);
    op.addDataLine((LineString) reader.read("LINESTRING(0 0,10 1,20 0,30 5,40 0,50 0.5,60 0)"));

    assertTrue(op.execute());
    assertTrue(op.getDataLine().equalsExact(reader.read("LINESTRING(0 0,20 0,30 5,40 0,60 0)")));
  }
}
