/*
 * Models one vertex in a circular, doubly linked ring of vertices. Each vertex holds its two
 * neighbours, the edges meeting at it, a bisector construction point, and whether it is concave to
 * those edges. It can be linked in two ways: from raw coordinates, which builds new edges and a
 * simple bisector, or inside a processing loop, which reuses the neighbours' edges and has Tools
 * compute the bisector. Each vertex gathers SkeletonIntersectionPoint candidates until it is
 * marked processed; at that point every gathered point is told to drop its links to the vertex.
 * Several methods walk the ring through postVertex, checking that each pre/post pair points back,
 * and fail on the first mismatch.
 */
package com.zenvodor.jaxpand.genoperator.area;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

import java.util.ArrayList;
import java.util.Iterator;

public class SkeletonVertex {
  
  /**
   * Set once in the constructor. It is the shared endpoint of both edges and the start of the
   * bisector segment.
   */
  private Coordinate coordinate = null; 
  
  /**
   * The setters for the neighbour links change only this side. Keeping the ring consistent
   * requires the opposite pointer on each neighbour to be relinked too, which both
   * neighbour-setting methods do.
   */
  private SkeletonVertex preVertex = null;
  
  private SkeletonVertex postVertex = null;
  
  private LineSegment preEdge = null;
  
   private LineSegment postEdge = null;
   
  /**
   * Together with coordinate, this point fixes the bisector. It stays null when the in-loop
   * calculation fails.
   */
  private Coordinate constructionPointBisector = null;
  
  /**
   * Once true, setIntersectionPoint ignores new points and
   * setNeighbourVerticesAndCalculateBisectorInLoop throws.
   */
  private boolean processed = false;
  
  /**
   * Records whether the last point returned by calculateBreakpoint or alternativeConvexBreakpoint
   * had a null coordinate.
   */
  private boolean noIntersectionPointInitial = false;

  
  private SkeletonIntersectionPoint alternativeIntersectionPoint = null;

  
  /**
   * When true, isConcaveToOriginEdges returns false and isEmergedFromEdgeEvent returns true,
   * whatever the computed values are.
   */
  private boolean isForcedToBeAConvexVertex = false;
  
  /**
   * Raw list of SkeletonIntersectionPoint objects. add does not check for repeats, so the same
   * point can appear more than once.
   */
  private java.util.ArrayList intersectionPoints = new java.util.ArrayList(); 
  
  /**
   * When null, isEmergedFromEdgeEvent reports true.
   */
  private SkeletonIntersectionPoint emergedFromSkeletonIntersectionPoint = null;
  

  /**
   * Recomputed from preEdge and postEdge every time neighbours are set. toString prints this raw
   * value, not the forced one.
   */
  private boolean isConcaveVertexToOriginEdges = false;

  /**
   * Stores only the coordinate and the origin point. Links, edges and the bisector stay null until
   * a neighbour-setting method runs.
   */
  public SkeletonVertex(Coordinate coord, Skeleton skeleton,
                        SkeletonIntersectionPoint emergedFromSkeletonIntersectionPoint) {
    coordinate = coord;
    this.emergedFromSkeletonIntersectionPoint = emergedFromSkeletonIntersectionPoint;
  }
  
  /**
   * Initial linking builds both edges from coordinates, so preEdge runs pre→this and postEdge runs
   * this→post. For example, pre (0,0), this (1,0) and post (1,1) give preEdge (0,0)-(1,0) and
   * postEdge (1,0)-(1,1). The neighbours' back-pointers are set last, and their own edges are left
   * untouched.
   */
  public void setNeighbourVerticesAndCalculateBisector(
                                                  SkeletonVertex preVertexIn,
                                                  SkeletonVertex postVertexIn)
         throws Exception {
    this.preVertex = preVertexIn;
    this.postVertex = postVertexIn;
    preEdge = new LineSegment(preVertex.getCoordinate(), coordinate);
    postEdge = new LineSegment(coordinate, postVertex.getCoordinate());
    processed = false;
    
    isConcaveVertexToOriginEdges = Tools.determineIfVertexIsConcaveToOriginEdges(preEdge, postEdge);
    
          this.constructionPointBisector = Tools.calculateBisectorSimpleCase(preVertex.getCoordinate(),
                                                                    coordinate, postVertex.getCoordinate());
          
          preVertex.setPostVertex(this);
          postVertex.setPreVertex(this);
  }

