package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;

/**
 * Offsets a line sideways by the asymmetry distance. A negative distance or dFactor moves it to
 * the other side.
 */
public class SignatureWidth {

	// region Constructor and Initialization
	protected double _dWidth;
	protected double _dAsymmetryDistance;

	public SignatureWidth(double dWidth, double dAsymmetryDistance) {
		_dWidth = dWidth;
		_dAsymmetryDistance = dAsymmetryDistance;
	}

	// endregion

	// region Public methods
	/**
	* Moves the input line to the right given a width and an asymmetric
	* distance. The input line is not modified.
	* 
	* @param lineString
	*            Input line.
	* @param bSuccess
	*            (out) Returns true if the operation was successful.
	* @return Moved line.
	*/
	public LineString shiftLine(LineString lineString, Boolean[] bSuccess) {

		// Works on a copy, shifts the end points too, and trims self-intersections.
		return shiftLine(lineString, true, false, true, 1,
				bSuccess);
	}

	/**
	* Moves the input line to the right given a width and an asymmetric
	* distance.
	* 
	* @param lineString
	*            Input line.
	* @param bMakeCopy
	*            If false makes the move directly to the input line. If true
	*            creates a new line that is returned.
	* @param bFixStartEndPoint
	*            Moves the starting and ending points to the center of the
	*            input line.
	* @param bSuccess
	*            (out) Returns true if the operation was successful. If the
	*            length is > 0 the value is used.
	* @return Moved line. The same as the input line if bMakeCopy is false.
	*/
	public LineString shiftLine(LineString lineString, boolean bMakeCopy,
			boolean bFixStartEndPoint, Boolean[] bSuccess) {

		// Never trims crossings, so any self-intersection fails the call and restores the points.
		return shiftLine(lineString, bMakeCopy,
				bFixStartEndPoint, false, 1, bSuccess);
	}

	/**
	* Moves the input line to the left given a width and an asymmetric
	* distance. The resulting line is moved to the center of the original
	* line.
	* 
	* @param lineString
	*            Input line.
	* @param bFixStartEndPoint
	*            Moves the starting and ending points to the center of the
	*            input line.
	* @param bSuccess
	*            (out) Returns true if the operation was successful.
	* @return Moved line.
	* 
	*/
	public LineString shiftLineBack(LineString lineString, boolean bMakeCopy,
			boolean bFixStartEndPoint, Boolean[] bSuccess) {
		// dFactor -1 shifts to the side opposite shiftLine.
		return shiftLine(lineString, bMakeCopy, bFixStartEndPoint, false, -1,
				bSuccess);
	}

	public double getWidth() {
		return _dWidth;
	}

	// endregion

