/*
 * Holds the current level, which incrementLevel stops at 30, and an enabled flag set by
 * OptionsMenu and read by TextPanel.
 */
package app.screens;

import com.garlevel.jetpack.GameCanvas;

public final class ProgressTracker {
	
	private boolean enabled = false;
	private int level;
	private static final int maxLevel = 31;
	
	
	public final void unlockNext() {
		// Passes the next level, up to 31, to the canvas dialog's setMedal.
		if(level+1 <= maxLevel)
                    GameCanvas.getInstance().getDialog().setMedal(level+1);
	}
	
	public final boolean canAdvance() {
		return level+1 < maxLevel;
	}
	
	public final void incrementLevel() {
		if (level+1 < maxLevel) {
			level++;
		}
	}
	
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
        
        public final void setLevel(int level) {
		this.level = level;
	}
        public final int getLevel() {
		return this.level;
	}
	
}
