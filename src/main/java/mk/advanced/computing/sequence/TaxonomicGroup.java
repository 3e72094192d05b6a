/*
 * Models a node of a binary grouping tree. A leaf wraps one sequence, and an inner node joins two
 * member nodes with an edge length to each. A node counts as a leaf only when both members are
 * null. Inner nodes can carry a residue string and weight as their profile, while a leaf's profile
 * is its own sequence. The expression methods recurse through the members and return text where
 * each node starts a new line: its own line first, then its members' lines, indented by depth.
 */
package mk.advanced.computing.sequence;

import mk.advanced.computing.util.TextHelper;

public class TaxonomicGroup extends TaxonomicUnit {
	
	// Configure
	private static final int SHORT_HEAD_LEN = 20;
	private static final int SHORT_DISPLAY_LEN = 50;
	private static final Character BELONG_UPPER = '_';
	private static final String EDGE_SPACE_TAB = "-";
	private static final String DEPTH_SPACE_TAB = ":     ";
	
	private TaxonomicGroup member1 = null;
	private TaxonomicGroup member2 = null;
	// Children edge path length
	private float edgeToMember1;
	private float edgeToMember2;
	private String residues;
	private float residuesWeight;

	public TaxonomicGroup(String label, int indexNo, TaxonomicGroup m1, TaxonomicGroup m2, float edge1, float edge2) {
		super(label, "", indexNo);
		member1 = m1;
		member2 = m2;
		this.edgeToMember1 = edge1;
		this.edgeToMember2 = edge2;
	}

	public TaxonomicGroup( String label, String seq, int indexNo ) {
		super(label, seq, indexNo);
	}
	
	public TaxonomicGroup( String label, String seq, int indexNo, String externalId ) {
		super(label, seq, indexNo, externalId);
	}
	
	/**
	 * Replaces any earlier residue and weight; these are read only by getProfile and
	 * getProfileWeight on inner nodes.
	 */
	public void addResidue(String residue, float weight) {
		this.residues = residue;
		this.residuesWeight = weight;		
	}

	public boolean isUnit() { return (member1 == null && member2 == null); }
 	
	public TaxonomicGroup getMember1() { return member1; }
	public TaxonomicGroup getMember2() { return member2; }
	public TaxonomicGroup[] getMembers() {
		TaxonomicGroup[] member = new TaxonomicGroup[] {this.getMember1(), this.getMember2()};
		return member;
	}
	public float getEdgeToMember1() { return this.edgeToMember1; }
	public float getEdgeToMember2() { return this.edgeToMember2; }	
	/**
	 * For an inner node this is null until addResidue is called.
	 */
	public String getProfile() { return isUnit() ?  getSequence() : residues; }
	public float getProfileWeight() { return isUnit() ?  0f : residuesWeight; }
	
	public String getShortExpression( ) { 
		return "(" + getIndexNo() + ") " + getSequence();
	}
	
	public String getBrief() {
		String brief = "(" + this.getIndexNo() + ") Label:[" + this.getLabel() + "]" ;
		if ( !isUnit() ) {
			brief += " m1:(" + getMember1().getIndexNo() + ")";
			brief += " m2:(" + getMember2().getIndexNo() + ")";
		} else 
			brief += " Seq:{" + this.getSequence() + "}";
		return brief;
	}
	
	/**
	 * Each node line shows its depth indent, then its edge length flanked by dashes scaled against
	 * maxEdge. Example: edge 2, maxEdge 8 and maxLen 40 give edgeLen (int)(0.25 * 40) = 10, so 5
	 * dashes on each side. Leaf sequences longer than SHORT_HEAD_LEN are cut to that many
	 * characters plus an ellipsis.
	 */
	public String getTopologyExpression( final int depth, final float edge, final float maxEdge, final int maxLen ) {
		
		String expression = "(" + getIndexNo() + ")  Label:[" + this.getLabel() + "]" ;
		if ( isUnit() )
			expression += " Seq:{" + (getSequence().length() <= SHORT_HEAD_LEN ? getSequence() : getSequence().substring(0, SHORT_HEAD_LEN) + "...") + "}";
		else {
			expression += getMember1().getTopologyExpression( depth + 1, getEdgeToMember1(), maxEdge, maxLen );
			expression += getMember2().getTopologyExpression( depth + 1, getEdgeToMember2(), maxEdge, maxLen );
		}

		// Float division: a maxEdge of 0 gives infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0.
		int edgeLen = (int)(edge/maxEdge * maxLen);
		String edgeLengthTab = TextHelper.makeRepeatedExpression(edgeLen/2,  EDGE_SPACE_TAB);
		String depthTab = TextHelper.makeRepeatedExpression(depth, DEPTH_SPACE_TAB);
		expression = depthTab + edgeLengthTab + String.valueOf(edge) + edgeLengthTab + expression;
		return "\n" + expression;
	}
		
	/**
	 * Uses the same recursion as getTopologyExpression but without edges. Each member line is
	 * tagged with headTag, which is BELONG_UPPER plus m1 or m2, and leaf sequences are cut at
	 * SHORT_DISPLAY_LEN.
	 */
	public String getHierarchicalExpression(final int depth, final String headTag ) {
		String expression = "No(" + getIndexNo() + ") Label:[" + this.getLabel() + "]" ;
		if ( isUnit() )
			expression += " Seq:{" + (getSequence().length() <= SHORT_DISPLAY_LEN ? getSequence() : getSequence().substring(0, SHORT_DISPLAY_LEN) + "...") + "}";
		else {
			expression += getMember1().getHierarchicalExpression(depth + 1, BELONG_UPPER + " m1:");
			expression += getMember2().getHierarchicalExpression(depth + 1, BELONG_UPPER + " m2:" );
		}

		String depthTab = TextHelper.makeRepeatedExpression(depth, DEPTH_SPACE_TAB);
		expression = depthTab + headTag + expression;
		return "\n" + expression;
	}
	
}
