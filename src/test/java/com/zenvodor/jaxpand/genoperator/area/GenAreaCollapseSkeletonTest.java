package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Collapses polygons with GenAreaCollapseSkeleton at init(15) and checks the centre lines it
 * returns. A rectangle gives a straight line, and L and U shapes give one merged line each.
 * Branches that meet at parallel opposite edges must stay connected.
 */
public class GenAreaCollapseSkeletonTest {

  /**
   * Runs one polygon through init, addDataPolygon and execute, and requires execute to succeed.
   */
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
    // The line may come out in either direction, so it is reversed when its start does not match
    // the expected start; only then does the exact comparison follow.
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

  @Test
  public void uShapeCollapsesAlongBothArmsAndTheBar() throws Exception {
    MultiLineString lines = collapse("POLYGON((0 0,100 0,100 60,80 60,80 20,20 20,20 60,0 60,0 0))");
    assertEquals(lines.toString(), 1, lines.getNumGeometries());
    // The bar gives 80 and each arm gives 40, since every arm stops half of the 20-unit width
    // short of its open end: 80 + 40 + 40 = 160.
    assertEquals(160, lines.getLength(), 1e-6);
  }

  @Test
  public void concaveRingWithItsHighestVertexLastKeepsItsOrientation() throws Exception {
    assertEquals(1, collapse("POLYGON((40 -40,100 0,20 5,0 40,40 -40))").getNumGeometries());
  }

  @Test
  public void branchesMeetingAtParallelOppositeEdgesStayConnected() throws Exception {
    String[] polygons = { "POLYGON((10 50,10 70,20 70,20 100,30 100,30 70,60 70,60 50,10 50))",
        "POLYGON((40 10,40 30,30 30,30 70,20 70,20 130,40 130,40 100,60 100,60 50,100 50,100 30,60 30,50 30,50 10,40 10))" };
    for (int i = 0; i < polygons.length; i++) {
      MultiLineString lines = collapse(polygons[i]);
      // Buffering by 1e-6 fuses pieces that touch, so a single resulting geometry means all lines
      // form one connected network.
      assertEquals(lines.toString(), 1, lines.buffer(1e-6).getNumGeometries());
    }
  }
}
