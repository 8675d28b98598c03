/*
 * Configures a canvas button that opens one chosen perspective by name. Its label either follows
 * that perspective's name or shows fixed label text. While active it watches the document's
 * perspectives list and the target's name. When the target leaves the list, it swaps in
 * placeholder text and clears the target; on a rename, it refreshes the label. Either way it drops
 * the cached action, because the generated openPerspective script embeds the name. In XML it
 * stores the name-as-label flag and the target, and during a copy it drops the target and writes
 * placeholder label text.
 */
package com.sytalin.scripting.buttons.core.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.iapi.general.PerspectiveData;
import com.sytalin.scripting.buttons.core.api.ICanvasButtonConfiguration;
import com.sytalin.scripting.buttons.core.api.QCanvasButton;
import com.sytalin.scripting.buttons.core.iapi.Messages;
import com.sytalin.scripting.buttons.core.iapi.QTargetPerspectiveButtonConfiguration;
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

public class TargetPerspectiveButtonConfiguration extends GeneratedScriptButtonConfiguration implements QTargetPerspectiveButtonConfiguration
{
	public static final QTargetPerspectiveButtonConfiguration.Factory FACTORY = new FactoryImpl();
	/**
	 * This placeholder serves as label text after the target is deleted, and as the script
	 * argument when no target is set.
	 */
	private static final String NO_PERSPECTIVE_TEXT = Messages.getString("TargetPerspectiveButtonConfiguration.NoTargetPerspectiveConfigured");
	
	private static class FactoryImpl extends GenericFactory<QTargetPerspectiveButtonConfiguration> implements QTargetPerspectiveButtonConfiguration.Factory
	{
		public FactoryImpl()
		{
			super("com.sytalin.scripting.core.TargetPerspectiveButtonConfiguration",
					TargetPerspectiveButtonConfiguration.class);
		}
	}
	
	// Listener for document to notice if our perspective is deleted
	private QModelDocument.Listener documentListener;

	// Listener for perspective data to notice if its name changes.
	IPropertyObject.Mutable.Listener nameListener;

	/**
	 * Null means no perspective is configured; isValid then returns false and the script falls
	 * back to NO_PERSPECTIVE_TEXT.
	 */
	private PerspectiveData targetPerspective;
	/**
	 * When true and a target exists, getButtonLabel shows the perspective's name instead of the
	 * label text.
	 */
	private boolean targetNameAsLabelVal;

	@Override
	public void resetToDefaultValues()
	{
		targetPerspective = null;
		targetNameAsLabelVal = true;
		labelTextVal = Messages.getString("CanvasButtonModel_DefaultButtonText");
	}

