/*
 * Declares how engine values are made. Number, string and error values each have overloads that
 * take only the content, then the two flags, then a property set as well; empty values have only
 * the flag forms, dates take just an XDateTime, and createValue builds from an existing QValue.
 * cInstance is the single ValueFactory instance, and the empty, true and false values are shared
 * constants taken from ValueFactory.Shared.
 */
package com.sytalin.engine.api;

import com.sytalin.engine.internal.value.ValueFactory;
import com.dornelix.general.core.api.property.IHasProperties;
import com.dornelix.general.core.api.value.XDateTime;

public interface QValueFactory {

	/**
	 * Fixed error texts kept as constants; the NON-NLS markers keep them out of translation.
	 */
	public static final String cValueError = "#VALUE!"; //$NON-NLS-1$
	public static final String cNumberError = "#NUM!"; //$NON-NLS-1$
	public static final String cNAError = "#N/A"; //$NON-NLS-1$
	public static final String cDiv0Error = "#DIV/0!"; //$NON-NLS-1$

	// This is the reference to the underlying implementation, i.e.,
	// com.sytalin.engine.internal.value.ValueFactory.
	public final static QValueFactory cInstance = ValueFactory.instance();

	/**
	 * These fields are static final, so every use refers to the same shared instances rather than
	 * new ones.
	 */
	public final static QValue cEmptyValue = ValueFactory.Shared.cEmpty;
	public final static QValue cFalseValue = ValueFactory.Shared.cFalse;
	public final static QValue cTrueValue = ValueFactory.Shared.cTrue;
	public final static QValue cZeroValue = ValueFactory.Shared.cFalse;

	// Methods for generating Values

		public QValue createEmptyValue(boolean flag1, boolean flag2);

		public QValue createEmptyValue(IHasProperties properties, boolean flag1, boolean flag2);

		public QValue createNumberValue(double doubleValue);

		public QValue createNumberValue(double doubleValue, boolean flag1, boolean flag2);

		public QValue createNumberValue(double doubleValue, IHasProperties properties, boolean flag1, boolean flag2);

		public QValue createStringValue(String stringValue);

		public QValue createStringValue(String stringValue, boolean flag1, boolean flag2);

		public QValue createStringValue(String stringValue, IHasProperties properties, boolean flag1, boolean flag2);

		public QValue createDateValue(XDateTime date);

		public QValue createErrorValue(String errorValue);

		public QValue createErrorValue(String errorValue, boolean flag1, boolean flag2);

		public QValue createErrorValue(String errorValue, IHasProperties properties, boolean flag1, boolean flag2);

		public QValue createValue(QValue value);

		public QValue createValue(QValue value, boolean flag1, boolean flag2);

		public QValue createValue(QValue value, IHasProperties properties, boolean flag1, boolean flag2);

}
