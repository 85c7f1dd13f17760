/*
 * Priority queue over an unsorted list: add and offer append, while peek and poll scan for the
 * smallest element by natural order, so elements must be Comparable and an empty queue throws.
 */
package com.zenvodor.jaxpand.genoperator.common;

import java.util.ArrayList;
import java.util.Collections;

public class PriorityQueue {
	ArrayList queue;
	
	public PriorityQueue() {
		queue = new ArrayList();
	}
	public boolean add(Object obj) {
		return queue.add(obj);
	}
	public void clear() {
		queue.clear();
	}
	public boolean offer(Object obj) {
		return queue.add(obj);
	}
	public Object peek() {
		return Collections.min(queue);
	}
	public Object poll() {
		Object obj = Collections.min(queue);
		queue.remove(obj);
		return obj;
	}
	public boolean remove(Object obj) {
		return queue.remove(obj);
	}
	public int size() {
		return queue.size();
	}
	/**
	 * Sorts the backing list in place and returns it, not a copy.
	 */
	public ArrayList getList() {
		Collections.sort(queue);
		return queue;
	}
}
