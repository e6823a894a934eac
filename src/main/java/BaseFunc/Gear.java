package BaseFunc;

/**
 * A quest marker over an NPC: the task icon's main type and extra kind (see
 * GameSystem.drawTaskIcon).
 */
public class Gear extends QuestData {
    public int npcId;
    public byte mainType;
    public byte extraKind;
}
