package com.dornelix.general.ui.iapi.widgets;

/**
 * A panel of widgets that updates the actions of the widgets added to it, and those added with
 * addAction, whenever it is updated (see WidgetPanel).
 */
public class UpdatePanel extends WidgetPanel
{
}
