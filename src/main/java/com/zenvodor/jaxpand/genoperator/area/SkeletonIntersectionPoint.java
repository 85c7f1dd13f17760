/*
 * Computes, for one vertex of a ring of linked SkeletonVertex objects, its next event point and
 * keeps it together with the vertices it involves. The main constructor picks splitEvent for a
 * concave vertex, whose bisector is tested against every non-adjacent edge of the ring. Other
 * vertices go to edgeEvent, which meets the bisector with those of the pre and post neighbours and
 * keeps the nearer result. Either path fills the vertex pair, the coordinate, the distance used by
 * compareTo and several case flags, and registers the point with its vertices through
 * setIntersectionPoint. splitEvent and checkCurrentConcaveIntersectionForNeighbours can turn a
 * split event into an edge event when the opposite edge touches a neighbour, and
 * removeLinksFromVerticesToThis undoes the registration once.
 */
package com.zenvodor.jaxpand.genoperator.area;

import com.vividsolutions.jts.algorithm.RobustCGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Instances are ordered by distance alone, ascending, so a sorted collection of them yields the
 * smallest distance first; two points with equal distances compare as 0 even when they differ
 * otherwise.
 */
public class SkeletonIntersectionPoint implements Comparable{
  /**
   * For an edge event Va and Vb are two neighbouring vertices, and when edgeEvent builds them Va
   * is the pre neighbour of Vb; for a split event Va is the concave vertex and Vb is null.
   */
  private SkeletonVertex vertexVa                 = null;
  private SkeletonVertex vertexVb                 = null;
  private boolean        originVertexIsVertexA    = true; /* true: origin vertex is vertexVa
                                                            false: origin vertex is vertexVb */
  private LineIntersection intersectionPoint             = null;
  /**
   * Holds the split point only while this is a split event; every conversion to an edge event
   * moves it into intersectionPoint and clears it, and getCoordinate reads it only when
   * intersectionPoint is null.
   */
  private LineIntersection intersectionPointSplitEvent   = null;
  /**
   * Runner-up from edgeEvent: the event with the other neighbour, kept when that side also had a
   * valid intersection; the shown code never links it to the vertices.
   */
  private SkeletonIntersectionPoint alternativeEdgeEventIntersectionPoint = null;
  /**
   * True only for points made by the six-argument constructor, that is, for
   * alternativeEdgeEventIntersectionPoint values; toString prints it.
   */
  private boolean          isAlternativeEdgeEventIntersectionPoint = false;
  /**
   * Set by edgeEvent when the winning side's intersection is one of the special recomputations
   * that replaced the plain bisector intersection.
   */
  private boolean          convexConcaveConcaveCase      = false;
  /**
   * Set by edgeEvent when the post side won through the five-argument recomputation for a convex
   * vertex born from a split event; convexConcaveConcaveCase then stays false.
   */
  private boolean          concaveCaseOfconvexConcaveConcaveCase = false;
  /**
   * Copies the edgeEvent flag for the case where a neighbour meeting point is replaced by the
   * split point the vertex emerged from.
   */
  private boolean          concaveConcaveCaseIntersectionBehindA = false;
  /**
   * Ordering key for compareTo; Double.MAX_VALUE means no event was found. Edge events take
   * BisectorIntersection.getDistance(), split events the perpendicular distance of the split point
   * to the vertex's post edge, and the two-vertex ring case a fixed 0.02.
   */
  private double         distance               = Double.MAX_VALUE;
  /**
   * Euclidean, unlike distance; splitEvent sets it to Double.MAX_VALUE when no split point was
   * found, and the four-argument constructor takes it from its caller.
   */
  private double         distanceFromVertex     = 0.d; // distance from the origin vertex to the split event point
  /**
   * checkCurrentConcaveIntersectionForNeighbours and the neighbour cases at the end of splitEvent
   * switch it back to true when a split event becomes an edge event.
   */
  private boolean        emergedFromEdgeEvent   = true; // true: emerged from Edge Event, false: emerged from split event
  /**
   * Start vertex of the edge the split bisector hits; that edge runs from it to its post vertex.
   * Stays null for every edge event.
   */
  private SkeletonVertex oppositeEdgePreVertex  = null;
  /**
   * End vertex of that edge, taken as oppositeEdgePreVertex.getPostVertex() at selection time;
   * toString reads the live post link of oppositeEdgePreVertex instead.
   */
  private SkeletonVertex oppositeEdgePostVertex = null;
  /**
   * Extra meeting points of the concave vertex's bisector with bisectors of nearby unprocessed
   * vertices, filled by checkIfAdditionalVerticesHaveToBeConsidered; splitEvent drops those whose
   * Vb is an end of the chosen opposite edge.
   */
  public ArrayList       otherIntersectionsList = new ArrayList();
  /**
   * Makes removeLinksFromVerticesToThis act once: after the first call, later calls change
   * nothing, whatever vertex they exclude.
   */
  private boolean        linksToThisRemoved     = false;
  /**
   * Only the main constructor sets it; points from the other two constructors keep 0.
   */
  private int            countLevel             = 0;

  DecimalFormat df = new DecimalFormat("#0.000");

  /**
   * Constructor for additional intersection points found while calculating a split event.
   */
  public SkeletonIntersectionPoint(SkeletonVertex vertexVaIn, SkeletonVertex vertexVbIn, LineIntersection intersectionPointIn, double distanceFromVertexIn) {
    // Only the two vertices, the point and distanceFromVertex are set; distance stays
    // Double.MAX_VALUE and emergedFromEdgeEvent stays true, so such a point sorts after every
    // point with a smaller distance, and no vertex is linked to it here.
    this.vertexVa               = vertexVaIn;
    this.vertexVb               = vertexVbIn;
    this.intersectionPoint      = intersectionPointIn;
    this.distanceFromVertex     = distanceFromVertexIn;
  }

  /**
   * Constructor for alternative edge event intersection points.
   */
  public SkeletonIntersectionPoint(SkeletonVertex vertexVaIn, SkeletonVertex vertexVbIn, boolean originVertexIsVertexAIn, LineIntersection intersectionPointIn, double distanceIn, boolean emergedFromEdgeEventIn) throws Exception {
    // The fields are assigned before listOk checks both vertices, so the toString() in the
    // rethrown message can show them. Any failure, a null vertex included, is rethrown with that
    // text only; the original exception is not attached as cause.
    try {
      this.vertexVa               = vertexVaIn;
      this.vertexVb               = vertexVbIn;
      this.originVertexIsVertexA  = originVertexIsVertexAIn;
      this.intersectionPoint      = intersectionPointIn;
      this.distance               = distanceIn;
      this.emergedFromEdgeEvent   = emergedFromEdgeEventIn;
      this.isAlternativeEdgeEventIntersectionPoint = true;

      vertexVaIn.listOk("Error: SkeletonIntersectionPoint-vertexVaIn: ");
      vertexVbIn.listOk("Error: SkeletonIntersectionPoint-vertexVbIn: ");
    }
    catch(Exception e) {
      throw new Exception(
              "Error in SkeletonIntersectionPoint() - constructor for alternative edgeEvent SkeletonIntersectionPoint.\n"
              + toString());
    }
  }

