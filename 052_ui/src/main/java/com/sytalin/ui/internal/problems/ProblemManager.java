package com.sytalin.ui.internal.problems;

import com.sytalin.core.api.problems.IProblemViewContributor;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.core.api.problems.QProblemManager;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Stores Problems for a Model. Processes Registered IPVCs when this is told
 * that this problem manager should refresh.
 * 
 * 
 */
public class ProblemManager extends AbstractNotifier implements QProblemManager {

	private List<Problem> problems;

	private Collection<IProblemViewContributor> ipvcs;
	/**
	 * Starts dirty so the first refresh computes problems.
	 */
	private boolean isDirty = true;
	private JComponent banner;	

	public ProblemManager(QModelDocumentFrame frame) {
		super();
		problems = CollectionUtilities.createArrayList();
		addProblemContributors();
		
		for (IProblemViewContributor ipvc : ipvcs) {
			ipvc.wire(frame.getModelDocument());
		}
		
	}
	
	/**
	 * Sorts errors first, then warnings, then all other levels, then by location text, then by
	 * description. TreeSet treats equal ordering as a duplicate, so two problems with the same
	 * level, location text and description keep only the first added.
	 */
	protected TreeSet<Problem> createProblemSet() {
		return new TreeSet<Problem>(new Comparator<Problem>() {				
			@Override
			public int compare(Problem o1, Problem o2) {
				int first = 
					o1.getLevel().equals(Problem.Level.ERROR) ?
								1 : (o1.getLevel().equals(Problem.Level.WARNING) ?
										2 : 3);
										
				int second = 
					o2.getLevel().equals(Problem.Level.ERROR) ?
									1 : (o2.getLevel().equals(Problem.Level.WARNING) ?
										2 : 3);
				
				int result = first-second;
				if (result == 0) {
					result = o1.getLocation().toString().compareTo(o2.getLocation().toString());
				}
				if (result == 0) {
					result = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.getDescription(), o2.getDescription());
				}
				return result;					
			}				
		});		
	}

	/**
	 * Registry entries are shared, so each manager clones them to get its own listeners and
	 * problem map.
	 */
	private void addProblemContributors() {
		//Singletons even though ipvcs is a Collection, so we clone.
		ipvcs = 
			CollectionUtilities.convertToList(
					cRegistry.getAllEntries(),
					new Converter<IProblemViewContributor, IProblemViewContributor>(){
						@Override
						public IProblemViewContributor convert(IProblemViewContributor value) {
							return value.clone();
						}			
					});

		for (IProblemViewContributor pvc : ipvcs) {
			pvc.addListener(new IProblemViewContributor.Listener() {
				@Override
				public void problemsChanged(IProblemViewContributor sender) {
					notifyProblemsChanged();
				}
			});			
		}		
	}
	
	protected void notifyProblemsChanged() {
		// Set before notifying so listeners calling needsRefresh() see true.
		setDirty(true);
		
		for (QProblemManager.Listener listener : getListenerArray(QProblemManager.Listener.class)) {
			listener.problemsChanged(ProblemManager.this);
		}		
	} 

	public void clear() {
		problems.clear();
	}

	public void setDirty(boolean dirty) {
		new ValueChange<Boolean>(isDirty, dirty) {
			@Override 
			protected void set(Boolean value) {
				isDirty = value.booleanValue();
			}
		}.post();		
	}

	public boolean needsRefresh() {
		return isDirty;
	}

	/**
	 * Refreshes the list of problems.
	 * 
	 */
	public void refreshProblems() {
		// Forces recomputation even when nothing reported a change.
		isDirty = true;
		
		ensureProblemsRefreshed();
		
		// Hiding also drops the banner reference, so later calls do nothing until a banner is set
		// again.
		if (problems.size() == 0)
		{
			hideBanner();
		}		
	}
	
	/**
	 * Uses the IProblemViewContributors to generate a list of problems,
	 * among any others that may exist. This may be time consuming.
	 */
	private void ensureProblemsRefreshed() {
		if (isDirty) {
			Set<Problem> newProblems = createProblemSet();
			
			try {
				// One progress unit per contributor. endTask runs even if a contributor throws;
				// the list and the dirty flag then stay as they were.
				TaskProgress.beginTask(ipvcs.size());
			
				for (IProblemViewContributor ipvc : ipvcs) {
					List<Problem> contribProbs = ipvc.refresh();
					newProblems.addAll(contribProbs);				
					
					TaskProgress.increment();				
				}			
				
				new ValueChange<List<Problem>>(problems,
						new ArrayList<Problem>(newProblems)) {
					@Override
					protected void set(List<Problem> value) {
						problems = value;
					}			
				}.post();		
				
				// Cleared only after every contributor has succeeded.
				setDirty(false);
			}
			finally {
				TaskProgress.endTask();
			}				
		}
	}

	/**
	 * Gets the calculated problems.
	 */
	public List<Problem> getProblems() {
		return Collections.unmodifiableList(problems);
	}	
	
	public void setBannerComponent (JComponent banner) {
		this.banner = banner;
	}
	
	public void hideBanner() {
		if (this.banner != null) {
			if (banner instanceof ErrorWarningPanel) {
				((ErrorWarningPanel) banner).setCollapsed(true);
			}
			
			this.banner = null;
		}
	}

}
