/*
 * Builds a neighbor-joining tree from an array of sequence strings. clusterSequenceSet wraps each
 * string in a leaf TaxonomicGroup with a serial index number and letter label, then fills a full
 * pairwise distance matrix through the pluggable DistanceComputation. The recursive step repeats
 * one merge at a time: it scores every pair, merges the pair with the lowest score into a new node
 * with two branch lengths, and drops the two members from the working list. It then updates the
 * distance matrix incrementally until one group remains, and the last node appended is returned as
 * the root. The index-number counter is instance state that is never reset, so repeated runs on
 * one instance keep counting upward.
 */
package mk.advanced.computing.sequence;

import java.util.ArrayList;

import mk.advanced.computing.ComputationBasic;
import mk.advanced.computing.util.ILog;
import mk.advanced.computing.util.IStorageAccess;

/*
 * A neighbor joining implementation
 *
 * 1. Input: Sequence Set
 *
 * 2. Computing the Sequence distance Matrix
 *
 * 3. Construct the Topology structure for the Sequence
 *
 */
public class NeighborJoiningMethod extends ComputationBasic {
    private final String TAG = NeighborJoiningMethod.class.getSimpleName();
    private final boolean DEV_DUMP = true;
    /**
     * Set by the two-argument constructor or by setDistanceComputer; the no-argument constructor
     * leaves it null until clusterSequenceSet(String[], String[]) fills it lazily.
     */
    private DistanceComputation mDistanceComputer;
    /**
     * Base character for createLabel; labels are built by adding offsets to it.
     */
    private final Character LabelStartCharacter = 'a';
    /**
     * Next serial number handed out by getNewTaxonomicGroupIndexNumber, shared by leaves and
     * merged nodes so every node in one run gets a distinct index number.
     */
    private int mTaxonomicGroupIndexNumber = 0;

    /*
     * Constructor
     */
    public NeighborJoiningMethod() {
    }

    public NeighborJoiningMethod(ILog log, IStorageAccess storageAccess) {
        super();
        setLogger(log);
        setStorageAccess(storageAccess);

        setDistanceComputer(new DefaultDistanceComputer(this.getLogger()));

    }

    /**
     * A null argument is replaced with the alignment-based default and a warning is logged, so the
     * field is not left null after this call.
     */
    public void setDistanceComputer(DistanceComputation dc){
        if(dc == null){
            dc = new DefaultDistanceComputer(this.getLogger());
            getLogger().w(TAG, "DistanceComputation is given a Null, use default");
        }

        mDistanceComputer = dc;
    }

    private DistanceComputation getDistanceComputer(){
        return mDistanceComputer;
    }

    @Override
    public String getVersion(){
        return TAG;
    }

    /**
     * Arrays with fewer than two sequences are rejected; otherwise each sequence is paired with a
     * null identity through an all-null identity array.
     */
    public TaxonomicGroup clusterSequenceSet(String[] sequenceSet) {
        if (sequenceSet == null) {
            throw new IllegalArgumentException("Sequence Set Can Not be Null");
        }

        if (2 > sequenceSet.length) {
            throw new IllegalArgumentException("Sequence Set Amount should be > 2 for meaningful computation");
        }

        String[] dummyIdentitySet = new String[sequenceSet.length];

        return clusterSequenceSet(sequenceSet, dummyIdentitySet);
    }

