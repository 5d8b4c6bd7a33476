package unnamed;

import java.io.IOException;

import module.GameControl;
import module.GameLoader;
import module.LoginModule;
import module.PlayingModule;

/**
 * The client's protocol: one number per message type, a builder per request (each returns a
 * Message holding the arguments in order) and dispatch, which reads a received message's fields in
 * the same order and calls the current screen's handler. Fields are big-endian through
 * DataOutputStream: strings writeUTF, booleans one byte, arrays an int count and the elements,
 * objects their plain fields in the order given on each reply constant.
 */
public final class Protocol {

	private Protocol() {
	}

	/** Error reply: int code. dispatch moves the code into Message.code and reports it as an error. */
	public static final int ERROR = 0xFFFF00;

	// ── request types (client to server) ──────────────────────────────

	/** Reports the downloaded white-list text. */
	public static final int REQ_ANNOUNCEMENT = 0x0100;
	/** Echoes a server (int,long) probe (gateway screen). */
	public static final int REQ_PROBE_TIMED_ECHO = 0x0101;
	/** Gateway hello and version check; answered by RES_VERSION_INFO. */
	public static final int REQ_GATEWAY = 0x0102;
	/** Account service (0 bind login to phone, 2 recover password); answered by RES_SMS_PROMPT. */
	public static final int REQ_ACCOUNT_SERVICE = 0x0103;
	/** Bye notice sent just before a link is closed. */
	public static final int REQ_LOGOUT = 0x0104;
	/** Changes the password; answered by RES_PASSWORD_CHANGED. */
	public static final int REQ_CHANGE_PASSWORD = 0x0105;
	/** Keep-alive every 5 s; answered by RES_TIME_SYNC. */
	public static final int REQ_HEARTBEAT = 0x0106;
	/** Login on the login server; answered by RES_LOGIN_RESULT. */
	public static final int REQ_LOGIN = 0x0107;
	/** Silent re-login on the game server after a dead link. */
	public static final int REQ_RELOGIN = 0x0108;
	/** Asks for the phone binding; answered by RES_BIND_RESULT. */
	public static final int REQ_QUERY_BINDING = 0x0109;
	/** Registers an account; answered by RES_REGISTER_RESULT. */
	public static final int REQ_REGISTER = 0x010A;
	/** Echoes a server (int) probe (login screen). */
	public static final int REQ_PROBE_ECHO = 0x010B;
	/** Asks for the server list; answered by RES_SERVER_LIST_RECEIVED. */
	public static final int REQ_SERVER_LIST = 0x010C;
	/** Speed and view size. */
	public static final int REQ_CLIENT_SETTINGS = 0x010D;
	/** Creates a character; answered by RES_CREATE_RESULT. */
	public static final int REQ_CREATE_CHARACTER = 0x010E;
	/** Deletes a character; answered by RES_CHARACTER_DELETED. */
	public static final int REQ_DELETE_CHARACTER = 0x010F;
	/** Enters the world with a character; answered by RES_ENTER_WORLD. */
	public static final int REQ_ENTER_WORLD = 0x0110;
	/** Authenticates on the chosen game server (no reply). */
	public static final int REQ_GAME_LOGIN = 0x0111;
	/** Character list; answered by RES_PLAYERS_RECEIVED. */
	public static final int REQ_QUERY_PLAYERS = 0x0112;
	/** Map ready, enter it; answered by RES_ENTER_GAME. */
	public static final int REQ_ENTER_MAP_REQ = 0x0113;
	/** Acknowledges a successful ENTER_GAME. */
	public static final int REQ_ENTER_MAP_DONE = 0x0114;
	/** Asks for missing map images; answered by RES_IMAGE_DATA once per id. */
	public static final int REQ_IMAGES = 0x0115;
	/** Leaves the world for the account screen. */
	public static final int REQ_LOGOUT_WORLD = 0x0116;
	/** First in-world request. */
	public static final int REQ_ENTER_MAP = 0x0117;
	/** Menu exit game. */
	public static final int REQ_LEAVE_GAME = 0x0118;
	/** Leaves a room (sent with -1). */
	public static final int REQ_LEAVE_ROOM = 0x0119;
	/** Movement check (unstuck). */
	public static final int REQ_MOVEMENT_CHECK = 0x011A;
	/** Friend list; answered by RES_UPDATE_FRIEND_LIST. */
	public static final int REQ_FRIENDS = 0x011B;
	/** Inventory; answered by RES_UPDATE_SLOTS. */
	public static final int REQ_ITEMS = 0x011C;
	/** Map info. */
	public static final int REQ_MAP = 0x011D;
	/** Player status. */
	public static final int REQ_STATUS = 0x011E;
	/** Task list; answered by RES_REPLACE_ENTRIES. */
	public static final int REQ_TASKS = 0x011F;
	/** Party; answered by RES_PARTY_MEMBERS. */
	public static final int REQ_TEAM = 0x0120;
	/** Sets the player state. */
	public static final int REQ_SET_STATE = 0x0121;
	/** Downloads a map; answered by RES_MAP_DATA, then RES_MAP_CHUNK_RECEIVED per chunk. */
	public static final int REQ_SHOW_MAP = 0x0122;
	/** Battlefield list; answered by RES_BATTLEFIELD_LIST. */
	public static final int REQ_BATTLE_APPS = 0x0123;
	/** Current battlefield; answered by RES_BATTLEFIELD_INFO. */
	public static final int REQ_BATTLE_INFO = 0x0124;
	/** Action/transfer by id. */
	public static final int REQ_ACTION = 0x0125;
	/** Hero skill/attack outcome with position. */
	public static final int REQ_BATTLE_RESULT = 0x0126;
	/** A code from the client. */
	public static final int REQ_CODE = 0x0127;
	/** Cast on a target. */
	public static final int REQ_COMBAT = 0x0128;
	/** Generic hero command. */
	public static final int REQ_COMMAND = 0x0129;
	/** Cast at a map point. */
	public static final int REQ_EFFECT = 0x012A;
	/** The hero selected a target (kind, id). */
	public static final int REQ_TARGET = 0x012B;
	/** Hero move/position. */
	public static final int REQ_HERO_ACTION = 0x012C;
	/** Opens a server-side feature or talks to an NPC. */
	public static final int REQ_STATUS_FEATURE = 0x012D;
	/** Talks to a trader NPC; answered by RES_OPEN_SHOP. */
	public static final int REQ_INTERACT = 0x012E;
	/** Equip (0) or unequip (1) from the player info window. */
	public static final int REQ_EQUIP = 0x012F;
	/** Item details; answered by RES_LOAD_OBJECTS. */
	public static final int REQ_ITEM_DETAIL = 0x0130;
	/** Backpack action on an item. */
	public static final int REQ_ITEM_ACTION = 0x0131;
	/** Backpack process/recycle. */
	public static final int REQ_PROCESS = 0x0132;
	/** Takes off the item in an equipment slot. */
	public static final int REQ_SLOT_CHANGE = 0x0133;
	/** Sorts the backpack. */
	public static final int REQ_SORT_BAG = 0x0134;
	/** Details for several ids; answered by RES_LOAD_OBJECTS. */
	public static final int REQ_ITEM_DETAILS = 0x0135;
	/** Quick pick-up; answered by RES_FLOP_AVAILABLE. */
	public static final int REQ_QUICK_PICKUP = 0x0136;
	/** Captain assigns loot to a member. */
	public static final int REQ_LOOT_ASSIGN = 0x0137;
	/** Takes the gold of a loot source. */
	public static final int REQ_LOOT_GOLD = 0x0138;
	/** Picks up several loot items. */
	public static final int REQ_LOOT_PICKUP_ALL = 0x0139;
	/** Picks up one loot item. */
	public static final int REQ_LOOT_PICKUP = 0x013A;
	/** Buys from a shop. */
	public static final int REQ_SHOP_BUY = 0x013B;
	/** Sells to a shop. */
	public static final int REQ_SHOP_SELL = 0x013C;
	/** Opens the clan warehouse; answered by RES_CLAN_WAREHOUSE. */
	public static final int REQ_CLAN_DEPOT = 0x013D;
	/** Donates money. */
	public static final int REQ_DONATE = 0x013E;
	/** Puts an item into clan storage. */
	public static final int REQ_CLAN_DEPOT_PUT = 0x013F;
	/** Puts an item into the warehouse. */
	public static final int REQ_DEPOT_PUT = 0x0140;
	/** Takes an item from clan storage. */
	public static final int REQ_CLAN_DEPOT_TAKE = 0x0141;
	/** Takes an item from the warehouse. */
	public static final int REQ_DEPOT_TAKE = 0x0142;
	/** Warehouse log records. */
	public static final int REQ_DEPOT_RECORDS = 0x0143;
	/** Sorts clan storage. */
	public static final int REQ_CLAN_DEPOT_SORT = 0x0144;
	/** Sorts the warehouse. */
	public static final int REQ_DEPOT_SORT = 0x0145;
	/** Cancels an own lot; answered by RES_AUCTION_HINT. */
	public static final int REQ_AUCTION_CANCEL = 0x0146;
	/** Puts an item up; answered by RES_AUCTION_HINT. */
	public static final int REQ_AUCTION_CREATE = 0x0147;
	/** Bids or buys now; answered by RES_AUCTION_HINT. */
	public static final int REQ_AUCTION_BID = 0x0148;
	/** A lot page; answered by RES_AUCTION_LIST. */
	public static final int REQ_AUCTION_LIST = 0x0149;
	/** Auction category tables; answered by RES_AUCTION_TYPES. */
	public static final int REQ_AUCTION_TYPES = 0x014A;
	/** Cancels an exchange order. */
	public static final int REQ_EXCHANGE_CANCEL = 0x014B;
	/** Places an exchange order. */
	public static final int REQ_EXCHANGE_ORDER = 0x014C;
	/** Market view; answered by RES_EXCHANGE_MARKET. */
	public static final int REQ_EXCHANGE_MARKET = 0x014D;
	/** Order page; answered by RES_EXCHANGE_ORDERS. */
	public static final int REQ_EXCHANGE_ORDERS = 0x014E;
	/** Moves balance out of the exchange account. */
	public static final int REQ_EXCHANGE_TRANSFER = 0x014F;
	/** Mail list page; answered by RES_MAIL_LIST. */
	public static final int REQ_MAIL_PAGE = 0x0150;
	/** Reads a mail; answered by RES_MAIL_CONTENT. */
	public static final int REQ_MAIL_READ = 0x0151;
	/** Bug report as a mail to the GM. */
	public static final int REQ_MAIL_SEND = 0x0152;
	/** Deletes a mail; answered by RES_MAIL_DELETED. */
	public static final int REQ_MAIL_DELETE = 0x0153;
	/** Mail to the service. */
	public static final int REQ_MAIL_SERVICE = 0x0154;
	/** Takes attachments; answered by RES_MAIL_TAKEN. */
	public static final int REQ_MAIL_TAKE = 0x0155;
	/** Quick speech line (same as chatMessage). */
	public static final int REQ_CHAT = 0x0156;
	/** Opens (1) or closes (0) a chat channel. */
	public static final int REQ_CHANNEL_STATE = 0x0157;
	/** Own character info. */
	public static final int REQ_CHARACTER_INFO = 0x0158;
	/** Own character status. */
	public static final int REQ_CHARACTER_STATUS = 0x0159;
	/** Mentor list; answered by RES_MASTERS_AND_PRENTICES. */
	public static final int REQ_MENTOR_INFO = 0x015A;
	/** Edits friend/black/enemy lists. */
	public static final int REQ_RELATION = 0x015B;
	/** Own info. */
	public static final int REQ_PLAYER_INFO = 0x015C;
	/** Player menu special action. */
	public static final int REQ_SPECIAL = 0x015D;
	/** Mentor relation operation. */
	public static final int REQ_TRAINING = 0x015E;
	/** Another player's info; answered by RES_SELECTED_UNIT. */
	public static final int REQ_VIEW_INFO = 0x015F;
	/** Mutes (true) or unmutes (false) a member in the clan's channel; answered by RES_CLAN_PLACEMENT_RESULT. */
	public static final int REQ_CLAN_MEMBER_STATUS = 0x0160;
	/** Creates a clan; answered by RES_CLAN_CREATED. */
	public static final int REQ_CLAN_CREATE = 0x0161;
	/** Clan details; answered by RES_UPDATE_CLAN_INFO. */
	public static final int REQ_CLAN_INFO = 0x0162;
	/** Party with a clan member. */
	public static final int REQ_CLAN_MEMBER_PARTY = 0x0163;
	/** Kicks a member; answered by RES_CLAN_KICK_RESULT. */
	public static final int REQ_CLAN_KICK = 0x0164;
	/** Leaves the clan; answered by RES_CLAN_LEAVE_RESULT. */
	public static final int REQ_CLAN_LEAVE = 0x0165;
	/** Member page; answered by RES_CLAN_MEMBERS. */
	public static final int REQ_CLAN_MEMBERS = 0x0166;
	/** Clan info for a name; answered by RES_UPDATE_CLAN_INFO. */
	public static final int REQ_CLAN_INFO_BY_NAME = 0x0167;
	/** Sets a clan title; answered by RES_CLAN_TITLE_RESULT. */
	public static final int REQ_CLAN_RANK = 0x0168;
	/** Invites a player to the party. */
	public static final int REQ_PARTY_INVITE = 0x0169;
	/** Asks to join the target's party. */
	public static final int REQ_PARTY_JOIN = 0x016A;
	/** Party members; answered by RES_PARTY_MEMBERS. */
	public static final int REQ_PARTY_QUERY = 0x016B;
	/** Answer to a spar invitation. */
	public static final int REQ_DUEL_ANSWER = 0x016C;
	/** Player menu choose-other. */
	public static final int REQ_CHOOSE_OTHER = 0x016D;
	/** Spar invitation. */
	public static final int REQ_DUEL_INVITE = 0x016E;
	/** Trade reply (empty = refuse). */
	public static final int REQ_TRADE_REPLY = 0x016F;
	/** Cancels the trade. */
	public static final int REQ_TRADE_CANCEL = 0x0170;
	/** Locks the own offer. */
	public static final int REQ_TRADE_LOCK = 0x0171;
	/** Trade list button. */
	public static final int REQ_TRADE_SLOT = 0x0172;
	/** Money offered. */
	public static final int REQ_TRADE_MONEY = 0x0173;
	/** Trade invitation. */
	public static final int REQ_TRADE_INVITE = 0x0174;
	/** Puts an item into the trade. */
	public static final int REQ_TRADE_ITEM = 0x0175;
	/** Unlocks the own offer. */
	public static final int REQ_TRADE_UNLOCK = 0x0176;
	/** Task operation (1 accept, 2 complete, 3 abandon, 4 share). */
	public static final int REQ_TASK_OP = 0x0177;
	/** Task definition; answered by RES_TASK_RESULT. */
	public static final int REQ_QUERY_TASK = 0x0178;
	/** Skill detail. */
	public static final int REQ_SKILL_DETAIL = 0x0179;
	/** Learns or raises a skill. */
	public static final int REQ_SKILL_LEARN = 0x017A;
	/** Opens gem inlay; answered by RES_GEM_INLAY. */
	public static final int REQ_GEM_INLAY = 0x017B;
	/** Strengthen: item chosen; answered by RES_EQUIPMENT_UPGRADE. */
	public static final int REQ_UPGRADE_SELECT = 0x017C;
	/** Strengthens; answered by RES_EQUIPMENT_UPGRADE_RESULT. */
	public static final int REQ_UPGRADE = 0x017D;
	/** Inserts a gem. */
	public static final int REQ_GEM_INSERT = 0x017E;
	/** Equipment restore; answered by RES_EQUIPMENT_RESTORE. */
	public static final int REQ_RESTORE = 0x017F;
	/** Orders a charge through a channel, a card or an SMS option; the answer is handlePurchaseResult. */
	public static Message recharge(byte kind, int optionId, int amount, String cardNumber, String cardPassword) {
		Message m = new Message(REQ_RECHARGE);
		m.writeByte(kind);
		m.writeInt(optionId);
		m.writeInt(amount);
		m.writeString(cardNumber);
		m.writeString(cardPassword);
		return m;
	}

	/** Puts a material into a craft slot. */
	public static final int REQ_CRAFT_MATERIAL = 0x0180;
	/** Crafts. */
	public static final int REQ_CRAFT = 0x0181;
	/** Removes a gem. */
	public static final int REQ_GEM_REMOVE = 0x0182;
	/** Synthesizes the equipment of the synthesis window; answered by RES_SYNTHESIS_RESULT. */
	public static final int REQ_SYNTHESIZE_EQUIPMENT = 0x0183;
	/** Drill window: equipment chosen; answered by RES_EQUIPMENT_DRILL. */
	public static final int REQ_DRILL_QUERY = 0x0184;
	/** Drills a socket (confirmed after the server asked); answered by RES_EQUIPMENT_DRILL. */
	public static final int REQ_DRILL = 0x0185;
	/** Enters an item into a ranking. */
	public static final int REQ_RATING_JOIN = 0x0186;
	/** Refresh (rankings; warehouse); answered by RES_SHOW_TOP_LIST. */
	public static final int REQ_REFRESH = 0x0187;
	/** Chooses a ranking; answered by RES_SHOW_RANK_LIST. */
	public static final int REQ_RANK_SELECT = 0x0188;
	/** Recommends a friend; answered by RES_RECOMMEND_RESULT. */
	public static final int REQ_RECOMMEND = 0x0189;
	/** Yes to a confirm prompt. */
	public static final int REQ_CONFIRM = 0x018A;
	/** Names a slot. */
	public static final int REQ_SLOT_NAME = 0x018B;
	/** Answer to a trade invitation (TradeResponseDialog). */
	public static final int REQ_TRADE_ANSWER = 0x018C;
	/** Answer to a party invitation (InviteHandler). */
	public static final int REQ_PARTY_INVITE_ANSWER = 0x018D;
	/** Answer to a request to join the own party (JoinRequestHandler). */
	public static final int REQ_PARTY_JOIN_ANSWER = 0x018E;
	/** Resurrection choice (Resurrection). */
	public static final int REQ_RESURRECT = 0x018F;
	/** Answer to a clan invitation (ClanInviteHandler). */
	public static final int REQ_CLAN_INVITE_ANSWER = 0x0190;
	/** Confirms a clan join (ClanJoinRequestHandler). */
	public static final int REQ_CLAN_JOIN_CONFIRM = 0x0191;
	/** Button chosen in a server choice dialog (ChoiceListener). */
	public static final int REQ_CHOICE_ANSWER = 0x0192;

