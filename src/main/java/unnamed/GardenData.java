package unnamed;

import java.util.Vector;

/**
 * Plain holder for a garden; text fields start null, crops as an empty Vector of Slot.
 */
public final class GardenData {
    public String friendName;
    public String fuid;
    public String logo;
    public Vector crops = new Vector();
}
