package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.item.property.TextProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text format is locked on creation and can only be changed by passing {@link TextProperty} into constructor for a new instance. 
 */
public class PDFText implements IPdfItem
{
	private TextProperty textProperty;
	
	private String textOriginal;
	private String textTemp;
	private List<String> wrappedText;
	
	private Dimension dim;
	
	public PDFText(TextProperty textProperty, String text)
	{
		this.textProperty = textProperty;
		wrappedText = new ArrayList<String>();
		
		// STORE ENCODABLE TEXT BASED ON FONT USED
		StringBuilder builder = new StringBuilder();
		// A null text throws here.
		char[] textChars = text.toCharArray();
		
		for(int i = 0; i < textChars.length; ++i)
		{
			try
			{
				// Any character the font cannot encode becomes a space, so the stored text keeps
				// its length.
				textProperty.getFont().encode(Character.toString(textChars[i]));
				builder.append(textChars[i]);
			}
			catch(IOException | IllegalArgumentException e)
			{
				// REPLACE CHARACTERS THAT CANNOT BE ENCODED BY FONT USED WITH SPACES
				builder.append(' ');
			}
		}
		textOriginal = builder.toString();
		textTemp = builder.toString();
	}
	
	@Override
	public Dimension calDimension(float wHint)
	{
		doWrapText(wHint);
		
		// TO DEAL WITH NON WRAPPED TEXT STORED IN wrappedText
		int lines = wrappedText.isEmpty() == true ? 0 : wrappedText.size() - 1;
		dim = new Dimension(wHint, (lines * textProperty.getLineHeight()) + textProperty.getAscent() + textProperty.getDecent());
		
		return new Dimension(dim);
	}
	
	@Override
	public Dimension getDimension()
	{
		return new Dimension(dim);
	}
	
	public void doWrapText(float wHint)
	{
		wrappedText.clear();
		// Trimming makes leading and trailing spaces take up no width when measuring lines.
		textTemp = textOriginal.trim();
		
		while(textTemp.length() != 0)
		{
			int index = getIndex(textTemp, wHint);
			String currentSubstring = textTemp.substring(0, index);
			// If the rest fits, no break is looked for and it becomes the last line.
			int wrapIndex = index == textTemp.length() ? -1 : findBreakCharacter(currentSubstring);
			
			if(wrapIndex == -1)	// IF NO BREAK CHARACTER FOUND, MUST CONTINUE WITH THE WHOLE CURRENT SUBSTRING
			{
				wrappedText.add(currentSubstring);
				textTemp = textTemp.substring(index).trim();
			}
			else
			{
				// The break character stays on the current line.
				wrappedText.add(textTemp.substring(0, wrapIndex + 1).trim());
				textTemp = textTemp.substring(wrapIndex + 1).trim();
			}
		}
	}

	public String getText()
	{
		return textOriginal;
	}

	public List<String> getWrappedText()
	{
		return wrappedText;
	}

	public TextProperty getTextProperty()
	{
		return textProperty;
	}
	
	// HELPER
	private int getIndex(String string, float wHint)
	{
		/**
		 * Returns a length of String from starting point (index = 0), such that the string's width is 
		 * less than the wrapping width specified.
		 */
		int index = 0;
		
		do
		{
			// The whole string fits within the width.
			if(index == string.length())
				return string.length();
			
			++index;
		}while(textProperty.getStringWidth(string.substring(0, index)) < wHint);
		
		--index;
		// At least one character is taken, so a width too small for one character still moves
		// forward and cannot loop forever.
		return index <= 0 ? 1 : index;
	}
	
	private int findBreakCharacter(String string)
	{
		/**
		 * Looks for an index where line wrapping should occur.
		 * Break character is prioritised (based on index returned from {@link TextProperty#getBreakCharacters()}.
		 * If all break character is not found, return -1 (not found).
		 */
		for(char chr : textProperty.getBreakCharacters())
		{
			int index = -1;
			
			if((index = string.lastIndexOf(chr)) != -1)
				return index;
		}
		
		return -1;
	}
}
