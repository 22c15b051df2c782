/*
 * Holds one score item waiting in a level. Level enables the slot at load, selects it once the
 * view passes activateRange, then disables it and stamps the selection time used for the item's
 * timed playback. Static accessors read and write each field.
 */
package unnamed;

public final class SpawnSlot {
	public int activateRange;
	private long timestamp = 0L;
	private boolean enabled = true;
	private ScoreItem handler = null;

	public SpawnSlot() {
		activateRange = 0;
		timestamp = 0L;
		enabled = true;
		handler = null;
	}

	public static final boolean setEnabled(SpawnSlot slot, boolean enabled) {
		slot.enabled = enabled;
		return enabled;
	}

	public static final ScoreItem setHandler(SpawnSlot slot, ScoreItem handler) {
		slot.handler = handler;
		return handler;
	}

	public static final ScoreItem getHandler(SpawnSlot slot) {
		return slot.handler;
	}

	public static final long setTimestamp(SpawnSlot slot, long timestamp) {
		slot.timestamp = timestamp;
		return timestamp;
	}

	public static final long getTimestamp(SpawnSlot slot) {
		return slot.timestamp;
	}

	public static final boolean isEnabled(SpawnSlot slot) {
		return slot.enabled;
	}

}
