/*
 * Holds one parsed formula as up to five optional clause subtrees (in, left-hand range, right-hand
 * term, using, skip) and renders them back to text. When no clause is set, a node can be kept
 * aside as unattached. getLastNode walks the clauses in reverse text order to find the deepest
 * last node, and attachLastNode uses that to hang new nodes under the end of the formula. children
 * exposes only the non-null clauses.
 */
package com.sytalin.ui.internal.spreadsheet.formula;

import java.util.ArrayList;
import java.util.List;

public class FormulaSyntaxTree {

    SyntaxTreeNode inClause;
    SyntaxTreeNode lhsRange;
    SyntaxTreeNode rhsTerm;
    SyntaxTreeNode skipClause;
    SyntaxTreeNode usingClause;
    /**
     * Set only by attachLastNode when no clause exists. children() leaves it out, and toString
     * appends it with no separator.
     */
    SyntaxTreeNode unattachedLastNode;
    /**
     * Stored and returned only. Nothing in this class reads it.
     */
    int parsePostion;

    public SyntaxTreeNode getInClause() {
        return inClause;
    }

    public void setInClause(SyntaxTreeNode inClause) {
        this.inClause = inClause;
    }

    public SyntaxTreeNode getLhsRange() {
        return lhsRange;
    }

    public void setLhsRange(SyntaxTreeNode lhsRange) {
        this.lhsRange = lhsRange;
    }

    public SyntaxTreeNode getRhsTerm() {
        return rhsTerm;
    }

    public void setRhsTerm(SyntaxTreeNode rhsTerm) {
        this.rhsTerm = rhsTerm;
    }

    public SyntaxTreeNode getSkipClause() {
        return skipClause;
    }

    public void setSkipClause(SyntaxTreeNode skipRanges) {
        this.skipClause = skipRanges;
    }

    public SyntaxTreeNode getUsingClause() {
        return usingClause;
    }

    public void setUsingClause(SyntaxTreeNode usingClause) {
        this.usingClause = usingClause;
    }

    public int getParsePostion() {
        return parsePostion;
    }

    public void setParsePostion(int parsePostion) {
        this.parsePostion = parsePostion;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        if (inClause != null)
            b.append(inClause.generateTermString()).append(' ');

        // The " = " separator is written even when rhsTerm is null. A lone left-hand range "A1"
        // renders as "A1 = ".
        if (lhsRange != null)
            b.append(lhsRange.generateTermString()).append(" = ");

        if (rhsTerm != null)
            b.append(rhsTerm.generateTermString());

        if (usingClause != null)
            b.append(' ').append(usingClause.generateTermString());

        if (skipClause != null)
            b.append(' ').append(skipClause.generateTermString());

        // No space is inserted before this node, unlike the using and skip clauses.
        if (unattachedLastNode != null)
            b.append(unattachedLastNode.generateTermString());

        return b.toString();
    }

    public SyntaxTreeNode getLastNode() {
        // Checks the clauses from last to first in text order. The unattached node's last node is
        // returned only when every clause is null.
        if (skipClause != null)
            return skipClause.getLastNode();

        if (usingClause != null)
            return usingClause.getLastNode();

        if (rhsTerm != null)
            return rhsTerm.getLastNode();

        if (lhsRange != null)
            return lhsRange.getLastNode();

        if (inClause != null)
            return inClause.getLastNode();

        if (unattachedLastNode != null)
            return unattachedLastNode.getLastNode();

        return null;
    }

    /**
     * The list is in text order, and unattachedLastNode is never included.
     */
    public List<SyntaxTreeNode> children() {
        List<SyntaxTreeNode> list = new ArrayList<SyntaxTreeNode>();

        if (inClause != null)
            list.add(inClause);
        if (lhsRange != null)
            list.add(lhsRange);
        if (rhsTerm != null)
            list.add(rhsTerm);
        if (usingClause != null)
            list.add(usingClause);
        if (skipClause != null)
            list.add(skipClause);

        return list;
    }

    /**
     * With no clauses, the first call stores node X as unattached. A second call with Y then finds
     * X as the last node and adds Y under X, so later nodes nest rather than replace. Once any
     * clause is set, new nodes go beneath that clause, and the unattached node receives no more.
     */
    public void attachLastNode(SyntaxTreeNode syntaxTreeNode) {
        SyntaxTreeNode lastNode = getLastNode();
        if (lastNode != null)
            lastNode.add(syntaxTreeNode);
        else
            unattachedLastNode = syntaxTreeNode;
    }

}
