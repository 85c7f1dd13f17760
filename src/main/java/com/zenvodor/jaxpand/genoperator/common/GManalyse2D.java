package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.geom.Point2D;

/**
 * 
 * Analyse two-dimensional area objects.
 * In this class
 * 1) distance between two points
 * 2) Whether point coordinates are in Bounding box or not
 * 3) distance to straight line
 * 4) Coordinates to maintain computational accuracy
 * 5) Geometric calculation
 * @stereotype Utility
 */
public class GManalyse2D {

	/**
	 * determines the smallest distance point to a line in 2D.
	 * if ray==0 the distance is calculated to the segment.
	 * Cation: do not be identify which is the more closer point p or q.
	 * @param zx
	 *            coordinate x of the point z
	 * @param zy
	 *            coordinate y of the point z
	 * @param px
	 *            coordinate x of the point p1 of the segment pq
	 * @param py
	 *            coordinate y of the point p1 of the segment pq
	 * @param qx
	 *            coordinate x of the point p2 of the segment pq
	 * @param qy
	 *            coordinate y of the point p2 of the segment pq
	 * @param dist_to_ray
	 *            type of distance
	 * @return distance to segement or ray
	 */
	public static double GMdist_to_segment(double zx, double zy, double px, double py,
			double qx, double qy, int dist_to_ray) {
		// Shares its steps with the Coordinate overload below; keep both in step when changing
		// either.
		double seglen, dist, dist_p, dist_q;
		Coordinate z1 = new Coordinate();
		seglen = Point2D.distance(px, py, qx, qy);
		// Perpendicular distance to the infinite line through p and q: the cross product is twice
		// the triangle area, divided by the base. Example: z=(0,1), p=(0,0), q=(2,0) gives |2*1 -
		// 0*0| / 2 = 1.
		dist = Math
				.abs((qx - px) * (zy - py) - (qy - py) * (zx - px)) / seglen;
		// Any value other than 0 keeps the distance to the infinite line.
		if (dist_to_ray == 0) {
			// Clamping is off here, so z1 may lie beyond p or q. A foot outside the segment is
			// farther than seglen from one endpoint, and then the smaller endpoint distance is
			// used.
			GMproject_point_on_segment(zx, zy, px, py, qx, qy, z1, 0);
			dist_p = Point2D.distance(z1.x, z1.y, px, py);
			dist_q = Point2D.distance(z1.x, z1.y, qx, qy);
			if (dist_p > seglen || dist_q > seglen) {
				dist_p = Point2D.distance(zx, zy, px, py);
				dist_q = Point2D.distance(zx, zy, qx, qy);
				dist = Math.min(dist_p, dist_q);
			}
		}
		return dist;
	}

	/**
	 * determines the smallest distance point to a line in 2D.
	 * if ray==0 the distance is calculated to the segment.
	 * Cation: do not be identify which is the more closer point p or q.
	 * @param z
	 *            coordinate of the point z
	 * @param p
	 *            p1 coordinate of the segment pq
	 * @param q
	 *            p2 coordinate of the segment pq
	 * @param dist_to_ray
	 *            type of distance
	 * @return distance to segement or ray
	 */
	public static double GMdist_to_segment(Coordinate z, Coordinate p, Coordinate q,
			int dist_to_ray) {
		double zx = z.x;
		double zy = z.y;
		double px = p.x;
		double py = p.y;
		double qx = q.x;
		double qy = q.y;
		
		double seglen, dist, dist_p, dist_q;
		Coordinate z1 = new Coordinate();
		seglen = Point2D.distance(px, py, qx, qy);
		dist = Math
				.abs((qx - px) * (zy - py) - (qy - py) * (zx - px)) / seglen;
		if (dist_to_ray == 0) {
			GMproject_point_on_segment(zx, zy, px, py, qx, qy, z1, 0);
			dist_p = Point2D.distance(z1.x, z1.y, px, py);
			dist_q = Point2D.distance(z1.x, z1.y, qx, qy);
			if (dist_p > seglen || dist_q > seglen) {
				dist_p = Point2D.distance(zx, zy, px, py);
				dist_q = Point2D.distance(zx, zy, qx, qy);
				dist = Math.min(dist_p, dist_q);
			}
		}
		return dist;
	}