    /**
     * Only the sequence array is indexed, so the identity array must match it one to one; element
     * i of each becomes leaf i.
     */
    public TaxonomicGroup clusterSequenceSet(String[] sequenceSet, String[] identitySet) {
        if (sequenceSet == null || identitySet == null) {
            throw new IllegalArgumentException("Sequence Set and Identity Set Can Not be Null");
        }

        if (sequenceSet.length != identitySet.length) {
            throw new IllegalArgumentException("Sequence Set Amount is not equal to Identity Set");
        }
        // check loaded instance
        if (getDistanceComputer() == null) {
            setDistanceComputer(new DefaultDistanceComputer(getLogger()));
        }

        /*
         * Basic Assumption
         *
         * 1. No Duplicates in the Sequence Set
         */

        int amount = sequenceSet.length;

        getLogger().i(TAG, "cluster SequenceSet " + amount);

        // 1. Create TaxonomicGroup
        ArrayList<TaxonomicGroup> taxonomicGroupsAll = new ArrayList<TaxonomicGroup>();
        for (int i = 0; i < amount; i++) {
            // Leaf labels are built from the loop position, while index numbers come from the
            // shared counter, so the two only line up on the first run of an instance.
            String label = createLabel(i);
            int indexNumber = getNewTaxonomicGroupIndexNumber();

            TaxonomicGroup taxonomy = new TaxonomicGroup(label, sequenceSet[i], indexNumber, identitySet[i]);

            taxonomicGroupsAll.add(taxonomy);
        }


        // 2. compute Sequence Distance Matrix
        float[][] distMatrix = computeDistMatrix(taxonomicGroupsAll, null, null);

        // 3. Compute the Topology
        TaxonomicGroup rootNode = clusterTaxonomicGroup(taxonomicGroupsAll, distMatrix);

        // The longest branch in the tree, used below to scale the topology dump to a width of 50.
        float maxEdge = findMaxEdge(rootNode);
        getLogger().d(TAG, "MaxEdge:" + maxEdge);

        // dump Hierarchical Tree
        dumpTaxonomicGroupHierarchy(rootNode);
        dumpTaxonomicGroupTopology(rootNode, maxEdge, 50);

        return rootNode;
    }

    /*
     * compute the Clustering
     *
     * 0. Prerequisite: Distance Matrix can be constructed
     *
     */
    public TaxonomicGroup clusterTaxonomicGroup(ArrayList<TaxonomicGroup> taxonomicGroupAll, float[][] distMatrix) {
        // The caller's list is mutated: every merged node is appended to it, so with N leaves it
        // ends with 2N - 1 entries and the root is the last one.
        getLogger().i(TAG, "cluster TaxonomicGroup " + taxonomicGroupAll.size());
        // Bridge
        ArrayList<TaxonomicGroup> taxonomicGroupCompute = new ArrayList<TaxonomicGroup>();

        // Assumption: No Duplicated Element in taxonomicGroupAll
        taxonomicGroupCompute.addAll(taxonomicGroupAll);

        // Nested Call
        recursivelyConstructTopologyTree(taxonomicGroupAll, taxonomicGroupCompute, distMatrix);

        // The recursion appends the final merge last, which is why the last element is taken as
        // the root.
        int total = taxonomicGroupAll.size();
        TaxonomicGroup root = taxonomicGroupAll.get(total - 1);

        getLogger().i(TAG, "All TaxonomicGroup Amount " + total);
        getLogger().i(TAG, "TaxonomicGroup Root -> " + root.getBrief());

        return root;
    }

    /**
     * A label is one letter per full block of 25 plus a final letter for the remainder. For
     * example, 27 gives one block of 25 and a remainder of 2, so the label is "a" + "c" = "ac"; 24
     * gives "y"; 25 gives "aa".
     */
    private String createLabel(int number) {
        int iteration = number / 25;
        int remain = number % 25;

        String label = "";
        for (int i = 0; i < iteration; i++) {
            label += (char) (LabelStartCharacter + i);
        }

        label += (char) (LabelStartCharacter + remain);

        return label;
    }

    /**
     * A leaf contributes 0; an inner node returns the largest of its own two branch lengths and
     * the maxima of both subtrees, giving the longest single edge in the tree.
     */
    public float findMaxEdge(TaxonomicGroup node) {
        float result;

        if (node.isUnit()) {
            result = 0.0f;
        } else {
            float myEdgeToMember = Math.max(node.getEdgeToMember1(), node.getEdgeToMember2());
            float myMembersEdgeToMember = Math.max(findMaxEdge(node.getMember1()), findMaxEdge(node.getMember2()));
            result = Math.max(myEdgeToMember, myMembersEdgeToMember);
        }

        return result;
    }

