/*
 * Exposes a version label and one TermCompute created with each instance and returned by
 * getTermCompute, so every caller of that instance shares it.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.SolutionBasic;

public class AutomaticThesaurusBase extends SolutionBasic {
    private static final String VER_LABEL = "automatic thesaurus 1.0.34";
    private static final int VER_NO = 34;
    public static final String TAG = AutomaticThesaurusBase.class.getSimpleName();
    private TermCompute mTermCompute = new TermCompute();

    public TermCompute getTermCompute() {
        return mTermCompute;
    }

    @Override
    public String getVersion() {
        return VER_LABEL;
    }
}
