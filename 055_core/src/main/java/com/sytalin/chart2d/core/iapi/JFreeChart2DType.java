package com.sytalin.chart2d.core.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.api.IHasConnectedLabels;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.QCategoryAxisFormat;
import com.sytalin.chart.core.api.axis.QNoAxis;
import com.sytalin.chart.core.api.axis.QNumberAxisFormat;
import com.sytalin.chart.core.api.charttypes.I2dChartType;
import com.sytalin.chart.core.api.charttypes.IGenericBarType;
import com.sytalin.chart.core.api.charttypes.IHasAutoGradient;
import com.sytalin.chart.core.api.charttypes.IHasBubbleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasConnectors;
import com.sytalin.chart.core.api.charttypes.IHasDataLabels;
import com.sytalin.chart.core.api.charttypes.IHasDepth;
import com.sytalin.chart.core.api.charttypes.IHasErrorBars;
import com.sytalin.chart.core.api.charttypes.IHasExpressionLabels;
import com.sytalin.chart.core.api.charttypes.IHasNameLabels;
import com.sytalin.chart.core.api.charttypes.IHasNumericDomain;
import com.sytalin.chart.core.api.charttypes.IHasPercentLabels;
import com.sytalin.chart.core.api.charttypes.IHasSingleValueLabels;
import com.sytalin.chart.core.api.charttypes.IHasXYValueLabels;
import com.sytalin.chart.core.api.charttypes.QChartState;
import com.sytalin.chart.core.iapi.charttypes.Abstract2DChartType;
import com.sytalin.chart.core.iapi.charttypes.AbstractChartTypeFactory;
import com.sytalin.chart2d.core.api.IStackedChartType;
import com.sytalin.chart2d.core.api.IStatisticalChartType;
import com.sytalin.chart2d.core.api.StatisticalChartOption;
import com.sytalin.core.api.expression.QFormattedExpression;
import com.dornelix.general.core.api.geom.Angle;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the 2D chart types that JFreeChart draws. It holds the accessors of every property a 2D
 * type may have; each type offers those of the interfaces it implements, so getInterface and
 * instanceof tell the renderers and the inspector what it has. Unset properties read their
 * defaults, which are never stored.
 */
public abstract class JFreeChart2DType extends Abstract2DChartType {
	/**
	 * The Y axes of the category and XY types: the first half on the left, the rest on the right.
	 */
	protected static final int cRangeAxisCount = QChartState.cMaxNumberRangeAxes;

	protected JFreeChart2DType(String type) {
		super(type);
	}

	// ------------------------------------------------------------------------------------------
	// Axes and data layout

	/**
	 * The X axis and the ten Y axes; types without a domain axis or with fewer Y axes override.
	 */
	public List<AxisIdentifier> getAxes() {
		return createAxes(true, cRangeAxisCount);
	}

	protected static List<AxisIdentifier> createAxes(boolean domainAxis, int rangeAxes) {
		List<AxisIdentifier> axes = CollectionUtilities.createArrayList();
		if (domainAxis) {
			axes.add(AxisIdentifier.cXAxis);
		}
		for (int ct = 0; ct < rangeAxes; ct++) {
			axes.add(AxisIdentifier.getYAxis(ct));
		}
		return axes;
	}

	/**
	 * A category X axis and numeric Y axes; an axis this type does not have gets QNoAxis.
	 */
	@Override
	protected IAxisFormat createAxisType(AxisIdentifier axisId) {
		if (!getAxes().contains(axisId)) {
			return QNoAxis.cInstance;
		}
		if (axisId.getAxis() == AxisIdentifier.Axis.xAxis) {
			return isNumericDomain() ? QNumberAxisFormat.cFactory.create(getAxisState(axisId))
				: QCategoryAxisFormat.cFactory.create(getAxisState(axisId));
		}
		return QNumberAxisFormat.cFactory.create(getAxisState(axisId), supportsShiftedOrigin());
	}

