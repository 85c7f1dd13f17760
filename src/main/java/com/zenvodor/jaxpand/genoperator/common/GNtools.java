package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Class <code>GNtools</code> collects basic tools for working with jts-Geometry data 
 * (points, linestrings and polygones).
 * The tools implemented here provide additional methods that
 * were not provided due to the jts library.
 */
public class GNtools {

	/**
	 * Minimum length of both sides meeting at the vertex in enclosedAngle.
	 */
	public final static double epsilon = 0.01;
	/**
	 * Smallest shift, leading coefficient and direction length treated as non-zero. It is also the
	 * tolerance for arccos arguments beyond ±1.
	 */
	public final static double epsilonNearness = 0.021;

	/** Die Funktion ermittelt den Schnittpunkt der Geraden, die sich aus den 
	   Linien ergibt, deren Anfangs- und Endpunkte beschrieben werden.

	   GNget_cross_point(double x1, double y1, double x2, double y2,
	               double x3, double y3, double x4, double y4, Coordinate sp);

	   Eingabeparameter :
	    x1     - 1. Koordinatenkomponente des Anfangspunkts der 1. Linie
	    y1     - 2. Koordinatenkomponente des Anfangspunkts der 1. Linie
	    x2     - 1. Koordinatenkomponente des Endpunkts der 1. Linie
	    y2     - 2. Koordinatenkomponente des Endpunkts der 1. Linie
	    x3     - 1. Koordinatenkomponente des Anfangspunkts der 2. Linie
	    y3     - 2. Koordinatenkomponente des Anfangspunkts der 2. Linie
	    x4     - 1. Koordinatenkomponente des Endpunkts der 2. Linie
	    y4     - 2. Koordinatenkomponente des Endpunkts der 2. Linie
	    sp     - Koordinate, in die der Schnittpunkt geschrieben wird

	   Rückgabeparameter :

	   - sp.x      - 1. Werte des Schnittpunktes
	   - sp.y      - 2. Werte des Schnittpunktes
	*/

	public static void GNget_cross_point(double x1, 
									   double y1,
									   double x2, 
									   double y2,
									   double x3, 
									   double y3, 
									   double x4, 
									   double y4, 
									   Coordinate sp)
	{
	  // Each line is written as a*x + b*y + c = 0 through its two points. The crossing is that of
	  // the infinite lines, so it may lie outside both segments.
	  double a_1;
	  double b_1;
	  double c_1;
	  double a_2;
	  double b_2;
	  double c_2;

	  /* Geradengleichungen */
	  a_1 = y1 - y2;
	  b_1 = x2 - x1;
	  c_1 = x1*y2 - x2*y1;

	  a_2 = y3 - y4;
	  b_2 = x4 - x3;
	  c_2 = x3*y4 - x4*y3;

	  /* Schnittpunkt */
	  sp.x = (b_1*c_2-c_1*b_2)/(a_1*b_2-b_1*a_2);
	  // Both coordinates share the denominator a_1*b_2 - b_1*a_2, which is zero for parallel
	  // lines; double division then gives infinity or NaN. Example: (0,0)-(2,2) and (0,2)-(2,0)
	  // give denominator -8 and the crossing (1,1).
	  sp.y = (c_1*a_2-a_1*c_2)/(a_1*b_2-b_1*a_2);  
	}

	/**
	 * Same computation as the double overload.
	 */
	public static void GNget_cross_point(Coordinate p1, Coordinate p2, Coordinate p3, Coordinate p4, Coordinate sp)
	{
	  double x1 = p1.x;
	  double y1 = p1.y;
	  double x2 = p2.x;
	  double y2 = p2.y;
	  double x3 = p3.x;
	  double y3 = p3.y;
	  double x4 = p4.x;
	  double y4 = p4.y;

	  double a_1;
	  double b_1;
	  double c_1;
	  double a_2;
	  double b_2;
	  double c_2;

	  /* Geradengleichungen */
	  a_1 = y1 - y2;
	  b_1 = x2 - x1;
	  c_1 = x1*y2 - x2*y1;

	  a_2 = y3 - y4;
	  b_2 = x4 - x3;
	  c_2 = x3*y4 - x4*y3;

	  /* Schnittpunkt */
	  sp.x = (b_1*c_2-c_1*b_2)/(a_1*b_2-b_1*a_2);
	  sp.y = (c_1*a_2-a_1*c_2)/(a_1*b_2-b_1*a_2);  
	}

	/** Die Funktion ermittelt den Vorgaenger bzw. Nachfolger eines Indexeintrags.
	   Es muss sich dabei um einen in einer zyklischen Liste gespeicherten Index
	   handeln. Der neue Index wird zurückgeliefert.

	   int GNnachbar(int z1, int  akt_ind, int cnt);

	   Eingabeparameter :
	    z1    - Gesamtzahl der Elemente in der Liste
	    akt_ind- aktueller Index
	    cnt   - Nachbarstelle 1 - Nachfolger

	   Rückgabeparameter :

	   - Nachbarindex
	*/

	public static int GNnachbar(int z1, 
							 int  akt_ind, 
							 int cnt)
	{
	   // Wraps by at most one lap. The result lies in 0..z1-1 only when akt_ind does and |cnt| <=
	   // z1. Example with z1 = 5: index 4 with cnt 1 gives 0, and index 0 with cnt -1 gives 4. cnt
	   // 0 returns akt_ind.
	   if ( cnt > 0)
	     if ( akt_ind + cnt < z1)
	       akt_ind += cnt;
	     else
	       akt_ind += (cnt - z1);
	   else
	     if ( akt_ind + cnt >= 0) 
	       akt_ind += cnt;
	     else
	       akt_ind += (cnt + z1);

	   return (akt_ind);
	}


	/** Die Funktion berechnet durch das Skalarprodukt den eingeschlossenen Winkel 
	   zwischen zwei Vektoren, die sich durch die belegten Koordinaten-Parameter ergeben.

	   double GNget_angle(double xm, double ym, double xa, double ya, double xe,  double ye, int einheit);

	   Eingabeparameter :
	    xm     - 1. Koordinatenkomponente des Mittelpunktes
	    ym     - 2. Koordinatenkomponente des Mittelpunktes
	    xa     - 1. Koordinatenkomponente des Anfangspunktes
	    ya     - 2. Koordinatenkomponente des Anfangspunktes
	    xe     - 1. Koordinatenkomponente des Endpunktes
	    ye     - 2. Koordinatenkomponente des Endpunktes
	    einheit- Einheit ( RAD(1)/DEG(0) ) des Rueckgabewertes

	   Rückgabeparameter :

	   - winkel     - Eingeschlossener Winkel (immer positiv)
	*/

	public static double GNget_angle(double xm, 
								   double ym, 
								   double xa, 
								   double ya, 
								   double xe,  
								   double ye, 
								   int einheit)
	{
	  double d1_x,d2_x;
	  double d1_y,d2_y;
	  double winkel;

	  d1_x = xa - xm;
	  d2_x = xe - xm;
	  d1_y = ya - ym;
	  d2_y = ye - ym;

	  // The dot product divided by both lengths is the cosine. acos gives 0..pi, so the angle
	  // carries no turning direction. A start or end point equal to the centre divides by zero and
	  // yields NaN. Example: centre (0,0) with (1,0) and (0,1) gives pi/2.
	  winkel = d1_x*d2_x + d1_y*d2_y;  /* Skalarprodukt */
	  winkel /= Math.sqrt(d1_x*d1_x + d1_y*d1_y);
	  winkel /= Math.sqrt(d2_x*d2_x + d2_y*d2_y);
	  winkel = Math.acos(winkel);

	  // Only einheit == 0 converts to degrees; every other value returns radians.
	  if (einheit == 0) /* Grad */
	    return(winkel*180/3.14); 
	  else
	    return(winkel);
	}

