package com.sytalin.engine.internal.value;

import com.sytalin.engine.internal.formula.Messages;

/**
 * An exception that indicates that an empty value list was requested data.
 */
public class EmptyValueListException extends com.sytalin.engine.internal.formula.EmptyValueListException {

   /**
    * Message text is looked up under its key in Messages.
    */
   public EmptyValueListException() {
      super(Messages.getString("EmptyValueListException_UserMessage"));
   }
}
