/*
 * Paints a category tile into an offscreen image for use as the drag image. It borrows graphics
 * and link state from the dragged tile, always reports itself selected and ignores selection
 * requests. getImage sizes the tile to its preferred size and renders it afresh on each call.
 * Operations run directly, without a named wrapper.
 */
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.render.internal.spreadsheet.RenderContext;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.render.api.grid.QCategoryContext;
import com.sytalin.render.api.grid.QRenderContext;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileComponent;
import com.sytalin.ui.iapi.spreadsheet.AbstractCategoryTileContainer;
import com.dornelix.general.core.api.operation.IOperation;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Tile used only to render the drag image of a category tile. It always paints as selected
 * and takes its graphics and link state from the original tile.
 */
public class CategoryDragIconSource extends AbstractCategoryTileComponent {
	
	private AbstractCategoryTileComponent original;

	public CategoryDragIconSource(AbstractCategoryTileContainer<?> axis , AbstractCategoryTileComponent original, boolean isGhost) {
		super(axis, original.getCategory(), isGhost);
		this.original = original;
		// The render context is created only after original is assigned, because rendering reads
		// getGraphics and isLinked, which both use original.
		context = createRenderContext();
		unwire();
	}

	@Override
	protected QRenderContext<QCategoryContext> createRenderContext() {
		return new RenderContext<QCategoryContext>(renderers, this,0);
	}
	
	@Override
	protected boolean isSelected() {
		return true;
	}
	
	@Override
	protected void selectCategory(QInternalCategory category) {
		// ignore
		return;
	}

	@Override
	public Graphics getGraphics() {
		return original.getGraphics();
	}

	@Override
	public boolean isLinked() {
		return original.isLinked();
	}
	
	@Override
	protected void renderTileImage() {
		super.renderTileImage();
		// Marking the buffer invalid after each render makes the next getImage render again, so a
		// changed tile never yields an old image.
		isBufferValid = false;
	}
	
	public Image getImage() {
		setSize(getPreferredSize());
		renderTileImage();
		return tileBuffer;
	}
	
	@Override
	public <T> void performOperation(String operationName, IOperation<Void> operation) {
		// Runs the operation immediately; the operation name is not used.
		operation.perform();
	}
}
