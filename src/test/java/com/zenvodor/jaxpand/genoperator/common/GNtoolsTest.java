package com.zenvodor.jaxpand.genoperator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import java.util.LinkedList;
import org.junit.Test;

/**
 * Checks that gn_line2area turns one line, with signature width 4.0 and minimum distance 1.0, into
 * a single valid polygon. The polygon must cover the line and reach 3 units to each side of it.
 */
public class GNtoolsTest {

  @Test
  public void line2areaBuildsAValidPolygonAroundTheLine() throws Exception {
    WKTReader reader = new WKTReader();
    Geometry line = reader.read("LINESTRING(0 0,10 0,20 10)");
    LinkedList lines = new LinkedList();
    lines.add(line);

    LinkedList polygons = GNtools.gn_line2area(lines, 4.0, 1.0);

    assertEquals(1, polygons.size());
    Polygon polygon = (Polygon) polygons.get(0);
    assertTrue(polygon.isValid());
    assertTrue(polygon.buffer(1e-6).contains(line));
    // half the signature width plus the minimum distance on each side
    assertTrue(polygon.contains(reader.read("MULTIPOINT((5 2.9),(5 -2.9))")));
    // Points 2.9 and 3.1 units from the straight first segment lie on either side of that 3-unit
    // reach.
    assertFalse(polygon.intersects(reader.read("MULTIPOINT((5 3.1),(5 -3.1))")));
  }
}