	/**
	 * Same computation as the double overload.
	 */
	public static double GNget_angle(Coordinate cm, 
								   Coordinate ca, 
								   Coordinate ce, 
								   int einheit)
	{
	  double xm = cm.x;
	  double ym = cm.y;
	  double xa = ca.x;
	  double ya = ca.y;
	  double xe = ce.x;
	  double ye = ce.y;

	  double d1_x,d2_x;
	  double d1_y,d2_y;
	  double winkel;

	  d1_x = xa - xm;
	  d2_x = xe - xm;
	  d1_y = ya - ym;
	  d2_y = ye - ym;

	  winkel = d1_x*d2_x + d1_y*d2_y;  /* Skalarprodukt */
	  winkel /= Math.sqrt(d1_x*d1_x + d1_y*d1_y);
	  winkel /= Math.sqrt(d2_x*d2_x + d2_y*d2_y);
	  winkel = Math.acos(winkel);

	  if (einheit == 0) /* Grad */
	    return(winkel*180/3.14); 
	  else
	    return(winkel);
	}

	/** Die Funktion ermittelt den eingeschlossenen Winkel und die Lage
	    des Endpunktes zur Linie Anfangspunkt - Mittelpunkt.

	    GNget_angle_quad(double xm, double ym, double xa, double ya, 
	                    double xe,  double ye, int einheit, RefDouble winkel)

	    Eingabeparameter :
	    xm     - 1. Koordinatenkomponente des Mittelpunktes
	    ym     - 2. Koordinatenkomponente des Mittelpunktes
	    xa     - 1. Koordinatenkomponente des Anfangspunktes
	    ya     - 2. Koordinatenkomponente des Anfangspunktes
	    xe     - 1. Koordinatenkomponente des Endpunktes
	    ye     - 2. Koordinatenkomponente des Endpunktes
	    einheit- Einheit ( RAD(1)/DEG(0) ) des Rueckgabewertes

	   Rückgabeparameter :

	   - 1, wenn die Kreuzproduktdeterminante negativ ist, sonst 0
	   - winkel  - Eingeschlossener Winkel
	*/


	public static int GNget_angle_quad(double xm, 
								   double ym, 
								   double xa, 
								   double ya, 
								   double xe,  
								   double ye, 
								   int einheit,
								   RefDouble winkel)
	{
	  double k = 0;
	  double det_kreuz = 0;

	  winkel.set(GNget_angle(xm, ym, xa, ya, xe,  ye, einheit));

	  // det_kreuz is the cross product of a->m and m->e. A negative value means the path a, m, e
	  // turns clockwise with y up. Example: a = (0,0), m = (1,0), e = (1,-1) give -1 and return 1.
	  // Collinear points return 0, and winkel is the unsigned angle either way.
	  k = xm - xa;
	  k *= ye - ym;
	  det_kreuz = k;

	  k = ym - ya;
	  k *= xe - xm;
	  det_kreuz -= k;

	  if(det_kreuz < 0)
	    return(1);
	  else
	    return(0); 
	}

	public static int GNget_angle_quad(Coordinate cm, 
			   Coordinate ca, 
			   Coordinate ce, 
			   int einheit,
			   RefDouble winkel)
	{
		double xm = cm.x;
		double ym = cm.y;
		double xa = ca.x;
		double ya = ca.y;
		double xe = ce.x;
		double ye = ce.y;

	  double k = 0;
	  double det_kreuz = 0;

	  winkel.set(GNget_angle(xm, ym, xa, ya, xe,  ye, einheit));

	  k = xm - xa;
	  k *= ye - ym;
	  det_kreuz = k;

	  k = ym - ya;
	  k *= xe - xm;
	  det_kreuz -= k;

	  if(det_kreuz < 0)
	    return(1);
	  else
	    return(0); 
	}


	/** Die Funktion dehnt die Punkte der zyklischen Koordinatenliste
	   ueber GNdeformation() bzw. GNmodify() um den Verschiebungsbetrag.
	   Die Verschiebung erfolgt nur, wenn der Verschiebungsbetrag
	   groesser als epsilonNearness ist.

	   void GNar_dehnen(ArrayListOp koord, int anz, double delta_v);

	   Eingabeparameter :
	    koord     - Koordinatenliste
	    anz       - Anzahl der Punkte
	    delta_v     - Verschiebungsbetrag
	*/

	public static void GNar_dehnen(ArrayListOp koord, int anz, double delta_v)
	{ if ( delta_v > epsilonNearness)  // damit modify nicht auf Rundungsfehler anspringen kann
	      GNdeformation(koord, anz, delta_v, 1);
	}

	/** Die Funktion staucht die Punkte der zyklischen Koordinatenliste
	   ueber GNdeformation() bzw. GNmodify() um den Verschiebungsbetrag.
	   Die Verschiebung erfolgt nur, wenn der Verschiebungsbetrag
	   groesser als epsilonNearness ist.

	   void GNar_stauchen(ArrayListOp koord, int anz, double delta_v);

	   Eingabeparameter :
	    koord     - Koordinatenliste
	    anz       - Anzahl der Punkte
	    delta_v     - Verschiebungsbetrag
	*/

	public static void GNar_stauchen(	ArrayListOp koord, 
										int anz, 
										double delta_v)
	{ if ( delta_v > epsilonNearness)   // damit modify nicht auf Rundungsfehler anspringen kann
	      GNdeformation(koord, anz, delta_v, 0);
	}

	/** Die Funktion verschiebt jede Stuetzstelle der zyklischen Punktliste
	   mit Hilfe der Funktion GNmodify() um den Verschiebungsbetrag und
	   ersetzt die Punkte der Liste durch die verschobenen Punkte.

	   void GNdeformation(ArrayListOp koord, int anz, 
	                     double delta_v, int kontrakt);

	   Eingabeparameter :
	    koord     - Koordinatenliste
	    anz       - Anzahl der Punkte
	    delta_v     - Verschiebungsbetrag
	    kontrakt  - Dehnen (1) / Stauchen (0)
	*/

	public static void GNdeformation(ArrayListOp points, 
							   int anz, 
							   double delta_v,
							   int kontrakt)
	{  
		// Expects anz == points.size(), at least two points, and each point listed only once.
		// Vertex 0 takes the last list element as predecessor, so a closing duplicate of the first
		// point would make a vertex its own predecessor.
		int k = 0;
	    double x0 = 0;
	    double y0 = 0;
	    double x1 = 0;
	    double y1 = 0;
	    double x2 = 0;
	    double y2 = 0;
	    ArrayListOp points_neu = new ArrayListOp(points.getFactory());
	    Coordinate points_tmp = new Coordinate(); 

	    x0 = points.getX(points.size()-1);
	    y0 = points.getY(points.size()-1);
	    x1 = points.getX(0);
	    y1 = points.getY(0);
	    x2 = points.getX(1);
	    y2 = points.getY(1);

	    // For kontrakt == 1 the neighbours are passed in list order. Any other value swaps them,
	    // which puts the point on the other side of the vertex.
	    if(kontrakt == 1) {
	      GNmodify(x0, y0, x1, y1, x2, y2, delta_v, points_tmp);
	    }
	    else {
	      GNmodify(x2, y2, x1, y1, x0, y0, delta_v, points_tmp);
	    }
	    // points_tmp is reused for every vertex, so a copy is stored. Adding it directly would
	    // leave all entries pointing to the last result.
	    points_neu.add(new Coordinate(points_tmp.x, points_tmp.y));
	    /* Punkte bilden */    
	    for (k = 2; k < anz; k++) {
	      x0 = x1;
	      y0 = y1;
	      x1 = x2;
	      y1 = y2;
	      x2 = points.getX(k);
	      y2 = points.getY(k);

	      if(kontrakt == 1){
	        GNmodify(x0, y0, x1, y1, x2, y2, delta_v, points_tmp);
	      }
	      else {
	        GNmodify(x2, y2, x1, y1, x0, y0, delta_v, points_tmp);
	      }
	      points_neu.add(new Coordinate(points_tmp.x, points_tmp.y));
	    }
	    // The last vertex wraps around and takes point 0 as successor.
	    x0 = x1;
	    y0 = y1;
	    x1 = x2;
	    y1 = y2;
	    x2 = points.getX(0);
	    y2 = points.getY(0);

	    if(kontrakt == 1){
	      GNmodify(x0, y0, x1, y1, x2, y2, delta_v, points_tmp);
	    }
	    else {
	      GNmodify(x2, y2, x1, y1, x0, y0, delta_v, points_tmp);
	    }
	    points_neu.add(new Coordinate(points_tmp.x, points_tmp.y));
	    /* ersetze die Ursprungspunkte durch die verschobenen Punkte */
	    points.clear();
	    // The list is replaced only here, after all vertices are computed, so no shift is based on
	    // an already moved neighbour.
	    points.addAll(points_neu);
	}


