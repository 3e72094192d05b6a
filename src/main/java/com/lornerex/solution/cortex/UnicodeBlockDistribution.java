/*
 * Measures what fraction of a string's UTF-16 chars fall into each of four Unicode block sets
 * taken from CorpusBase, one count per set. For example, in 10 chars with 6 in the Latin set and 3
 * in the Chinese set, Latin is 0.6 and Chinese 0.3, so isLatinMajority is true. For empty text
 * each ratio is 0/0 in float arithmetic, which is NaN, and isLatinMajority then returns false.
 */
package com.lornerex.solution.cortex;

import java.lang.Character.UnicodeBlock;
import java.util.Set;

public class UnicodeBlockDistribution {

    // normalized Latin character distribution ratio
    public float Latin;

    // normalized Chinese character distribution ratio
    public float Chinese;

    // normalized Japanese character distribution ratio
    public float Japanese;

    // normalized Korean character distribution ratio
    public float Korean;


    public UnicodeBlockDistribution(String text) {
        float total = text.length();

        Latin = countSpecificUnicodeBlockCharacter(text, CorpusBase.LatinUnicodeBlocks) / total;
        Chinese = countSpecificUnicodeBlockCharacter(text, CorpusBase.ChineseUnicodeBlocks) / total;
        Japanese = countSpecificUnicodeBlockCharacter(text, CorpusBase.JapaneseUnicodeBlocks) / total;
        Korean = countSpecificUnicodeBlockCharacter(text, CorpusBase.KoreanUnicodeBlocks) / total;
    }

    public boolean isLatinMajority() {
        return Latin > (Chinese + Japanese + Korean);
    }

    /**
     * Classifies one char at a time, so each half of a surrogate pair is looked up on its own and
     * counts only if the set holds the surrogate blocks.
     */
    protected int countSpecificUnicodeBlockCharacter(String text, Set<UnicodeBlock> unicodeBlockSet) {
        char c;
        int count = 0;
        boolean isContained;
        UnicodeBlock unicodeBlock;

        int textLen = text.length();

        for (int j = 0 ; j < textLen; j++) {
            c = text.charAt(j);
            unicodeBlock = UnicodeBlock.of(c);
            isContained = unicodeBlockSet.contains(unicodeBlock);
            if (isContained) {
                count++;
            }
        }

        return count;
    }


    /**
     * Builds a multi-line text listing the four ratios for logging.
     */
    public String getProfile() {
        return new String(
                "UnicodeBlockDistribution:\n Latin:" + Latin
                        + "\n Chinese:" + Chinese
                        + "\n Japanese:" + Japanese
                        + "\n Korean:" + Korean
        );
    }
}
