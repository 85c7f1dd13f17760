package com.zenvodor.jaxpand.genoperator.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Runs GenBuildSimpleStaufenbiel, built with null and given a minimum side length, over building
 * outlines. It checks that the small bump of an L shape goes without leaving repeated vertices.
 * Two outlines with inner conflicts must stay valid and keep their area within a tenth. A
 * rectangle narrower than the minimum length must be kept as it is.
 */
public class GenBuildSimpleStaufenbielTest {

  private Polygon simplify(String wkt) throws Exception {
    return simplify(wkt, 4);
  }

  private Polygon simplify(String wkt, double minLength) throws Exception {
    GenBuildSimpleStaufenbiel op = new GenBuildSimpleStaufenbiel(null);
    op.init(minLength);
    op.addDataPolygon((Polygon) new WKTReader().read(wkt), null);
    assertTrue(op.execute());
    return op.getDataPolygon();
  }

  @Test
  public void removesTheSmallBumpOfAnLShapedBuilding() throws Exception {
    // The bump from y 30 to 31 is 1 unit wide and high, below the minimum length of 4, so every
    // vertex must end below 30.5.
    Polygon result = simplify("POLYGON((0 0,0 30,15 30,15 31,16 31,16 15,30 15,30 0,0 0))");
    assertTrue(result.toString(), result.isValid());
    Coordinate[] c = result.getCoordinates();
    for (int i = 0; i < c.length; i++) {
      assertTrue(result.toString(), c[i].y < 30.5);
      if (i > 0)
        assertFalse(result.toString(), c[i].equals2D(c[i - 1]));
    }
  }

  @Test
  public void keepsValidityAndAreaWhenSolvingInnerConflictsAndWideningUShapes() throws Exception {
    String[] polygons = {
        "POLYGON((17.9 4.97,18.01 16,6 15.88,6 35,24.82 35.12,25 16,20 16,20 5,27 5,27 14,32.07 14,32 5,28.16 5,28 0,17 0,17 4.93,17.9 4.97))",
        "POLYGON((15 26.9,15 32.17,18 32,18 27,26 27,26 17,29 17,40 17,40 12,21 12,21 13,18 13,18.18 14,11 14,11.12 27,15 26.9))" };
    double[] minLengths = { 3, 5 };
    for (int i = 0; i < polygons.length; i++) {
      Polygon input = (Polygon) new WKTReader().read(polygons[i]);
      Polygon result = simplify(polygons[i], minLengths[i]);
      assertTrue(result.toString(), result.isValid());
      assertEquals(result.toString(), input.getArea(), result.getArea(), input.getArea() / 10);
    }
  }

  @Test
  public void keepsTheRectangleWhenOneOfItsSidesIsShorterThanTheMinimumLength() throws Exception {
    // The 3-unit short sides are below the minimum length of 4, yet the 20 by 3 rectangle must
    // come back with five coordinates and area 60.
    Polygon result = simplify("POLYGON((0 0,20 0,20 3,0 3,0 0))");
    assertEquals(5, result.getCoordinates().length);
    assertEquals(60, result.getArea(), 1e-6);
    // Buffering by 1e-6 lets the containment check pass despite rounding; on failure the message
    // shows the envelope.
    assertTrue(result.getEnvelopeInternal().toString(), result.buffer(1e-6).contains(new WKTReader().read("POLYGON((0 0,20 0,20 3,0 3,0 0))")));
  }
}