  /**
   * Main constructor: computes the event for vertex and stores countLevelIn, which this class only
   * returns and prints.
   */
  public SkeletonIntersectionPoint(SkeletonVertex vertex, int countLevelIn) throws Exception {
    this.countLevel                 = countLevelIn;
    // listOk runs outside the try, so its failure reaches the caller without the wrapping messages
    // below.
    vertex.listOk("Error: SkeletonIntersectionPoint: ");
    try {
      // The pre and post edge lines are intersected; the split branch needs a non-parallel result
      // lying strictly left of the line from the pre edge start to the post edge end, a vertex
      // concave to its origin edges, and no forced-convex flag.
      LineIntersection edgeIntersection = LineIntersection.intersectionPoint(vertex.getPreEdge(), vertex.getPostEdge());
      // concave vertices lead to a split event, all others to an edge event
      if(!edgeIntersection.parallel() && (RobustCGAlgorithms.orientationIndex(vertex.getPreEdge().p0, vertex.getPostEdge().p1, edgeIntersection.getCoordinate()) > 0)
              && vertex.isConcaveToOriginEdges() && !vertex.isForcedToBeAConvexVertex()) {
        try {
          splitEvent(vertex);
        }
        catch(Exception e) {
          // The detailed message from splitEvent is replaced by this fixed text; the outer catch
          // appends it, so the caller sees "Error in SkeletonIntersectionPoint()." followed by a
          // newline and this line.
          throw new Exception("Error in SkeletonIntersectionPoint() - splitEvent.");
        }
      }
      else {
        try {
          // A ring of two vertices, where pre and post neighbour are the same vertex, gets no
          // intersection computation: the pair becomes (pre, vertex) with a fixed distance of 0.02
          // and no coordinate, so getCoordinate returns null and nothing is linked below.
          if (vertex.getPreVertex() == vertex.getPostVertex()) {
            this.intersectionPoint        = null;
            this.intersectionPointSplitEvent = null;
            this.distance                = 0.02;
            this.vertexVa = vertex.getPreVertex();
            this.vertexVb = vertex;
            emergedFromEdgeEvent          = true;
          }
          else {
              edgeEvent(vertex);
          }
          // add IntersectionPoint to vertices
          SkeletonVertex vertexVaVorEdgeEvent = vertexVa;
          SkeletonVertex vertexVbVorEdgeEvent = vertexVb;
          // Only a found edge event is registered with both vertices; when edgeEvent found
          // nothing, or in the two-vertex case, intersectionPoint is null and no vertex points to
          // this object.
          if(intersectionPoint != null) {
              vertexVa.setIntersectionPoint(this);
              vertexVb.setIntersectionPoint(this);
          }
        }
        catch(Exception e) {
          // As with splitEvent, any detailed message from edgeEvent or setIntersectionPoint is
          // replaced by this fixed text.
          throw new Exception("Error in SkeletonIntersectionPoint() - edgeEvent.");
        }
      }
    }
    catch(Exception e) {
      throw new Exception("Error in SkeletonIntersectionPoint()." + "\n" + e.getMessage());
    }
  }

  /**
   * Prefers the edge event point and falls back to the split point; null when neither exists, as
   * after a split search without candidate or in the two-vertex ring case.
   */
  public Coordinate getCoordinate() {
    if(intersectionPoint == null && intersectionPointSplitEvent == null)
      return null;
    if(intersectionPoint == null){
      return intersectionPointSplitEvent.getCoordinate();
    } else {
      return intersectionPoint.getCoordinate();
    }
  }

  public LineIntersection getIntersectionPoint() {
    return intersectionPoint;
  }

  /**
   * Unlike getCoordinate it has no null check, so it throws NullPointerException on an edge event
   * or on a split event without split point.
   */
  public Coordinate getIntersectionPointConcave() {
    return intersectionPointSplitEvent.getCoordinate();
  }

  public LineIntersection getIntersectionPointSplitEvent() {
    return intersectionPointSplitEvent;
  }

  public double getDistance() {
    return distance;
  }

  public SkeletonVertex getVertexVa() {
    return vertexVa;
  }

  public SkeletonVertex getVertexVb() {
    return vertexVb;
  }

  /**
   * Returns the vertex of this point not shared with the argument. Example: this (A, B) and
   * argument (B, C): Va = A matches neither, Vb = B matches the argument's Va, so A is returned.
   * Null when the argument is null or this object, when Va equals Vb, or when nothing is shared;
   * when both are shared, Vb is returned because Va is tested first.
   */
  public SkeletonVertex getOtherVertexVx(SkeletonIntersectionPoint skeletonInterSectionPoint) {
    if(skeletonInterSectionPoint == null || skeletonInterSectionPoint == this || vertexVa == vertexVb)
      return null;
    if(vertexVa == skeletonInterSectionPoint.getVertexVa())
      return vertexVb;
    if(vertexVa == skeletonInterSectionPoint.getVertexVb())
          return vertexVb;
    if(vertexVb == skeletonInterSectionPoint.getVertexVa())
          return vertexVa;
    if(vertexVb == skeletonInterSectionPoint.getVertexVb())
          return vertexVa;
    return null;
  }

  public SkeletonVertex getOppositeEdgePreVertex() {
    return oppositeEdgePreVertex;
  }

  public boolean isEmergedFromEdgeEvent() {
    return emergedFromEdgeEvent;
  }

  public boolean isEmergedFromSplitEvent() {
    return !emergedFromEdgeEvent;
  }

  public boolean isOriginVertexIsVertexA() {
    return originVertexIsVertexA;
  }

  /**
   * edgeEvent and its alternative points set the flag so this returns the vertex the event was
   * computed for; in the two-vertex ring case the flag keeps its default true, so the pre
   * neighbour Va is returned.
   */
  public SkeletonVertex getOriginVertex() {
    if(originVertexIsVertexA)
      return vertexVa;
    else
      return vertexVb;
  }

  /**
   * Orders by distance with Double.compare, so equal distances give 0. The class check compares
   * names ignoring case, so an argument of any other class, a subclass included, prints an error
   * and ends the JVM with status 3, and a null argument throws NullPointerException.
   */
  public int compareTo(Object o) { // compare distances
    if(this.getClass().getName().equalsIgnoreCase(o.getClass().getName())) {
      return Double.compare(distance, ((SkeletonIntersectionPoint)o).getDistance());
    }
    else {
      System.err.println("Error: " + getClass().getName() + ".compareTo: Object o not instance of this.getClass.getName. Is instance of: " + o.getClass().getName());
      System.exit(3);
      return -1;
    }
  }

  public int getCountLevel() {
    return countLevel;
  }

  public SkeletonIntersectionPoint getAlternativeEdgeEventIntersectionPoint() {
    return alternativeEdgeEventIntersectionPoint;
  }

  public boolean isConvexConcaveConcaveCase() {
    return convexConcaveConcaveCase;
  }
  public boolean isConcaveCaseOfconvexConcaveConcaveCase() {
    return concaveCaseOfconvexConcaveConcaveCase;
  }
  public boolean isConcaveConcaveCaseIntersectionBehindA() {
    return concaveConcaveCaseIntersectionBehindA;
  }

  public String toString() {
    return toString("");
  }

