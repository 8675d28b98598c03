/*
 * Shows a find result set as a Swing tree of result groups over matching locations, inside a panel
 * with a toolbar and a result-count label. setValue stores the results and calls refreshTreeModel,
 * which builds a ByViewModel (context, then type, then location) or a ByTypeModel (type, then
 * context, then location) from them. It also carries the old expansion and selection across
 * through view-independent Path objects. Removing nodes edits only the live tree model, and group
 * labels and the count label compare live leaf counts with the expected totals. Leaves render as
 * HTML snippets with the match highlighted, and a double-click hands a valid location to the
 * frame.
 */
package com.sytalin.ui.iapi.find;

import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.view.QSelfManagedView;
import com.sytalin.ui.api.browser.QBrowserTreeNodeUI;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.api.progress.TaskProgress;
import com.dornelix.general.core.iapi.change.SingletonAfterChange;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.find.IFindLocation;
import com.dornelix.general.core.iapi.find.XFindOptions;
import com.dornelix.general.core.iapi.find.XFindResultSet;
import com.dornelix.general.core.iapi.util.FontUtilities;
import com.dornelix.general.core.iapi.util.HTMLUtilities;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.SimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.actions.swing.InspectorValueAction;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.iapi.UIUtilities;
import com.dornelix.general.ui.iapi.swing.ToolBar;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.PanelWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Panel widget whose value is the XFindResultSet. The tree, treeView and noResultsForTerm are
 * shared by the models, the renderer and the toolbar actions, which are all inner classes.
 */
@SuppressWarnings("serial")
public class FindResultsTree extends PanelWidget<XFindResultSet> {
  /**
   * Which grouping sits at the top level; the renderer also uses it to pick the leaf diamond
   * colour.
   */
  private enum TreeView { BY_VIEW, BY_TYPE }

  /**
   * Small filled diamond in a 20x20 icon, used to mark result leaves.
   */
  private static class DiamondIcon implements Icon {
    private Color color;

    public DiamondIcon(Color color) {
      this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(color);
      // With size 6 the corners fall at x 11, 14, 17 and y 7, 10, 13, a diamond centred at (14,
      // 10).
      int size = 6;
      g.fillPolygon(
          new int[] { 14 - size / 2, 14, 14 + size / 2, 14 },
          new int[] { 10, 10 - size / 2, 10, 10 + size / 2 }, 4);
    }

    @Override
    public int getIconWidth() {
      return 20;
    }
    
    @Override
    public int getIconHeight() {
      return 20;
    }
  }

  /**
   * Group node whose label compares the leaves still under it with the count it was built with, so
   * removed results show up as hidden.
   */
  private abstract class CountingNode<T> extends DefaultMutableTreeNode {
    private String name;
    /**
     * Number of locations under this node when the model was built; it never changes after
     * construction.
     */
    private int expectedLeafCount;

    public CountingNode(T userObject, String name, int expectedLeafCount) {
      super(userObject);
      this.name = name;
      this.expectedLeafCount = expectedLeafCount;
    }

    public T getUserObject() {
      return ObjectUtilities.cast(super.getUserObject());
    }

    public String toString() {
      // getLeafCount is computed from the live subtree, so the label follows removals once
      // nodeChanged makes the tree repaint it.
      int leafCount = getLeafCount();
      // A group built with one result always gets the singular label; removing that result also
      // prunes the group, so no hidden form is needed.
      if (expectedLeafCount == 1) {
        return MessageFormat.format(Messages.getString("FindResultsTree_TreeNodeLabelSingular"), name);
      }
      if (leafCount == expectedLeafCount) {
        return MessageFormat.format(Messages.getString("FindResultsTree_TreeNodeLabelPlural"), name, leafCount);
      }
      // Example: a group built with 5 results that has 3 leaves left uses the hidden-results label
      // with showingXofY(3, 5).
      return MessageFormat.format(Messages.getString("FindResultsTree_TreeNodeLabelWithHiddenResults"), name, 
          showingXofY(leafCount, expectedLeafCount));
    }
    
    public abstract Icon getIcon();
  }

  /**
   * Group node for one find type, labelled with the type's user label.
   */
  private class TypeNode extends CountingNode<XFindOptions.Type> {
    public TypeNode(XFindOptions.Type type, int numberOfResults) {
      super(type, type.getUserLabel(), numberOfResults);
    }

    @Override
    public Icon getIcon() {
      return FindTypeUIRegistry.INSTANCE.getIcon(getUserObject());
    }
  }

  /**
   * Group node for one find context; its icon is looked up through the frame.
   */
  private class ContextNode extends CountingNode<IFindContext> {
    public ContextNode(IFindContext context, int numberOfResults) {
      super(context, context.getName(), numberOfResults);
    }

