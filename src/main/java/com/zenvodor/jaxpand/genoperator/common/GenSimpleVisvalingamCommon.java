package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;

/**
 * The class provide public method for Visvalingam and Whyatt algroithm
 *
 */
public class GenSimpleVisvalingamCommon {

    protected int _nNumberOfPointsToDelete = 0;
    /**
     * Current point count while simplification runs; it is instance state, so one instance must
     * not serve concurrent calls.
     */
    protected int _nPointNums = 0;
    protected int _nRestPointNums = 2;
    protected boolean _bQuit = false;

    public void init(int nNumberOfPointsToDelete) {
        _nNumberOfPointsToDelete = nNumberOfPointsToDelete;
    }

    /**
     *  judge if point is in the triangle or not.
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x3
     * @param y3
     * @param x
     * @param y
     * @return if point in the triangle is true, others false
     */
    protected boolean isPointinTriangle(double x1,double y1,double x2,double y2,double x3,double y3,double x,double y){

        // judge point (x,y) and d node is in the edge (x1,y1) (x2,y2)
        int d1 = judgeDirection(x1,y1,x2,y2,x,y);

        // judge point (x,y) and d node is in the edge (x2,y2) (x3,y3)
        int d2 = judgeDirection(x2,y2,x3,y3,x,y);

        //judge point(x,y) and d node is in half-plane of (x3,y3) (x1,y1)
        int d3 = judgeDirection(x3,y3,x1,y1,x,y);


        // Equal signs on all three edges mean inside, for either winding. A point on an edge gets
        // 0 there and counts as outside, except with a collinear triangle, where any point on its
        // line gives three zeros and counts as inside.
        if( ( (d1 == d2) && (d2 == d3) ) ){
            return true;
        }
        else
            return false;

    }

    private int judgeDirection(double x1,double y1,double x2,double y2,double testx,double testy){

        // Expanded form of (x2-x1)*(testy-y1) - (y2-y1)*(testx-x1), twice the signed triangle
        // area; magnitudes below 1e-10 count as collinear.
        double direction = x1*y2 - x1*testy + x2*testy - x2*y1 + testx*y1 - testx*y2;

        if(Math.abs(direction) < 1.0E-10) {
            return 0;
        }
        else if (direction > 0) {
            return 1;
        }
        else {
            return -1;
        }
    }

    /**
     * Removes the ring vertex whose triangle with its two neighbours has the smallest area and
     * holds no other vertex. nNums counts distinct vertices, and neighbours wrap, so vertex 0
     * pairs with nNums-1 and 1.
     */
    protected Coordinate[] simplifyLinearRing(Coordinate[] srcCoordinate, int nNums) {
        // If no vertex qualifies, nIndex stays 0 and vertex 0 is removed.
        double dMinmumArea = 1.0E40;
        int nIndex = 0;
        double area = 0;
        double perimeter =0;
        double s3 = 0;
        double s2 = 0;
        double s1 = 0;
        double x = 0;
        double y = 0;

        boolean correctTopology = true;
        for (int i=0;i<nNums;i++) {

            int l = i - 1;
            if (l < 0) {
                l = nNums + l;
            }
            double x1 = srcCoordinate[l].x;
            double y1 = srcCoordinate[l].y;
            double x2 = srcCoordinate[i].x;
            double y2 = srcCoordinate[i].y;

            int r = i + 1;
            if (r >= nNums) {
                r = r - nNums;
            }
            double x3 = srcCoordinate[r].x;
            double y3 = srcCoordinate[r].y;

            s1 = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
            s2 = Math.sqrt((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3));
            s3 = Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));
            perimeter = (s1+s2+s3)/2;
            // Heron's formula from the three side lengths; perimeter holds the half-perimeter. Rounding
            // can make the product slightly negative for collinear points, which counts as 0.
            area = Math.sqrt(Math.max(0, perimeter*(perimeter-s1)*(perimeter-s2)*(perimeter-s3)));

            // A vertex whose triangle holds another vertex is skipped, since removing it would
            // pull the outline across that vertex.
            for(int j=0;j<nNums;j++) {
                correctTopology = true;
                if((j==l)||(j==i)||(j==r)) {
                    continue;
                }

                x = srcCoordinate[j].x;
                y = srcCoordinate[j].y;
                if(isPointinTriangle(x1,y1,x2,y2,x3,y3,x,y)) {
                    correctTopology = false;
                    break;
                }

            }

