/*
 * String helpers that split and replace on a literal delimiter without regular expressions, plus a
 * demo main.
 */
package com.zenraren.utils;

public class MyString 
{
	public static String[] split(String toSplit, String delim)
	{
		//fast string.split count word
		int index = toSplit.indexOf(delim);
		// The number of pieces is the number of occurrences plus one. For "a--b--" with "--" that
		// gives 3 pieces, the last one empty, whereas String.split would drop trailing empties.
		int count = 1;  
		while(index!=-1)
		{
		   index = toSplit.indexOf(delim,index+delim.length());
		   count++;
		}

		String[] strings = new String[count];

		int delimlen = delim.length();
		int start = 0; 
		int end = 0;

		for(int i=0;i<count-1;i++)
		{
		   end = toSplit.indexOf(delim, start);
		   strings[i] = new String(toSplit.substring(start,end));
		   start = end+delimlen;
		}
		strings[count-1] = new String(toSplit.substring(start));
		
		return strings;
	}

	
	public static String replaceAll(String string, String oldStr, String newStr)
	{
		// Scans left to right without overlapping matches: replacing "aa" in "aaa" with "b" gives
		// "ba".
		int oldStrLen = oldStr.length();
		int start =0, end =0;

		//If no instance of oldStr, return a copy of this string
		if (string.indexOf(oldStr)==-1)
			return new String(string);

		String newString = new String();

		while(true)
		{
		   end = string.indexOf(oldStr, start);
		   if(end==-1) break;
		   newString += string.substring(start,end);
		   newString += newStr;
		   start = end+oldStrLen;
		}
		newString += string.substring(start);
		return newString;
	}
	
	public static void main(String []args)
	{		
		String[] str=MyString.split("112--234--42324--2-3-3--789--","--");
		
		if(str==null)return;
		
		for(int i=0;i<str.length;i++)
		{
			System.out.println(str[i]);
		}
		
		
		String oldStr = "\nHelloWorld\n";

		
		String string= MyString.replaceAll(oldStr,"\n","X");
		System.out.println(oldStr+"\n"+">>"+string+">>");
		
	}
}
