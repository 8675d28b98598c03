/*
 * A text box canvas object with settable raw text, which may hold {}-enclosed expressions, and a
 * read-only display text with those expressions resolved.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

/**
 * A Text Box object.
 */
public interface TextBox extends CanvasObject {
  @ScriptVisible(doc = "The text that appears in the text box, with any expressions resolved")
  String getDisplayText();

  @ScriptVisible(doc = "The text entered in the text box, which can be or contain an expression enclosed in {}")
  String getText();

  void setText(String text);
}
