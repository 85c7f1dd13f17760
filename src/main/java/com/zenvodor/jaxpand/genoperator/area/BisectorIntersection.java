package com.zenvodor.jaxpand.genoperator.area;

import com.vividsolutions.jts.algorithm.RobustCGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

/**
 * In a bisecting relationship the vertices can have the following neigbours:
 * 
 * first ( first.getPreVertex() --> first --> first.getEndVertex() )
 * second ( second.getPreVertex() --> second --> second.getEndVertex() )
 * depending on the layout of the relationship these neigbours have specific roles:
 * 
 * 3 standard roles:
 * 1. The vertices start on different edges which are parallel: second ------------------- first
 * 2. The vertices start on the same edge and the edge defined by second is the pre-edge of first: second ----- first
 * 3. The vertices start on the same edge and the edge defined by first is the pre-edge of second: first ----- second
 * 
 * 2 special roles:
 * 4. The vertices and its' neighbours are construed that they go parallel to an edge ( second -- second.getEndVertex() ----- first.getPreVertex() -- first ) 
 *   --> the first vertex will get the bisector of the first step in direction of the second vertex; second will operate normal
 * 5. --> the second vertex will get the bisector of the incoming direction of the first vertex; first will operate normal
 *                                     first.getEndVertex()
 *                                      /
 *                            second --------- first
 *                                     /
 *                            second.getPreVertex()
 * 
 */
public class BisectorIntersection {
  
  /**
   * POJO
   * The intersection of the two bisectors.
   */
  private LineIntersection intersection;
  
  /**
   * POJO
   * double-value for the value of the bisector.
   */
  private double distance;
  
  
  /**
   * POJO
   * boolean value to indicate that the two bisectors (line-segments) were parallel.
   */
  private boolean noIntersection;

  
  /**
   * Only the static intersectionBisectors methods create instances; the three values are stored as
   * given and never changed afterwards.
   */
  protected BisectorIntersection(LineIntersection intersection, double distance, boolean noIntersection) {
    this.intersection = intersection;
    this.distance = distance;
    this.noIntersection = noIntersection;
  }

  /**
   * This is the normal case (relationship 1, or 2/3 with first and second passed swapped). Each
   * bisector is taken from the vertex's own construction point.
   */
  public static BisectorIntersection intersectionBisectors(SkeletonVertex first, SkeletonVertex second) throws Exception {
    return BisectorIntersection.intersectionBisectors(first, second, null, null, null, null, null);
  }
  
  /**
   * This method will create a BisectorIntersection object which will describe all properties
   * of the bisectors of the two given vertices 'first' and 'second'. Furthermore, this method
   * should be used if the two vertices are in the norm-relationship described above (1.). 
   * 
   * Otherwise (2. or 3.) the use of this method is also allowed when the relationship between 
   * the two vertices 'first' and 'second' is defined by swapping the two vertices. This necessity
   * should be found out through the given context of the vertices.<br></br>
   * <b>In out-of-the-norm-cases (4. or 5.) one of the special-case-vertices has to be set explicitly.</b>
   * See {@link BisectorIntersection#intersectionBisectors(SkeletonVertex, SkeletonVertex, SkeletonVertex, SkeletonVertex, LineSegment, LineSegment, SkeletonVertex)}.
   * This vertice will be used to get the bisector value.
   * 
   * @param first
   * @param second
   * @return BisectorIntersection which describes the relationship between the two bisectors.
   * @throws Exception
   */
  public static BisectorIntersection intersectionBisectors(SkeletonVertex first, SkeletonVertex second, SkeletonVertex specialCaseTakeThisBisectorForFirst, SkeletonVertex specialCaseTakeThisBisectorForSecond) throws Exception {
    return BisectorIntersection.intersectionBisectors(first, second, specialCaseTakeThisBisectorForFirst, specialCaseTakeThisBisectorForSecond, null, null, null);
  }
  