	/** Charge order (ChargeWindow): byte kind (0 channel, 1 card, 2 SMS), int optionId, int amount, String cardNumber, String cardPassword. */
	public static final int REQ_RECHARGE = 0x0194;
	/** Repairs an item for gold (Repair, the backpack's mode 4); answered by RES_MESSAGE. */
	public static final int REQ_REPAIR = 0x0195;

	// ── reply types (server to client); the fields are the handler's parameters ──────────────────────────────
	/** BaseScreen.adjustTimers(long time, long latency). */
	public static final int RES_TIME_SYNC = 0x10;
	/** BaseScreen.sendCommand(int value). */
	public static final int RES_PROBE = 0xFFFF01;
	/** BaseScreen.sendTimedCommand(int id, long value). */
	public static final int RES_PROBE_TIMED = 0xFFFF02;
	/** BaseScreen.updatePlayerStatus(long playerId, short status). */
	public static final int RES_PLAYER_STATUS = 0x80000100;
	/** LoginModule.showMessage / PlayingModule.handleSmsBindResult(String message, byte mode). */
	public static final int RES_SMS_PROMPT = 0x80000101;
	/** PlayingModule.doNothing(). */
	public static final int RES_IDLE = 0x80000102;
	/** GameLoader.receivePatchChunk(int offset, int chunkIndex, byte[] data). */
	public static final int RES_RECEIVE_PATCH_CHUNK = 0xF24;
	/** GameLoader.handleVersionInfo(byte status, String host, String[] updateInfo, String extraInfo, String headerInfo, String channelId, String msg). */
	public static final int RES_VERSION_INFO = 0x80000103;
	/** GameLoader.handlePatchStart(byte status, int patchLength, int chunkCount, byte flags). */
	public static final int RES_PATCH_START = 0x80000F23;
	/** LoginModule.onServerListReceived(String[] names, int[] counts, byte[] statuses, String[] addresses, byte[] regions, byte[] types). */
	public static final int RES_SERVER_LIST_RECEIVED = 0x80000104;
	/** LoginModule.onLoginResult(byte result, String message, String ticket, String key). */
	public static final int RES_LOGIN_RESULT = 0x80000105;
	/** LoginModule.onPlayersReceived(Hero[] players). Objects from plain fields: Hero (see the read methods). */
	public static final int RES_PLAYERS_RECEIVED = 0x80000106;
	/** LoginModule.onCreateResult(byte result, String message). */
	public static final int RES_CREATE_RESULT = 0x80000107;
	/** LoginModule.onEnterWorld(byte result, String message, UnitInfo[] party, int worldMapVersion, int mapVersion, short[] tileFlags). Objects from plain fields: UnitInfo (see the read methods). */
	public static final int RES_ENTER_WORLD = 0x80000108;
	/** LoginModule.onRegisterResult(long result, String message, String friendServer, String friend, String friendCharacter, byte friendRace). */
	public static final int RES_REGISTER_RESULT = 0x80000109;
	/** LoginModule.onCharacterDeleted(byte result, String message). */
	public static final int RES_CHARACTER_DELETED = 0x8000010A;
	/** LoginModule.onPasswordChanged(byte result, String message). */
	public static final int RES_PASSWORD_CHANGED = 0x8000010B;
	/** LoginModule.onBindResult(String loginInfo). */
	public static final int RES_BIND_RESULT = 0x8000010C;
	/** PlayingModule.applyStateUpdate(Hero[] addedHeroes, Creature[] addedCreatures, Obstacle[] addedObstacles, Hero[] removedHeroes, Creature[] removedCreatures, Obstacle[] removedObstacles, MovePath[] paths, SpriteEffect[] visualEffects). Objects from plain fields: Creature, Hero, Obstacle, SpriteEffect, MovePath (see the read methods). */
	public static final int RES_APPLY_STATE_UPDATE = 0x8000010D;
	/** PlayingModule.enterMap(String mapName, int mapVersion, short[] tileData). */
	public static final int RES_ENTER_MAP = 0x8000010E;
	/** PlayingModule.confirmTrade(int playerId). */
	public static final int RES_CONFIRM_TRADE = 0x8000010F;
	/** PlayingModule.cancelTrade(). */
	public static final int RES_CANCEL_TRADE = 0x80000110;
	/** PlayingModule.openTrade(int targetId). */
	public static final int RES_OPEN_TRADE = 0x80000111;
	/** PlayingModule.onTradeSucceeded(). */
	public static final int RES_TRADE_SUCCEEDED = 0x80000112;
	/** PlayingModule.updateTradeOffers(long[] leftIds, int[] leftCounts, int leftMoney, int[] leftDues, boolean leftLocked, long[] rightIds, int[] rightCounts, int rightMoney, boolean rightLocked). */
	public static final int RES_UPDATE_TRADE_OFFERS = 0x80000113;
	/** PlayingModule.enterGame(byte result, String errorMessage, int playerVocation, int level, short mapX, short mapY). */
	public static final int RES_ENTER_GAME = 0x80000114;
	/** PlayingModule.handleMessage(byte messageType, String content). */
	public static final int RES_MESSAGE = 0x80000115;
	/** PlayingModule.updateTaskList(TaskEntry[] entries). Objects from plain fields: TaskEntry (see the read methods). */
	public static final int RES_TASK_LIST = 0x80000116;
	/** PlayingModule.onMapData(String mapName, byte command, String message, int totalLength, int dataSize). */
	public static final int RES_MAP_DATA = 0x80000117;
	/** PlayingModule.onImageData(byte imageType, short imageId, byte[] imageData). */
	public static final int RES_IMAGE_DATA = 0x80000118;
	/** PlayingModule.onMailDeleted(String userInput). */
	public static final int RES_MAIL_DELETED = 0x80000119;
	/** PlayingModule.updateMailContent(byte serverIndex, String sender, String subject, int serverId, String content, long[] attachmentIds, int[] attachmentCounts, int extraMoney, int extraBonus, long unknownLong1, long unknownLong2, int collect). */
	public static final int RES_MAIL_CONTENT = 0x8000011A;
	/** PlayingModule.onAttachmentsTaken(String input). */
	public static final int RES_MAIL_TAKEN = 0x8000011B;
	/** PlayingModule.updateMailList(long[] entryIds, byte[] statuses, byte[] entryFlags, String[] senders, String[] subjects, long[] expiryTimes, int pageCount, int page, int[] attachmentCounts). */
	public static final int RES_MAIL_LIST = 0x8000011C;
	/** PlayingModule.applyFieldEffect(byte spriteType, int spriteId, short x, short y, int skillId, byte skillLevel). */
	public static final int RES_APPLY_FIELD_EFFECT = 0x8000011D;
	/** PlayingModule.updateUnitValue(byte spriteType, int spriteId, int infoValue). */
	public static final int RES_UPDATE_UNIT_VALUE = 0x8000011E;
	/** PlayingModule.updateUnitInfo(byte spriteType, int spriteId, UnitInfo unitInfo). Objects from plain fields: UnitInfo (see the read methods). */
	public static final int RES_UPDATE_UNIT_INFO = 0x8000011F;
	/** PlayingModule.updateEntityBytes(long[] itemIds, byte[] flags). */
	public static final int RES_UPDATE_ENTITY_BYTES = 0x80000120;
	/** PlayingModule.updateEntityValues(MaterialItem[] updatedItems). Objects from plain fields: MaterialItem (see the read methods). */
	public static final int RES_UPDATE_ENTITY_VALUES = 0x80000121;
	/** PlayingModule.applyEffect(byte delta, short index, long itemId). */
	public static final int RES_APPLY_EFFECT = 0x80000122;
	/** PlayingModule.showFloatingText(byte targetType, int targetId, byte eventId, int value). */
	public static final int RES_SHOW_FLOATING_TEXT = 0x80000123;
	/** PlayingModule.setFlags(int[] ids, boolean[] flags). */
	public static final int RES_SET_FLAGS = 0x80000124;
	/** PlayingModule.updateItem(short itemIndex, short count, long itemId). */
	public static final int RES_UPDATE_ITEM = 0x80000125;
	/** PlayingModule.removeItems(ItemRemoval[] itemRemovals). Objects from plain fields: ItemRemoval (see the read methods). */
	public static final int RES_REMOVE_ITEMS = 0x80000126;
	/** PlayingModule.registerItemIcon(long itemId, String iconResName). */
	public static final int RES_ITEM_ICON = 0x80000127;
	/** PlayingModule.loadObjects(ItemTemplate[] items, UsableItem[] skills, MaterialItem[] materials). Objects from plain fields: ItemTemplate, MaterialItem, UsableItem (see the read methods). */
	public static final int RES_LOAD_OBJECTS = 0x80000128;
	/** PlayingModule.setLayout(Profession skills, SkillTree[] abilities, SkillNode[] items, byte primaryCount). Objects from plain fields: SkillNode, SkillTree, Profession (see the read methods). */
	public static final int RES_SET_LAYOUT = 0x80000129;
	/** PlayingModule.updateGroups(byte stance, long[] leftmostItems, long[] rightmostItems). */
	public static final int RES_UPDATE_GROUPS = 0x8000012A;
	/** PlayingModule.handleSelectedUnit(int characterId, long[] items, Hero info). Objects from plain fields: Hero (see the read methods). */
	public static final int RES_SELECTED_UNIT = 0x8000012B;
	/** PlayingModule.updateSlots(long[] itemIds, short[] counts, StockRecord[] stockRecords). Objects from plain fields: StockRecord (see the read methods). */
	public static final int RES_UPDATE_SLOTS = 0x8000012C;
	/** PlayingModule.restoreState(byte[] buffer). */
	public static final int RES_RESTORE_STATE = 0x8000012D;
	/** PlayingModule.setItemLabel(short itemIndex, byte slot, String iconResName). */
	public static final int RES_SET_ITEM_LABEL = 0x8000012E;
	/** PlayingModule.setNames(String[] names, byte[] previewIds, short[] positions). */
	public static final int RES_SET_NAMES = 0x8000012F;
	/** PlayingModule.registerSkillTables(int[] weaponIndexes, MoveRule[] moveRules, QuickSlotData[] quickSlots, StatModifier[] statModifiers, StatBuff[] statBuffs, PathScorer[] pathScorers, SealInfo[] seals, ChestInfo[] chests, ChargeSkill[] chargeSkills). Objects from plain fields: ChargeSkill, ChestInfo, MoveRule, PathScorer, QuickSlotData, SealInfo, StatBuff, StatModifier (see the read methods). */
	public static final int RES_SKILL_TABLES = 0x80000130;
	/** PlayingModule.applyValue(byte targetType, int targetId, short fieldId, short value). */
	public static final int RES_APPLY_VALUE = 0x80000131;
	/** PlayingModule.handleSearchResults(String title, ShopItem[] items). Objects from plain fields: ShopItem (see the read methods). */
	public static final int RES_SEARCH_RESULTS = 0x80000132;
	/** PlayingModule.linkTarget(byte sourceType, int sourceId, byte targetType, int targetId, int skillId, byte skillLevel). */
	public static final int RES_LINK_TARGET = 0x80000133;
	/** PlayingModule.handleTaskResult(TaskTemplate node, TaskGoal[] options). Objects from plain fields: TaskGoal, TaskTemplate (see the read methods). */
	public static final int RES_TASK_RESULT = 0x80000134;
	/** PlayingModule.replaceEntries(TaskEntry[] results, String[] names, int[] indices). Objects from plain fields: TaskEntry (see the read methods). */
	public static final int RES_REPLACE_ENTRIES = 0x80000135;
	/** PlayingModule.handleFlopAvailable(int sourceEntityId, int itemCount, ItemTemplate[] items), then byte[] the items' bindings (ItemTemplate.setLootBinding). Objects from plain fields: ItemTemplate (see the read methods). */
	public static final int RES_FLOP_AVAILABLE = 0x80000136;
	/** PlayingModule.showMessageAndReset(byte messageCode, String message). */
	public static final int RES_SHOW_MESSAGE_AND_RESET = 0x80000137;
	/** PlayingModule.handleEntitySend(byte mode, TaskEntry entity). Objects from plain fields: TaskEntry (see the read methods). */
	public static final int RES_ENTITY_SEND = 0x80000138;
	/** PlayingModule.handleCaptainRank(int captainId). */
	public static final int RES_CAPTAIN_RANK = 0x80000139;
	/** PlayingModule.onPartyDisbanded(). */
	public static final int RES_PARTY_DISBANDED = 0x8000013A;
	/** PlayingModule.showInviteDialog(int inviterId, String inviterName). */
	public static final int RES_SHOW_INVITE_DIALOG = 0x8000013B;
	/** PlayingModule.handlePartyLeave(int memberId). */
	public static final int RES_PARTY_LEAVE = 0x8000013C;
	/** PlayingModule.sendEquipmentAction(int type, int targetId, int[] participants, byte kind, byte mode). */
	public static final int RES_SEND_EQUIPMENT_ACTION = 0x8000013D;
	/** PlayingModule.setTrainingLevels(byte levelA, byte levelB). */
	public static final int RES_SET_TRAINING_LEVELS = 0x8000013E;
	/** PlayingModule.showJoinRequest(int requestId, String requestMessage). */
	public static final int RES_SHOW_JOIN_REQUEST = 0x8000013F;
	/** PlayingModule.handleJoinResult(int partyId, int memberId, String memberName). */
	public static final int RES_JOIN_RESULT = 0x80000140;
	/** PlayingModule.updatePartyMembers(Hero[] members). Objects from plain fields: Hero (see the read methods). */
	public static final int RES_PARTY_MEMBERS = 0x80000141;
	/** PlayingModule.updateEquipmentSlots(long[] itemIds, int[] counts). */
	public static final int RES_UPDATE_EQUIPMENT_SLOTS = 0x80000142;
	/** PlayingModule.updateEquipmentSlotsAndShow(long[] itemIds, int[] counts). */
	public static final int RES_UPDATE_EQUIPMENT_SLOTS_AND_SHOW = 0x80000143;
	/** PlayingModule.showNotice(String notice). */
	public static final int RES_SHOW_NOTICE = 0x80000144;
	/** PlayingModule.showError(String errorMsg). */
	public static final int RES_SHOW_ERROR = 0x80000145;
	/** PlayingModule.showResurrectionDialog(int seconds). */
	public static final int RES_SHOW_RESURRECTION_DIALOG = 0x80000146;
	/** PlayingModule.handleStatusUpdate(byte result, String message, int x, int y). */
	public static final int RES_STATUS_UPDATE = 0x80000147;
	/** PlayingModule.applyItemUpdate(ChatMessage chatMsg, ItemLink user, TaskLink info). Objects from plain fields: ChatMessage, ItemLink, TaskLink (see the read methods). */
	public static final int RES_APPLY_ITEM_UPDATE = 0x80000148;
	/** PlayingModule.showAlert(String message). */
	public static final int RES_SHOW_ALERT = 0x80000149;
	/** PlayingModule.confirmAction(byte itemType, boolean isRefill, String requiredItem). */
	public static final int RES_CONFIRM_ACTION = 0x8000014A;
	/** PlayingModule.applyFlags(byte[] signals). */
	public static final int RES_APPLY_FLAGS = 0x8000014B;
	/** PlayingModule.refreshFlags(byte[] signals). */
	public static final int RES_REFRESH_FLAGS = 0x8000014C;
	/** PlayingModule.updateFriendList(byte listType, int[] ids, String[] names, boolean[] online, short[] levels, byte[] flags, long[] levelValues). */
	public static final int RES_UPDATE_FRIEND_LIST = 0x8000014D;
	/** PlayingModule.updatePeopleInfo(PeopleEntry[] people). Objects from plain fields: PeopleEntry (see the read methods). */
	public static final int RES_UPDATE_PEOPLE_INFO = 0x8000014E;
	/** PlayingModule.sendSimpleAction(byte actionType, byte effectId, int value). */
	public static final int RES_SEND_SIMPLE_ACTION = 0x8000014F;
	/** PlayingModule.openShop(ShopData shop, ShopItem[] items). Objects from plain fields: ShopData, ShopItem (see the read methods). */
	public static final int RES_OPEN_SHOP = 0x80000150;
	/** PlayingModule.updateQuality(long[] itemIds, int[] slotLevels). */
	public static final int RES_UPDATE_QUALITY = 0x80000151;
	/** PlayingModule.handleEquipmentUpgrade(byte result, String message, long equipmentId, int unusedValue, int requiredGold, String materialName, int requiredCount, int ownedCount, String[] names). */
	public static final int RES_EQUIPMENT_UPGRADE = 0x80000152;
	/** PlayingModule.handleEquipmentUpgradeResult(byte result, String message, long equipmentId, int level). */
	public static final int RES_EQUIPMENT_UPGRADE_RESULT = 0x80000153;
	/** PlayingModule.handleGemInlay(long equipmentId, byte inlayNum, long[] gemIds, String[] gemNames). */
	public static final int RES_GEM_INLAY = 0x80000154;
	/** PlayingModule.updateNearbyTeleports(Teleport[] teleports). Objects from plain fields: Teleport (see the read methods). */
	public static final int RES_UPDATE_NEARBY_TELEPORTS = 0x80000155;
	/** PlayingModule.openSynthesis(long equipmentId, String name, long[] materialIds, int[] counts, int[] required, int cost, boolean enabled). */
	public static final int RES_OPEN_SYNTHESIS = 0x80000156;
	/** PlayingModule.handleSynthesisResult(byte result, String message). */
	public static final int RES_SYNTHESIS_RESULT = 0x80000157;
	/** PlayingModule.handleEquipmentDrill(byte result, byte subResult, String message, long equipmentId, long[] drillIds, int ownedCount, int unusedValue, String drillName, int requiredCount, String[] drillNames, int requiredGold, int drillIndex). */
	public static final int RES_EQUIPMENT_DRILL = 0x80000158;
	/** PlayingModule.updateDialogEntry(String title, int index, String text). */
	public static final int RES_UPDATE_DIALOG_ENTRY = 0x80000159;
	/** PlayingModule.updateEvents(EventRow[] eventList, EventRow[] ranking, EventRow[] rows2, EventRow[] rows3, EventRow[] rows4, EventRow[] rows5, EventRow[] rows6). Objects from plain fields: EventRow (see the read methods). */
	public static final int RES_UPDATE_EVENTS = 0x8000015A;
	/** PlayingModule.updateEventIcon(long eventId, String iconName). */
	public static final int RES_UPDATE_EVENT_ICON = 0x8000015B;
	/** PlayingModule.handleEquipmentRestore(int index, long articleId, String name, String description). */
	public static final int RES_EQUIPMENT_RESTORE = 0x8000015C;
	/** PlayingModule.handleMastersAndPrentices(byte mode, String[] names, int[] ids, byte[] onlineFlags, String[] lines). */
	public static final int RES_MASTERS_AND_PRENTICES = 0x8000015D;
	/** PlayingModule.handleBattlefieldList(BattlefieldEntry[] entries). Objects from plain fields: BattlefieldEntry (see the read methods). */
	public static final int RES_BATTLEFIELD_LIST = 0x8000015E;
	/** PlayingModule.handleBattlefieldInfo(String battleId, boolean isRegister, String description, StatEntry[] statDatas). Objects from plain fields: StatEntry (see the read methods). */
	public static final int RES_BATTLEFIELD_INFO = 0x8000015F;
	/** PlayingModule.applyNameList(String[] nameList, int[] ids, boolean isFull). */
	public static final int RES_APPLY_NAME_LIST = 0x80000160;
	/** PlayingModule.openSynthesisWindow(byte[] allowedTypes). */
	public static final int RES_OPEN_SYNTHESIS_WINDOW = 0x80000161;
	/** PlayingModule.updateSynthesisWindow(long remainingMs, int maxSlots, int requiredAmount, String[] hints). */
	public static final int RES_UPDATE_SYNTHESIS_WINDOW = 0x80000162;
	/** PlayingModule.onChatMessage(byte chatMode, String chatMessage). */
	public static final int RES_CHAT_MESSAGE = 0x80000163;
	/** PlayingModule.onChallengeRequest(int challengerId, String challengerName). */
	public static final int RES_CHALLENGE_REQUEST = 0x80000164;
	/** PlayingModule.onDeclineMessage(byte declineType, String challengerName). */
	public static final int RES_DECLINE_MESSAGE = 0x80000165;
	/** PlayingModule.showDuelCountdown(int reportId). */
	public static final int RES_DUEL_COUNTDOWN = 0x80000166;
	/** PlayingModule.showDuelResult(boolean playerWon, String message). */
	public static final int RES_SHOW_DUEL_RESULT = 0x80000167;
	/** PlayingModule.updateClanMembers(String[] memberNames, int[] memberJobs, int[] memberRanks, int[] memberPoints, boolean[] memberOnline, int[] memberIds, int[] memberNgs, long[] memberLevels, int listLength). */
	public static final int RES_CLAN_MEMBERS = 0x80000168;
	/** PlayingModule.updateClanInfo(String name, String leader, int level, int memberCount, String notice, String message, int threadCount, int threadRank). */
	public static final int RES_UPDATE_CLAN_INFO = 0x80000169;
	/** PlayingModule.onClanCreated(byte errorCode, String errorMessage). */
	public static final int RES_CLAN_CREATED = 0x8000016A;
	/** PlayingModule.onClanInvite(String invitingPlayer, String clanName). */
	public static final int RES_CLAN_INVITE = 0x8000016B;
	/** PlayingModule.onClanNoticeResult(byte code, String msg). */
	public static final int RES_CLAN_NOTICE_RESULT = 0x8000016C;
	/** PlayingModule.onClanTitleResult(byte code, String msg). */
	public static final int RES_CLAN_TITLE_RESULT = 0x8000016D;
	/** PlayingModule.onClanKickResult(byte code, String msg). */
	public static final int RES_CLAN_KICK_RESULT = 0x8000016E;
	/** PlayingModule.onClanPlacementResult(byte code, String msg). */
	public static final int RES_CLAN_PLACEMENT_RESULT = 0x8000016F;
	/** PlayingModule.onClanJoinResult(boolean ok, String msg2). */
	public static final int RES_CLAN_JOIN_RESULT = 0x80000170;
	/** PlayingModule.onClanLeaveResult(byte code, String msg). */
	public static final int RES_CLAN_LEAVE_RESULT = 0x80000171;
	/** PlayingModule.confirmClanInvite(String msg, String senderName). */
	public static final int RES_CONFIRM_CLAN_INVITE = 0x80000172;
	/** PlayingModule.handleAuctionList(long[] itemIDs, long[] digests, int[] numbers, int[] totalprices, int[] secs, int[] classLevels, String[] names, int[] nextPrices, int[] intervals, int[] scores, long[] instantPrices, String[] modelDescs, int taxRates, int dialyTaxRates, int totalPage). */
	public static final int RES_AUCTION_LIST = 0x80000173;
	/** PlayingModule.handleAuctionHint(byte code, String hint). */
	public static final int RES_AUCTION_HINT = 0x80000174;
	/** PlayingModule.handleAuctionTypes(int[] bigIds, String[] bigNames, String[] smallIds, String[] smallNames, int[] materialIds, String[] materialNames, int[] qualityIds, String[] qualityNames, int[] ratingIds, String[] ratingNames). */
	public static final int RES_AUCTION_TYPES = 0x80000175;
	/** PlayingModule.handleExchangeMarket(long gold, long svitka, long redistributionMoney, long svitkaFund, int refPrice, long[] buyPrices, long[] sellPrices). */
	public static final int RES_EXCHANGE_MARKET = 0x80000176;
	/** PlayingModule.updateExchangeAccounts(long gold, long svitka, long redistribution, long fundPrice). */
	public static final int RES_UPDATE_EXCHANGE_ACCOUNTS = 0x80000177;
	/** PlayingModule.refreshExchangeAccounts(long gold, long svitka, long redistribution, long fundPrice). */
	public static final int RES_REFRESH_EXCHANGE_ACCOUNTS = 0x80000178;
	/** PlayingModule.handleExchangeOrders(int itemId, int num, int page, long[] seqs, int[] numbers, int[] prices, int[] times, byte[] states, byte[] countdowns, String[] names). */
	public static final int RES_EXCHANGE_ORDERS = 0x80000179;
	/** PlayingModule.resetExchangeView(long gold, long svitka, long redistribution, long fundPrice). */
	public static final int RES_RESET_EXCHANGE_VIEW = 0x8000017A;
	/** PlayingModule.handlePurchaseResult(byte code, String msg). */
	public static final int RES_PURCHASE_RESULT = 0x8000017B;
	/** PlayingModule.handleRechargeOptions(String[] channels, int type, int selectedIndex). */
	public static final int RES_RECHARGE_OPTIONS = 0x8000017C;
	/** PlayingModule.showChoiceDialog(int requestId, String title, String[] choices). */
	public static final int RES_SHOW_CHOICE_DIALOG = 0x8000017D;
	/** PlayingModule.showInputDialog(int requestId, String title, String prompt, byte inputType, byte maxLength, String okLabel, String cancelLabel). */
	public static final int RES_SHOW_INPUT_DIALOG = 0x8000017E;
	/** PlayingModule.handleClanWarehouse(long[] itemIds1, long[] itemIds2, long[] itemIds3, int[] counts1, int[] counts2, int[] counts3, long clanFunds, int currentPage, int totalPages). */
	public static final int RES_CLAN_WAREHOUSE = 0x8000017F;
	/** PlayingModule.updateShortPairs(byte mode, short[] keys, short[] values). */
	public static final int RES_UPDATE_SHORT_PAIRS = 0x80000180;
	/** PlayingModule.showPagedList(int total, String[] entries). */
	public static final int RES_SHOW_PAGED_LIST = 0x80000181;
	/** PlayingModule.handleSkillCooldownModify(int playerId, short skillId, byte type, long duration). */
	public static final int RES_SKILL_COOLDOWN_MODIFY = 0x80000182;
	/** PlayingModule.addNotice(String text, long time, byte type). */
	public static final int RES_ADD_NOTICE = 0x80000183;
	/** PlayingModule.showTopList(String[] titles, String[] rows, byte[] topFlags). */
	public static final int RES_SHOW_TOP_LIST = 0x80000184;
	/** PlayingModule.showRankList(String[] columns, String[] names, long[] ids, String[] values, long[] valueIds, int[] ranks, int ownRank). */
	public static final int RES_SHOW_RANK_LIST = 0x80000185;
	/** PlayingModule.showChargeChannels(String[] channelNames, byte[] channelTypes, String[] channelDescriptions, String[] amountOptions, String[] extraOptions). */
	public static final int RES_SHOW_CHARGE_CHANNELS = 0x80000186;
	/** PlayingModule.showChargeCards(String[] cardTypes, String[] cardNames, int[] cardIds, String[] cardValues, String[] smsTypes, String[] smsNames, int[] smsIds, int minAmount, int maxAmount, int stepAmount, String[] hints, String[] notes). */
	public static final int RES_SHOW_CHARGE_CARDS = 0x80000187;
	/** PlayingModule.handleRecommendResult(String target, String messagePrefix, String inviteCode, String serverName, String accountName, String roleName, byte race). */
	public static final int RES_RECOMMEND_RESULT = 0x80000188;
	/** PlayingModule.handleDisconnect(byte code, String message). */
	public static final int RES_DISCONNECT = 0x80000189;
	/** PlayingModule.setContacts(Contact[] contacts). Objects from plain fields: Contact (see the read methods). */
	public static final int RES_SET_CONTACTS = 0x8000018A;
	/** PlayingModule.updateContactIcon(int contactId, String iconName). */
	public static final int RES_UPDATE_CONTACT_ICON = 0x8000018B;
	/** PlayingModule.onMapChunkReceived(String mapName, int offset, byte[] data). */
	public static final int RES_MAP_CHUNK_RECEIVED = 0x8000018C;
	/** PlayingModule.openWindow(byte kind). */
	public static final int RES_OPEN_WINDOW = 0x8000018D;
	/** The own hero's learnt skills: Hero.setCounts(byte[] normal, byte[] magic) (ranks per slot of each tree), then int skillA, int skillB (the trees' levels). */
	public static final int RES_SKILL_RANKS = 0x8000018E;

