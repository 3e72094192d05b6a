package com.lornerex.solution.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lornerex.solution.cortex.CorpusBase;
import com.lornerex.solution.cortex.Lexicon;
import com.lornerex.solution.cortex.LexiconWordTuple;
import com.lornerex.solution.ir.TermCompute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mk.advanced.computing.sequence.TaxonomicGroup;

@RunWith(RobolectricTestRunner.class)
public class CorpusJobsTest {

    @Test
    public void learnsTermsWeighsMatchesAndGroups() {
        Context context = RuntimeEnvironment.getApplication();
        Corpus corpus = new Corpus();
        corpus.init(context);
        corpus.setLearningMode(CorpusBase.LearningMode.Aggressive);
        corpus.iterativeLearning(new String[]{"the quick brown fox jumps", "a quick brown fox runs", "quick brown fox again",
                "the lazy dog sleeps", "quick brown fox and lazy dog", "the quick brown fox"}, "animals");
        corpus.finish();
        assertTrue(Arrays.asList(corpus.getKeywordSet("animals")).contains("quick brown fox"));
        // A fresh Corpus on the same context must see the keyword set, so finish() has to persist
        // what was learned.
        Corpus reloaded = new Corpus();
        reloaded.init(context);
        assertTrue(Arrays.asList(reloaded.getKeywordSet("animals")).contains("quick brown fox"));

        DocumentRetrieval retrieval = new DocumentRetrieval(context);
        retrieval.learnDocumentAndSave("solar", "Solar panels turn sunlight into power. Solar power is cheap. Panels on roofs make solar power at home.");
        assertTrue(Arrays.asList(retrieval.retrieveKeywordSet("solar")).contains("power"));
        retrieval.indexMetaData("file", "Music Jazz Miles Davis");
        String dump = new DocumentRetrievalDumper().getDumpMessage(retrieval, "file", true);
        // Metadata words are numbered from 0 in their order and also listed comma-joined, each
        // followed by a comma.
        assertTrue(dump, dump.contains("0 -> Music\n") && dump.contains("Music,Jazz,"));

        TermCompute compute = new AutomaticThesaurus().getTermCompute();
        compute.setFrequency(60, "Jordan", "NBA");
        compute.setFrequency(40, "Pippen", "NBA");
        compute.setFrequency(20, "Jordan", "Celebrity");
        // tf * log10(N / df * length)
        assertEquals(60 * Math.log10(2 / 2.0 * 6), compute.getTermWeight("Jordan", "NBA"), 1e-4);
        // Pippen is filed only under NBA, so df is 1: 40 * log10(12) is about 43.17, against 60 *
        // log10(6), about 46.69, for Jordan.
        assertEquals(40 * Math.log10(2 / 1.0 * 6), compute.getTermWeight("Pippen", "NBA"), 1e-4);
        // A term never set weighs exactly zero, not NaN.
        assertEquals(0f, compute.getTermWeight("Nobody", "NBA"), 0f);

        // "the " and "quick " take 4 and 6 characters, so "brown" starts at 10.
        assertEquals("[10]", Arrays.toString(new FuzzyMatcher().createSimilarPosition("brown", "the quick brown fox")));

        TopologyGroupCreator grouping = new TopologyGroupCreator(context);
        TaxonomicGroup root = grouping.createTopologyGrouping(new String[]{"Apple iPhone 15 case", "Apple iPhone 14 case",
                "Samsung Galaxy S23 case", "Samsung Galaxy S22 cover", "USB-C cable 1m", "USB-C cable 2m"});
        grouping.generateTopologyResidues(root);
        List<String> profiles = new ArrayList<>();
        for (TaxonomicGroup group : grouping.collectInterpretableNodes(root)) profiles.add(group.getProfile());
        // A profile joins the residues shared by a group with no spaces; "1" is the digit common
        // to 15 and 14.
        assertTrue(profiles.toString(), profiles.contains("AppleiPhone1case"));
        assertEquals("Apple iPhone 14 case", grouping.classifyGroupInTopology(root, "Apple iPhone 13 case").getSequence());
    }

    @Test
    public void lexiconUpdateReplacesTheEntryOfTheSameWord() {
        Lexicon lexicon = new Lexicon("c");
        lexicon.addWord(new LexiconWordTuple("abc"));
        LexiconWordTuple update = new LexiconWordTuple("abc");
        update.hit();
        // updateWord replaces the entry of the same word: the size stays 1 and the hit count is
        // the update's.
        lexicon.updateWord(update);
        assertEquals(1, lexicon.getLexiconSize());
        assertEquals(1, lexicon.getDataArray().get(0).getHits());
    }
}
