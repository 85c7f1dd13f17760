package com.zenvodor.jaxpand.genoperator.area;

import com.zenvodor.jaxpand.genoperator.common.GNBufferBuilder;
import com.zenvodor.jaxpand.genoperator.common.GNtools;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Generalization operator "Aggregation of Areas".
 * Polygons are aggregated.The assumption is made that the
 * distance between polygons is
 * smaller than the double of the specified distance tolerance
 * and the double of the width of out-strokes.
 * <p>
 * The result polygons may contain holes.
 * <p>
 */

public class GenAreaAggregation {

  /**
   * The three input lists are kept index-aligned: entry i of each belongs to the same added
   * polygon, and execute walks them in step.
   */
  protected LinkedList _lstPolygons = new LinkedList();
  protected LinkedList _lstAttributes = new LinkedList();
  protected LinkedList _lstLinkedObj = new LinkedList();
  protected double _dDistTolerance;
  protected LinkedList _lstContainerOut = new LinkedList(); // Container

  /**
   * constructor
   */
  public GenAreaAggregation() { }

  /**
   * Initialization of this generalization operator.
   * @param dDistTolerance Propability distance tolerance in units of the input areas' coordinate system
   */
  public void init(double dDistTolerance) {
    // Clears all inputs and earlier results, so one instance can be reused for a new run.
    _dDistTolerance = dDistTolerance;
    _lstPolygons.clear();
    _lstLinkedObj.clear();
    _lstAttributes.clear();
    _lstContainerOut.clear();
  }
  /**
   * Adds a polygon object to the internal storage for this generalization operation.
   * @param polygon com.vividsolutions.jts.geom.Polygon
   * @param objLinked Arbitrary Object which can be retrieved later
   * @param dSigWidth Additional Out-Stroke (signature width) in units of the input areas' coordinate system
   */
  public void addDataPolygon(Polygon polygon, Object objLinked, Double dSigWidth) {
    // All three lists must grow together. dSigWidth is unboxed in execute, so a null width throws
    // there and execute returns false.
    _lstPolygons.addLast(polygon);
    _lstLinkedObj.addLast(objLinked);
    _lstAttributes.addLast(dSigWidth);
  }
  /**
   * Executes the main calculation for this generalization operation.
   * The result polygons can be retrieved with calls to getDataPolygon(int).
   * @return True, if successful.
   */
  public boolean execute()
  {
    try
    {
      // dDelta is the smallest buffer distance used. For example, tolerance 10 and width 2 give
      // 10/2 + 2 = 7; tolerance 0 and width 0 give 0, which is raised to 0.0001.
      double dDelta = 0.0001,
        dBuffer = 0.0;

      LinkedList lstBuffered = new LinkedList();

      GNBufferBuilder bufferBuilder = null;

      Polygon polyTmp = null;
      Container cTmp = null;
      Container container = null;

      Geometry geomMerged = null;

      Object obj = null;

      LinkedList lstRemove = new LinkedList();

      Iterator iter = _lstPolygons.iterator();
      Iterator iterObj = _lstLinkedObj.iterator();
      Iterator iterAtt = _lstAttributes.iterator();

      /*******************************************
      * perform the initial buffering to the size
      * of the given tolerance
      ********************************************/

      while(iter.hasNext())
      {
        // Buffer the polygon to half of the given tolerance
        dBuffer = (_dDistTolerance / 2) + ((Double)iterAtt.next()).doubleValue();

        obj = iterObj.next();

        polyTmp = (Polygon)iter.next();

        if (dBuffer < dDelta)
          dBuffer = dDelta;

        // and then create a container for this polygon
        bufferBuilder = new GNBufferBuilder();

        // The buffer result may not be a Polygon. In that case _poly stays null, and the container
        // is never merged and never output.
        Geometry polyBuffered = bufferBuilder.buffer(polyTmp,dBuffer);

        // create new container
        container = new Container();

        container._polyOrig = polyTmp;
        container._objOrig = obj;
        container._ptInterior = polyBuffered.getInteriorPoint();

        // The original holes are kept aside because the buffered outline replaces the geometry.
        // They are put back after merging.
        for (int i = 0; i < polyTmp.getNumInteriorRing(); i++) {
          // copy all holes into the holes list
          container._lstHoles.addLast(polyTmp.getInteriorRingN(i));
        }

        if (polyBuffered instanceof Polygon)
        {
          container._poly = (Polygon)polyBuffered;
        }

        lstBuffered.add(container);
      }

      /***********************************************
      * now merge the buffered container polygons
      * that unite into a single polygon
      ************************************************/

      iter = lstBuffered.iterator();
      iterAtt = _lstAttributes.iterator();

      boolean bMerged;

      // Each pass handles the first remaining container, then removes it and everything merged
      // into it, and restarts. The loop ends because every pass removes at least the current
      // container.
      while(iter.hasNext())
      {
        // scale down to original tolerance
        dBuffer = (_dDistTolerance / 2) + ((Double)iterAtt.next()).doubleValue();

        if (dBuffer < dDelta)
          dBuffer = dDelta;

        // process a single container
        container = (Container)iter.next();

        if (container._bSingle && container._poly != null)
        {
          // as long as something was merged: unite this container
          // with all other single containers whose polygons
          // form one polygon together with it
          bMerged = true;
          // Repeat until a full sweep merges nothing. The grown polygon may now reach containers
          // that did not touch it earlier in the same sweep.
          while (bMerged)
          {
            bMerged = false;

            Iterator iter2 = lstBuffered.iterator();

            while (iter2.hasNext())
            {
              // process a single container
              cTmp = (Container)iter2.next();

              // Skips the container itself, containers already absorbed, and containers without a
              // polygon.
              if (container != cTmp && cTmp._bSingle && !cTmp._bDone && cTmp._poly != null)
              {
                // Disjoint buffers unite to a MultiPolygon, so only overlapping or touching
                // buffers are merged.
                geomMerged = container._poly.union(cTmp._poly);

                // merge only if the union is a single polygon
                if (geomMerged instanceof Polygon)
                {
                  bMerged = true;
                  container._poly = (Polygon)geomMerged;

                  // add original object to list of merged objects
                  container._lstMerged.addLast(cTmp._objOrig);
                  container._lstMergedContainer.addLast(cTmp);

                  // mark this container as done and remove it from
                  // the list of original objects, in order to have no double processing
                  cTmp._bSingle = false;
                  cTmp._bDone =true;

                  lstRemove.add(cTmp);
                }
              }
            } // while - iter2
          } // while - bMerged
        }

        // Containers whose buffer gave no Polygon skip this block and produce no result. They are
        // still removed below.
        if (container._bSingle && !container._bDone && container._poly != null)
        {
          // no more polygons can be merged into the current one
          container._bDone = true;
          // The container's own object goes first. So getDataCollectedObjects starts with the same
          // object that getDataLinkedObject returns.
          container._lstMerged.addFirst(container._objOrig);
          container._lstMergedContainer.addFirst(container);

          // Rings inside the buffered union, such as gaps enclosed between merged polygons, are
          // discarded here. Only the original holes are restored below.
          if (container._poly.getNumInteriorRing() > 0)
          {
            // do not scale down to original tolerance !!!
            // remove the interior rings
            container._poly = container._poly.getFactory().createPolygon(
              container._poly.getFactory().createLinearRing(
                container._poly.getExteriorRing().getCoordinateSequence()),
                null);
          }

          // remove peaks and straights
          try {
            // Any failure here is ignored and the polygon keeps its previous shape.
            container._poly = GNgeb.gn_remove_peaks_or_straights(container._poly, 1, 20.0);
          }
          catch (Exception e) {}

          //*******************************************
          // add all holes to container -> for later restore
          //*******************************************
          Iterator iterHoles = container._lstMergedContainer.iterator();

          // The container's own holes were already stored in the first loop, so only the holes of
          // absorbed containers are added.
          while (iterHoles.hasNext())
          {
            cTmp = (Container)iterHoles.next();

            if (cTmp != container)
            {
              container._lstHoles.addAll(cTmp._lstHoles);
            }
          }

          // readd holes
          LinearRing[] arrHoles = null;
          // With no holes arrHoles stays null, and the polygon is built without interior rings.
          if (container._lstHoles.size() > 0)
          {
            arrHoles = new LinearRing[container._lstHoles.size()];
            int i = 0;
            Iterator iter3 = container._lstHoles.iterator();
            while (iter3.hasNext())
            {
              arrHoles[i] = (LinearRing)iter3.next();
              i++;
            }
          }

          // apply the holes
          container._poly = container._polyOrig.getFactory().createPolygon(
            container._polyOrig.getFactory().createLinearRing(
                container._poly.getExteriorRing().getCoordinateSequence()),
                arrHoles);

          // determine main area for this container
          double dAreaOld = 0.0;
          Iterator iterAreas = container._lstMergedContainer.iterator();
          while (iterAreas.hasNext())
          {
            cTmp = (Container)iterAreas.next();
            // The target area is the sum of the original outer-ring areas, with holes not
            // subtracted, whatever the orientation of each ring.
            dAreaOld += Math.abs(CGAlgorithms.signedArea(cTmp._polyOrig.getExteriorRing().getCoordinates()));
          }

          // unbuffer this container back to the main area
          Geometry polyUnBuffered =
            GNtools.scaleSize(container._poly,
            dAreaOld,
            false);

          // Only a Polygon result is output. Otherwise the merged group yields nothing.
          if (polyUnBuffered instanceof Polygon)
          {
            container._poly = (Polygon)polyUnBuffered;
            _lstContainerOut.addLast(container);
          }
        }

        // The current container is removed whether or not it produced output.
        lstRemove.add(container);

        // remove all merged container
        Iterator iterRemove = lstRemove.iterator();
        while (iterRemove.hasNext())
        {
          lstBuffered.remove(iterRemove.next());
        }

        // restart on the remaining containers
        iter = lstBuffered.iterator();
      }// while
      return true;
    }
    catch (Exception ex)
    {
      // On failure, results collected before the exception stay in _lstContainerOut.
      System.out.println("Area aggregation failed. " + ex.getMessage());
      ex.printStackTrace();

      return false;
    }
  }
  /**
   * Retruns the total number of result polygons.
   * @return int
   */
  public int getDataCount() {
    if (_lstContainerOut != null) {
      return _lstContainerOut.size();
    }
    return 0;
  }
  /**
   * Returns the result polygon at the specified index.
   * @return com.vividsolutions.jts.geom.Polygon
   * @param nIndex Index of this polygon
   */
  public Polygon getDataPolygon(int nIndex) {
    // An out-of-range index prints a message and returns null instead of throwing.
    if (nIndex >= 0 && nIndex < getDataCount()) {
      return ((Container) _lstContainerOut.get(nIndex))._poly;
    }
    System.out.println("getDataPolygon: Invalid Index.");
    return null;
  }
  /**
   * Returns the linked object for the result polygon at the specified index.
   * @return Object
   * @param nIndex Index of this polygon
   */
  public Object getDataLinkedObject(int nIndex) {
    if (nIndex >= 0 && nIndex < getDataCount()) {
      return ((Container) _lstContainerOut.get(nIndex))._objOrig;
    }
    System.out.println("getDataLinkedObject: Invalid Index.");
    return null;
  }
  /**
   * Returns the list of objects that were aggregated to form
   * the result polygon at the specified index.
   * @return LinkedList
   * @param nIndex Index of the result polygon
   */
  public LinkedList getDataCollectedObjects(int nIndex) {
    if (nIndex >= 0 && nIndex < getDataCount()) {
      // Returns the container's own list, not a copy.
      return ((Container) _lstContainerOut.get(nIndex))._lstMerged;
    }
    System.out.println("getDataCollectedObjects: Invalid Index.");
    return null;
  }

  //************************************************
  // Help class Container
  //************************************************

  private class Container
  {
    public Polygon _poly = null;
    public Polygon _polyOrig = null;
    public Object _objOrig = null;
    public LinkedList _lstHoles = new LinkedList();
    public boolean _bSingle = true;
    public boolean _bDone = false;
    public LinkedList _lstMerged = new LinkedList();
    public LinkedList _lstMergedContainer = new LinkedList();
    public LinkedList _lstMergedContainerMulti = new LinkedList();
    public Point _ptInterior = null;

    Container() {}
  }
}
