/*
 * Subclass of GenAreaSimpleDouglasPeucker that adds no state or behaviour of its own, so it is
 * used through what it inherits.
 */
package com.zenvodor.jaxpand.genoperator.isolatedarea;

import com.zenvodor.jaxpand.genoperator.area.GenAreaSimpleDouglasPeucker;

public class GenIsoAreaSimpleDouglasPeucker extends GenAreaSimpleDouglasPeucker{
	  //---------------------------------------------------------------------------
	  /**
	   * constructor 
	   */
	  public GenIsoAreaSimpleDouglasPeucker () {
	    // Runs only the parent's no-argument constructor, so the starting state matches the
	    // parent's.
	    super ();
	   
	  }
	  //---------------------------------------------------------------------------
}
