/*
 * Checked exception with no members of its own, told apart only by its type.
 */
package com.alvavel.android.softKeyboard.latinBaseKeyboard;

public class CursorException extends Exception
{
	
}