    @Override
    public Icon getIcon() {
      IFindContext context = getUserObject();
      // The model browser's own find context is compared by identity and borrows the browser's
      // icon.
      if (context == frame.getModelBrowserFindContext()) {
        return frame.getModelBrowser().getIcon();
      }
     
      if (context instanceof QDocumentView) {
        QModelDocumentNode node = frame.getModelDocument().findDocumentViewNode((QDocumentView) context);
        if (node != null) {
          // A view with a node in the model document uses the icon of that node's browser UI.
          QBrowserTreeNodeUI comp = frame.getModelBrowser().findUIForDocumentNode(node, true);
          return comp.getIcon();
        } 
        // Views without a document node can still name an icon type; "action" and "function" are
        // matched ignoring case.
        if (context instanceof QSelfManagedView) {
          String iconType = ((QSelfManagedView) context).getIconType();
          
          if ("action".equalsIgnoreCase(iconType)) {
            return com.sytalin.ui.internal.general.Images.instance().getIcon("Action_20x20.png");
          } else if ("function".equalsIgnoreCase(iconType)) {
            return com.sytalin.ui.internal.general.Images.instance().getIcon("Function_20x20.png");
          }
        }
      }
      // Any other context gets no icon.
      return null;
    }
  }

  /**
   * Tree model that can expand and select nodes again from Path objects taken before a rebuild.
   */
  private interface Model extends TreeModel {
    void expandAndSelect(JTree tree, List<Path> expandedPaths, List<Path> selectedPaths);
  }

  /**
   * Tree model grouped by context first, then type, then location.
   */
  private class ByViewModel extends DefaultTreeModel implements Model {

    public ByViewModel() {
      // asksAllowsChildren is true, so location leaves built with allowsChildren false are the
      // only nodes the model treats as leaves. With no results the root stays empty.
      super(new DefaultMutableTreeNode(), true);
      if (results == null) {
        return;
      }
      // Nested grouping: context to type to the locations, which stay in result-set order inside
      // each list.
      Map<IFindContext, Map<XFindOptions.Type, List<IFindLocation<?>>>> map = results.getAllResults().stream()
          .collect(Collectors.groupingBy(IFindLocation::getView,
              Collectors.groupingBy(loc -> loc.getType())));
      
      // Building the model also sets or clears the no-results message that the tree paints over
      // itself.
      if (results.getNumberOfResults() == 0) {
        setNoResultsMessageFor(results.getSearchTerm());
      }
      else {
        clearNoResultsMessage();
      }

      // Context nodes follow the order of the frame's find roots and their contexts. A context
      // with results that these roots never list gets no node.
      for (IHasFindContexts superContext : ModelFrame.getAllFindRoots()) {
        for (IFindContext context : superContext.getAllFindContexts(frame)) {
          if (!map.containsKey(context)) continue;
          Map<XFindOptions.Type, List<IFindLocation<?>>> contextMap = map.get(context);
          // The expected count of a context is the sum over its type lists; e.g. 2 text and 3 name
          // results give 5.
          ContextNode contextNode = new ContextNode(context, contextMap.values().stream().mapToInt(List::size).sum());
          ((DefaultMutableTreeNode) getRoot()).add(contextNode);
          // Type nodes follow the global order of find types, not the order in which results
          // arrived.
          for (XFindOptions.Type type: XFindOptions.TYPES.getAllFindTypes()) {
            if (!contextMap.containsKey(type)) continue;
            List<IFindLocation<?>> locations = contextMap.get(type);
            TypeNode typeNode = new TypeNode(type, locations.size());
            contextNode.add(typeNode);
            for (IFindLocation<?> loc: locations) {
              typeNode.add(new DefaultMutableTreeNode(loc, false));
            }
          }
        }
      }
    }