  /**
   * Builds a multi-line dump with each line prefixed by pre. Edge events print Va with two
   * predecessors and Vb with two successors; split events print Va, its two neighbours, the
   * opposite edge ends and their outer neighbours, each with processed and active flags.
   */
  public String toString(String pre) {
    String res = "";

    try {
      if(emergedFromEdgeEvent) {

        res += pre + "emergedFromEdgeEvent        level: " + countLevel + "\talternative: " + isAlternativeEdgeEventIntersectionPoint + "\tconvexConcaveConcave: " + convexConcaveConcaveCase + "\n";
        res += pre + "coordinate: " + this.getCoordinate() + "\n";
        if(vertexVa.isProcessed())      res += pre + "VertexVa:   " + vertexVa.getCoordinate() + " \t     Processed";
        else                              res += pre + "VertexVa:   " + vertexVa.getCoordinate() + " \t not Processed";
        if(vertexVa.isActive()) res += "       active";
        else                                res += "   not active";
        res += "\t";
        if(vertexVa.getPreVertex().isProcessed()) res += pre + "Va-1:   " + vertexVa.getPreVertex().getCoordinate() + " \t     Processed";
        else                                          res += pre + "Va-1:   " + vertexVa.getPreVertex().getCoordinate() + " \t not Processed";
        if(vertexVa.getPreVertex().isActive()) res += "       active\t";
        else                                         res += "   not active\t";
        if(vertexVa.getPreVertex().getPreVertex().isProcessed()) res += pre + "Va-2:   " + vertexVa.getPreVertex().getPreVertex().getCoordinate() + " \t     Processed";
        else                                                         res += pre + "Va-2:   " + vertexVa.getPreVertex().getPreVertex().getCoordinate() + " \t not Processed";
        if(vertexVa.getPreVertex().getPreVertex().isActive()) res += "       active\n";
        else                                                          res += "   not active\n";

        if(vertexVb.isProcessed())      res += pre + "VertexVb:   "  + vertexVb.getCoordinate() + " \t     Processed";
        else                              res += pre + "VertexVb:   "  + vertexVb.getCoordinate() + " \t not Processed";
        if(vertexVb.isActive()) res += "       active";
        else                                res += "   not active";
        res += "\t";
        if(vertexVb.getPostVertex().isProcessed()) res += pre + "Vb+1:   " + vertexVb.getPostVertex().getCoordinate() + " \t     Processed";
        else                                           res += pre + "Vb+1:   " + vertexVb.getPostVertex().getCoordinate() + " \t not Processed";
        if(vertexVb.getPostVertex().isActive()) res += "       active\t";
        else                                          res += "   not active\t";
        if(vertexVb.getPostVertex().getPostVertex().isProcessed()) res += pre + "Vb+2:   " + vertexVb.getPostVertex().getPostVertex().getCoordinate() + " \t     Processed";
        else                                                           res += pre + "Vb+2:   " + vertexVb.getPostVertex().getPostVertex().getCoordinate() + " \t not Processed";
        if(vertexVb.getPostVertex().getPostVertex().isActive()) res += "       active\n";
        else                                                            res += "   not active\n";
        res += pre  +  "distance:   " + distance + "\n";
      }
      else {
        res += pre  +  "emergedFromSplitEvent       level: " + countLevel + "\talternative: " + isAlternativeEdgeEventIntersectionPoint + "\tconvexConcaveConcave: " + convexConcaveConcaveCase + "\n";
        res += pre  +  "coordinate: " + this.getCoordinate()  + "\n";

        if(vertexVa.isProcessed())      res += pre + "VertexVa:     " + vertexVa.getCoordinate() + " \t    Processed";
        else                              res += pre + "VertexVa:     " + vertexVa.getCoordinate() + " \tnot Processed";
        if(vertexVa.isActive()) res += "       active";
        else                                res += "   not active";
        res += "\n";
        if(vertexVa.getPreVertex().isProcessed()) res += pre + "VertexVa.pre: " + vertexVa.getPreVertex().getCoordinate() + " \t    Processed";
        else                                          res += pre + "VertexVa.pre: " + vertexVa.getPreVertex().getCoordinate() + " \tnot Processed";
        if(vertexVa.getPreVertex().isActive()) res += "       active";
        else                                         res += "   not active";
        res += "\t";
        if(vertexVa.getPostVertex().isProcessed())  res += pre + "VertexVa.post:" + vertexVa.getPostVertex().getCoordinate() + " \t    Processed";
        else                                            res += pre + "VertexVa.post:" + vertexVa.getPostVertex().getCoordinate() + " \tnot Processed";
        if(vertexVa.getPostVertex().isActive()) res += "       active";
        else                                          res += "   not active";
        res += "\n";
        // oppositeEdgePreVertex is read without a null check; when it is null the catch below
        // returns the text built so far.
        if(oppositeEdgePreVertex.isProcessed()) res += pre + "oppoPre:      " + oppositeEdgePreVertex.getCoordinate() + " \t    Processed";
        else                                        res += pre + "oppoPre:      " + oppositeEdgePreVertex.getCoordinate() + " \tnot Processed";
        if(oppositeEdgePreVertex.isActive()) res += "       active";
        else                                       res += "   not active";
        res += "\n";
        if(oppositeEdgePreVertex.getPostVertex().isProcessed()) res += pre + "oppoPost:     " + oppositeEdgePreVertex.getPostVertex().getCoordinate() + " \t    Processed";
        else                                                        res += pre + "oppoPost:     " + oppositeEdgePreVertex.getPostVertex().getCoordinate() + " \tnot Processed";
        if(oppositeEdgePreVertex.getPostVertex().isActive()) res += "       active\n";
        else                                                       res += "   not active\n";
        if(oppositeEdgePreVertex.getPreVertex().isProcessed())  res += pre + "oppoPre.pre:  " + oppositeEdgePreVertex.getPreVertex().getCoordinate() + " \t    Processed";
        else                                                        res += pre + "oppoPre.pre:  " + oppositeEdgePreVertex.getPreVertex().getCoordinate() + " \tnot Processed";
        if(oppositeEdgePreVertex.getPreVertex().isActive()) res += "       active";
        else                                                      res += "   not active";
        res += "\t";
        if(oppositeEdgePreVertex.getPostVertex().getPostVertex().isProcessed()) res += pre + "oppoPost.post:" + oppositeEdgePreVertex.getPostVertex().getPostVertex().getCoordinate() + " \t    Processed";
        else                                                                        res += pre + "oppoPost.post:" + oppositeEdgePreVertex.getPostVertex().getPostVertex().getCoordinate() + " \tnot Processed";
        if(oppositeEdgePreVertex.getPostVertex().getPostVertex().isActive()) res += "       active\n";
        else                                                                       res += "   not active\n";
        res += pre  +  "distance:         " + distance + "\n";
      }
      return res;
    }
    catch(Exception e) {
      // The exception and its stack trace go to System.err and the partial text is still returned,
      // so callers get no Exception from toString.
      System.err.println("SkeletonIntersectionPoint.toString(pre): Error!!!");
      System.err.println(e.toString());
      for(int i = 0; i < e.getStackTrace().length; i++) {
        System.err.print("    at ");
        System.err.println(e.getStackTrace()[i]);
      }
      return res;
    }
  }


  /**
   * Adds to otherIntersectionsList the meeting point of the bisector lines of currentVertex and
   * vertexToCheckTo, each line running through a vertex and its construction point. It needs
   * vertexToCheckTo unprocessed, a non-null mostFarOfIntersectionPoint segment, non-parallel
   * lines, the point within 10.021 of that segment and not behind currentVertex. Any exception is
   * rethrown with an empty message.
   */
  public void checkIfAdditionalVerticesHaveToBeConsidered(SkeletonVertex currentVertex, SkeletonVertex vertexToCheckTo) throws Exception {
    try {
      if (!vertexToCheckTo.isProcessed()) {
        LineSegment mostFarOfIntersectionPointOfVertexToCheckTo = vertexToCheckTo.mostFarOfIntersectionPoint();
        if(mostFarOfIntersectionPointOfVertexToCheckTo != null) {
          LineIntersection helpLineIntersection = LineIntersection.intersectionPoint(currentVertex.getCoordinate(), currentVertex.getConstructionPointBisector(),
                                                      vertexToCheckTo.getCoordinate(), vertexToCheckTo.getConstructionPointBisector());
         if(!helpLineIntersection.parallel()) {
          double distanceAIntersection                   = currentVertex.getCoordinate().distance(helpLineIntersection.getCoordinate());
          double distanceConstructionPointBisectorIntersection = currentVertex.getConstructionPointBisector().distance(helpLineIntersection.getCoordinate());
          double distanceAConstructionPointBisector            = currentVertex.getCoordinate().distance(currentVertex.getConstructionPointBisector());
          // LineSegment.distance in JTS measures to the closed segment, so the point passes when
          // it is within 10.021 of any part of it, ends included.
          if(helpLineIntersection.getCoordinate() != null
              && (mostFarOfIntersectionPointOfVertexToCheckTo.distance(helpLineIntersection.getCoordinate()) < 10.021)) {
            // The point lies behind currentVertex exactly when the construction-point distance
            // exceeds both other distances. Example on the x-axis: vertex at 0, construction point
            // at 10; a point at -5 gives 15 > 5 and 15 > 10 and is skipped, while a point at 5
            // gives 5, not more than 5, and is added.
            if(!((distanceConstructionPointBisectorIntersection > distanceAIntersection)) || !(distanceConstructionPointBisectorIntersection > distanceAConstructionPointBisector)) {
              // Stored with the Euclidean length from currentVertex as distanceFromVertex; its
              // distance stays Double.MAX_VALUE.
              otherIntersectionsList.add(new SkeletonIntersectionPoint(currentVertex, vertexToCheckTo, helpLineIntersection, distanceAIntersection));
            }
          }
         }
        }
      }
    }
    catch(Exception e) {
      throw new Exception("");
    }
  }