  /**
   * Relinking during processing does not rebuild the edges. It copies preVertex.postEdge and
   * postVertex.preEdge, so this vertex inherits its neighbours' edges rather than edges through
   * its own coordinate. If no bisector is found it returns false before touching the neighbours,
   * but this vertex's own links and edges are already overwritten by then.
   */
  public boolean setNeighbourVerticesAndCalculateBisectorInLoop(
                                                  SkeletonVertex preVertexIn,
                                                  SkeletonVertex postVertexIn)
                throws Exception {
    if(processed) {
      throw new Exception("Error: setting neighbours of a processed vertex!");
    }
    preVertex = preVertexIn;
    postVertex = postVertexIn;
    // Reads the neighbours' fields directly. Both neighbours must therefore have been linked
    // before, or the edges copied here are null.
    preEdge = preVertex.postEdge;
    postEdge = postVertex.preEdge;
    processed = false;
    
    isConcaveVertexToOriginEdges = Tools.determineIfVertexIsConcaveToOriginEdges(preEdge, postEdge);
    
    constructionPointBisector = Tools.calculateBisector(this);
    if(constructionPointBisector == null) {
      return false;
    }
    // The neighbours point back here only after the bisector succeeds. Any vertex that sat between
    // them then fails isActive.
    preVertex.setPostVertex(this);
    postVertex.setPreVertex(this);
    // Walks the whole ring; false means some neighbour pair no longer points at each other.
    if(!listOk("Error: setting neighbours: ")) {
      throw new Exception("Error: setting neighbours - Vertex-List has a dangeling pointer!");
    }

    return true;
  }
  
  /**
   * Builds a new SkeletonIntersectionPoint for this vertex at the given level. A null coordinate
   * is not an error: it is returned, and the fact is recorded in noIntersectionPointInitial. A
   * construction failure is rethrown with this vertex's dump, then wrapped again by the outer
   * catch.
   */
  public SkeletonIntersectionPoint calculateBreakpoint(int level) throws Exception { 

    SkeletonIntersectionPoint skeletonIntersecetionPoint = null;

    try {
      
try {

      skeletonIntersecetionPoint = new SkeletonIntersectionPoint(
          this, level);

} catch(Exception e) {
  throw new Exception("Error during creation new SkeletonIntersectionPoint(this, ...) for this SkeletonVertex: \n"+
      this.toString());
}

      if(skeletonIntersecetionPoint.getCoordinate() == null) {
        noIntersectionPointInitial = true;
      }
      else {
        noIntersectionPointInitial = false;
      }

    }
    catch(Exception e) {
      throw new Exception("Error in calculateIntersectionPoint for this SkeletonVertex: \n"+
                          this.toString()+"\n"+e.getMessage());
    }
    

    return skeletonIntersecetionPoint;
  }

  /**
   * Returns the stored alternativeIntersectionPoint, updating noIntersectionPointInitial the same
   * way calculateBreakpoint does. Returns null when nothing is stored.
   */
  public SkeletonIntersectionPoint alternativeConvexBreakpoint (
                                      int level, 
                                      ArrayList notTreatedVerticesToBeChecked,
                                      SkeletonIntersectionPoint tryAlternativeForThisOne) 
   throws Exception { 
    
    try {
    
      if(alternativeIntersectionPoint != null) {
        
        if(alternativeIntersectionPoint.getCoordinate() == null) {
          noIntersectionPointInitial = true;
        }
        else {
          noIntersectionPointInitial = false;
        }
      
        return alternativeIntersectionPoint;
      
      }
      
    }
    catch(Exception e) {
        throw new Exception("Error in alternativeConvexBreakpoint for this SkeletonVertex: "+this.toString());
    }
    
    
    return null;

  }

