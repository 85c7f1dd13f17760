/*
 * Builds the skeleton of a polygon's exterior ring. The ring is shrunk along vertex bisectors, and
 * the edge and split events this causes are handled one at a time from a priority queue.
 * calculateSkeleton drives one run: initCalculateSkeleton simplifies the input and links its
 * vertices into a counter-clockwise ring in lav, algorithmPartOne queues each vertex's first
 * breakpoint, and algorithmPartTwo polls the events. The two event handlers append LineSegments to
 * skeletonEdges, mark vertices processed, splice new vertices into the ring and queue their
 * breakpoints. lav, priorityQueue, skeletonEdges and skeletonVertices are working state rebuilt on
 * each call, and calculateSkeleton is synchronized on the instance. The finished edges are handed
 * to a new Skeleton made by the private constructor, which derives the LineString, MultiLineString
 * and inner-edge views the getters return.
 */
package com.zenvodor.jaxpand.genoperator.area;

import com.zenvodor.jaxpand.genoperator.common.PriorityQueue;
import com.vividsolutions.jts.algorithm.LineIntersector;
import com.vividsolutions.jts.algorithm.RobustCGAlgorithms;
import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateList;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * One class serves two roles. A calculator instance holds the working structures and runs the
 * algorithm, while the instance returned by calculateSkeleton holds only results. As a Thread, the
 * same computation can run through setPolygonInput, then start, then getResSkeleton once the
 * thread has finished.
 */
public class Skeleton extends Thread {
    
    // this is the input

    private Polygon polygon = null;
    /**
     * Read only by run(), so it must be set through setPolygonInput before the thread is started.
     */
    private Polygon polygonInput = null;
    // default tolerance for simplifying the input polygon
    private double simplificationDistanceTolerance = 5.0;

    // the following structures are taken from the algo to have a list of vertices and intersectionPoints for algorithm
    ArrayList lav = null; // list of active vertices
    /**
     * Filled in algorithmPartOne and by the event handlers whenever a new vertex gets a
     * breakpoint; algorithmPartTwo stops when it is empty.
     */
    PriorityQueue priorityQueue = null;     // the priority queue includes the possible breakpoints as they occur in the algo

    /**
     * Receives every LineSegment the event handlers produce; the list itself is passed to the
     * result Skeleton, and the crossing tests in intersectsALineSegment and the concave case scan
     * it.
     */
    ArrayList skeletonEdges = null;         // root for generating generalization (is filled during the algorithm)
    /**
     * Collects the vertices and intersection points that each handled event joined with edges; it
     * is recreated on every calculateSkeleton call.
     */
    HashSet skeletonVertices = null;

    // These members are set, when
    //  - input polygon couldn't be handled due to simplification problems
    //      noSimplification will be set true

    private boolean noSimplification = false;

    // - input polygon couldn't be handled due to bisector problems
    private boolean bisectorProblem = false;


    /**
     * Static, so it is one reference shared by all instances: setPolygonInput always overwrites
     * it, while calculateSkeleton sets it only while it is still null.
     */
    private static Skeleton skeleton = null;
    /**
     * Written by run(); it stays null if the calculation threw or run() has not finished yet.
     */
    private Skeleton resSkeleton = null;

    // the skeletonEdges differ from the skeletonEdges in the algorithm and should be generated in an extra step to simplify the algorithm


    /** @associates LineSegment*/
    private List resultSkeletonEdgesLineSegments = Collections.synchronizedList(new ArrayList());
    /** @associates LineSegment*/
    private List resultInnerSkeletonEdgesLineSegments = Collections.synchronizedList(new ArrayList());
    /**
     * This and the following result fields stay null on a calculator instance and are filled only
     * by the private constructor; each is set to null again when it would be empty.
     */
    private ArrayList resultSkeletonEdgesLineStrings = null;
    private ArrayList resultInnerSkeletonEdgesLineStrings = null;
    private MultiLineString resultSkeletonEdgesMultiLineString = null;
    private MultiLineString resultInnerSkeletonEdgesMultiLineString = null;
    private ArrayList resultSkeletonEdgesGeometries = null;
    private ArrayList resultInnerSkeletonGeometries = null;
    /**
     * Derived from Tools.innerLineSegmentsNotTouchingBorderPoints, not from the inner LineStrings,
     * so the two views of "inner" can disagree.
     */
    private boolean resultNoInnerEdges = false;


    /**
     * Leaves all working structures null; they are created by calculateSkeleton, so this instance
     * only becomes useful through that call or through setPolygonInput plus start().
     */
    public Skeleton () {
    }


