package com.sytalin.ui.internal.actions;

import com.sytalin.core.api.grid.QProjection;
import com.sytalin.core.api.grid.QProjectionRowColumnAxis;
import com.sytalin.core.api.grid.QRowAxis;
import com.sytalin.core.api.grid.format.QHasSecondarySizeInfo;
import com.sytalin.core.api.grid.format.QLevelFormat;
import com.sytalin.core.iapi.QHasProjection;
import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.core.iapi.view.spreadsheet.FormatUtilities;
import com.sytalin.core.iapi.view.spreadsheet.GridStyleConstants;
import com.sytalin.core.iapi.view.spreadsheet.QInternalProjectionNodeRange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.iapi.QInternalCategory;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.property.XAnonymousProperty;
import com.dornelix.general.core.api.style.XLineStyle;
import com.dornelix.general.ui.api.actions.AbstractContextAction;
import com.dornelix.general.ui.api.actions.XAction;
import com.dornelix.general.ui.api.actions.XActionEvent;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Color;
import java.util.List;

/**
 * Toggles a financial style on a single projection: outline rows, no default grid lines, doubled
 * gap lines between columns. A flag property on the projection records which state is applied, so
 * each run reverses the last one.
 */
public class QuickBooksFormatAction extends AbstractContextAction
{
	protected QHasProjection getHasProjection(IActionContext context)
	{
		return context.getInterface(QHasProjection.class);
	}

	/**
	 * Returns null both when there is no holder and when the context holds several, so the action
	 * only ever works on one projection.
	 */
	protected QProjection getProjection(IActionContext context)
	{
		IHasProjection holder=context.getInterface(IHasProjection.class);
		if(AdaptableUtilities.isMultiple(holder))
		{
			//We don't support multiple projections.
			return null;
		}
		else if(holder==null)
		{
			return null;
		}
		else
		{
			return holder.getProjection();
		}
	}

	protected QCategory getLastCategory(QProjectionRowColumnAxis axis)
	{
		List<? extends QCategory> list=axis.getCategories();
		// Null for an axis with no categories; update enables the action only when both axes have
		// at least one category.
		return list.isEmpty()?null:list.get(list.size()-1);
	}

	@Override
	public void performAction(IActionContext context,XActionEvent event)
	{
		//Get the projection that we are going to impact.
		final QProjection projection=getProjection(context);
		// The bottom row level is depth-1, e.g. a category of depth 3 has levels 0..2 and the
		// format used is level 2.
		QInternalCategory category=(QInternalCategory) getLastCategory(projection.getRowAxis());
		//This is the format for the secondary interface on the bottom level of the rows.
		QLevelFormat format=projection.getSecondaryFormatFor(category).getFormatForLevel(category.getDepth()-1);
		//Did we already apply the format?
		if(projection.get(sFlagProperty)==null)
		{
			//Enforce the row axis mode.
			projection.getRowAxis().setMode(QRowAxis.Mode.Outline);
			// Default grid lines are turned off so only the lines set up below are drawn.
			projection.setDrawDefaultLines(false);
			format.setSecondaryLineIsDoubled(true);
			// cColumnGap (20) spaces the two strokes of the doubled line; the node ranges below
			// use the same value so they match.
			format.setSecondaryLineDoubleSpacing(cColumnGap);
			//We get the line to be clear
			format.setSecondaryLineThickness(0);
			//We need to remove all the lines from the row categories of all depths on the column axis.
			for(QCategory cat:projection.getColumnAxis().getCategories())
			{
				// Uses the one-argument getSecondaryFormatFor, while update and the undo path pass
				// false.
				QHasSecondarySizeInfo catFormat=projection.getSecondaryFormatFor(cat);
				// Levels 0 to depth-1, so every level of each column category is changed.
				for(int ct=0;ct<((QInternalCategory)cat).getDepth();ct++)
				{
					QLevelFormat levelFormat=catFormat.getFormatForLevel(ct);
					//First make all the lines on this level black.
					levelFormat.setSecondaryLineColor(Color.black);
					//Then thin out the lines.
					levelFormat.setSecondaryLineThickness(1);
					//They should not be doubled.
					levelFormat.setSecondaryLineIsDoubled(false);
				}
				//Now we get to the trick, we need to make sure to override the bands so that they don't paint over our color.
				//Get the QiNodeRange for this category's corresponding range item.
				QInternalProjectionNodeRange target = (QInternalProjectionNodeRange) projection.getNodeRange(((QInternalCategory)cat).getQuotedName());
				//Next we need to set the range interfaces to have the properties begotten from our level.
				//They should be doubled.
				target.setDoubled(true);
				//They should have the same gap as we use.
				target.setDoubleSpacing(cColumnGap);
				//No solid line.
				target.setLineThickness(0);
			}
			//Set our special flag so that we remember to reverse this operation.
			projection.set(sFlagProperty,Boolean.TRUE);
		}
		//Otherwise we must undo what we did before.
		else
		{
			// Undo reapplies the exterior and interior style constants rather than saved values,
			// so line settings made before the format was applied are not brought back.
			projection.getRowAxis().setMode(QRowAxis.Mode.Normal);
			projection.setDrawDefaultLines(true);
			FormatUtilities.setSecondaryLineStyle(format,GridStyleConstants.cExteriorLineStyle);
			for(QCategory cat:projection.getColumnAxis().getCategories())
			{
				QHasSecondarySizeInfo catFormat=projection.getSecondaryFormatFor(cat,false);
				for(int ct=0;ct<((QInternalCategory)cat).getDepth();ct++)
				{
					QLevelFormat levelFormat=catFormat.getFormatForLevel(ct);
					//Restore the interior line style on this level.
					FormatUtilities.setSecondaryLineStyle(levelFormat,GridStyleConstants.cInteriorLineStyle);
				}
				//Get the QiNodeRange for this category's corresponding range item.
				QInternalProjectionNodeRange target = (QInternalProjectionNodeRange) projection.getNodeRange(((QInternalCategory)cat).getQuotedName());
				//They should no longer be doubled.
				target.setDoubled(false);
				//Restore the line thickness.
				target.setLineThickness(1);
				//No solid line.
				target.setLinePattern(XLineStyle.LinePattern.cNoLine);
			}
			//Clear our special flag.
			projection.set(sFlagProperty,null);
		}
	}

