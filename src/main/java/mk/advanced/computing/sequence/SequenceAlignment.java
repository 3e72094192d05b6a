/*
 * Aligns two strings by dynamic programming in two modes: a minimum-cost edit distance and a best
 * local similarity score. Each public entry point first validates both strings. It then fills the
 * shared DynamicProgrammingTable of TableCell objects row by row. Each cell keeps pointers to
 * every neighbour that reached its value. The table is then handed to TraceBack to build the
 * aligned strings. Costs and scores come from the pluggable WeightControl, which is a WeightFactor
 * by default. The getXxxAlignment methods also fill a SequenceAlignmentResult, while the
 * computeXxx methods pass null and return only the number.
 */
package mk.advanced.computing.sequence;

import java.lang.reflect.Array;
import java.util.Stack;

import mk.advanced.computing.ComputationBasic;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.TextHelper;

/*
 * Pairwise sequence alignment by dynamic programming:
 * edit distance (minimum edit operations) and similarity score (best local alignment).
 */
public class SequenceAlignment extends ComputationBasic {
	// configuration
	public static final String TAG = SequenceAlignment.class.getSimpleName();
	/**
	 * Gap symbol passed to getPairScore when a character is aligned against nothing in the
	 * similarity recurrence.
	 */
	public static final Character OPEN_CHARACTER = WeightControl.OPEN_CHARACTER;
	public static final Character CHAR_SPACE = '_';
	
	private final boolean DEV_DUMP = true; 
	/**
	 * Multiplier on the insert and delete weights in the edit-distance recurrence; the diagonal
	 * step is multiplied by the pair cost instead.
	 */
	private final int BASE_COST = 1;
	private final String ExceptionDescription = "Invalid input string, it must not be null or empty";
	
	/**
	 * Supplies every cost and score and is read on each table cell, so a new value from
	 * setWeightControl applies from the next computation on.
	 */
	private WeightControl mWeightControl;
	
	/**
	 * Pluggable scoring: getOperationWeight is indexed by the OPT_ constants, getPairCost feeds
	 * edit distance and getPairScore feeds similarity.
	 */
	public interface WeightControl {
		public static final Character OPEN_CHARACTER = '_';
		public static final int OPT_MATCH = 0;
		public static final int OPT_REPLACE = 1;
		public static final int OPT_DELETE = 2;
		public static final int OPT_INSERT = 3;
		public int getOperationWeight(int index);
		public int getPairCost(Character IChar, Character JChar);
		public int getPairScore(Character IChar, Character JChar);
	}		
	
	public String getVersion() { return SequenceAlignment.TAG; }
	
	/**
	 * Starts with WeightFactor weights so the instance is usable without calling setWeightControl.
	 */
	public SequenceAlignment() {
		setWeightControl(new WeightFactor());
	}

	public SequenceAlignment(ILog iLogger) {
		this();
		setLogger(iLogger);
	}
		
	public void setWeightControl(WeightControl weightControl) { mWeightControl = weightControl; }
	
	/**
	 * Throws IllegalArgumentException for either string that TextHelper.isAvailable rejects,
	 * before any table work starts.
	 */
	private void checkValidation(String s1, String s2 ) throws IllegalArgumentException {
		if ( !TextHelper.isAvailable(s1) )
			throw new IllegalArgumentException(ExceptionDescription);
		if ( !TextHelper.isAvailable(s2) )
			throw new IllegalArgumentException(ExceptionDescription);
	}
	
	/**
	 * Runs the local-similarity table and fills the returned result with the best aligned pair and
	 * its score.
	 */
	public SequenceAlignmentResult getSimilarityAlignment(String s1, String s2) throws IllegalArgumentException {
		checkValidation(s1, s2);
		
		SequenceAlignmentResult alignmentResult = new SequenceAlignmentResult(s1, s2);
		this.computeSimilarity_(s1, s2, alignmentResult);
		return alignmentResult;
	}

	/**
	 * Runs the edit-distance table and fills the returned result with the chosen aligned pair and
	 * its distance.
	 */
	public SequenceAlignmentResult getDistanceAlignment(String s1, String s2) throws IllegalArgumentException {
		checkValidation(s1, s2);
		
		SequenceAlignmentResult alignmentResult = new SequenceAlignmentResult(s1, s2);
		this.computeEditDistance_(s1, s2, alignmentResult);
		return alignmentResult;
	}
	