  /**
   * This method will create a BisectorIntersection object which will describe all properties
   * of the bisectors of the two given vertices 'first' and 'second'. Furthermore, this method
   * should be used if the two vertices are in the norm-relationship described above (1.) and 
   * one of the two vertices first and second is construed parallel to an edge.
   * 
   * In this particular case (4. or 5.) the construed vertice has to be given for the determination 
   * of the position of its' bisector.
   * 
   * In this special out-of-the-norm-cases (4. or 5.) there are four possibilities to get to the result:
   * 1. One of the construed vertices gets it position-bisector from the first vertice of the edge
   *    it parallels. This vertice is the vertice that will act in the method in the standard new 
   *    manner (in relationship to the other, non-construed vertex). The second vertex (edge-vertex) 
   *    will operate normal.
   * 2. The other vertex gets it position-bisector from the last vertex of the edge it parallels. 
   *    Given the same conditions like above. 
   * 3. (4., first-vertex is construed) and (5., second-vertex is construed) Combinations of the first two possibilities.
   * 4. If both vertices are construed they have to belong to the same edge and they have to be 
   *    beside each other.<br></br> 
   *    This assertion has to be made before the invocation of this method. Nevertheless,when it 
   *    occurs the two vertices are treaten like they would lie exactly on the intersection point. 
   *    This is possible because the helping vertex which defines the new position bisector lies explicitly inside the 
   *    intersected parallel edge.
   *    
   * @param first
   * @param second
   * @return BisectorIntersection which describes the relationship between the two bisectors.
   * @throws Exception
   */
  public static BisectorIntersection intersectionBisectors(SkeletonVertex first, SkeletonVertex second, LineSegment specialCasePreLineSegment, LineSegment specialCasePostLineSegment, SkeletonVertex vertexToFake) throws Exception {
    return BisectorIntersection.intersectionBisectors(first, second, null, null, specialCasePreLineSegment, specialCasePostLineSegment, vertexToFake);
  }
  