	/** Die Funktion bestimmt aus einer Schluessel-Stuetzstelle, ihren beiden
	   Nachbarn und dem Verschiebungsbetrag den Punkt auf der Winkelhalbierenden
	   des eingeschlossenen Winkels, der von beiden Nachbarkanten den Abstand
	   delta_v hat.
	   Sind Vorgaenger und Nachfolger identisch, wird die Stuetzstelle selbst
	   zurueckgegeben.
	                                                     
	   void GNmodify(double x0, double y0,
	                 double x1, double y1, double x2, double y2,
	                 double delta_v, Coordinate kreuz);

	   Eingabeparameter :
	    x1, y1    - Koordinaten Schluessel-Stuetzstelle
	    x0, y0    - Koordinaten Vorgaenger
	    x2, y2    - Koordinaten Nachfolger
	    delta_v     - Verschiebungsbetrag

	   Rückgabeparameter :

	   - kreuz      - Koordinaten des berechneten Punktes
	*/

	static void GNmodify(double x0, double y0,
			   double x1, double y1, double x2, double y2,
			   double delta_v, Coordinate kreuz)
	{
		Coordinate p0 = new Coordinate(x0, y0);
		Coordinate p1 = new Coordinate(x1, y1);
		Coordinate p2 = new Coordinate(x2, y2);
		GNmodify(p0, p1, p2, delta_v, kreuz);
	}
	
	/**
	 * Works in a local frame. p1 is moved to the origin and the frame is turned so the edge to p0
	 * lies on the positive x axis. beta is then the counterclockwise angle from that edge to the
	 * edge to p2, and the result lies on its bisector. Swapping p0 and p2 puts the result on the
	 * other side of p1. p0 must differ from p1: otherwise cos_alpha is 0/0 and no quadrant branch
	 * sets ds_alpha.
	 */
	public static void GNmodify(Coordinate p0, Coordinate p1, Coordinate p2,
					double delta_v, Coordinate kreuz)
	{
	  double x0 = p0.x;
	  double y0 = p0.y;
	  double x1 = p1.x;
	  double y1 = p1.y;
	  double x2 = p2.x;
	  double y2 = p2.y;

	  double pi = 3.141592654;
	  double alpha     = 0.0; 
	  double cos_alpha = 0.0;
	  double sin_alpha = 0.0;
	  double beta      = 0.0; 
	  double cos_beta  = 0.0; 
	  double beta2     = 0.0; 
	  double cos_beta2 = 0.0;
	  double sin_beta2 = 0.0;
	  double xg_t = 0.0;
	  double yg_t = 0.0;
	  double xg_td = 0.0;
	  double yg_td = 0.0;
	  double xg_tdd = 0.0;
	  double yg_tdd = 0.0;
	  double x0_t  = 0.0;
	  double y0_t  = 0.0;
	  double x2_t  = 0.0;
	  double y2_t  = 0.0;
	  double x1_t = 0.0;
	  double y1_t = 0.0;
	  double x0_td = 0.0;
	  double y0_td = 0.0;
	  double x2_td = 0.0;
	  double y2_td = 0.0;
	  double ds_alpha = 0.0; /* 1 fuer pos., -1 fuer negativen Drehwinkel alpha */
	  double abstand  = 0.0;

	  /* Vorgaenger und Nachfolger sind identisch */
	  if((x0==x2) && (y0==y2)) /* kreuz ist die Stuetzstelle selbst */
	  { 
	    // The comparison is exact, so nearly equal neighbours still take the full computation.
	    kreuz.x = x1;  
	    kreuz.y = y1; 

	    return;      
	  } /* Ende  gleicher Punkte */


	  /* Verschiebungswinkel nach oben pos. +Drehung, nach unten neg. */
	  /* Hilfsvectoren hinter Komponenten muessen mit zusaetzlichen    */
	  /* Ziffern gekennzeichnet werden.                                */

	           
	  x0_t = x0 - x1;          // Verschiebung der Eingabepunkte nach Punktkoord 0 ,0
	  y0_t = y0 - y1;
	  x1_t=0;
	  y1_t=0;
	  x2_t = x2 - x1;
	  y2_t = y2 - y1;

	  cos_alpha  = x0_t*1 + y0_t*0;     // Winkel zwischen x0_t und der x-Achse 
	  cos_alpha /= Math.sqrt(x0_t*x0_t + y0_t*y0_t);
	  alpha      = Math.acos(cos_alpha);
	  sin_alpha  = Math.sin(alpha);

	  // acos alone yields only 0..pi. ds_alpha gives alpha the sign of y0_t, so the rotations
	  // below turn by -alpha and put p0 on the positive x axis.
	  if ( x0_t>0 && y0_t >=0)          /* 1. Quadrant */
	    ds_alpha = 1;
	  else if ( x0_t<=0 && y0_t >0)     /* 2. Quadrant */
	    ds_alpha = 1;
	  else if ( x0_t<0 && y0_t <=0)     /* 3. Quadrant */
	    ds_alpha = -1;
	  else if ( x0_t>=0 && y0_t <0)     /* 4. Quadrant */
	    ds_alpha = -1;

	  // After this rotation y0_td is zero up to rounding, and x0_td is the length of the edge to
	  // p0.
	  x2_td = (x2_t - x1_t)*cos_alpha + ds_alpha*(y2_t - y1_t)*sin_alpha;
	  y2_td = (y2_t - y1_t)*cos_alpha - ds_alpha*(x2_t - x1_t)*sin_alpha;

	  x0_td = (x0_t - x1_t)*cos_alpha + ds_alpha*(y0_t - y1_t)*sin_alpha;
	  y0_td = (y0_t - y1_t)*cos_alpha - ds_alpha*(x0_t - x1_t)*sin_alpha;

	  cos_beta  = x0_td*x2_td + y0_td*y2_td;
	  cos_beta /= Math.sqrt(x0_td*x0_td + y0_td*y0_td);
	  cos_beta /= Math.sqrt(x2_td*x2_td + y2_td*y2_td);

	  // Rounding can push the cosine slightly past ±1, where Math.acos returns NaN. Such values
	  // are clamped to 0 or pi, and only a larger excess is reported.
	  if(Math.abs(cos_beta)>1)
	  {	  
	    if(cos_beta > 0)
	      beta  = 0.0;
	    else
	      beta  = pi;
	    if (Math.abs(cos_beta)-1 > epsilonNearness)
	       System.out.println("\nBedenklich da Arccos-Argument : " + cos_beta);
	  }
	  else
	    beta  = Math.acos(cos_beta);      /* bei 180 Genauigkeit >cos_beta =-1.0/.99999999,da max=180/-180*/


	  // A successor below the x axis lies clockwise of the predecessor edge, so beta is replaced
	  // by 2*pi - beta to keep it counterclockwise.
	  if (y2_td >= 0)   /* Drehung in + Richtung */
	  {
	    beta2     = beta/2.0;      
	    // abstand = delta_v / sin(beta2) makes the perpendicular distance to both edges equal
	    // delta_v. Example: a right angle gives beta2 = pi/4 and abstand = 1.414 for delta_v = 1,
	    // the local point (1, 1). A straight line (beta = pi) gives abstand = delta_v. As the
	    // edges fold together, sin(beta2) tends to zero and abstand grows without bound.
	    abstand   = delta_v/Math.cos( pi/2.0-beta2);
	  }
	  else /*  y2_td < 0   Drehung in - Richtung */
	  {
	    beta      = 2.0*pi - beta;  
	    beta2     = beta/2.0;      
	    abstand   = delta_v/Math.cos(beta2-pi/2.0);
	  }
	    
	  cos_beta2 = Math.cos(beta2);
	  sin_beta2 = Math.sin(beta2);

	  xg_tdd = abstand;
	  yg_tdd = 0;

	  // Turns the point (abstand, 0) by beta2 onto the bisector, then by +alpha back into the
	  // orientation of the input.
	  xg_td = xg_tdd*cos_beta2 - yg_tdd*sin_beta2;
	  yg_td = yg_tdd*cos_beta2 + xg_tdd*sin_beta2;

	  xg_t  = xg_td*cos_alpha - ds_alpha*yg_td*sin_alpha;
	  yg_t  = yg_td*cos_alpha + ds_alpha*xg_td*sin_alpha;
      // Rücktransfornieren in Eingabekoordinatensystem
	  kreuz.x = xg_t+x1;
	  kreuz.y = yg_t+y1;   
	}

