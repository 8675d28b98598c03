/*
 * Collapsible find bar that searches the frame's find root for the typed text and steps through
 * the hits, selecting each one in the frame. Each edit stores the text and drops cached results
 * when it changes. Enter or the platform find shortcut runs the search in the background, or moves
 * to the next hit once results are cached. Next and previous wrap around the result set and prune
 * hits that are no longer valid, while a counter label shows the current position. The cache is
 * also dropped when the frame's current find context is not the one the search ran in.
 */
package com.sytalin.ui.iapi.find;

import com.sytalin.ui.internal.actions.AdvancedFindAction;
import com.sytalin.ui.internal.general.ModelFrame;
import com.dornelix.general.core.iapi.Platform;
import com.dornelix.general.core.iapi.find.FindOptions;
import com.dornelix.general.core.iapi.find.IFindContext;
import com.dornelix.general.core.iapi.find.IFinder;
import com.dornelix.general.core.iapi.find.XFindOptions;
import com.dornelix.general.core.iapi.find.XFindResultSet;
import com.dornelix.general.ui.api.actions.IUpdatable;
import com.dornelix.general.ui.api.actions.SimpleUpdater;
import com.dornelix.general.ui.api.actions.swing.SimpleAction;
import com.dornelix.general.ui.api.async.AsyncUtilities;
import com.dornelix.general.ui.api.async.VoidAsyncTask;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.actions.ValueAction;
import com.dornelix.general.ui.iapi.swing.SearchBox;
import com.dornelix.general.ui.iapi.widgets.ButtonFactory;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.TextField;
import com.dornelix.general.ui.iapi.widgets.WidgetPanel;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXCollapsiblePane;

public class BasicFindPanel extends JXCollapsiblePane implements IUpdatable {
	private static final String DISMISS = "Dismiss";
	public static final String FIRE_ACTION = "Fire";
	private static final String FIND_NEXT = "Next";
	
	public static final String FIND_PREV = "Previous";
	private UpdatablePanel contents;
	private String searchText;
	private ModelFrame frame;
	
	/**
	 * Results of the last search and the find context it ran in; both are null until a search
	 * completes and clearCache resets them together.
	 */
	private XFindResultSet cachedResults;
	private IFindContext cachedContext;
	/**
	 * Zero-based position in cachedResults; while wrapping it briefly holds -1 or the result
	 * count.
	 */
	private int currentResultIndex = 0;
	
	private XFindOptions options = new FindOptions();
	public TextField<String> textField;
	
	private IFinder root;
	
