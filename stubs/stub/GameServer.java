package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Message;
import unnamed.Protocol;

/**
 * A plain stand-in for the game's server, which is not part of this project (the real server is
 * someone else's). It exists so that the client can be run and tested: it listens on 127.0.0.1,
 * speaks the client's frames (byte port, byte nic, int type, int length, payload; the payload is
 * built and read with the client's own Message and Protocol), keeps a small state in memory
 * (World) and answers each request with the reply the client's handler expects, computed from the
 * request and that state. Billing (charges, purchases, the paid world speaker, SMS services)
 * always answers unpaid/refused (only a test may set charges paid).
 * <p>
 * Start: {@code java -cp 'target/classes:target/lib/*' stub.GameServer [port [version [forced]]]} (5001, the
 * client's own version 1.33; another version offers the update, and "forced" makes it a must), or in-process
 * {@code GameServer s = new GameServer(0); new Thread(s).start(); s.getPort(); ... s.stop();}.
 * The same port answers the client's gateway lookup (an HTTP GET of gameinfo.jsp sent to it as the HTTP proxy).
 * One connection is one session thread; the gateway/login link and the game link both come here
 * (the listed servers point at this process and are told apart by the link's port byte).
 */
public final class GameServer implements Runnable {

	/** The client version this server accepts; another version is told to update. */
	static final String VERSION = "1.33";

	/** The service number the client's paid SMS go to (phone binding, password recovery); the handset's SMS stand-in leaves them unpaid. */
	static final String SMS_NUMBER = "10669588";

	/** With -Dstub.log=true every request and reply type is printed. */
	static final boolean LOG = Boolean.getBoolean("stub.log");

	/** Version number of the world map and of the game maps (the first 4 bytes of each blob). */
	static final int MAP_VERSION = 1;

	private final ServerSocket listener;
	private volatile boolean running;
	final World world = new World();
	final Vector sessions = new Vector();
	/** Whether charges go through (a card or SMS order then buys scrolls); false (unpaid) unless a test sets it. */
	public static boolean paid;
	/** Every request received, in order (a Message of its own to read), for tests that check what the client sent. */
	public final Vector requests = new Vector();
	private int nextProbe = 1;

	/** The client version this server serves, and the older ones it still lets play (they are offered the update). */
	final String version;
	final String[] playable;

	/** Binds 127.0.0.1 at the port (0 = any free port); start() then serves. */
	public GameServer(int port) {
		this(port, VERSION, new String[0]);
	}

