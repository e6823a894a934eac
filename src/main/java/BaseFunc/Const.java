/*
 * Holds the game's fixed interface text, plus a few byte, int and color tables, as fields that
 * screens read by position rather than by name. Most entries are plain label lists, and several
 * come in pairs whose meaning depends on index alignment, such as names with descriptions or
 * amounts with their texts, so inserting or reordering an entry shifts every later position. A
 * final modifier fixes only the array reference; elements stay writable, and non-final fields can
 * be replaced outright. The class is abstract, so the static members are read directly, and the
 * instance fields at the end exist only once a subclass object is constructed.
 */
package BaseFunc;

/**
 * 游戏中用到的文本和常量定义
 * Const 类定义了游戏用到的文本，包括各个模块的菜单项、提示语、标题和描述等，方便统一管理和修改。
 * 代码结构：
 * - 定义了多个静态字符串数组，用于不同的游戏功能场景，如主菜单、职业描述、属性名称、商城界面、战斗界面等。
 */

public abstract class Const {

    /**
     * Non-final static, so there is one shared copy and any write is seen by every reader; the
     * cast keeps the literal in byte range, -128 to 127.
     */
    public static byte startLevelByte = (byte) 20;
    /**
     * Also a single shared, writable byte; a later assignment of a wider value would need its own
     * cast and would wrap.
     */
    public static byte effectId = (byte) 24;
    /**
     * Two-entry table whose reference and elements may both be changed at runtime, so valid
     * indices are 0 and 1 only.
     */
    public static byte[] byteTable = new byte[]{
            11,
            98
    };
    /**
     * Six entries, so valid indices run 0 to 5; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] screenKeys = new String[]{
            "",
            "stips",
            "mainmenu",
            "err",
            "set",
            "qgdb_164"
    };
    /**
     * Six int values indexed 0 to 5, each fitting in 24 bits; entries 0 and 1 are equal, so either
     * index yields the same value.
     */
    public static final int[] colorPalette = new int[]{
            0xffffff,
            0xffffff,
            0x2cdc09,
            0xce0ef6,
            0xe8cf00,
            0xff1a03
    };


    /**
     * Both literals have the top bit set, so as Java ints they are negative; shifting them with >>
     * sign-extends, while >>> or masking keeps the high byte as an unsigned value.
     */
    public static final int[] defaultColors = new int[]{
            0xafcfbd60,
            0xafddb7a0};
    // 性别，职业等的选择
    public static final String[][] genderClassOptions = new String[][]{
            new String[]{"侠士", "术士"},
            new String[]{"男", "女"},
            new String[]{"发型"},
            new String[]{"发色"}};
    //属性标签页
    public static final String[] attributeTabs = new String[]{"特性", "发展", "背景"};
    //确认取消的选项
    public static String[] confirmCancelButtons = new String[]{"确定", "取消"};
    /**
     * Same two labels as confirmCancelButtons in reverse order, so index 0 means cancel here but
     * confirm there; code must test the index against the array it actually displayed.
     */
    public static String[] cancelConfirmButtons = new String[]{"取消", "确定"};
    //所有职业的描述
    public static final String[] classDescriptions = new String[]{
            "重视物理攻击的近战肉搏职业。防御和生存能力强，但是爆发力较弱。",
            "重视术法攻击的远程职业。术法伤害高，爆发力强，但是防御力较低。"};

    // 主菜单
    public static String[] mainMenuItems = new String[]{
            "新手注册", "继续游戏", "登录注册", "登陆游戏", "游戏帮助", "修复游戏", "账号服务", "关于我们", "退出游戏"
    };

    // 聊天频道的字符
    public static String[] channelPrefixes = new String[]{
            "综",
            "世",
            "阵",
            "帮",
            "队",
            "区",
            "私",
            "系"};

    // 聊天频道前缀
    public static String[] guildTags = new String[]{
            "[宗]",
            "[世]",
            "[友]",
            "[区]",
            "[队]",
            "[私]",
            "[阵]",
            "[帮]",
            "[区]",
            "[系]"};

    // 角色查看窗口的标签
    public static String[] infoTabs = new String[]{
            "概况",
            "货币",
            "属性",
            "战斗",
            "称号",
            "荣誉",
            "状态"};

