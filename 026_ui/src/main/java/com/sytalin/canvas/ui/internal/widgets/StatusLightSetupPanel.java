/*
 * Builds the setup panel for a status light canvas object. setupDefaults settles on a single
 * number format and copies formatting from a spreadsheet selection onto the object. setupPane then
 * lays out the comparison, on-value, label and label-position editors next to a property
 * inspector. The on-value editor receives the number format that setupDefaults chose, so the
 * defaults must be in place before the pane is built. A listener added in setupPane refreshes the
 * inspector on every property change of the object, and tearDown removes it again.
 */
package com.sytalin.canvas.ui.internal.widgets;

import com.sytalin.canvas.core.iapi.QStatusLight;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjectionCellRange;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.ui.iapi.widgets.SimpleValueEditor;
import com.dornelix.canvas.ui.iapi.AbstractSetupPanel;
import com.dornelix.canvas.ui.iapi.widgets.TextWrapper;
import com.dornelix.general.core.api.notification.IListener;
import com.dornelix.general.core.api.numberformat.IHasNumberFormat;
import com.dornelix.general.core.api.numberformat.INumberFormat;
import com.dornelix.general.core.api.paint.SubxPaint;
import com.dornelix.general.core.api.property.IHasAnonymousProperties;
import com.dornelix.general.core.api.property.IHasBackground;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.MultipleValueException;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.ui.api.actions.context.IActionContext;
import com.dornelix.general.ui.api.actions.context.XSimpleActionContext;
import com.dornelix.general.ui.api.actions.swing.AbstractInspectorAction;
import com.dornelix.general.ui.api.property.XPropertyInspectorWidget;
import com.dornelix.general.ui.api.widgets.IWidget;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.property.XPropertyLabelRegistry;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class StatusLightSetupPanel extends AbstractSetupPanel<QStatusLight> {
	/**
	 * Key for the number format on targets that have no number format of their own but accept
	 * anonymous properties, so the format can be read back when the context supplies none.
	 */
	private static final XAnonymousProperty<INumberFormat.Single> sTargetCellNumberFormat = XAnonymousProperty.cFactory.get("targetCellNumberFormat", INumberFormat.Single.class);
	protected XPropertyInspectorWidget widget;
	/**
	 * Stays null when neither the context nor the target supplies a single number format.
	 */
	protected INumberFormat.Single numberFormat;

	@Override
	protected String getTitle() {
		return Messages.getString("StatusLightSetupPanel_Title");
	}

	@Override
	protected void setupDefaults(IActionContext context) {
		// The context's format is taken only if it is a single format; any other kind leaves the
		// field unchanged.
		IHasNumberFormat hnf = context.getInterface(IHasNumberFormat.class);
		if (hnf != null && hnf.getNumberFormat() instanceof INumberFormat.Single) {
			numberFormat = (INumberFormat.Single)hnf.getNumberFormat();
		}
		IHasNumberFormat.SingleMutable nfTarget = getCanvasObject().getInterface(IHasNumberFormat.SingleMutable.class);
		if (nfTarget != null) {
			// When the target is the same object that supplied the context's format, that format
			// was just read, so nothing is copied either way.
			if (nfTarget != hnf) {
				//without a single number format from the context, take the one from the target
				if (numberFormat != null) {
					nfTarget.setNumberFormat(numberFormat);
				} else {
					numberFormat = nfTarget.getNumberFormat();
				}
			}
		} else {
			//no number format on the target, keep it as an anonymous property instead
			IHasAnonymousProperties target = getCanvasObject().getInterface(IHasAnonymousProperties.class);
			if (target != null) {
				if (numberFormat != null) {
					target.set(sTargetCellNumberFormat, numberFormat);
				} else {
					numberFormat = target.get(sTargetCellNumberFormat);
				}
			}
		}

		// Formatting from the selected cells becomes the object's starting look.
		QInternalFullProjectionCellRange selection = context.getInterface(QInternalFullProjectionCellRange.class);
		if (selection != null) {
			QStatusLight canvasObject = getCanvasObject();
			// A MultipleValueException from any getter stops the copy at that point: setters that
			// already ran keep their values and the rest are skipped. For example, if the
			// selection mixes font faces, background, foreground and bold are applied, but face,
			// italic, size, strikethrough and underline are left unchanged.
			try {
				canvasObject.setBackgroundColor(selection.getBackgroundColor());
				canvasObject.setForegroundColor(selection.getForegroundColor());
				canvasObject.setFontBold(selection.isFontBold());
				canvasObject.setFontFace(selection.getFontFace());
				canvasObject.setFontItalic(selection.isFontItalic());
				canvasObject.setFontSize(selection.getFontSize());
				canvasObject.setFontStrikethrough(selection.isFontStrikethrough());
				canvasObject.setFontUnderline(selection.isFontUnderline());
			} catch (MultipleValueException e) {
				//Ignore
			}
		}
	}

	@Override
	protected void setupPane() {
		// Three columns with 10px gaps, then five rows, the fifth of which grows, and a last row
		// pushed down by at least 10px.
		setLayout(new MigLayout(MigLayoutConstants.extendZeroInsetConstraints("wrap"), //$NON-NLS-1$,
		"[]10[100]10[220]", "[][][][][grow]10:push[]")); //$NON-NLS-1$
		addProperty(QStatusLight.valueComparison);
		// The inspector spans five rows beside the property editors and edits the object through
		// the wrapper that createContext builds.
		widget = addInspector(createContext(), "spany 5", false); //$NON-NLS-1$

		addValueProperty(QStatusLight.onValue);
		addProperty(QStatusLight.cLabelProperty);
		addProperty(QStatusLight.cLabelPositionProperty);
		// A filler panel spanning two columns, allowed to grow vertically.
		add(new JPanel(), "spanx 2, growy"); //$NON-NLS-1$

		// Registered only after widget is assigned, so the listener never sees a null widget.
		this.getCanvasObject().addListener(listener);
	}

	@Override
	protected void tearDown() {
		// Unregistered before the base teardown so that later changes to the object no longer
		// refresh this panel's inspector.
		this.getCanvasObject().removeListener(listener);

		super.tearDown();
	}

	/**
	 * Any property change, whatever its old and new values, makes the inspector re-read the object
	 * so it mirrors edits made elsewhere.
	 */
	final IListener listener = new IPropertyObject.Mutable.ListenerAdapter() {
		@Override
		public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
			widget.update();
		}
	};

	/**
	 * Adds a label cell and a SimpleValueEditor cell for a QValue property. The editor's action
	 * starts at the value from getInitialValue, with cEmptyValue passed as the default, and the
	 * editor formats numbers with numberFormat, which may be null.
	 */
	protected IWidget<QValue> addValueProperty(XProperty<QStatusLight, QValue> property) {
		QValue initialValue = getInitialValue(property, QValueFactory.cEmptyValue);
		add(new JLabel(XPropertyLabelRegistry.cInstance.getLabelFor(property) + ": "), "shrink"); //$NON-NLS-1$
		AbstractSetupPanel.PropertyAction action = new PropertyAction(property);
		action.setCurrentValue(initialValue);
		SimpleValueEditor valueEditor = new SimpleValueEditor(numberFormat, (AbstractInspectorAction)action);
		add(valueEditor, getParams(null, "grow, pushx", false)); //$NON-NLS-1$
		return (IWidget<QValue>)valueEditor;
	}

	/**
	 * The wrapper needs the context in its constructor, so the context is created first and the
	 * wrapper is then stored as its value.
	 */
	private XSimpleActionContext<StatusLightWrapper> createContext() {
		XSimpleActionContext<StatusLightWrapper> context = XSimpleActionContext.cFactory.create();
		context.setValue(new StatusLightWrapper(getCanvasObject(), context));
		return context;
	}

	/**
	 * Extends TextWrapper with background-colour access by forwarding every IHasBackground call to
	 * the wrapped status light, so the inspector can edit the object's fill.
	 */
	public static class StatusLightWrapper extends TextWrapper implements IHasBackground.SingleMutable {
		QStatusLight target;

		public StatusLightWrapper(QStatusLight target, XSimpleActionContext<? extends TextWrapper> context) {
			super(target, (XSimpleActionContext)context);
			this.target = target;
		}

		@Override
		public SubxPaint getBackgroundColor() {
			return target.getBackgroundColor();
		}

		@Override
		public boolean canSetBackgroundColor() {
			return target.canSetBackgroundColor();
		}

		@Override
		public void setBackgroundColor(SubxPaint paint) {
			target.setBackgroundColor(paint);
		}

		@Override
		public boolean allowGradientFill() {
			return target.allowGradientFill();
		}

		@Override
		public boolean allowNoFill() {
			return target.allowNoFill();
		}
	}
}
