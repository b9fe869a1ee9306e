/*
 * Holds one sound resource: its path, the priority SoundManager compares, and its bytes when it is
 * preloaded.
 */
package app.game;

import app.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

final class SoundClip {
	String resourcePath;
	/**
	 * Starts at 1; SoundManager.loadSounds sets it by list index.
	 */
	int priority = 1;
    private boolean preload = false;
    private boolean playable = true;
    private byte[] data;
    
  
    public SoundClip(SoundManager manager, String resourcePath, boolean preload) {
        this.resourcePath = resourcePath;
        this.preload = preload;
    }

    /**
     * Reads the bytes only for a preloaded, playable clip; otherwise data stays null and
     * SoundManager opens the resource each time it plays. The leading "/" makes the classpath
     * lookup absolute.
     */
    public final void load() throws IOException {
        if(preload && playable)
        {
            InputStream stream = "".getClass().getResourceAsStream((new StringBuffer()).append("/").append(resourcePath).toString());
        	
            data = StreamUtil.readAll(stream);
            stream.close();
        }
    }

    public final boolean getPlayable() {
        return playable;
    }

    public final byte[] getData() {
        return data;
    }

    public final boolean getPreload() {
        return preload;
    }

}