	public BasicFindPanel(ModelFrame frame) {
		this.frame = frame;
		root = frame.createFindRoot();
		
		setLayout(new MigLayout("insets 0"));
		
		contents = new WidgetPanel(new MigLayout("insets 4 10 4 4", "[]10[]0[]8[]push[]10[]"));
		add(contents, "push, grow");
		
		// Searches are limited to the current view and also match inside words.
		options.setCurrentViewOnly(true);
		options.setWholeWord(false);
		
		// The field reads searchText and writes through setSearchText, so each edit can invalidate
		// the cache.
		textField = new TextField<String>(new ValueAction<String>(() -> searchText, this::setSearchText), true)
			.setPromptText(Messages.getString("BasicFindPanel_SearchFieldPrompt"))
			.setPromptWhileEditing(true);
		textField.setFont(textField.getFont().deriveFont(13f));
		// inner padding around the search text
		textField.setBorder(BorderFactory.createCompoundBorder(textField.getBorder(), new EmptyBorder(3, 3, 3, 3)));
		contents.add(SearchBox.createClearableTextBox(textField, this::clearText), "wmin 250, hmin 20");
		
		contents.add(ButtonFactory.createIconButton(Images.NEXT, this::next, this::canProgress)
				.tooltip(Messages.getString("BasicFindPanel_NextTooltip")));
		contents.add(ButtonFactory.createIconButton(Images.PREV, this::prev, this::canProgress)
				.tooltip(Messages.getString("BasicFindPanel_PreviousTooltip")));
		
		Label display = new Label(null, new SimpleUpdater(this::getDisplayText));
		display.setFont(display.getFont().deriveFont(13f));
		contents.add(display, "w 20");
		
		JButton advancedButton = ButtonFactory.createToolbarStyleTextButton(Messages.getString("BasicFindPanel_AdvancedButtonText"),
				() -> AdvancedFindAction.showAdvancedPanel(frame))
				.tooltip(Messages.getString("BasicFindPanel_AdvancedButtonTooltip"))
				.overrideDefaultForeground(UIManager.getColor("secondaryBlue"));
		advancedButton.setFont(advancedButton.getFont().deriveFont(13f));
		contents.add(advancedButton);
		
		contents.add(ButtonFactory.createIconButton(Images.CLOSE, this::dismiss));
		
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys work while focus is in the text
		// field or any other child of this bar.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), DISMISS);
		getActionMap().put(DISMISS, new SimpleAction(this::dismiss));
		
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), FIRE_ACTION);
		// Cmd+F on macOS and Ctrl+F elsewhere fire the same action as Enter.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, Platform.isOSX() ?  KeyEvent.META_DOWN_MASK : KeyEvent.CTRL_DOWN_MASK, false), FIRE_ACTION);
		getActionMap().put(FIRE_ACTION, new SimpleAction(this::fireAction));
		
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false), FIND_NEXT);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false), FIND_PREV);
		getActionMap().put(FIND_NEXT, new SimpleAction(this::next));
		getActionMap().put(FIND_PREV, new SimpleAction(this::prev));
		
		// Initial refresh so the label and buttons start in the empty state.
		update();
	}
	
	/**
	 * Clears the cache only on a real change, so setting the same text again keeps the current
	 * position.
	 */
	private void setSearchText(String newSearch) {
		if (!Objects.equals(searchText, newSearch)) {
			clearCache();
		}
		searchText = newSearch;
	}
	
	private void clearText() {
		setSearchText(null);
		clearCache();
		textField.setText("");
		update();
		textField.requestFocus();
	}
	
	private void fireAction() {
		// Cached results are stale if the text changed or the frame now reports a different find
		// context (compared by identity), so they are dropped and a fresh search runs.
		if (cachedResults != null && (!Objects.equals(searchText, cachedResults.getSearchTerm()) || cachedContext != frame.getCurrentFindContext())) {
			clearCache();
		}
		if (cachedResults == null) {
			if (searchText == null || searchText.isEmpty()) {
				return;
			}
			// Case sensitivity follows the first character: "Foo" searches case-sensitively, "foo"
			// does not.
			options.setCaseSensitive(Character.isUpperCase(searchText.charAt(0)));
			// In the task, the first hit is selected and focus goes back to the field so typing
			// can continue.
			AsyncUtilities.run(frame, Messages.getString("BasicFindPanel_ProgressTitle"), VoidAsyncTask.create(() -> {
				this.cachedContext = this.frame.getCurrentFindContext();
				this.cachedResults = root.find(searchText, options);
				if (this.cachedResults.getNumberOfResults() > 0) {
					this.frame.select(this.cachedResults.getResult(this.currentResultIndex = 0));
					restoreFocusToTextField();
				}
				update();
			}), 200);
		} else {
			// With valid cached results, Enter simply moves to the next hit.
			next();
		}
	}
	
	private String getDisplayText() {
		if (cachedResults == null) {
			return "";
		}
		// Shows the one-based position over the total; for example, index 2 of 5 hits gives "3/5",
		// and min caps the position at the total.
		return MessageFormat.format("{0}/{1}", Math.min(currentResultIndex + 1, cachedResults.getNumberOfResults()), cachedResults.getNumberOfResults());
	}
	
	private boolean canProgress() {
		return cachedResults != null && cachedResults.getNumberOfResults() > 0;
	}
	
	/**
	 * Advances one hit and removes invalid hits at the new index, re-checking the same slot after
	 * each removal. Running past the end sets -1 and recurses, so the increment lands on 0 and
	 * wraps to the first hit. Once every hit is pruned, canProgress fails and nothing is selected.
	 */
	private void next() {
		if (canProgress()) {
			currentResultIndex++;
			while (currentResultIndex < cachedResults.getNumberOfResults() && !cachedResults.getResult(currentResultIndex).isValid()) {
				cachedResults.removeResultIfInvalid(currentResultIndex);
			}
			if (currentResultIndex == cachedResults.getNumberOfResults()) {
				currentResultIndex = -1;
				next();
			} else if (canProgress()) {
				selectCurrentResult();
			}
		}
	}
	
	/**
	 * Steps back one hit and prunes invalid hits while moving down. Falling off either end sets
	 * the index to the count and recurses so the decrement lands on the last hit; with 4 hits,
	 * going back from 0 gives -1, then 4, then 3.
	 */
	private void prev() {
		if (canProgress()) {
			currentResultIndex--;
			while (currentResultIndex >= 0 && currentResultIndex < cachedResults.getNumberOfResults() && !cachedResults.getResult(currentResultIndex).isValid()) {
				cachedResults.removeResultIfInvalid(currentResultIndex);
				currentResultIndex--;
			}
			if (currentResultIndex == -1 || currentResultIndex == cachedResults.getNumberOfResults()) {
				currentResultIndex = cachedResults.getNumberOfResults();
				prev();
			} else if (canProgress()) {
				selectCurrentResult();
			}
		}
	}
	
	/**
	 * Selects the hit in the frame, refreshes the counter, and returns focus to the field with its
	 * text selected.
	 */
	private void selectCurrentResult() {
		frame.select(cachedResults.getResult(currentResultIndex));
		update();
		restoreFocusToTextField();
	}
	
	/**
	 * Collapses the bar and reselects the current hit when the index is in range, leaving the
	 * frame on the last visited result.
	 */
	private void dismiss() {
		setCollapsed(true);
		if (cachedResults != null && currentResultIndex >= 0 && currentResultIndex < cachedResults.getNumberOfResults()) {
			frame.select(cachedResults.getResult(currentResultIndex));
		}
	}
	
	/**
	 * Index goes back to 0 so the next search starts at its first hit.
	 */
	private void clearCache() {
		cachedResults = null;
		cachedContext = null;
		currentResultIndex = 0;
	}
	
	public void clearResults() {
		clearCache();
		update();
	}
	
	/**
	 * Expanding the bar focuses the field and selects its text, so a new search can be typed
	 * straight over the old one.
	 */
	@Override
	public void setCollapsed(boolean val) {
		super.setCollapsed(val);
		if (!val) {
			restoreFocusToTextField();
		}
	}
	
	private void restoreFocusToTextField() {
		textField.requestFocusInWindow();
		textField.selectAll();
	}
	
	/**
	 * Refreshes the contents panel, which holds the counter label and the buttons.
	 */
	@Override
	public void update() {
		contents.update();
	}
	
	public String getSearchText() {
		return searchText;
	}
	
}
