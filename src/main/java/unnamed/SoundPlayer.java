package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound (music or effect) held as bytes and played through an MMAPI Player.
 */
public final class SoundPlayer {

	/** Music on or off; the splash screen and the settings switch it. */
	public static boolean enabled = true;

	private Player player;
	private byte[] data;
	private String mimeType;
	private boolean music;

	/** Creates the sound from its bytes; music loops, an effect plays once. */
	public SoundPlayer(byte[] data, String mimeType, boolean isMusic) {
		load(data, mimeType, isMusic);
	}

	/** Replaces the sound with new bytes; the old player is released. */
	public final void load(byte[] data, String mimeType, boolean isMusic) {
		close();
		this.data = data;
		this.mimeType = mimeType;
		this.music = isMusic;
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
			player.realize();
			player.prefetch();
			player.setLoopCount(isMusic ? -1 : 1);
		} catch (Throwable t) {
			t.printStackTrace();
			close();
		}
	}

	/** True when a player could be made from the bytes. */
	public final boolean isReady() {
		return player != null;
	}

	/** Starts playing at the given volume (0-100), reporting to listener. */
	public final void play(int volume, PlayerListener listener) {
		try {
			if (player == null && data != null)
				load(data, mimeType, music);
			if (player == null)
				return;
			if (player.getState() == Player.STARTED) {
				player.setMediaTime(0);
				return;
			}
			if (player.getState() < Player.PREFETCHED)
				player.prefetch();
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null)
				vc.setLevel(volume);
			if (listener != null) {
				player.removePlayerListener(listener);
				player.addPlayerListener(listener);
			}
			player.start();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/** Stops playing and frees the device; play prefetches again. */
	public final void stop() {
		if (player == null)
			return;
		try {
			if (player.getState() == Player.STARTED)
				player.stop();
			player.deallocate();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void close() {
		if (player != null) {
			try {
				player.close();
			} catch (Throwable t) {
			}
			player = null;
		}
	}
}
