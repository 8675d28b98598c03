/*
 * Holds a chart title's text, position and horizontal alignment on top of the inherited font and
 * colour formatting. The text lives in an expression string; the title attaches its own listener
 * to the current expression so that display-string changes reach the title's property listeners as
 * text changes. Position and text setters go through a posted ValueChange and then tell property
 * listeners the old and new values, while alignment is assigned directly. XML persistence swaps
 * inherited tags of the same names for this class's tag objects, and cloning rebuilds the
 * expression and its listener so the copy shares neither with the original.
 */
package com.sytalin.chart.core.internal;

import com.sytalin.chart.core.api.QChartTitle;
import com.sytalin.chart.core.api.QTitle;
import com.sytalin.chart.core.api.TitlePosition;
import com.sytalin.core.api.expression.QExpressionManager;
import com.sytalin.core.api.expression.QExpressionString;
import com.sytalin.core.iapi.document.ExpressionString;
import com.dornelix.general.core.api.IStringProvider;
import com.dornelix.general.core.api.change.ValueChange;
import com.dornelix.general.core.api.property.IPropertyObject;
import com.dornelix.general.core.api.value.Alignment;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.iapi.property.BasicTextFormat;
import com.dornelix.general.core.iapi.xml.XMLEnumTag;
import com.dornelix.general.core.iapi.xml.XMLStringTag;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;

public class ChartTitle extends BasicTextFormat<ChartDefinition, ChartTitle> implements QChartTitle {

	private TitlePosition position = TitlePosition.Top;
	private Alignment.HorizontalAlignment horizontalAlign = Alignment.HorizontalAlignment.Center;
	private QExpressionString titleExpression;
	private QExpressionManager expressionManager;
	/**
	 * The same listener object must be used for add and remove, which is why _setTitleText always
	 * uses this field and clone replaces it with one bound to the copy.
	 */
	private IStringProvider.Listener listener = createListener();

	protected IStringProvider.Listener createListener() {
		return new IStringProvider.Listener() {
			@Override
			public void displayStringChanged(IStringProvider sender) {
				// The old value is passed as null because the previous display string is not kept
				// anywhere.
				for (IPropertyObject.Mutable.Listener propertyListener : ChartTitle.this
						.getListenerArray(IPropertyObject.Mutable.Listener.class)) {
					propertyListener.propertyDidChange(ChartTitle.this, QTitle.text, null, sender.getDisplayString());
				}
			}
		};
	}

	public ChartTitle() {
		super();
	}

	public ChartTitle(Font font, Color color) {
		super(font, color);
	}

	@Override
	public boolean canSetTitlePosition() {
		// A detached title, or one whose owner forbids chart formatting, cannot be repositioned.
		if (owner != null && (owner.canFormatChart())) {
			return true;
		}
		return false;
	}

	@Override
	public TitlePosition getTitlePosition() {
		return position;
	}

	@Override
	public Alignment.HorizontalAlignment getTitleAlignment() {
		return horizontalAlign;
	}

	@Override
	public boolean canSetTitleAlignment() {
		if (owner != null && (owner.canFormatChart())) {
			return true;
		}
		return false;
	}