	/** Bestimmt den Winkel in Grad zwischen den Vektoren
	(x0,y0)->(x1,y1) und (x2,y2)->(x3,y3).
	*/

	public static double GNskp_angle(double x0, 
								   double y0, 
								   double x1,  
								   double y1, 
								   double x2, 
								   double y2,  
								   double x3, 
								   double y3)
	{
	// in dieser Funktion wird der Winkel in Grad uebergeben
	// und berechnet sich: arc cos (r(x)/m) mit ansteigendem Winkel 

	  double winkel = 0;                      
	         
	  // The result lies between 0 and 180 degrees.
	  winkel = GNskp_cos(x0, y0, x1,  y1, x2, y2,  x3, y3);
	  winkel = Math.acos(winkel);   
	        
	  return java.lang.Math.toDegrees(winkel);        // Winkel in Grad
	}

	public static double GNskp_angle(Coordinate p0, Coordinate p1, Coordinate p2, Coordinate p3) {
		return GNskp_angle(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y); 
	}
	
	public static double GNskp_cos(double x0, 
								 double y0, 
								 double x1,  
								 double y1, 
								 double x2, 
								 double y2,  
								 double x3, 
							     double y3)
	{
	  double cos_beta 	   = 0;
	           
	  // Cosine between the directions p0->p1 and p2->p3. A zero-length vector divides by zero and
	  // yields NaN.
	  cos_beta = ((x1 - x0)*(x3 - x2) + (y1 - y0)*(y3 - y2));
	  cos_beta /= Math.sqrt((x1 - x0)*(x1 - x0) + (y1 - y0)*(y1 - y0));
	  cos_beta /= Math.sqrt((x3 - x2)*(x3 - x2) + (y3 - y2)*(y3 - y2));
	        
	  return(cos_beta);
	}


	/** Funktion zum loesen der quadratischen Gleichung ax^2 + bx + c = 0


	\param  a [in] Parameter a, muss ungleich null sein
	\param  b [in] Parameter b
	\param  c [in] Parameter c
	\param  l1 [out] holds first solution if existing
	\param  l2 [out] holds second solution if existing
	\return Funktions-Return : 0 = keine Lösung, 1 = Lösungen in l1 und l2
	*/

	public static int GNquadrat_gl(double a, 
								 double b, 
								 double  c,
								 RefDouble l1,
								 RefDouble l2)
	{
		return(GNquadrat_gl(a, b, c, false, l1, l2));
	}
	
	public static int GNquadrat_gl(double a, 
								 double b, 
								 double  c, 
								 boolean bIgnoreEpsilon,
								 RefDouble l1,
								 RefDouble l2)
	{
	  double det = 0;
	  double x1  = 0;
	  double x2  = 0;
	  
	  // A leading coefficient below epsilonNearness counts as no solution unless bIgnoreEpsilon is
	  // set. With it set and a exactly zero, the divisions by a give infinity or NaN.
	  if(!bIgnoreEpsilon && Math.abs(a) < epsilonNearness)
	     return(0);
	     
	  det = (b*b)-(4*a*c);
	
	  // l1 takes the +sqrt root, and a zero discriminant gives l1 == l2. Example: a = 1, b = -3, c
	  // = 2 give det = 1, l1 = 2, l2 = 1. When 0 is returned, l1 and l2 are left untouched.
	  if(det >= 0)
	  {
	    x1 = (-b + Math.sqrt(det))/2.0/a;
	    x2 = (-b - Math.sqrt(det))/2.0/a;
	    l1.set(x1);
	    l2.set(x2);
	    return(1);	      
	  }     
	  return(0);
	}

	/** Funktion um aus Punkt, abzurückenden Betrag und 2 Punkten (Richtungsvektor)
	    einen neuen Punkt zu errechnen.

	void GNget_point_from_point_amount_direction(Coordinate p, double amount, Coordinate d1, Coordinate d2, Coordinate r);

	Eingabeparameter :
	p       - Ausgangspunkt
	amount  - Entfernung vom Ausgangspunkt
	d1      - 1.Punkt des Richtungsvektors
	d2      - 2.Punkt des Richtungsvektors

	Rückgabeparameter :
	r       - Koordinaten des errechneten Punktes
	*/

	public static void GNget_point_from_point_amount_direction(Coordinate p,
														  double amount,
														  Coordinate d1,
														  Coordinate d2,
														  Coordinate r)
	{
	  double norm;  //Normierung auf 1

	  norm = Math.sqrt((d2.x-d1.x)*(d2.x-d1.x)+(d2.y-d1.y)*(d2.y-d1.y));
	  // A direction shorter than epsilonNearness only prints a message. r is not written and keeps
	  // its previous value.
	  if( norm < epsilonNearness)
	  {  System.out.println("\nNull pointer Exception - wrong vector for direction !\n");
	    return;
	  }
	  // The direction is normalised, so amount is the exact distance. Example: p = (0,0), d1 =
	  // (0,0), d2 = (3,4) and amount 10 give r = (6,8). A negative amount moves against the
	  // direction.
	  r.x = p.x + amount*(d2.x-d1.x)/norm;
	  r.y = p.y + amount*(d2.y-d1.y)/norm;
	}

