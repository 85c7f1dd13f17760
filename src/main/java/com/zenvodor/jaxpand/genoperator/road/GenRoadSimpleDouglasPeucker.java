/*
 * Reuses GenLineSimpleDouglasPeucker unchanged for roads; the tolerance starts at the parent's 1.0
 * default.
 */
package com.zenvodor.jaxpand.genoperator.road;

import com.zenvodor.jaxpand.genoperator.line.GenLineSimpleDouglasPeucker;

public class GenRoadSimpleDouglasPeucker extends GenLineSimpleDouglasPeucker {

 

  //---------------------------------------------------------------------------
  /**
   * constructor 
   */
  public GenRoadSimpleDouglasPeucker () {
    // Parent constructor clears the input line.
    super ();
    
  }
  //---------------------------------------------------------------------------
 
 
  
}
