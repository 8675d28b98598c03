/*
 * Collects NodeRange objects as they are registered and, on activate, calls activate on each in
 * registration order; registered ranges stay in the list afterwards.
 */
package com.sytalin.engine.internal.coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to encapsulate activation of node ranges.
 *
 */
public class NodeRangeActivator {
	public static final String CONTEXT_KEY = "com.sytalin.engine.NodeRangeActivator";
	
	List<NodeRange> ranges = new ArrayList<NodeRange>();
	
	public void register(NodeRange range){
		this.ranges.add(range);
	}
	
	public void activate(){
		this.ranges.stream().forEach(NodeRange::activate);
	}

}
