/*
 * Simplifies and reshapes one polygon outline, held in koord as an open list of Coordinates copied
 * from a GNmove. gn_trans_view moves and rotates the ring into a local frame with its longest edge
 * on the x axis, and gn_trans_back undoes that and writes the vertices back into the GNmove. In
 * between, callers run gn_detect_shorts to measure edges and flag short ones in laenge and
 * laenge_i. The flagged edges are then picked with gn_get_short or gn_iso_edge, sorted by
 * gn_classify and handled by gn_execute, which merges, squares, widens or cuts vertices. Most
 * mutating methods snapshot koord first, build a closed JTS polygon from the result and restore
 * the snapshot when isValid fails. Static helpers remove peaks from a JTS Polygon directly and
 * find neighbouring GNmove partners.
 */
package com.zenvodor.jaxpand.genoperator.area;

import com.zenvodor.jaxpand.genoperator.common.ArrayListOp;
import com.zenvodor.jaxpand.genoperator.common.GManalyse2D;
import com.zenvodor.jaxpand.genoperator.common.GNkoord;
import com.zenvodor.jaxpand.genoperator.common.GNtools;
import com.zenvodor.jaxpand.genoperator.common.RefDouble;
import com.zenvodor.jaxpand.genoperator.common.RefInteger;
import com.zenvodor.jaxpand.genoperator.line.OrthographicalLine;
import com.vividsolutions.jts.algorithm.RobustCGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;


public class GNgeb {
	
	/**
	 * Tolerance used by solveInnerConflicts: a vertex is treated only when it lies more than this
	 * below the minimum distance, so tiny rounding gaps left after a shift do not trigger another
	 * move.
	 */
	private static final double _EPSILON = 1e-05;
	
	/**
	 * Open ring of the outline: the first vertex is not repeated at the end, and every polygon
	 * check appends the closing point to a copy via closeRing.
	 */
	ArrayListOp koord;
	
	/**
	 * Edge lengths built by gn_detect_shorts; entry i is the distance from vertex i to its
	 * GNnachbar successor, so it describes the ring as it was at that call.
	 */
	ArrayListOp laenge;
	/**
	 * Per-edge flags kept in step with laenge: 1 for shorter than the reference length, 0
	 * otherwise, and gn_get_short sets 2 on an edge it has returned.
	 */
	ArrayListOp laenge_i;
	
	/**
	 * Angle in radians from acos, so between 0 and pi, that gn_trans_view rotated by;
	 * gn_trans_back and calcOrthoPolygon use it to undo the rotation.
	 */
	double rotation;
	/**
	 * Rotation sign, +1 or -1, chosen in gn_trans_view from the direction of the longest edge; the
	 * actual turn is by -ds times rotation.
	 */
	int ds;
	/**
	 * Vertex moved to the origin by gn_trans_view; gn_trans_back adds it back after rotating.
	 */
	Coordinate trans;
	/**
	 * Reference point taken from the GNmove's sp_x and sp_y; gn_trans_view transforms it together
	 * with the ring, but gn_trans_back does not transform it back.
	 */
	Coordinate sp;
	
	/**
	 * Snapshot of koord in the local frame, taken at the end of gn_trans_view.
	 */
	ArrayListOp koord_ori;
	
	int error=0;
	/**
	 * Set by gn_sp when the vertex it kept now sits one past the end of koord; gn_execute reads
	 * it, steps its index back and resets it.
	 */
	boolean ueberlauf=false;
	
	/**
	 * Factory of the source GNmove; koord is created with it and calcOrthoPolygon builds its test
	 * polygon with it.
	 */
	GeometryFactory _factory;
	
	/**
	 * Copies every GNkoord of area.tab into a new Coordinate, so changes to koord reach area only
	 * through gn_trans_back.
	 */
	public GNgeb (GNmove area)
	{
		_factory = area.getFactory();
		
		this.koord = new ArrayListOp(_factory);
		
		for (int k=0; k<area.tab.size(); k++)
		{
			Coordinate koord_tmp = new Coordinate ( ((GNkoord)area.tab.get(k)).getX(), ((GNkoord)area.tab.get(k)).getY() );
			
			this.koord.add(koord_tmp);
		}
		
		// The reference point is copied rather than shared, because gn_trans_view overwrites sp in
		// place.
		this.sp = new Coordinate (area.sp_x, area.sp_y);
	}

	/**
	 * Finds the longest edge, moves its start to the origin and rotates the ring so that edge lies
	 * on the positive x axis. It returns the index of that start vertex. Example: an edge from
	 * (2,3) to (5,7) gives xd 3, yd 4, cos 0.6, sin 0.8 and ds 1; the end vertex becomes (3,4)
	 * after translation and (3·0.6+4·0.8, 4·0.6−3·0.8) = (5,0) after rotation.
	 */
	public int gn_trans_view()
	{
		double max_lang=0;
		int l_ind=-1;
		
		// Strict comparison, so among edges of equal length the first one found is kept.
		for (int i=0; i<koord.size(); i++)
		{
			int ip1 = GNtools.GNnachbar(koord.size(),i,1);
			
			Coordinate p1 = new Coordinate (this.koord.getX(i),this.koord.getY(i));
			Coordinate p2 = new Coordinate (this.koord.getX(ip1),this.koord.getY(ip1));

			double tmp_lang = Point2D.distance(p1.x, p1.y, p2.x, p2.y);
			if (tmp_lang>max_lang)
			{
				max_lang=tmp_lang;
				l_ind=i;
			}
		}
		double xd=0,yd=0,cos_alpha=0,sin_alpha=0,alpha=0;
		
		xd=this.koord.getX(GNtools.GNnachbar(this.koord.size(),l_ind,1));
		xd-=this.koord.getX(l_ind);
		yd=this.koord.getY(GNtools.GNnachbar(this.koord.size(),l_ind,1));
		yd-=this.koord.getY(l_ind);
		// acos only yields 0..pi, so sin_alpha is never negative; the sign of the turn is carried
		// separately by ds.
		cos_alpha=xd/Math.sqrt((xd*xd)+(yd*yd));
		alpha=Math.acos(cos_alpha);
		sin_alpha=Math.sin(alpha);
		this.rotation=alpha;
		this.trans = new Coordinate(this.koord.getX(l_ind),this.koord.getY(l_ind));
		
		// ds follows the side of the edge: +1 when it points into the upper half plane or along
		// positive x, -1 when it points into the lower half or along negative x. The turn by
		// -ds·alpha therefore always lands the edge on positive x. Example: xd −1, yd 0 gives
		// alpha pi and ds −1, a half turn.
		if ((xd>0) && (yd>=0))
			this.ds=1;
		else if ((xd<=0) && (yd>0))
			this.ds=1;
		else if ((xd<0) && (yd<=0))
			this.ds=-1;
		else if ((xd>=0) && (yd<0))
			this.ds=-1;
		// Translation has to happen before the rotation so that the rotation pivots about the
		// start of the longest edge; gn_trans_back applies the inverse steps in reverse order.
		for (int i=0;i<this.koord.size();i++)
		{
			this.koord.setX(i, this.koord.getX(i)-this.trans.x);
			this.koord.setY(i, this.koord.getY(i)-this.trans.y);
		}
		for (int i=0;i<this.koord.size();i++)
		{
			double x=this.koord.getX(i);
			double y=this.koord.getY(i);
			
			// Both new values come from x and y read before the writes, so the new x does not feed
			// into the new y.
			this.koord.setX(i, x*cos_alpha+y*sin_alpha*this.ds);
			this.koord.setY(i, y*cos_alpha-x*sin_alpha*this.ds);
		}
		// sp gets the same translation and rotation as the ring, so it stays in the same place
		// relative to the outline.
		double x=this.sp.x-this.trans.x;
		double y=this.sp.y-this.trans.y;
		
		this.sp.x = x*cos_alpha;
		this.sp.x+= y*sin_alpha*this.ds;
		this.sp.y = y*cos_alpha;
		this.sp.y-= x*sin_alpha*this.ds;
		
		// An independent copy is taken, so later edits of koord leave koord_ori in the local frame
		// as it was right after the transform.
		this.koord_ori = new ArrayListOp(_factory);
		
		for (int i=0; i<this.koord.size(); i++)
		{
			Coordinate koord_tmp = new Coordinate ( ((Coordinate)this.koord.get(i)).x , ((Coordinate)this.koord.get(i)).y );
			this.koord_ori.add(koord_tmp);
		}
		
		return l_ind;
	}

	/**
	 * Reverses gn_trans_view and stores the result in area.tab. Each GNkoord first keeps its
	 * previous x and y through setX_alt and setY_alt, then receives the new value. It relies on
	 * rotation, ds and trans, so it must follow a call to gn_trans_view.
	 */
	public void gn_trans_back(GNmove area)
	{
		double alpha=0,sin_alpha=0,cos_alpha=0,x=0,y=0;
		
		alpha=this.rotation;
		// Negating the angle flips sin but keeps cos, so the same formula as in gn_trans_view now
		// turns the other way; the translation is added only after the rotation.
		alpha*=-1;
		sin_alpha=Math.sin(alpha);
		cos_alpha=Math.cos(alpha);
		
		for (int i=0;i<this.koord.size();i++)
		{
			x=this.koord.getX(i);
			y=this.koord.getY(i);
			
			this.koord.setX(i, x*cos_alpha+y*sin_alpha*this.ds);
			this.koord.setY(i, y*cos_alpha-x*sin_alpha*this.ds);
		}
		
		for (int i=0;i<this.koord.size();i++)
		{
			this.koord.setX(i, this.koord.getX(i)+this.trans.x);
			this.koord.setY(i, this.koord.getY(i)+this.trans.y);
		}
		
		// Only the positions present in both lists are overwritten; if koord lost vertices, the
		// loop below drops the surplus GNkoord entries from the end of area.tab.
		for (int i=0;i<Math.min(this.koord.size(),area.tab.size());i++)
		{
			double x_alt = ((GNkoord)area.tab.get(i)).getX();
			
			((GNkoord)area.tab.get(i)).setX_alt(x_alt);
			((GNkoord)area.tab.get(i)).setX(this.koord.getX(i));
			
			double y_alt = ((GNkoord)area.tab.get(i)).getY();
			
			((GNkoord)area.tab.get(i)).setY_alt(y_alt);
			((GNkoord)area.tab.get(i)).setY(this.koord.getY(i));
		}
		
		
		while (area.tab.size()>this.koord.size())
			area.tab.remove(area.tab.size()-1);
	}

	/**
	 * Walks the ring once and handles each vertex by fall. Case 1 replaces a vertex whose angle is
	 * below schwelle degrees by a cross point and drops a neighbour. Case 2 drops a vertex lying
	 * within schwelle of the segment between its neighbours. Case 3 reworks acute corners that
	 * GNget_angle_quad puts in quadrant 1. Other values change nothing. Returns the number of
	 * removals, or 0 with koord restored when the result is not a valid polygon.
	 */
	public int gn_remove_peaks_or_straights(int fall, double schwelle)
	{
		Coordinate kreuz1=new Coordinate();
		Coordinate kreuz2=new Coordinate();
		RefDouble angle = new RefDouble (0);
		
		int k=0,replace=0,replace_all=0;
		// Snapshot taken before the walk, so a failed validity check undoes the whole pass, not
		// only its last step.
		ArrayListOp koord_undo = this.koord.deepCopy();
		
		for(int i=0;i<this.koord.size();i++)
		{
			// Once fewer than five vertices remain, i jumps to the end and the walk stops; each
			// step reads neighbours up to two positions away on both sides.
			if(this.koord.size()<5) {i=this.koord.size();}
			else
			{
				replace=0;
				int im2,im1,ip1,ip2,quadrant;
				
				im2=GNtools.GNnachbar(this.koord.size(),i,-2);
				im1=GNtools.GNnachbar(this.koord.size(),i,-1);
				ip1=GNtools.GNnachbar(this.koord.size(),i,1);
				ip2=GNtools.GNnachbar(this.koord.size(),i,2);
				quadrant=GNtools.GNget_angle_quad(
						(Coordinate)this.koord.get(i), (Coordinate)this.koord.get(im1), (Coordinate)this.koord.get(ip1),
						0, angle);
				// Angles between 90 and 180 are folded to 180 minus the angle; for example 170
				// becomes 10. Angles near 180 therefore compare as small as angles near 0.
				if (angle.get()>90 && angle.get()<180)
					angle.set( 180-angle.get() );
				
				switch (fall)
				{
					case 1:
						if(angle.get()<schwelle)
						{
							double laenge1, laenge2 ;
							
							// Two candidates are computed by GNget_cross_point: kreuz1 from im1,
							// i, ip1, ip2 and kreuz2 from i, ip1, im2, im1. Vertex i takes the one
							// nearer to it, and the neighbour on that side (ip1 for kreuz1, im1
							// for kreuz2) is removed.
							GNtools.GNget_cross_point(
									(Coordinate)this.koord.get(im1), (Coordinate)this.koord.get(i), (Coordinate)this.koord.get(ip1), (Coordinate)this.koord.get(ip2), kreuz1);
							laenge1 = Point2D.distance( kreuz1.x, kreuz1.y, ((Coordinate)this.koord.get(i)).x, ((Coordinate)this.koord.get(i)).y );
							
							GNtools.GNget_cross_point(
									(Coordinate)this.koord.get(i), (Coordinate)this.koord.get(ip1), (Coordinate)this.koord.get(im2), (Coordinate)this.koord.get(im1), kreuz2);
							laenge2 = Point2D.distance( kreuz2.x, kreuz2.y, ((Coordinate)this.koord.get(i)).x, ((Coordinate)this.koord.get(i)).y );
							
							if(laenge1<laenge2)
							{
								this.koord.setX( i, kreuz1.x );
								this.koord.setY( i, kreuz1.y );
								k=ip1;
							}
							else
							{
								this.koord.setX( i, kreuz2.x );
								this.koord.setY( i, kreuz2.y );
								k=im1;
							}
							replace++;
						}
					break;
					
					case 2:
						// The absolute value makes the test independent of any sign the distance
						// carries; here the vertex i itself is the one removed.
						double distance;
						distance = Math.abs( GManalyse2D.GMdist_to_segment( (Coordinate)this.koord.get(i), (Coordinate)this.koord.get(im1), (Coordinate)this.koord.get(ip1), 0 ) );
						if(distance<=schwelle)
						{
							k=i; replace++;
						}
					break;
					
					case 3:
						// Only angles below 90 with quadrant 1 are handled. When the edge into i0
						// is longer than the edge out of it, the whole window im2..ip1 moves one
						// position forward, so the work is done around the following vertex.
						if((angle.get()<90.0)&&(quadrant==1))
						{
							double laenge1 , laenge2;
							int i0;
							
							i0=i;
							
							laenge1 = Point2D.distance(((Coordinate)this.koord.get(im1)).x,((Coordinate)this.koord.get(im1)).y, ((Coordinate)this.koord.get(i0)).x,((Coordinate)this.koord.get(i0)).y );
							laenge2 = Point2D.distance(((Coordinate)this.koord.get(i0)).x,((Coordinate)this.koord.get(i0)).y, ((Coordinate)this.koord.get(ip1)).x,((Coordinate)this.koord.get(ip1)).y );
							if(laenge1>laenge2)
							{
								im2=im1;
								im1=i0;
								i0=ip1;
								ip1=ip2;
							}
				 		
							GNtools.GNmodify(
								(Coordinate)this.koord.get(im2), (Coordinate)this.koord.get(im1), (Coordinate)this.koord.get(i0), schwelle, kreuz1 );

							GNtools.GNmodify(
								(Coordinate)this.koord.get(im1), (Coordinate)this.koord.get(i0), (Coordinate)this.koord.get(ip1), schwelle, kreuz2 );

							// LineSegment.intersection returns null when the two segments do not
							// meet. Only a crossing of the GNmodify results leads to im1 moving to
							// the cross point of lines i0–ip1 and im2–im1 and to i0 being removed.
							LineSegment l1 = new LineSegment( (Coordinate)this.koord.get(im1), kreuz1 );
							LineSegment l2 = new LineSegment( (Coordinate)this.koord.get(i0), kreuz2 );
							Coordinate sp = l1.intersection(l2);

							if(sp != null)
							{
								GNtools.GNget_cross_point(
									(Coordinate)this.koord.get(i0), (Coordinate)this.koord.get(ip1), (Coordinate)this.koord.get(im2), (Coordinate)this.koord.get(im1), kreuz1 );
									
								this.koord.setX( im1, kreuz1.x );
								this.koord.setY( im1, kreuz1.y );

								k=i0;
								replace++;
							}
						}
					break;
					
					case 4:
					break;
					
					default:
					break;
				}
				
				// After a removal, i is stepped back, so the loop's increment revisits the same
				// position, which now holds a different vertex; the neighbour indices are
				// recomputed there for the shorter ring.
				if(replace!=0)
				{
					this.koord.remove(k);
					i--;
					replace_all+=replace;
				}
				
	      	}
		}
		
		
		// The check is made on a closed copy because koord stays open; building the polygon needs
		// the repeated first point.
		ArrayListOp koordClosed = this.koord.deepCopy();
		koordClosed.closeRing();
		Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
		if ( polygon.isValid() == false)
		{
		  this.koord = koord_undo.deepCopy();
		  return 0;
		}
		else return replace_all;
	}

