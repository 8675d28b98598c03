/*
 * Base class for the 3D chart types and for their four concrete kinds, bar, ribbon, surface and
 * scatter, which the factories build. The base seeds default cube colors and rotations, maps the
 * X, Y and Z axis identifiers to axis formats, and makes the rotations bindable; the subclasses
 * add their own stored properties, series formats and domain axis labels. Values live in the
 * inherited property store and are read and written through get and set, with the getters
 * repeating the seeded defaults as fallbacks. Every canSet method whose value is actually stored
 * defers to canFormatChart.
 */
package com.sytalin.chart3d.core.iapi;

import com.sytalin.chart.core.api.AxisIdentifier;
import com.sytalin.chart.core.api.axis.IAxisFormat;
import com.sytalin.chart.core.api.axis.Q3DCategoryAxisFormat;
import com.sytalin.chart.core.api.axis.Q3DNumberAxisFormat;
import com.sytalin.chart.core.api.axis.QNoAxis;
import com.sytalin.chart.core.api.charttypes.I3dChartType;
import com.sytalin.chart.core.api.series.ISeriesFormat;
import com.sytalin.chart.core.iapi.OldChartReadAssistantRegistry;
import com.sytalin.chart.core.iapi.charttypes.AbstractChartType;
import com.sytalin.chart.core.iapi.series.GeneralSeriesFormat;
import com.sytalin.chart.core.iapi.series.PointSeriesFormat;
import com.sytalin.chart3d.core.api.I3dBarType;
import com.sytalin.chart3d.core.api.IHas3dSurface;
import com.sytalin.chart3d.core.api.QBar3dChartType;
import com.sytalin.chart3d.core.api.QRibbonChartType;
import com.sytalin.chart3d.core.api.QScatter3dPlotType;
import com.sytalin.chart3d.core.api.QSurfaceChartType;
import com.sytalin.chart3d.core.internal.Chart3dReadAssistent;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.awt.Color;
import java.util.List;
import java.util.Set;

public abstract class Sitraka3DType extends AbstractChartType implements I3dChartType {
    static {
        // Runs once when the class is initialized, which happens before any subclass is first
        // constructed, so the 3D read assistant is registered with the old-chart registry before
        // any 3D type exists.
        OldChartReadAssistantRegistry.cInstance.registerDelegate(new Chart3dReadAssistent());
    }

    protected Sitraka3DType(String type) {
        super(type);
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        // 3d properties
        init(I3dChartType.cubeBackgroundColor, Color.white);
        init(I3dChartType.cubeGridColor, Color.black);

        // By default the view is rotated 45 about X and Z and not at all about Y; the rotation
        // getters below fall back to these same values.
        init(I3dChartType.xRotation, 45.0);
        init(I3dChartType.yRotation, 0.0);
        init(I3dChartType.zRotation, 45.0);
    }

    public IAxisFormat createAxisType(AxisIdentifier axisId) {
        // Dispatches on the identifier's axis to the per-axis getters, so a subclass that
        // overrides getXAxisType or the others also changes what this returns; any other axis
        // yields the shared QNoAxis instance.
        if (axisId.getAxis() == AxisIdentifier.Axis.xAxis) {
            return getXAxisType();
        } else if (axisId.getAxis() == AxisIdentifier.Axis.yAxis) {
            return getYAxisType();
        } else if (axisId.getAxis() == AxisIdentifier.Axis.zAxis) {
            return getZAxisType();
        }
        return QNoAxis.cInstance;
    }

    public List<AxisIdentifier> getAxes() {
        // A new list is built on each call and always holds X, Y and Z in that order.
        List<AxisIdentifier> axes = CollectionUtilities.createArrayList();
        axes.add(AxisIdentifier.cXAxis);
        axes.add(AxisIdentifier.cYAxis);
        axes.add(AxisIdentifier.cZAxis);
        return axes;
    }

    @Override
    public Set<XProperty<?, ?>> getBindableProperties() {
        // Adds the three rotations to the set returned by the parent; the cube colors are not
        // added, so this class does not make them bindable.
        Set<XProperty<?, ?>> set = super.getBindableProperties();
        set.add(xRotation);
        set.add(yRotation);
        set.add(zRotation);
        return set;
    }

    public Color getCubeBackgroundColor() {
        // The fallback matches the default seeded in initProperties, so a chart whose color was
        // never stored still reports white.
        return get(cubeBackgroundColor, Color.white);
    }

    public boolean canSetCubeBackgroundColor() {
        return canFormatChart();
    }