    /*
     * Recursion
     */
    private void recursivelyConstructTopologyTree(ArrayList<TaxonomicGroup> taxonomicGroupAll, ArrayList<TaxonomicGroup> taxonomicGroupCompute, float[][] distMatrix) {
        // Each call performs exactly one merge, so the working list shrinks by one per level and N
        // leaves need N - 1 levels of recursion.
        getLogger().i(TAG, "recursivelyConstructTopologyTree()");
        getLogger().i(TAG, "  taxonomicGroupAll.size " + taxonomicGroupAll.size());
        getLogger().i(TAG, "  taxonomicGroupCompute.size " + taxonomicGroupCompute.size());
        /*
         * Sub task for Matrix <float> :
         * 1. Distance Matrix, 2. Clustering Index Matrix
         */
        // 1. Build Clustering Index Matrix
        float[][] clusteringMatrix = buildClusteringMatrix(distMatrix);
        // 2. find 2 Unit (with Min Sum of 2 Unit Distance)
        TaxonomicGroup newNode = findMergePair(taxonomicGroupCompute, clusteringMatrix, distMatrix);

        // Update Lists -> all, -> compute
        taxonomicGroupAll.add(newNode);

        // The members are matched by index number, not by reference, when they are filtered out of
        // the working list below.
        TaxonomicGroup newNodeMember1 = newNode.getMember1();
        TaxonomicGroup newNodeMember2 = newNode.getMember2();

        getLogger().v(TAG, "NewNode:" + newNode.getBrief());

        int total = taxonomicGroupCompute.size();
        ArrayList<TaxonomicGroup> updatedTaxonomicGroupCompute = new ArrayList<TaxonomicGroup>();

        // The new node goes first, at position 0. computeDistMatrix relies on this, because it
        // then only ever appears as the reference node of a pair.
        updatedTaxonomicGroupCompute.add(newNode);
        for (int k = 0; k < total; k++) {
            TaxonomicGroup node = taxonomicGroupCompute.get(k);

            if (node.getIndexNo() != newNodeMember1.getIndexNo()
                    && node.getIndexNo() != newNodeMember2.getIndexNo()) {
                //not belong to new added
                updatedTaxonomicGroupCompute.add(node);
                getLogger().v(TAG, "updatedTaxonomicGroupCompute.add " + node.getIndexNo());
            } else {
                getLogger().d(TAG,
                        " updatedTaxonomicGroupCompute.skip " + node.getIndexNo());
            }
        }

        // re-compute the Distance Matrix
        float[][] updatedDistMatrix = computeDistMatrix(updatedTaxonomicGroupCompute, taxonomicGroupCompute, distMatrix);

        // Recursion continues while at least two groups remain. With three groups, this level
        // merges two of them and the next level merges the last pair.
        if (updatedTaxonomicGroupCompute.size() >= 2) {
            recursivelyConstructTopologyTree(taxonomicGroupAll, updatedTaxonomicGroupCompute, updatedDistMatrix);
        } else {
            getLogger().i(TAG, "next TaxonomicGroup is less than 2. End");
        }
    }

