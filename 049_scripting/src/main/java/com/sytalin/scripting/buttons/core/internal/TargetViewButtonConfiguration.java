/*
 * Configures a canvas button that closes all views and brings one chosen document view to the
 * front. Its label either follows that view's name or shows fixed label text. While active with a
 * target, it listens to the document for that view's removal and to the view for renames. When the
 * view is removed, the document listener swaps in placeholder text, clears the target and
 * unregisters itself. XML stores the name-as-label flag and the target; during a copy, the target
 * is dropped and the label text becomes the placeholder.
 */
package com.sytalin.scripting.buttons.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.sytalin.scripting.buttons.core.iapi.Messages;
import com.sytalin.scripting.buttons.core.iapi.QTargetViewButtonConfiguration;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.change.ListenerChange;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;

import java.util.List;

public class TargetViewButtonConfiguration extends GeneratedScriptButtonConfiguration implements QTargetViewButtonConfiguration
{
	public static final QTargetViewButtonConfiguration.Factory FACTORY = new FactoryImpl();

	/**
	 * This placeholder serves as label text after the target view is removed, and stands in for
	 * the view name in both generated scripts.
	 */
	private static final String NO_VIEW_TEXT = Messages.getString("TargetViewButtonConfiguration.NoTargetViewConfigured");
	
	private static class FactoryImpl extends GenericFactory<QTargetViewButtonConfiguration> implements QTargetViewButtonConfiguration.Factory
	{
		public FactoryImpl()
		{
			super("com.sytalin.scripting.core.TargetViewButtonConfiguration", TargetViewButtonConfiguration.class);
		}
	}
	
	// Listener for document to notice if our target view is deleted
	private QModelDocument.Listener documentListener;

	// Listener for view to notice if its name changes.
	private QDocumentView.Listener nameListener;

	private QDocumentView targetView;
	private boolean targetNameAsLabelVal;

	@Override
	public void resetToDefaultValues()
	{
		targetView = null;
		targetNameAsLabelVal = true;
		labelTextVal = Messages.getString("CanvasButtonModel_DefaultButtonText");
	}

	@Override
	protected void createListeners()
	{
		documentListener = new QModelDocument.ListenerAdapter()
		{
			@Override
			public void documentViewDidRemove(QModelDocument source, QDocumentView view)
			{
				// Views are compared by identity; removing any other view leaves this
				// configuration untouched.
				if (view != targetView)
					return;

				// The label is captured before the target is cleared, so the notification reports
				// the view name that was showing.
				String oldLabel = getButtonLabel();
				ValueChange.post(labelTextVal, NO_VIEW_TEXT, value -> labelTextVal = value);
				// The name listener is detached while targetView still refers to the removed view;
				// the post at the next step sets it to null.
				ListenerChange.post(targetView, nameListener, false);
				// The listener unregisters itself from the document once its target is gone.
				// setTargetView or activate registers it again once a new target exists.
				ListenerChange.post(source, this, false);
				ValueChange.post(targetView, null, value -> targetView = value);
				TargetViewButtonConfiguration.this.notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(TargetViewButtonConfiguration.this, oldLabel, NO_VIEW_TEXT));
				clearCachedAction();
			}
		};

