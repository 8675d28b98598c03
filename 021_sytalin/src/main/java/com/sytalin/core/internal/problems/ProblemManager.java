package com.sytalin.core.internal.problems;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.problems.IProblemViewContributor;
import com.sytalin.core.api.problems.Problem;
import com.sytalin.core.api.problems.QProblemManager;
import com.dornelix.document.core.api.XDocument;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.api.transaction.ITransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Caches the merged problem list from all contributors and tracks whether it still matches the
 * model as the user moves through undo history.
 */
public class ProblemManager extends AbstractNotifier implements QProblemManager {

	private List<Problem> problems;
	private Collection<IProblemViewContributor> ipvcs; // candidates to provide new problems
	private boolean isDirty = true; // does the presented collection match the one implied by the model state?

	/**
	 * transactionIndex is the current position in undo history. Problems are clean for any
	 * position from firstClean to lastClean inclusive.
	 */
	private int transactionIndex = 0;
	private int firstClean = 0;
	private int lastClean = 0;

	public ProblemManager(QModelDocument modelDocument) {
		this.problems = new ArrayList<>();
		this.modelDocument = modelDocument;
		this.modelDocument.addListener(new QModelDocument.ListenerAdapter() {
			@Override
			public void documentDidClose(XDocument model) {
				// ipvcs is assigned by addProblemContributors before the document can close.
				ipvcs.stream().forEach(c -> c.unwire());
			}
		});
		// listener is a field initializer, so it is already set when the constructor body runs.
		this.modelDocument.getUndoManager().addListener(listener);
		// Must come before the wiring loop, because ipvcs is null until this assigns it.
		addProblemContributors();
		for (IProblemViewContributor ipvc : ipvcs) {
			ipvc.wire(modelDocument);
		}
	}

	// put the problems in the following order: ERRORs first, WARNINGs second,
	// others last.
	// within these categories they are in order of the location string, then of the description.
	protected TreeSet<Problem> createProblemSet() {
		return new TreeSet<Problem>(new Comparator<Problem>() {
			@Override
			public int compare(Problem o1, Problem o2) {
				int t1 = 0;
				int t2 = 0;
				if (o1.getLevel().equals(Problem.Level.ERROR)) {
					t1 = 1;
				} else if (o1.getLevel().equals(Problem.Level.WARNING)) {
					t1 = 2;
				} else {
					t1 = 3;
				}
				if (o2.getLevel().equals(Problem.Level.ERROR)) {
					t2 = 1;
				} else if (o2.getLevel().equals(Problem.Level.WARNING)) {
					t2 = 2;
				} else {
					t2 = 3;
				}

				int tresult = t1 - t2;
				if (tresult == 0) {
					// Problems with the same level and location string are ordered by description,
					// so the TreeSet drops only a repeat of one problem, not another at its place.
					int lresult = o1.getLocation().toString().compareTo(o2.getLocation().toString());
					if (lresult == 0) {
						lresult = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.getDescription(), o2.getDescription());
					}
					return lresult;
				}
				return tresult;
			}
		});
	}

	private XUndoManager.Listener listener = new XUndoManager.Listener() {
		@Override
		public void undoManagerDidRedo(XUndoManager sender, ITransaction transaction) {
			transactionIndex++;
			// Moving to a position outside the known clean range marks the problems stale.
			setDirty(transactionIndex < firstClean || transactionIndex > lastClean);
			for (QProblemManager.Listener listener : getListenerArray(QProblemManager.Listener.class)) {
				listener.problemsChanged(ProblemManager.this);
			}
		}

		@Override
		public void undoManagerDidUndo(XUndoManager sender, ITransaction transaction) {
			transactionIndex--;
			setDirty(transactionIndex < firstClean || transactionIndex > lastClean);
			for (QProblemManager.Listener listener : getListenerArray(QProblemManager.Listener.class)) {
				listener.problemsChanged(ProblemManager.this);
			}
		}

		@Override
		public void undoManagerDidCommitTransaction(XUndoManager sender, ITransaction transaction) {
			transactionIndex++;
			// A commit while clean extends the clean range to the new position. Once dirty, the
			// range loses the new position and all after it, since those states no longer exist.
			if (!isDirty)
				lastClean++;
			else if (transactionIndex <= lastClean)
				lastClean = transactionIndex - 1;
		}
	};

	QModelDocument modelDocument;

	private void addProblemContributors() {
		// create the candidate problem contributors
		ipvcs = QProblemManager.cRegistry.getAllEntries().stream().map(IProblemViewContributor::clone)
				.collect(Collectors.toList());

		// set up the dirty model listeners
		for (IProblemViewContributor pvc : ipvcs) {
			pvc.addListener((IProblemViewContributor.Listener) sender -> notifyProblemsChanged());
		}
	}

	protected void notifyProblemsChanged() {
		setDirty(true);
		for (QProblemManager.Listener listener : getListenerArray(QProblemManager.Listener.class)) {
			listener.problemsChanged(this);
		}
	}

	@Override
	synchronized public void clear() {
		problems.clear();
	}

	@Override
	public void refreshProblems() {
		boolean wasDirty = isDirty;
		// Forces ensureProblemsRefreshed to rebuild even when nothing changed.
		isDirty = true;
		ensureProblemsRefreshed();
		// Only a refresh from a stale state restarts the clean range at the current position.
		if (wasDirty) {
			firstClean = transactionIndex;
			lastClean = firstClean;
		}
		for (QProblemManager.Listener listener : getListenerArray(QProblemManager.Listener.class)) {
			listener.problemsChanged(this);
		}
	}

	public void setDirty(boolean dirty) {
		new ValueChange<Boolean>(isDirty, dirty, value -> isDirty = value).post();
	}

	@Override
	public boolean needsRefresh() {
		return isDirty;
	}

	/**
	 * Does nothing if problems are up to date. Refreshes problems if needed.
	 */
	public void ensureProblemsRefreshed() {
		// If any contributor throws, the list stays unchanged and the manager stays dirty. endTask
		// still runs.
		if (isDirty) {
			Set<Problem> newProblems = createProblemSet();
			try {
				TaskProgress.beginTask(ipvcs.size());
				for (IProblemViewContributor ipvc : ipvcs) {
					List<Problem> contribProbs = ipvc.refresh();
					// The sorted set merges and orders contributions from all contributors.
					newProblems.addAll(contribProbs);
					TaskProgress.increment();
				}
				new ValueChange<List<Problem>>(problems, new ArrayList<>(newProblems), value -> problems = value)
						.post();
				setDirty(false);
			} finally {
				TaskProgress.endTask();
			}
		}
	}

	@Override
	synchronized public List<Problem> getProblems() {
		return Collections.unmodifiableList(problems);
	}
}