  public void removeLinksFromVerticesToThis(){
    removeLinksFromVerticesToThis(null);
  }

  /**
   * Unregisters this point from Va and Vb, skipping notLinkFromThisVertex and null vertices. The
   * flag is set even when nothing was removed, so only the first call has an effect and a vertex
   * skipped then keeps its link.
   */
  public void removeLinksFromVerticesToThis(SkeletonVertex notLinkFromThisVertex){
    if(!linksToThisRemoved) {
      if(vertexVa != null && vertexVa != notLinkFromThisVertex)
        vertexVa.removeIntersectionPoint(this);
      if(vertexVb != null && vertexVb != notLinkFromThisVertex)
        vertexVb.removeIntersectionPoint(this);
    }
    linksToThisRemoved = true;
  }

  /**
   * Turns a split event into an edge event when its opposite edge touches a neighbour of Va. Case
   * 1: the opposite edge ends at Va's pre neighbour, and the pair becomes (Va.pre, Va). distance
   * is not recomputed, and only the new Va is linked.
   */
  public void checkCurrentConcaveIntersectionForNeighbours(){
      if(oppositeEdgePreVertex != null && oppositeEdgePreVertex.getPostVertex() == vertexVa.getPreVertex()) {
        intersectionPoint = intersectionPointSplitEvent;
        intersectionPointSplitEvent = null;
        // Vb must take the old Va before Va moves to its pre neighbour; in the other order both
        // would end up as the pre neighbour.
        vertexVb = vertexVa;
        vertexVa = vertexVa.getPreVertex();
        oppositeEdgePreVertex = null;
        emergedFromEdgeEvent = true;
        vertexVa.setIntersectionPoint(this);
      }
      // Case 2: the opposite edge starts at Va's post neighbour, so the pair becomes (Va, Va.post)
      // with Va unchanged and only the new Vb is linked. Case 1 clears oppositeEdgePreVertex, so
      // at most one case runs per call; distance is kept here as well.
      if(oppositeEdgePreVertex != null && oppositeEdgePreVertex == vertexVa.getPostVertex()) {
        intersectionPoint = intersectionPointSplitEvent;
        intersectionPointSplitEvent = null;
        vertexVb = vertexVa.getPostVertex();
        oppositeEdgePreVertex = null;
        oppositeEdgePostVertex = null;
        emergedFromEdgeEvent = true;
        vertexVb.setIntersectionPoint(this);
      }
  }

  /**
   * Walks post links from Va's successor until Va comes round again and reports whether the
   * opposite edge start is met. It relies on Va lying on a closed ring of post links; Va itself is
   * never compared, so an opposite edge starting at Va gives false.
   */
  public boolean isInSameListVertexVaAndOppositeEdge(){
      if(oppositeEdgePreVertex == null)
          return false;
      SkeletonVertex currentVertex = vertexVa.getPostVertex();
      while (currentVertex != vertexVa) {
          if(currentVertex == oppositeEdgePreVertex)
              return true;
          currentVertex = currentVertex.getPostVertex();
      }
      return false;
  }
  
  /**
   * Both links must agree, so a one-sided link returns false; a split event, whose Vb is null,
   * also returns false.
   */
  public boolean areVertexVaAndVertexVbNeighbors() {
      if(vertexVa == null || vertexVb == null)
          return false;
      if(vertexVa.getPostVertex() == vertexVb && vertexVb.getPreVertex() == vertexVa )
          return true;
      return false;
  }
  