	/**
	 * Besides enabling, switches the action's name and tooltip between apply and undo according to
	 * the flag.
	 */
	@Override
	public void update(XAction action,IActionContext context)
	{
		boolean enabled=false;
		//Can we get something that can give us access to the projection?
		QHasProjection holder=getHasProjection(context);
		QProjection projection=getProjection(context);
		//Do rows and columns exist?
		if(holder!=null&&projection!=null&&projection.getColumnAxis().getCategories().size()>0&&projection.getRowAxis().getCategories().size()>0)
		{
			//We support this.
			//Set the appropriate name and tooltip.
			if(projection.get(sFlagProperty)!=null)
			{
				action.setName(cSetNormalName);
				action.setTooltip(cSetNormalTooltip);
			}
			else
			{
				action.setName(cSetFinancialName);
				action.setTooltip(cSetFinancialTooltip);
			}
			//This is the format for the secondary interface on the bottom level of the rows.
			QInternalCategory category=(QInternalCategory)getLastCategory(projection.getRowAxis());
			QLevelFormat format=projection.getSecondaryFormatFor(category,false).getFormatForLevel(category.getDepth()-1);
			// enabled is ANDed over every capability below, so a single level or range that cannot
			// be changed disables the whole action.
			enabled=true;
			//We need to modify the row mode.
			enabled&=holder.canSetMode(QRowAxis.Mode.Outline);
			//We need to modify the lines on each row level.
			enabled&=format.canSetSecondaryLineIsDoubled();
			enabled&=format.canSetSecondaryLineDoubleSpacing();
			enabled&=format.canSetSecondaryLineThickness();
			//We need to remove all the lines from the row categories of all depths on the column axis.
			for(QCategory cat:projection.getColumnAxis().getCategories())
			{
				QHasSecondarySizeInfo catFormat=projection.getSecondaryFormatFor(cat,false);
				for(int ct=0;ct<((QInternalCategory)cat).getDepth();ct++)
				{
					QLevelFormat levelFormat=catFormat.getFormatForLevel(ct);
					//First make all the lines on this level black.
					enabled&=levelFormat.canSetSecondaryLineColor();
					//Then thin out the lines.
					enabled&=levelFormat.canSetSecondaryLineThickness();
					//They should not be doubled.
					enabled&=levelFormat.canSetSecondaryLineIsDoubled();
				}
				//Now modify the interfaces.
				//Get the QiNodeRange for this category's corresponding range item.
				QInternalProjectionNodeRange target = (QInternalProjectionNodeRange) projection.getNodeRange(((QInternalCategory)cat).getQuotedName());
				//Next we need to set the range interfaces to have the properties begotten from our level.
				//They should be doubled.
				enabled&=target.canSetDoubled();
				//No solid line.
				enabled&=target.canSetLineThickness();
			}
		}
		//Set the enabled state of the action, this will broadcast it to the gui.
		action.setEnabled(enabled);
	}

	/**
	 * Spacing for the doubled column lines, shared by the level formats and the node ranges.
	 */
	public static final int cColumnGap=20;
	/**
	 * Set to TRUE on apply and cleared to null on undo; only its presence is tested.
	 */
	private static final XAnonymousProperty<Boolean> sFlagProperty=XAnonymousProperty.cFactory.get("HasFinancialFormat",Boolean.class,true,true);
	private static final String cSetFinancialName=Messages.getString("QuickBooksFormatAction_SetFinancialName");
	private static final String cSetFinancialTooltip=Messages.getString("QuickBooksFormatAction_SetFinancialTooltip");
	private static final String cSetNormalName=Messages.getString("QuickBooksFormatAction_SetNormalName");
	private static final String cSetNormalTooltip=Messages.getString("QuickBooksFormatAction_SetNormalTooltip");
}
