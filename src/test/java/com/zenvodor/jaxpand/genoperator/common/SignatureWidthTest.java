package com.zenvodor.jaxpand.genoperator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;
import org.junit.Test;

/**
 * Checks how SignatureWidth(4, 1) shifts lines, with the success flag returned through a
 * one-element Boolean array. A straight line is shifted 1 unit to one side and back to the other.
 * Short lines and lines running toward negative x must keep their point count.
 */
public class SignatureWidthTest {

  @Test
  public void shiftsTheLineToOneSideAndBackToTheOther() throws Exception {
    LineString line = (LineString) new WKTReader().read("LINESTRING(0 0,10 0,20 0)");
    SignatureWidth width = new SignatureWidth(4, 1);
    Boolean[] ok = new Boolean[1];

    LineString shifted = width.shiftLine(line, ok);
    assertTrue(ok[0]);
    // shiftLineBack with true and false gives the mirror of the shift; the loop checks that x
    // stays the same and y changes sign.
    LineString back = width.shiftLineBack(line, true, false, ok);
    assertTrue(ok[0]);

    for (int i = 0; i < 3; i++) {
      assertEquals(i * 10, shifted.getCoordinateN(i).x, 1e-9);
      assertEquals(1, Math.abs(shifted.getCoordinateN(i).y), 1e-9);
      assertEquals(i * 10, back.getCoordinateN(i).x, 1e-9);
      assertEquals(-shifted.getCoordinateN(i).y, back.getCoordinateN(i).y, 1e-9);
    }
  }

  @Test
  public void keepsTheEndsOfShortLinesAndOfLinesAlongTheNegativeXAxis() throws Exception {
    String[] lines = { "LINESTRING(0 0,5 0)", "LINESTRING(20 0,10 0,0 -5)", "LINESTRING(20 0,10 0,0 5,-10 5)" };
    for (int i = 0; i < lines.length; i++) {
      LineString line = (LineString) new WKTReader().read(lines[i]);
      Boolean[] ok = new Boolean[1];
      LineString shifted = new SignatureWidth(4, 1).shiftLine(line, ok);
      assertTrue(ok[0]);
      // Equal point counts mean that no end point was dropped.
      assertEquals(shifted.toString(), line.getNumPoints(), shifted.getNumPoints());
    }
  }
}
