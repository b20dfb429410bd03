package unnamed;

public final class UpgradeInfo {

	  public boolean mandatory;
	  public String url;
	  public String jarUrl;
	  public String jadUrl;
	  public String version;
	  public String vendor;
	  public String name;
	  public String description;
	}
