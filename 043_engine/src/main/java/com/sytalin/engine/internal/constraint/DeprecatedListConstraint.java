/*
 * Legacy list constraint that accepts input matching either a fixed collection of strings or the
 * item names of a category, which are read live through an adapter list. Strings are matched
 * exactly, numbers are matched against a set built by parsing each list entry, and empty input is
 * always accepted. After XML reading, the constraint binds to the matrix found in the XML context.
 * When the category came from a copy, it looks the category up again by its quoted
 * "matrix::category" name once the matrix belongs to a model. resolveObject converts it into a
 * category or list constraint.
 */
package com.sytalin.engine.internal.constraint;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.api.constraint.QListConstraint;
import com.sytalin.engine.iapi.NameQuoter;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.internal.matrix.Matrix;
import com.dornelix.general.core.api.xml.IXMLReadNotify;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLContext;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.clipboard.CopyContext;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.numberformat.InputParser;
import com.dornelix.general.core.iapi.numberformat.ParseException;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.IXMLableAdapter;
import com.dornelix.general.core.iapi.xml.XMLBooleanTag;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.core.iapi.xml.XMLStringArrayTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DeprecatedListConstraint implements QListConstraint, IXMLReadNotify, IXMLableAdapter<QInputCellConstraint> {

    /**
     * Used only when category is null; a null collection here then makes every input valid.
     */
    protected Collection<String> values;

    protected QCategory category;

    protected Matrix matrix;

    /**
     * Read-through view: each get and size call goes to the category, so later item changes show
     * up without copying.
     */
    class ItemNameList extends AbstractList<String> {

        QCategory category;

        ItemNameList(QCategory category) {
            this.category = category;
        }

        @Override
        public String get(int index) {
            // The index must lie within the category's current item count.
            return category.getItemAt(index).getName();
        }

        @Override
        public int size() {
            return category.getItemCount();
        }

    }

    protected boolean sorted = false;

    private transient String categoryName;

    public DeprecatedListConstraint() {
        super();
    }

    public DeprecatedListConstraint(Collection<String> values) {
        this.values = values;
    }

    protected void setMatrix(Matrix projection) {
        this.matrix = projection;
    }

    protected void notifyChanged() {
        // Requires setMatrix or didReadXML to have set the matrix first.
        matrix.constraintChanged(this);
    }

    private void setCategory(QCategory newCategory) {
        category = newCategory;
    }

    public String validate(QValue value) {
        // Numeric values take the parsed-number path; everything else is matched by its string
        // form.
        if (value.isNumber())
            return validate(value.getNumberValue());
        else
            return validate(value.getStringRepresentation());
    }

    public Iterator<String> getStringListIterator() {
        return getUnsortedStringListValues().iterator();
    }

    public Collection<String> getUnsortedStringListValues() {
        if (category != null)
            return new ItemNameList(category);
        else
            return values;
    }

    public Collection<QValue> getListValues() {
        // Sorting goes through a TreeSet, so values that compare equal collapse into one.
        if (sorted) {
            return new TreeSet<QValue>(getUnsortedListValues());
        } else
            return getUnsortedListValues();
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public String validate(String inputString) {
        // Empty input passes before either source is consulted.
        if (inputString.length() == 0)
            return null;
        if (category != null) {
            Iterator<String> iterator = getStringListIterator();
            while (iterator.hasNext()) {
                if (inputString.equals(iterator.next()))
                    return null;
            }
            return getValidationErrorMessage();
        } else {
            if (values == null)
                return null;
            if (values.contains(inputString))
                return null;
            else
                return getValidationErrorMessage();
        }
    }

    private transient Set<Double> numbers = null;

    public String validate(double number) {
        // With no category and no values, any number is accepted, as for strings.
        if (category == null && values == null)
            return null;
        // The parsed set is built on the first numeric check and reused for later ones.
        if (numbers == null)
            numbers = generateNumbers();
        if (numbers.contains(new Double(number)))
            return null;

        return getValidationErrorMessage();
    }

    private Set<Double> generateNumbers() {
        InputParser parser = InputParser.instance();
        Set<Double> list = new HashSet<Double>();
        Iterator<String> iterator = getStringListIterator();
        while (iterator.hasNext()) {
            try {
                // Entries that parse to null or throw are left out of the numeric set, so a list
                // made only of names accepts no numbers.
                InputParser.NumberFormatPair pair = parser.parse(iterator.next(), null);
                if (pair != null)
                    list.add(new Double(pair.number));
            } catch (ParseException e) {
                // cannot parse this string, not in the validation list
            }
        }
        return list;
    }

    public boolean isConvertToNumbers() {
        // Always reports true, and the setter ignores its argument.
        return true;
    }

    public void setConvertToNumbers(boolean convertToNumbers) {
        // no-op
    }

    public String getValidationErrorMessage() {
        return Messages.getString("ListConstraint0"); //$NON-NLS-1$
    }

    // XML stuff
    private static final XMLTag sCategoryTag = XMLObjectTag.createGlobalObjectTag(
            "category", QInternalCategory.cFactory); //$NON-NLS-1$

    private static final XMLTag sListTag = new XMLStringArrayTag("list"); //$NON-NLS-1$

    private static final XMLTag sSortedTag = new XMLBooleanTag("sort", false); //$NON-NLS-1$

    /**
     * Written only while copying, so that a pasted constraint can find its category again by name.
     */
    private static XMLTag sCategoryCopyTag = new XMLStringTag("category-name", false); //$NON-NLS-1$

    public List<XMLTag> getXMLTags() {
        List<XMLTag> tags = CollectionUtilities.createArrayList();
        tags.add(sCategoryTag);
        tags.add(sListTag);
        tags.add(sSortedTag);
        tags.add(sCategoryCopyTag);
        return tags;
    }

    public Object getXMLTagValue(XMLTag tag) {
        if (tag == sCategoryTag)
            return category;
        else if (tag == sListTag) {
            // The plain list is written only when no category is set, since a category supplies
            // its own values.
            if (category == null && values != null)
                return new ArrayList<String>(getUnsortedStringListValues());
            else
                return null;
        } else if (tag == sSortedTag)
            return sorted;
        else if (tag == sCategoryCopyTag) {
            if (category != null && CopyContext.isInCopy()) {
                // Uses the first matrix attached to the category; with none, no name is written.
                if (category.getMatrices().size() > 0) {
                    return NameQuoter
                            .quotedName(((QInternalMatrix) category
                                    .getMatrices().get(0)).getName())
                            + "::" //$NON-NLS-1$
                            + NameQuoter.quotedName(category.getName());
                }
            }
            return null;
        } else
            throw new InvalidTagException(this, tag);
    }

    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == sCategoryTag) {
            setCategory((QInternalCategory) value);
        } else if (tag == sListTag) {
            // getXMLTags lists the category tag before this one, so a category read earlier wins
            // and the list is skipped.
            if (value != null && category == null)
                values = new ArrayList<String>((Collection<String>) value);
        } else if (tag == sSortedTag)
            sorted = (Boolean) value;
        else if (tag == sCategoryCopyTag)
            categoryName = (String) value;
        else
            throw new InvalidTagException(this, tag);
    }

    public QCategory getCategory() {
        return category;
    }

    public void willReadXML() {
    }

    public void didReadXML() {
        // The matrix comes from the "currentMatrix" entry of the XML reading context.
        matrix = (Matrix) XMLContext.getCurrentContext().peek(
                "currentMatrix"); //$NON-NLS-1$
        if (matrix != null && category != null) {
            QInternalMatrix localTable = matrix;
            if (localTable.getModel() != null)
                rendezvousWithCategory();
            else {
                // If the matrix has no model yet, a listener waits until it is added to one. It
                // removes itself before rebinding, so it runs only once.
                QInternalMatrix.ListenerAdapter listener = new QInternalMatrix.ListenerAdapter() {
                    @Override
                    public void didAddToModel(QInternalMatrix sender, QInternalModel model) {
                        sender.removeListener(this);
                        rendezvousWithCategory();
                    }
                };
                localTable.addListener(listener);
            }
        }
    }

    public void rendezvousWithCategory() {
        // Acts only for a category outside any model that came with a copied name. The name is
        // split at "::": the first part names the matrix, and the second names the category within
        // it.
        if (category.getModel() == null && categoryName != null) {
            List<String> nameParts = StringUtilities.parse(categoryName, "::", '\''); //$NON-NLS-1$
            QInternalMatrix targetTable = matrix.getModel().getMatrixNamed(NameQuoter.dequote(nameParts.get(0)));
            QInternalCategory candidate = null;
            if (targetTable != null) {
                candidate = targetTable.getCategoryNamed(NameQuoter.dequote(nameParts.get(1)));
                if (candidate != null)
                    setCategory(candidate);
            }
            // When either lookup fails, values becomes a view of the old category's item names and
            // the category field is cleared, so later checks take the fixed-list branch.
            if (candidate == null) {
                values = getUnsortedStringListValues();
                setCategory(null);
            }
        }

        // Cleared in every case, so a later call does no lookup.
        this.categoryName = null;
    }

    public String getDescription() {
        // Uses the string form of whichever source is active: category names or fixed values.
        String description = String.valueOf(getUnsortedStringListValues());
        return getName() + ":" + description; //$NON-NLS-1$
    }

    @Override
    public String getType() {
        return "List"; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return cListName;
    }

    // standard methods for lists -- equals, hashcode and toString.
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeprecatedListConstraint) {
            DeprecatedListConstraint other = (DeprecatedListConstraint) obj;
            // Equality needs the same type, matrix and sort flag, then the same category or,
            // without one, equal value collections.
            if (getType().equals(other.getType())
                    && ObjectUtilities.equals(this.matrix, other.matrix)
                    && this.sorted == other.sorted) {
                if (category != null)
                    return category.equals(other.category);
                else
                    return ObjectUtilities.equals(values, other.values);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = getType().hashCode();
        hash |= (category != null ? category.hashCode() : (values != null ? values.hashCode() : 0));
        if (sorted)
            hash <<= 3;

        return hash;
    }

    @Override
    public String toString() {
        return Printf.format("{0} : {1}", //$NON-NLS-1$
                new Object[] { getName(), getDescription() });
    }

    public QInputCellConstraint resolveObject() {
        // A category becomes a category constraint; otherwise the values, sorted when the flag is
        // set, become a list constraint.
        if (category != null)
            return new CategoryConstraint(category);
        else
            return new ListConstraint(getListValues());
    }

    public Collection<QValue> getUnsortedListValues() {
        return ListConstraint.convertToList(getUnsortedStringListValues(), null, true);
    }

}
