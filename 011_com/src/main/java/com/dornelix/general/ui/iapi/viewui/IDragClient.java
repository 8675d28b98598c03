/*
 * Callback for a drag gesture: its start, each movement by dx/dy, and its end.
 */
package com.dornelix.general.ui.iapi.viewui;

public interface IDragClient
{
	void	beginDrag();
	void	drag(int dx, int dy);
	void	endDrag();
}
