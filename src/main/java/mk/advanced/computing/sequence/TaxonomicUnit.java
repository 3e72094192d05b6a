/*
 * Holds a sequence with its label, index number and optional external identifier; the fields have
 * no setters, and the identifier stays null when the three-argument constructor is used.
 */
package mk.advanced.computing.sequence;

public class TaxonomicUnit {
	
	private String label;
	private String sequence;
	private int indexNo = 0;
	private String externalIdentity;

	public TaxonomicUnit(String label, String seq, int indexNo) {
		this.label = label;
		this.sequence = seq;
		this.indexNo = indexNo;
	}
	
	public TaxonomicUnit(String label, String seq, int indexNo, String externalId) {
		this(label, seq, indexNo);
		this.externalIdentity = externalId;
	}
	
	public String getLabel() { return this.label ; }
	public String getSequence() { return this.sequence ; }
	public int getIndexNo() { return this.indexNo ; }
	public String getExternalIdentity() { return this.externalIdentity; }
	
}