	 /**
	 * returns the enclosed Angle between 3 Coordinates
	 * 
	 * @param coordA vertex point
	 * @param coordB second point
	 * @param coordC third point
	 * @return enclosed Angle B - A - C in radians
	 * @throws Exception
	 */
	  public static double enclosedAngle(Coordinate coordA,Coordinate coordB, Coordinate coordC ) throws Exception{
		  double a,b,c; 

		  try{
			  a = coordB.distance(coordC);				//distance for Point B to C
			  b = coordA.distance(coordC);				//distance for Point A to C
			  c = coordA.distance(coordB);				//distance for Point A to B
		  } catch (Exception ex){
			  throw new Exception("Error during calculate distance");  
		  }

		  // Law of cosines, cos A = (b² + c² - a²) / (2bc), written with the signs flipped. Both
		  // sides meeting at coordA must be at least epsilon long, otherwise an exception is
		  // thrown. Example: A = (0,0), B = (1,0), C = (0,1) give a = sqrt 2, b = c = 1 and pi/2.
		  if (!(Math.abs(b)<epsilon) && !(Math.abs(c)<epsilon)){
			 try{
				  return (Math.acos((Math.pow(a,2)-Math.pow(b,2)-Math.pow(c,2))/((-2)*b*c)));
			  } catch (Exception ex){
				  throw new Exception("");
			  }
		  }else{
			  throw new Exception("Null pointer Exception - Points to close.  b: " + b + "  c: " + c);

		  }

	  }
	/** moves the segment by dist to its left side
	 * 
	 * @param line
	 * @param dist
	 * @return
	 */
	public static LineSegment GNmoveSegment (LineSegment line, double dist){
		Coordinate p0_moved = new Coordinate ();
		Coordinate p1_moved = new Coordinate ();
		double px = line.p0.x, py = line.p0.y, qx = line.p1.x, qy = line.p1.y, dx = 0, dy = 0, ds = 0, factor = 0;

		dx = qx - px; 
		dy = qy - py;

		// handle special case for div equals zero ...
		ds = (dy == 0)?dx:(dx == 0)?dy:Math.sqrt(dx*dx+dy*dy);
		// For horizontal and vertical segments ds is the signed dx or dy rather than the length,
		// so the comparisons below pick the axis cases. A zero-length segment is returned as the
		// same object.
		if (ds==0) return line;

		factor = dist/ds;

		//handle special cases for straight vertical or horizontal lines
		if (ds == dx){
			p0_moved.x = px;
			p0_moved.y = (px<qx)?py + dist : py - dist;
			p1_moved.x = qx;
			p1_moved.y = (px<qx)?qy + dist : qy - dist;
		}else{
			if (ds == dy){
				p0_moved.x = (py<qy)?px - dist : px + dist;
				p0_moved.y = py;
				p1_moved.x = (py<qy)?qx - dist : qx + dist;
				p1_moved.y = qy;
			}else{
				// (-dy, dx)/length is the left normal. Example: (0,0)-(3,4) with dist 5 gives
				// factor 1 and the segment (-4,3)-(-1,7). A negative dist moves to the right.
				p0_moved.x = px - dy*factor;
				p0_moved.y = py + dx*factor;			
				p1_moved.x = qx - dy*factor;
				p1_moved.y = qy + dx*factor;
			}
		}

		return (new LineSegment (p0_moved, p1_moved)); 
	}

	/** 
	 * finds the orientation of the point to the line segment

	 * @param line LineSegment
	 * @param point point
	 * @return orientation to the point ( -1, +1)
	 */

	public static int GNpointSegmentOrientation(LineSegment line, Point point){
		int orientation = 0;

		double k;

		// Cross product of p0 - p1 and point - p1. Example: p0 = (0,0), p1 = (1,0) and point (0.5,
		// 1) give -1, so -1 means left of p0->p1 with y pointing up. Right-side and collinear
		// points both give +1, never 0.
		k = line.p0.x - line.p1.x;
		k *= point.getY() - line.p1.y;
		double det_kreuz = k;
			
		k = point.getX() - line.p1.x;
		k *= line.p0.y - line.p1.y;
		det_kreuz -= k;
			  
		if (det_kreuz < 0) {
			  orientation = -1;
		} else 
			  orientation = 1;

		return orientation;


	}

	/**
	 * translate polygon.
	 * @param polygonOri - polygon to translate
	 * @param trans - translation
	 * @param bCopyPolygon - copy/keep original polygon
	 *                       Should be true, if the given polygon is still used elsewhere!
	 *                       If polygon is not used elsewhere --> save copy execution time!!
	 * @return
	 */
	public static Polygon GNtranslatePolygon(Polygon polygonOri, Coordinate trans, boolean bCopyPolygon){
		Polygon polygon = polygonOri;

		if (bCopyPolygon){
			polygon = (Polygon)polygonOri.clone();
		}

		int nSize;

		//transform shell polygon
		Coordinate [] extRingCoord;
		// The translation edits the Coordinate objects returned by getCoordinates. With
		// bCopyPolygon false, the polygon passed in is changed and returned.
		extRingCoord = polygon.getExteriorRing().getCoordinates();
		nSize = extRingCoord.length;
		for(int i=0; i<nSize;i++){
			extRingCoord[i].x += trans.x;
			extRingCoord[i].y += trans.y;
		}

		//transform holes/exClusingSection -> if existing
		for (int i=0;i<polygon.getNumInteriorRing() ;i++ ){
			Coordinate [] intRingCoord;
			intRingCoord = polygon.getInteriorRingN(i).getCoordinates();
			nSize = intRingCoord.length;
			for(int j=0; j<nSize;j++){
				intRingCoord[j].x += trans.x;
				intRingCoord[j].y += trans.y;
			}
		}

		return polygon;
	}
	/**
	 * translate LineString.
	 * 
	 * @param lineStringOri - linestring to translate
	 * @param trans - translation
	 * @param bCopyLineString - copy/keep original linestring 
	 *                       Should be true, if the given linestring is still used elsewhere!
	 *                       If linestring is not used elsewhere --> save copy execution time!!
	 * @return
	 */
	public static LineString GNtranslateLineString(LineString lineStringOri, Coordinate trans, boolean bCopyLineString){
		LineString lineString = lineStringOri;

		if (bCopyLineString){
			lineString = (LineString)lineStringOri.clone();
		}

		Coordinate [] coords;
		coords = lineString.getCoordinates();

		for(int i=0; i<coords.length;i++){
			coords[i].x += trans.x;
			coords[i].y += trans.y;
		}

		return lineString;
	}

	/**
	 * translate Point.
	 * 
	 * @param pointOri - point to translate
	 * @param trans - translation
	 * @param bCopyPoint - copy/keep original point 
	 *                       Should be true, if the given point is still used elsewhere!
	 *                       If point is not used elsewhere --> save copy execution time!!
	 * @return
	 */
	public static Point GNtranslatePoint(Point pointOri, Coordinate trans, boolean bCopyPoint){
		Point point = pointOri;

		if (bCopyPoint){
			point = (Point)pointOri.clone();
		}

		Coordinate [] coords;
		coords = point.getCoordinates();

		for(int i=0; i<coords.length;i++){
			coords[i].x += trans.x;
			coords[i].y += trans.y;
		}

		return point;
	}

	// scales the polygon up to area_min if it is smaller
	public static Polygon GNskaleMinSize(Polygon polygon, double area_min) { 

	  // Returns the same instance when it is already large enough, otherwise a scaled copy.
	  if (polygon.getArea() >= area_min) {
	     return polygon;
	  }
	  
	  return GNskaleSize(polygon, area_min);
	}

