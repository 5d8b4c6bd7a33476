/*
 * Holds one lazily created shared instance, handed out by a synchronized getter.
 */
package unnamed;

public final class SharedState {
    private static SharedState instance;

    public static synchronized SharedState getInstance() {
        if (instance == null) {
            instance = new SharedState();
        }

        return instance;
    }
}
