/*
 * Edits the query as raw SQL in a highlighted, paren-matching text area, with a checkbox that
 * toggles the builder's expert mode. Typing is debounced, then passed to the builder through the
 * SetSql action. The cached string field decides what the area shows on update. Table or column
 * clicks and showing the pane clear it, so the next update rebuilds the text from the structured
 * query.
 */
package com.dornelix.jdbc.ui.iapi.sql;

import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.api.widgets.WidgetAdapter;
import com.dornelix.general.ui.iapi.editors.ParenMatcher;
import com.dornelix.general.ui.iapi.swing.SubxScrollPane;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.RichTextArea;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.jdbc.core.iapi.meta.DatabaseColumn;
import com.dornelix.jdbc.core.iapi.meta.DatabaseObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.Timer;

public class QueryBuilderSQLPane extends QueryBuilderPane {
  @SuppressWarnings("unchecked")
  protected QueryBuilderSQLPane () {
    SimpleWidgetAction<String> sa = new SimpleWidgetAction<String>("SetSql",this);
    addAction(sa);
    // Preferred size grows to at least the viewport's size so the area fills it, and since it does
    // not track viewport width, long lines scroll sideways.
    RichTextArea t = new RichTextArea(sa, true) {
      Timer timer;

      @Override
      public Dimension getPreferredSize () {
        Dimension s = super.getPreferredSize();
        if (getParent() != null) {
          Dimension d = getParent().getSize();
          s.width = Math.max(s.width,d.width);
          s.height = Math.max(s.height,d.height);
        }
        return s;
      }

      @Override
      public boolean getScrollableTracksViewportWidth () {
        return false;
      }
      
      // Debounces edits so the action fires once typing pauses
      protected void fireLater() {
        // One non-repeating 300 ms timer is made on first use and restarted on each later edit, so
        // the action fires only after 300 ms without edits.
        if (!inUpdate) {
          if (timer != null) {
            timer.restart();
          } else {
            timer = new Timer(300, new ActionListener() {
              public void actionPerformed (ActionEvent e) {
                fireAction();
              }
            });
            timer.setRepeats(false);
            timer.start();
          }
        }
      }

      protected void fireAction () {
        WidgetAdapter.fireAction(this);
      }
    };
    SQLHighlighter.setup(t);
    new ParenMatcher(t);
    JScrollPane js = new SubxScrollPane(t);
    js.getViewport().setBackground(Color.white);
    js.getViewport().setOpaque(true);
    add(js,"sql-area");
    SimpleWidgetAction<Boolean> ea = new SimpleWidgetAction<Boolean>(Messages.getString("QueryBuilderSQLPane0"),"SetExpert",this);
    addAction(ea);
    CheckBox c = new CheckBox(ea);
    add(c,"expert-box");
    // The SQL area spans the help area's width, from 3 pixels below it to 3 pixels above the
    // checkbox, which is pinned to the container's bottom.
    layout.addConstraint("sql-area", cLeft, "help-area", cLeft);
    layout.addConstraint("sql-area", cRight, "help-area", cRight);
    layout.addConstraint("sql-area", cTop, "help-area", cBottom, 3);
    layout.addConstraint("sql-area", cBottom, "expert-box", cTop, -3);
    layout.addConstraint("expert-box", cLeft, "help-area", cLeft);
    layout.addConstraint("expert-box", cBottom, "_container", cBottom);
    update();
  }
  
  public void actionDoSetExpert(IWidget<Boolean> w) {
    builder.setExpert(w.getValue());
  }
  
  /**
   * The checkbox mirrors the builder's expert flag and is disabled while the builder has no
   * structured query.
   */
  public void actionUpdateSetExpert(SimpleWidgetAction<Boolean> wa) {
    if (builder != null) {
      wa.setCurrentValue(builder.isExpert());
      wa.setEnabled(builder.getQuery() != null);
    }
  }
  
  protected String getHelpText () {
    return Messages.getString("QueryBuilderSQLPane1"); //$NON-NLS-1$
  }

  /**
   * Text last shown or typed; null marks it stale, so the next actionUpdateSetSql rebuilds it from
   * the builder.
   */
  String string;

  {
    string = ""; //$NON-NLS-1$
  }

  protected void clearString () {
    string = null;
  }

  @Override
  protected void columnClicked (DatabaseColumn column, boolean doubleClick) {
    // A click may change the query, so the cached text is dropped before the click is handled.
    clearString();
    super.columnClicked(column, doubleClick);
  }

  @Override
  protected void tableClicked (DatabaseObject table, boolean doubleClick) {
    clearString();
    super.tableClicked(table, doubleClick);
  }

  @Override
  protected void willShow () {
    clearString();
    super.willShow();
  }

  @Override
  public void update () {
    super.update();
  }

  public void actionDoSetSql (IWidget<String> widget) {
    // Keeping the typed text makes later updates show exactly what was typed rather than a
    // regenerated form.
    string = widget.getValue();
    builder.setQueryString(string);
  }

  public void actionUpdateSetSql (SimpleWidgetAction<String> action) {
    if (builder != null) {
      // Rebuilding prefers the structured query's generate() output and falls back to the
      // builder's stored query string.
      if (string == null) {
        if (builder.getQuery() != null) {
          string = builder.getQuery().generate();
        } else {
          string = builder.getQueryString();
        }
      }
    }
    // A null result, such as when there is no builder or no stored string, shows as an empty area.
    if (string == null) {
      action.setCurrentValue(""); //$NON-NLS-1$
    } else {
      action.setCurrentValue(string);
    }
  }
}
