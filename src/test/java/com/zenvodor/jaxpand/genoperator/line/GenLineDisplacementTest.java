package com.zenvodor.jaxpand.genoperator.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

public class GenLineDisplacementTest {

  /**
   * Eleven vertices 10 units apart on the horizontal at y, from x 0 to 100.
   */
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
    // The middle vertices start 3 apart and must end more than 3 apart.
    assertTrue(a.getCoordinateN(5).distance(b.getCoordinateN(5)) > 3);
    // The end points of both lines must stay exactly where they started.
    assertEquals(0, a.getCoordinateN(0).distance(new Coordinate(0, 0)), 1e-9);
    assertEquals(0, a.getCoordinateN(10).distance(new Coordinate(100, 0)), 1e-9);
    assertEquals(0, b.getCoordinateN(0).distance(new Coordinate(0, 3)), 1e-9);
    assertEquals(0, b.getCoordinateN(10).distance(new Coordinate(100, 3)), 1e-9);
  }

  @Test
  public void restoresEveryLineWhenAPassRaisesTheEnergy() throws Exception {
    WKTReader reader = new WKTReader();
    String[] lines = { "LINESTRING(0 4,10 6,20 4,30 6)", "LINESTRING(0 1,10 -1,20 1,30 -1,40 1)",
        "LINESTRING(0 3,10 1,20 3,30 1,40 3,50 1,60 3)" };
    // The first pass raises the energy. The last line moves in about one pass of eight, so most
    // runs restore it without having moved it.
    for (int run = 0; run < 20; run++) {
      // Each run builds a fresh operator, since the outcome can differ from run to run.
      GenLineDisplacement op = new GenLineDisplacement(null);
      op.init(3, 50, 0.001, 1, 0.5, 1.0, true, false);
      for (int i = 0; i < lines.length; i++)
        op.addDataLine((LineString) reader.read(lines[i]), 4.0, 1.0, true, i < 2 ? 8 : 1, true);

      assertTrue(op.execute());
      for (int i = 0; i < lines.length; i++) {
        LineString in = (LineString) reader.read(lines[i]);
        for (int k = 0; k < in.getNumPoints(); k++)
          assertTrue(op.getDataLine(i).toString(), in.getCoordinateN(k).distance(op.getDataLine(i).getCoordinateN(k)) < 10);
      }
    }
  }
}
