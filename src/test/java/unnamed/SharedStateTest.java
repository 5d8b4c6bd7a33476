/*
 * Eight threads each call SharedState.getInstance and store the result in their own slot; once all
 * are joined, every slot must hold the same object.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/** SharedState's rule: concurrent first calls to getInstance create only one instance. */
public final class SharedStateTest {

    @Test
    public void concurrentFirstCallsShareOneInstance() throws Exception {
        final SharedState[] seen = new SharedState[8];
        final Thread[] threads = new Thread[seen.length];
        for (int i = 0; i < threads.length; i++) {
            final int slot = i;
            // Each thread writes only its own slot, and the join makes those writes visible before
            // the checks.
            threads[i] = new Thread(() -> seen[slot] = SharedState.getInstance());
        }
        for (Thread t : threads) {
            t.start();
        }
        for (Thread t : threads) {
            t.join();
        }
        for (SharedState s : seen) {
            assertSame(seen[0], s);
        }
    }
}
