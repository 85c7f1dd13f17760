package com.zenvodor.jaxpand.genoperator.building;

import com.zenvodor.jaxpand.genoperator.area.GenAreaScaling;

/**
 * The class GenBuildScaling enables
 * the scaling of buildings.
 */
public class GenBuildScaling extends GenAreaScaling
{
}
