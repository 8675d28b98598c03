/*
 * Attaches the end point of a line to the bounds of one grid cell inside a matrix canvas object,
 * and keeps that end point's outline current as the object's projection changes. wire, or the
 * two-argument constructor, binds the model object, its grid container and the end point, and
 * registers this as the end point's listener. Subclasses pick the cell through getCell. While
 * wired, a ProjectionListener on the projection calls update on layout, category, item, filter,
 * sort, page and property events. update pushes the cell's rectangle to the end point only while
 * the end point is active and showing its line.
 */
package com.sytalin.canvas.ui.internal.canvas;

import com.sytalin.canvas.core.api.QMatrixCanvasObject;
import com.sytalin.canvas.core.iapi.MatrixLineEndPoint;
import com.sytalin.canvas.ui.iapi.AbstractMatrixCanvasObjectUI;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.ui.iapi.grid.QMatrixGridContainer;
import com.dornelix.canvas.core.iapi.line.IComponentLinePoint;
import com.dornelix.canvas.ui.api.XCanvasObjectUI;
import com.dornelix.canvas.ui.iapi.IComponentLinePointUI;
import com.dornelix.general.core.api.geom.ISubxShape;
import com.dornelix.general.core.api.geom.SubxPoint;
import com.dornelix.general.core.api.geom.SubxRectangle;
import com.dornelix.general.core.api.operation.VoidOperation;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.change.InsignificantChange;
import com.dornelix.general.core.iapi.role.CurrentSession;

import java.awt.Rectangle;

public abstract class AbstractSpreadsheetLinePoint implements IComponentLinePointUI, MatrixLineEndPoint.Listener {

    /**
     * object, client and spreadsheet are set together by the two-argument constructor or by wire,
     * and stay null after the no-argument constructor.
     */
    protected QMatrixCanvasObject object;
    protected MatrixLineEndPoint client;
    protected QMatrixGridContainer<?> spreadsheet;

    /**
     * Leaves every field null; wire(XCanvasObjectUI, IComponentLinePoint) must run before any
     * other method.
     */
    public AbstractSpreadsheetLinePoint() {

    }

    /**
     * Unlike wire(XCanvasObjectUI, IComponentLinePoint), this constructor neither registers a
     * projection listener nor sets the end point's first outline.
     */
    public AbstractSpreadsheetLinePoint(AbstractMatrixCanvasObjectUI<?> objectUI, MatrixLineEndPoint client) {
        this.object = objectUI.getModel();
        this.spreadsheet = objectUI.getMatrixGridContainer();
        this.client = client;
        this.client.addListener(this);
    }

    /**
     * The casts require an AbstractMatrixCanvasObjectUI and a MatrixLineEndPoint; any other type
     * fails with a ClassCastException.
     */
    public void wire(XCanvasObjectUI objectUI, IComponentLinePoint client) {
        AbstractMatrixCanvasObjectUI<?> matrixUI = (AbstractMatrixCanvasObjectUI<?>) objectUI;
        this.object = matrixUI.getModel();
        this.spreadsheet = matrixUI.getMatrixGridContainer();
        this.client = (MatrixLineEndPoint) client;
        this.client.addListener(this);
        // The outline is set here unconditionally, whereas update sets it only while the end point
        // is active and showing its line.
        this.client.setObjectOutline(this.getLinePointObjectOutline());
        // wire event listeners now
        this.wire();
        // make sure we're up-to-date
        this.update();
    }

    protected QProjection getProjection() {
        return this.object.getProjection();
    }

    public MatrixLineEndPoint getEndPoint() {
        return this.client;
    }

    public void didActivate(MatrixLineEndPoint sender) {
        // Wraps listener registration in an InsignificantChange whose undo calls unwire, so
        // undoing the activation also detaches the projection listener.
        new InsignificantChange() {
            public void redo() {
                AbstractSpreadsheetLinePoint.this.wire();
            }
            public void undo() {
                AbstractSpreadsheetLinePoint.this.unwire();
            }
        }.post();
    }

