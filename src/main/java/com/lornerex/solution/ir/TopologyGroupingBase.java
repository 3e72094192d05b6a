/*
 * Groups sequences into a tree and classifies new ones by delegating to the tree-based multiple
 * sequence alignment object in TBMSA. A caller builds a TaxonomicGroup root from a sequence set,
 * then can generate residues for it, classify a new sequence against it, or pull nodes out by
 * weight band: 30 to 90 for interpretable nodes and 0 to 29 for join nodes. The chosen
 * ComputeMethod decides which distance function TBMSA uses, and the logger is forwarded to TBMSA
 * too.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.SolutionBasic;
import com.lornerex.solution.util.ILog;

import java.util.ArrayList;

import mk.advanced.computing.sequence.FuzzyMatchComputation;
import mk.advanced.computing.sequence.HybridMatchComputation;
import mk.advanced.computing.sequence.NeighborJoiningMethod;
import mk.advanced.computing.sequence.TaxonomicGroup;
import mk.advanced.computing.sequence.TreeBaseMultiSequenceAlignment;

public abstract class TopologyGroupingBase extends SolutionBasic {

	private final String TAG = TopologyGroupingBase.class.getSimpleName();

	private TreeBaseMultiSequenceAlignment TBMSA;

	public final int MIN_WEAK_INTERPRETABLE_WEIGHT = 0;

	public static final int MAX_WEAK_INTERPRETABLE_WEIGHT = 29;

	public final int MIN_STRONG_INTERPRETABLE_WEIGHT = 30;

	public final int MAX_STRONG_INTERPRETABLE_WEIGHT = 90;

	private ComputeMethod computeMethod;

	public TopologyGroupingBase() {
		// Must exist before setComputeMethod runs, since that call installs the distance function
		// into TBMSA; HybridMatch is the default.
		TBMSA = new TreeBaseMultiSequenceAlignment();
		setComputeMethod(ComputeMethod.HybridMatch);
	}

	@Override
	public String getVersion() {
		// Returns this base class's simple name, so subclasses report the same string unless they
		// override it.
		return TAG;
	}

	@Override
	public void setLogger(ILog logger) {
		super.setLogger(logger);
		// Does not rebuild the distance function, which was built with whatever getLogger returned
		// when setComputeMethod last ran.
		TBMSA.setLogger(logger);
	}

	public TaxonomicGroup createTopologyGrouping(String[] sequenceSet) {

		// Every identity is null, one per sequence, so both arrays have the same length.
		String[] dummyIdentitySet = new String[sequenceSet.length];
		return createTopologyGrouping(sequenceSet, dummyIdentitySet);
	}

	public TaxonomicGroup createTopologyGrouping(String[] sequenceSet,
			String[] identitySet) {
		return TBMSA.createTopologyGroup(sequenceSet, identitySet);
	}

	public void generateTopologyResidues(TaxonomicGroup node) {
		TBMSA.generateTopologyResidues(node);
	}

	public ArrayList<TaxonomicGroup> collectInterpretableNodes(
			TaxonomicGroup node) {

		return TBMSA.retrieveInterpretableGroup(node,
				(float) MIN_STRONG_INTERPRETABLE_WEIGHT,
				(float) MAX_STRONG_INTERPRETABLE_WEIGHT);
	}
	public ArrayList<TaxonomicGroup> collectJoinNodes(
			TaxonomicGroup node) {

		return TBMSA.retrieveInterpretableGroup(node,
				(float) MIN_WEAK_INTERPRETABLE_WEIGHT,
				(float) MAX_WEAK_INTERPRETABLE_WEIGHT);
	}

	public TaxonomicGroup classifyGroupInTopology(TaxonomicGroup rootNode,
			String sequence) {

		return TBMSA.classifyGroupInTopology(rootNode, sequence);
	}

	public void saveTopology(TaxonomicGroup rootNode, String accessId) {

	}

	public TaxonomicGroup loadTopology(String accessId) {
		return null;
	}

	public void setComputeMethod(ComputeMethod cm) {
		this.computeMethod = cm;
		// The method is recorded and its distance function installed in one step, so
		// getComputeMethod matches what this class last handed to TBMSA.
		NeighborJoiningMethod.DistanceComputation df = getDistanceComputation(cm);
		TBMSA.setDistanceFunction(df);
	}

	public ComputeMethod getComputeMethod() {
		return computeMethod;
	}

	public float getMaxEdge() {
		return TBMSA.getMaxEdge();
	}

	public int getDepth() {
		return TBMSA.getDepth();
	}

	public int getBalance() {
		return TBMSA.getBalance();
	}

	public static enum ComputeMethod {
		SequenceAlignment, 
		HybridMatch, 
		FastFuzzyMatch
	};

	// Every method other than FastFuzzyMatch uses the hybrid match
	private NeighborJoiningMethod.DistanceComputation getDistanceComputation(ComputeMethod computeMethod) {
		NeighborJoiningMethod.DistanceComputation distFunction;

		switch (computeMethod) {
		
		case FastFuzzyMatch: {
			distFunction = new FuzzyMatchComputation(getLogger());
		}
			break;
		default:
			distFunction = new HybridMatchComputation(getLogger());
			break;
		}

		return distFunction;
	}
}
