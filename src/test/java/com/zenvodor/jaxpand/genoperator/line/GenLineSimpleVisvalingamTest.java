package com.zenvodor.jaxpand.genoperator.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

public class GenLineSimpleVisvalingamTest {

  @Test
  public void deletesInnerPointsAndKeepsBothEnds() throws Exception {
    GenLineSimpleVisvalingam op = new GenLineSimpleVisvalingam();
    op.init(3);
    op.addDataLine((LineString) new WKTReader().read("LINESTRING(0 0,10 1,20 0,30 5,40 0,50 0.5,60 0)"));

    assertTrue(op.execute());
    LineString result = op.getDataLine();
    assertEquals(4, result.getNumPoints());
    assertTrue(result.getStartPoint().getCoordinate().equals2D(new Coordinate(0, 0)));
    assertTrue(result.getEndPoint().getCoordinate().equals2D(new Coordinate(60, 0)));
  }
}
