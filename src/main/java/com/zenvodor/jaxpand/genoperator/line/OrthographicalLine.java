/*
 * Squares a polyline: each segment between consecutive coordinates is classified by its angle to a
 * dominant direction as main (parallel), rect (perpendicular), 45degree or runaway, and every
 * segment except runaways is turned about its midpoint onto its snapped angle.
 * calcOrthographicalLine builds the Segment objects and sorts them by length to select the long
 * ones and find the direction. It then re-sorts them into polyline order, so that list index
 * equals _nNumber. checkSegments merges or supplements consecutive selected parallel segments, and
 * processSegments appends the corner points of each consecutive selected pair to the result. The
 * remaining methods are geometric helpers.
 */
package com.zenvodor.jaxpand.genoperator.line;

import com.zenvodor.jaxpand.genoperator.common.GNtools;
import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * OrthographicalLine calculator
 * <p>
 * Class to calculate generalized OrthographicalLines.
 */
public class OrthographicalLine {
    
    /**
     * Bit of nFlags that makes calcOrthographicalLine print one line per segment (length-order
     * position, _nNumber, length, angles in degrees, length percent, class marks) and the average
     * direction to standard output.
     */
    public final static int FLAG_VERBOSE      = 2;
    public final static int FLAG_EXPAND_TO_BB = 4;
    
    /**
     * Result bits of crossPointLine: LINE_CROSS whenever the lines are not parallel,
     * LINE_CROSS_1/LINE_CROSS_2 when the crossing lies in the bounding box of the first/second
     * segment, LINE_CROSS_BOTH the mask of those two, and LINE_CROSS_1A/LINE_CROSS_2A when the
     * crossing is nearer that segment's first point than its second.
     */
    private final int LINE_CROSS =    0x01;
    private final int LINE_CROSS_1 =  0x02; // intersection on first line
    private final int LINE_CROSS_2 =  0x04; // intersection on second line
    private final int LINE_CROSS_BOTH = 0x06;
    private final int LINE_CROSS_1A = 0x08; // intersection on the active point of fist line
    private final int LINE_CROSS_2A = 0x10; // -"-, second line
    
    /**
     * Class bits in Segment._nFlags; calcOrthographicalLine sets exactly one of the four class
     * bits on every segment, so a masked value equals a single class constant.
     */
    private final int FLAG_CLASS_RUNAWAY = 0x01;
    private final int FLAG_CLASS_MAIN = 0x02;
    private final int FLAG_CLASS_RECT = 0x04;
    private final int FLAG_CLASS_45DEGREE = 0x08;
    /**
     * Mask of the four class bits, used to compare or switch on the class while ignoring
     * FLAG_SELECTED.
     */
    private final int FLAG_CLASSIFIED = 0x0f;
    /**
     * Mask that is non-zero for segments aligned with the main direction or perpendicular to it.
     */
    private final int FLAG_CLASS_RM = FLAG_CLASS_MAIN | FLAG_CLASS_RECT;
    /**
     * Marks segments that take part in the output; set by length selection and by checkSegments,
     * cleared when checkSegments merges a segment into its successor.
     */
    private final int FLAG_SELECTED = 0x10;

    /**
     * Per-axis tolerance for deciding that the first and last input coordinates coincide, i.e.
     * that the line is closed.
     */
    private final double _EPSILON = 1.0E-11;
    
    /**
     * One input segment: _nNumber is its position in the polyline, _nNumberJoined the index of a
     * predecessor merged into it (-1 if none), _coordOri its end points, _dAngle its atan2
     * direction in (-PI, PI], _dAngleDir that direction folded into [0, PI/2], _dAngleCorr the
     * snapped angle and _coordCorr the squared end points.
     */
    protected class Segment implements Comparable {
        int _nNumber;
        int _nNumberJoined;
        int _nFlags;
        double _dLength;
        Coordinate _coordOri[] = new Coordinate[2];
        double _dAngle;
        double _dAngleDir;
        double _dAngleCorr;
        Coordinate _coordCorr[] = new Coordinate[2];
        
        /**
         * Natural order by _nNumber, so Collections.sort restores polyline order; after that sort
         * a segment's list index equals its _nNumber.
         */
        public int compareTo(Object obj) {
            if(((Segment)obj)._nNumber == _nNumber) return 0;
            if(((Segment)obj)._nNumber > _nNumber) return -1;
            return 1;
        }
    }
    
    /**
     * Class to compare the segments .
     */
    public class ComparatorSegmentLength implements Comparator {
        /**
         * Orders segments by ascending length, so after sorting the longest is at index seg_alloc
         * - 1 and the k-th longest at seg_alloc - k.
         */
        public int compare(Object obj1, Object obj2) {
            if(((Segment)obj2)._dLength == ((Segment)obj1)._dLength) return 0;
            if(((Segment)obj2)._dLength > ((Segment)obj1)._dLength) return -1;
            return 1;
        }
    }    	
	
