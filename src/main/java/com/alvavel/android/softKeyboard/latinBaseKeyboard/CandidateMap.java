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
			boolean simplified, 
			boolean rare, 
			boolean looselyMatch, 
			boolean returnKey, 
			int maxNumOfMatchedKey);

	public abstract StringBuilder lookUp(String key, 
			boolean simplified, 
			boolean rare, 
			boolean looselyMatch, 
			boolean returnKey);

	/** 
	 * filter range, the num of candidates
	 * 
	 * @param strResult - the string containing the results
	 * @param startIndex - range start index
	 * @param endIndex - range end index (exclusive)
	 * @param simplified - if true, include the Simplified characters
	 * @param rare - true to include the rare characters
	 * @return the filtered candidates
	 */
	protected static StringBuilder filter(String strResult, int startIndex, int endIndex, boolean simplified, boolean rare)
	{
		// The range holds up to four sections: Traditional, '\0', rare Traditional, '\b',
		// Simplified, '\f', rare Simplified. E.g. "ab\0c\bd\fe" over 0..8 gives TCtrad "ab",
		// TCrare "c", SCtrad "d", SCrare "e"; simplified with rare yields "abcde", simplified alone
		// "abd", neither "ab".
		int	separatorTraditionalRare	= strResult.indexOf('\0', startIndex);
		int	separatorSimplified		= strResult.indexOf('\b', startIndex);
		// indexOf searches past endIndex, so a separator from a later range, or none (-1), is
		// clamped onto the next boundary, leaving that section empty.
		int	separatorSimplifiedRare		= strResult.indexOf('\f', startIndex);

		// Case: no Simplified Rare character
		if(separatorSimplifiedRare > endIndex | separatorSimplifiedRare < startIndex)
			separatorSimplifiedRare = endIndex;

		// Case: no Simplified character
		if(separatorSimplified > separatorSimplifiedRare | separatorSimplified < startIndex)
			separatorSimplified = separatorSimplifiedRare;

		// Case: no Traditional Rare Chinese character
		if(separatorTraditionalRare > separatorSimplified | separatorTraditionalRare < startIndex)
			separatorTraditionalRare = separatorSimplified;

		// Step 0: Initialization -- Divide the string range into four sections
		// Traditional Chinese
		String	TCtrad	= strResult.substring(startIndex, separatorTraditionalRare);                     // Includes
		String	TCrare	= "";
		// Equal separators mean an empty section; substring(sep + 1, sep) would throw, so the
		// section keeps "".
		if(separatorTraditionalRare != separatorSimplified)
			TCrare = strResult.substring(separatorTraditionalRare + 1, separatorSimplified);

		// Simplified
		String	SCtrad	= "";
		if (separatorSimplified != separatorSimplifiedRare)
			SCtrad				= strResult.substring(separatorSimplified + 1, separatorSimplifiedRare);      // Includes
		String	SCrare	= "";
		if (separatorSimplifiedRare != endIndex)
			SCrare				= strResult.substring(separatorSimplifiedRare + 1, endIndex);                 // Includes

		// mark whether there's rare characters
		hasRareCharacters |= (TCrare.length() != 0);

		mFilterResult.setLength(0);

		// Step 1: Filtering
		if (simplified)
		{
			// Rare Simplified only counts when Simplified characters are requested.
			hasRareCharacters |= (SCrare.length() != 0);
			if (rare)
				mFilterResult.append(TCtrad).append(TCrare).append(SCtrad).append(SCrare);
			else
				mFilterResult.append(TCtrad).append(SCtrad);
		}
		else
		{
			if (rare)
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
	 * @param simplified - if true, include the Simplified characters
	 * @return the rare candidates
	 */
	protected static StringBuilder filterRare(String strResult, int startIndex, int endIndex, boolean simplified)
	{
		// Same section parsing as filter, but only the rare sections are returned.
		int	separatorTraditionalRare	= strResult.indexOf('\0', startIndex);
		int	separatorSimplified		= strResult.indexOf('\b', startIndex);
		int	separatorSimplifiedRare		= strResult.indexOf('\f', startIndex);

		// Case: no Simplified Rare character
		if(separatorSimplifiedRare > endIndex | separatorSimplifiedRare < startIndex)
			separatorSimplifiedRare = endIndex;

		// Case: no Simplified character
		if(separatorSimplified > separatorSimplifiedRare | separatorSimplified < startIndex)
			separatorSimplified = separatorSimplifiedRare;

		// Case: no Traditional Rare Chinese character
		if(separatorTraditionalRare > separatorSimplified | separatorTraditionalRare < startIndex)
			separatorTraditionalRare = separatorSimplified;

		// Step 0: Initialization -- Divide the string range into four sections
		// Traditional Chinese
		String	TCrare	= "";
		if(separatorTraditionalRare != separatorSimplified)
			TCrare = strResult.substring(separatorTraditionalRare + 1, separatorSimplified);

		// Simplified
		String	SCrare	= "";
		if (separatorSimplifiedRare != endIndex)
			SCrare				= strResult.substring(separatorSimplifiedRare + 1, endIndex);                 // Includes

		mFilterResult.setLength(0);

		// Step 1: Filtering
		if (simplified)
			mFilterResult.append(TCrare).append(SCrare);
		else
			mFilterResult.append(TCrare);
		return mFilterResult;
	}
	
	public abstract StringBuilder lookUpRare(String key, 
			boolean simplified, 
			boolean rare, 
			boolean looselyMatch, 
			boolean returnKey);

	/**
	 * Look up the rare characters
	 */
	public abstract StringBuilder lookUpRare(String key, 
			boolean simplified, 
			boolean rare,
			boolean looselyMatch,
			boolean returnKey, 
			int maxNumOfMatchedKey);
	
	public abstract StringBuilder lookUpGeneral(String key, 
			boolean simplified,
			boolean rare,
			boolean looselyMatch,
			boolean returnKey,
			boolean rareOnly,
			int maxNumOfMatchedKey);
}