	/**
	 * Same walk as the instance method, but on a list of cloned exterior-ring coordinates, so
	 * moving points never alters poly. The ring from JTS is closed, and its closing coordinate
	 * stays in the list as a separate entry. Returns a new polygon, or poly itself when the
	 * rebuilt one is invalid.
	 */
	public static Polygon gn_remove_peaks_or_straights (Polygon poly, int fall, double schwelle)
	{
		Coordinate kreuz1=new Coordinate();
		Coordinate kreuz2=new Coordinate();
		RefDouble angle = new RefDouble (0);
		
		int k=0,replace=0,replace_all=0;
		Polygon polyResult = null;
		
		LinkedList lstCoord = new LinkedList();
		for ( int i=0 ; i < poly.getExteriorRing().getNumPoints() ; i++)
		{
			lstCoord.addLast( ((Coordinate) poly.getExteriorRing().getPointN(i).getCoordinate() ).clone() );
		}
		
		for(int i=0;i<lstCoord.size();i++)
		{
			if(lstCoord.size()<5) {i=lstCoord.size();}
			else
			{
				replace=0;
				int im2,im1,ip1,ip2,quadrant;
				
				im2=GNtools.GNnachbar(lstCoord.size(),i,-2);
				im1=GNtools.GNnachbar(lstCoord.size(),i,-1);
				ip1=GNtools.GNnachbar(lstCoord.size(),i,1);
				ip2=GNtools.GNnachbar(lstCoord.size(),i,2);
				quadrant=GNtools.GNget_angle_quad(
						(Coordinate)lstCoord.get(i), (Coordinate)lstCoord.get(im1), (Coordinate)lstCoord.get(ip1),
						0, angle);
				
				// Unlike the instance method, angles between 90 and 180 are not folded before the
				// switch, so case 1 compares the raw value from GNget_angle_quad with schwelle.
				switch (fall)
				{
					case 1:
						if(angle.get()<schwelle)
						{
							double laenge1, laenge2 ;
							
							GNtools.GNget_cross_point(
									(Coordinate)lstCoord.get(im1), (Coordinate)lstCoord.get(i), (Coordinate)lstCoord.get(ip1), (Coordinate)lstCoord.get(ip2), kreuz1);
							laenge1 = Point2D.distance( kreuz1.x, kreuz1.y, ((Coordinate)lstCoord.get(i)).x, ((Coordinate)lstCoord.get(i)).y );
							
							GNtools.GNget_cross_point(
									(Coordinate)lstCoord.get(i), (Coordinate)lstCoord.get(ip1), (Coordinate)lstCoord.get(im2), (Coordinate)lstCoord.get(im1), kreuz2);
							laenge2 = Point2D.distance( kreuz2.x, kreuz2.y, ((Coordinate)lstCoord.get(i)).x, ((Coordinate)lstCoord.get(i)).y );
							
							if(laenge1<laenge2)
							{
								((Coordinate)lstCoord.get(i)).x = kreuz1.x;
								((Coordinate)lstCoord.get(i)).y = kreuz1.y;
								k=ip1;
							}
							else
							{
								((Coordinate)lstCoord.get(i)).x = kreuz2.x;
								((Coordinate)lstCoord.get(i)).y = kreuz2.y;
								k=im1;
							}
							replace++;
						}
					break;
					
					case 2:
						double distance;
						distance = Math.abs( GManalyse2D.GMdist_to_segment( (Coordinate)lstCoord.get(i), (Coordinate)lstCoord.get(im1), (Coordinate)lstCoord.get(ip1), 0 ) );
						if(distance<=schwelle)
						{
							k=i; replace++;
						}
					break;
					
					case 3:
						if((angle.get()<90.0)&&(quadrant==1))
						{
							double laenge1 , laenge2;
							int i0;
							
							i0=i;
							
							laenge1 = Point2D.distance(((Coordinate)lstCoord.get(im1)).x,((Coordinate)lstCoord.get(im1)).y, ((Coordinate)lstCoord.get(i0)).x,((Coordinate)lstCoord.get(i0)).y );
							laenge2 = Point2D.distance(((Coordinate)lstCoord.get(i0)).x,((Coordinate)lstCoord.get(i0)).y, ((Coordinate)lstCoord.get(ip1)).x,((Coordinate)lstCoord.get(ip1)).y );
							if(laenge1>laenge2)
							{
								im2=im1;
								im1=i0;
								i0=ip1;
								ip1=ip2;
							}
				 		
							GNtools.GNmodify(
								(Coordinate)lstCoord.get(im2), (Coordinate)lstCoord.get(im1), (Coordinate)lstCoord.get(i0), schwelle, kreuz1 );

							GNtools.GNmodify(
								(Coordinate)lstCoord.get(im1), (Coordinate)lstCoord.get(i0), (Coordinate)lstCoord.get(ip1), schwelle, kreuz2 );

							LineSegment l1 = new LineSegment( (Coordinate)lstCoord.get(im1), kreuz1 );
							LineSegment l2 = new LineSegment( (Coordinate)lstCoord.get(i0), kreuz2 );
							Coordinate sp = l1.intersection(l2);

							if(sp != null)
							{
								GNtools.GNget_cross_point(
									(Coordinate)lstCoord.get(i0), (Coordinate)lstCoord.get(ip1), (Coordinate)lstCoord.get(im2), (Coordinate)lstCoord.get(im1), kreuz1 );
									
								((Coordinate)lstCoord.get(im1)).x = kreuz1.x;
								((Coordinate)lstCoord.get(im1)).y = kreuz1.y;

								k=i0;
								replace++;
							}
						}
					break;
					
					case 4:
					break;
					
					default:
					break;
				}
				
				if(replace!=0)
				{
					lstCoord.remove(k);
					i--;
					replace_all+=replace;
				}
				
	      	}
		}
		
		// The list is copied into an array in order, because createLinearRing takes a Coordinate
		// array.
		Coordinate[] arrCoord = new Coordinate[ lstCoord.size() ];
		Iterator iter = lstCoord.iterator();
		int i=0;
		while ( iter.hasNext() )
		{
			arrCoord[i]= (Coordinate) iter.next();
			i++;
		}
		
		polyResult = poly.getFactory().createPolygon( poly.getFactory().createLinearRing(arrCoord), null );
		
		// An invalid result is dropped wholesale: the caller gets the input polygon back with none
		// of the moves or removals.
		if ( polyResult.isValid() == false)
		{
		  polyResult = poly;
		}
		
		return polyResult;
	}
	
	/**
	 * Runs a fixed sequence on the ring: GNar_dehnen by half of mindestlaenge, gn_simplif_topo,
	 * removal of vertices sharper than 30 degrees (case 1), GNar_stauchen by the same factor, then
	 * gn_simplif_topo again. Returns only the sum of the two gn_simplif_topo results; the count
	 * from the peak removal is not added. Rings with fewer than four vertices return 0 unchanged.
	 */
	public int gn_get_outline(double mindestlaenge)
	{
		// dehn_faktor is half the minimum length; for example 6 gives 3, and both GNar_dehnen and
		// GNar_stauchen receive that same value.
		double dehn_faktor=mindestlaenge/2;
		int count=0;
		
		if (this.koord.size()<4) return 0;
		GNtools.GNar_dehnen(this.koord,this.koord.size(),dehn_faktor);
		
		count+= gn_simplif_topo();
		
		this.refreshVis();
		
		double grad = 30.0;
		// The return value is discarded, but its changes stay in koord unless the pass was rolled
		// back for an invalid polygon.
		gn_remove_peaks_or_straights(1, grad);
		
		GNtools.GNar_stauchen(this.koord,this.koord.size(),dehn_faktor);
		
		count+= gn_simplif_topo();
		
		return count;
	}

		/**
		 * Rebuilds laenge and laenge_i from the current koord and returns how many edges are
		 * strictly shorter than ref_l. Example: a 4 by 1 rectangle with ref_l 2 has lengths 4, 1,
		 * 4, 1, flags 0, 1, 0, 1, and returns 2; an edge exactly ref_l long is not flagged.
		 */
		public int gn_detect_shorts(double ref_l)
		{
			int cnt=0;
			
			// Clearing is needed because the loop inserts with add(i, ...); without it, old
			// entries would be pushed back instead of replaced.
			if (this.laenge!=null) this.laenge.clear();
			else this.laenge = new ArrayListOp(this.koord.getFactory());
			
			if (this.laenge_i!=null) this.laenge_i.clear();
			else this.laenge_i = new ArrayListOp(this.koord.getFactory());
			
			for (int i=0;i<this.koord.size();i++)
	   		{
				int ip1=GNtools.GNnachbar(this.koord.size(),i,1);
				this.laenge.add( i, new Double( Point2D.distance( this.koord.getX(i), this.koord.getY(i), this.koord.getX(ip1), this.koord.getY(ip1) )) );
				if(this.laenge.getD(i) < ref_l)
				{
					this.laenge_i.add( i, new Integer(1) );
					cnt++;
			     }
				else this.laenge_i.add( i, new Integer(0) );
	     	}
			
			return cnt;
		}

	   	/**
	   	 * Removes the start vertex of every edge flagged 1, joining that edge with the one before
	   	 * it, and returns the count. laenge_i is not updated, so the flag for the vertex now at
	   	 * position i is read at i+remove, its position before the removals. Example: flags 0, 1,
	   	 * 1, 0 remove the vertices first at positions 1 and 2.
	   	 */
	   	public int gn_remove_idents()
	   	{
	   		int remove=0;
	   		
	   		for (int i=0;i<this.koord.size();i++)
	   		{
	   			// Only the value 1 counts here, so edges already marked 2 by gn_get_short keep
	   			// their start vertex.
	   			if (laenge_i.getI(i+remove)==1)
	   			{
	   				koord.remove(i);
	   				remove++;
	   				i--;
	   			}
	   		}
	   		
	   		return remove;
	   	}

	   	/**
	   	 * Looks for the first edge flagged 1 whose previous and next edges are both flagged
	   	 * exactly 0, so an edge next to one marked 2 does not qualify. It classifies and treats
	   	 * that one edge and returns gn_execute's change count. Returns 0 when there is no such
	   	 * edge.
	   	 */
	   	public int gn_iso_edge(double schwelle)
	   	{
	   		int fall=0;
	   		
	   		for (int i=0;i<this.koord.size();i++)
	   		{
	   			int im1=GNtools.GNnachbar(this.koord.size(),i,-1);
	   			int ip1=GNtools.GNnachbar(this.koord.size(),i,1);
	   			
				if (laenge_i.getI(i)==1 && laenge_i.getI(im1)==0 && laenge_i.getI(ip1)==0)
				{
					fall=gn_classify(i);
					
					fall=gn_execute(schwelle, i, fall);
					
					return fall;
				}
	   		}
	   		return 0;
	   	}
	   	
	   	/**
	   	 * Classifies the edge i–ip1 by the GNskp_angle value for im1, i, ip1 and ip2. Up to 45
	   	 * gives 1; above 75 and below 105 gives 2; any other value below 135 gives 3; the rest
	   	 * gives 4. Examples: 90 gives 2, 60 and 105 give 3, and 140 gives 4.
	   	 */
	   	public int gn_classify (int i)
	   	{
	   		double angle=0;
	   		int im1,ip1,ip2;
	   		
	   		im1=GNtools.GNnachbar(this.koord.size(),i,-1);
	  		ip1=GNtools.GNnachbar(this.koord.size(),i, 1);
	  		ip2=GNtools.GNnachbar(this.koord.size(),i, 2);
	  		
	   		angle=GNtools.GNskp_angle(
		   		(Coordinate)this.koord.get(im1), (Coordinate)this.koord.get(i) ,(Coordinate) this.koord.get(ip1), (Coordinate)this.koord.get(ip2));
	   		
	   		int fall=0;
	   		if (angle<=45.0)
	   			fall=1;
	   		else if (angle>75.0 && angle<105)
	   			fall=2;
	   		else if (angle < 135.0)
	   			fall=3;
	   		else 
	   			fall=4;

	   		
	   		return fall;
	   	}
	   	
	   	/**
	   	 * Applies the rule for a class. Class 1 calls gn_sform, and class 2 calls gn_sp and then
	   	 * gn_90force with a tolerance of 5 degrees. Class 3 calls gn_sp alone. Class 4 calls
	   	 * gn_uform_emphasize and falls back to gn_uform_remove when that changed nothing and more
	   	 * than five vertices remain. Results are summed, so class 2 can return 2.
	   	 */
	   	public int gn_execute(double mindestlaenge, int s_ind, int fall)
	   	{
	   		int change=0;

	   		switch (fall)
	   		{
	   			case 1:
	   				change += gn_sform(mindestlaenge, s_ind);
	   			break;
	   			
	   			case 2:
	   				change += gn_sp(s_ind);
	   				// When gn_sp left s_ind one past the end, the merged vertex is at s_ind−1;
	   				// stepping back keeps gn_90force on it, and resetting the flag keeps it clear
	   				// for the next call.
	   				if (this.ueberlauf)
	   				{
	   					s_ind--;
	   					this.ueberlauf=false;
	   				}
	   				change +=gn_90force(s_ind, 5.0);
	   			break;	   				
	   			case 3:
	   				change += gn_sp(s_ind);
	   			break;
	   			case 4:
	   				change += gn_uform_emphasize(mindestlaenge, s_ind);
	   				if ((change==0) && (this.koord.size()>5))
	   				{
	   					change = this.gn_uform_remove(mindestlaenge, s_ind);
	   				}
	   			break;			
	   			default:
	   	    	  }
	   		
	   		return change;
	   	}

