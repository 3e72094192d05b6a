/*
 * Builds a guide tree over a set of sequences with the neighbour-joining method and fills each
 * internal node with a residue profile shared by its two children. Those profiles are then used
 * either to list nodes whose profile weight falls in a range or to place a new sequence into the
 * tree. createTopologyGroup must run first, and it also records node and edge counts, balance,
 * depth and the largest edge in the statistics fields. generateTopologyResidues must run before
 * the retrieval and classification calls, because both read profiles and profile weights. All
 * comparisons go through one DistanceComputation, which is a HybridMatchComputation unless another
 * is set.
 */
package mk.advanced.computing.sequence;

import java.util.ArrayList;

import mk.advanced.computing.ComputationBasic;
import mk.advanced.computing.util.TextHelper;

public class TreeBaseMultiSequenceAlignment extends ComputationBasic {

    /**
     * These statistics describe the last tree built by createTopologyGroup. They stay 0 until then
     * and are overwritten on each build.
     */
    protected int N;
    protected int nodes;
    protected int edges;
    protected int balance;
    protected int depth;
    protected int maxEdgeValue;
    private final String TAG = TreeBaseMultiSequenceAlignment.class.getSimpleName();
    /**
     * Shared by tree building, residue generation and classification. Replacing it between those
     * calls makes them use different measures.
     */
    private NeighborJoiningMethod.DistanceComputation mDistanceCompute;

    public TreeBaseMultiSequenceAlignment() {
        setDistanceFunction(new HybridMatchComputation(null));
    }

    @Override
    public String getVersion() {
        return TAG;
    }

    public TaxonomicGroup createTopologyGroup(String[] sequenceSet, String[] identitySet) {
        return createNeighborhoodJoining(sequenceSet, identitySet);
    }

    /**
     * Fills profiles bottom-up from the given node. Leaves are expected to carry their profile
     * already.
     */
    public void generateTopologyResidues(TaxonomicGroup node) {
        recursivelyGenerateResidues(node, getDistanceFunction());
    }

    /**
     * Returns, in pre-order, the internal nodes whose weight lies inside the inclusive range.
     * Leaves are never returned.
     */
    public ArrayList<TaxonomicGroup> retrieveInterpretableGroup(TaxonomicGroup root, float minProfileWeight, float maxProfileWeight) {
        ArrayList<TaxonomicGroup> groups = new ArrayList<TaxonomicGroup>();
        recursivelyRetrieveInterpretableNode(root, groups, minProfileWeight, maxProfileWeight);
        return groups;
    }

    /**
     * Returns the node the sequence fits best: either an internal group, or a leaf when descent or
     * comparison reaches one.
     */
    public TaxonomicGroup classifyGroupInTopology(TaxonomicGroup rootNode, String sequence) {
        return recursivelyBinaryFindBelongGroup(rootNode, sequence, null);
    }


    public void setDistanceFunction(NeighborJoiningMethod.DistanceComputation distCompute) {
        mDistanceCompute = distCompute;
    }

    /**
     * Lazily restores the default if setDistanceFunction was given null.
     */
    protected NeighborJoiningMethod.DistanceComputation getDistanceFunction() {
        if (mDistanceCompute == null) {
            mDistanceCompute = new HybridMatchComputation(null);
        }
        return mDistanceCompute;
    }

    /**
     * The value is stored as an int, so the fractional part of the largest edge is already lost.
     */
    public float getMaxEdge() {
        return maxEdgeValue;
    }

    public int getDepth() {
        return depth;
    }

    public int getBalance() {
        return balance;
    }