	/**
	 * determines the smallest distance point between straight
	 * line segment pp and qq in 2D From half section.
	 * 
	 * @param sx
	 *            coordinate x of the point s
	 * @param sy
	 *            coordinate y of the point s
	 * @param px
	 *            coordinate x of the point p1 of the segement pq
	 * @param py
	 *            coordinate y of the point p1 of the segement pq
	 * @param qx
	 *            coordinate x of the point p2 of the segement pq
	 * @param qy
	 *            coordinate y of the point p2 of the segement pq
	 * @param t
	 *            point touching on the segment ray
	 * @param must_be_inside
	 *            if parameter !=0 the dot should lie inside the Section otherwise the
	 *            dot will be set at the corner.
	 */
	public static void GMproject_point_on_segment(double sx, double sy,
			double px, double py, double qx, double qy, Coordinate t,
			int must_be_inside) {
		double dx, dy, d, d1, d2;
		dx = qx - px;
		dy = qy - py;
		// Horizontal segment: the foot keeps the point's x and the segment's y.
		if (dy == 0) {
			t.y = py;
			t.x = sx;
		} else {
			// Vertical segment: the foot keeps the segment's x and the point's y.
			if (dx == 0) {
				t.x = px;
				t.y = sy;
			} else {
				// General case: solves the line equation together with (t - s)·(q - p) = 0.
				// Example: p=(0,0), q=(2,2), s=(2,0) gives t.y = 8/8 = 1, then t.x = 1.
				t.y = (sx * dx * dy + sy * dy * dy + py * qx * dx - px * qy
						* dx)
						/ (dx * dx + dy * dy);
				// Divides by the larger of |dx| and |dy| so the divisor is never the smaller
				// component; both forms give the same point in exact arithmetic.
				if (Math.abs(dx) > Math.abs(dy)) {
					t.x = (sx * dx + sy * dy - t.y * dy) / dx;
				} else {
					t.x = (px * qy - py * qx + t.y * dx) / dy;
				}
			}
		}
		// A foot farther than the segment length from either end lies outside, and is moved to the
		// nearer endpoint (q when d1 > d2).
		if (must_be_inside != 0) {
			d = Point2D.distance(px, py, qx, qy);
			d1 = Point2D.distance(t.x, t.y, px, py);
			d2 = Point2D.distance(t.x, t.y, qx, qy);
			if (d1 > d || d2 > d) {
				if (d1 > d2) {
					t.x = qx;
					t.y = qy;
				} else {
					t.x = px;
					t.y = py;
				}
			}
		}
	}

	/**
	 * determin line
	 * 
	 * @param p1
	 *            First point of the section
	 * @param p2
	 *            Second point of the section
	 * @param divisor
	 *            division factor
	 * @param position
	 *            Straight line with division factor
	 */
	public static void GMcalc_pointOnLine(Coordinate p1, Coordinate p2,
			double divisor, Coordinate position) {
		// Linear interpolation: 0 gives p1, 1 gives p2, other values extrapolate. Example:
		// p1=(0,0), p2=(10,4), divisor 0.25 gives (2.5,1).
		position.x = p1.x + (p2.x - p1.x) * divisor;
		position.y = p1.y + (p2.y - p1.y) * divisor;
	}

