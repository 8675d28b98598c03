package com.sytalin.scripting.core.sapi;

import java.util.List;

/**
 * Represents a selection of views.
 */
public interface ViewSelection extends List<View>, HasFont, HasBackground, HasForeground {

}