  /**
   * Null points, and points offered after the vertex is processed, are dropped silently.
   */
  public void setIntersectionPoint(SkeletonIntersectionPoint intersectionPoint) {
    if(intersectionPoint != null && !processed) {
      intersectionPoints.add(intersectionPoint);
    }
  }
  
  /**
   * Removes one occurrence if present; an absent point is ignored.
   */
  public void removeIntersectionPoint(SkeletonIntersectionPoint intersectionPoint) {
    if(intersectionPoints == null) {
      return;
    }
    if(intersectionPoints.remove(intersectionPoint)) {
      return;
    }
  }
  
  
  /**
   * Scans every gathered point that has a coordinate. It keeps the last one whose Va or Vb is a
   * different, unprocessed vertex, or whose Va is this vertex with Vb null. The pick therefore
   * depends on list order, not on distance, and the result is null if no point qualifies.
   */
  public LineSegment mostFarOfIntersectionPoint() {
    SkeletonIntersectionPoint currentIntersection;
    LineSegment res = null;
    Iterator it = intersectionPoints.iterator();
    while(it.hasNext()) {
      currentIntersection = (SkeletonIntersectionPoint)it.next();
      if(currentIntersection == null || currentIntersection.getCoordinate() == null) {
        continue;
      }
      if((currentIntersection.getVertexVa() != null && 
                   currentIntersection.getVertexVa() != this && 
                   !currentIntersection.getVertexVa().isProcessed()) ||
         (currentIntersection.getVertexVb() != null && 
              currentIntersection.getVertexVb() != this && 
             !currentIntersection.getVertexVb().isProcessed()) ||
        (currentIntersection.getVertexVa() == this && currentIntersection.getVertexVb() == null)) {
        res = new LineSegment(coordinate, currentIntersection.getCoordinate());
      }
    }
    return res;
  }
  
  /**
   * Repeating the current value does nothing, so links are dropped only on a real change, in
   * either direction. The list itself is not cleared here.
   */
  public void setProcessed(boolean value) throws Exception {
    if(value == processed) {
      return;
    }
    processed = value;
    SkeletonIntersectionPoint currentIntersection;
    Iterator it = intersectionPoints.iterator();
    while(it.hasNext()) {
      currentIntersection = (SkeletonIntersectionPoint)it.next();
      if(currentIntersection != null) {
        currentIntersection.removeLinksFromVerticesToThis(this);
      }
    }
  }
  
  /**
   * Walks forward from this vertex and stops before reaching preVertex, checking both
   * back-pointers at each step. On a ring A→B→C→A called on A, it checks A and B and stops at C.
   */
  public boolean listOk(String pre) {
    String res = "";
    SkeletonVertex currentVertex = this;
    int i = 0;
    while(currentVertex != preVertex) {
      res += currentVertex.toString(pre + i+": ") +"\n"; 
        if(currentVertex.getPreVertex().getPostVertex() != currentVertex) {
          res += pre + "currentVertex.preVertex.postVertex != currentVertex \t break "+i+"\n" +
            currentVertex.getPreVertex().toString(pre+"error pre->post:");
          return false;
        }
        if(currentVertex.getPostVertex().getPreVertex() != currentVertex) {
          res += pre + "currentVertex.postVertex.preVertex != currentVertex \t break "+i+"\n" +
          currentVertex.getPostVertex().toString(pre+"error post->pre:");
          return false;
        }
        currentVertex = currentVertex.postVertex;
        i++;
    }
    return true;
  }
  

