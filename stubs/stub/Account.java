package stub;

import java.util.Vector;

/** One account of the stand-in server: login, password, phone binding and the characters per server. */
final class Account {

	final String login;
	String password;
	/** The bound phone number; null while the account is not bound (binding is paid, so it stays null). */
	String phone;
	/** The ticket handed out by the last login; the game link and the character requests must show it. */
	String ticket = "";
	/** True when the client generated the account itself. */
	final boolean auto;
	/** All characters of the account (Player.server tells the server each lives on). */
	final Vector characters = new Vector();

	Account(String login, String password, boolean auto) {
		this.login = login;
		this.password = password;
		this.auto = auto;
	}

	/** The characters on one server, in slot order (at most 5). */
	Vector on(int server) {
		Vector v = new Vector();
		for (int i = 0; i < characters.size(); i++) {
			Player p = (Player) characters.elementAt(i);
			if (p.server == server)
				v.addElement(p);
		}
		return v;
	}

	Player find(int id) {
		for (int i = 0; i < characters.size(); i++) {
			Player p = (Player) characters.elementAt(i);
			if (p.id == id)
				return p;
		}
		return null;
	}
}
