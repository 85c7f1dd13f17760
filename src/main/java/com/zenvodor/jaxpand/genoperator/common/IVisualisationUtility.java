/*
 * Declares a single method that passes a JTS geometry and a string to implementers.
 */
package com.zenvodor.jaxpand.genoperator.common;

import com.vividsolutions.jts.geom.Geometry;

public interface IVisualisationUtility {

   public void addToDebugBagGeometry(Geometry geometry, String ElementToTopologicallyIdentify);
 
}