	   	/**
	   	 * Handles class 1 by moving three vertices and removing at least one. gn_calc_mp finds a
	   	 * split s2 of the short edge i–ip1 from the lengths in laenge and four GNskp_angle values.
	   	 * Then ip1_neu is derived from ip2, i_neu lies on i–ip1, and im1_neu is derived from im1.
	   	 * If both moved ends pass the range check, the moves are applied and ip2 is removed.
	   	 * Returns 1 for a kept change, 0 otherwise with koord unchanged.
	   	 */
	   	private int gn_sform (double schwelle, int i)
	   	{	
	   		// Snapshot for the final validity check; every return before the moves leaves koord
	   		// untouched anyway.
	   		ArrayListOp koord_undo = this.koord.deepCopy();
	   		
	   		double move_1,nm1,n,np1,np2,area1[],area2[];
	   		int remove, im2, im1, ip1, ip2, ip3;
	   		RefDouble s2;
	   		
	   		Coordinate im1_neu,i_neu,ip1_neu;
	   		
	   		im1_neu = new Coordinate (0,0);
	   		i_neu = new Coordinate (0,0);
	   		ip1_neu = new Coordinate (0,0);
	   		
	   		move_1=0; nm1=0; n=0; np1=0; np2=0; s2 = new RefDouble (0);
	   		area1 = new double [8];
	   		area2 = new double [8];
	   		remove=0;
	   		int koord_anz=this.koord.size();



	    	im2=GNtools.GNnachbar(this.koord.size(),i,-2);
	    	im1=GNtools.GNnachbar(this.koord.size(),i,-1);
	    	ip1=GNtools.GNnachbar(this.koord.size(),i, 1);
	    	ip2=GNtools.GNnachbar(this.koord.size(),i, 2);
	    	ip3=GNtools.GNnachbar(this.koord.size(),i, 3);

	    	
	    	nm1 = GNtools.GNskp_angle(((Coordinate)this.koord.get(im2)), ((Coordinate)this.koord.get(im1)), ((Coordinate)this.koord.get(im1)), ((Coordinate)this.koord.get(i)));
	    	n   = GNtools.GNskp_angle(((Coordinate)this.koord.get(im1)), ((Coordinate)this.koord.get(i)), ((Coordinate)this.koord.get(i)), ((Coordinate)this.koord.get(ip1)));
	    	np1 = GNtools.GNskp_angle(((Coordinate)this.koord.get(i)), ((Coordinate)this.koord.get(ip1)), ((Coordinate)this.koord.get(ip1)), ((Coordinate)this.koord.get(ip2)));
	    	np2  = GNtools.GNskp_angle(((Coordinate)this.koord.get(ip1)), ((Coordinate)this.koord.get(ip2)), ((Coordinate)this.koord.get(ip2)), ((Coordinate)this.koord.get(ip3)));


	    	// laenge is read at im1, i and ip1, so it must match the current ring; a result of 0
	    	// means no usable split was found.
	    	if ( gn_calc_mp( laenge.getD(im1), laenge.getD(i), laenge.getD(ip1), s2, nm1, n, np1, np2)>0)
	    	{		
	    		
	    		// For np2 between 45 and 135, move_1 is |s2·sin(np1)/sin(np2)|; for example s2 2,
	    		// np1 30 and np2 90 give 1. Outside that range, ip1_neu simply takes ip2's
	    		// position.
	    		if ( (45.0<np2) && (np2<135.0) )
	    		{
	    			move_1=s2.get();
					move_1*=Math.sin(Math.toRadians(np1));
	    			move_1/=Math.sin(Math.toRadians(np2));
	    			move_1=Math.abs(move_1);

					// orientationIndex returns −1, 0 or 1 for the side of the third point relative
					// to the first two. A positive product (i relative to im1→ip1, ip2 relative to
					// ip1→ip3) selects the (ip3, ip2) direction pair; zero or negative selects
					// (ip2, ip3).
					if(
							( RobustCGAlgorithms.orientationIndex(
									((Coordinate) this.koord.get(im1)), ((Coordinate) this.koord.get(ip1)), ((Coordinate) this.koord.get(i)) ) )*
							( RobustCGAlgorithms.orientationIndex(
									((Coordinate) this.koord.get(ip1)), ((Coordinate) this.koord.get(ip3)), ((Coordinate) this.koord.get(ip2)) ) )
						> 0			)
					{
						GNtools.GNget_point_from_point_amount_direction(( (Coordinate)this.koord.get(ip2) ),
								move_1, ( (Coordinate)this.koord.get(ip3) ), ( (Coordinate)this.koord.get(ip2) ), ip1_neu );
					}
					else
					{
						GNtools.GNget_point_from_point_amount_direction(( (Coordinate)this.koord.get(ip2) ),
								move_1, ( (Coordinate)this.koord.get(ip2) ), ( (Coordinate)this.koord.get(ip3) ), ip1_neu );
					}
				}
				else
				{
					ip1_neu.x=this.koord.getX(ip2);
					ip1_neu.y=this.koord.getY(ip2);
				}

				// The fraction is 1 − s2/laenge(i); for example an edge of 5 with s2 2 gives 0.6.
				GManalyse2D.GMcalc_pointOnLine( ((Coordinate) this.koord.get(i)), ((Coordinate) this.koord.get(ip1)), 
						(1-s2.get()/laenge.getD(i)), i_neu);

				

				// For nm1 between 20 and 160, move_1 is |(laenge(i) − s2)·sin(n)/sin(nm1)|; for
				// example 5 − 2 = 3, n 90 and nm1 30 give 6. Otherwise im1 stays where it is.
				if(  ( 20.0<nm1 ) && ( nm1<160.0 )			)
				{
					move_1=(laenge.getD(i)-s2.get());
					move_1*=Math.sin(Math.toRadians(n));
			    	move_1/=Math.sin(Math.toRadians(nm1));
			    	move_1=Math.abs(move_1);


					// Here a negative product selects the (im2, im1) direction pair and anything
					// else the reverse; the second factor is im1 relative to im2→i.
					if(	( RobustCGAlgorithms.orientationIndex(
									((Coordinate) this.koord.get(im1)), ((Coordinate) this.koord.get(ip1)), ((Coordinate) this.koord.get(i)) ) )*
							( RobustCGAlgorithms.orientationIndex(
									((Coordinate) this.koord.get(im2)), ((Coordinate) this.koord.get(i)), ((Coordinate) this.koord.get(im1)) ) )
						< 0			)
					{
						GNtools.GNget_point_from_point_amount_direction(( (Coordinate)this.koord.get(im1) ),
								move_1, ( (Coordinate)this.koord.get(im2) ), ( (Coordinate)this.koord.get(im1) ), im1_neu );
					}
					else
					{
						GNtools.GNget_point_from_point_amount_direction(( (Coordinate)this.koord.get(im1) ),
								move_1, ( (Coordinate)this.koord.get(im1) ), ( (Coordinate)this.koord.get(im2) ), im1_neu );
					}
				}
				else
				{
					im1_neu.x=this.koord.getX(im1);
					im1_neu.y=this.koord.getY(im1);
				}
			 	area1[0]=im1_neu.x; 	area1[1]=im1_neu.y;
				area1[2]=i_neu.x; 		area1[3]=i_neu.y;
				area1[4]=this.koord.getX(i);	area1[5]=this.koord.getY(i);
				area1[6]=this.koord.getX(im1);	area1[7]=this.koord.getY(im1);	
			 	area2[0]=ip1_neu.x;	area2[1]=ip1_neu.y;
				area2[2]=i_neu.x;  area2[3]=i_neu.y;
				area2[4]=this.koord.getX(ip1);	area2[5]=this.koord.getY(ip1);
				area2[6]=this.koord.getX(ip2);	area2[7]=this.koord.getY(ip2);
				// The moves are accepted only if im1 moves no farther than the edge im2–im1 is
				// long and ip1_neu lies no farther from ip2 than the edge ip2–ip3 is long.
				if (
						( !(Point2D.distance(im1_neu.x, im1_neu.y, this.koord.getX(im1), this.koord.getY(im1)) > Point2D.distance(this.koord.getX(im2), this.koord.getY(im2), this.koord.getX(im1), this.koord.getY(im1)) ) )
					&&	( !(Point2D.distance(ip1_neu.x, ip1_neu.y, this.koord.getX(ip2), this.koord.getY(ip2)) > Point2D.distance(this.koord.getX(ip2), this.koord.getY(ip2), this.koord.getX(ip3), this.koord.getY(ip3)) ) )
				   )
				{
					this.koord.setX(im1, im1_neu.x);
					this.koord.setY(im1, im1_neu.y);

					this.koord.setX(i, i_neu.x);
					this.koord.setY(i, i_neu.y);

					int k = ip2;
					this.koord.setX(ip1, ip1_neu.x);
					this.koord.setY(ip1, ip1_neu.y);

					double distance = Math.abs( GManalyse2D.GMdist_to_segment ( this.koord.getX(i), this.koord.getY(i), this.koord.getX(im1), this.koord.getY(im1), this.koord.getX(ip1), this.koord.getY(ip1) , 0 ) );
					// If i ends within schwelle/10 of segment im1–ip1, it is not needed as a
					// corner: it takes ip1_neu's position, k starts at ip1 and remove becomes 2,
					// so ip1 and the vertex after it are both deleted.
					if( distance <= schwelle/10)
					{
						koord_anz--;
						k=ip1;
						this.koord.setX(i, ip1_neu.x);
						this.koord.setY(i, ip1_neu.y);
						remove++;
					}
					remove++;
					
					koord_anz--;

					// Each removal at k lets the next vertex slide into k, so removing twice at
					// one index deletes two consecutive vertices; k is moved to the front when it
					// lies past the end.
					for(;remove>0;remove--) 
					{
						if(k>=this.koord.size()) k-=this.koord.size();
						this.koord.remove(k);
					}
					// The snapshot taken on entry is restored if the modified ring is not a valid
					// polygon, and 0 is returned.
					ArrayListOp koordClosed = this.koord.deepCopy();
					koordClosed.closeRing();
					Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
					if ( polygon.isValid() == false )
					{
						this.koord = koord_undo.deepCopy();
						return 0;
					}
					return 1;
 				}
				else
				{
					// Reached when a moved end would travel farther than its outer edge allows; no
					// vertex has been changed at this point.
					System.out.println("Kontrolle in Methode GNgeb.gn_sform hat ausgel\u00f6st!");
					return 0;
				}
			}	
			else
			{
				return 0;
			}
	    		
	   	}

	   	/**
	   	 * Builds a quadratic A·l² + B·l + C = 0 for the split l of the short edge of length s. The
	   	 * inputs are the previous and next edge lengths s0 and s3 and four angles in degrees. Any
	   	 * root it accepts is strictly between 0 and s and is written to s2. Returns 0 when the
	   	 * tangent of nm1, np1 or np2 has magnitude below 0.021 (about 1.2 degrees from 0 or 180),
	   	 * or when no root qualifies.
	   	 */
	   	private int gn_calc_mp(double s0,double s,double s3,RefDouble s2,double nm1,double n,double np1,double np2)
	   	{
	   		int tmp;


			double k_n=0,k_np1=0,tan_nm1=0,cot_nm1=0,sin_n=0,cos_n=0,sin_np1=0,cos_np1=0;
			double tan_np1=0,cot_np1=0,tan_np2=0,cot_np2=0,A=0,B=0,C=0;
			
			RefDouble l1, l2;
			
			l1 = new RefDouble(0);
			l2 = new RefDouble(0);
			
			
			// Only the signs of n and np1 enter, as k_n and k_np1; a value of zero counts as
			// positive.
			if (n<0) k_n=-1; else k_n=1;
	   		if(np1<0) k_np1=-1; else k_np1=1;

	   		tan_nm1=Math.tan(Math.toRadians(nm1));
	   		if(Math.abs(tan_nm1) < 0.021) return 0;
	   		cot_nm1=1/tan_nm1;
	   		
	   		sin_n = Math.sin(Math.toRadians(n));
	   		cos_n = Math.cos(Math.toRadians(n));
	   		
	   		sin_np1=Math.sin(Math.toRadians(np1));
	   		cos_np1=Math.cos(Math.toRadians(np1));
	   		tan_np1=Math.tan(Math.toRadians(np1));
	   		if(Math.abs(tan_np1) < 0.021) return 0;
	   		cot_np1=1/tan_np1;
	   		tan_np2=Math.tan(Math.toRadians(np2));
	   		if(Math.abs(tan_np2) < 0.021) return 0;
	   		cot_np2=1/tan_np2;
	   		
	   		// A collects the terms without a length, B the terms linear in s0, s and s3, and C the
	   		// terms with s0·s and s².
	   		A=0;
	   		A+=0.5*sin_np1*cos_np1;
	   		A+=0.5*(sin_np1*sin_np1)*cot_np2*k_np1;
	   		A-=0.5*sin_n*cos_n;
	   		A-=0.5*(sin_n*sin_n)*cot_nm1*k_n;

	   		B=0;
	   		B+=sin_np1*s3;
	   		B+=0.5*sin_n*cos_n*s;
	   		B+=0.5*(sin_n*sin_n)*cot_nm1*k_n*s;
	   		B+=sin_n*s0;
	   		B+=0.5*sin_n*cos_n*s;
	   		B+=0.5*(sin_n*sin_n)*cot_np1*k_n*s;

	   		C=0;
	   		C-=sin_n*s0*s;
	   		C-=0.5*sin_n*cos_n*s*s;
	   		C-=0.5*(sin_n*sin_n)*cot_np1*k_n*s*s;

	   		// An A below 0.021, which includes any negative A, is treated as zero and the linear
	   		// root −C/B is used. l2 is set to 0 so that only l1 can pass the range check. Example:
	   		// B 4 and C −6 give l1 1.5, which is accepted when s exceeds 1.5.
	   		if(A<0.021) 
	   		{
				l1.set(-C/B);
				l2.set(0);
				tmp=gn_quadrat_plausibel(l1,l2,s,s2);
				if(tmp>0) return(1);
				else return 0;	
			}
	   		else
	   		{
				// Otherwise GNquadrat_gl fills l1 and l2, and its result must be positive before
				// the range check runs.
				tmp=GNtools.GNquadrat_gl(A,B,C,l1,l2);
				if(tmp>0)
				{
		   			tmp=gn_quadrat_plausibel(l1,l2,s,s2);
		   			if(tmp>0) return(1);
					else return 0;
				}
	   			else return(0);
	   		}
	   	}

	   	/**
	   	 * Accepts exactly one root inside the open interval (0, s) and writes it to s2. Two roots
	   	 * inside count as ambiguous and return 0. Example with s 5: roots 2 and 7 give s2 2, roots
	   	 * 2 and 3 give 0, and roots −1 and 6 give 0.
	   	 */
	   	private int gn_quadrat_plausibel(RefDouble l1,RefDouble l2,double s,RefDouble s2)
	   	{
	   		if(( 0<l1.get() )&&( l1.get()<s ))
	   		{
	   			if(( 0<l2.get() )&&( l2.get()<s )) return 0;
	   			else
				{
					s2.set( l1.get() );
					return 1;
				}
	   		}
	   		else
	   		{
	   			if(( 0<l2.get() )&&( l2.get()<s )) 
				 {
				  s2.set( l2.get() );
					return 1;
				 }
	   			else return 0;
	   		}
	   	}