  /**
   * Marks this vertex and each successor as processed, following postVertex, up to and including
   * end; end must lie ahead on the ring. Each vertex is marked before its links are checked, so a
   * vertex that fails the check is already processed when the exception is thrown.
   */
  public void setAllPostVerticesUptoEndToProcessedAndAfterTreatment(SkeletonVertex end)
                  throws Exception {
    boolean last = false;
    SkeletonVertex currentVertex = this;
    int i = 0;
    while(!last) {
      // The flag is set before the vertex is handled, so end itself is still marked before the
      // loop stops.
      if(currentVertex == end) {
        last = true;
      }
      currentVertex.setProcessed(true);
      if(currentVertex.getPreVertex().getPostVertex() != currentVertex) {
            throw new Exception("currentVertex.preVertex.postVertex != currentVertex \t break at iteration: " +
                                i+"\n" + currentVertex.toString("currentVertex:              ") +
                                currentVertex.getPreVertex().toString("currentVertex.getPreVertex: "));
      }
      if(currentVertex.getPostVertex().getPreVertex() != currentVertex) {
        throw new Exception("currentVertex.postVertex.preVertex != currentVertex \t break at iteration: " +
                            i+"\n" + currentVertex.toString("currentVertex:               ") +
                            currentVertex.getPostVertex().toString("currentVertex.getPostVertex: "));
      }
      currentVertex = currentVertex.postVertex;
      i++;
    }
  }

  
  public Coordinate getCoordinate() {
    return coordinate;
  }
 
  
  public Coordinate getConstructionPointBisector() {
    return constructionPointBisector;
  }
 
  
  /**
   * The far endpoint comes from Tools.reflectPoint applied to the coordinate and the construction
   * point. A new segment is built on each call.
   */
  public LineSegment getBisectorSegment() {
    return new LineSegment(coordinate, 
                           Tools.reflectPoint(coordinate, constructionPointBisector));
  }
 
  
  public SkeletonVertex getPreVertex() {
    return preVertex;
  }
  
  
  public SkeletonVertex getPostVertex() {
    return postVertex;
  }
  
  
  public LineSegment getPreEdge() {
    return preEdge;
  }
  
  
  public LineSegment getPostEdge() {
    return postEdge;
  }
 
  
  public boolean isProcessed() {
    return processed;
  }

  /**
   * Active means both neighbours still point back at this vertex. It throws if either neighbour is
   * null, which is why toString checks them first.
   */
  public boolean isActive() {
    if(preVertex.postVertex == this && postVertex.preVertex == this) {
      return true;
    }
    else {
      return false;
    }
  }
  
  
  /**
   * isConvexToOriginEdges negates this result, so a forced vertex always counts as convex.
   */
  public boolean isConcaveToOriginEdges() {
    
    if(isForcedToBeAConvexVertex) {
      return false;      
    }
    else {
      return isConcaveVertexToOriginEdges;
    }

    
  }
  
  public boolean isConvexToOriginEdges() {
    return !isConcaveToOriginEdges();
  }
 
  
  public SkeletonIntersectionPoint getEmergedFromSkeletonIntersectionPoint() {
    return emergedFromSkeletonIntersectionPoint;
  }
    
  
  /**
   * Returns true when the vertex is forced convex or has no origin point; otherwise it defers to
   * the origin point.
   */
  public boolean isEmergedFromEdgeEvent() {
    if(isForcedToBeAConvexVertex) {
      return true;
    }
    else if(emergedFromSkeletonIntersectionPoint != null) {
      return emergedFromSkeletonIntersectionPoint.isEmergedFromEdgeEvent();
    }
    return true;
  }

  

  public boolean isForcedToBeAConvexVertex() {
    return isForcedToBeAConvexVertex;
  }


  public void setIsForcedToBeAConvexVertex(boolean value) {
    isForcedToBeAConvexVertex = value;
  }
  
  /**
   * Returns the live list, so changes made by callers affect this vertex directly.
   */
  public ArrayList getIntersectionPoints() {
    return intersectionPoints;
  }

  
  public boolean hasNoIntersectionPointInitial() {
    return noIntersectionPointInitial;
  }

