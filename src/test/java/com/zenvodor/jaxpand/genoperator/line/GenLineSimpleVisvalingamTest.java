package com.zenvodor.jaxpand.genoperator.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Checks Visvalingam simplification, where init gives the number of points to delete. Both ends
 * always stay, and a collinear point goes first. Deletion stops once only the ends remain, and a
 * closed line stays closed.
 */
public class GenLineSimpleVisvalingamTest {

  private LineString simplify(String wkt, int pointsToDelete) throws Exception {
    GenLineSimpleVisvalingam op = new GenLineSimpleVisvalingam();
    op.init(pointsToDelete);
    op.addDataLine((LineString) new WKTReader().read(wkt));
    assertTrue(op.execute());
    return op.getDataLine();
  }

  @Test
  public void deletesInnerPointsAndKeepsBothEnds() throws Exception {
    // Seven points minus three deletions leaves four.
    LineString result = simplify("LINESTRING(0 0,10 1,20 0,30 5,40 0,50 0.5,60 0)", 3);
    assertEquals(4, result.getNumPoints());
    assertTrue(result.getStartPoint().getCoordinate().equals2D(new Coordinate(0, 0)));
    assertTrue(result.getEndPoint().getCoordinate().equals2D(new Coordinate(60, 0)));
  }

  @Test
  public void deletesTheCollinearPointFirst() throws Exception {
    // Point 1 1 lies on the line from 0 0 to 4 4, so its triangle has zero area.
    assertTrue(simplify("LINESTRING(0 0,1 1,4 4,5 0)", 1).equalsExact(new WKTReader().read("LINESTRING(0 0,4 4,5 0)")));
  }

  @Test
  public void keepsBothEndsWhenNoPointQualifiesOrTooManyAreAskedFor() throws Exception {
    WKTReader reader = new WKTReader();
    // One deletion was asked for, so only the first of the collinear inner points goes.
    assertTrue(simplify("LINESTRING(0 0,1 0,2 0,3 0)", 1).equalsExact(reader.read("LINESTRING(0 0,2 0,3 0)")));
    // Asking for two deletions with one inner point removes just that point and keeps both ends.
    assertTrue(simplify("LINESTRING(0 0,10 1,20 0)", 2).equalsExact(reader.read("LINESTRING(0 0,20 0)")));
  }

  @Test
  public void keepsAClosedLineClosedWithoutAnExtraPoint() throws Exception {
    // The 1-unit spike at 1 11 has the smallest triangle, and the closing point 0 0 stays once at
    // each end.
    assertTrue(simplify("LINESTRING(0 0,0 10,1 11,0 12,0 20,20 20,20 0,0 0)", 1)
      .equalsExact(new WKTReader().read("LINESTRING(0 0,0 10,0 12,0 20,20 20,20 0,0 0)")));
  }
}
