/*
 * Runs a Jyutping input method service that loads two lookup maps when it is created. onCreate
 * calls the base service first, reads the heapMemoryRequired integer resource, and then calls
 * initCandidateMap, which compares that number with the inherited maxMemory and enablePhaseLookup
 * values. It picks either the extended or the basic set of 53 raw candidate resources. Then
 * onCreate always builds a phrase map from ten further raw resources. launchSettings closes the
 * keyboard and opens the Settings activity, and the Cangjie keyboard hook returns nothing.
 */
package com.alvavel.android.softKeyboard.jyutpingKeyboard;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;

import com.alvavel.android.softKeyboard.candidateMap.ZippedStringMap;
import com.alvavel.android.softKeyboard.latinBaseKeyboard.BaseInputMethodService;
import com.alvavel.android.softKeyboard.latinBaseKeyboard.SoftKeyboard;

public class JyutpingKeyboard extends BaseInputMethodService implements KeyboardView.OnKeyboardActionListener {

    /**
     * Loads the extended candidate map when there is enough memory and phrase lookup is enabled,
     * otherwise the basic one.
     */
    @Override
    protected void initCandidateMap() {
        // Holds 53 resource ids: index 0–25 for the plain letter files, 26–51 for the same letters
        // with a 1 suffix, and 52 for the _0 file. Each branch below assigns every index, so no
        // slot keeps the default 0; adding a file means growing this length and both branches
        // together.
        int[] rCandidateMapID = new int[53];
        // Both conditions must hold for the extended set. For example, maxMemory 64 with
        // heapMemoryRequired 48 and lookup enabled gives the extended files, while maxMemory 64
        // with lookup disabled, or maxMemory 32 with lookup enabled, falls through to the basic
        // files.
        if (maxMemory >= heapMemoryRequired && enablePhaseLookup) {
            rCandidateMapID[0] = R.raw.jyutping_map_ext_a;
            rCandidateMapID[1] = R.raw.jyutping_map_ext_b;
            rCandidateMapID[2] = R.raw.jyutping_map_ext_c;
            rCandidateMapID[3] = R.raw.jyutping_map_ext_d;
            rCandidateMapID[4] = R.raw.jyutping_map_ext_e;
            rCandidateMapID[5] = R.raw.jyutping_map_ext_f;
            rCandidateMapID[6] = R.raw.jyutping_map_ext_g;
            rCandidateMapID[7] = R.raw.jyutping_map_ext_h;
            rCandidateMapID[8] = R.raw.jyutping_map_ext_i;
            rCandidateMapID[9] = R.raw.jyutping_map_ext_j;
            rCandidateMapID[10] = R.raw.jyutping_map_ext_k;
            rCandidateMapID[11] = R.raw.jyutping_map_ext_l;
            rCandidateMapID[12] = R.raw.jyutping_map_ext_m;
            rCandidateMapID[13] = R.raw.jyutping_map_ext_n;
            rCandidateMapID[14] = R.raw.jyutping_map_ext_o;
            rCandidateMapID[15] = R.raw.jyutping_map_ext_p;
            rCandidateMapID[16] = R.raw.jyutping_map_ext_q;
            rCandidateMapID[17] = R.raw.jyutping_map_ext_r;
            rCandidateMapID[18] = R.raw.jyutping_map_ext_s;
            rCandidateMapID[19] = R.raw.jyutping_map_ext_t;
            rCandidateMapID[20] = R.raw.jyutping_map_ext_u;
            rCandidateMapID[21] = R.raw.jyutping_map_ext_v;
            rCandidateMapID[22] = R.raw.jyutping_map_ext_w;
            rCandidateMapID[23] = R.raw.jyutping_map_ext_x;
            rCandidateMapID[24] = R.raw.jyutping_map_ext_y;
            rCandidateMapID[25] = R.raw.jyutping_map_ext_z;
            rCandidateMapID[26] = R.raw.jyutping_map_ext_a1;
            rCandidateMapID[27] = R.raw.jyutping_map_ext_b1;
            rCandidateMapID[28] = R.raw.jyutping_map_ext_c1;
            rCandidateMapID[29] = R.raw.jyutping_map_ext_d1;
            rCandidateMapID[30] = R.raw.jyutping_map_ext_e1;
            rCandidateMapID[31] = R.raw.jyutping_map_ext_f1;
            rCandidateMapID[32] = R.raw.jyutping_map_ext_g1;
            rCandidateMapID[33] = R.raw.jyutping_map_ext_h1;
            rCandidateMapID[34] = R.raw.jyutping_map_ext_i1;
            rCandidateMapID[35] = R.raw.jyutping_map_ext_j1;
            rCandidateMapID[36] = R.raw.jyutping_map_ext_k1;
            rCandidateMapID[37] = R.raw.jyutping_map_ext_l1;
            rCandidateMapID[38] = R.raw.jyutping_map_ext_m1;
            rCandidateMapID[39] = R.raw.jyutping_map_ext_n1;
            rCandidateMapID[40] = R.raw.jyutping_map_ext_o1;
            rCandidateMapID[41] = R.raw.jyutping_map_ext_p1;
            rCandidateMapID[42] = R.raw.jyutping_map_ext_q1;
            rCandidateMapID[43] = R.raw.jyutping_map_ext_r1;
            rCandidateMapID[44] = R.raw.jyutping_map_ext_s1;
            rCandidateMapID[45] = R.raw.jyutping_map_ext_t1;
            rCandidateMapID[46] = R.raw.jyutping_map_ext_u1;
            rCandidateMapID[47] = R.raw.jyutping_map_ext_v1;
            rCandidateMapID[48] = R.raw.jyutping_map_ext_w1;
            rCandidateMapID[49] = R.raw.jyutping_map_ext_x1;
            rCandidateMapID[50] = R.raw.jyutping_map_ext_y1;
            rCandidateMapID[51] = R.raw.jyutping_map_ext_z1;
            rCandidateMapID[52] = R.raw.jyutping_map_ext_0;
        } else {
            // Basic set, laid out in the same index order as the extended set above.
            rCandidateMapID[0] = R.raw.jyutping_map_bas_a;
            rCandidateMapID[1] = R.raw.jyutping_map_bas_b;
            rCandidateMapID[2] = R.raw.jyutping_map_bas_c;
            rCandidateMapID[3] = R.raw.jyutping_map_bas_d;
            rCandidateMapID[4] = R.raw.jyutping_map_bas_e;
            rCandidateMapID[5] = R.raw.jyutping_map_bas_f;
            rCandidateMapID[6] = R.raw.jyutping_map_bas_g;
            rCandidateMapID[7] = R.raw.jyutping_map_bas_h;
            rCandidateMapID[8] = R.raw.jyutping_map_bas_i;
            rCandidateMapID[9] = R.raw.jyutping_map_bas_j;
            rCandidateMapID[10] = R.raw.jyutping_map_bas_k;
            rCandidateMapID[11] = R.raw.jyutping_map_bas_l;
            rCandidateMapID[12] = R.raw.jyutping_map_bas_m;
            rCandidateMapID[13] = R.raw.jyutping_map_bas_n;
            rCandidateMapID[14] = R.raw.jyutping_map_bas_o;
            rCandidateMapID[15] = R.raw.jyutping_map_bas_p;
            rCandidateMapID[16] = R.raw.jyutping_map_bas_q;
            rCandidateMapID[17] = R.raw.jyutping_map_bas_r;
            rCandidateMapID[18] = R.raw.jyutping_map_bas_s;
            rCandidateMapID[19] = R.raw.jyutping_map_bas_t;
            rCandidateMapID[20] = R.raw.jyutping_map_bas_u;
            rCandidateMapID[21] = R.raw.jyutping_map_bas_v;
            rCandidateMapID[22] = R.raw.jyutping_map_bas_w;
            rCandidateMapID[23] = R.raw.jyutping_map_bas_x;
            rCandidateMapID[24] = R.raw.jyutping_map_bas_y;
            rCandidateMapID[25] = R.raw.jyutping_map_bas_z;
            rCandidateMapID[26] = R.raw.jyutping_map_bas_a1;
            rCandidateMapID[27] = R.raw.jyutping_map_bas_b1;
            rCandidateMapID[28] = R.raw.jyutping_map_bas_c1;
            rCandidateMapID[29] = R.raw.jyutping_map_bas_d1;
            rCandidateMapID[30] = R.raw.jyutping_map_bas_e1;
            rCandidateMapID[31] = R.raw.jyutping_map_bas_f1;
            rCandidateMapID[32] = R.raw.jyutping_map_bas_g1;
            rCandidateMapID[33] = R.raw.jyutping_map_bas_h1;
            rCandidateMapID[34] = R.raw.jyutping_map_bas_i1;
            rCandidateMapID[35] = R.raw.jyutping_map_bas_j1;
            rCandidateMapID[36] = R.raw.jyutping_map_bas_k1;
            rCandidateMapID[37] = R.raw.jyutping_map_bas_l1;
            rCandidateMapID[38] = R.raw.jyutping_map_bas_m1;
            rCandidateMapID[39] = R.raw.jyutping_map_bas_n1;
            rCandidateMapID[40] = R.raw.jyutping_map_bas_o1;
            rCandidateMapID[41] = R.raw.jyutping_map_bas_p1;
            rCandidateMapID[42] = R.raw.jyutping_map_bas_q1;
            rCandidateMapID[43] = R.raw.jyutping_map_bas_r1;
            rCandidateMapID[44] = R.raw.jyutping_map_bas_s1;
            rCandidateMapID[45] = R.raw.jyutping_map_bas_t1;
            rCandidateMapID[46] = R.raw.jyutping_map_bas_u1;
            rCandidateMapID[47] = R.raw.jyutping_map_bas_v1;
            rCandidateMapID[48] = R.raw.jyutping_map_bas_w1;
            rCandidateMapID[49] = R.raw.jyutping_map_bas_x1;
            rCandidateMapID[50] = R.raw.jyutping_map_bas_y1;
            rCandidateMapID[51] = R.raw.jyutping_map_bas_z1;
            rCandidateMapID[52] = R.raw.jyutping_map_bas_0;
        }
        // Builds the map from whichever 53 ids were chosen and replaces any map held earlier in
        // the inherited field. The third argument is false here, while the phrase map in onCreate
        // passes true.
        mCandidateMap = new ZippedStringMap(resources, rCandidateMapID, false);
    }
    
