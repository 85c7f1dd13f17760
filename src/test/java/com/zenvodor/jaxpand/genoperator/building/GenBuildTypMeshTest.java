package com.zenvodor.jaxpand.genoperator.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.io.WKTReader;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

/**
 * Checks GenBuildTypMesh on four 2-unit squares at x 0, 3, 20 and 40. The tests cover merging down
 * to a target count, merging only below a minimum length, and ignoring an unsupported geometry
 * added after the squares.
 */
public class GenBuildTypMeshTest {

  /**
   * The gaps between neighbouring squares are 1, 15 and 18 units, and each square is linked to the
   * name s followed by its x.
   */
  private void addSquares(GenBuildTypMesh op) throws Exception {
    WKTReader reader = new WKTReader();
    int[] xs = {0, 3, 20, 40};
    for (int i = 0; i < xs.length; i++) {
      int x = xs[i];
      op.addData(reader.read("POLYGON((" + x + " 0," + (x + 2) + " 0," + (x + 2) + " 2," + x + " 2," + x + " 0))"), "s" + x);
    }
  }

  @Test
  public void mergesTheNearestSquaresUntilTheTargetCount() throws Exception {
    GenBuildTypMesh op = new GenBuildTypMesh();
    op.init(2, GenBuildTypMesh.CLASS_AREA);
    addSquares(op);

    assertTrue(op.execute());
    assertEquals(2, op.getDataCount());
    // The output order is not fixed, so the test first finds the group that holds three objects.
    int group = op.getDataCollectedObjects(0).size() == 3 ? 0 : 1;
    assertEquals(new HashSet(Arrays.asList("s0", "s3", "s20")), new HashSet(op.getDataCollectedObjects(group)));
    // Area 12 equals three squares of area 4, so the gaps between them are not filled in.
    assertEquals(12, op.getDataGeometry(group).getArea(), 1e-6);
    assertEquals(Arrays.asList("s40"), op.getDataCollectedObjects(1 - group));
  }

  @Test
  public void mergesOnlyEdgesShorterThanTheMinimumLengthAndStopsAtOneObject() throws Exception {
    GenBuildTypMesh op = new GenBuildTypMesh();
    op.init(10.0, GenBuildTypMesh.CLASS_AREA);
    addSquares(op);
    assertTrue(op.execute());
    // With a limit of 10, only the first two squares are close enough to merge, which leaves three
    // objects.
    assertEquals(3, op.getDataCount());

    // The same operator is set up again; the result of one object with area 16 shows that only the
    // four new squares were used.
    op.init(1000.0, GenBuildTypMesh.CLASS_AREA);
    addSquares(op);
    assertTrue(op.execute());
    assertEquals(1, op.getDataCount());
    assertEquals(16, op.getDataGeometry(0).getArea(), 1e-6);
  }

  @Test
  public void ignoresAnUnsupportedGeometryAddedLast() throws Exception {
    GenBuildTypMesh op = new GenBuildTypMesh();
    op.init(2, GenBuildTypMesh.CLASS_AREA);
    addSquares(op);
    op.addData(new WKTReader().read("MULTIPOINT((0 0),(1 1))"), "m");

    assertTrue(op.execute());
    assertEquals(2, op.getDataCount());
  }
}
