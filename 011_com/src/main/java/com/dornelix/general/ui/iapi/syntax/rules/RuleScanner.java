/*
 * Colors a whole document by trying the rules in order at a checkpoint, and the first rule that
 * returns true ends the round. When no rule claims any text, the checkpoint moves one character
 * ahead and that character stays uncolored. An inner Scanner holds the shared read state:
 * checkpoint marks where the next token begins, and current is the read position that rules
 * advance and rewind. Each rule starts from a reset, so a failed attempt leaves nothing behind for
 * the next rule.
 */
package com.dornelix.general.ui.iapi.syntax.rules;

import com.dornelix.general.ui.iapi.syntax.SyntaxContext;
import com.dornelix.general.ui.iapi.syntax.SyntaxScanner;

import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;

public class RuleScanner implements SyntaxScanner 
{
	ArrayList<Rule> rules = new ArrayList<Rule>();
	
	public void addRule(Rule rule)
	{
		rules.add(rule);
	}
	
	/**
	 * Ignores position, so every scan covers the whole document from 0 to its length.
	 */
	@Override public int getScanStart(StyledDocument document, int position) 
	{
		return 0;
	}

	@Override public int getScanEnd(StyledDocument document, int position) 
	{
		return document.getLength();
	}

	@Override public void scan(SyntaxContext context, int minimumLength) 
	{
		Scanner scanner = new Scanner(context);
		// start moves only when no rule matched or the match consumed nothing. After a token, the
		// next such round brings it up to the checkpoint.
		for(int start = 0, end = minimumLength, ruleCount = rules.size(); start < end; )
		{
			int before = scanner.checkpoint;
			boolean done = false;
			for(int ct = 0; ct < ruleCount && !done; ++ct)
			{
				scanner.reset();
				done = rules.get(ct).match(scanner);
			}
			
			// A rule may return true without consuming anything, as a zero-length regex match
			// does, so that also counts as no progress.
			if(!done || scanner.checkpoint == before)
				start = scanner.incrementCheckpoint();
		}
	}
	
	private class Scanner implements RuleContext
	{
		SyntaxContext context;		
		/**
		 * Start of the text not yet turned into a token; current never drops below it, which unget
		 * enforces.
		 */
		int checkpoint;
		int current;
		
		public Scanner(SyntaxContext context)
		{
			this.context = context;
			checkpoint = 0;
			current = 0;
		}
		
		private void reset() 
		{
			current = checkpoint;
		}
		
		private int incrementCheckpoint() 
		{
			++checkpoint;
			reset();
			return checkpoint;
		}
		
		@Override public void createToken(AttributeSet attributes) 
		{
			context.format(checkpoint, Math.min(current, context.getLength()), attributes);
			checkpoint = current;
		}

		@Override public char peek(int lookAhead) 
		{
			lookAhead += current;
			if(lookAhead < 0 || lookAhead >= context.getLength())
				return DONE;
			
			return context.get(lookAhead);
		}

		@Override public char get() 
		{
			// Past the end, current still grows, so any get, even one returning DONE, can be
			// undone by an unget of the same count.
			if(current >= context.getLength())
			{
				++current;
				return DONE;
			}
			
			return context.get(current++);
		}

		@Override public void unget(int characterCount) 
		{
			if(characterCount > current - checkpoint)
				throw new RuntimeException("Too much ungetting!");
			
			current -= characterCount;
		}

		@Override public void increment(int increment) 
		{
			current += increment;
		}

		@Override public int length() 
		{
			return context.getLength() - checkpoint;
		}

		/**
		 * Indices are relative to checkpoint, which lets a regex lookingAt start at the token's
		 * beginning.
		 */
		@Override public char charAt(int index) 
		{
			return context.get(checkpoint + index);
		}

		@Override public CharSequence subSequence(int start, int end) 
		{
			return new SubSequence(start, end);
		}
		
		@Override public String toString()
		{
			return context.getString();
		}
		
		private class SubSequence implements CharSequence
		{
			int start;
			int end;
			
			public SubSequence(int start, int end)
			{
				this.start = start;
				this.end = end;
			}

			@Override public int length() 
			{
				return end - start;
			}
			@Override public char charAt(int index) 
			{
				return Scanner.this.charAt(start + index);
			}
			@Override public CharSequence subSequence(int s, int e) 
			{
				return new SubSequence(start + s, start + e);
			}
		}
	}
}
