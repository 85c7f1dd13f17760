/*
 * Simplifies one JTS LineString with the Douglas-Peucker algorithm at a distance tolerance that
 * defaults to 1.0. Callers set the tolerance with init, hand over the line with addDataLine, call
 * execute, then read the result with getDataLine; the fields carry the input and output between
 * these calls. execute reports failure as false instead of throwing.
 */
package com.zenvodor.jaxpand.genoperator.line;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;

public class GenLineSimpleDouglasPeucker {

  
  /**
 *  the distance tolerance for the simplification
 **/
protected double _dDistanceTolerance = 1.0;

/**
 *  the input line string
 **/
protected LineString _lineIn;

/**
 * Set only when execute succeeds, so a failed run leaves the previous result in place.
 */
protected LineString _lineOut = null;

  //---------------------------------------------------------------------------
  /**
   * constructor 
   */
  public GenLineSimpleDouglasPeucker () {
    _lineIn = null;
  }
  //---------------------------------------------------------------------------
  
  //---------------------------------------------------------------------------
  /**
   * init distance tolerance 
   */
  public void init (double dDistanceTolerance) {
    // No range check here; the value goes straight to the simplifier.
    _dDistanceTolerance = dDistanceTolerance;
  }
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * add data line 
   */
  public void addDataLine (LineString lineString) {
    // Keeps the reference for execute, so this call must come first.
    _lineIn = lineString;
  }
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * simplify line 
   */
  public boolean execute () {
    LineString lineSimply = null;
    Geometry   geomSimply = null;
    
    try{
	  	    
	    // Drops vertices that lie within the tolerance of the chord between the points that are
	    // kept.
	    geomSimply = DouglasPeuckerSimplifier.simplify(_lineIn, _dDistanceTolerance);
	    
	    // If the simplifier returns any other geometry type, execute returns false and leaves
	    // _lineOut unchanged.
	    if(geomSimply instanceof LineString){
	    	  lineSimply = (LineString)geomSimply;
	    	  
	    	  _lineOut = lineSimply;
	    	  
	    	  return true;
	    }     
	     
    }
    catch (Exception ex) { 
       // Any exception is printed and turned into a false result.
       System.out.println ("Line simplification failed. "+ex.getMessage());
       ex.printStackTrace ();
    }
    return false;
  }
  //---------------------------------------------------------------------------
  public LineString getDataLine(){
	  // Null until the first successful execute.
	  return _lineOut;
  }
  
}
