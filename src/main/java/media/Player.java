package media;

/**
 * A stand-in for the editor's player: it keeps the player's state (its volume, whether it plays
 * the items' audio, whether the audio has changed, and what its display shows) but plays nothing.
 */
public final class Player {

	/**
	 * There is a single player, made when the class loads.
	 */
	private static final Player instance = new Player();

	/**
	 * The volume starts at 50; the setters store any value without checks.
	 */
	private int volume = 50;
	private boolean active;
	private boolean changed;
	/**
	 * The flags are kept as a plain int; this class gives no bit a meaning.
	 */
	private int displayFlags;

	public static Player getInstance() {
		return instance;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public int getDisplayFlags() {
		return displayFlags;
	}

	public void setDisplayFlags(int flags) {
		displayFlags = flags;
	}
}