	/**
	 * calculates the area size of polygon (only simple form possible) The
	 * calculation is based on the polygon sum formula.
	 * 
	 * @param coords
	 *            coordinates of polygon (Start- and end loop
	 *            coordinate may not be identical)
	 * @param nbr
	 *            Number of points of polygon
	 * @return Polygon area: results are positive values for right-handed
	 *         polygons or negative values for left-hand polygons negative
	 *         values
	 */
	public static double GMarea_size(double[] coords, int nbr) {
		// coords holds x,y pairs, so it needs at least 2*nbr entries, and nbr must be at least 1.
		int i, x_ind, y1_ind, y2_ind;
		double size;
		// A repeated closing point is dropped so the modulo below wraps from the last real vertex
		// back to the first.
		if (coords[0] == coords[2 * nbr - 2]
				&& coords[1] == coords[2 * nbr - 1])
			nbr--; /* start and end point are identical */
		size = 0;
		// Shoelace sum of x_i*(y_{i+1} - y_{i-1}). The unit square (0,0),(1,0),(1,1),(0,1) sums to
		// 2, giving +1; counter-clockwise order in a y-up system is positive.
		for (i = 0; i < nbr; i++) {
			x_ind = i;
			y1_ind = (i + 1) % nbr;
			// Adding nbr before % keeps the index non-negative for i=0, because Java's % of a
			// negative number is negative.
			y2_ind = (i + nbr - 1) % nbr; /* modulo */
			size += coords[2 * x_ind] * (coords[2 * y1_ind + 1] - coords[2
					* y2_ind + 1]);
		}
		size *= 0.5;
		return (size);
	}

	/**
	 * configure the points pnew and qnew with distance dist from the line from p
	 * to q.The distance may be positive or negative (to the right or left of the
	 * line)
	 * 
	 * @param p
	 *            origin of coordinate
	 * @param q
	 *            destination of coordinate
	 * @param dist
	 *            distance
	 * @param p_back
	 *            coordinate of new olssegment straight line p_new
	 * @param q_back
	 *            coordinate of new olssegment straight line q_new
	 * @return 1: ok 0. error: p.x = q.x else p.y = q.y
	 */
	public static int GM_MoveSegment(Coordinate p, Coordinate q, double dist,
			Coordinate p_back, Coordinate q_back) {
		double dx = 0, dy = 0, ds = 0, factor = 0;
		double pnewx = 0, pnewy = 0, qnewx = 0, qnewy = 0;
		int success = 1;
		dx = q.x - p.x;
		dy = q.y - p.y;
		// ds keeps its sign for horizontal and vertical segments, so those cases need the explicit
		// branches below; the general formula would flip the offset for a leftward or downward
		// segment.
		ds = dy == 0 ? dx : (dx == 0 ? dy : Math.sqrt(dx * dx + dy * dy));
		// p equal to q: returns 0, and both outputs become (0,0).
		if (ds == 0.0) {
			success = 0;
		} else {
			factor = dist / ds;
		}
		if (success > 0 && ds == dx) {
			pnewx = p.x;
			pnewy = p.x < q.x ? (p.y + dist) : (p.y - dist);
			qnewx = q.x;
			qnewy = p.x < q.x ? (q.y + dist) : (q.y - dist);
		} else if (success > 0 && ds == dy) {
			pnewx = p.y < q.y ? (p.x - dist) : (p.x + dist);
			pnewy = p.y;
			qnewx = p.y < q.y ? (q.x - dist) : (q.x + dist);
			qnewy = q.y;
		} else if (success > 0) {
			// Offset along the normal (-dy, dx) scaled to length dist: a positive dist moves left
			// of p->q in a y-up system, as in the axis branches. Example: p=(0,0), q=(3,4), dist 5
			// gives (-4,3) and (-1,7).
			pnewx = p.x - dy * factor;
			pnewy = p.y + dx * factor;
			qnewx = q.x - dy * factor;
			qnewy = q.y + dx * factor;
		}
		// The outputs are written on every path, including failure.
		p_back.x = pnewx;
		p_back.y = pnewy;
		q_back.x = qnewx;
		q_back.y = qnewy;
		return success;
	}

