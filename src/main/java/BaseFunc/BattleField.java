/*
 * Field-only holder with no methods; other code fills and reads it.
 */
package BaseFunc;

public final class BattleField
{
    int id;
    int reward;
    short minLevel;
    boolean open;
    short maxLevel;
    short currentCount;
    short maxCount;
    String name;
    String owner;
    String label;
}