            if ((area < dMinmumArea)&&(correctTopology==true)) {
                dMinmumArea = area;
                nIndex = i;
            }
        }
        // Shifts left over the removed vertex. The array keeps its length, so only the first
        // nNums-1 entries count afterwards.
        for (int j = nIndex; j < nNums - 1; j++) {
            srcCoordinate[j] = srcCoordinate[j + 1];
        }
        return srcCoordinate;
    }

    /**
     * Open-line variant: only the interior points 1..nNums-2 are candidates, so both endpoints
     * stay. If no point qualifies, point 1 is removed.
     */
    protected Coordinate[] simplifyLinear(Coordinate[] srcCoordinate, int nNums) {
        double dMinmumArea = 1.0E40;
        int nIndex = 1;
        double area = 0;
        double perimeter =0;
        double s3 = 0;
        double s2 = 0;
        double s1 = 0;
        double x = 0;
        double y = 0;

        boolean correctTopology = true;
        for (int i=1;i<nNums-1;i++) {

            double x1 = srcCoordinate[i-1].x;
            double y1 = srcCoordinate[i-1].y;
            double x2 = srcCoordinate[i].x;
            double y2 = srcCoordinate[i].y;
            double x3 = srcCoordinate[i+1].x;
            double y3 = srcCoordinate[i+1].y;

            s1 = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
            s2 = Math.sqrt((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3));
            s3 = Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));
            perimeter = (s1+s2+s3)/2;
            area = Math.sqrt(Math.max(0, perimeter*(perimeter-s1)*(perimeter-s2)*(perimeter-s3)));

            for(int j=0;j<nNums;j++) {
                correctTopology = true;
                if((j==i-1)||(j==i)||(j==i+1)) {
                    continue;
                }

                x = srcCoordinate[j].x;
                y = srcCoordinate[j].y;
                if(isPointinTriangle(x1,y1,x2,y2,x3,y3,x,y)) {
                    correctTopology = false;
                    break;
                }

            }

            if ((area < dMinmumArea)&&(correctTopology==true)) {
                dMinmumArea = area;
                nIndex = i;
            }
        }
        for (int j = nIndex; j < nNums - 1; j++) {
            srcCoordinate[j] = srcCoordinate[j + 1];
        }
        return srcCoordinate;
    }

    public LineString simplification(LineString line, int deletePointNums) {

        // Works on a clone; the input line is used only for its factory.
        LineString srcLineString = (LineString)line.clone();

        if(srcLineString.getNumPoints() <= 2) {
            return srcLineString;
        }

        Coordinate[] srcCoordinate = srcLineString.getCoordinates();
        _nPointNums = srcLineString.getNumPoints();
        int nOriginalPointNums = _nPointNums ;//save the original point numbers.
        boolean bClose = srcLineString.isClosed();
        // A request for more than N-2 points of an open line or N-3 of a closed one is cut to that
        // number.
        if (deletePointNums > _nPointNums - (bClose ? 3 : 2)) {
            if(bClose == false) {
                deletePointNums = _nPointNums - 2;
            }
            else {
                deletePointNums = _nPointNums - 3;
            }
        }
        for (int i = 0; i < deletePointNums; i++) {
            if(bClose == false) {
                srcCoordinate = this.simplifyLinear(srcCoordinate,_nPointNums);
                _nPointNums -- ;
            }
            else {
                // The closing point is kept outside nNums so it is never a candidate.
                srcCoordinate = this.simplifyLinearRing(srcCoordinate,_nPointNums-1);
                _nPointNums -- ;
            }
        }
        Coordinate[] desCoordinate = null;
        if(bClose == false) {
            desCoordinate = new Coordinate[nOriginalPointNums - deletePointNums];
            for (int i = 0; i < nOriginalPointNums - deletePointNums; i++) {
                desCoordinate[i] = srcCoordinate[i];
            }
        }
        else {
            desCoordinate = new Coordinate[nOriginalPointNums - deletePointNums];
            int i = 0;
            for (i = 0; i < nOriginalPointNums - deletePointNums - 1; i++) {
                desCoordinate[i] = srcCoordinate[i];
            }
            // The last point is reset from the first so the ring stays closed even when vertex 0
            // was removed.
            desCoordinate[i]=srcCoordinate[0];
        }

        // Building with the input's factory keeps its precision model and SRID.
        LineString resLineString = line.getFactory().createLineString(desCoordinate);

        return resLineString;
    }

}