    private TaxonomicGroup createNeighborhoodJoining(String[] sequenceSet, String[] identitySet) {

        NeighborJoiningMethod.DistanceComputation df = getDistanceFunction();

        // N x N DistMatrix
        NeighborJoiningMethod njm = new NeighborJoiningMethod(this.getLogger(), getStorageAccess());
        njm.setDistanceComputer(df);
        // identitySet labels the sequences, so it is expected to line up with sequenceSet index by
        // index.
        TaxonomicGroup rootNode = njm.clusterSequenceSet(sequenceSet, identitySet);

        // NodeStructure Statistics
        N = sequenceSet.length;
        // total Node = n*2-1, total edge = (n-1)*2
        this.nodes = (N * 2 - 1);
        this.edges = ((N - 1) * 2);
        this.balance = getTreeBalance(rootNode);
        this.depth = getTreeDepth(rootNode);
        // The cast truncates; for example, an edge of 7.9 is recorded as 7.
        this.maxEdgeValue = (int) njm.findMaxEdge(rootNode);

        getLogger().d(TAG, N + " Seq -> Tree Nodes:" + nodes + ", Edges:" + edges + ", balance:" + balance
                + ", depth:" + depth + ", maxEdgeValue:" + this.maxEdgeValue);

        return rootNode;
    }

    /**
     * A child is recursed into only while its profile is empty, so profiles already present are
     * kept and not recomputed. A leaf is left untouched, so if a leaf has an empty profile, its
     * parent ends up with an empty profile and weight 0.
     */
    private void recursivelyGenerateResidues(TaxonomicGroup node, NeighborJoiningMethod.DistanceComputation distCompute) {
        getLogger().v(TAG, "recursivelyGenerateResidues() " + node.getIndexNo() + " " + node.getLabel());
        if (!node.isUnit()) {
            String profileM1 = node.getMember1().getProfile();
            if (TextHelper.isEmpty(profileM1)) {
                recursivelyGenerateResidues(node.getMember1(), distCompute);
                profileM1 = node.getMember1().getProfile();
            }

            String profileM2 = node.getMember2().getProfile();
            if (TextHelper.isEmpty(profileM2)) {
                recursivelyGenerateResidues(node.getMember2(), distCompute);
                profileM2 = node.getMember2().getProfile();
            }

            // A child with no residues leaves nothing in common, so this node gets none either.
            boolean isEmptyProfile = TextHelper.isEmpty(profileM1) || TextHelper.isEmpty(profileM2);
            String residues = isEmptyProfile ? "" : distCompute.getResidues(profileM1, profileM2);
            // Removes every space, not just those at the ends, so gaps from the residue
            // computation do not count towards the length used for the weight.
            residues = residues.trim().replace(" ", "");
            float weight = isEmptyProfile ? 0f : calculateResidueWeight(residues, profileM1, profileM2);
            node.addResidue(residues, weight);
            getLogger().v(TAG, node.getBrief() + ", -> Profile:[" + node.getProfile() + "], weight:" + node.getProfileWeight());
        }
    }

    /**
     * Gives the percentage of the longer profile that the residues cover. Example: 6 residues
     * against profiles of length 8 and 12 gives min(0.75, 0.5) * 100 = 50. It is only called with
     * both profiles non-empty, so it never divides by zero.
     */
    private float calculateResidueWeight(String residues, String profile1, String profile2) {
        float len = residues.length();
        float weight = (Math.min(len / profile1.length(), len / profile2.length())) * 100;
        return weight;
    }

    /**
     * Children are visited whether or not the parent matched, so nested groups can both be listed.
     */
    private void recursivelyRetrieveInterpretableNode(TaxonomicGroup node, ArrayList<TaxonomicGroup> collection, float minProfileWeight, float maxProfileWeight) {
        if (!node.isUnit()) {
            float weight = node.getProfileWeight();
            if (minProfileWeight <= weight && weight <= maxProfileWeight) {
                collection.add(node);
            }

            recursivelyRetrieveInterpretableNode(node.getMember1(), collection, minProfileWeight, maxProfileWeight);
            recursivelyRetrieveInterpretableNode(node.getMember2(), collection, minProfileWeight, maxProfileWeight);
        }
    }


