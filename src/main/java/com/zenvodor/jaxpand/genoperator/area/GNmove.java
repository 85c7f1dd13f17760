/*
 * Copies a polygon's exterior ring into a list of GNkoord points, giving each point a current x/y
 * pair and a second x_null/y_null pair that start out equal. It also records the centroid and the
 * largest centroid-to-vertex distance. simplify passes this object to a GNgeb worker, runs two
 * identical passes of short-edge, peak, step, conflict and right-angle steps, then calls
 * gn_trans_back with this object. The getters rebuild closed JTS geometries from the current list.
 * gn_struct2array and gn_array2struct copy between the list and arrays: typ 1 selects the current
 * coordinates, and any other value selects the second set.
 */
package com.zenvodor.jaxpand.genoperator.area;

import com.zenvodor.jaxpand.genoperator.common.ArrayListOp;
import com.zenvodor.jaxpand.genoperator.common.GNkoord;
import com.zenvodor.jaxpand.genoperator.common.IVisualisationUtility;
import com.zenvodor.jaxpand.genoperator.common.RefInteger;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Iterator;

public class GNmove {

  GeometryFactory _factory;
  
  /**
   * Holds the ring's vertices without the closing duplicate; every method that builds an array
   * from it appends a copy of the first point itself.
   */
  ArrayList tab;
	int obj_id;
	
	double x_move = 0;
	double y_move = 0;
	double x_move_old = 0;
	double y_move_old = 0;
	double sp_x = 0;
	double sp_y = 0;
	double dist_sp_pol=0;
	
	double e_verd = 0;
	double e_int = 0;
	int anz_nachbar = 0;

	// OBJEKT-Tabelle                                    	
  ArrayList pa = new ArrayList();

  // SUBLINIEN-Tabelle
  ArrayList pl = new ArrayList();
                         
	// PUNKT-Tabelle                          	
  ArrayList pz;
  
	int error;

	double org_size;

	double shrink_fakt;
	  	
  /** 
   * Externes Flächenhindernis                
   */
  ArrayList holes;

  
  /** 
   * Konstruktor mit Uebergabe des Polygons, dessen Aussenring uebernommen wird
   */
  public GNmove(Polygon area) 	
  {
  	tab = new ArrayList();
  	
  	LineString ring = area.getExteriorRing();
  	Coordinate[] jts_coords = ring.getCoordinates();

    _factory = area.getFactory(); 
  	
  	// The loop stops one short of getNumPoints() because a JTS ring repeats its first coordinate
  	// at the end. For example, a square ring has 5 coordinates and yields 4 entries in tab.
  	for (int k=0; k<ring.getNumPoints()-1; k++) 
  	{
  	  GNkoord tmp_koord = new GNkoord();
      tmp_koord.setX(jts_coords[k].x);
      tmp_koord.setY(jts_coords[k].y);
      tmp_koord.setX_null(jts_coords[k].x);
      tmp_koord.setY_null(jts_coords[k].y);
      tab.add(tmp_koord);
  	}
  	
  	// maximale Entfernung Schwerpunkt - Polygonpunkt ermitteln
  	Coordinate sp = area.getCentroid().getCoordinate();
  	sp_x = sp.x;
  	sp_y = sp.y;

    // dist_sp_pol starts at 0 and keeps the largest Euclidean distance from the centroid to any
    // vertex. A square with corners (±1,±1) around the origin gives sqrt(2).
    for (int k=0; k < tab.size(); k++) 
    {
    	double hx = ((GNkoord)tab.get(k)).getX()-sp_x;
    	double hy = ((GNkoord)tab.get(k)).getY()-sp_y;
    	if (Math.sqrt(hx*hx+hy*hy)>dist_sp_pol)
    		dist_sp_pol = Math.sqrt(hx*hx+hy*hy);
    }
  }
  
