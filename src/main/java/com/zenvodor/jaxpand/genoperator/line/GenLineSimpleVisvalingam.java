/*
 * Simplifies a JTS LineString by calling the simplification method inherited from
 * GenSimpleVisvalingamCommon with the inherited _nNumberOfPointsToDelete count. Callers add a
 * line, execute, and read the result with getDataLine.
 */
package com.zenvodor.jaxpand.genoperator.line;

import com.zenvodor.jaxpand.genoperator.common.GenSimpleVisvalingamCommon;
import com.vividsolutions.jts.geom.LineString;

public class GenLineSimpleVisvalingam extends GenSimpleVisvalingamCommon {

	/**
	 * the input line string
	**/
	protected LineString _lineIn = null;
	/**
	 * Holds the last result; it may be null after a run.
	 */
	protected LineString _lineOut = null;  

	//---------------------------------------------------------------------------
	/**
	* add data line 
	*/
	public void addDataLine (LineString lineIn) {
		_lineIn = lineIn;
	}
	//---------------------------------------------------------------------------

	//---------------------------------------------------------------------------
	/**
	* simplify line 
	*/
	public boolean execute () {
		try{   
			// A null result overwrites the previous output and returns false, but an exception
			// leaves the old output in place.
			_lineOut = simplification (_lineIn,_nNumberOfPointsToDelete);
			if( _lineOut != null )
				return true;
		}
		catch (Exception ex) { 
			System.out.println ("Line simplification failed. "+ex.getMessage());
			ex.printStackTrace ();
		}
		return false;
	}
	//---------------------------------------------------------------------------
	public LineString getDataLine(){
		return _lineOut;
	}

  
}