    /**
     * Weight 0 means the children share no residues, so the node's profile cannot guide the
     * choice. In that case both subtrees are searched, with the M1 result passed as the incoming
     * best into the M2 search; the two results are then compared, and the better one competes with
     * the caller's winner. With a non-zero weight, the child closer to the sequence is picked. If
     * the node itself beats that child the search stops here; otherwise it descends into that
     * child only.
     */
    private TaxonomicGroup recursivelyBinaryFindBelongGroup(TaxonomicGroup node, String sequence, TaxonomicGroup winner) {
        getLogger().v(TAG, "recursivelyBinaryFindBelongGroup()");
        if (node.isUnit()) {
            getLogger().d(TAG, "This is not a group, together with node:" + node.getBrief());
        } else {
            if (0.0f == node.getProfileWeight()) {
                TaxonomicGroup belongToM1 = recursivelyBinaryFindBelongGroup(node.getMember1(), sequence, winner);
                TaxonomicGroup belongToM2 = recursivelyBinaryFindBelongGroup(node.getMember2(), sequence, belongToM1);

                getLogger().d(TAG, "belongToM1:" + belongToM1.getBrief());
                getLogger().d(TAG, "belongToM2:" + belongToM2.getBrief());

                // If not equal, sub-tree's winner must in these 2
                TaxonomicGroup competitor = belongToM1;
                if (!belongToM1.equals(belongToM2)) {
                    competitor = pickWinner(belongToM1, belongToM2, sequence);
                }
                getLogger().d(TAG, "picked competitor:" + competitor.getBrief());
                TaxonomicGroup survivor = competitor;
                if (winner != null) {
                    getLogger().d(TAG, "current winner:" + winner.getBrief());
                    survivor = pickWinner(competitor, winner, sequence);
                }
                getLogger().d(TAG, "select survivor:" + survivor.getBrief());
                node = survivor;
            } else {
                // M1
                TaxonomicGroup M1 = node.getMember1();
                // M2
                TaxonomicGroup M2 = node.getMember2();

                float[] profile = profileDistanceCompetition(M1, M2, sequence);
                boolean isM1Won = isFirstOneWin(profile);
                TaxonomicGroup cM = isM1Won ? M1 : M2;

                float[] profileNC = profileDistanceCompetition(node, cM, sequence);
                boolean isNodeWon = isFirstOneWin(profileNC);

                if (isNodeWon) {
                    getLogger().d(TAG, "Can Not go finer groups, winning node:" + node.getBrief());
                } else if (isM1Won) {
                    getLogger().d(TAG, "Try fit-in M1");
                    // Passing the child as the winner makes it the fallback if a zero-weight node
                    // below it yields nothing better.
                    node = recursivelyBinaryFindBelongGroup(M1, sequence, M1);
                } else {
                    getLogger().d(TAG, "Try fit-in M2");
                    node = recursivelyBinaryFindBelongGroup(M2, sequence, M2);
                }
            }
        }
        return node;
    }

    /**
     * Ties go to the defender, because isFirstOneWin returns true only on a strict win. A null
     * defender leaves the competitor as the result.
     */
    private TaxonomicGroup pickWinner(TaxonomicGroup competitor, TaxonomicGroup defender, String sequence) {
        if (defender != null) {
            float[] profile = profileDistanceCompetition(competitor, defender, sequence);
            boolean isCompetitorWon = isFirstOneWin(profile);
            if (!isCompetitorWon) {
                competitor = defender;
            }
        }
        return competitor;
    }

    /**
     * Decides by whichever measure separates the two groups more sharply, comparing the larger
     * normalized distance score against the larger normalized similarity score. Example: distances
     * 2 and 6 give scores 0.75 and 0.25, and similarities 0.4 and 0.6 give 0.4 and 0.6. Since 0.75
     * > 0.6, distance decides, and the first group wins because 2 < 6. Equal maxima fall to
     * similarity. If both distances are 0, the scores are NaN, the comparison is false, and
     * similarity decides.
     */
    private boolean isFirstOneWin(float[] profile) {
        boolean z;
        float distM1 = profile[0];
        float distM2 = profile[1];
        float similarityM1 = profile[2];
        float similarityM2 = profile[3];
        float distM1score = profile[4];
        float distM2score = profile[5];
        float simM1score = profile[6];
        float simM2score = profile[7];

        float distScoreMax = Math.max(distM1score, distM2score);
        float simScoreMax = Math.max(simM1score, simM2score);

        getLogger().v(TAG, "profile -> distM1:" + distM1 + ", distM2:" + distM2 + ", similarityM1:" + similarityM1 + ", similarityM2:" + similarityM2);
        getLogger().v(TAG, "profile => distM1score:" + distM1score + ", distM2score:" + distM2score + ", simM1score:" + simM1score + ", simM2score:" + simM2score);

        getLogger().v(TAG, "distScoreMax:" + String.valueOf(distScoreMax) + "  vs  simScoreMax:" + String.valueOf(simScoreMax));

        if (distScoreMax > simScoreMax) {
            getLogger().v(TAG, "use dist compare");
            z = distM1 < distM2;
        } else {
            getLogger().v(TAG, "use similarity compare");
            z = similarityM1 > similarityM2;
        }
        return z;
    }

