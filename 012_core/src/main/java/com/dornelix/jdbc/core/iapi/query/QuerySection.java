/*
 * Shared base for the parts of a query: it keeps the back-reference to the owning Query, forwards
 * change notices, and builds hasError and getErrors from the subclass's gatherErrors.
 */
package com.dornelix.jdbc.core.iapi.query;

import java.util.ArrayList;
import java.util.Collection;

public abstract class QuerySection {

  protected Query query;

  public Query getQuery() {
    return query;
  }

  public void setQuery(Query q) {
    query = q;
  }

  /**
   * Unlike subclasses that call query.notifyChanged directly, this does nothing when no query is
   * set.
   */
  protected void notifyChanged() {
    if (query != null) {
      query.notifyChanged();
    }
  }
  
  public abstract void gatherErrors(Collection<String> c);

  public boolean hasError(){
    if(getErrors().size()>0){
      return true;
    }
    return false;
  }
  
  public Collection<String>getErrors(){
    Collection<String> c = new ArrayList<String>();
    gatherErrors(c);
    return c;
  }
  
  public abstract void append(StringBuffer buf);

  public abstract void resolveNames();
}
