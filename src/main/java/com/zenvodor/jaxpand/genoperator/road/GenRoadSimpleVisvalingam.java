/*
 * Reuses GenLineSimpleVisvalingam unchanged for roads, with the same add, execute and read order.
 */
package com.zenvodor.jaxpand.genoperator.road;

import com.zenvodor.jaxpand.genoperator.line.GenLineSimpleVisvalingam;

public class GenRoadSimpleVisvalingam extends GenLineSimpleVisvalingam{



	  //---------------------------------------------------------------------------
	  /**
	   * constructor 
	   */
	  public GenRoadSimpleVisvalingam () {
	    // Defers all setup to the parent.
	    super ();
	  }

}