	   	/**
	   	 * Replaces the edge ind–ip1 by one corner. ind takes the point GM_LineIntersectLine writes
	   	 * for im1–ind and ip1–ip2, and ip1 is then removed. Returns 1 if the ring stays a valid
	   	 * polygon, otherwise 0 with koord restored.
	   	 */
	   	private int gn_sp(int ind)
	   	{
	   		Coordinate sp;
	   		int im1, ip1, ip2;
	   		sp= new Coordinate(0.0,0.0);
	   		
	   		ArrayListOp koord_undo = this.koord.deepCopy();
	   		

	   		im1=GNtools.GNnachbar(this.koord.size(),ind,-1);
	  		ip1=GNtools.GNnachbar(this.koord.size(),ind, 1);
	  		ip2=GNtools.GNnachbar(this.koord.size(),ind, 2);

	  		// The return value of GM_LineIntersectLine is not checked here; sp starts at (0,0).
	  		GManalyse2D.GM_LineIntersectLine((Coordinate) this.koord.get(im1), (Coordinate) this.koord.get(ind),
	  										 (Coordinate)this.koord.get(ip1), (Coordinate) this.koord.get(ip2), sp );
			  this.koord.setX(ind, sp.x);
			  this.koord.setY(ind, sp.y);
				

	  		// Removing ip1 shifts every later vertex down; if ip1 lay before ind, ind now points
	  		// one past the end.
	  		this.koord.remove(ip1);

	    	ArrayListOp koordClosed = this.koord.deepCopy();
	    	koordClosed.closeRing();
	    	Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
	  	  	if ( polygon.isValid() == false )
	  	  	{
			  	this.koord = koord_undo.deepCopy();
			  	return 0;
	  	  	}
	  		else
	  		{
	  			// Example: with six vertices, ind 5 and ip1 at 0, the ring shrinks to five and ind
	  			// equals size(), so ueberlauf tells gn_execute to use ind−1.
	  			if(ind==this.koord.size()) this.ueberlauf=true;
	  			return(1);
	  		}
	  	}

	   	/**
	   	 * Sets the corner at ind to a right angle. If neither the turn at im1 nor the turn at ip1
	   	 * is within krit of 90 degrees, ind goes onto the circle over im1–ip1 via gn_create90.
	   	 * Otherwise ind moves along the edge next to the right-angled neighbour until the other
	   	 * neighbour's foot point is reached. If both neighbours qualify, the longer edge at ind is
	   	 * kept. Returns 1, or 0 with koord restored when invalid.
	   	 */
	   	public int gn_90force(int ind, double krit)
	   	{
	   		Coordinate mp;
	   		double n_im1,n_ip1;
	   		int im2,im1,ip1,ip2;
	   		mp = new Coordinate (0.0,0.0);
	  		n_im1=0.0;
	   		n_ip1=0.0;
	   		
	   		ArrayListOp koord_undo = this.koord.deepCopy();


	   		im2=GNtools.GNnachbar(this.koord.size(),ind,-2);
	   		im1=GNtools.GNnachbar(this.koord.size(),ind,-1);
	   		ip1=GNtools.GNnachbar(this.koord.size(),ind,1);
	   		ip2=GNtools.GNnachbar(this.koord.size(),ind,2);

	   		n_im1 = GNtools.GNskp_angle(((Coordinate)this.koord.get(im2)), ((Coordinate)this.koord.get(im1)), ((Coordinate)this.koord.get(im1)), ((Coordinate)this.koord.get(ind)));
	   		n_ip1 = GNtools.GNskp_angle(((Coordinate)this.koord.get(ind)), ((Coordinate)this.koord.get(ip1)), ((Coordinate)this.koord.get(ip1)), ((Coordinate)this.koord.get(ip2)));  
	  
	   		int ind_s=0,ind_p=0,ind_q=0;
	   		// The absolute angle is compared, so −92 counts like 92; with krit 5 values from 85 to
	   		// 95 qualify, both ends excluded.
	   		if(!(Math.abs(Math.abs(n_im1)-90.0)<krit)&&!(Math.abs(Math.abs(n_ip1)-90.0)<krit)) 
	   			gn_create90(((Coordinate)this.koord.get(im1)), ((Coordinate)this.koord.get(ip1)), ((Coordinate)this.koord.get(ind)),mp);
	   		else
	   		{
	   			// laenge(im1) is edge im1–ind and laenge(ind) is edge ind–ip1, so the longer of
	   			// the two is kept as the line ind is moved along.
	   			if((Math.abs(Math.abs(n_im1)-90.0)<krit)&&(Math.abs(Math.abs(n_ip1)-90.0)<krit)) 
	   			{
	   				if(this.laenge.getD(im1)>this.laenge.getD(ind)) {ind_p=im1; ind_q=ind; ind_s=ip1;}
	   		  		else										 {ind_p=ind; ind_q=ip1; ind_s=im1;}
	   			}
	   			else if((Math.abs(Math.abs(n_im1)-90.0)<krit)) {ind_p=im1; ind_q=ind; ind_s=ip1;}
	   			else											   {ind_p=ind; ind_q=ip1; ind_s=im1;}
	   		
	   			// The projection of ind_s onto segment ind_p–ind_q becomes the new ind, so the
	   			// edge from there to ind_s is perpendicular to ind_p–ind_q.
	   			GManalyse2D.GMproject_point_on_segment( ((Coordinate)this.koord.get(ind_s)).x, ((Coordinate)this.koord.get(ind_s)).y, 
	   					((Coordinate)this.koord.get(ind_p)).x, ((Coordinate)this.koord.get(ind_p)).y, 
	   					((Coordinate)this.koord.get(ind_q)).x, ((Coordinate)this.koord.get(ind_q)).y, mp ,0);
	   		}
	   		this.koord.setX(ind, mp.x);
	   		this.koord.setY(ind, mp.y);
	   	 
	   	
	  	  	ArrayListOp koordClosed = this.koord.deepCopy();
			koordClosed.closeRing();
			Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
	  	 	if ( polygon.isValid() == false )
		 	{
			  	this.koord = koord_undo.deepCopy();
			  	return 0;
		 	}
	  		else
	  			return(1);
	   	}

	   	// Point on the circle over p1-p2 (Thales circle) on the line from its center through m,
	   	// on the same side of p1-p2 as m
	   	private int gn_create90(Coordinate p1, Coordinate p2, Coordinate m, Coordinate sp)
	   	{
	   		double x_1=p1.x, y_1=p1.y, x_2=p2.x, y_2=p2.y, x_m=m.x, y_m=m.y;
	   		double radius=0, x_o=0, y_o=0, x_s1=0, y_s1=0, h=0, h2=0;
	   		int error=1, rechts=1;

	   		// The centre is the midpoint of p1–p2, the radius half its length, and h the slope of
	   		// the line from the centre to m. Example: p1 (0,0), p2 (4,0) and m (1,3) give centre
	   		// (2,0), radius 2 and h −3. The first candidate is about (2.632, −1.897), on the side
	   		// away from m, so the second, about (1.368, 1.897), is taken.
	   		x_o=(x_1+x_2)/2;
	   		y_o=(y_1+y_2)/2;
	   		radius=0.5*Math.sqrt((x_1-x_2)*(x_1-x_2)+(y_1-y_2)*(y_1-y_2));

	   		h=(y_m-y_o)/(x_m-x_o);
	   		h2=h*h;

	   		x_s1=Math.abs(radius/Math.sqrt(1+h2))+x_o;
	   		y_s1=h*(x_s1-x_o)+y_o;

	   		// rechts becomes −1 when m lies left of p1→p2 (positive cross product), so a candidate
	   		// whose cross product times rechts is positive lies on the opposite side from m.
	   		if ((x_2-x_1)*(y_m-y_1)-(y_2-y_1)*(x_m-x_1) > 0) rechts=-1;

	   		if (((x_2-x_1)*(y_s1-y_1)-(y_2-y_1)*(x_s1-x_1))*rechts > 0)
	   		{
	   			x_s1=-1*Math.abs(radius/Math.sqrt(1+h2))+x_o;
	   			y_s1=h*(x_s1-x_o)+y_o;
	   			if (((x_2-x_1)*(y_s1-y_1)-(y_2-y_1)*(x_s1-x_1))*rechts > 0) error=0;
	   		}

	   		// Returns 1 with sp filled in, or 0 with sp unchanged when both candidates fall on the
	   		// wrong side.
	   		if (error>0)
	   		{
	   			sp.x=x_s1;
	   			sp.y=y_s1;
	   		}
	   		return error;
	   	}


	   	/**
	   	 * Handles class 4 by widening the short edge ind–ip1 up to 1.01·schwelle. Its two side
	   	 * edges im1–ind and ip1–ip2 are shifted in parallel, and their outer ends slide along
	   	 * im2–im1 and ip2–ip3. The change is kept only if the ends keep enough room, the
	   	 * side-to-edge ratio does not drop below half its old value, and the aspect ratio of the
	   	 * bounding box changes by at most 0.15. It is also checked that the ring stays a valid
	   	 * polygon. Returns 1 if applied, else 0.
	   	 */
	   	private int gn_uform_emphasize (double schwelle, int ind)
	   	{
	  		Coordinate im1_neu, ip1_neu, ind_neu, ip2_neu;
	  		Coordinate tmp_neu, p_min, p_max;
	  		int im2,im1,ip1,ip2,ip3;
	  		double form_1, form_2;

	  		im1_neu  = new Coordinate ( 0,0 );
	  		ip1_neu  = new Coordinate ( 0,0 );
	  		ip2_neu  = new Coordinate ( 0,0 );
	  		tmp_neu  = new Coordinate ( 0,0 );
	  		ind_neu  = new Coordinate ( 0,0 );
	  		p_min    = new Coordinate ( 1000000,1000000 );
	  		p_max    = new Coordinate ( -1000000,-1000000 );
	  		  
	  		int aenderung=1;
	  		ArrayListOp koord_undo = this.koord.deepCopy();


	  		im2=GNtools.GNnachbar(this.koord.size(),ind,-2);
	  		im1=GNtools.GNnachbar(this.koord.size(),ind,-1);
	  		ip1=GNtools.GNnachbar(this.koord.size(),ind, 1);
	  		ip2=GNtools.GNnachbar(this.koord.size(),ind, 2);
	  		ip3=GNtools.GNnachbar(this.koord.size(),ind, 3);

	     

	  	  // Edges shorter than a quarter of schwelle are not widened. Example with schwelle 10: an
	  	  // edge of 2 returns 0, while an edge of 6 leaves restbreite 10.1 − 6 = 4.1 to be added.
	  	  if (this.laenge.getD(ind)<(schwelle/4)) return 0;
	  	  double restbreite=(schwelle*1.01)-this.laenge.getD(ind);	  		
	  	  
	  	  // det_kreuz becomes the sign of the cross product (im1−ind)×(ip1−ind), −1 or 1 with zero
	  	  // counted as 1; it orients both parallel shifts in gn_uform_intern.
	  	  double k=this.koord.getX(im1)-this.koord.getX(ind);
	  	  k*=this.koord.getY(ip1)-this.koord.getY(ind);
	  	  double det_kreuz=k;
	  	  
		  k=this.koord.getX(ip1)-this.koord.getX(ind);
		  k*=this.koord.getY(im1)-this.koord.getY(ind);
		  det_kreuz-=k;	  
	  	  
		  if (det_kreuz<0) det_kreuz=-1; else det_kreuz=1;	  
	  	  
		  // The missing width is first split evenly, so each side is shifted by half of
		  // restbreite.
		  double dist=restbreite/2;
	  	  
	  	  gn_uform_intern (det_kreuz, dist, restbreite, ip2_neu, ip1_neu, ind_neu, im1_neu,im2,im1,ind,ip1,ip2,ip3);
	  	 
	     	// Each round checks both moved ends. If an end would come closer than schwelle to the
	     	// vertex beyond it, and that edge is not flagged short, the layout is recomputed once
	     	// with a smaller offset on that side. Only one such correction is allowed; any later
	     	// failed check returns 0 without touching koord.
	     	int kontrolle=2;
	     	aenderung=1;
	  		while (kontrolle>0)
	  		{
	  			if ((Point2D.distance(ip2_neu.x, ip2_neu.y, this.koord.getX(ip3), this.koord.getY(ip3))<schwelle) && (laenge_i.getI(ip2)==0))
	  	   		{
	  	   			if (aenderung>0) 
	  	   			{
	  	   				// ip2_neu is placed on ip2–ip3 with fraction 1 −
	  	   				// 1.01·schwelle/laenge(ip2), and its perpendicular distance from the line
	  	   				// ip1–ip2 becomes the offset dist for that side.
	  	   				GManalyse2D.GMcalc_pointOnLine( ((Coordinate) this.koord.get(ip2)), ((Coordinate) this.koord.get(ip3)), 
	  	   					(1-(schwelle*1.01)/laenge.getD(ip2)), ip2_neu);
						dist=Point2D.distance(this.koord.getX(ip1), this.koord.getY(ip1), this.koord.getX(ip2), this.koord.getY(ip2));
						dist= Math.abs( (this.koord.getX(ip2)-this.koord.getX(ip1))*(ip2_neu.y-this.koord.getY(ip1)) - (this.koord.getY(ip2)-this.koord.getY(ip1))*(ip2_neu.x-this.koord.getX(ip1)) ) / dist;
						
	  		    		gn_uform_intern (det_kreuz, dist, restbreite, ip2_neu, ip1_neu, ind_neu, im1_neu,im2,im1,ind,ip1,ip2,ip3);
	  					aenderung--;
	  	   				if (kontrolle<2) return 0;
	  	   			}
	  					else return 0;
	  	     	}
	  			else if (kontrolle>0) kontrolle--;
	  			if ((Point2D.distance(im1_neu.x, im1_neu.y, this.koord.getX(im2), this.koord.getY(im2))<schwelle) && (laenge_i.getI(im2)==0))
	  	   		{
	  	   			if (aenderung>0) 
	  	   			{
	  	   				// The same correction is made on the im1 side. Because gn_uform_intern
	  	   				// shifts im1–ind by restbreite − dist, the measured distance is subtracted
	  	   				// from restbreite to get dist.
	  	   				GManalyse2D.GMcalc_pointOnLine( ((Coordinate) this.koord.get(im1)), ((Coordinate) this.koord.get(im2)), 
		  	   					(1-(schwelle*1.01)/laenge.getD(im2)), im1_neu);
	  	   				dist=Point2D.distance(im1_neu.x, im1_neu.y, this.koord.getX(im2), this.koord.getY(im2));
						dist=Point2D.distance(this.koord.getX(im1), this.koord.getY(im1), this.koord.getX(ind), this.koord.getY(ind));
						dist= Math.abs( (this.koord.getX(im1)-this.koord.getX(ind))*(im1_neu.y-this.koord.getY(ind)) - (this.koord.getY(im1)-this.koord.getY(ind))*(im1_neu.x-this.koord.getX(ind)) ) / dist;
	  	   				dist = restbreite-dist;
						gn_uform_intern (det_kreuz, dist, restbreite, ip2_neu, ip1_neu, ind_neu, im1_neu,im2,im1,ind,ip1,ip2,ip3);		    		
	  		    		dist=Point2D.distance(ip1_neu.x, ip1_neu.y,ind_neu.x, ind_neu.y);
	  					aenderung--;
	  		      				if (kontrolle==0) return 0;
	  				}
						else return 0;
	  	     	}
	  			else if (kontrolle>0) kontrolle--;
	  		}

	  		
	  		// The ratio of the longer side edge to the short edge is compared before and after.
	  		// Example: a side of 8 over an edge of 4 gives 2; a new ratio of 0.9 gives 0.45, below
	  		// 0.5, so nothing changes.
	  		if (laenge.getD(im1)<laenge.getD(ip1))
	  		{
	  			form_1=this.laenge.getD(ip1)/this.laenge.getD(ind);
	  			form_2=Point2D.distance(ip2_neu.x, ip2_neu.y, ip1_neu.x, ip1_neu.y)/Point2D.distance(ip1_neu.x, ip1_neu.y,ind_neu.x, ind_neu.y);
	  		}
	  		else
	  		{
	  			form_1=this.laenge.getD(im1)/this.laenge.getD(ind);
	  			form_2=Point2D.distance(im1_neu.x, im1_neu.y,ind_neu.x, ind_neu.y)/Point2D.distance(ind_neu.x, ind_neu.y, ip1_neu.x, ip1_neu.y);
	  		}
	  		dist=Math.abs(form_2/form_1);
	  		if (dist<0.5) return 0;

	     	// form_1 is the height-to-width ratio of the current bounding box, and form_2 the same
	     	// ratio after the four new points are included.
	     	for (int i=0; i<this.koord.size(); i++)
	     	{
	     		if (this.koord.getX(i)<p_min.x)
	     			p_min.x=this.koord.getX(i);
	     		if (this.koord.getY(i)<p_min.y)
	     			p_min.y=this.koord.getY(i);
	     		if (this.koord.getX(i)>p_max.x)
	     			p_max.x=this.koord.getX(i);
	     		if (this.koord.getY(i)>p_max.y)
	     			p_max.y=this.koord.getY(i);
	     	}
	     	form_1=(p_max.y-p_min.y)/(p_max.x-p_min.x);
	     	
	     	for (int i=0; i<4; i++)
	     	{
	     		if (i==0) tmp_neu = im1_neu;
	     		if (i==1) tmp_neu = ind_neu;
	     		if (i==2) tmp_neu = ip1_neu;
	     		if (i==3) tmp_neu = ip2_neu;
	     		if (tmp_neu.x<p_min.x)
	     			p_min.x=tmp_neu.x;
	     		if (tmp_neu.y<p_min.y)
	     			p_min.y=tmp_neu.y;
	     		if (tmp_neu.x>p_max.x)
	     			p_max.x=tmp_neu.x;
	     		if (tmp_neu.y>p_max.y)
	     			p_max.y=tmp_neu.y;
	     	}
	     	// The box can only grow because the old vertices stay inside it. Example: a 20 wide,
	     	// 10 high box gives 0.5; a new height of 12 gives 0.6, a difference of 0.1, which
	     	// passes.
	     	form_2=(p_max.y-p_min.y)/(p_max.x-p_min.x);
	     	   
	     	dist=Math.abs(form_1-form_2);
	   		if (dist>0.15) return 0;

	  		// All four vertices are written only after every check has passed, so an early return
	  		// leaves koord exactly as it was.
	  		this.koord.setX(im1, im1_neu.x);
	  		this.koord.setY(im1, im1_neu.y);
	  		this.koord.setX(ind, ind_neu.x);
	  		this.koord.setY(ind, ind_neu.y);
	  		this.koord.setX(ip1, ip1_neu.x);
	  		this.koord.setY(ip1, ip1_neu.y);
	  		this.koord.setX(ip2, ip2_neu.x);
	  		this.koord.setY(ip2, ip2_neu.y);
	  		

	  	   	ArrayListOp koordClosed = this.koord.deepCopy();
	  	   	koordClosed.closeRing();
			Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
	  	 	if ( polygon.isValid() == false )
	  	 	{
	  	 	   this.koord = koord_undo.deepCopy();
	  	 	   return 0;
	  	 	}
	  		else
	  			return 1;
	  	}
	   	   
