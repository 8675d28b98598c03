/*
 * Variable completion that quotes names containing spaces when inserted and decorates what the
 * list shows. Child entries get a "* " prefix and a bold note above their description, and static
 * entries are shown in italics. Summaries have everything after their first <hr> wrapped in a
 * description div. The flag setters return this so they can be chained after construction.
 */
package com.sytalin.scripting.ui.internal;

import java.text.MessageFormat;

import org.fife.ui.autocomplete.VariableCompletion;

/**
 * a more full-featured variable completion
 */
public class SmartVariableCompletion extends VariableCompletion {

	private boolean child = false;
	private boolean isStatic = false;
	
	public SmartVariableCompletion(	ScriptingCompletionProvider provider,String name, String type) {
		super(provider, name, type);
	}

	
	@Override
    public String getReplacementText() {
		String replacement = super.getReplacementText();
		if(replacement.contains(" ")){
			// For example "my var" becomes 'my var'; the doubled quotes are MessageFormat's escape
			// for one literal quote.
			return MessageFormat.format("''{0}''", replacement);
		}
		return replacement;
	}
	
	@Override
	public ScriptingCompletionProvider getProvider() {
		// The cast holds because the constructor accepts only a ScriptingCompletionProvider.
		return (ScriptingCompletionProvider)super.getProvider();
	}
	
	
	public SmartVariableCompletion asChild(boolean child){
		this.child = child;
		return this;
	}
	
	public SmartVariableCompletion asStatic(){
		this.isStatic = true;
		return this;
	}
	
	public SmartVariableCompletion withDocumentation(String shortDesc){
		setShortDescription(shortDesc);
		return this;
	}
	
	
	public static String getName(String superName, boolean child, boolean isStatic){
		// For example superName "x" with child and static both true gives "* <i>x</i>".
		return (child ? "* " : "")+(isStatic ? "<i>"+superName+"</i>" : superName);
	}

	@Override
	public String getName() {
		return getName(super.getName(), child, this.isStatic);
	}
	
	
	
	public static String getDescription(String superDescription, String each, boolean child){
		if(!child){
			return superDescription;
		}
		// A null description becomes an empty string so MessageFormat does not print the word
		// null.
		return MessageFormat.format("<b>{0}</b> <br/><br/>{1}", each, superDescription == null ? "" : superDescription );
	}
	
	
	public static String wrapDescriptionInDiv(String fullSummary){
		// (?s) lets the dot match line breaks and the lookbehind keeps the <hr> itself, so the
		// whole remainder after the first <hr> goes into the div via $1; text without <hr> is
		// returned unchanged.
		return fullSummary.replaceFirst("(?s)(?<=<hr>)(.*)",MessageFormat.format("<div class=\"description\">{0}</div>","$1"));
	}
	
	
	@Override
	public String getShortDescription() {
		return getDescription(super.getShortDescription(), Messages.getString("SmartVariableCompletion_SetOnEachElement"), this.child);
	}
	
	 
    @Override
	protected void addDefinitionString(StringBuilder sb) {
    	if(getProvider().useSeparateHTMLTags()){
    	   super.addDefinitionString(sb);
    	}
    	else{
    		// When the provider does not use separate HTML tags, the definition is bolded inline
    		// here.
    		sb.append("<b>" + getDefinitionString() + "</b>");
    	}
	}
    
    @Override
    public String getSummary() {
    	String summary = super.getSummary();
    	return wrapDescriptionInDiv(summary);
    }
	
}
