/*
 * Reuses GenLineSimpleDouglasPeucker unchanged: callers init the tolerance, add a line, execute,
 * then read the result.
 */
package com.zenvodor.jaxpand.genoperator.isolatedline;

import com.zenvodor.jaxpand.genoperator.line.GenLineSimpleDouglasPeucker;

public class GenIsoLineSimpleDouglasPeucker extends GenLineSimpleDouglasPeucker {


	  //---------------------------------------------------------------------------
	  /**
	   * constructor 
	   */
	  public GenIsoLineSimpleDouglasPeucker () {
	    // Parent constructor clears the input line.
	    super ();
	  }
}
