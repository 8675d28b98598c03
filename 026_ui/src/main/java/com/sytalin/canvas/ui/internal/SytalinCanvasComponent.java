/*
 * Swing component that hosts one canvas: a scroll pane wrapping the inner canvas component fills
 * the center, and a filter tray sits above it. setCanvas detaches everything from the previous
 * canvas and then wires the inner component, the tray, a fresh grid coordinator and two listeners
 * to the new one. canvasListener keeps the scroll-pane border in step with the interaction mode.
 * undoListener switches the tool stack off during undo and redo. Interface lookups go to the inner
 * component first, then this component, then the canvas.
 */
package com.sytalin.canvas.ui.internal;

import com.sytalin.canvas.core.api.QCanvas;
import com.sytalin.canvas.core.iapi.QInternalCanvas;
import com.sytalin.canvas.ui.iapi.QInternalCanvasComponent;
import com.sytalin.core.api.grid.QCategorySlicer;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.ui.iapi.axis.QFilterTrayComponent;
import com.sytalin.ui.iapi.spreadsheet.slicer.FilterTrayComponent;
import com.dornelix.canvas.ui.api.XCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasComponent;
import com.dornelix.canvas.ui.iapi.XInternalCanvasUI;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.change.XUndoManager;
import com.dornelix.general.core.api.notification.WeakReferenceListener;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.transaction.ITransaction;
import com.dornelix.general.core.iapi.print.SubxPageable;
import com.dornelix.general.ui.iapi.swing.AutoScrollPane;
import com.dornelix.general.ui.iapi.swing.SubxBevelBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class SytalinCanvasComponent extends JComponent implements QInternalCanvasComponent
{
	/**
	 * Border used in object-interaction mode: a gray line with one extra pixel of inset on the top
	 * and left.
	 */
	private static final Border INTERACTION_BORDER =
		new CompoundBorder(
			new LineBorder(Color.gray),
			new EmptyBorder(1, 1, 0, 0));
	/**
	 * Blue bevel border used outside object-interaction mode.
	 */
	private static final Border LAYOUT_BORDER =
		new SubxBevelBorder(
			new Color(63, 127, 255));
	
	protected QInternalCanvas canvas;
	protected XInternalCanvasComponent canvasComponent;
	protected FilterTrayComponent<QCategorySlicer> filterTray;
	/**
	 * Rebuilt for each canvas in setCanvas and set to null when a canvas is detached.
	 */
	protected MatrixGridCoordinator coordinator;
	protected JScrollPane scrollPane;


	/**
	 * Brackets each undo and redo: the tool stack is deactivated before the transaction is
	 * replayed and activated again once it has finished.
	 */
	private XUndoManager.Listener undoListener =
		new XUndoManager.ListenerAdapter()
		{
			public void undoManagerWillRedo(XUndoManager sender, ITransaction transaction)
			{
				getCanvasComponent().deactivateToolStack();
			}
			
			public void undoManagerWillUndo(XUndoManager sender, ITransaction transaction)
			{
				getCanvasComponent().deactivateToolStack();
			}
		
			public void undoManagerDidRedo(XUndoManager sender, ITransaction transaction)
			{
				getCanvasComponent().activateToolStack();
			}
			
			public void undoManagerDidUndo(XUndoManager sender, ITransaction transaction)
			{
				getCanvasComponent().activateToolStack();
			}
		};

	
	/**
	 * Reacts only to the interaction-mode property. A true value from cast selects the layout
	 * border and false selects the interaction border, so the border follows later mode changes
	 * after the initial choice made in setCanvas.
	 */
	private IPropertyObject.Mutable.Listener canvasListener =
		new IPropertyObject.Mutable.Listener()
		{
			public <T extends IPropertyObject.Mutable,V>void propertyDidChange(
				T source,
				XProperty<? super T, V> property,
				V oldValue,
				V newValue)
			{
				if(property == XInternalCanvasComponent.cInteractionModeProperty)
				{
					if(XInternalCanvasComponent.cInteractionModeProperty.cast(newValue))
						scrollPane.setBorder(LAYOUT_BORDER);
					else
						scrollPane.setBorder(INTERACTION_BORDER);
				}
			}
			
		};
	
	/**
	 * Builds the layout once; the canvas stays null until setCanvas is called.
	 */
	public SytalinCanvasComponent()
	{
		this.setLayout(new BorderLayout());
		canvasComponent = XInternalCanvasComponent.cFactory.create();
		scrollPane = new AutoScrollPane(canvasComponent.getComponent());
		this.add(scrollPane, BorderLayout.CENTER);
		filterTray = new FilterTrayComponent<QCategorySlicer>(new SytalinCanvasFilterTrayManager(this));
		this.add(filterTray, BorderLayout.NORTH);
	}
	
	public QInternalCanvas getCanvas()
	{
		return canvas;
	}
	
	/**
	 * newCanvas must be a QInternalCanvas or null, because the cast below fails for any other
	 * type. The old canvas is unwired first, so the inner component, the tray and the property
	 * listener stop referring to it. Passing null only detaches.
	 */
	public void setCanvas(QCanvas newCanvas) 
	{
		if(canvas != null)
		{
			canvasComponent.unwire();
			filterTray.unwireFromViewLayer();
			coordinator = null;
			canvas.getXCanvas().removeListener(canvasListener);
		}
		canvas = (QInternalCanvas)newCanvas;
		if(canvas != null)
		{
			canvasComponent.wireToView(canvas.getXCanvas());
			filterTray.wireToViewLayer(canvas.getSlicer());
			filterTray.setSelectionSource(canvasComponent.getCanvasUI());
			// The tray is visible only while slicing is enabled on the canvas.
			filterTray.setVisible(canvas.isSlicerEnabled());
		
			// The undo listener registered below is added only when a document owns the canvas's
			// model.
			coordinator = new MatrixGridCoordinator(canvasComponent.getCanvasUI());

			// Find the document that owns this model
			QInternalModelDocument doc = QInternalModelDocumentApplication.cFactory.getInstance().getDocumentForModel(getCanvas().getModel());
			
			canvas.getXCanvas().addListener(canvasListener);
			// The border is chosen here from the current mode, because canvasListener only hears
			// later changes. ObjectInteraction gives the gray border; any other mode gives the
			// bevel.
			scrollPane.setBorder(canvasComponent.getInteractionMode() == XCanvasComponent.InteractionMode.ObjectInteraction ? INTERACTION_BORDER : LAYOUT_BORDER);
			
			// Activate the undo listener.
			if(doc != null)
				doc.getUndoManager().addListener(WeakReferenceListener.create(undoListener));
		}
	}
	
	public XInternalCanvasComponent getCanvasComponent()
	{
		return canvasComponent;
	}

	public JComponent getComponent()
	{
		return this;
	}

	public QFilterTrayComponent<QCategorySlicer> getFilterTrayComponent()
	{
		return filterTray;
	}

	
	public SubxPageable getPrintEquivalent()
	{
		// Each call builds a new pageable over this component; doneWithPrintEquivalent has nothing
		// to release.
		return new SytalinCanvasCategoryPageable(this);
	}

	public void doneWithPrintEquivalent(SubxPageable printer)
	{
	}

		/**
		 * Union of this component's default interfaces and the inner canvas component's; the
		 * HashSet drops any that appear in both.
		 */
		public java.util.Set<Class< ?>> getAllInterfaces() 
		{
			Set<Class< ?>> set = new HashSet<Class< ?>>();
			set.addAll(AdaptableUtilities.defaultGetAllInterfaces(this));
			set.addAll(canvasComponent.getAllInterfaces());
			return set;
		}
		
		/**
		 * The first non-null answer wins: the inner canvas component, then this component's
		 * default lookup, then the canvas if one is set. The result is null when none of them
		 * supplies the interface.
		 */
		public <T> T getInterface(Class<T> interfaceToGet) 
		{
			T value = canvasComponent.getInterface(interfaceToGet);
			if(value == null)
				value = AdaptableUtilities.defaultGetInterface(this,interfaceToGet);
			if(value == null && canvas != null)
				value = canvas.getInterface(interfaceToGet);
			
			return value;
		}

	public XInternalCanvasUI getCanvasUI()
	{
		return getCanvasComponent().getCanvasUI();
	}
}
