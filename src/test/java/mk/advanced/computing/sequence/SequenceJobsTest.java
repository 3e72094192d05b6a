package mk.advanced.computing.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mk.advanced.computing.util.android.DeviceFileStorage;

public class SequenceJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String textWith(String word, int offset) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < offset) sb.append('x');
        sb.append(word);
        while (sb.length() < 2000) sb.append('x');
        return sb.toString();
    }

    @Test
    public void alignsMatchesIndexesAndClusters() throws Exception {
        SequenceAlignmentResult alignment = new SequenceAlignment().getDistanceAlignment("kitten", "sitting");
        // two replacements at weight 2 and one insertion
        assertEquals(5, alignment.getEditDistance());
        assertEquals("kitten_", alignment.getAlignedSeq1());
        assertEquals(6, new SequenceAlignment().computeSimilarity("abc", "abc"));

        assertEquals(Arrays.asList(24), Arrays.asList(new ApproximateMatch().fastBitVectorMatch("remachinemitchsay,changematchxxx", "match", 1f)));
        ApproximateMatch stored = new ApproximateMatch();
        stored.setDiscoveryText("match the xyz");
        // a hit at the first column counts; a text given to one call leaves the stored text's alphabet
        assertEquals(Arrays.asList(0), Arrays.asList(stored.fastBitVectorMatch("abc", "a", 1f)));
        assertEquals(Arrays.asList(0), Arrays.asList(stored.fastBitVectorMatch("match", 1f)));
        assertEquals(Arrays.asList(6), new FiniteStateAutomatonMatch().fsaMatch("a chilt arrives", "child", 1));

        File root = tmp.newFolder("files");
        IndexingFrequencyVectorMatch ifv = new IndexingFrequencyVectorMatch(null, new DeviceFileStorage(root));
        String text = textWith("technological", 600);
        ArrayList<FIndex> index = ifv.createFIndexArray(text);
        ArrayList<Integer> regions = ifv.findSearchRegions(ifv.constructMatchTable("technological", index), "technological");
        assertTrue(regions.toString(), ifv.retrieveTextSearchRegions(text, regions).toString().contains("technological"));
        ifv.saveFIndexCache("doc", index);
        assertTrue(new File(root, "doc.cache").isFile());
        assertEquals(index.size(), ifv.loadFIndexCache("doc").size());

        TaxonomicGroup tree = new NeighborJoiningMethod(null, null).clusterSequenceSet(new String[]{"apple pie", "usb cable", "apple pies", "usb cables"});
        assertEquals("apple pie apple pies", tree.getMember1().getMember1().getMember1().getSequence() + " " + tree.getMember1().getMember1().getMember2().getSequence());

        TreeBaseMultiSequenceAlignment tbmsa = new TreeBaseMultiSequenceAlignment();
        TaxonomicGroup topology = tbmsa.createTopologyGroup(new String[]{"iPhone 15 case", "iPhone 14 case", "USB-C cable 1m", "USB-C cable 2m"}, new String[]{"a", "b", "c", "d"});
        tbmsa.generateTopologyResidues(topology);
        assertEquals("USB-C cable 2m", tbmsa.classifyGroupInTopology(topology, "USB-C cable 3m").getSequence());
    }

    @Test
    public void editDistanceIsSymmetricAndRejectsEmptyInput() {
        SequenceAlignment sa = new SequenceAlignment();
        assertEquals(1, sa.computeEditDistance("abc", "abcd"));
        assertEquals(1, sa.computeEditDistance("abcd", "abc"));
        try {
            sa.computeEditDistance("", "abc");
            assertTrue("no exception", false);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void automatonCountsErrorsMadeBeforeTheEndOfText() {
        FiniteStateAutomatonMatch fsa = new FiniteStateAutomatonMatch();
        assertTrue(fsa.fsaMatch("xbc", "abcd", 1).isEmpty());
        assertTrue(fsa.fsaMatch("xyc", "abcd", 2).isEmpty());
        assertFalse(fsa.fsaMatch("abc", "abcd", 1).isEmpty());
        // a failed attempt is rescanned from its second character
        assertEquals(Arrays.asList(2), fsa.fsaMatch("aab", "ab", 0));
    }

    @Test
    public void indexFindsFirstAndLastBoxesOfAPage() throws Exception {
        IndexingFrequencyVectorMatch ifv = new IndexingFrequencyVectorMatch(15, 15);
        // boxes 0, 63 and 64 of 15 characters each
        for (int offset : new int[]{0, 945, 960}) {
            ArrayList<FIndex> index = ifv.createFIndexArray(textWith("technological", offset));
            assertTrue(offset + "", ifv.findSearchRegions(ifv.constructMatchTable("technological", index), "technological").contains(offset));
        }
    }

    @Test
    public void residuesOfUnrelatedTitlesAreEmpty() {
        TreeBaseMultiSequenceAlignment tbmsa = new TreeBaseMultiSequenceAlignment();
        TaxonomicGroup topology = tbmsa.createTopologyGroup(new String[]{"abc", "xyz", "abd", "qrs"}, new String[]{"1", "2", "3", "4"});
        tbmsa.generateTopologyResidues(topology);
        assertEquals("", topology.getProfile());
        assertEquals(0f, topology.getProfileWeight(), 0f);
    }
}
