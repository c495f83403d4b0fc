/*
 * Looks up input candidates for a typed key in dictionaries that are stored as zipped, serialized
 * Strings in raw resources. Each dictionary is loaded once into a slot of an atomic array, either
 * by a background thread that the constructor starts to walk every slot in order, or on demand by
 * a lookup that reaches an empty slot first. lookUpGeneral lowercases the key, chooses one
 * dictionary by the key's first (and, in the 53-map layout, second) character, then scans the
 * dictionary text for entries of the form newline, key, tab, candidates. It collects each entry's
 * candidates through lookUpOneKey into shared builders. The four public lookup overloads differ
 * only in the rare-only flag and the match limit they pass in.
 */
package com.alvavel.android.softKeyboard.candidateMap;

import android.content.res.Resources;

import com.alvavel.android.softKeyboard.latinBaseKeyboard.CandidateMap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipInputStream;

/**
 * Used from two threads: the constructor's background loader and whichever thread calls the lookup
 * methods.
 */
public class ZippedStringMap extends CandidateMap implements Runnable {
    private Resources mResources;
    /**
     * Resource ids, one per dictionary slot; the array length selects the layout in lookUpGeneral
     * (53 for the letter-split layout, otherwise 10 for Chinese keys or 9 for letter groups).
     */
    private int[] mRCandidateMapID;
    /**
     * An atomic array, so a String stored by the background loader is seen by the lookup thread; a
     * null slot means not yet loaded or load failed.
     */
    private AtomicReferenceArray<String> mCandidateMap; // store the lookup table or dictionaries;
    private boolean mIsChineseKey;
    /**
     * Static, so all instances share it; each lookUpOneKey call clears it, so its earlier content
     * is gone after the next call from any instance.
     */
    private static StringBuilder mCandidates = new StringBuilder(); // candidates found for one key
    /**
     * Written by lookUpOneKey and read by the loose-match loop in lookUpGeneral to resume the
     * search after the current entry; static like mCandidates.
     */
    private static int candidatesEndIndex; // end index of the candidates of the last looked up key
    /**
     * Two-digit length prefix, e.g. 3 becomes "03".
     */
    private static final DecimalFormat mComposingLengthDecimalFormat = 
        new DecimalFormat("00");
    /**
     * In the 53-map layout, second characters up to and including this one select the first map of
     * a letter, higher ones the second.
     */
    char key2ndCharBoundery = 'k'; // only exclusive for split candidate map
    /**
     * Holds the search pattern: a newline followed by the key (or by the key without its first
     * letter), plus a tab for exact matches.
     */
    private StringBuilder mLookup = new StringBuilder(); // string used to perform look up;
    /**
     * Reused result of every lookup, cleared at the start of lookUpGeneral; callers must copy it
     * before the next lookup.
     */
    StringBuilder mLookUpResult = new StringBuilder();
    
    public ZippedStringMap(Resources resources, int[] rCandidateMapID, boolean isChineseKey) {
        mResources = resources;
        mRCandidateMapID = rCandidateMapID;
        mIsChineseKey = isChineseKey;
        // The array starts with every slot null, one per resource id.
        mCandidateMap = new AtomicReferenceArray<String>(rCandidateMapID.length);
        // The loader thread runs run(), which fills slots in index order while lookups may already
        // load their own slot on demand.
        new Thread(this).start(); // to pre-load dictionaries in background;
    }
    
    private String loadRawString(int rawStringIndex) {
        // Returns at once when the slot is filled, so each dictionary is read from its resource
        // only while its slot is empty.
        String candidateMap = mCandidateMap.get(rawStringIndex);
        if (candidateMap == null) { // candidateMap could be null at the first call of this method.
            // The resource must be a zip whose first entry holds one serialized String. It is
            // closed however the load ends.
            try (ZipInputStream zis = new ZipInputStream(mResources.openRawResource(mRCandidateMapID[rawStringIndex]))) {
                // Positions the stream at the data of the first entry; if there is none, the
                // following reads fail with an IOException, which is caught below.
                zis.getNextEntry();     
                System.gc();
                ObjectInputStream ois = new ObjectInputStream(zis);
                candidateMap = (String) ois.readObject();
                System.gc();
                // Only a successful read fills the slot; on any caught failure the slot stays
                // null, this call returns null, and the next call tries to load again.
                mCandidateMap.set(rawStringIndex, candidateMap);
                ois.close();
                zis.close();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError outOfMemory) {
                outOfMemory.printStackTrace();
            }
            System.gc();
        }
        // Null after a failed load; lookUpGeneral then leaves its result empty.
        return candidateMap;
    }
    
