package mk.advanced.computing.test.android;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lornerex.solution.android.TesterAutomaticThesaurus;
import com.lornerex.solution.android.TesterCorpus;
import com.lornerex.solution.test.ISelfTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelfTestRunTest {

    @Test
    public void everySelfTestRunsToItsEnd() {
        Context context = RuntimeEnvironment.getApplication();
        // Each self test only has to end without throwing; what they leave behind is checked
        // below.
        TesterExpressionConvert.selfTest();
        TesterParsingTree.selfTest();
        TesterStringPattern.selfTest();
        TesterSequenceAlignment.selfTest(context);
        TesterApproximateMatch.selfTest(context);
        TesterFiniteStateAutomatonMatch.selfTest(context);
        TesterIndexingFrequencyVectorMatch.selfTest(context);
        TesterNeighborJoiningMethod.selfTest(context);
        TesterTreeBaseMultiSequenceAlignment.selfTest(context);
        TesterBasic.selfTest(context, new ISelfTest[]{new TesterAutomaticThesaurus.PeopleNameCategoryTest(),
                new TesterCorpus.RealEstateNews(), new TesterCorpus.SportNews(), new TesterCorpus.ShortNews(), new TesterCorpus.VeryShortNews()});

        // the asset texts were read: an index is cached in the files folder and a word of one is found
        assertTrue(new File(context.getFilesDir(), "TestDocumentQnAChinese.txt.cache").isFile());
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Exact match against a message logged by one of the self tests.
            found |= item.msg.equals("Facebook -> found at 51");
        }
        assertTrue(found);
    }
}
