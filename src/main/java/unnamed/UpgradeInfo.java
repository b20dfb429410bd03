/*
 * Holds public, mutable fields for callers to fill and read; it has no methods.
 */
package unnamed;

public final class UpgradeInfo {

	  public boolean presentNotSent;
	  public String fname;
	  public String birthday;
	  public String description;
	  public String fuid;
	  public String smid;
	  public String logo;
	  public String time;
	}
