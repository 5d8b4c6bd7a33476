package module;

import javax.microedition.io.ConnectionNotFoundException;

final class PlatformLauncher
    implements Runnable {

    private final GameControl owner;

    PlatformLauncher(GameControl owner) {
        this.owner = owner;
    }

    /**
     * Waits 5 seconds, asks the platform to open pendingUrl, waits 5 more, then destroys the
     * MIDlet even when the request fails.
     */
    public final void run() {
        try {
            Thread.sleep(5000L);
            owner.getMidlet().platformRequest(owner.pendingUrl);
            Thread.sleep(5000L);
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        finally {
            owner.getMidlet().notifyDestroyed();
        }
    }

}