	/**
	 * Whether the X axis holds numbers (XY types) rather than the points' names.
	 */
	protected boolean isNumericDomain() {
		return false;
	}

	/**
	 * Whether the Y axes may move their origin away from zero.
	 */
	protected boolean supportsShiftedOrigin() {
		return true;
	}

	/**
	 * The value offsets of a series followed by its error offsets, when the type is statistical.
	 */
	@Override
	public int getOffsetsPerSeries() {
		int offsets = getValueOffsetsPerSeries();
		if (this instanceof IStatisticalChartType) {
			offsets += getStatisticalOption().getErrorOffsetCount();
		}
		return offsets;
	}

	/**
	 * The data offsets one value of a series takes: 1, or more for XY and box types.
	 */
	protected int getValueOffsetsPerSeries() {
		return 1;
	}

	public String getDomainAxisLabel() {
		return Messages.getString("JFreeChart2DType_XAxisItems"); //$NON-NLS-1$
	}

	/**
	 * Keeps the data label expression wired to the state the type is attached to, as the point and
	 * series label expressions are.
	 */
	@Override
	public void setState(QChartState state) {
		if (getState() != null && this instanceof IHasExpressionLabels) {
			unwireExpression(getDataLabelExpression());
		}
		super.setState(state);
		if (state != null && this instanceof IHasExpressionLabels) {
			wireExpression(getDataLabelExpression());
		}
	}

	/**
	 * The numeric properties of the interfaces this type has, which may be bound to cells.
	 */
	@Override
	public Set<XProperty<?, ?>> getBindableProperties() {
		Set<XProperty<?, ?>> set = super.getBindableProperties();
		if (this instanceof IHasDepth) {
			set.add(IHasDepth.depth);
			set.add(IHasDepth.elevation);
		}
		if (this instanceof IGenericBarType) {
			set.add(IGenericBarType.rotation);
			set.add(IGenericBarType.clusterSpacing);
		}
		return set;
	}

	// ------------------------------------------------------------------------------------------
	// Data labels

	public IHasDataLabels.LabelLayout getLabelLayout() {
		return get(IHasDataLabels.labelLayout, IHasDataLabels.LabelLayout.Automatic);
	}

	public boolean canSetLabelLayout() {
		return canFormatChart();
	}

	public void setLabelLayout(IHasDataLabels.LabelLayout value) {
		set(IHasDataLabels.labelLayout, value);
	}

	/**
	 * Automatic layout puts the label parts on separate lines when more than one is shown.
	 */
	public boolean isMultilineLabel() {
		switch (getLabelLayout()) {
			case Multiline:
				return true;
			case SingleLine:
				return false;
			default:
				return getShownLabelCount() > 1;
		}
	}

	public boolean isShowLabels() {
		return getShownLabelCount() > 0;
	}

	/**
	 * The label parts switched on, among those of the interfaces this type has.
	 */
	protected int getShownLabelCount() {
		int count = 0;
		if (this instanceof IHasNameLabels && isNameLabel()) {
			count++;
		}
		if (this instanceof IHasSingleValueLabels && isValueLabel()) {
			count++;
		}
		if (this instanceof IHasXYValueLabels && (isShowXValueLabel() || isShowYValueLabel())) {
			count++;
		}
		if (this instanceof IHasBubbleValueLabels && isShowSizeValueLabel()) {
			count++;
		}
		if (this instanceof IHasPercentLabels && isPercentLabel()) {
			count++;
		}
		if (this instanceof IHasExpressionLabels && isExpressionLabel()) {
			count++;
		}
		return count;
	}

	public boolean isShowingValueLabels() {
		if (this instanceof IHasXYValueLabels) {
			return isShowXValueLabel() || isShowYValueLabel()
				|| (this instanceof IHasBubbleValueLabels && isShowSizeValueLabel());
		}
		return isValueLabel();
	}

	public boolean isNameLabel() {
		return get(IHasNameLabels.nameLabel, false);
	}