    /*
     * Incremental update from the previous matrix, or full rebuild when there is none
     */
    private float[][] computeDistMatrix(ArrayList<TaxonomicGroup> taxonomicGroups, ArrayList<TaxonomicGroup> prevTaxonomicGroups, float[][] prevDistMatrix) {
        // With a previous list and matrix, distances are carried over or derived from them;
        // without them, every pair is aligned from scratch.
        getLogger().d(TAG, "computeDistMatrix()");
        float[][] newDistMatrix;
        if (prevDistMatrix != null && prevTaxonomicGroups != null) {
            // Incremental Update
            getLogger().d(TAG, "taxonomicGroups:" + taxonomicGroups.size() + ", prevTaxonomicGroups:" + prevTaxonomicGroups.size());
            // Only the upper triangle is computed, and each value is mirrored, so the result stays
            // symmetric with a zero diagonal.
            int N = taxonomicGroups.size();
            newDistMatrix = new float[N][N];

            for (int i = 0; i < N; i++) {
                // Upper Triangle
                TaxonomicGroup referenceNode = taxonomicGroups.get(i);

                newDistMatrix[i][i] = 0;
                for (int j = i + 1; j < N; j++) {
                    TaxonomicGroup compareNode = taxonomicGroups.get(j);

                    float editDistance;

                    int ref_IndexNo = referenceNode.getIndexNo();
                    int comp_IndexNo = compareNode.getIndexNo();

                    // Positions are looked up by index number because the new list has a different
                    // order from the previous one.
                    int ref_Pos = findPositionByIndexNo(prevTaxonomicGroups, ref_IndexNo);
                    int comp_Pos = findPositionByIndexNo(prevTaxonomicGroups, comp_IndexNo);

                    // Both nodes survive from the previous step, so their distance is copied
                    // unchanged.
                    if (ref_Pos >= 0 && comp_Pos >= 0) {
                        // Copy the Old Distance
                        editDistance = prevDistMatrix[ref_Pos][comp_Pos];
                    } else {
                        // Check Existence
                        getLogger().d(TAG, i + " -> prev ref_Pos:" + ref_Pos + "," + j + " prev comp_Pos:" + comp_Pos);
                        getLogger().d(TAG, i + " -> referenceGroup.isUnit:" + referenceNode.isUnit());

                        boolean isPositionNotFound = ref_Pos < 0;
                        // Only the freshly merged node is missing from the previous list, and it
                        // sits at position 0, so only the reference side needs this branch.
                        if (isPositionNotFound && (!referenceNode.isUnit())) {
                            int m1_IndexNo = referenceNode.getMember1().getIndexNo();
                            int m2_IndexNo = referenceNode.getMember2().getIndexNo();

                            int m1_Pos = findPositionByIndexNo(prevTaxonomicGroups, m1_IndexNo);
                            int m2_Pos = findPositionByIndexNo(prevTaxonomicGroups, m2_IndexNo);
                            comp_Pos = findPositionByIndexNo(prevTaxonomicGroups, comp_IndexNo);

                            float distM1 = prevDistMatrix[m1_Pos][comp_Pos];
                            float distM2 = prevDistMatrix[m2_Pos][comp_Pos];

                            float distInMembers = prevDistMatrix[m1_Pos][m2_Pos];

                            // Distance from the merged node to another node: d(m1, c) = 5, d(m2,
                            // c) = 7 and d(m1, m2) = 4 give (5 + 7 - 4) / 2 = 4.
                            editDistance = (distM1 + distM2 - distInMembers) / 2;
                        } else {
                            // Position not match
                            // => Orphan Element that can not be find in the previous TaxonomicGroup
                            getLogger().w(TAG, "Orphan Status");
                            getLogger().w(TAG, "reference Node:" + referenceNode.getBrief());
                            getLogger().w(TAG, "compare node:" + compareNode.getBrief());

                            // A pair that cannot be derived from the previous matrix is given
                            // distance 0 after the warnings are logged.
                            editDistance = 0;
                        }
                    }

                    newDistMatrix[i][j] = editDistance;
                    newDistMatrix[j][i] = editDistance;
                }
            }
        } else {
            // Full Rebuild
            newDistMatrix = buildDistMatrix(taxonomicGroups);
        }

        return newDistMatrix;
    }

    /*
     * find the Array Index i.e. position
     * -1 : not found
     */
    private int findPositionByIndexNo(ArrayList<TaxonomicGroup> taxonomicGroupList, int indexNo) {
        // Linear scan that returns the first position whose index number matches, or -1 if none
        // does.
        int result = -1;

        int N = taxonomicGroupList.size();
        for (int i = 0; i < N; i++) {
            TaxonomicGroup node = taxonomicGroupList.get(i);

            if (node.getIndexNo() == indexNo) {
                result = i;
                break;
            }
        }

        return result;
    }

