package com.zenvodor.jaxpand.genoperator.area;

import com.zenvodor.jaxpand.genoperator.common.GNtools;
import com.vividsolutions.jts.geom.Polygon;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Generalization operator "Scaling".
 * The input polygons will be keep at their locations, but changed in size.
 * <p>
 * The basic idea: Find the smallest object. If it is smaller than
 * the specified area tolerance, the smallest object is scaled to
 * the size of the area tolerance. All other objects are enlarged
 * accordingly, the largest object keeps its size.
 *
 */
public class GenAreaScaling
{
  /**
   * Minimum area that the smallest polygon is raised to.
   */
  protected double _dAreaTolerance; // minimum area
  protected boolean _bChangeExisting; // Changed existing geometry, do not create a new one
  protected LinkedList _lstIn;
  protected LinkedList _lstOut;

  protected final double _EPSILON = 1.0E-12;

  /**
   * constructor
   */
  public GenAreaScaling()
  {
    _dAreaTolerance = 1.0;
    _lstIn = new LinkedList();
    _lstOut = new LinkedList();
  }

  /**
   * Initialization of this generalization operator.
   * @param dAreaMin The smallest allowed threshold
   * @param bChangeExistingGeometry Modifies the original geometry instead of creating a new one
   */
  public void init(double dAreaMin, boolean bChangeExistingGeometry)
  {
    _dAreaTolerance = dAreaMin;
    _bChangeExisting = bChangeExistingGeometry;
    _lstIn.clear();
    _lstOut.clear();
  }

  /**
   * Adds a polygon object to the internal storage for this generalization operation.
   * @param polygon com.vividsolutions.jts.geom.Polygon
   */
  public void addDataPolygon(Polygon polygon)
  {
    _lstIn.addLast(polygon);
  }

  /**
   * Executes the main calculation for this generalization operation.
   * The result polygons can be retrieved with a call to getDataPolygons().
   * @return True, if successful.
   */
  public boolean execute()
  {
    try
    {
      LinkedList lstAreas = new LinkedList();

      // dMinArea starts at the tolerance, so it ends as the smaller of the tolerance and the
      // smallest area. With no input both loops do nothing, and execute returns true with no
      // output.
      double dCurArea = 0.0,
        dMinArea = _dAreaTolerance,
        dMaxArea = 0.0,
        dTargetArea = 0.0;

      boolean bDoScale = false;

      /*
       * Collect the areas of all polygons
       */

      Iterator iter = _lstIn.iterator();

      while (iter.hasNext())
      {
        Polygon polyTmp = (Polygon)iter.next();
        dCurArea = polyTmp.getArea();

        lstAreas.addLast(new Double(dCurArea));

        if (dCurArea < dMinArea)
          dMinArea = dCurArea;

        if (dCurArea > dMaxArea)
          dMaxArea = dCurArea;
      }

      // Scaling happens only if the smallest area is at least 0.001 below the tolerance. Otherwise
      // every polygon is passed through unchanged.
      bDoScale = !((_dAreaTolerance - dMinArea) < 1.0E-3);

      /*
       * Now scale all polygons
       */

      iter = _lstIn.iterator();
      Iterator iterArea = lstAreas.iterator();

      while (iter.hasNext())
      {
        dCurArea = ((Double)iterArea.next()).doubleValue();

        // Linear interpolation: the smallest polygon reaches the tolerance and the largest keeps
        // its area. For example, with tolerance 10 and areas 4, 20 and 100, the results are 10, 20
        // + 6*80/96 = 25, and 100.
        if (Math.abs(dMaxArea - dMinArea) > _EPSILON)
           dTargetArea = dCurArea +
          ( ( (_dAreaTolerance - dMinArea) * (dMaxArea - dCurArea))
          / (dMaxArea - dMinArea));
        else
        {
          // When all areas are equal, every polygon is scaled to the tolerance.
          dTargetArea = _dAreaTolerance;
        }

        Polygon polyNew;
        if (bDoScale)
        {
           polyNew = GNtools.scaleSize( (Polygon)iter.next(),
              dTargetArea,
              _bChangeExisting);
        }
        else
        {
          polyNew = (Polygon)iter.next();
        }

        // Results are appended; only init clears _lstOut.
        _lstOut.addLast(polyNew);
      }

      return true;
    }
    catch (Exception ex) {
        System.out.println("Area scaling failed. " + ex.getMessage());
        ex.printStackTrace();
        return false;
    }
  }
  /**
   * Retruns the result polygons of this generalization operation.
   */
  public LinkedList getDataPolygons()
  {
    return _lstOut;
  }
}