    /**
     * Restores state in two passes. Context-level paths, whose type is null, expand context nodes
     * first; then each type node is expanded when some path names both its type and its context.
     */
    public void expandAndSelect(JTree tree, List<Path> expandedPaths, List<Path> selectedPaths) {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
      for (Path path: expandedPaths) {
        if (path.type != null) continue;
        for (int i = 0; i < root.getChildCount(); i++) {
          ContextNode contextNode = (ContextNode) root.getChildAt(i);
          if (Objects.equals(path.context, contextNode.getUserObject())) {
            tree.expandPath(new TreePath(new Object[]{root, contextNode}));
          }
        }
      }
      // A path taken from an expanded type node in the by-type view has a type but no context, so
      // it matches no node here and only its context-level entries apply.
      for (int i = 0; i < root.getChildCount(); i++) {
        ContextNode contextNode = (ContextNode) root.getChildAt(i);
        for (int j = 0; j < contextNode.getChildCount(); j++) {
          TypeNode typeNode = (TypeNode) contextNode.getChildAt(j);
          for (Path path: expandedPaths) {
            if (Objects.equals(path.type, typeNode.getUserObject()) && Objects.equals(path.context, contextNode.getUserObject())) {
              tree.expandPath(new TreePath(new Object[]{root, contextNode, typeNode}));
            }
          }
        }
      }
      // A null field in a selected Path acts as a wildcard. A Path with only a type, taken from a
      // by-type group, selects that type's node under every context.
      List<TreePath> toSelect = new ArrayList<>();
      for (Path path: selectedPaths) {
        for (int i = 0; i < root.getChildCount(); i++) {
          ContextNode contextNode = (ContextNode) root.getChildAt(i);
          // A context that is set must match; a null context lets every context node through.
          if (path.context != null && !Objects.equals(path.context, contextNode.getUserObject())) {
            continue;
          }
          // With no type, the selection stops at the context node.
          if (path.type == null) {
            toSelect.add(new TreePath(new Object[]{root, contextNode}));
            continue;
          }
          for (int j = 0; j < contextNode.getChildCount(); j++) {
            TypeNode typeNode = (TypeNode) contextNode.getChildAt(j);
            if (!Objects.equals(path.type, typeNode.getUserObject())) {
              continue;
            }
            // With no location, the whole type group is selected.
            if (path.location == null) {
              toSelect.add(new TreePath(new Object[]{root, contextNode, typeNode}));
              continue;
            }
            for (int k = 0; k < typeNode.getChildCount(); k++) {
              DefaultMutableTreeNode locNode = (DefaultMutableTreeNode) typeNode.getChildAt(k);
              if (Objects.equals(path.location, locNode.getUserObject())) {
                toSelect.add(new TreePath(new Object[]{root, contextNode, typeNode, locNode}));
              }
            }
          }
        }
      }
      // All matches are selected at once; an empty list leaves nothing selected.
      tree.setSelectionPaths(toSelect.toArray(new TreePath[toSelect.size()]));
    }
  }

  /**
   * Tree model grouped by type first, then context, then location; it mirrors ByViewModel with the
   * two group levels swapped.
   */
  private class ByTypeModel extends DefaultTreeModel implements Model {

    public ByTypeModel() {
      super(new DefaultMutableTreeNode(), true);
      if (results == null) {
        return;
      }
      if (results.getNumberOfResults() == 0) {
        setNoResultsMessageFor(results.getSearchTerm());
      }
      else {
        clearNoResultsMessage();
      }

      // Nested grouping: type to context to the locations, in result-set order.
      Map<XFindOptions.Type, Map<IFindContext, List<IFindLocation<?>>>> map = results.getAllResults().stream()
          .collect(Collectors.groupingBy(IFindLocation::getType,
              Collectors.groupingBy(loc -> loc.getView())));

      // Type nodes follow the global type order and contexts the order of the frame's find roots.
      // The expected count of a type is the sum across all of its contexts.
      for (XFindOptions.Type type: XFindOptions.TYPES.getAllFindTypes()) {
        if (!map.containsKey(type)) continue;
        Map<IFindContext, List<IFindLocation<?>>> typeMap = map.get(type);
        TypeNode typeNode = new TypeNode(type, typeMap.values().stream().mapToInt(List::size).sum());
        ((DefaultMutableTreeNode) getRoot()).add(typeNode);
        for (IHasFindContexts superContext : ModelFrame.getAllFindRoots()) {
          for (IFindContext context : superContext.getAllFindContexts(frame)) {
            if (!typeMap.containsKey(context)) continue;
            List<IFindLocation<?>> locations = typeMap.get(context);
            ContextNode contextNode = new ContextNode(context, locations.size());
            typeNode.add(contextNode);
            for (IFindLocation<?> loc: locations) {
              contextNode.add(new DefaultMutableTreeNode(loc, false));
            }
          }
        }
      }
    }

