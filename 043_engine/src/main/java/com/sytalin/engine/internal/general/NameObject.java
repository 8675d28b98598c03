/*
 * Holds an object's name and keeps it distinct, after trimming and ignoring case, from every
 * sibling reached through each parent's children. setName throws on an illegal name, while
 * forceName appends " 1", " 2" and so on until the name is legal. Both pass through _setName,
 * which posts the change as a ValueChange between the nameWillChange and nameDidChange hooks, and
 * both add an audit record while recording is on. File and XML loading also set the name without
 * the legality check.
 */
package com.sytalin.engine.internal.general;

import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNamed;
import com.dornelix.general.core.api.OperationInvalidException;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.notification.AbstractNotifier;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.xml.IXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.audit.AuditRecordBus;
import com.dornelix.general.core.iapi.audit.SimpleAuditRecordChange;
import com.dornelix.general.core.iapi.change.Transactional;
import com.dornelix.general.core.iapi.file.FileDictionary;
import com.dornelix.general.core.iapi.file.Persistable;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class NameObject
    extends AbstractNotifier
    implements QInternalNamed, IHasName.Single, Persistable,
    IXMLable, Transactional
{
    public String getName() {
        return this.name;
    }

    public String getQuotedName() {
        return NameQuoter.quotedName(this.name);
    }

    protected abstract String getType();

    /**
     * Always true; whether a particular name is allowed is decided by the one-argument overload.
     */
    public boolean canSetName() {
        return true;
    }

    public boolean canSetName(String proposedName) {
        return isLegalName(proposedName);
    }

    protected void assertCanSetName(String proposedName) {
        if (!isLegalName(proposedName)) {
            throw new OperationInvalidException(Printf.format(Messages.getString("NameObject0"), //$NON-NLS-1$
                new Object[] {proposedName, getType()}));
        }
    }

    /**
     * Trims first; a name equal to the current one returns without notifying. A null name skips
     * trimming, fails isLegalName and throws.
     */
    public void setName(String name) {
        String old = getName();
        if (name != null) {
            name = name.trim();
        }
        if (old.equals(name)) {
            return;
        }
        // Checked before _setName, so an illegal name is never stored.
        assertCanSetName(name);
        _setName(name);
        // Posts the forward and reverse descriptions, with the old and new names swapped.
        if (AuditRecordBus.instance().isRecording()) //Don't bother with string format overhead if not recording
        {
            SimpleAuditRecordChange.postAuditRecordChange(Printf.format(Messages.getString("NameObject_AuditEntry"), //$NON-NLS-1$
                new Object[] {old, name}),
                Printf.format(Messages.getString("NameObject_AuditEntry"), new Object[] {name, //$NON-NLS-1$
                    old}));
        }
    }

    public void forceName(String desiredName) {
        forceName(desiredName, true);
    }

    /**
     * With undoable false, only the audit record is skipped; _setName still posts its ValueChange.
     */
    public void forceName(String desiredName, boolean undoable) {
        String old = getName();
        String name = getForceName(desiredName);
        if (getName().equals(name)) {
            return; //don't bother doing stuff
        }
        _setName(name);
        if (undoable && AuditRecordBus.instance().isRecording()) //Don't bother with string format overhead if not recording
        {
            SimpleAuditRecordChange.postAuditRecordChange(Printf.format(Messages.getString("NameObject_AuditEntry"), //$NON-NLS-1$
                new Object[] {old, name}),
                Printf.format(Messages.getString("NameObject_AuditEntry"), new Object[] {name, //$NON-NLS-1$
                    old}));
        }
    }

    /**
     * Suffixes are added to the trimmed desired name, not to the previous try: if "Plan" and "Plan
     * 1" are taken, "Plan 2" is returned. Through string concatenation, a null desired name gives
     * "null 1" and onward.
     */
    public String getForceName(String desiredName) {
        if (desiredName != null) {
            desiredName = desiredName.trim();
        }
        String name = desiredName;
        int ct = 1;
        while (!isLegalName(name)) {
            name = desiredName + " " + ct++; //$NON-NLS-1$
        }
        return name;
    }

    /**
     * Uses the same suffix scheme against this object's own children, leaving out the given child
     * so that its current name does not count as a clash.
     */
    public String legalizeNameForChild(QInternalNamed child, String desiredName) {
        if (desiredName != null) { //guard
            desiredName = desiredName.trim();
        } //guard
        String name = desiredName;
        int ct = 1;
        while (!isLegalNameForChild(child, name)) {
            name = desiredName + " " + ct++; //$NON-NLS-1$
        }
        return name;
    }

    /**
     * Null or empty is illegal, and with no parents iterator any other name is legal. Otherwise
     * every parent must accept the name, and this object is passed as requestor so its own name is
     * no clash.
     */
    public boolean isLegalName(String suggestedName) {
        if ((suggestedName == null) || (suggestedName.length() == 0)) {
            return false;
        }
        Iterator<? extends NameObject> parents = getNameParents();
        if (parents == null) {
            return true;
        }
        suggestedName = suggestedName.trim();
        while (parents.hasNext()) {
            if (!parents.next().isLegalNameForChild(this, suggestedName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null requestor excludes no child.
     */
    public boolean isLegalNameForChild(String suggestedName) {
        return isLegalNameForChild(null, suggestedName);
    }

    protected boolean isLegalNameForChild(QInternalNamed requestor, String suggestedName) {
        Iterator<? extends NameObject> children = getNameChildren();
        if (suggestedName != null) { //guard
            suggestedName = suggestedName.trim();
        } //guard

        QInternalNamed child;
        while (children.hasNext()) {
            child = children.next();
            // Identity comparison skips the requestor itself; names match ignoring case, so "Plan"
            // clashes with "plan".
            if ((requestor != child) && suggestedName.equalsIgnoreCase(
                child.getName())) {
                return false;
            }
        }
        return true;
    }

    /*
     * Gets parents for suggestedName checking
     * 
     */
    protected abstract Iterator<? extends NameObject> getNameParents();

    /*
     * Gets children for suggestedName checking
     * 
     */
    protected abstract Iterator<? extends NameObject> getNameChildren();

    protected abstract QInternalModel getModel();

    protected void nameWillChange() {}

    /**
     * Listeners receive this object, the name property, the old name and the current field value.
     */
    protected void nameDidChange(String oldName) {

        for (IPropertyObject.Mutable.Listener listener : this.getListenerArray(IPropertyObject.Mutable.Listener.class)) {
            listener.propertyDidChange(this, IHasName.name, oldName, this.name);
        }
    }

    /**
     * Applies a name without any legality check; setName calls it after its own check, and
     * forceName and XML loading call it directly. The field is assigned in the ValueChange's set
     * callback, not directly, and oldName is captured first so that nameDidChange reports the
     * earlier value.
     */
    protected void _setName(final String newName) {
        nameWillChange();
        String changeName = newName;
        if (newName != null) { //guard
            changeName = newName.trim();
        } //guard
        final String oldName = this.name;
        new ValueChange<String>(this.name, changeName) {
            protected void set(String activeName) {
                NameObject.this.name = activeName;
            }
        }.post();
        nameDidChange(oldName);
    }

    /**
     * Assigns the field directly, with no trimming, hooks, listeners, ValueChange or legality
     * check.
     */
    public void readFromFileDictionary(FileDictionary dict) {
        this.name = dict.getString("name"); //$NON-NLS-1$
    }

    public void writeToFileDictionary(FileDictionary dict) {
        dict.put("name", this.name); //$NON-NLS-1$
    }

    /*
     * Utility
     * 
     */
    protected static final XMLTag sNameTag = new XMLStringTag("name"); //$NON-NLS-1$

    protected static final XMLTag sForceNameLockTag =
        new XMLBooleanTag("locked-name", false).deprecate();

    /**
     * Builds a new list on each call, so callers may add tags without affecting later calls.
     */
    @Override
    public List<XMLTag> getXMLTags() {
        ArrayList<XMLTag> tags = new ArrayList<XMLTag>();
        tags.add(sNameTag);
        return tags;
    }

    /**
     * Tags are compared by identity; any tag other than sNameTag throws InvalidTagException.
     */
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sNameTag) {
            return getName();
        }
        throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sNameTag) {
            // Loaded values go through _setName, so legality is not checked; a non-String value
            // fails the cast.
            _setName((String)value);
        } else {
            throw new InvalidTagException(this, tag);
        }
    }

    /*
     * Fields
     * 
     */
    public String name = ""; //$NON-NLS-1$

}