    /**
     * Result constructor: turns the raw edge list into every view the getters expose, testing
     * endpoints against the exterior ring of input (the unsimplified polygon passed to
     * calculateSkeleton).
     */
    private Skeleton(Polygon input, ArrayList edges2, boolean nosimplification, boolean bisectorProblem) {
        // Any exception while building the views is printed and ends the whole JVM with exit
        // status 3 instead of reaching the caller.
        try {
            // set flag for special polygons (e.g. problems related to simplification)
            this.bisectorProblem = bisectorProblem;
            this.noSimplification = nosimplification;

            // intial skeletonEdges as a result
            this.polygon = input;
            // The list is taken by reference, so it is the calculator's skeletonEdges itself. The
            // next calculateSkeleton on the calculator assigns a fresh list instead of clearing
            // this one, so the result keeps its contents.
            resultSkeletonEdgesLineSegments = edges2;
            // With no edges, every other result field stays null and resultNoInnerEdges stays
            // false, so hasInnerEdges() reports true for an empty result.
            if (resultSkeletonEdgesLineSegments == null || resultSkeletonEdgesLineSegments.size() <= 0) {
                return;
            }

            // get inner skeleton as lineSegment
            resultInnerSkeletonEdgesLineSegments = Tools.innerLineSegmentsNotTouchingBorderPoints(polygon, resultSkeletonEdgesLineSegments);
            // An empty list is replaced by null here, so getInnerSkeletonEdgesAsLineSegments
            // returns null rather than an empty list when no inner segment exists.
            if (resultInnerSkeletonEdgesLineSegments == null || resultInnerSkeletonEdgesLineSegments.size() == 0) {
                // no inner structures exist
                resultInnerSkeletonEdgesLineSegments = null;
                resultNoInnerEdges = true;
            }

            // All four lists start empty and are nulled after the loop if nothing was added, so
            // callers must check these getters for null.
            resultSkeletonEdgesLineStrings = new ArrayList();
            resultInnerSkeletonEdgesLineStrings = new ArrayList();
            resultSkeletonEdgesGeometries = new ArrayList();
            resultInnerSkeletonGeometries = new ArrayList();
            // Interior endpoints of edges that touch the border are gathered here, but only when
            // there are no inner edges.
            ArrayList<Point> points = new ArrayList();
            for (Iterator it = edges2.iterator(); it.hasNext(); ) {
                LineSegment ls = (LineSegment)it.next();
                // The LineString keeps this array, so each segment needs its own.
                Coordinate[] coordSegment = new Coordinate[2];
                coordSegment[0] = ls.p0;
                coordSegment[1] = ls.p1;
                LineString ls_new = input.getFactory().createLineString(coordSegment);
                // The array always has two entries, so this test keeps a segment only when its
                // endpoints differ; e.g. p0 = p1 = (3,4) gives a zero-length LineString that is
                // left out of every LineString and geometry list. The segment list itself still
                // contains it.
                if (ls_new.getNumPoints() != 2 || (ls_new.getNumPoints() == 2 && !ls_new.getCoordinateN(0).equals(ls_new.getCoordinateN(1)))) {
                    this.resultSkeletonEdgesLineStrings.add(ls_new);
                    this.resultSkeletonEdgesGeometries.add(ls_new);
                }
                // isCoordinate matches vertices of the exterior ring, not points on its edges, so
                // an endpoint lying mid-edge on the border still counts as inner.
                boolean p0inner = !this.polygon.getExteriorRing().isCoordinate(ls.p0);
                boolean p1inner = !this.polygon.getExteriorRing().isCoordinate(ls.p1);
                // A segment is inner only if neither endpoint is a ring vertex; a segment with one
                // endpoint on the ring goes to the else branch.
                if (p0inner && p1inner) {
                    if (ls_new.getNumPoints() != 2 || (ls_new.getNumPoints() == 2 && !ls_new.getCoordinateN(0).equals(ls_new.getCoordinateN(1)))) {
                        this.resultInnerSkeletonEdgesLineStrings.add(ls_new);
                        this.resultInnerSkeletonGeometries.add(ls_new);
                    }
                } else if (ls_new.getNumPoints() != 2 || (ls_new.getNumPoints() == 2 && !ls_new.getCoordinateN(0).equals(ls_new.getCoordinateN(1)))) {
                    // Collected only when resultNoInnerEdges is set, e.g. when every skeleton edge
                    // runs from a ring vertex to one interior point, that point is recorded once
                    // per edge.
                    if (this.resultNoInnerEdges && p0inner) {
                        points.add(input.getFactory().createPoint(ls.p0));
                    }
                    if (this.resultNoInnerEdges && p1inner) {
                        points.add(input.getFactory().createPoint(ls.p1));
                    }
                }
            }

            if (this.resultSkeletonEdgesLineStrings.size() == 0) {
                this.resultSkeletonEdgesLineStrings = null;
            }
            if (this.resultInnerSkeletonEdgesLineStrings.size() == 0) {
                this.resultInnerSkeletonEdgesLineStrings = null;
            }
            if (this.resultSkeletonEdgesGeometries.size() == 0) {
                this.resultSkeletonEdgesGeometries = null;
            }
            if (this.resultInnerSkeletonGeometries.size() == 0) {
                this.resultInnerSkeletonGeometries = null;
            }

            // resultNoInnerEdges comes from Tools while resultInnerSkeletonGeometries comes from
            // the isCoordinate test above, so both can be set at once; this only prints a warning
            // and continues.
            if (points.size() > 0 && resultInnerSkeletonGeometries != null) {
                System.err.println("Warning: "+this.getClass().getName()+" if there exist edges in the skeleton, there shouldn't be any points!");
                System.err.println("\t\t\tpoints: "+points.size()+"\tinnerSekeletonGeometry: "+resultInnerSkeletonGeometries.size());
            }
            if (points.size() > 0) {
                // test, if there exist same points
                for (int i=0; i<points.size()-1; i++) {
                    // Runs j from the end down to i+1 so that removing index j never shifts an
                    // index still to be checked. E.g. [A,B,A,A]: at i=0, j=3 and j=2 are removed
                    // and B stays, leaving [A,B].
                    for (int j=points.size()-1; j>i; j--) {
                        if (points.get(i).equals(points.get(j))) {
                            points.remove(j);
                        }
                    }
                }
                // @TODO In this case, the skeleton inside the polygon is empty and the points are NOT added into the skeleton-geometrycollection
            }

            // set additionally the linestrings as multiLineString
            if (resultSkeletonEdgesLineStrings != null) {
                // Copies the list into an array because the MultiLineString constructor takes
                // LineString[].
                LineString[] lineStrings = new LineString[resultSkeletonEdgesLineStrings.size()];
                for (int i=0; i<resultSkeletonEdgesLineStrings.size(); i++) {
                    lineStrings[i] = (LineString)resultSkeletonEdgesLineStrings.get(i);
                }
                // Built with a new default GeometryFactory rather than the input polygon's
                // factory, so its precision model and SRID are the factory defaults.
                this.resultSkeletonEdgesMultiLineString = new MultiLineString(lineStrings, new GeometryFactory());
            }
            if (resultInnerSkeletonEdgesLineStrings != null) {
                LineString[] lineStrings = new LineString[resultInnerSkeletonEdgesLineStrings.size()];
                for (int i=0; i<resultInnerSkeletonEdgesLineStrings.size(); i++) {
                    lineStrings[i] = (LineString)resultInnerSkeletonEdgesLineStrings.get(i);
                }
                // Built the same way as the full MultiLineString, but from inner segments only; it
                // stays null when no inner LineString exists.
                this.resultInnerSkeletonEdgesMultiLineString = new MultiLineString(lineStrings, new GeometryFactory());
            }
        } catch (Exception skeletonError) {
            System.err.println("Exception in Skeleton(): "+skeletonError.toString());
            for (int i=0; i<skeletonError.getStackTrace().length; i++) {
                System.err.print("    at ");
                System.err.print(skeletonError.getStackTrace()[i]);
                System.err.print('\n');
            }
            System.exit(3);
        }
    }