    // 人物窗口的属性页标签
    public static String[] profileTabs = new String[]{
            "概况", "属性", "详情", "荣誉"};

    // 人物属性名称
    public static String[] statNames = new String[]{
            "生命",
            "内力",
            "力量",
            "体质",
            "术法",
            "感知",
            "命中",
            "回避",
            "运气",
            "最大精力",
            "最大生命",
            "最大魔法",
            "外功攻击力",
            "外功防御力",
            "内功攻击力",
            "内功防御力",
            "命中率",
            "回避率",
            "暴击率",
            "移动速度",
            "生命恢复速度",
            "魔法恢复速度"};

    // 基础属性栏
    public static String[] basicStatNames = new String[]{
            "生命",
            "内力",
            "力量",
            "体质",
            "术法",
            "感知",
            "命中",
            "回避",
            "运气"};

// 威力属性名称
public static String[] powerStatNames = new String[] {
        "外功攻击力",
        "外功防御力",
        "内功攻击力",
        "内功防御力"};

/**
 * Indices 0 to 4 are the damage kinds and 5 to 9 the resistances in the same order, so a
 * resistance sits five slots after its damage, for example fire damage at 1 and fire resistance at
 * 6.
 */
public static String[] elementNames = new String[] {
        "冰伤害",
        "火伤害",
        "雷伤害",
        "灵伤害",
        "影伤害",
        "冰抗性",
        "火抗性",
        "雷抗性",
        "灵抗性",
        "影抗性"};

// 人物潜能属性名称
public static String[] talentNames = new String[] {
        "武 术",
        "灵 力",
        "悟 性",
        "炼 术",
        "魅 力"};


// 护甲类型显示名称
public static String[] armorTypeNames = new String[] {
        "布甲",
        "轻甲",
        "重甲"};

// 包裹类型
public static String[] bagTypeNames = new String[] {"装", "药", "材", "杂", "灵"};

// 商城商品分类
public static String[] shopCategories = new String[] {
        "1 热卖商品",
        "2 促销商品",
        "3 日常用品",
        "4 天材地宝",
        "5 法宝骑宠",
        "6 婚庆结义",
        "7 限量商品"};

// 天空商城菜单
public static String[] skyShopMenus = new String[] {"1 天空商城", "2 工资商城", "3 充值"};

// 游戏基本设置的开关选项
public static String[] settingOptions = new String[] {
        "1 自动推荐配置",
        "2 屏蔽其他玩家",
        "3 关闭聊天滚动",
        "4 较高画面质量",
        "5 显示缩略地图",
        "6 加速文字显示",
        "7 其他玩家名字",
        "8 切换对话按钮"};

public static String[] marketTradeActions = new String[] {"我要买", "我要卖", "我已竞价", "我正在卖"};
public static String[] searchActions = new String[] {"搜索", "竞价", "出售"};
/**
 * Eleven currency names; currencyDescriptions below has ten entries in a different order, so an
 * index into one does not select the matching entry in the other.
 */
public static String[] currencyTypes = new String[] {
        "金", "侠义值", "荣誉值", "修仙值", "善恶值", "工资", "帮贡", "代币", "魔晶", "灵魄", "天空币"};
/**
 * Shares its last two labels with equipActions at indices 2 and 3, so those positions mean the
 * same operation in both lists.
 */
public static String[] storageActions = new String[] {"取出技能", "存入仓库", "查看详情", "保存更改"};
public static String[] equipActions = new String[] {"装配称号", "卸载称号", "查看详情", "保存更改"};
public static String[] viewReturnActions = new String[] {"查看详情", "返回"};
public static String[] savingActions = new String[] {"保存加点", "重置加点"};
public static String[] socialActions = new String[] {
        "查看", "悄悄话", "加好友", "邀请入帮", "交易", "进入商店",
        "组队", "切磋", "邮件", "举报"};

public static String[] exitActions = new String[] {"返回人物选择", "退出游戏"};
public static String[] feedActions = new String[] {"设置饲料", "停止自动喂食"};
/**
 * Twenty labels in one flat list, indices 0 to 19; opposites sit side by side, such as mounting at
 * 4 and dismounting at 5.
 */
public static String[] mountActions = new String[] {
        "复活坐骑", "坐骑属性", "坐骑技能", "坐骑灵穴",
        "上马", "下马", "培养", "变蛋", "放生", "坐骑进化", "进化说明",
        "扩展坐骑栏", "吸收宠物", "材料喂养", "饲料喂养", "自动喂食",
        "升级技能", "学习技能", "技能详情", "遗忘技能"};

public static String[] equipmentOperations = new String[] {
        "选择", "查看", "装配", "卸下", "属性升级", "丢弃", "等级还原", "法宝继承"};
public static String[] upgradeActions = new String[] {"升级", "升级说明"};
/**
 * The two literal halves join with no separator, so the note reads as one continuous sentence.
 */
public static String treasureUpgradeNote =
        "法宝属性等级越高属性越强，每次升级一定能提升法宝经验值，但只有一" +
                "定概率能够直接升级。";

public static String[] inheritOptions = new String[] {"选择法宝", "确定继承"};
public static String[] guildActions = new String[] {"查看详情", "申请加入", "发起城战"};

/**
 * Fifteen entries; disbanding sits at 12, cancelling a disband at 13 and return at 14, so a new
 * action added before the end moves both disband positions.
 */
public static String[] guildMenuActions = new String[] {
        "申请加入", "申请列表", "成员列表", "上周贡献", "本周贡献",
        "帮会决策", "退出帮会", "修改公告", "修改宣言", "审批帮战",
        "等级管理", "工资管理", "解散帮会", "取消解散", "返回"};

public static String[] onOffOptions = new String[] {"开启", "关闭"};
/**
 * Thirteen entries with return last at 12; accepting and rejecting an application are adjacent at
 * 1 and 2.
 */
public static String[] guildMemberActions = new String[] {
        "查看详情", "允许申请", "拒绝申请", "私聊", "加好友", "组队",
        "邮件", "提升职务", "降低职务", "移交帮主", "工资调控", "开除帮籍", "返回"};

public static String[] donationOptions = new String[] {"捐献物品", "捐献金钱", "查看详情"};
public static String[] shortcutOptions = new String[] {"查看详情", "设置快捷键", "遗忘技能"};
public static String[] settingsActions = new String[] {"设置", "保存快捷栏"};
public static String[] profileActions = new String[] {"设置", "查看详情", "删除", "保存设置"};
/**
 * acceptOptions is this list without its first entry, so index i there matches index i + 1 here;
 * for example, accept without pathfinding is 2 here and 1 there.
 */
public static String[] teleportOptions = new String[] {"接受并传送", "接受并寻路", "接受不寻路"};
public static String[] acceptOptions = new String[] {"接受并寻路", "接受不寻路"};
public static String[] taskActions = new String[] {"查看物品", "选择物品", "完成任务"};
public static String[] questActions = new String[] {"选择", "详情", "放弃"};
public static String[] pathTaskActions = new String[] {"传送", "寻路", "详情", "放弃任务"};
public static String[] findRouteOptions = new String[] {"寻路", "传送", "详情"};

/**
 * Fifteen bag actions, indices 0 to 14, with the stall option last.
 */
public static String[] bagActions = new String[] {
        "装备", "使用", "选择", "查看", "丢弃", "全部使用", "打包邮寄",
        "整理", "添至快捷栏", "添至聊天", "修复碎裂", "移动", "培养元魂", "背包扩容", "摆摊"};

public static String[] battleSignUpOptions = new String[] {
        "报名参战", "上场战报", "本场信息", "帮助"};

public static String[] repairActions = new String[] {"修理", "修理身上全部", "修理全部", "查看"};
/**
 * The last three entries sell everything of one quality tier, white at 6, green at 7 and purple at
 * 8.
 */
public static String[] marketActions = new String[] {
        "购买", "卖出", "淘宝", "查看", "移动", "整理", "卖出全部白装", "卖出全部绿装", "卖出全部紫装"};

/**
 * Shares the confirm label at index 1 with inheritWeaponOptions and inheritOptions; only index 0,
 * the item to choose, differs.
 */
public static String[] inheritEquipOptions = new String[] {"选择装备", "确定继承"};
public static String[] inheritWeaponOptions = new String[] {"选择神器", "确定继承"};
public static String[] luckyOptions = new String[] {
        "确定强化", "确定炼化", "确定开孔", "确定镶嵌", "设置幸运符", "取消幸运符"};

/**
 * Like forgeOptions, index 0 is the bound choice, index 1 the unbound one and index 2 details, so
 * both lists can be handled with the same index checks.
 */
public static String[] craftOptions = new String[] {
        "合成物品-绑定材料优先", "合成非绑定物品", "详细"};

public static String[] forgeOptions = new String[] {
        "打造绑定装备(不可交易)", "打造非绑定装备(可交易)", "详细"};


public static String[] synthesizeActions = new String[] {"开始合成", "详细"};
public static String[] forgeStartActions = new String[] {"开始打造", "详细"};

/**
 * Locking is 4, unlocking 5 and final confirm 6, so the confirm position depends on every entry
 * before it.
 */
public static String[] tradeActions = new String[] {
        "选至交易栏", "从交易栏撤销", "详情", "修改金钱", "锁定交易", "取消锁定", "确定交易"};

public static String[] shopActions = new String[] {
        "上架", "下架", "改价", "查看", "开业", "修改店名", "购买", "销售记录", "收摊"};
public static String[] viewTeleportOptions = new String[] {"查看", "传送"};

public static String[] warehouseActions = new String[] {
        "移出仓库", "移进仓库", "存入金钱", "取出金钱", "详情",
        "移动", "整理仓库", "整理背包", "丢弃", "仓库扩容"};

public static String[] viewEquipActions = new String[] {"查看", "卸下", "选择", "修复碎裂", "返回"};
public static String[] viewSkillOptions = new String[] {"查看装备", "查看坐骑", "查看法宝", "查看帮会技能"};
public static String[] putDownOptions = new String[] {"放下", "取消移动"};
public static String[] relationOptions = new String[] {"好友", "黑名单", "仇敌"};

public static String[] socialContactActions = new String[] {
        "私聊", "寄信", "组队", "邀请入帮", "删除好友", "新增好友",
        "加为好友", "查看详情", "拉黑名单", "删除仇人"};

public static String[] addDeleteOptions = new String[] {"添加", "删除"};
public static String[] addOption = new String[] {"添加"};
public static String[] teamActions = new String[] {"开除", "移交队长", "查看", "退出队伍", "解散队伍"};
/**
 * A single message string rather than an array, shown as-is with no index.
 */
public static String featureClosedMessage = "该功能暂时还没有开放！";
public static String channelClosedMessage = "此频道尚未开通！";
public static String[] channelActions = new String[] {
        "频道发言", "查看物品", "查看任务", "查看摊位", "私聊",
        "查看详情", "加好友", "组队", "邮件", "邀请入会", "黑名单", "举报", "聊天设置"};

public static String[] studyViewOptions = new String[] {"学习", "查看"};
public static String[] teleportReturnOptions = new String[] {"传送", "返回"};
/**
 * Eleven mail actions; favourite and unfavourite are the last pair at 9 and 10.
 */
public static String[] mailActions = new String[] {
        "更多", "回复", "添加好友", "写邮件", "收附件", "查看附件", "退回邮件",
        "删除", "删除已读", "收藏邮件", "取消收藏"};

public static String[] mailEditActions = new String[] {
        "发送邮件", "修改收信人", "修改标题", "修改内容",
        "修改附件", "修改金币", "修改金币价格", "修改天空币价格"};

public static String[] gameEntryOptions = new String[] {"进入游戏", "删除", "返回"};
/**
 * Same content as presenceLabels, but the two are separate arrays, so writing an element of one
 * leaves the other unchanged.
 */
public static String[] onlineOfflineLabels = new String[] {"在线", "离线"};
public static String[] findReturnOptions = new String[] {"寻路", "返回"};
public static String[] copyActions = new String[] {"创建副本", "进入副本", "查看详情"};

public static String[] auctionActions = new String[] {
        "一口买下", "竞价购买", "查看详情", "重新搜索", "出售物品", "撤销出售"};

public static String[] territoryOptions = new String[] {"购买领地", "更换风格"};
public static String[] buildUpgradeOptions = new String[] {"建造", "升级"};

public static String[] mapActions = new String[] {
        "子场景", "传送", "寻路", "查看详情", "搜索", "我的位置"};

public static String[] storageFolderActions = new String[] {"取出存档", "新建存档", "修改名字", "删除存档"};

/**
 * Shares the casting label at index 0 with perfectGemOptions, but its later positions mean
 * different actions.
 */
public static String[] soulActions = new String[] {
        "铸魂", "精炼", "进阶", "安装", "卸下", "查看", "继承"};

public static String[] perfectGemOptions = new String[] {"铸魂", "设置完美符", "取消完美符"};
public static String[] rewardActions = new String[] {
        "查看详情", "领取奖励", "查看奖励", "查看物品详情", "返回"};

public static String[] presenceLabels = new String[] {"在线", "离线"};
/**
 * Twelve slot names, and the ring label appears at both 8 and 11, so only the index, not the text,
 * identifies a slot; a lookup by text finds 8 first.
 */
public static String[] equipSlotNames = new String[] {
        "披肩", "头盔", "胸甲", "护身符", "武器", "护手",
        "腰带", "护腿", "戒指", "鞋子", "时装", "戒指"};

/**
 * Eleven entries; positions 0, 8 and 9 hold the digit string of their own index, and the catch-all
 * label sits at 10.
 */
public static String[] materialTypeNames = new String[] {
        "0", "裁缝", "皮革", "锻造", "食品加工", "制药", "宝石", "材料", "8", "9", "其他"};

/**
 * The first nine names equal basicStatNames; index 9 is energy, while statNames holds maximum
 * energy at that same index 9.
 */
public static final String[] attributeNames = new String[] {
        "生命", "内力", "力量", "体质", "术法", "感知",
        "命中", "回避", "运气", "精力"};

// 连接和加载进度的提示语
public static final String[] connectionStatusMessages = new String[] {
        "网络连接失败，正在自动重连...",
        "连接网络",
        "获取服务器列表",
        "加载必要资源",
        "获取角色信息",
        "登陆角色",
        "下载场景资源",
        "构建游戏世界",
        "下载NPC资源",
        "保存资源"};

/**
 * Five notices, indices 0 to 4.
 */
public static final String[] safetyNotices = new String[] {
        "在游戏中请妥善保管自己的游戏账号",
        "傲世奇侠OL向您保证永久免费，请放心游戏",
        "连接速度和网络环境有关，请耐心等候",
        "如果不能正常进入游戏，请拨打客服10000000000",
        "傲世客服不会以任何形式索取玩家的游戏账号！"};

/**
 * No access modifier, so only classes in package BaseFunc can read it; it runs parallel to
 * rechargeDescriptions, for example index 3 gives 50 and the 50-yuan card text.
 */
static final int[] rechargeAmounts = new int[] {
        10, 20, 30, 50, 100, 300, 500};

/**
 * In every row the wage bonus is 30% and the guild gain 20% of the currency granted, rounded down:
 * 206 gives 61 and 41, and 525 gives 157 and 105. The newline splits the title from the details.
 */
static final String[] rechargeDescriptions = new String[] {
        "10元充值卡：\n得到100天空币，获赠30工资，所属帮会增加20工资。",
        "20元充值卡：\n得到206天空币，获赠61工资，所属帮会增加41工资。",
        "30元充值卡：\n得到312天空币，获赠93工资，所属帮会增加62工资。",
        "50元充值卡：\n得到525天空币，获赠157工资，所属帮会增加105工资。",
        "100元充值卡：\n得到1100天空币，获赠330工资，所属帮会增加220工资。",
        "300元充值卡：\n得到3300天空币，获赠990工资，所属帮会增加660工资。",
        "500元充值卡：\n得到5500天空币，获赠1650工资，所属帮会增加1100工资。"};

/**
 * Ten hints in the order of the character overview fields, indices 0 to 9.
 */
static final String[] characterHints = new String[] {
        "您的姓名",
        "您现在的职业",
        "每次转生继承一定比例转生前属性,10次以内每次转生能得到自由属性点",
        "您的等级,等级越高,属性总值越多",
        "您的经验值百分比,当达到100%就会升级",
        "你所属阵营,敌对阵营的玩家可能会攻击你,新手会受到保护",
        "你所在帮会,帮会是你的归属,加入帮会参与建城能得到很多好处",
        "您在帮会内的职务,可以通过同帮会内职务更高的玩家提升,最高为帮主",
        "您的性别,只有男女之分",
        "和您有婚姻关系的另一个玩家的名字"};

static final String[] currencyDescriptions = new String[] {
        "通过充值获得的货币,可以用来购买天空商城的强大道具",
        "充值返还,参与活动和帮会等途径能得到工资,用来购买工资商城的道具",
        "通过做任务,打怪获得的游戏币,可以在游戏内流通",
        "金币若达到上限则超过的部分会消失.请注意您的金币上限",
        "在仙界农场劳动可以获得魔晶，魔晶用于购买法宝和坐骑相关的道具，用魔晶购买的物品都是不绑定的",
        "参加各种活动可以获得灵魄，灵魄用于购买法宝和坐骑相关的道具，用灵魄购买的物品都是绑定的",
        "参与战场,完成任务,打败敌人等方法能得到荣誉,用于兑换官职和经验",
        "强化装备时需要消耗的货币,可以通过购买商城的修仙符获得",
        "完成副本任务获得的道具,可以用来兑换一些道具",
        "做帮会任务和帮会副本等方式获得的货币,可以用来兑换帮会各种重要道具和技能"};

/**
 * Indices 0 to 8 follow basicStatNames, so 10 points in strength (index 2) add 50 outer attack at
 * 5 per point; index 9 explains the free points.
 */
static final String[] attributeDescriptions = new String[] {
        "每1点生命提升50点实际生命值上限,生命值越大越利于生存",
        "每1点内力提升50点实际内力值上限,内力值会在每次施放技能的时候消耗",
        "每1点力量提升5点外功攻击力,能增加外功对敌人的伤害,物理攻击职业主属性",
        "每1点体质提升3点外功防御力,能减少外功对自己的伤害",
        "每1点术法提升5点内功攻击力,能增加内功对敌人的伤害,术法攻击职业主属性",
        "每1点感知提升3点内功防御力,能减少内功对自己的伤害",
        "每1点命中提升命中率0.01%,能增加打中敌人的成功率",
        "每1点回避提升回避率0.01%，能减少敌人打中自己的概率",
        "每1点运气提升暴击率0.005%，能提高打出大伤害数字的几率",
        "您可以手动分配的可加点数,可以分配到任何属性上去。每次转生都能获得可加点数.转生次数越高,可加点数总量越多"};

/**
 * Thirty-one entries; the element rows run fire, ice, thunder, spirit, dark from index 21, which
 * is not the order of elementNames, so positions do not carry over between the two.
 */
static final String[] combatStatDescriptions = new String[] {
        "当前生命和最大生命,当前生命为0则会死亡",
        "当前内力和最大内力,内力太少会不能使用技能",
        "用外功攻击的伤害能力,即物理攻击力",
        "对外功攻击的抵抗能力,即物理防御力",
        "用内功攻击的伤害能力,即法术攻击力",
        "对内功攻击的抵抗能力,即法术防御力",
        "攻击打中敌人的概率,命中率越高则打中敌人的可能性越大",
        "闪避敌人攻击的概率,回避率越高则闪避攻击的可能性越高",
        "攻击时产生暴击的概率,暴击时所产生的伤害较大",
        "减少被暴击的概率,数值越大,被暴击概率 越低",
        "暴击时造成额外伤害的倍率,此项越高则暴击时产生的伤害越大",
        "减少被暴击时受到的伤害,数值越大,被暴击后受到的伤害越小",
        "在地图中行走的速度,受坐骑和技能等影响",
        "被攻击时可以将受到的伤害反弹给对方的概率",
        "反弹成功时将受到的伤害数值反弹给对方的百分比",
        "被攻击时产生减少自己受到伤害的概率",
        "拆招成功时将受到的伤害数值减少的百分比",
        "当被攻击时,能有多少概率强制减少对方的攻击伤害,只有当对应减伤比率属性大于0时有效",
        "当强制减伤判定成功,能强制减少的对方的伤害百分比",
        "攻击时忽视被攻击者外功防御的数值",
        "攻击时忽视被攻击者内功防御的数值",
        "每次攻击附加的火元素属性伤害",
        "每次攻击附加的冰元素属性伤害",
        "每次攻击附加的雷元素属性伤害",
        "每次攻击附加的灵元素属性伤害",
        "每次攻击附加的暗元素属性伤害",
        "对火元素属性伤害的抵抗能力",
        "对冰元素属性伤害的抵抗能力",
        "对雷元素属性伤害的抵抗能力",
        "对灵元素属性伤害的抵抗能力",
        "对暗元素属性伤害的抵抗能力"};

/**
 * Four entries: honor, rank, kills and deaths.
 */
static final String[] honorDescriptions = new String[] {
        "参与战场,完成特定任务,打败敌人等方法能得到荣誉,用于兑换官职和经验",
        "官职越高,使用等量荣誉兑换经验获得的经验值就越多",
        "杀死玩家的总数量,杀人多代表着你与人战斗经常处于上风",
        "被玩家杀死的次数,次数多说明被人欺负的很惨"};

/**
 * Six options aligned one to one with passwordHints, for example index 2, setting the advanced
 * password, pairs with the hint requiring 6 to 12 digits or letters.
 */
static final String[] passwordOptions = new String[] {
        "修改账号密码",
        "重置账号密码",
        "设定高级密码",
        "绑定有效证件",
        "冻结帐号",
        "解冻帐号"};

static final String[] passwordHints = new String[] {
        "修改游戏帐号密码需要游戏帐号，旧有密码。",
        "重置帐号密码需要游戏帐号、高级密码。帐号没有设定高级密码的情况下无法使用此功能。",
        "高级密码由6-12位数字或字母组成。高级密码用于重置帐号密码、绑定身份证件、冻结帐号、解绑帐号。请谨慎设定高级密码并不要透露给其他人，若遗忘高级密码请联系客服人员。",
        "绑定有效证件需要填写有效的身份证、军官证、学生证的号码及高级密码。绑定有效证件可用于找回高级密码、帐号密码。请尽量不要填写无效证件号码，否则将无法实现找回密码及变更绑定证件等功能。若需变更，请联系客服人员。",
        "冻结帐号之后该帐号将不再可登陆游戏。冻结帐号需要提供绑定证件号码。",
        "若您的帐号处于冻结中，可以通过此功能解除冻结，解绑后帐号可正常登陆。解绑帐号需要绑定的证件号码。"};

/**
 * Five labels: guild contribution first, then the material point tiers green, purple, gold and
 * red.
 */
static final String[] materialPointLabels = new String[] {
        "帮贡", "绿材料点数", "紫材料点数", "金材料点数", "红材料点数"};

static final String[] supportInfoLines = new String[] {
        "客服信息:",
        "邮件:support@mail.example",
        "手机:10000000000",
        "",};

/**
 * Twenty-three emote names, indices 0 to 22; a picker indexing past 22 throws.
 */
static final  String[] emoteNames = new String[] {
        "泪奔", "好怕怕", "大爱", "馋", "暴怒", "委屈", "闭嘴", "囧",
        "拜拜", "不屑", "笑", "怒了", "无语", "困暴了", "花痴", "赞",
        "成交", "哦耶", "OK", "剁死你", "心碎", "亲亲", "求挂机"};

    /**
     * Instance fields, unlike every static above, so each subclass object gets its own copy.
     * aboutText is built when such an object is created: it reads Basic.getProperty and
     * GameSystem.buildNumber at that moment, so a version of 1.2 with build 5 yields V1.2.5
     * followed by the version-number note. If the property comes back null, StringBuffer appends
     * the text null.
     */
    public short classCode = 42;
    public short imageCode = 49;

    // 关于游戏的文本，包含游戏的版本信息和客服信息
    public final String aboutText = new StringBuffer("傲世奇侠Online\nV")
            .append(Basic.getProperty("MIDlet-Version")
            ).append(".").append(GameSystem.buildNumber)
            .append("（版本号）\n示例网络科技有限公司 ©版权所有\n\n客服信息：\n邮件：support@mail.example\n手机：10000000000\n\n官网：\nwap.game.example\nwww.game.example")
            .toString();

}