	/** As GameServer(port), serving client version `version` and still letting the `playable` versions play. */
	public GameServer(int port, String version, String[] playable) {
		this.version = version;
		this.playable = playable;
		try {
			listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port + ": " + e);
		}
	}

	/** The port actually listened on. */
	public int getPort() {
		return listener.getLocalPort();
	}

	/** Serves until stop(): accepts links, one session thread each, and runs the world clock. */
	public void start() {
		running = true;
		Thread clock = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						Thread.sleep(500);
						tick();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}, "stub-world");
		clock.setDaemon(true);
		clock.start();
		while (running) {
			try {
				Socket s = listener.accept();
				Session session = new Session(s);
				sessions.addElement(session);
				Thread t = new Thread(session, "stub-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running)
					e.printStackTrace();
			}
		}
	}

	public void run() {
		start();
	}

	/** Stops serving and closes every link. */
	public void stop() {
		running = false;
		try {
			listener.close();
		} catch (IOException e) {
		}
		Object[] all = sessions.toArray();
		for (int i = 0; i < all.length; i++)
			((Session) all[i]).close();
	}

	/** Arguments: port, the version to serve (another than 1.33 offers the client an update), "forced" (1.33 may not play on). */
	public static void main(String[] args) {
		String version = args.length > 1 ? args[1] : VERSION;
		boolean forced = args.length > 2 && "forced".equals(args[2]);
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 5001, version,
				forced ? new String[0] : new String[] { VERSION });
		System.out.println("stand-in game server on 127.0.0.1:" + server.getPort());
		server.start();
	}

	/** One client link: reads frames and answers them. */
	final class Session implements Runnable {
		private final Socket socket;
		private DataOutputStream out;
		byte port = 0x5a, nic = 0x4c;
		Account account;
		Player player;
		/** True after the map entry was acknowledged: state updates flow from then on. */
		boolean inWorld;
		int viewW = 240, viewH = 320;
		/** Ids of the heroes and units the client currently knows, with the position sent last. */
		final Hashtable knownHeroes = new Hashtable(), knownUnits = new Hashtable();
		int probe;
		long probeSent;
		/** Round trip of the last echoed probe, in ms (used as the latency of the time sync). */
		long latency;
		int targetKind = -1, targetId;
		/** The gold the client was last told. */
		long goldSent = -1;
		/** A dead link: the socket stays open but nothing is sent any more. */
		volatile boolean muted;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				socket.setTcpNoDelay(true);
				DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(socket.getOutputStream());
				in.mark(1);
				if (in.read() == 'G') {
					in.reset();
					gatewayLookup(in);
					return;
				}
				in.reset();
				while (running) {
					byte p = in.readByte();
					byte n = in.readByte();
					int type = in.readInt();
					int length = in.readInt();
					if (length < 0 || length > 1 << 20)
						throw new IOException("bad frame length " + length);
					byte[] payload = new byte[length];
					in.readFully(payload);
					port = p;
					nic = n;
					Message m = new Message(type, payload);
					requests.addElement(new Message(type, payload));
					if (LOG)
						System.out.println("stub <- 0x" + Integer.toHexString(type) + " (" + length + ")");
					synchronized (world) {
						try {
							handle(this, m);
							if (inWorld && player != null && player.gold != goldSent) {
								// The client's money (Hero field 9) follows every change of the player's gold.
								goldSent = player.gold;
								send(msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(player.id).writeShort(9)
										.writeShort((short) Math.min(goldSent, Short.MAX_VALUE)));
							}
						} catch (Exception e) {
							// A malformed request or a slip here is logged; the link stays up.
							System.err.println("stub: request 0x" + Integer.toHexString(type) + " failed: " + e);
							e.printStackTrace();
						}
					}
				}
			} catch (IOException e) {
				// link closed
			} finally {
				synchronized (world) {
					leave(this);
				}
				close();
			}
		}

		/** Sends one reply frame with the pair of link bytes the client uses. */
		void send(Message m) {
			if (muted)
				return;
			byte[] payload = m.getPayload();
			if (LOG)
				System.out.println("stub -> 0x" + Integer.toHexString(m.type) + " (" + payload.length + ")");
			try {
				synchronized (this) {
					if (out == null)
						return;
					out.writeByte(port);
					out.writeByte(nic);
					out.writeInt(m.type);
					out.writeInt(payload.length);
					out.write(payload);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		/**
		 * The gateway lookup: the client's GET of http://gateway.example/gameinfo.jsp?gateway=... reaches this port as
		 * its HTTP proxy and is answered with this server's address and link bytes (3 lines); anything else is not found.
		 */
		private void gatewayLookup(DataInputStream in) throws IOException {
			java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(in, "ISO-8859-1"));
			String request = r.readLine();
			for (String h = request; h != null && h.length() > 0;)
				h = r.readLine();
			boolean found = request != null && request.indexOf("/gameinfo.jsp?gateway=") > 0;
			byte[] body = (found ? "127.0.0.1:" + getPort() + "\n" + Integer.toHexString(port) + "\n" + Integer.toHexString(nic) : "")
					.getBytes("ISO-8859-1");
			out.write(("HTTP/1.0 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(body);
			out.flush();
		}

		/** The listed server this link belongs to (the game link's port byte is its region). */
		int server() {
			int s = (port & 0xff) - 1;
			return s >= 0 && s < World.SERVERS.length ? s : 0;
		}

		World world() {
			return world;
		}

		void close() {
			sessions.removeElement(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	// ── helpers ──────────────────────────────

	static Message msg(int type) {
		return new Message(type);
	}

	static void error(Session s, int code) {
		s.send(msg(Protocol.ERROR).writeInt(code));
	}

	/** A line for the client's message handler: 0 alert, 1 tip, 2 session message, 3 chat line. */
	static void say(Session s, int kind, String text) {
		if (s != null)
			s.send(msg(Protocol.RES_MESSAGE).writeByte(kind).writeString(text));
	}

	private static String token(java.util.Random r, int n) {
		String abc = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++)
			sb.append(abc.charAt(r.nextInt(abc.length())));
		return sb.toString();
	}

	private static boolean validLogin(String s) {
		if (s == null || s.length() < 6 || s.length() > 10)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (!Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) > 'z')
				return false;
		return true;
	}

	/** The account the request names, when its ticket is the one the last login handed out. */
	private Account byTicket(String login, String ticket) {
		Account a = world.account(login);
		return a != null && a.ticket.length() > 0 && a.ticket.equals(ticket) ? a : null;
	}

	/** Appearance parts of a character: variant 0, gender and the templates of weapon, body, head. */
	static byte[] parts(Player p) {
		byte[] b = new byte[5];
		b[0] = p.job;
		b[1] = p.gender;
		for (int i = 0; i < 3; i++)
			b[2 + i] = (byte) (p.equip[i] == null ? 0 : p.equip[i].tpl);
		b[0] = 0;
		return b;
	}

	/** Writes a character in the client's Hero field order (Protocol.readHero), its battlefield team last. */
	void writeHero(Message m, Player p) {
		World.GameMap map = world.map(p.mapId);
		m.writeInt(p.id).writeInt(p.id).writeString(p.name).writeByte(p.job).writeByte(p.gender).writeByte(p.race)
				.writeInt(p.level).writeBytes(parts(p)).writeString(map.name).writeInt(map.id).writeShort(p.x)
				.writeShort(p.y).writeByte(p.mode).writeShort(0).writeInt(p.hp).writeInt(p.maxHp).writeInt(p.mp)
				.writeInt(p.maxMp);
		World.Clan c = world.clan(p.clanId);
		m.writeInt(c == null ? 0 : c.id).writeString(c == null ? "" : c.name).writeByte(c == null ? 0 : Game.rank(c, p.name)).writeShort(p.team);
	}

	/** A hero's camp (Hero field 7): its race's (1-4, as the client sends it), counted from 2 (camp 1 is the monsters'). */
	static Message camp(Player p) {
		return msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(p.id).writeShort(7).writeShort(p.race + 1);
	}

	/** A signed-up hero's battle flags (Hero field 10): on the battlefield and fighting. */
	static Message battleFlags(Player p) {
		return msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(p.id).writeShort(10).writeShort(3);
	}

	/** A hero's battlefield team (Hero field 11), 0 off the battlefield. */
	static Message team(Player p) {
		return msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(p.id).writeShort(11).writeShort(p.team);
	}

	/** Sends a message about a hero to every other client that has the hero in view. */
	void toViewers(Player p, Message m) {
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			if (o.knownHeroes.get(new Integer(p.id)) != null)
				o.send(m);
		}
	}

	/** NPC subtypes the client knows by kind: trader 12; the elder, the depot keeper, the smith, the auctioneer and the exchange clerk (13, 14) talk through REQ_STATUS_FEATURE. */
	private static final int[] NPC_SUBTYPE = { 0, 12, 14, 13, 13, 13, 13 };

	/** Writes a monster or NPC in the client's Creature field order (type 2 monster of camp 1, type 1 NPC of camp 0); the elder's task ids as viewer sees them. */
	static void writeUnit(Message m, World.Unit u, Player viewer) {
		String tasks = u.kind == 2 ? Game.offered(viewer) : "";
		m.writeInt(u.id).writeInt(u.kind == 0 ? 2 : 1).writeInt(u.kind == 0 ? u.level : NPC_SUBTYPE[u.kind]).writeString(u.name)
				.writeInt(u.x).writeInt(u.y).writeInt(u.hp).writeInt(u.maxHp).writeByte(u.kind == 0 ? 1 : 0)
				.writeString(tasks);
	}

	// ── the request table ──────────────────────────────

	/** Answers one request. Requests that the client sends without awaiting anything get no reply. */
	void handle(Session s, Message m) throws IOException {
		Player p = s.player;
		switch (m.type) {
		// 1. gateway, account, characters
		case Protocol.REQ_GATEWAY: {
			String installTs = m.readString();
			m.readString();
			String version = m.readString();
			m.readString();
			m.readString();
			gateway(s, installTs, version);
			return;
		}
		case Protocol.REQ_ANNOUNCEMENT:
		case Protocol.REQ_LOGOUT:
		case Protocol.REQ_ENTER_MAP:
		case Protocol.REQ_SET_STATE:
		case Protocol.REQ_LEAVE_ROOM:
			if (m.type == Protocol.REQ_LEAVE_ROOM && p != null)
				p.mode = 0;
			return;
		case Protocol.REQ_PROBE_ECHO:
		case Protocol.REQ_PROBE_TIMED_ECHO:
			if (m.readInt() == s.probe)
				s.latency = (System.currentTimeMillis() - s.probeSent) / 2;
			return;
		case Protocol.REQ_HEARTBEAT:
			m.readLong();
			s.send(msg(Protocol.RES_TIME_SYNC).writeLong(System.currentTimeMillis()).writeLong(s.latency));
			return;
		case Protocol.REQ_REGISTER:
			register(s, m.readString(), m.readString(), m.readBoolean());
			return;
		case Protocol.REQ_LOGIN: {
			m.readString();
			String login = m.readString(), password = m.readString();
			Account a = world.account(login);
			Message r = msg(Protocol.RES_LOGIN_RESULT);
			if (a == null)
				r.writeByte(1).writeString("Учетная запись не существует").writeString("").writeString("");
			else if (!a.password.equals(password))
				r.writeByte(2).writeString("Неверный пароль").writeString("").writeString("");
			else {
				a.ticket = token(world.random, 12);
				s.account = a;
				r.writeByte(0).writeString("").writeString(a.ticket).writeString(token(world.random, 8));
			}
			s.send(r);
			return;
		}
		case Protocol.REQ_CHANGE_PASSWORD: {
			m.readString();
			String login = m.readString(), old = m.readString(), neu = m.readString();
			Account a = world.account(login);
			Message r = msg(Protocol.RES_PASSWORD_CHANGED);
			if (a == null)
				r.writeByte(1).writeString("Учетная запись не существует");
			else if (!a.password.equals(old))
				r.writeByte(2).writeString("Неверный пароль");
			else if (neu.length() < 6 || neu.length() > 10)
				r.writeByte(3).writeString("Пароль должен быть 6-10 символов");
			else {
				a.password = neu;
				r.writeByte(0).writeString("");
			}
			s.send(r);
			return;
		}
		case Protocol.REQ_QUERY_BINDING: {
			Account a = world.account(m.readString());
			String pw = m.readString();
			String text = a == null ? "Учетная запись не существует"
					: !a.password.equals(pw) ? "Неверный пароль"
							: a.phone == null ? "Учетная запись [" + a.login + "] не привязана к мобильному телефону."
									: "Учетная запись [" + a.login + "] привязана к номеру " + a.phone;
			s.send(msg(Protocol.RES_BIND_RESULT).writeString(text));
			return;
		}
		case Protocol.REQ_ACCOUNT_SERVICE: {
			// Binding and recovery go by paid SMS: the server only explains; the client's SMS send is unpaid.
			byte mode = m.readByte();
			Account a = world.account(m.readString());
			String pw = m.readString();
			Message r = msg(Protocol.RES_SMS_PROMPT);
			if (a == null)
				r.writeString("Учетная запись не существует").writeByte(1);
			else if (mode == 0 && !a.password.equals(pw))
				r.writeString("Неверный пароль").writeByte(1);
			else if (mode == 0 && a.phone != null)
				r.writeString("Учетная запись уже привязана к номеру " + a.phone).writeByte(1);
			else if (mode == 0)
				r.writeString("Привязка к телефону: будет отправлено платное SMS. Отправить?").writeByte(0);
			else if (a.phone == null)
				r.writeString("Учетная запись не привязана к телефону, восстановить пароль нельзя.").writeByte(1);
			else
				r.writeString("Пароль придет в платном SMS на номер " + a.phone + ". Отправить?").writeByte(2);
			s.send(r);
			return;
		}
		case Protocol.REQ_SERVER_LIST: {
			m.readString();
			String login = m.readString();
			m.readString();
			Account a = byTicket(login, m.readString());
			serverList(s, a);
			return;
		}
		case Protocol.REQ_GAME_LOGIN: {
			String login = m.readString();
			m.readString();
			Account a = byTicket(login, m.readString());
			if (a != null)
				s.account = a;
			return;
		}
		case Protocol.REQ_RELOGIN: {
			String login = m.readString(), pw = m.readString();
			int id = m.readInt();
			Account a = world.account(login);
			if (a != null && a.password.equals(pw) && a.ticket.equals(m.readString()) && a.find(id) != null) {
				s.account = a;
				bind(s, a.find(id));
				// The reconnect notice: the client then asks to enter its map again.
				s.send(msg(Protocol.RES_DISCONNECT).writeByte(0).writeString("Связь восстановлена. "));
			}
			return;
		}
		case Protocol.REQ_QUERY_PLAYERS: {
			Account a = byTicket(m.readString(), m.readString());
			if (a == null) {
				error(s, 19);
				return;
			}
			if (s.server() == 2) {
				error(s, 0xF003);
				return;
			}
			s.account = a;
			players(s);
			s.probe = nextProbe++;
			s.probeSent = System.currentTimeMillis();
			s.send(msg(Protocol.RES_PROBE).writeInt(s.probe));
			return;
		}
		case Protocol.REQ_CREATE_CHARACTER:
			createCharacter(s, m.readString(), m.readByte(), m.readByte(), m.readByte());
			return;
		case Protocol.REQ_DELETE_CHARACTER: {
			Account a = world.account(m.readString());
			String pw = m.readString();
			m.readBytes();
			Player c = a == null ? null : a.find(m.readInt());
			Message r = msg(Protocol.RES_CHARACTER_DELETED);
			if (a == null || a != s.account || !a.password.equals(pw))
				r.writeByte(1).writeString("Неверный пароль");
			else if (c == null || c.online())
				r.writeByte(2).writeString("Персонаж не найден");
			else {
				world.delete(c);
				r.writeByte(0).writeString("");
			}
			s.send(r);
			return;
		}
		case Protocol.REQ_ENTER_WORLD:
			enterWorld(s, m.readInt(), m.readString());
			return;
		case Protocol.REQ_CLIENT_SETTINGS:
			m.readInt();
			s.viewW = Math.max(120, m.readInt());
			s.viewH = Math.max(120, m.readInt());
			return;
		// 2. world entry, maps, walking
		case Protocol.REQ_SHOW_MAP:
			sendMap(s, m.readString());
			return;
		case Protocol.REQ_IMAGES: {
			byte kind = m.readByte();
			short[] ids = m.readShorts();
			if (LOG)
				System.out.println("stub images kind " + kind + " ids " + java.util.Arrays.toString(ids));
			for (int i = 0; i < ids.length; i++)
				s.send(msg(Protocol.RES_IMAGE_DATA).writeByte(kind).writeShort(ids[i])
						.writeBytes(GameData.image(kind, ids[i])));
			return;
		}
		case Protocol.REQ_ENTER_MAP_REQ: {
			int id = m.readInt();
			String mapName = m.readString();
			if (p == null || p.id != id) {
				s.send(msg(Protocol.RES_ENTER_GAME).writeByte(1).writeString("Персонаж не выбран").writeInt(0)
						.writeInt(0).writeShort(0).writeShort(0));
				return;
			}
			World.GameMap map = world.map(p.mapId);
			if (!map.name.equals(mapName)) {
				s.send(msg(Protocol.RES_ENTER_GAME).writeByte(2).writeString("Карта[" + mapName + "] не та")
						.writeInt(p.job).writeInt(p.level).writeShort(p.x).writeShort(p.y));
				return;
			}
			s.inWorld = false;
			s.send(msg(Protocol.RES_ENTER_GAME).writeByte(0).writeString("").writeInt(p.job).writeInt(p.level)
					.writeShort(p.x).writeShort(p.y));
			return;
		}
		case Protocol.REQ_ENTER_MAP_DONE:
			if (p != null) {
				s.inWorld = true;
				s.goldSent = -1;
				s.knownHeroes.clear();
				s.knownUnits.clear();
				Game.mapTasks(s, world);
				Game.teleports(s, world, p);
				Game.rules(s);
				Game.skillTree(s, p);
				s.send(msg(Protocol.RES_SHOW_NOTICE).writeString("Добро пожаловать, " + p.name + "! В игре: " + world.online(p.server)));
				// The hero's camp, its battle flags (Hero field 10) and team while signed up, and bars (changed while the map
				// was loading, e.g. by a revival in town).
				s.send(camp(p));
				if (p.team != 0) {
					s.send(battleFlags(p));
					s.send(team(p));
				}
				Game.bars(this, p);
				refreshView(s);
			}
			return;
		case Protocol.REQ_MAIL_SEND: {
			String to = m.readString();
			if (to.equals("GM01") && p != null) {
				// A player's mail to the game master ("9 GM"): the service answers into the mailbox.
				String subject = m.readString();
				p.mail.addElement(new Player.Mail(world.nextItemId(), "GM01", "Re: " + subject, "Обращение получено: " + m.readString(), null, 0));
				say(s, 1, "Письмо отправлено");
				return;
			}
			if (to.startsWith("GM")) {
				// Automatic bug reports of the client (to GM02): kept in the server's log, no answer.
				String subject = m.readString();
				System.err.println("stub: report [" + subject + "] " + m.readString());
				return;
			}
			if (p == null)
				return;
			Game.handle(this, s, p, new Message(m.type, m.getPayload()));
			return;
		}
		case Protocol.REQ_LOGOUT_WORLD:
		case Protocol.REQ_LEAVE_GAME:
			leave(s);
			return;
		default:
			if (p == null || !Game.handle(this, s, p, m))
				System.err.println("stub: no answer for 0x" + Integer.toHexString(m.type));
		}
	}

	// ── 1. gateway and account ──────────────────────────────

	/**
	 * Another version: status 1 (must update) and no patch, unless still playable. The served version and a playable
	 * one: a client not yet patched gets the patch first (handled at once, so it is stored before the version reply,
	 * handled on the next tick, starts loading), then status 0 (play), or 2 (may play on or update) for a playable one.
	 */
	private void gateway(Session s, String installTs, String version) {
		String[] tips = { "Совет: ключ 0 открывает карту района.", "Совет: 1-8 используют кнопки навыков.",
				"Совет: торговец стоит в центре деревни." };
		String update = "http://127.0.0.1:" + getPort() + "/update";
		int status = this.version.equals(version) ? 0 : java.util.Arrays.asList(playable).contains(version) ? 2 : 1;
		if (status == 1) {
			s.send(msg(Protocol.RES_VERSION_INFO).writeByte(status).writeString(update).writeStrings(tips).writeString(this.version)
					.writeString(SMS_NUMBER).writeString("").writeString(""));
			return;
		}
		s.send(msg(Protocol.RES_TIME_SYNC).writeLong(System.currentTimeMillis()).writeLong(0));
		if (world.patched.get(installTs) == null) {
			world.patched.put(installTs, installTs);
			byte[] patch = GameData.patch();
			int chunk = 4096, n = (patch.length + chunk - 1) / chunk;
			s.send(msg(Protocol.RES_PATCH_START).writeByte(0).writeInt(patch.length).writeInt(n).writeByte(0));
			for (int i = 0; i < n; i++) {
				byte[] part = new byte[Math.min(chunk, patch.length - i * chunk)];
				System.arraycopy(patch, i * chunk, part, 0, part.length);
				s.send(msg(Protocol.RES_RECEIVE_PATCH_CHUNK).writeInt(i * chunk).writeInt(i).writeBytes(part));
			}
		}
		s.send(msg(Protocol.RES_VERSION_INFO).writeByte(status).writeString(status == 2 ? update : "").writeStrings(tips)
				.writeString(this.version).writeString(SMS_NUMBER).writeString("").writeString(""));
		s.probe = nextProbe++;
		s.probeSent = System.currentTimeMillis();
		s.send(msg(Protocol.RES_PROBE_TIMED).writeInt(s.probe).writeLong(s.probeSent));
	}

	private void register(Session s, String login, String password, boolean auto) {
		Message r = msg(Protocol.RES_REGISTER_RESULT);
		if (world.account(login) != null)
			r.writeLong(1).writeString("Логин [" + login + "] уже занят");
		else if (!validLogin(login))
			r.writeLong(2).writeString("Логин: 6-10 латинских букв или цифр");
		else if (password.length() < 6 || password.length() > 10)
			r.writeLong(3).writeString("Пароль должен быть 6-10 символов");
		else {
			world.accounts.put(login, new Account(login, password, auto));
			r.writeLong(0).writeString("");
		}
		s.send(r.writeString("").writeString("").writeString("").writeByte(-1));
	}

	/** The listed servers all point at this process; the link's port byte tells them apart. */
	private void serverList(Session s, Account a) {
		int n = a == null ? 0 : World.SERVERS.length;
		String[] names = new String[n], addresses = new String[n];
		int[] counts = new int[n];
		byte[] statuses = new byte[n], regions = new byte[n], types = new byte[n];
		for (int i = 0; i < n; i++) {
			names[i] = World.SERVERS[i];
			counts[i] = a.on(i).size();
			int online = world.online(i);
			statuses[i] = (byte) (i == 2 ? 4 : online < 3 ? 0 : online < 10 ? 1 : online < 20 ? 2 : 3);
			addresses[i] = "socket://127.0.0.1:" + getPort();
			regions[i] = (byte) (i + 1);
			types[i] = 0x4c;
		}
		s.send(msg(Protocol.RES_SERVER_LIST_RECEIVED).writeStrings(names).writeInts(counts).writeBytes(statuses)
				.writeStrings(addresses).writeBytes(regions).writeBytes(types));
	}

	void players(Session s) {
		Vector v = s.account.on(s.server());
		Message r = msg(Protocol.RES_PLAYERS_RECEIVED).writeInt(v.size());
		for (int i = 0; i < v.size(); i++)
			writeHero(r, (Player) v.elementAt(i));
		s.send(r);
	}

	private void createCharacter(Session s, String name, byte gender, byte job, byte race) {
		Message r = msg(Protocol.RES_CREATE_RESULT);
		name = name.trim();
		if (s.account == null)
			r.writeByte(3).writeString("Сначала войдите");
		else if (name.length() == 0 || name.length() > 24)
			r.writeByte(2).writeString("Ник: от 1 до 24 символов");
		else if (world.playerByName(name) != null)
			r.writeByte(1).writeString("Ник [" + name + "] уже занят");
		else if (s.account.on(s.server()).size() >= 5)
			r.writeByte(4).writeString("Все 5 мест заняты");
		else if (job < 0 || job > 4 || gender < 0 || gender > 1)
			r.writeByte(5).writeString("Неверный класс");
		else {
			world.create(s.account, s.server(), name, gender, job, race);
			r.writeByte(0).writeString("");
		}
		s.send(r);
	}

	private void bind(Session s, Player p) {
		if (p.session != null && p.session != s) {
			Session old = p.session;
			old.send(msg(Protocol.RES_DISCONNECT).writeByte(1).writeString("Персонаж вошел в игру с другого устройства"));
			leave(old);
			old.close();
		}
		s.player = p;
		p.session = s;
	}

	private void enterWorld(Session s, int id, String ticket) {
		Account a = s.account;
		Player p = a == null ? null : a.find(id);
		Message r = msg(Protocol.RES_ENTER_WORLD);
		if (a == null || !a.ticket.equals(ticket) || p == null || p.server != s.server()) {
			s.send(r.writeByte(1).writeString("Персонаж не найден").writeInt(0).writeInt(0).writeInt(0).writeShorts(null));
			return;
		}
		bind(s, p);
		Vector mates = new Vector();
		if (p.party != null)
			for (int i = 0; i < p.party.members.size(); i++)
				if (p.party.members.elementAt(i) != p)
					mates.addElement(p.party.members.elementAt(i));
		r.writeByte(0).writeString("").writeInt(mates.size());
		for (int i = 0; i < mates.size(); i++) {
			Player q = (Player) mates.elementAt(i);
			r.writeInt(q.id).writeByte(0).writeString(q.name).writeInt(q.level)
					.writeInts(new int[] { q.hp, q.maxHp, q.mp, q.maxMp });
		}
		s.send(r.writeInt(MAP_VERSION).writeInt(world.map(p.mapId).version).writeShorts(GameData.tileFlags()));
	}

	/** The link ends or the player leaves the world: others stop seeing the hero. */
	void leave(Session s) {
		Player p = s.player;
		s.inWorld = false;
		if (p == null || p.session != s)
			return;
		if (p.tradeWith != null)
			Game.endTrade(this, p, false);
		if (p.party != null) {
			// Leaving the world leaves the party; a party of one is disbanded.
			World.Party party = p.party;
			boolean captain = party.members.indexOf(p) == 0;
			world.leaveParty(p);
			for (int i = 0; i < party.members.size(); i++) {
				Player q = (Player) party.members.elementAt(i);
				if (q.session != null)
					q.session.send(msg(q.party == null ? Protocol.RES_PARTY_DISBANDED : Protocol.RES_PARTY_LEAVE).writeInt(p.id));
				// The captain left a party that goes on: the next member leads it.
				if (q.session != null && q.party != null && captain)
					q.session.send(msg(Protocol.RES_CAPTAIN_RANK).writeInt(((Player) party.members.elementAt(0)).id));
			}
		}
		p.session = null;
		s.player = null;
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			if (o != s && o.knownHeroes.remove(new Integer(p.id)) != null) {
				Message r = msg(Protocol.RES_APPLY_STATE_UPDATE).writeInt(0).writeInt(0).writeInt(0).writeInt(1);
				writeHero(r, p);
				o.send(r.writeInt(0).writeInt(0).writeInt(0).writeInt(0));
			}
		}
	}

	// ── 2. maps and the units near the player ──────────────────────────────

	/** Sends a map blob in chunks, or command 1 when there is no such map. */
	private void sendMap(Session s, String name) {
		byte[] blob = "WorldMap".equals(name) ? GameData.worldMap(world) : null;
		World.GameMap map = world.map(name);
		if (blob == null && map != null)
			blob = GameData.gameMap(map);
		if (blob == null) {
			s.send(msg(Protocol.RES_MAP_DATA).writeString(name).writeByte(1).writeString("Карта[" + name + "] не существует")
					.writeInt(0).writeInt(0));
			return;
		}
		int chunk = 2048, n = (blob.length + chunk - 1) / chunk;
		s.send(msg(Protocol.RES_MAP_DATA).writeString(name).writeByte(0).writeString("").writeInt(blob.length).writeInt(n));
		for (int i = 0; i < n; i++) {
			byte[] part = new byte[Math.min(chunk, blob.length - i * chunk)];
			System.arraycopy(blob, i * chunk, part, 0, part.length);
			s.send(msg(Protocol.RES_MAP_CHUNK_RECEIVED).writeString(name).writeInt(i * chunk).writeBytes(part));
		}
	}

	boolean near(Session s, int x, int y) {
		Player p = s.player;
		return Math.abs(x - p.x) <= s.viewW && Math.abs(y - p.y) <= s.viewH;
	}

	/**
	 * Brings one client's view up to date: heroes and units that came near or changed position are
	 * (re)sent, those gone or far away are removed, and moves are sent as paths.
	 */
	void refreshView(Session s) {
		Player me = s.player;
		if (me == null || !s.inWorld)
			return;
		Vector addH = new Vector(), delH = new Vector(), addU = new Vector(), delU = new Vector(), moves = new Vector();
		Hashtable seenH = new Hashtable();
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			Player q = o.player;
			if (q == null || q == me || !o.inWorld || q.mapId != me.mapId || !near(s, q.x, q.y))
				continue;
			Integer key = new Integer(q.id);
			seenH.put(key, q);
			int[] last = (int[]) s.knownHeroes.get(key);
			if (last == null)
				addH.addElement(q);
			else if (last[0] != q.x || last[1] != q.y)
				moves.addElement(new int[] { 0, q.id, last[0], last[1], q.x, q.y });
			s.knownHeroes.put(key, new int[] { q.x, q.y });
		}
		for (Enumeration e = s.knownHeroes.keys(); e.hasMoreElements();) {
			Integer key = (Integer) e.nextElement();
			if (seenH.get(key) == null) {
				Player q = world.player(key.intValue());
				s.knownHeroes.remove(key);
				if (q != null)
					delH.addElement(q);
			}
		}
		Hashtable seenU = new Hashtable();
		for (int i = 0; i < world.units.size(); i++) {
			World.Unit u = (World.Unit) world.units.elementAt(i);
			// A dead monster stays in view as a corpse while its loot is there (the client opens loot only on a held corpse).
			if (u.map != me.mapId || !u.alive() && !Game.hasLoot(u.id) || !near(s, u.x, u.y))
				continue;
			Integer key = new Integer(u.id);
			seenU.put(key, u);
			int[] last = (int[]) s.knownUnits.get(key);
			if (last == null)
				addU.addElement(u);
			else if (last[0] != u.x || last[1] != u.y)
				moves.addElement(new int[] { 1, u.id, last[0], last[1], u.x, u.y });
			s.knownUnits.put(key, new int[] { u.x, u.y });
		}
		for (Enumeration e = s.knownUnits.keys(); e.hasMoreElements();) {
			Integer key = (Integer) e.nextElement();
			if (seenU.get(key) == null) {
				s.knownUnits.remove(key);
				World.Unit u = world.unit(key.intValue());
				if (u != null)
					delU.addElement(u);
			}
		}
		if (addH.isEmpty() && delH.isEmpty() && addU.isEmpty() && delU.isEmpty() && moves.isEmpty())
			return;
		Message r = msg(Protocol.RES_APPLY_STATE_UPDATE).writeInt(addH.size());
		for (int i = 0; i < addH.size(); i++)
			writeHero(r, (Player) addH.elementAt(i));
		r.writeInt(addU.size());
		for (int i = 0; i < addU.size(); i++)
			writeUnit(r, (World.Unit) addU.elementAt(i), me);
		r.writeInt(0).writeInt(delH.size());
		for (int i = 0; i < delH.size(); i++)
			writeHero(r, (Player) delH.elementAt(i));
		r.writeInt(delU.size());
		for (int i = 0; i < delU.size(); i++)
			writeUnit(r, (World.Unit) delU.elementAt(i), me);
		r.writeInt(0).writeInt(moves.size());
		for (int i = 0; i < moves.size(); i++)
			GameData.writePath(r, (int[]) moves.elementAt(i));
		s.send(r.writeInt(0));
		for (int i = 0; i < addH.size(); i++)
			s.send(camp((Player) addH.elementAt(i)));
	}

	/** The world clock: monsters wander or chase, dead ones come back, every client's view is refreshed. */
	void tick() {
		synchronized (world) {
			long now = System.currentTimeMillis();
			for (int i = 0; i < world.units.size(); i++) {
				World.Unit u = (World.Unit) world.units.elementAt(i);
				if (u.kind != 0)
					continue;
				if (!u.alive()) {
					if (now >= u.deadUntil) {
						u.deadUntil = 0;
						u.hp = u.maxHp;
						u.x = u.homeX;
						u.y = u.homeY;
						u.target = 0;
						for (int j = 0; j < sessions.size(); j++)
							((Session) sessions.elementAt(j)).knownUnits.remove(new Integer(u.id)); // shown anew, alive
					}
					continue;
				}
				Game.monsterTurn(this, u, now);
			}
			for (int i = 0; i < sessions.size(); i++)
				refreshView((Session) sessions.elementAt(i));
		}
	}

	/** Sends a frame to every connected client (the server's own notices; tests use it to play the server). */
	public void push(Message m) {
		Object[] all = sessions.toArray();
		for (int i = 0; i < all.length; i++)
			((Session) all[i]).send(m);
	}

	/** Makes every link open now a dead link (open, silent); links opened later are served as usual. */
	public void mute() {
		Object[] all = sessions.toArray();
		for (int i = 0; i < all.length; i++)
			((Session) all[i]).muted = true;
	}

	/** Sends a message to every in-world session on a map. */
	void toMap(int mapId, Message m) {
		for (int i = 0; i < sessions.size(); i++) {
			Session o = (Session) sessions.elementAt(i);
			if (o.inWorld && o.player != null && o.player.mapId == mapId)
				o.send(m);
		}
	}
}