		nameListener = new QDocumentView.ListenerAdapter()
		{
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// A rename invalidates the cached action because both scripts embed the view name.
				// Label listeners hear of it only when the name is shown.
				if (property == IHasName.name)
				{
					clearCachedAction();
					if (targetNameAsLabelVal)
						TargetViewButtonConfiguration.this.notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(TargetViewButtonConfiguration.this,
								IHasName.name.cast(oldValue), IHasName.name.cast(newValue)));
				}
			}
		};
	}

	@Override
	public boolean isTargetNameAsLabel()
	{
		return targetNameAsLabelVal;
	}

	@Override
	public void setTargetNameAsLabel(boolean newTargetNameAsLabel)
	{
		boolean oldValue = this.targetNameAsLabelVal;
		// The flag is posted first, so the getButtonLabel call in the notification below already
		// sees the new setting.
		ValueChange.post(oldValue, newTargetNameAsLabel, value -> this.targetNameAsLabelVal = value);
		notify(IPropertyObject.Mutable.Listener.class, l -> l.propertyDidChange(this, QTargetViewButtonConfiguration.targetNameAsLabel, oldValue, newTargetNameAsLabel));
		// The old label is rebuilt from the new flag. Switching on means the label text was
		// showing, and switching off means the view name was.
		notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, targetNameAsLabelVal ? labelTextVal : targetView.getName(), getButtonLabel()));
	}

	@Override
	protected boolean usingLabelTextAsLabel()
	{
		return !targetNameAsLabelVal;
	}

	@Override
	public boolean canSetTargetNameAsLabel()
	{
		// && binds tighter than ||. Without a button this is always allowed; otherwise the canvas
		// must allow layout and a target view must be set.
		return button == null || button.getCanvas().canLayout() && targetView != null;
	}

	@Override
	public QDocumentView getTargetView()
	{
		return targetView;
	}

	@Override
	public void setTargetView(QDocumentView targetView)
	{
		QDocumentView oldValue = this.targetView;
		String oldLabel = getButtonLabel();

		// Both listeners exist only for a target, so they are detached together when an active
		// configuration loses its old view.
		if (isActive() && oldValue != null)
		{
			ListenerChange.post(oldValue, nameListener, false);
			ListenerChange.post(this.getDocument(), documentListener, false);
		}

		ValueChange.post(oldValue, targetView, value -> this.targetView = value);

		// With no new target, neither listener is attached again, so the document is no longer
		// watched.
		if (isActive() && targetView != null)
		{
			ListenerChange.post(this.getDocument(), documentListener, true);
			ListenerChange.post(targetView, nameListener, true);
			if (targetNameAsLabelVal)
				notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, oldLabel, getButtonLabel()));
		}

		// Structural change ripple
		clearCachedAction();
	}

	@Override
	public String getButtonLabel()
	{	
		return isTargetNameAsLabel() && targetView != null ? targetView.getName() : getLabelText();
	}

	@Override
	public void activate(QCanvasButton button)
	{
		super.activate(button);
		// Unlike the perspective variant, the document listener is attached only when there is a
		// target to watch.
		if (this.targetView != null)
		{
			ListenerChange.post(this.getDocument(), documentListener, true);
			ListenerChange.post(this.targetView, nameListener, true);
		}
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		// Removal depends only on a document existing, not on whether a target caused the listener
		// to be added.
		if (this.getDocument() != null)
			ListenerChange.post(this.getDocument(), documentListener, false);
		if (targetView != null)
			ListenerChange.post(targetView, nameListener, false);
	}

	// clone
	@Override
	public TargetViewButtonConfiguration clone()
	{
		return (TargetViewButtonConfiguration)super.clone();
	}

	// XML
	private static final XMLTag TARGET_NAME_AS_LABEL_TAG = new XMLBooleanTag("targetNameAsLabel", true);
	private static final XMLTag TARGET_VIEW_TAG = XMLTagFactory.createObjectTag("targetView", QDocumentView.class, true);

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(TARGET_NAME_AS_LABEL_TAG);
		tags.add(TARGET_VIEW_TAG);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		// A copy carries no target, so with name-as-label on, its stored label text is the
		// placeholder.
		if (tag == LABEL_TEXT_TAG && CopyContext.isInCopy() && isTargetNameAsLabel())
			return NO_VIEW_TEXT;
		else if (tag == TARGET_NAME_AS_LABEL_TAG)
			return this.targetNameAsLabelVal;
		else if (tag == TARGET_VIEW_TAG)
			return CopyContext.isInCopy() ? null : targetView;
		else
			return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		// Plain field assignments: no listener is attached and no notification is sent, unlike
		// setTargetView.
		if (tag == TARGET_NAME_AS_LABEL_TAG)
			this.targetNameAsLabelVal = (Boolean)value;
		else if (tag == TARGET_VIEW_TAG)
			this.targetView = (QDocumentView)value;
		else
			super.setXMLTagValue(tag, value);
	}

	private String getViewName()
	{
		// With no target, the scripts use the placeholder text as the view name.
		return (this.targetView != null ? this.targetView.getName() : NO_VIEW_TEXT);
	}

	@Override
	protected String generatePerformBody()
	{
		// These are fixed constants, so the script always starts with closeAllViews() and never
		// calls closeAllToolPanes().
		final boolean closeAllViews = true;
		final boolean closeAllToolPanes = false;

		// The view is referenced by its name passed through NameQuoter.quotedName and wrapped in
		// bars, then brought to the front after all views are closed.
		return (closeAllViews ? "closeAllViews()\n" : "") +
		(closeAllToolPanes ? "closeAllToolPanes()\n" : "") +
		"|" + NameQuoter.quotedName(getViewName()) + "|" + ".bringToFront()";
	}

	private static String escapeStringLiteral(String text)
	{
		// Escaping keeps the name a single double-quoted literal; for example, a"b$ becomes
		// a\"b\$, and String.valueOf turns null into "null".
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '$': sb.append("\\$"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected String generateEnableBody()
	{
		// Enabled when the named view resolves, unless it would change nothing. The name is
		// compared case-insensitively, so with only a view named Sales open and target sales, the
		// button is disabled; with two views open, it is enabled.
		return "|" + NameQuoter.quotedName(getViewName()) + "| != null && (openViews.size != 1 || !openViews[0].name.equalsIgnoreCase(\"" + escapeStringLiteral(getViewName()) + "\"))";
	}
	
	@Override
	public boolean isValid()
	{
		// Valid only with a target; the enable script does not check this.
		return this.targetView != null;
	}
}
