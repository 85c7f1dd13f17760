package com.zenvodor.jaxpand.genoperator.area;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.linemerge.LineMerger;

import java.util.Collection;
import java.util.Iterator;

/**
 * Generalization operator "Collapse area to skeleton".
 * An area (without holes) is collapsed to a skeleton line.

 */
public class GenAreaCollapseSkeleton {
  /**
   * This default applies only when init is never called.
   */
  protected double _dMinEndSegmentLength = 1.0; /* in rounded corners the last two nodes
  where closer than this constant, both nodes
  were combined to one node (the last one) */
  protected Polygon _polyIn = null;
  protected MultiLineString _multiLineStringOut;

  /**
   * constructor
   */
  public GenAreaCollapseSkeleton() {
  }
/**
   * Initialization of this generalization operator.
   * @param dMinEndSegmentLength If the final branches are longer than this value the branch is extended to the boundary.
 */
  public void init(double dMinEndSegmentLength)
    {
    _dMinEndSegmentLength = dMinEndSegmentLength;
    }

  /**
   * Adds a polygon object to the internal storage for this generalization operation.
   * <b>Attention: Holes will be ignored.</b>
   * @param polygon com.vividsolutions.jts.geom.Polygon
   */
  public void addDataPolygon(Polygon polygon)
    {
    // Only the last polygon added is kept. Holes are ignored.
    _polyIn = polygon;
    }
  /**
   * Executes the main calculation for this generalization operation.
   * The result lines can be retrieved with a call to getDataLines().
   * @return True, if successful.
   */
  public boolean execute()
    {
      try
        {
          Skeleton skeleton = new Skeleton();
          // The value passed on is one fifteenth of the configured length; for example, 15.0
          // becomes 1.0.
          skeleton = skeleton.calculateSkeleton(_polyIn,_dMinEndSegmentLength / 15.0);
          // With no inner edges, execute returns false and _multiLineStringOut keeps its previous
          // value.
          if(skeleton.getInnerSkeletonEdgesAsLineStrings() == null)
            return false;
          // LineMerger joins edges that meet at nodes of degree two into longer lines.
          LineMerger lineMerger = new LineMerger();
          lineMerger.add(skeleton.getInnerSkeletonEdgesAsLineStrings());
          Collection mergedLineStrings = lineMerger.getMergedLineStrings();
          Iterator itSkeletonGraphEdges = mergedLineStrings.iterator();
          LineString[] arrLines = new LineString[mergedLineStrings.size()];

          int i = 0;
          while(itSkeletonGraphEdges.hasNext())
            {
              arrLines[i] = (LineString)itSkeletonGraphEdges.next();
              i++;
            }

            // The input's factory is used, so the result shares its precision model and SRID.
            _multiLineStringOut =  new MultiLineString(arrLines,_polyIn.getFactory());

        return true;
        }
      catch (Exception ex)
        {
          System.out.println("Area collapsing failed. " + ex.getMessage());
          ex.printStackTrace();
          return false;
        }
    }
  /**
   * Retruns the result lines of this generalization operation.
   * The returned MultiLineString contains the combined lines.
   */
  public MultiLineString getDataLines()
    {
    return _multiLineStringOut;
    }
  }