	// returns a copy of the polygon scaled to about targetSize, keeping its centroid
	public static Polygon GNskaleSize(Polygon polygon, double targetSize) {
	  double threshold = Math.abs(targetSize / 100); // TODO: was soll das?
	  Coordinate sp_ori = new Coordinate();
	  Coordinate sp_neu = new Coordinate();
	  Coordinate trans = new Coordinate();
	  
	  Polygon polygonCopy = (Polygon)polygon.clone();

	  int i;
	  double area = 0;
	  double scaleFactor = 0;
	  double obererScaleFactor = 0;
	  double untererScaleFactor = 1;
	  boolean obererScaleFactorExist = false;
	  
	  sp_ori.x = polygon.getCentroid().getX();
	  sp_ori.y = polygon.getCentroid().getY();
	  area = polygon.getArea();
	   
	  scaleFactor = Math.sqrt(targetSize/area);
	  
	  // TODO: mögliche Optimierung: bei jedemm Schritt das letze Skalierungsergebnis beachten und Skalierung entsprechend wählen

	  while(Math.abs(targetSize - area) > threshold) {
	    // Each pass starts from a fresh clone, so scaleFactor is always the absolute factor.
	    polygonCopy = (Polygon)polygon.clone();
	  
	    // TODO: entferntnung der Lücken und Skalierung gleichzeitig ?!?
	    
	    Coordinate [] extRingCoord;
	    extRingCoord = polygonCopy.getExteriorRing().getCoordinates();
	    
	    for (i=0;i<extRingCoord.length;i++){
	      extRingCoord[i].x *= scaleFactor;
	      extRingCoord[i].y *= scaleFactor;
	    }
	  
	    //transform holes/exClusingSection -> if existing
	    for (i=0;i<polygonCopy.getNumInteriorRing() ;i++ ) {
	      Coordinate [] intRingCoord;
	      intRingCoord = polygonCopy.getInteriorRingN(i).getCoordinates();
	      for(int j=0; j<intRingCoord.length ;j++) {
	        intRingCoord[j].x *= scaleFactor;
	        intRingCoord[j].y *= scaleFactor;
	      }
	    }
	    area = polygonCopy.getArea();

	    // TODO: binäre Suche sollte reichen
	    if (obererScaleFactorExist)
	    	{
	    	if (area < targetSize)
	    		scaleFactor += ((obererScaleFactor - scaleFactor) / 2.0);
	    	else
	    		scaleFactor = untererScaleFactor + ((scaleFactor - untererScaleFactor) / 2.0);
	    	}
	    else {
	      if(area > targetSize) {
	        obererScaleFactor = scaleFactor;
	        obererScaleFactorExist = true;
	        scaleFactor += (obererScaleFactor - untererScaleFactor) / 2.0;
	      }
	      else {
	        untererScaleFactor = scaleFactor;
	        scaleFactor *= 2.0;
	      }
	    }
	  }
	  
	  sp_neu.x = polygonCopy.getCentroid().getX();
	  sp_neu.y = polygonCopy.getCentroid().getY();
	  
	  trans.x = sp_neu.x - sp_ori.x;
	  trans.y = sp_neu.y - sp_ori.y;
 
	  Coordinate [] extRingCoord;
	  extRingCoord = polygonCopy.getExteriorRing().getCoordinates();
	   
	  for (i=0;i<extRingCoord.length;i++) {
	    extRingCoord[i].x -= trans.x;
	    extRingCoord[i].y -= trans.y;
	  }
	  
	   //transform holes/exClusingSection -> if existing
	  for (i=0;i<polygonCopy.getNumInteriorRing() ;i++ )
	  {
	    Coordinate [] intRingCoord;
	    intRingCoord = polygonCopy.getInteriorRingN(i).getCoordinates();
	    for(int j=0; j<intRingCoord.length;j++) {
	      intRingCoord[j].x -= trans.x;
	      intRingCoord[j].y -= trans.y;
	    }
	  }

	  return(polygonCopy);
	}

	/* --------------------------------------------- */
	/* iegenstaendige Generalisierungsoperatoren     */
	/* --------------------------------------------- */

	/**
	 * Generalisierung einer Linie mit Douglas-Peucker-Algoritmus 
	 * 
	 * @param polyLine  - Liste von Koordinaten
	 * @param abweichung - maximale Abweichung
	 * @return Funktions-Return  - Anzahl der entferntnen Punkte
	 */
	public static int GNdp_simplification(CoordinateList polyLine, double abweichung){
		// korrespondiere Felder zu Punkten                                         
		// 0  keine Nachbarn, d.h. loesche diesen Punkt                                         
		// 1  Nachbar nach Min-Max-Berechnung                                          
		int[] dp= new int[polyLine.size()];
		int deletedPoints = 0;
		
		int dp_a = 0;                                   // Anfang                                                    
		int dp_e = 0;                                  // Ende                                                            
		int dp_r = 0;                                  // temp                                                             
		int dp_akt = 0;                               // Rekursion                                                            

		// Walks forward from the anchor dp_a. The end candidate is pulled back to the farthest
		// point deviating more than abweichung from the chord, until no point in between does.
		// That end is kept (dp = 1) and becomes the next anchor. The first and last point are
		// always kept. An empty list fails on dp[0].
		dp_a   = 0;                                   // Anfangspunkt fuer Strecke (Douglas-Poiker) 
		dp_e   = polyLine.size()-1;                  // Endpunkt fuer Strecke (Douglas-Poiker) 
		dp_akt = dp_a;                                // Startpunkt fuer Rekursion (Winkelbedingung)   
		
		dp[dp_a] = 1;

		while(dp_a != dp_e)                                  // Erhaltungssatz, da in Richtung Ende  
		{                                             // Eliminiert wird                                                       
		  dp_r = dp_e;
		  while(dp_akt != dp_r)                            // fuer Rekursion durch polyLine Liste      
		  {
			dp_akt = dp_r;                              // Zwischenspeicher   
			//find farthest point center
			int i_a = dp_a;
			int i_e = dp_akt;

			double dist = abweichung;
			double max_dist = 0.0;
			double akt_dist = 0.0;
			int i_akt = i_e;
			// i_akt moves only once the maximum exceeds the tolerance. Since max_dist only grows,
			// i_akt ends on the overall farthest point. If no point exceeds abweichung, it stays
			// at i_e and the inner loop stops.
			for (int i=i_a+1;i<i_e;i++){
				 LineSegment ls = new LineSegment(polyLine.getCoordinate(i_a),polyLine.getCoordinate(i_e));
			     akt_dist  = ls.distance(polyLine.getCoordinate(i));
			     if( akt_dist > max_dist){
			          max_dist = akt_dist;
			          if(max_dist > dist){
			    	    i_akt = i;//wir brauchen den index des maximums 
				      }
			     }
			}
			dp_r = i_akt;
		  }
		  dp_a = dp_r; 
		  dp[dp_a] = 1;
		}
		
		//delete eliminate points from polygon
		deletedPoints = 0;
		for(int i=0; i<polyLine.size();i++){
			// Removing shifts later entries down, so i + deletedPoints maps the current position
			// back to the original index in dp, and i is decremented to revisit the slot. Example:
			// after original point 1 is removed, original point 2 sits at position 1 with
			// deletedPoints = 1.
			if(dp[i+deletedPoints] == 0){
				polyLine.remove(i);
				deletedPoints++;
				i--;
			}
		}
		
	    return(deletedPoints);
	}
		