    /**
     * Returns the squared line as a LinkedList of Coordinates, or null when no segment is
     * selected. A segment is selected when it is at least dLimitLen long or at least
     * dLimitLenPercent of the longest; a limit of zero or below disables that test. dLimitAngle
     * (radians) is the tolerance of every angle comparison, dLimitParallelDist the gap below which
     * parallel neighbours are merged. dForceMainDirection, if not null, replaces the computed
     * direction; dMainDirectionOut needs one element and receives the direction used.
     */
    public LinkedList calcOrthographicalLine(
            Coordinate[] coords,
            double dLimitLenPercent,
            double dLimitLen,
            double dLimitAngle,
            double dLimitParallelDist,
            int nFlags,
            Double dForceMainDirection,
            Double[] dMainDirectionOut) {
        
        ArrayList arrSegments;
        Segment segment, segmentFirst, segmentLast;
        double dLenPercent, angle_average, angle_average45, average_weighting, average_weighting_total;

        //calculate master direction //
        int best_master, seg_master, min_runaways, seg_alloc;
        int runaways, i, sel_cnt, nTest;
        boolean closed_line;
        
        best_master = -1;
        int nbr_coords = coords.length;
        sel_cnt = runaways = 0;
        arrSegments = new ArrayList();
        segmentFirst = segmentLast = null;
        angle_average = angle_average45 = average_weighting_total = 0.0;
        // One segment per pair of consecutive coordinates; with fewer than two coordinates
        // seg_alloc is at most zero, no segment is built and the method returns null at the
        // selection check.
        seg_alloc = nbr_coords - 1;
        for(i = 0; i < seg_alloc; i++) {
            segment = new Segment();
            segment._nNumber = i;
            segment._nNumberJoined = -1;
            segment._coordOri[0] = (Coordinate)coords[i].clone();
            segment._coordOri[1] = (Coordinate)coords[i + 1].clone();
            segment._dLength = segment._coordOri[0].distance(segment._coordOri[1]);
            segment._dAngle = Math.atan2(segment._coordOri[1].y - segment._coordOri[0].y, segment._coordOri[1].x - segment._coordOri[0].x);
            // Folds the direction into [0, PI/2] so parallel and perpendicular segments share one
            // value: -60° becomes 120° after adding PI and then 30° after subtracting PI/2;
            // exactly PI maps to 0.
            double dAnglePos = 
                ((segment._dAngle < 0.0) ? (segment._dAngle + Math.PI) : segment._dAngle);
            segment._dAngleDir = 
                dAnglePos > Math.PI / 2.0 ? (dAnglePos == Math.PI ? 0.0 : dAnglePos - Math.PI / 2.0) : dAnglePos;
            arrSegments.add(segment);
        }
        
        Collections.sort(arrSegments, new ComparatorSegmentLength());
        // segments selection based on percentage or absolute value of lenghts
        for(i = 0; i < seg_alloc; i++) {
             // Length as a percentage of the longest segment, which sits last after the ascending
             // sort; e.g. 30 against a longest of 120 gives 25.
             dLenPercent = ((Segment)arrSegments.get(i))._dLength / ((Segment)arrSegments.get(seg_alloc - 1))._dLength * 100.0;
             if(((dLimitLen > 0.0 && ((Segment)arrSegments.get(i))._dLength >= dLimitLen) ||
                 (dLimitLenPercent > 0.0 && dLenPercent >= dLimitLenPercent))) {
                 ((Segment)arrSegments.get(i))._nFlags |= FLAG_SELECTED;
                 sel_cnt++;
             }
        }
        // if less than four segments selected, take the four longest segments
        if(sel_cnt < 4 && seg_alloc >= 4) {
            // Both length tests grow with length, so the selected segments are the last sel_cnt
            // entries of the ascending list; this loop extends that block downwards to exactly
            // four, which the seg_alloc-1-i indexing below relies on.
            for(i = sel_cnt; i < 4; i++) {
                ((Segment)arrSegments.get(seg_alloc-1-i))._nFlags |= FLAG_SELECTED;
            }
            sel_cnt = 4;
        }
        // Reached only when there are fewer than four segments and none meets a length limit.
        if (sel_cnt == 0) 
            return null;

        closed_line = Math.abs(coords[0].x - coords[seg_alloc].x) < _EPSILON &&
            Math.abs(coords[0].y - coords[seg_alloc].y) < _EPSILON;
        // Starting at sel_cnt, above the largest possible count of sel_cnt - 1, makes the first
        // candidate win at once, so best_master is set before it is used below.
        min_runaways = sel_cnt;
        // find master segment having the minimum of runaways (canted segments)
        for(seg_master = 0; seg_master < sel_cnt; seg_master++) {
            i = 0;
            runaways = 0;
            while(i < sel_cnt) {
                if(i == seg_master) {
                    i++;
                    continue;
                }
                // A selected segment is a runaway of the candidate when its angle is not within
                // dLimitAngle of the candidate's angle plus any multiple of PI/2; ties keep the
                // earlier, longer candidate because the comparison is strict.
                if(!anglesInLimit(((Segment)arrSegments.get(seg_alloc-1-seg_master))._dAngle,
                        ((Segment)arrSegments.get(seg_alloc-1-i))._dAngle, dLimitAngle, Math.PI / 2.0, null))
                    runaways++;
                i++;
            }
            if(runaways < min_runaways) {
                min_runaways = runaways;
                best_master = seg_master;
            }
        }
                        
        // get master segment angle, convert to direction angle [0, PI/2]
        double dAngleMaster = ((Segment)arrSegments.get(seg_alloc-1-best_master))._dAngle;
        double dAngleDir = ((Segment)arrSegments.get(seg_alloc-1-best_master))._dAngleDir;
        // Length-weighted mean of the folded directions of the selected segments that are parallel
        // or perpendicular to the master; other segments are skipped.
        for(i = 0; i < seg_alloc; i++) {
            if(!anglesInLimit(dAngleMaster, ((Segment)arrSegments.get(i))._dAngle,
                    dLimitAngle, Math.PI / 2.0, null)) continue;
            nTest = ((Segment)arrSegments.get(i))._nFlags & FLAG_SELECTED;
            if( nTest == 0) continue;
            average_weighting = ((Segment)arrSegments.get(i))._dLength / 
                ((Segment)arrSegments.get(seg_alloc-1))._dLength * 100.0;
            double angle_dir = ((Segment)arrSegments.get(i))._dAngleDir;
            // Folded directions near 0 and near PI/2 describe the same orientation; shifting by
            // PI/2 keeps them together, e.g. a master direction of 2° and a segment direction of
            // 88° averages as -2°.
            if(!gma_rl_VALUES_IN_LIMIT(((Segment)arrSegments.get(i))._dAngleDir,
                    dAngleDir, dLimitAngle))
                angle_dir += (((Segment)arrSegments.get(i))._dAngleDir < dAngleDir) ?
                    Math.PI / 2.0 : -Math.PI / 2.0;
            // Running weighted mean: the numerator uses the old total before the denominator adds
            // the new weight, so weights 100 at 0.2 then 50 at 0.5 give 0.2 and then (20 + 25) /
            // 150 = 0.3.
            angle_average = (average_weighting_total * angle_average + average_weighting * angle_dir) /
                (average_weighting_total += average_weighting);
        }
        
        // if a main direction is forced, use it instead of calculated angle
        if(dForceMainDirection != null) angle_average = dForceMainDirection.doubleValue();
        
        // Diagonal direction, shifted by PI/4 towards the middle of [0, PI/2]: 10° gives 55°, 60°
        // gives 15°.
        angle_average45 = angle_average;
        angle_average45 += (angle_average < Math.PI / 4.0) ? Math.PI / 4.0 : -Math.PI / 4.0; 
        dMainDirectionOut[0] = new Double(angle_average);

        // estimate segent's type depending on angle to average direction
        double[] dAngleResult = new double[1];
        // Step PI/2 first tests parallel-or-perpendicular, then step PI separates main from rect;
        // dAngleResult receives the snapped angle lying within the limit of the segment's own
        // angle, so the segment keeps its orientation.
        for(i = 0; i < seg_alloc; i++) {
            // neither main(0°) nor rect(90°) segments // 
            if(!anglesInLimit(angle_average, ((Segment)arrSegments.get(i))._dAngle,
                dLimitAngle, Math.PI / 2.0, null)) {
                // 45degree segments, otherwise runaway //
                if(anglesInLimit(angle_average45, ((Segment)arrSegments.get(i))._dAngle,
                        dLimitAngle, Math.PI / 2.0, dAngleResult)) {
                    ((Segment)arrSegments.get(i))._dAngleCorr = dAngleResult[0];
                    ((Segment)arrSegments.get(i))._nFlags |= FLAG_CLASS_45DEGREE;
                }
                else 
                    ((Segment)arrSegments.get(i))._nFlags |= FLAG_CLASS_RUNAWAY;
            }
            // main(0°) segments //
            else if(anglesInLimit(angle_average, ((Segment)arrSegments.get(i))._dAngle,
                    dLimitAngle, Math.PI, dAngleResult)) {
                ((Segment)arrSegments.get(i))._dAngleCorr = dAngleResult[0];
                ((Segment)arrSegments.get(i))._nFlags |= FLAG_CLASS_MAIN;
            }
            // rect(90°) segments //
            else {
                ((Segment)arrSegments.get(i))._nFlags |= FLAG_CLASS_RECT;
                // This repeats the PI/2 test that already passed above, so _dAngleCorr is set for
                // every rect segment.
                if(anglesInLimit(angle_average, ((Segment)arrSegments.get(i))._dAngle,
                        dLimitAngle, Math.PI / 2.0, dAngleResult))
                        ((Segment)arrSegments.get(i))._dAngleCorr = dAngleResult[0];
            }
        }
                
        if((nFlags & FLAG_VERBOSE) != 0) {
            String sClass;
            for(i = 0; i < seg_alloc; i++) {
                sClass = "";
                double pos_angle = ((Segment)arrSegments.get(i))._dAngle < 0.0 ?
                    ((Segment)arrSegments.get(i))._dAngle + Math.PI : ((Segment)arrSegments.get(i))._dAngle;
                double len_percent = ((Segment)arrSegments.get(i))._dLength / 
                    ((Segment)arrSegments.get(seg_alloc-1))._dLength * 100.0;
                if((((Segment)arrSegments.get(i))._nFlags & FLAG_CLASS_RUNAWAY) != 0) sClass += "* runaway ";
                if((((Segment)arrSegments.get(i))._nFlags & FLAG_CLASS_MAIN) != 0) sClass += "| main    ";
                if((((Segment)arrSegments.get(i))._nFlags & FLAG_CLASS_RECT) != 0) sClass += "- rect    ";
                if((((Segment)arrSegments.get(i))._nFlags & FLAG_CLASS_45DEGREE) != 0) sClass += "/ 45degree";
                if(((Segment)arrSegments.get(i))._nFlags == 0) sClass += "# noclass ";
                if((((Segment)arrSegments.get(i))._nFlags & FLAG_SELECTED) == 0) sClass += ".";
                else sClass += "!";
                System.out.println("  " + i + " " + ((Segment)arrSegments.get(i))._nNumber + " " +
                    ((Segment)arrSegments.get(i))._dLength + " " +
                    ((Segment)arrSegments.get(i))._dAngle / Math.PI * 180.0 + " " +
                    ((Segment)arrSegments.get(i))._dAngleDir / Math.PI * 180.0 + " " +
                    ((Segment)arrSegments.get(i))._dAngleCorr / Math.PI * 180.0 + " " +
                    len_percent + " " + pos_angle + " " + sClass + "\n");
            }
            System.out.println("  average angle direction: " + angle_average / Math.PI * 180.0 + "\n");
        }
        // Back to polyline order: from here on list index and _nNumber coincide, which the index
        // arithmetic of checkSegments and processSegments needs.
        Collections.sort(arrSegments);
        
        // rotate corrected segments: main and direction to estimated average angle
        for(i = 0; i < seg_alloc; i++) {
            int seg_class;
            Coordinate coordMid = new Coordinate();
            // Each segment carries exactly one class bit, so the switch covers every case and
            // _coordCorr is set for all segments.
            seg_class = ((Segment)arrSegments.get(i))._nFlags & FLAG_CLASSIFIED;
            coordMid.x = (((Segment)arrSegments.get(i))._coordOri[0].x + ((Segment)arrSegments.get(i))._coordOri[1].x) / 2.0;
            coordMid.y = (((Segment)arrSegments.get(i))._coordOri[0].y + ((Segment)arrSegments.get(i))._coordOri[1].y) / 2.0;
            switch(seg_class) {
                case FLAG_CLASS_RUNAWAY : // runaway segment: no corrections
                    ((Segment)arrSegments.get(i))._coordCorr[0] = (Coordinate)((Segment)arrSegments.get(i)).
                    _coordOri[0].clone();
                    ((Segment)arrSegments.get(i))._coordCorr[1] = (Coordinate)((Segment)arrSegments.get(i)).
                    _coordOri[1].clone();
                    break;
                    
                // Rebuilds the segment with its original length around its midpoint at the snapped
                // angle: _coordCorr[1] lies half a length along _dAngleCorr, _coordCorr[0] half a
                // length opposite; e.g. midpoint (5,0), length 10, angle 0 gives (0,0) to (10,0).
                case FLAG_CLASS_MAIN : // main //
                case FLAG_CLASS_RECT : // rect //
                case FLAG_CLASS_45DEGREE : // 45degree //
                    ((Segment)arrSegments.get(i))._coordCorr[1]  = new Coordinate();
                    pointPolar2Cart(coordMid, ((Segment)arrSegments.get(i))._dLength / 2.0,
                        ((Segment)arrSegments.get(i))._dAngleCorr, ((Segment)arrSegments.get(i))._coordCorr[1]);
                    ((Segment)arrSegments.get(i))._coordCorr[0]  = new Coordinate();
                    pointPolar2Cart(coordMid, ((Segment)arrSegments.get(i))._dLength / 2.0,
                        ((Segment)arrSegments.get(i))._dAngleCorr + Math.PI, ((Segment)arrSegments.get(i))._coordCorr[0]);
                    break;
            }
        }

        // Add missing coordinates in nearly parallel lines 
        segmentFirst = segmentLast = null;
        for(i = 0; i < seg_alloc; i++) {
            if((((Segment)arrSegments.get(i))._nFlags & FLAG_SELECTED) == 0) continue;
            if(segmentLast != null) 
                checkSegments(arrSegments, 
                    segmentLast._nNumber, ((Segment)arrSegments.get(i))._nNumber, dLimitParallelDist);
            else segmentFirst = (Segment)arrSegments.get(i);
            segmentLast = (Segment)arrSegments.get(i); 
            // the first segment may have been joined into its successor
            if((segmentFirst._nFlags & FLAG_SELECTED) == 0) segmentFirst = segmentLast;
        }
        // For a closed line the pair wrapping from the last selected segment back to the first is
        // checked too.
        if(closed_line)checkSegments(arrSegments, segmentLast._nNumber, segmentFirst._nNumber, dLimitParallelDist);
        
        // build new LinkedList(list of corrected coordinates) //
        LinkedList lstResult = new LinkedList();
        segmentLast = segmentFirst = null;
        // The first selected segment contributes only its start point; the 0 passed as its
        // predecessor is never above its index, so no overwrite follows. Each later selected
        // segment contributes the corners between it and the previous one.
        for(i = 0; i < seg_alloc; i++) {
            if((((Segment)arrSegments.get(i))._nFlags & FLAG_SELECTED) == 0) continue;
            if(segmentLast != null) 
                processSegments(arrSegments, segmentLast._nNumber, 
                    ((Segment)arrSegments.get(i))._nNumber, lstResult);
            else {
                processSegments(arrSegments, 0, ((Segment)arrSegments.get(i))._nNumber, lstResult);
                segmentFirst = (Segment)arrSegments.get(i);
            }
            segmentLast = (Segment)arrSegments.get(i); 

        }
        // A closed line ends with the corners between the last and first selected segment, after
        // which processSegments replaces the first point with its last computed crossing; an open
        // line ends with the squared end point of its last selected segment.
        if(closed_line) 
            processSegments(arrSegments, segmentLast._nNumber, segmentFirst._nNumber, lstResult);
        else
            processSegments(arrSegments, -1, segmentLast._nNumber, lstResult);
        return lstResult;
	}