  /**
   * Sets only this side of the link; the neighbour's opposite pointer must be set separately.
   */
  public void setPreVertex(SkeletonVertex newPreVertex) {
    preVertex = newPreVertex;
  }
  
  public void setPostVertex(SkeletonVertex newPostVertex) {
    postVertex = newPostVertex;
  }
  
  
  public String toString() {
    return toString("");
  }
  
  /**
   * Builds a multi-line dump, each line prefixed with pre. The coordinate line also carries the
   * concave, processed and active flags. Any exception is printed to stderr and the partial text
   * is returned.
   */
  public String toString(String pre) {
    String res = "";
    try {
      if(preEdge != null) {
        res += pre + "preEdge:                   " +preEdge.toString()+"\n";
      }
      else {
        res += pre + "preEdge:                   null\n";
      }
      if(preVertex != null) {
        res += pre + "preVertex:                 " +preVertex.getCoordinate().toString()+"\n"; 
      }
      else {
        res += pre + "preVertex:                 null\n";
      }
      if(coordinate != null) {
        res += pre + "coordinate:                " +coordinate.toString();
      }
      else {
        res += pre + "coordinate:                null\n";
      }
      if(isConcaveVertexToOriginEdges) {
        res += " \tconcave to origin edges";
      }
      else {
        res += " \tconvex to origin edges ";
      }
      if(processed) {
        res += " \tprocessed    ";
      }
      else {
        res += " \tnot processed";
      }
      if(preVertex != null && postVertex != null && isActive()) {
        res += " \tactive\n";
      }
      else {
        res += " \tnot active\n";
      }
      if(postVertex != null) {
        res += pre + "postVertex:                "+postVertex.getCoordinate().toString()+"\n";
      }
      else {
        res += pre + "postVertex:                null\n";
      }
      if(postEdge != null) {
        res += pre + "postEdge:                  "+postEdge.toString()+"\n";
      }
      else {
        res += pre + "postEdge:                  null\n";
      }
      if(constructionPointBisector != null) {
        res += pre + "constructionPointBisector: " +constructionPointBisector.toString()+"\n";
      }
      else {
        res += pre + "constructionPointBisector: null\n";
      }
      if(intersectionPoints != null) {
        res += pre+"intersectionPoints("+intersectionPoints.size()+"):";
        for(int i = 0; i < intersectionPoints.size(); i++) {
          res += " "+((SkeletonIntersectionPoint)intersectionPoints.get(i)).getCoordinate()+"; ";
        }
        res += "\n";
      }
      else {
        res += pre + "intersectionPoints:        null\n";
      }
    }
    catch(Exception e) {
      System.err.println("SkeletonVertex.toString(pre): Error!!!");
      System.err.println(e.toString());
    }
    return res;
  }
  
  /**
   * Dumps this vertex as entry 0, then each successor until the walk returns here. It stops early
   * with a note at the first broken back-pointer, and after 100 entries if the ring never closes.
   */
  public String toStringWithAllAdjazentVertices(String pre) {
    String res = "";
    int i = 0;
    

    res += toString(pre+"0: ");
    i = 1;
    SkeletonVertex currentVertex = postVertex;
    while(currentVertex != this) {
      // guard against endless loops on a corrupted vertex ring
      if(i > 100) {
        res += "break "+i+"\n";
        return res;
      }
      res += currentVertex.toString(pre + i+": ");  
        if(currentVertex.getPreVertex().getPostVertex() != currentVertex) {
          res += "\n" + pre + "currentVertex.preVertex.postVertex != currentVertex \t break "+i+"\n" +
                                currentVertex.getPreVertex().toString(pre+"error pre->post:");
          return res;
        }
        if(currentVertex.getPostVertex().getPreVertex() != currentVertex) {
          res += "\n" + pre + "currentVertex.postVertex.preVertex != currentVertex \t break "+i+"\n" +
                                currentVertex.getPostVertex().toString(pre+"error post->pre:");
          return res;
        }
        currentVertex = currentVertex.postVertex;
      i++;
    }
    return res;
  }
  
}