	/**
	 * rotates a jts polygon from the origin defined by coordAnchor
	 * for an angle of dAngle with positve angles going counterclockwise.
	 * The ring coordinates are rotated in place and a new polygon is returned.
	 * @param coordAnchor position of the point to stay in the orginal position
	 * @param dAngle angle of rotation in radians (positive counterclockwise)
	 * @param myPolygon
	 * @return
	 */
	public static Polygon rotate(Coordinate coordAnchor, double dAngle, Polygon myPolygon){
		//transform shell polygon
		LineString outRing = myPolygon.getExteriorRing();
		LinearRing outerRing = rotate( coordAnchor,  dAngle, (LineString)outRing);
		
		int numInnerRings = myPolygon.getNumInteriorRing();
		LineString innerRings[] = new LineString[numInnerRings];
		LinearRing innerLinearRings[] = new LinearRing[numInnerRings];
		for (int j=0;j<numInnerRings;j++ ){
			innerRings[j] = myPolygon.getInteriorRingN(j);
			innerLinearRings[j] = rotate( coordAnchor,  dAngle, innerRings[j]);
		}
		
		// now construct the rotated polygon
		GeometryFactory myFac = new GeometryFactory();
		// The rotated polygon is built by a new default GeometryFactory, not by the factory of
		// myPolygon.
		Polygon newGeom = myFac.createPolygon(outerRing, innerLinearRings);
		return newGeom;
	}
	
	/**
	 * rotates a linestring from the orgin given by coordAnchor
	 * for an angle of dAngle
	 * with positve angles going counterclockwise
	 * and creates a new LinearRing from the rotated coordinates
	 * @param coordAnchor
	 * @param dAngle
	 * @param myLineString
	 * @return
	 */
	private static LinearRing rotate(Coordinate coordAnchor, double dAngle, LineString myLineString){
			Coordinate [] coordList = myLineString.getCoordinates();
			int nrPoints = myLineString.getNumPoints();
			// do not rotate the closing point twice if it is the same object as the first one
			if (myLineString.getCoordinateN(0)==myLineString.getCoordinateN(nrPoints-1)) nrPoints--;
			double x0 = coordAnchor.x;
			double y0 = coordAnchor.y;
			for (int i=0;i<nrPoints;i++){
				double x1 = coordList[i].x;
				double y1 = coordList[i].y;
				// Counterclockwise rotation about (x0, y0). Example: (1,0) about the origin by
				// pi/2 becomes (0,1).
				double xn = (x1-x0) * Math.cos(dAngle) - Math.sin(dAngle)*(y1-y0) + x0;
				double yn = (x1-x0) * Math.sin(dAngle) + Math.cos(dAngle)*(y1-y0) + y0;
				coordList[i].x=xn;
				coordList[i].y=yn;
			}
			//create a result linearring based on the rotated coords
			GeometryFactory myFac = new GeometryFactory();
			// createLinearRing needs equal first and last coordinates, so the input must be a
			// closed ring.
			LinearRing newGeom = myFac.createLinearRing(coordList);

			return newGeom;
	}
	
	// Rotates point about center coordC by angle dAngle
	// then writes equivalent coordinates to coordNew
	public static void rotatePoint(Coordinate coord, Coordinate coordC, double dAngle, Coordinate coordNew){
		double dSina = Math.sin(dAngle);
		double dCosa = Math.cos(dAngle);
		// dXs keeps the original x so that coordNew may be coord itself. coordNew.x is overwritten
		// first, while the y formula still needs the old x. Example: rotating (1,0) about (0,0) by
		// pi/2 gives (0,1).
		double dXs = (coord.x); 
		coordNew.x = (dXs - coordC.x)*dCosa - (coord.y - coordC.y)*dSina + coordC.x;
		coordNew.y = (dXs - coordC.x)*dSina + (coord.y - coordC.y)*dCosa + coordC.y;
	}
	
	/**
	 * change size of polygon.
	 * @param polygon - polygon to change the size.
	 * @param dTargetSize - target size of polygon. Is not exactly received!
	 * @param bChangeExistingGeometry - change existing geometry/polygon -> doesnt create a copy of the polygon
	 *                                  Should be false, if the given polygon is still used elsewhere!
	 *                                  If polygon is not used elsewhere --> save copy execution time!!
	 * @return
	 */
	public static Polygon scaleSize(Polygon polygon, double dTargetSize, boolean bChangeExistingGeometry) {
	  // The search stops once the area is within 1 % of the target, so a target of 200 accepts any
	  // area from 198 to 202.
	  double threshold = Math.abs(dTargetSize / 100);
	  Coordinate sp_ori = new Coordinate();
	  Coordinate sp_neu = new Coordinate();
	  Coordinate trans = new Coordinate();
	  Polygon polygonCopy = polygon;
	  double dScaleFactorOld=1;
	  
	  if (!bChangeExistingGeometry)
		  polygonCopy = (Polygon)polygon.clone();

	  int i;
	  double area = 0;
	  double scaleFactor = 0;
	  double obererScaleFactor = 0;
	  double untererScaleFactor = 1;
	  boolean obererScaleFactorExist = false;
	  
	  // The original centroid is read before any pass. In the in-place mode polygon and
	  // polygonCopy are the same object, and the loop changes it.
	  sp_ori.x = polygon.getCentroid().getX();
	  sp_ori.y = polygon.getCentroid().getY();
	  area = polygon.getArea();
	   
	  // Area grows with the square of a uniform scale, so sqrt(target/area) is the first guess. An
	  // area of 50 and a target of 200 give 2.
	  scaleFactor = Math.sqrt(dTargetSize/area);
	  
	  // TODO: mögliche Optimierung: bei jedemm Schritt das letze Skalierungsergebnis beachten und Skalierung entsprechend wählen

	  while(Math.abs(dTargetSize - area) > threshold) {
		  
		  polygonCopy = polygon;
		  if (!bChangeExistingGeometry){
			  polygonCopy = (Polygon)polygon.clone();
		  }
	  
	    // TODO: entferntnung der Lücken und Skalierung gleichzeitig ?!?
	    
	    Coordinate [] extRingCoord;
	    extRingCoord = polygonCopy.getExteriorRing().getCoordinates();
	    
	    // do not scale the closing point twice if it is the same object as the first one
	    int nSize = extRingCoord.length;
	    // When the closing coordinate is the same object as the first, scaling both entries would
	    // apply the factor to that point twice.
	    if (extRingCoord[0] == extRingCoord[nSize - 1]) {
	    	nSize--;
	    }
	    
	    // With bChangeExistingGeometry the same polygon is scaled again on every pass, so only the
	    // ratio to the factor already applied is multiplied in. Example: a pass with 2 and then a
	    // pass with 1.5 multiply by 2 and then by 0.75, which is 1.5 in total. Without it, each
	    // pass starts from a fresh clone and dScaleFactorOld stays 1.
	    for (i=0;i<nSize;i++) {
	      extRingCoord[i].x *= scaleFactor/dScaleFactorOld;
	      extRingCoord[i].y *= scaleFactor/dScaleFactorOld;
	    }
	  
	    //transform holes/exClusingSection -> if existing
	    for (i=0;i<polygonCopy.getNumInteriorRing() ;i++ ) {
	      Coordinate [] intRingCoord;
	      intRingCoord = polygonCopy.getInteriorRingN(i).getCoordinates();
	      nSize = intRingCoord.length;
		  if (intRingCoord[0] == intRingCoord[nSize - 1]) {
		    nSize--;
		  }
		  
	      for(int j=0; j<nSize ;j++) {
	        intRingCoord[j].x *= scaleFactor/dScaleFactorOld;
	        intRingCoord[j].y *= scaleFactor/dScaleFactorOld;
	      }
	    }
	    
	    // dScaleFactorOld changes only after the coordinates are multiplied, and only in the
	    // in-place mode, where factors accumulate.
	    if (bChangeExistingGeometry)
	    	dScaleFactorOld=scaleFactor;
	    
	    area = polygonCopy.getArea();

	    // TODO: binäre Suche sollte reichen
	    if (obererScaleFactorExist)
	    	{
	    	// Once a factor has overshot, each step moves halfway toward that upper factor when
	    	// the area is too small. It moves halfway toward the lower factor when the area is too
	    	// large.
	    	if (area < dTargetSize)
	    		scaleFactor += ((obererScaleFactor - scaleFactor) / 2.0);
	    	else
	    		scaleFactor = untererScaleFactor + ((scaleFactor - untererScaleFactor) / 2.0);
	    	}
	    else {
	      // Until a factor overshoots, the factor doubles and the last undershooting factor
	      // becomes the lower bound.
	      if(area > dTargetSize) {
	        obererScaleFactor = scaleFactor;
	        obererScaleFactorExist = true;
	        scaleFactor += (obererScaleFactor - untererScaleFactor) / 2.0;
	      }
	      else {
	        untererScaleFactor = scaleFactor;
	        scaleFactor *= 2.0;
	      }
	    }
	  }
	  
	  // Multiplying coordinates scales about the origin, which moves the centroid. The shift below
	  // puts it back at its original position.
	  sp_neu.x = polygonCopy.getCentroid().getX();
	  sp_neu.y = polygonCopy.getCentroid().getY();
	  
	  trans.x = sp_neu.x - sp_ori.x;
	  trans.y = sp_neu.y - sp_ori.y;
 
	  Coordinate [] extRingCoord;
	  extRingCoord = polygonCopy.getExteriorRing().getCoordinates();
	  
	  int nSize = extRingCoord.length;
	  if (extRingCoord[0] == extRingCoord[nSize - 1]) {
	    nSize--;
	  }
	  
	  for (i=0;i<nSize;i++) {
	    extRingCoord[i].x -= trans.x;
	    extRingCoord[i].y -= trans.y;
	  }
	  
	   //transform holes/exClusingSection -> if existing
	  for (i=0;i<polygonCopy.getNumInteriorRing() ;i++ )
	  {
	    Coordinate [] intRingCoord;
	    intRingCoord = polygonCopy.getInteriorRingN(i).getCoordinates();
	    nSize = intRingCoord.length;
	    if (intRingCoord[0] == intRingCoord[nSize - 1]) {
	      nSize--;
	    }
	  
	    for(int j=0; j<nSize;j++) {
	      intRingCoord[j].x -= trans.x;
	      intRingCoord[j].y -= trans.y;
	    }
	  }

	  return(polygonCopy);
	}
	