  /**
   * Finds the edge event for vertex by meeting its bisector with the pre neighbour's and the post
   * neighbour's, keeping the nearer result as this event and the other as
   * alternativeEdgeEventIntersectionPoint. Nearness is judged by Euclidean distance from vertex to
   * each point, while the stored distance is the winner's getDistance(). When neither side yields
   * a point, intersectionPoint becomes null and the vertex pair is left as it was.
   */
  public void edgeEvent(SkeletonVertex vertex) throws Exception{
    BisectorIntersection preBisectorIntersection  = null;
    BisectorIntersection postBisectorIntersection = null;

    boolean specialCaseIntersectionBehindA   = false;
    // For a vertex born from a split event beside a concave pre neighbour, the pre bisectors'
    // meeting is tested for extensionDC() true and extensionBA() false; if so, the split point the
    // vertex emerged from replaces the pre candidate, built with 0.d and false, and no post
    // candidate is computed.
    LineIntersection helpPreBisectorIntersection = LineIntersection.intersectionPoint(vertex.getPreVertex().getCoordinate(), vertex.getPreVertex().getConstructionPointBisector(),
            vertex.getCoordinate(), vertex.getConstructionPointBisector());
    if(!vertex.isEmergedFromEdgeEvent() && (vertex.getPreVertex().isConcaveToOriginEdges())
            && ((helpPreBisectorIntersection.extensionDC()) && (!helpPreBisectorIntersection.extensionBA()))) {
      preBisectorIntersection = new BisectorIntersection(vertex.getEmergedFromSkeletonIntersectionPoint().getIntersectionPointSplitEvent(), 0.d, false);
      postBisectorIntersection = null;
      specialCaseIntersectionBehindA = true;
    }
    else {
      // Mirror test on the post side with extensionBA() true and extensionDC() false; only when
      // neither special case applies are both plain bisector intersections computed.
      LineIntersection helpPostBisectorIntersection = LineIntersection.intersectionPoint(vertex.getCoordinate(), vertex.getConstructionPointBisector(),
                                                                                         vertex.getPostVertex().getCoordinate(), vertex.getPostVertex().getConstructionPointBisector());
      if(!vertex.isEmergedFromEdgeEvent() && (vertex.getPostVertex().isConcaveToOriginEdges())
                 && ((helpPostBisectorIntersection.extensionBA()) && (!helpPostBisectorIntersection.extensionDC()))) {
        preBisectorIntersection = null;
        postBisectorIntersection = new BisectorIntersection(vertex.getEmergedFromSkeletonIntersectionPoint().getIntersectionPointSplitEvent(), 0.d, false);
        specialCaseIntersectionBehindA = true;
      }
      else {
        preBisectorIntersection = BisectorIntersection.intersectionBisectors(vertex.getPreVertex(), vertex);
        postBisectorIntersection = BisectorIntersection.intersectionBisectors(vertex, vertex.getPostVertex());
      }
    }

    // Missing, non-intersecting or infinite-distance candidates keep Double.MAX_VALUE, so they
    // lose every distance comparison below.
    double distanceAPreBisectorIntersection = Double.MAX_VALUE;
    if(preBisectorIntersection != null && preBisectorIntersection.getIntersection() != null
               && !preBisectorIntersection.isNoIntersection() && preBisectorIntersection.getDistance() < Double.MAX_VALUE)
      distanceAPreBisectorIntersection = vertex.getCoordinate().distance(preBisectorIntersection.getIntersection().getCoordinate());

    double distanceAPostBisectorIntersection = Double.MAX_VALUE;
    if(postBisectorIntersection != null && postBisectorIntersection.getIntersection() != null
               && !postBisectorIntersection.isNoIntersection() && postBisectorIntersection.getDistance() < Double.MAX_VALUE)
      distanceAPostBisectorIntersection = vertex.getCoordinate().distance(postBisectorIntersection.getIntersection().getCoordinate());

    // The refinements run only outside the behind-A case: the first two branches serve a convex
    // vertex born from an edge event, the last two a convex vertex born from a split event.
    BisectorIntersection preBisectorIntersectionSpecial = null;
    BisectorIntersection postBisectorIntersectionSpecial = null;
    boolean specialCaseConcavePost = false;
    if(!specialCaseIntersectionBehindA) {
        if(vertex.isEmergedFromEdgeEvent() && vertex.isConvexToOriginEdges()) {
          // With no usable pre candidate, distanceAPreBisectorIntersection is Double.MAX_VALUE, so
          // the recomputation using the emerged-from point's Va is accepted whenever it gives a
          // point at a distance below that value.
          if (vertex.getPreVertex().isConcaveToOriginEdges()
                  && (preBisectorIntersection == null || preBisectorIntersection.isNoIntersection() || distanceAPreBisectorIntersection == Double.MAX_VALUE)
                  && vertex.getEmergedFromSkeletonIntersectionPoint() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa().getConstructionPointBisector() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVb() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVb().isConcaveToOriginEdges()){
            preBisectorIntersectionSpecial = BisectorIntersection.intersectionBisectors(vertex.getPreVertex(), vertex, null, vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa());
            if (preBisectorIntersectionSpecial.getIntersection() != null && !preBisectorIntersectionSpecial.isNoIntersection() && preBisectorIntersectionSpecial.getDistance() < Double.MAX_VALUE
                    && vertex.getCoordinate().distance(preBisectorIntersectionSpecial.getIntersection().getCoordinate()) < distanceAPreBisectorIntersection) {
              preBisectorIntersection = preBisectorIntersectionSpecial;
              distanceAPreBisectorIntersection = vertex.getCoordinate().distance(preBisectorIntersectionSpecial.getIntersection().getCoordinate());
            }
          } else if (vertex.getPostVertex().isConcaveToOriginEdges()
                  && (postBisectorIntersection == null || postBisectorIntersection.isNoIntersection() || distanceAPostBisectorIntersection == Double.MAX_VALUE)
                  && vertex.getEmergedFromSkeletonIntersectionPoint() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVb() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVb().getConstructionPointBisector() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa() != null
                  && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa().isConcaveToOriginEdges()){
            // Mirror for a concave post neighbour, passing the emerged-from point's Vb as the
            // extra vertex; again any result with a distance below Double.MAX_VALUE replaces the
            // missing post candidate.
            postBisectorIntersectionSpecial = BisectorIntersection.intersectionBisectors(vertex, vertex.getPostVertex(), vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVb(), null);
            if (postBisectorIntersectionSpecial.getIntersection() != null && !postBisectorIntersectionSpecial.isNoIntersection() && postBisectorIntersectionSpecial.getDistance() < Double.MAX_VALUE
                    && vertex.getCoordinate().distance(postBisectorIntersectionSpecial.getIntersection().getCoordinate()) < distanceAPostBisectorIntersection) {
              postBisectorIntersection = postBisectorIntersectionSpecial;
              distanceAPostBisectorIntersection = vertex.getCoordinate().distance(postBisectorIntersectionSpecial.getIntersection().getCoordinate());
            }
          }
        }
        else if (!vertex.isEmergedFromEdgeEvent() && vertex.isConvexToOriginEdges()
            && ((!preBisectorIntersection.isNoIntersection() && (((distanceAPreBisectorIntersection < distanceAPostBisectorIntersection  && (preBisectorIntersection.getDistance() < Double.MAX_VALUE)) || postBisectorIntersection.isNoIntersection())))
              && (vertex.getPostVertex().isConcaveToOriginEdges() && vertex.getEmergedFromSkeletonIntersectionPoint() != null
                && (vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa() != null && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa().getPostEdge() != null)))){
          // Here the pre candidate currently wins beside a concave post neighbour, and the post
          // side is recomputed from the emerged-from Va's post edge and the post neighbour's pre
          // edge. A nearer result replaces the old post candidate, which can let the post side win
          // the selection below, and specialCaseConcavePost records this.
          postBisectorIntersectionSpecial = BisectorIntersection.intersectionBisectors(vertex, vertex.getPostVertex(), vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa().getPostEdge(), vertex.getPostVertex().getPreEdge(), vertex);
          if (postBisectorIntersectionSpecial != null && postBisectorIntersectionSpecial.getIntersection() != null && !postBisectorIntersection.isNoIntersection()
                  && postBisectorIntersectionSpecial.getDistance() < Double.MAX_VALUE
                  && vertex.getCoordinate().distance(postBisectorIntersectionSpecial.getIntersection().getCoordinate()) < distanceAPostBisectorIntersection) {
            postBisectorIntersection = postBisectorIntersectionSpecial;
            distanceAPostBisectorIntersection = vertex.getCoordinate().distance(postBisectorIntersection.getIntersection().getCoordinate());
            specialCaseConcavePost = true;
          }
        }
        else if (!vertex.isEmergedFromEdgeEvent()
            && vertex.isConvexToOriginEdges()
            && ((!postBisectorIntersection.isNoIntersection() && (((distanceAPostBisectorIntersection < distanceAPreBisectorIntersection  && (postBisectorIntersection.getDistance() < Double.MAX_VALUE)) || preBisectorIntersection.isNoIntersection())))
              && (vertex.getPreVertex().isConcaveToOriginEdges() && vertex.getEmergedFromSkeletonIntersectionPoint() != null
                && (vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa() != null && vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa().getPreEdge() != null))  )){
          // Mirror for a winning post candidate beside a concave pre neighbour, using the pre
          // neighbour's post edge and the emerged-from Va's pre edge; an accepted result only
          // shortens the pre distance and sets no extra flag.
          preBisectorIntersectionSpecial = BisectorIntersection.intersectionBisectors(vertex.getPreVertex(), vertex, vertex.getPreVertex().getPostEdge(), vertex.getEmergedFromSkeletonIntersectionPoint().getVertexVa().getPreEdge(), vertex);
          if (preBisectorIntersectionSpecial != null && preBisectorIntersectionSpecial.getIntersection() != null && !preBisectorIntersection.isNoIntersection()
                  && preBisectorIntersectionSpecial.getDistance() < Double.MAX_VALUE
                  && vertex.getCoordinate().distance(preBisectorIntersectionSpecial.getIntersection().getCoordinate()) < distanceAPreBisectorIntersection) {
            preBisectorIntersection = preBisectorIntersectionSpecial;
            distanceAPreBisectorIntersection = vertex.getCoordinate().distance(preBisectorIntersection.getIntersection().getCoordinate());
          }
        }
    }

    // The pre side wins when it is strictly nearer with a finite getDistance(), or when the post
    // side has no intersection; ties go to the post side. Example: 3.2 against 5.0 picks the pre
    // side, giving Va = pre neighbour, Vb = vertex and a post-side alternative, while 5.0 against
    // 5.0 falls to the post branch.
    if(preBisectorIntersection != null && !preBisectorIntersection.isNoIntersection()
                && ((distanceAPreBisectorIntersection < distanceAPostBisectorIntersection
                          && (preBisectorIntersection.getDistance() < Double.MAX_VALUE))
                     || postBisectorIntersection.isNoIntersection()))  {
      vertexVa                                  = vertex.getPreVertex();
      vertexVb                                  = vertex;
      intersectionPoint                         = preBisectorIntersection.getIntersection();
      distance                                  = preBisectorIntersection.getDistance();
      emergedFromEdgeEvent                      = true;
      // The origin is Vb here, the vertex the event was computed for.
      originVertexIsVertexA                     = false;
      concaveConcaveCaseIntersectionBehindA     = specialCaseIntersectionBehindA;
      // Identity comparison: the flag is set only when a refined candidate actually replaced the
      // plain one, not when it was merely computed.
      if(preBisectorIntersection == preBisectorIntersectionSpecial)
          convexConcaveConcaveCase              = true;
      if((postBisectorIntersection != null) && !postBisectorIntersection.isNoIntersection()
            && (postBisectorIntersection.getDistance() < Double.MAX_VALUE)) {
        // The alternative goes through the six-argument constructor, which checks both vertices
        // with listOk and may throw.
        alternativeEdgeEventIntersectionPoint = new SkeletonIntersectionPoint(vertex, vertex.getPostVertex(), true,
                                   postBisectorIntersection.getIntersection(), postBisectorIntersection.getDistance(), true);
      }
    }
    else {
      if((postBisectorIntersection != null) && !postBisectorIntersection.isNoIntersection()
                 && (postBisectorIntersection.getDistance() < Double.MAX_VALUE))    {
        vertexVa                                  = vertex;
        vertexVb                                  = vertex.getPostVertex();
        intersectionPoint                         = postBisectorIntersection.getIntersection();
        distance                                  = postBisectorIntersection.getDistance();
        emergedFromEdgeEvent                      = true;
        originVertexIsVertexA                     = true;
        concaveConcaveCaseIntersectionBehindA     = specialCaseIntersectionBehindA;
        // A post candidate from the five-argument recomputation counts as the concave case, not as
        // convexConcaveConcaveCase.
        if(postBisectorIntersection == postBisectorIntersectionSpecial && !specialCaseConcavePost)
            convexConcaveConcaveCase          = true;
        concaveCaseOfconvexConcaveConcaveCase   = specialCaseConcavePost;
        if(preBisectorIntersection != null && !preBisectorIntersection.isNoIntersection()
                   && (preBisectorIntersection.getDistance() < Double.MAX_VALUE)) {
          alternativeEdgeEventIntersectionPoint = new SkeletonIntersectionPoint(vertex.getPreVertex(), vertex, false,
                                     preBisectorIntersection.getIntersection(), preBisectorIntersection.getDistance(), true);
        }
      }
      else {
        // No side yielded a point: Va and Vb keep their values, null in a freshly built object,
        // and the constructor then links nothing.
        intersectionPoint = null;
      }
    }
  }


