package com.zenvodor.jaxpand.genoperator.area;

import com.zenvodor.jaxpand.genoperator.common.GenSimpleVisvalingamCommon;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Generalization operator "Visvalingam's line simplification Algorithm".
 * The geometry is simplified using the well-known Visvalingam algorithm.
 */
public class GenAreaSimpleVisvalingam extends GenSimpleVisvalingamCommon {
  protected Polygon _polyIn = null;
  protected Polygon _polyOut = null;

  /**
   * Adds a polygon object to the internal storage for this generalization operation.
   * @param polygon com.vividsolutions.jts.geom.Polygon
   */
  public void addDataPolygon(Polygon polygon) {

    _polyIn = polygon;
  }

  /**
   * Executes the main calculation for this generalization operation.
   * The result polygon can be retrieved with a call to getDataPolygon().
   * @return True, if successful.
   */
  public boolean execute() {
    try {
      // _nNumberOfPointsToDelete is inherited from GenSimpleVisvalingamCommon.
      _polyOut = simplification(_polyIn, _nNumberOfPointsToDelete);
      if (_polyOut != null) {
        return true;
      }
    } catch (Exception ex) {
      System.out.println("Area simplification failed. " + ex.getMessage());
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Retruns the result polygon of this generalization operation.
   */
  public Polygon getDataPolygon() {
    return _polyOut;
  }



  /**
   * Simplification per visvalingam of the exterior ring; holes are dropped.
   * @param polygon Polygon to simplify
   * @param numberOfPointsToDelete int
   * @return Polygon
   */
  public Polygon simplification(Polygon polygon, int numberOfPointsToDelete) {
    // Exterior rings of three points or fewer are not simplified. A copy of the polygon is
    // returned instead.
    if (polygon.getExteriorRing().getNumPoints() <= 3) {
      return (Polygon) polygon.clone();
    }
    // Only the exterior ring is simplified, using the inherited overload. Holes are dropped and
    // the polygon's own factory is reused.
    return polygon.getFactory().createPolygon(new LinearRing(simplification(polygon.getExteriorRing(),
        numberOfPointsToDelete).
        getCoordinateSequence(), polygon.getFactory()), null);

  }
}