  //**************************************************
  public Double simplify(double mindestlaenge, double dSigWidth, Double dForceMainDirection, IVisualisationUtility visualisationUtility)
  {
    // A one-element array lets calcOrthoPolygon hand back the main direction. It stays null unless
    // that call sets it, and its content is the method's return value.
    Double dMainDirection[] = new Double[1];
    int modify=0;

//Steuerungsparameter
//###############################################################

    double mindestlaenge2   = 0;
//Mindestlaenge bereinigt um die Strichbreite
    mindestlaenge2  = mindestlaenge + (2*dSigWidth);
//1 Prozent Sicherheit
    mindestlaenge2  = mindestlaenge2 - (mindestlaenge2 / 100);
//###############################################################


    GNgeb obj = new GNgeb(this);
    // The threshold mindestlaenge2 is the minimum length plus twice dSigWidth, less one percent.
    // With mindestlaenge 10 and dSigWidth 0.5 this gives 11 - 0.11 = 10.89. Some steps below use
    // it directly and others use a tenth of it.
    obj.gn_trans_view();

    if (visualisationUtility != null)
      visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "Init");

    // The whole sequence runs exactly twice, so the second pass works on the geometry the first
    // pass left.
    for (int k=0; k<2; k++)
    {

//1. kurze Strecken werden ermittelt
      if (obj.gn_detect_shorts(mindestlaenge2/10) > 0)
//2. Bis auf die \"am ehesten kolinearen Nachbarn\" werden Kanten entfernt
        modify = obj.gn_remove_idents();

      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "3. Kurze Kanten");

      modify = obj.gn_remove_peaks_or_straights(1,15);
      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "3a) Innere peaks");

//3. stumpf-spitze U-Verbindungen werden verdrillt
      modify = obj.gn_remove_peaks_or_straights(2,mindestlaenge2/10);

      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "4a) Erzeuge 180grad");

      // The result of gn_detect_shorts is overwritten at once by gn_iso_edge, so only
      // gn_iso_edge's count decides whether this loop repeats.
      int shorts = 1;
      modify = 0;

      int change;
      while (shorts > 0)
      {
        shorts = obj.gn_detect_shorts(mindestlaenge2);
//4. Zuspitzung verhindern
        shorts =  obj.gn_iso_edge(mindestlaenge2);
//S, 90grad bzw. U verschwinden

        modify = modify + shorts;

        if (visualisationUtility != null)
          visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "5. S-, 90grad bzw. U-Formation");
      }
      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "Ende 5. S-, 90grad bzw. U-Formation");
//5. Stufenfolgen werden behandelt
      shorts = 1;
      modify = 0;
      // Ends when no short edges are detected, when a round changes nothing, or once the summed
      // changes reach 9, which caps the number of rounds.
      while ( (shorts > 0) && (modify < 9) )
      {
        shorts =  obj.gn_detect_shorts(mindestlaenge2);

        if (shorts > 0)
        {
          change = 0;
          RefInteger s_ind = new RefInteger(0);
          // Walks the short edges through s_ind, reading it after each gn_get_short call, and
          // classifies and executes one at a time. The loop stops at the first edge whose
          // gn_execute returns nonzero, so short edges are detected afresh before the next change.
          while ( (obj.gn_get_short(s_ind) > 0) && (change == 0) )
          {
            int fall = obj.gn_classify(s_ind.get());
            change = obj.gn_execute(mindestlaenge2, s_ind.get(),fall);

            if (visualisationUtility != null)
              visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "6. Stufenfolgen");
          }

          modify = modify + change;

          // Zero changes means none of the short edges could be handled. Setting shorts to 0 ends
          // the outer loop instead of repeating the same unchanged state.
          if (change == 0 )
          {
            shorts = 0;
          }
        } else
        {
          shorts = 0;
        }
      }

      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "Ende 6. Stufenfolgen");

//3. stumpf-spitze U-Verbindungen werden verdrillt
      modify = obj.gn_remove_peaks_or_straights(2,mindestlaenge2/10);

      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "4b) Erzeuge 180grad");

