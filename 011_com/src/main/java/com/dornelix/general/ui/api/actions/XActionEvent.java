package com.dornelix.general.ui.api.actions;

/**
 * Toolkit-neutral action event. The mask values match the java.awt.event.InputEvent masks, so the
 * InputEvent example below works with either.
 */
public interface XActionEvent {

    /**
     * Each flag is its own bit so they combine with OR: SHIFT plus ALT gives 9, and (m & ALT_MASK)
     * != 0 tests one.
     */
    int SHIFT_MASK = 1;
    int CTRL_MASK = 2;
    int META_MASK = 4;
    int ALT_MASK = 8;

    /**
     * An optional arbitrary command string can be specified when creating the event. This is most useful in
     * DefaultActionEvents that are sent to IEventSource objects (such as IActionProviders) to specify an arbitrary
     * piece of information in the event along with the user data that it contains. Your particular application and
     * environment may determine how to use this information.
     *
     * @return the string that can be used in this event or null
     */
    String getActionCommand();

    /**
     * This returns the modifiers the user used when they pushed the button. This method will normally return the result
     * of user input. To look at these results, you will generally use a bit math operation:
     * <p/>
     * <pre>
     * if( (modifiers &amp; InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK ) {
     *     // SHIFT was pressed when the action was done
     * }
     * else {
     *     // SHIFT was not pressed.
     * }
     * </pre>
     *
     * @return the modifiers used to perform the action
     */    
    int getModifiers();

    /**
     * allows you to see what was actually source of the ActionEvent.
     *
     * @return This method returns the same source as java.awt.AWTEvent, but is defined as type Object.
     */
    Object getSource();

}