	// ── gateway ──────────────────────────────

	/** Reports the downloaded white-list text. */
	public static Message buildAnnouncement(String installTs, String login, String password, String whiteListText) {
		Message m = new Message(REQ_ANNOUNCEMENT);
		m.writeString(installTs);
		m.writeString(login);
		m.writeString(password);
		m.writeString(whiteListText);
		return m;
	}

	/** Echoes a server (int,long) probe (gateway screen). */
	public static Message buildMessage(int msgId, long value) {
		Message m = new Message(REQ_PROBE_TIMED_ECHO);
		m.writeInt(msgId);
		m.writeLong(value);
		return m;
	}

	/** Gateway hello and version check; answered by RES_VERSION_INFO. */
	public static Message buildRequest(String installTs, String productName, String version, String model, String productCode, long recordId) {
		Message m = new Message(REQ_GATEWAY);
		m.writeString(installTs);
		m.writeString(productName);
		m.writeString(version);
		m.writeString(model);
		m.writeString(productCode);
		m.writeLong(recordId);
		return m;
	}


	// ── login ──────────────────────────────

	/** Account service (0 bind login to phone, 2 recover password); answered by RES_SMS_PROMPT. */
	public static Message accountService(byte mode, String login, String password) {
		Message m = new Message(REQ_ACCOUNT_SERVICE);
		m.writeByte(mode);
		m.writeString(login);
		m.writeString(password);
		return m;
	}

	/** Bye notice sent just before a link is closed. */
	public static Message buildLogin(String installTs, String login, String password, String ticket) {
		Message m = new Message(REQ_LOGOUT);
		m.writeString(installTs);
		m.writeString(login);
		m.writeString(password);
		m.writeString(ticket);
		return m;
	}

	/** Changes the password; answered by RES_PASSWORD_CHANGED. */
	public static Message changePassword(String installTs, String login, String oldPassword, String newPassword) {
		Message m = new Message(REQ_CHANGE_PASSWORD);
		m.writeString(installTs);
		m.writeString(login);
		m.writeString(oldPassword);
		m.writeString(newPassword);
		return m;
	}

	/** Keep-alive every 5 s; answered by RES_TIME_SYNC. */
	public static Message heartbeat(long serverTime, short stamp) {
		Message m = new Message(REQ_HEARTBEAT);
		m.writeLong(serverTime);
		m.writeShort(stamp);
		return m;
	}

	/** Login on the login server; answered by RES_LOGIN_RESULT. */
	public static Message login(String installTs, String login, String password) {
		Message m = new Message(REQ_LOGIN);
		m.writeString(installTs);
		m.writeString(login);
		m.writeString(password);
		return m;
	}

	/** Silent re-login on the game server after a dead link. */
	public static Message login(String login, String password, int playerId, String ticket) {
		Message m = new Message(REQ_RELOGIN);
		m.writeString(login);
		m.writeString(password);
		m.writeInt(playerId);
		m.writeString(ticket);
		return m;
	}

	/** Asks for the phone binding; answered by RES_BIND_RESULT. */
	public static Message queryBinding(String login, String password) {
		Message m = new Message(REQ_QUERY_BINDING);
		m.writeString(login);
		m.writeString(password);
		return m;
	}

	/** Registers an account; answered by RES_REGISTER_RESULT. */
	public static Message register(String login, String password, boolean auto, String installTs, String whiteListText, String model, String platform, String deviceModel, long recordId) {
		Message m = new Message(REQ_REGISTER);
		m.writeString(login);
		m.writeString(password);
		m.writeBoolean(auto);
		m.writeString(installTs);
		m.writeString(whiteListText);
		m.writeString(model);
		m.writeString(platform);
		m.writeString(deviceModel);
		m.writeLong(recordId);
		return m;
	}

	/** Echoes a server (int,long) probe (login screen). */
	public static Message requestWithValue(int requestId, long value) {
		Message m = new Message(REQ_PROBE_TIMED_ECHO);
		m.writeInt(requestId);
		m.writeLong(value);
		return m;
	}

	/** Echoes a server (int) probe (login screen). */
	public static Message simpleRequest(int value) {
		Message m = new Message(REQ_PROBE_ECHO);
		m.writeInt(value);
		return m;
	}


	// ── server list ──────────────────────────────

	/** Asks for the server list; answered by RES_SERVER_LIST_RECEIVED. */
	public static Message queryServerList(String installTs, String login, String password, String ticket) {
		Message m = new Message(REQ_SERVER_LIST);
		m.writeString(installTs);
		m.writeString(login);
		m.writeString(password);
		m.writeString(ticket);
		return m;
	}


	// ── characters ──────────────────────────────

	/** Speed and view size. */
	public static Message clientSettings(int speed, int viewW, int viewH) {
		Message m = new Message(REQ_CLIENT_SETTINGS);
		m.writeInt(speed);
		m.writeInt(viewW);
		m.writeInt(viewH);
		return m;
	}

	/** Creates a character; answered by RES_CREATE_RESULT. */
	public static Message createCharacter(String name, byte gender, byte classIndex, byte race, boolean autoRegistered, long recordId) {
		Message m = new Message(REQ_CREATE_CHARACTER);
		m.writeString(name);
		m.writeByte(gender);
		m.writeByte(classIndex);
		m.writeByte(race);
		m.writeBoolean(autoRegistered);
		m.writeLong(recordId);
		return m;
	}

	/** Deletes a character; answered by RES_CHARACTER_DELETED. */
	public static Message deleteCharacter(String login, String password, byte[] extra, int characterId) {
		Message m = new Message(REQ_DELETE_CHARACTER);
		m.writeString(login);
		m.writeString(password);
		m.writeBytes(extra);
		m.writeInt(characterId);
		return m;
	}

	/** Enters the world with a character; answered by RES_ENTER_WORLD. */
	public static Message enterGame(int roleId, String ticket) {
		Message m = new Message(REQ_ENTER_WORLD);
		m.writeInt(roleId);
		m.writeString(ticket);
		return m;
	}

	/** Authenticates on the chosen game server (no reply). */
	public static Message loginGameServer(String login, String password, String ticket) {
		Message m = new Message(REQ_GAME_LOGIN);
		m.writeString(login);
		m.writeString(password);
		m.writeString(ticket);
		return m;
	}

	/** Character list; answered by RES_PLAYERS_RECEIVED. */
	public static Message queryPlayers(String login, String ticket) {
		Message m = new Message(REQ_QUERY_PLAYERS);
		m.writeString(login);
		m.writeString(ticket);
		return m;
	}


	// ── world entry, maps, keep-alive ──────────────────────────────

	/** Map ready, enter it; answered by RES_ENTER_GAME. */
	public static Message buildEnterGame(int playerId, String mapName, String model) {
		Message m = new Message(REQ_ENTER_MAP_REQ);
		m.writeInt(playerId);
		m.writeString(mapName);
		m.writeString(model);
		return m;
	}

	/** Acknowledges a successful ENTER_GAME. */
	public static Message buildEnterGame() {
		return new Message(REQ_ENTER_MAP_DONE);
	}

	/** Enters the map again after a silent reconnect (same request as buildEnterGame). */
	public static Message createReconnect(int playerId, String mapName, String model) {
		Message m = new Message(REQ_ENTER_MAP_REQ);
		m.writeInt(playerId);
		m.writeString(mapName);
		m.writeString(model);
		return m;
	}

	/** Asks for missing map images; answered by RES_IMAGE_DATA once per id. */
	public static Message buildMapPacket(byte imageType, short[] imageIds) {
		Message m = new Message(REQ_IMAGES);
		m.writeByte(imageType);
		m.writeShorts(imageIds);
		return m;
	}

	/** Leaves the world for the account screen. */
	public static Message createLogout() {
		return new Message(REQ_LOGOUT_WORLD);
	}

	/** First in-world request. */
	public static Message enterMap(int mapId) {
		Message m = new Message(REQ_ENTER_MAP);
		m.writeInt(mapId);
		return m;
	}

	/** Menu exit game. */
	public static Message leaveGame() {
		return new Message(REQ_LEAVE_GAME);
	}

	/** Leaves a room (sent with -1). */
	public static Message leaveRoom(int roomId) {
		Message m = new Message(REQ_LEAVE_ROOM);
		m.writeInt(roomId);
		return m;
	}

	/** Movement check (unstuck). */
	public static Message movementCheck() {
		return new Message(REQ_MOVEMENT_CHECK);
	}

	/** Friend list; answered by RES_UPDATE_FRIEND_LIST. */
	public static Message requestFriends() {
		return new Message(REQ_FRIENDS);
	}

	/** Inventory; answered by RES_UPDATE_SLOTS. */
	public static Message requestItems() {
		return new Message(REQ_ITEMS);
	}

	/** Map info. */
	public static Message requestMap() {
		return new Message(REQ_MAP);
	}

	/** Player status. */
	public static Message requestStatus() {
		return new Message(REQ_STATUS);
	}

	/** Task list; answered by RES_REPLACE_ENTRIES. */
	public static Message requestTasks() {
		return new Message(REQ_TASKS);
	}

	/** Party; answered by RES_PARTY_MEMBERS. */
	public static Message requestTeam() {
		return new Message(REQ_TEAM);
	}

	/** Echoes a server (int) probe (in game). */
	public static Message probeEcho(int value) {
		Message m = new Message(REQ_PROBE_ECHO);
		m.writeInt(value);
		return m;
	}