	@Override
	protected void createListeners()
	{
		nameListener = new IPropertyObject.Mutable.Listener()
		{
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// Only renames matter here: the cached action embeds the old name. Label listeners
				// hear of the rename only when the name is what the button shows.
				if (property == IHasName.name)
				{
					clearCachedAction();
					if (targetNameAsLabelVal)
						TargetPerspectiveButtonConfiguration.this.notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(TargetPerspectiveButtonConfiguration.this,
								IHasName.name.cast(oldValue), IHasName.name.cast(newValue)));
				}
			}
		};

		documentListener = new QModelDocument.ListenerAdapter()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{
				// Deletion is detected by comparing the new perspectives list with the target. A
				// target missing from the list is treated as removed.
				if (property == PerspectiveData.cPerspectivesProperty)
				{
					List<PerspectiveData> list = PerspectiveData.cPerspectivesProperty.cast(newValue);
					if (targetPerspective != null && list.contains(targetPerspective) == false)
					{
						// The label is captured before anything is cleared, so the notification
						// below reports the name that was showing before removal.
						String oldLabel = getButtonLabel();
						// The name listener must be detached while targetPerspective still refers
						// to the removed perspective, because the next two posts set the field to
						// null.
						ListenerChange.post(targetPerspective, nameListener, false);
						ValueChange.post(labelTextVal, NO_PERSPECTIVE_TEXT, value -> labelTextVal = value);
						ValueChange.post(targetPerspective, null, value -> targetPerspective = value);
						TargetPerspectiveButtonConfiguration.this.notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(TargetPerspectiveButtonConfiguration.this, oldLabel, NO_PERSPECTIVE_TEXT));
						clearCachedAction();
					}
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
		notify(IPropertyObject.Mutable.Listener.class, l -> l.propertyDidChange(this, QTargetPerspectiveButtonConfiguration.targetNameAsLabel, oldValue, newTargetNameAsLabel));
		// The old label is rebuilt from the new flag. Switching on means the label text was
		// showing before, and switching off means the perspective name was.
		notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, targetNameAsLabelVal ? labelTextVal : targetPerspective.getName(), getButtonLabel()));
	}

	@Override
	protected boolean usingLabelTextAsLabel()
	{
		return !targetNameAsLabelVal;
	}

	@Override
	public boolean canSetTargetNameAsLabel()
	{
		// && binds tighter than ||. Without a button this is always allowed; with one, the canvas
		// must allow layout and a target must be set.
		return button == null || button.getCanvas().canLayout() && targetPerspective != null;
	}

	@Override
	public PerspectiveData getTargetPerspective()
	{
		return targetPerspective;
	}

	@Override
	public void setTargetPerspective(PerspectiveData targetPerspective)
	{
		PerspectiveData oldValue = this.targetPerspective;
		String oldLabel = getButtonLabel();

		// Name listeners are attached only while active, so an inactive configuration has nothing
		// to detach from the old target.
		if (isActive() && oldValue != null)
			ListenerChange.post(oldValue, nameListener, false);
		ValueChange.post(oldValue, targetPerspective, value -> this.targetPerspective = value);

		// An inactive configuration gets its name listener later, in activate; a label
		// notification is sent only when the name is what the button shows.
		if (isActive() && targetPerspective != null)
		{
			ListenerChange.post(targetPerspective, nameListener, true);
			if (targetNameAsLabelVal)
				notify(ICanvasButtonConfiguration.Listener.class, l -> l.buttonLabelUpdated(this, oldLabel, getButtonLabel()));
		}

		// Structural change ripple
		clearCachedAction();
	}

	@Override
	public String getButtonLabel()
	{
		// Falls back to the label text when the name option is off or no target is set. Example:
		// option on, target null → getLabelText().
		return isTargetNameAsLabel() && targetPerspective != null ? targetPerspective.getName() : getLabelText();
	}

	@Override
	public void activate(QCanvasButton button)
	{
		super.activate(button);
		// The document listener is registered whenever a document exists, so a target set later
		// is also watched. Deactivate removes it whenever a document exists.
		if (this.getDocument() != null)
			ListenerChange.post(this.getDocument(), documentListener, true);
		// A target set later, while active, gets its listener from setTargetPerspective instead.
		if (this.targetPerspective != null)
		{
			ListenerChange.post(this.targetPerspective, nameListener, true);
		}
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		if (this.getDocument() != null)
			ListenerChange.post(this.getDocument(), documentListener, false);
		if (targetPerspective != null)
			ListenerChange.post(targetPerspective, nameListener, false);
	}

	// clone
	@Override
	public TargetPerspectiveButtonConfiguration clone()
	{
		return (TargetPerspectiveButtonConfiguration)super.clone();
	}

	// XML
	private static final XMLTag TARGET_NAME_AS_LABEL_TAG = new XMLBooleanTag("targetNameAsLabel", true);
	private static final XMLTag TARGET_PERSPECTIVE_TAG = XMLTagFactory.createObjectTag("targetPerspective", PerspectiveData.class, true);

	@Override
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> tags = super.getXMLTags();
		tags.add(TARGET_NAME_AS_LABEL_TAG);
		tags.add(TARGET_PERSPECTIVE_TAG);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		// A copy carries no target, so with name-as-label on, its stored label text is the
		// placeholder rather than any perspective name.
		if (tag == LABEL_TEXT_TAG && CopyContext.isInCopy() && isTargetNameAsLabel())
			return NO_PERSPECTIVE_TEXT;

		else if (tag == TARGET_NAME_AS_LABEL_TAG)
			return this.targetNameAsLabelVal;
		else if (tag == TARGET_PERSPECTIVE_TAG)
			return CopyContext.isInCopy() ? null : targetPerspective;
		else
			return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		// These are plain field assignments; no listener is attached and no notification is sent,
		// unlike the setters.
		if (tag == TARGET_NAME_AS_LABEL_TAG)
			this.targetNameAsLabelVal = (Boolean)value;
		else if (tag == TARGET_PERSPECTIVE_TAG)
			this.targetPerspective = (PerspectiveData)value;
		else
			super.setXMLTagValue(tag, value);
	}

	private String getPerspectiveName()
	{
		// The placeholder keeps the generated script well formed even when no target is
		// configured.
		return this.targetPerspective != null ? this.targetPerspective.getName() : NO_PERSPECTIVE_TEXT;
	}

	private static String escapeStringLiteral(String text)
	{
		// String.valueOf turns a null name into the text "null", so the loop never sees null.
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		// Escaping keeps the name a single double-quoted literal in the script. For example, a"b$
		// becomes a\"b\$, and a newline becomes the two characters \n.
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
	protected String generatePerformBody()
	{
		// For a perspective named Main this yields openPerspective("Main").
		return "openPerspective(\"" + escapeStringLiteral(getPerspectiveName()) + "\")";
	}

	@Override
	protected String generateEnableBody()
	{
		// Always enabled, even without a target; isValid reports that case instead.
		return "true";
	}
	
	@Override
	public boolean isValid()
	{
		return this.targetPerspective != null;
	}
}