  /*
   * Searches the opposite edge which the bisector of the concave vertex hits first
   * and stores the resulting split event point.
   */
  public void splitEvent(SkeletonVertex vertex) throws Exception {
    // Extra bisector meetings are first gathered for the post neighbour, only when it is convex,
    // and for the pre neighbour; the loop adds more for concave vertices further along the ring.
    if(vertex.getPostVertex().isConvexToOriginEdges())
      checkIfAdditionalVerticesHaveToBeConsidered(vertex, vertex.getPostVertex());
    checkIfAdditionalVerticesHaveToBeConsidered(vertex, vertex.getPreVertex());

    // Two nearest-so-far candidates are kept: the main one in the opposite edge fields with
    // selectedDist and selectedPoint, and a looser fallback in the suboptimal variables.
    double selectedDist                  = Double.MAX_VALUE;
    LineIntersection selectedPoint               = null;

    SkeletonVertex suboptimalSelectedOppositeEdgePreVertex   = null;
    double suboptimalSelectedDist                            = Double.MAX_VALUE;
    LineIntersection suboptimalSelectedPoint                 = null;

    SkeletonVertex  currentVertex = vertex;
    SkeletonVertex  stopVertex    = vertex.getPreVertex();

    // Visits every edge from currentVertex to its post vertex except the two that meet at vertex.
    // Example: in the ring v, p1, p2, q with q as vertex's pre, the edges p1-p2 and p2-q are
    // checked; in a triangle only p1-q; with two vertices the loop never runs and no split point
    // results.
    while(currentVertex.getPostVertex() != stopVertex) {

      currentVertex = currentVertex.getPostVertex(); // shift iterator vertex
      if(currentVertex.isConcaveToOriginEdges()) {
        checkIfAdditionalVerticesHaveToBeConsidered(vertex, currentVertex);
      }

      // The bisector of vertex is met with the current edge's line, and the line of vertex's pre
      // edge is met with the same edge line; the second point is the apex for the construction
      // point below.
      LineIntersection intersectionABisectorCurrentVertexPostEdge = LineIntersection.intersectionPoint(vertex.getCoordinate(), vertex.getConstructionPointBisector(), currentVertex.getCoordinate(), currentVertex.getPostVertex().getCoordinate());
      LineIntersection intersectionPre = LineIntersection.intersectionPoint(vertex.getPreVertex().getCoordinate(), vertex.getCoordinate(), currentVertex.getCoordinate(), currentVertex.getPostVertex().getCoordinate());
      Coordinate intersectionPreConstructionPointBisector = null;
      // For a parallel pre edge and current edge, the line through the two midpoints replaces the
      // construction line: helpCoordinateParallel1 becomes its construction point, and
      // intersectionPre is moved to where that line meets vertex's bisector.
      if (intersectionPre.parallel()) {
          // midpoint of preVertex and currentPostVertex
          Coordinate helpCoordinateParallel1 = new Coordinate((vertex.getPreVertex().getCoordinate().x + currentVertex.getPostVertex().getCoordinate().x) / 2.0,
                                            ((vertex.getPreVertex().getCoordinate().y + currentVertex.getPostVertex().getCoordinate().y) / 2.0));
          // midpoint of vertex and currentVertex
          Coordinate helpCoordinateParallel2 = new Coordinate((vertex.getCoordinate().x + currentVertex.getCoordinate().x) / 2.0,
                                            ((vertex.getCoordinate().y + currentVertex.getCoordinate().y) / 2.0));
          // The candidate is skipped, not thrown, when the two midpoints lie within 0.01 of each
          // other in x and in y.
          if ((Math.abs(helpCoordinateParallel1.x - helpCoordinateParallel2.x) < 0.01) && (Math.abs(helpCoordinateParallel1.y - helpCoordinateParallel2.y) < 0.01)) {
              System.err.println("Error: intersectionPreConstructionPointBisector(0)");
              continue;
          }
          intersectionPreConstructionPointBisector = helpCoordinateParallel1;
          intersectionPre = LineIntersection.intersectionPoint(helpCoordinateParallel1, helpCoordinateParallel2, vertex.getCoordinate(), vertex.getConstructionPointBisector());
      } else if (RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), vertex.getConstructionPointBisector(), intersectionPre.getCoordinate()) < 0) {
          // intersectionPre lies right of vertex's bisector ray: a construction point is made by
          // Tools.shiftPointOnBisector with 5050.0 from the bisector hit, intersectionPre and
          // vertex, and it must lie strictly left of both vertex→intersectionPre and
          // intersectionPre→bisector hit, or the edge is skipped.
          intersectionPreConstructionPointBisector = Tools.shiftPointOnBisector(intersectionABisectorCurrentVertexPostEdge.getCoordinate(), intersectionPre.getCoordinate(), vertex.getCoordinate(), 5050.0);
          if ((RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), intersectionPre.getCoordinate(), intersectionPreConstructionPointBisector) < 1) || (RobustCGAlgorithms.orientationIndex(intersectionPre.getCoordinate(), intersectionABisectorCurrentVertexPostEdge.getCoordinate(), intersectionPreConstructionPointBisector) < 1)) {
              System.err.println("Error: intersectionPreConstructionPointBisector(1)");
              continue;
          }
      } else {
          // The pre edge line and the bisector line both pass through vertex, so intersectionPre
          // can lie on the bisector line only at vertex unless the lines coincide; within 0.021 of
          // vertex in x and y the edge is skipped, farther away the method throws.
          if (RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), vertex.getConstructionPointBisector(), intersectionPre.getCoordinate()) <= 0) {
              if ((Math.abs(intersectionPre.getCoordinate().x - vertex.getCoordinate().x) <= 0.021) &&
                      (Math.abs(intersectionPre.getCoordinate().y - vertex.getCoordinate().y) <= 0.021)) {
                  System.err.println("Error: intersectionPreConstructionPointBisector(3)");
                  continue;
              }
              throw new Exception("Error intersectionPre!\na: " + vertex.getCoordinate() + ", current: " + currentVertex.getCoordinate() + ", intersectionPre: " + intersectionPre.toString());
          }
          // intersectionPre lies left of the bisector: the arguments to shiftPointOnBisector come
          // in the other order, and the construction point must lie strictly right of both lines.
          intersectionPreConstructionPointBisector = Tools.shiftPointOnBisector(vertex.getCoordinate(), intersectionPre.getCoordinate(), intersectionABisectorCurrentVertexPostEdge.getCoordinate(), 5050.0);
          if ((RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), intersectionPre.getCoordinate(), intersectionPreConstructionPointBisector) > -1) || (RobustCGAlgorithms.orientationIndex(intersectionPre.getCoordinate(), intersectionABisectorCurrentVertexPostEdge.getCoordinate(), intersectionPreConstructionPointBisector) > -1)) {
              System.err.println("Error: intersectionPreConstructionPointBisector(2)");
              continue;
          }
      }

      if (intersectionABisectorCurrentVertexPostEdge == null || intersectionPre == null || intersectionPreConstructionPointBisector == null )
          throw new Exception("Error intersectionABisectorCurrentVertexPostEdge or intersectionPre or intersectionPreConstructionPointBisector is null.");

      // The post side repeats the pre side with the line from vertex's post neighbour to vertex
      // and with the left and right tests swapped, so its construction point ends up on the other
      // side.
      LineIntersection intersectionPost = LineIntersection.intersectionPoint(vertex.getPostVertex().getCoordinate(), vertex.getCoordinate(), currentVertex.getCoordinate(), currentVertex.getPostVertex().getCoordinate());
      Coordinate intersectionPostConstructionPointBisector = null;
      if (intersectionPost.parallel()) {
          // midpoint of postVertex and currentVertex
          Coordinate helpCoordinateParallel1 = new Coordinate((vertex.getPostVertex().getCoordinate().x + currentVertex.getCoordinate().x) / 2.0,
                                            ((vertex.getPostVertex().getCoordinate().y + currentVertex.getCoordinate().y) / 2.0));
          // midpoint of vertex and currentPostVertex
          Coordinate helpCoordinateParallel2 = new Coordinate((vertex.getCoordinate().x + currentVertex.getPostVertex().getCoordinate().x) / 2.0,
                                             ((vertex.getCoordinate().y + currentVertex.getPostVertex().getCoordinate().y) / 2.0));
          if ((Math.abs(helpCoordinateParallel1.x - helpCoordinateParallel2.x) < 0.01) && (Math.abs(helpCoordinateParallel1.y - helpCoordinateParallel2.y) < 0.01)) {
              System.err.println("Error: intersectionPreConstructionPointBisector(5)");
              continue;
          }
          intersectionPostConstructionPointBisector = helpCoordinateParallel1;
          intersectionPost = LineIntersection.intersectionPoint(helpCoordinateParallel1, helpCoordinateParallel2, vertex.getCoordinate(), vertex.getConstructionPointBisector());
      } else if (RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), vertex.getConstructionPointBisector(), intersectionPost.getCoordinate()) > 0) {
          intersectionPostConstructionPointBisector = Tools.shiftPointOnBisector(vertex.getCoordinate(), intersectionPost.getCoordinate(), intersectionABisectorCurrentVertexPostEdge.getCoordinate(), 5050.0);
          if ((RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), intersectionPost.getCoordinate(), intersectionPostConstructionPointBisector) > -1) || (RobustCGAlgorithms.orientationIndex(intersectionPost.getCoordinate(), intersectionABisectorCurrentVertexPostEdge.getCoordinate(), intersectionPostConstructionPointBisector) > -1)) {
              System.err.println("Error: intersectionPreConstructionPointBisector(6)");
              continue;
          }
      } else {
          if (RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), vertex.getConstructionPointBisector(), intersectionPost.getCoordinate()) >= 0) {
              if ((Math.abs(intersectionPost.getCoordinate().x - vertex.getCoordinate().x) <= 0.021) &&
                      (Math.abs(intersectionPost.getCoordinate().y - vertex.getCoordinate().y) <= 0.021)) {
                  System.err.println("Error: intersectionPreConstructionPointBisector(8)");
                  continue;
              }
              throw new Exception("Error intersectionPost!\na: " + vertex.getCoordinate() + ", current: " + currentVertex.getCoordinate() + ", intersectionPost: " + intersectionPost.toString());
          }
          intersectionPostConstructionPointBisector = Tools.shiftPointOnBisector(intersectionABisectorCurrentVertexPostEdge.getCoordinate(), intersectionPost.getCoordinate(), vertex.getCoordinate(), 5050.0);
          if ((RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), intersectionPost.getCoordinate(), intersectionPostConstructionPointBisector) < 1) || (RobustCGAlgorithms.orientationIndex(intersectionPost.getCoordinate(), intersectionABisectorCurrentVertexPostEdge.getCoordinate(), intersectionPostConstructionPointBisector) < 1)) {
              System.err.println("Error: intersectionPreConstructionPointBisector(7)");
              continue;
          }
      }

      if (intersectionABisectorCurrentVertexPostEdge == null || intersectionPost == null || intersectionPostConstructionPointBisector == null )
          throw new Exception("Error intersectionABisectorCurrentVertexPostEdge or intersectionPost or intersectionPostConstructionPointBisector is null.");

      // intersection1 and intersection2 are where vertex's bisector meets the pre-side and
      // post-side construction lines; only intersection1 can become the split point, while
      // intersection2 must exist and, for the fallback, lie close to intersection1.
      LineIntersection intersection1 = LineIntersection.intersectionPoint(vertex.getCoordinate(), vertex.getConstructionPointBisector(), intersectionPre.getCoordinate(), intersectionPreConstructionPointBisector);
      LineIntersection intersection2 = LineIntersection.intersectionPoint(vertex.getCoordinate(), vertex.getConstructionPointBisector(), intersectionPost.getCoordinate(), intersectionPostConstructionPointBisector);

      // The candidate distance is the perpendicular distance from intersection1 to the post edge
      // of vertex, not the length along the bisector. The nearest opposite edge is chosen by it,
      // and it ends up in distance. Without intersection1 the edge fails the checks below.
      double currentDist = (intersection1.getCoordinate() == null) ? Double.MAX_VALUE
          : vertex.getPostEdge().distancePerpendicular(intersection1.getCoordinate());
      try {
          // Main acceptance: intersection1 must be strictly left of both edges at vertex, i.e.
          // inside its angle, and strictly left of the current edge and of the bisector lines at
          // its ends; a later edge replaces the chosen one only with a strictly smaller
          // currentDist.
          if (intersection1.getCoordinate() != null && intersection2.getCoordinate() != null
                  && RobustCGAlgorithms.orientationIndex(vertex.getPreVertex().getCoordinate(), vertex.getCoordinate(), intersection1.getCoordinate()) > 0
                  && RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), vertex.getPostVertex().getCoordinate(), intersection1.getCoordinate()) > 0
                  && RobustCGAlgorithms.orientationIndex(currentVertex.getConstructionPointBisector(), currentVertex.getCoordinate(), intersection1.getCoordinate()) == 1
                  && RobustCGAlgorithms.orientationIndex(currentVertex.getCoordinate(), currentVertex.getPostVertex().getCoordinate(), intersection1.getCoordinate()) == 1
                  && RobustCGAlgorithms.orientationIndex(currentVertex.getPostVertex().getCoordinate(), currentVertex.getPostVertex().getConstructionPointBisector(), intersection1.getCoordinate()) == 1
      // all conditions guarantee the intersection lies in the sector of the polygon belonging to the current edge
                       && ((oppositeEdgePreVertex == null) || (selectedDist > currentDist))) {
            oppositeEdgePreVertex                = currentVertex;
            oppositeEdgePostVertex               = currentVertex.getPostVertex();
            selectedDist                         = currentDist;
            selectedPoint                        = intersection1;
      }
      else { // fallback candidate
        // Fallback, recorded only while no edge has passed the main test: intersection1 and
        // intersection2 agree within 0.021 in x and y, intersection1 lies inside the angle at
        // vertex, left of the current edge and left of at least one end bisector; the smallest
        // currentDist among such edges is kept.
        if ((intersection1.getCoordinate() != null && intersection2.getCoordinate() != null
                && (Math.abs(intersection1.getCoordinate().x - intersection2.getCoordinate().x) <= 0.021
                && Math.abs(intersection1.getCoordinate().y - intersection2.getCoordinate().y) <= 0.021))
                && oppositeEdgePreVertex == null
                && RobustCGAlgorithms.orientationIndex(vertex.getPreVertex().getCoordinate(), vertex.getCoordinate(), intersection1.getCoordinate()) > 0
                && RobustCGAlgorithms.orientationIndex(vertex.getCoordinate(), vertex.getPostVertex().getCoordinate(), intersection1.getCoordinate()) > 0
                && RobustCGAlgorithms.orientationIndex(currentVertex.getCoordinate(), currentVertex.getPostVertex().getCoordinate(), intersection1.getCoordinate()) == 1
                && (RobustCGAlgorithms.orientationIndex(currentVertex.getConstructionPointBisector(), currentVertex.getCoordinate(), intersection1.getCoordinate()) == 1
                || RobustCGAlgorithms.orientationIndex(currentVertex.getPostVertex().getCoordinate(), currentVertex.getPostVertex().getConstructionPointBisector(), intersection1.getCoordinate()) == 1)
                && ((suboptimalSelectedOppositeEdgePreVertex == null) || (suboptimalSelectedDist > currentDist))) {
          suboptimalSelectedOppositeEdgePreVertex           = currentVertex;
          suboptimalSelectedDist                            = currentDist;
          suboptimalSelectedPoint                           = intersection1;
        }
      }
      } catch (Exception e) {
        // Any detailed message from the orientation tests is replaced by this fixed text.
        throw new Exception("Error new candidate Intersection splitEvent case!");
      }
    } // while loop checking all edges

    // The fallback candidate is taken when no edge passed all checks.
    if (oppositeEdgePreVertex == null && suboptimalSelectedOppositeEdgePreVertex != null) {
      oppositeEdgePreVertex  = suboptimalSelectedOppositeEdgePreVertex;
      oppositeEdgePostVertex = suboptimalSelectedOppositeEdgePreVertex.getPostVertex();
      selectedDist           = suboptimalSelectedDist;
      selectedPoint          = suboptimalSelectedPoint;
    }

    // The result is stored as a split event; with no candidate at all the split point is null and
    // distance stays Double.MAX_VALUE, so getCoordinate returns null and the point sorts after
    // every found event.
    vertexVa = vertex;
    vertexVb = null;
    intersectionPoint = null;
    intersectionPointSplitEvent = selectedPoint;
    distance                      = selectedDist;
    if (intersectionPointSplitEvent != null) {
        distanceFromVertex        = vertex.getCoordinate().distance(intersectionPointSplitEvent.getCoordinate());
    } else {
        distanceFromVertex        = Double.MAX_VALUE;
    }
    emergedFromEdgeEvent          = false;
    // A chosen edge without coordinate is an error, while no chosen edge just leaves the point
    // without coordinate.
    if(oppositeEdgePreVertex == null || getCoordinate() == null) {
      if(oppositeEdgePreVertex != null)
        throw new Exception("Error calculation Intersection splitEvent case! getCoordinate() == null. Vertex a: \n" + vertex.toString());
      this.intersectionPoint        = null;
    }

    // Extra meetings with either end of the chosen opposite edge are dropped; when no edge was
    // chosen nothing matches, since each stored point's Vb is the non-null vertex it was checked
    // against.
    if(otherIntersectionsList.size() > 0) {
      Iterator it = otherIntersectionsList.listIterator();
      while(it.hasNext()) {
        SkeletonIntersectionPoint helpSkeletonInersektionPoint = (SkeletonIntersectionPoint)it.next();
        if((helpSkeletonInersektionPoint.vertexVb == oppositeEdgePreVertex)
          || (oppositeEdgePreVertex != null && helpSkeletonInersektionPoint.vertexVb == oppositeEdgePreVertex.getPostVertex())) {
          it.remove();
        }
      }
    }

    SkeletonVertex oppositePost = null;
    if(oppositeEdgePreVertex != null)
      oppositePost = oppositeEdgePreVertex.getPostVertex();

    SkeletonVertex vertexPre = vertex.getPreVertex();

    // opposite edge is the post edge of the neighbour and this is no triangle case
    if(oppositeEdgePreVertex != null && oppositeEdgePreVertex == vertex.getPostVertex()
            && oppositeEdgePreVertex.getPostVertex() != vertex.getPreVertex()) {

      // The split becomes an edge event with the post neighbour at the meeting point of the two
      // bisector lines; distance is the perpendicular distance from that point to vertex's post
      // edge, and both vertices are linked.
      LineIntersection lineIntersection  = LineIntersection.intersectionPoint(vertex.getCoordinate(), vertex.getConstructionPointBisector(),
                                                                                                                  vertex.getPostVertex().getCoordinate(), vertex.getPostVertex().getConstructionPointBisector());

      if(lineIntersection == null || lineIntersection.getCoordinate() == null || lineIntersection.parallel())
        throw new Exception("Error in in LineIntersection for special case: force an intersection between a and a.postVertex.\n" + vertex.toString("           a: ") + vertex.getPostVertex().toString("a.postVertex: ")
                                       + "lineIntersection: " + lineIntersection.toString());

      intersectionPointSplitEvent                = null;
      intersectionPoint                          = lineIntersection;
      vertexVa                                   = vertex;
      vertexVb                                   = vertex.getPostVertex();
      oppositeEdgePreVertex                      = null;
      oppositeEdgePostVertex                     = null;
      distance                                   = vertex.getPostEdge().distancePerpendicular(lineIntersection.getCoordinate());
      emergedFromEdgeEvent                       = true;
      vertexVa.setIntersectionPoint(this);
      vertexVb.setIntersectionPoint(this);
      }
      else if(oppositeEdgePreVertex != null
              && oppositeEdgePreVertex.getPostVertex() == vertex.getPreVertex()
              && oppositeEdgePreVertex != vertex.getPostVertex()) {

      // Mirror for an opposite edge ending at the pre neighbour, giving the edge event (pre,
      // vertex), with distance still measured to vertex's post edge. The test that the edge does
      // not start at the post neighbour keeps a triangle, whose only candidate edge runs from post
      // to pre, a split event.
      LineIntersection lineIntersection  = LineIntersection.intersectionPoint(vertex.getCoordinate(), vertex.getConstructionPointBisector(),
                                                                                                                  vertex.getPreVertex().getCoordinate(), vertex.getPreVertex().getConstructionPointBisector());

      if(lineIntersection == null || lineIntersection.getCoordinate() == null || lineIntersection.parallel())
        throw new Exception("Error in in LineIntersection for special case: force an intersection between a and a.preVertex.\n" + vertex.toString("           a: ") + vertex.getPreVertex().toString("a.preVertex: ")
                                       + "lineIntersection: " + lineIntersection.toString());

      intersectionPointSplitEvent                = null;
      intersectionPoint                          = lineIntersection;
      vertexVa                                   = vertex.getPreVertex();
      vertexVb                                   = vertex;
      oppositeEdgePreVertex                      = null;
      oppositeEdgePostVertex                     = null;
      distance                                   = vertex.getPostEdge().distancePerpendicular(lineIntersection.getCoordinate());
      emergedFromEdgeEvent                       = true;
      vertexVa.setIntersectionPoint(this);
      vertexVb.setIntersectionPoint(this);
    }
    else {
          // Plain split event: only the concave vertex is linked, as Vb is null.
          vertexVa.setIntersectionPoint(this);
    }

    if(intersectionPointSplitEvent == null) {
      intersectionPoint = this.intersectionPoint;
    }

  }

} // class SkeletonIntersectionPoint
