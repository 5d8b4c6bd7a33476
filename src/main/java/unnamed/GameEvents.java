package unnamed;

/**
 * What the game model reports to the game server through the canvas (GameControl): the hero's
 * target and moves, skill effects and battle results.
 */
public interface GameEvents {

	/** The hero chose a target. */
	void onHeroTarget(Hero hero);

	/** The hero acted (moved or stopped) at its position. */
	void onHeroAction(Hero hero);

	/** Sends action id and shows a short "sending" alert. */
	void showSending(int id);

	/** Reports the result of a battle action of the hero. */
	void sendBattleResult(Hero hero, long id, short id2, short arg, short result, short[] stands);

	/** Reports an effect cast at a map position. */
	void sendEffect(EffectBase obj, int x, int y);

	/** Reports an effect cast at a combatant. */
	void sendCombat(EffectBase obj, Combatant target);

	/** Sends a short command. */
	void sendCommand(byte id, short value, byte id2);

	/** Sends a code. */
	void sendCode(int id);
}
