/*
 * Self-test that fills an Android thesaurus's term computation with fixed frequencies for six
 * names across seven categories and logs the resulting weights. For each category it logs every
 * name's term weight and the co-occurrence weight of every ordered name pair. It then logs
 * clustering weights for every ordered pair. Values are only logged; nothing is asserted.
 */
package com.lornerex.solution.android;

import com.lornerex.solution.ir.TermCompute;
import com.lornerex.solution.test.ISelfTest;

import mk.advanced.computing.test.android.TesterBasic;
import mk.advanced.computing.util.ILog;

public class TesterAutomaticThesaurus extends TesterBasic {
    private final static String TAG = TesterAutomaticThesaurus.class.getSimpleName();

    /*
     * Test clustered nearest people name terms
     */
    public static class PeopleNameCategoryTest implements ISelfTest {

        @Override
        public void selfTest(Object Parameter) {

            AutomaticThesaurus thesaurus = new AutomaticThesaurus();

            TermCompute compute = thesaurus.getTermCompute();

            // Each call pairs a count with a name and a category. For example, Michael appears in
            // four categories with 10, 5, 100 and 50, while Jordan and Pippen appear in two each.
            compute.setFrequency(10, "Michael", "NBA");
            compute.setFrequency(60, "Jordan", "NBA");  
            compute.setFrequency(40, "Pippen", "NBA"); 

            compute.setFrequency(5, "Michael", "Celebrity");
            compute.setFrequency(20, "Jordan", "Celebrity");  
            compute.setFrequency(8, "Hamilton", "Celebrity");

            compute.setFrequency(100, "Michael", "Male");
            compute.setFrequency(10, "Tyessman", "Male");  

            compute.setFrequency(50, "Michael", "Elder");
            compute.setFrequency(50, "Pippen", "Elder");  

            compute.setFrequency(12, "Alonson", "Young");
            compute.setFrequency(20, "Tyessman", "Young");
            compute.setFrequency(15, "Hamilton", "Young");  

            compute.setFrequency(20, "Alonson", "Racing");
            compute.setFrequency(10, "Tyessman", "Racing");
            compute.setFrequency(25, "Hamilton", "Racing");

            compute.setFrequency(60, "Alonson", "F1");
            compute.setFrequency(50, "Hamilton", "F1");

            // Exactly the six names given frequencies above; each appears in at least two
            // categories, so every name has overlaps to weigh.
            String[] PeopleName = {
                    "Michael", "Jordan", "Tyessman", "Pippen", "Alonson", "Hamilton"};	

            String[] DocumentTerms = {
                    "NBA", 
                    "Celebrity",
                    "Male", 
                    "Elder", 
                    "Young", 
                    "Racing",
            "F1"};

            // This is the logger from the test base class, typed by the mk ILog interface rather
            // than the com.lornerex one.
            ILog log = getLogger();

            log.v(TAG, "Documents:" + compute.getNumberOfDocument());

            for(int i=0; i < DocumentTerms.length; i++) {

                String DocumentName = DocumentTerms[i]; 
                log.v(TAG, " Document -> " + DocumentName);

                for(int m=0; m < PeopleName.length; m++) {

                    String Term = PeopleName[m];
                    float Weight = compute.getTermWeight(Term, DocumentName);
                    log.v(TAG, "  " + Term + " weight:" + Weight);
                }

                // Includes each name paired with itself and both orders of every pair: 36 lines
                // per category, 252 across the seven.
                for(int n=0; n < PeopleName.length; n++) {
                    String Term = PeopleName[n];   
                    for(int m=0; m < PeopleName.length; m++) {

                        String Term2 = PeopleName[m];

                        float Weight = compute.getTermsCoOccurrenceWeight(Term, Term2, DocumentName);
                        log.v(TAG, "  " + Term + " + " + Term2 + " weight:" + Weight);
                    }
                }                
            }

            log.v(TAG, "Clustering Weight Term1 -> Term2 ");
            // Clustering takes no category, so this is one more set of 36 ordered pairs.
            for(int i=0; i < PeopleName.length; i++) {

                String Term1 = PeopleName[i]; 
                for(int m=0; m < PeopleName.length; m++) {

                    String Term2 = PeopleName[m];                	
                    float Weight = compute.getTermsClusteringWeight(Term1, Term2);
                    log.v(TAG, "   " + Term1 + " --> " + Term2 + " weight:" + Weight);
                }
            }            
        } 
    }
}
