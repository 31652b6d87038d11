/*
 * Loads seven MIDI clips from resources into a shared static array of realized players, then plays
 * one tracked clip at a time. playLoop stops whichever clip playingIndex records before starting
 * the requested one, and stop clears that record; a clip that failed to load stays null and
 * requests for it are ignored. Playback and volume errors are swallowed silently.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

	private static Player[] players;
	public short volume;
	public boolean enabled;
	public int playingIndex;
	public int lastIndex;

	public SoundPlayer() {
		volume = 48;
		enabled = true;
		lastIndex = -1;
		players = new Player[7];
		loadSound(0, "/sfx/main.mid");
		loadSound(1, "/sfx/crowd_cheer.mid");
		loadSound(2, "/sfx/whistle.mid");
		loadSound(3, "/sfx/goal.mid");
		loadSound(4, "/sfx/ball_kick.mid");
		loadSound(5, "/sfx/end_lose.mid");
		loadSound(6, "/sfx/end_win.mid");
		playingIndex = -1;
		// Runs after every loadSound so the level 48 reaches each player that loaded.
		setVolume(volume);
	}

	private void loadSound(int index, String path) {
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			players[index] = Manager.createPlayer(stream, "audio/midi");
			players[index].realize();
			System.out.println("sfxLoad: OK: " + index);
		} catch (Exception e) {
			System.out.println("sfxLoad: ERROR: " + index);
			// A player created but not realized is closed and nulled, so playLoop later skips that
			// index.
			if (players[index] != null) {
				players[index].close();
				players[index] = null;
			}
		}
	}

	private void setVolume(short level) {
		volume = level;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					Control[] controls = players[i].getControls();
					for (int j = 0; j < controls.length; j++) {
						if (controls[j] instanceof VolumeControl) {
							((VolumeControl) controls[j]).setLevel(level);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public final void play(int index) {
		playLoop(index, 1);
	}

	public final void playLoop(int index, int loopCount) {
		if ((!enabled) || (players[index] == null))
			return;
		try {
			// Asking again for the clip already STARTED returns without restarting it; if it has
			// finished, it starts again with the new loop count.
			if ((playingIndex != -1) && (playingIndex == index)) {
				if (players[playingIndex].getState() == Player.STARTED)
					return;
			} else if (playingIndex != -1) {
				stop(playingIndex);
			}
			players[index].setLoopCount(loopCount);
			players[index].start();
			playingIndex = index;
		} catch (Exception e) {
		}
	}

	public final void stop(int index) {
		try {
			// playingIndex is cleared only when stop does not throw.
			players[index].stop();
			playingIndex = -1;
		} catch (Exception e) {
		}
	}

}