	// region Protected methods
	/**
	* Moves the input line to the right given a width and an asymmetric
	* distance.
	* 
	* @param lineString
	*            Input line.
	* @param bMakeCopy
	*            If false makes the move directly to the input line. If true
	*            creates a new line that is returned.
	* @param bFixStartEndPoint
	*            Moves the starting and ending points to the center of the
	*            input line.
	* @param bSolveIntersections
	*            If true and selfIntersections happen, the polyline cuts them
	*            off and is returned. If false the method fails and no the
	*            result is that the input line is not modified.
	* @param dFactor
	*            Multiplies the width factor. Useful for creating symmetric
	*            lines.
	* @param bSuccess
	*            (out) Returns true if the operation was successful.
	* @return Moved line. The same as the input line if bMakeCopy is false.
	* 
	* 
	* @example Width = 20, asymmetric factor = +/-1\\ Asymmetric factor = 1
	*          \\ 20 * 1 = 20 full to the right \\ Asymmetric factor = -1 \\
	*          20 * -1 = - 20 full to the left \\ Width non-asymmetric = 20 \\
	*          Width asymmetric = 0 \\ Width nonasymmetric = 10 \\ Width
	*          asymmetric = 10 \\ Width nonasymmetric_r = 5 \\ Width
	*          asymmetric_r = 15
	*/
	protected LineString shiftLine(LineString lineString,
			boolean bMakeCopy, boolean bFixStartEndPoint,
			boolean bSolveIntersections, double dFactor, Boolean[] bSuccess) {
		Coordinate coordLast = new Coordinate();
		Coordinate coordTemp = new Coordinate();
		Coordinate coord0, coord1, coord2;
		Coordinate[] arrPoints = (Coordinate[]) null;
		Coordinate[] arrPointsCopy = (Coordinate[]) null;
		LineString lineStringResult = lineString;
		double dShift;
		LineSegment segTemp = new LineSegment();
		double dAngle;

		// In place, the input's own points move, so clones are kept for a restore on error. With a
		// copy, the original line serves as the backup.
		if (!bMakeCopy) {
			arrPoints = lineString.getCoordinates();
			arrPointsCopy = new Coordinate[arrPoints.length];

			for (int i = 0; i < arrPoints.length; i++) {
				arrPointsCopy[i] = (Coordinate) arrPoints[i].clone();
			}
		} else {
			lineStringResult = (LineString) lineString.clone();
			arrPoints = lineStringResult.getCoordinates();
			arrPointsCopy = lineString.getCoordinates();

		}

		boolean bError = false;
		// Example: asymmetry 5, dFactor -1 gives -5.
		dShift = _dAsymmetryDistance * dFactor;
		int nLength = arrPoints.length;

		// A zero shift returns the line unchanged and counts as success. Fewer than two points
		// fail.
		if (Math.abs(dShift) == 0 || nLength <= 1) {
			if (arrPoints.length <= 1) {
				bError = true;
			}
		} else {
			// first point ---------------------------------------------------
			coordLast.setCoordinate(arrPoints[0]);
			// coordLast holds the unshifted previous vertex, so each vertex is offset against its
			// original neighbours, not against already shifted ones.
			coord1 = arrPoints[0];
			coord2 = arrPoints[1];
			// segTemp references the first two vertices themselves, so after shifting, angle()
			// reports their new direction.
			segTemp.p0 = arrPoints[0];
			segTemp.p1 = arrPoints[1];
			dAngle = segTemp.angle();

			// Mirror coord2 through coord1 for a straight lead-in, e.g. (0,0),(1,0) gives (-1,0).
			if (!bFixStartEndPoint) {
				// create coord to get correct angle
				coord0 = new Coordinate(2 * coord1.x - coord2.x, 2 * coord1.y
						- coord2.y);

				// A negative shift passes the points in reverse order with the magnitude, which
				// selects the other side.
				if (dShift < 0) {
					GNtools.GNmodify(coord2, coord1, coord0, Math.abs(dShift),
							arrPoints[0]);
				} else {
					GNtools
							.GNmodify(coord0, coord1, coord2, dShift,
									arrPoints[0]);
				}
			}

			// internal points -----------------------------------------------
			for (int i = 1; i < nLength - 1; i++) {
				// Save the vertex before it is overwritten; it becomes coordLast for the next one.
				coordTemp.setCoordinate(arrPoints[i]);

				// modify distance
				if (dShift < 0) {
					GNtools.GNmodify(arrPoints[i + 1], arrPoints[i],
							coordLast, Math.abs(dShift), arrPoints[i]);
				} else {
					GNtools.GNmodify(coordLast, arrPoints[i], arrPoints[i + 1],
							dShift, arrPoints[i]);
				}

				coordLast.setCoordinate(coordTemp);
			} // for

			// solve intersections at opening
			if (bSolveIntersections && bMakeCopy && nLength > 2) {
				// If the shifted first segment turns more than 0.1 rad from its original
				// direction, the first point is dropped. A two-point line is left to the end
				// check, since its second point is not shifted yet.
				if (Angle.diff(segTemp.angle(), dAngle) > 0.1) {
					shiftPoints(arrPoints, 0, nLength, 1);
					nLength--;
				}
			}

			// END of line ---------------------------------------------------
			coord0 = coordLast;
			// coordLast is an unshifted copy, so dAngle is the original direction of the last
			// segment.
			coord1 = arrPoints[nLength - 1];
			segTemp.p0 = coordLast;
			segTemp.p1 = arrPoints[nLength - 1];
			dAngle = segTemp.angle();

			if (!bFixStartEndPoint) {
				// create coord to get correct angle
				coord2 = new Coordinate(2 * coord1.x - coord0.x, 2 * coord1.y
						- coord0.y);

				if (dShift < 0) {
					GNtools.GNmodify(coord2, coord1, coord0, Math.abs(dShift),
							arrPoints[nLength - 1]);
				} else {
					GNtools.GNmodify(coord0, coord1, coord2, dShift,
							arrPoints[nLength - 1]);
				}
			}

			// solve intersections at ending
			if (bSolveIntersections && bMakeCopy && nLength > 1) {
				// Compare the shifted last segment against dAngle; on a large turn the last point
				// is dropped.
				segTemp.p0 = arrPoints[nLength - 2];
				if (Angle.diff(segTemp.angle(), dAngle) > 0.1) {
					nLength--;
				}
			}

			// solve Intersections
			LineSegment seg1 = new LineSegment();
			LineSegment seg2 = new LineSegment();

			for (int i = 0; !bError && i < nLength - 1; i++) {
				seg1.p0 = arrPoints[i];
				seg1.p1 = arrPoints[i + 1];

				// k starts at i + 2 because adjacent segments always share a vertex.
				for (int k = i + 2; k < nLength - 1; k++) {
					seg2.p0 = arrPoints[k];
					seg2.p1 = arrPoints[k + 1];

					if (seg1.intersection(seg2) != null) {
						// A crossing fails the call unless the result is a copy that may be
						// trimmed.
						if (!bSolveIntersections || !bMakeCopy) {
							bError = true;
							break; // for k
						} else {
							// solve Intersection: new point, remove
							// intermediate
							Coordinate coordNew = seg1.intersection(seg2);
							// Example: i 0, k 3: vertex 1 becomes the crossing, vertices 2 and 3
							// go, and vertex 4 moves to index 2 (nShift 2).
							arrPoints[i + 1].setCoordinate(coordNew);

							int nShift = k - (i + 1);
							shiftPoints(arrPoints, i + 2, nLength, nShift);
							nLength -= nShift;
							// the moved segments are tested again against the trimmed segment
							k = i + 1;
						}
					}
				} // for k
			} // for i

			// Errors arise only when no point was dropped, so arrPoints still lines up index by
			// index with arrPointsCopy.
			if (bError) {
				// in case of error reset input parameter array of coordinates
				for (int i = 0; i < arrPoints.length; i++)
					arrPoints[i].setCoordinate(arrPointsCopy[i]);
			} else if (nLength != arrPoints.length) {
				// Points were dropped: build a new line from the first nLength entries, since
				// later slots hold stale references.
				Coordinate[] coordsNew = new Coordinate[nLength];
				System.arraycopy(arrPoints, 0, coordsNew, 0, nLength);
				lineStringResult = lineString.getFactory().createLineString(
						coordsNew);
			}

		} // if else (Math.abs(dShift) == 0 || nLength <= 1)

		// -------------------------------------------------------------------------
		if (bSuccess != null && bSuccess.length > 0) {
			// bSuccess is optional; only its first slot is written.
			bSuccess[0] = new Boolean(!bError);
		}

		return lineStringResult;
	}

	/**
	* Sets a shift of points from nIndexStart to nArrayLength
	* 
	* @param arrPoints
	*            Array of points.
	* @param nIndexStart
	*            Start index.
	* @param nArrayLength
	*            Length of the array of points.
	* @param nShiftCount
	*            Number of points to shift.
	*/
	protected void shiftPoints(Coordinate[] arrPoints, int nIndexStart,
			int nArrayLength, int nShiftCount) {
		// Shifts left by nShiftCount. The last nShiftCount slots keep their old references, so
		// callers track the shorter length themselves.
		for (int j = nIndexStart; j < nArrayLength - nShiftCount; j++) {
			arrPoints[j] = arrPoints[j + nShiftCount];
		}
	}

	// endregion

}
