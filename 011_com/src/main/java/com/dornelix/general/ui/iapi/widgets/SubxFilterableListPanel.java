/*
 * A list of entries shown under a SearchBox, with the list model acting as the search box's
 * client. On each update(searchText), the model rebuilds the visible entries by matching each
 * entry's string representation against the search pattern. It then restores the last selected
 * entry. The list's selection listener records that entry and passes it to the selection handler.
 * A double-click fires the OK handler, and the up and down arrows wrap around. The constructor
 * builds the model, list, search box and layout in that order, because each step uses what the
 * previous one created.
 */
package com.dornelix.general.ui.iapi.widgets;

import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.iapi.PatternUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.swing.SearchBox;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

/**
 * Panel that presents a List of entries in a scrolling pane and includes an editable text field
 * that, as users type and edit, filters the displayed entries based on those whose string
 * representation (by default the name of IHasName entries) matches the search text.
 *
 */
public class SubxFilterableListPanel<E> extends JPanel {
    private JList<E> list;
    private IHasNameListModel model;
    private SearchBox searchBox;
    private E lastSelectedEntry = null;

    /**
     * All handlers start as no-ops, so callers set only the ones they need. The string
     * representation drives both the displayed text and the filter matching. Replacing it does not
     * refilter until the next search update.
     */
    private OKActionPerformedHandler okActionPerformedHandler = () -> {};
    private SelectionChangedHandler<E> selectionChangedHandler = (entry) -> {};
    private StringRepresentationHandler<E> stringRepresentationHandler = (entry) -> {
        if (entry instanceof IHasName.Single) {
            return ((IHasName.Single)entry).getName();
        } else {
            return entry.toString();
        }
    };

    public SubxFilterableListPanel(List<E> entries, String filterHint) {
        configureModel(entries);
        configureList();
        // A null hint falls back to the localized default text.
        configureSearchBox(filterHint != null ? filterHint : Messages.getString("SubxFilterableListPanel.DefaultFilterHint"));
        configureUI();
    }

    protected void configureModel(List<E> entries) {
        model = new IHasNameListModel(entries);
    }

