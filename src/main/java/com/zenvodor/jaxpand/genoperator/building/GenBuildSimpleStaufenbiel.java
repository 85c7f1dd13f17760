package com.zenvodor.jaxpand.genoperator.building;

import com.zenvodor.jaxpand.genoperator.area.GNmove;
import com.zenvodor.jaxpand.genoperator.common.IVisualisationUtility;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

/**
 * The class GenBuildSimpleStaufenbiel controls the simplification of polygons.
 * 
 */
public class GenBuildSimpleStaufenbiel
{
  Polygon _polyIn = null;
  Polygon _polyOut = null;
  double _dMinLength;
  Double _dSigWidth;

  IVisualisationUtility _visualisationUtility;
  
  /**
   * Constructor of GenBuildSimpleStaufenbiel.
   *
   * @param visualisationUtility interface the utility methods for visualisation
   */
  public GenBuildSimpleStaufenbiel(IVisualisationUtility visualisationUtility)
  {
		_visualisationUtility = visualisationUtility;
  }

  /**
   * The init method with the minimum permissible length constraint is 
   * called before the execute method is called. 
   *
   * @param dMinLength minimum permissible length constraint
   */
  public void init(double dMinLength)
  {
    _dMinLength = dMinLength;
  }

  /**
   * The method addDataPolygon adds a polygon which has to be simplified.
   *
   * @param polygon polygon
   * @param dSigWidth significant width
   */
  public void addDataPolygon(Polygon polygon, Double dSigWidth)
  {
    _polyIn = polygon;
    _dSigWidth = dSigWidth;
    // A null significant width is stored as 0.0, so simplify never receives null for it.
    if(_dSigWidth == null)
      _dSigWidth = new Double(0.0);
  }

  /**
   * Executes the main algorithm and simplifies the polygon.
   *
   * @return true, if successful; otherwise the value false is returned
   */
  public boolean execute()
  {
    try
    {
      // if the enclosing rectangle has a side shorter than the minimum length, keep the rectangle
      GenBuildEnlargeToRectangle op = new GenBuildEnlargeToRectangle();
      op.init();
      op.addDataPolygon(_polyIn);
      if(op.execute())
      {
        _polyOut = op.getDataPolygon();
        Coordinate[] arrCoord = _polyOut.getCoordinates();
        if(arrCoord.length >= 3)
        {
          // Coordinates 0-1 and 1-2 are two adjacent sides of the enclosing rectangle. Example: a
          // 2 x 10 rectangle with minimum length 3 gives min 2 < 3, so the rectangle itself is the
          // result.
          if(Math.min(arrCoord[0].distance(arrCoord[1]),
                      arrCoord[1].distance(arrCoord[2])) < _dMinLength
                      )
          {
            return true;
          }
        }
      }

      // Reached when the rectangle step fails or both sides reach the minimum length; _polyOut
      // still holds the rectangle until it is replaced below.
      GNmove calc = new GNmove(_polyIn);
      {
        calc.simplify(_dMinLength, _dSigWidth, null, _visualisationUtility);
        Polygon polyMain = calc.getPolygon();
        
        // Each hole is simplified on its own by wrapping it as a polygon without holes, and that
        // polygon's simplified exterior ring becomes the new hole.
        LinearRing[] arrHoles = new LinearRing[_polyIn.getNumInteriorRing()];
        for(int i = 0; i < arrHoles.length; i++)
        {
          calc = new GNmove(_polyIn.getFactory().createPolygon(
              _polyIn.getFactory().createLinearRing(
                  _polyIn.getInteriorRingN(i).getCoordinateSequence()), null)
          );
          calc.simplify(_dMinLength, _dSigWidth, null, _visualisationUtility);
          
          arrHoles[i] = _polyIn.getFactory().createLinearRing(
              calc.getPolygon().getExteriorRing().getCoordinateSequence()
          );
        }
        
        // Shell and holes are rebuilt with the input polygon's factory.
        _polyOut = _polyIn.getFactory().createPolygon(
            _polyIn.getFactory().createLinearRing(polyMain.getCoordinates()),
            arrHoles);
      }
      return true;    
    }
    catch (Exception ex)
    {
      // Any exception returns false without resetting _polyOut, which keeps whatever was last
      // assigned.
      System.out.println("Polygon simplification failed. " + ex.getMessage());
      ex.printStackTrace();
    }
    return false;
  }
  
	/**
	 * Returns the calculated polygon geometry.
	 *
	 * @return polygon geometry
	 */
  public Polygon getDataPolygon()
  {
    return _polyOut;
  }
}
