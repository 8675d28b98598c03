package com.dornelix.jdbc.core.iapi.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list of qualifier clauses
 *
 */
public class QualifierClauseList extends QualifierSection {
	ArrayList<QualifierClause> clauses;

	public QualifierClauseList() {
		clauses = new ArrayList<QualifierClause>();
	}

	/**
	 * Read-only view. Changes go through addClause, replace and remove, which keep conjunctions
	 * and parents consistent.
	 */
	public List<QualifierClause> getClauses() {
		return Collections.unmodifiableList(clauses);
	}

	public void setQuery(Query pQuery) {
		super.setQuery(pQuery);

		for (Iterator<QualifierClause>i = clauses.iterator() ; i.hasNext() ;)
			i.next().setQuery(pQuery);
	}

	public void addClause(QualifierClause line) {
		addClause(line, clauses.size());
	}

	/**
	 * at ranges from 0 to size. Example: adding X at 0 to [A, OR B] gives [X, AND A, OR B] when A
	 * had no conjunction.
	 */
	public void addClause(QualifierClause pLine, int at) {
		if (at == 0)
			pLine.setConjunction(null);

		// only the first clause has no conjunction; every other clause
		// needs one, so a missing conjunction is changed to AND
		if (clauses.size() > 0) {
			if (at == 0) { // the old first clause moves down
				QualifierClause cl = clauses.get(0);
				if (cl.getConjunction() == Conjunction.cNone)
					cl.setConjunction(Conjunction.cAnd);
			} else { // the new clause is not the first
				if (pLine.getConjunction() == Conjunction.cNone)
					pLine.setConjunction(Conjunction.cAnd);
			}
		}

		clauses.add(at, pLine);

		pLine.setParent(this);
		pLine.setQuery(query);
		notifyChanged();
	}

	public void append(StringBuffer sb, int indent) {
		for (Iterator<QualifierClause> i = clauses.iterator() ; i.hasNext() ;)
			i.next().append(sb, indent);
	}

	public void gatherErrors(Collection<String> errors) {
		for (Iterator<QualifierClause> i = clauses.iterator() ; i.hasNext() ;)
			i.next().gatherErrors(errors);
	}

	public void resolveNames() {
		for (Iterator<QualifierClause> i = clauses.iterator() ; i.hasNext() ;)
			i.next().resolveNames();
	}

	// replace a clause in the list with another clause at the same position
	public void replace(QualifierClause has, QualifierClause newClause) {
		// A clause that is not in the list is ignored. The new clause takes the same position, and
		// addClause applies the first-clause rule.
		int at = clauses.indexOf(has);
		if (at >= 0) {
			clauses.remove(at).setParent(null);

			addClause(newClause, at);
		}
	}

	// Insert a clause after another clause.
	public void addClauseAfter(QualifierClause add, QualifierClause has) {
		// Nothing is added when has is not in the list.
		int at = clauses.indexOf(has);
		if (at >= 0)
			addClause(add, at+1);
	}

	/**
	 * The clause is detached from both list and query. A new first clause drops its conjunction,
	 * the reverse of adding at 0.
	 */
	public void remove(QualifierClause has) {
		int at = clauses.indexOf(has);
		if (at >= 0) {
			clauses.remove(at);
			has.setParent(null);
			has.setQuery(null);

			// if first line in list is deleted
			// the next clause gets a null conjunction
			if (at == 0 && clauses.size() > 0)
				clauses.get(0).setConjunction(null);

			notifyChanged();
		}
	}

	public int getIndexOf(QualifierClause clause) {
		return clauses.indexOf(clause);
	}

	public QualifierClause getClause(int at) {
		return clauses.get(at);
	}

	public int size() {
		return clauses.size();
	}
}