    /**
     * Reads the candidates of the key starting at keyStartIndex in candidateMap into mCandidates,
     * records the key and the length of its candidates, and sets candidatesEndIndex.
     */
    private static StringBuilder lookUpOneKey(String candidateMap, int keyStartIndex, boolean simplified,
            boolean rare, ArrayList<String> candidateKeyMapKeys, ArrayList<Integer> candidateKeyMapsNumOfCandidates, boolean returnKey, boolean rareOnly, String key1stChar) {
        mCandidates.setLength(0);
        
        // keyStartIndex points at the newline before the key, so the tab after it ends the key and
        // starts the candidates.
        final int candidatesStartIndex = candidateMap.indexOf("\t", keyStartIndex);
        // The entry's candidates run to the next newline, or to the end of the text for the last
        // entry.
        candidatesEndIndex = candidateMap.indexOf("\n", candidatesStartIndex);
        if (candidatesEndIndex < 0) {
            candidatesEndIndex = candidateMap.length();
        }
        if (returnKey) {
            // key1stChar != null means the map stores keys without their first character.
            final String key = key1stChar == null ? candidateMap.substring(keyStartIndex + 1, candidatesStartIndex)
                : key1stChar + candidateMap.substring(keyStartIndex + 1, candidatesStartIndex);
            // A gap of more than one means at least one character lies between the tab and the
            // entry's end.
            if (candidatesEndIndex - candidatesStartIndex > 1) {
                if (rareOnly) {
                    mCandidates.append(filterRare(candidateMap, candidatesStartIndex + 1, candidatesEndIndex, simplified));
                } else {
                    mCandidates.append(filter(candidateMap, candidatesStartIndex + 1, candidatesEndIndex, simplified, rare));
                }
                candidateKeyMapKeys.add(key);
            } else { // no candidates: the key itself is returned
                final int keyLength = key.length();
                if (keyLength > 1) {
                    // A key longer than one character gets its length in front, so "abc" is
                    // appended as "03abc"; a one-character key is appended bare.
                    mCandidates.append(mComposingLengthDecimalFormat.format(keyLength));
                }
                mCandidates.append(key);
                candidateKeyMapKeys.add(key);
            }
        } else {
            // Without returnKey an entry whose filtered candidates are empty leaves mCandidates
            // empty, yet its key is still recorded below.
            if (rareOnly) {
                mCandidates.append(filterRare(candidateMap, candidatesStartIndex + 1, candidatesEndIndex, simplified));
            } else {
                mCandidates.append(filter(candidateMap, candidatesStartIndex + 1, candidatesEndIndex, simplified, rare));                
            }
            if (key1stChar == null) {
                candidateKeyMapKeys.add(candidateMap.substring(keyStartIndex + 1, candidatesStartIndex));
            } else {
                candidateKeyMapKeys.add(key1stChar + candidateMap.substring(keyStartIndex + 1, candidatesStartIndex));
            }
        }
        // Keys and lengths are added in pairs, so the two lists stay parallel: lengths 4 and 2 for
        // keys "ab" and "abc" mean the first 4 characters of the joined result belong to "ab".
        candidateKeyMapsNumOfCandidates.add(mCandidates.length());
        return mCandidates;
    }
    
    /**
     * Method to perform look up operation. Both overloads call
     * lookUpGeneral with different params.
     */
    @Override
    public StringBuilder lookUp(String key, boolean simplified, boolean rare, boolean looselyMatch, boolean returnKey) {
    	// Passing -1 as the limit means a loose match stops after the first entry with a non-empty
    	// result, since any count of at least 1 is at least -1.
    	return lookUpGeneral(key, simplified, rare, looselyMatch, returnKey, false, -1);
    }
    
    @Override
    public StringBuilder lookUp(String key, boolean simplified, boolean rare, boolean looselyMatch, boolean returnKey, int maxNumOfMatchedKey) {
    	// Same as the other overload, but the caller sets how many matching keys a loose match may
    	// collect.
    	return lookUpGeneral(key, simplified, rare, looselyMatch, returnKey, false, maxNumOfMatchedKey);
    }
    
