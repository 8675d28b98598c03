/*
 * Supplies the shared state of a document view: a UUID, a name, rich-text comments, a hidden flag,
 * a lazily built property store and an Environment. Attaching the view to a model document chains
 * its environment under the model's and fires lifecycle events; detaching fires deactivation.
 * Changes to the name, comments, hidden flag and document go through posted ValueChange objects,
 * after which listeners are told and cached environment entries are flushed. The rest handles XML
 * tags, mapping of old-format tags by version, and cloning, which gives the copy a fresh UUID,
 * environment and comments.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.browser.IHasComments;
import com.sytalin.core.api.browser.QLabelFormat;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.api.browser.QViewNode;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.iapi.QInternalModelDocument;
import com.sytalin.engine.api.QEnvironment;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.QValueListFactory;
import com.sytalin.engine.iapi.Environment;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.notification.XGlobalLifecycleNotifier;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.property.XAnonymousPropertyStore;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.DocumentCloner;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.logging.Level;
import com.dornelix.general.core.iapi.logging.Logger;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.property.DeprecatedPropertyStoreTag;
import com.dornelix.general.core.iapi.role.CurrentSession;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.IHasDeprecatedTags;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLRectangleTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.text.XMLDocumentTag;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public abstract class AbstractDocumentView extends AbstractNotifier implements QInternalDocumentView, IHasComments, QEnvironment.Owner,
        IHasDeprecatedTags,
    IXMLReadNotify {

    /**
     * A new random UUID is assigned per instance. ensureUniqueUUID, forceUUID, XML reading and
     * clone can replace it.
     */
    protected String                uuid = UUID.randomUUID().toString();
	protected QInternalModelDocument document;
    /**
     * Stays null until getPropertyStore, set, or XML reading creates or assigns it.
     */
    protected XAnonymousPropertyStore propertyStore;
	protected String                viewName;
	protected StyledDocument        comments;
	protected Environment           environment;
	/**
	 * This is the view's own flag only; isHidden also takes the parent node's state into account.
	 */
	protected boolean               hidden = false;

    /**
     * Gives the empty comments document paragraph attributes from the default font preferences.
     * Bold and italic are taken from the style bits, so a style of BOLD|ITALIC sets both. The
     * environment is created with this view as its owner.
     */
    public AbstractDocumentView() {
        comments = new SubxStyledDocument();
        SimpleAttributeSet pas = new SimpleAttributeSet();
        StyleConstants.setAlignment(pas, StyleConstants.ALIGN_LEFT);
        Font font = FontPreferences.getDefaultFont();
        StyleConstants.setFontFamily (pas, font.getFamily());
        StyleConstants.setFontSize (pas, font.getSize());
        StyleConstants.setBold (pas, (font.getStyle() & Font.BOLD) != 0);
        StyleConstants.setItalic (pas, (font.getStyle() & Font.ITALIC) != 0);
        StyleConstants.setForeground (pas, FontPreferences.getDefaultFontColor());
        StyleConstants.setStrikeThrough (pas, false);
        StyleConstants.setUnderline (pas, false);
        comments.setParagraphAttributes(0, comments.getLength(), pas, true);
        environment = new Environment(this);
    }

    public String getUUID() {
        return uuid;
    }

    public QInternalModelDocument getModelDocument() {
        return document;
    }

    public Locale getLocale() {
        // A detached view falls back to the JVM's default locale.
        return document != null ? document.getDefaultLocale() : Locale.getDefault();
    }

    public void setModelDocument(final QModelDocument newDocument) {
        // A view that has no name yet takes the document's next default name before the change is
        // posted. A view that already has a name keeps it.
        if (viewName == null && newDocument != null) {
            viewName = ((QInternalModelDocument)newDocument).getNextDefaultNameFor(this);
        }
        new ValueChange<QModelDocument>(document, newDocument) {
            protected void set(QModelDocument value) {
                _setModelDocument(value);
            }
        }.post();
    }

    protected void _setModelDocument(QModelDocument newDocument) {

        // Detaches only when the parent is exactly the old document model's environment, so a
        // parent set some other way survives the move.
        if (document != null && environment.getParent()==document.getModel().getEnvironment()) {
            environment.setParent(null);
        }

        document = (QInternalModelDocument) newDocument;
        // Clearing the document tells local listeners first and then the global notifier, and
        // skips the attach steps below.
        if (document == null) {
            for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
                listener.objectDidDeactivate(this);
            XGlobalLifecycleNotifier.cInstance.notifyDidDeactivate(this);
            return;
        }

        // if there is no parent environment, attach to document's model's environment:
        XGlobalLifecycleNotifier.cInstance.notifyWillActivate(this);
        // An existing parent is kept. Only a parentless environment is chained under the new
        // document model's environment.
        if (environment.getParent() == null) {
            environment.setParent(document.getModel().getEnvironment());
        }


        for (ILifecycleObject.Listener listener : getListenerArray(ILifecycleObject.Listener.class))
            listener.objectDidActivate(this);
        XGlobalLifecycleNotifier.cInstance.notifyDidActivate(this);
    }


    public boolean isAlive() {
        // A view counts as alive exactly while it is attached to a model document.
        return document != null ? true : false;
    }

    public StyledDocument getComments() {
        return comments;
    }

    @Override
    public boolean canEditComments() {
        return cCanSetViewComments.checkPermission(this, null);
    }

    public void setComments(final StyledDocument newComments) {
        if (newComments == null)
            throw new NullPointerException();

        // The permission is asserted before anything is posted, so a denied caller changes
        // nothing.
        cCanSetViewComments.assertPermission(this, null);

        new ValueChange<StyledDocument>(comments, newComments) {
            @Override
            protected void set(StyledDocument value) {
                comments = value;
            }
        }.post();

        // Drops the cached "ViewComments" entry so the next getEnvironmentVariable call reads the
        // new text.
        environment.flush("ViewComments");

        for (IHasComments.Listener listener : getListenerArray(IHasComments.Listener.class))
            listener.commentsChanged(this);
    }

    public String getShortName() {
        return viewName;
    }

    public String getFullName() {
        return getFullName(getShortName());
    }

    public String getName() {
        return getFullName();
    }

    protected String getFullName(String name) {
        return name;
    }

    public boolean isLegalName(String name) {
        if (name == null) {
            return false;
        }
        // Surrounding blanks are ignored, so "  A " is judged as "A".
        name = name.trim();
        if (name.length() == 0) {
           return false;
        }
        // The name is legal when no node has its full name or the node found is this view's node;
        // any other node makes it illegal. Without a document every non-blank name is legal.
        QModelDocumentNode otherNode = (document != null) ? document.getRoot().getDescendantNamed(getFullName(name)) : null;
        if (otherNode instanceof QViewNode) {
            if (otherNode == document.findDocumentViewNode(this))
                return true;
            else
                return false;
        }
        if (otherNode == null)
            return true;
        else
            return false;
    }

    public boolean canSetName() {
        return cCanSetName.checkPermission(this, null);
    }

    public boolean canSetName(String proposedName) {
        // The permission is checked with the trimmed name, and then legality. A null message from
        // assertIsLegalName means the name is allowed.
        if (!cCanSetName.checkPermission(this, proposedName.trim())) {
            return false;
        }
        String invariant = assertIsLegalName(proposedName);
        return invariant == null;
    }

    /**
     * Returns a formatted message naming the proposed and current names instead of throwing, and
     * returns null when the name is legal.
     */
    public String assertIsLegalName(String proposedName) {
        if (!isLegalName(proposedName))
            return Printf.format(Messages.getString("AbstractModelDocumentView0"), new Object[]{proposedName, getFullName()});
        return null;
    }

    public void setName(String value) {
        value = value.trim();
        cCanSetName.assertPermission(this, value);

        // check legality before firing any events. make sure all listeners are subscribed.
        // nothing illegal should later be done by listeners that are vetoed here...
        String invariant = assertIsLegalName(value);
        if (invariant != null) {
            throw new OperationInvalidException(invariant);
        }
        // The old name is captured before posting, so listeners receive both the old and the new
        // value.
        final String old = viewName;
        new ValueChange<String>(viewName, value) {
            @Override
            protected void set(String value) {
                viewName = value;
            }
        }.post();
        notifyNameChanged(old,value);
    }

    /**
     * Property listeners hear first, then view listeners. Last, the cached "ViewName" environment
     * entry is flushed.
     */
    protected void notifyNameChanged(String oldName, String newName) {
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, IHasName.name, oldName, newName);

        for (QDocumentView.Listener listener : getListenerArray(QDocumentView.Listener.class))
            listener.nameChanged(this);
        environment.flush("ViewName");
    }

    public QValueList getEnvironmentVariable(String variable) {
        // Interning lets == match the string literals below, which the language interns.
        variable = variable.intern();
        if (variable == "ViewName") {
            return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createStringValue(getFullName()));
        }
        if (variable == "ViewComments") {
            try {
                // Exposes the whole plain text of the comments, from offset 0 to its length, as
                // one string value.
                return QValueListFactory.cInstance.createSingletonValueList(QInternalValueFactory.cInstance.createStringValue(comments.getText(0, comments.getLength())));
            } catch (BadLocationException ble) {
                throw new RuntimeException(ble);
            }
        }
        // Any other variable gives null.
        return null;
    }

    public QEnvironment getEnvironment() {
        return environment;
    }

    /**
     * sets the UUID of this view
     * @param uuid new uuid
     */
    public void forceUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * replaces the uuid if it is already in use and records it as used
     */
    public void ensureUniqueUUID(Set<String> uniqueIds) {
        // For example, if the set holds "a" and this UUID is "a", a new random UUID replaces it
        // and a warning is logged. In either case the UUID ends up in the set, so later views are
        // checked against it.
        if (uniqueIds.contains(uuid)) {
            uuid = UUID.randomUUID().toString();
            Logger.getLogger("com.sytalin.core.iapi.view.AbstractModelDocumentView").log(Level.cWarning, "Fixing Duplicate UUID");
        }
        uniqueIds.add(uuid);
    }

    public boolean isHidden() {
        QModelDocument doc = getModelDocument();
        // A detached view reports only its own flag.
        if (doc == null)
            return hidden;
        QModelDocumentNode node = getModelDocument().findDocumentViewNode(this);
        // Once attached, the view is hidden if its own flag is set or if the parent of its
        // document node is hidden.
        return hidden || (node != null && node.getParent().isHidden());
    }

    public void setHidden(final boolean hidden) {
        // When the value is unchanged, nothing is posted and no listener is called.
        if (this.hidden != hidden) {
            new BooleanValueChange(this.hidden, hidden) {
                @Override
                protected void set(boolean value) {
                    AbstractDocumentView.this.hidden = value;
                }
            }.post();
			for (QDocumentView.Listener listener : getListenerArray(QDocumentView.Listener.class))
    			listener.hiddenStatusChanged(this);
        }
    }

    public boolean canExport(int exportType) {
        return false;
    }

