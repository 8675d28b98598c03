/*
 * Provides an autocomplete entry for a matrix node, with an HTML summary explaining the selection
 * syntax. The summary states the node's type and fully qualified name, adds intersection and range
 * hints for nodes that are not categories, describes the caret and asterisk suffixes, and gives a
 * descriptor example built from the first and last children of the node's category.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;

import org.fife.ui.autocomplete.VariableCompletion;

public class NodeCompletion extends VariableCompletion {

  QNode node;
  QMatrix matrix;

  public NodeCompletion(SytalinCompletionProvider provider, QNode node, QMatrix matrix) {
    // The type label is the simple name of the node class's first implemented interface with its
    // first nine characters dropped, so the class must implement at least one interface whose
    // simple name has nine or more characters.
    super(provider, node.getMinimalName(matrix, true), node.getClass().getInterfaces()[0].getSimpleName().substring(9));

    this.node = node;
    this.matrix = matrix;
  }

  @Override
  public String getSummary() {
    StringBuffer sb = new StringBuffer();

    // Node description
    sb.append("<html><b>");
    // The header reads as type, then matrix name and "::", then the fully qualified node name, in
    // bold.
    sb.append(getType()).append(' ');
    sb.append(matrix.getName()).append("::");
    sb.append(fullyQualifiedName());
    sb.append("</b>");

    // Range information
    if (!(node instanceof QCategory))
      sb.append("<br><br>To obtain an intersection, use a colon [<code>:</code>] between the <code>GroupOrItem</code>'s.<br>" +
          "To extend your selection into a range, use a double dot [<code>..</code>].");
    sb.append("<br><br>");

    // Possible extensions
    sb.append("To select only the ").append(getDescriptionOfPossibleSelection());
    sb.append(" (such as for purposes of formatting), append a caret [<code>^</code>].  " +
        "Conversely, to select only the cells, append an asterisk [<code>*</code>].");
    sb.append("<br><br>");

    // item descriptor extension
    sb.append("For an item descriptor selection, append the name of the descriptor after the <code>").append(getType()).
        append("</code> or range, enclosed in curly braces <code>{}</code>.");
    // The range example always spans the category's first to last child, whatever node this entry
    // is for.
    sb.append("<br>Example: ").append(node.getMinimalName(matrix, true)).append("<code>{DescriptorName}</code> or ").
        append("<code>").append(getExampleRangeStart()).append("..").append(getExampleRangeEnd()).append("{Unit}</code>");
    return sb.toString();
  }

  private String getExampleRangeStart() {
    QNode first = node.getCategory().getFirstChild();
    return first.getMinimalName(matrix, true);
  }

  private String getExampleRangeEnd() {
    QNode last = node.getCategory().getLastChild();
    return last.getMinimalName(matrix, true);
  }

  private String getDescriptionOfPossibleSelection() {
    // Categories get the "nodes along the category" wording; groups and items get the other
    // wording.
    if (node instanceof QCategory)
      return "nodes along the category";
    else
      return "group(s) and/or item(s) themselves";
  }

  public String fullyQualifiedName() {
    // Integer.MAX_VALUE is passed as the third argument, unlike the two-argument minimal name used
    // for the completion text.
    return node.getMinimalName(matrix, true, Integer.MAX_VALUE);
  }

}