	   	/**
	   	 * Computes new positions for im1, ind, ip1 and ip2 from koord and writes them into the
	   	 * four output coordinates. ip1–ip2 is offset by det_kreuz·dist and im1–ind by
	   	 * det_kreuz·(restbreite − dist), so the two shifts add up to restbreite. The outer ends
	   	 * ip2 and im1 are then set where the shifted lines meet ip2–ip3 and im2–im1, so those
	   	 * edges keep their direction.
	   	 */
	   	private void gn_uform_intern(	double det_kreuz, double dist, double restbreite, Coordinate p_ip2, Coordinate p_ip1, Coordinate p_ind, Coordinate p_im1,
	   									int im2, int im1,int ind,int ip1, int ip2, int ip3)
	   	{  
	   		Coordinate im1_neu, ip1_neu, ind_neu, ip2_neu;
	  		Coordinate im1_tmp, ip2_tmp;

	  		im1_neu = new Coordinate (0,0);
	  		ind_neu = new Coordinate (0,0);
	  		ip1_neu = new Coordinate (0,0);
	  		ip2_neu = new Coordinate (0,0);
	  		im1_tmp = new Coordinate (0,0);
	  		ip2_tmp = new Coordinate (0,0);
	  		
			im1_neu.x=p_im1.x;	im1_neu.y=p_im1.y;
			ind_neu.x=p_ind.x;	ind_neu.y=p_ind.y;
			ip1_neu.x=p_ip1.x;	ip1_neu.y=p_ip1.y;
			ip2_neu.x=p_ip2.x;	ip2_neu.y=p_ip2.y;
			
			GManalyse2D.GM_MoveSegment( ((Coordinate) this.koord.get(ip1)), ( (Coordinate) this.koord.get(ip2)), det_kreuz*dist,
									  ip1_neu, ip2_tmp);
			
			GManalyse2D.GM_MoveSegment ( ((Coordinate) this.koord.get(im1)), ( (Coordinate) this.koord.get(ind)), det_kreuz*(restbreite-dist),
									  im1_tmp, ind_neu);
			
			GManalyse2D.GM_LineIntersectLine(ip1_neu, ip2_tmp, ( (Coordinate) this.koord.get(ip2)), ( (Coordinate) this.koord.get(ip3)), ip2_neu);
			GManalyse2D.GM_LineIntersectLine(ind_neu , im1_tmp, ( (Coordinate) this.koord.get(im2)), ( (Coordinate) this.koord.get(im1)), im1_neu);

			p_im1.x=im1_neu.x;	p_im1.y=im1_neu.y;
			p_ind.x=ind_neu.x;	p_ind.y=ind_neu.y;
			p_ip1.x=ip1_neu.x;	p_ip1.y=ip1_neu.y;
			p_ip2.x=ip2_neu.x;	p_ip2.y=ip2_neu.y;
	   }
	   
	   	/**
	   	 * Tries to cut off the short edge ind–ip1 together with a neighbour, first forwards, then
	   	 * mirrored. If GMline_crossPointLine reports gm_line_cross_1 as 1 for lines im1–ind and
	   	 * ip2–ip3, ind moves to the cross point and ip1 and ip2 are removed. In the mirrored try,
	   	 * lines ip1–ip2 and im2–im1 are used; on a hit im1 moves and ind and ip1 are removed.
	   	 * Without a hit, ind and the vertex after it are deleted. Returns 1, or 0 with koord
	   	 * restored when invalid.
	   	 */
	   	public int gn_uform_remove (double schwelle, int ind)
	   	{
	  		int i,im2,im1,ip1,ip2,ip3,akt_ind;
	  		akt_ind=ind;
	  		
	  		ArrayListOp koord_undo = this.koord.deepCopy();


	  		im2=GNtools.GNnachbar(this.koord.size(),ind,-2);
	  		im1=GNtools.GNnachbar(this.koord.size(),ind,-1);
	  		ip1=GNtools.GNnachbar(this.koord.size(),ind, 1);
	  		ip2=GNtools.GNnachbar(this.koord.size(),ind, 2);
	  		ip3=GNtools.GNnachbar(this.koord.size(),ind, 3);

	  		for(i=0;i<2;i++)
	  		{
	  			// The renaming mirrors the window: the new im1–ind is the old ip1–ip2, the new
	  			// ip2–ip3 is the old im2–im1, and ip1 names the old ind.
	  			if(i==1)
	  			{
	  				ip3=im1;
	  				im1=ip1;
	  				ip1=ind;
	  				ind=ip2;
	  				ip2=im2;
	  			}
				Coordinate kreuz = new Coordinate (0,0);
			   	RefInteger gm_line_cross = new RefInteger(0);
			   	RefInteger gm_line_cross_1 = new RefInteger(0);
			   	RefInteger gm_line_cross_2 = new RefInteger(0);
			   	RefInteger gm_line_cross_1a = new RefInteger(0);
			   	RefInteger gm_line_cross_2a = new RefInteger(0);
			   	GManalyse2D.GMline_crossPointLine( ((Coordinate) this.koord.get(im1)), ((Coordinate) this.koord.get(ind)),
			   			((Coordinate) this.koord.get(ip2)), ((Coordinate) this.koord.get(ip3)),
			   			kreuz , gm_line_cross, gm_line_cross_1, gm_line_cross_2, gm_line_cross_1a, gm_line_cross_2a );
			   
				// The second removal at ip1 takes the vertex that slid into that position; if ip1
				// is now past the end, the vertex at index 0 is removed instead.
				if (gm_line_cross_1.get()==1)
			   	{ 
			   		if(i==1) ind=ip3;
					this.koord.setX(ind, kreuz.x);
					this.koord.setY(ind, kreuz.y);
					this.koord.remove(ip1);
					if(ip1<this.koord.size()) 
					{
						this.koord.remove(ip1);
					}
					else this.koord.remove(0);
		  			
		      		break;
		   		}
		     } 

			// i reaches 2 only when neither try found a crossing and the loop ran out without the
			// break.
			if (i==2)
			{
				this.koord.remove(akt_ind);
				if (akt_ind<this.koord.size()) 
				{
					this.koord.remove(akt_ind);
				}
				else this.koord.remove(0);
			}
	  		
	      	ArrayListOp koordClosed = this.koord.deepCopy();
		  	koordClosed.closeRing();
	  		Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
	  	  	if ( polygon.isValid() == false )
		  	{
		  	  	this.koord = koord_undo.deepCopy();
		  	  	return 0;
		  	}
	      	else 
	      		return 1;
	   	}

	   	/**
	   	 * Returns the shortest edge still flagged 1 through s_ind and marks it 2, so repeated
	   	 * calls hand out each short edge once, shortest first. Returns 0 when no edge is flagged
	   	 * 1. Ties keep the lower index because the comparison is strict. Example: flags 0, 1, 1
	   	 * with lengths 5, 3, 2 give index 2.
	   	 */
	   	public int gn_get_short(RefInteger s_ind)
	   	{
	   		double min_l=0;
	   		int min_ind=-1, start_ind=0;

	   		// first edge flagged as short
	   		for (int i=0;i<this.koord.size();i++)
	   		{
	   			if (laenge_i.getI(i)==1)
	   			{
	   				start_ind=i+1;
	   				min_l=laenge.getD(i);
	   				min_ind=i;
	   				i=this.koord.size();
	   			}
	   		}
	   		if (min_ind<0) return 0;

	   		for (int i=start_ind;i<this.koord.size();i++)
	   		{
	   			if (laenge_i.getI(i)==1 && laenge.getD(i)<min_l)
	   			{
	   				min_l=laenge.getD(i);
	   				min_ind=i;
	   			}
	   		}
	   		s_ind.set(min_ind);
	   		// mark the edge as processed
	   		laenge_i.set(min_ind, new Integer(2));
	   		return 1;
	   	}

	   	/**
	   	 * Pushes apart vertices lying closer than mindestlaenge to a non-adjacent edge, one change
	   	 * per pass. A conflict is handled only when the foot point gives a right angle within 1
	   	 * degree. Vertex i then slides along one of its edges if both of its edges stay at least
	   	 * mindestlaenge long; otherwise the opposite segment is offset. Passes repeat while the
	   	 * count from gn_intern_confl drops. Returns the first count minus the last, or 0 with
	   	 * koord restored when invalid.
	   	 */
	   	public int gn_intern_confl_solve(double mindestlaenge)
	   	{
	   		Coordinate touch = new Coordinate(0,0);
	   		Coordinate i_neu = new Coordinate(0,0);
	   		Coordinate jnd_neu = new Coordinate(0,0);
	   		Coordinate jp1_neu = new Coordinate(0,0);
	   		Coordinate i_alt = new Coordinate(0,0);
	   		Coordinate jnd_alt = new Coordinate(0,0);
	   		Coordinate jp1_alt = new Coordinate(0,0);
	   		double angle=0,angle1=0,angle2=0;
	   		int fall=0,error_alt=2,error_neu=1,error_start=0;
	   		int jm1=0,jnd=0,jp1=0,jp2=0,im1=0,ip1=0,i=0,j=0;
	   		int n_seg=3,erster=1,i_tmp=0;

	   		ArrayListOp koord_undo = this.koord.deepCopy();

	   		// Starting with error_alt 2 and error_neu 1 makes the first pass run; later passes run
	   		// only while the last one lowered the count and conflicts remain.
	   		while ((error_neu<error_alt) && (error_neu>0))
	   		{
	   			error_alt=gn_intern_confl(mindestlaenge);
	   			if (error_alt>0)
	   			{
	   				if (erster>0)
	   				{
	   					error_start=error_alt;
	   					erster=0;
	   				}
	   				fall=0;
	   				for (i=0;i<this.koord.size();i++)
	   				{
	   					// The tested edges start n_seg+j positions after i, for j from 0 to size −
	   					// 7; with ten vertices and i at 0 these are the edges starting at offsets
	   					// 3 to 6, so the three nearest positions on each side are skipped.
	   					for (j=0;j<this.koord.size()-2*n_seg;j++)
	   					{
	   						jnd=GNtools.GNnachbar(this.koord.size(),i,n_seg+j);
	   						jp1=GNtools.GNnachbar(this.koord.size(),i,n_seg+1+j);
	   						double dist=GManalyse2D.GMpoint_distToLine((Coordinate)this.koord.get(i),
	   								(Coordinate)this.koord.get(jnd), (Coordinate)this.koord.get(jp1), touch);
	   						if (dist<mindestlaenge)
	   						{
	   							angle=GNtools.GNskp_angle((Coordinate)this.koord.get(jnd), (Coordinate)this.koord.get(jp1), touch,
	   									(Coordinate)this.koord.get(i));
	   							if (Math.abs(angle-90.0)<1.0)
	   							{
	   								im1=GNtools.GNnachbar(this.koord.size(),i,-1);
	   								ip1=GNtools.GNnachbar(this.koord.size(),i,1);
	   								angle1=Math.abs(GNtools.GNskp_angle((Coordinate)this.koord.get(i),
	   										(Coordinate)this.koord.get(im1), (Coordinate)this.koord.get(i), touch)-180.0);
	   								angle2=Math.abs(GNtools.GNskp_angle((Coordinate)this.koord.get(i),
	   										(Coordinate)this.koord.get(ip1), (Coordinate)this.koord.get(i), touch)-180.0);
	   								double teiler;
	   								// shift the vertex i along its flatter neighbouring edge
	   								if (angle1<angle2)
	   								{
	   									angle=angle1*3.141592654/180.0;
	   									// The missing distance 1.01·mindestlaenge − dist is
	   									// divided by |cos angle| and turned into a fraction of the
	   									// edge. Example: mindestlaenge 10, dist 7 and angle 60
	   									// give 3.1/0.5 = 6.2; on an edge of length 20, teiler is 1
	   									// − 0.31 = 0.69.
	   									teiler=(mindestlaenge*1.01-dist)/Math.abs(Math.cos(angle));
	   									teiler=1-teiler/Point2D.distance(this.koord.getX(im1), this.koord.getY(im1),
	   											this.koord.getX(i), this.koord.getY(i));
	   									GManalyse2D.GMcalc_pointOnLine((Coordinate)this.koord.get(im1),
	   											(Coordinate)this.koord.get(i), teiler, i_neu);
	   								}
	   								else
	   								{
	   									angle=angle2*3.141592654/180.0;
	   									teiler=(mindestlaenge*1.01-dist)/Math.abs(Math.cos(angle));
	   									teiler=1-teiler/Point2D.distance(this.koord.getX(i), this.koord.getY(i),
	   											this.koord.getX(ip1), this.koord.getY(ip1));
	   									GManalyse2D.GMcalc_pointOnLine((Coordinate)this.koord.get(ip1),
	   											(Coordinate)this.koord.get(i), teiler, i_neu);
	   								}
	   								// dist is recomputed for i_neu, and the else branch uses that
	   								// new value to size the shift of the opposite segment.
	   								double tmp1=Point2D.distance(i_neu.x, i_neu.y, this.koord.getX(ip1), this.koord.getY(ip1));
	   								double tmp2=Point2D.distance(i_neu.x, i_neu.y, this.koord.getX(im1), this.koord.getY(im1));
	   								dist=GManalyse2D.GMpoint_distToLine(i_neu, (Coordinate)this.koord.get(jnd),
	   										(Coordinate)this.koord.get(jp1), touch);
	   								if (tmp1>=mindestlaenge && tmp2>=mindestlaenge)
	   								{
	   									// Each old value is read just before it is overwritten, so
	   									// i_alt holds the pre-move position for the undo after the
	   									// loop.
	   									i_alt.x=this.koord.getX(i);
	   									this.koord.setX(i, i_neu.x);
	   									i_alt.y=this.koord.getY(i);
	   									this.koord.setY(i, i_neu.y);
	   									i_tmp=i;
	   									// Setting j and i to their limits ends both loops, so each
	   									// pass makes at most one change before the conflicts are
	   									// counted again.
	   									j=this.koord.size()-2*n_seg;
	   									i=this.koord.size();
	   									fall=1;
	   								}
	   								else
	   								{
	   									// shift the opposite segment instead
	   									GManalyse2D.GM_MoveSegment((Coordinate)this.koord.get(jnd), (Coordinate)this.koord.get(jp1),
	   											-1.0*(mindestlaenge*1.01-dist), jnd_neu, jp1_neu);
	   									// The offset is kept only if the moved ends jnd_neu and
	   									// jp1_neu both stay at least mindestlaenge from the
	   									// vertices just outside the segment.
	   									jm1=GNtools.GNnachbar(this.koord.size(),i,n_seg-1+j);
	   									jp2=GNtools.GNnachbar(this.koord.size(),i,n_seg+2+j);
	   									if (!(Point2D.distance(this.koord.getX(jm1), this.koord.getY(jm1), jnd_neu.x, jnd_neu.y)<mindestlaenge)
	   											&& !(Point2D.distance(this.koord.getX(jp2), this.koord.getY(jp2), jp1_neu.x, jp1_neu.y)<mindestlaenge))
	   									{
	   										jnd_alt.x=this.koord.getX(jnd);
	   										this.koord.setX(jnd, jnd_neu.x);
	   										jnd_alt.y=this.koord.getY(jnd);
	   										this.koord.setY(jnd, jnd_neu.y);
	   										jp1_alt.x=this.koord.getX(jp1);
	   										this.koord.setX(jp1, jp1_neu.x);
	   										jp1_alt.y=this.koord.getY(jp1);
	   										this.koord.setY(jp1, jp1_neu.y);
	   										j=this.koord.size()-2*n_seg;
	   										i=this.koord.size();
	   										fall=2;
	   									}
	   								}
	   							}
	   						}
	   					}
	   				}
	   				error_neu=gn_intern_confl(mindestlaenge);
	   			}
	   			else error_neu=0;
	   		}

	   		// undo the last step if it did not remove all conflicts
	   		if (error_neu>0 && fall>0)
	   		{
	   			if (fall==1)
	   			{
	   				this.koord.setX(i_tmp, i_alt.x);
	   				this.koord.setY(i_tmp, i_alt.y);
	   			}
	   			else
	   			{
	   				this.koord.setX(jnd, jnd_alt.x);
	   				this.koord.setY(jnd, jnd_alt.y);
	   				this.koord.setX(jp1, jp1_alt.x);
	   				this.koord.setY(jp1, jp1_alt.y);
	   			}
	   		}

	   		// The final validity check restores the snapshot taken before the first pass, undoing
	   		// every pass, not only the last.
	   		ArrayListOp koordClosed = this.koord.deepCopy();
	   		koordClosed.closeRing();
	   		Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
	   		if ( polygon.isValid() == false )
	   		{
	   			this.koord = koord_undo.deepCopy();
	   			return 0;
	   		}
	   		else return error_start-error_neu;
	   	}