	public boolean canSetNameLabel() {
		return canFormatChart();
	}

	public void setNameLabel(boolean value) {
		set(IHasNameLabels.nameLabel, value);
	}

	public boolean isValueLabel() {
		return get(IHasSingleValueLabels.valueLabel, false);
	}

	public boolean canSetValueLabel() {
		return canFormatChart();
	}

	public void setValueLabel(boolean value) {
		set(IHasSingleValueLabels.valueLabel, value);
	}

	public boolean isPercentLabel() {
		return get(IHasPercentLabels.percentLabel, false);
	}

	public boolean canSetPercentLabel() {
		return canFormatChart();
	}

	public void setPercentLabel(boolean value) {
		set(IHasPercentLabels.percentLabel, value);
	}

	public boolean isShowXValueLabel() {
		return get(IHasXYValueLabels.showXValueLabel, false);
	}

	public boolean canSetShowXValueLabel() {
		return canFormatChart();
	}

	public void setShowXValueLabel(boolean value) {
		set(IHasXYValueLabels.showXValueLabel, value);
	}

	public boolean isShowYValueLabel() {
		return get(IHasXYValueLabels.showYValueLabel, false);
	}

	public boolean canSetShowYValueLabel() {
		return canFormatChart();
	}

	public void setShowYValueLabel(boolean value) {
		set(IHasXYValueLabels.showYValueLabel, value);
	}

	public boolean isShowSizeValueLabel() {
		return get(IHasBubbleValueLabels.showSizeValueLabel, false);
	}

	public boolean canSetShowSizeValueLabel() {
		return canFormatChart();
	}

	public void setShowSizeValueLabel(boolean value) {
		set(IHasBubbleValueLabels.showSizeValueLabel, value);
	}

	public boolean isExpressionLabel() {
		return get(IHasExpressionLabels.expressionLabel, false);
	}

	public boolean canSetExpressionLabel() {
		return canFormatChart();
	}

	public void setExpressionLabel(boolean value) {
		set(IHasExpressionLabels.expressionLabel, value);
	}

	public QFormattedExpression getDataLabelExpression() {
		return get(IHasExpressionLabels.dataLabelExpression);
	}

	public boolean canSetDataLabelExpression() {
		return canFormatChart();
	}

	/**
	 * Stores an immutable copy of a mutable expression and moves the change listener from the old
	 * expression to the new one.
	 */
	public void setDataLabelExpression(QFormattedExpression value) {
		unwireExpression(getDataLabelExpression());
		if (value instanceof QFormattedExpression.QMutable) {
			value = ((QFormattedExpression.QMutable) value).immutableCopy();
		}
		set(IHasExpressionLabels.dataLabelExpression, value);
		wireExpression(value);
	}

	public boolean isConnected() {
		return get(IHasConnectedLabels.connected, true);
	}

	public boolean canSetConnected() {
		return canFormatChart();
	}

	public void setConnected(boolean connected) {
		set(IHasConnectedLabels.connected, connected);
	}

	// ------------------------------------------------------------------------------------------
	// Depth and bars

	/**
	 * 0 draws flat bars; the depth, rotation and elevation set how far 3D bars stand out.
	 */
	public int getDepth() {
		return get(IHasDepth.depth, 0);
	}

	public boolean canSetDepth() {
		return canFormatChart();
	}

	public void setDepth(int value) {
		set(IHasDepth.depth, value);
	}

	public int getElevation() {
		return get(IHasDepth.elevation, 30);
	}

	public boolean canSetElevation() {
		return canFormatChart();
	}

	public void setElevation(int value) {
		set(IHasDepth.elevation, value);
	}

	public int getRotation() {
		return get(IGenericBarType.rotation, 30);
	}

	public boolean canSetRotation() {
		return canFormatChart();
	}

	public void setRotation(int value) {
		set(IGenericBarType.rotation, value);
	}