    /**
     * Inclusive test that dV2 lies within dLimit of dV1 on either side; with dV1 10 and dLimit 2,
     * dV2 12 passes and 13 fails.
     */
    boolean gma_rl_VALUES_IN_LIMIT(double dV1, double dV2, double dLimit) {
        if(dV2 >= dV1 - dLimit && dV2 <= dV1 + dLimit)
            return true;
        return false;
    }
    
    /**
     * Tests whether dAngle lies within dLimit of dAngleMaster plus a multiple of dStep inside ±(PI
     * + dLimit + dStep). The first loop walks the master down below that range; the second walks
     * up and stops at the first match, written to dAngleMasterNew[0] when given. Example: master
     * 10°, angle 95°, limit 10°, step 90° finds 100°; step 180° finds nothing.
     */
    boolean anglesInLimit(double dAngleMaster, double dAngle, double dLimit, double dStep,
            double[] dAngleMasterNew) {
        double dMaxAngle = Math.PI + dLimit + dStep; 
        for(;dAngleMaster > -dMaxAngle; dAngleMaster -= dStep){};
        for(;dAngleMaster <= dMaxAngle; dAngleMaster += dStep) {
            if(gma_rl_VALUES_IN_LIMIT(dAngleMaster, dAngle, dLimit)) {
                if(dAngleMasterNew !=null && dAngleMasterNew.length > 0)
                    dAngleMasterNew[0] = dAngleMaster;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes into dDest the point dDist from ptOrigin in direction dAngle (radians); e.g. origin
     * (1,1), distance 2, angle PI/2 gives about (1,3).
     */
    void pointPolar2Cart(Coordinate ptOrigin, double dDist, 
            double dAngle, Coordinate dDest) {
        dDest.x = dDist * Math.cos(dAngle) + ptOrigin.x;
        dDest.y = dDist * Math.sin(dAngle) + ptOrigin.y;
    }
    
    /**
     * Acts only when the selected segments nSegNrLast and nSegNrActu share one class that is main
     * or rect, i.e. are parallel. If their offset reaches dLimitDistance, it selects the longest
     * segment of the other of those two classes lying between them, giving the step a
     * perpendicular side; otherwise it merges the pair into nSegNrActu.
     */
    void checkSegments(ArrayList arrSegments, int nSegNrLast, int nSegNrActu, double dLimitDistance) {
        int nNrSegments = arrSegments.size();
        Coordinate[] seg1, seg2;
        
        if((((Segment)arrSegments.get(nSegNrActu))._nFlags & FLAG_CLASSIFIED) == 
            (((Segment)arrSegments.get(nSegNrLast))._nFlags & FLAG_CLASSIFIED) &&
            (((Segment)arrSegments.get(nSegNrActu))._nFlags & FLAG_CLASS_RM) != 0 && 
            (((Segment)arrSegments.get(nSegNrLast))._nFlags & FLAG_CLASS_RM) != 0) {
            
            seg1 = (Coordinate[])((Segment)arrSegments.get(nSegNrLast))._coordCorr;
            seg2 = (Coordinate[])((Segment)arrSegments.get(nSegNrActu))._coordCorr;
            Coordinate coordNew = new Coordinate();
            Coordinate coordS = new Coordinate();
            // The line from seg1's end towards the point GNtools.rotatePoint gives for a quarter
            // turn is crossed with seg2's line; the distance from seg1's end to that crossing is
            // compared with the limit.
            GNtools.rotatePoint(seg1[0], seg1[1], Math.PI / 2.0, coordNew);
            intersectLine(seg1[1], coordNew, seg2[0], seg2[1], coordS);
            if(seg1[1].distance(coordS) >= dLimitDistance) {
                int seg_nbr_best = 0;
                // Search bound: up to nSegNrActu, or to the end of the list when the pair wraps
                // around a closed line (last index above current).
                int seg_nbr_lastc = (nSegNrLast < nSegNrActu) ? nSegNrActu : nNrSegments;
                double seg_len_max = 0.0;
                for(int seg_nbr = nSegNrLast+1; seg_nbr < seg_nbr_lastc; seg_nbr++) {
                    if((((Segment)arrSegments.get(seg_nbr))._nFlags & FLAG_CLASSIFIED) == 
                        (((Segment)arrSegments.get(nSegNrActu))._nFlags & FLAG_CLASSIFIED)) continue;
                    // ignoriert alle segmente, die nicht zum verwendeten Typ bzw zur master direktion passen
                    if(((Segment)arrSegments.get(seg_nbr))._dLength <= seg_len_max || 
                            (((Segment)arrSegments.get(seg_nbr))._nFlags & FLAG_CLASS_RM) == 0)
                        continue;
                    seg_len_max = ((Segment)arrSegments.get(seg_nbr))._dLength;
                    seg_nbr_best = seg_nbr; 
                }
                // The search starts at nSegNrLast + 1, which is at least 1, so 0 means no
                // candidate was found.
                if(seg_nbr_best != 0) 
                    ((Segment)arrSegments.get(seg_nbr_best))._nFlags |= FLAG_SELECTED;
                return;
            }

            // close enough: join both segments into the current one
            Coordinate[] seg_new = new Coordinate[2];
            seg_new[0] = new Coordinate();
            seg_new[1] = new Coordinate();
            seg_new[0].x = seg_new[0].y = 0.0;
            // seg_new[1] is the midpoint between seg1's end and the crossing, and d is half the
            // gap; seg1's start and seg2's end each move d towards that middle, giving one segment
            // from seg1's start to seg2's end; a gap of 4 moves both by 2.
            seg_new[1].x = (seg1[1].x + coordS.x) / 2.0;
            seg_new[1].y = (seg1[1].y + coordS.y) / 2.0;
            double d = seg1[1].distance(seg_new[1]);
            movePoint(seg1[0], seg1[1], coordS, d, seg_new[0]);
            // seg_new[1] is both direction target and output: movePoint reads the x values before
            // writing x and only y values for y. Afterwards nSegNrLast is deselected, and
            // nSegNrActu takes the merged points and records nSegNrLast in _nNumberJoined.
            movePoint(seg2[1], coordS, seg_new[1], d, seg_new[1]);
            
            ((Segment)arrSegments.get(nSegNrLast))._nFlags &= ~FLAG_SELECTED;
            ((Segment)arrSegments.get(nSegNrActu))._coordCorr[0] = (Coordinate)seg_new[0].clone();
            ((Segment)arrSegments.get(nSegNrActu))._coordCorr[1] = (Coordinate)seg_new[1].clone();
            ((Segment)arrSegments.get(nSegNrActu))._nNumberJoined = nSegNrLast;
        }
    }
    
    /**
     * Sets coordNew to coordP moved dDist along the unit direction from coordV to coordW, or along
     * +x when the two coincide; e.g. P (0,0), V (0,0), W (3,4), dist 10 gives (6,8).
     */
    void movePoint(Coordinate coordP, Coordinate coordV, Coordinate coordW, 
            double dDist, Coordinate coordNew) {
        if(coordV.x == coordW.x && coordV.y == coordW.y) {
            coordNew.x = coordP.x + dDist;
            coordNew.y = coordP.y;
        }
        else {
            double _d;
            _d = dDist / coordV.distance(coordW);
            coordNew.x = coordP.x + (coordW.x - coordV.x) * _d; 
            coordNew.y = coordP.y + (coordW.y - coordV.y) * _d;
        }
    }
    
    /**
     * Crosses the infinite lines through the two point pairs, so a crossing outside either segment
     * still returns true. Returns false, leaving coordResult unchanged, when the direction
     * vectors' cross product is near zero. Shared end points are returned directly, and a computed
     * crossing within 1e-100 of an end point is snapped to it.
     */
    boolean intersectLine(Coordinate coord1a, Coordinate coord1b,
            Coordinate coord2a, Coordinate coord2b,
            Coordinate coordResult) {
        double a1, a2, b1, b2, c1, c2;
        double h, t, dNearZero = 1.0E-100;
        
        a1 = coord1b.x - coord1a.x;
        a2 = coord1b.y - coord1a.y;
        b1 = coord2b.x - coord2a.x;
        b2 = coord2b.y - coord2a.y;

        h = a1 * b2 - a2 * b1;
        if(Math.abs(h) < dNearZero)
            return false; /* deg strecken ua. sind parallel */
       
        if(Math.abs(coord1a.x - coord2a.x) < dNearZero &&
                Math.abs(coord1a.y - coord2a.y) < dNearZero) {
            coordResult.x = coord1a.x;
            coordResult.y = coord1a.y;
            return true;
        }
        if(Math.abs(coord1a.x - coord2b.x) < dNearZero &&
                Math.abs(coord1a.y - coord2b.y) < dNearZero) {
            coordResult.x = coord1a.x;
            coordResult.y = coord1a.y;
            return true;
        }
        if(Math.abs(coord1b.x - coord2a.x) < dNearZero &&
                Math.abs(coord1b.y - coord2a.y) < dNearZero) {
            coordResult.x = coord1b.x;
            coordResult.y = coord1b.y;
            return true;
        }
        
        if(Math.abs(coord1b.x - coord2b.x) < dNearZero &&
                Math.abs(coord1b.y - coord2b.y) < dNearZero) {
            coordResult.x = coord1b.x;
            coordResult.y = coord1b.y;
            return true;
        }
        
        c1 = coord1a.x - coord2a.x;
        c2 = coord1a.y - coord2a.y;

        // Solves coord1a + t*a = coord2a + s*b by crossing both sides with b; e.g. (0,0)-(2,0)
        // against (1,-1)-(1,1): a=(2,0), b=(0,2), h=4, c=(-1,1), t=0.5, crossing (1,0).
        t = (b1 * c2 - b2 * c1) / h;

        coordResult.x = coord1a.x + t * a1;
        coordResult.y = coord1a.y + t * a2; 

        if(coordResult.distance(coord1a) < dNearZero) {
            coordResult.x = coord1a.x;
            coordResult.y = coord1a.y;
        }
        else if(coordResult.distance(coord1b) < dNearZero) {
            coordResult.x = coord1b.x;
            coordResult.y = coord1b.y;
        }
        else if(coordResult.distance(coord2a) < dNearZero) {
            coordResult.x = coord2a.x;
            coordResult.y = coord2a.y;
        }
        else if(coordResult.distance(coord2b) < dNearZero) {
            coordResult.x = coord2b.x;
            coordResult.y = coord2b.y;
        }
        
        return true;
    }
    
    /**
     * Appends the points joining selected segment nSegNrLast to selected segment nSegNrActu, using
     * their _coordCorr. An empty list means the first segment, so only its start is added;
     * nSegNrLast of -1 marks the end of an open line and adds the end point. Parallel main/rect
     * neighbours get a perpendicular connector; other pairs meet at their crossing or, when that
     * does not fit, at their end points, possibly with an extra corner.
     */
    void processSegments(ArrayList arrSegments, int nSegNrLast, int nSegNrActu, LinkedList lstResult) {
        Coordinate coordS1[], coordS2[], coordM, coordS = null, coordSj[];
        int nbr_seg_between, seg_cnt;
        int seg_nbr_actu_save;
        boolean ori_change;
        int itsct, nCoordCnt, nNrSegments;
        
        nNrSegments = arrSegments.size();
        nCoordCnt = lstResult.size();
        coordS1 = null;
        if(nSegNrLast != -1) coordS1 = (Coordinate[])((Segment)arrSegments.get(nSegNrLast))._coordCorr;
        coordS2 = (Coordinate[])((Segment)arrSegments.get(nSegNrActu))._coordCorr;
        coordS = new Coordinate();
        if(nCoordCnt == 0) // first segment
            nCoordCnt = addPoint(lstResult, nCoordCnt, (Coordinate)((Segment)arrSegments.
                get(nSegNrActu))._coordCorr[0]);
        else if(nSegNrLast == -1) // last segment of an open line
            nCoordCnt = addPoint(lstResult, nCoordCnt, (Coordinate)((Segment)arrSegments.
                get(nSegNrActu))._coordCorr[1]);
        else if((((Segment)arrSegments.get(nSegNrActu))._nFlags & FLAG_CLASS_RM) == 0 ||
            (((Segment)arrSegments.get(nSegNrLast))._nFlags & FLAG_CLASS_RM) == 0 ||
            (((Segment)arrSegments.get(nSegNrActu))._nFlags & FLAG_CLASS_RM) !=
            (((Segment)arrSegments.get(nSegNrLast))._nFlags & FLAG_CLASS_RM)) {
            // The pair differs in class or includes a 45degree or runaway segment, so the two
            // lines are crossed directly.
            itsct = crossPointLine(coordS1[0], coordS1[1], coordS2[0], coordS2[1], coordS);
            // LINE_CROSS_BOTH holds both box bits, so this accepts a crossing inside the box of
            // either segment.
            if((itsct & LINE_CROSS_BOTH) != 0) {
                nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
            } else if((itsct & LINE_CROSS_1A) == 0 && (itsct & LINE_CROSS_2A) != 0) {
                if((((Segment)arrSegments.get(nSegNrActu))._nFlags & FLAG_CLASS_RM) != 0 ||
                     (((Segment)arrSegments.get(nSegNrLast))._nFlags & FLAG_CLASS_RM) != 0) {
                    // Follows the _nNumberJoined chain to the earliest segment merged into the
                    // current one and counts the segments strictly between it and the previous
                    // one, wrapping for closed lines; e.g. 10 segments, previous 8, joined start 2
                    // gives 10 - 8 + 2 - 1 = 3.
                    seg_nbr_actu_save = nSegNrActu;
                    for(; ((Segment)arrSegments.get(nSegNrActu))._nNumberJoined != -1;
                        nSegNrActu = ((Segment)arrSegments.get(nSegNrActu))._nNumberJoined);
                    coordSj = (Coordinate[])((Segment)arrSegments.get(nSegNrActu))._coordCorr;
                    if(nSegNrLast > nSegNrActu)
                        nbr_seg_between = nNrSegments - nSegNrLast + nSegNrActu - 1;
                    else
                        nbr_seg_between = nSegNrActu - nSegNrLast - 1;
                    nSegNrActu = seg_nbr_actu_save;
                    // With more than one segment between, the mean of the corrected end points of
                    // the first nbr_seg_between - 1 of them decides. If it lies on side lor of the
                    // line from the previous end to the joined start (lor is -1 when
                    // segmentOrientationChange reports a change, else 1), the crossing is used.
                    // Otherwise the previous end, a built corner and the current start are added.
                    if(nbr_seg_between > 1 ) {
                            ori_change = segmentOrientationChange(coordS1[0], coordS1[1], coordS2[0], coordS2[1]);
                            int lor = ori_change ? -1 : 1;
                            int seg_nbr;
                            coordM = new Coordinate(0.0, 0.0);
                            seg_nbr = nSegNrLast + 1;
                     // finde durchschnitt der segmente 'dazwischen'
                        for(seg_cnt = 1; seg_cnt < nbr_seg_between; seg_cnt++) {
                            // Wraps to index 0 when the in-between segments run past the end of a
                            // closed line.
                            if(seg_nbr >= nNrSegments) seg_nbr = 0;
                            // Incremental mean: end x values 2 then 4 give 2, then (2*1 + 4) / 2 =
                            // 3.
                            coordM.x = (coordM.x * (seg_cnt - 1) +
                                ((Segment)arrSegments.get(seg_nbr))._coordCorr[1].x) / seg_cnt;
                            coordM.y = (coordM.y * (seg_cnt - 1) +
                                ((Segment)arrSegments.get(seg_nbr))._coordCorr[1].y) / seg_cnt;
                            seg_nbr++;
                        }
                        if(distToLineSign(coordM, coordS1[1], coordSj[0]) == lor)
                            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
                        else {
                            Coordinate coord1 = new Coordinate();
                            Coordinate coord2 = new Coordinate();
                            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS1[1]);
                            // The corner crosses a line from the previous end towards a
                            // rotatePoint result with a line from the current start. If the
                            // current segment is not main or rect, the latter runs parallel to the
                            // previous segment. Otherwise the line from the previous end runs
                            // parallel to the current segment instead.
                            if((((Segment)arrSegments.get(nSegNrActu))._nFlags & FLAG_CLASS_RM) == 0) {
                                GNtools.rotatePoint(coordS1[0], coordS1[1], Math.PI / 2.0, coord1);
                                movePoint(coordS2[0], coordS1[0], coordS1[1],
                                    ((Segment)arrSegments.get(nSegNrLast))._dLength, coord2);
                            } else {
                                GNtools.rotatePoint(coordS2[1], coordS2[0], Math.PI / 2.0, coord2);
                                movePoint(coordS1[1], coordS2[0], coordS2[1],
                                    ((Segment)arrSegments.get(nSegNrActu))._dLength, coord1);
                            }
                            intersectLine(coordS1[1], coord1, coordS2[0], coord2, coordS);
                            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
                            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS2[0]);
                        }
                    }
                    else {
                        // checkAngle keeps the crossing only if it is not farther than the gap
                        // itself; otherwise the gap is bridged straight from the previous end to
                        // the current start.
                        if(checkAngle(coordS1, coordS2, coordS))
                            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
                        else {
                            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS1[1]);
                            coordS.x = coordS2[0].x;
                            coordS.y = coordS2[0].y;
                            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
                        }
                    }
                } else {
                    // Neither segment is main or rect, so the same distance test against the gap
                    // decides.
                    if(checkAngle(coordS1, coordS2, coordS)) nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
                    else {
                        nCoordCnt = addPoint(lstResult, nCoordCnt, coordS1[1]);
                        coordS.x = coordS2[0].x;
                        coordS.y = coordS2[0].y;
                        nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
                    }
                }
            } else {
                    // The crossing lies outside both boxes and not in the pattern above, so the
                    // previous end and the current start are joined directly.
                    nCoordCnt = addPoint(lstResult, nCoordCnt, coordS1[1]);
                    coordS.x = coordS2[0].x;
                    coordS.y = coordS2[0].y;
                    nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
            }
        }
        else { // derselbe typ
            // Same main or rect class: the lines are parallel and cannot cross. From the midpoint
            // between the previous end and the current start, a connector runs at the previous
            // segment's angle minus PI/2 for its length. Each line is crossed with it, giving two
            // right-angle corners.
            Coordinate[] seg_new = new Coordinate[2];
            seg_new[0] = new Coordinate();
            seg_new[1] = new Coordinate();
            seg_new[0].x = (((Segment)arrSegments.get(nSegNrLast))._coordCorr[1].x +
                ((Segment)arrSegments.get(nSegNrActu))._coordCorr[0].x) / 2.0;
            seg_new[0].y = (((Segment)arrSegments.get(nSegNrLast))._coordCorr[1].y +
                ((Segment)arrSegments.get(nSegNrActu))._coordCorr[0].y) / 2.0;
            seg_new[1].x = seg_new[1].y = 0.0;
            pointPolar2Cart(seg_new[0], ((Segment)arrSegments.get(nSegNrLast))._dLength,
                ((((Segment)arrSegments.get(nSegNrLast))._nFlags & FLAG_CLASS_RM) != 0 ?
                    ((Segment)arrSegments.get(nSegNrLast))._dAngleCorr : ((Segment)arrSegments.get(nSegNrLast))._dAngle) - Math.PI / 2.0,
                    seg_new[1]);
            intersectLine(coordS1[0], coordS1[1], seg_new[0], seg_new[1], coordS);
            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
            intersectLine(coordS2[0], coordS2[1], seg_new[0], seg_new[1], coordS);
            nCoordCnt = addPoint(lstResult, nCoordCnt, coordS);
        }
        // Only the closing call of a closed line has the previous index above the current one; it
        // overwrites the first point, added as the first segment's start, with the last computed
        // coordS.
        if(nSegNrLast > nSegNrActu) {
            ((Coordinate)lstResult.getFirst()).x = coordS.x;
            ((Coordinate)lstResult.getFirst()).y = coordS.y;
        }
    }
    
