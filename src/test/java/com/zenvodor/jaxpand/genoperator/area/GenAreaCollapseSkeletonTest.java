package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

public class GenAreaCollapseSkeletonTest {

  private MultiLineString collapse(String wkt) throws Exception {
    GenAreaCollapseSkeleton op = new GenAreaCollapseSkeleton();
    op.init(15);
    op.addDataPolygon((Polygon) new WKTReader().read(wkt));
    assertTrue(op.execute());
    return op.getDataLines();
  }

  private void assertLine(String expected, MultiLineString lines) throws Exception {
    Geometry line = new WKTReader().read(expected);
    assertEquals(1, lines.getNumGeometries());
    Geometry result = lines.getGeometryN(0);
    if (result.getCoordinate().distance(line.getCoordinate()) > 1e-6)
      result = result.reverse();
    assertTrue(lines.toString(), result.equalsExact(line, 1e-6));
  }

  @Test
  public void rectangleCollapsesToItsCentreLine() throws Exception {
    assertLine("LINESTRING(10 10,90 10)", collapse("POLYGON((0 0,100 0,100 20,0 20,0 0))"));
  }

  @Test
  public void lShapeCollapsesToOneMergedLine() throws Exception {
    assertLine("LINESTRING(10 70,10 10,90 10)",
        collapse("POLYGON((0 0,100 0,100 20,20 20,20 80,0 80,0 0))"));
  }
}