	   	/**
	   	 * Resolves the same conflicts as gn_intern_confl_solve but shares the missing distance
	   	 * dDeltaDist between the two sides. One side is vertex i; the other is the opposite
	   	 * segment when the foot point is perpendicular, or the segment end iCur when the nearest
	   	 * point is a vertex. A quadratic from GNquadrat_gl gives i's share dShift[0], and the rest
	   	 * dShift[1] goes to the other side. Every conflict found in a pass is treated. Returns the
	   	 * first count minus the last, or 0 with koord restored when invalid.
	   	 */
	   	public int solveInnerConflicts(double dMinDistance)
	   	{
	   		Coordinate coordTouch = new Coordinate();
	   		Coordinate coordTmp = new Coordinate();
	   		Coordinate coordP1New = new Coordinate();
	   		Coordinate coordP2New = new Coordinate();
	   		Coordinate coordP3New = new Coordinate();
	   		Coordinate coordP4New = new Coordinate();
	   		int nErrorOld=2, nErrorNew=1, nErrorStart=0;
	   		boolean bFirst=true;
	   		int nSeg=3;
	   		int[] iLast = new int[2];
	   		int[] iNext = new int[2];
	   		double dAngle=0;
	   		double[] dAngleHalf = {0,0};
	   		double[] dAngleSmall = {0,0};
	   		double[] dAngleTmp = {0,0};
	   		double[] dShift = {0,0};
	   		double[] dSegDist2 = {0,0};
	   		double[] dSegDist1 = {0,0};
	   		int[] nNearIndex = new int[2];
	   		boolean[] bBisectingLine = new boolean[2];

	   		ArrayListOp arrCoordUndo = this.koord.deepCopy();

	   		// The same pass rule as in gn_intern_confl_solve applies: passes continue only while
	   		// conflicts remain and the last pass lowered their number.
	   		while ((nErrorNew<nErrorOld) && (nErrorNew>0))
	   		{
	   			nErrorOld = gn_intern_confl(dMinDistance);
	   			if (nErrorOld>0)
	   			{
	   				if (bFirst)
	   				{
	   					nErrorStart=nErrorOld;
	   					bFirst=false;
	   				}
	   				for (int i=0;i<this.koord.size();i++)
	   				{
	   					for (int j=0;j<this.koord.size()-2*nSeg;j++)
	   					{
	   						int iP1=GNtools.GNnachbar(this.koord.size(),i,nSeg+j);
	   						int iP2=GNtools.GNnachbar(this.koord.size(),i,nSeg+1+j);
	   						double dDist=GManalyse2D.GMpoint_distToLine((Coordinate)this.koord.get(i),
	   								(Coordinate)this.koord.get(iP1), (Coordinate)this.koord.get(iP2), coordTouch);
	   						// Example: with dMinDistance 10, a distance of 9.999995 is ignored
	   						// because the gap of 0.000005 is not above _EPSILON.
	   						if (dDist<dMinDistance && dMinDistance-dDist>_EPSILON)
	   						{
	   							dAngle=GNtools.GNskp_angle((Coordinate)this.koord.get(iP1), (Coordinate)this.koord.get(iP2),
	   									coordTouch, (Coordinate)this.koord.get(i));
	   							// A foot point at either end of the segment clears the
	   							// perpendicular flag, so the vertex case wins whenever both would
	   							// apply.
	   							boolean bOrthogonal = Math.abs(dAngle-90.0)<1.0;
	   							int iCur=-1;
	   							// nearest point of the opposite segment is one of its vertices
	   							if (coordTouch.equals2D((Coordinate)this.koord.get(iP1)))
	   							{
	   								bOrthogonal=false;
	   								iCur=iP1;
	   							}
	   							if (coordTouch.equals2D((Coordinate)this.koord.get(iP2)))
	   							{
	   								bOrthogonal=false;
	   								iCur=iP2;
	   							}
	   							// Conflicts that are neither perpendicular nor at a segment end
	   							// are skipped.
	   							if (bOrthogonal || iCur!=-1)
	   							{
	   								// dDeltaDist is the total distance the two sides must move
	   								// apart together.
	   								double dDeltaDist=dMinDistance-dDist;
	   								int ii=0;
	   								int iTmp=i;

	   								// angles at vertex i and, for a vertex conflict, at vertex iCur
	   								while (ii<2)
	   								{
	   									// Round ii 0 works at vertex i with the foot point as
	   									// target. In the vertex case, round 1 works at iCur with i
	   									// as target; in the perpendicular case ii is stepped
	   									// twice, so only round 0 runs.
	   									iLast[ii]=GNtools.GNnachbar(this.koord.size(),iTmp,-1);
	   									iNext[ii]=GNtools.GNnachbar(this.koord.size(),iTmp,1);
	   									// dAngleHalf is half the GNskp_angle at the vertex,
	   									// converted to radians, and coordTmp is iNext rotated
	   									// about the vertex by that amount.
	   									dAngleHalf[ii]=GNtools.GNskp_angle((Coordinate)this.koord.get(iTmp),
	   											(Coordinate)this.koord.get(iLast[ii]), (Coordinate)this.koord.get(iTmp),
	   											(Coordinate)this.koord.get(iNext[ii]))/2.0;
	   									dAngleHalf[ii]=Math.toRadians(dAngleHalf[ii]);
	   									GNtools.rotatePoint((Coordinate)this.koord.get(iNext[ii]), (Coordinate)this.koord.get(iTmp),
	   											dAngleHalf[ii], coordTmp);
	   									// dAngleSmall is the angle between coordTmp and the
	   									// target, seen from the vertex, folded into 0..pi/2.
	   									dAngleSmall[ii]=GNtools.GNskp_angle((Coordinate)this.koord.get(iTmp), coordTmp,
	   											(Coordinate)this.koord.get(iTmp),
	   											ii==0 ? coordTouch : (Coordinate)this.koord.get(i));
	   									dAngleSmall[ii]=Math.toRadians(dAngleSmall[ii]);
	   									if (dAngleSmall[ii]>Math.PI/2)
	   										dAngleSmall[ii]=Math.PI-dAngleSmall[ii];

	   									dAngleTmp[0]=GNtools.GNskp_angle((Coordinate)this.koord.get(iTmp),
	   											(Coordinate)this.koord.get(iLast[ii]), (Coordinate)this.koord.get(iTmp),
	   											ii==0 ? coordTouch : (Coordinate)this.koord.get(i));
	   									dAngleTmp[1]=GNtools.GNskp_angle((Coordinate)this.koord.get(iTmp),
	   											(Coordinate)this.koord.get(iNext[ii]), (Coordinate)this.koord.get(iTmp),
	   											ii==0 ? coordTouch : (Coordinate)this.koord.get(i));
	   									for (int k=0;k<2;k++)
	   									{
	   										dAngleTmp[k]=Math.toRadians(dAngleTmp[k]);
	   										if (dAngleTmp[k]>Math.PI/2)
	   											dAngleTmp[k]=Math.PI-dAngleTmp[k];
	   									}
	   									// nNearIndex is 0 when the folded angle between the edge
	   									// towards iLast and the target exceeds the one for the
	   									// edge towards iNext, otherwise 1.
	   									if (dAngleTmp[0]>dAngleTmp[1]) nNearIndex[ii]=0;
	   									else nNearIndex[ii]=1;

	   									ii++;
	   									if (!bOrthogonal) iTmp=iCur;
	   									else ii++;
	   								}

	   								// dSegDist1 holds i's two edge lengths, with [0] the edge
	   								// towards the neighbour nNearIndex picks. dSegDist2 holds the
	   								// opposite segment's length in the perpendicular case, or
	   								// iCur's two edge lengths in the same order.
	   								if (bOrthogonal)
	   								{
	   									dSegDist2[0]=((Coordinate)this.koord.get(iP1)).distance((Coordinate)this.koord.get(iP2));
	   								}
	   								else
	   								{
	   									dSegDist2[0]=((Coordinate)this.koord.get(iCur))
	   											.distance((Coordinate)this.koord.get(nNearIndex[1]==0 ? iLast[1] : iNext[1]));
	   									dSegDist2[1]=((Coordinate)this.koord.get(iCur))
	   											.distance((Coordinate)this.koord.get(nNearIndex[1]==1 ? iLast[1] : iNext[1]));
	   								}
	   								dSegDist1[0]=((Coordinate)this.koord.get(i))
	   										.distance((Coordinate)this.koord.get(nNearIndex[0]==0 ? iLast[0] : iNext[0]));
	   								dSegDist1[1]=((Coordinate)this.koord.get(i))
	   										.distance((Coordinate)this.koord.get(nNearIndex[0]==1 ? iLast[0] : iNext[0]));

	   								RefDouble dResult1 = new RefDouble(0);
	   								RefDouble dResult2 = new RefDouble(0);
	   								int k;

	   								// split of the missing distance between both sides
	   								if (bOrthogonal)
	   								{
	   									// bBisectingLine is true when dAngleSmall is at most half
	   									// of dAngleHalf. Example: a 90 degree corner gives
	   									// dAngleHalf 45 degrees, so a dAngleSmall of 20 degrees
	   									// counts as bisecting and one of 30 does not. Each
	   									// combination of the two sides has its own coefficients.
	   									if (dAngleSmall[0]>dAngleHalf[0]/2.0)
	   									{
	   										bBisectingLine[0]=false;
	   										k=GNtools.GNquadrat_gl(Math.tan(dAngleHalf[0]-dAngleSmall[0])/2.0,
	   												-(dSegDist2[0]+dSegDist1[0]), dSegDist2[0]*dDeltaDist, true,
	   												dResult1, dResult2);
	   									}
	   									else
	   									{
	   										bBisectingLine[0]=true;
	   										k=GNtools.GNquadrat_gl(Math.sin(dAngleHalf[0])*Math.cos(dAngleHalf[0])
	   												/Math.pow(Math.cos(dAngleSmall[0]),2.0),
	   												-Math.sin(dAngleHalf[0])/Math.cos(dAngleSmall[0])*(dSegDist1[0]+dSegDist1[1])-dSegDist2[0],
	   												dSegDist2[0]*dDeltaDist, true, dResult1, dResult2);
	   									}
	   								}
	   								else if (dAngleSmall[0]>dAngleHalf[0]/2.0 && dAngleSmall[1]>dAngleHalf[1]/2.0)
	   								{
	   									bBisectingLine[0]=false;
	   									bBisectingLine[1]=false;
	   									k=GNtools.GNquadrat_gl((Math.tan(dAngleHalf[1]-dAngleSmall[1])
	   											-Math.tan(dAngleHalf[0]-dAngleSmall[0]))/2.0,
	   											dSegDist1[0]+dSegDist2[0]-Math.tan(dAngleHalf[1]-dAngleSmall[1])*dDeltaDist,
	   											Math.tan(dAngleHalf[1]-dAngleSmall[1])*Math.pow(dDeltaDist,2.0)/2.0-dDeltaDist*dSegDist2[0],
	   											true, dResult1, dResult2);
	   								}
	   								else if (dAngleSmall[0]<=dAngleHalf[0]/2.0 && dAngleSmall[1]>dAngleHalf[1]/2.0)
	   								{
	   									bBisectingLine[0]=true;
	   									bBisectingLine[1]=false;
	   									double dBeta1=dAngleHalf[0];
	   									double dBeta2=dAngleHalf[1];
	   									double dAlpha1=dAngleSmall[0];
	   									double dAlpha2=dAngleSmall[1];
	   									double dTan=Math.tan(dBeta2-dAlpha2);
	   									k=GNtools.GNquadrat_gl(dTan/2.0-(Math.sin(dBeta1)-Math.cos(dBeta1))/Math.pow(Math.cos(dAlpha1),2.0),
	   											Math.sin(dBeta1)/Math.cos(dAlpha1)*(dSegDist1[0]+dSegDist1[1])+dSegDist2[0]-dTan*dDeltaDist,
	   											dTan/2.0*Math.pow(dDeltaDist,2.0)-dDeltaDist*dSegDist2[0],
	   											true, dResult1, dResult2);
	   								}
	   								else if (dAngleSmall[0]>dAngleHalf[0]/2.0 && dAngleSmall[1]<=dAngleHalf[1]/2.0)
	   								{
	   									bBisectingLine[0]=false;
	   									bBisectingLine[1]=true;
	   									double dBeta1=dAngleHalf[1];
	   									double dBeta2=dAngleHalf[0];
	   									double dAlpha1=dAngleSmall[1];
	   									double dAlpha2=dAngleSmall[0];
	   									double dTan=Math.tan(dBeta2-dAlpha2);
	   									k=GNtools.GNquadrat_gl(dTan/2.0-(Math.sin(dBeta1)-Math.cos(dBeta1))/Math.pow(Math.cos(dAlpha1),2.0),
	   											Math.sin(dBeta1)/Math.cos(dAlpha1)*(dSegDist2[0]+dSegDist2[1])+dSegDist1[0]-dTan*dDeltaDist,
	   											dTan/2.0*Math.pow(dDeltaDist,2.0)-dDeltaDist*dSegDist1[0],
	   											true, dResult1, dResult2);
	   									// In this case the roles of the two vertices are swapped
	   									// in the equation, so both roots are replaced by
	   									// dDeltaDist minus themselves to give i's share.
	   									dResult1.set(dDeltaDist-dResult1.get());
	   									dResult2.set(dDeltaDist-dResult2.get());
	   								}
	   								else
	   								{
	   									bBisectingLine[0]=true;
	   									bBisectingLine[1]=true;
	   									double dA1=Math.sin(dAngleHalf[0])*Math.cos(dAngleHalf[0])/Math.pow(Math.cos(dAngleSmall[0]),2.0);
	   									double dB1=Math.sin(dAngleHalf[0])/Math.cos(dAngleSmall[0])*(dSegDist1[0]+dSegDist1[1]);
	   									double dA2=Math.sin(dAngleHalf[1])*Math.cos(dAngleHalf[1])/Math.pow(Math.cos(dAngleSmall[1]),2.0);
	   									double dB2=Math.sin(dAngleHalf[1])/Math.cos(dAngleSmall[1])*(dSegDist2[0]+dSegDist2[1]);
	   									k=GNtools.GNquadrat_gl(dA1-dA2, dB1-2.0*dA2*dDeltaDist+dB2,
	   											Math.pow(dDeltaDist,2.0)*dA2-dDeltaDist*dB2, true, dResult1, dResult2);
	   								}

	   								// A k of 0 from GNquadrat_gl means nothing is moved. Otherwise
	   								// the first root is used if it lies in (0, dDeltaDist], else
	   								// the second. Example: dDeltaDist 3 with roots 1.2 and 5 gives
	   								// dShift 1.2 for i and 1.8 for the other side.
	   								if (k!=0)
	   								{
	   									dShift[0] = (dResult1.get()>0.0 && dResult1.get()<=dDeltaDist) ? dResult1.get() : dResult2.get();
	   									dShift[1] = dDeltaDist-dShift[0];

	   									// k==1: opposite side (segment or vertex iCur), k==0: vertex i
	   									k=1;
	   									// The other side is handled first, so a share it cannot
	   									// take can be added to dShift[0] before vertex i is moved.
	   									while (k>=0)
	   									{
	   										if (k==1)
	   										{
	   											iTmp=iCur;
	   											if (bOrthogonal)
	   											{
	   												// The segment iP1–iP2 is offset by dShift[1], and
	   												// its ends slide onto the lines of their outer
	   												// edges. This is kept only if both intersections
	   												// return 1 and both outer edges stay at least
	   												// dMinDistance long; otherwise i takes the whole
	   												// distance.
	   												GManalyse2D.GM_MoveSegment((Coordinate)this.koord.get(iP1),
	   														(Coordinate)this.koord.get(iP2), dShift[1], coordP1New, coordP2New);
	   												if (GManalyse2D.GM_LineIntersectLine(coordP1New, coordP2New,
	   														(Coordinate)this.koord.get(iP1),
	   														(Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iP1,-1)), coordP1New)==1
	   													&& GManalyse2D.GM_LineIntersectLine(coordP1New, coordP2New,
	   														(Coordinate)this.koord.get(iP2),
	   														(Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iP2,1)), coordP2New)==1
	   													&& coordP1New.distance((Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iP1,-1)))>=dMinDistance
	   													&& coordP2New.distance((Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iP2,1)))>=dMinDistance)
	   												{
	   													((Coordinate)this.koord.get(iP1)).setCoordinate(coordP1New);
	   													((Coordinate)this.koord.get(iP2)).setCoordinate(coordP2New);
	   												}
	   												else dShift[0]+=dShift[1];
	   												k--;
	   												continue;
	   											}
	   										}
	   										else iTmp=i;

	   										// For a bisecting move, both edges at the vertex are
	   										// offset by dShift/cos(dAngleSmall)·sin(dAngleHalf);
	   										// for example dShift 2, a half angle of 45 degrees and
	   										// a small angle of 0 give about 1.41. Otherwise only
	   										// the edge chosen by nNearIndex is offset, by
	   										// dShift/sin(dAngleHalf + dAngleSmall).
	   										if (bBisectingLine[k])
	   										{
	   											dShift[k]=dShift[k]/Math.cos(dAngleSmall[k])*Math.sin(dAngleHalf[k]);
	   											GManalyse2D.GM_MoveSegment((Coordinate)this.koord.get(iLast[k]),
	   													(Coordinate)this.koord.get(iTmp), dShift[k], coordP1New, coordP2New);
	   											GManalyse2D.GM_MoveSegment((Coordinate)this.koord.get(iTmp),
	   													(Coordinate)this.koord.get(iNext[k]), dShift[k], coordP3New, coordP4New);
	   										}
	   										else
	   										{
	   											dShift[k]/=Math.sin(dAngleHalf[k]+dAngleSmall[k]);
	   											if (nNearIndex[k]==0)
	   											{
	   												GManalyse2D.GM_MoveSegment((Coordinate)this.koord.get(iLast[k]),
	   														(Coordinate)this.koord.get(iTmp), dShift[k], coordP1New, coordP2New);
	   												coordP3New.setCoordinate((Coordinate)this.koord.get(iTmp));
	   												coordP4New.setCoordinate((Coordinate)this.koord.get(iNext[k]));
	   											}
	   											else
	   											{
	   												coordP1New.setCoordinate((Coordinate)this.koord.get(iLast[k]));
	   												coordP2New.setCoordinate((Coordinate)this.koord.get(iTmp));
	   												GManalyse2D.GM_MoveSegment((Coordinate)this.koord.get(iTmp),
	   														(Coordinate)this.koord.get(iNext[k]), dShift[k], coordP3New, coordP4New);
	   											}
	   										}

	   										// The new vertex position is where the two edge lines
	   										// meet, written into coordP2New; coordTmp keeps the
	   										// old position for the angle tests on the neighbours.
	   										if (GManalyse2D.GM_LineIntersectLine(coordP1New, coordP2New, coordP3New, coordP4New, coordP2New)==1)
	   										{
	   											coordTmp.setCoordinate((Coordinate)this.koord.get(iTmp));
	   											if (!bBisectingLine[k])
	   											{
	   												// In the one-edge case the move is dropped if the
	   												// new vertex would come closer than dMinDistance to
	   												// the neighbour on the unshifted edge; a dropped
	   												// share from the other side goes to i.
	   												if (!(coordP2New.distance(nNearIndex[k]==0
	   														? (Coordinate)this.koord.get(iNext[k])
	   														: (Coordinate)this.koord.get(iLast[k]))>=dMinDistance))
	   												{
	   													if (k==1) dShift[0]+=dShift[1];
	   													k--;
	   													continue;
	   												}
	   											}
	   											((Coordinate)this.koord.get(iTmp)).setCoordinate(coordP2New);

	   											if (GManalyse2D.GM_LineIntersectLine(coordP1New, coordP2New,
	   													(Coordinate)this.koord.get(iLast[k]),
	   													(Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iLast[k],-1)), coordP1New)==1
	   												&& GManalyse2D.GM_LineIntersectLine(coordP2New, coordP4New,
	   													(Coordinate)this.koord.get(iNext[k]),
	   													(Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iNext[k],1)), coordP4New)==1)
	   											{
	   												// adjust the previous vertex if its angle lies between 45 and 135 degrees
	   												Coordinate coordPrev = (Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iLast[k],-1));
	   												// The angle at iLast is measured between the old
	   												// vertex position and the vertex before iLast.
	   												dAngle=GNtools.GNskp_angle((Coordinate)this.koord.get(iLast[k]), coordTmp,
	   														(Coordinate)this.koord.get(iLast[k]), coordPrev);
	   												dAngle=Math.toRadians(dAngle);
	   												// The neighbour is moved onto the shifted line if that
	   												// keeps its next edge at least dMinDistance long, or
	   												// at least makes it longer.
	   												if (dAngle>Math.PI/4 && dAngle<3*Math.PI/4)
	   												{
	   													if (coordP1New.distance(coordPrev)>=dMinDistance)
	   														((Coordinate)this.koord.get(iLast[k])).setCoordinate(coordP1New);
	   													else if (coordP1New.distance(coordPrev)>((Coordinate)this.koord.get(iLast[k])).distance(coordPrev))
	   														((Coordinate)this.koord.get(iLast[k])).setCoordinate(coordP1New);
	   												}

	   												// same for the next vertex
	   												Coordinate coordFollow = (Coordinate)this.koord.get(GNtools.GNnachbar(this.koord.size(),iNext[k],1));
	   												dAngle=GNtools.GNskp_angle((Coordinate)this.koord.get(iNext[k]), coordTmp,
	   														(Coordinate)this.koord.get(iNext[k]), coordFollow);
	   												dAngle=Math.toRadians(dAngle);
	   												if (dAngle>Math.PI/4 && dAngle<3*Math.PI/4)
	   												{
	   													if (coordP4New.distance(coordFollow)>=dMinDistance)
	   														((Coordinate)this.koord.get(iNext[k])).setCoordinate(coordP4New);
	   													else if (coordP4New.distance(coordFollow)>((Coordinate)this.koord.get(iNext[k])).distance(coordFollow))
	   														((Coordinate)this.koord.get(iNext[k])).setCoordinate(coordP4New);
	   												}
	   												k--;
	   												continue;
	   											}
	   										}
	   										// Reached when the edge lines do not meet or a
	   										// neighbour line cannot be intersected; in the second
	   										// case the vertex itself has already been moved, but
	   										// its neighbours have not.
	   										k--;
	   									}
	   								}
	   							}
	   						}
	   					}
	   				}
	   				// The count is taken again after all conflicts of the pass were treated; the
	   				// loop goes on only if it dropped.
	   				nErrorNew = gn_intern_confl(dMinDistance);
	   			}
	   			else nErrorNew=0;
	   		}

	   		ArrayListOp koordClosed = this.koord.deepCopy();
	   		koordClosed.closeRing();
	   		Polygon polygon = koordClosed.getFactory().createPolygon( koordClosed.getFactory().createLinearRing(koordClosed.toCoordinateArray()), null );
	   		// The final validity check compares the whole result with the snapshot taken before
	   		// the first pass.
	   		if ( polygon.isValid() == false )
	   		{
	   			this.koord = arrCoordUndo.deepCopy();
	   			return 0;
	   		}
	   		else return nErrorStart-nErrorNew;
	   	}

	   	// number of vertices closer than mindestlaenge to a non-adjacent segment
	   	private int gn_intern_confl(double mindestlaenge)
	   	{
	   		Coordinate touch = new Coordinate(0,0);
	   		int error=0, n_seg=3;

	   		// Rings of six or fewer vertices always count 0. Each vertex–edge pair counts once, so
	   		// a vertex near two edges adds 2; with eight vertices each vertex tests two edges, for
	   		// at most 16.
	   		if (this.koord.size()>2*n_seg)
	   		{
	   			for (int i=0;i<this.koord.size();i++)
	   			{
	   				for (int j=0;j<this.koord.size()-2*n_seg;j++)
	   				{
	   					int jnd=GNtools.GNnachbar(this.koord.size(),i,n_seg+j);
	   					int jp1=GNtools.GNnachbar(this.koord.size(),i,n_seg+1+j);
	   					double dist=GManalyse2D.GMpoint_distToLine((Coordinate)this.koord.get(i),
	   							(Coordinate)this.koord.get(jnd), (Coordinate)this.koord.get(jp1), touch);
	   					if (dist<mindestlaenge) error++;
	   				}
	   			}
	   		}
	   		return error;
	   	}
	   	
	  	/**
	  	 * Removes self-intersections by tracing the outline into a new list. The trace starts at
	  	 * the vertex with the smallest x, the first one on ties. Whenever the step from the last
	  	 * traced point to the next vertex crosses another edge, gn_seg_cross_seg inserts the
	  	 * crossing and the trace follows the crossed edge. It ends when it comes back within 0.021
	  	 * of its start. koord is replaced only if the trace has fewer points, and that difference
	  	 * is returned.
	  	 */
	  	public int gn_simplif_topo()
	  	{
	  		int i_l,k;
	  		int modify=0;
	  		
	  		double x_l;
	  		RefInteger akt_ind, lfrt, verb;
	  		
	  		akt_ind= new RefInteger(0);
	  		lfrt= new RefInteger(0);
	  		verb= new RefInteger(0);
	  		

		    lfrt.set(1);
		    verb.set(1);
		    
		    i_l=0;
		    x_l=this.koord.getX(0);
		    for (k = 1; k < this.koord.size(); k++)
		      if (this.koord.getX(k) < x_l) 
		      {
		          x_l = this.koord.getX(k);
		          i_l = k;
		      }
		    // points_tmp is koord reordered to start at the leftmost vertex, so the trace begins
		    // at index 0.
		    ArrayListOp points_tmp = new ArrayListOp( this.koord.getFactory() );


		    for (k = 0; k < this.koord.size(); k++) 
		    {
		      	akt_ind.set( GNtools.GNnachbar(this.koord.size(), i_l, k) );
		      	Coordinate koord_tmp = new Coordinate ( this.koord.getX(akt_ind.get()), this.koord.getY(akt_ind.get()) );
		      	points_tmp.add(koord_tmp);
		    }

		    ArrayListOp points = new ArrayListOp( this.koord.getFactory() );
		    Coordinate koord_tmp = new Coordinate ( points_tmp.getX(0), points_tmp.getY(0) );
		    points.add(koord_tmp);
		    akt_ind.set(1);
		    
		      
		      
		    double dist=1; 
		    Coordinate p, pm1;
		    p = new Coordinate(0.0,0.0);
		    pm1 = new Coordinate(0.0,0.0);
		    
		    // dist starts at 1 so the loop runs at least once.
		    while (dist>0.021)
		    {
		      pm1.x=points.getX(points.size()-1); pm1.y=points.getY(points.size()-1);
		      p.x=points_tmp.getX(akt_ind.get()); p.y=points_tmp.getY(akt_ind.get());
		      // On a crossing, akt_ind has been moved onto the inserted point in points_tmp, so
		      // that point is traced instead of p.
		      if (gn_seg_cross_seg(p,pm1,points_tmp,akt_ind,verb,lfrt)>0) 
		      { 
		        p.x=points_tmp.getX(akt_ind.get()); 
		        p.y=points_tmp.getY(akt_ind.get());
		      }
		      koord_tmp = new Coordinate ( p.x , p.y );
		      points.add(koord_tmp);
		      
		      dist=Point2D.distance(points.getX(0), points.getY(0), points.getX(points.size()-1), points.getY(points.size()-1));
		    
		      // lfrt is the walking direction, 1 or −1; gn_seg_cross_seg may flip it after a
		      // crossing, so the trace can run backwards along the ring.
		      akt_ind.set(GNtools.GNnachbar(points_tmp.size(),akt_ind.get(),lfrt.get()));
		    }
		    
		    // The last traced point is the return to the start, which the open koord does not
		    // repeat.
		    points.remove(points.size()-1);

		    
		    // Crossing points inserted into the trace count against the skipped vertices, so a
		    // zero or negative result leaves koord unchanged.
		    modify=this.koord.size() - points.size();
		    
		    if (modify>0)
		    {
		    	this.koord.clear();
		    	this.koord.addAll(points);
		    	
		    	return modify;
		    }
		    else return modify;
		}

	  	/**
	  	 * Tests the step between le and la against every edge (lm1, l) of points and keeps the
	  	 * crossing nearest to le. On a crossing it inserts that point at index l of the chosen
	  	 * edge, points ind at it, sets lfrt and records a forbidden index in verboten; it then
	  	 * returns 1. Otherwise it sets verboten to the next index in walking direction and returns
	  	 * 0.
	  	 */
	  	private int gn_seg_cross_seg(Coordinate la, Coordinate le, ArrayListOp points, RefInteger ind, RefInteger verboten, RefInteger lfrt)
	  	{
		    Coordinate l1,l2, touchP, touchT;
		    l1 = new Coordinate(0.0,0.0);
		    l2 = new Coordinate(0.0,0.0);
		    touchP = new Coordinate(0.0,0.0);
		    touchT = new Coordinate(0.0,0.0);
		    RefDouble dummy;
					
			int akt_ind = ind.get(), neu=0, erster=0, ind_lfrt, lm1, lp1, l_anz, ind_lf;
	
			// ind_lfrt picks ind itself when walking forwards or its GNnachbar successor when
			// walking backwards. The edge just walked and the edges next to it are then excluded
			// by the test below.
			if (lfrt.get()<0) ind_lfrt=1;
			else ind_lfrt=0;
			for (int l=1;l<=points.size();l++)
			{
				lm1=GNtools.GNnachbar(points.size(),l,-1);
				lp1=GNtools.GNnachbar(points.size(),l, 1);
				l_anz=GNtools.GNnachbar(points.size(),l,-points.size());
				ind_lf=GNtools.GNnachbar(points.size(),ind.get(), ind_lfrt);
				if	( 
							( l!=ind_lf ) 
						&& ( lm1!=ind_lf ) 
						&& ( lp1!=ind_lf ) 
						&& ( l!=verboten.get() ) 
						&& ( l_anz!=ind_lf ) 
					)
				{
					l1.x=points.getX(lm1); l1.y=points.getY(lm1);
					l2.x=points.getX(l); l2.y=points.getY(l);

					RefInteger gm_line_cross = new RefInteger(0);
				   	RefInteger gm_line_cross_1 = new RefInteger(0);
				   	RefInteger gm_line_cross_2 = new RefInteger(0);
				   	RefInteger gm_line_cross_1a = new RefInteger(0);
				   	RefInteger gm_line_cross_2a = new RefInteger(0);
					GManalyse2D.GMline_crossPointLine( la, le, l1, l2, touchT, gm_line_cross, gm_line_cross_1, gm_line_cross_2, gm_line_cross_1a, gm_line_cross_2a);
					
					// Only a crossing reported by gm_line_cross counts; the first one is taken,
					// and later ones replace it only when strictly nearer to le.
					if (gm_line_cross.get()==1)
					{
						neu=0;
						if (erster>0)
						{
							if (Point2D.distance(le.x, le.y, touchT.x, touchT.y) < Point2D.distance(le.x, le.y, touchP.x, touchP.y) )
							{
								touchP.x=touchT.x; touchP.y=touchT.y;
								neu=1;
							}
						}
						else
						{
							touchP.x=touchT.x; touchP.y=touchT.y;
							erster=1;
							neu=1;
						}
						if (neu>0)
						{
							akt_ind=l;

							dummy = new RefDouble (0);
							// A positive GNget_angle_quad result for touchP, le and l1 sends the
							// walk backwards (lfrt −1); anything else walks forwards.
							if(GNtools.GNget_angle_quad(touchP.x,touchP.y,le.x,le.y,l1.x,l1.y,1,dummy)>0) lfrt.set(-1);
							else												  lfrt.set(1);
						}
					}
				}
			}

			if (erster>0)    
			{
				// Inserting at akt_ind shifts later points up by one, so an ind above akt_ind is
				// stored as ind+1 to keep naming the same point.
				if (ind.get()>akt_ind) verboten.set( ind.get()+1 );
				else 					verboten.set( ind.get() );

				ind.set( akt_ind );
				points.add( akt_ind, touchP );
			}
			else
			{
				verboten.set ( GNtools.GNnachbar(points.size(),ind.get(),lfrt.get()) );
			}
			return(erster);
		}

	   	
		public void refreshVis()
		{
		}
		
		
		/**
		 * Returns copies of koord's vertices with the first repeated at the end, the closed
		 * sequence JTS rings need. koord must not be empty, because coords[0] is read for the
		 * closing point.
		 */
		public Coordinate[] getCoordinates ()
		{
			Coordinate[] coords = new Coordinate [ koord.size() + 1 ];
			
			Iterator it = koord.iterator();
			int i=0;
			while ( it.hasNext() )
			{
				Coordinate coord = (Coordinate) it.next();
				coords[i] =  new Coordinate(coord);
				i++;
			}
			
			coords[i] = new Coordinate( coords[0].x, coords[0].y );
			
			return coords;
		}
		
		public LineString getLineString ()
		{
			// These builders use a new default GeometryFactory rather than _factory.
			LineString lineString = new GeometryFactory().createLineString( getCoordinates() );
			return lineString;
		};
		
		
		public LinearRing getLinearRing ()
		{
	        LinearRing linearRing = new GeometryFactory().createLinearRing( getCoordinates() );
	        return linearRing;
		};
		
		public Polygon getPolygon ()
		{
			LinearRing[] holes = new LinearRing [0];

			Polygon polygon = new GeometryFactory().createPolygon( getLinearRing(), holes );

			return polygon;
		};
		
		/**
		 * Passes the closed coordinate sequence to OrthographicalLine with fixed arguments,
		 * including 10 degrees in radians. If a line comes back and forms a valid polygon, it is
		 * written into koord. rotation is added to a forced main direction before the call and
		 * subtracted from a returned one. Returns true only when koord was replaced.
		 */
		public boolean calcOrthoPolygon( Double dForceMainDirectionIn, Double[] dMainDirectionOut)
		{
			OrthographicalLine orthoLine = new OrthographicalLine ();
			
			try
			{
				if  (dForceMainDirectionIn != null)
				{
					// Rebinding the parameter changes only the value passed on; the caller's
					// Double is not affected.
					dForceMainDirectionIn = new Double ( dForceMainDirectionIn.doubleValue() + this.rotation );
				}
				
				LinkedList lstNewPoints = orthoLine.calcOrthographicalLine( getCoordinates(), 0.1, 0.1, (10.0*Math.PI/180.0), 0.0, 0, dForceMainDirectionIn, dMainDirectionOut );
				
				if  ( lstNewPoints != null )
				{
					if (dMainDirectionOut[0] != null)
					{
						dMainDirectionOut[0] = new Double( dMainDirectionOut[0].doubleValue() - this.rotation );
					}
					
					int i=0;
					Iterator iterLst = lstNewPoints.iterator();
					Coordinate[] arrCoord = new Coordinate [ lstNewPoints.size() ];
					while ( iterLst.hasNext() )
					{
						arrCoord[i] = (Coordinate) iterLst.next();
						i++;
					}
			
					Polygon poly = _factory.createPolygon( _factory.createLinearRing(arrCoord), null );
					// An invalid result leaves koord untouched and ends in return false.
					if ( poly.isValid() )
					{
						// The returned line is closed, but koord is kept open.
						lstNewPoints.removeLast();
						i=0;
						iterLst = lstNewPoints.iterator();
						Coordinate coordP;
						while ( iterLst.hasNext() )
						{
							coordP = (Coordinate) iterLst.next();
							// Existing vertices are overwritten in place, extra points appended
							// and surplus vertices trimmed, so koord ends with exactly the
							// returned points minus the closing one.
							if (i<this.koord.size())
							{									
								this.koord.setX( i, coordP.x );
								this.koord.setY( i, coordP.y );
								
							}
							else this.koord.add(coordP);
							i++;
						}
						while (i<this.koord.size())
							this.koord.remove(this.koord.size()-1);
						
						return true;
					}
				}
				else
				{
					// The output direction is cleared only when no line came back; after an
					// exception it keeps whatever OrthographicalLine left there.
					dMainDirectionOut[0] = null;
				}
			}
			catch (Exception ex)
			{
				System.out.println("OrthographicalLine.calcOrthographicalLine() failed.");
				ex.printStackTrace();
			}
			
			dMainDirectionOut=null;
			return false;
		}
		
		/**
		 * Wraps each Polygon of the list in a GNmove, in the same order, with its position in the
		 * list as obj_id. Every element must be a Polygon.
		 */
		public static LinkedList gn_area2area_move( LinkedList lstPolygon )
		{
			LinkedList lstMove = new LinkedList ();
			
			Iterator iter = lstPolygon.iterator();
			while (iter.hasNext() )
			{
				GNmove moveNew = new GNmove( (Polygon) iter.next() );
				// obj_id equals the list size before adding, the 0-based position; gn_amv_partner
				// relies on it to tell entries apart.
				moveNew.obj_id = lstMove.size();
				
				lstMove.addLast(moveNew);
			}
			return lstMove;
		}
		
		/**
		 * For each GNmove in lstMove, collects into obj.pa every other entry of lstMove, and into
		 * obj.pl every entry of lstArea, that has an edge within dist2nachbar of obj's sp point.
		 * Edges of lstMove entries are shifted by their x_move and y_move; those of lstArea are
		 * used as stored. dMaxDist is unboxed and must not be null.
		 */
		public static void gn_amv_partner(LinkedList lstMove, Double dMaxDist, LinkedList lstArea)
		{
			Coordinate p = new Coordinate();
			Coordinate l1 = new Coordinate();
			Coordinate l2 = new Coordinate();
			Coordinate coordDummy = null;
			double dist2nachbar,abstand=0;
			
		  	Iterator iter = lstMove.iterator();
		  	while ( iter.hasNext() )
		  	{
		  		GNmove obj = (GNmove) iter.next();
		    	p.x=obj.sp_x; 
		    	p.y=obj.sp_y;
		    	
		    	// The search radius is capped at three times dist_sp_pol. Example with dist_sp_pol
		    	// 4: dMaxDist 20 gives 12, while dMaxDist 5 gives 4 + 10 = 14.
		    	if (dMaxDist>3*obj.dist_sp_pol) dist2nachbar=3*obj.dist_sp_pol;
		    	else 								 dist2nachbar=obj.dist_sp_pol+2*dMaxDist;
		    	
		    	Iterator iter2;
		    	GNmove area_move1;
		    	for ( int partner=0 ; partner<2 ; partner++)
		    	{
		    		if (partner==0) 	iter2 = lstMove.iterator();
		    		else					iter2 = lstArea.iterator();
		    		
		    		while ( iter2.hasNext() )
		    		{
		    			area_move1 = (GNmove) iter2.next();
		    			
		      			int ident=1;
		      			
		      			// Entries of lstMove are compared by obj_id, so any entry sharing obj's id
		      			// is skipped; entries of lstArea are always tested.
		      			if (partner==0)
		      			{
		      				if (area_move1.obj_id!=obj.obj_id) ident=0;
		      			}
		      			else ident=0;
		      			
		      			if (ident==0)
		      			{
		    			
		      				int treffer=0;
		      				
		      				if (partner==0)
		      				{
		      					int z2 = area_move1.tab.size();
		      					for (int k=1; k<z2; k++)
		      					{
		      						l1.x = ((GNkoord) area_move1.tab.get(k-1)).getX();
		      						l1.x+= area_move1.x_move;
		      						l1.y = ((GNkoord) area_move1.tab.get(k-1)).getY(); 
		      						l1.y+= area_move1.y_move;
		      						l2.x = ((GNkoord) area_move1.tab.get(k)).getX();
		      						l2.x+= area_move1.x_move;
		      						l2.y = ((GNkoord) area_move1.tab.get(k)).getY();
		      						l2.y+= area_move1.y_move;
		      						
		      						boolean bInnerhalb = true;
		      						
		      						// A cheap box test comes first: the edge's bounding box, grown
		      						// by dist2nachbar on each side, must contain the point before
		      						// GMpoint_distToLine is called.
		      						if (l1.x<l2.x)
		      						{
		      							if ( (l1.x-dist2nachbar>p.x) || (l2.x+dist2nachbar<p.x) )
		      								bInnerhalb = false;
		      						}
		      						else
		      						{
		      							if ( (l2.x-dist2nachbar>p.x) || (l1.x+dist2nachbar<p.x) )
		      								bInnerhalb = false;
		      						}
		      						
		      						if (bInnerhalb)
		      						{
		      							if (l1.y<l2.y)
		      							{
		      								if ((l1.y-dist2nachbar>p.y)||(l2.y+dist2nachbar<p.y)) bInnerhalb = false;
		      							}
		      							else
		      							{
		      								if ((l2.y-dist2nachbar>p.y)||(l1.y+dist2nachbar<p.y)) bInnerhalb = false;
		      							}
		      						}
		      						
		      						if (bInnerhalb) abstand=GManalyse2D.GMpoint_distToLine( p , l1, l2 , coordDummy );
		      						if (bInnerhalb && abstand <= dist2nachbar)
		      						{
		      							treffer=1;
		      							// Setting k to z2 ends the edge loop at the first hit; one
		      							// edge in range is enough to record the partner.
		      							k=z2;
		      						}
		      					}
		      				}
		      				else
		      				{
		      					int z2 = area_move1.tab.size();
		      					for (int k=1; k<z2; k++)
		      					{
		      						l1.x = ((GNkoord) area_move1.tab.get(k-1)).getX();
		      						l1.y = ((GNkoord) area_move1.tab.get(k-1)).getY(); 
		      						l2.x = ((GNkoord) area_move1.tab.get(k)).getX();
		      						l2.y = ((GNkoord) area_move1.tab.get(k)).getY();
		      						
		      						boolean bInnerhalb = true;
		      						
		      						if (l1.x<l2.x)
		      						{
		      							if ((l1.x-dist2nachbar>p.x)||(l2.x+dist2nachbar<p.x)) bInnerhalb = false;
		      						}
		      						else
		      						{
		      							if ( (l2.x-dist2nachbar>p.x) || (l1.x+dist2nachbar<p.x) )
		      								bInnerhalb = false;
		      						}
		      						
		      						if (bInnerhalb)
		      						{
		      							if (l1.y < l2.y)
		      							{
		      								if ((l1.y-dist2nachbar>p.y)||(l2.y+dist2nachbar<p.y)) bInnerhalb = false;
		      							}
		      							else
		      							{
		      								if ((l2.y-dist2nachbar>p.y)||(l1.y+dist2nachbar<p.y)) bInnerhalb = false;
		      							}
		      						}
		      						
		      						if (bInnerhalb) abstand=GManalyse2D.GMpoint_distToLine( p , l1, l2 , coordDummy );
		      						if (bInnerhalb && abstand <= dist2nachbar)
		      						{
		      							treffer=1;
		      							k=z2;
		      						}
		      					}
		      				}
		      				// The partner goes into pa when found in lstMove and into pl when
		      				// found in lstArea.
		      				if (treffer==1)
		      				{
		      					if (partner==0)	obj.pa.add(area_move1);
		      					else obj.pl.add(area_move1);
		      				}
		      			}
		    		}
		    	}
		  	}
		}
}