    /**
     * Writes a clone of pt at nIndex, appending when nIndex equals the size and replacing when
     * smaller, and returns the next index. The clone keeps list entries apart from coordS, which
     * callers reuse for several points; processSegments always passes the current size, so it
     * appends.
     */
    private int addPoint(LinkedList lstResult, int nIndex, Coordinate pt)
    throws IndexOutOfBoundsException {
        if(nIndex == lstResult.size()) {
            lstResult.addLast(pt.clone());
        }
        else if(nIndex < lstResult.size()) {
            lstResult.set(nIndex, pt.clone());
        }
        else {
            throw new IndexOutOfBoundsException(
                "Index bigger than list.");
        }
        return nIndex + 1;
    }
    
    int crossPointLine(Coordinate line1a, Coordinate line1b, 
            Coordinate line2a, Coordinate line2b,
            Coordinate p) {
        int ret = 0;
		
        p.x = p.y = 0.0;
        if(!intersectLine(line1a, line1b, line2a, line2b, p)) return ret;
	
        ret |= LINE_CROSS;
        if(pointInBB(p, line1a, line1b)) ret |= LINE_CROSS_1;
        if(pointInBB(p, line2a, line2b)) ret |= LINE_CROSS_2;

        if(line1a.distance(p) < line1b.distance(p)) ret |= LINE_CROSS_1A;
        if(line2a.distance(p) < line2b.distance(p)) ret |= LINE_CROSS_2A;
	
        return ret;
    }
    