    protected void configureList() {
        list = new JList<>(model);

        // Starting with the first entry gives the first filter pass a selection to restore. With
        // no entries it stays null.
        if (!model.isEmpty()) {
            lastSelectedEntry = model.getElementAt(0);
        }

        // arrow keys wrap the selection around at the bottom and
        // top of the list respectively
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Down on the last row jumps to row 0, and Up on row 0 jumps to the last row.
                // Consuming the key stops JList's own arrow handling from moving the selection
                // again.
                if (e.getKeyCode() == KeyEvent.VK_DOWN && list.getSelectedIndex() == model.getSize()-1) {
                    e.consume();
                    list.setSelectedIndex(0);
                    list.ensureIndexIsVisible(0);
                } else if (e.getKeyCode() == KeyEvent.VK_UP && list.getSelectedIndex() == 0) {
                    e.consume();
                    list.setSelectedIndex(model.getSize() - 1);
                    list.ensureIndexIsVisible(model.getSize() - 1);
                }
            }
        });

        // selections are never removed, only replaced
        DefaultListSelectionModel selModel = new DefaultListSelectionModel() {
            @Override
            public void removeSelectionInterval(int index0, int index1) {}
        };
        list.setSelectionModel(selModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        list.setCellRenderer(new ListCellRenderer<E>() {
            DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
            @Override
            public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
                // The leading non-breaking space inside the HTML gives each row a small left
                // indent.
                String stringVal = "<html>&nbsp;" + stringRepresentationHandler.getStringRepresentation(value) + "</html>";
                return defaultRenderer.getListCellRendererComponent(list, stringVal, index, isSelected, cellHasFocus);
            }
        });

        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events and index -1 are skipped. During update() the selection is
                // cleared and reset while adjusting, so only the settled selection reaches the
                // handler. If the previous entry was filtered out, nothing is selected, and
                // lastSelectedEntry keeps its old value so it can come back later.
                if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
                    lastSelectedEntry = model.getElementAt(list.getSelectedIndex());
                    selectionChangedHandler.onSelectionChange(lastSelectedEntry);
                }
            }
        });

        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double-click counts as OK. Single clicks just select.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    okActionPerformedHandler.okActionPerformed();
                }
            }
        });
    }

    protected void configureSearchBox(String filterHint) {
        // The model is passed as the search box's client, and its update(searchText) performs the
        // filtering.
        searchBox = new SearchBox(model, filterHint);
    }

    protected void configureUI() {
        // One column. Both the search box and the scrolling list span it and stretch horizontally.
        setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap")));     // layout, wrap after last component (panel)
        add(searchBox, new CC().growX().pushX().spanX());
        add(new JScrollPane(list), new CC().growX().pushX().spanX());
    }

    public JList<E> getList() { return list; }
    public AbstractListModel<E> getModel() { return model; }

    public void setSelectedEntry(E entry) {
        list.setSelectedValue(entry, true);
    }

    /**
     * This recomputes the filterable entries but leaves the visible rows as they are until the
     * next search update. With an empty search, hidden entries still appear, because that case
     * shows the full list.
     */
    public void setFilterAlwaysHideList(List<E> alwaysHideList) {
        model.setAlwaysHideList(alwaysHideList);
    }

    /**
     * Kept entries only affect non-empty searches. An entry that is also in the hide list stays
     * hidden, because matching runs over the filterable list.
     */
    public void setFilterAlwaysShowList(List<E> alwaysShowList) {
        model.setAlwaysShowList(alwaysShowList);
    }

    public void setOKActionPerformedHandler(OKActionPerformedHandler okActionPerformedHandler) {
        this.okActionPerformedHandler = okActionPerformedHandler;
    }

    public void setSelectionChangedHandler(SelectionChangedHandler<E> selectionChangedHandler) {
        this.selectionChangedHandler = selectionChangedHandler;
    }

    public void setStringRepresentationHandler(StringRepresentationHandler<E> stringRepresentationHandeler) {
        this.stringRepresentationHandler = stringRepresentationHandeler;
    }

    // ------------------------------------------------------------------------------------
    // model that handles displaying items in the list and search text filtering
    private class IHasNameListModel extends AbstractListModel<E> implements SearchBox.SearchBoxClient {
        private List<E> fullList;           // all entries we're able to act on
        private List<E> filterableList;     // fullList minus alwaysHide, used for filtering
        private List<E> subList;            // fullList, or filterableList subset given search text
        private List<E> alwaysHideList;     // entries to always hide in searches
        private List<E> alwaysShowList;     // entries to always show in searches, even if they don't match the search

        /**
         * Copies the given list, so later changes to the caller's list do not affect the model.
         */
        IHasNameListModel(List<E> list) {
            fullList = new ArrayList<>(list);
            subList = new ArrayList<>(list);                    // subList = fullList
            alwaysHideList = new ArrayList<>();
            alwaysShowList = new ArrayList<>();
            updateFilterableList();
        }

        protected void setAlwaysHideList(List<E> list) {
            alwaysHideList = new ArrayList<>(list);
            updateFilterableList();
        }

        public void setAlwaysShowList(List<E> list) {
            alwaysShowList = new ArrayList<>(list);
        }

        /**
         * removeAll drops every entry equal to a hidden one, including duplicates.
         */
        private void updateFilterableList() {
            filterableList = new ArrayList<>(fullList);
            filterableList.removeAll(alwaysHideList);
        }

        public boolean isEmpty() {
            return subList.isEmpty();
        }

        @Override
        public int getSize() {
            return subList.size();
        }

        @Override
        public E getElementAt(int index) {
            // An index outside the visible rows returns null instead of throwing.
            return ((index < 0) || (index >= subList.size())) ? null : subList.get(index);
        }

        @Override
        public void update(String searchText) {
            if (fullList == null) {
                subList = Collections.emptyList();
            } else if (StringUtilities.isNullorEmpty(searchText)){
                subList = new ArrayList<>(fullList);
            } else {
                // An entry stays if its representation matches the pattern or it is in the
                // always-show list. Filterable order is kept.
                Pattern p = PatternUtilities.patternForSearchText(searchText);
                subList = filterableList.stream()
                        .filter(e -> PatternUtilities.safePatternMatching(p, stringRepresentationHandler.getStringRepresentation(e)) || alwaysShowList.contains(e))
                        .collect(Collectors.toList());
            }

            // Clearing and restoring the selection while adjusting produces a single settled
            // selection event. Example: with "beta" selected, typing "al" removes beta and leaves
            // no selection. Clearing the search brings beta back selected.
            list.setValueIsAdjusting(true);
            this.fireContentsChanged(this, 0, subList.size());
            list.clearSelection();
            list.setSelectedValue(lastSelectedEntry, true);
            list.setValueIsAdjusting(false);
        }
    }

    /**
     * Called when the user double-clicks an entry with the left button.
     */
    public interface OKActionPerformedHandler {
        void okActionPerformed();
    }

    /**
     * Receives the newly selected entry once the selection settles on a real row.
     */
    public interface SelectionChangedHandler<E> {
        void onSelectionChange(E entry);
    }

    /**
     * Provides the text used to display an entry and to match it against the search.
     */
    public interface StringRepresentationHandler<E> {
        String getStringRepresentation(E entry);
    }
}
