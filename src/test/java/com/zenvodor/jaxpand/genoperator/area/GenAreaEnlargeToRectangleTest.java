package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Checks that GenAreaEnlargeToRectangle with init(50, 0.25) turns a thin 10 by 2 rectangle into a
 * rectangle of area 50 whose short side is a quarter of its long side. A second test checks that
 * an oblique input keeps the direction of its long side.
 */
public class GenAreaEnlargeToRectangleTest {

  private Coordinate[] enlarge(Polygon polygon) {
    GenAreaEnlargeToRectangle op = new GenAreaEnlargeToRectangle();
    op.init(50, 0.25);
    op.addDataPolygon(polygon);
    assertTrue(op.execute());
    Polygon result = op.getDataPolygon();
    Coordinate[] c = result.getCoordinates();
    assertEquals(5, c.length);
    assertEquals(50, result.getArea(), 1e-6);
    double a = c[0].distance(c[1]), b = c[1].distance(c[2]);
    // With area 50 and a side ratio of 1 to 4, the sides are about 14.14 and 3.54.
    assertEquals(Math.max(a, b) / 4, Math.min(a, b), 1e-6);
    // the sides meet at right angles
    assertEquals(a * b, result.getArea(), 1e-6);
    return c;
  }

  @Test
  public void widensThinRectangleAndScalesItToTheFinalArea() throws Exception {
    enlarge((Polygon) new WKTReader().read("POLYGON((0 0,10 0,10 2,0 2,0 0))"));
  }

  @Test
  public void keepsTheDirectionOfAnObliqueRectangle() throws Exception {
    double cos = Math.cos(2 * Math.PI / 3), sin = Math.sin(2 * Math.PI / 3);
    Coordinate[] ring = new Coordinate[5];
    double[][] xy = { { 0, 0 }, { 10, 0 }, { 10, 2 }, { 0, 2 }, { 0, 0 } };
    for (int i = 0; i < 5; i++)
      ring[i] = new Coordinate(xy[i][0] * cos - xy[i][1] * sin, xy[i][0] * sin + xy[i][1] * cos);

    Coordinate[] c = enlarge(new GeometryFactory().createPolygon(new GeometryFactory().createLinearRing(ring), null));

    // Picks whichever of the first two sides is longer, since the ring may start on either side.
    int i = (c[0].distance(c[1]) > c[1].distance(c[2])) ? 0 : 1;
    double direction = Math.atan2(c[i + 1].y - c[i].y, c[i + 1].x - c[i].x);
    // A sine of zero accepts both 2π/3 and its opposite, because the long side may be walked in
    // either direction.
    assertEquals(0, Math.sin(direction - 2 * Math.PI / 3), 1e-6);
  }
}