	/**
	 * determines the smallest distance point p to the line with point l1 and l2.
	 * 
	 * @param p
	 *            coordinates of point
	 * @param l1
	 *            coordinate of point one of the line
	 * @param l2
	 *            coordinate of point two of the line
	 * @param touchP
	 *            the touch point on ray
	 * @return smallest distance point p to line
	 */
	public static double GMpoint_distToLine(Coordinate p, Coordinate l1,
			Coordinate l2, Coordinate touchP) {
		Coordinate z1 = new Coordinate(0.0, 0.0);
		double seglen = Point2D.distance(l1.x, l1.y, l2.x, l2.y);
		double a = Point2D.distance(l1.x, l1.y, p.x, p.y);
		double b = Point2D.distance(l2.x, l2.y, p.x, p.y);
		double dist_p = 0.0;
		double dist_q = 0.0;
		double dist = 0.0;
		// A segment shorter than 0.021 is treated as the point l1.
		if (seglen <= 0.021) {
			// touchP is optional; null skips every write to it.
			if (touchP != null) {
				touchP.x = l1.x;
				touchP.y = l1.y;
			}
			return a;
		} else if (a < 0.021
				|| b < 0.021) {
			if (touchP != null) {
				touchP.x = p.x;
				touchP.y = p.y;
			}
			return 0.0;
		} else {
			// The foot is unclamped; it lies outside when it is farther than seglen from either
			// end, and then the nearer endpoint wins (l2 on a tie).
			GMproject_point_on_segment(p.x, p.y, l1.x, l1.y, l2.x, l2.y, z1, 0);
			dist_p = Point2D.distance(z1.x, z1.y, l1.x, l1.y);
			dist_q = Point2D.distance(z1.x, z1.y, l2.x, l2.y);
			if (dist_p > seglen || dist_q > seglen) {
				dist_p = Point2D.distance(p.x, p.y, l1.x, l1.y);
				dist_q = Point2D.distance(p.x, p.y, l2.x, l2.y);
				if (dist_p < dist_q) {
					dist = dist_p;
					if (touchP != null) {
						touchP.x = l1.x;
						touchP.y = l1.y;
					}
				} else {
					dist = dist_q;
					if (touchP != null) {
						touchP.x = l2.x;
						touchP.y = l2.y;
					}
				}
			} else {
				dist = Point2D.distance(p.x, p.y, z1.x, z1.y);
				if (touchP != null) {
					touchP.x = z1.x;
					touchP.y = z1.y;
				}
			}
			return dist;
		}
	}

	/**
	 * if there is a gm_line_croos point between line1 and line2.
	 * if gm_line_croos=1 means have here are another, if point is in the broad bbox of
	 * the line, the next point is one If the cross point lies on the line, gm_line_croos_x
	 * = 1 is. If the cross point is not on the straight line, gm_line_croos_x =0 is.
	 * If the cross point is not near the first point of the straight line, gm_line_croos_ax
	 * = 0 is.
	 * 
	 * @param line1a
	 *            coordinates of first point of first straight line
	 * @param line1b
	 *            coordinates of second straight line the first point
	 * @param line2a
	 *            coordinates of first point of second straight line
	 * @param line2b
	 *            coordinates of second straight line the second point
	 * @param p
	 *            coordinates of the cross point
	 * @param gm_line_croos
	 *            parameter for cross point
	 * @param gm_line_croos_1
	 *            parameter for cross point on the line1
	 * @param gm_line_croos_2
	 *            parameter for cross point on the line2
	 * @param gm_line_croos_1a
	 *            parameter for cross point near first point of line1
	 * @param gm_line_croos_2a
	 *            parameter for cross point near first point of line2 
	 */
	public static void GMline_crossPointLine(Coordinate line1a,
			Coordinate line1b, Coordinate line2a, Coordinate line2b,
			Coordinate p, RefInteger gm_line_croos, RefInteger gm_line_croos_1,
			RefInteger gm_line_croos_2, RefInteger gm_line_croos_1a,
			RefInteger gm_line_croos_2a) {

		// p is reset first, so it reads (0,0) when the lines are parallel.
		p.x = 0.0;
		p.y = 0.0;

		// Flags are only ever set to 1, never cleared, so callers must pass them as 0. Parallel
		// lines return here with all flags untouched.
		if (GM_LineIntersectLine(line1a, line1b, line2a, line2b, p) == 0)
			return;

		gm_line_croos.set(1);

		// p lies on both infinite lines (up to the 0.021 snapping), so lying in a segment's
		// bounding box means lying on that segment.
		if (GMpoint_inBB(p, line1a, line1b) > 0) {
			gm_line_croos_1.set(1);
		}
		if (GMpoint_inBB(p, line2a, line2b) > 0) {
			gm_line_croos_2.set(1);
		}

		// Strict <: a cross point equidistant from both ends leaves the flag unset.
		if (Point2D.distance(line1a.x, line1a.y, p.x, p.y) < Point2D.distance(
				line1b.x, line1b.y, p.x, p.y)) {
			gm_line_croos_1a.set(1);
		}
        if (Point2D.distance(line2a.x, line2a.y, p.x, p.y) < Point2D.distance(
				line2b.x, line2b.y, p.x, p.y)) {
			gm_line_croos_2a.set(1);
		}
	}