  /**
   * For all the special (out-of-the-norm) cases of this method please consult the descriptions of the one other of the two methods defined above.
   * @param first
   * @param second
   * @param specialCaseTakeThisBisectorForFirst
   * @param specialCaseTakeThisBisectorForSecond
   * @param specialCasePreLineSegment
   * @param specialCasePostLineSegment
   * @param vertexToFake describes the vertex that should be faked; if it is not first, the bisector of second is faked. The faked bisector is taken from the intersection of the two given line segments.
   * @return a BisectorIntersection which describes the intersection of the two vertex-involved bisectors
   * @throws Exception
   */
  public static BisectorIntersection intersectionBisectors(SkeletonVertex first, SkeletonVertex second, SkeletonVertex specialCaseTakeThisBisectorForFirst, SkeletonVertex specialCaseTakeThisBisectorForSecond, LineSegment specialCasePreLineSegment, LineSegment specialCasePostLineSegment, SkeletonVertex vertexToFake)  throws Exception {

    // MAX_VALUE stays the distance whenever no usable intersection exists, so such a result loses
    // any comparison by smallest distance.
    double distance = Double.MAX_VALUE;
    boolean noIntersection = false;
    LineIntersection intersectionBisector = null;
    
    // Exactly one argument pattern is accepted: none set, only one of the two take-this-bisector
    // vertices, or both line segments together with vertexToFake. In the single-vertex branches
    // the borrowed construction point is moved by the offset from the donor vertex to the own
    // vertex, which keeps the donor's bisector direction. For example, a donor at (0,0) with
    // construction point (1,1) and first at (10,0) gives (11,1).
    try{
      
      //operate normal
      if(specialCaseTakeThisBisectorForFirst == null && specialCaseTakeThisBisectorForSecond == null && specialCasePreLineSegment == null && specialCasePostLineSegment == null && vertexToFake == null){
        intersectionBisector = LineIntersection.intersectionPoint(first.getCoordinate(), 
            first.getConstructionPointBisector(),
            second.getCoordinate(), 
            second.getConstructionPointBisector());
      //first is parallelling
      } else if(specialCaseTakeThisBisectorForFirst != null && specialCaseTakeThisBisectorForSecond == null && specialCasePreLineSegment == null && specialCasePostLineSegment == null && vertexToFake == null){
        //shift construction point (2. vertex of parallel segment) of parallelling vertex in correspondence with the offset to the parallel segmentcoord
        intersectionBisector = LineIntersection.intersectionPoint(first.getCoordinate(), 
            (new Coordinate(specialCaseTakeThisBisectorForFirst.getConstructionPointBisector().x + (first.getCoordinate().x - specialCaseTakeThisBisectorForFirst.getCoordinate().x), 
                specialCaseTakeThisBisectorForFirst.getConstructionPointBisector().y + (first.getCoordinate().y - specialCaseTakeThisBisectorForFirst.getCoordinate().y))),
            second.getCoordinate(), 
            second.getConstructionPointBisector());
      } else if(specialCaseTakeThisBisectorForFirst == null && specialCaseTakeThisBisectorForSecond != null && specialCasePreLineSegment == null && specialCasePostLineSegment == null && vertexToFake == null){
        //shift construction point (2. vertex of parallel segment) of parallelling vertex in correspondence with the offset to the parallel segmentcoord
        intersectionBisector = LineIntersection.intersectionPoint(first.getCoordinate(), 
            first.getConstructionPointBisector(),
            second.getCoordinate(), 
            (new Coordinate(specialCaseTakeThisBisectorForSecond.getConstructionPointBisector().x + (second.getCoordinate().x - specialCaseTakeThisBisectorForSecond.getCoordinate().x),
                specialCaseTakeThisBisectorForSecond.getConstructionPointBisector().y + (second.getCoordinate().y - specialCaseTakeThisBisectorForSecond.getCoordinate().y)))); 
      //first and second are parallelling
      }else if(specialCaseTakeThisBisectorForFirst == null && specialCaseTakeThisBisectorForSecond == null && specialCasePreLineSegment != null && specialCasePostLineSegment != null && vertexToFake != null){
        //calculate construction point for fake bisector
        LineIntersection intersectionEdges = LineIntersection.intersectionPoint(specialCasePreLineSegment, specialCasePostLineSegment);
        // Only this branch returns null instead of an object flagged noIntersection, so callers
        // passing line segments have to check for null.
        if(intersectionEdges.parallel() || intersectionEdges.getCoordinate() == null){
          return null;
        }
        // The help point is built from the far end of the post segment, the intersection of the
        // two edges and the start of the pre segment. A null result ends the computation with
        // null.
        Coordinate helpBisectorConstructionPoint = Tools.shiftPointOnBisector(specialCasePostLineSegment.p1, intersectionEdges.getCoordinate(), specialCasePreLineSegment.p0, 5050.0);
        if(helpBisectorConstructionPoint == null){
          return null;
        }
        // The construction point of the faked bisector is derived from the edge intersection and
        // the help point, placed relative to the coordinate of vertexToFake.
        Coordinate fakedBisectorConstructionPoint = Tools.shiftVector(intersectionEdges.getCoordinate(), helpBisectorConstructionPoint, vertexToFake.getCoordinate());
        // This is an identity comparison: any vertexToFake that is not the very object first fakes
        // the bisector of second instead.
        if(first == vertexToFake){
          intersectionBisector = LineIntersection.intersectionPoint(first.getCoordinate(), 
              fakedBisectorConstructionPoint,
              second.getCoordinate(), 
              second.getConstructionPointBisector()); 
        } else {
          intersectionBisector = LineIntersection.intersectionPoint(first.getCoordinate(), 
              first.getConstructionPointBisector(),
              second.getCoordinate(), 
              fakedBisectorConstructionPoint);  
        }
        // A parallel result also gives null here, as does an intersection collinear with or to the
        // right of first -> second (orientation below 1). This happens before the general side
        // test below.
        if(intersectionBisector.parallel() || intersectionBisector.getCoordinate() == null ){
          return null;
        } else if(RobustCGAlgorithms.orientationIndex(first.getCoordinate(), second.getCoordinate(), intersectionBisector.getCoordinate()) < 1){
          return null;
        }
      } else{
        // Every other mix is rejected, such as both take-this-bisector vertices set or only some
        // of the segment arguments.
        throw new Exception("Error both special cases are unequal to null.");
      }
    } catch(Exception e){
      // The exception is printed and then rethrown unchanged, including the one thrown just above.
      e.printStackTrace();  
      throw e;
    }
    
    if(!intersectionBisector.parallel()){
      // The distance is measured perpendicular to the pre-edge of second, not to an edge of first.
      distance = second.getPreEdge().distancePerpendicular(intersectionBisector.getCoordinate());

      //if bisector lies on the wrong side of the first vertex 
      //or has the wrong orientation
      if(RobustCGAlgorithms.orientationIndex(second.getCoordinate(), first.getCoordinate(), intersectionBisector.getCoordinate()) > -1 
          || RobustCGAlgorithms.orientationIndex(first.getCoordinate(), second.getCoordinate(), intersectionBisector.getCoordinate()) < 1){
        // Both tests reject the same situation, since the intersection must lie strictly to the
        // left of first -> second. If it is collinear or on the right, the intersection is kept
        // but the distance becomes MAX_VALUE.
        distance = Double.MAX_VALUE;
      }
    } else {
      // Parallel bisectors keep distance MAX_VALUE and only set the flag; the LineIntersection is
      // still stored.
      noIntersection = true;
    }
    
    return new BisectorIntersection(intersectionBisector, distance, noIntersection);
  }

  public double getDistance() {
    return distance;
  }

  public LineIntersection getIntersection() {
    return intersection;
  }

  public boolean isNoIntersection() {
    return noIntersection;
  }
  
  /**
   * Shows either the flag or the intersection, never both; the distance is always appended.
   */
  public String toString(){
    String res = "";
    if(noIntersection){
      res += "noIntersection: " + noIntersection + "; ";
    } else {
      res += "intersection: " + intersection + "; ";
    }
    res += "distance: " + distance + "; ";
    
    return res;
  }
}