    /**
     * Expands type nodes from type-only paths, then context nodes whose path names both their type
     * and their context. An expanded type-under-context node from the by-view view thus becomes an
     * expanded context-under-type node here.
     */
    public void expandAndSelect(JTree tree, List<Path> expandedPaths, List<Path> selectedPaths) {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
      for (Path path: expandedPaths) {
        if (path.context != null) continue;
        for (int i = 0; i < root.getChildCount(); i++) {
          TypeNode typeNode = (TypeNode) root.getChildAt(i);
          if (Objects.equals(path.type, typeNode.getUserObject())) {
            tree.expandPath(new TreePath(new Object[]{ root, typeNode }));
          }
        }
      }
      for (int i = 0; i < root.getChildCount(); i++) {
        TypeNode typeNode = (TypeNode) root.getChildAt(i);
        for (int j = 0; j < typeNode.getChildCount(); j++) {
          ContextNode contextNode = (ContextNode) typeNode.getChildAt(j);
          for (Path path: expandedPaths) {
            if (Objects.equals(path.context, contextNode.getUserObject()) && Objects.equals(path.type, typeNode.getUserObject())) {
              tree.expandPath(new TreePath(new Object[]{ root, typeNode, contextNode }));
            }
          }
        }
      }
      List<TreePath> toSelect = new ArrayList<>();
      for (Path path: selectedPaths) {
        for (int i = 0; i < root.getChildCount(); i++) {
          TypeNode typeNode = (TypeNode) root.getChildAt(i);
          // As in ByViewModel, a null type in the path matches every type node.
          if (path.type != null && !Objects.equals(path.type, typeNode.getUserObject())) {
            continue;
          }
          // A context-level path from the other view selects the context node under each matching
          // type.
          if (path.context == null) {
            toSelect.add(new TreePath(new Object[]{root, typeNode}));
            continue;
          }
          for (int j = 0; j < typeNode.getChildCount(); j++) {
            ContextNode contextNode = (ContextNode) typeNode.getChildAt(j);
            if (!Objects.equals(path.context, contextNode.getUserObject())) {
              continue;
            }
            if (path.location == null) {
              toSelect.add(new TreePath(new Object[]{root, typeNode, contextNode}));
              continue;
            }
            for (int k = 0; k < contextNode.getChildCount(); k++) {
              DefaultMutableTreeNode locNode = (DefaultMutableTreeNode) contextNode.getChildAt(k);
              if (Objects.equals(path.location, locNode.getUserObject())) {
                toSelect.add(new TreePath(new Object[]{root, typeNode, contextNode, locNode}));
              }
            }
          }
        }
      }
      tree.setSelectionPaths(toSelect.toArray(new TreePath[toSelect.size()]));
    }
  }

  /**
   * Colours come from the look and feel keys and may be null if a key is not defined.
   */
  private static final Color ERROR_RED = UIManager.getColor("Label.errorForeground");
  private static final DiamondIcon BLUE_DIAMOND = new DiamondIcon(UIManager.getColor("secondaryBlue"));
  private static final DiamondIcon GREEN_DIAMOND = new DiamondIcon(UIManager.getColor("secondaryGreen"));
  private static final DiamondIcon RED_DIAMOND = new DiamondIcon(ERROR_RED);

  /**
   * Characters of context kept on each side of a match, and the cut-off for shortening long
   * snippet segments.
   */
  private static final int MAX_SEGMENT_LENGTH = 30;
  private static final String ELLIPSIS = "...";

  /**
   * Created in the constructor after the toolbar; the enablers and hasNodes check it for null
   * because the toolbar is built first.
   */
  private JTree tree;
  /**
   * Source of every model rebuild; null until setValue is called.
   */
  private XFindResultSet results;
  private TreeView treeView = TreeView.BY_VIEW;
  private ModelFrame frame;
  /**
   * Search term shown in the no-results message; null when the message is hidden.
   */
  private String noResultsForTerm; 
  
  /**
   * Toolbar action that runs a Runnable; it is enabled when it has no enabler or when the enabler
   * says so.
   */
  private static class SimpleToolbarAction extends AbstractInspectorAction<Void> {
    private Runnable performer;
    private SimpleAction.Enabler enabler;

    public SimpleToolbarAction(Icon icon, Runnable performer, SimpleAction.Enabler enabler, String tooltip) {
      super(icon);
      this.performer = performer;
      this.enabler = enabler;
      setTooltip(tooltip);
    }

    protected void performAction(ActionEvent e) {
      performer.run();
    }

    protected void updateAction() {
      setEnabled(enabler == null || enabler.isEnabled());
    }
  }


  /**
   * True only when the tree exists and the current root has at least one visible group.
   */
  private boolean hasNodes() {
    return tree != null && tree.getModel().getChildCount(tree.getModel().getRoot()) > 0;
  }
  