	/**
	 * Same computation as getDistanceAlignment but with a null result, so only the distance comes
	 * back.
	 */
	public int computeEditDistance(String s1, String s2) throws IllegalArgumentException {
		checkValidation(s1, s2);
		return this.computeEditDistance_(s1, s2, null);
	}
	
	public int computeSimilarity(String s1, String s2) throws IllegalArgumentException {
		checkValidation(s1, s2);
		return this.computeSimilarity_(s1, s2, null);
	}
	
    /**
     * One table entry: its value plus a pointer to each neighbour that produced that value; more
     * than one pointer set means tied paths for the trace back.
     */
    public class TableCell {
    	int scoreValue;
    	TableCell verticalPointer = null;
    	TableCell horizontalPointer = null;
    	TableCell diagonalPointer = null;
    	public void setValue(int score) { scoreValue = score; }
    	public int getValue() { return scoreValue; }
    	/**
    	 * Index is one of the RecurrenceRelation From constants; any other index changes nothing.
    	 */
    	public void setPointerCell(int index, TableCell pointerCell) {
    		switch (index) {
	    		case RecurrenceRelation.FromVertical:
	    			verticalPointer = pointerCell;
	    			break;
	    		case RecurrenceRelation.FromHorizontal:
	    			horizontalPointer = pointerCell;
	    			break;
	    		case RecurrenceRelation.FromDiagonal:
	    			diagonalPointer = pointerCell;
	    			break;
    		}
    	}
    }
    /**
     * Shared by both computations and replaced at the start of each, so it reflects only the
     * latest call; rows follow s1 and columns s2, with row and column 0 as the border.
     */
    private TableCell[][] DynamicProgrammingTable;

    /**
     * One candidate for a cell: which neighbour it comes from, that neighbour cell, and the value
     * it would give.
     */
    private class RecurrenceRelation {
	    public static final int FromVertical = 0;
	    public static final int FromHorizontal = 1;
	    public static final int FromDiagonal = 2;
	    public int cellFrom;
	    private int scoreValue;
	    public TableCell pointerCell;
	    public RecurrenceRelation(int fromCell, TableCell pCell) {
	    	cellFrom = fromCell;
	    	pointerCell = pCell;
	    }
	    public int getScoreValue() { return scoreValue; }
	    public void setScoreValue(int value) { scoreValue = value; }
    }    