//6. innere Konflikte loesen
      modify = obj.solveInnerConflicts(mindestlaenge2);

      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "7. Innere Konflikte");

      obj.calcOrthoPolygon(dForceMainDirection, dMainDirection);

      if (visualisationUtility != null)
        visualisationUtility.addToDebugBagGeometry(new Polygon(new LinearRing(obj.getPolygon().getExteriorRing().getCoordinateSequence(), obj.getPolygon().getFactory()),null,obj.getPolygon().getFactory()), "8. Rechte Winkel");
    }

    // Runs only after both passes have finished.
    obj.gn_trans_back(this);

    return dMainDirection[0];
  }
  
  /**
   * Gibt die Koordinaten als geschlossenes Feld zurueck
   * @return Koordinatenfeld, dessen letzter Punkt dem ersten entspricht
   */
  public Coordinate[] getCoordinates() 
  {
    // One extra slot lets the last coordinate repeat the first, as JTS rings require. With 4
    // points in tab the array has 5 entries. An empty tab fails on coords[0].
    Coordinate[] coords = new Coordinate[tab.size()+1];
    Iterator it = tab.iterator();
    int i=0;
          
    while(it.hasNext()) 
    {
      GNkoord gnKoord = (GNkoord)it.next();
      coords[i] = new Coordinate(gnKoord.getX(), gnKoord.getY());
      i++;
    }
    
    coords[i] = new Coordinate(coords[0].x, coords[0].y);
    
    return coords;
  }


  /**
   * Gibt eine JTS-Linienkette erzeugt aus dem Punktfeld zurueck
   */
  public LineString getLineString()
  {
    // Uses a new default GeometryFactory rather than _factory, so the result carries the default
    // precision model and SRID, not those of the input polygon.
    LineString lineString = 
      new GeometryFactory().createLineString(this.getCoordinates());
    return lineString;
  }

  /**
   * Gibt einen JTS-Ring erzeugt aus dem Punktfeld zurueck
   */
  public LinearRing getLinearRing()
  {
    LinearRing linearRing = 
      new GeometryFactory().createLinearRing(this.getCoordinates());
    return linearRing;
  }


  /**
   * Gibt ein JTS-Polygon zurueck
   */
  public Polygon getPolygon()
  {
    // Das Polygon wird ohne Loecher aus dem Punktfeld erzeugt
    LinearRing[] holes = new LinearRing[0];
    // The holes field is not consulted here, so the polygon always has zero interior rings.
    Polygon polygon = 
      new GeometryFactory().createPolygon(this.getLinearRing(), holes);
    
    return polygon;
  }
  

  public GeometryFactory getFactory()
	{
		return _factory;
	}
	
	/**
	 * Builds tab.size()+1 coordinates and closes the ring with a copy of the first point.
	 * ret_points must hold at least that many entries, or System.arraycopy throws.
	 */
	public void gn_struct2array(Coordinate[] ret_points, int typ)
  {
    Coordinate[] points = new Coordinate[tab.size()+1];
    int i = 0;
    
    for (i=0; i < tab.size(); i++)
    {
      points[i] = new Coordinate();
      if (typ == 1)
      {
        points[i].x = ((GNkoord)tab.get(i)).getX();
        points[i].y = ((GNkoord)tab.get(i)).getY();    
      } else
      {
        points[i].x = ((GNkoord)tab.get(i)).getX_null();
        points[i].y = ((GNkoord)tab.get(i)).getY_null();
      }
    }
    points[i] = new Coordinate(points[0]);      
    System.arraycopy(points, 0, ret_points, 0, points.length);
  }

	/**
	 * Only updates existing tab entries by index and never adds any, so points.length must not
	 * exceed tab.size().
	 */
	public void gn_array2struct(Coordinate[] points, int typ)
	{
		for (int i = 0; i < points.length; i++)
		{
			if (typ == 1)
			{
				((GNkoord)tab.get(i)).setX((points[i]).x);
				((GNkoord)tab.get(i)).setY((points[i]).y);
			} else
			{
			  ((GNkoord)tab.get(i)).setX_null((points[i]).x);
        ((GNkoord)tab.get(i)).setY_null((points[i]).y);
			}
		}
	}  

	/**
	 * Same index-wise update as the array version, reading x and y through the ArrayListOp
	 * accessors. points.size() must not exceed tab.size().
	 */
	public void gn_array2struct(ArrayListOp points, int typ)
	{
		for (int i=0; i < points.size(); i++)
		{
			if (typ == 1)
			{
        ((GNkoord)tab.get(i)).setX(points.getX(i));
        ((GNkoord)tab.get(i)).setY(points.getY(i));
			} else
			{
        ((GNkoord)tab.get(i)).setX_null(points.getX(i));
        ((GNkoord)tab.get(i)).setY_null(points.getY(i));
			}
		}		
	}  
}
