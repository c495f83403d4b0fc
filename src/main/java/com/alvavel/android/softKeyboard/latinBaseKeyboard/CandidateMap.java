package com.alvavel.android.softKeyboard.latinBaseKeyboard;

import java.util.ArrayList;

public abstract class CandidateMap
{
	/**
	 * Shared by filter and filterRare: each call clears and returns this same builder, so callers
	 * must copy a result before the next call.
	 */
	private static StringBuilder mFilterResult								= new StringBuilder();
	
	public ArrayList<String>  mCandidateKeyMapKeys						= new ArrayList<String>();
	public ArrayList<Integer> mCandidateKeyMapsNumOfCandidates			= new ArrayList<Integer>();

	public static final char CHARACTER_TYPE_TRADITIONAL						= 'T';
	public static final char CHARACTER_TYPE_BOTH							= 'B';

	/**
	 * Static and only ever OR-ed with true here, so once set it stays set.
	 */
	public static boolean hasRareCharacters									= false;

	public abstract StringBuilder lookUp(String key, 
			boolean includeRareCharacter, 
			boolean includeSimplifiedCharacter, 
			boolean exactMatch, 
			boolean partialMatch, 
			int showMax);

	public abstract StringBuilder lookUp(String keyValue, 
			boolean includeRareCharacter, 
			boolean includeSimplifiedCharacter, 
			boolean exactMatch, 
			boolean partialMatch);

	/** 
	 * filter range, the num of candidates
	 * 
	 * @param strResult - the string containing the results
	 * @param startIndex - range start index
	 * @param endIndex - range end index (exclusive)
	 * @param chinese - if true, include the Simplified characters
	 * @param bFlag - true to include the rare characters
	 * @return the filtered candidates
	 */
	protected static StringBuilder filter(String strResult, int startIndex, int endIndex, boolean chinese, boolean bFlag)
	{
		// The range holds up to four sections: Traditional, '\0', rare Traditional, '\b',
		// Simplified, '\f', rare Simplified. E.g. "ab\0c\bd\fe" over 0..8 gives TCtrad "ab",
		// TCrare "c", SCtrad "d", SCrare "e"; chinese with bFlag yields "abcde", chinese alone
		// "abd", neither "ab".
		int	separatorTraditional	= strResult.indexOf('\0', startIndex);
		int	separatorSimplified		= strResult.indexOf('\b', startIndex);
		// indexOf searches past endIndex, so a separator from a later range, or none (-1), is
		// clamped onto the next boundary, leaving that section empty.
		int	separatorTradRare		= strResult.indexOf('\f', startIndex);

		// Case: no Rare characters
		if(separatorTradRare > endIndex | separatorTradRare < startIndex)
			separatorTradRare = endIndex;

		// Case: no Simplified character
		if(separatorSimplified > separatorTradRare | separatorSimplified < startIndex)
			separatorSimplified = separatorTradRare;

		// Case: no Traditional Rare Chinese character
		if(separatorTraditional > separatorSimplified | separatorTraditional < startIndex)
			separatorTraditional = separatorSimplified;

		// Step 0: Initialization -- Divide the string range into four sections
		// Traditional Chinese
		String	TCtrad	= strResult.substring(startIndex, separatorTraditional);                     // Includes
		String	TCrare	= "";
		// Equal separators mean an empty section; substring(sep + 1, sep) would throw, so the
		// section keeps "".
		if(separatorTraditional != separatorSimplified)
			TCrare = strResult.substring(separatorTraditional + 1, separatorSimplified);

		// Simplified
		String	SCtrad	= "";
		if (separatorSimplified != separatorTradRare)
			SCtrad				= strResult.substring(separatorSimplified + 1, separatorTradRare);      // Includes
		String	SCrare	= "";
		if (separatorTradRare != endIndex)
			SCrare				= strResult.substring(separatorTradRare + 1, endIndex);                 // Includes

		// mark whether there's rare characters
		hasRareCharacters |= (TCrare.length() != 0);

		mFilterResult.setLength(0);

		// Step 1: Filtering
		if (chinese)
		{
			// Rare Simplified only counts when Simplified characters are requested.
			hasRareCharacters |= (SCrare.length() != 0);
			if (bFlag)
				mFilterResult.append(TCtrad).append(TCrare).append(SCtrad).append(SCrare);
			else
				mFilterResult.append(TCtrad).append(SCtrad);
		}
		else
		{
			if (bFlag)
				mFilterResult.append(TCtrad).append(TCrare);
			else
				mFilterResult.append(TCtrad);
		}
		return mFilterResult;
	}

	/** 
	 * filterRare range, the num of candidates
	 * 
	 * @param strResult - the string containing the results
	 * @param startIndex - range start index
	 * @param endIndex - range end index
	 * @param chinese - if true, include the Simplified characters
	 * @return the rare candidates
	 */
	protected static StringBuilder filterRare(String strResult, int startIndex, int endIndex, boolean chinese)
	{
		// Same section parsing as filter, but only the rare sections are returned.
		int	separatorTraditional	= strResult.indexOf('\0', startIndex);
		int	separatorSimplified		= strResult.indexOf('\b', startIndex);
		int	separatorTradRare		= strResult.indexOf('\f', startIndex);

		// Case: no Rare characters
		if(separatorTradRare > endIndex | separatorTradRare < startIndex)
			separatorTradRare = endIndex;

		// Case: no Simplified character
		if(separatorSimplified > separatorTradRare | separatorSimplified < startIndex)
			separatorSimplified = separatorTradRare;

		// Case: no Traditional Rare Chinese character
		if(separatorTraditional > separatorSimplified | separatorTraditional < startIndex)
			separatorTraditional = separatorSimplified;

		// Step 0: Initialization -- Divide the string range into four sections
		// Traditional Chinese
		String	TCrare	= "";
		if(separatorTraditional != separatorSimplified)
			TCrare = strResult.substring(separatorTraditional + 1, separatorSimplified);

		// Simplified
		String	SCrare	= "";
		if (separatorTradRare != endIndex)
			SCrare				= strResult.substring(separatorTradRare + 1, endIndex);                 // Includes

		mFilterResult.setLength(0);

		// Step 1: Filtering
		if (chinese)
			mFilterResult.append(TCrare).append(SCrare);
		else
			mFilterResult.append(TCrare);
		return mFilterResult;
	}
	
	public abstract StringBuilder lookUpRare(String keyValue, 
			boolean includeRareCharacter, 
			boolean includeSimplifiedCharacter, 
			boolean exactMatch, 
			boolean partialMatch);

	/**
	 * Look up the rare characters
	 */
	public abstract StringBuilder lookUpRare(String key, 
			boolean includeSimplifiedCharacter, 
			boolean returnOnly99,
			boolean exactMatch,
			boolean partialMatch, 
			int showMax);
	
	public abstract StringBuilder lookUpGeneral(String key, 
			boolean getChinese,
			boolean getSpecial,
			boolean isEnglishDictOn,
			boolean showTraditional,
			boolean searchRelatedCharacter,
			int mShowMax);
}
