/*
 * Adds no members, so it behaves exactly like GenAreaScaling.
 */
package com.zenvodor.jaxpand.genoperator.isolatedarea;

import com.zenvodor.jaxpand.genoperator.area.GenAreaScaling;

public class GenIsoAreaScaling extends GenAreaScaling {

}
