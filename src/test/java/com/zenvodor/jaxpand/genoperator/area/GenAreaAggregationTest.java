package com.zenvodor.jaxpand.genoperator.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;
import java.util.Arrays;
import org.junit.Test;

/**
 * Checks that aggregation with init(4) merges two squares 2 units apart into one polygon of area
 * 200 that collects both linked objects, while a distant square stays on its own.
 */
public class GenAreaAggregationTest {

  @Test
  public void mergesNearSquaresWhateverTheirOrientation() throws Exception {
    WKTReader reader = new WKTReader();
    GenAreaAggregation op = new GenAreaAggregation();
    op.init(4);
    // the first square is clockwise, the other two counter-clockwise
    op.addDataPolygon((Polygon) reader.read("POLYGON((0 0,0 10,10 10,10 0,0 0))"), "a", 0.0);
    op.addDataPolygon((Polygon) reader.read("POLYGON((12 0,22 0,22 10,12 10,12 0))"), "b", 0.0);
    op.addDataPolygon((Polygon) reader.read("POLYGON((100 100,110 100,110 110,100 110,100 100))"), "c", 0.0);

    // Three inputs give two outputs: the merged polygon comes first, with its collected objects in
    // input order, and the lone square keeps its single linked object.
    assertTrue(op.execute());
    assertEquals(2, op.getDataCount());
    assertEquals(200, op.getDataPolygon(0).getArea(), 1e-6);
    assertEquals(Arrays.asList("a", "b"), op.getDataCollectedObjects(0));
    assertEquals(100, op.getDataPolygon(1).getArea(), 1e-6);
    assertEquals("c", op.getDataLinkedObject(1));
  }
}