    /*
     * distance Matrix
     */
    private float[][] buildDistMatrix(ArrayList<TaxonomicGroup> taxonomicGroups) {
        getLogger().d(TAG, "buildDistMatrix()");
        DistanceComputation distComputer = getDistanceComputer();

        int N = taxonomicGroups.size();
        float[][] distMatrix = new float[N][N];

        for (int i = 0; i < N; i++) {
            // Symmetric Matrix
            String s1 = taxonomicGroups.get(i).getSequence();

            // Every ordered pair is aligned separately, so each unordered pair is computed twice;
            // the diagonal stays 0 without a call.
            for (int j = 0; j < N; j++) {

                int editDistance = 0;
                if (i != j) {

                    String s2 = taxonomicGroups.get(j).getSequence();

                    // The integer distance from the computer is stored as a float in the matrix.
                    editDistance = distComputer.computeDistance(s1, s2);

                    getLogger().v(TAG, "[" + i + "] s1:" + s1);
                    getLogger().v(TAG, "[" + j + "] s2:" + s2);
                    getLogger().v(TAG, "distance:" + editDistance);
                }

                distMatrix[i][j] = editDistance;
            }
        }

        return distMatrix;
    }

    /*
     * find the Minimum of the Clustering Matrix
     */
    private TaxonomicGroup findMergePair(ArrayList<TaxonomicGroup> taxonomicGroups, float[][] clusteringMatrix, float[][] distMatrix) {
        // A dimension mismatch is only logged; processing continues with the clustering matrix's
        // size.
        if (clusteringMatrix.length != distMatrix.length) {
            getLogger().w(TAG, "Dimension of clusteringMatrix and distMatrix are different");
            getLogger().w(TAG, " clusteringMatrix.length:" + clusteringMatrix.length);
            // print distMatrix.length
            getLogger().w(TAG, " distMatrix.length:" + distMatrix.length);
        }

        // The search starts at 0 with the default pair (0, 1), so only a strictly negative score
        // replaces it. If no score is below 0, positions 0 and 1 are merged.
        float smallest = 0.0f;
        int member1Pos = 0, member2Pos = member1Pos + 1;

        int N = clusteringMatrix.length;
        for (int i = 0; i < N; i++) {
            // Upper Triangle
            clusteringMatrix[i][i] = 0.0f;
            for (int j = i + 1; j < N; j++) {
                float factor = clusteringMatrix[i][j];

                // A strict comparison keeps the first minimum found in row-major upper-triangle
                // order when scores tie.
                if (smallest > factor) {
                    getLogger().d(TAG, "[" + i + "],[" + j + "] has smaller clustering factor:" + factor);

                    smallest = factor;
                    member1Pos = i;
                    member2Pos = j;
                }
            }
        }

        /*
         * Compute with the Distance Matrix (not the Clustering Matrix)
         */
        TaxonomicGroup mergeNode = createMergeNode(member1Pos, member2Pos, distMatrix, taxonomicGroups);

        // Branch lengths come from the distance matrix; the clustering scores only choose the
        // pair.
        return mergeNode;
    }

    /*
     * create new Node
     */
    private TaxonomicGroup createMergeNode(int member1Pos, int member2Pos, float[][] distMatrix, ArrayList<TaxonomicGroup> taxonomicGroups) {
        // Positions index both the matrix and the working list, so the two must have the same
        // order and size.
        getLogger().d(TAG, "createMergeNode() m1:" + member1Pos + " + m2:" + member2Pos);
        // Assumption: The Dimension in Matrix and the taxonomicGroups are equal
        int N = distMatrix.length;
        // m1 <-> m2 position m1 <-> m2
        float distBetween = distMatrix[member1Pos][member2Pos];
        // sum
        float distM1ToAll = 0;
        float distM2ToAll = 0;
        // Row sums include the zero diagonal, so they equal each member's total distance to all
        // other groups.
        for (int k = 0; k < N; k++) {
            distM1ToAll += distMatrix[member1Pos][k];
            distM2ToAll += distMatrix[member2Pos][k];
        }

        // For N = 4, d = 6 and row sums 20 and 14, m1Edge = 3 + 6 / 4 = 4.5. When N = 2, both row
        // sums equal d, the divisor falls back to 1, and the distance is split evenly.
        float m1Edge = distBetween / 2 + (distM1ToAll - distM2ToAll) / (2 < N ? (2 * (N - 2)) : 1);
        // The two edges always add up to the distance between the members.
        float m2Edge = distBetween - m1Edge;

        // get New Index Number Serial

        int indexNo = getNewTaxonomicGroupIndexNumber();

        String label;
        // Merged nodes are labelled from their index number, which continues after the leaf
        // numbers.
        label = createLabel(indexNo);

        TaxonomicUnit member1 = taxonomicGroups.get(member1Pos);
        TaxonomicUnit member2 = taxonomicGroups.get(member2Pos);

        // The members are cast back to TaxonomicGroup because they were read into TaxonomicUnit
        // variables.
        TaxonomicGroup mergeNode = new TaxonomicGroup(label, indexNo, (TaxonomicGroup) member1, (TaxonomicGroup) member2, m1Edge, m2Edge);


        return mergeNode;
    }

