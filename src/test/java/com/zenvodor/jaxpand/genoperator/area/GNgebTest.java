/*
 * Checks that gn_amv_partner, given a reach of 2.0, fills each moving polygon's pa list with
 * nearby moving polygons and its pl list with nearby fixed ones, leaving both lists empty for a
 * polygon far from all others. Both input lists are wrapped with gn_area2area_move before the
 * call.
 */
package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.io.WKTReader;
import java.util.Arrays;
import java.util.LinkedList;
import org.junit.Test;

public class GNgebTest {

  @Test
  public void findsMovingAndFixedPartnersWithinReach() throws Exception {
    WKTReader reader = new WKTReader();
    LinkedList polygons = new LinkedList();
    polygons.add(reader.read("POLYGON((0 0,10 0,10 10,0 10,0 0))"));
    polygons.add(reader.read("POLYGON((12 0,22 0,22 10,12 10,12 0))"));
    polygons.add(reader.read("POLYGON((500 500,510 500,510 510,500 510,500 500))"));
    LinkedList fixed = new LinkedList();
    fixed.add(reader.read("POLYGON((0 12,10 12,10 22,0 22,0 12))"));
    LinkedList moving = GNgeb.gn_area2area_move(polygons);
    LinkedList areas = GNgeb.gn_area2area_move(fixed);

    // The first square is 2 units from both the second square and the fixed square, while the
    // third square lies hundreds of units away from everything.
    GNgeb.gn_amv_partner(moving, 2.0, areas);

    GNmove first = (GNmove) moving.get(0), second = (GNmove) moving.get(1), far = (GNmove) moving.get(2);
    assertEquals(Arrays.asList(second), first.pa);
    assertEquals(Arrays.asList(areas.get(0)), first.pl);
    assertEquals(Arrays.asList(first), second.pa);
    assertTrue(far.pa.isEmpty());
    assertTrue(far.pl.isEmpty());
  }
}
