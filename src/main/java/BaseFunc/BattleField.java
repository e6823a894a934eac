package BaseFunc;

/**
 * Plain data holder with no parsing or behaviour of its own.
 */
public final class BattleField
{
    int posX;
    int hp;
    short posY;
    boolean visible;
    short speed;
    short width;
    short maxHp;
    String name;
    String owner;
    String label;
}