    /*
     * 1st Step of Composite Matrix
     */
    private float[][] buildClusteringMatrix(float[][] distMatrix) {
        // Scores are computed on the upper triangle and mirrored, so the matrix is symmetric with
        // a zero diagonal.
        int N = distMatrix.length;
        float[][] clusteringMatrix = new float[N][N];

        for (int i = 0; i < N; i++) {
            // Upper Triangle
            clusteringMatrix[i][i] = 0.0f;
            for (int j = i + 1; j < N; j++) {
                /*
                 * Compose the Matrix
                 */
                float factor = computeClusteringFactor(i, j, distMatrix);

                // Setup Bilateral fashion because of Symmetric Matrix
                clusteringMatrix[i][j] = factor;
                clusteringMatrix[j][i] = factor;

                // Debug Information Verbose
                getLogger().v(TAG, "[" + i + "],[" + j + "] clustering factor:" + factor);
                getLogger().v(TAG, "[" + j + "],[" + i + "] clustering factor:" + factor);
            }
        }

        return clusteringMatrix;
    }

    /*
     * computing the Clustering Factor
     */
    private float computeClusteringFactor(int i, int j, float[][] distMatrix) {
        /*
         * clustering factor = (n - 2) * d(i, j) - d(i, x) - d(j, x);
         */
        int N = distMatrix.length;

        // The lowest score marks the pair to merge. For N = 3, d(i, j) = 2 and row sums 5 and 6,
        // the score is 1 * 2 - 5 - 6 = -9.
        float dist = distMatrix[i][j];

        // Both row sums are recomputed for every pair, so building the whole matrix costs about
        // N^3 additions.
        float dist_I_all = 0;
        // Row i
        for (int k = 0; k < N; k++) {
            dist_I_all += distMatrix[i][k];
        }

        float dist_J_all = 0;
        // Row j
        for (int k = 0; k < N; k++) {
            dist_J_all += distMatrix[j][k];
        }

        // Composite
        return (N - 2) * dist - dist_I_all - dist_J_all;
    }

    /*
     * util:
     */
    private int getNewTaxonomicGroupIndexNumber() {
        // The read and the increment happen under the lock on TAG, and the value before the
        // increment is returned, so the first call gives 0.
        synchronized (TAG) {
            int number = mTaxonomicGroupIndexNumber;
            mTaxonomicGroupIndexNumber++;

            return number;
        }
    }

    /*
     * For Dev
     */
    private void dumpTaxonomicGroupHierarchy(TaxonomicGroup root) {
        getLogger().i(TAG, "dump Hierarchy Tree");
        // Produces the tree as one string starting from depth 0, then logs it in chunks.
        String hierarchyExpression = root.getHierarchicalExpression(0, "");

        dumpExpression(hierarchyExpression);
    }

