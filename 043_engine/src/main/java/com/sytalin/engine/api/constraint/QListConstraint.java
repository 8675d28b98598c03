package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.internal.constraint.ListConstraint;
import com.dornelix.general.core.iapi.factory.GenericFactory;

import java.util.Collection;
import java.util.List;

public interface QListConstraint extends QInputCellConstraint {

	public static final Factory cFactory = new Factory();

	/**
	 * cListName is localized, while cListType is the fixed key "List".
	 */
	public static final String cListName = Messages.getString("ListConstraint2");
	public static final String cListType = "List";

	public Collection<QValue> getUnsortedListValues();

	public Collection<QValue> getListValues();

	/**
	 * The allowed values at the cell; the same for every cell of a plain list.
	 */
	public default Collection<QValue> getListValues(QCell cell) {
		return getListValues();
	}

	public boolean isSorted();

	public void setSorted(boolean sorted);

	public boolean isConvertToNumbers();

	public void setConvertToNumbers(boolean convertToNumbers);

	/**
	 * The constructor is private, so cFactory is the only instance.
	 */
	/**
	 * Collects the settings of one new constraint.
	 */
	public interface Builder {

		Builder sorted(boolean sorted);

		Builder convertToNumbers(boolean convertToNumbers);

		QListConstraint result();
	}

	static class Factory extends GenericFactory<QListConstraint> {

		private Factory() {
			super(ListConstraint.class);
		}

		@Override
		public QListConstraint create() {
			return super.create();
		}

		public QListConstraint create(Collection<QValue> values) {
			return new ListConstraint(values);
		}

		/**
		 * The strings are first turned into QValues by ListConstraint.convertToList, with the same
		 * null and true arguments on every call, and the constraint is then built from that list.
		 */
		/**
		 * A builder of a constraint on the values, whose settings are given before it exists.
		 */
		public Builder getBuilder(Collection<QValue> values) {
			return new ListConstraint.BuilderImpl(values);
		}

		public QListConstraint createFromStringList(Collection<String> stringList) {
			List<QValue> list = ListConstraint.convertToList(stringList, null, true);
			return new ListConstraint(list);
		}

	}

}
