package com.zenvodor.jaxpand.genoperator.area;

import com.zenvodor.jaxpand.genoperator.common.OrientationMBR;
import com.zenvodor.jaxpand.genoperator.common.PolygonChangeElongation;
import com.zenvodor.jaxpand.genoperator.common.StretchGeometry;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Generalization operator "Schwellenwertverfahren".
 * An polygon is aggregated to a quadrilateral which size
 * depends from a threshold.
 */
public class GenAreaEnlargeToRectangle
{
  private Polygon _polyIn = null;
  private Polygon _polyOut = null;
  private double _dFinalArea = 0;
  /**
   * Every init overload overwrites this default.
   */
  private double _dElongationThreshold = 0.25;

  /**
   * Initialization of this generalization operator.
   * @param dFinalArea New size of the output object.
   * @param dElongationThreshold A Threshold in the range of
   * 0 <= dElongationThreshold <= 1. It specifies whether the new
   * shape should take the outer form of the original object.
   */
  public void init(double dFinalArea, double dElongationThreshold)
  {
    _dFinalArea = dFinalArea;
    _dElongationThreshold = dElongationThreshold;
  }

  /**
   * Initialization of this generalization operator.
   * The elongation threshold will be set to 0.0.
   * @param dFinalArea New size of the output object.
   */
  public void init(double dFinalArea)
  {
    _dFinalArea = dFinalArea;
    _dElongationThreshold = 0.0;
  }

  /**
   * Initialization of this generalization operator.
   * All paramters will be set to 0.0.
   */
  public void init()
  {
    _dFinalArea = 0;
    _dElongationThreshold = 0.0;
  }

  /**
   * Adds a polygon object to the internal storage for this generalization operation.
   * @param polygon com.vividsolutions.jts.geom.Polygon
   */
  public void addDataPolygon(Polygon polygon)
  {
    _polyIn = polygon;
  }

  /**
   * Executes the main calculation for this generalization operation.
   * The result polygon can be retrieved with a call to getDataPolygon().
   * @return True, if successful.
   */
  public boolean execute()
  {
    try
    {

      // compute MBR
      OrientationMBR oMbr = new OrientationMBR(_polyIn);
      // Without the elongation adjustment, the result is the minimum bounding rectangle itself.
      _polyOut = oMbr.getMbr();

      double width = oMbr.getMbrWidth();
      double length = oMbr.getMbrLength();
      // For example, width 2 and length 10 give 0.2. With threshold 0.25 the new width is 2.5, so
      // the scale factor is 1.25.
      double elongation = width / length;

      // if the width of the rectangle is smaller then the threshold times the length,
      // scale the rectangle
      if (elongation < _dElongationThreshold)
      {
        double newWidth = _dElongationThreshold * length;
        double scaleFactor = newWidth / width;
        // Stretching perpendicular to the MBR orientation widens the rectangle across its length.
        double angle = oMbr.getMbrOrientation() + Math.PI / 2;

        PolygonChangeElongation pce = new PolygonChangeElongation(oMbr.getMbr(), scaleFactor,
            angle);

        _polyOut = pce.getOutPolygon();
      }

      // rescale to desired area
      double mbrArea = _polyOut.getArea();
      // _dFinalArea 0 means the input polygon's own area is kept as the target.
      double areaFactor = _dFinalArea / mbrArea;
      if (_dFinalArea == 0)
        areaFactor = _polyIn.getArea() / mbrArea;

      // calculate scale factor from area factor
      double scaleFactor = Math.sqrt(areaFactor);
      OrientationMBR oMbrN = new OrientationMBR(_polyOut);
      double angle = oMbrN.getStatOrientation();

      // stretch *again* to new width
      StretchGeometry.stretchPolygon(_polyOut, angle, scaleFactor);

      // stretch to new length
      StretchGeometry.stretchPolygon(_polyOut, angle + Math.PI / 2, scaleFactor);

      return true;
    }
    catch (Exception ex)
    {
      System.out.println("Area rectification failed. " + ex.getMessage());
      ex.printStackTrace();

      return false;
    }
  }
  /**
   * Retruns the result polygon of this generalization operation.
   */
  public Polygon getDataPolygon()
  {
    return _polyOut;
  }
}
