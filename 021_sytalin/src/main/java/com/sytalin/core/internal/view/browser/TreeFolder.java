/*
 * Represents a folder node in a document tree: it holds a name, a styled comments document, open
 * and hidden flags, a UUID and two print formats that are created when first asked for. Edits to
 * comments, name, hidden flag and print formats are wrapped in posted ValueChange or
 * BooleanValueChange objects, and most of these setters then notify listeners. Saving and loading
 * work through XML tags: getXMLTags lists them, and getXMLTagValue and setXMLTagValue map each tag
 * to a field. didReadXML finishes a load by taking a shared format and a per-node lock marker from
 * the current XMLContext; when the marker is set, it revokes grants across the subtree. The
 * warning level is the highest level among the children, and added and removed are passed down to
 * the children.
 */
package com.sytalin.core.internal.view.browser;

import com.sytalin.core.api.SytalinCoreGrants;
import com.sytalin.core.api.browser.IHasComments;
import com.sytalin.core.api.browser.QFolderNode;
import com.sytalin.core.api.browser.QModelDocumentNode;
import com.sytalin.core.iapi.general.IHasWarningLevel;
import com.sytalin.core.iapi.print.IPageFormatSource;
import com.sytalin.core.iapi.print.PrintComponentChoice;
import com.sytalin.core.iapi.print.QNotesPageFormat;
import com.sytalin.core.iapi.print.QPageFormat;
import com.sytalin.core.iapi.print.QSharedPageFormat;
import com.sytalin.core.iapi.print.SytalinSharedPageFormat;
import com.sytalin.core.iapi.view.browser.TreeNode;
import com.sytalin.engine.api.QModel;
import com.dornelix.general.core.api.IFormatable;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.document.SubxStyledDocument;
import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.DocumentCloner;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.XCloneContext;
import com.dornelix.general.core.iapi.change.BooleanValueChange;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.preferences.FontPreferences;
import com.dornelix.general.core.iapi.preferences.SubxPreferences;
import com.dornelix.general.core.iapi.role.LockSettingXMLContext;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLIntegerTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;
import com.dornelix.general.core.iapi.xml.text.XMLDocumentTag;

