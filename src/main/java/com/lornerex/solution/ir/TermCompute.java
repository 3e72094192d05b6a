/*
 * Scores terms for retrieval from raw counts kept in memory. Callers record how often a term
 * occurs in a document through setFrequency, and the weight methods read those counts back through
 * an inner store. Term weight is term frequency times log10 of inverse document frequency scaled
 * by term length. Co-occurrence weight uses the smaller of two terms' counts in place of term
 * frequency. Clustering weight is the share of one term's documents that also hold the other,
 * scaled by the other's rarity. Every weight depends on the document count N, so it shifts as
 * documents are added.
 */
package com.lornerex.solution.ir;

import com.lornerex.solution.util.ILog;

import java.util.HashMap;

public class TermCompute implements ITermComputation {
	
	private final String TAG = TermCompute.class.getSimpleName();
	
	/**
	 * Every count passes through this store; the outer class never touches the map directly.
	 */
	private IAccessDocumentTermFrequency mAccessFrequency;
	
	private ILog mLogger;
	
	/**
	 * Counts are held as document name to (term to count) maps; document frequency and
	 * co-occurrence figures are not stored but recomputed on each call by scanning every document.
	 */
	private class MemoryAccessFrequencies implements IAccessDocumentTermFrequency {

		private final String TAG = MemoryAccessFrequencies.class
				.getSimpleName();

		private HashMap<String, HashMap<String, Integer>> mTermFrequencyInDocument = new HashMap<String, HashMap<String, Integer>>();

		public MemoryAccessFrequencies() {

		}

		@Override
		public boolean createDocumentMap(String doc) {
			// All property varibale should and must lock by recording TAG
			synchronized (TAG) {
				boolean isNew = false;
				// Returns true only on the first call for a given document; later calls keep the
				// existing map and its counts.
				if (mTermFrequencyInDocument.get(doc) == null) {
					HashMap<String, Integer> termFrequencyMap = new HashMap<String, Integer>();

					mTermFrequencyInDocument.put(doc, termFrequencyMap);

					isNew = true;
				}
				return isNew;
			}
		}

		@Override
		public int getNumberOfDocument() {
			// All property varibale should and must lock by recording TAG
			synchronized (TAG) {
				return mTermFrequencyInDocument.size();
			}
		}

		@Override
		public void setFrequency(int freq, String term, String document) {

			// Ensures the inner map exists so the put below never dereferences null; setting the
			// same term again overwrites its count instead of adding to it.
			createDocumentMap(document);
			// All property varibale should and must lock by recording TAG
			synchronized (TAG) {
				mTermFrequencyInDocument.get(document).put(term, freq);
			}
		}

		@Override
		public int getFrequency(String term, String document) {

			// Reading a document never seen before registers it with an empty map, so it then
			// counts toward getNumberOfDocument; an absent term reads as 0.
			createDocumentMap(document);

			int frequency = 0;
			// All property varibale should and must lock by recording TAG
			synchronized (TAG) {
				if (mTermFrequencyInDocument.get(document).get(term) != null) {
					frequency = mTermFrequencyInDocument.get(document).get(term);
				}
			}
			return frequency;
		}

		@Override
		public int getDocumentFrequency(String term) {

			int documentFreq = 0;
			String[] docSet;
			// All property varibale should and must lock by recording TAG
			synchronized (TAG) {
				// The document names are copied under the lock and the copy is scanned, so the
				// per-document getFrequency calls take the lock one at a time rather than
				// iterating the live key set.
				docSet = mTermFrequencyInDocument.keySet()
						.toArray(new String[0]);
			}
			for (int d = 0; d < docSet.length; d++) {
				String docName = docSet[d];
				int tf = getFrequency(term, docName);

				// Counts documents, not occurrences: a term seen 5 times in one document adds 1.
				if (tf > 0) {
					documentFreq++;
				}
			}
			return documentFreq;
		}

		@Override
		public int getCoOccurrenceFrequency(String term1, String term2,
				String document) {
			createDocumentMap(document);

			int tf1 = getFrequency(term1, document);
			int tf2 = getFrequency(term2, document);
			// Positive only when both terms occur: counts 3 and 5 give 3, while 3 and 0 give 0.
			int mock = Math.min(tf1, tf2);
			return mock;
		}

		@Override
		public int getCoOccurrenceDocumentFrequency(String term1, String term2) {
			int dfc = 0;
			String[] docSet;
			// All property varibale should and must lock by recording TAG
			synchronized (TAG) {
				docSet = mTermFrequencyInDocument.keySet()
						.toArray(new String[0]);
			}
			for (int d = 0; d < docSet.length; d++) {
				String docName = docSet[d];
				int tfc = getCoOccurrenceFrequency(term1, term2, docName);

				if (tfc > 0) {
					dfc++;
				}
			}
			return dfc;
		}

