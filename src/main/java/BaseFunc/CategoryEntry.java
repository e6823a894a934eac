package BaseFunc;

/**
 * One entry of a server category table (packet 1973): name, id, type and an optional extra
 * counter with its limit.
 */
public class CategoryEntry {
    public byte category;
    public String name;
    public int id;
    public byte type;
    public boolean enabled;
    public byte extraCount;
    public int extraId;
    public int extraValue;
    public int extraLimit;
    public byte extraType;
    public byte extraState;
}
