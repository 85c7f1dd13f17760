package com.zenvodor.jaxpand.genoperator.building;

import com.zenvodor.jaxpand.genoperator.common.DelaunayCalculator;
import com.zenvodor.jaxpand.genoperator.common.GNtools;
import com.zenvodor.jaxpand.genoperator.common.Kante;
import com.zenvodor.jaxpand.genoperator.common.punkt;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The class GenBuildTypMesh implements the typification 
 * of vector data represented in STAVIS format.
 * The composition of the area objects is oriented towards the minimum nearest length in the delaunay triangulation.
 * 
 */
public class GenBuildTypMesh
{
	/**
	 * Target class codes; execute accepts the input only when the flag of the single geometry type
	 * present matches this code.
	 */
	public static final int CLASS_POINT = 0;
	public static final int CLASS_LINE = 1;
	public static final int CLASS_AREA = 2;
	
  /**
   * Includes all data objects represented in STAVIS format.
   * It can be assumed that the contained entries are independent of each other.
   */
  private LinkedList _lstDataStvs = new LinkedList();
  
  private HashMap _mapCentroid = new HashMap();
  /**
   * Threshold below which a geometry-to-geometry distance counts as zero; read only when
   * WEIGHTED_DELAUNAY is true.
   */
  private double _EPSILON = 0.00001;

  /**
   * Includes further information on the structure of the input dataset.
   */
  private boolean _bIsArea = false;
  private boolean _bIsLine = false;
  private boolean _bIsPoint = false;

  private int _nTargetNofObjects;
  private boolean _bUseTargetNofObjects;

  private double _dMinimumShortestLength;
  private boolean _bUseMinimumShortestLength;

  private int _nTargetClass;

  /**
   * Initializes the process with a minimum number of objects to be generated.
   *
   * @param nTargetNofObjects Target number of objects or target dataset.
   * @param nTargetClass Object class type to be generated.
   */
  public void init(int nTargetNofObjects, int nTargetClass)
  {
    _nTargetNofObjects = nTargetNofObjects;
    _nTargetClass = nTargetClass;
    
    _bUseTargetNofObjects = true;
    _bUseMinimumShortestLength = false;

    // Every init overload clears the collected data, so it must be called before addData, not
    // after.
    init();
  }

  /**
   * Initializes the process with a minimum length.
   *
   * @param dMinimumShortestLength parameterisation of generalisation operator
   * @param nTargetClass Object class type to be generated.
   */
  public void init(double dMinimumShortestLength, int nTargetClass)
  {
    _dMinimumShortestLength = dMinimumShortestLength;
    _nTargetClass = nTargetClass;
    
    _bUseMinimumShortestLength = true;
    _bUseTargetNofObjects = false;

    init();
  }

  /**
   * Initializes the process with a minimum number of objects to be generated and a minimum length.
   * This configuration is oriented towards the process sequence
   * Delaunay triangulation, typification and building. The processing step repeats
   * as long the minimum number of objects to be generated or the minimum length is reached.
   *
   * @param dMinimumShortestLength parameterisation of generalisation operator
   * @param nTargetNofObjects Target number of objects or target dataset.
   * @param nTargetClass Object class type to be generated.
   */
  public void init(double dMinimumShortestLength, int nTargetNofObjects, int nTargetClass)
  {
    _dMinimumShortestLength = dMinimumShortestLength;
    _nTargetNofObjects = nTargetNofObjects;
    _nTargetClass = nTargetClass;
    
    _bUseTargetNofObjects = true;
    _bUseMinimumShortestLength = true;

    init();
  }

  private void init()
  {
    _lstDataStvs.clear();
    _mapCentroid.clear();
    _bIsArea = false;
    _bIsLine = false;
    _bIsPoint = false;
  }
  

  /**
   * Adds a new data object to the data object set during processing.
   *
   * @param geom data geometry
   * @param objLinked object linked to data geometry (e.g. database entry)
   */
  public void addData(Geometry geom, Object objLinked)
  {
		// The entry and its centroid are built before the type check; a null geometry throws here,
		// and an unsupported type is built and then dropped.
		DataEntry entry = new DataEntry(geom, objLinked);
		
    // The type flags collect the types of all added geometries and are read by execute to reject
    // mixed or mismatched input.
    if (geom instanceof Polygon)
    {
      _bIsArea = true;
      _lstDataStvs.add(entry);
    }
    else if (geom instanceof LineString)
    {
      _bIsLine = true;
      _lstDataStvs.add(entry);
    }
    else if (geom instanceof Point)
    {
      _bIsPoint = true;
      _lstDataStvs.add(entry);
    }
    else
    {
      // geometry type is not supported
      System.out.println("Unsupported geometry type.");
    }
  }

