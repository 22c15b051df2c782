/*
 * Plays one sprite-bank animation. A start method loads the per-frame duration and frame count for
 * an animation id from Game.spriteBank and sets the flag bits. advance steps the frame position by
 * elapsed time, and draw or drawPlain render that frame through the sprite bank. frameIndex holds
 * the animation id and loopCount holds the frame position within it. A negative frameIndex marks
 * an idle animation, which advance and both draw methods skip.
 */
package unnamed;

public final class Animation
{
    private short elapsed;
    private short duration;
    private short previousFrame;
    private short currentFrame;
    // 0x1 loop, 0x2 running, 0x4 visible, 0x8 reverse
    private byte flags;
    public byte frameIndex;
    public byte loopCount;
    public byte frameCount;
    
    /**
     * Every field starts at -1, so the animation stays idle until a start method sets frameIndex.
     */
    public Animation() {
        this.previousFrame = -1;
        this.currentFrame = -1;
        this.flags = 0;
        this.loopCount = -1;
        this.frameIndex = -1;
        this.frameCount = -1;
        this.duration = -1;
        this.elapsed = -1;
    }
    
    public final void start(final byte id) {
        this.startAnimation(id, true);
    }
    
    public final void startAnimation(final byte frameIndex, final boolean loop) {
        this.frameIndex = frameIndex;
        this.loopCount = 0;
        this.elapsed = 0;
        this.flags = 0;
        if (loop) {
            this.flags |= 0x1;
        }
        else {
            this.flags &= 0xFFFFFFFE;
        }
        this.flags |= 0x4;
        this.flags |= 0x2;
        this.flags &= 0xFFFFFFF7;
        // advance compares elapsed against duration, and frameCount bounds the frame position.
        this.duration = Game.spriteBank.getFrameDuration(frameIndex);
        this.frameCount = Game.spriteBank.getFrameCount(frameIndex);
    }
    
    public final void startAtRandomFrame(final byte frameIndex, final boolean loop) {
        this.frameIndex = frameIndex;
        this.elapsed = 0;
        this.flags = 0;
        if (loop) {
            this.flags |= 0x1;
        }
        else {
            this.flags &= 0xFFFFFFFE;
        }
        this.flags |= 0x4;
        this.flags |= 0x2;
        this.flags &= 0xFFFFFFF7;
        this.duration = Game.spriteBank.getFrameDuration(frameIndex);
        this.frameCount = Game.spriteBank.getFrameCount(frameIndex);
        // Starts at a random frame position from 0 to frameCount - 1; for example, frameCount 4
        // gives one of 0 to 3.
        this.loopCount = (byte)(Math.abs(Game.random.nextInt()) % this.frameCount);
    }
    
    public final void setVisible(final boolean visible) {
        if (visible) {
            this.flags |= 0x4;
        }
        else {
            this.flags &= 0xFFFFFFFB;
        }
        // Changing visibility also clears the running bit, so advance stops stepping until a start
        // method or setReverse(true) sets it again.
        this.flags &= 0xFFFFFFFD;
    }
    
    /**
     * Returns to the idle state like the constructor, but leaves currentFrame and previousFrame as
     * they are.
     */
    public final void reset() {
        this.loopCount = -1;
        this.frameIndex = -1;
        this.elapsed = -1;
        this.frameCount = -1;
        this.duration = -1;
        this.flags = 0;
    }
    
    public final void setReverse(final boolean reverse) {
        if (reverse) {
            this.flags |= 0x8;
            // Reversing also sets running, so a stopped animation resumes and counts its frames
            // down.
            this.flags |= 0x2;
        }
        else {
            this.flags &= 0xFFFFFFF7;
        }
    }
    
    public final boolean isPlaying() {
        return (this.flags & 0x2) != 0x0 && (this.flags & 0x8) == 0x0;
    }
    
    public final boolean isFinished() {
        return (this.flags & 0x8) != 0x0 && (this.flags & 0x2) != 0x0;
    }
    
    public final boolean isReversing() {
        return (this.flags & 0x8) != 0x0;
    }
    
    public final void advance(final int delta) {
        if (this.frameIndex < 0) {
            return;
        }
        if ((this.flags & 0x2) == 0x0) {
            return;
        }
        // At most one frame step happens per call; time beyond one duration stays in elapsed and
        // is used up on later calls.
        this.elapsed += delta;
        if (this.elapsed >= this.duration) {
            this.elapsed -= this.duration;
            if ((this.flags & 0x8) != 0x0) {
                // Reverse play counts down, then stops and clamps the position at frame 0.
                if (--this.loopCount <= 0) {
                    this.flags &= 0xFFFFFFFD;
                    this.loopCount = 0;
                    return;
                }
            }
            else if (++this.loopCount >= this.frameCount) {
                if ((this.flags & 0x1) == 0x0) {
                    this.flags &= 0xFFFFFFFD;
                    --this.loopCount;
                    return;
                }
                this.loopCount = 0;
            }
        }
    }
    
    public final int currentFrameId() {
        return Game.spriteBank.measurePart(this.frameIndex, this.loopCount);
    }
    
    /**
     * Saves only one level: a second push discards the first saved value, and popFrame leaves
     * previousFrame unchanged.
     */
    public final void pushFrame(final int frame) {
        this.previousFrame = this.currentFrame;
        this.currentFrame = (short)frame;
    }
    
    public final void popFrame() {
        this.currentFrame = this.previousFrame;
    }
    
    public final void draw(final Graphics2 graphics2, final int x, final int y) {
        if (this.frameIndex < 0) {
            return;
        }
        if ((this.flags & 0x4) == 0x0) {
            return;
        }
        Game.spriteBank.drawPartTinted(graphics2, this.frameIndex, this.loopCount, x, y, this.currentFrame);
    }
    
    public final void drawPlain(final Graphics2 graphics2, final int x, final int y) {
        if (this.frameIndex < 0) {
            return;
        }
        if ((this.flags & 0x4) == 0x0) {
            return;
        }
        Game.spriteBank.drawPart(graphics2, this.frameIndex, this.loopCount, x, y);
    }
}
