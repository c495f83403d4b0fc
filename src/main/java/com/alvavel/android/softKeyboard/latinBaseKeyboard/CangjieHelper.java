/*
 * Turns a string of lowercase key letters into the matching Cangjie radicals, one fixed character
 * per letter from a to y, written into a single shared builder.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

public class CangjieHelper
{
	/**
	 * Reused by every call and returned directly, so the next call clears and overwrites a
	 * caller's earlier result; copy it with toString() to keep it.
	 */
	private static StringBuilder result = new StringBuilder();
	
	/**
	 * Return the Cangjie of the key.
	 * 
	 * @return the Cangjie radicals, or null if a key is not a to y
	 */
	public static StringBuilder getCangjieKey(String currentKeys)
	{
		int keyLength = currentKeys.length();
		// Cleared first so an empty input gives an empty builder rather than the previous result.
		result.setLength(0);
		for (int i = 0; i < keyLength; i++)
		{
			char inCharacter = currentKeys.charAt(i);
			switch (inCharacter)
			{
			case 'a':
				result.append('\u65E5');
				break;

			case 'b':
				result.append('\u6708');
				break;

			case 'c':
				result.append('\u91D1');
				break;
				
			case 'd':
				result.append('\u6728');
				break;
				
			case 'e':
				result.append('\u6C34');
				break;
				
			case 'f':
				result.append('\u706B');
				break;
				
			case 'g':
				result.append('\u571F');
				break;
				
			case 'h':
				result.append('\u7AF9');
				break;
				
			case 'i':
				result.append('\u6208');
				break;
				
			case 'j':
				result.append('\u5341');
				break;
				
			case 'k':
				result.append('\u5927');
				break;
				
			case 'l':
				result.append('\u4E2D');
				break;
				
			case 'm':
				result.append('\u4E00');
				break;
				
			case 'n':
				result.append('\u5F13');
				break;
				
			case 'o':
				result.append('\u4EBA');
				break;
				
			case 'p':
				result.append('\u5FC3');
				break;
				
			case 'q':
				result.append('\u624B');
				break;
				
			case 'r':
				result.append('\u53E3');
				break;
				
			case 's':
				result.append('\u5C38');
				break;
				
			case 't':
				result.append('\u5EFF');
				break;
				
			case 'u':
				result.append('\u5C71');
				break;
				
			case 'v':
				result.append('\u5973');
				break;
				
			case 'w':
				result.append('\u7530');
				break;
				
			case 'x':
				result.append('\u96E3');
				break;
				
			case 'y':
				result.append('\u535C');
				break;
				
			// Any other character, including 'z', uppercase letters or digits, ends the lookup
			// with null even after earlier letters were appended; for example, "abz" returns null.
			default:
				return null;
			}
		}
		return result;
	}
}