    public void setCubeBackgroundColor(Color c) {
        set(cubeBackgroundColor, c);
    }

    public Color getCubeGridColor() {
        return get(cubeGridColor, Color.black);
    }

    public boolean canSetCubeGridColor() {
        return canFormatChart();
    }

    public void setCubeGridColor(Color c) {
        set(cubeGridColor, c);
    }

    public IAxisFormat getXAxisType() {
        // By default X and Y are category axes and Z is a number axis; Scatter3DPlotType overrides
        // X and Y so that all three become number axes. Each call creates a new format from the
        // stored axis state.
        return Q3DCategoryAxisFormat.cFactory.create(getAxisState(AxisIdentifier.cXAxis));
    }

    public double getXRotation() {
        return get(xRotation, 45.0);
    }

    public boolean canSetXRotation() {
        return canFormatChart();
    }

    public void setXRotation(double r) {
        set(xRotation, r);
    }

    public IAxisFormat getYAxisType() {
        return Q3DCategoryAxisFormat.cFactory.create(getAxisState(AxisIdentifier.cYAxis));
    }

    public double getYRotation() {
        return get(yRotation, 0.0);
    }

    public boolean canSetYRotation() {
        return canFormatChart();
    }

    public void setYRotation(double r) {
        set(yRotation, r);
    }

    public IAxisFormat getZAxisType() {
        return Q3DNumberAxisFormat.cFactory.create(getAxisState(AxisIdentifier.cZAxis));
    }

    public double getZRotation() {
        return get(zRotation, 45.0);
    }

    public boolean canSetZRotation() {
        return canFormatChart();
    }

    public void setZRotation(double r) {
        set(zRotation, r);
    }

    /**
     * Bar chart with series and point spacing plus the three surface flags, all stored as
     * properties; SurfaceChartType reuses all of this by extending it.
     */
    public static class Bar3dChartType extends Sitraka3DType implements QBar3dChartType {
        public Bar3dChartType() {
            // The name passed up defaults to 3DBar, while the String constructor lets
            // SurfaceChartType supply its own name.
            this("3DBar");
        }

        public Bar3dChartType(String chartName) {
            super(chartName);
        }

        @Override
        public boolean isContoured() {
            // Contoured, zoned and solid surface all read false until they are set.
            return get(IHas3dSurface.contoured, false);
        }

        @Override
        public boolean canSetContoured() {
            return canFormatChart();
        }

        @Override
        public void setContoured(boolean contoured) {
            set(IHas3dSurface.contoured, contoured);
        }

        @Override
        public boolean isZoned() {
            return get(IHas3dSurface.zoned, false);
        }

        @Override
        public boolean canSetZoned() {
            return canFormatChart();
        }

        @Override
        public void setZoned(boolean zoned) {
            set(IHas3dSurface.zoned, zoned);
        }

        @Override
        public boolean isSolidSurface() {
            return get(IHas3dSurface.solidSurface, false);
        }

        @Override
        public boolean canSetSolidSurface() {
            return canFormatChart();
        }

        @Override
        public void setSolidSurface(boolean solid) {
            set(IHas3dSurface.solidSurface, solid);
        }

        @Override
        public boolean canSetPointSpacing() {
            return canFormatChart();
        }

        @Override
        public boolean canSetSeriesSpacing() {
            return canFormatChart();
        }

        @Override
        public double getPointSpacing() {
            // Both spacings fall back to 50.0 when unset; unlike the rotations, they are not
            // seeded in initProperties.
            return get(I3dBarType.pointSpacing, 50.0);
        }

        @Override
        public double getSeriesSpacing() {
            return get(I3dBarType.seriesSpacing, 50.0);
        }

        @Override
        public void setPointSpacing(double spacing) {
            set(I3dBarType.pointSpacing, spacing);
        }

        @Override
        public void setSeriesSpacing(double spacing) {
            set(I3dBarType.seriesSpacing, spacing);
        }

        public ISeriesFormat getSeriesFormat(int index) {
            // The format for a whole series is the point format with -1 passed as the point index.
            return getSeriesPointFormat(index, -1);
        }

        public ISeriesFormat getSeriesPointFormat(int series, int pt) {
            // Builds a GeneralSeriesFormat over the stored state of the series, with both boolean
            // flags false.
            return new GeneralSeriesFormat(getSeriesState(series), false, false, pt);
        }