	/** Sets the player state. */
	public static Message setState(byte state) {
		Message m = new Message(REQ_SET_STATE);
		m.writeByte(state);
		return m;
	}

	/** Downloads a map; answered by RES_MAP_DATA, then RES_MAP_CHUNK_RECEIVED per chunk. */
	public static Message showMap(String mapName) {
		Message m = new Message(REQ_SHOW_MAP);
		m.writeString(mapName);
		return m;
	}

	/** Echoes a server (int,long) probe (in game). */
	public static Message timed(int id, long value) {
		Message m = new Message(REQ_PROBE_TIMED_ECHO);
		m.writeInt(id);
		m.writeLong(value);
		return m;
	}


	// ── movement, battle, NPC interaction ──────────────────────────────

	/** Battlefield list; answered by RES_BATTLEFIELD_LIST. */
	public static Message battleApps() {
		return new Message(REQ_BATTLE_APPS);
	}

	/** Current battlefield; answered by RES_BATTLEFIELD_INFO. */
	public static Message battleInfo() {
		return new Message(REQ_BATTLE_INFO);
	}

	/** Action/transfer by id. */
	public static Message buildAction(int id) {
		Message m = new Message(REQ_ACTION);
		m.writeInt(id);
		return m;
	}

	/** Hero skill/attack outcome with position. */
	public static Message buildBattleResult(long time, short id2, long id, short x, short y, short arg, short result, short[] stands) {
		Message m = new Message(REQ_BATTLE_RESULT);
		m.writeLong(time);
		m.writeShort(id2);
		m.writeLong(id);
		m.writeShort(x);
		m.writeShort(y);
		m.writeShort(arg);
		m.writeShort(result);
		m.writeShorts(stands);
		return m;
	}

	/** A code from the client. */
	public static Message buildCode(int id) {
		Message m = new Message(REQ_CODE);
		m.writeInt(id);
		return m;
	}

	/** Cast on a target. */
	public static Message buildCombat(short x, short y, byte kind, int targetId, short level) {
		Message m = new Message(REQ_COMBAT);
		m.writeShort(x);
		m.writeShort(y);
		m.writeByte(kind);
		m.writeInt(targetId);
		m.writeShort(level);
		return m;
	}

	/** Generic hero command. */
	public static Message buildCommand(byte id, short value, byte id2) {
		Message m = new Message(REQ_COMMAND);
		m.writeByte(id);
		m.writeShort(value);
		m.writeByte(id2);
		return m;
	}

	/** Cast at a map point. */
	public static Message buildEffect(short x, short y, short level) {
		Message m = new Message(REQ_EFFECT);
		m.writeShort(x);
		m.writeShort(y);
		m.writeShort(level);
		return m;
	}

	/** The hero selected a target (kind, id). */
	public static Message buildFromTarget(Sprite target) {
		Message m = new Message(REQ_TARGET);
		m.writeByte(target.getKind());
		m.writeInt(target.getId());
		return m;
	}

	/** Hero move/position. */
	public static Message buildHeroAction(byte action, byte mode, int heroId, short x, short y) {
		Message m = new Message(REQ_HERO_ACTION);
		m.writeByte(action);
		m.writeByte(mode);
		m.writeInt(heroId);
		m.writeShort(x);
		m.writeShort(y);
		return m;
	}

	/** Opens a server-side feature or talks to an NPC. */
	public static Message buildStatus(int code) {
		Message m = new Message(REQ_STATUS_FEATURE);
		m.writeInt(code);
		return m;
	}

	/** Talks to a trader NPC; answered by RES_OPEN_SHOP. */
	public static Message createInteraction(int npcId) {
		Message m = new Message(REQ_INTERACT);
		m.writeInt(npcId);
		return m;
	}

	/** Battlefield status while on a battlefield. */
	public static Message enterBattle() {
		return new Message(REQ_BATTLE_INFO);
	}

	/** Battlefield status refresh. */
	public static Message refreshBattleInfo() {
		return new Message(REQ_BATTLE_INFO);
	}

	/** Battlefield list refresh. */
	public static Message refreshBattleList() {
		return new Message(REQ_BATTLE_APPS);
	}


	// ── items, inventory, item details ──────────────────────────────

	/** Equip (0) or unequip (1) from the player info window. */
	public static Message buildAction(byte op, long itemId) {
		Message m = new Message(REQ_EQUIP);
		m.writeByte(op);
		m.writeLong(itemId);
		return m;
	}

