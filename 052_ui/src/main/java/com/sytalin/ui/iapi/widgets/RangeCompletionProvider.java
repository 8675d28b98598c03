/*
 * Proposes completions for range text from the text before the caret. It finds the name segment
 * being typed, an optional table prefix before the last "::" (quoted or bare) and an optional
 * dotted parent. It then offers that table's nodes, the named parent's children, or, with no table
 * prefix, visible table names followed by "::". Matching is a case-insensitive prefix test against
 * the typed segment.
 */
package com.sytalin.ui.iapi.widgets;

import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.AbstractNodeVisitor;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;
import com.sytalin.ui.internal.spreadsheet.SelectionTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.ShorthandCompletion;

public class RangeCompletionProvider extends DefaultCompletionProvider {
    private QInternalModel model;
    private SelectionTracker.SelectionType selectionType;
    
    /**
     * The cast throws ClassCastException for any other QModel implementation.
     */
    public RangeCompletionProvider(QModel model, SelectionTracker.SelectionType selectionType) /* must be QInternalModel or weirdness */ {
        this.model = (QInternalModel)model;
        this.selectionType = selectionType;
        
        // uses :, . for range completion
        setAutoActivationRules(true, ":.");
    }
    
    /**
     * A caret position outside the document yields no completions rather than an exception.
     */
    public List<Completion> getCompletionsImpl(JTextComponent comp) {
        int position = comp.getCaretPosition();
        String string;
        try {
            string = comp.getText(0, position);
        } catch (BadLocationException ble) {
            return Collections.emptyList();
        }

        return getCompletionsImpl(string, position);
    }
    
    public List<Completion> getCompletionsImpl(String string, int position) {
        List<Completion> list = new ArrayList<Completion>();
        gatherNodeNameMatches(list, string, position);
        return list;
    }

    /**
     * Because && binds tighter than ||, a '.' counts only when both range and dots are set;
     * whitespace counts whenever range is set.
     */
    private boolean isNameChar(char c, boolean range, boolean dots) {
        return Character.isJavaIdentifierPart(c) || (range && (Character.isWhitespace(c) || dots && c == '.'));
    }

    /**
     * Walks back from position over name characters, never dots; for example "Sales.Q" at 7 gives
     * 6. With parent set, a single dot is stepped over and the walk goes on, so the same input
     * gives 0, while ".." stops it. Returns -1 for a cell selection preceded by "..". When
     * position is 0 or less, position itself is returned, so a -1 passed in comes back as -1.
     */
    private int findStartOfName(String string, int position, boolean range, boolean parent) {
        int start = position;

        if (position > 0) {
            while (start > 0 && isNameChar(string.charAt(start - 1), range, false)) start--;

            if (start > 1 && parent && string.charAt(start - 1) == '.' && string.charAt(start - 2) != '.') {
                // look further back to see if there may be an earlier segment we could complete
                return findStartOfName(string, start - 1, range, parent);
            }

            if (selectionType == SelectionTracker.SelectionType.CELL && start > 1 && string.charAt(start - 1) == '.' && string.charAt(start - 2) == '.') {
                // It's a range, not a cell
                return -1;
            }

            // eat any leading spaces
            while (start < position && Character.isWhitespace(string.charAt(start))) start++;
        }

        return start;
    }

    /**
     * Returns the last "::" at or before position, or -1. The text after it must be name
     * characters, dots, colons or quoted runs: "Sales::A1" at 9 gives 5, but "Sales::A1+B" at 11
     * gives -1. A "::" at index 0 is returned unchecked.
     */
    private int findLastColonColon(String string, int position) {
        int start = string.lastIndexOf("::", position);
        
        if (start > 0) {
            for(int i = start + 2; i < position; ++i) {
                char c = string.charAt(i);
                if(c == '\'') {
                    // assume these are balanced
                    for(++i; i < position; ++i) {
                        c = string.charAt(i);
                        if(c == '\'') break;
                    }
                } else if(isNameChar(c, true, true) || c == ':') {
                    // legal - do nothing
                } else {
                    return -1;
                }
            }
        }
        
        return start;
    }

    protected void gatherNodeNameMatches(List<Completion> list, String string, int position) {
        // The text from start to position is the prefix that candidate names must begin with.
        int start = findStartOfName(string, position, true, false);
        final int length = position - start;
        final int colons = findLastColonColon(string, position);
        final QInternalMatrix searchTable;

        if (colons >= 0) {
            final String tableText;
            if (colons > 0 && string.charAt(colons - 1) == '\'') {
                // A quoted table name is read between its quotes.
                int tableName = string.lastIndexOf('\'', colons - 2);
                tableText = string.substring(tableName + 1, colons - 1);
            } else {
                int tableName = findStartOfName(string, colons, true, false);
                tableText = string.substring(tableName, colons);
            }
            final QInternalMatrix t = model.getMatrixNamed(tableText);

            // An unknown table name ends the search with no completions at all, not even table
            // names.
            if(t == null) {
                return;
            }

            searchTable = t;
        } else {
            searchTable = null;
        }

        // Same walk but through single dots. A result equal to start means there is no dotted
        // parent, and -1 means nothing is offered.
        int parentStart = findStartOfName(string, start, true, true);

        if (parentStart < 0) {
            return;
        }

        if (parentStart == start) {
            if (searchTable != null) {
                // Every node under each category is visited. The completion's input text is the
                // minimal name with the flag false, and its replacement is the minimal name with
                // the flag true.
                searchTable.
                    getCategories().
                        stream().
                        forEach(cat -> cat.visit(new AbstractNodeVisitor() {
                    @Override
                    public void afterChildren(QNode node) {
                        if(node.getName().regionMatches(true, 0, string, start, length)) {
                            list.add(new ShorthandCompletion(RangeCompletionProvider.this,
                                                             node.getMinimalName(searchTable, false),
                                                             node.getMinimalName(searchTable, true)));
                        }
                    }
                }));
            }
        } else if(searchTable != null) {
            // The parent path is the text up to the dot before the typed segment; for example
            // "Sales.Q" gives "Sales".
            String parent = string.substring(parentStart, start - 1);
            QInternalNode node = searchTable.getNodeNamed(parent);

            if(node == null || node.getChildren() == null) {
                return;
            }

            list.addAll(
                node.
                    getChildren().
                        stream().
                        filter(c -> c.getName().regionMatches(true, 0, string, start, length)).
                        map(c -> new ShorthandCompletion(RangeCompletionProvider.this,
                                                         c.getName(),
                                                         c.getMinimalName(searchTable, true))).
                        collect(Collectors.toList())
            );
        }

        // With no table prefix, table names are offered whether or not a parent was found. The
        // inserted text ends in "::", which the next lookup reads as a table prefix.
        if (searchTable == null) {
            final String delimiter = "::";
            list.addAll(
                model.
                    getMatrices().stream().
                        filter(t -> !t.isHidden() && t.getName().regionMatches(true, 0, string, start, length)).
                        map(t -> new ShorthandCompletion(RangeCompletionProvider.this,
                                                         t.getName(),
                                                         t.getQuotedName() + delimiter)).
                        collect(Collectors.toList()));
        }
    }
    
    /**
     * Returning false for ':' and '.' makes the library take the entered text as starting after
     * the last of them, so only the current segment is replaced.
     */
    @Override
    protected boolean isValidChar(char ch) {
        return ch != ':' && ch != '.';
    }
}