	/**
	 * calculates the angle on which a point is seen
	 * @return angle in radiants
	 */
	public static double calcAngle(double deast, double dnorth){
		double angle=0;	
		if((deast == 0) && (dnorth ==0))
		{
			System.out.println("points are identic");
			return 0;
		}
		// Uebersichtstabelle
		// (dEast,dNorth)			angle
		// (>0  , >0)				rawAngle
		// (>0  , <0)				2*pi + rawAngle
		// (<0  , <0)				pi + rawAngle
		// (<0  , >0)				pi + rawAngle
		// (0   , <0)				3/2 pi
		// (0   , >0)				1/2 pi
		// (<0  , 0)				pi
		// (>0  , 0)				0
		double rawAngle = Math.atan(dnorth / deast);
		// Returns the counterclockwise angle from east in [0, 2*pi). Example: (-1,-1) gives
		// atan(1) + pi = 5*pi/4. For deast == 0 the division gives ±infinity, and the axis
		// branches set the result directly.
		if ((deast > 0) && (dnorth > 0)){
			angle=rawAngle;
		}else if ((deast > 0) && (dnorth < 0)){
			angle=rawAngle + 2*Math.PI;
		}else if ((deast < 0) && (dnorth < 0)){
			angle=rawAngle + Math.PI;
		}else if ((deast < 0) && (dnorth > 0)){
			angle=rawAngle + Math.PI;
		}else if ((deast == 0) && (dnorth < 0)){
			angle=3 * Math.PI / 2;
		}else if ((deast == 0) && (dnorth > 0)){
			angle=Math.PI / 2;
		}else if ((dnorth == 0) && (deast > 0)){
			angle=0;
		}else if ((dnorth == 0) && (deast < 0)){
			angle=Math.PI;
		}
		
		return angle;
	}
	
	// builds for each line string a polygon around it with half the signature width plus the minimum distance
	public static LinkedList gn_line2area(LinkedList lstLines, Double dSigWidth, Double dMinDist){
		LinkedList lstPolys = new LinkedList();

		Coordinate coord0 = new Coordinate();
		Coordinate coord1 = new Coordinate();
		Coordinate coord2 = new Coordinate();
		Coordinate coordCross = new Coordinate();

		Coordinate [] coordsLine = null;
		Polygon poly = null;
		
		Iterator iterLine = lstLines.iterator();
		while (iterLine.hasNext()) {
			LineString lineString = (LineString)iterLine.next();
			
			coordsLine = lineString.getCoordinates();
			
			// Example: a signature width of 4 and a minimum distance of 1 give 3. Both Double
			// values are unboxed, so null throws a NullPointerException.
			double dWidth = (dSigWidth / 2) + dMinDist;
			// One side fills coords forward from index 0, the other backward from the end, so the
			// ring runs along one side and back along the other. Each line needs at least two
			// points, with no two consecutive points equal.
			Coordinate[] coords = new Coordinate[lineString.getNumPoints()*2];
			
			// first Point
			coord1.setCoordinate(coordsLine[0]);
			coord2.setCoordinate(coordsLine[1]);
			// extrapolated point in front of the line start
			coord0.x = 2*coord1.x - coord2.x;
			coord0.y = 2*coord1.y - coord2.y;

			GNmodify(coord0, coord1, coord2, dWidth, coordCross);
			coords[0] = new Coordinate(coordCross);
			
			// Swapping the neighbours gives the point on the opposite side.
			GNmodify(coord2, coord1, coord0, dWidth, coordCross);
			coords[coords.length - 1] = new Coordinate(coordCross);
			
			// intermediate Points
			int i;
			for (i=1;i<lineString.getNumPoints()-1;i++) {
				coord0.setCoordinate(coordsLine[i-1]);
				coord1.setCoordinate(coordsLine[i]);
				coord2.setCoordinate(coordsLine[i+1]);
				
				GNmodify(coord0, coord1, coord2, dWidth, coordCross);
				coords[i] = new Coordinate(coordCross);
				
				GNmodify(coord2, coord1, coord0, dWidth, coordCross);
				coords[coords.length -1 - i] = new Coordinate(coordCross);
			}
			
			// last Point
			coord0.setCoordinate(coordsLine[coordsLine.length-2]);
			coord1.setCoordinate(coordsLine[coordsLine.length-1]);
			// extrapolated point behind the line end
			coord2.x = 2*coord1.x - coord0.x;
			coord2.y = 2*coord1.y - coord0.y;
			
			GNmodify(coord0, coord1, coord2, dWidth, coordCross);
			// After the loop i is numPoints - 1, so the last vertex fills the two middle slots.
			// For two points the loop is skipped and i is 1.
			coords[i] = new Coordinate(coordCross);
			
			GNmodify(coord2, coord1, coord0, dWidth, coordCross);
			coords[coords.length-1-i] = new Coordinate(coordCross);
			
			// linestring to polygon: the ring is closed with its first point
			Coordinate[] ringCoords = new Coordinate[coords.length + 1];
			System.arraycopy(coords, 0, ringCoords, 0, coords.length);
			// A copy of the first coordinate closes the ring, as createLinearRing requires.
			ringCoords[coords.length] = new Coordinate(coords[0]);
			poly = lineString.getFactory().createPolygon(lineString.getFactory().createLinearRing(ringCoords),null);
			lstPolys.add(poly.clone());
		}
		
		return lstPolys;
	}
	
	
}
