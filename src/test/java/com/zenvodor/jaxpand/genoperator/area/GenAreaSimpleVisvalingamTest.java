package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import java.util.HashSet;
import org.junit.Test;

/**
 * Deletes three vertices with init(3) from a ring of eight distinct vertices and checks that five
 * distinct vertices remain, with the first repeated as the sixth coordinate to close the ring.
 */
public class GenAreaSimpleVisvalingamTest {

  @Test
  public void deletesVerticesOfAClosedRingWithoutRepeatingOne() throws Exception {
    GenAreaSimpleVisvalingam op = new GenAreaSimpleVisvalingam();
    op.init(3);
    op.addDataPolygon((Polygon) new WKTReader().read("POLYGON((0 0,0 10,1 11,0 12,0 20,20 20,20 0,10 -1,0 0))"));

    assertTrue(op.execute());
    Coordinate[] c = op.getDataPolygon().getExteriorRing().getCoordinates();
    assertEquals(6, c.length);
    assertTrue(c[0].equals2D(c[5]));
    HashSet distinct = new HashSet();
    // Only the first five coordinates go into the set, since the sixth repeats the first; a
    // repeated vertex would shrink the set below five.
    for (int i = 0; i < 5; i++)
      distinct.add(c[i]);
    assertEquals(5, distinct.size());
  }
}