	/**
	 * The gap between the points' bar clusters, in percent of a bar's width.
	 */
	public int getClusterSpacing() {
		return get(IGenericBarType.clusterSpacing, IGenericBarType.cDefaultClusterSpacing);
	}

	public boolean canSetClusterSpacing() {
		return canFormatChart();
	}

	/**
	 * Kept between cMinClusterSpacing and cMaxClusterSpacing.
	 */
	public void setClusterSpacing(int value) {
		set(IGenericBarType.clusterSpacing,
			Math.max(IGenericBarType.cMinClusterSpacing, Math.min(IGenericBarType.cMaxClusterSpacing, value)));
	}

	public boolean isUseGradientPaint() {
		return get(IHasAutoGradient.useGradientPaint, false);
	}

	public boolean canSetUseGradientPaint() {
		return canFormatChart();
	}

	public void setUseGradientPaint(boolean value) {
		set(IHasAutoGradient.useGradientPaint, value);
	}

	public Angle getGradientAngle() {
		return get(IHasAutoGradient.gradientAngle, Angle.cZero);
	}

	public boolean canSetGradientAngle() {
		return canFormatChart();
	}

	public void setGradientAngle(Angle value) {
		set(IHasAutoGradient.gradientAngle, value);
	}

	public boolean isDrawConnectors() {
		return get(IHasConnectors.drawConnectors, true);
	}

	public boolean canSetDrawConnectors() {
		return canFormatChart();
	}

	public void setDrawConnectors(boolean value) {
		set(IHasConnectors.drawConnectors, value);
	}

	// ------------------------------------------------------------------------------------------
	// Statistics, stacking and numeric domains

	public boolean isUseErrorBars() {
		return get(IHasErrorBars.useErrorBars, true);
	}

	public boolean canSetUseErrorBars() {
		return canFormatChart();
	}

	public void setUseErrorBars(boolean value) {
		set(IHasErrorBars.useErrorBars, value);
	}

	public StatisticalChartOption getStatisticalOption() {
		return get(IStatisticalChartType.statisticalOption, StatisticalChartOption.cSymmetric);
	}

	public boolean canSetStatisticalOption() {
		return canFormatChart();
	}

	public void setStatisticalOption(StatisticalChartOption value) {
		set(IStatisticalChartType.statisticalOption, value);
	}

	public boolean isPercentageStacking() {
		return get(IStackedChartType.percentageStacking, false);
	}

	public boolean canSetPercentageStacking() {
		return canFormatChart();
	}

	public void setPercentageStacking(boolean value) {
		set(IStackedChartType.percentageStacking, value);
	}

	/**
	 * When set, the X values are the point names read as numbers, and each series holds only its Y
	 * values.
	 */
	public boolean isUsePointsAsDomainValues() {
		return get(IHasNumericDomain.usePointsAsDomainValues, false);
	}

	public boolean canSetUsePointsAsDomainValues() {
		return canFormatChart();
	}

	public void setUsePointsAsDomainValues(boolean value) {
		set(IHasNumericDomain.usePointsAsDomainValues, value);
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * Makes the chart type class named by the "product" parameter of its extension, which must
	 * have a public no-argument constructor giving the type the factory's id.
	 */
	public static class Factory extends AbstractChartTypeFactory {
		private Class<? extends IChartType> productClass;

		public Factory() {
		}

		public Factory(String id, Class<? extends IChartType> productClass) {
			this.id = id;
			this.productClass = productClass;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void configure(Map<String, Object> configuration) {
			super.configure(configuration);
			productClass = (Class<? extends IChartType>) configuration.get("product"); //$NON-NLS-1$
		}

		@Override
		protected IChartType createImpl(String type) {
			try {
				return productClass.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create chart type " + type, e); //$NON-NLS-1$
			}
		}

		public boolean created(Object object) {
			return object != null && object.getClass() == productClass;
		}

		@Override
		public Class<? extends IChartType> getProducedType() {
			return productClass;
		}
	}
}
