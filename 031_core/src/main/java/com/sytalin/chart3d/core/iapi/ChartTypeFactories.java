/*
 * Four factories, one for each 3D chart kind, each pairing an id string with the concrete
 * Sitraka3DType subclass it builds, recognises and reports. The chart type interfaces construct
 * them as their cFactory constants with the ids 3DBar, 3DRibbon, 3DScatter and 3DSurface. Each
 * factory stores the id in the inherited id field, creates instances through createImpl, and
 * answers created and getProducedType from the same class.
 */
package com.sytalin.chart3d.core.iapi;

import com.sytalin.chart.core.api.IChartType;
import com.sytalin.chart.core.iapi.charttypes.AbstractChartType;
import com.sytalin.chart.core.iapi.charttypes.AbstractChartTypeFactory;

public class ChartTypeFactories {
    public static class BarChartFactory extends AbstractChartTypeFactory {
        public BarChartFactory() {
            // A factory built without an id leaves the inherited id null.
            this(null);
        }

        public BarChartFactory(String id) {
            this.id = id;
        }

        @Override
        protected AbstractChartType createImpl(String id) {
            // The id argument is not used; every call returns a new Bar3dChartType, whose own name
            // defaults to 3DBar.
            return new Sitraka3DType.Bar3dChartType();
        }

        public boolean created(Object object) {
            // Because SurfaceChartType extends Bar3dChartType, this also returns true for a
            // surface chart, so such an object counts as created by this bar factory as well; null
            // yields false.
            return (object instanceof Sitraka3DType.Bar3dChartType);
        }

        public Class<? extends IChartType> getProducedType() {
            return Sitraka3DType.Bar3dChartType.class;
        }
    }

    public static class RibbonChartFactory extends AbstractChartTypeFactory {
        public RibbonChartFactory() {
            this(null);
        }

        public RibbonChartFactory(String id) {
            this.id = id;
        }

        @Override
        protected AbstractChartType createImpl(String id) {
            // The id is ignored here as well; the ribbon type always names itself 3DRibbon.
            return new Sitraka3DType.RibbonChartType();
        }

        public boolean created(Object object) {
            return (object instanceof Sitraka3DType.RibbonChartType);
        }

        public Class<? extends IChartType> getProducedType() {
            return Sitraka3DType.RibbonChartType.class;
        }
    }

    public static class ScatterChartFactory extends AbstractChartTypeFactory {
        public ScatterChartFactory() {
            this(null);
        }

        public ScatterChartFactory(String id) {
            this.id = id;
        }

        @Override
        protected AbstractChartType createImpl(String id) {
            return new Sitraka3DType.Scatter3DPlotType();
        }

        public boolean created(Object object) {
            return (object instanceof Sitraka3DType.Scatter3DPlotType);
        }

        public Class<? extends IChartType> getProducedType() {
            return Sitraka3DType.Scatter3DPlotType.class;
        }
    }

    public static class SurfaceChartFactory extends AbstractChartTypeFactory {
        public SurfaceChartFactory() {
            this(null);
        }

        public SurfaceChartFactory(String id) {
            this.id = id;
        }

        @Override
        protected AbstractChartType createImpl(String id) {
            return new Sitraka3DType.SurfaceChartType();
        }

        public boolean created(Object object) {
            return (object instanceof Sitraka3DType.SurfaceChartType);
        }

        public Class<? extends IChartType> getProducedType() {
            return Sitraka3DType.SurfaceChartType.class;
        }
    }
}
