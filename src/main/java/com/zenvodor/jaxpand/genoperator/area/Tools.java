/*
 * Static planar geometry helpers built on JTS, chiefly for finding a coordinate on the angle
 * bisector at a skeleton vertex, between its incoming and outgoing edges. calculateBisector hands
 * the vertex to calculateBisectorNew. That method reads the neighbouring edges and flags from the
 * vertex, picks a construction, and combines shiftVector, shiftPointOnBisector, reflectPoint,
 * isCoordBetweenParallelLineSegments and isBisectorOrientationOk into one point. Side tests
 * throughout use orientationIndex, where 1 means a counterclockwise (left) turn and -1 a clockwise
 * one. The other methods stand alone: filtering segments by polygon vertices, measuring angles,
 * splitting a line string into segments and embedding polygon coordinates in fixed XML text. The
 * class has no fields, so calls share no state.
 */
package com.zenvodor.jaxpand.genoperator.area;

import com.vividsolutions.jts.algorithm.RobustCGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tools {

	/**
	 * Returns a  coordinate that is shifted in relation to point q. The shift is a distance of delta_v on the
	 * bisector of the angle p, q, u.
	 * 
	 * 
	 * @param p
	 *            A coordinate of the angle p, q and u
	 * @param q
	 *            The middlepoint of the angle
	 * @param u
	 *            A coordinate of the angle p, q and u
	 * @param delta_v
	 *            The distance which is used for the calculation
	 * @return New coordinate which is shifted in relation to point q. The shift is on the bisector of the angle p, q,
	 *         u.
	 */
	public static Coordinate shiftPointOnBisector(Coordinate p, Coordinate q, Coordinate u, double delta_v) {
		// Works by moving q to the origin, rotating so p lies on the positive x axis, measuring
		// the counterclockwise angle from p to u, placing a point on half that angle, then undoing
		// the rotation and translation. The result bisects the counterclockwise sweep from p to u
		// around q, so swapping p and u gives the complementary angle's bisector. Example:
		// p=(1,0), q=(0,0), u=(0,1), delta_v=1 gives (1,1); with p and u swapped it gives (-1,-1).
		double p_x = p.x;
		double p_y = p.y;
		double q_x = q.x;
		double q_y = q.y;
		double u_x = u.x;
		double u_y = u.y;
		// This literal rounds to the same double as Math.PI; it is used in the half-angle
		// arithmetic below.
		double PI = 3.1415926535897932;

		double alpha = 0;
		double cos_alpha = 0;
		double sin_alpha = 0;
		double beta = 0;
		double cos_beta = 0;
		double beta2 = 0;
		double cos_beta2 = 0;
		double sin_beta2 = 0;
		double xg_t = 0;
		double yg_t = 0;
		double xg_td = 0;
		double yg_td = 0;
		double xg_tdd = 0;
		double yg_tdd = 0;
		double p_x_t = 0;
		double p_y_t = 0;
		double u_x_t = 0;
		double u_y_t = 0;
		double q_x_t = 0;
		double q_y_t = 0;
		double p_x_td = 0;
		double p_y_td = 0;
		double u_x_td = 0;
		double u_y_td = 0;

		// Becomes +1 or -1 below and signs the rotation angle alpha, which acos alone only yields
		// in 0..π.
		double ds_alpha = 0;
		// Distance from q to the result along the bisector, chosen so that the result lies delta_v
		// away from both arms' lines.
		double abstand = 0;

		// Check for Spike (identical coordinate)
		if (p_x == u_x && p_y == u_y) {
			// Equal outer points leave no angle to bisect, so a new coordinate at q itself is
			// returned, unshifted.
			return (new Coordinate(q_x, q_y));
		}

		// Translation of origin of coordinate system to center of intersection point

		p_x_t = p_x - q_x;
		p_y_t = p_y - q_y;
		q_x_t = 0.0;
		q_y_t = 0.0;
		u_x_t = u_x - q_x;
		u_y_t = u_y - q_y;

		// A dot product with the unit x vector, divided by |p| below, gives the cosine of p's
		// direction angle.
		cos_alpha = (p_x_t * 1.0 + p_y_t * 0.0); // Skalaproduct
		cos_alpha = cos_alpha / Math.sqrt(p_x_t * p_x_t + p_y_t * p_y_t);

		alpha = Math.acos(cos_alpha);
		sin_alpha = Math.sin(alpha);

		// Determine the rotation direction of alpha

		if (p_x_t > 0 && p_y_t >= 0) {
			// p above the x axis or on its positive half: its direction angle is +alpha.
			ds_alpha = 1.0;
		} else if (p_x_t <= 0 && p_y_t > 0) {
			ds_alpha = 1.0;
		} else if (p_x_t < 0 && p_y_t <= 0) {
			// p below the x axis or on its negative half: the angle is -alpha, so the rotations
			// below turn the other way.
			ds_alpha = -1.0;
		} else if (p_x_t >= 0 && p_y_t < 0) {
			ds_alpha = -1.0;
		}

		// Rotation of left sided coordinate system by angle alpha

		u_x_td = (u_x_t - q_x_t) * cos_alpha + ds_alpha * (u_y_t - q_y_t) * sin_alpha;
		// Together with the line above, this rotates by -ds_alpha·alpha, which puts p_td on the
		// positive x axis while u_td keeps its angle relative to p. Subtracting q_x_t and q_y_t,
		// both zero, changes nothing.
		u_y_td = (u_y_t - q_y_t) * cos_alpha - ds_alpha * (u_x_t - q_x_t) * sin_alpha;
		p_x_td = (p_x_t - q_x_t) * cos_alpha + ds_alpha * (p_y_t - q_y_t) * sin_alpha;
		p_y_td = (p_y_t - q_y_t) * cos_alpha - ds_alpha * (p_x_t - q_x_t) * sin_alpha;

		// Calculate beta

		cos_beta = (p_x_td * u_x_td + p_y_td * u_y_td);
		// A normalized dot product, so beta falls in 0..π whichever side u lies on; the sign of
		// u_y_td settles the side afterwards.
		cos_beta = cos_beta / Math.sqrt(p_x_td * p_x_td + p_y_td * p_y_td);
		cos_beta = cos_beta / Math.sqrt(u_x_td * u_x_td + u_y_td * u_y_td);

		// Correct inprecise value of acos-argument

		if (Math.abs(cos_beta) > 1) {
			// Rounding can push the quotient just past ±1, where Math.acos would give NaN, so the
			// angle is snapped to 0 or π instead.
			if (cos_beta > 0.0) {
				beta = 0.0;
			} else {
				beta = PI;
			}
			final double eps = 0.0001;
			// Only an overshoot larger than 0.0001 is reported on standard output; either way the
			// computation goes on with the snapped angle.
			if (Math.abs(cos_beta) - 1 > eps) {
				System.out.println("\n" + "Bedenklich da Arccos-Argument : " + cos_beta);
			}
		} else {
			beta = Math.acos(cos_beta);
		}

		// u on or above the axis lies counterclockwise within beta of p. Half of beta is the
		// bisector direction, and delta_v / cos(π/2 - beta2), which is delta_v / sin(beta2), puts
		// the point delta_v from each arm. Example: beta=π/2 gives beta2=π/4 and
		// abstand=delta_v·√2; beta=π gives beta2=π/2 and abstand=delta_v.
		if (u_y_td >= 0) {
			beta2 = beta / 2;
			abstand = delta_v / Math.cos(PI / 2 - beta2);
		} else {
			// u below the axis means the counterclockwise sweep from p to u is the reflex angle 2π
			// - beta. Its half lies between π/2 and π, and the divisor is again sin(beta2).
			// Example: beta=π/2 becomes 3π/2, so beta2=3π/4.
			beta = PI * 2 - beta;
			beta2 = beta / 2;
			abstand = delta_v / Math.cos(beta2 - PI / 2);
		}

		// calculate coordinate in left-sided ccordinatesystem

		cos_beta2 = Math.cos(beta2);
		sin_beta2 = Math.sin(beta2);
		// Starts from a point abstand along the x axis, in p's direction, and rotates it
		// counterclockwise by beta2 onto the bisector.
		xg_tdd = abstand;
		yg_tdd = 0.0;
		xg_td = xg_tdd * cos_beta2 - yg_tdd * sin_beta2;
		yg_td = yg_tdd * cos_beta2 + xg_tdd * sin_beta2;

		// Rotate coordinate back by alpha

		xg_t = xg_td * cos_alpha - ds_alpha * yg_td * sin_alpha;
		// With the line above, this rotates by +ds_alpha·alpha, the inverse of the earlier
		// rotation; the return then adds q back.
		yg_t = yg_td * cos_alpha + ds_alpha * xg_td * sin_alpha;

		// Return coordinate relative to original coordinatesystem
		return (new Coordinate(xg_t + q_x, yg_t + q_y));
	}

	/**
	 * Keeps each segment whose two endpoints both differ, in x or y, from every vertex of the
	 * polygon's exterior ring; holes are not consulted, and input order is preserved. Elements
	 * must be LineSegment instances, or the cast throws ClassCastException. Example: a ring vertex
	 * (0,0) drops (0,0)-(5,5) but keeps (1,1)-(5,5), even if that segment lies along a ring edge.
	 */
	public static ArrayList innerLineSegmentsNotTouchingBorderPoints(Polygon poly, List innerLineSegments) {
		ArrayList res = new ArrayList();
		LineSegment lineSegment;
		for (Iterator it = innerLineSegments.iterator(); it.hasNext();) {
			lineSegment = (LineSegment) it.next();
			// check if lineSegmenrt touches border points
			// test point p0 and p1 with each border point

			boolean touch = false;

			// The loop stops at the first match; the ring's closing coordinate repeats its first,
			// so that vertex may be compared twice.
			for (int i = 0; i < poly.getExteriorRing().getCoordinates().length && !touch; i++) {

				if (lineSegment.p0.equals2D(poly.getExteriorRing().getCoordinates()[i])
						|| lineSegment.p1.equals2D(poly.getExteriorRing().getCoordinates()[i])) {
					touch = true;
				}
			}

			if (!touch) {
				res.add(lineSegment);
			}
		}
		return res;
	}

	/**
	 * Bisects the counterclockwise turn from postCoord to preCoord around middleCoord, at distance
	 * 5050.0 from both edge lines. The point is kept only if it is strictly left of pre→middle and
	 * postCoord is strictly left of bisector→middle. If the two angles it makes with the
	 * neighbours differ by more than 0.01 degrees, an exception is thrown, which the catch below
	 * re-wraps.
	 */
	public static Coordinate calculateBisectorSimpleCase(Coordinate preCoord, Coordinate middleCoord,
			Coordinate postCoord) throws Exception {

		Coordinate calculatedBisector = null;
		try {
			calculatedBisector = Tools.shiftPointOnBisector(postCoord, middleCoord, preCoord, 5050.0);

			// Check for weird effects
			boolean insideAngle1 = (RobustCGAlgorithms.orientationIndex(preCoord, middleCoord, calculatedBisector) >= 1);
			boolean insideAngle2 = (RobustCGAlgorithms.orientationIndex(calculatedBisector, middleCoord, postCoord) >= 1);

			// A side failure prints a message and returns null instead of throwing, so callers
			// must handle null.
			if ((!insideAngle1) || (!insideAngle2)) {
				System.out
						.println("Error in SkeletonVertex.calculateBisector(): bisector on the wrong side - return null");
				return null;
			}

			// Both angles are measured at middleCoord with the law of cosines, in radians, and
			// converted to degrees only for the tolerance test.
			if (Math.toDegrees(Math.abs(Tools.enclosedAngle(preCoord, middleCoord, calculatedBisector)
					- Tools.enclosedAngle(calculatedBisector, middleCoord, postCoord))) > 0.01) {
				throw new Exception("The bisector is not really a bisector. " + "angle1: "
						+ Math.toDegrees(Tools.enclosedAngle(preCoord, middleCoord, calculatedBisector)) + "angle2: "
						+ Math.toDegrees(Tools.enclosedAngle(calculatedBisector, middleCoord, postCoord))
						+ "\n   Coordinates: pre: " + preCoord + "   middleCoord: " + middleCoord + "   post: "
						+ postCoord);

			} else
				return calculatedBisector;
		} catch (Exception ex) {
			// Every exception from the block, including the one thrown just above, leaves with
			// this prefix, and nested calls stack prefixes in the message.
			throw new Exception("construction bisector\n" + ex.getMessage());
		}

	}

	/**
	 * Delegates unchanged to calculateBisectorNew, so callers get its result and exceptions.
	 */
	public static Coordinate calculateBisector(SkeletonVertex skeletonVertex) throws Exception {
		return calculateBisectorNew(skeletonVertex);

	}

	/**
	 * Returns a point on the bisector ray that starts at the vertex's coordinate, not a direction
	 * vector. The bisector is first built with its apex at the pre edge's end, or at an edge point
	 * for parallel edges, and is then moved so that apex lands on middleCoord. The construction
	 * depends on whether the edge lines are parallel and, if not, on the concavity flag and the
	 * intersection point the vertex emerged from. The method may set the vertex's forced-convex
	 * flag.
	 */
	public static Coordinate calculateBisectorNew(SkeletonVertex skeletonVertex) throws Exception {
		LineSegment preEdgeSegment = skeletonVertex.getPreEdge();
		Coordinate preCoord = skeletonVertex.getPreVertex().getCoordinate();
		Coordinate middleCoord = skeletonVertex.getCoordinate();
		boolean isConcaveVertexToOriginEdges = skeletonVertex.isConcaveToOriginEdges();
		SkeletonIntersectionPoint emergedFromSkeletonIntersectionPoint = skeletonVertex
				.getEmergedFromSkeletonIntersectionPoint();
		Coordinate postCoord = skeletonVertex.getPostVertex().getCoordinate();
		LineSegment postEdgeSegment = skeletonVertex.getPostEdge();

		Coordinate resultConstructionPointBisector = null;
		try {

			// catch special case for convexConcaveConcave and concaveConvexConvex cases
			if (emergedFromSkeletonIntersectionPoint != null
					&& emergedFromSkeletonIntersectionPoint.isConcaveCaseOfconvexConcaveConcaveCase()) {
				// take the postEdge of the predecessor of the predecessor vertex
				// o---o \ / o---o--->
				// -------............./ \
				// / \
				// ------------------------
				preEdgeSegment = skeletonVertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa()
						.getEmergedFromSkeletonIntersectionPoint().getVertexVa().getPostEdge();
				// take the preEdge of the predecessor vertex
				postEdgeSegment = skeletonVertex.getEmergedFromSkeletonIntersectionPoint().getVertexVb().getPreEdge();

			}

			// From here on the edges may be the ones replaced in the special case above; the
			// intersection result is only used for its parallel and collinear flags.
			LineIntersection helpLineIntersection = LineIntersection.intersectionPoint(preEdgeSegment, postEdgeSegment);
			// thirdPoint is pre.p1 + (post.p1 - post.p0): the post edge's direction laid off from
			// the end of the pre edge. The angle thirdPoint–pre.p1–pre.p0 is therefore the angle
			// between the two edges. Example: pre (0,0)-(10,0) with post (10,0)-(10,5) gives
			// (10,5).
			Coordinate thirdPoint = shiftVector(postEdgeSegment.p0, postEdgeSegment.p1, preEdgeSegment.p1);
			Coordinate helpCoord;

			// For crossing edge lines, both edges must be at least 0.01 long; a shorter one throws
			// before any angle is built from it.
			if (!helpLineIntersection.parallel()) /* get bisector between two split edges */{
				// test if length of edges is too small

				if (preEdgeSegment.getLength() < 0.01) {
					throw new Exception("Tools.calculateBisector: Error: length of preEdgeSegment < epsilon"
							+ "preEdgeSegment: " + preEdgeSegment + " length: " + preEdgeSegment.getLength()
							+ "   Values.getEpsilon(): " + 0.01);

				}
				if (postEdgeSegment.getLength() < 0.01) {
					throw new Exception("Tools.calculateBisector: Error: length of postEdgeSegment < epsilon"
							+ "postEdgeSegment: " + postEdgeSegment + " length: " + postEdgeSegment.getLength()
							+ "   Values.getEpsilon(): " + 0.01);

				}
				Coordinate constructionPointBisector2HelpLineIntersection;
				// First case: a concave vertex that is not the special case and not from an edge
				// event. The clause (x != null && !edgeEvent || x == null) reduces to "x is null
				// or not from an edge event".
				if (
				// vertex is concave to origin edges
				isConcaveVertexToOriginEdges
						// and did not emerge from an edge event
						&& (emergedFromSkeletonIntersectionPoint != null
								&& !emergedFromSkeletonIntersectionPoint.isEmergedFromEdgeEvent()
								|| emergedFromSkeletonIntersectionPoint == null)
						&& (emergedFromSkeletonIntersectionPoint == null
								|| !emergedFromSkeletonIntersectionPoint.isConcaveCaseOfconvexConcaveConcaveCase())) {
					// -----------------
					// \
					// \
					// ----------------
					if (RobustCGAlgorithms.orientationIndex(preEdgeSegment.p0, preEdgeSegment.p1, thirdPoint) >= 0) {

						// A thirdPoint on or left of the pre edge line contradicts the concave
						// flag, so construction stops here.
						throw new Exception(
								"Tools.calculateBisector: Error (concave) thirdPoint is on the wrong side - left of preEdgeSegment!!!");
					}
					if (RobustCGAlgorithms.orientationIndex(preEdgeSegment.p0, preEdgeSegment.p1, postEdgeSegment.p1) >= 0) {
						// If post.p1 is on or left of the pre edge line, the vertex is forced
						// convex, yet the bisector below is built the same way.
						skeletonVertex.setIsForcedToBeAConvexVertex(true);
					}

					// Bisects the counterclockwise sweep from thirdPoint to pre.p0 around pre.p1.
					constructionPointBisector2HelpLineIntersection = Tools.shiftPointOnBisector(thirdPoint,
							preEdgeSegment.p1, preEdgeSegment.p0, 5050.0);
					if (RobustCGAlgorithms.orientationIndex(preEdgeSegment.p0, preEdgeSegment.p1, thirdPoint) > 0) {
						throw new Exception(
								"Tools.calculateBisector: Error (concave) thirdPoint is still on the wrong side!!!");
					}
				} else if (!isConcaveVertexToOriginEdges
						&& (emergedFromSkeletonIntersectionPoint == null
								|| !emergedFromSkeletonIntersectionPoint.isConcaveCaseOfconvexConcaveConcaveCase())) {
					/*
					 * "beginning of a convexConcaveCase", "convexConvexCase": ---------------... \ "." \ ----------------
					 */
					constructionPointBisector2HelpLineIntersection = Tools.shiftPointOnBisector(thirdPoint,
							preEdgeSegment.p1, preEdgeSegment.p0, 5050.0);

				} else {
					/*
					 * ---o----- \ oo--- \ / / \ / -------------
					 * 
					 * "."
					 */
					// set vertex to convex
					skeletonVertex.setIsForcedToBeAConvexVertex(true);
					// only for convexConcaveConcaveCase
					if (emergedFromSkeletonIntersectionPoint != null
							&& emergedFromSkeletonIntersectionPoint.isConvexConcaveConcaveCase()) {
						// The convex-concave-concave case keeps the argument order used by the
						// other cases.
						constructionPointBisector2HelpLineIntersection = Tools.shiftPointOnBisector(thirdPoint,
								preEdgeSegment.p1, preEdgeSegment.p0, 5050.0);

					} else {
						// Swapping the outer points bisects the complementary angle, the
						// counterclockwise sweep from pre.p0 to thirdPoint.
						constructionPointBisector2HelpLineIntersection = Tools.shiftPointOnBisector(preEdgeSegment.p0,
								preEdgeSegment.p1, thirdPoint, 5050.0);

					}
				}
				// Moves the bisector point by middleCoord - pre.p1, because every construction
				// above used pre.p1 as its apex.
				resultConstructionPointBisector = new Coordinate(constructionPointBisector2HelpLineIntersection.x
						+ middleCoord.x - preEdgeSegment.p1.x, constructionPointBisector2HelpLineIntersection.y
						+ middleCoord.y - preEdgeSegment.p1.y);

			} else if (!helpLineIntersection.collinear() &&
			// check if middleCoord beween preEdgeSegment and postEdgeSegment
			Tools.isCoordBetweenParallelLineSegments(middleCoord, preEdgeSegment, postEdgeSegment)) {
				// *---*
				// ||-----
				// *---*
				resultConstructionPointBisector = new Coordinate(postEdgeSegment.p1.x + middleCoord.x
						- postEdgeSegment.p0.x, postEdgeSegment.p1.y + middleCoord.y - postEdgeSegment.p0.y);

			} else {
				// *-----*
				// |
				// *====*

				// mirror preEdgeSegment.p1 on preEdgeSegment.p0
				helpCoord = reflectPoint(preEdgeSegment.p1, preEdgeSegment.p0);
				// shift preEdgeSegment to the bisector
				Coordinate perpendicular = shiftPointOnBisector(preEdgeSegment.p1, preEdgeSegment.p0, helpCoord,
						5050.0);
				// shift the perpendicular to resultConstructionPointBisector
				// perpendicular is the 3rd point/corner of the bisector !!!
				resultConstructionPointBisector = new Coordinate(middleCoord.x + perpendicular.x - preEdgeSegment.p0.x,
						middleCoord.y + perpendicular.y - preEdgeSegment.p0.y);

				// check if resultConstructionPointBisector has right orientation

				if (!isBisectorOrientationOk(preCoord, middleCoord, postCoord, resultConstructionPointBisector)) {
					// if bisector is wrong, reflect using the vertex point as the reflection center
					resultConstructionPointBisector = reflectPoint(resultConstructionPointBisector, middleCoord);
					// now the orientation should be ok
					isBisectorOrientationOk(preCoord, middleCoord, postCoord, resultConstructionPointBisector);
				}
			}

			// For parallel edges with middleCoord between them, the result is middleCoord moved by
			// the post edge's vector. In the other parallel case it is a perpendicular to the pre
			// edge, flipped through middleCoord if orientation fails. Example: pre (0,0)-(10,0)
			// gives helpCoord (-10,0); the bisector has beta=π and abstand=5050, so
			// perpendicular=(0,5050), and with middleCoord (3,4) the result is (3,5054).
			return resultConstructionPointBisector;

		} catch (Exception ex) {
			// Wraps every failure, including those thrown above, in a new Exception carrying only
			// the message text; the original exception is not kept as its cause.
			throw new Exception("Error in calculateBisectorConvexCase\n" + ex.getMessage());
		}

	}

	/**
	 * Same three-way split as calculateBisectorNew, but the apex is the intersection of the two
	 * edge lines, thirdPoint is chosen case by case, and the result is moved by middleCoord minus
	 * that intersection. There are no edge-length checks and no edge replacement. If a
	 * parallel-edge result fails orientation even after reflection, it throws.
	 */
	public static Coordinate calculateBisectorOld(SkeletonVertex skeletonVertex) throws Exception {

		LineSegment preEdgeSegment = skeletonVertex.getPreEdge();
		Coordinate preCoord = skeletonVertex.getPreVertex().getCoordinate();
		Coordinate middleCoord = skeletonVertex.getCoordinate();
		boolean isConcaveVertexToOriginEdges = skeletonVertex.isConcaveToOriginEdges();
		SkeletonIntersectionPoint emergedFromSkeletonIntersectionPoint = skeletonVertex
				.getEmergedFromSkeletonIntersectionPoint();
		Coordinate postCoord = skeletonVertex.getPostVertex().getCoordinate();
		LineSegment postEdgeSegment = skeletonVertex.getPostEdge();

		Coordinate resultConstructionPointBisector = null;
		try {

			// In the non-parallel branch this result's coordinate serves as the apex of every
			// angle.
			LineIntersection helpLineIntersection = LineIntersection.intersectionPoint(preEdgeSegment, postEdgeSegment);

			if (!helpLineIntersection.parallel()) // get bisector between two split edges
			{
				Coordinate constructionPointBisector2HelpLineIntersection;
				if (
				// vertex is concave to origin edges
				isConcaveVertexToOriginEdges
						// and emerged from origin
						&& (emergedFromSkeletonIntersectionPoint != null
								&& !emergedFromSkeletonIntersectionPoint.isEmergedFromEdgeEvent() || emergedFromSkeletonIntersectionPoint == null)) {
					/*
					 * ---o----- \ oo--- \ .............. / / ---------------------------
					 */
					Coordinate thirdPoint;
					// If post.p1 is on or left of the pre edge line, thirdPoint is the post edge's
					// direction laid off from pre.p1 and the vertex is forced convex.
					if (RobustCGAlgorithms.orientationIndex(preEdgeSegment.p0, preEdgeSegment.p1, postEdgeSegment.p1) >= 0) {
						/*
						 * oo-------- \ \ .................. / / ---o--------------------------
						 */
						thirdPoint = new Coordinate(postEdgeSegment.p1.x + (preEdgeSegment.p1.x - postEdgeSegment.p0.x),
								postEdgeSegment.p1.y + (preEdgeSegment.p1.y - postEdgeSegment.p0.y));
						// Bisects the counterclockwise sweep from pre.p0 to thirdPoint around the
						// intersection.
						constructionPointBisector2HelpLineIntersection = Tools.shiftPointOnBisector(preEdgeSegment.p0,
								helpLineIntersection.getCoordinate(), thirdPoint, 5050.0);
						skeletonVertex.setIsForcedToBeAConvexVertex(true);
					} else {
						// beginning of a convexConcaveCase:
						thirdPoint = postEdgeSegment.p1;
						// Bisects the counterclockwise sweep from post.p1 to pre.p0 around the
						// intersection.
						constructionPointBisector2HelpLineIntersection = Tools.shiftPointOnBisector(thirdPoint,
								helpLineIntersection.getCoordinate(), preEdgeSegment.p0, 5050.0);
					}
					// check if thirdPoint is now on the right side
					if (RobustCGAlgorithms.orientationIndex(preEdgeSegment.p0, preEdgeSegment.p1, thirdPoint) > 0) {

						// Checked after the bisector is built: a thirdPoint strictly left of the
						// pre edge line aborts.
						throw new Exception(
								"Tools.calculateBisector: Error (concave) thirdPoint is still on the wrong side!!!");
					}

				} else {
					/*
					 * "beginning of a concaveConvexCase": ---------------... \ "." \ ----------------
					 */
					if (isConcaveVertexToOriginEdges) {
						// The concave flag reaches this branch only when the vertex came from an
						// edge event, and such vertices are forced convex.
						skeletonVertex.setIsForcedToBeAConvexVertex(true);
					}
					/*
					 * o | o 0 0 | 0 | 0 0 o.---o / \( 0 0 --------------.--\ "." "."
					 */
					Coordinate thirdPoint;
					// If post.p1 is on or right of the pre edge line, a post edge end is
					// point-reflected through the intersection to the other side.
					if (RobustCGAlgorithms.orientationIndex(preEdgeSegment.p0, preEdgeSegment.p1, postEdgeSegment.p1) <= 0) {
						// distance measures to the pre segment. An end within 0.021 of it is
						// passed over for the other end, and if both are that close, construction
						// fails.
						if (preEdgeSegment.distance(postEdgeSegment.p1) > 0.021) {
							/*
							 * ---------------... \ . \ \ ------------ \ oo-------- \ .. / / ---------o-----------
							 */
							// mirror p1 of postEdgeSegment on the intersection point
							thirdPoint = reflectPoint(postEdgeSegment.p1, helpLineIntersection.getCoordinate());

						} else if (preEdgeSegment.distance(postEdgeSegment.p0) > 0.021) {
							/*
							 * ---------------... \ . \ \ ------------ \ .. \ / .. / / --------o-------------
							 */
							// mirror p0 of postEdgeSegment on the intersection point
							thirdPoint = reflectPoint(postEdgeSegment.p0, helpLineIntersection.getCoordinate());
						} else {
							throw new Exception(
									"Tools.calculateBisector: Error (convex) preEdgeSegment.p0 and preEdgeSegment.p1 are both to close to straight line of postEdgeSegment!");
						}
					} else {
						// A post.p1 strictly left of the pre edge line is used as it is.
						thirdPoint = postEdgeSegment.p1;
					}
					// checking if the correct side of preEdgeSegment is chosen
					if (RobustCGAlgorithms.orientationIndex(preEdgeSegment.p0, preEdgeSegment.p1, thirdPoint) < 0) {
						// A reflected point can still lie right of the pre edge; that aborts
						// before the bisector is built.
						throw new Exception("Tools.calculateBisector: Error thirdPoint is still on the wrong side!!!");
					}

					// Bisects the counterclockwise sweep from thirdPoint to pre.p0 around the
					// intersection.
					constructionPointBisector2HelpLineIntersection = Tools.shiftPointOnBisector(thirdPoint,
							helpLineIntersection.getCoordinate(), preEdgeSegment.p0, 5050.0);
				}
				// Subtracting the intersection and adding middleCoord moves the bisector's apex
				// onto the vertex.
				resultConstructionPointBisector = new Coordinate(constructionPointBisector2HelpLineIntersection.x
						+ middleCoord.x - helpLineIntersection.getCoordinate().x,
						constructionPointBisector2HelpLineIntersection.y + middleCoord.y - helpLineIntersection.getCoordinate().y);
			} else if (!helpLineIntersection.collinear() &&
			// check if middleCoord beween preEdgeSegment and postEdgeSegment
			Tools.isCoordBetweenParallelLineSegments(middleCoord, preEdgeSegment, postEdgeSegment)) {
				// *---*
				// ||-----
				// *---*
				resultConstructionPointBisector = new Coordinate(postEdgeSegment.p1.x + middleCoord.x
						- postEdgeSegment.p0.x, postEdgeSegment.p1.y + middleCoord.y - postEdgeSegment.p0.y);

			} else {
				// *-----*
				// |
				// *----*

				// mirror preEdgeSegment.p1 on preEdgeSegment.p0
				Coordinate helpCoord = reflectPoint(preEdgeSegment.p1, preEdgeSegment.p0);
				// shift preEdgeSegment to the bisector
				Coordinate perpendicular = shiftPointOnBisector(preEdgeSegment.p1, preEdgeSegment.p0, helpCoord,
						5050.0);
				// shift the perpendicular to resultConstructionPointBisector
				// perpendicular is the 3rd point/corner of the bisector !!!
				resultConstructionPointBisector = new Coordinate(middleCoord.x + perpendicular.x - preEdgeSegment.p0.x,
						middleCoord.y + perpendicular.y - preEdgeSegment.p0.y);

				// check if resultConstructionPointBisector has right orientation

				if (!isBisectorOrientationOk(preCoord, middleCoord, postCoord, resultConstructionPointBisector)) {
					// if bisector is wrong, reflect using the vertex point as the reflection center
					resultConstructionPointBisector = reflectPoint(resultConstructionPointBisector, middleCoord);
					// now the orientation should be ok

					if (!isBisectorOrientationOk(preCoord, middleCoord, postCoord, resultConstructionPointBisector)) {
						// Fails when even the reflected point fails the orientation test.
						throw new Exception("Tools.calculateBisector: Error bisector orientation of parallel edges!!!");
					}

				}

			}

			// The parallel branches match calculateBisectorNew, except that a second orientation
			// failure throws here.
			return resultConstructionPointBisector;

		} catch (Exception ex) {
			throw new Exception("Error in calculateBisectorConvexCase\n" + ex.getMessage());
		}

	}

	/**
	 * Point reflection of p through q, computed as 2q - p. Example: p=(1,2), q=(3,3) gives (5,4).
	 */
	public static Coordinate reflectPoint(Coordinate p, Coordinate q) {
		return new Coordinate((2 * q.x) - p.x, (2 * q.y - p.y));

	}

	/**
	 * Angle at coordB between the arms to coordA and coordC, in radians from 0 to π, by the law of
	 * cosines with a as the side opposite coordB. Example: A=(1,0), B=(0,0), C=(0,1) gives a=√2,
	 * b=c=1, cosine (1+1-2)/2=0, angle π/2.
	 */
	public static double enclosedAngle(Coordinate coordA, Coordinate coordB, Coordinate coordC) throws Exception {
		double a, b, c;

		try {
			a = coordC.distance(coordA);
			b = coordA.distance(coordB);
			c = coordB.distance(coordC);
		} catch (Exception ex) {
			throw new Exception("Error during calculate distance");
		}

		// An arm shorter than 0.01 yields 0 instead of dividing by a near-zero product.
		if ((Math.abs(b) < 0.01) || (Math.abs(c) < 0.01)) {
			return 0;
		} else {
			try {
				return Math.acos(
						(Math.pow(b, 2) + Math.pow(c, 2) - Math.pow(a, 2)) / (2 * b * c));
			} catch (Exception ex) {
				throw new Exception("Caculation of angle failed! a: " + a
						+ " b: " + b
						+ " c:" + c + "\n" + ex.getMessage());
			}
		}
	}

	public static boolean isCoordBetweenParallelLineSegments(Coordinate coord, LineSegment pre, LineSegment post)
			throws Exception {
		// Joins pre.p0 to post.p1 and pre.p1 to post.p0. For edges running in opposite directions
		// these connectors are two sides of a quadrilateral and do not cross; for edges running
		// the same way they cross, and false is returned. Example: pre (0,0)-(10,0) with post
		// (10,5)-(0,5) gives connectors along x=0 and x=10.
		LineSegment ray1 = new LineSegment(pre.p0, post.p1);
		LineSegment ray2 = new LineSegment(pre.p1, post.p0);
		// if segments intersect (inverse cross rays) -> they are not parallel lines
		if (ray1.intersection(ray2) != null) {
			return false;
		}
		// coord must be on the same side of both directed edges, or on both lines. In the example
		// above, (5,2) is left of both, so the result is true.
		if (RobustCGAlgorithms.orientationIndex(pre.p0, pre.p1, coord) != RobustCGAlgorithms.orientationIndex(
				post.p0, post.p1, coord)) {
			return false;
		}
		return true;
	}

	/**
	 * Moves the vector p0→p1 so it starts at shiftP0ToThisPoint and returns its new end, p1 +
	 * (target - p0). Example: p0=(0,0), p1=(2,1), target=(5,5) gives (7,6).
	 */
	public static Coordinate shiftVector(Coordinate p0, Coordinate p1, Coordinate shiftP0ToThisPoint) {
		Coordinate retVal = new Coordinate(p1.x + (shiftP0ToThisPoint.x - p0.x), p1.y + (shiftP0ToThisPoint.y - p0.y));
		return retVal;
	}

	/**
	 * Midpoint, computed as p0 + (p1 - p0)/2.
	 */
	public static Coordinate middlepointOfVector(Coordinate p0, Coordinate p1) {
		Coordinate retVal = new Coordinate((p1.x - p0.x) / 2 + p0.x, (p1.y - p0.y) / 2 + p0.y);
		return retVal;
	}

	/**
	 * Lays off the post edge's direction from pre.p1 and returns true when that point lies
	 * strictly right of the directed pre edge. orientationIndex(pre.p0, help, pre.p1) > 0 is the
	 * same as orientationIndex(pre.p0, pre.p1, help) < 0. Example: pre (0,0)-(10,0) with post
	 * (10,0)-(10,-5) gives help (10,-5), so true; a post toward (10,5) or straight on gives false.
	 */
	public static boolean determineIfVertexIsConcaveToOriginEdges(LineSegment preEdge, LineSegment postEdge) throws Exception {
		Coordinate helpCoord = new Coordinate(postEdge.p1.x + (preEdge.p1.x - postEdge.p0.x), postEdge.p1.y
				+ (preEdge.p1.y - postEdge.p0.y));
		if (RobustCGAlgorithms.orientationIndex(preEdge.p0, helpCoord, preEdge.p1) > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when both turns, pre→middle→bisector and bisector→middle→post, are strictly
	 * counterclockwise; a collinear point fails.
	 */
	public static boolean isBisectorOrientationOk(Coordinate pre, Coordinate middle, Coordinate post,
			Coordinate bisectorToTest) {
		boolean insideAngle1 = (RobustCGAlgorithms.orientationIndex(pre, middle, bisectorToTest) >= 1);
		boolean insideAngle2 = (RobustCGAlgorithms.orientationIndex(bisectorToTest, middle, post) >= 1);
		if (!insideAngle1 || !insideAngle2) {
			return false;

		} else {
			return true;
		}
	}

	public static boolean isNarrowPolygon(Polygon polygon) {
		return true;
	}

	/**
	 * Produces fixed XML-RPC methodCall text with the polygon's coordinates spliced into one array
	 * as alternating x and y doubles; the text around them does not depend on the polygon.
	 */
	public static String polygonToXML(Polygon polygon) {
		String res = "";
		res += "<?xml "
				+ "version=\"1.0\"?><methodCall><methodName>JZenvodor.transferDataC2Java</methodName>"
				+ "<params><param><value><double>0.500000</double></value></param><param><value><array>"
				+ "<data><value><array><data><value><int>2</int></value><value><int>99</int></value><value>"
				+ "<int>8</int></value><value><string>gvkP0116</string></value></data></array></value><value>"
				+ "<array><data><value><int>2</int></value><value><int>16</int></value><value><int>8</int></value>"
				+ "<value><string>gvkMerged</string></value></data></array></value><value><array><data><value>"
				+ "<int>2</int></value><value><int>39</int></value><value><int>8</int></value><value>"
				+ "<string>gvkP0045</string></value></data></array></value></data></array></value><value>"
				+ "<array><data></data></array></value><value><array><data><value><array><data><value><int>40213"
				+ "</int></value><value><int>12</int></value><value><int>5</int></value><value><int>0</int></value>"
				+ "<value><int>0</int></value><value><int>59</int></value><value><int>40205</int></value><value>"
				+ "<int>0</int></value><value><int>14</int></value><value><int>0</int></value><value><int>0"
				+ "</int></value><value><int>32</int></value><value><int>0</int></value><value><int>0</int>"
				+ "</value><value><int>0</int></value><value><string/></value><value><double>9236.273386</double>"
				+ "</value><value><double>5740.480630</double></value><value><int>0</int></value><value><int>0"
				+ "</int></value><value><int>0</int></value><value><array><data/></array></value></data></array>"
				+ "</value></data></array></value><value><array><data><value><array><data><value><int>40205</int>"
				+ "</value><value><int>12</int></value><value><int>92</int></value><value><int>59</int></value>"
				+ "<value><int>16091</int></value><value><int>0</int></value><value><int>0</int></value><value>"
				+ "<int>14</int></value><value><int>0</int></value><value><double>-3197349.921260</double></value>"
				+ "<value><double>-3546056.692913</double></value><value><array><data><value><int>40213</int>"
				+ "</value><value><int>5</int></value></data></array></value></data></array></value></data></array>"
				+ "</value><value><array><data><value><array><data><value><int>92781</int></value><value><int>12"
				+ "</int></value><value><int>67</int></value><value><int>16091</int></value><value><int>362</int>"
				+ "</value><value><int>0</int></value><value><int>0</int></value><value><int>0</int></value><value>"
				+ "<int>0</int></value><value><int>0</int></value><value><int>0</int></value><value><int>0</int></value>"
				+ "<value><int>0</int></value><value><int>8</int></value><value><array><data>";

		// getCoordinates lists the exterior ring, then any holes. Only the very last coordinate is
		// left out, which for a polygon without holes is the closing repeat of the first. Example:
		// ring (0,0),(1,0),(0,1),(0,0) emits three x,y pairs, printed in Java's double form such
		// as 1.0.
		for (int i = 0; i < polygon.getCoordinates().length - 1; i++) {
			res += "<value><double>" + polygon.getCoordinates()[i].x + "</double></value><value><double>" + polygon
					.getCoordinates()[i].y + "</double></value>";
		}
		res += "</data></array></value><value><array><data/></array></value></data></array></value></data></array>"
				+ "</value><value><array><data></data></array></value><value><array><data></data></array></value>"
				+ "<value><array><data><value><array><data><value><int>16091</int></value><value><int>12</int></value>"
				+ "<value><int>90</int></value><value><int>16080</int></value><value><int>361</int></value><value>"
				+ "<int>2</int></value><value><array><data><value><int>0</int></value></data></array></value><value>"
				+ "<int>0</int></value><value><int>27</int></value><value><int>20</int></value><value><int>0</int>"
				+ "</value><value><array><data><value><int>40205</int></value><value><int>92</int></value></data></array>"
				+ "</value><value><int>0</int></value><value><int>0</int></value><value><int>16</int></value><value>"
				+ "<int>0</int></value><value><int>0</int></value><value><int>0</int></value><value><double>9392.382992</double>"
				+ "</value><value><double>5593.765039</double></value><value><double>9392.382992</double></value><value>"
				+ "<double>5593.765039</double></value><value><array><data><value><int>92781</int></value><value>"
				+ "<int>67</int></value></data></array></value></data></array></value></data></array></value><value>"
				+ "<array><value><array><data><value><int>16080</int></value><value><int>12</int></value><value>"
				+ "<int>89</int></value><value><int>289</int></value><value><int>2</int></value><value><int>5</int>"
				+ "</value><value><int>2</int></value><value><int>0</int></value><value><int>939251060</int></value>"
				+ "<value><int>910862753</int></value><value><int>0</int></value><value><int>0</int></value>"
				+ "<value><int>39</int></value><value><array><data><value><int>42220</int></value></data></array>"
				+ "</value><value><array><data><value><int>16091</int></value><value><int>90</int></value></data></array>"
				+ "</value></data></array></value></array></value></data></array></value></param></params></methodCall>";
		return res;
	}

	/**
	 * Splits a line string into segments between consecutive points, so n points give n-1
	 * segments, and zero or one point gives an empty list. Example: (0,0),(1,0),(1,1) gives
	 * (0,0)-(1,0) and (1,0)-(1,1).
	 */
	public static List transformLineStringToLineSegment(LineString lineString) {
		java.util.ArrayList segments = new java.util.ArrayList();
		if (lineString.getNumPoints() > 1) {
			Coordinate lastCoord = lineString.getCoordinateN(0);
			Coordinate aktCoord;
			LineSegment segment;
			for (int i = 1; i < lineString.getNumPoints(); i++) {
				aktCoord = lineString.getCoordinateN(i);
				segment = new LineSegment(lastCoord, aktCoord);
				segments.add(segment);
				// Each segment's end coordinate becomes the start of the next one, so adjacent
				// segments share that coordinate.
				lastCoord = aktCoord;
			}
			return segments;
		} else {
			return segments;
		}

	}

}