    /**
     * Layout: raw distance and similarity for each group at indices 0-3, then their normalized
     * scores at 4-7, which is the order isFirstOneWin reads.
     */
    private float[] profileDistanceCompetition(TaxonomicGroup M1, TaxonomicGroup M2, String sequence) {
        float[] profileM1 = getCompareProfile(M1, sequence);
        float distM1 = profileM1[0];
        float similarityM1 = profileM1[1];
        float[] profileM2 = getCompareProfile(M2, sequence);
        float distM2 = profileM2[0];
        float similarityM2 = profileM2[1];

        float[] profileScore = getProfileScore(profileM1, profileM2);
        float distM1score = profileScore[0];
        float distM2score = profileScore[1];
        float simM1score = profileScore[2];
        float simM2score = profileScore[3];

        float profile[] = {distM1, distM2, similarityM1, similarityM2, distM1score, distM2score, simM1score, simM2score};
        return profile;
    }

    /**
     * Each pair sums to 1 when its total is non-zero. The distance pair is inverted so that the
     * closer group scores higher.
     */
    private float[] getProfileScore(float[] profileM1, float[] profileM2) {
        float distM1 = profileM1[0];
        float similarityM1 = profileM1[1];
        float distM2 = profileM2[0];
        float similarityM2 = profileM2[1];

        float distTotal = distM2 + distM1;
        float distM1score = 1 - distM1 / distTotal;
        float distM2score = 1 - distM2 / distTotal;

        float simTotal = similarityM1 + similarityM2;
        float simM1score = similarityM1 / simTotal;
        float simM2score = similarityM2 / simTotal;

        float profileScore[] = {distM1score, distM2score, simM1score, simM2score};
        return profileScore;
    }

    /**
     * Measures against the node's stored profile, so residues must already have been generated.
     * The int distance is widened to float.
     */
    private float[] getCompareProfile(TaxonomicGroup node, String sequence) {
        NeighborJoiningMethod.DistanceComputation df = getDistanceFunction();
        int dist = df.computeDistance(node.getProfile(), sequence);
        float similarity = df.computeSimilarity(node.getProfile(), sequence);
        float profile[] = {dist, similarity};
        return profile;
    }

    /**
     * Example: a similarity of 1000 gives log10 = 3 and a result of 100 / 3, about 33.3. A
     * similarity of 1 gives log10 = 0 and an infinite result.
     */
    private float convertSimilarityToDistance(float similarity) {
        int Base = 100;
        float dist = (float) (1.0 / Math.log10(similarity)) * Base;
        return dist;
    }


    /**
     * Each internal node adds -1 when only member2 is a leaf, +1 when only member1 is, and 0
     * otherwise. Example: ((a,b),c) gives -1 at the root and 0 below it, so -1 in total.
     */
    private int getTreeBalance(TaxonomicGroup node) {
        int balance = 0;
        if (!node.isUnit()) {
            if (!node.getMember1().isUnit() && node.getMember2().isUnit()) {
                balance = -1;
            } else if (node.getMember1().isUnit() && !node.getMember2().isUnit()) {
                balance = 1;
            }

            balance += getTreeBalance(node.getMember1());
            balance += getTreeBalance(node.getMember2());
        }
        return balance;
    }

    /**
     * Leaves count as 1, so ((a,b),c) has depth 3.
     */
    private int getTreeDepth(TaxonomicGroup node) {
        int depth = 1;
        if (!node.isUnit()) {
            int leftDepth = getTreeDepth(node.getMember1());
            int rightDepth = getTreeDepth(node.getMember2());
            depth += Math.max(leftDepth, rightDepth);
        }
        return depth;
    }
}