        @Override
        public Set<XProperty<?, ?>> getBindableProperties() {
            // Adds the spacings and surface flags to the base rotations; surface charts inherit
            // this whole set.
            Set<XProperty<?, ?>> set = super.getBindableProperties();
            set.add(pointSpacing);
            set.add(seriesSpacing);
            set.add(contoured);
            set.add(zoned);
            set.add(solidSurface);
            return set;
        }

        public String getDomainAxisLabel() {
            // The domain axis label is looked up through Messages by key rather than returned as
            // literal text.
            return Messages.getString("Sitraka3DType_Rows"); //$NON-NLS-1$
        }
    }

    /**
     * Ribbon chart that stores only the solid surface flag, while contouring and zoning are fixed
     * off.
     */
    public static class RibbonChartType extends Sitraka3DType implements QRibbonChartType {
        public RibbonChartType() {
            super("3DRibbon"); //$NON-NLS-1$
        }

        @Override
        public boolean isSolidSurface() {
            return get(IHas3dSurface.solidSurface, false);
        }

        @Override
        public boolean canSetSolidSurface() {
            return canFormatChart();
        }

        @Override
        public void setSolidSurface(boolean solid) {
            set(IHas3dSurface.solidSurface, solid);
        }

        public int getMinimumPoints() {
            // Reports a minimum of two points.
            return 2;
        }

        /**
         * Contoured and zoned cannot be set and always read false, their setters below discard the
         * value, and this class adds neither to its bindable set.
         */
        @Override
        public boolean canSetContoured() {
            return false;
        }

        @Override
        public boolean canSetZoned() {
            return false;
        }

        @Override
        public boolean isContoured() {
            return false;
        }

        @Override
        public boolean isZoned() {
            return false;
        }

        @Override
        public void setContoured(boolean contoured) {

        }

        @Override
        public void setZoned(boolean zoned) {

        }

        public ISeriesFormat getSeriesFormat(int index) {
            return getSeriesPointFormat(index, -1);
        }

        public ISeriesFormat getSeriesPointFormat(int series, int pt) {
            return new GeneralSeriesFormat(getSeriesState(series), false, false, pt);
        }

        public String getDomainAxisLabel() {
            return Messages.getString("Sitraka3DType_RibbonContours"); //$NON-NLS-1$
        }
    }

    /**
     * Surface chart that inherits every bar property, spacings and surface flags included, and
     * reports minimums of two points and two series.
     */
    public static class SurfaceChartType extends Bar3dChartType implements QSurfaceChartType {
        public SurfaceChartType() {
            super("3DSurface"); //$NON-NLS-1$
        }

        public int getMinimumPoints() {
            return 2;
        }

        public int getMinimumSeries() {
            return 2;
        }


        @Override
        public String getDomainAxisLabel() {
            return Messages.getString("Sitraka3DType_SecondaryContour"); //$NON-NLS-1$
        }
    }

    /**
     * Scatter plot with a drop-line flag, number axes on all three dimensions and point-based
     * series formats.
     */
    public static class Scatter3DPlotType extends Sitraka3DType implements QScatter3dPlotType {

        public Scatter3DPlotType() {
            super("3DScatter");
        }

        @Override
        public boolean isShowDropScatterLines() {
            // Drop lines stay off until set.
            return get(showDropScatterLines, false);
        }

        @Override
        public boolean canSetShowDropScatterLines() {
            return canFormatChart();
        }

        @Override
        public void setShowDropScatterLines(boolean use) {
            set(showDropScatterLines, use);
        }

        @Override
        public IAxisFormat getXAxisType() {
            return Q3DNumberAxisFormat.cFactory.create(getAxisState(AxisIdentifier.cXAxis));
        }

        @Override
        public IAxisFormat getYAxisType() {
            return Q3DNumberAxisFormat.cFactory.create(getAxisState(AxisIdentifier.cYAxis));
        }

        public int getOffsetsPerSeries() {
            return 3;
        }

        public ISeriesFormat getSeriesFormat(int index) {
            return getSeriesPointFormat(index, -1);
        }

        public ISeriesFormat getSeriesPointFormat(int series, int pt) {
            // Uses PointSeriesFormat, whereas the bar, ribbon and surface types build
            // GeneralSeriesFormat.
            return new PointSeriesFormat(getSeriesState(series), false, false, pt);
        }

        @Override
        public Set<XProperty<?, ?>> getBindableProperties() {
            // Adds the drop-line flag to the base rotations.
            Set<XProperty<?, ?>> set = super.getBindableProperties();
            set.add(showDropScatterLines);
            return set;
        }

        public String getDomainAxisLabel() {
            return Messages.getString("Sitraka3DType_Points"); //$NON-NLS-1$
        }
    }
}