    /**
     * Inclusive bounding-box test; the corners are cloned so checkBB's reordering leaves the
     * segment's points unchanged.
     */
    boolean pointInBB(Coordinate p, Coordinate bbll, Coordinate bbur) {
        Coordinate ll = (Coordinate)bbll.clone();
        Coordinate ur = (Coordinate)bbur.clone();
        
        checkBB(ll, ur);
        if(p.x >= ll.x && p.x <= ur.x &&
           p.y >= ll.y && p.y <= ur.y) return true;
        return false;
    }
    
    /**
     * Swaps values so ll holds the minimum and ur the maximum on each axis; returns true if any
     * swap was made.
     */
    boolean checkBB(Coordinate ll, Coordinate ur) {
        double a;
        boolean bCnv = false;
        
        if(ll.x > ur.x) {
            a = ll.x;
            ll.x = ur.x;
            ur.x = a;
            bCnv = true;
        }
        if(ll.y > ur.y) {
            a = ll.y;
            ll.y = ur.y;
            ur.y = a;
            bCnv = true;
        }
        return bCnv;
    }
    
    /**
     * True when the atan2 directions of R to S and P to Q differ by PI or more in absolute value;
     * e.g. 170° and -170° differ by 340°, giving true, while 10° and -10° give false.
     */
    boolean segmentOrientationChange(Coordinate coordR, Coordinate coordS,
        Coordinate coordP, Coordinate coordQ) {
        double a, a1, a2;
		
        a1 = Math.atan2(coordS.y - coordR.y, coordS.x - coordR.x);
        a2 = Math.atan2(coordQ.y - coordP.y, coordQ.x - coordP.x);
        
        a = a1 - a2;
        if(a > 0.0) 
            return !(a < Math.PI);
        else
            return !(Math.abs(a) < Math.PI);
    }  
    
    /**
     * Sign of the cross product of l1 to l2 and l1 to p: -1 when p lies right of the directed
     * line, 1 when left of or on it; e.g. l1 (0,0), l2 (1,0), p (0,1) gives 1.
     */
    int distToLineSign(Coordinate p, Coordinate l1, Coordinate l2) {
        return (((l2.x - l1.x) * (p.y - l1.y) - (l2.y - l1.y) * (p.x - l1.x)) < 0.0) ? -1 : 1; 
    }
    
    /**
     * Accepts the crossing when it is closer to the previous segment's end or to the current
     * segment's start than those two points are to each other; with ends 2 apart, a crossing 1
     * from the end passes, one 5 from both fails.
     */
    boolean checkAngle(Coordinate[] seg1, Coordinate[] seg2, Coordinate coordS) {
        double ds1_s, ds1_s2, ds2_s;
		
        ds1_s = seg1[1].distance(coordS);
        ds1_s2 = seg1[1].distance(seg2[0]);
        ds2_s = seg2[0].distance(coordS);
        if(ds1_s < ds1_s2 || ds2_s < ds1_s2) return true;
        return false;
    }
}
