package com.zenvodor.jaxpand.genoperator.building;

import com.zenvodor.jaxpand.genoperator.area.GenAreaEnlargeToRectangle;

/**
 * The class GenBuildEnlargeToRectangle enables
 * the generalization of buildings to rectangles.
 */
public class GenBuildEnlargeToRectangle extends GenAreaEnlargeToRectangle
{
}
