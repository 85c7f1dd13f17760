/*
 * Reuses GenLineSimpleVisvalingam unchanged: add a line, execute, then read the simplified line.
 */
package com.zenvodor.jaxpand.genoperator.isolatedline;

import com.zenvodor.jaxpand.genoperator.line.GenLineSimpleVisvalingam;

public class GenIsoLineSimpleVisvalingam extends GenLineSimpleVisvalingam{



	  //---------------------------------------------------------------------------
	  /**
	   * constructor 
	   */
	  public GenIsoLineSimpleVisvalingam () {
	    // Defers all setup to the parent.
	    super ();
	  }
}