		@Override
		public void clean() {
			// All property variable should and must lock by recording TAG

			synchronized (TAG) {
				// Drops every document, so getNumberOfDocument returns 0 until frequencies are set
				// again.
				mTermFrequencyInDocument.clear();
			}

		}
	}

	public TermCompute() {
		mAccessFrequency = new MemoryAccessFrequencies();
	}

	public void setLogger(ILog logger) {
		mLogger = logger;
	}

	/**
	 * setLogger must run before getTermWeight, because computeTermWeight logs through this value
	 * on every call.
	 */
	protected ILog getLogger() {
		return mLogger;
	}

	@Override
	public float getTermWeight(String term, String document) {
		float wt = computeTermWeight(term, document);
		return wt;
	}

	@Override
	public float getTermsCoOccurrenceWeight(String term1, String term2,
			String document) {
		float wts = computeTermsCoOccurrenceWeight(term1, term2, document);
		return wts;
	}

	@Override
	public float getTermsClusteringWeight(String term1, String term2) {
		float wtc = computeClusterWeight(term1, term2);
		return wtc;
	}

	@Override
	public void setFrequency(int freq, String term, String document) {
		mAccessFrequency.setFrequency(freq, term, document);
	}

	@Override
	public int getNumberOfDocument() {
		return mAccessFrequency.getNumberOfDocument();
	}

	private int getFrequency(String term, String document) {
		return mAccessFrequency.getFrequency(term, document);
	}

	private int getCoOccurrenceFrequency(String term1, String term2,
			String document) {
		return mAccessFrequency.getCoOccurrenceFrequency(term1, term2, document);
	}

	private int getDocumentFrequency(String term) {
		return mAccessFrequency.getDocumentFrequency(term);
	}

	private int getCoOccurrenceDocumentFrequency(String term1, String term2) {
		return mAccessFrequency.getCoOccurrenceDocumentFrequency(term1, term2);
	}

	/**
	 * Length in characters multiplies the ratio inside the logarithm in both term and
	 * co-occurrence weights, so longer terms score higher.
	 */
	private int computeCharacterLength(String term) {
		return term.length();
	}

	private float computeTermWeight(String term, String document) {

		int tl = computeCharacterLength(term);
		int tf = getFrequency(term, document);
		int df = getDocumentFrequency(term);
		int N = getNumberOfDocument();

		// For example, N 10, df 2 and a term of length 4 give log10(20) about 1.30, times tf. With
		// df 0 the term occurs in no document, and the weight is 0.
		float wt = df == 0 ? 0f : tf * (float) Math.log10(N / (double) df * tl);
		getLogger()
				.v(TAG,
						String.format(
								"  computeTermWeight() tl:%d, tf:%d, df:%d, N:%d, wt:%f",
								tl, tf, df, N, wt));
		return wt;
	}

	private float computeTermsCoOccurrenceWeight(String term1, String term2,
			String document) {

		int tl = computeCharacterLength(term1);
		int tfc = getCoOccurrenceFrequency(term1, term2, document);
		int dfc = getCoOccurrenceDocumentFrequency(term1, term2);
		int N = getNumberOfDocument();

		// Same form as the term weight, using co-occurrence counts and only term1's length: N 8,
		// dfc 4 and a term1 of length 5 give log10(10) = 1, so the weight equals tfc.
		float wt = tfc * (float) Math.log10(N / (double) dfc * tl);
		return wt;
	}

	private float computeWeightingFactor(String term) {

		int df = getDocumentFrequency(term);
		int N = getNumberOfDocument();

		// Rarity in [0, 1] when 1 <= df <= N and N > 1: df 1 gives 1, df N gives 0, and N 100 with
		// df 10 gives log10(10) / log10(100) = 0.5.
		float wf = (float) (Math.log10(N / (double) df) / Math.log10(N));
		return wf;
	}

	private float computeClusterWeight(String term1, String term2) {

		// dfc never exceeds df, because a document adds to dfc only when term1's count there is
		// positive, so df is not 0 on the dfc > 0 branch. For example df 4, dfc 2 and wf 0.5 give
		// 0.25. Swapping the two terms generally changes the result.
		int dfc = getCoOccurrenceDocumentFrequency(term1, term2);
		int df = getDocumentFrequency(term1);
		float wf = computeWeightingFactor(term2);

		// Share of term1's documents that also hold term2, scaled by term2's rarity; with no
		// shared document the weight is 0.
		return dfc == 0 ? 0f : ((float) dfc / df) * wf;
	}

}