  /**
   * Execute the typification process.
   * 
   * @return true, if successful; otherwise the value false is returned
   */
  public boolean execute() {
		try 
		{
			// Mixed means at least two type flags are set.
			boolean bIsMixed = _bIsArea && _bIsLine || _bIsArea && _bIsPoint || _bIsLine && _bIsPoint;
			boolean bGeometryTypeCompatible = false;
			
			if (!bIsMixed)
			{
				// Empty input sets no flag, so it matches no class and execute returns false.
				bGeometryTypeCompatible = 
					_bIsArea && _nTargetClass == CLASS_AREA ||
					_bIsLine && _nTargetClass == CLASS_LINE ||
					_bIsPoint && _nTargetClass == CLASS_POINT;
			}
			
			if (bIsMixed) 
			{
				System.out.println("Input Dataset is of mixed geometry type!");
				return false;
			} 
			else if (!bGeometryTypeCompatible) 
			{
				System.out.println("Geometry Type of Input Dataset is not compatible with genObjectClassTarget!");
				return false;
			} 
			else 
			{
				// The target count and minimum length are passed even when their flag is off; the
				// flags decide whether they are used.
				typifyCombined(	_nTargetNofObjects, _dMinimumShortestLength,
												_bUseTargetNofObjects, _bUseMinimumShortestLength);
			}
			// Also reached when typifyCombined stops early because an edge length could not be
			// read.
			return true;
		} 
		catch (Exception ex) 
		{
			// Exceptions such as no Delaunay edge being available end here with false; entries
			// merged before the failure stay in the list.
			System.out.println("Typification failed. " + ex.getMessage());
      ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the number of calculated objects.
	 *
	 * @return number of calculated objects
	 */
  public int getDataCount()
  {
  	if (_lstDataStvs != null)
  		return _lstDataStvs.size();
  		
		return 0;
  }

	/**
	 * Returns the calculated geometry for an index.
	 *
	 * @param nIndex calculation results index
	 * @return data geometry
	 */
  public Geometry getDataGeometry(int nIndex)
  {
  	if (0 <= nIndex && nIndex < getDataCount())
  		return ((DataEntry)_lstDataStvs.get(nIndex))._geom;
  	else
  		System.out.println("getDataGeometry: Invalid Index.");
  		
		return null;
  }

	/**
	 * Returns the calculated linked object to a calculated geometry for an index.
	 *
	 * @param nIndex calculation results index
	 * @return linked object of calculated geometry
	 */
  public Object getDataLinkedObject(int nIndex)
  {
  	if (0 <= nIndex && nIndex < getDataCount())
  		return ((DataEntry)_lstDataStvs.get(nIndex))._objLinked;
  	else
  		System.out.println("getDataLinkedObject: Invalid Index.");
  		
		return null;
  }

	/**
	 * Returns the calculated included data objects for a calculated linked object for an index.
	 *
	 * @param nIndex calculation results index
	 * @return list of data objects
	 */
  public LinkedList getDataCollectedObjects(int nIndex)
  {
  	// The stored list itself is returned, so changes by the caller alter the entry. Its first item
  	// is the representative's linked object.
  	if (0 <= nIndex && nIndex < getDataCount())
  		return ((DataEntry)_lstDataStvs.get(nIndex))._lstObjects;
  	else
  		System.out.println("getDataCollectedObjects: Invalid Index.");
  		
		return null;
  }


	/**
	 * Internal process for the typification algorithms
	 * for a given point set.
	 *
	 * @param targetNbrObjects target number of objects
	 * @param minimumShortestLength parameterisation of generalisation operator
	 * @param considerTargetNbfObjects boolean value to consider or ignore
	 * the target number of objects.
	 * @param considerMinimumShortestLength boolean value consider or
	 * ignore the minimum length in the Delaunay triangulation.
	 */
  public void typifyCombined(int targetNbrObjects,
                             double minimumShortestLength,
                             boolean considerTargetNbfObjects,
                             boolean considerMinimumShortestLength) 
  {
    // Starting one below the minimum guarantees at least one pass when the length criterion is on.
    // Example: minimum 5 starts at 4.
    double actualLength = minimumShortestLength - 1;
    GNweightedEdge shortestDelaunayEdge;
    Kante shortestEdge;
    System.out.println("actualLength: " + actualLength + "; _lstDataStvs.size(): " + _lstDataStvs.size());
    // Loops while any enabled criterion is unmet and at least two objects are left; with both off,
    // or too few objects and no length criterion, nothing is merged.
    while (_lstDataStvs.size() > 1 && (considerTargetNbfObjects && (_lstDataStvs.size() > targetNbrObjects)
           || 
           considerMinimumShortestLength && (minimumShortestLength > actualLength))) 
    {
      System.out.println("In Schleife: actualLength: " + actualLength + "; _lstDataStvs.size(): " + _lstDataStvs.size());
      shortestDelaunayEdge = calculateDelaunayTriangulation();
      shortestEdge = shortestDelaunayEdge.getEdge();
      try 
      {
        actualLength = shortestEdge.getLaenge(); // the smallest length of the Delaunay edges.
      } 
      catch (Exception e) 
      {
        System.out.println("Fehler in pirol.Kante.getLaenge()");
        // Ends typification without an error result; execute still returns true.
        return;
      }
      // An edge at or above the minimum length is not merged unless the target number still
      // asks for it.
      if (!(considerTargetNbfObjects && (_lstDataStvs.size() > targetNbrObjects))
          && actualLength >= minimumShortestLength)
        break;
      DataEntry dataObjectStv = calculateDataObjectStv(shortestEdge);
      // The clone keeps _coordRef unchanged. spTrans is the shift from the representative's
      // centroid to the merged centroid. Example: reference (5, 5) and centroid (3, 4) give (2,
      // 1).
      Coordinate spTrans = (Coordinate) dataObjectStv._coordRef.clone();
      spTrans.x -= dataObjectStv._geom.getCentroid().getX();
      spTrans.y -= dataObjectStv._geom.getCentroid().getY();
			Geometry geometry = null;

      if(this._bIsArea)
      {
				Polygon polygon = (Polygon)dataObjectStv._geom;

				polygon = GNtools.GNtranslatePolygon(polygon, spTrans, true);

				// _lstGeometries holds the original input geometries, so the area is the sum of
				// the originals, e.g. 40 + 60 = 100, not of earlier scaled results.
				LinkedList lstGeometries = getGeomFromStvs(dataObjectStv);    
				GeometryCollection multiPolygon = getGeometryCollectionFromDataObjects(lstGeometries);						
				double size = multiPolygon.getArea();
				polygon = GNtools.GNskaleSize(polygon, size);
        
				geometry = polygon;
      }
      else if(this._bIsLine)
      {
				LineString lineString = (LineString)dataObjectStv._geom;

				lineString = GNtools.GNtranslateLineString(lineString, spTrans, true);
        
				geometry = lineString;
      }
      else if(this._bIsPoint)
      {
				Point point = (Point)dataObjectStv._geom;

				point = GNtools.GNtranslatePoint(point, spTrans, true);
        
				geometry = point;
      }

      try 
      {
        dataObjectStv._geom = geometry;
      } 
      catch (Exception e) 
      {
				System.out.println(e);
      }
      // The new entry is added before the two merged entries are removed; DataEntry does not
      // override equals, so removal is by identity and only the old entries go.
      _lstDataStvs.add(dataObjectStv);

      DataEntry dataObjectStvOld = null;
      
      // Both endpoints are looked up in _mapCentroid as filled by the triangulation of this pass.
      dataObjectStvOld = getDataStv(shortestEdge.getAnfang());
      _lstDataStvs.remove(dataObjectStvOld);

      dataObjectStvOld = getDataStv(shortestEdge.getEnde());
      _lstDataStvs.remove(dataObjectStvOld);

      System.out.println("Number of objects:\t" + _lstDataStvs.size() +
                         "; actual minimum length:\t " + actualLength);
    } 
  }

  /**
   * Merges the two entries at the ends of an edge into a new entry holding all their linked
   * objects and original geometries, with the centroid of those geometries as reference
   * coordinate.
   */
  protected DataEntry calculateDataObjectStv(Kante shortestEdge) {
    DataEntry dataObjectStvNew = null;
    LinkedList lstDataObjects = new LinkedList();
    LinkedList lstDataGeometries = new LinkedList();

    DataEntry dataStvStart = getDataStv(shortestEdge.getAnfang());
    lstDataObjects.addAll(getDataFromStvs(dataStvStart));
    lstDataGeometries.addAll(getGeomFromStvs(dataStvStart));

    DataEntry dataStvEnd = getDataStv(shortestEdge.getEnde());
    lstDataObjects.addAll(getDataFromStvs(dataStvEnd));
    lstDataGeometries.addAll(getGeomFromStvs(dataStvEnd));

    GeometryCollection geometryCollection =
      getGeometryCollectionFromDataObjects(lstDataGeometries);
    double spX = geometryCollection.getCentroid().getX();
    double spY = geometryCollection.getCentroid().getY();

    DataEntry dataObjectStvWork = null;

    // The entry whose first geometry has the larger area becomes the representative; ties, and
    // lines or points whose area is zero, choose the start entry.
    if (((Geometry)dataStvStart._lstGeometries.getFirst()).getArea() 
        < 
        ((Geometry)dataStvEnd._lstGeometries.getFirst()).getArea()) 
    {
      dataObjectStvWork = dataStvEnd;
    } 
    else 
    {
      dataObjectStvWork = dataStvStart;
    }
    // The one-item lists and centroid set by the constructor are replaced below.
    dataObjectStvNew = new DataEntry(
    		(Geometry)dataObjectStvWork._lstGeometries.getFirst(), 
    		dataObjectStvWork._objLinked);
    // Moving the representative's object and geometry to the front keeps the rule that getFirst()
    // returns the representative's original geometry, which later merges compare and copy.
    lstDataObjects.remove(dataObjectStvWork._objLinked);
    lstDataObjects.addFirst(dataObjectStvWork._objLinked);

    lstDataGeometries.remove((Geometry)dataObjectStvWork._lstGeometries.
                             getFirst());
    lstDataGeometries.addFirst(
        (Geometry)dataObjectStvWork._lstGeometries.getFirst());
    dataObjectStvNew._lstObjects = lstDataObjects;
    dataObjectStvNew._lstGeometries = lstDataGeometries;
    dataObjectStvNew._coordRef.x = spX;
    dataObjectStvNew._coordRef.y = spY;

    return dataObjectStvNew;
  }

  /**
   * Triangulates the centroids of all current entries and returns the edge with the shortest
   * centroid distance; with no edge, get(0) throws IndexOutOfBoundsException.
   */
  protected GNweightedEdge calculateDelaunayTriangulation() {
		ArrayList weightedEdges = new ArrayList(); 
		ArrayList nonWeightedEdges = new ArrayList(); 
    
		// With these constants both lists are built and sorted, but the non-weighted one is
		// returned; the weighted list and the zero-distance check are read only when
		// WEIGHTED_DELAUNAY is true.
		final boolean WEIGHTED_DELAUNAY = false;
		final boolean COMPARE = true;
    
    punkt p;
    ArrayList punktefeld = new ArrayList();

    // Each pass maps only the centroids of its own triangulation.
    _mapCentroid.clear();
    Iterator itDataStvs = _lstDataStvs.iterator();
    while (itDataStvs.hasNext()) 
    {
      DataEntry entry = (DataEntry)itDataStvs.next();
      PointDataStvMap pointDataMap = new PointDataStvMap(entry);
      p = pointDataMap.getP();
      _mapCentroid.put(p, pointDataMap);
      punktefeld.add(p);
    }

    try 
    {
      DelaunayCalculator dc = new DelaunayCalculator(punktefeld);
      dc.start();
      // Polls with 100 ms joins until the calculator reports completion and its thread has ended.
      while (!dc.isBerechnungAbgeschlossen() || dc.isAlive()) 
      {
        dc.join(100);
      }
      // On an error no edge is collected, so both lists stay empty.
      if(!dc.hasErrorOccured())
      {
        ArrayList delaunayEdges = dc.getKantenfeld();
        Iterator itDelaunayEdge = delaunayEdges.iterator();
        
        while (itDelaunayEdge.hasNext()) 
        {
          Kante edge = (Kante)itDelaunayEdge.next();
          if (WEIGHTED_DELAUNAY || COMPARE) 
          {
            punkt pStart = edge.getAnfang();
            PointDataStvMap pointDataMapStart = 
              (PointDataStvMap)_mapCentroid.get(pStart);
              DataEntry dataStvStart = pointDataMapStart.getDataStv();
              
              punkt pEnd	= edge.getEnde();
              PointDataStvMap pointDataMapEnd = 
                (PointDataStvMap)_mapCentroid.get(pEnd);
                DataEntry dataStvEnd = pointDataMapEnd.getDataStv();
                
                // Weighted by the distance between the two entries' current geometries, which is
                // zero for touching or overlapping geometries.
                GNweightedEdge weightedEdge = 
                  new GNweightedEdge(edge, 1, dataStvStart._geom, dataStvEnd._geom);
                weightedEdges.add(weightedEdge);
          }
          if (!(WEIGHTED_DELAUNAY && !COMPARE)) 
          {
            GNweightedEdge nonWeightedEdge = new GNweightedEdge(edge, 1);
            nonWeightedEdges.add(nonWeightedEdge);
          }
        }
        if (WEIGHTED_DELAUNAY || COMPARE) 
        {
          Collections.sort(weightedEdges);
        }
        if (!(WEIGHTED_DELAUNAY && !COMPARE)) 
        {
          Collections.sort(nonWeightedEdges);
        }
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }

    if (WEIGHTED_DELAUNAY)
    {
      double distFirst = getDistanceFromGNweightedEdge(weightedEdges, 0);
      double distSecond = getDistanceFromGNweightedEdge(weightedEdges, 1);
			
			// When the two smallest geometry distances are both near zero, the tie is broken by
			// centroid distance. This needs at least two edges, otherwise get(1) throws.
			if(distFirst < this._EPSILON && distSecond < this._EPSILON)
			{
				GNweightedEdge edge = getZeroWeightedEdgeWhereNonWeightedEdgeIsShortest(nonWeightedEdges, weightedEdges);
				System.out.println("\tmehrere Kanten mit Länge null: " + edge.toString());
				return edge;
			}
    }
    
    if (WEIGHTED_DELAUNAY)
      return (GNweightedEdge)weightedEdges.get(0);
    else
      return (GNweightedEdge)nonWeightedEdges.get(0);
  }
  
  private double getDistanceFromGNweightedEdge(ArrayList weightedEdges, int index)
  {
    GNweightedEdge shortestDelaunayEdge = (GNweightedEdge)weightedEdges.get(index);
    return shortestDelaunayEdge.getWeightedDistance();
  }
  
  /**
   * Walks edges by ascending centroid distance and returns the first whose weighted twin, with the
   * same start and end index, has a geometry distance below _EPSILON. If none qualifies, the last
   * weighted edge examined is returned.
   */
  private GNweightedEdge getZeroWeightedEdgeWhereNonWeightedEdgeIsShortest(
		ArrayList nonWeightedEdges, ArrayList weightedEdges)
  {
		
		GNweightedEdge shortestWeightedEdge = null;
    int indexA, indexB;

		boolean foundWeighted, foundNonWeighted = false;
		
		double dist;
		
		for(int nonWeightedIndex = 0; nonWeightedIndex < nonWeightedEdges.size() && !foundNonWeighted; nonWeightedIndex++)
		{
			indexA = getPointIndexAfromGNweightedEdge(nonWeightedEdges, nonWeightedIndex);
			indexB = getPointIndexBfromGNweightedEdge(nonWeightedEdges, nonWeightedIndex);
			
			System.out.print("\tTeste (" + indexA + "," + indexB + ")");

			foundWeighted = false;
			for(int weightedIndex=0; weightedIndex < weightedEdges.size() && !foundWeighted; weightedIndex++)
			{
				shortestWeightedEdge = (GNweightedEdge)weightedEdges.get(weightedIndex);

				Kante shortestEdge = shortestWeightedEdge.getEdge();
				
				if(shortestEdge.getAnfang().getIndex() == indexA && shortestEdge.getEnde().getIndex() == indexB)
				{
					foundWeighted = true;
					dist = getDistanceFromGNweightedEdge(weightedEdges, weightedIndex);
					System.out.println("\tweightedIndex"+weightedIndex + " - dist: " +dist);
					if(dist < _EPSILON)
					{
						foundNonWeighted = true;  // found edge that is shortest and of length null, so force the loops to exit
						System.out.println("\t gefunden! " + shortestWeightedEdge.toString());
					}
				}
			}
		}
		
    return shortestWeightedEdge;
  }
  
  private int getPointIndexAfromGNweightedEdge(ArrayList weightedEdges, int index)
  {
    GNweightedEdge shortestDelaunayEdge = (GNweightedEdge)weightedEdges.get(index);
    Kante shortestEdge = shortestDelaunayEdge.getEdge();
    return shortestEdge.getAnfang().getIndex();
  }
  
  private int getPointIndexBfromGNweightedEdge(ArrayList weightedEdges, int index)
  {
    GNweightedEdge shortestDelaunayEdge = (GNweightedEdge)weightedEdges.get(index);
    Kante shortestEdge = shortestDelaunayEdge.getEdge();
    return shortestEdge.getEnde().getIndex();
  }

  protected DataEntry getDataStv(punkt p) {
    PointDataStvMap pointDataStvMap = (PointDataStvMap)_mapCentroid.get(p);
    return pointDataStvMap.getDataStv();
  }

  protected LinkedList getDataFromStvs(DataEntry dataStv) {
    LinkedList lstObjects = new LinkedList();

    if (dataStv._lstObjects != null)
      lstObjects.addAll(dataStv._lstObjects);

    return lstObjects;
  }

  protected LinkedList getGeomFromStvs(DataEntry dataStv) {
    LinkedList lstGeometries = new LinkedList();

    if (dataStv._lstGeometries != null)
      lstGeometries.addAll(dataStv._lstGeometries);

    return lstGeometries;
  }

  protected GeometryCollection getGeometryCollectionFromDataObjects(LinkedList lstGeometries) 
  {
    Geometry[] geometries = new Geometry[lstGeometries.size()];
    GeometryFactory geometryFactory = new GeometryFactory();
    int cntGeometries = 0;
    Iterator itDataObjects = lstGeometries.iterator();
    while (itDataObjects.hasNext())
    {
    	geometries[cntGeometries] = (Geometry)itDataObjects.next();
      geometryFactory = geometries[cntGeometries].getFactory();
      cntGeometries++;
    }

    GeometryCollection geometryCollection = 
      new GeometryCollection(geometries, geometryFactory);
    return geometryCollection;
  }

  public class GNweightedEdge implements Comparable {
    private double weightedDistance;
    private double weight;
    private Kante edge;

    public GNweightedEdge(Kante edge, double weight) 
    {
      this.edge = edge;
      this.weight = weight;
      
      try 
      {
        this.weightedDistance = this.weight * edge.getLaenge();
      }
      catch (Exception e) 
      {
        // A length that cannot be read counts as 0 and sorts first.
        this.weightedDistance = 0;
      }
    }

    public GNweightedEdge(Kante edge, double weight, Geometry geomFirst, Geometry geomSecond)
    {
      this.edge = edge;
      this.weight = weight;
      
      try 
      {
				double distance = geomFirst.distance(geomSecond);
        this.weightedDistance = weight * distance;
      }
      catch (Exception e) 
      {
        this.weightedDistance = 0;
      }
    }

    public double getWeightedDistance() {
      return weightedDistance;
    }

    /**
     * Sorting is ascending, so index 0 holds the shortest edge; comparison with any other type
     * yields 0.
     */
    public int compareTo(Object o) {
      if (!(o instanceof GNweightedEdge))
        return 0;

      return Double.compare(weightedDistance, ( (GNweightedEdge)o).
                            weightedDistance);
    }

    public String toString() 
    {
      String res = "";
      res = "(" + edge.getAnfang().getIndex() + ", " +
        edge.getEnde().getIndex() + ") \t" + weightedDistance;
      return res;
    }

    public Kante getEdge() 
    {
      return edge;
    }
  }

  /**
   * Either one input object or a merged group. Both lists start with the entry's own object and
   * geometry; _coordRef starts at the geometry's centroid and, for merged entries, is the group
   * centroid.
   */
  public class DataEntry {
    Geometry _geom;
    Object _objLinked;

    LinkedList _lstObjects;
    LinkedList _lstGeometries;

    Coordinate _coordRef;

    DataEntry(Geometry geom, Object objLinked) {
      _geom = geom;
      _objLinked = objLinked;

      _lstObjects = new LinkedList();
      _lstGeometries = new LinkedList();

      _lstObjects.add(_objLinked);
      _lstGeometries.add(_geom);

      _coordRef = new Coordinate();
      _coordRef.x = _geom.getCentroid().getX();
      _coordRef.y = _geom.getCentroid().getY();
    }
  }
}
