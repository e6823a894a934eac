package BaseFunc;

/**
 * Quest givers on the current map. GameSystem.questData holds the list; each entry is a Gear
 * (the marker drawn over its NPC) with the NPC's name and position filled in as NPC updates come.
 */
public class QuestData {
    public String npcName;
    public int posX;
    public int posY;
    public int rewardId;
    private final SkyVector quests = new SkyVector();

    public final QuestData findQuest(int npcId) {
        for (int i = 0; i < this.quests.size; i++) {
            Gear gear = (Gear) this.quests.items[i];
            if (gear.npcId == npcId) {
                return gear;
            }
        }
        return null;
    }

    public final void remove(int npcId) {
        QuestData quest = findQuest(npcId);
        if (quest != null) {
            this.quests.remove(quest);
        }
    }

    /** Replaces the list: see readQuests for the layout. */
    public final void readQuestList(byte[] data, int offset) {
        this.quests.clear();
        readQuests(data, offset);
    }

    /**
     * Layout: u8 count, then count entries of u32 npc id, u32 reward id, u8 main type, u8 extra
     * kind. An entry for an NPC already listed replaces it.
     */
    public final void readQuests(byte[] data, int offset) {
        int count = data[offset++] & 0xff;
        for (int i = 0; i < count; i++) {
            Gear gear = new Gear();
            gear.npcId = Basic.readUnsignedInt(data, offset, 4);
            gear.rewardId = Basic.readUnsignedInt(data, offset + 4, 4);
            gear.mainType = data[offset + 8];
            gear.extraKind = data[offset + 9];
            offset += 10;
            remove(gear.npcId);
            this.quests.add(gear);
        }
    }
}