import java.awt.Font;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TreeFolder
        extends TreeNode
        implements QFolderNode, IPageFormatSource, IHasWarningLevel,
                   IXMLReadNotify {
    /**
     * Counter shared by every folder in the process and used only by the no-argument constructor.
     */
    private static int folderIndex = 1;
    private StyledDocument comments;
    private String name;
    private boolean open = true;
    private boolean hidden = false;
    /**
     * Each new folder gets a random UUID, which is replaced when an XML read supplies the uuid
     * tag.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * Both formats may stay null until the getNotesPageFormat or getSharedPageFormat getters
     * create them, or until XML loading sets them.
     */
    protected QSharedPageFormat sharedFormat;
    protected QNotesPageFormat printGroupFormat;

    public TreeFolder() {
        // The post-increment names the first default folder Folder1 and the next Folder2; this
        // name is not checked with isLegalName.
        this("Folder" + folderIndex++);
    }

    public TreeFolder(String name) {
        // The comments document starts empty, so the paragraph attributes built below apply to its
        // single paragraph at offset 0, and the final true replaces any attributes it already had.
        comments = new SubxStyledDocument();
        // Initialize comments with font based on FontPreferences
        SimpleAttributeSet commentsAttrs = new SimpleAttributeSet();
        // default alignment for comments is set to LEFT
        StyleConstants.setAlignment(commentsAttrs, StyleConstants.ALIGN_LEFT);
        Font defaultFont = FontPreferences.getDefaultFont();
        StyleConstants.setFontFamily(commentsAttrs, defaultFont.getFamily());
        StyleConstants.setFontSize(commentsAttrs, defaultFont.getSize());
        // Bold and italic are read from the font style bit mask, so a style of BOLD|ITALIC sets
        // both flags and PLAIN sets neither.
        StyleConstants.setBold(commentsAttrs,
                               (defaultFont.getStyle() & Font.BOLD) != 0);
        StyleConstants.setItalic(commentsAttrs,
                                 (defaultFont.getStyle() & Font.ITALIC) != 0);
        StyleConstants.setForeground(commentsAttrs,
                                     FontPreferences.getDefaultFontColor());
        StyleConstants.setStrikeThrough(commentsAttrs, false);
        StyleConstants.setUnderline(commentsAttrs, false);
        comments.setParagraphAttributes(0, comments.getLength(), commentsAttrs,
                                        true);
        this.name = name;
    }

    @Override
    public StyledDocument getComments() {
        return comments;
    }

    @Override
    public boolean canEditComments() {
        // Uses the same change permission that setComments asserts, so a UI can check it before
        // trying an edit.
        return cCanChangeNode.checkPermission(this, null);
    }

    @Override
    public void setComments(StyledDocument newComments) {
        // The permission is checked before any change is posted, so a denied call never reaches
        // the assignment below.
        cCanChangeNode.assertPermission(this, null);
        // The field is assigned only inside the set override, so the swap goes through the posted
        // change and not through a direct write.
        new ValueChange<StyledDocument>(comments, newComments) {
            @Override
            protected void set(StyledDocument value) {
                comments = value;
            }
        }.post();
        notifyChanged(this);

        // Comment listeners are told after the general change notice, and they receive this folder
        // as the sender.
        for (IHasComments.Listener listener :
             getListenerArray(IHasComments.Listener.class)) {
            listener.commentsChanged(this);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the name which includes a path to a single node,
     *        or null if the node does not have a single full name
     */
    @Override
    public String getFullName() {
        // A folder's full name is just its own name, with no path prefix.
        return name;
    }

    @Override
    public boolean canSetName(String name) {
        // Uniqueness is checked first, and the permission check runs only when the name is legal.
        boolean flag = isLegalName(name);
        if (flag) {
            flag =
                    QModelDocumentNode.cCanChangeNode.checkPermission(this, null);
        }
        return flag;
    }

    @Override
    public void setName(final String newName) {
        // An illegal name fails before the permission is asserted, and the error message is
        // formatted with the rejected name.
        if (!isLegalName(newName)) {
            throw new OperationInvalidException(Printf.format(Messages.getString("DocumentFolder0"),
                                                              new Object[] { newName }));
        }
        cCanChangeNode.assertPermission(this, null);
        // The old name is captured before the change is posted so that property listeners receive
        // both the old and the new value.
        String oldName = getName();

        new ValueChange<String>(oldName, newName) {
            @Override
            public void set(String value) {
                name = value;
            }
        }.post();
        notifyChanged(this);

        // always notify on name changes
        for (IPropertyObject.Mutable.Listener listener :
             getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            listener.propertyDidChange(this, IHasName.name, oldName, newName);
        }
    }

    /**
     * The name must not be null. A name is illegal only when another node in the same tree, either
     * the root or a descendant, already has it. For example, if the root is named "A", calling
     * isLegalName("A") on a child folder finds the root, which is not this folder, and returns
     * false. Renaming a folder to its current name returns true.
     */
    public boolean isLegalName(String name) {
        QModelDocumentNode node = null;
        QModelDocumentNode root = getRoot();
        if (name.equals(root.getFullName())) {
            node = root;
        } else {
            node = root.getDescendantNamed(name);
        }

        if (node != null && node != this) {
            return false;
        }
        return true;
    }

    @Override
    protected QModelDocumentNode getRoot() {
        // A detached folder treats itself as the root, so name checks only cover itself and its
        // descendants.
        QModelDocumentNode root = super.getRoot();
        if (root == null) {
            root = this;
        }
        return root;
    }

    @Override
    public boolean allowsChildren() {
        return true;
    }

    @Override
    public String toString() {
        return getFullName();
    }

    /**
     * Each tag is a single static instance, and the getter and setter below match tags by identity
     * (==), not by equals.
     */
    private static final XMLTag sNameTag = new XMLStringTag("name", true);
    private static final XMLTag sCommentsTag =
        new XMLDocumentTag("comments");
    private static final XMLTag sOpenTag = new XMLBooleanTag("open", true);
    private static final XMLTag sHiddenTag =
        new XMLBooleanTag("hidden", false);

    private static final XMLTag sPrintGroupPageFormatTag =
        XMLObjectTag.createObjectTag("print-group-page-format",
                                     QNotesPageFormat.cFactory);

    private static final XMLTag sPrintGroupSharedFormatTag =
        XMLObjectTag.createObjectTag("print-group-shared-format",
                                     QSharedPageFormat.cFactory);
    private static final XMLTag sUUIDTag =
        new XMLStringTag("uuid", false);

    /**
     * The deprecated lock-state tag is only acted on during reading; writing passes it to the
     * superclass.
     */
    private static final XMLTag sLockStateTag =
        new XMLIntegerTag("lock-state").deprecate();


    @Override
    public List<XMLTag> getXMLTags() {
        // The superclass tags come first, and this folder's own tags are appended after them.
        List<XMLTag> list = super.getXMLTags();
        list.add(sNameTag);
        list.add(sCommentsTag);
        list.add(sOpenTag);
        list.add(sHiddenTag);

        list.add(sPrintGroupPageFormatTag);
        list.add(sPrintGroupSharedFormatTag);
        // This tag is required during load for backwards compatibility
        list.add(sLockStateTag);
        list.add(sUUIDTag);
        return list;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sNameTag) {
            return name;
        } else if (tag == sCommentsTag) {
            return comments;
        } else if (tag == sOpenTag) {
            return open;
        } else if (tag == sHiddenTag) {
            return hidden;
        } else if (tag == sPrintGroupPageFormatTag) {
            return printGroupFormat;
        } else if (tag == sPrintGroupSharedFormatTag) {
            return sharedFormat;
        } else if (tag == sUUIDTag) {
            return uuid;
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sNameTag) {
            name = (String)value;
        } else if (tag == sCommentsTag) {
            comments = (StyledDocument)value;
        } else if (tag == sOpenTag) {
            // The Boolean values are unboxed here, so the open and hidden tags must supply
            // non-null values.
            open = (Boolean)value;
        } else if (tag == sHiddenTag) {
            hidden = (Boolean)value;
        } else if (tag == sPrintGroupPageFormatTag) {
            printGroupFormat = (QNotesPageFormat)value;
        } else if (tag == sPrintGroupSharedFormatTag) {
            sharedFormat = (QSharedPageFormat)value;
        } else if (tag == sLockStateTag) {
            // This is here for backwards compatibility: a positive lock state
            // marks this node so its contents get locked after reading.
            Integer state = (Integer)value;
            // The marker key is the "lockState" prefix plus this object's identity hash, for
            // example "lockState12345", so each folder being read has its own entry. didReadXML
            // pops the same key.
            if (state != null && state.intValue() > 0) {
                XMLContext.getCurrentContext().push(lockState +
                                                    System.identityHashCode(this),
                                                    Boolean.TRUE);
            }
        } else if (tag == sUUIDTag) {
            uuid = (String)value;
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    // Revokes the lock-related grants for the given node and all its descendants
    private void revokeSubtree(QModelDocumentNode node) {
        // The model is looked up in the current XMLContext, so this only works while a read is in
        // progress; it is called only from didReadXML.
        QModel model = (QModel)XMLContext.getCurrentContext().peek("com.sytalin.engine.internal.Model");
        // The open-components grant is revoked for each node visited, and the add/remove-folders
        // grant is revoked without a target on every visit.
        LockSettingXMLContext.revokeGrant(model,
                                          SytalinCoreGrants.cOpenComponents,
                                          node);
        LockSettingXMLContext.revokeGrant(model,
                                          SytalinCoreGrants.cAddRemoveFolders);
        // Only TreeFolder children are searched further; other nodes get the revoke calls but are
        // not descended into.
        if (node instanceof TreeFolder) {
            for (QModelDocumentNode child : ((TreeFolder)node).getChildren()) {
                revokeSubtree(child);
            }
        }

    }

    @Override
    public void setOpen(boolean b) {
        // Opening requires permission but closing does not, and listeners are notified only when
        // the state actually flips.
        if (b) {
            cCanOpenNode.assertPermission(this, null);
        }
        if (b != open) {
            open = b;
            notifyExpandedChanged(this, open);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void added() {
        // The folder is registered before its children; removed does the reverse and tears the
        // children down before the folder itself.
        super.added();
        for (QModelDocumentNode child : children) {
            ((TreeNode)child).added();
        }
    }

    @Override
    public void removed() {
        for (QModelDocumentNode child : children) {
            ((TreeNode)child).removed();
        }
        super.removed();
    }


    @Override
    public WarningLevel getWarningLevel() {
        // An empty folder, or one whose children have no warning level, reports None. Children
        // that don't adapt to IHasWarningLevel are skipped, and the loop stops as soon as Error is
        // reached.
        WarningLevel warning = WarningLevel.None;
        for (QModelDocumentNode child : children) {
            IHasWarningLevel hasLevel =
                child.getInterface(IHasWarningLevel.class);
            if (hasLevel == null) {
                continue;
            }
            warning = WarningLevel.max(warning, hasLevel.getWarningLevel());
            if (warning == WarningLevel.Error) {
                break;
            }
        }
        return warning;
    }

    @Override
    public TreeFolder clone() {
        // Every clone runs between begin and end, and the finally block ends the context even if
        // cloning throws.
        XCloneContext.cInstance.begin();
        try {
            TreeFolder clone = (TreeFolder)XCloneContext.cInstance.clone(this,
                                                                         (TreeFolder)super.clone());
            // the comments document is cloned separately
            clone.comments = (StyledDocument)DocumentCloner.clone(getComments(),
                                                                  getComments().getClass());
            // Each print format is deep-cloned when present so the copy does not share it with the
            // original; a null format stays null.
            if (printGroupFormat != null) {
                clone.printGroupFormat = printGroupFormat.clone();
            }
            if (sharedFormat != null) {
                clone.sharedFormat = sharedFormat.clone();
            }
            return clone;
        } finally {
            XCloneContext.cInstance.end();
        }
    }

    @Override
    public boolean isHidden() {
        // A root (no parent) is never hidden. Any other folder is hidden by its own flag, by a
        // hidden parent, or when the open permission is denied.
        if (parent != null &&
            (hidden || isParentHidden() ||
             (!cCanOpenNode.checkPermission(this, null)))) {
            return true;
        }
        return false;
    }

    @Override
    public void setHidden(boolean hide) {
        // A change is posted only on an actual flip, and the expanded notice passes the negation
        // of the hidden field as read after posting.
        if (hidden != hide) {
            new BooleanValueChange (hidden, hide) {
                protected void set(boolean value) {
                    hidden = value;
                }
            }.post();
            notifyExpandedChanged(this, !hidden);
        }
    }

    @Override
    public <T extends ILifecycleObject & IXMLable & IHasName.Single>
    boolean implies(T other) {
        // A folder implies another object when that object is the folder itself or when one of its
        // ancestor folders implies it. For example, in Root > A > B, B.implies(A) is true but
        // A.implies(B) is false.
        if (other == null) {
            return false;
        }
        if (this.equals(other)) {
            return true;
        }
    
        // defer to our parent if we have one
        if (parent != null &&
            ((QFolderNode)parent).implies(other)) {
            return true;
        }

        return false;
    }
    
    @Override
    public List<IFormatable> getFormatableChildren() {
        // Returns a new empty list on every call.
        return CollectionUtilities.<IFormatable>createArrayList();
    }

    @Override
    public QNotesPageFormat getNotesPageFormat() {
        // Created on first request, so getPrintComponentChoices and setPrintComponentChoices never
        // see a null notes format.
        if (printGroupFormat == null) {
            printGroupFormat = QNotesPageFormat.cFactory.create();
        }
        return printGroupFormat;
    }

    @Override
    public void setNotesPageFormat(QNotesPageFormat newFormat) {
        new ValueChange<QNotesPageFormat>(printGroupFormat, newFormat) {
                    @Override
                    protected void set(QNotesPageFormat value) {
                        printGroupFormat = value;
                    }
                }.post();
    }

    /**
     * Returns the raw field, which may still be null; getPageFormat inherits this, unlike
     * getNotesPageFormat.
     */
    public QNotesPageFormat getPrintGroupPageFormat() {
        return printGroupFormat;
    }

    @Override
    public QPageFormat getPageFormat() {
        return getPrintGroupPageFormat();
    }

    @Override
    public PrintComponentChoice[] getPrintComponentChoices() {
        // Offers exactly one choice, for notes, and it is pre-selected from the notes format's
        // print-component flag.
        PrintComponentChoice choice =
            new PrintComponentChoice(Messages.getString("TreeFolder_NotesPrintChoice"),
                                   getNotesPageFormat().isPrintComponent());
        return new PrintComponentChoice[] { choice };
    }

    @Override
    public void setPrintComponentChoices(PrintComponentChoice[] choices) {
        // Any array whose length is not exactly one, or a null array, is ignored.
        if (choices == null || choices.length != 1) {
            return;
        }
        getNotesPageFormat().setPrintComponent(choices[0].isSelected());
    }

    @Override
    public QSharedPageFormat getSharedPageFormat() {
        // The lazily built default takes its settings from the user preferences.
        if (sharedFormat == null) {
            sharedFormat =
                    new SytalinSharedPageFormat(SubxPreferences.instance().getUserPreferences());
        }
        return sharedFormat;
    }

    @Override
    public void setSharedPageFormat(QSharedPageFormat newFormat) {
        new ValueChange<QSharedPageFormat>(sharedFormat, newFormat) {
                       @Override
                       protected void set(QSharedPageFormat value) {
                           sharedFormat = value;
                       }
                   }.post();
    }

    public void willReadXML() {
    }

    public void didReadXML() {
        // A shared format pushed under "SharedFormat" during the read overrides any value set from
        // the print-group-shared-format tag.
        QSharedPageFormat qspf =
            (QSharedPageFormat)XMLContext.getCurrentContext().pop("SharedFormat");
        if (qspf != null) {
            sharedFormat = qspf;
        }

        Boolean value =
            (Boolean)XMLContext.getCurrentContext().pop(lockState +
                                                        System.identityHashCode(this));
        // Only a true marker triggers the revoke; a missing key leaves grants untouched.
        if (Boolean.TRUE.equals(value)) {
            // Set up the lockState
            revokeSubtree(this);
        }

    }

    @Override
    protected boolean isTransient() {
        return false;
    }
    
    public String getUUID() {
        return uuid;
    }

    // Key string for indicating the lockState of a node during load
    private static final String lockState = "lockState";

}
