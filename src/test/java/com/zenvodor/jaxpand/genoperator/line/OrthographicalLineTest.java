package com.zenvodor.jaxpand.genoperator.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import java.util.LinkedList;
import org.junit.Test;

public class OrthographicalLineTest {

  @Test
  public void squaresTheCornersOfANearlyRectangularRing() throws Exception {
    Coordinate[] ring = { new Coordinate(0, 0), new Coordinate(10, 0.5), new Coordinate(10.5, 10),
        new Coordinate(0, 10), new Coordinate(0, 0) };
    Double[] mainDirection = new Double[1];

    LinkedList result = new OrthographicalLine().calcOrthographicalLine(ring, 0.1, 0.1, 10 * Math.PI / 180, 0.0, 0, null, mainDirection);

    assertNotNull(result);
    assertNotNull(mainDirection[0]);
    assertTrue(((Coordinate) result.getFirst()).equals2D((Coordinate) result.getLast()));
    for (int i = 1; i < result.size() - 1; i++) {
      Coordinate a = (Coordinate) result.get(i - 1), b = (Coordinate) result.get(i), c = (Coordinate) result.get(i + 1);
      double dot = (a.x - b.x) * (c.x - b.x) + (a.y - b.y) * (c.y - b.y);
      assertEquals(result.toString(), 0, dot / (a.distance(b) * c.distance(b)), 1e-9);
    }
  }
}