	/**
	 * determines the intersection of two straight lines (1a, 1b), (2a, 2b) in 2D
	 * 
	 * @param l1a
	 *            first point of straight line 1
	 * @param l1b
	 *            second point of straight line 1
	 * @param l2a
	 *            first point of straight line 2
	 * @param l2b
	 *            second point of straight line 2
	 * @param p
	 *            intersection of straight line
	 * @return 1: lines intersect 0: no intersection
	 */
	public static int GM_LineIntersectLine(Coordinate l1a, Coordinate l1b,
			Coordinate l2a, Coordinate l2b, Coordinate p) {
		double a1, a2, b1, b2, c1, c2, h, t;
		a1 = l1b.x - l1a.x;
		a2 = l1b.y - l1a.y;
		b1 = l2b.x - l2a.x;
		b2 = l2b.y - l2a.y;
		// Cross product of the directions. The 0.021 limit is absolute, so it also rejects short
		// non-parallel lines: two perpendicular segments of length 0.1 give h = 0.01.
		h = a1 * b2 - a2 * b1;
		/* Paralleligkeit von zwei Linien */
		if (Math.abs(h) < 0.021)
			return 0;
		// An endpoint shared within 0.021 on each axis is returned as the line-1 endpoint without
		// solving.
		if (Math.abs(l1a.x - l2a.x) < 0.021
				&& Math.abs(l1a.y - l2a.y) < 0.021) {
			p.x = l1a.x;
			p.y = l1a.y;
		} else if (Math.abs(l1a.x - l2b.x) < 0.021 && Math.abs(l1a.y - l2b.y) < 0.021) {
			p.x = l1a.x;
			p.y = l1a.y;
		} else if (Math.abs(l1b.x - l2a.x) < 0.021 && Math.abs(l1b.y - l2a.y) < 0.021) {
			p.x = l1b.x;
			p.y = l1b.y;
		} else if (Math.abs(l1b.x - l2b.x) < 0.021 && Math.abs(l1b.y - l2b.y) < 0.021) {
			p.x = l1b.x;
			p.y = l1b.y;
		} else {
			// t is the parameter along line 1 (0 at l1a, 1 at l1b), from l1a + t*a = l2a + s*b.
			// The result is for the infinite lines, so 1 is returned even when p lies outside both
			// segments.
			c1 = l1a.x - l2a.x;
			c2 = l1a.y - l2a.y;
			t = (b1 * c2 - b2 * c1) / h;
			p.x = l1a.x + t * a1;
			p.y = l1a.y + t * a2;
			// Snaps to an endpoint within 0.021, checked in the order l1a, l1b, l2a, l2b.
			if (Point2D.distance(p.x, p.y, l1a.x, l1a.y) < 0.021) {
				p.x = l1a.x;
				p.y = l1a.y;
			} else if (Point2D.distance(p.x, p.y, l1b.x, l1b.y) < 0.021) {
				p.x = l1b.x;
				p.y = l1b.y;
			} else if (Point2D.distance(p.x, p.y, l2a.x, l2a.y) < 0.021) {
				p.x = l2a.x;
				p.y = l2a.y;
			} else if (Point2D.distance(p.x, p.y, l2b.x, l2b.y) < 0.021) {
				p.x = l2b.x;
				p.y = l2b.y;
			}
		}
		return 1;
	}

