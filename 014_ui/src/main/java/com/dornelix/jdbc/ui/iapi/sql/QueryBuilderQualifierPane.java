/*
 * Shows a query's WHERE qualifier tree as a flat, indented list of text rows in a JTable and lets
 * the user edit the selected rows. update(true) walks the qualifier into QualifierLine rows and
 * collects the quoted column names of every query table as combo options. The selection listener
 * copies the selected rows into selectedLines and calls update(false), so the widgets are
 * refreshed without rebuilding the rows. The actionDo methods change the clauses that those
 * selected rows refer to, and the actionUpdate/actionCan methods compute each widget's enabled
 * state and current value from them.
 */
package com.dornelix.jdbc.ui.iapi.sql;

import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.api.async.AbstractAsyncCallback;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.editors.ComboEditor;
import com.dornelix.general.ui.iapi.editors.ErrorCellRenderer;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.Button;
import com.dornelix.general.ui.iapi.widgets.ComboBox;
import com.dornelix.general.ui.iapi.widgets.RadioButton;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.ValueConverters;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;
import com.dornelix.jdbc.core.iapi.query.Conjunction;
import com.dornelix.jdbc.core.iapi.query.Expression;
import com.dornelix.jdbc.core.iapi.query.ExpressionColumn;
import com.dornelix.jdbc.core.iapi.query.QualifierBetween;
import com.dornelix.jdbc.core.iapi.query.QualifierClause;
import com.dornelix.jdbc.core.iapi.query.QualifierClauseList;
import com.dornelix.jdbc.core.iapi.query.QualifierComparator;
import com.dornelix.jdbc.core.iapi.query.QualifierIsNull;
import com.dornelix.jdbc.core.iapi.query.QualifierLHSClause;
import com.dornelix.jdbc.core.iapi.query.QualifierParens;
import com.dornelix.jdbc.core.iapi.query.QualifierRHSClause;
import com.dornelix.jdbc.core.iapi.query.QueryTable;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class QueryBuilderQualifierPane extends QueryBuilderPane {

  JTable table;
  TableModel model;
  /**
   * Clauses behind the currently selected rows, in row order. The selection listener refills this
   * list, and every action reads it.
   */
  List<QualifierLine> selectedLines = new ArrayList<QualifierLine>();
  /**
   * Combo options of the form quotedTableReference.columnName, rebuilt on each update(true).
   */
  List<String> fields;
  /**
   * One row per table line. Starts as the immutable empty list and is replaced, never modified in
   * place, so rows stay stable between rebuilds.
   */
  List<QualifierLine> lines = Collections.emptyList();
  /**
   * Choices for the comparator combo. actionDoSetComparator tells them apart by substring, so any
   * new entry must fit its NULL / BETWEEN / other test.
   */
  static final List<String> sOperators =
      Arrays.asList(new String[] {"=", "<", "<=", ">=", ">", "<>", "LIKE", "NOT LIKE",
          "IS NULL", "IS NOT NULL", "BETWEEN", "NOT BETWEEN"});

  /**
   * Builds the table, the buttons and the four combos, then lays them out. Column 0 is a narrow
   * error marker and column 1 holds the clause text.
   */
  protected QueryBuilderQualifierPane() {
    model = new TableModel();
    table = new JTable(model);
    table.setFont(new Font("Monospaced", Font.PLAIN, 12));
    table.setDefaultRenderer(Object.class, new TableCellRenderer());
    table.getColumnModel().getColumn(0).setHeaderValue(" ");
    table.getColumnModel().getColumn(0).setCellRenderer(new ErrorCellRenderer());
    table.getColumnModel().getColumn(0).setMaxWidth(15);
    table.getColumnModel().getColumn(0).setMinWidth(15);
    table.getColumnModel().getColumn(1).setHeaderValue(Messages.getString("QueryBuilderQualifierPane14"));
    // Single-interval selection means selectedLines is always one contiguous run of rows, which
    // actionDoParen relies on.
    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    table.setGridColor(Color.white);
    // Selecting rows does not change the query, so only update(false) runs here; a full rebuild
    // would fire table events that reset the selection.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        selectedLines.clear();
        int start = table.getSelectionModel().getMinSelectionIndex();
        int end = table.getSelectionModel().getMaxSelectionIndex();
        if (start >= 0 && end >= 0)
          for (int ct = start; ct <= end; ct++)
            selectedLines.add(getLine(ct));
        update(false);
      }
    });

    add(new SubxScrollPane(table), "sql-area");

    SimpleWidgetAction<Void> voidAction;
    SimpleWidgetAction<Boolean> booleanAction;
    SimpleWidgetAction<String> stringAction;
    ComboBox<String> combo;

    // Each action is registered under a name that matches the suffix of the
    // actionDo/actionUpdate/actionCan/actionGetOptions methods below. The LHS and RHS combos are
    // editable, so free-text expressions can be typed as well as picked.
    voidAction = new SimpleWidgetAction<Void>(Messages.getString("QueryBuilderQualifierPane16"), "Delete", this);
    addAction(voidAction);
    add(new Button(voidAction), "delete-button");
    
    voidAction  = new SimpleWidgetAction<Void>("( )", "Paren", this);
    addAction(voidAction);
    add(new Button(voidAction), "paren-button");

    booleanAction = new SimpleWidgetAction<Boolean>(Messages.getString("QueryBuilderQualifierPane13"), "SetAND",
        this);
    addAction(booleanAction);
    add(new RadioButton(booleanAction), "and-button");

    booleanAction = new SimpleWidgetAction<Boolean>(Messages.getString("QueryBuilderQualifierPane25"), "SetOR", this);
    addAction(booleanAction);
    add(new RadioButton(booleanAction), "or-button");

    stringAction = new SimpleWidgetAction<String>("SetLHS", this);
    addAction(stringAction);
    combo = new ComboBox<String>(stringAction);
    combo.setValueConverter(ValueConverters.<String> getStringConverter());
    combo.setEditor(new com.dornelix.general.ui.iapi.editors.ComboEditor());
    combo.setEditable(true);
    add(combo, "lhs-combo");

    stringAction = new SimpleWidgetAction<String>("SetComparator", this);
    addAction(stringAction);
    combo = new ComboBox<String>(stringAction);
    combo.setValueConverter(ValueConverters.<String> getStringConverter());
    add(combo, "comparator-combo");

    stringAction = new SimpleWidgetAction<String>("SetRHS", this);
    addAction(stringAction);
    combo = new ComboBox<String>(stringAction);
    combo.setValueConverter(ValueConverters.<String> getStringConverter());
    combo.setEditor(new com.dornelix.general.ui.iapi.editors.ComboEditor());
    combo.setEditable(true);
    add(combo, "rhs-combo");

    stringAction = new SimpleWidgetAction<String>("SetRHS2", this);
    addAction(stringAction);
    combo = new ComboBox<String>(stringAction);
    combo.setValueConverter(ValueConverters.<String> getStringConverter());
    combo.setEditor(new com.dornelix.general.ui.iapi.editors.ComboEditor());
    combo.setEditable(true);
    add(combo, "rhs2-combo");

    // The SQL table sits between the help area and the delete button. The controls stack upward
    // from the container bottom: RHS and RHS2 side by side, then comparator, then LHS, then the
    // OR/AND radios, then delete.
    layout.addConstraint("sql-area", cLeft, "help-area", cLeft);
    layout.addConstraint("sql-area", cRight, "help-area", cRight);
    layout.addConstraint("sql-area", cTop, "help-area", cBottom, 3);
    layout.addConstraint("sql-area", cBottom, "delete-button", cTop, -5);
    
    layout.addConstraint("paren-button", cRight, "sql-area", cRight);
    layout.addConstraint("paren-button", cTop, "sql-area", cBottom, 50);
    
    layout.addConstraint("delete-button", cRight, "help-area", cRight);
    layout.addConstraint("delete-button", cBottom, "or-button", cTop);

    layout.addConstraint("rhs-combo", cBottom, "_container", cBottom, -5);
    layout.addConstraint("rhs-combo", cLeft, "help-area", cLeft);
    layout.addConstraint("rhs2-combo", cBottom, "rhs-combo", cBottom);
    layout.addConstraint("rhs2-combo", cLeft, "rhs-combo", cRight, 5);
    layout.addConstraint("comparator-combo", cBottom, "rhs-combo", cTop, -5);
    layout.addConstraint("comparator-combo", cLeft, "rhs-combo", cLeft);
    layout.addConstraint("lhs-combo", cBottom, "comparator-combo", cTop, -5);
    layout.addConstraint("lhs-combo", cLeft, "comparator-combo", cLeft);

    layout.addConstraint("or-button", cBottom, "lhs-combo", cTop, -5);
    layout.addConstraint("or-button", cLeft, "lhs-combo", cLeft);

    layout.addConstraint("and-button", cBottom, "or-button", cBottom);
    layout.addConstraint("and-button", cLeft, "or-button", cRight, 5);

    // Fills the fields and rows for whatever builder is already set; with no builder both stay
    // empty.
    update();
  }

  @Override
  public void update() {
    update(true);
  }

  /**
   * rebuild=false only refreshes the inherited widget state through super.update(). rebuild=true
   * also recomputes the fields and rows from the builder's query first.
   */
  public void update(boolean rebuild) {
    if (rebuild) {
      if (builder != null) {
        fields = CollectionUtilities.createArrayList();
        for (QueryTable table : builder.getQuery().getTables()) {
          try {
            // Tables without a database object add no columns. A table whose getChildren throws
            // SQLException also adds none, and the loop goes on with the next table.
            if (table.getDatabaseObject() != null)
              for (DatabaseColumn column : table.getDatabaseObject().getChildren())
                fields.add(new StringBuilder(String.valueOf(table.getQuotedReference())).append(".").append(column.getName()).toString());
          } catch (SQLException e) {
          }
        }
        ArrayList<QualifierLine> newLines = new ArrayList<QualifierLine>();
        buildQualifierList(builder.getQuery().getQualifier(), newLines);
        // QualifierLine.equals compares clause identity, indent and paren side. If the row
        // structure is unchanged, only the row text is repainted and the selection stays as it is.
        if (!lines.equals(newLines)) {
          lines = new ArrayList<QualifierLine>(newLines);
          // fireTableDataChanged clears the JTable selection, so the old bounds are read first and
          // restored after it, clipped to the new row count.
          int from = table.getSelectionModel().getMinSelectionIndex();
          int to = table.getSelectionModel().getMaxSelectionIndex();
          model.fireTableDataChanged();
          if (from != -1 && to != -1)
            select(from, to);
        } else {
          // With zero rows this fires rows 0..-1.
          model.fireTableRowsUpdated(0, model.getRowCount() - 1);
        }
      } else {
        // No builder: options and rows become empty.
        fields = Collections.emptyList();
        lines = Collections.emptyList();
      }
    }
    super.update();
  }

  /**
   * Clamps a row index into 0..size-1. For example, with 4 rows, 7 becomes 3 and -2 becomes 0.
   */
  protected int clip(int index) {
    if (index < 0)
      return 0;
    if (index >= lines.size())
      return lines.size() - 1;
    return index;
  }

  protected void select(int from, int to) {
    from = clip(from);
    to = clip(to);
    table.getSelectionModel().setSelectionInterval(from, to);
  }

  /**
   * Returns the common expression of the selected rows for the given slot. Rows without that slot
   * are skipped, and null means no selected row has it. Example: LHS values "T.A","T.A" give
   * "T.A"; "T.A","T.B" give "", so the combo shows blank for mixed values.
   */
  protected String getCurrentExpressionValue(int type) {
    Iterator<QualifierLine> iterator = selectedLines.iterator();
    String value = null;
    while (iterator.hasNext()) {
      QualifierLine line = iterator.next();
      String local = line.getExpression(type);
      if (value == null) {
        value = local;
      } else if (local == null) {
        // lines without this expression are skipped
      } else if (!value.equals(local)) {
        return "";
      }
    }
    return value;
  }

  /**
   * Slot codes passed to QualifierLine.getExpression/setExpression: LHS, RHS, and the BETWEEN high
   * bound.
   */
  private static final int cLhsExpression = 0;
  private static final int cRhsExpression = 1;
  private static final int cRhs2Expression = 2;

  /**
   * A null common value disables the combo, so it is only editable when at least one selected row
   * has that slot.
   */
  protected void setupExpressionAction(SimpleWidgetAction<String> action, int type) {
    String value = getCurrentExpressionValue(type);
    if (value == null) {
      action.setEnabled(false);
      action.setCurrentValue(null);
    } else {
      action.setEnabled(true);
      action.setCurrentValue(value);
    }
  }

  /**
   * Applies the same text to every selected row. Rows whose clause type lacks the slot ignore it,
   * inside QualifierLine.setExpression.
   */
  protected void setExpression(IWidget<String> widget, int type) {
    String value = widget.getValue();
    Iterator<QualifierLine> iterator = selectedLines.iterator();
    while (iterator.hasNext())
      iterator.next().setExpression(type, value);
  }

  public void actionDoSetLHS(IWidget<String> widget) {
    setExpression(widget, cLhsExpression);
  }

  @Override
  public boolean hasError() {
    return builder.getQuery().getQualifier().hasError();
  }

  public void actionUpdateSetLHS(SimpleWidgetAction<String> action) {
    setupExpressionAction(action, cLhsExpression);
  }

  /**
   * The LHS, RHS and RHS2 combos all offer the same column list.
   */
  public Collection<String> actionGetOptionsSetLHS() {
    return fields;
  }

  public void actionDoSetRHS(IWidget<String> widget) {
    setExpression(widget, cRhsExpression);
  }

  public void actionUpdateSetRHS(SimpleWidgetAction<String> action) {
    setupExpressionAction(action, cRhsExpression);
  }

  public Collection<String> actionGetOptionsSetRHS() {
    return actionGetOptionsSetLHS();
  }

  public void actionDoSetRHS2(IWidget<String> widget) {
    setExpression(widget, cRhs2Expression);
  }

  public void actionUpdateSetRHS2(SimpleWidgetAction<String> action) {
    setupExpressionAction(action, cRhs2Expression);
  }

  public Collection<String> actionGetOptionsSetRHS2() {
    return actionGetOptionsSetLHS();
  }

  /**
   * Chooses the right-hand expression to carry over when a clause becomes a comparator or a
   * BETWEEN: a comparator's RHS, a BETWEEN's low bound, otherwise an empty string literal parsed
   * against the query.
   */
  public Expression getSecondExpression(QualifierClause clause) {
    if (clause instanceof QualifierComparator)
      return ((QualifierComparator) clause).getRhs();
    if (clause instanceof QualifierBetween)
      return ((QualifierBetween) clause).getLow();
    return Expression.parse(builder.getQuery(), "''");
  }

  /**
   * Only a BETWEEN has a high bound to keep; any other clause gets an empty string literal.
   */
  public Expression getThirdExpression(QualifierClause clause) {
    if (clause instanceof QualifierBetween)
      return ((QualifierBetween) clause).getHigh();
    return Expression.parse(builder.getQuery(), "''");
  }

  /**
   * Converts each selected non-parenthesis clause to the chosen operator kind, or just updates the
   * NOT flag or operator when it is already that kind. The LHS is always kept.
   */
  public void actionDoSetComparator(IWidget<String> widget) {
    String comparator = widget.getValue();
    // NULL is tested first because "IS NOT NULL" also contains NOT. For example, "IS NOT NULL"
    // gives not=true, while "NOT LIKE" has neither NULL nor BETWEEN and reaches the comparator
    // branch.
    if (comparator.indexOf("NULL") >= 0) {
      boolean not = comparator.indexOf("NOT") >= 0;
      for (QualifierLine selectedLine : selectedLines) {
        if (selectedLine.clause instanceof QualifierIsNull) {
          ((QualifierIsNull) selectedLine.clause).setNot(not);
        } else if (!(selectedLine.clause instanceof QualifierParens)) {
          // Replacing the clause with IS NULL drops any right-hand expressions.
          QualifierIsNull newNull =
              new QualifierIsNull(selectedLine.getLHSClause().getLhs(), not);
          selectedLine.clause.replace(newNull);
        }
      }
    } else if (comparator.indexOf("BETWEEN") >= 0) {
      boolean not = comparator.indexOf("NOT") >= 0;
      for (QualifierLine selectedLine : selectedLines) {
        if (selectedLine.clause instanceof QualifierBetween) {
          ((QualifierBetween) selectedLine.clause).setNot(not);
        } else if (!(selectedLine.clause instanceof QualifierParens)) {
          // A comparator becoming BETWEEN keeps its RHS as the low bound and gets '' as the high
          // bound.
          QualifierBetween between =
              new QualifierBetween(selectedLine.getLHSClause().getLhs(),
                  getSecondExpression(selectedLine.getLHSClause()),
                  getThirdExpression(selectedLine.getLHSClause()), not);
          selectedLine.clause.replace(between);
        }
      }
    } else {
      // Plain operators, including LIKE and NOT LIKE, are passed to the comparator unchanged as
      // text.
      for (QualifierLine selectedLine : selectedLines) {
        if (selectedLine.clause instanceof QualifierComparator) {
          ((QualifierComparator) selectedLine.clause).setComparator(comparator);
        } else if (!(selectedLine.clause instanceof QualifierParens)) {
          QualifierComparator qc =
              new QualifierComparator(selectedLine.getLHSClause().getLhs(), getSecondExpression(selectedLine.getLHSClause()),
                  comparator);
          selectedLine.clause.replace(qc);
        }
      }
    }
  }

  /**
   * Works like getCurrentExpressionValue, using the operator text of the LHS clauses only. A mix
   * of operators gives "", and no LHS clause at all disables the combo.
   */
  public void actionUpdateSetComparator(SimpleWidgetAction<String> action) {
    String value = null;
    for (QualifierLine line : selectedLines) {
      if (!(line.clause instanceof QualifierLHSClause))
        continue;
      String local = ((QualifierLHSClause) line.clause).getOperatorString();
      if (value == null) {
        value = local;
      } else if (local == null) {
      } else if (!value.equals(local)) {
        value = "";
        break;
      }
    }
    if (value == null) {
      action.setEnabled(false);
      action.setCurrentValue(null);
    } else {
      action.setEnabled(true);
      action.setCurrentValue(value);
    }
  }

  public Collection<String> actionGetOptionsSetComparator() {
    return sOperators;
  }

  /**
   * Clauses whose conjunction is cNone keep it, so a clause without a conjunction never gains one
   * here.
   */
  protected void setConjunction(Conjunction conjunction) {
    Iterator<QualifierLine> iterator = selectedLines.iterator();
    while (iterator.hasNext()) {
      QualifierLine line = iterator.next();
      if (line.clause.getConjunction() != Conjunction.cNone)
        line.clause.setConjunction(conjunction);
    }
  }

  /**
   * The radio is checked only when every selected clause with a conjunction uses this one; any mix
   * leaves it unchecked. The radio is disabled when no selected clause has a conjunction.
   */
  protected void updateConjunctionAction(SimpleWidgetAction<Boolean> action, Conjunction conjunction) {
    Boolean value = null;
    Iterator<QualifierLine> iterator = selectedLines.iterator();
    while (iterator.hasNext()) {
      QualifierLine line = iterator.next();
      if (line.clause.getConjunction() != Conjunction.cNone) {
        Boolean local = line.clause.getConjunction() == conjunction;
        if (value == null) {
          value = local;
        } else if (!value.equals(local)) {
          value = false;
          break;
        }
      }
    }
    if (value == null) {
      action.setEnabled(false);
      action.setCurrentValue(false);
    } else {
      action.setEnabled(true);
      action.setCurrentValue(value.booleanValue());
    }
  }

  public void actionDoSetAND() {
    setConjunction(Conjunction.cAnd);
  }

  public void actionUpdateSetAND(SimpleWidgetAction<Boolean> action) {
    updateConjunctionAction(action, Conjunction.cAnd);
  }

  public void actionDoSetOR() {
    setConjunction(Conjunction.cOr);
  }

  public void actionUpdateSetOR(SimpleWidgetAction<Boolean> action) {
    updateConjunctionAction(action, Conjunction.cOr);
  }

  protected QualifierLine getLine(int index) {
    return lines.get(index);
  }

  /**
   * Both rows of a parenthesis share one clause, so selecting either row deletes the whole group.
   */
  public void actionDoDelete() {
    Iterator<QualifierLine> iterator = selectedLines.iterator();
    while (iterator.hasNext()) {
      QualifierLine line = iterator.next();
      line.clause.delete();
    }
  }

  public boolean actionCanDelete() {
    if (selectedLines.size() > 0)
      return true;
    return false;
  }

  /**
   * Moves the selected clauses, in row order, into a new list and inserts that list as a
   * parenthesised group where the first selected clause used to be in its parent.
   */
  public void actionDoParen() {
    QualifierClauseList list = new QualifierClauseList();
    Iterator<QualifierLine> iterator = selectedLines.iterator();
    QualifierClauseList parent = null;
    int index = -1;
    while (iterator.hasNext()) {
      QualifierLine line = iterator.next();
      if (parent == null) {
        parent = line.clause.getParent();
        // The index is read before any removal, so the group lands where the first selected clause
        // was.
        index = parent.getIndexOf(line.clause);
      }
      line.clause.getParent().remove(line.clause);
      list.addClause(line.clause);
    }
    // With nothing selected, parent stays null and nothing is inserted.
    if (parent != null)
      parent.addClause(new QualifierParens(list), index);
  }

  /**
   * Grouping is allowed only for a non-empty selection whose clauses all share one parent list.
   */
  public boolean actionCanParen() {
    QualifierClauseList parent = null;
    Iterator<QualifierLine> iterator = selectedLines.iterator();
    while (iterator.hasNext()) {
      QualifierLine line = iterator.next();
      if (parent == null) {
        parent = line.clause.getParent();
      } else if (parent != line.clause.getParent()) {
        return false;
      }
    }
    if (selectedLines.size() > 0)
      return true;
    return false;
  }

  @Override
  protected String getHelpText() {
    return Messages.getString("QueryBuilderQualifierPane79");
  }

  @Override
  protected void tableClicked(DatabaseObject table, boolean doubleClick) {
  }

  /**
   * A double-clicked column is first joined into the query if needed. Then a clause with not=true
   * on that column (IS NOT NULL) is added, and its row is selected.
   */
  @Override
  protected void columnClicked(final DatabaseColumn column, boolean doubleClick) {
    if (doubleClick) {
      ensureTableJoin(column.getObject(), new AbstractAsyncCallback<Void>() {
        @Override
        public void success(Void value) {
          QualifierClause clause = new QualifierIsNull(new ExpressionColumn(builder.getQuery(), column), true);
          int index = table.getSelectionModel().getMaxSelectionIndex();
          // With no selection or no rows, the clause is appended to the top-level qualifier, and
          // its row index is the old row count. Otherwise it goes right after the selected clause,
          // joined with AND.
          if (index < 0 || lines.size() == 0) {
            builder.getQuery().getQualifier().addClause(clause);
            index = lines.size();
          } else {
            QualifierLine line = getLine(index);
            clause.setConjunction(Conjunction.cAnd);
            line.clause.getParent().addClauseAfter(clause, line.clause);
            index++;
          }
          // Rebuilds the rows so the new clause has a row before it is selected.
          update();
          select(index, index);
        }
      });
    }
  }

  private void buildQualifierList(QualifierClauseList qualifier, List<QualifierLine> list) {
    buildQualifierList(qualifier, list, 0);
  }

  /**
   * Depth-first walk: a parenthesis yields an opening row, its inner clauses two levels deeper,
   * then a closing row. Example: A AND (B OR C) gives the rows A, "AND (", B, C, ")".
   */
  private void buildQualifierList(QualifierClauseList qualifier, List<QualifierLine> list, int level) {
    if (qualifier != null) {
      Iterator<QualifierClause> iterator = qualifier.getClauses().iterator();
      while (iterator.hasNext()) {
        QualifierClause clause = iterator.next();
        if (clause instanceof QualifierParens) {
          list.add(new QualifierLine(clause, level, true));
          buildQualifierList(((QualifierParens) clause).getInside(), list, level + 2);
          list.add(new QualifierLine(clause, level, false));
        } else {
          list.add(new QualifierLine(clause, level));
        }
      }
    }
  }

  /**
   * One table row: the clause it shows, its indent text, and which side of a parenthesis it is.
   */
  private class QualifierLine {

    String whitespace;
    QualifierClause clause;
    boolean openParen;

    QualifierLine(QualifierClause clause, int level) {
      this(clause, level, false);
    }

    /**
     * Clauses are compared by identity, so an edited clause still equals its old row. This lets
     * update(true) keep the selection when only text changed.
     */
    public boolean equals(Object object) {
      if (object instanceof QualifierLine) {
        QualifierLine line = (QualifierLine) object;
        if (line.whitespace.equals(whitespace) && line.clause == clause && line.openParen == openParen)
          return true;
        return false;
      }
      return false;
    }

    /**
     * The indent string is computed once here from the clause's own indent rule, so a change of
     * nesting level makes the rows unequal.
     */
    QualifierLine(QualifierClause clause, int level, boolean openParen) {
      StringBuffer buffer = new StringBuffer();
      clause.indent(buffer, level);
      whitespace = buffer.toString();
      this.clause = clause;
      this.openParen = openParen;
    }

    public boolean isParen() {
      return clause instanceof QualifierParens;
    }

    public QualifierLHSClause getLHSClause() {
      if (!isParen()) {
        return (QualifierLHSClause) clause;
      }
      return null;
    }

    /**
     * An opening row shows the group's conjunction and "("; a closing row shows a fixed-width ")";
     * any other clause writes its own text.
     */
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(whitespace);
      if (isParen()) {
        if (openParen) {
          clause.getConjunction().append(buffer);
          buffer.append(" (");
        } else
          buffer.append("     )");
      } else {
        clause.append(buffer, 0);
      }
      return buffer.toString();
    }

    /**
     * Returns null when the clause type lacks the slot; an unknown slot code throws. RHS2 exists
     * only for BETWEEN clauses.
     */
    public String getExpression(int code) {
      switch (code) {
        case cLhsExpression:
          if (clause instanceof QualifierLHSClause)
            return ((QualifierLHSClause) clause).getLhs().toString();
          break;
        case cRhsExpression:
          if (clause instanceof QualifierRHSClause)
            return ((QualifierRHSClause) clause).getRhs().toString();
          break;
        case cRhs2Expression:
          if (clause instanceof QualifierBetween)
            return ((QualifierBetween) clause).getHigh().toString();
          break;
        default:
          throw new RuntimeException(Printf.format(Messages.getString("QueryBuilderQualifierPane82"), new Integer(code)));
      }
      return null;
    }

    /**
     * Parses the text against the builder's query before storing it; a clause type that lacks the
     * slot is left unchanged.
     */
    public void setExpression(int code, String value) {
      switch (code) {
        case cLhsExpression:
          if (clause instanceof QualifierLHSClause)
            ((QualifierLHSClause) clause).setLhs(Expression.parse(builder.getQuery(), value));
          break;
        case cRhsExpression:
          if (clause instanceof QualifierRHSClause)
            ((QualifierRHSClause) clause).setRhs(Expression.parse(builder.getQuery(), value));
          break;
        case cRhs2Expression:
          if (clause instanceof QualifierBetween)
            ((QualifierBetween) clause).setHigh(Expression.parse(builder.getQuery(), value));
          break;
        default:
          throw new RuntimeException(Printf.format(Messages.getString("QueryBuilderQualifierPane82"), new Integer(code)));
      }
    }

  }

  /**
   * Two columns over the shared lines list: an error marker and the row text.
   */
  private class TableModel extends AbstractTableModel {

    public int getColumnCount() {
      return 2;
    }

    public int getRowCount() {
      return lines.size();
    }

    /**
     * Parenthesis rows report Boolean.FALSE to the error renderer instead of asking the clause for
     * errors.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      QualifierLine line = getLine(rowIndex);
      switch (columnIndex) {
        case 0:
          if (line.clause instanceof QualifierParens)
            return Boolean.FALSE;
          return line.clause.getErrors();
        case 1:
          return line.toString();
        default:
          throw new RuntimeException(Printf.format(Messages.getString("QueryBuilderQualifierPane84"), new Integer(columnIndex)));
      }
    }

  }

}
