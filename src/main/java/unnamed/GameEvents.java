package unnamed;

/**
 * What the game model reports to the game server through the canvas (GameControl).
 */
public interface GameEvents {
}
