/*
 * Subclass of GenAreaSimpleVisvalingam that adds no state or behaviour of its own, so it is used
 * through what it inherits.
 */
package com.zenvodor.jaxpand.genoperator.isolatedarea;

import com.zenvodor.jaxpand.genoperator.area.GenAreaSimpleVisvalingam;

public class GenIsoAreaSimpleVisvalingam extends GenAreaSimpleVisvalingam{

	  //---------------------------------------------------------------------------
	  /**
	   * constructor 
	   */
	  public GenIsoAreaSimpleVisvalingam () {
	    // Defers all setup to the parent constructor.
	    super ();
	  }
	  //---------------------------------------------------------------------------

}
