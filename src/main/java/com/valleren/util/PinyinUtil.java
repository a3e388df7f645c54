/*
 * Turns Chinese text into space-separated pinyin strings and builds the letter index for sectioned
 * lists. getPinyin and getPinyinCapitals use LegacyPinyinParser below SDK 14 and PinyinParser
 * otherwise, then join the tokens with spaces; getInitials and removeNonAlphaWords take such
 * space-separated strings apart again. getLetterIndexMap maps each section letter to the first
 * list position where it appears.
 */
package com.valleren.util;

import com.valleren.core.model.AbsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PinyinUtil
{

	/**
	 * A PINYIN token adds its character field, a space and its pinyin field, preceded by a space
	 * unless the output is still empty; any other token adds its pinyin upper-cased, a space, and
	 * the pinyin again. Null or empty parser output returns an empty string.
	 */
	public static String getPinyin(String chs)
	{
		if (AndroidSysUtil.getSdkVersion() < 14)
		{
			ArrayList<LegacyPinyinParser.LegacyPinyinToken> tokens = LegacyPinyinParser.getInstance().parse(chs);
			if (tokens != null && tokens.size() > 0)
			{
				StringBuilder pinyin = new StringBuilder();
				LegacyPinyinParser.LegacyPinyinToken token = null;
				for (int i = 0; i < tokens.size(); i++)
				{
					token = tokens.get(i);
					// Legacy tokens are compared with PinyinParser's PINYIN constant, so both
					// parsers have to use the same type value.
					if (PinyinParser.PINYIN == token.type)
					{
						if (pinyin.length() > 0)
						{
							pinyin.append(' ');
						}
						pinyin.append(token.character);
						pinyin.append(' ');
						pinyin.append(token.pinyin);
					}
					else
					{
						pinyin.append(token.pinyin.toUpperCase(Locale.getDefault()));
						pinyin.append(' ');
						pinyin.append(token.pinyin.toUpperCase(Locale.getDefault()));
					}
				}
				return pinyin.toString();
			}
		}
		else
		{
			ArrayList<PinyinParser.PinyinToken> tokens = PinyinParser.getInstance().parse(chs);
			if (tokens != null && tokens.size() > 0)
			{
				StringBuilder pinyin = new StringBuilder();
				PinyinParser.PinyinToken token = null;
				for (int i = 0; i < tokens.size(); i++)
				{
					token = tokens.get(i);
					if (PinyinParser.PINYIN == token.type)
					{
						if (pinyin.length() > 0)
						{
							pinyin.append(' ');
						}
						pinyin.append(token.character);
						pinyin.append(' ');
						pinyin.append(token.pinyin);
					}
					else
					{
						pinyin.append(token.pinyin.toUpperCase(Locale.getDefault()));
						pinyin.append(' ');
						// Unlike the legacy branch, this second copy keeps its original case.
						pinyin.append(token.pinyin);
					}
				}
				return pinyin.toString();
			}
		}
		return "";
	}

	/**
	 * Characters outside A..Z, lowercase included, go to the '#' bucket, and only the first index
	 * per key is kept, so the list has to be sorted for the positions to mark section starts.
	 * Example: top chars B, B, 3, C give {B=0, #=2, C=3}.
	 */
	public static HashMap<Character, Integer> getLetterIndexMap(ArrayList<? extends AbsModel> sectionList)
	{
		HashMap<Character, Integer> letterIndexs = new HashMap<Character, Integer>();
		if (sectionList != null) 
		{
			AbsModel absModel = null;
			char sectionChar;
			for(int i = 0; i < sectionList.size(); i++) 
			{
				
				absModel = sectionList.get(i);
				sectionChar = absModel.getTopChar();
				if(sectionChar > 'Z' || sectionChar < 'A')
				{
					sectionChar='#';
				}
				
				if(!letterIndexs.containsKey(sectionChar))
				{
					letterIndexs.put(sectionChar, i);
				}
			}
		}
		return letterIndexs;
	}

	
	/**
	 * Same token walk as getPinyin, but PINYIN tokens add only their character field, space
	 * separated, and other tokens add their upper-cased pinyin with no separator.
	 */
	public static String getPinyinCapitals(String chs)
	{
		if (AndroidSysUtil.getSdkVersion() < 14)
		{
			ArrayList<LegacyPinyinParser.LegacyPinyinToken> tokens = LegacyPinyinParser.getInstance().parse(chs);
			if (tokens != null && tokens.size() > 0)
			{
				StringBuilder pinyin = new StringBuilder();
				LegacyPinyinParser.LegacyPinyinToken token = null;
				for (int i = 0; i < tokens.size(); i++)
				{
					token = tokens.get(i);
					if (PinyinParser.PINYIN == token.type)
					{
						if (pinyin.length() > 0)
						{
							pinyin.append(' ');
						}
						pinyin.append(token.character);
					}
					else
					{
						pinyin.append(token.pinyin.toUpperCase(Locale.getDefault()));
					}
				}
				return pinyin.toString();
			}
		}
		else
		{
			ArrayList<PinyinParser.PinyinToken> tokens = PinyinParser.getInstance().parse(chs);
			if (tokens != null && tokens.size() > 0)
			{
				StringBuilder pinyin = new StringBuilder();
				PinyinParser.PinyinToken token = null;
				for (int i = 0; i < tokens.size(); i++)
				{
					token = tokens.get(i);
					if (PinyinParser.PINYIN == token.type)
					{
						if (pinyin.length() > 0)
						{
							pinyin.append(' ');
						}
						pinyin.append(token.character);
					}
					else
					{
						pinyin.append(token.pinyin.toUpperCase(Locale.getDefault()));
					}
				}
				return pinyin.toString();
			}
		}
		return "";
	}

	/**
	 * Takes the first character of every other space-separated word starting at index 0, which
	 * fits the pair layout getPinyin produces. Example: "X x Y y" splits into four words and
	 * yields "XY".
	 */
	public static String getInitials(String pinyinCapitals)
	{
		if (StringUtil.isEmpty(pinyinCapitals))
			return "";
		String initials = "";
		for (int i = 0; i < pinyinCapitals.split(" ").length; i += 2)
		{
			if (StringUtil.isNotEmpty(pinyinCapitals.split(" ")[i]) && pinyinCapitals.split(" ")[i].length() >= 1)
			{
				initials += pinyinCapitals.split(" ")[i].charAt(0);
			}
		}
		return initials;
	}

	/**
	 * Concatenates, without spaces, each word whose first character passes the range check.
	 */
	public static String removeNonAlphaWords(String capital)
	{
		String result = "";
		if (capital != null && !capital.equals(""))
		{
			for (int i = 0; i < capital.split(" ").length; i++)
			{
				char start = capital.split(" ")[i].charAt(0);
				if ((start >= 97 && start <= 122) || (start >= 65 && start <= 122))
				{
					result += capital.split(" ")[i];
				}
			}
		}
		return result;
	}

}