	/** Item details; answered by RES_LOAD_OBJECTS. */
	public static Message buildInfo(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Backpack action on an item. */
	public static Message buildItemAction(byte op, short listIndex, byte extra) {
		Message m = new Message(REQ_ITEM_ACTION);
		m.writeByte(op);
		m.writeShort(listIndex);
		m.writeByte(extra);
		return m;
	}

	/** Item details. */
	public static Message buildItemFetch(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Backpack process/recycle. */
	public static Message buildProcess(int listIndex, byte extra, long itemId) {
		Message m = new Message(REQ_PROCESS);
		m.writeInt(listIndex);
		m.writeByte(extra);
		m.writeLong(itemId);
		return m;
	}

	/** Item details (player info window). */
	public static Message buildItemDetail(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Takes off the item in an equipment slot. */
	public static Message buildSlotChange(byte op, byte slotIndex) {
		Message m = new Message(REQ_SLOT_CHANGE);
		m.writeByte(op);
		m.writeByte(slotIndex);
		return m;
	}

	/** Sorts the backpack. */
	public static Message buildSort(byte mode) {
		Message m = new Message(REQ_SORT_BAG);
		m.writeByte(mode);
		return m;
	}

	/** Item details. */
	public static Message createItemInfoRequest(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Details for several ids; answered by RES_LOAD_OBJECTS. */
	public static Message fetch(long[] ids) {
		Message m = new Message(REQ_ITEM_DETAILS);
		m.writeLongs(ids);
		return m;
	}

	/** Item details. */
	public static Message goodsDetail(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Item details. */
	public static Message itemInfoRequest(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Details for several ids. */
	public static Message queryEntities(long[] ids) {
		Message m = new Message(REQ_ITEM_DETAILS);
		m.writeLongs(ids);
		return m;
	}

	/** Item details. */
	public static Message requestInfo(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Item details. */
	public static Message requestItem(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Details for several ids. */
	public static Message requestItemDetails(long[] ids) {
		Message m = new Message(REQ_ITEM_DETAILS);
		m.writeLongs(ids);
		return m;
	}

	/** Item details. */
	public static Message requestItemInfo(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}


	// ── loot ──────────────────────────────

	/** Quick pick-up; answered by RES_FLOP_AVAILABLE. */
	public static Message openMenu() {
		return new Message(REQ_QUICK_PICKUP);
	}

	/** Captain assigns loot to a member. */
	public static Message requestAssign(int sourceId, long itemId, int memberId) {
		Message m = new Message(REQ_LOOT_ASSIGN);
		m.writeInt(sourceId);
		m.writeLong(itemId);
		m.writeInt(memberId);
		return m;
	}

	/** Takes the gold of a loot source. */
	public static Message requestClanData(int sourceId) {
		Message m = new Message(REQ_LOOT_GOLD);
		m.writeInt(sourceId);
		return m;
	}

	/** Picks up several loot items. */
	public static Message requestPickUp(int sourceId, long[] itemIds) {
		Message m = new Message(REQ_LOOT_PICKUP_ALL);
		m.writeInt(sourceId);
		m.writeLongs(itemIds);
		return m;
	}

	/** Picks up one loot item. */
	public static Message requestPickUpItem(int sourceId, long itemId) {
		Message m = new Message(REQ_LOOT_PICKUP);
		m.writeInt(sourceId);
		m.writeLong(itemId);
		return m;
	}


	// ── shop ──────────────────────────────

	/** Buys from a shop. */
	public static Message buyItem(String shopName, int slot, int quantity) {
		Message m = new Message(REQ_SHOP_BUY);
		m.writeString(shopName);
		m.writeInt(slot);
		m.writeInt(quantity);
		return m;
	}

	/** Sells to a shop. */
	public static Message sellItem(String shopName, int slot) {
		Message m = new Message(REQ_SHOP_SELL);
		m.writeString(shopName);
		m.writeInt(slot);
		return m;
	}

	/** Sorts the backpack (shop window). */
	public static Message sortItems(byte mode) {
		Message m = new Message(REQ_SORT_BAG);
		m.writeByte(mode);
		return m;
	}


	// ── warehouse (personal and clan) ──────────────────────────────

	/** Opens the clan warehouse; answered by RES_CLAN_WAREHOUSE. */
	public static Message clanWarehouse() {
		return new Message(REQ_CLAN_DEPOT);
	}

	/** Donates money. */
	public static Message donate(byte kind, long amount, int extra) {
		Message m = new Message(REQ_DONATE);
		m.writeByte(kind);
		m.writeLong(amount);
		m.writeInt(extra);
		return m;
	}

	/** Puts an item into clan storage. */
	public static Message putToClanDepot(byte storage, int index) {
		Message m = new Message(REQ_CLAN_DEPOT_PUT);
		m.writeByte(storage);
		m.writeInt(index);
		return m;
	}

	/** Puts an item into the warehouse. */
	public static Message putToDepot(int index) {
		Message m = new Message(REQ_DEPOT_PUT);
		m.writeInt(index);
		return m;
	}

	/** Takes an item from clan storage. */
	public static Message removeFromClanDepot(byte storage, int index) {
		Message m = new Message(REQ_CLAN_DEPOT_TAKE);
		m.writeByte(storage);
		m.writeInt(index);
		return m;
	}

	/** Takes an item from the warehouse. */
	public static Message removeFromDepot(int index) {
		Message m = new Message(REQ_DEPOT_TAKE);
		m.writeInt(index);
		return m;
	}

	/** Warehouse log records. */
	public static Message requestRecords(byte storage, int offset, int count) {
		Message m = new Message(REQ_DEPOT_RECORDS);
		m.writeByte(storage);
		m.writeInt(offset);
		m.writeInt(count);
		return m;
	}

	/** Sorts clan storage. */
	public static Message sortClanDepot(byte storage) {
		Message m = new Message(REQ_CLAN_DEPOT_SORT);
		m.writeByte(storage);
		return m;
	}

	/** Sorts the warehouse. */
	public static Message sortDepot() {
		return new Message(REQ_DEPOT_SORT);
	}

	/** Sorts the backpack (warehouse window). */
	public static Message sortInventory(byte mode) {
		Message m = new Message(REQ_SORT_BAG);
		m.writeByte(mode);
		return m;
	}


	// ── auction ──────────────────────────────

	/** Cancels an own lot; answered by RES_AUCTION_HINT. */
	public static Message cancelAuction(long lotId) {
		Message m = new Message(REQ_AUCTION_CANCEL);
		m.writeLong(lotId);
		return m;
	}

	/** Puts an item up; answered by RES_AUCTION_HINT. */
	public static Message createAuction(int backpackIndex, int itemId, int quantity, int extra, int startPrice, int buyNowPrice, int duration) {
		Message m = new Message(REQ_AUCTION_CREATE);
		m.writeInt(backpackIndex);
		m.writeInt(itemId);
		m.writeInt(quantity);
		m.writeInt(extra);
		m.writeInt(startPrice);
		m.writeInt(buyNowPrice);
		m.writeInt(duration);
		return m;
	}

	/** Bids or buys now; answered by RES_AUCTION_HINT. */
	public static Message placeBid(long lotId, int price) {
		Message m = new Message(REQ_AUCTION_BID);
		m.writeLong(lotId);
		m.writeInt(price);
		return m;
	}

	/** A lot page; answered by RES_AUCTION_LIST. */
	public static Message requestAuctionList(int category, int subCategory, int rating, int material, int quality, int ownerFilter, int bidderFilter, String search, int sort, int page, int sortOrder) {
		Message m = new Message(REQ_AUCTION_LIST);
		m.writeInt(category);
		m.writeInt(subCategory);
		m.writeInt(rating);
		m.writeInt(material);
		m.writeInt(quality);
		m.writeInt(ownerFilter);
		m.writeInt(bidderFilter);
		m.writeString(search);
		m.writeInt(sort);
		m.writeInt(page);
		m.writeInt(sortOrder);
		return m;
	}

	/** Auction category tables; answered by RES_AUCTION_TYPES. */
	public static Message requestAuctions() {
		return new Message(REQ_AUCTION_TYPES);
	}


	// ── exchange ──────────────────────────────

	/** Cancels an exchange order. */
	public static Message cancelOrder(long orderId) {
		Message m = new Message(REQ_EXCHANGE_CANCEL);
		m.writeLong(orderId);
		return m;
	}

	/** Places an exchange order. */
	public static Message placeOrder(byte side, int price, int count) {
		Message m = new Message(REQ_EXCHANGE_ORDER);
		m.writeByte(side);
		m.writeInt(price);
		m.writeInt(count);
		return m;
	}

	/** Market view; answered by RES_EXCHANGE_MARKET. */
	public static Message requestMarket() {
		return new Message(REQ_EXCHANGE_MARKET);
	}

	/** Order page; answered by RES_EXCHANGE_ORDERS. */
	public static Message requestOrders(byte kind, int offset, int pageSize) {
		Message m = new Message(REQ_EXCHANGE_ORDERS);
		m.writeByte(kind);
		m.writeInt(offset);
		m.writeInt(pageSize);
		return m;
	}

	/** Moves balance out of the exchange account. */
	public static Message transfer(byte kind, int amount) {
		Message m = new Message(REQ_EXCHANGE_TRANSFER);
		m.writeByte(kind);
		m.writeInt(amount);
		return m;
	}


	// ── mail ──────────────────────────────

	/** Mail list page; answered by RES_MAIL_LIST. */
	public static Message buildMailPage(int page, int pageSize) {
		Message m = new Message(REQ_MAIL_PAGE);
		m.writeInt(page);
		m.writeInt(pageSize);
		return m;
	}

	/** Reads a mail; answered by RES_MAIL_CONTENT. */
	public static Message buildMailRead(long mailId) {
		Message m = new Message(REQ_MAIL_READ);
		m.writeLong(mailId);
		return m;
	}

	/** Bug report as a mail to the GM. */
	public static Message buildReport(String to, String subject, String text, int[] counts, int[] indices, int money, int cod) {
		Message m = new Message(REQ_MAIL_SEND);
		m.writeString(to);
		m.writeString(subject);
		m.writeString(text);
		m.writeInts(counts);
		m.writeInts(indices);
		m.writeInt(money);
		m.writeInt(cod);
		return m;
	}

	/** Deletes a mail; answered by RES_MAIL_DELETED. */
	public static Message createDeleteMail(long mailId) {
		Message m = new Message(REQ_MAIL_DELETE);
		m.writeLong(mailId);
		return m;
	}

	/** Sends a mail; answered by RES_MAIL_DELETED. */
	public static Message createSendMail(String to, String subject, String body, int[] counts, int[] indices, int money, int cod) {
		Message m = new Message(REQ_MAIL_SEND);
		m.writeString(to);
		m.writeString(subject);
		m.writeString(body);
		m.writeInts(counts);
		m.writeInts(indices);
		m.writeInt(money);
		m.writeInt(cod);
		return m;
	}

	/** Mail to the service. */
	public static Message createServiceMail(byte kind, String subject, String body) {
		Message m = new Message(REQ_MAIL_SERVICE);
		m.writeByte(kind);
		m.writeString(subject);
		m.writeString(body);
		return m;
	}

	/** Takes attachments; answered by RES_MAIL_TAKEN. */
	public static Message createTakeAttachment(long mailId) {
		Message m = new Message(REQ_MAIL_TAKE);
		m.writeLong(mailId);
		return m;
	}

	/** Deletes a mail. */
	public static Message deleteMail(long mailId) {
		Message m = new Message(REQ_MAIL_DELETE);
		m.writeLong(mailId);
		return m;
	}

	/** First mail page. */
	public static Message mailList(int page, int pageSize) {
		Message m = new Message(REQ_MAIL_PAGE);
		m.writeInt(page);
		m.writeInt(pageSize);
		return m;
	}

	/** Reads a mail. */
	public static Message readMail(long mailId) {
		Message m = new Message(REQ_MAIL_READ);
		m.writeLong(mailId);
		return m;
	}

	/** First mail page. */
	public static Message requestList(int page, int pageSize) {
		Message m = new Message(REQ_MAIL_PAGE);
		m.writeInt(page);
		m.writeInt(pageSize);
		return m;
	}

	/** Mail list page. */
	public static Message requestPage(int page, int pageSize) {
		Message m = new Message(REQ_MAIL_PAGE);
		m.writeInt(page);
		m.writeInt(pageSize);
		return m;
	}

	/** Takes attachments. */
	public static Message takeAttachments(long mailId) {
		Message m = new Message(REQ_MAIL_TAKE);
		m.writeLong(mailId);
		return m;
	}


	// ── chat ──────────────────────────────

	/** Quick speech line (same as chatMessage). */
	public static Message buildChatPacket(ChatMessage msg, ItemLink itemLink, TaskLink taskLink) {
		Message m = new Message(REQ_CHAT);
		m.writeInt(msg.getChannel());
		m.writeLong(msg.getReceiverId());
		m.writeString(msg.getReceiverName());
		m.writeString(msg.getContent());
		m.writeLong(itemLink == null ? 0L : itemLink.getId());
		m.writeLong(taskLink == null ? 0L : taskLink.getId());
		return m;
	}

	/** Details of an item linked in chat. */
	public static Message buildRequest(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Opens (1) or closes (0) a chat channel. */
	public static Message channelState(byte channel, byte state) {
		Message m = new Message(REQ_CHANNEL_STATE);
		m.writeByte(channel);
		m.writeByte(state);
		return m;
	}

	/** Sends a chat line with optional item and task links. */
	public static Message chatMessage(ChatMessage msg, ItemLink itemLink, TaskLink taskLink) {
		Message m = new Message(REQ_CHAT);
		m.writeInt(msg.getChannel());
		m.writeLong(msg.getReceiverId());
		m.writeString(msg.getReceiverName());
		m.writeString(msg.getContent());
		m.writeLong(itemLink == null ? 0L : itemLink.getId());
		m.writeLong(taskLink == null ? 0L : taskLink.getId());
		return m;
	}


	// ── friends, relations, player info, mentor ──────────────────────────────

	/** Own character info. */
	public static Message characterInfo() {
		return new Message(REQ_CHARACTER_INFO);
	}

	/** Own character status. */
	public static Message characterStatus() {
		return new Message(REQ_CHARACTER_STATUS);
	}

	/** Mentor list; answered by RES_MASTERS_AND_PRENTICES. */
	public static Message mentorInfo() {
		return new Message(REQ_MENTOR_INFO);
	}

	/** Edits friend/black/enemy lists. */
	public static Message relation(byte op, byte list, int playerId, String name) {
		Message m = new Message(REQ_RELATION);
		m.writeByte(op);
		m.writeByte(list);
		m.writeInt(playerId);
		m.writeString(name);
		return m;
	}

	/** Own info. */
	public static Message requestPlayerInfo() {
		return new Message(REQ_PLAYER_INFO);
	}

	/** Player menu special action. */
	public static Message special(long playerId) {
		Message m = new Message(REQ_SPECIAL);
		m.writeLong(playerId);
		return m;
	}

	/** Mentor relation operation. */
	public static Message training(byte op, int playerId) {
		Message m = new Message(REQ_TRAINING);
		m.writeByte(op);
		m.writeInt(playerId);
		return m;
	}

	/** Another player's info; answered by RES_SELECTED_UNIT. */
	public static Message viewInfo(int playerId) {
		Message m = new Message(REQ_VIEW_INFO);
		m.writeInt(playerId);
		return m;
	}


	// ── clan ──────────────────────────────

	/** Mutes (true) or unmutes (false) a member in the clan's channel; answered by RES_CLAN_PLACEMENT_RESULT. */
	public static Message changeMemberStatus(String name, boolean on) {
		Message m = new Message(REQ_CLAN_MEMBER_STATUS);
		m.writeString(name);
		m.writeBoolean(on);
		return m;
	}

	/** Creates a clan; answered by RES_CLAN_CREATED. */
	public static Message createGroup(String clanName) {
		Message m = new Message(REQ_CLAN_CREATE);
		m.writeString(clanName);
		return m;
	}

	/** Clan details; answered by RES_UPDATE_CLAN_INFO. */
	public static Message getClanInfo(int clanId) {
		Message m = new Message(REQ_CLAN_INFO);
		m.writeInt(clanId);
		return m;
	}

	/** Party with a clan member. */
	public static Message getMemberInfo(int memberId) {
		Message m = new Message(REQ_CLAN_MEMBER_PARTY);
		m.writeInt(memberId);
		return m;
	}

	/** Kicks a member; answered by RES_CLAN_KICK_RESULT. */
	public static Message kickMember(String name) {
		Message m = new Message(REQ_CLAN_KICK);
		m.writeString(name);
		return m;
	}

	/** Leaves the clan; answered by RES_CLAN_LEAVE_RESULT. */
	public static Message leaveClan() {
		return new Message(REQ_CLAN_LEAVE);
	}

	/** Member page; answered by RES_CLAN_MEMBERS. */
	public static Message listClanMembers(int clanId, int rows, int page) {
		Message m = new Message(REQ_CLAN_MEMBERS);
		m.writeInt(clanId);
		m.writeInt(rows);
		m.writeInt(page);
		return m;
	}

	/** Clan info for a name; answered by RES_UPDATE_CLAN_INFO. */
	public static Message requestClanInfo(String name) {
		Message m = new Message(REQ_CLAN_INFO_BY_NAME);
		m.writeString(name);
		return m;
	}

	/** Sets a clan title; answered by RES_CLAN_TITLE_RESULT. */
	public static Message setMemberRank(String name, int rank) {
		Message m = new Message(REQ_CLAN_RANK);
		m.writeString(name);
		m.writeInt(rank);
		return m;
	}


	// ── party ──────────────────────────────

	/** Invites a player to the party. */
	public static Message party(int playerId) {
		Message m = new Message(REQ_PARTY_INVITE);
		m.writeInt(playerId);
		return m;
	}

	/** Asks to join the target's party. */
	public static Message partyOther(int playerId) {
		Message m = new Message(REQ_PARTY_JOIN);
		m.writeInt(playerId);
		return m;
	}

	/** Party members; answered by RES_PARTY_MEMBERS. */
	public static Message queryParty(int partyId) {
		Message m = new Message(REQ_PARTY_QUERY);
		m.writeInt(partyId);
		return m;
	}


	// ── duel / spar ──────────────────────────────

	/** Answer to a spar invitation. */
	public static Message buildResponse(byte answer, int challengerId) {
		Message m = new Message(REQ_DUEL_ANSWER);
		m.writeByte(answer);
		m.writeInt(challengerId);
		return m;
	}

	/** Player menu choose-other. */
	public static Message chooseOther(String playerName, byte slot) {
		Message m = new Message(REQ_CHOOSE_OTHER);
		m.writeString(playerName);
		m.writeByte(slot);
		return m;
	}

	/** Spar invitation. */
	public static Message showOff(int playerId, String name) {
		Message m = new Message(REQ_DUEL_INVITE);
		m.writeInt(playerId);
		m.writeString(name);
		return m;
	}


	// ── trade ──────────────────────────────

	/** Trade reply (empty = refuse). */
	public static Message buildTradeReply(String text) {
		Message m = new Message(REQ_TRADE_REPLY);
		m.writeString(text);
		return m;
	}

	/** Cancels the trade. */
	public static Message cancelTrade(String text) {
		Message m = new Message(REQ_TRADE_CANCEL);
		m.writeString(text);
		return m;
	}

	/** Locks the own offer. */
	public static Message lockOperations() {
		return new Message(REQ_TRADE_LOCK);
	}

	/** Trade list button. */
	public static Message openItemSlot(int listIndex) {
		Message m = new Message(REQ_TRADE_SLOT);
		m.writeInt(listIndex);
		return m;
	}

	/** Money offered. */
	public static Message setPrice(int money) {
		Message m = new Message(REQ_TRADE_MONEY);
		m.writeInt(money);
		return m;
	}

	/** Trade invitation. */
	public static Message trade(int playerId) {
		Message m = new Message(REQ_TRADE_INVITE);
		m.writeInt(playerId);
		return m;
	}

	/** Puts an item into the trade. */
	public static Message tradeItem(int listIndex, long itemId, int count) {
		Message m = new Message(REQ_TRADE_ITEM);
		m.writeInt(listIndex);
		m.writeLong(itemId);
		m.writeInt(count);
		return m;
	}

	/** Unlocks the own offer. */
	public static Message unlockOperations() {
		return new Message(REQ_TRADE_UNLOCK);
	}


	// ── tasks ──────────────────────────────

	/** Details of a task reward item. */
	public static Message encodeItem(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Task operation (1 accept, 2 complete, 3 abandon, 4 share). */
	public static Message encodeTask(byte op, int taskId, byte rewardIndex) {
		Message m = new Message(REQ_TASK_OP);
		m.writeByte(op);
		m.writeInt(taskId);
		m.writeByte(rewardIndex);
		return m;
	}

	/** Task definition; answered by RES_TASK_RESULT. */
	public static Message queryTask(int taskId) {
		Message m = new Message(REQ_QUERY_TASK);
		m.writeInt(taskId);
		return m;
	}


	// ── skills ──────────────────────────────

	/** Skill detail. */
	public static Message buildUseItem(short skillId, short rank, byte flag) {
		Message m = new Message(REQ_SKILL_DETAIL);
		m.writeShort(skillId);
		m.writeShort(rank);
		m.writeByte(flag);
		return m;
	}

	/** Skill detail at a rank. */
	public static Message equipRequest(short skillId, short rank, byte flag) {
		Message m = new Message(REQ_SKILL_DETAIL);
		m.writeShort(skillId);
		m.writeShort(rank);
		m.writeByte(flag);
		return m;
	}

	/** Learns or raises a skill. */
	public static Message skillRequest(byte tab, byte skillIndex) {
		Message m = new Message(REQ_SKILL_LEARN);
		m.writeByte(tab);
		m.writeByte(skillIndex);
		return m;
	}


	// ── craft, strengthen, gem inlay ──────────────────────────────

	/** Opens gem inlay; answered by RES_GEM_INLAY. */
	public static Message buildFeed(long itemId) {
		Message m = new Message(REQ_GEM_INLAY);
		m.writeLong(itemId);
		return m;
	}

	/** Strengthen: item chosen; answered by RES_EQUIPMENT_UPGRADE. */
	public static Message buildSelectItem(long itemId) {
		Message m = new Message(REQ_UPGRADE_SELECT);
		m.writeLong(itemId);
		return m;
	}

	/** Strengthens; answered by RES_EQUIPMENT_UPGRADE_RESULT. */
	public static Message buildStrengthen(long itemId, long targetId, int targetIndex) {
		Message m = new Message(REQ_UPGRADE);
		m.writeLong(itemId);
		m.writeLong(targetId);
		m.writeInt(targetIndex);
		return m;
	}

	/** Inserts a gem. */
	public static Message equipItem(long equipmentId, byte socket, short gemIndex) {
		Message m = new Message(REQ_GEM_INSERT);
		m.writeLong(equipmentId);
		m.writeByte(socket);
		m.writeShort(gemIndex);
		return m;
	}

	/** Craft product details. */
	public static Message requestProduct(long itemId) {
		Message m = new Message(REQ_ITEM_DETAIL);
		m.writeLong(itemId);
		return m;
	}

	/** Equipment restore; answered by RES_EQUIPMENT_RESTORE. */
	public static Message restore(long equipmentId) {
		Message m = new Message(REQ_RESTORE);
		m.writeLong(equipmentId);
		return m;
	}

	/** Puts a material into a craft slot. */
	public static Message selectMaterial(int slot, long itemId) {
		Message m = new Message(REQ_CRAFT_MATERIAL);
		m.writeInt(slot);
		m.writeLong(itemId);
		return m;
	}

	/** Crafts. */
	public static Message synthesize(int[] slotIds, long[] values) {
		Message m = new Message(REQ_CRAFT);
		m.writeInts(slotIds);
		m.writeLongs(values);
		return m;
	}

	/** Removes a gem. */
	public static Message unequipItem(long equipmentId, byte gemIndex, short socket) {
		Message m = new Message(REQ_GEM_REMOVE);
		m.writeLong(equipmentId);
		m.writeByte(gemIndex);
		m.writeShort(socket);
		return m;
	}

	/** Synthesizes the equipment of the synthesis window; answered by RES_SYNTHESIS_RESULT. */
	public static Message synthesizeEquipment(long equipmentId) {
		Message m = new Message(REQ_SYNTHESIZE_EQUIPMENT);
		m.writeLong(equipmentId);
		return m;
	}

	/** Drill window: equipment chosen; answered by RES_EQUIPMENT_DRILL. */
	public static Message queryDrill(long equipmentId) {
		Message m = new Message(REQ_DRILL_QUERY);
		m.writeLong(equipmentId);
		return m;
	}

	/** Drills a socket (confirmed after the server asked); answered by RES_EQUIPMENT_DRILL. */
	public static Message drill(long equipmentId, int drillIndex, boolean confirmed) {
		Message m = new Message(REQ_DRILL);
		m.writeLong(equipmentId);
		m.writeInt(drillIndex);
		m.writeBoolean(confirmed);
		return m;
	}

	/** Repairs an item for gold (Repair, the backpack's mode 4); answered by RES_MESSAGE. */
	public static Message repair(long itemId) {
		Message m = new Message(REQ_REPAIR);
		m.writeLong(itemId);
		return m;
	}


	// ── rankings ──────────────────────────────

	/** Enters an item into a ranking. */
	public static Message buildRatingJoin(long itemId) {
		Message m = new Message(REQ_RATING_JOIN);
		m.writeLong(itemId);
		return m;
	}

	/** Refresh (rankings; warehouse); answered by RES_SHOW_TOP_LIST. */
	public static Message requestRefresh() {
		return new Message(REQ_REFRESH);
	}

	/** Chooses a ranking; answered by RES_SHOW_RANK_LIST. */
	public static Message selectChoice(String title, String value) {
		Message m = new Message(REQ_RANK_SELECT);
		m.writeString(title);
		m.writeString(value);
		return m;
	}


	// ── recommend a friend ──────────────────────────────

	/** Recommends a friend; answered by RES_RECOMMEND_RESULT. */
	public static Message buildSmsRequest(String phone, String nick) {
		Message m = new Message(REQ_RECOMMEND);
		m.writeString(phone);
		m.writeString(nick);
		return m;
	}


	// ── misc ──────────────────────────────

	/** Client settings (settings window). */
	public static Message saveClientSettings(int speed, int viewW, int viewH) {
		Message m = new Message(REQ_CLIENT_SETTINGS);
		m.writeInt(speed);
		m.writeInt(viewW);
		m.writeInt(viewH);
		return m;
	}

	/** Task operation (task list window). */
	public static Message taskOperation(byte op, int taskId, byte extra) {
		Message m = new Message(REQ_TASK_OP);
		m.writeByte(op);
		m.writeInt(taskId);
		m.writeByte(extra);
		return m;
	}

	/** Yes to a confirm prompt. */
	public static Message confirm(byte code, boolean yes) {
		Message m = new Message(REQ_CONFIRM);
		m.writeByte(code);
		m.writeBoolean(yes);
		return m;
	}

	/** Names a slot. */
	public static Message setSlotName(int slot, String text) {
		Message m = new Message(REQ_SLOT_NAME);
		m.writeInt(slot);
		m.writeString(text);
		return m;
	}

	/** Client settings (hotkey speed toggle). */
	public static Message setZoom(int speed, int viewW, int viewH) {
		Message m = new Message(REQ_CLIENT_SETTINGS);
		m.writeInt(speed);
		m.writeInt(viewW);
		m.writeInt(viewH);
		return m;
	}


	// ── answers of the server-driven dialogs (senders: TradeResponseDialog, InviteHandler, ...) ──────────────────────────────

	/** Answer to a trade invitation (TradeResponseDialog). */
	public static Message tradeAnswer(int playerId, boolean accept) {
		Message m = new Message(REQ_TRADE_ANSWER);
		m.writeInt(playerId);
		m.writeBoolean(accept);
		return m;
	}

	/** Answer to a party invitation (InviteHandler). */
	public static Message inviteAnswer(int inviterId, boolean accept) {
		Message m = new Message(REQ_PARTY_INVITE_ANSWER);
		m.writeInt(inviterId);
		m.writeBoolean(accept);
		return m;
	}

	/** Answer to a request to join the own party (JoinRequestHandler). */
	public static Message joinRequestAnswer(int requestId, boolean accept) {
		Message m = new Message(REQ_PARTY_JOIN_ANSWER);
		m.writeInt(requestId);
		m.writeBoolean(accept);
		return m;
	}

	/** Resurrection choice (Resurrection). */
	public static Message resurrect(byte choice) {
		Message m = new Message(REQ_RESURRECT);
		m.writeByte(choice);
		return m;
	}

	/** Answer to a clan invitation (ClanInviteHandler). */
	public static Message clanInviteAnswer(String inviter, boolean accept) {
		Message m = new Message(REQ_CLAN_INVITE_ANSWER);
		m.writeString(inviter);
		m.writeBoolean(accept);
		return m;
	}

	/** Confirms a clan join (ClanJoinRequestHandler). */
	public static Message clanJoinConfirm(String name, boolean accept) {
		Message m = new Message(REQ_CLAN_JOIN_CONFIRM);
		m.writeString(name);
		m.writeBoolean(accept);
		return m;
	}

	/** Button chosen in a server choice dialog (ChoiceListener). */
	public static Message choiceAnswer(int requestId, int index) {
		Message m = new Message(REQ_CHOICE_ANSWER);
		m.writeInt(requestId);
		m.writeInt(index);
		return m;
	}

	// ── dispatch ──────────────────────────────

	/**
	 * Reads the fields of a received message and calls the handler of the current screen. A reply
	 * for a screen that is not current is read and dropped; an unknown type is ignored.
	 */
	public static void dispatch(Message m, BaseScreen screen) throws IOException {
		if (screen == null)
			return;
		switch (m.type) {
		case ERROR:
			m.code = m.readInt();
			GameControl.instance.onErrorReply(null, m);
			return;
		case Layer.LINK_FAILED:
			GameControl.instance.onError(m.readInt(), m.readString());
			return;
		case Layer.LINK_LOST:
			GameControl.instance.onLinkLost(null);
			return;
		case RES_SKILL_RANKS: {
			Hero hero = GameSession.getInstance().getPlayer();
			hero.setCounts(m.readBytes(), m.readBytes());
			hero.skillA = m.readInt();
			hero.skillB = m.readInt();
			return;
		}
		case RES_TIME_SYNC: {
			long time = m.readLong();
			long latency = m.readLong();
			screen.adjustTimers(time, latency);
			return;
		}
		case RES_PROBE: {
			int value = m.readInt();
			screen.sendCommand(value);
			return;
		}
		case RES_PROBE_TIMED: {
			int id = m.readInt();
			long value = m.readLong();
			screen.sendTimedCommand(id, value);
			return;
		}
		case RES_PLAYER_STATUS: {
			long playerId = m.readLong();
			short status = m.readShort();
			screen.updatePlayerStatus(playerId, status);
			return;
		}
		case RES_SMS_PROMPT: {
			String message = m.readString();
			byte type = m.readByte();
			if (screen instanceof LoginModule)
				((LoginModule) screen).showMessage(message, type);
			else if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleSmsBindResult(message, type);
			return;
		}
		case RES_IDLE: {
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).doNothing();
			return;
		}
		case RES_RECEIVE_PATCH_CHUNK: {
			int offset = m.readInt();
			int chunkIndex = m.readInt();
			byte[] data = m.readBytes();
			if (screen instanceof GameLoader)
				((GameLoader) screen).receivePatchChunk(offset, chunkIndex, data);
			return;
		}
		case RES_VERSION_INFO: {
			byte status = m.readByte();
			String host = m.readString();
			String[] updateInfo = m.readStrings();
			String extraInfo = m.readString();
			String headerInfo = m.readString();
			String channelId = m.readString();
			String msg = m.readString();
			if (screen instanceof GameLoader)
				((GameLoader) screen).handleVersionInfo(status, host, updateInfo, extraInfo, headerInfo, channelId, msg);
			return;
		}
		case RES_PATCH_START: {
			byte status = m.readByte();
			int patchLength = m.readInt();
			int chunkCount = m.readInt();
			byte flags = m.readByte();
			if (screen instanceof GameLoader)
				((GameLoader) screen).handlePatchStart(status, patchLength, chunkCount, flags);
			return;
		}
		case RES_SERVER_LIST_RECEIVED: {
			String[] names = m.readStrings();
			int[] counts = m.readInts();
			byte[] statuses = m.readBytes();
			String[] addresses = m.readStrings();
			byte[] regions = m.readBytes();
			byte[] types = m.readBytes();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onServerListReceived(names, counts, statuses, addresses, regions, types);
			return;
		}
		case RES_LOGIN_RESULT: {
			byte result = m.readByte();
			String message = m.readString();
			String ticket = m.readString();
			String sessionKey = m.readString();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onLoginResult(result, message, ticket, sessionKey);
			return;
		}
		case RES_PLAYERS_RECEIVED: {
			Hero[] players = readHeroArray(m);
			if (screen instanceof LoginModule)
				((LoginModule) screen).onPlayersReceived(players);
			else if (screen instanceof PlayingModule)
				((PlayingModule) screen).onPlayersReceived(players);
			return;
		}
		case RES_CREATE_RESULT: {
			byte result = m.readByte();
			String message = m.readString();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onCreateResult(result, message);
			return;
		}
		case RES_ENTER_WORLD: {
			byte result = m.readByte();
			String message = m.readString();
			UnitInfo[] party = readUnitInfoArray(m);
			int worldMapVersion = m.readInt();
			int mapVersion = m.readInt();
			short[] tileFlags = m.readShorts();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onEnterWorld(result, message, party, worldMapVersion, mapVersion, tileFlags);
			return;
		}
		case RES_REGISTER_RESULT: {
			long result = m.readLong();
			String message = m.readString();
			String friendServer = m.readString();
			String friend = m.readString();
			String friendCharacter = m.readString();
			byte friendRace = m.readByte();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onRegisterResult(result, message, friendServer, friend, friendCharacter, friendRace);
			return;
		}
		case RES_CHARACTER_DELETED: {
			byte result = m.readByte();
			String message = m.readString();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onCharacterDeleted(result, message);
			return;
		}
		case RES_PASSWORD_CHANGED: {
			byte result = m.readByte();
			String message = m.readString();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onPasswordChanged(result, message);
			return;
		}
		case RES_BIND_RESULT: {
			String loginInfo = m.readString();
			if (screen instanceof LoginModule)
				((LoginModule) screen).onBindResult(loginInfo);
			return;
		}
		case RES_APPLY_STATE_UPDATE: {
			Hero[] playerStats = readHeroArray(m);
			Creature[] enemies = readCreatureArray(m);
			Obstacle[] obstacles = readObstacleArray(m);
			Hero[] rewards = readHeroArray(m);
			Creature[] reinforcements = readCreatureArray(m);
			Obstacle[] replacements = readObstacleArray(m);
			MovePath[] effects = readMovePathArray(m);
			SpriteEffect[] visualEffects = readSpriteEffectArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).applyStateUpdate(playerStats, enemies, obstacles, rewards, reinforcements, replacements, effects, visualEffects);
			return;
		}
		case RES_ENTER_MAP: {
			String mapName = m.readString();
			int direction = m.readInt();
			short[] tileData = m.readShorts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).enterMap(mapName, direction, tileData);
			return;
		}
		case RES_CONFIRM_TRADE: {
			int playerId = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).confirmTrade(playerId);
			return;
		}
		case RES_CANCEL_TRADE: {
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).cancelTrade();
			return;
		}
		case RES_OPEN_TRADE: {
			int targetId = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).openTrade(targetId);
			return;
		}
		case RES_TRADE_SUCCEEDED: {
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onTradeSucceeded();
			return;
		}
		case RES_UPDATE_TRADE_OFFERS: {
			long[] leftIds = m.readLongs();
			int[] leftCounts = m.readInts();
			int leftMoney = m.readInt();
			int[] leftDues = m.readInts();
			boolean leftLocked = m.readBoolean();
			long[] rightIds = m.readLongs();
			int[] rightCounts = m.readInts();
			int rightMoney = m.readInt();
			boolean rightLocked = m.readBoolean();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateTradeOffers(leftIds, leftCounts, leftMoney, leftDues, leftLocked, rightIds, rightCounts, rightMoney, rightLocked);
			return;
		}
		case RES_ENTER_GAME: {
			byte result = m.readByte();
			String errorMessage = m.readString();
			int vocation = m.readInt();
			int level = m.readInt();
			short mapX = m.readShort();
			short mapY = m.readShort();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).enterGame(result, errorMessage, vocation, level, mapX, mapY);
			return;
		}
		case RES_MESSAGE: {
			byte messageType = m.readByte();
			String content = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleMessage(messageType, content);
			return;
		}
		case RES_TASK_LIST: {
			TaskEntry[] characterSlots = readTaskEntryArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateTaskList(characterSlots);
			return;
		}
		case RES_MAP_DATA: {
			String mapName = m.readString();
			byte command = m.readByte();
			String message = m.readString();
			int totalLength = m.readInt();
			int dataSize = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onMapData(mapName, command, message, totalLength, dataSize);
			return;
		}
		case RES_IMAGE_DATA: {
			byte imageType = m.readByte();
			short imageId = m.readShort();
			byte[] imageData = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onImageData(imageType, imageId, imageData);
			return;
		}
		case RES_MAIL_DELETED: {
			String userInput = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onMailDeleted(userInput);
			return;
		}
		case RES_MAIL_CONTENT: {
			byte serverIndex = m.readByte();
			String sender = m.readString();
			String subject = m.readString();
			int serverId = m.readInt();
			String content = m.readString();
			long[] itemIds = m.readLongs();
			int[] itemCounts = m.readInts();
			int money = m.readInt();
			int bonus = m.readInt();
			long mailId = m.readLong();
			long sentTime = m.readLong();
			int collect = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateMailContent(serverIndex, sender, subject, serverId, content, itemIds, itemCounts, money, bonus, mailId, sentTime, collect);
			return;
		}
		case RES_MAIL_TAKEN: {
			String input = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onAttachmentsTaken(input);
			return;
		}
		case RES_MAIL_LIST: {
			long[] entryIds = m.readLongs();
			byte[] entryTypes = m.readBytes();
			byte[] entryFlags = m.readBytes();
			String[] entryNames = m.readStrings();
			String[] entryDescriptions = m.readStrings();
			long[] expiryTimes = m.readLongs();
			int vocationCount = m.readInt();
			int currentVocationIndex = m.readInt();
			int[] reservedValues = m.readInts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateMailList(entryIds, entryTypes, entryFlags, entryNames, entryDescriptions, expiryTimes, vocationCount, currentVocationIndex, reservedValues);
			return;
		}
		case RES_APPLY_FIELD_EFFECT: {
			byte spriteType = m.readByte();
			int spriteId = m.readInt();
			short posX = m.readShort();
			short posY = m.readShort();
			int skillId = m.readInt();
			byte skillLevel = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).applyFieldEffect(spriteType, spriteId, posX, posY, skillId, skillLevel);
			return;
		}
		case RES_UPDATE_UNIT_VALUE: {
			byte spriteType = m.readByte();
			int spriteId = m.readInt();
			int infoValue = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateUnitValue(spriteType, spriteId, infoValue);
			return;
		}
		case RES_UPDATE_UNIT_INFO: {
			byte spriteType = m.readByte();
			int spriteId = m.readInt();
			UnitInfo unitInfo = readUnitInfo(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateUnitInfo(spriteType, spriteId, unitInfo);
			return;
		}
		case RES_UPDATE_ENTITY_BYTES: {
			long[] itemIds = m.readLongs();
			byte[] flags = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateEntityBytes(itemIds, flags);
			return;
		}
		case RES_UPDATE_ENTITY_VALUES: {
			MaterialItem[] updatedItems = readMaterialItemArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateEntityValues(updatedItems);
			return;
		}
		case RES_APPLY_EFFECT: {
			byte delta = m.readByte();
			short slotIndex = m.readShort();
			long itemId = m.readLong();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).applyEffect(delta, slotIndex, itemId);
			return;
		}
		case RES_SHOW_FLOATING_TEXT: {
			byte targetType = m.readByte();
			int targetId = m.readInt();
			byte eventId = m.readByte();
			int value = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showFloatingText(targetType, targetId, eventId, value);
			return;
		}
		case RES_SET_FLAGS: {
			int[] ids = m.readInts();
			boolean[] flags = m.readBooleans();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).setFlags(ids, flags);
			return;
		}
		case RES_UPDATE_ITEM: {
			short itemIndex = m.readShort();
			short templateId = m.readShort();
			long quantity = m.readLong();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateItem(itemIndex, templateId, quantity);
			return;
		}
		case RES_REMOVE_ITEMS: {
			ItemRemoval[] itemRemovals = readItemRemovalArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).removeItems(itemRemovals);
			return;
		}
		case RES_ITEM_ICON: {
			long itemUid = m.readLong();
			String iconResName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).registerItemIcon(itemUid, iconResName);
			return;
		}
		case RES_LOAD_OBJECTS: {
			ItemTemplate[] itemSeals = readItemTemplateArray(m);
			UsableItem[] uiSealLayer = readUsableItemArray(m);
			MaterialItem[] seal = readMaterialItemArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).loadObjects(itemSeals, uiSealLayer, seal);
			return;
		}
		case RES_SET_LAYOUT: {
			Profession skills = readProfession(m);
			SkillTree[] abilities = readSkillTreeArray(m);
			SkillNode[] items = readSkillNodeArray(m);
			byte primaryCount = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).setLayout(skills, abilities, items, primaryCount);
			return;
		}
		case RES_UPDATE_GROUPS: {
			byte formationType = m.readByte();
			long[] leftmostItems = m.readLongs();
			long[] rightmostItems = m.readLongs();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateGroups(formationType, leftmostItems, rightmostItems);
			return;
		}
		case RES_SELECTED_UNIT: {
			int playerId = m.readInt();
			long[] itemIds = m.readLongs();
			Hero hero = readHero(m);
			hero.setUnitInfo(readUnitInfo(m));
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleSelectedUnit(playerId, itemIds, hero);
			return;
		}
		case RES_UPDATE_SLOTS: {
			long[] itemIndices = m.readLongs();
			short[] itemTemplateIndices = m.readShorts();
			StockRecord[] stockRecords = readStockRecordArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateSlots(itemIndices, itemTemplateIndices, stockRecords);
			return;
		}
		case RES_RESTORE_STATE: {
			byte[] buffer = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).restoreState(buffer);
			return;
		}
		case RES_SET_ITEM_LABEL: {
			short itemIndex = m.readShort();
			byte slot = m.readByte();
			String iconResName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).setItemLabel(itemIndex, slot, iconResName);
			return;
		}
		case RES_SET_NAMES: {
			String[] names = m.readStrings();
			byte[] previewIds = m.readBytes();
			short[] positions = m.readShorts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).setNames(names, previewIds, positions);
			return;
		}
		case RES_SKILL_TABLES: {
			int[] weaponIndexes = m.readInts();
			MoveRule[] moveRules = readMoveRuleArray(m);
			QuickSlotData[] quickSlotRules = readQuickSlotDataArray(m);
			StatModifier[] statModifiers = readStatModifierArray(m);
			StatBuff[] statBuffs = readStatBuffArray(m);
			PathScorer[] pathScorers = readPathScorerArray(m);
			SealInfo[] seals = readSealInfoArray(m);
			ChestInfo[] chestRules = readChestInfoArray(m);
			ChargeSkill[] chargeSkills = readChargeSkillArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).registerSkillTables(weaponIndexes, moveRules, quickSlotRules, statModifiers, statBuffs, pathScorers, seals, chestRules, chargeSkills);
			return;
		}
		case RES_APPLY_VALUE: {
			byte targetType = m.readByte();
			int targetId = m.readInt();
			short fieldId = m.readShort();
			short value = m.readShort();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).applyValue(targetType, targetId, fieldId, value);
			return;
		}
		case RES_SEARCH_RESULTS: {
			String filtersTitle = m.readString();
			ShopItem[] prevItems = readShopItemArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleSearchResults(filtersTitle, prevItems);
			return;
		}
		case RES_LINK_TARGET: {
			byte sourceType = m.readByte();
			int sourceId = m.readInt();
			byte targetType = m.readByte();
			int targetId = m.readInt();
			int comboId = m.readInt();
			byte damageCount = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).linkTarget(sourceType, sourceId, targetType, targetId, comboId, damageCount);
			return;
		}
		case RES_TASK_RESULT: {
			TaskTemplate node = readTaskTemplate(m);
			TaskGoal[] options = readTaskGoalArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleTaskResult(node, options);
			return;
		}
		case RES_REPLACE_ENTRIES: {
			TaskEntry[] results = readTaskProgressArray(m);
			String[] names = m.readStrings();
			int[] indices = m.readInts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).replaceEntries(results, names, indices);
			return;
		}
		case RES_FLOP_AVAILABLE: {
			int sourceEntityId = m.readInt();
			int itemCount = m.readInt();
			ItemTemplate[] items = readItemTemplateArray(m);
			byte[] requiredRanks = m.readBytes();
			for (int i = 0; i < items.length; i++)
				items[i].setLootBinding(requiredRanks[i]);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleFlopAvailable(sourceEntityId, itemCount, items);
			return;
		}
		case RES_SHOW_MESSAGE_AND_RESET: {
			byte messageCode = m.readByte();
			String message = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showMessageAndReset(messageCode, message);
			return;
		}
		case RES_ENTITY_SEND: {
			byte mode = m.readByte();
			TaskEntry entity = readTaskProgress(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleEntitySend(mode, entity);
			return;
		}
		case RES_CAPTAIN_RANK: {
			int itemId = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleCaptainRank(itemId);
			return;
		}
		case RES_PARTY_DISBANDED: {
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onPartyDisbanded();
			return;
		}
		case RES_SHOW_INVITE_DIALOG: {
			int inviterId = m.readInt();
			String inviterName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showInviteDialog(inviterId, inviterName);
			return;
		}
		case RES_PARTY_LEAVE: {
			int memberId = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handlePartyLeave(memberId);
			return;
		}
		case RES_SEND_EQUIPMENT_ACTION: {
			int type = m.readInt();
			int targetId = m.readInt();
			int[] participants = m.readInts();
			byte kind = m.readByte();
			byte mode = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).sendEquipmentAction(type, targetId, participants, kind, mode);
			return;
		}
		case RES_SET_TRAINING_LEVELS: {
			byte levelA = m.readByte();
			byte levelB = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).setTrainingLevels(levelA, levelB);
			return;
		}
		case RES_SHOW_JOIN_REQUEST: {
			int requestId = m.readInt();
			String requestMessage = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showJoinRequest(requestId, requestMessage);
			return;
		}
		case RES_JOIN_RESULT: {
			int partyId = m.readInt();
			int memberId = m.readInt();
			String memberName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleJoinResult(partyId, memberId, memberName);
			return;
		}
		case RES_PARTY_MEMBERS: {
			Hero[] data = readHeroArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updatePartyMembers(data);
			return;
		}
		case RES_UPDATE_EQUIPMENT_SLOTS: {
			long[] itemIds = m.readLongs();
			int[] counts = m.readInts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateEquipmentSlots(itemIds, counts);
			return;
		}
		case RES_UPDATE_EQUIPMENT_SLOTS_AND_SHOW: {
			long[] itemIds = m.readLongs();
			int[] counts = m.readInts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateEquipmentSlotsAndShow(itemIds, counts);
			return;
		}
		case RES_SHOW_NOTICE: {
			String notice = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showNotice(notice);
			return;
		}
		case RES_SHOW_ERROR: {
			String errorMsg = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showError(errorMsg);
			return;
		}
		case RES_SHOW_RESURRECTION_DIALOG: {
			int seconds = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showResurrectionDialog(seconds);
			return;
		}
		case RES_STATUS_UPDATE: {
			byte result = m.readByte();
			String message = m.readString();
			int x = m.readInt();
			int y = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleStatusUpdate(result, message, x, y);
			return;
		}
		case RES_APPLY_ITEM_UPDATE: {
			ChatMessage chatMsg = readChatMessage(m);
			ItemLink user = readItemLink(m);
			TaskLink info = readTaskLink(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).applyItemUpdate(chatMsg, user, info);
			return;
		}
		case RES_SHOW_ALERT: {
			String message = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showAlert(message);
			return;
		}
		case RES_CONFIRM_ACTION: {
			byte itemType = m.readByte();
			boolean isRefill = m.readBoolean();
			String requiredItem = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).confirmAction(itemType, isRefill, requiredItem);
			return;
		}
		case RES_APPLY_FLAGS: {
			byte[] signals = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).applyFlags(signals);
			return;
		}
		case RES_REFRESH_FLAGS: {
			byte[] signals = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).refreshFlags(signals);
			return;
		}
		case RES_UPDATE_FRIEND_LIST: {
			byte listType = m.readByte();
			int[] ids = m.readInts();
			String[] names = m.readStrings();
			boolean[] online = m.readBooleans();
			short[] levels = m.readShorts();
			byte[] flags = m.readBytes();
			long[] levelValues = m.readLongs();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateFriendList(listType, ids, names, online, levels, flags, levelValues);
			return;
		}
		case RES_UPDATE_PEOPLE_INFO: {
			PeopleEntry[] people = readPeopleEntryArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updatePeopleInfo(people);
			return;
		}
		case RES_SEND_SIMPLE_ACTION: {
			byte actionType = m.readByte();
			byte effectId = m.readByte();
			int value = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).sendSimpleAction(actionType, effectId, value);
			return;
		}
		case RES_OPEN_SHOP: {
			ShopData shop = readShopData(m);
			ShopItem[] items = readShopItemArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).openShop(shop, items);
			return;
		}
		case RES_UPDATE_QUALITY: {
			long[] itemIds = m.readLongs();
			int[] slotLevels = m.readInts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateQuality(itemIds, slotLevels);
			return;
		}
		case RES_EQUIPMENT_UPGRADE: {
			byte result = m.readByte();
			String message = m.readString();
			long equipmentId = m.readLong();
			int unusedValue = m.readInt();
			int selectedSlot = m.readInt();
			String cost = m.readString();
			int slotIndex = m.readInt();
			int ownedCount = m.readInt();
			String[] names = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleEquipmentUpgrade(result, message, equipmentId, unusedValue, selectedSlot, cost, slotIndex, ownedCount, names);
			return;
		}
		case RES_EQUIPMENT_UPGRADE_RESULT: {
			byte result = m.readByte();
			String message = m.readString();
			long equipmentId = m.readLong();
			int level = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleEquipmentUpgradeResult(result, message, equipmentId, level);
			return;
		}
		case RES_GEM_INLAY: {
			long equipmentId = m.readLong();
			byte inlayNum = m.readByte();
			long[] gemIds = m.readLongs();
			String[] gemNames = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleGemInlay(equipmentId, inlayNum, gemIds, gemNames);
			return;
		}
		case RES_UPDATE_NEARBY_TELEPORTS: {
			Teleport[] teleports = readTeleportArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateNearbyTeleports(teleports);
			return;
		}
		case RES_OPEN_SYNTHESIS: {
			long equipmentId = m.readLong();
			String name = m.readString();
			long[] materialIds = m.readLongs();
			int[] counts = m.readInts();
			int[] required = m.readInts();
			int cost = m.readInt();
			boolean enabled = m.readBoolean();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).openSynthesis(equipmentId, name, materialIds, counts, required, cost, enabled);
			return;
		}
		case RES_SYNTHESIS_RESULT: {
			byte result = m.readByte();
			String message = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleSynthesisResult(result, message);
			return;
		}
		case RES_EQUIPMENT_DRILL: {
			byte result = m.readByte();
			byte subResult = m.readByte();
			String message = m.readString();
			long equipmentId = m.readLong();
			long[] drillIds = m.readLongs();
			int ownedCount = m.readInt();
			int unusedValue = m.readInt();
			String drillName = m.readString();
			int requiredCount = m.readInt();
			String[] drillNames = m.readStrings();
			int requiredGold = m.readInt();
			int drillIndex = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleEquipmentDrill(result, subResult, message, equipmentId, drillIds, ownedCount, unusedValue, drillName, requiredCount, drillNames, requiredGold, drillIndex);
			return;
		}
		case RES_UPDATE_DIALOG_ENTRY: {
			String title = m.readString();
			int index = m.readInt();
			String text = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateDialogEntry(title, index, text);
			return;
		}
		case RES_UPDATE_EVENTS: {
			EventRow[] eventList = readEventRowArray(m);
			EventRow[] ranking = readEventRowArray(m);
			EventRow[] rows2 = readEventRowArray(m);
			EventRow[] rows3 = readEventRowArray(m);
			EventRow[] rows4 = readEventRowArray(m);
			EventRow[] rows5 = readEventRowArray(m);
			EventRow[] rows6 = readEventRowArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateEvents(eventList, ranking, rows2, rows3, rows4, rows5, rows6);
			return;
		}
		case RES_UPDATE_EVENT_ICON: {
			long eventId = m.readLong();
			String iconName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateEventIcon(eventId, iconName);
			return;
		}
		case RES_EQUIPMENT_RESTORE: {
			int index = m.readInt();
			long articleId = m.readLong();
			String name = m.readString();
			String description = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleEquipmentRestore(index, articleId, name, description);
			return;
		}
		case RES_MASTERS_AND_PRENTICES: {
			byte mode = m.readByte();
			String[] names = m.readStrings();
			int[] ids = m.readInts();
			byte[] onlineFlags = m.readBytes();
			String[] lines = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleMastersAndPrentices(mode, names, ids, onlineFlags, lines);
			return;
		}
		case RES_BATTLEFIELD_LIST: {
			BattlefieldEntry[] entries = readBattlefieldEntryArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleBattlefieldList(entries);
			return;
		}
		case RES_BATTLEFIELD_INFO: {
			String battleId = m.readString();
			boolean isRegister = m.readBoolean();
			String description = m.readString();
			StatEntry[] statDatas = readStatEntryArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleBattlefieldInfo(battleId, isRegister, description, statDatas);
			return;
		}
		case RES_APPLY_NAME_LIST: {
			String[] nameList = m.readStrings();
			int[] ids = m.readInts();
			boolean isFull = m.readBoolean();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).applyNameList(nameList, ids, isFull);
			return;
		}
		case RES_OPEN_SYNTHESIS_WINDOW: {
			byte[] allowedTypes = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).openSynthesisWindow(allowedTypes);
			return;
		}
		case RES_UPDATE_SYNTHESIS_WINDOW: {
			long remainingMs = m.readLong();
			int maxSlots = m.readInt();
			int requiredAmount = m.readInt();
			String[] hints = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateSynthesisWindow(remainingMs, maxSlots, requiredAmount, hints);
			return;
		}
		case RES_CHAT_MESSAGE: {
			byte chatMode = m.readByte();
			String chatMessage = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onChatMessage(chatMode, chatMessage);
			return;
		}
		case RES_CHALLENGE_REQUEST: {
			int challengerId = m.readInt();
			String challengerName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onChallengeRequest(challengerId, challengerName);
			return;
		}
		case RES_DECLINE_MESSAGE: {
			byte declineType = m.readByte();
			String challengerName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onDeclineMessage(declineType, challengerName);
			return;
		}
		case RES_DUEL_COUNTDOWN: {
			int reportId = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showDuelCountdown(reportId);
			return;
		}
		case RES_SHOW_DUEL_RESULT: {
			boolean playerWon = m.readBoolean();
			String message = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showDuelResult(playerWon, message);
			return;
		}
		case RES_CLAN_MEMBERS: {
			String[] memberNames = m.readStrings();
			int[] memberJobs = m.readInts();
			int[] memberRanks = m.readInts();
			int[] memberPoints = m.readInts();
			boolean[] memberOnline = m.readBooleans();
			int[] memberIds = m.readInts();
			int[] memberNgs = m.readInts();
			long[] memberLevels = m.readLongs();
			int listLength = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateClanMembers(memberNames, memberJobs, memberRanks, memberPoints, memberOnline, memberIds, memberNgs, memberLevels, listLength);
			return;
		}
		case RES_UPDATE_CLAN_INFO: {
			String name = m.readString();
			String leader = m.readString();
			int level = m.readInt();
			int memberCount = m.readInt();
			String notice = m.readString();
			String message = m.readString();
			int threadCount = m.readInt();
			int threadRank = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateClanInfo(name, leader, level, memberCount, notice, message, threadCount, threadRank);
			return;
		}
		case RES_CLAN_CREATED: {
			byte errorCode = m.readByte();
			String errorMessage = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanCreated(errorCode, errorMessage);
			return;
		}
		case RES_CLAN_INVITE: {
			String invitingPlayer = m.readString();
			String clanName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanInvite(invitingPlayer, clanName);
			return;
		}
		case RES_CLAN_NOTICE_RESULT: {
			byte code = m.readByte();
			String msg = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanNoticeResult(code, msg);
			return;
		}
		case RES_CLAN_TITLE_RESULT: {
			byte code = m.readByte();
			String msg = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanTitleResult(code, msg);
			return;
		}
		case RES_CLAN_KICK_RESULT: {
			byte code = m.readByte();
			String msg = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanKickResult(code, msg);
			return;
		}
		case RES_CLAN_PLACEMENT_RESULT: {
			byte code = m.readByte();
			String msg = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanPlacementResult(code, msg);
			return;
		}
		case RES_CLAN_JOIN_RESULT: {
			boolean ok = m.readBoolean();
			String prefix = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanJoinResult(ok, prefix);
			return;
		}
		case RES_CLAN_LEAVE_RESULT: {
			byte code = m.readByte();
			String msg = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onClanLeaveResult(code, msg);
			return;
		}
		case RES_CONFIRM_CLAN_INVITE: {
			String msg = m.readString();
			String inviterName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).confirmClanInvite(msg, inviterName);
			return;
		}
		case RES_AUCTION_LIST: {
			long[] itemIds = m.readLongs();
			long[] digests = m.readLongs();
			int[] numbers = m.readInts();
			int[] totalPrices = m.readInts();
			int[] secs = m.readInts();
			int[] classLevels = m.readInts();
			String[] names = m.readStrings();
			int[] nextPrices = m.readInts();
			int[] intervals = m.readInts();
			int[] scores = m.readInts();
			long[] instantPrices = m.readLongs();
			String[] modelDescs = m.readStrings();
			int taxRates = m.readInt();
			int dailyTaxRates = m.readInt();
			int totalPage = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleAuctionList(itemIds, digests, numbers, totalPrices, secs, classLevels, names, nextPrices, intervals, scores, instantPrices, modelDescs, taxRates, dailyTaxRates, totalPage);
			return;
		}
		case RES_AUCTION_HINT: {
			byte code = m.readByte();
			String hint = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleAuctionHint(code, hint);
			return;
		}
		case RES_AUCTION_TYPES: {
			int[] bigIds = m.readInts();
			String[] bigNames = m.readStrings();
			String[] smallIds = m.readStrings();
			String[] smallNames = m.readStrings();
			int[] materialIds = m.readInts();
			String[] materialNames = m.readStrings();
			int[] qualityIds = m.readInts();
			String[] qualityNames = m.readStrings();
			int[] ratingIds = m.readInts();
			String[] ratingNames = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleAuctionTypes(bigIds, bigNames, smallIds, smallNames, materialIds, materialNames, qualityIds, qualityNames, ratingIds, ratingNames);
			return;
		}
		case RES_EXCHANGE_MARKET: {
			long goldAccount = m.readLong();
			long svitkaAccount = m.readLong();
			long frozenGold = m.readLong();
			long frozenSvitka = m.readLong();
			int refPrice = m.readInt();
			long[] buyPrices = m.readLongs();
			long[] sellPrices = m.readLongs();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleExchangeMarket(goldAccount, svitkaAccount, frozenGold, frozenSvitka, refPrice, buyPrices, sellPrices);
			return;
		}
		case RES_UPDATE_EXCHANGE_ACCOUNTS: {
			long goldAccount = m.readLong();
			long svitkaAccount = m.readLong();
			long frozenGold = m.readLong();
			long frozenSvitka = m.readLong();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateExchangeAccounts(goldAccount, svitkaAccount, frozenGold, frozenSvitka);
			return;
		}
		case RES_REFRESH_EXCHANGE_ACCOUNTS: {
			long goldAccount = m.readLong();
			long svitkaAccount = m.readLong();
			long frozenGold = m.readLong();
			long frozenSvitka = m.readLong();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).refreshExchangeAccounts(goldAccount, svitkaAccount, frozenGold, frozenSvitka);
			return;
		}
		case RES_EXCHANGE_ORDERS: {
			int itemId = m.readInt();
			int num = m.readInt();
			int page = m.readInt();
			long[] seqs = m.readLongs();
			int[] numbers = m.readInts();
			int[] prices = m.readInts();
			int[] times = m.readInts();
			byte[] states = m.readBytes();
			byte[] countdowns = m.readBytes();
			String[] names = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleExchangeOrders(itemId, num, page, seqs, numbers, prices, times, states, countdowns, names);
			return;
		}
		case RES_RESET_EXCHANGE_VIEW: {
			long goldAccount = m.readLong();
			long svitkaAccount = m.readLong();
			long frozenGold = m.readLong();
			long frozenSvitka = m.readLong();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).resetExchangeView(goldAccount, svitkaAccount, frozenGold, frozenSvitka);
			return;
		}
		case RES_PURCHASE_RESULT: {
			byte code = m.readByte();
			String msg = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handlePurchaseResult(code, msg);
			return;
		}
		case RES_RECHARGE_OPTIONS: {
			String[] channels = m.readStrings();
			int type = m.readInt();
			int selectedIndex = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleRechargeOptions(channels, type, selectedIndex);
			return;
		}
		case RES_SHOW_CHOICE_DIALOG: {
			int requestId = m.readInt();
			String title = m.readString();
			String[] choices = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showChoiceDialog(requestId, title, choices);
			return;
		}
		case RES_SHOW_INPUT_DIALOG: {
			int requestId = m.readInt();
			String title = m.readString();
			String prompt = m.readString();
			byte inputType = m.readByte();
			byte maxLength = m.readByte();
			String okLabel = m.readString();
			String cancelLabel = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showInputDialog(requestId, title, prompt, inputType, maxLength, okLabel, cancelLabel);
			return;
		}
		case RES_CLAN_WAREHOUSE: {
			long[] itemIds1 = m.readLongs();
			long[] itemIds2 = m.readLongs();
			long[] itemIds3 = m.readLongs();
			int[] counts1 = m.readInts();
			int[] counts2 = m.readInts();
			int[] counts3 = m.readInts();
			long clanFunds = m.readLong();
			int currentPage = m.readInt();
			int totalPages = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleClanWarehouse(itemIds1, itemIds2, itemIds3, counts1, counts2, counts3, clanFunds, currentPage, totalPages);
			return;
		}
		case RES_UPDATE_SHORT_PAIRS: {
			byte mode = m.readByte();
			short[] keys = m.readShorts();
			short[] values = m.readShorts();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateShortPairs(mode, keys, values);
			return;
		}
		case RES_SHOW_PAGED_LIST: {
			int total = m.readInt();
			String[] entries = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showPagedList(total, entries);
			return;
		}
		case RES_SKILL_COOLDOWN_MODIFY: {
			int playerId = m.readInt();
			short skillId = m.readShort();
			byte type = m.readByte();
			long duration = m.readLong();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleSkillCooldownModify(playerId, skillId, type, duration);
			return;
		}
		case RES_ADD_NOTICE: {
			String text = m.readString();
			long time = m.readLong();
			byte type = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).addNotice(text, time, type);
			return;
		}
		case RES_SHOW_TOP_LIST: {
			String[] titles = m.readStrings();
			String[] rows = m.readStrings();
			byte[] topFlags = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showTopList(titles, rows, topFlags);
			return;
		}
		case RES_SHOW_RANK_LIST: {
			String[] columns = m.readStrings();
			String[] names = m.readStrings();
			long[] ids = m.readLongs();
			String[] values = m.readStrings();
			long[] valueIds = m.readLongs();
			int[] ranks = m.readInts();
			int ownRank = m.readInt();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showRankList(columns, names, ids, values, valueIds, ranks, ownRank);
			return;
		}
		case RES_SHOW_CHARGE_CHANNELS: {
			String[] channelNames = m.readStrings();
			byte[] channelTypes = m.readBytes();
			String[] channelDescriptions = m.readStrings();
			String[] amountOptions = m.readStrings();
			String[] extraOptions = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showChargeChannels(channelNames, channelTypes, channelDescriptions, amountOptions, extraOptions);
			return;
		}
		case RES_SHOW_CHARGE_CARDS: {
			String[] cardTypes = m.readStrings();
			String[] cardNames = m.readStrings();
			int[] cardIds = m.readInts();
			String[] cardValues = m.readStrings();
			String[] smsTypes = m.readStrings();
			String[] smsNames = m.readStrings();
			int[] smsIds = m.readInts();
			int minAmount = m.readInt();
			int maxAmount = m.readInt();
			int stepAmount = m.readInt();
			String[] hints = m.readStrings();
			String[] notes = m.readStrings();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).showChargeCards(cardTypes, cardNames, cardIds, cardValues, smsTypes, smsNames, smsIds, minAmount, maxAmount, stepAmount, hints, notes);
			return;
		}
		case RES_RECOMMEND_RESULT: {
			String target = m.readString();
			String messagePrefix = m.readString();
			String inviteCode = m.readString();
			String serverName = m.readString();
			String accountName = m.readString();
			String roleName = m.readString();
			byte race = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleRecommendResult(target, messagePrefix, inviteCode, serverName, accountName, roleName, race);
			return;
		}
		case RES_DISCONNECT: {
			byte code = m.readByte();
			String message = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).handleDisconnect(code, message);
			return;
		}
		case RES_SET_CONTACTS: {
			Contact[] contacts = readContactArray(m);
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).setContacts(contacts);
			return;
		}
		case RES_UPDATE_CONTACT_ICON: {
			int contactId = m.readInt();
			String iconName = m.readString();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).updateContactIcon(contactId, iconName);
			return;
		}
		case RES_MAP_CHUNK_RECEIVED: {
			String mapName = m.readString();
			int offset = m.readInt();
			byte[] data = m.readBytes();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).onMapChunkReceived(mapName, offset, data);
			return;
		}
		case RES_OPEN_WINDOW: {
			byte window = m.readByte();
			if (screen instanceof PlayingModule)
				((PlayingModule) screen).openWindow(window);
			return;
		}
		default:
			return;
		}
	}

	// ── objects built from plain fields ──────────────────────────────

	/** Reads an int count, then that many BattlefieldEntry. */
	private static BattlefieldEntry[] readBattlefieldEntryArray(Message m) throws IOException {
		BattlefieldEntry[] v = new BattlefieldEntry[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readBattlefieldEntry(m);
		return v;
	}

	/** Reads an int count, then that many TaskGoal. */
	private static TaskGoal[] readTaskGoalArray(Message m) throws IOException {
		TaskGoal[] v = new TaskGoal[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readTaskGoal(m);
		return v;
	}

	/** Reads an int count, then that many ChargeSkill. */
	private static ChargeSkill[] readChargeSkillArray(Message m) throws IOException {
		ChargeSkill[] v = new ChargeSkill[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readChargeSkill(m);
		return v;
	}

	/** Reads one ItemLink: id, name, colorIndex. */
	private static ItemLink readItemLink(Message m) throws IOException {
		long id = m.readLong();
		String name = m.readString();
		int colorIndex = m.readInt();
		return new ItemLink(id, name, colorIndex);
	}

	/** Reads an int count, then that many ChestInfo. */
	private static ChestInfo[] readChestInfoArray(Message m) throws IOException {
		ChestInfo[] v = new ChestInfo[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readChestInfo(m);
		return v;
	}

	/** Reads an int count, then that many Contact. */
	private static Contact[] readContactArray(Message m) throws IOException {
		Contact[] v = new Contact[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readContact(m);
		return v;
	}

	/** Reads an int count, then that many Creature. */
	private static Creature[] readCreatureArray(Message m) throws IOException {
		Creature[] v = new Creature[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readCreature(m);
		return v;
	}

	/** Reads an int count, then that many StockRecord. */
	private static StockRecord[] readStockRecordArray(Message m) throws IOException {
		StockRecord[] v = new StockRecord[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readStockRecord(m);
		return v;
	}

	/** Reads an int count, then that many EventRow. */
	private static EventRow[] readEventRowArray(Message m) throws IOException {
		EventRow[] v = new EventRow[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readEventRow(m);
		return v;
	}

	/** Reads one Hero: id, roleId, name, job, gender, race, level, parts, mapName, mapId, x, y, mode, timeStamp, hp, maxHp, mp, maxMp, clanId, clanName, clan rank. */
	private static Hero readHero(Message m) throws IOException {
		int id = m.readInt();
		int roleId = m.readInt();
		String name = m.readString();
		byte job = m.readByte();
		byte gender = m.readByte();
		byte race = m.readByte();
		int level = m.readInt();
		byte[] parts = m.readBytes();
		String mapName = m.readString();
		int mapId = m.readInt();
		short x = m.readShort();
		short y = m.readShort();
		byte mode = m.readByte();
		short timeStamp = m.readShort();
		int hp = m.readInt();
		int maxHp = m.readInt();
		int mp = m.readInt();
		int maxMp = m.readInt();
		Hero hero = new Hero(id, roleId, name, job, gender, race, level, parts, mapName, mapId, x, y, mode, timeStamp, hp, maxHp, mp, maxMp);
		hero.setClan(m.readInt(), m.readString(), m.readByte());
		hero.setValue((short) 11, m.readShort()); // the battlefield team
		return hero;
	}

	/** Reads an int count, then that many Hero. */
	private static Hero[] readHeroArray(Message m) throws IOException {
		Hero[] v = new Hero[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readHero(m);
		return v;
	}

	/** Reads an int count, then that many ItemTemplate. */
	private static ItemTemplate[] readItemTemplateArray(Message m) throws IOException {
		ItemTemplate[] v = new ItemTemplate[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readItemTemplate(m);
		return v;
	}

	/** Reads an int count, then that many SkillTree. */
	private static SkillTree[] readSkillTreeArray(Message m) throws IOException {
		SkillTree[] v = new SkillTree[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readSkillTree(m);
		return v;
	}

	/** Reads one TaskLink: id, title. */
	private static TaskLink readTaskLink(Message m) throws IOException {
		long id = m.readLong();
		String title = m.readString();
		return new TaskLink(id, title);
	}

	/** Reads an int count, then that many ItemRemoval. */
	private static ItemRemoval[] readItemRemovalArray(Message m) throws IOException {
		ItemRemoval[] v = new ItemRemoval[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readItemRemoval(m);
		return v;
	}

	/** Reads one TaskTemplate: id, name, index, title, summary, description, detailActive, detailCompleted, followText, npcName, x, y, mapId, itemId, rewardIds, rewardCounts, exp, gold, repNames, repValues. */
	private static TaskTemplate readTaskTemplate(Message m) throws IOException {
		int id = m.readInt();
		String name = m.readString();
		int index = m.readInt();
		String title = m.readString();
		String summary = m.readString();
		String description = m.readString();
		String detailActive = m.readString();
		String detailCompleted = m.readString();
		String followText = m.readString();
		String npcName = m.readString();
		int x = m.readInt();
		int y = m.readInt();
		int mapId = m.readInt();
		long itemId = m.readLong();
		long[] rewardIds = m.readLongs();
		int[] rewardCounts = m.readInts();
		int exp = m.readInt();
		int gold = m.readInt();
		String[] repNames = m.readStrings();
		int[] repValues = m.readInts();
		return new TaskTemplate(id, name, index, title, summary, description, detailActive, detailCompleted, followText, npcName, x, y, mapId, itemId, rewardIds, rewardCounts, exp, gold, repNames, repValues);
	}

	/** Reads an int count, then that many SkillNode. */
	private static SkillNode[] readSkillNodeArray(Message m) throws IOException {
		SkillNode[] v = new SkillNode[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readSkillNode(m);
		return v;
	}

	/** Reads one TaskEntry in its progress form: taskId, name, index, deadline, progress. */
	private static TaskEntry readTaskProgress(Message m) throws IOException {
		int taskId = m.readInt();
		String name = m.readString();
		int index = m.readInt();
		long deadline = m.readLong();
		String[] progress = m.readStrings();
		return new TaskEntry(taskId, name, index, deadline, progress);
	}

	/** Reads an int count, then that many TaskEntry in their progress form. */
	private static TaskEntry[] readTaskProgressArray(Message m) throws IOException {
		TaskEntry[] v = new TaskEntry[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readTaskProgress(m);
		return v;
	}

	/** Reads an int count, then that many MaterialItem. */
	private static MaterialItem[] readMaterialItemArray(Message m) throws IOException {
		MaterialItem[] v = new MaterialItem[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readMaterialItem(m);
		return v;
	}

	/** Reads an int count, then that many MoveRule. */
	private static MoveRule[] readMoveRuleArray(Message m) throws IOException {
		MoveRule[] v = new MoveRule[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readMoveRule(m);
		return v;
	}

	/** Reads an int count, then that many Obstacle. */
	private static Obstacle[] readObstacleArray(Message m) throws IOException {
		Obstacle[] v = new Obstacle[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readObstacle(m);
		return v;
	}

	/** Reads an int count, then that many PathScorer. */
	private static PathScorer[] readPathScorerArray(Message m) throws IOException {
		PathScorer[] v = new PathScorer[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readPathScorer(m);
		return v;
	}

	/** Reads an int count, then that many QuickSlotData. */
	private static QuickSlotData[] readQuickSlotDataArray(Message m) throws IOException {
		QuickSlotData[] v = new QuickSlotData[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readQuickSlotData(m);
		return v;
	}

	/** Reads an int count, then that many SealInfo. */
	private static SealInfo[] readSealInfoArray(Message m) throws IOException {
		SealInfo[] v = new SealInfo[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readSealInfo(m);
		return v;
	}

	/** Reads one ShopData: id, title. */
	private static ShopData readShopData(Message m) throws IOException {
		int id = m.readInt();
		String title = m.readString();
		return new ShopData(id, title);
	}

	/** Reads an int count, then that many ShopItem. */
	private static ShopItem[] readShopItemArray(Message m) throws IOException {
		ShopItem[] v = new ShopItem[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readShopItem(m);
		return v;
	}

	/** Reads an int count, then that many UsableItem. */
	private static UsableItem[] readUsableItemArray(Message m) throws IOException {
		UsableItem[] v = new UsableItem[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readUsableItem(m);
		return v;
	}

	/** Reads an int count, then that many SpriteEffect. */
	private static SpriteEffect[] readSpriteEffectArray(Message m) throws IOException {
		SpriteEffect[] v = new SpriteEffect[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readSpriteEffect(m);
		return v;
	}

	/** Reads an int count, then that many StatBuff. */
	private static StatBuff[] readStatBuffArray(Message m) throws IOException {
		StatBuff[] v = new StatBuff[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readStatBuff(m);
		return v;
	}

	/** Reads an int count, then that many StatEntry. */
	private static StatEntry[] readStatEntryArray(Message m) throws IOException {
		StatEntry[] v = new StatEntry[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readStatEntry(m);
		return v;
	}

	/** Reads an int count, then that many StatModifier. */
	private static StatModifier[] readStatModifierArray(Message m) throws IOException {
		StatModifier[] v = new StatModifier[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readStatModifier(m);
		return v;
	}

	/** Reads an int count, then that many TaskEntry. */
	private static TaskEntry[] readTaskEntryArray(Message m) throws IOException {
		TaskEntry[] v = new TaskEntry[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readTaskEntry(m);
		return v;
	}

	/** Reads an int count, then that many Teleport. */
	private static Teleport[] readTeleportArray(Message m) throws IOException {
		Teleport[] v = new Teleport[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readTeleport(m);
		return v;
	}

	/** Reads one UnitInfo: id, kind, name, level, values. */
	private static UnitInfo readUnitInfo(Message m) throws IOException {
		int id = m.readInt();
		byte kind = m.readByte();
		String name = m.readString();
		int level = m.readInt();
		int[] values = m.readInts();
		return new UnitInfo(id, kind, name, level, values);
	}

	/** Reads an int count, then that many UnitInfo. */
	private static UnitInfo[] readUnitInfoArray(Message m) throws IOException {
		UnitInfo[] v = new UnitInfo[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readUnitInfo(m);
		return v;
	}

	/** Reads an int count, then that many MovePath. */
	private static MovePath[] readMovePathArray(Message m) throws IOException {
		MovePath[] v = new MovePath[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readMovePath(m);
		return v;
	}

	/** Reads an int count, then that many PeopleEntry. */
	private static PeopleEntry[] readPeopleEntryArray(Message m) throws IOException {
		PeopleEntry[] v = new PeopleEntry[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readPeopleEntry(m);
		return v;
	}

	/** Reads one BattlefieldEntry: id, name, state, count, capacity. */
	private static BattlefieldEntry readBattlefieldEntry(Message m) throws IOException {
		int id = m.readInt();
		String name = m.readString();
		byte state = m.readByte();
		int count = m.readInt();
		int capacity = m.readInt();
		return new BattlefieldEntry(id, name, state, count, capacity);
	}

	/** Reads one TaskGoal: position, kind, name, title, code, priority, x, y. */
	private static TaskGoal readTaskGoal(Message m) throws IOException {
		int position = m.readInt();
		int kind = m.readInt();
		String name = m.readString();
		String title = m.readString();
		String code = m.readString();
		int priority = m.readInt();
		int x = m.readInt();
		int y = m.readInt();
		return new TaskGoal(position, kind, name, title, code, priority, x, y);
	}

	/** Reads one ChargeSkill table entry: int key, int level, short[] params (EffectBase.load). */
	private static ChargeSkill readChargeSkill(Message m) throws IOException {
		ChargeSkill e = new ChargeSkill();
		readEffect(m, e);
		return e;
	}

	/** Reads one ChestInfo table entry: int key, int level, short[] params (EffectBase.load). */
	private static ChestInfo readChestInfo(Message m) throws IOException {
		ChestInfo e = new ChestInfo();
		readEffect(m, e);
		return e;
	}

	/** Reads one Contact: id, name, online, groupName. */
	private static Contact readContact(Message m) throws IOException {
		int id = m.readInt();
		String name = m.readString();
		boolean online = m.readBoolean();
		String groupName = m.readString();
		return new Contact(id, name, online, groupName);
	}

	/** Reads one Creature: id, type, subtype, name, x, y, hp, maxHp, camp, taskData. */
	private static Creature readCreature(Message m) throws IOException {
		int id = m.readInt();
		int type = m.readInt();
		int subtype = m.readInt();
		String name = m.readString();
		int x = m.readInt();
		int y = m.readInt();
		int hp = m.readInt();
		int maxHp = m.readInt();
		byte camp = m.readByte();
		String taskData = m.readString();
		return new Creature(id, type, subtype, name, x, y, hp, maxHp, camp, taskData);
	}

	/** Reads one StockRecord: stockId, count, time. */
	private static StockRecord readStockRecord(Message m) throws IOException {
		int stockId = m.readInt();
		int count = m.readInt();
		long time = m.readLong();
		return new StockRecord(stockId, count, time);
	}

	/** Reads one EventRow: id, name, text, iconName. */
	private static EventRow readEventRow(Message m) throws IOException {
		long id = m.readLong();
		String name = m.readString();
		String text = m.readString();
		String iconName = m.readString();
		return new EventRow(id, name, text, iconName);
	}

	/** Reads one SkillNode: id, name, type, maxCount, required, column, slotIndex, limit, requiredLevel, index, imageKey. */
	private static SkillNode readSkillNode(Message m) throws IOException {
		int id = m.readInt();
		String name = m.readString();
		int type = m.readInt();
		int maxCount = m.readInt();
		int required = m.readInt();
		int column = m.readInt();
		int slotIndex = m.readInt();
		byte limit = m.readByte();
		int requiredLevel = m.readInt();
		int index = m.readInt();
		int imageKey = m.readInt();
		return new SkillNode(id, name, type, maxCount, required, column, slotIndex, limit, requiredLevel, index, imageKey);
	}

	/** Reads one ItemTemplate: id, name, type, description, imageId, colorIndex, sellPrice, stackable. */
	private static ItemTemplate readItemTemplate(Message m) throws IOException {
		long id = m.readLong();
		String name = m.readString();
		byte type = m.readByte();
		String description = m.readString();
		int imageId = m.readInt();
		int colorIndex = m.readInt();
		int sellPrice = m.readInt();
		boolean stackable = m.readBoolean();
		return new ItemTemplate(id, name, type, description, imageId, colorIndex, sellPrice, stackable);
	}

	/** Reads one SkillTree: name. */
	private static SkillTree readSkillTree(Message m) throws IOException {
		String name = m.readString();
		return new SkillTree(name);
	}

	/** Reads one ItemRemoval: index, amount. */
	private static ItemRemoval readItemRemoval(Message m) throws IOException {
		int index = m.readInt();
		int amount = m.readInt();
		return new ItemRemoval(index, amount);
	}

	/** Reads one MaterialItem: id, name, type, description, imageId, value, flag, slotLevel, repairPrice. */
	private static MaterialItem readMaterialItem(Message m) throws IOException {
		long id = m.readLong();
		String name = m.readString();
		byte type = m.readByte();
		String description = m.readString();
		int imageId = m.readInt();
		int value = m.readInt();
		byte flag = m.readByte();
		int slotLevel = m.readInt();
		int repairPrice = m.readInt();
		return new MaterialItem(id, name, type, description, imageId, value, flag, slotLevel, repairPrice);
	}

	/** Reads one MoveRule table entry: int key, int level, short[] params (EffectBase.load). */
	private static MoveRule readMoveRule(Message m) throws IOException {
		MoveRule e = new MoveRule();
		readEffect(m, e);
		return e;
	}

	/** Reads one Obstacle: id, kind, name, x, y. */
	private static Obstacle readObstacle(Message m) throws IOException {
		int id = m.readInt();
		int kind = m.readInt();
		String name = m.readString();
		int x = m.readInt();
		int y = m.readInt();
		return new Obstacle(id, kind, name, x, y);
	}

	/** Reads one PathScorer table entry: int key, int level, short[] params (EffectBase.load). */
	private static PathScorer readPathScorer(Message m) throws IOException {
		PathScorer e = new PathScorer();
		readEffect(m, e);
		return e;
	}

	/** Reads one QuickSlotData table entry: int key, int level, short[] params (EffectBase.load). */
	private static QuickSlotData readQuickSlotData(Message m) throws IOException {
		QuickSlotData e = new QuickSlotData();
		readEffect(m, e);
		return e;
	}

	/** Reads one SealInfo table entry: int key, int level, short[] params (EffectBase.load). */
	private static SealInfo readSealInfo(Message m) throws IOException {
		SealInfo e = new SealInfo();
		readEffect(m, e);
		return e;
	}

	/** Reads one ShopItem: itemId, kind, goldPrice, silverPrice, scrollPrice, description, upkeep, upkeepPeriod, note, affordable. */
	private static ShopItem readShopItem(Message m) throws IOException {
		long itemId = m.readLong();
		int kind = m.readInt();
		int goldPrice = m.readInt();
		int silverPrice = m.readInt();
		int scrollPrice = m.readInt();
		String description = m.readString();
		int upkeep = m.readInt();
		int upkeepPeriod = m.readInt();
		String note = m.readString();
		boolean affordable = m.readBoolean();
		return new ShopItem(itemId, kind, goldPrice, silverPrice, scrollPrice, description, upkeep, upkeepPeriod, note, affordable);
	}

	/** Reads one UsableItem: id, name, type, description, imageId, requiredLevel, learnable, stockId. */
	private static UsableItem readUsableItem(Message m) throws IOException {
		long id = m.readLong();
		String name = m.readString();
		byte type = m.readByte();
		String description = m.readString();
		int imageId = m.readInt();
		int requiredLevel = m.readInt();
		boolean learnable = m.readBoolean();
		int stockId = m.readInt();
		return new UsableItem(id, name, type, description, imageId, requiredLevel, learnable, stockId);
	}

	/** Reads one SpriteEffect: targetType, targetId, effectId, value. */
	private static SpriteEffect readSpriteEffect(Message m) throws IOException {
		byte targetType = m.readByte();
		int targetId = m.readInt();
		int effectId = m.readInt();
		short value = m.readShort();
		return new SpriteEffect(targetType, targetId, effectId, value);
	}

	/** Reads one StatBuff table entry: int key, int level, short[] params (EffectBase.load). */
	private static StatBuff readStatBuff(Message m) throws IOException {
		StatBuff e = new StatBuff();
		readEffect(m, e);
		return e;
	}

	/** Reads one StatEntry: name, teamId, kills, deaths, score. */
	private static StatEntry readStatEntry(Message m) throws IOException {
		String name = m.readString();
		int teamId = m.readInt();
		int kills = m.readInt();
		int deaths = m.readInt();
		int score = m.readInt();
		return new StatEntry(name, teamId, kills, deaths, score);
	}

	/** Reads one StatModifier table entry: int key, int level, short[] params (EffectBase.load). */
	private static StatModifier readStatModifier(Message m) throws IOException {
		StatModifier e = new StatModifier();
		readEffect(m, e);
		return e;
	}

	/** Reads one TaskEntry: id, steps. */
	private static TaskEntry readTaskEntry(Message m) throws IOException {
		int id = m.readInt();
		TaskTemplate[] steps = readTaskTemplateArray(m);
		return new TaskEntry(id, steps);
	}

	/** Reads one Teleport: id, name, mapId, x, y. */
	private static Teleport readTeleport(Message m) throws IOException {
		int id = m.readInt();
		String name = m.readString();
		int mapId = m.readInt();
		int x = m.readInt();
		int y = m.readInt();
		return new Teleport(id, name, mapId, x, y);
	}

	/** Reads one MovePath: targetType, targetId, xs, ys, durations (ints, ms), actions, frames; it starts on arrival. */
	private static MovePath readMovePath(Message m) throws IOException {
		byte targetType = m.readByte();
		int targetId = m.readInt();
		int[] xs = m.readInts();
		int[] ys = m.readInts();
		int[] durations = m.readInts();
		byte[] actions = m.readBytes();
		byte[] frames = m.readBytes();
		return new MovePath(targetType, targetId, IoUtils.getTime(), xs, ys, durations, actions, frames);
	}

	/** Reads one PeopleEntry: name, title, rank, value. */
	private static PeopleEntry readPeopleEntry(Message m) throws IOException {
		String name = m.readString();
		String title = m.readString();
		int rank = m.readInt();
		long value = m.readLong();
		return new PeopleEntry(name, title, rank, value);
	}

	/** Reads an int count, then that many TaskTemplate. */
	private static TaskTemplate[] readTaskTemplateArray(Message m) throws IOException {
		TaskTemplate[] v = new TaskTemplate[m.readCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = readTaskTemplate(m);
		return v;
	}

	/**
	 * Reads one chat line: int channel, long senderId, String senderName, String receiverName,
	 * int campId, String content, long time, long id (the line's key).
	 */
	private static ChatMessage readChatMessage(Message m) throws IOException {
		int channel = m.readInt();
		long senderId = m.readLong();
		String senderName = m.readString();
		String receiverName = m.readString();
		int campId = m.readInt();
		String content = m.readString();
		long time = m.readLong();
		ChatMessage c = new ChatMessage(content, 0);
		c.setChannel(channel);
		c.setSenderId(senderId);
		c.setSenderName(senderName);
		c.setReceiverName(receiverName);
		c.setCampId(campId);
		c.setContent(content);
		c.setTime(time);
		c.setId(m.readLong());
		return c;
	}

	/** A skill book carries no fields of its own: its trees arrive as the SkillTrees beside it. */
	private static Profession readProfession(Message m) throws IOException {
		return new Profession();
	}

	/** Reads a registry table entry's fields into it: int key, int level, short[] params. */
	private static void readEffect(Message m, EffectBase e) throws IOException {
		int key = m.readInt();
		int level = m.readInt();
		short[] params = m.readShorts();
		e.load(key, level, params);
	}
}