    /**
     * Observation: 
     * The table of cost contains an entry @ the distance between the sequence 1 and 2,
     * if you define the sequence 1, 2 from the right to the left or the bottom to the up.
     * In other words, the entry of the table at point (p, q) is the distance of sequence 1, 2.
     * sequence 1 :{ p .. k }
     * sequence 2 :{ q .. ,q-1 q-2 .. 0 } 
     */
    private int computeEditDistance_(String s1, String s2, SequenceAlignmentResult alignmentResult) {
        // One extra row and column hold the border for empty prefixes, so table index i refers to
        // character i - 1 of s1.
        int L1 = s1.length() + 1; 	// +1 for L1[0]                // n 
        int L2 = s2.length() + 1;	//                                                  m
        DynamicProgrammingTable = new TableCell[L1][L2];             // allocating n x m table
        //
        // initial distance
        //
        for( int i = 0; i < L1; i++ ) {
	        TableCell indexCell = new TableCell();
	        this.setProgrammingTableCell(i, 0, indexCell);
	        indexCell.setValue(i);
	        if ( i > 0)
	        	indexCell.verticalPointer = this.getProgrammingTableCell(i - 1, 0);
        }
	    for( int j = 0; j < L2; j++) {
	        TableCell indexCell = new TableCell();
	        this.setProgrammingTableCell(0, j, indexCell);
	        indexCell.setValue(j);
	        if ( j > 0)
	        	indexCell.horizontalPointer = this.getProgrammingTableCell(0, j - 1);
        }
        //
        // Follow the recurrence relation of complex algorithm on the dynamic programming method.
        //
        for( int i = 1; i < L1; i++ )
		        for( int j = 1; j < L2; j++) {		        	
		        	// tips only feeds the verbose dump of this cell.
		        	String tips = String.format("D(%d,%d)", i, j);
		        	// dynamic programming recurrence relation
		        	setProgrammingTableCell(i, j, new TableCell());
		        	TableCell pCell = this.getProgrammingTableCell(i, j);
		        	int i_CharIndex = i - 1;
		        	int j_CharIndex = j - 1;
		            // distance between symbols
		        	Character IChar = s1.charAt(i_CharIndex);
		        	Character JChar = s2.charAt(j_CharIndex);
		            int pairCost = mWeightControl.getPairCost(IChar, JChar);
		            // debug info
		        	tips += String.format("<->(%s,%s)", IChar, JChar) + ",PairCost:" + pairCost;
		            // recurrence relation value
		            RecurrenceRelation[] rcrSet = new RecurrenceRelation[3]; // there are three edit operations 
		        	// Candidate from the cell above, consuming one s1 character.
		        	TableCell lastNeighbour = this.getProgrammingTableCell(i - 1, j);
		        	RecurrenceRelation recurrence = new RecurrenceRelation(RecurrenceRelation.FromVertical, lastNeighbour);
		        	rcrSet[0] = recurrence;
		            // The vertical step is weighted by OPT_INSERT and the horizontal step below by
		            // OPT_DELETE, so the distance is the same both ways round.
		            int editNumber = lastNeighbour.getValue() + mWeightControl.getOperationWeight(WeightControl.OPT_INSERT) * BASE_COST; 
		        	recurrence.setScoreValue(editNumber);
		            
		        	// Candidate from the cell on the left, consuming one s2 character.
		        	lastNeighbour = this.getProgrammingTableCell(i, j - 1);
		        	recurrence = new RecurrenceRelation(RecurrenceRelation.FromHorizontal, lastNeighbour);
		        	rcrSet[1] = recurrence;
		            editNumber = lastNeighbour.getValue() + mWeightControl.getOperationWeight(WeightControl.OPT_DELETE) * BASE_COST; 
		        	recurrence.setScoreValue(editNumber);
		            
		        	// Diagonal candidate pairs the two characters. Example, if getPairCost gives 0
		        	// for 'A' against 'A' and both gap weights are 1: at D(1,1) the candidates are
		        	// D(0,1)+1 = 2, D(1,0)+1 = 2 and D(0,0)+0 = 0, so the cell gets 0 and only a
		        	// diagonal pointer.
		        	lastNeighbour = this.getProgrammingTableCell(i - 1, j - 1);
		        	recurrence = new RecurrenceRelation(RecurrenceRelation.FromDiagonal, lastNeighbour);
		        	rcrSet[2] = recurrence;
		            editNumber = lastNeighbour.getValue() + mWeightControl.getOperationWeight(WeightControl.OPT_REPLACE) * pairCost; 
		        	recurrence.setScoreValue(editNumber);
		        	
		        	//	find the minimal value, save the pointer            
		        	RecurrenceRelation rcr_min = null;
		        	// The first candidate is taken as the minimum, and a later one replaces it
		        	// only when strictly smaller; otherwise it is stacked. A replaced candidate is
		        	// always above the final minimum, so dropping it loses no tie.
		        	Stack<RecurrenceRelation> tmpRecurrenceStack = new Stack<RecurrenceRelation>();	            
		        	for( int rcr = 0; rcr < rcrSet.length; rcr++) {
		        		recurrence = rcrSet[rcr];
		        		if( rcr_min != null && recurrence.getScoreValue() >= rcr_min.getScoreValue() ) {
		        			tmpRecurrenceStack.push(recurrence);
		        			continue;
		        		}
		        		rcr_min = recurrence;
		            }
		        	// save the minimum score
		        	// save the related directed pointer cell links recursively
		        	pCell.setValue(rcr_min.getScoreValue());
		        	pCell.setPointerCell(rcr_min.cellFrom, rcr_min.pointerCell);
		        	// Like a bucket, save all of pointer cell links to this cell for the later trace back algorithm. 
		        	while ( !tmpRecurrenceStack.isEmpty() ) {
		        		recurrence = tmpRecurrenceStack.pop();
		        		if ( recurrence.getScoreValue() == pCell.getValue() )
		        			pCell.setPointerCell(recurrence.cellFrom, recurrence.pointerCell);
		        	}
		            //
		            // Debug code, print the cell value
		            //
			        dumpTableCell(tips, pCell);
		        } // dynamic programming algorithm recurrence
		
        // The bottom-right cell holds the distance of the full strings; the trace back decides
        // which path and aligned strings to report.
        int ml = this.findMinimumEditNumber(s1, s2, L1, L2, alignmentResult);     
        return ml; 
    }

