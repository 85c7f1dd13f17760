package com.zenvodor.jaxpand.genoperator.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import java.util.LinkedList;
import org.junit.Test;

/**
 * Checks that calcOrthographicalLine squares a nearly rectangular ring to right angles at every
 * corner and reports a main direction. It also checks that two stepped building rings come back as
 * simple rings whose corners are right angles, 45 or 135 degree turns, or straight runs.
 */
public class OrthographicalLineTest {

  @Test
  public void squaresTheCornersOfANearlyRectangularRing() throws Exception {
    Coordinate[] ring = { new Coordinate(0, 0), new Coordinate(10, 0.5), new Coordinate(10.5, 10),
        new Coordinate(0, 10), new Coordinate(0, 0) };
    // One-element array through which the method returns the main direction it found.
    Double[] mainDirection = new Double[1];

    // Two tolerances of 0.1 and an angle of 10 degrees, given in radians.
    LinkedList result = new OrthographicalLine().calcOrthographicalLine(ring, 0.1, 0.1, 10 * Math.PI / 180, 0.0, 0, null, mainDirection);

    assertNotNull(result);
    assertNotNull(mainDirection[0]);
    // The result must stay a closed ring.
    assertTrue(((Coordinate) result.getFirst()).equals2D((Coordinate) result.getLast()));
    for (int i = 1; i < result.size() - 1; i++) {
      Coordinate a = (Coordinate) result.get(i - 1), b = (Coordinate) result.get(i), c = (Coordinate) result.get(i + 1);
      // Dot product of the two edges at b; divided by their lengths it gives the cosine, which
      // must be 0 for a right angle.
      double dot = (a.x - b.x) * (c.x - b.x) + (a.y - b.y) * (c.y - b.y);
      assertEquals(result.toString(), 0, dot / (a.distance(b) * c.distance(b)), 1e-9);
    }
  }

  @Test
  public void bridgesStepsWithRightAnglesAndKeepsTheRingSimple() throws Exception {
    String[] rings = {
        "LINESTRING(21 15.9,21 27,24 27,24 32.9,24 39,28 39,39 39,43 38.7,43.2 20,35.6 20.2,28 19.9,28 26.2,27 26,27 16,39 16.2,42 16,42.1 7,39 6.8,38.8 4.9,38.9 3,19.8 2.7,20 16,21 15.9)",
        "LINESTRING(2.8 5,3 22,15 21.9,15 25,0 25,0 27.5,0 30,16 30.3,16 29,17.9 28.8,19.8 29,20 13,19 13,19 5,18 5,18 1.1,16 1.2,13.9 1,14.1 3.1,14 5,8.5 5.2,2.8 5)" };
    // Each ring uses its own value for both percentage arguments.
    double[] limitPercents = { 50, 20 };
    for (int r = 0; r < rings.length; r++) {
      Coordinate[] ring = new WKTReader().read(rings[r]).getCoordinates();
      LinkedList result = new OrthographicalLine().calcOrthographicalLine(ring, limitPercents[r], limitPercents[r], 10 * Math.PI / 180, 0.0, 0, null, new Double[1]);

      Coordinate[] c = (Coordinate[]) result.toArray(new Coordinate[0]);
      // createLinearRing needs the closed array, and isSimple fails on any self-crossing in the
      // result.
      assertTrue(result.toString(), new GeometryFactory().createLinearRing(c).isSimple());
      for (int i = 1; i < c.length - 1; i++) {
        double cos = ((c[i - 1].x - c[i].x) * (c[i + 1].x - c[i].x) + (c[i - 1].y - c[i].y) * (c[i + 1].y - c[i].y))
            / (c[i - 1].distance(c[i]) * c[i + 1].distance(c[i]));
        // about a right angle, half of one, or a straight run
        assertTrue(result.toString(), Math.abs(cos) < 0.01 || Math.abs(Math.abs(cos) - Math.sqrt(0.5)) < 0.01 || cos < -0.99);
      }
    }
  }
}
