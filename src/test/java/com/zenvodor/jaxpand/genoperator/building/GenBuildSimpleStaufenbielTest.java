package com.zenvodor.jaxpand.genoperator.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

public class GenBuildSimpleStaufenbielTest {

  private Polygon simplify(String wkt) throws Exception {
    GenBuildSimpleStaufenbiel op = new GenBuildSimpleStaufenbiel(null);
    op.init(4);
    op.addDataPolygon((Polygon) new WKTReader().read(wkt), null);
    assertTrue(op.execute());
    return op.getDataPolygon();
  }

  @Test
  public void removesTheSmallBumpOfAnLShapedBuilding() throws Exception {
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
  public void keepsTheRectangleWhenOneOfItsSidesIsShorterThanTheMinimumLength() throws Exception {
    Polygon result = simplify("POLYGON((0 0,20 0,20 3,0 3,0 0))");
    assertEquals(5, result.getCoordinates().length);
    assertEquals(60, result.getArea(), 1e-6);
    assertTrue(result.getEnvelopeInternal().toString(), result.buffer(1e-6).contains(new WKTReader().read("POLYGON((0 0,20 0,20 3,0 3,0 0))")));
  }
}