	/**
	 * Traces from the bottom-right cell twice, once preferring insert/delete steps and once
	 * preferring match/replace steps, and keeps the run with the smaller count; on equal counts
	 * the match-and-replace run wins. Each run's aligned strings are read straight after its own
	 * trace call, since both runs share one TraceBack.
	 */
	private int findMinimumEditNumber(String s1, String s2, int L1, int L2, SequenceAlignmentResult alignmentResult) {
		TraceBack traceBack = new TraceBack(s1, s2, DynamicProgrammingTable);
		traceBack.setLogger(this.getLogger());
		ILog log = this.getLogger();
		int editCount_IDF, editCount_MRF;
		String alignedS2_IDF, alignedS1_IDF, alignedS2_MRF, alignedS1_MRF;
		// the minimum edit number solution 
		editCount_IDF = traceBack.traceWithInsertAndDeleteFirst(L1 - 1, L2 - 1);
		alignedS2_IDF = traceBack.getAlignedSequence2();
		alignedS1_IDF = traceBack.getAlignedSequence1();
		log.d(TAG, " alignedS2:" + alignedS2_IDF);
		log.d(TAG, " alignedS1:" + alignedS1_IDF);
		log.d(TAG, " Edit Number(IDF):" + editCount_IDF);
		editCount_MRF = traceBack.traceWithMatchAndReplaceFirst(L1 - 1, L2 - 1);
		alignedS2_MRF = traceBack.getAlignedSequence2();
		alignedS1_MRF = traceBack.getAlignedSequence1();
		log.d(TAG, " alignedS2:" + traceBack.getAlignedSequence2());
		log.d(TAG, " alignedS1:" + traceBack.getAlignedSequence1());
		log.d(TAG, " Edit Number(MRF):" + editCount_MRF);
		
		int shortestDistance;
		String bestAlignedS1, bestAlignedS2;
		
		if ( editCount_IDF < editCount_MRF ) {
			shortestDistance = editCount_IDF;
			bestAlignedS1 = alignedS1_IDF;
			bestAlignedS2 = alignedS2_IDF;
		} else {
			shortestDistance = editCount_MRF;
			bestAlignedS1 = alignedS1_MRF;
			bestAlignedS2 = alignedS2_MRF;
		}
		
		// A null result means the caller wants only the number.
		if ( alignmentResult != null ) {
			alignmentResult.alignedSeq1 = bestAlignedS1;
			alignmentResult.alignedSeq2 = bestAlignedS2;
			alignmentResult.setEditDistance(shortestDistance);
		}
		return shortestDistance;
	}
    