	/**
	 * if the point is in the bounding box formed by bb1 and bb2, return 1,
	 * otherwise return 0.
	 * 
	 * @param p
	 *            point coordinates
	 * @param bb1
	 *            Describes the element bounding box smallest corner coordinates
	 * @param bb2
	 *            Describes the largest corner coordinate of the ship-shaped body
	 * @return 1: indicates that x, y -coordinates of one-point ranges of BB1, BB2.
	 */
	public static int GMpoint_inBB(Coordinate p, Coordinate bb1, Coordinate bb2) {
		// Works on copies because GMconv_BB_ll_ur swaps in place; the bounds are inclusive.
		Coordinate bb1_tmp = new Coordinate(bb1.x, bb1.y);
		Coordinate bb2_tmp = new Coordinate(bb2.x, bb2.y);
		GMconv_BB_ll_ur(bb1_tmp, bb2_tmp);
		if (p.x >= bb1_tmp.x && p.x <= bb2_tmp.x && p.y >= bb1_tmp.y && p.y <= bb2_tmp.y)
			return 1;
		else
			return 0;
	}

	/**
	 * If necessary BB convert such that the coordinates with X, Y in increasing order
	 * And the lower left corner is at <0, 0> is found
	 * 
	 * @param bb1
	 *            Coordinate of the first point of BB bb1 with p1 (. x, p1. Y) are described
	 * @param bb2
	 *            Coordinates of the second point of BB bb2 with p2 (p2. x, p2. Y) are described
	 */
	public static int GMconv_BB_ll_ur(Coordinate bb1, Coordinate bb2) {
		// Swaps in place so bb1 becomes the lower-left and bb2 the upper-right corner; returns 1
		// if anything was swapped, else 0.
		int cnv = 0;
		double tmp;
		if (bb1.x > bb2.x) {
			tmp = bb1.x;
			bb1.x = bb2.x;
			bb2.x = tmp;
			cnv = 1;
		}
		if (bb1.y > bb2.y) {
			tmp = bb1.y;
			bb1.y = bb2.y;
			bb2.y = tmp;
			cnv = 1;
		}
		return cnv;
	}
	
	/**
	 * check if two line intersect each other
	 * @param coord1a the first coord for line one
	 * @param coord1b the second coord for line one
	 * @param coord2a the first coord for line two
	 * @param coord2b the second coord for line two
	 * @return true if two line intersect each other else false
	 */
	public static boolean GMline_crossLine(Coordinate coord1a, Coordinate coord1b, Coordinate coord2a, Coordinate coord2b) {
		// The segments cross when each has its ends on opposite sides of the other. A point on the
		// line counts as side 1, so collinear segments always return false.
		if(GMpoint_distToLineSign(coord1a, coord2a, coord2b) == GMpoint_distToLineSign(coord1b, coord2a, coord2b))
			return false;
		
		if(GMpoint_distToLineSign(coord2a, coord1a, coord1b) == GMpoint_distToLineSign(coord2b, coord1a, coord1b))
			return false;
		
		return true;
	}
	
	/**
	 * the sign by the position of the point p relative to the straight line, the value on a
	 * Straight line is -1, of the line the value is+1
	 * 
	 * @param p
	 *              Coordinate of the point
	 * @param l1
	 *              One point of the Section
	 * @param l2
	 *              Another point of Cross Section
	 * @return 1 is from the line, also over the line see -1
	 */
	public static int GMpoint_distToLineSign(Coordinate p, Coordinate l1,
			Coordinate l2) {

		// Sign of the cross product: -1 right of l1->l2 in a y-up system, 1 left of it or exactly
		// on the line. Example: l1=(0,0), l2=(1,0), p=(0,-1) gives -1.
		return ((l2.x - l1.x) * (p.y - l1.y) - (l2.y - l1.y) * (p.x - l1.x)) < 0.0 ? -1 : 1;
	}

}