    // Launches settings.
    @Override
    public void launchSettings() {
        // Closes the keyboard through the inherited handleClose before the settings screen is
        // started.
        handleClose();
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), Settings.class);
        // A service has no task of its own, so Android requires this flag when an activity is
        // started from it; without the flag startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Order matters here: the base onCreate runs first, heapMemoryRequired is read next, and only
     * then is the candidate map loaded. If initCandidateMap ran before the resource was read, its
     * memory check would compare against whatever value the field held before.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        heapMemoryRequired = resources.getInteger(R.integer.heapMemoryRequired);
        /*
         * Loads candidate map.
         */
        initCandidateMap();
        
        /*
         * Loads the Chinese phrase map.
         */
        int[] rPhaseMapID = {R.raw.phrase_0, R.raw.phrase_1, R.raw.phrase_2, R.raw.phrase_3,
            R.raw.phrase_4, R.raw.phrase_5, R.raw.phrase_6, R.raw.phrase_7, R.raw.phrase_8,
            R.raw.phrase_9};
        // The phrase map is built on every create, whatever the memory check or lookup setting
        // decided for the candidate map, and it passes true where the candidate map passes false.
        mChinesePhaseMap = new ZippedStringMap(resources, rPhaseMapID, true);
    }

    /**
     * Returns null for every keyboard and mode argument, so this service supplies no Cangjie
     * keyboard.
     */
    @Override
    protected SoftKeyboard setCangjieKeyboard(int keyboard, int mode) {
        return null;
    }

}
