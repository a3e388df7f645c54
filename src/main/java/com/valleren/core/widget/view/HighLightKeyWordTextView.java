/*
 * Shows one line of text with each keyword occurrence colored by HTML font tags, and shortens it
 * with ellipses so that the first occurrence stays visible. Every fit is measured against the view
 * width. setKeyWordColor therefore runs applyKeyWord at once when a width is known, and otherwise
 * stores the call as pendingHighlight for onMeasure. applyKeyWord picks a shortening pattern,
 * ellipsize trims the text by measuring it, and colorKeyWord adds the markup.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HighLightKeyWordTextView extends TextView{

	private int viewWidth;
	private int viewHeight;
	private Paint paint;
	private Context context;
	private Runnable pendingHighlight;

	public HighLightKeyWordTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HighLightKeyWordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
 	public HighLightKeyWordTextView(Context context) {
		super(context);
		init(context);
	}
 	
 	/**
 	 * Wraps every occurrence, not only the first. The whole string is then parsed as HTML, so any
 	 * markup characters in the source text are interpreted as well.
 	 */
 	private CharSequence colorKeyWord(CharSequence sourceText, String keyWord, String color) {

		String tpl = "<font color=\""+ color +"\">%s</font>";

		String replace = String.format(tpl, keyWord);
		sourceText = sourceText.toString().replace(keyWord, replace);

		return Html.fromHtml(sourceText.toString());
 	}
 	
 	/**
 	 * Grows a window around the first occurrence one character at a time, keeping the last version
 	 * whose width plus one pixel fits viewWidth. Pattern 0 extends rightward before a trailing
 	 * ellipsis, pattern 1 extends leftward after a leading one, and pattern 2 adds a character on
 	 * each side per step, stopping when either side runs out. For example, abcKEYdef in pattern 0
 	 * tries abcKEYd..., then abcKEYde..., and so on.
 	 */
 	private String ellipsize(String sourceText, String keyWord, int pattern)
 	{
 		String result="";
 		if(pattern==0)
 		{
 			int firstOccuredKeywordIndex = sourceText.indexOf(keyWord)+keyWord.length();
 			String temp=sourceText.substring(0, firstOccuredKeywordIndex);
 			result=temp+"...";
 			
 			int i=temp.length(); 		
 			while(i<sourceText.length())
 			{
 				temp+=sourceText.charAt(i);

 				if (paint.measureText(temp+"...") + 1 > viewWidth) 
 					break;
 				else
 					result=temp+"...";
 				
 				i++;
 			}	
 		}
 		
 		if(pattern==1)
 		{
 			int lastOccuredKeywordIndex = sourceText.indexOf(keyWord)-1;
 			String temp=sourceText.substring(lastOccuredKeywordIndex+1, sourceText.length());
 			result="..."+temp;
 			
 			int i=lastOccuredKeywordIndex; 		
 			while(i>=0)
 			{
 				temp=sourceText.charAt(i)+temp;

 				if (paint.measureText("..."+temp) + 1 > viewWidth) 
 					break;
 				else
 					result="..."+temp;
 				
 				i--;
 			}	
 		}
 		
 		if(pattern==2)
 		{
 			result="..."+keyWord+"...";
 			
 			int lastOccuredKeywordIndex = sourceText.indexOf(keyWord)-1;
 			int nextOccuredKeywordIndex = sourceText.indexOf(keyWord)+keyWord.length();
 			
 			int i=lastOccuredKeywordIndex;
 			int j=nextOccuredKeywordIndex;
 			
 			while(i>=0 && j<sourceText.length())
 			{
 				keyWord=sourceText.charAt(i)+keyWord+sourceText.charAt(j);

 				if (paint.measureText("..."+keyWord+"...") + 1 > viewWidth) 
 					break;
 				else
 					result="..."+keyWord+"...";
 				
 				i--;j++;
 			}	
 		}
 		
 		return result;
 	
 	}
 	
 	private void init(Context context){
		this.context = context;

		setMaxLines(1);
	}
 	
 	private void applyKeyWord(String text, String keyWord, String color){
		boolean isContains = false;

		if( text.contains(keyWord) ){
			isContains = true;
		}else{
			isContains = false;
		}

		if( isContains == false ){
			setSingleLine();
			setText(text);
		}else{
			setSingleLine(false);
			setMaxLines(1);

			paint = getPaint();
			int display_length = (int)(paint.measureText(text) + 1);

			CharSequence sourceText="";
			if( display_length < viewWidth ){
				sourceText = colorKeyWord(text, keyWord, color);				
			} else {
				// Pattern 0 applies when the text up to the end of the keyword, plus an ellipsis,
				// fits. Otherwise pattern 1 applies if an ellipsis plus the text from the keyword
				// onward fits, and pattern 2 applies if neither fits.
				int comparision=0;
				String temp = text.substring(0, text.indexOf(keyWord) + keyWord.length()) + "...";

				if (!(paint.measureText(temp) + 1 < viewWidth)) {
					temp="..."+text.substring(text.indexOf(keyWord),text.length());
					
					if(paint.measureText(temp) + 1 < viewWidth)
						comparision=1;
					else
						comparision=2;
				}
	
				String newContent = ellipsize(text, keyWord, comparision);
				sourceText = colorKeyWord(newContent, keyWord, color);
			}
			setText(sourceText);
		}
	}

 	public void setKeyWord(String text, String keyWord)
 	{
 		setKeyWordColor(text,keyWord,"#09c6d2");
 	}
 	
 	public void setKeyWordColor(final String text, final String keyWord, final String color)
 	{
 		if(viewWidth>0){
			// Clearing any earlier deferred call stops it from later replacing this text.
			pendingHighlight = null;
			applyKeyWord(text, keyWord, color);
		}else{
			// width unknown yet, apply after measuring
			pendingHighlight = new Runnable() {
				
				@Override
				public void run() {
					applyKeyWord(text, keyWord, color);
				}
			};
		}
 	}
 	
 	@Override
 	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
 	    viewWidth=getMeasuredWidth();
 	    viewHeight=getMeasuredHeight();
 	    // Runs once, on the first measure with a known width.
 	    if(pendingHighlight!=null && viewWidth>0){
 	    	// The field is cleared before running because setText in applyKeyWord can trigger
 	    	// another measure, which must not apply the call again.
 	    	Runnable pending = pendingHighlight;
 	    	pendingHighlight = null;
 	    	pending.run();
 	    }
 	    
 	}
}