  /**
   * Builds the toolbar, count label and tree, wires mouse, selection and key handling, then
   * installs an empty model before any results arrive. onSelectInvalid may be null.
   */
  public FindResultsTree(AbstractInspectorAction<XFindResultSet> action, ModelFrame frame, Runnable onSelectInvalid) {
    super(action);

    this.frame = frame;
    
    // MigLayout with no insets: the toolbar and label share the first row, and the tree fills the
    // rest.
    setLayout(new MigLayout("insets 0", "", ""));

    ToolBar toolbar = new ToolBar("find-result-tree-toolbar");

    toolbar.add(new SimpleToolbarAction(
        com.sytalin.ui.internal.general.Images.instance().getIcon("Expand_20x20.png"), 
        this::expandAll, 
        this::hasNodes, 
        Messages.getString("FindResultsTree_ExpandAllTooltip")));
    toolbar.add(new SimpleToolbarAction(
        com.sytalin.ui.internal.general.Images.instance().getIcon("Collapse_20x20.png"), 
        this::collapseAll, 
        this::hasNodes, 
        Messages.getString("FindResultsTree_CollapseAllTooltip")));
    // A toggle-button model lets the two view actions show which grouping is active through their
    // value suppliers.
    toolbar.add(new InspectorValueAction(
        com.sytalin.ui.internal.general.Images.instance().getIcon("ViewsAtTop_20x20.png"),
        () -> treeView == TreeView.BY_VIEW,
        v -> setTreeView(TreeView.BY_VIEW)).tooltip(Messages.getString("FindResultsTree_ByViewActionTooltip"))).setModel(new JToggleButton.ToggleButtonModel());
    toolbar.add(new InspectorValueAction(
        com.sytalin.ui.internal.general.Images.instance().getIcon("NamesAtTop_20x20.png"),
        () -> treeView == TreeView.BY_TYPE,
        v -> setTreeView(TreeView.BY_TYPE)).tooltip(Messages.getString("FindResultsTree_ByTypeActionTooltip"))).setModel(new JToggleButton.ToggleButtonModel());
    toolbar.add(new SimpleToolbarAction(
        com.sytalin.ui.internal.general.Images.instance().getIcon("Remove_20x20.png"), 
        this::removeSelectedNodes, 
        () -> tree != null && tree.getSelectionPaths() != null, 
        Messages.getString("FindResultsTree_RemoveResultsTooltip")));

    // "split" keeps the count label on the toolbar's row, and "gapbefore push, wrap" pushes the
    // label right and ends the row.
    add(toolbar, "split");
    
    // The label text comes from getNumberOfResultsDisplay through the updater.
    add(new Label("", new SimpleUpdater(this::getNumberOfResultsDisplay)), "gapbefore push, wrap");
    
    // The tree paints the no-results message over its normal content while noResultsForTerm is
    // set.
    tree = new JTree() {
      @Override
      public void paint(Graphics g) {
        super.paint(g);
        if (noResultsForTerm != null) {
          Insets insets = getInsets();
          int width = getWidth() - insets.left - insets.right;
          // The message is drawn in the label font at 14 points.
          g.setFont(UIManager.getFont("Label.font").deriveFont(14.0F));
          FontUtilities.setupAntialiasing(g, g.getFont());
          String template = Messages.getString("FindResultsTree_NoResultsFoundMessage");
          String displayString = MessageFormat.format(template, noResultsForTerm);
          int indent = 6;
          int max = UIUtilities.getMaxVisibleCharacters(displayString, (Graphics2D) g, width - indent);
          // If the full message does not fit, the term is cut by the overflow plus 4 more
          // characters: room for the 3-character ellipsis and one spare.
          if (max < displayString.length()) {
            // Example: 60 characters with room for 50 and a 20-character term give newLen 20 - 10
            // - 4 = 6. Six characters plus "..." make a 49-character message.
            int newLen = noResultsForTerm.length() - (displayString.length() - max) - 4;
            if (newLen > 0) {
              displayString = MessageFormat.format(template, noResultsForTerm.substring(0, newLen) + ELLIPSIS);
            }
            else {
              displayString = Messages.getString("FindResultsTree_NoResultsFoundNoSpaceMessage");
            }
          }
          // Drawn at indent 6 and a baseline of 20 pixels, above the first row of the tree.
          g.drawString(displayString, indent, 20);
        }
      }
    };
    JScrollPane scrollPane = new JScrollPane(tree);
    add(scrollPane, "grow, push");
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    // Row height 20 matches the renderer's fixed preferred height and the 20x20 icons.
    tree.setRowHeight(20);
    tree.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    // The renderer paints group nodes with their own icon and leaves as one-line HTML snippets of
    // the match in context.
    tree.setCellRenderer(new DefaultTreeCellRenderer() {
      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value,
          boolean sel, boolean expanded, boolean leaf, int row,
          boolean hasFocus) {
        // hasFocus is passed as false, so no focus border is drawn around the cell.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
        if (value instanceof CountingNode) {
          setIcon(((CountingNode<?>) value).getIcon());
        }
        else {
          // The root's user object is null; it falls through here and keeps the default look.
          IFindLocation<?> location = (IFindLocation<?>) ((DefaultMutableTreeNode) value).getUserObject();
          if (location != null) {
            // Leaf diamonds are green in the by-type view and blue in the by-view view.
            setIcon(treeView == TreeView.BY_TYPE ? GREEN_DIAMOND : BLUE_DIAMOND);
            setToolTipText(Messages.getString("FindResultsTree_LeafNodeTooltip"));

            try {
              // An invalid location is thrown into the catch block so it shares the invalid-result
              // display with any offset or substring error.
              if (!location.isValid()) throw new RuntimeException();
              String context = location.getContextString();
              int searchStartOffset = location.getOffset();
              int searchEndOffset = searchStartOffset + location.getSearchString().length();
              // Window of up to 30 characters around the match, clamped to the context string.
              int startOffset = Math.max(0, searchStartOffset - MAX_SEGMENT_LENGTH);
              int endOffset = Math.min(context.length(), searchEndOffset + MAX_SEGMENT_LENGTH);
              // The window is then limited to the match's own line. When the line starts inside
              // the window, the window starts there; otherwise startLineOffset is set to 0, so the
              // leading ellipsis appears only when the window cut text.
              int startLineOffset = context.lastIndexOf("\n", searchStartOffset - 1) + 1;
              if (startLineOffset > startOffset) {
                startOffset = startLineOffset;
              }
              else {
                startLineOffset = 0;
              }
              // Likewise the window ends at the next newline when one falls inside it; otherwise
              // endLineOffset becomes the string length.
              int endLineOffset = context.indexOf("\n", searchEndOffset);
              if (endLineOffset > 0 && endLineOffset < endOffset) {
                endOffset = endLineOffset;
              }
              else {
                endLineOffset = context.length();
              }
              // Counts newlines before startOffset by walking back with lastIndexOf; the walk ends
              // at -1. Text with no newline gets 0, and then no line suffix is shown.
              int lineNumber = 0;
              if (context.contains("\n")) {
                for (int offset = startOffset; offset >= 0; offset = context.lastIndexOf("\n", offset - 1)) {
                  lineNumber++;
                }
              }
              setText(MessageFormat.format(
                  "<html><body><nobr>\"{0}{1}<span style=\"background-color: #FFFF00\">{2}</span>{3}{4}\"{5}</nobr></body></html>",
                  (startOffset > startLineOffset) ? ELLIPSIS : "",
                  encodedSubstring(context, startOffset, searchStartOffset),
                  encodedSubstring(context, searchStartOffset, searchEndOffset),
                  encodedSubstring(context, searchEndOffset, endOffset),
                  (endOffset < endLineOffset) ? ELLIPSIS : "", 
                  (lineNumber > 0) ? MessageFormat.format(Messages.getString("FindResultsTree_LineNumber"), lineNumber) : ""));
            }
            catch (Exception e) {
              // Invalid results show a fixed text in the error colour with a red diamond and no
              // tooltip.
              setText(Messages.getString("FindResultsTree_InvalidResultDisplay"));
              setToolTipText(null);
              setIcon(RED_DIAMOND);
              setForeground(ERROR_RED);
            }
          }
        }
        return this;
      }

      @Override
      public Dimension getPreferredSize() {
        // Width is at least 90 pixels and height is fixed at 20 to match the row height.
        return new Dimension(
            Math.max(super.getPreferredSize().width, 90),
            20);
      }

      // Tabs become five spaces. Segments of 63 or more characters keep their first and last 30
      // with "..." between. HTML-encoding keeps the text from being read as markup in the HTML
      // label.
      private String encodedSubstring(String context, int startOffset, int endOffset) {
        String substring = context.substring(startOffset, endOffset).replace("\t", "     ");
        if (substring.length() >= MAX_SEGMENT_LENGTH * 2 + ELLIPSIS.length()) {
          substring = substring.substring(0, MAX_SEGMENT_LENGTH) + ELLIPSIS
              + substring.substring(substring.length() - MAX_SEGMENT_LENGTH);
        }
        return HTMLUtilities.HTMLEncode(substring);
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only double-clicks act, and only when the last selected node is a leaf. Groups are never
        // childless because removals prune empty parents.
        if (e.getClickCount() == 2) {
          DefaultMutableTreeNode node = ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent());
          // Valid locations are passed to frame.select; invalid ones run onSelectInvalid when it
          // was given.
          if (node != null && node.isLeaf()) {
            IFindLocation<?> location = ObjectUtilities.cast(node.getUserObject());
            if (location.isValid()) {
              frame.select(location);
            }
            else {
              if (onSelectInvalid != null) {
                onSelectInvalid.run();
              }
            }
          }
        }
      }
    });
    // Each selection change calls update, which also re-evaluates toolbar enablers such as the
    // remove action.
    tree.addTreeSelectionListener(__ -> update());

    // Delete and Backspace both remove the selected nodes while the tree has focus.
    String removeResults = "remove-results";
    tree.getInputMap(JComponent.WHEN_FOCUSED).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), removeResults);
    tree.getInputMap(JComponent.WHEN_FOCUSED).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0, false), removeResults);
    tree.getActionMap().put(removeResults, new SimpleAction(this::removeSelectedNodes));
    
    // results is still null here, so this builds an empty model.
    Model model = (treeView == TreeView.BY_VIEW) ? new ByViewModel() : new ByTypeModel();
    tree.setModel(model);
    refreshTreeModel();
    
    update();
  }

  /**
   * Removing a node removes only tree nodes; results keeps the locations, so the next model
   * rebuild shows them again.
   */
  private void removeSelectedNodes() {
    TreePath[] paths = tree.getSelectionPaths();
    if (paths != null) {
      for (TreePath path: paths) {
        removeRecursively((MutableTreeNode) path.getLastPathComponent());
        // Every ancestor of the removed path is marked changed so its label, built from the live
        // leaf count, repaints with the hidden count.
        for (Object n: path.getParentPath().getPath()) {
          ((DefaultTreeModel) tree.getModel()).nodeChanged((TreeNode) n);
        }
      }
    }
    update();
  }
  
  /**
   * Removes a node, then removes each parent left without children. The walk ends at the root
   * because the root has no parent.
   */
  private void removeRecursively(MutableTreeNode node) {
    MutableTreeNode parent = (MutableTreeNode) node.getParent();
    if (parent != null) {
      ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
      if (parent.getChildCount() == 0) {
        removeRecursively(parent);
      }
    }
  }
  
  /**
   * Formats the "showing x of y" text used by group labels and the count label.
   */
  private static String showingXofY(int x, int y) {
    return MessageFormat.format(Messages.getString("FindResultsTree_ShowingXofY"), x, y);   
  }
  
  /**
   * Empty when there is no tree, no result set or no results.
   */
  private String getNumberOfResultsDisplay() {
    if (tree == null || results == null || results.getNumberOfResults() == 0) {
      return "";
    }
    int numberExpected = results.getNumberOfResults();
    int numberShowing = getVisibleResultCount();
    // A root with no children counts itself as one leaf, so numberShowing 1 with an empty root
    // means every result was removed.
    if (numberShowing == 1 && ((DefaultMutableTreeNode)tree.getModel().getRoot()).getChildCount() == 0) {
      return numberExpected == 1 ? 
          Messages.getString("FindResultsTree_SingleHiddenResult"):
          MessageFormat.format(Messages.getString("FindResultsTree_AllResultsHidden"), numberExpected);
    }
    // Example: 10 results with 7 leaves left give showingXofY(7, 10); with all 10 left, the plain
    // count is shown.
    if (numberShowing == numberExpected) {
      return numberShowing == 1 ?
          Messages.getString("FindResultsTree_SingleResult") :
          MessageFormat.format(Messages.getString("FindResultsTree_NoHiddenResults"), numberShowing); 
    }
    return showingXofY(numberShowing, numberExpected);
  }

  /**
   * Leaves under the root; an empty root counts as 1 because getLeafCount counts a childless node
   * as a leaf.
   */
  public int getVisibleResultCount() {
    return ((DefaultMutableTreeNode) tree.getModel().getRoot()).getLeafCount();
  }

  /**
   * Repaints so the overridden tree paint draws or hides the message.
   */
  public void setNoResultsMessageFor(String searchTerm) {
    noResultsForTerm = searchTerm;
    repaint();
  }

  /**
   * Repaints only when a message was actually shown.
   */
  public void clearNoResultsMessage() {
    if (noResultsForTerm != null) {
      noResultsForTerm = null;
      repaint();
    }
  }

  /**
   * Selects the visible rows only. getSelectedLocations still gathers every location below a
   * selected group, expanded or not.
   */
  public void selectAll() {
    tree.setSelectionInterval(0, tree.getRowCount());
    tree.requestFocusInWindow();
  }

  @Override
  public XFindResultSet getValue() {
    return results;
  }
  
  @Override
  public void setValue(XFindResultSet value) {
    this.results = value;
    refreshTreeModel();
  }

  /**
   * Runs as a task of the frame with progress. getRowCount is read again on each pass, so rows
   * revealed by expanding are expanded too, down to the leaves.
   */
  protected void expandAll() {
    AsyncUtilities.run(frame, Messages.getString("FindResultsTree_ExpandAllProgress"), (VoidAsyncTask) () -> {
      // Progress is sized by the result count but advanced by row index, so the two scales need
      // not match.
      TaskProgress.beginTask(results.getNumberOfResults());
      for (int i = 0; i < tree.getRowCount(); i++) {
        tree.expandRow(i);
        TaskProgress.update(i);
      }
      TaskProgress.endTask();
    });
  }

  /**
   * Going from the last row upward means collapsing a row hides only rows that were already
   * visited.
   */
  protected void collapseAll() {
    for (int i = tree.getRowCount() - 1; i >= 0; i--) {
      tree.collapseRow(i);
    }
  }

  /**
   * Switching view rebuilds the model; Path objects carry expansion and selection over to the
   * other grouping.
   */
  protected void setTreeView(TreeView view) {
    this.treeView = view;
    refreshTreeModel();
  }

  /**
   * Grouping-independent address of a tree node: the type, context and location on its path, with
   * null for levels above the node.
   */
  private class Path {
    public XFindOptions.Type type;
    public IFindContext context;
    public IFindLocation<?> location;

    public Path(TreePath path) {
      // Index 0 is the root, whose user object is null. The rest are sorted by their class, so the
      // same node gives the same Path in either view.
      Object[] objPath = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObjectPath();
      for (int i = 1; i < objPath.length; i++) {
        set(objPath[i]);
      }
    }

    /**
     * Anything that is neither a find type nor a context is taken as a location.
     */
    private void set(Object obj) {
      if (obj instanceof XFindOptions.Type) {
        type = (XFindOptions.Type) obj;
      }
      else if (obj instanceof IFindContext) {
        context = (IFindContext) obj;
      }
      else {
        location = ObjectUtilities.cast(obj);
      }
    }
  }

  /**
   * Listeners are added to the inner tree, so they see its selection events and the tree paths of
   * its models.
   */
  public void addTreeSelectionListener(TreeSelectionListener tls) {
    tree.addTreeSelectionListener(tls);
  }
  
  /**
   * Rebuilds the model from results and restores expansion and selection. The work is posted
   * through SingletonAfterChange rather than run inline.
   */
  protected void refreshTreeModel() {
    SingletonAfterChange.post(() -> {
      if (tree != null) {
        // State must be captured before setModel, which drops the old expanded paths and
        // selection.
        List<Path> expandedPaths = new ArrayList<>();
        Enumeration<TreePath> paths = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
        if (paths != null) {
          while (paths.hasMoreElements()) {
            expandedPaths.add(new Path(paths.nextElement()));
          }
        }
        List<Path> selectedPaths = new ArrayList<>();
        if (tree.getSelectionPaths() != null) {
          for (TreePath path: tree.getSelectionPaths()) {
            selectedPaths.add(new Path(path));
          }
        }
        // The new model's constructor also sets or clears the no-results message for the current
        // results.
        Model model = (treeView == TreeView.BY_VIEW) ? new ByViewModel() : new ByTypeModel();
        tree.setModel(model);
        // Restoring after setModel lets the saved Paths be matched against the new node objects.
        model.expandAndSelect(tree, expandedPaths, selectedPaths);
        update();
      }
    }, false);
  }

  /**
   * Selecting a group yields every location below it. distinct removes repeats when a group and
   * its descendants are both selected. The order follows the selection, then tree order.
   */
  public List<IFindLocation<?>> getSelectedLocations() {
    TreePath[] paths = tree.getSelectionPaths();
    if (paths == null) {
      return Collections.emptyList();
    }
    return Arrays.stream(paths)
        .map(path -> (DefaultMutableTreeNode) path.getLastPathComponent())
        .flatMap(this::getAllLeafNodes)
        .distinct()
        .map(tn -> ((IFindLocation<?>) tn.getUserObject()))
        .collect(Collectors.toList());
  }

  /**
   * Depth-first stream of leaves below a node, or the node itself when it has no children.
   */
  private Stream<DefaultMutableTreeNode> getAllLeafNodes(DefaultMutableTreeNode parent) {
    if (parent.isLeaf()) {
      return Stream.of(parent);
    }
    @SuppressWarnings("unchecked")
    List<TreeNode> children = Collections.list(parent.children());
    return children.stream()
        .map(DefaultMutableTreeNode.class::cast)
        .flatMap(this::getAllLeafNodes);
  }

  /**
   * Moves the selection to the leaf after the last selected node, then asks for a rebuild. Nothing
   * happens when there is no selection.
   */
  public void updateResults() {
    TreePath[] selectedPaths = tree.getSelectionPaths();
    if (selectedPaths != null) {
      TreePath lastSelectedPath = selectedPaths[selectedPaths.length - 1];
      DefaultMutableTreeNode lastSelectedPathComponent = (DefaultMutableTreeNode) lastSelectedPath.getLastPathComponent();
      // For a group, getNextLeaf is the first leaf after its whole subtree; it is null when the
      // node is the last leaf of the tree.
      DefaultMutableTreeNode nextSelection = lastSelectedPathComponent.getNextLeaf();
      // The rebuild is posted. The selection below is set on the model as it stands now, using the
      // node objects found above.
      refreshTreeModel();
      if (nextSelection != null) {
        // The path runs from the root to the saved leaf node.
        tree.setSelectionPath(new TreePath(nextSelection.getPath()));
      }
    }
  }
}
