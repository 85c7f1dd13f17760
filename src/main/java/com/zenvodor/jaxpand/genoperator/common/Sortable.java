/*
 * Base for Comparable objects whose sort key is picked by sortFor, which defaults to
 * CoordinateComparator.SORTFOR_X.
 */
package com.zenvodor.jaxpand.genoperator.common;

public abstract class Sortable implements Comparable {
	protected int sortFor = CoordinateComparator.SORTFOR_X;
	public abstract int getSortFor();
	public abstract void setSortFor(int sortFor);
    public abstract int compareTo(Object o);
}