/******
 * support for XML I/O
 ******/

    // these are serialized:
	private static final XMLTag sCommentsTag = new XMLDocumentTag("comments");
	private static final XMLTag sNameTag = new XMLStringTag("name");
	private static final XMLTag sPropertyStoreTag = XAnonymousPropertyStore.cFactory.createTag("property-store");
	private static final XMLTag sHiddenTag = new XMLBooleanTag("hidden", false);
    private static final XMLTag sUUIDTag = new XMLStringTag("uuid", false);

    public List<XMLTag> getXMLTags() {
        // Tags are written in this order: name, uuid, comments, property-store, hidden.
        List<XMLTag> tags = CollectionUtilities.createArrayList();
        tags.add(sNameTag);
        tags.add(sUUIDTag);
        tags.add(sCommentsTag);
        tags.add(sPropertyStoreTag);
        tags.add(sHiddenTag);
        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sNameTag)
            return viewName;
        else if (tag == sUUIDTag) {
            // While CopyContext reports a copy in progress, null is given instead of the UUID, so
            // copied data does not carry this view's UUID.
            if (!CopyContext.isInCopy())
                return uuid;
            else
                return null;
        }
        else if (tag == sCommentsTag)
            return comments;
        else if (tag == sPropertyStoreTag)
            return propertyStore;
        else if (tag == sHiddenTag)
            return hidden;
        else
            throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sNameTag)
            viewName = (String)value;
        else if (tag == sUUIDTag)
            uuid = (String)value;
        else if (tag == sCommentsTag)
            comments = (StyledDocument)value;
        else if (tag == sPropertyStoreTag) {
            XAnonymousPropertyStore props = (XAnonymousPropertyStore) value;
            // If the store already holds entries, for example from old bounds or visible tags
            // handled in resolveNameForTag, the read properties are copied into this view.
            // Replacing the store would drop those earlier entries.
            if (propertyStore != null && propertyStore.size() > 0) {
                props.copyAllPropertiesTo(this);
            } else {
                propertyStore = props;
            }
        }
        else if (tag == sHiddenTag)
            hidden = (Boolean)value;
        else
            throw new InvalidTagException(this, tag);
    }

    public XAnonymousPropertyStore getPropertyStore() {
        // Created on first use, so reading a property on a fresh view allocates an empty store.
        if (propertyStore == null) {
            propertyStore = XAnonymousPropertyStore.cFactory.create();
        }
        return propertyStore;
    }

    public <V> V get(XAnonymousProperty<V> property) {
        return getPropertyStore().get(property);
    }

    // override as needed
    public QDocumentView prepareToPaste(XMLContext context, boolean local) {
        return null;
    }

    public boolean canCopyToForeignModel(XMLContext copyContext) {
        return true;
    }

    public <V> void set(XAnonymousProperty<V> property, V value) {
        // The old value is read first so listeners receive both the old and the new value.
        V oldValue = get(property);
        getPropertyStore().set(property, value);
        for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class))
            listener.propertyDidChange(this, property, oldValue, value);
    }

	/*************************************************************
	 	DEPRECATION SUPPORT
	**************************************************************/

	private static final XMLTag sPropertiesTag = (new DeprecatedPropertyStoreTag("properties")).deprecate();
    private static final XMLTag sFormatTag = XMLObjectTag.createObjectTag("label-format", QLabelFormat.cFactory).deprecate();
    private static final XMLTag sAllowDeleteTag=(new XMLBooleanTag("allow-delete", false)).deprecate();
    private static final XMLTag sLockNameTag=(new XMLBooleanTag("lock-name", false)).deprecate();
    public static final XMLTag sBoundsTag=(new XMLRectangleTag("bounds"));
    public static final XMLTag sVisibleTag=(new XMLBooleanTag("visible"));

    public XMLTag findDeprecatedTag(String tagName) {
        // The version comes from the XML context being read. label-format is recognized only below
        // 2100, and the other old tags only below 3000. For example, at 2500 "label-format" yields
        // null while "bounds" yields sBoundsTag.
        final int version = XMLContext.getCurrentContext().getTagVersion();
        if (version<2100 && sFormatTag.getName().equals(tagName)) {
            return sFormatTag;
        }
        if (version<3000) {
            if (sPropertiesTag.getName().equals(tagName)) {
                return sPropertiesTag;
            } else if (sAllowDeleteTag.getName().equals(tagName)) {
                return sAllowDeleteTag;
            } else if (sLockNameTag.getName().equals(tagName)) {
                return sLockNameTag;
            } if (sBoundsTag.getName().equals(tagName)) {
                return sBoundsTag;
            } if (sVisibleTag.getName().equals(tagName)) {
                return sVisibleTag;
            }
        }
        return null;
    }

    public String resolveNameForTag(XMLTag deprecatedTag,Object value) {
        // The old label format is pushed onto the XML context under this view's toString() key,
        // and null is returned for it.
        if (deprecatedTag==sFormatTag) {
            XMLContext.getCurrentContext().push(this.toString(),value);
            return null;
        } else if (deprecatedTag==sPropertiesTag) {
            // Old "properties" data is read as the current property-store tag.
            return sPropertyStoreTag.getName();
        } else if (deprecatedTag==sBoundsTag) {
            final Rectangle rect = (Rectangle) value;
            // Old bounds and visible values become anonymous properties, set through set(), so
            // property listeners are told.
            this.set(XAnonymousProperty.cFactory.get("bounds", Rectangle.class, false, false), rect);
        } else if (deprecatedTag==sVisibleTag) {
            final Boolean flag = (Boolean) value;
            this.set(XAnonymousProperty.cFactory.get("visible", Boolean.class, false, false), flag);
        } else if (deprecatedTag==sAllowDeleteTag) {
            final Boolean flag = (Boolean) value;
            // An old allow-delete value of true grants view deletion on the model found in the XML
            // context. A lock-name value of true revokes the view-name grant instead.
            if (flag) {
                final QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
                LockSettingXMLContext.addGrant(model, SytalinCoreGrants.cViewDeletions, this);
            }
        } else if (deprecatedTag==sLockNameTag) {
            final Boolean flag = (Boolean) value;
            if (flag) {
                final QModel model = (QModel) XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
                LockSettingXMLContext.revokeGrant(model, SytalinCoreGrants.cViewNames, this);
            }
        }
        return null;
    }

    public void willReadXML() {
    }

    public void didReadXML() {
        if (getName()==null) {
            setName(viewName);
        }
        //  views used getFullName() for UUID pre 3.0 so reset this
        if (XMLContext.getCurrentContext().getTagVersion() < 3000)
            uuid = getFullName();
    }

    /****** clone support ******/
	public AbstractDocumentView clone() {
        // begin and end bracket the whole clone in try/finally, so end runs even if cloning
        // throws.
        XCloneContext.cInstance.begin();
        try {
            AbstractDocumentView clone = (AbstractDocumentView) XCloneContext.cInstance.clone(this, super.clone());
            // The copy starts detached, with an environment under the same parent, a fresh UUID
            // and its own copy of the comments, so it shares no mutable state with this view. The
            // property store is cloned only when one exists.
            clone.document = null;
            clone.environment = (Environment)QEnvironment.cFactory.create(clone, environment.getParent());
            clone.uuid = UUID.randomUUID().toString();
            clone.comments = (StyledDocument) DocumentCloner.clone(getComments(), getComments().getClass());
            if (this.propertyStore != null) {
                clone.propertyStore = (XAnonymousPropertyStore) XCloneContext.cInstance.clone(propertyStore);
            }
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
	}

    public QDocumentView createCopy() {
        final AbstractDocumentView clone = this.clone();
        // The clone is added through this view's model document, so this view must be attached.
        this.getModelDocument().addDocumentView(this,clone);
        return clone;
    }

    /**
     * override to create a new view
     * @return the new view, or null
     */
    public QInternalDocumentView createNewView() {
        return null;
    }

    public List<IFormatable> getFormatableChildren() {
        return Collections.emptyList();
    }

    public <T extends ILifecycleObject & IXMLable & IHasName.Single> boolean implies(T grantObject) {
        return false;
    }

    public void ensureGrants() {
        // Needs an attached view. It ensures the view-name, view-deletion and format grants on the
        // document's model for this view.
        final QModel model = getModelDocument().getModel();
        CurrentSession.ensureGranted(SytalinCoreGrants.cViewNames, model, this);
        CurrentSession.ensureGranted(SytalinCoreGrants.cViewDeletions, model, this);
        CurrentSession.ensureGranted(SytalinCoreGrants.cFormat, model, this);
    }

}
