/*
 * Singleton that plays one sound clip at a time on a worker thread. play records a clip index and
 * notifies the shared lock; run holds the lock except while waiting, and on each wakeup it stops
 * the current Player and starts a new one for that index. Priorities decide whether a request may
 * interrupt what is playing, and the PlayerListener callback tracks the playing flag and resumes
 * clip 0 after some clips end. loadSounds must run before play, because play reads priorities by
 * index.
 */
package app.game;

import com.garlevel.jetpack.GameCanvas;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager
implements Runnable, PlayerListener {

	private Vector queue;
	/**
	 * The index last accepted by play; run plays it and the priority checks compare against it.
	 */
	private int currentIndex;
	/**
	 * Static monitor shared by play and the worker thread for the index hand-off.
	 */
	private static Object lock = new Object();

	private static SoundManager instance;
	private Player player;

	private boolean muted;
	private boolean threadStarted;

	/**
	 * Set to -1 on first creation so the first play is not held back by the 50 ms window.
	 */
	private static long lastRequestTime;
	private boolean playing;

	private SoundManager() {
		this.queue = new Vector();
		this.muted = false;
		this.player = null;
		this.threadStarted = false;
		this.playing = false;
		instance = this;
	}

	public final void toggleMute() {
		this.muted = !this.muted;
		// Both menus show the new state; unmuting does not restart any sound.
		GameCanvas.getInstance().mainMenu.setAudioOn(!this.muted);
		GameCanvas.getInstance().getMenu().setAudioOn(!this.muted);
		if (this.muted) {
			this.stopPlayer();
		}
	}

	/**
	 * The thread is started after play sets currentIndex, so the first pass plays it at once; wait
	 * releases the lock so play can enter and notify, and each wakeup plays the clip at
	 * currentIndex again.
	 */
	public final void run() {
		synchronized (lock) {
			while (true) {
				if (this.queue.size() != 0) {
					SoundClip clip = (SoundClip) this.queue
							.elementAt(this.currentIndex);
					if (clip.getPlayable()) {
						InputStream in = null;
						try {
							this.stopPlayer();
							// Preloaded clips play from memory; the rest are opened from the
							// classpath on each play.
							if (clip.getPreload()) {
								in = new ByteArrayInputStream(clip.getData());
							} else {
								in = this.getClass()
										.getResourceAsStream(
												(new StringBuffer()).append(
														"/").append(
														clip.resourcePath)
														.toString());
							}
							// The media type comes from the extension: names ending in "wav" play
							// as WAV, all others as MIDI.
							if (clip.resourcePath.endsWith("wav")) {
								this.player = Manager.createPlayer(in,
										"audio/x-wav");
							} else {
								this.player = Manager.createPlayer(in,
										"audio/midi");
							}
							// Registering here lets playerUpdate keep the playing flag in step
							// with this player.
							this.player.addPlayerListener(this);
							this.player.start();
						} catch (Exception ex) {
							try {
								this.player.deallocate();
							} catch (Exception postError) {
							}
						} catch (Error ex) {
							try {
								this.player.deallocate();
							} catch (Exception postError) {
							}
							// Errors also trigger a garbage collection request after the player is
							// released.
							System.gc();
						} finally {
							try {
								in.close();
							} catch (Exception closeError) {
							}
						}
					}
				}
				try {
					lock.wait();
				} catch (final Exception e) {
				}
			}
		}
	}

	/**
	 * List order sets the indices used by play and setPriority: 0 is the background track and the
	 * only preloaded clip. Any exception ends loading and is ignored.
	 */
	public final void loadSounds() {
		try {
			this.queue.addElement(new SoundClip(this, "sound/JetGameBGM.mid",
					true));
			this.queue.addElement(new SoundClip(this, "sound/Blast.mid", false));
			this.queue.addElement(new SoundClip(this, "sound/CollectPower.mid", false));
			this.queue.addElement(new SoundClip(this, "sound/Missile.mid", false));
			this.queue.addElement(new SoundClip(this, "sound/Speed.mid", false));
			this.queue.addElement(new SoundClip(this, "sound/Lose.mid", false));
			this.queue.addElement(new SoundClip(this, "sound/Congratulations.mid", false));
			// Lose and Congratulations get 10, the highest; the background track at index 0 gets
			// 1, the lowest, so any effect can interrupt it.
			this.setPriority(5, 10);
			this.setPriority(6, 10);
			this.setPriority(1, 8);
			this.setPriority(3, 7);		
			this.setPriority(4, 9);
			this.setPriority(2, 6);
			this.setPriority(0, 1);
			for (int i = 0; i < this.queue.size(); ++i) {
				((SoundClip) this.queue.elementAt(i)).load();
			}
		} catch (Exception ex) {
		}
	}

	private void setPriority(final int index, final int priority) {
		((SoundClip) this.queue.elementAt(index)).priority = priority;
	}

	private int getPriority(final int index) {
		return ((SoundClip) this.queue.elementAt(index)).priority;
	}

	public synchronized static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
			lastRequestTime = -1L;
		}
		return instance;
	}

	public final void stopPlayer() {
		// State 0 is Player.CLOSED; the playing flag is cleared in finally even if stop or close
		// throws.
		if (this.player != null && this.player.getState() != 0) {
			try {
				Thread.sleep(100L);
				this.player.stop();
				this.player.close();
			} catch (Exception ex) {
				return;
			} finally {
				this.playing = false;
			}
			return;
		}
	}

	public final void play(final int n) {
		// A request within 50 ms of the last accepted one passes only if it has a higher priority.
		// While a sound plays, only a higher priority wins: background (1) playing, then play(1)
		// for Blast (8), gives 1 < 8, so index 1 is set and the worker is woken.
		if (!(System.currentTimeMillis() - SoundManager.lastRequestTime < 50L)
				|| this.getPriority(this.currentIndex) < this.getPriority(n)) {
			SoundManager.lastRequestTime = System.currentTimeMillis();
			synchronized (SoundManager.lock) {
				if (this.muted) {
					return;
				}
				if (this.playing
						&& this.getPriority(this.currentIndex) >= this
								.getPriority(n)) {
					return;
				}
				this.currentIndex = n;
				SoundManager.lock.notifyAll();
				if (!this.threadStarted) {
					this.threadStarted = true;
					new Thread(instance).start();
				}
			}
		}
	}

	public final void playerUpdate(final Player player, final String s,
			final Object o) {
		// The flag becomes true on the started event and false on the stopped, endOfMedia or error
		// events.
		if (s == "started") {
			this.playing = true;
		}
		if (s == "stopped" || s == "endOfMedia" || s == "error") {
			this.playing = false;
		}
		// When clip 0, 1, 2, 3 or 4 ends, the background track restarts; it does not restart after
		// clips 5 and 6.
		if (s == "endOfMedia"
				&& (this.currentIndex == 0 | this.currentIndex == 1
						| this.currentIndex == 2 | this.currentIndex == 4 || this.currentIndex == 3)) {
			getInstance().play(0);
		}
	}

}