    /**
     * Uses the same table layout as computeEditDistance_, but its cells hold scores to maximise
     * and are floored at zero. A poor prefix is therefore dropped and a local alignment can start
     * anywhere.
     */
    private int computeSimilarity_(String s1, String s2, SequenceAlignmentResult alignmentResult) {
        int L1 = s1.length() + 1; 	// +1 for L1[0]                // n 
        int L2 = s2.length() + 1;	//                                                  m
        DynamicProgrammingTable = new TableCell[L1][L2];             // allocating n x m table
        
        //
        // initial similarity scores
        //
        for( int i = 0; i < L1; i++ ) {
	        TableCell indexCell = new TableCell();
	        this.setProgrammingTableCell(i, 0, indexCell);
	        indexCell.setValue(0);
	        if ( i > 0)
	        	indexCell.verticalPointer = this.getProgrammingTableCell(i - 1, 0);
        }
	    for( int j = 0; j < L2; j++) {
	        TableCell indexCell = new TableCell();
	        this.setProgrammingTableCell(0, j, indexCell);
	        indexCell.setValue(0);
	        if ( j > 0)
	        	indexCell.horizontalPointer = this.getProgrammingTableCell(0, j - 1);
        }
        //
        // Follow the recurrence relation of complex algorithm on the dynamic programming method.
        //
        for( int i = 1; i < L1; i++ )
		        for( int j = 1; j < L2; j++) {		         	
		        	//	dynamic programming recurrence relation
		        	setProgrammingTableCell(i, j, new TableCell());
		        	TableCell pCell = this.getProgrammingTableCell(i, j);
		        	int i_CharIndex = i - 1;
		        	int j_CharIndex = j - 1;
		            // symbols to compare
		        	Character IChar = s1.charAt(i_CharIndex);
		        	Character JChar = s2.charAt(j_CharIndex);
					//	finding the maximum of similarity score, save the pointer
					RecurrenceRelation rcr_max = null;
	        		int similarityScore;
		        	Stack<RecurrenceRelation> tmpRecurrenceStack = new Stack<RecurrenceRelation> ();
		            RecurrenceRelation[] rcrSet = new RecurrenceRelation[3]; // there are three edit operations 
		        	TableCell lastNeighbour = this.getProgrammingTableCell(i - 1, j);
		        	RecurrenceRelation recurrence = new RecurrenceRelation(RecurrenceRelation.FromVertical, lastNeighbour);
		        	rcrSet[0] = recurrence;
		            // Gap candidates score the character against OPEN_CHARACTER, so gap penalties
		            // come from getPairScore rather than getOperationWeight.
		            similarityScore = lastNeighbour.getValue() + mWeightControl.getPairScore(IChar, OPEN_CHARACTER); 
		        	recurrence.setScoreValue(similarityScore);
		            
		        	lastNeighbour = this.getProgrammingTableCell(i, j - 1);
		        	recurrence = new RecurrenceRelation(RecurrenceRelation.FromHorizontal, lastNeighbour);
		        	rcrSet[1] = recurrence;
		            similarityScore = lastNeighbour.getValue() + mWeightControl.getPairScore(OPEN_CHARACTER, JChar); 
		        	recurrence.setScoreValue(similarityScore);
		            
		        	lastNeighbour = this.getProgrammingTableCell(i - 1, j - 1);
		        	recurrence = new RecurrenceRelation(RecurrenceRelation.FromDiagonal, lastNeighbour);
		        	rcrSet[2] = recurrence;
		            similarityScore = lastNeighbour.getValue() + mWeightControl.getPairScore(IChar, JChar); 
		        	recurrence.setScoreValue(similarityScore);
		        	
		        	//	find the maximal value, save the pointer
		        	for( int rcr = 0; rcr < rcrSet.length; rcr++) {
		        		recurrence = rcrSet[rcr];
		        		if( rcr_max == null || recurrence.getScoreValue() > rcr_max.getScoreValue() ) {
		        			rcr_max = recurrence;
		        			continue;
		        		}
	        			tmpRecurrenceStack.push(recurrence);
		            }
		        	// Save the maximal score and recursively save several pointer cell links.
		        	pCell.setValue(Math.max(0, rcr_max.getScoreValue()));
		        	if ( rcr_max.getScoreValue() >= 0 )
		        		pCell.setPointerCell(rcr_max.cellFrom, rcr_max.pointerCell);
		        	// a bucket which contains all of cell links
		        	// deposit all of pointer cell links for the later trace back algorithm. 
		        	while ( !tmpRecurrenceStack.isEmpty() ) {
		        		recurrence = tmpRecurrenceStack.pop();
		        		if ( recurrence.getScoreValue() == pCell.getValue() )
		        			pCell.setPointerCell(recurrence.cellFrom, recurrence.pointerCell);
		        	}
		            //
		            // Debug code, print the cell value
		            //
		        	String tips = String.format("V(%d,%d)", i, j);
		        	tips += String.format("<=>(%s,%s)", IChar, JChar + " similarityScore:" + pCell.getValue());
			        dumpTableCell(tips, pCell);
		        } // dynamic programming recurrence relation
		
        // Unlike edit distance, the best score can sit in any cell, so findMaxSimilarity searches
        // the whole table.
        int ml = this.findMaxSimilarity(s1, s2, L1, L2, alignmentResult);     
        return ml; 
    }
	