    /**
     * Returns a new result Skeleton; the result getters on this calculator keep their initial
     * empty or null values. The noSimplification and bisectorProblem flags are not reset here, so
     * a value left by an earlier call or set through a setter is copied into this result.
     */
    synchronized public Skeleton calculateSkeleton(Polygon polygonIn, double distTolerance) throws Exception {
        // The first instance to calculate registers itself as the static skeleton unless
        // setPolygonInput already did.
        if (skeleton == null) {
            System.err.println("skeleton=this;");
            skeleton = this;
        }
        // The tolerance passed in replaces the field, so it also applies to later runs of run() on
        // this instance.
        simplificationDistanceTolerance = distTolerance;
        // The clone is kept in polygon, and the simplified ring is built from polygonIn inside
        // initCalculateSkeleton, so the caller's polygon is not the one reassigned there.
        polygon = (Polygon)polygonIn.clone();
        // Fresh collections on each call keep edges from an earlier run out of this result.
        skeletonEdges = new ArrayList();
        skeletonVertices = new HashSet();
        int cntnotProcessedVertices = 0;
        SkeletonVertex currentSV = null;

        try {
            // init the data structures presenting the polygon (lav == Vertices of Polygon)
            try {
                // Any initialization failure is rethrown with a fixed message, so the specific
                // message from initCalculateSkeleton does not reach the caller.
                initCalculateSkeleton(polygonIn);
            } catch (Exception e) { throw new Exception("error during initialization of skeleton"); }

            // 1. for each vertex, create the 'breakpoint'
            // 2. add the breakpoint into the PriorityQueue
            algorithmPartOne();

            // loop until the priority queue is empty
            algorithmPartTwo();

            // check, if there exist unprocessed vertices
            for (Iterator itVertices = lav.iterator(); itVertices.hasNext(); ) {
                // Reset on every step so that a failed next() leaves null, which the check below
                // skips instead of counting the previous vertex again.
                currentSV = null;
                try {
                    currentSV = (SkeletonVertex)itVertices.next();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counts vertices that no event consumed; new vertices added to lav during the
                // event loop are included in this scan.
                if (currentSV != null && !currentSV.isProcessed()) {
                    cntnotProcessedVertices++;
                }
            }

        } catch (Exception e) {
            // Wraps every failure from the three phases into one exception whose message starts
            // with "Exception in Skeleton." followed by the original message.
            System.err.println("Exception in Skeleton.");
            throw new Exception("Exception in Skeleton.\n"+e.getMessage());
        }

        // The result is tied to polygonIn, the unsimplified input, so the border tests in the
        // constructor use its full vertex set.
        return new Skeleton(polygonIn, skeletonEdges, noSimplification, bisectorProblem);
    }


    /**
     * @return List of LineSegments
     */
    public List getSkeletonEdgesAsLineSegments() {
        // On a result this includes zero-length segments; on a calculator instance it is the empty
        // synchronized list the field starts with.
        return resultSkeletonEdgesLineSegments;
    }


    /**
     * @return List of LineSegments
     */
    public List getInnerSkeletonEdgesAsLineSegments() {
        // Null when Tools finds no inner segment, or when the result has no edges at all.
        return resultInnerSkeletonEdgesLineSegments;
    }


    /**
     * Only non-degenerate segments, as LineStrings; null when there are none.
     */
    public ArrayList getSkeletonEdgesAsLineStrings() {
        return resultSkeletonEdgesLineStrings;
    }


    /**
     * Segments whose endpoints are both off the exterior ring's vertices; null when there are
     * none.
     */
    public ArrayList getInnerSkeletonEdgesAsLineStrings() {
        return resultInnerSkeletonEdgesLineStrings;
    }


    /**
     * Null whenever the LineString list is null.
     */
    public MultiLineString getSkeletonEdgesAsMultiLineString() {
        return resultSkeletonEdgesMultiLineString;
    }


    /**
     * Null whenever no inner LineString exists.
     */
    public MultiLineString getInnerSkeletonEdgesAsMultiLineString() {
        return resultInnerSkeletonEdgesMultiLineString;
    }


    /**
     * Holds the same LineString objects as getSkeletonEdgesAsLineStrings, in the same order.
     */
    public ArrayList getSkeletonEdgesAsGeometries() {
        return resultSkeletonEdgesGeometries;
    }


    /**
     * Holds the same objects as getInnerSkeletonEdgesAsLineStrings.
     */
    public ArrayList getInnerSkeletonAsGeometries() {
        return resultInnerSkeletonGeometries;
    }


    /**
     * Based on the Tools inner-segment list, not on the inner LineStrings, so it can be true while
     * getInnerSkeletonAsGeometries returns null.
     */
    public boolean hasInnerEdges() {
        return !this.resultNoInnerEdges;
    }


    /**
     * Thread body: computes the skeleton of polygonInput with the current tolerance and stores the
     * result in resSkeleton.
     */
    public void run() {
        resSkeleton = null;
        // Without setPolygonInput the JVM exits with status 3 rather than the thread ending
        // quietly.
        if (polygonInput == null) {
            System.err.println("polygonInput == null");
            System.exit(3);
        }
        
        // Runs under the instance lock of calculateSkeleton, so it cannot overlap a direct
        // calculateSkeleton call on the same instance.
        try {
            resSkeleton = this.calculateSkeleton(polygonInput, simplificationDistanceTolerance);
        } catch (Exception skeletonError) {
            // On failure only the stack frames are printed, and resSkeleton stays null.
            for (int i=0; i<skeletonError.getStackTrace().length; i++) {
                System.err.println("    at "+skeletonError.getStackTrace()[i]);
            }
            try {
                // After a failure the thread prints a prompt and blocks until a line arrives on
                // standard input, so it does not finish before that.
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                System.out.println("Enter a line of text 1:");
                String s = in.readLine();
                System.out.println("You entered: \"" + s + "\"");
            } catch (Exception error) {
                System.err.println("Error in read Keyboard: "+error.toString());
            }
        }
    }


    /**
     * Must be called before start(); it also makes this instance the static skeleton, replacing
     * any earlier one.
     */
    public void setPolygonInput(Polygon input) {
        polygonInput = input;
        skeleton = this;
    }


    public boolean isBisectorProblem() {
        return bisectorProblem;
    }


    public void setBisectorProblem(boolean bisectorProblem) {
        this.bisectorProblem = bisectorProblem;
    }


    public boolean isNoSimplification() {
        return noSimplification;
    }


    public void setNoSimplification(boolean noSimplification) {
        this.noSimplification = noSimplification;
    }


    /**
     * Returns whichever instance last registered through setPolygonInput, or the first one to call
     * calculateSkeleton if none did.
     */
    public static Skeleton getSkeleton() {
        return skeleton;
    }


    /**
     * Read only after the thread has finished (e.g. after join()), since run() sets it to null
     * first and assigns it only at the end.
     */
    public Skeleton getResSkeleton() {
        return resSkeleton;
    }


    public double getSimplificationDistanceTolerance() {
        return simplificationDistanceTolerance;
    }


    public void setSimplificationDistanceTolerance(double simplificationDistanceTolerance) {
        this.simplificationDistanceTolerance = simplificationDistanceTolerance;
    }


    /**
     * Builds lav as a closed, counter-clockwise ring of SkeletonVertex objects with neighbour
     * links and bisectors, working on a simplified copy of polygonIn. Each step turns its own
     * failure into an exception with a fixed message.
     */
    private void initCalculateSkeleton(Polygon polygonIn) throws Exception {
        SkeletonVertex vertexTmp = null;
        int i;

        // member lav is needed for whole skeleton method
        lav = new ArrayList(); // list of active vertices

        // Only a Polygon result replaces polygonIn; any other geometry type keeps the unsimplified
        // ring and sets noSimplification.
        Geometry helpSimplifiedPolgonGeometry = null;
        // simplify polygon
        if (simplificationDistanceTolerance > 0) {
            try {
                // The simplifier keeps the polygon's topology while dropping vertices within the
                // tolerance, e.g. with the default 5.0 a vertex that is less than 5 units from the
                // line through its kept neighbours can be removed.
                helpSimplifiedPolgonGeometry = TopologyPreservingSimplifier.simplify(polygonIn, simplificationDistanceTolerance);
            } catch (Exception e) {
                System.err.println("error simplifying polygons 1: "+e.toString());
                System.err.println(e.toString());
                throw new Exception("error simplifying polygons");
            }
            try {
                // Only the local parameter is reassigned; the polygon field and the polygon later
                // passed to the result constructor keep all original vertices.
                if (helpSimplifiedPolgonGeometry instanceof Polygon) {
                    polygonIn = (Polygon)helpSimplifiedPolgonGeometry;
                } else {
                    // @TODO - don't know, if the following line makes sense
                    noSimplification = true;
                }
            } catch (Exception e) {
                System.err.println("error simplifying polygons 2: "+e.toString());
                System.err.println(e.toString());
                throw new Exception("error simplifying polygons");
            }
        } else {
            System.err.println("no simplification for polygon activated!");
        }
        
        // just get a copy of the polygon border-points to iterate around them
        CoordinateList polygonExteriorList;
        try {
            // The ring repeats its first coordinate at the end, e.g. a square has 5 coordinates;
            // dropping the last leaves 4 distinct vertices.
            polygonExteriorList = new CoordinateList(polygonIn.getExteriorRing().getCoordinates(), false);
            // else the first Vertex would have a wrong bisecctor!!!
            polygonExteriorList.remove(polygonExteriorList.size()-1);
        } catch (Exception listError) {
            throw new Exception("Error: getExteriorRing from polygon.");
        }

        // reverse the border coordinates when they are not counter-clockwise
        try {
            // The test uses the full closed ring, while the reversal applies to the open copy.
            // Reversing the 4 distinct vertices of a clockwise square A,B,C,D gives D,C,B,A, which
            // still closes back to D.
            if (!RobustCGAlgorithms.isCCW(polygonIn.getExteriorRing().getCoordinates())) {
                Collections.reverse(polygonExteriorList);
            }
        } catch (Exception coordListAlgonError) {
            throw new Exception("Error: getting orientation of the polygon or reverse the orientation of the polyon.");
        }

        // create vertices based on the border points of the polygon and fill up temporary polygon for processing within algorithm
        try {
            // Border vertices are created without an originating intersection point (null), unlike
            // the vertices the event handlers add later.
            for (i=0; i<polygonExteriorList.size(); i++) {
                vertexTmp = new SkeletonVertex(polygonExteriorList.getCoordinate(i), this, null);
                lav.add(vertexTmp); // append new vertex to list of active vertices
            }
        } catch (Exception skeletonError) {
            throw new Exception("Error: generation of SkeletonVertices.");
        }

        // check if the number of vertices created equals the number of the coordinates
        // of the polygon
        if (polygonExteriorList.size() != lav.size()) {
            // One vertex per distinct ring coordinate is what the wrap-around linking below relies
            // on.
            throw new Exception("polygonExteriorList.size() != lav.size() but should be equal!");
        }

        // Every vertex gets both neighbours before any breakpoint is computed, because each
        // bisector needs both adjacent edges.
        try {
            // traverse the list top-down and create the links to the neighbour vertices (the list is closed as a ring)
            for (int j=0; j<lav.size(); j++) {
                SkeletonVertex tmpPreV;
                SkeletonVertex tmpPostV;

                // Index 0 wraps to the last vertex; with 4 vertices, vertex 0 gets pre 3 and post
                // 1, and vertex 3 gets pre 2 and post 0.
                if (j==0) {
                    tmpPreV = (SkeletonVertex)lav.get(lav.size()-1);
                } else {
                    tmpPreV = (SkeletonVertex)lav.get(j-1);
                }

                if (j==lav.size()-1) {
                    tmpPostV = (SkeletonVertex)lav.get(0);
                } else {
                    tmpPostV = (SkeletonVertex)lav.get(j+1);
                }

                RobustCGAlgorithms.orientationIndex(tmpPreV.getCoordinate(), tmpPostV.getCoordinate(),
                        ((SkeletonVertex)lav.get(j)).getCoordinate());
                ((SkeletonVertex)lav.get(j)).setNeighbourVerticesAndCalculateBisector(tmpPreV, tmpPostV);
            }
        } catch (Exception e) {
            throw new Exception("Error: building up links to neighbour vertices.");
        }

        // used to check the vertices-list (lav)
        if (lav.size() > 0 && (SkeletonVertex)lav.get(0) != null && !((SkeletonVertex)lav.get(0)).listOk("Error: building up Vertex-List.")) {
            // listOk walks the ring starting at the first vertex; an empty lav skips the check
            // entirely.
            throw new Exception("Error: building up Vertex-List - Vertex-List has a dangeling pointer!");
        }

    } // End void initCalculateSkeleton



    // iterating through the vertices of the polygon and execute the algorithm on each possible intersection
    private void algorithmPartOne() throws Exception {
        // loop stuff
        int maxLengthOfAVector = 0;
        // Starts at the largest int so the first Math.min always replaces it.
        int minLengthOfAVector = Integer.MAX_VALUE;

        // A new queue on each run, so events from a previous calculation are not carried over.
        priorityQueue = new PriorityQueue();
        // Only the original border vertices are in lav at this point, so each one gets exactly one
        // level-0 breakpoint.
        for (int j=0; j<lav.size(); j++) {
            // first, initialize the priorityQueue
            SkeletonIntersectionPoint sip = null;

            // init intersection point and calculate point in future with distances to Edges
            try {
                // Level 0 marks the initial events; breakpoints for vertices created by events use
                // the level of their event plus one.
                sip = ((SkeletonVertex)lav.get(j)).calculateBreakpoint(0);
            } catch (Exception e) { throw new Exception("Error creating Breakpoint. Initialization i: "+j); }

            // A breakpoint without a coordinate (no usable intersection) is not queued, so that
            // vertex takes part only through its neighbours' events.
            if (sip.getCoordinate() != null) {
                priorityQueue.add(sip);
            }
            // loop stuff
            if (j<lav.size()-1) {
                // Measures consecutive vertices only up to the second-to-last, so the closing edge
                // from the last vertex back to the first is not included; the casts truncate, e.g.
                // 3.9 becomes 3.
                maxLengthOfAVector = Math.max(maxLengthOfAVector, (int)((SkeletonVertex)lav.get(j)).getCoordinate().distance(((SkeletonVertex)lav.get(j + 1)).getCoordinate()));
                minLengthOfAVector = Math.min(minLengthOfAVector, (int)((SkeletonVertex)lav.get(j)).getCoordinate().distance(((SkeletonVertex)lav.get(j + 1)).getCoordinate()));
            }
        }
    }


    // calculate in a loop edges and new intersectionPoints
    private void algorithmPartTwo() throws Exception {

        // Handlers add new points while the loop runs, so the loop continues until none are left
        // rather than a fixed number of times.
        while (priorityQueue.size() > 0) {
            // in this part one looks for the next topmost intersectionPoint, which was added some steps before
            SkeletonIntersectionPoint sip = (SkeletonIntersectionPoint)priorityQueue.poll();

            // if intersectionPoint is a point emerged by splitEvents
            // get alternative edgeEvent for currentSIP i.e. getVertex vA is fresh point vBV is alternative point for edgeEvent
            if (sip.isEmergedFromSplitEvent() && sip.getVertexVa() != null && !sip.getVertexVa().isProcessed()) {
                // Done before the legality test, for split-event points whose vertex Va has not
                // been consumed yet.
                sip.checkCurrentConcaveIntersectionForNeighbours();
            }

            // check legality of intersection points
            boolean ignoreCurrentPoint = false;
            try {
                // Compares Coordinate objects with ==, so it matches only when the very same
                // object is shared, not when two coordinates merely have equal values.
                if ((sip.getVertexVa() != null && sip.getVertexVa().getCoordinate() != null && sip.getVertexVa().getCoordinate() == sip.getCoordinate()) ||
                        (sip.getVertexVb() != null && sip.getVertexVb().getCoordinate() != null && sip.getVertexVb().getCoordinate() == sip.getCoordinate()) ||
                        (sip.getVertexVa() != null && sip.getVertexVa().getCoordinate() != null && sip.getVertexVb() != null && sip.getVertexVb().getCoordinate() != null && sip.getVertexVa().getCoordinate() == sip.getVertexVb().getCoordinate())) {
                    // Points flagged as the concave-concave case behind A are still processed even
                    // when they share a coordinate object with a vertex.
                    if (!sip.isConcaveConcaveCaseIntersectionBehindA()) {
                        System.err.println(this.getClass().getName()+" - ignoring sensless intersectionPoint: "+sip.getCoordinate());
                        if (sip != null) {
                            sip.getAlternativeEdgeEventIntersectionPoint();
                        }
                        ignoreCurrentPoint = true;
                    }
                }
            } catch (Exception e) {
                throw new Exception("sensless query");
            }
            // Skipped points do not reach removeLinksFromVerticesToThis below.
            if (ignoreCurrentPoint) {
                // don't process, but continue in while-loop by getting next elem from priorityQueue
                continue;
            }

            // current intersection point has an edge or split event involved
            if (sip.isEmergedFromEdgeEvent()) {
                // Every point is dispatched to exactly one of the two handlers, based on whether
                // it was built as an edge event.
                isEmergedFromEdgeEvent(sip);
            } else { // is emerged from split event
                isEmergedFromSplitEvent(sip);
            }


            // --- start -- the alternative edge event intersection point
            if (sip.getAlternativeEdgeEventIntersectionPoint() != null && sip.getVertexVa() != null && sip.getVertexVb() != null) {
                // Checked after the handler ran, so the alternative point is queued again only if
                // the handler left at least one of its two vertices unprocessed.
                if (!sip.getVertexVa().isProcessed() || !sip.getVertexVb().isProcessed()) {
                    priorityQueue.add(sip.getAlternativeEdgeEventIntersectionPoint());
                }
            }
            // --- end -- the alternative edge event intersection point


            // old vertices have to be deleted (it's not checked at the moment wether the current intersectionpoint is legal!)
            if (sip != null && sip.getCoordinate() != null) {
                // Runs for every handled point that has a coordinate, whether or not the handler
                // produced edges.
                sip.removeLinksFromVerticesToThis();
            }
        } // End while
    }


    /**
     * Handles an edge event, where neighbours Va and Vb meet at sip. How many vertices remain in
     * their ring chooses the case: three (triangle), two (segment) or more (convex collapse into
     * one new vertex).
     */
    private void isEmergedFromEdgeEvent(SkeletonIntersectionPoint sip) throws Exception {
        SkeletonVertex newVertex;
        SkeletonIntersectionPoint tmpSip = null;

        // Stale events are dropped: an earlier event may have consumed either vertex or spliced
        // another vertex between them.
        if (sip.getVertexVa().isProcessed() || sip.getVertexVb().isProcessed() || !sip.areVertexVaAndVertexVbNeighbors()) {
            // vertices in sip may have been processed in an earlier step
            return;
        }

        // Va.pre.pre being Vb means the ring is just Vb, Va.pre and Va, so all three close at sip.
        if (sip.getVertexVa().getPreVertex().getPreVertex() == sip.getVertexVb()) {
            // Triangle case
            if (intersectsALineSegment(new LineSegment(sip.getVertexVa().getCoordinate(), sip.getCoordinate()), skeletonEdges)) {

                // @TODO - following lines are just for DEBUG!!
                sip.getVertexVa().setProcessed(true);
                // If the spoke from Va would cross an existing skeleton edge, all three vertices
                // are closed without adding edges or a new vertex.
                if (intersectsALineSegment(new LineSegment(sip.getVertexVb().getCoordinate(), sip.getCoordinate()), skeletonEdges)) {
                    sip.getVertexVb().setProcessed(true);
                } else {
                    sip.getVertexVb().setProcessed(true);
                }
                if (intersectsALineSegment(new LineSegment(sip.getVertexVa().getPreVertex().getCoordinate(), sip.getCoordinate()), skeletonEdges)) {
                    sip.getVertexVa().getPreVertex().setProcessed(true);
                } else {
                    sip.getVertexVa().getPreVertex().setProcessed(true);
                }

            } else {
                // Three spokes to sip finish this ring; the vertex added to lav below gets no
                // neighbours and no breakpoint, so it produces no further events.
                skeletonEdges.add(new LineSegment(sip.getVertexVa().getPreVertex().getCoordinate(), sip.getCoordinate()));
                sip.getVertexVa().getPreVertex().setProcessed(true);
                skeletonEdges.add(new LineSegment(sip.getVertexVa().getCoordinate(), sip.getCoordinate()));
                sip.getVertexVa().setProcessed(true);
                skeletonEdges.add(new LineSegment(sip.getVertexVb().getCoordinate(), sip.getCoordinate()));
                sip.getVertexVb().setProcessed(true);
                // The new vertex is not linked to any neighbour here, unlike the convex case.
                lav.add(new SkeletonVertex(sip.getCoordinate(), this, sip));

                // generate an intermediate skeleton
                skeletonVertices.add(sip);
                skeletonVertices.add(sip.getVertexVa());
                skeletonVertices.add(sip.getVertexVb());
                skeletonVertices.add(sip.getVertexVa().getPreVertex());
            }

        } else if (sip.getVertexVa().getPreVertex() == sip.getVertexVb()) {
            // LineSegment Case
            skeletonEdges.add(new LineSegment(sip.getVertexVa().getCoordinate(), sip.getVertexVb().getCoordinate()));

            // generate an intermediate skeleton
            skeletonVertices.add(sip.getVertexVa());
            skeletonVertices.add(sip.getVertexVb());

            // Marking both processed closes this two-vertex ring, so later events on either are
            // dropped by the test at the top.
            sip.getVertexVa().setProcessed(true);
            sip.getVertexVb().setProcessed(true);

        } else {
            // Convex Case
            newVertex = null;
            // Reset so that a failed bisector setup below queues nothing.
            tmpSip = null;
            try {
                // in this case, create new vertex -> order of vertices in new vertex should be of the type beeing new in the algo-list.
                newVertex = new SkeletonVertex(sip.getCoordinate(), this, sip);
                // The new vertex takes the place of Va and Vb between Va.pre and Vb.post. Only
                // when this linking succeeds are the two spokes drawn and a follow-up breakpoint
                // computed.
                if (newVertex.setNeighbourVerticesAndCalculateBisectorInLoop(sip.getVertexVa().getPreVertex(), sip.getVertexVb().getPostVertex())) {

                    skeletonEdges.add(new LineSegment(sip.getVertexVa().getCoordinate(), sip.getCoordinate()));
                    skeletonEdges.add(new LineSegment(sip.getVertexVb().getCoordinate(), sip.getCoordinate()));

                    // generate an intermediate skeleton
                    skeletonVertices.add(sip.getVertexVa());
                    skeletonVertices.add(sip.getVertexVb());
                    skeletonVertices.add(newVertex);

                    sip.getVertexVa().setProcessed(true);
                    sip.getVertexVb().setProcessed(true);
                    lav.add(newVertex);
                    tmpSip = newVertex.calculateBreakpoint(sip.getCountLevel() + 1);
                } else {

                    // problem caused by bisectors
                    if (newVertex.getConstructionPointBisector() != null) {
                        // With a construction-point bisector set, the new vertex is only dropped:
                        // Va and Vb stay unprocessed and no edge is added.
                        newVertex = null;
                    } else {

                        // other problems: mark the remaining vertices as processed
                        sip.getVertexVb().setAllPostVerticesUptoEndToProcessedAndAfterTreatment(sip.getVertexVa());
                    }
                }
            } catch (Exception e) { throw new Exception("Error creating InterectionPoint for newVertex (convex case) - calculateBreakpoint"); }
            // The follow-up breakpoint is queued only if the linking succeeded and the breakpoint
            // has a coordinate.
            if (tmpSip != null && tmpSip.getCoordinate() != null) {
                priorityQueue.add(tmpSip);
            }
        }
    }


    /**
     * Handles a split event, where reflex vertex Va hits the opposite edge at sip. A three-vertex
     * ring is closed directly; otherwise the ring is cut into two loops at sip.
     */
    private void isEmergedFromSplitEvent(SkeletonIntersectionPoint sip) throws Exception {
        SkeletonVertex newVertex1,
                newVertex2;
        SkeletonIntersectionPoint tmpSip = null;

        // Dropped if Va or either end of the opposite edge was consumed by an earlier event, since
        // the edge it hit may no longer exist.
        if (sip.getVertexVa().isProcessed() || sip.getOppositeEdgePreVertex().isProcessed() || sip.getOppositeEdgePreVertex().getPostVertex().isProcessed()) {
            return;
        }
        if (!sip.isInSameListVertexVaAndOppositeEdge()) {
            // the check is repeated before the point is ignored
            sip.isInSameListVertexVaAndOppositeEdge();
            return;
        }

        // Va.pre.pre.pre being Va means only three vertices remain, so they are closed at sip the
        // same way as the triangle edge event.
        if (sip.getVertexVa().getPreVertex().getPreVertex().getPreVertex() == sip.getVertexVa()) {

            // Spokes from all three remaining vertices meet at sip, which becomes a skeleton node.
            skeletonEdges.add(new LineSegment(sip.getVertexVa().getPreVertex().getPreVertex().getCoordinate(), sip.getCoordinate()));
            skeletonEdges.add(new LineSegment(sip.getVertexVa().getPreVertex().getCoordinate(), sip.getCoordinate()));
            skeletonEdges.add(new LineSegment(sip.getVertexVa().getCoordinate(), sip.getCoordinate()));

            // Added without neighbour links or a breakpoint, so it generates no further events.
            lav.add(new SkeletonVertex(sip.getCoordinate(), this, sip));

            // generate an intermediate skeleton
            skeletonVertices.add(sip);
            skeletonVertices.add(sip.getVertexVa());
            skeletonVertices.add(sip.getVertexVa().getPreVertex());
            skeletonVertices.add(sip.getVertexVa().getPreVertex().getPreVertex());

            // @TODO this vertices treatment could make problems, because I am not sure, wether the got processed also for later processing in other intersection points
            sip.getVertexVa().getPreVertex().getPreVertex().setProcessed(true);
            // All three are marked after their coordinates have been used for the spokes above.
            sip.getVertexVa().getPreVertex().setProcessed(true);
            sip.getVertexVa().setProcessed(true);

            // Ring integrity is checked from both neighbours of Va; a broken link aborts the whole
            // calculation with an exception.
            if (!sip.getVertexVa().getPreVertex().listOk("Error: skeleton5: ")) {
                throw new Exception("Error: skeleton5 - Vertex-List has a dangeling pointer!");
            }

            if (!sip.getVertexVa().getPostVertex().listOk("Error: skeleton6: ")) {
                throw new Exception("Error: skeleton6 - Vertex-List has a dangeling pointer!");
            }

        } else {

            // Concave Case
            newVertex1 = null;
            // Either new vertex is set to null when its loop would have only one other vertex; a
            // null vertex is skipped below.
            newVertex2 = null;
            try {
                // in this case, create new vertex -> order of vertices in new vertex should be like in the algo-list currently.
                skeletonEdges.add(new LineSegment(sip.getVertexVa().getCoordinate(), sip.getCoordinate()));

                // generate an intermediate skeleton
                skeletonVertices.add(sip.getVertexVa());
                skeletonVertices.add(sip);

                // Va is consumed by the split: its spoke ends at sip, and two new vertices at the
                // same coordinate take its place in the two loops.
                sip.getVertexVa().setProcessed(true);
                newVertex1 = new SkeletonVertex(sip.getCoordinate(), this, sip);
                newVertex2 = new SkeletonVertex(sip.getCoordinate(), this, sip);

                // Example with ring A,B,Va,C,D,E and opposite edge D to E. newVertex1 links B to
                // E, giving the loop E,A,B,newVertex1, and newVertex2 links D to C, giving the
                // loop C,D,newVertex2. If Va.pre is already opposite.post, the loop would be
                // degenerate and newVertex1 is dropped.
                if (newVertex1 != null && sip.getVertexVa().getPreVertex() != sip.getOppositeEdgePreVertex().getPostVertex()) {
                    if (newVertex1.setNeighbourVerticesAndCalculateBisectorInLoop(sip.getVertexVa().getPreVertex(), sip.getOppositeEdgePreVertex().getPostVertex()) == false) {
                        // When linking reports false, the neighbours' back-links are set here so
                        // that the loop still runs through the new vertex.
                        newVertex1.getPreVertex().setPostVertex(newVertex1);
                        newVertex1.getPostVertex().setPreVertex(newVertex1);
                    }
                    lav.add(newVertex1);
                } else {
                    // Null here also skips the breakpoint and ring checks for newVertex1 below.
                    newVertex1 = null;
                }
                // Mirror test for the second loop: if opposite.pre is already Va.post, that loop
                // has no room for a new vertex.
                if (newVertex2 != null && sip.getOppositeEdgePreVertex() != sip.getVertexVa().getPostVertex()) {
                    if (newVertex2.setNeighbourVerticesAndCalculateBisectorInLoop(sip.getOppositeEdgePreVertex(), sip.getVertexVa().getPostVertex()) == false) {
                        newVertex2.getPreVertex().setPostVertex(newVertex2);
                        newVertex2.getPostVertex().setPreVertex(newVertex2);
                    }
                    lav.add(newVertex2);
                } else {
                    newVertex2 = null;
                }
            } catch (Exception e) { throw new Exception("Error case: output 1 edge (concave case)"); }



            // The breakpoint for each new vertex is checked against the existing skeleton before
            // it may be queued.
            if (newVertex1 != null) {
                try {
                    tmpSip = newVertex1.calculateBreakpoint(sip.getCountLevel() + 1);
                    if (tmpSip != null) {
                        // A breakpoint without an intersection point is discarded, so the fallback
                        // queueing below only sees points that have one.
                        if (tmpSip.getIntersectionPoint() == null) {
                            tmpSip = null;
                        }
                    }

                    // get all intersections from tmpSip.getVertexVa() -> tmpSip and iterate over the SkeletonEdges in order to find the (to tmpSip.getVertexVa() nearest) interior intersection
                    if (tmpSip != null && tmpSip.getCoordinate() != null) {
                        // Candidate spoke from the breakpoint's vertex to its coordinate, tested
                        // against every existing skeleton edge.
                        LineSegment edgeWhichCouldBeAdded = new LineSegment(tmpSip.getVertexVa().getCoordinate(), tmpSip.getCoordinate());
                        Coordinate firstExistingInteriorIntersection = null;
                        double distanceOfPoints = Double.MAX_VALUE;
                        for (Iterator itSkeletonEdges = skeletonEdges.iterator(); itSkeletonEdges.hasNext(); ) {
                            Coordinate helpIntersectionPoint = intersectionInterior(edgeWhichCouldBeAdded, (LineSegment)itSkeletonEdges.next());
                            if (helpIntersectionPoint != null) {
                                // Keeps the crossing nearest to the vertex, e.g. crossings 7 and 3
                                // units away leave the one at 3; only whether any crossing exists
                                // affects what follows.
                                if (firstExistingInteriorIntersection == null || ((tmpSip.getVertexVa().getCoordinate().distance(helpIntersectionPoint)) < distanceOfPoints)) {
                                    firstExistingInteriorIntersection = helpIntersectionPoint;
                                    distanceOfPoints = tmpSip.getVertexVa().getCoordinate().distance(helpIntersectionPoint);
                                }
                            }
                        }
                        // A crossing means the spoke would cut the existing skeleton, so the
                        // vertex is closed and its breakpoint discarded; no edge is added in this
                        // branch.
                        if (firstExistingInteriorIntersection != null) {
                            // the vertex of tmpSip is marked as processed and tmpSip is dropped
                            tmpSip.getVertexVa().setProcessed(true);
                            if (!tmpSip.getVertexVa().getPreVertex().listOk("Error: skeleton2: ")) {
                                throw new Exception("Error: skeleton2 - Vertex-List has a dangeling pointer!");
                            }
                            if (!tmpSip.getVertexVa().getPreVertex().listOk("Error: skeleton3: ")) {
                                throw new Exception("Error: skeleton3 - Vertex-List has a dangeling pointer!");
                            }
                            if (!tmpSip.getVertexVa().getPostVertex().listOk("Error: skeleton3: ")) {
                                throw new Exception("Error: skeleton4 - Vertex-List has a dangeling pointer!");
                            }
                            tmpSip = null;
                        }
                    }

                    // A breakpoint that is kept still requires both ring neighbours of its vertex
                    // to pass listOk.
                    if (tmpSip != null) {
                        if (!tmpSip.getVertexVa().getPreVertex().listOk("Error: skeleton20: ")) {
                            throw new Exception("Error: skeleton20 - Vertex-List has a dangeling pointer!");
                        }
                        if (!tmpSip.getVertexVa().getPostVertex().listOk("Error: skeleton21: ")) {
                            throw new Exception("Error: skeleton21 - Vertex-List has a dangeling pointer!");
                        }
                    }

                } catch (Exception e) { throw new Exception("Error creating InterectionPoint for newVertex (concave case 1)\n" + e.getMessage()); }
                // Queued normally when it has a coordinate. Otherwise an edge event is still
                // queued if its vertex is in a two-vertex loop (Va.pre.pre is Va), which the
                // segment case of the edge-event handler joins without using the coordinate.
                if (tmpSip != null && tmpSip.getCoordinate() != null) {
                    priorityQueue.add(tmpSip);
                } else if (tmpSip != null && tmpSip.isEmergedFromEdgeEvent() && tmpSip.getVertexVa().getPreVertex().getPreVertex() == tmpSip.getVertexVa()) {
                    priorityQueue.add(tmpSip);
                }

            }


            // Re-checks the loop around Va's old pre vertex after newVertex1's breakpoint
            // handling; the post side is checked only when newVertex2 exists.
            if (!sip.getVertexVa().getPreVertex().listOk("Error: skeleton9a: ")) {
                throw new Exception("Error: skeleton9a - Vertex-List has a dangeling pointer!");
            }
            if (newVertex2 != null && !sip.getVertexVa().getPostVertex().listOk("Error: skeleton9b: ")) {
                throw new Exception("Error: skeleton9b - Vertex-List has a dangeling pointer!");
            }

            if (newVertex2 != null) {
                try {
                    // Same scan as for newVertex1, but it ends differently when a crossing is
                    // found.
                    tmpSip = newVertex2.calculateBreakpoint(sip.getCountLevel() + 1);
                    if (tmpSip != null) {
                        if (tmpSip.getIntersectionPoint() == null) {
                            tmpSip = null;
                        }
                    }

                    if (tmpSip != null && tmpSip.getCoordinate() != null) {

                        // Candidate spoke from the breakpoint's vertex to its coordinate.
                        LineSegment edgeWhichCouldBeAdded = new LineSegment(tmpSip.getVertexVa().getCoordinate(), tmpSip.getCoordinate());
                        Coordinate firstExistingInteriorIntersection = null;
                        double distanceOfPoints = Double.MAX_VALUE;
                        for (Iterator itSkeletonEdges = skeletonEdges.iterator(); itSkeletonEdges.hasNext(); ) {
                            Coordinate helpIntersectionPoint = intersectionInterior(edgeWhichCouldBeAdded, (LineSegment)itSkeletonEdges.next());
                            if (helpIntersectionPoint != null) {
                                if (firstExistingInteriorIntersection == null || ((tmpSip.getVertexVa().getCoordinate().distance(helpIntersectionPoint)) < distanceOfPoints)) {
                                    firstExistingInteriorIntersection = helpIntersectionPoint;
                                    distanceOfPoints = tmpSip.getVertexVa().getCoordinate().distance(helpIntersectionPoint);
                                }
                            }
                        }

                        // Here a crossing does not close the vertex as in the newVertex1 branch:
                        // the candidate spoke is kept as a skeleton edge and only the breakpoint
                        // is discarded.
                        if (firstExistingInteriorIntersection != null) {
                            // add the edge to the skeleton and drop tmpSip
                            skeletonEdges.add(edgeWhichCouldBeAdded);

                            // generate an intermediate skeleton
                            skeletonVertices.add(tmpSip.getVertexVa());
                            skeletonVertices.add(tmpSip);

                            tmpSip = null;
                        }
                    }


                } catch (Exception e) { throw new Exception("Error creating InterectionPoint for newVertex (concave case 2)"); }
                // Same queueing rule as for newVertex1, including the two-vertex-loop fallback for
                // edge events without a coordinate.
                if (tmpSip != null && tmpSip.getCoordinate() != null) {
                    priorityQueue.add(tmpSip);
                } else if (tmpSip != null && tmpSip.isEmergedFromEdgeEvent() && tmpSip.getVertexVa().getPreVertex().getPreVertex() == tmpSip.getVertexVa()) {
                    priorityQueue.add(tmpSip);
                }
            }

            // Final integrity checks on both new loops; a failed check aborts calculateSkeleton
            // through its outer catch.
            if (newVertex1 != null && !newVertex1.listOk("Error concave newVertex1: ")) {
                throw new Exception("Error: concave newVertex1 - Vertex-List has a dangeling pointer!");
            }

            if (newVertex2 != null && !newVertex2.listOk("Error: concave newVertex2: ")) {
                throw new Exception("Error: concave newVertex2 - Vertex-List has a dangeling pointer!");
            }
            if (newVertex1 != null && !sip.getVertexVa().getPreVertex().listOk("Error: skeleton7: ")) {
                throw new Exception("Error: skeleton7 - Vertex-List has a dangeling pointer!");
            }
            if (newVertex2 != null && !sip.getVertexVa().getPostVertex().listOk("Error: skeleton8: ")) {
                throw new Exception("Error: skeleton8 - Vertex-List has a dangeling pointer!");
            }
        } // end of concave case
    } // end of isEmergedFromSplitEvent(SkeletonIntersectionPoint sip)



    /**
     * Returns true at the first element of al whose interior meets ls, and false for an empty list
     * or when nothing crosses.
     */
    private boolean intersectsALineSegment(LineSegment ls, ArrayList al) {
        Iterator it = al.iterator();
        while (it.hasNext()) {
            LineSegment el = (LineSegment)it.next();

            if (intersectionInterior(ls, el) != null) {
                // element found, which intersects linesegment ls, stop searching
                return true;
            }
        }
        // search through all list and find no intersection, thus returning false
        return false;
    }


    /**
     * Uses JTS RobustLineIntersector. A point is returned only when the intersection lies inside
     * at least one of the two segments, not at an endpoint of both. E.g. (0,0)-(2,2) and
     * (0,2)-(2,0) give (1,1), while (0,0)-(1,1) and (1,1)-(2,0), which only share an endpoint,
     * give null.
     */
    public Coordinate intersectionInterior(LineSegment ls, LineSegment edgeWhichCouldBeAdded) {
        LineIntersector li = new RobustLineIntersector();

        li.computeIntersection(ls.p0, ls.p1, edgeWhichCouldBeAdded.p0, edgeWhichCouldBeAdded.p1);

        // For collinear overlapping segments JTS reports two intersection points; only the first,
        // getIntersection(0), is returned.
        if (li.hasIntersection() && li.isInteriorIntersection()) {
            // isProper() would be stronger than isInteriorIntersection()
            return li.getIntersection(0);        // found at least one intersection on the way so stop now
        } else {
            // no intersection found
            return null;
        }
    }

}
