package com.zenvodor.jaxpand.genoperator.area;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;

/**
 * Generalization operator "Douglas-Peucker line simplification Algorithm".
 * The geometry is simplified using the well-known Douglas-Peucker
 * algorithm.
 */
public class GenAreaSimpleDouglasPeucker {
  /**
   * This default applies only when init is never called.
   */
  protected double _dDistanceTolerance = 1.0; // Propability tolerance in units of the input areas' coordinate system
  protected Polygon _polyIn = null;
  protected Polygon _polyOut = null;

  /**
   * Constructor
   * */
  public GenAreaSimpleDouglasPeucker(){
  }

  /**
   * Initialization of this generalization operator.
   * @param dDistanceTolerance Propability tolerance in units of the input areas' coordinate system
   */
  public void init(double dDistanceTolerance) {
    _dDistanceTolerance = dDistanceTolerance;
  }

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
      // Simplification may yield a non-Polygon geometry. Then execute returns false and _polyOut
      // keeps its previous value.
      Geometry geom = DouglasPeuckerSimplifier.simplify(_polyIn, _dDistanceTolerance);
      if (geom instanceof Polygon) {
        _polyOut = (Polygon) geom;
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
}
