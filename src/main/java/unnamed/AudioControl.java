package unnamed;

public final class AudioControl
{
    public static boolean musicEnabled = false;
    public boolean sfxEnabled = false;
    
    public final void setMusic(final boolean muted) {
        SoundManager.setMuted(muted);
    }
    
    public final void setSound(final int id, final boolean loop) {
        // An id of -1 means no sound; nothing plays while sound effects are disabled.
        if (id == -1 || !this.sfxEnabled) {
            return;
        }
        SoundManager.play(id, loop);
    }
    
    public final void stopAll() {
        this.pauseSound();
        SoundManager.stopAll();
    }
    
    public final void pauseSound() {
        SoundManager.restartCurrent();
    }
}
