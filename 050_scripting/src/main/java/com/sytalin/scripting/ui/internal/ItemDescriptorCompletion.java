/*
 * Provides an autocomplete entry for an item descriptor selection on a node, written as the node's
 * minimal name followed by the quoted descriptor in curly braces. A range prefix can be added
 * afterwards, and it changes only the displayed name.
 */
package com.sytalin.scripting.ui.internal;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalNode;

import org.fife.ui.autocomplete.VariableCompletion;

public class ItemDescriptorCompletion extends VariableCompletion {

  private final String descriptor;
  private final QMatrix matrix;
  private final QNode node;
  private String rangePrefix = null;

  public ItemDescriptorCompletion(SytalinCompletionProvider provider, QMatrix matrix, QNode node, String descriptor) {
    super(provider, null, "Item Descriptor Selection"); //$NON-NLS-1$

    this.descriptor = descriptor;
    this.matrix = matrix;
    this.node = node;
  }

  @Override
  public String getName() {
    // With prefix "A", node name "B" and descriptor "Unit", the shown name is A..B{Unit}, subject
    // to NameQuoter's quoting of the descriptor.
    StringBuffer sb = new StringBuffer();

    if (rangePrefix != null) {
      sb.append(rangePrefix);
      sb.append("..");
    }

    sb.append(node.getMinimalName(matrix, true));
    sb.append('{');
    sb.append(NameQuoter.quotedName(descriptor));
    sb.append('}');
    return sb.toString();
  }

  @Override
  public String getReplacementText() {
    // Unlike getName, this omits any range prefix and ends with a '|' after the closing brace.
    return new StringBuilder().append(node.getMinimalName(matrix, true)).append('{').append(NameQuoter.quotedName(descriptor))
        .append('}').append('|').toString();
  }

  public void addNodeRangePrefix(String nodeName) {

    QNode fromNode = null;

    // The name is dequoted and escaped before lookup; if a node is found its minimal name is used,
    // otherwise the raw argument is used unchanged.
    if ((fromNode = matrix.getNodeNamed(QInternalNode.Util.escapeName(NameQuoter.dequote(nodeName)))) != null) {
      rangePrefix = fromNode.getMinimalName(matrix, true);
    }
    else {
      rangePrefix = nodeName;
    }
  }

}