	/*
	 * Traces back from every cell of the table and keeps the alignment
	 * with the highest similarity score (best local alignment).
	 */
	private int findMaxSimilarity(String s1, String s2, int L1, int L2, SequenceAlignmentResult alignmentResult) {
		// One TraceBack is reused for every starting cell.
		TraceBack traceBack = new TraceBack(s1, s2, DynamicProgrammingTable);
		traceBack.setLogger(this.getLogger());
		// Starting at 0 means only a strictly positive trace is kept; if none exceeds 0 the result
		// is 0 with empty aligned strings.
		int maxSimilarityValue = 0;
		int Optimal_n = 0;
		int Optimal_m = 0;
		String OptimalAlignedS1 = "";
		String OptimalAlignedS2 = "";
		
		ILog log = getLogger();
		// n and m run from 1 to L1 and L2 and trace from table index n - 1, m - 1, so every cell,
		// the zero border included, is a starting point.
		for( int n = 1; n <= L1; n++ ) {
			for( int m = 1; m <= L2; m++ ) {
				int similarity = traceBack.traceWithMatchAndReplaceFirst(n - 1, m - 1);
				// Strict comparison keeps the first cell reached, in row-major order, among equal
				// best scores.
				if ( maxSimilarityValue < similarity ) {
					maxSimilarityValue = similarity;
					// Optimal_n and Optimal_m hold the loop counters, one above the table indices
					// traced, and are only logged.
					Optimal_n = n;
					Optimal_m = m;
					OptimalAlignedS1 = traceBack.getAlignedSequence1();
					OptimalAlignedS2 = traceBack.getAlignedSequence2();
					log.v(TAG, "Found Better Similarity:" + maxSimilarityValue );
					log.v(TAG, "alignedS2:" + OptimalAlignedS2);
					log.v(TAG, "alignedS1:" + OptimalAlignedS1);
				}
			}
		}
		
		if ( alignmentResult != null ) {
			alignmentResult.alignedSeq1 = OptimalAlignedS1;
			alignmentResult.alignedSeq2 = OptimalAlignedS2;
			alignmentResult.setSimilarity(maxSimilarityValue);
		}
			
		// show the similarity solution 
		log.d(TAG, "Optimal Similarity:" + maxSimilarityValue );
		log.d(TAG, String.format("Found at V(%d, %d)", Optimal_n,  Optimal_m) );
		log.d(TAG, "alignedS2:" + OptimalAlignedS2);
		log.d(TAG, "alignedS1:" + OptimalAlignedS1);
		return maxSimilarityValue;			
	}   
    
	/**
	 * Trace-back contract over a TableCell table: two trace orders starting at cell (i, j), each
	 * returning an int, plus the two aligned strings.
	 */
	public interface ITraceBack {
		public void setProgrammingTable(TableCell[][] table);
		public int traceWithMatchAndReplaceFirst(int i, int j);
		public int traceWithInsertAndDeleteFirst(int i, int j);
		public String getAlignedSequence1();
		public String getAlignedSequence2();
	}
	
	/**
	 * Takes table indices, so the matching character positions are one less.
	 */
	private TableCell getProgrammingTableCell(int n, int m) { return DynamicProgrammingTable[n][m]; }
	private void setProgrammingTableCell(int n, int m, TableCell cell) { DynamicProgrammingTable[n][m] = cell; }

	/**
	 * Appends the value and a marker for each pointer set ([|] above, [-] left, [\] diagonal) and
	 * logs the line at verbose level.
	 */
	private void dumpTableCell(String tips, TableCell pCell) {
		tips += " value:" + pCell.getValue(); 
		if (pCell.verticalPointer != null )
			tips += "[|]";
		if (pCell.horizontalPointer != null )
			tips += "[-]";
		if (pCell.diagonalPointer != null )
			tips += "[\\]";
		this.getLogger().v(TAG, tips);
	}
}
