/*
 * Lets the user pick a WSDL operation from a lazily built tree of services, ports and operations,
 * with the documentation of the selected node shown beside the tree. Clicking a node copies the
 * service namespace and name, port name and operation name from that node onto the source object.
 * For an operation, an invocation is also created through a factory found in InvocationRegistry,
 * and canAdvance depends on that invocation. Entering the pane forward installs a new tree root
 * built from definition. _update reselects whichever node matches the names stored on the source.
 */
package com.sytalin.soap.ui.internal;

import com.dornelix.general.core.iapi.collection.IteratorEnumeration;
import com.dornelix.general.core.iapi.collection.QuickSort;
import com.dornelix.general.core.iapi.document.DocumentHeightCalculator;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.layout.SubxLayout;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.SimpleWidgetAction;
import com.dornelix.general.ui.iapi.widgets.Tree;
import com.dornelix.ws.api.IInvocationFactory;
import com.dornelix.ws.iapi.InvocationRegistry;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class SW2_MethodSelection extends SoapWizletPane {
	
	SW2_MethodSelection(){
		setNextPane (new SW3_Parameters());
		SubxLayout layout = new SubxLayout(); 
		setLayout(layout);
		add(getHelpArea(Messages.getString("SW2_MethodSelection7")),sHelpArea);//:guioff
		SimpleWidgetAction<AbstractWSDLNode> setAction = new SimpleWidgetAction<AbstractWSDLNode> ("SetMethod",this );
		// The model starts with no root; willTransitionTo installs a WSDLNode root when the pane
		// is entered forward.
		model = new DefaultTreeModel(null);
		tree = new Tree<AbstractWSDLNode>(model);
		tree.setSingleClickInspectorAction(setAction);
		tree.setActionForLeavesOnly(false);
		tree.setRootVisible(false);	
		add(new JScrollPane (tree), "service-tree");
		add(new Label(Messages.getString("SW2_MethodSelection10")),"description-label");
		// Caches its preferred size. The size is recomputed from the text, font and sMagicWidth
		// only when getText returns a different String reference than last time; otherwise the
		// size stored by setPreferredSize is reused.
		description = new JEditorPane (){
			private String cacheText=null;
			public Dimension getPreferredSize() {
				if (getText() == cacheText){
					return super.getPreferredSize();
				}
				cacheText = getText();
				Dimension d = DocumentHeightCalculator.calculatePreferredSize(getText(), getFont(), sMagicWidth);
				setPreferredSize (d);
				return d;
			}
		};
		description.setBorder(BorderFactory.createEmptyBorder());
		description.setBackground(this.getBackground());
		description.setEditable(false);
		description.setEditorKit(new HTMLEditorKit());
		description.setFont(tree.getFont());
		add(description,"description-area");
		layoutHelpArea(layout);
		layout.addConstraint("service-tree", cLeft,  sHelpArea, cLeft);
		layout.addConstraint("service-tree", cTop,   sHelpArea, cBottom, 5);
		// The tree runs from below the help area to the bottom of the container at a fixed width
		// of 150. The description fills the space to its right up to the help area's right edge.
		layout.addConstraint("service-tree", cBottom,  "_container", cBottom);
		layout.addConstraint("service-tree", cWidth, 150);
		layout.addConstraint("description-label", cTop, "service-tree", cTop);
		layout.addConstraint("description-label", cLeft, "service-tree", cRight, 5);
		layout.addConstraint("description-area", cLeft, "description-label", cLeft);
		layout.addConstraint("description-area", cTop,  "description-label", cBottom);
		layout.addConstraint("description-area", cBottom,"service-tree", cBottom);
		layout.addConstraint("description-area", cRight, sHelpArea, cRight);	

	}
	

	/**
	 * Linear scan that returns the first element whose element type equals the given QName, or
	 * null when none matches, including for an empty list.
	 */
	protected ExtensibilityElement findElement (QName elementType, List<? extends ExtensibilityElement>l){
		for (ExtensibilityElement e : l){
			if (e.getElementType().equals(elementType)){
				return e;
			}
		}
		return null;
	}
	/**
	 * Namespaces and QNames of the soap:address and http:address port extensions, used to decide
	 * which ports are listed.
	 */
	static private final String sSoapNamespaceURI="http://schemas.xmlsoap.org/wsdl/soap/";
	static private final String sHttpNamespaceURI="http://schemas.xmlsoap.org/wsdl/http/";
	static private final QName sSoapAddress = new QName (sSoapNamespaceURI, "address");
	static private final QName sHttpAddress = new QName (sHttpNamespaceURI, "address");
	/**
	 * A null selection is ignored. The node getters return null above their own level, and each
	 * missing level clears the matching source field. Example: clicking a port node stores the
	 * service and port, but sets the operation name and invocation to null, so canAdvance becomes
	 * false.
	 */
	public void actionDoSetMethod(IWidget<AbstractWSDLNode> widget) {
		AbstractWSDLNode selection = widget.getValue();
		if (selection != null) {
			Service service = selection.getService();
			Port port = null;
			BindingOperation operation = null;
			if (service != null){
				getSource().setServiceNamespace(service.getQName().getNamespaceURI());
				getSource().setServiceName(service.getQName().getLocalPart());
			} else {
				getSource().setServiceNamespace(null);
				getSource().setServiceName(null);
			}
			port = selection.getPort();
			if (port != null){
				getSource().setPortName (port.getName());
			} else {
				getSource().setPortName(null);
			}
			operation = selection.getOperation();
			if (operation != null){
				getSource().setOperationName(operation.getName());
				// The factory is looked up by port and operation. With no factory, the invocation
				// stays null and the wizard cannot advance from this pane.
				IInvocationFactory factory = InvocationRegistry.instance().findFactory(port, operation);
				if (factory != null){
					getSource().setInvocation(factory.createInvocation(port, operation));
				} else {
					getSource().setInvocation(null);
				}
			}else {
				getSource().setOperationName(null);
				getSource().setInvocation(null);
			}
			// The documentation text is escaped and wrapped in a div with a fixed font. A node
			// without documentation gives an empty div, which still replaces the previous
			// description.
			Element documentElement = selection.getDocumentationElement();
			StringBuffer buffer = new StringBuffer();
			buffer.append("<div style=\"font-family:Sans-Serif;font-size:11\">");
			if (documentElement != null){
				buffer.append(escapeHtml(documentElement.getTextContent()));
			}
			buffer.append("</div>");
			description.setText(buffer.toString());
		}
	}
	
	
	
	/**
	 * Null text yields an empty string. Each of & < > " ' becomes its entity, so a<b becomes
	 * a&lt;b.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * True only after an operation node was chosen and a factory for it produced an invocation.
	 */
	public boolean canAdvance(){
		if (getSource().getInvocation() != null) return true;
		return false;
	}

	/**
	 * The root is rebuilt only when the pane is entered forward, so a newly read definition
	 * replaces the old tree. Coming back from a later pane keeps the existing tree.
	 */
	public void willTransitionTo(boolean advancing){
		if (advancing){
			model.setRoot(new WSDLNode(definition));
		} 
		super.willTransitionTo(advancing);
	}

	/**
	 * Restores the selection from the names stored on the source. findCurrent returns the deepest
	 * matching node, so an operation wins over its port and a port over its service.
	 */
	protected void _update(){
		super._update();
		AbstractWSDLNode root =  (AbstractWSDLNode)model.getRoot();
		TreeNode current = root.findCurrent();
		if (current != null){
			// Build the path from the root down to the current node
			LinkedList<TreeNode> pathList = new LinkedList<TreeNode> ();
			pathList.add(0, current);
			while (current.getParent()!=null){
				current = current.getParent();
				pathList.add(0, current);
			}
			tree.updateSelectionPath(new TreePath (pathList.toArray()));
		}
	}

	
	/**
	 * TreeNode adapter over WSDL objects. Children are built once per node by primeChildren and
	 * cached, and the parent links are set at that moment. A node therefore has no parent until
	 * its parent's children have been requested.
	 */
	private abstract class AbstractWSDLNode implements TreeNode{
		protected AbstractWSDLNode parent;
		protected List<AbstractWSDLNode> children;
		protected AbstractWSDLNode(){
			
		}
		
		/**
		 * The first call builds the children and points each child's parent at this node; later
		 * calls return the cached list. Every TreeNode query goes through here, so even isLeaf
		 * builds one level.
		 */
		protected List<AbstractWSDLNode> getChildren(){
			if (children == null){
				children=primeChildren();
				for (AbstractWSDLNode child: children){
					child.setParent(this);
				}
			}
			return children;
		}
		
		protected void setParent(AbstractWSDLNode parent){
			this.parent=parent;
		}
		
		protected abstract List<AbstractWSDLNode> primeChildren(); 
		
		protected abstract Element getDocumentationElement();
			
		@Override
		public int getChildCount() {
			return getChildren().size();
		}
	
		@Override
		public boolean getAllowsChildren() {
			return (!isLeaf());
		}
	
		@Override
		public boolean isLeaf() {
			if (getChildren().size()==0){
				return true;
			}
			return false;
		}
	
		@Override
		public Enumeration<AbstractWSDLNode> children() {
			return new IteratorEnumeration<AbstractWSDLNode>(getChildren().iterator());
		}
	
		@Override
		public TreeNode getParent() {
			return parent;
		}
	
		@Override
		public TreeNode getChildAt(int index) {
			return getChildren().get(index);
		}
	
		@Override
		public int getIndex(TreeNode node) {
			return getChildren().indexOf(node);
		}
		
		protected abstract boolean isCurrent();

		/**
		 * Depth-first search that checks children before the node itself. Because it visits every
		 * child recursively, calling it on the root builds the whole tree. Returns null when
		 * nothing matches.
		 */
		public AbstractWSDLNode findCurrent(){
			for (AbstractWSDLNode child:getChildren()){
				AbstractWSDLNode  answer = child.findCurrent();
				if (answer != null){
					return answer;
				}
			}
			if (isCurrent()){
				return this;
			}
			return null;
		}
		
		/**
		 * Defaults for nodes above a level: subclasses override these to expose their service,
		 * port or operation, and actionDoSetMethod relies on the null defaults.
		 */
		protected Service getService(){
			return null;
		}
		protected Port getPort(){
			return null;
		}
		protected BindingOperation getOperation(){
			return null;
		}
	}
	
	/**
	 * Hidden root of the tree, because setRootVisible(false) is applied in the constructor.
	 */
	private class WSDLNode extends AbstractWSDLNode {
		Definition definition;
		WSDLNode(Definition definition){
			this.definition=definition;
		}
		
		protected List<AbstractWSDLNode> primeChildren(){
			// A definition without services has no children.
			List<QName> rawList = new ArrayList<QName>(definition.getServices().keySet());
			List<AbstractWSDLNode>answerList;
			if (rawList.isEmpty()){
				return Collections.emptyList();
			}
			if (rawList.size()>1){
				answerList = new ArrayList<AbstractWSDLNode>(rawList.size());
				// The sort compares local parts only, so namespaces play no part in the order.
				QuickSort.sort(rawList, new Comparator<QName>(){
					public int compare(QName o1, QName o2) {
						return o1.getLocalPart().compareTo(o2.getLocalPart());
					}
				});
				for (QName name:rawList){
					answerList.add(new ServiceNode ((Service)definition.getServices().get(name)));
				}
				return answerList;
			} else {
				// A single service is skipped and its ports are shown directly
				Service service = (Service)definition.getServices().get(rawList.get(0));
				ServiceNode r = new ServiceNode(service);
				// The temporary ServiceNode is not kept: its port nodes, or its operation nodes if
				// it collapses further, become children of the root, and getChildren sets the root
				// as their parent.
				return r.primeChildren();
			}
		}

		@Override
		protected boolean isCurrent() {
			// The root is never current, so findCurrent never returns it.
			return false;
		}
		protected Element getDocumentationElement() {
			return definition.getDocumentationElement();
		}
		
		public String toString(){
			return definition.getDocumentBaseURI();
		}
	}
	
	/**
	 * Groups the listed ports of one service. PortNode and OperationNode extend it, so they
	 * inherit the service, getService and the service name check.
	 */
	private class ServiceNode extends AbstractWSDLNode{
		Service service;
		ServiceNode (Service service){
			this.service = service;
		}
		/**
		 * Port names are sorted, and a port is listed only if it has a SOAP or HTTP address
		 * extension.
		 */
		protected List<AbstractWSDLNode> primeChildren(){
			List<String> rawList = new ArrayList<String>(service.getPorts().keySet());
			List<AbstractWSDLNode> answerList = new ArrayList<AbstractWSDLNode>(rawList.size());
			QuickSort.sort (rawList);
			for (String portName : rawList){
				Port port = (Port)service.getPorts().get(portName);
				// Only ports with a SOAP or HTTP address are listed
				if ((findElement(sSoapAddress, port.getExtensibilityElements())!=null)||
					(findElement(sHttpAddress, port.getExtensibilityElements())!=null)){
					answerList.add(new PortNode (service, port));
				}
			}		
			// Collapses only when the service has exactly one port and that port qualifies.
			// Example: with two ports of which one qualifies, the single PortNode is listed rather
			// than skipped.
			if (rawList.size()==1 && answerList.size()==1){
				PortNode r = (PortNode)answerList.get(0);
				return r.primeChildren();
			} else {
				return answerList;
			}
		}
		public Service getService(){
			return service;
		}

		protected Element getDocumentationElement() {
			return service.getDocumentationElement();
		}
		
		public String toString(){
			return service.getQName().getLocalPart();
		}
		
		/**
		 * Equality is by Service identity; PortNode and OperationNode also compare their port
		 * and operation.
		 */
		public boolean equals(Object x){
			if (x instanceof ServiceNode){
				ServiceNode sn = (ServiceNode)x;
				if (sn.service == service){
					return true;
				}
			}
			return false;
		}
		/**
		 * Matches when both the namespace and the local part of the service QName equal the values
		 * stored on the source. A null stored value gives false because equals is called on the
		 * QName parts.
		 */
		protected boolean isCurrent() {
			if (	(service.getQName().getNamespaceURI().equals(getSource().getServiceNamespace()))
				&&	(service.getQName().getLocalPart().equals(getSource().getServiceName())) ){
				return true;
			} 
			return false;
		}
	}
	
	
	/**
	 * Port level; it is current only when the inherited service check passes and the port name
	 * equals the stored port name.
	 */
	private class PortNode extends ServiceNode{
		Port port;
		PortNode(Service service, Port port){
			super(service);
			this.port = port;
		}
		
		/**
		 * One OperationNode per binding operation, in the binding's iteration order, with no
		 * sorting or filtering at this level.
		 */
		protected List<AbstractWSDLNode> primeChildren(){
			Iterator<BindingOperation> i = port.getBinding().getBindingOperations().iterator();
			List<AbstractWSDLNode> answer = new ArrayList<AbstractWSDLNode> ();
			while (i.hasNext()){
				answer.add(new OperationNode(service, port, i.next()));
			}
			return answer;
		}
		protected Element getDocumentationElement() {
			return port.getDocumentationElement();
		}

		public String toString(){
			return port.getName();
		}
		
		protected boolean isCurrent() {
			if ((super.isCurrent())&&(port.getName().equals(getSource().getPortName()))){
				return true;
			}
			return false;
		}
		public Port getPort() {
			return port;
		}

		public boolean equals(Object x){
			return (x instanceof PortNode) && super.equals(x) && ((PortNode)x).port == port;
		}
	}
	
	/**
	 * Leaf level holding a binding operation; it has no children.
	 */
	private class OperationNode extends PortNode{
		BindingOperation operation;
		OperationNode (Service service, Port port, BindingOperation o){
			super(service,port);
			operation = o;
		}
		
		protected List<AbstractWSDLNode> primeChildren(){
			return Collections.emptyList();
		}

		public BindingOperation getOperation(){
			return operation;
		}

		public boolean equals(Object x){
			return (x instanceof OperationNode) && super.equals(x) && ((OperationNode)x).operation == operation;
		}

		protected Element getDocumentationElement() {
			// Documentation on the binding operation is preferred; without it, the documentation
			// of the underlying abstract operation is used.
			Element e = operation.getDocumentationElement();
			if (e == null){
				e = operation.getOperation().getDocumentationElement();
			}
			return e;
		}
		
		public String toString(){
			return operation.getName();
		}

		public boolean isCurrent() {
			// Current only when the service, port and operation names all match the source.
			if ((super.isCurrent())&&(operation.getName().equals(getSource().getOperationName()))){
				return true;
			}
			return false;
		}
	}

	/**
	 * The tree, its model and the description pane are all created in the constructor; the model
	 * root changes in willTransitionTo and the description text changes in actionDoSetMethod.
	 */
	Tree<AbstractWSDLNode> tree;
	DefaultTreeModel model;
	JEditorPane description;
}