    /**
     * Renders the tree with branch lengths scaled against maxEdge into at most maxRage columns,
     * then logs it in chunks.
     */
    private void dumpTaxonomicGroupTopology(TaxonomicGroup root, float maxEdge, int maxRage) {
        getLogger().i(TAG, "dump Topology Tree");
        String topologyExpression = root.getTopologyExpression(0, 0.0f, maxEdge, maxRage);

        dumpExpression(topologyExpression);
    }

    /*
     *  log for 3K characters
     */
    private void dumpExpression(String expression) {
        int exprLen = expression.length();
        // The number of chunks is the ceiling of length / 3000. A 7000-character string gives 2 +
        // 1 = 3 chunks, and the last covers characters 6000 to 7000.
        int iteration = (exprLen / 3000) + ((exprLen % 3000 > 0) ? 1 : 0);

        getLogger().d(TAG, " dump iteration:" + iteration);
        for (int n = 0; n < iteration; n++) {
            int start = n * 3000;
            int end = start + 3000;

            // The last chunk is clipped to the string's end so substring stays in range.
            if (exprLen < end) {
                end = exprLen;
            }
            getLogger().d(TAG, n + " -> dump");
            getLogger().i(TAG, expression.substring(start, end));
        }
    }

    /**
     * Default distance source: the edit distance of a distance alignment. As a side effect, each
     * alignment also stores the matching-residue string of the last pair aligned.
     */
    private class DefaultDistanceComputer implements DistanceComputation {
        private SequenceAlignment seqAlignment;
        /**
         * Overwritten by every computeDistance or getResidues(s1, s2) call, so during matrix
         * building it holds only the most recently aligned pair.
         */
        private String seqResidues;

        public DefaultDistanceComputer(ILog logger) {
            super();

            seqAlignment = new SequenceAlignment();
            // aware of the Logger
            seqAlignment.setLogger(logger);
        }

        @Override
        public int computeDistance(String s1, String s2) {
            // The alignment also yields the aligned sequences, from which the residue string is
            // rebuilt before the distance is returned.
            SequenceAlignmentResult result = seqAlignment.getDistanceAlignment(s1, s2);

            // Also Generate the Residues
            seqResidues = generateResidues(result.getAlignedSeq1(), result.getAlignedSeq2());

            return result.getEditDistance();
        }

        /*
         * additional:
         * 1. Similarity/Affinity Computing
         * 2. Residues
         */
        @Override
        public float computeSimilarity(String s1, String s2) {
            // Uses a separate similarity alignment and does not touch the stored residues.
            SequenceAlignmentResult result = seqAlignment.getSimilarityAlignment(s1, s2);

            return result.getSimilarity();
        }

        /*
         * Implement interface -> getter
         */
        @Override
        public String getResidues(){
            // Returns whatever the last distance alignment produced, or null before any alignment.
            return seqResidues;
        }

        @Override
        public String getResidues(String s1, String s2) {
            // Re-aligns the given pair so that the returned residues belong to it rather than to
            // an earlier call.
            SequenceAlignmentResult result = seqAlignment.getDistanceAlignment(s1, s2);

            // Also Generate the Residues
            seqResidues = generateResidues(result.getAlignedSeq1(), result.getAlignedSeq2());

            // wrap
            return getResidues();
        }

        /*
         * Generate the Alignment Residues
         */
        private String generateResidues(String alignedS1, String alignedS2) {
            // The length comes from the first aligned string, so the second must be at least as
            // long.
            int len = alignedS1.length();

            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < len; i++) {
                // Positions with equal characters keep the character and others become a space.
                // For example, "AC-T" against "AGCT" gives "A  T".
                boolean alignedChr = alignedS1.charAt(i) - alignedS2.charAt(i) == 0;

                Object o = alignedChr?alignedS1.charAt(i):" ";

                sb.append(o);
            }

            return sb.toString();
        }
    }


    /**
     * computeDistance is the only method the tree building calls; the other methods serve callers
     * that want similarity or residue strings.
     */
    public interface DistanceComputation {
        // Basic Contract
        int computeDistance(String s1, String s2);

        // Enhanced
        float computeSimilarity(String s1, String s2);
        String getResidues();
        String getResidues(String s1, String s2);
    }
}
