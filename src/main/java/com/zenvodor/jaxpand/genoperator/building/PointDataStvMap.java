/*
 * Pairs a typification data entry with a Delaunay point at its geometry's centroid, so
 * GenBuildTypMesh can triangulate the points and map each edge's endpoints back to their entries.
 */
package com.zenvodor.jaxpand.genoperator.building;

import com.zenvodor.jaxpand.genoperator.common.DelaunayPunkt;
import com.zenvodor.jaxpand.genoperator.common.punkt;
import com.vividsolutions.jts.geom.Point;

public class PointDataStvMap
{

  GenBuildTypMesh.DataEntry _data = null;
  punkt _p = null;
  /**
   * Shared by all instances and never reset, so point indices keep rising across triangulation
   * passes.
   */
  static int _counter = 0;
  public PointDataStvMap(GenBuildTypMesh.DataEntry data)
  {
    _data = data;
    Point point = null;

    try
    {
      point = _data._geom.getCentroid();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("No centroid for the data geometry: " + e.getMessage(), e);
    }
    _p = new DelaunayPunkt(new double[] {point.getCoordinate().x, point.getCoordinate().y}, -1);

    _p.setIndex(_counter++);

  }

  public GenBuildTypMesh.DataEntry getDataStv()
  {
    return _data;
  }

  public punkt getP()
  {
    return _p;
  }
}
