package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Checks GenAreaScaling with init(areaMin, false) on a square of area 4 and a square of area 100.
 * With areaMin 10 the small square grows to area 10 and still covers its old centroid, while the
 * large one keeps its area. With areaMin 1 both inputs come back as the very same objects.
 */
public class GenAreaScalingTest {

  private Polygon small, large;

  /**
   * Builds both squares again on every call, so that assertSame compares against the exact objects
   * that were added.
   */
  private GenAreaScaling scale(double areaMin) throws Exception {
    WKTReader reader = new WKTReader();
    small = (Polygon) reader.read("POLYGON((0 0,2 0,2 2,0 2,0 0))");
    large = (Polygon) reader.read("POLYGON((10 0,20 0,20 10,10 10,10 0))");
    GenAreaScaling op = new GenAreaScaling();
    op.init(areaMin, false);
    op.addDataPolygon(small);
    op.addDataPolygon(large);
    assertTrue(op.execute());
    return op;
  }

  @Test
  public void raisesTheSmallestAreaToTheToleranceAndKeepsTheLargest() throws Exception {
    GenAreaScaling op = scale(10);
    Polygon smallOut = (Polygon) op.getDataPolygons().get(0);
    Polygon largeOut = (Polygon) op.getDataPolygons().get(1);
    assertEquals(10, smallOut.getArea(), 1e-6);
    assertTrue(smallOut.contains(small.getCentroid()));
    assertEquals(100, largeOut.getArea(), 1e-6);
  }

  @Test
  public void leavesPolygonsUnchangedWhenAllAreLargerThanTheTolerance() throws Exception {
    GenAreaScaling op = scale(1);
    assertSame(small, op.getDataPolygons().get(0));
    assertSame(large, op.getDataPolygons().get(1));
  }
}
