/*
 * Holds one storage or memory entry: its type, title, icon, root path and byte counts. It formats
 * those byte counts in MB or GB. The setters return this so the values can be chained after the
 * constructor. Every value/unit pair uses the same 1 GiB threshold.
 */
package mk.app.service.system;

public class SystemStorageInfo {

    public static final String UNIT_MB = "MB";
    public static final String UNIT_GB = "GB";
    public static final int KBytes = 1024;
    /**
     * The long type here makes the GBytes product long arithmetic.
     */
    public static final long MBytes = 1024 * KBytes;
    public static final long GBytes = 1024 * MBytes;

    public enum Type {
        InnerStorage, ExtStorage, Memory
    }

    public Type type;
    public String title;
    public int icon;
    public long capacityBytes;
    public long freeSpaceBytes;
    public String root;
    /**
     * Stays false until setAccessPermission is called.
     */
    public boolean isAccessPermission = false;

    public SystemStorageInfo(Type type, String title, int icon, String root) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.root = root;
    }

    public SystemStorageInfo setCapacityBytes(long Bytes) {
        this.capacityBytes = Bytes;
        return this;
    }

    public SystemStorageInfo setFreeSpaceBytes(long Bytes) {
        this.freeSpaceBytes = Bytes;
        return this;
    }

    public SystemStorageInfo setAccessPermission(boolean isPermission) {
        this.isAccessPermission = isPermission;
        return this;
    }

    public float getCapacityInUnit() {
        return getVolumeValue(capacityBytes);
    }

    public float getFreeSpaceInUnit() {
        return getVolumeValue(freeSpaceBytes);
    }

    public String getCapacityUnit() {
        return getUnitExpression(capacityBytes);
    }

    public String getFreeSpaceUnit() {
        return getUnitExpression(freeSpaceBytes);
    }

    /**
     * Produces three lines: the title, the capacity and the free space, each number followed
     * directly by its unit. For example: "2.0GB" and "512.0MB".
     */
    public String getExpression() {
        StringBuilder sb = new StringBuilder();
        sb.append(title).append("\n");
        sb.append(String.valueOf(getCapacityInUnit())).append(getCapacityUnit()).append("\n");
        sb.append(String.valueOf(getFreeSpaceInUnit())).append(getFreeSpaceUnit()).append("\n");
        return sb.toString();
    }

    /**
     * Sizes below 1 GiB are given in MB, and larger ones in GB. For example, 536870912 bytes
     * becomes 512.0, and 2147483648 bytes becomes 2.0.
     */
    private float getVolumeValue(long Bytes) {
        if (GBytes > Bytes) {
            return Bytes / (float) MBytes;
        } else {
            return Bytes / ((float) GBytes);
        }
    }

    /**
     * Uses the same threshold as getVolumeValue so each number is paired with the unit it was
     * divided by.
     */
    private String getUnitExpression(long Bytes) {
        return GBytes > Bytes ? UNIT_MB : UNIT_GB;
    }
}
