package com.zenvodor.jaxpand.genoperator.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import org.junit.Test;

public class GenLineDisplacementTest {

  private LineString line(double y) {
    Coordinate[] c = new Coordinate[11];
    for (int i = 0; i < c.length; i++)
      c[i] = new Coordinate(i * 10, y);
    return new GeometryFactory().createLineString(c);
  }

  @Test
  public void pushesTwoCloseLinesApartAndKeepsTheirEnds() throws Exception {
    GenLineDisplacement op = new GenLineDisplacement(null);
    op.init(3, 50, 0.001, 1, 0.5, 1.0, true, false);
    op.addDataLine(line(0), 4.0, 1.0, true, 8, true);
    op.addDataLine(line(3), 4.0, 1.0, true, 8, true);

    assertTrue(op.execute());
    LineString a = op.getDataLine(0), b = op.getDataLine(1);
    assertTrue(a.getCoordinateN(5).distance(b.getCoordinateN(5)) > 3);
    assertEquals(0, a.getCoordinateN(0).distance(new Coordinate(0, 0)), 1e-9);
    assertEquals(0, a.getCoordinateN(10).distance(new Coordinate(100, 0)), 1e-9);
    assertEquals(0, b.getCoordinateN(0).distance(new Coordinate(0, 3)), 1e-9);
    assertEquals(0, b.getCoordinateN(10).distance(new Coordinate(100, 3)), 1e-9);
  }
}
