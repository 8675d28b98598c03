/*
 * Base for document views backed by a projection: the matrix, row-axis mode, validity and naming
 * checks all go through getProjection(), and the model is reached through the held document. A
 * projection listener, built at construction, turns filter changes, range collapse or expansion
 * and changes to the summarized node format into one collapsed-state notification to this view's
 * listeners. Copying a view is handed to an optional copy delegate and requires a document
 * permission.
 */
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.core.api.view.QProjectedView;
import com.sytalin.core.iapi.general.IHasCollapsedNotification;
import com.sytalin.core.iapi.view.spreadsheet.QNodeFormatMutable;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.XProperty;
import com.dornelix.general.core.iapi.clipboard.CopyDelegate;

import java.util.List;

/**
 * This is the base class for Sytalin document views which hold onto and use a Projection.
 *
 */
public abstract class AbstractProjectedView extends AbstractModelDocumentView implements QInternalProjectedView, IHasCollapsedNotification {
    /**
     * Null until setCopyDelegate is called; while it is null, canCopyView reports false and
     * copyView does nothing.
     */
    protected CopyDelegate copyDelegate;
    protected QProjection.Listener projectionListener;

    public AbstractProjectedView() {
        // The constructor calls the overridable createListeners, so an override runs before the
        // subclass's own field initializers have run.
        createListeners();
    }

    protected void createListeners() {
        projectionListener = new QProjection.Listener() {
            @Override
            public void filterResultsChanged(QProjection sender) {
                notifyCollapsedChanged();
            }

            @Override
            public void filterSetChanged(QProjection sender) {
                notifyCollapsedChanged();
            }

            @Override
            public void rangesDidCollapse(QProjection sender, QCategoryAxis axis) {
                notifyCollapsedChanged();
            }

            @Override
            public void rangesDidExpand(QProjection sender, QCategoryAxis axis) {
                notifyCollapsedChanged();
            }

            @Override
            public <V> void nodeFormatChanged(QProjection sender, QNode node, QItemContext context,
                    XProperty<? super QNodeFormatMutable, V> property, V oldValue, V newValue) {
                // Only the summarized property, matched by identity, affects collapsed state;
                // other format changes are ignored.
                if (property == QHasNodeFormat.summarized) {
                    notifyCollapsedChanged();
                }
            }
        };
    }

    @Override
    public void notifyCollapsedChanged() {
        // Sends collapsedStateChanged, with this view as sender, to every registered
        // IHasCollapsedNotification listener.
        notify(IHasCollapsedNotification.Listener.class, l -> l.collapsedStateChanged(this));
    }

    @Override
    public AbstractProjectedView clone() {
        return (AbstractProjectedView) super.clone();
    }

    @Override
    public AbstractProjectedView createCopy() {
        return (AbstractProjectedView) super.createCopy();
    }

    @Override
    public boolean canCopyView() {
        // Both conditions are needed: a delegate to do the copy and the document's cCanCopyViews
        // permission for this view.
        return copyDelegate != null && QModelDocument.cCanCopyViews.checkPermission(getModelDocument(), this);
    }

    @Override
    public void copyView() {
        if (copyDelegate != null) {
            // Permission is asserted only once a delegate exists, and the copy is then handed to
            // the delegate.
            QModelDocument.cCanCopyViews.assertPermission(getModelDocument(), this);
            copyDelegate.delegateCopyView();
        }
    }

    @Override
    public void setCopyDelegate(CopyDelegate delegate) {
        // The replacement goes through ValueChange.post with the old value, the new value and a
        // setter, not through a direct assignment.
        ValueChange.post(this.copyDelegate, delegate, value -> this.copyDelegate = value);
    }

    protected QModel getModel() {
        if (document == null) {
            return null;
        }

        return document.getModel();
    }

    @Override
    public QInternalMatrix getMatrix() {
        // Null when there is no projection, which in turn makes isValid false.
        if (getProjection() != null) {
            return getProjection().getMatrix();
        } else {
            return null;
        }
    }

    @Override
    public boolean isModelingMatrix() {
        return false;
    }

    @Override
    public QRowAxis.Mode getMode() {
        // Assumes a projection is present; unlike getMatrix, there is no null check here.
        return getProjection().getRowAxis().getMode();
    }

    @Override
    public boolean canSetMode(QRowAxis.Mode mode) {
        return QProjection.cCanSetMode.checkPermission(getProjection(), mode);
    }

    @Override
    public void doSetMode(QRowAxis.Mode mode) {
        // The permission is checked against the projection before the row axis mode is changed.
        QProjection.cCanSetMode.assertPermission(getProjection(), mode);
        getProjection().getRowAxis().setMode(mode);
    }

    /**
     * @return true if this view has a matrix that belongs to a model.
     */
    @Override
    public boolean isValid() {
        return getMatrix() != null && getMatrix().getModel() != null;
    }

    @Override
    public boolean isLegalName(String proposedName) {
        if (!super.isLegalName(proposedName)) {
            return false;
        }

        // The base check sees the untrimmed name; the checks below use the trimmed one, so " Sales
        // " is compared as "Sales".
        proposedName = proposedName.trim();
        // This class answers false, so the matrix branch applies only to subclasses that override
        // isModelingMatrix.
        if (isModelingMatrix()) {
            return getMatrix().isLegalName(proposedName); // defer to the matrix

        } else if (document != null && getProjection() != null) {
            // check for a duplicate name
            List<QProjectedView> peers = document.getViewsForModelingMatrix(document.getModelingMatrixFor(getProjection().getMatrix(), false, true), true);
            // Peers are the views that share the modeling matrix of this projection's matrix. The
            // name is illegal if any other peer already has exactly that short name, compared
            // case-sensitively, so "Sales" clashes with "Sales" but not with "sales".
            return peers.stream()
                    .filter(v -> v != this)
                    .map(QDocumentView::getShortName)
                    .noneMatch(proposedName::equals);
        } else {
            return true; // no document or projection yet: always return true.
        }
    }

}
