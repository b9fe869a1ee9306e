package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class SoundClip {
	String resourcePath;
	int priority = 1;
    private boolean preload = false;
    private boolean playable = true;
    private byte[] data;
    
  
    public SoundClip(SoundManager m_snd, String resourcepath, boolean preload) {
        resourcePath = resourcepath;
        this.preload = preload;
    }

    public final void load() throws IOException {
        if(preload && playable)
        {
            InputStream stream = "".getClass().getResourceAsStream((new StringBuffer()).append("/").append(resourcePath).toString());
        	
            // available() may tell less than the whole clip, and a read may return part of it
            ByteArrayOutputStream clip = new ByteArrayOutputStream();
            for (int b = stream.read(); b >= 0; b = stream.read()) {
                clip.write(b);
            }
            data = clip.toByteArray();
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