    /**
     * Looks up the candidates of key in the dictionary selected by its first (and second) character.
     * if looselyMatch == false, only the key itself is matched;
     * if looselyMatch == true, all keys starting with key are matched, up to maxNumOfMatchedKey
     * keys or about 1500 characters of result.
     */
    @Override
    public StringBuilder lookUpGeneral(String key, boolean simplified, boolean rare, boolean looselyMatch, boolean returnKey, boolean rareOnly, int maxNumOfMatchedKey) {
        // Cleared before the key check, so a null or empty key returns an empty builder.
        mLookUpResult.setLength(0);
        if ((key != null) && (key.length() > 0)) {
            // These inherited fields are reset so they describe only this lookup.
            hasRareCharacters = false; // reset for the upcoming look up
            mCandidateKeyMapKeys.clear(); // reset for the upcoming look up  
            mCandidateKeyMapsNumOfCandidates.clear();
            // Locale.US keeps lowercasing of letters independent of the device locale.
            final String lowerCaseKey = key.toLowerCase(Locale.US);
            final char key1stChar = lowerCaseKey.charAt(0);
            mLookup.setLength(0);
            // 53 maps are 26 letters times two second-character halves plus one map for keys that
            // don't start with 'a' to 'z'.
            final boolean FourWaySplittedCandidateMap = (mRCandidateMapID.length == 53);
            boolean keyNo1stChar = false;
            // In this layout the maps hold keys without their first letter, so it is cut from the
            // pattern and put back by lookUpOneKey; e.g. "Bzx" becomes "bzx", the pattern is a
            // newline and "zx", and 'z' above 'k' selects slot 27.
            if (FourWaySplittedCandidateMap && (key1stChar >= 'a') && (key1stChar <= 'z')) {
                mLookup.append("\n").append(lowerCaseKey.substring(1));
                keyNo1stChar = true;
            } else {
                mLookup.append("\n").append(lowerCaseKey);
            }
            // Stays zero for a one-character key, and zero is below 'k', so such keys use the
            // first map of their letter.
            char key2ndChar = 0;
            if (lowerCaseKey.length() > 1) {
                key2ndChar = lowerCaseKey.charAt(1);
            }
            String candidateMap = null;
            // Compares char code values against ascending boundaries; each branch takes first
            // characters up to and including its boundary, and anything above the last goes to
            // slot 9.
            if (mIsChineseKey) {
                if ('厥' >= key1stChar) {
                    candidateMap = loadRawString(0);
                } else if ('室' >= key1stChar) {
                    candidateMap = loadRawString(1);
                } else if ('抖' >= key1stChar) {
                    candidateMap = loadRawString(2);
                } else if ('楷' >= key1stChar) {
                    candidateMap = loadRawString(3);
                } else if ('牡' >= key1stChar) {
                    candidateMap = loadRawString(4);
                } else if ('\u7c0d' >= key1stChar) {
                    candidateMap = loadRawString(5);
                } else if ('菩' >= key1stChar) {
                    candidateMap = loadRawString(6);
                } else if ('賬' >= key1stChar) {
                    candidateMap = loadRawString(7);
                } else if ('\u958f' >= key1stChar) {
                    candidateMap = loadRawString(8);
                } else {
                    candidateMap = loadRawString(9);
                }
            } else if (FourWaySplittedCandidateMap){
                if ('a' == key1stChar) {
                    // E.g. "ka" has 'a' not above 'k', so slot 10; "kz" goes to slot 36.
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(0);
                    } else {
                        candidateMap = loadRawString(26);
                    }
                } else if ('b' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(1);
                    } else {
                        candidateMap = loadRawString(27);
                    }
                } else if ('c' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(2);
                    } else {
                        candidateMap = loadRawString(28);
                    }
                } else if ('d' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(3);
                    } else {
                        candidateMap = loadRawString(29);
                    }
                } else if ('e' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(4);
                    } else {
                        candidateMap = loadRawString(30);
                    }
                } else if ('f' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(5);
                    } else {
                        candidateMap = loadRawString(31);
                    }
                } else if ('g' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(6);
                    } else {
                        candidateMap = loadRawString(32);
                    }
                } else if ('h' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(7);
                    } else {
                        candidateMap = loadRawString(33);
                    }
                } else if ('i' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(8);
                    } else {
                        candidateMap = loadRawString(34);
                    }
                } else if ('j' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(9);
                    } else {
                        candidateMap = loadRawString(35);
                    }
                } else if ('k' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(10);
                    } else {
                        candidateMap = loadRawString(36);
                    }
                } else if ('l' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(11);
                    } else {
                        candidateMap = loadRawString(37);
                    }
                } else if ('m' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(12);
                    } else {
                        candidateMap = loadRawString(38);
                    }
                } else if ('n' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(13);
                    } else {
                        candidateMap = loadRawString(39);
                    }
                } else if ('o' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(14);
                    } else {
                        candidateMap = loadRawString(40);
                    }
                } else if ('p' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(15);
                    } else {
                        candidateMap = loadRawString(41);
                    }
                } else if ('q' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(16);
                    } else {
                        candidateMap = loadRawString(42);
                    }
                } else if ('r' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(17);
                    } else {
                        candidateMap = loadRawString(43);
                    }
                } else if ('s' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(18);
                    } else {
                        candidateMap = loadRawString(44);
                    }
                } else if ('t' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(19);
                    } else {
                        candidateMap = loadRawString(45);
                    }
                } else if ('u' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(20);
                    } else {
                        candidateMap = loadRawString(46);
                    }
                } else if ('v' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(21);
                    } else {
                        candidateMap = loadRawString(47);
                    }
                } else if ('w' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(22);
                    } else {
                        candidateMap = loadRawString(48);
                    }
                } else if ('x' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(23);
                    } else {
                        candidateMap = loadRawString(49);
                    }
                } else if ('y' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(24);
                    } else {
                        candidateMap = loadRawString(50);
                    }
                } else if ('z' == key1stChar) {
                    if (key2ndCharBoundery >= key2ndChar) {
                        candidateMap = loadRawString(25);
                    } else {
                        candidateMap = loadRawString(51);
                    }
                } else {
                    // This map is searched with the full lowercased key, since keyNo1stChar stays
                    // false here.
                    candidateMap = loadRawString(52); // keys not starting with 'a' to 'z'
                }
            } else { // three first characters per map
                // Also takes any character below 'a', such as digits, into slot 0.
                if ('a' >= key1stChar) {
                    candidateMap = loadRawString(0);
                } else if ('b' == key1stChar) {
                    candidateMap = loadRawString(0);
                } else if ('c' == key1stChar) {
                    candidateMap = loadRawString(0);
                } else if ('d' == key1stChar) {
                    candidateMap = loadRawString(1);
                } else if ('e' == key1stChar) {
                    candidateMap = loadRawString(1);
                } else if ('f' == key1stChar) {
                    candidateMap = loadRawString(1);
                } else if ('g' == key1stChar) {
                    candidateMap = loadRawString(2);
                } else if ('h' == key1stChar) {
                    candidateMap = loadRawString(2);
                } else if ('i' == key1stChar) {
                    candidateMap = loadRawString(2);
                } else if ('j' == key1stChar) {
                    candidateMap = loadRawString(3);
                } else if ('k' == key1stChar) {
                    candidateMap = loadRawString(3);
                } else if ('l' == key1stChar) {
                    candidateMap = loadRawString(3);
                } else if ('m' == key1stChar) {
                    candidateMap = loadRawString(4);
                } else if ('n' == key1stChar) {
                    candidateMap = loadRawString(4);
                } else if ('o' == key1stChar) {
                    candidateMap = loadRawString(4);
                } else if ('p' == key1stChar) {
                    candidateMap = loadRawString(5);
                } else if ('q' == key1stChar) {
                    candidateMap = loadRawString(5);
                } else if ('r' == key1stChar) {
                    candidateMap = loadRawString(5);
                } else if ('s' == key1stChar) {
                    candidateMap = loadRawString(6);
                } else if ('t' == key1stChar) {
                    candidateMap = loadRawString(6);
                } else if ('u' == key1stChar) {
                    candidateMap = loadRawString(6);
                } else if ('v' == key1stChar) {
                    candidateMap = loadRawString(7);
                } else if ('w' == key1stChar) {
                    candidateMap = loadRawString(7);
                } else if ('x' == key1stChar) {
                    candidateMap = loadRawString(7);
                } else if ('y' == key1stChar) {
                    candidateMap = loadRawString(8);
                } else { // 'z' and any other character
                    candidateMap = loadRawString(8);
                }
            }
            // Null when the chosen dictionary could not be loaded; the result then stays empty.
            if (candidateMap != null) {
                int keyStartIndex;
                if (looselyMatch) {
                	int numOfMatchedKey = 0;
                	boolean moreThanMaxNumOfCandidates = false;
                    final String lookupString = mLookup.toString();
                    // Without a trailing tab the pattern matches every entry whose key starts with
                    // the typed key, e.g. "ab" finds both "ab" and "abc".
                    keyStartIndex = candidateMap.indexOf(lookupString);
                    while (keyStartIndex > -1) {
                        if (keyNo1stChar) {
                            lookUpOneKey(candidateMap, keyStartIndex, simplified, rare, mCandidateKeyMapKeys, mCandidateKeyMapsNumOfCandidates, returnKey, rareOnly, String.valueOf(key1stChar));
                        } else {
                            lookUpOneKey(candidateMap, keyStartIndex, simplified, rare, mCandidateKeyMapKeys, mCandidateKeyMapsNumOfCandidates, returnKey, rareOnly, null);
                        }
                        // Entries whose filtered result is empty are not appended and do not count
                        // toward the limit.
                        if (mCandidates.length() > 0) {
                            mLookUpResult.append(mCandidates);
                            numOfMatchedKey ++;
                            // Once the joined result exceeds 1500 characters, the loop stops even
                            // below the key limit.
                            moreThanMaxNumOfCandidates = mLookUpResult.length() > 1500;
                            if ((numOfMatchedKey  >= maxNumOfMatchedKey) || moreThanMaxNumOfCandidates) {  // stop at the limit of matched keys or result length
                                break;
                            }
                        } 
                        // Must follow lookUpOneKey, whose candidatesEndIndex lies past the current
                        // entry, so the same entry is not found again.
                        keyStartIndex = candidateMap.indexOf(lookupString, candidatesEndIndex);
                    }
                } else {
                    // The trailing tab makes only the whole key match; mLookup is rebuilt at the
                    // start of the next lookup.
                    keyStartIndex = candidateMap.indexOf(mLookup.append("\t").toString());
                    if (keyStartIndex >= 0) {
                        if (keyNo1stChar) {
                            // The returned builder is the shared mCandidates, copied here into the
                            // result.
                            mLookUpResult.append(lookUpOneKey(candidateMap, keyStartIndex, simplified, rare, mCandidateKeyMapKeys, mCandidateKeyMapsNumOfCandidates, returnKey, rareOnly, String.valueOf(key1stChar)));
                        } else {
                            mLookUpResult.append(lookUpOneKey(candidateMap, keyStartIndex, simplified, rare, mCandidateKeyMapKeys, mCandidateKeyMapsNumOfCandidates, returnKey, rareOnly, null));                            
                        }
                    }
                }
            }
        }
        return mLookUpResult;
    }
    
    @Override
    public StringBuilder lookUpRare(String key, boolean simplified, boolean rare, boolean looselyMatch, boolean returnKey) {
    	// The rare-only flag makes lookUpOneKey use filterRare instead of filter; the -1 limit
    	// again stops a loose match after the first non-empty entry.
    	return lookUpGeneral(key, simplified, rare, looselyMatch, returnKey, true, -1);
    }
    
    @Override
    public StringBuilder lookUpRare(String key, boolean simplified, boolean rare, boolean looselyMatch, boolean returnKey, int maxNumOfMatchedKey) {
    	// Rare-only lookup with a caller-chosen limit on matched keys.
    	return lookUpGeneral(key, simplified, rare, looselyMatch, returnKey, true, maxNumOfMatchedKey);
    }
    
    @Override
    public void run() {
        final int rCandidateMapIDLength = mRCandidateMapID.length;
        // Filled slots return at once, so dictionaries already loaded by a lookup are not read
        // again.
        for(int i = 0; i < rCandidateMapIDLength; i++) {
            loadRawString(i);
        }
        System.gc();
    }

}