	@Override
	public void setTitleAlignment(Alignment.HorizontalAlignment align) {
		// Unlike position and text, alignment is assigned directly with no ValueChange, then
		// listeners are notified.
		Alignment.HorizontalAlignment oldValue = getTitleAlignment();
		horizontalAlign = align;
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, QChartTitle.titleAlignment, oldValue, align);
		}
	}

	@Override
	public void setTitlePosition(final TitlePosition newPosition) {
		// The old position is captured before posting, because the change's set() may already have
		// replaced the field by the time listeners run.
		final TitlePosition oldValue = position;
		new ValueChange<TitlePosition>(position, newPosition) {

			@Override
			protected void set(TitlePosition value) {
				position = value;
			}
		}.post();
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, QChartTitle.titlePosition, oldValue, newPosition);
		}
	}

	/**
	 * The manager is remembered for expressions set later and also pushed into the current one, so
	 * it does not matter whether this or setTitleExpression is called first.
	 */
	public void setExpressionManager(final QExpressionManager manager) {
		this.expressionManager = manager;
		if (titleExpression != null) {
			titleExpression.setManager(manager);
		}
	}

	@Override
	public boolean canSetTitleExpression() {
		// Text editability asks the owner about this particular format, whereas position and
		// alignment only ask whether the chart can be formatted.
		if ((this.owner != null) && (owner.canSetFormat(this))) {
			return true;
		}
		return false;
	}

	@Override
	public QExpressionString getTitleExpression() {
		return titleExpression;
	}

	@Override
	public void setTitleExpression(final QExpressionString expression) {
		final QExpressionString oldValue = titleExpression;
		// The change applies through _setTitleText, so the listener moves with the value;
		// listeners then get titleText, a different property from the QTitle.text that
		// display-string updates report.
		new ValueChange<QExpressionString>(titleExpression, expression) {

			@Override
			protected void set(QExpressionString value) {
				_setTitleText(value);
			}
		}.post();
		for (IPropertyObject.Mutable.Listener listener : getListenerArray(IPropertyObject.Mutable.Listener.class)) {
			listener.propertyDidChange(this, QChartTitle.titleText, oldValue, expression);
		}
	}

	private void _setTitleText(QExpressionString value) {

		// The outgoing expression loses this title's listener and is torn down before being
		// replaced; a null value simply clears the text, and a new expression gets the listener
		// and the stored manager.
		if (this.titleExpression != null) {
			this.titleExpression.removeListener(listener);
			((ExpressionString) this.titleExpression).teardown();
		}
		this.titleExpression = value;
		if (this.titleExpression != null) {
			this.titleExpression.addListener(listener);
			this.titleExpression.setManager(expressionManager);
		}

	}

	@Override
	public String getText() {
		return titleExpression != null ? titleExpression.getDisplayString() : "";
	}

	protected void removeTag(List<XMLTag> tags, String tagName) {
		// Removes every tag with the given name, not only the first, using the iterator's remove
		// so the list can change during the loop.
		for (Iterator<XMLTag> iterator = tags.iterator(); iterator.hasNext();) {
			if (iterator.next().getName().equals(tagName)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Deprecated tag kept so that files written with it still load their text into an expression.
	 */
	private static final XMLTag sTextTag = new XMLStringTag("title-text").deprecate();
	private static final XMLTag sExpressionTag = new XMLStringTag("title-expression");
	private static final XMLTag sPositionTag = new XMLEnumTag("title-position", TitlePosition.class);
	private static final XMLTag sHorizontalAlignmentTag = new XMLEnumTag("horizontal-alignment",
			Alignment.HorizontalAlignment.class);

	@Override
	public List<XMLTag> getXMLTags() {
		// Inherited tags are filtered by name first so each of these four appears once, as this
		// class's own instances; the get and set methods match tags by identity, so only these
		// instances are recognised.
		List<XMLTag> tags = super.getXMLTags();
		removeTag(tags, "title-text");
		removeTag(tags, "title-expression");
		removeTag(tags, "title-position");
		removeTag(tags, "horizontal-alignment");
		tags.add(sTextTag);
		tags.add(sPositionTag);
		tags.add(sHorizontalAlignmentTag);
		tags.add(sExpressionTag);
		return tags;
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) {
		if (tag == sPositionTag) {
			return position;
		}
		if (tag == sHorizontalAlignmentTag) {
			return horizontalAlign;
		}
		if (tag == sExpressionTag) {
			// Saves the expression's source string rather than its evaluated display string; with
			// no expression the value is null.
			return titleExpression != null ? titleExpression.getSourceString() : null;
		}
		return super.getXMLTagValue(tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) {
		if (tag == sPositionTag) {
			position = (TitlePosition) value;
		} else if (tag == sHorizontalAlignmentTag) {
			horizontalAlign = (Alignment.HorizontalAlignment) value;
		} else if (tag == sTextTag || tag == sExpressionTag) {
			// A null value leaves the current expression in place; loading bypasses ValueChange
			// and sends no property notification.
			if (value != null) {
				_setTitleText(QExpressionString.cFactory.create((String) value));
			}
		} else {
			super.setXMLTagValue(tag, value);
		}
	}

	@Override
	public String toString() {
		return titleExpression != null ? titleExpression.getDisplayString() : "";
	}

	@Override
	public ChartTitle clone() {
		// super.clone() copies fields as they are, so the expression is nulled first to keep
		// _setTitleText from detaching and tearing down the original's expression, and a fresh
		// listener is made so events reach the copy rather than the original.
		ChartTitle clone = (ChartTitle) super.clone();
		clone.titleExpression = null;
		clone.listener = clone.createListener();
		// The copy starts with no owner and no manager; the caller must attach both.
		clone.setOwner(null);
		clone.setExpressionManager(null);
		if (this.titleExpression != null) {
			clone._setTitleText(QExpressionString.cFactory.create(this.titleExpression.getSourceString()));
		}
		return clone;
	}

	@Override
	protected boolean canSetFormat() {
		// Formatting is allowed only when the title has non-empty source text and the inherited
		// check also passes.
		if (this.titleExpression != null && this.titleExpression.getSourceString() != null
				&& this.titleExpression.getSourceString().length() > 0 && super.canSetFormat()) {
			return true;
		}
		return false;
	}

}
