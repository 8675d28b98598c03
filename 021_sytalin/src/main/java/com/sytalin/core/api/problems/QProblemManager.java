/*
 * Central problem list that notifies listeners. It can clear, refresh and return collected
 * problems, report whether a refresh is pending, and expose the shared registry of contributor
 * extensions.
 */
package com.sytalin.core.api.problems;

import com.sytalin.core.internal.problems.ProblemContributorRegistry;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.notification.INotifier;
import com.dornelix.general.core.api.plugin.XExtensionRegistry;

import java.util.List;

public interface QProblemManager extends INotifier
{
	public interface Listener extends IListener
	{
		void problemsChanged(QProblemManager sender);
	}
	
	/**
	 * Registry singleton of contributor extensions, fetched when the interface initializes.
	 */
	public static final XExtensionRegistry<IProblemViewContributor> cRegistry = ProblemContributorRegistry.instance();
		
	void clear();
	void refreshProblems();
	List<Problem> getProblems();
	
	boolean needsRefresh();
}