    protected void wire() {
        // Each call removes any earlier listener, then creates and stores a new one, so a second
        // wire does not leave the earlier listener registered.
        this.unwire();
        // The listener comes from an overridable factory method, so a subclass can supply a
        // ProjectionListener subclass that reacts to further events.
        this.projectionListener = this.createProjectionListener();
        this.getProjection().addListener(this.projectionListener);
    }

    protected ProjectionListener createProjectionListener() {
        return new ProjectionListener();
    }

    /**
     * Holds the listener that wire registered last; unwire removes it from the projection but
     * leaves this field set.
     */
    private ProjectionListener projectionListener;

    public void willDeactivate(MatrixLineEndPoint sender) {
        // The mirror of didActivate: redo detaches the listener and undo registers a fresh one.
        new InsignificantChange() {
            public void redo() {
                AbstractSpreadsheetLinePoint.this.unwire();
            }
            public void undo() {
                AbstractSpreadsheetLinePoint.this.wire();
            }
        }.post();
    }

    public void unwire() {
        // Does nothing while the projection or the stored listener is null, so unwire may be
        // called before any wire.
        if (this.getProjection() != null && this.projectionListener != null) {
            this.getProjection().removeListener(this.projectionListener);
        }
    }

    protected Rectangle getBounds() {
        // Returns null while the grid has no projection; getLinePointObjectOutline and
        // getObjectAnchorPoint then return null as well.
        if (this.spreadsheet.getMatrixGrid().getProjection() == null) {
            return null;
        }
        return ((QMatrixGridContainer) this.spreadsheet).getCellBounds(this.getCell());
    }

    /**
     * Subclasses return the cell the end point attaches to; it is handed to the grid container's
     * getCellBounds through a raw cast.
     */
    protected abstract Object getCell();

    public SubxPoint getObjectAnchorPoint() {
        ISubxShape shape = this.getLinePointObjectOutline();
        if (shape != null) {
            // The anchor is the centre of the cell outline. For example, a cell at x 10, y 20 with
            // width 40 and height 10 anchors at (30, 25).
            return new SubxPoint(shape.getCenter());
        }
        return null;
    }

    public ISubxShape getLinePointObjectOutline() {
        Rectangle rect = this.getBounds();
        if (rect != null) {
            return SubxRectangle.convert(rect);
        }
        return null;
    }

    public void update() {
        // Projection events on an end point that is inactive or hides its line cause no outline
        // update.
        if (this.client.isActive() && this.client.isShowingLine()) {
            CurrentSession.performInsecurely(
                    new VoidOperation() {
                         public void execute() {
                             AbstractSpreadsheetLinePoint.this
                                .client.setObjectOutline(AbstractSpreadsheetLinePoint.this.getLinePointObjectOutline());
                         }
            });
        }
    }

    /**
     * Every overridden event just recomputes the outline; events not overridden fall through to
     * QProjection.ListenerAdapter.
     */
    protected class ProjectionListener extends QProjection.ListenerAdapter {
        @Override
        public void sheetLayoutChanged(QProjection sender) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void categoryDidAdd(QProjection sender, QCategory category) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void filterResultsChanged(QProjection sender) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void filterSetChanged(QProjection sender) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void itemsDidAdd(QProjection sender, QCategory category, int offset, int count) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void itemsDidMove(QProjection sender, QCategory category, int toIndex, int count) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void itemsDidRemove(QProjection sender, QCategory category) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void rangesDidCollapse(QProjection sender, QCategoryAxis axis) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void sheetPageChanged(QProjection sender, QCategory category, QItem item) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void sortChanged(QProjection sender) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void categoryDidMove(QProjection sender, QCategory category, QCategoryAxis fromAxis, QCategoryAxis toAxis, int dropIndex) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public void categoryDidRemove(QProjection sender, QCategory category) {
            AbstractSpreadsheetLinePoint.this.update();
        }

        @Override
        public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue) {
            AbstractSpreadsheetLinePoint.this.update();
        }
    }

    @Override
    public AbstractSpreadsheetLinePoint clone() {
        try {
            // Object.clone gives a shallow copy, so the clone shares object, client, spreadsheet
            // and the stored listener with the original. The checked exception is rethrown as a
            // RuntimeException.
            return (AbstractSpreadsheetLinePoint)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

}
