/*
 * A general parse tree node with a type, an optional token, an optional prefix and postfix, and an
 * ordered list of children linked back to their parent. Text is rebuilt by concatenating prefix,
 * token, each child's text and postfix in order. getLastNode descends to the rightmost leaf, which
 * callers use to append new nodes at the end of a formula.
 */
package com.sytalin.ui.internal.spreadsheet.formula;

import java.util.ArrayList;
import java.util.List;

public class SyntaxTreeNode {

    /**
     * The first five values name the top-level formula clauses, and the rest classify pieces
     * within them.
     */
    public enum Type {

        LHS,
        RHS,
        IN_CLAUSE,
        SKIP_CLAUSE,
        USING_CLAUSE,

        USING,
        DIMENSION_INFO,
        META_FUNCTION,
        DIMENSION_INDEX,
        DIRECT_NAME,
        FUNCTION,
        ENVIRONMENT_VARIABLE,
        RANGE,
        MATRIX,
        LOCAL_RANGE,
        LINK,
        LITERAL,

        EMPTY,

        CATEGORY,
        RECURRENCE,
        KEYWORD,
        RANGE_REF,
        SEPARATOR,
        TERM,
        MATRIX_OR_CATEGORY,
        NAME,
        COMMENT,
        NODE_NAME
    }

    /*
     * Indicates the type of this parserNode.
     */
    private Type type;

    /*
     * Indicates the terminal value associated with this parserNode.
     */
    private String token;

    /**
     * Indicates the syntax element to display before the termString value.
     */
    private String prefix;

    /**
     * Indicates the syntax element to display after the termString value.
     */
    private String postFix;
    /**
     * False until setValid is called. Nothing in this class checks it.
     */
    private boolean valid;
    /**
     * Protected so subclasses can render their children in their own way, as FunctionSTNode does.
     * add and remove keep the parent links in step with this list.
     */
    protected List<SyntaxTreeNode> children = new ArrayList<SyntaxTreeNode>();
    private SyntaxTreeNode parent;

    public SyntaxTreeNode(Type type) {
        this(type, null);
    }

    public SyntaxTreeNode(Type type, String text) {
        this.type = type;
        this.token = text;
    }

    /**
     * The token stays null here. Such a node renders as prefix, then children, then postfix.
     */
    public SyntaxTreeNode(Type type, String prefix, String postFix) {
        this.type = type;
        this.prefix = prefix;
        this.postFix = postFix;
    }

    public void add(SyntaxTreeNode node) {
        this.children.add(node);
        node.parent = this;
    }

    public void remove(SyntaxTreeNode child) {
        // The parent link is cleared only when the child was actually in this list.
        if (children.remove(child))
            child.parent = null;
    }

    public SyntaxTreeNode getParent() {
        return parent;
    }

    /**
     * No separators are added. A node with prefix "(", postfix ")" and one child with token "A1"
     * renders as "(A1)".
     */
    public String generateTermString() {
        StringBuilder b = new StringBuilder();

        if (prefix != null)
            b.append(prefix);

        if (token != null)
            b.append(token);

        for (int ct = 0; ct < children.size(); ct++) {
            b.append(children.get(ct).generateTermString());
        }

        if (postFix != null)
            b.append(postFix);

        return b.toString();
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPostFix() {
        return postFix;
    }

    public void setPostFix(String postFix) {
        this.postFix = postFix;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from the underlying list.
     */
    public SyntaxTreeNode getChild(int index) {
        return children.get(index);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        // Produces text such as "LITERAL-:5". A null token prints as "null".
        b.append(getType().name());
        b.append("-:");
        b.append(getToken());

        return b.toString();
    }

    /**
     * Follows the last child at each level. For a root with children A and B, where B has child C,
     * the result is C, and a node with no children returns itself.
     */
    public SyntaxTreeNode getLastNode() {
        if (!children.isEmpty())
            return children.get(getChildCount() - 1).getLastNode();
        return this;
    }
}
