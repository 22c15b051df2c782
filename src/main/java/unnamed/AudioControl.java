/*
 * Forwards audio requests to SoundManager: play does nothing for id -1 or while musicOn is false,
 * and stop restarts the current sound before stopping all sounds.
 */
package unnamed;

public final class AudioControl
{
    public static boolean musicEnabled = false;
    public boolean musicOn = false;
    
    public final void setMusic(final boolean muted) {
        SoundManager.setMuted(muted);
    }
    
    public final void play(final int id, final boolean loop) {
        if (id == -1 || !this.musicOn) {
            return;
        }
        SoundManager.play(id, loop);
    }
    
    public final void stop() {
        this.pauseSound();
        SoundManager.stopAll();
    }
    
    public final void pauseSound() {
        SoundManager.restartCurrent();
    }
}
