/*
 * Drives a boss enemy through a looping state machine that runs once per frame from update. The
 * boss waits above the field until it scrolls into view, then starts the boss fight and descends.
 * It fights while vulnerable, then rises out of view releasing three projectiles from the player
 * pool and waits for that pool to empty. It then sweeps in from the left and from the right before
 * dropping back in from the top. The state, phaseTimer and moveTimer fields carry progress between
 * frames; both timers are counted down by Game.delta, and hits only land through tickDefeat.
 */
package unnamed;

public final class Boss4 extends Enemy{

    /**
     * Cap checked in state 3 against minionCount; since each spawn adds 3, a cap of 3 allows at
     * most one batch per pass through that state.
     */
    private static int  maxMinions = 3;


    /**
     * Cleared the first time state 1 reaches the bottom; after that, each arrival there also
     * refills shotsLeft to 6.
     */
    private boolean firstPhase = true;

    /**
     * Counted down by Game.delta in randomMove; it starts at 0, so the first call only decrements
     * it and the first direction is picked on the next call, once it is negative.
     */
    private int  moveTimer;

    /**
     * Countdown used by states 2 and 5 to 8; each of them counts it down and loads a new length
     * (7500, 2000 or 500) when moving on.
     */
    private int  phaseTimer;

    private byte minionCount=0;

    /**
     * -1 marks the first frame after the boss comes into view, 0 to 8 are the cases of the switch
     * in update, and 9 is death.
     */
    private byte state=-1;

    private static final byte STATE_DEATH=9;

    /**
     * Both margins are 20: doubled, topMargin gives the 40-unit side margin in state 2, and
     * bottomMargin is the upper vertical margin there; moveX(0) and moveY(0) start the boss with
     * no motion.
     */
    public Boss4( GameScreen2 screen, SpritePool spriteInfo, byte type, int x,int y )
    {
        super(  screen, spriteInfo, type, x,y );
        chargeMax = 700;

        topMargin = 20;
        bottomMargin=topMargin;
        moveX(0);
        moveY(0);

        targetId=-1;

        imageId=387;
    }


    public final void randomMove()
    {   if( moveTimer < 0) {


            // nextInt() % 4 lies in -3..3, so Math.abs folds it to 0..3, one branch per direction.
            int r = Math.abs(  Game.random.nextInt() % 4);

            if( r == 0 )
            {
                moveY(-17);
            }
            else if( r == 1 )
            {
                moveY( 16 );
            }
            else if( r == 2)
            {
                moveX(-33);
            }
            else if( r == 3)
            {
                moveX(33);
            }
            // The chosen direction is kept for 200 units of Game.delta before the next pick.
            moveTimer = 200;
        } else {
            moveTimer-= Game.delta;
        }

    }

    public final void update() {
        if(destroyed) return;

        // Until first seen the boss stays idle: it returns while y plus the field height is at or
        // above the top, e.g. with height 320 and top 1000 any y up to 680 waits.
        if( !dirty)
        {
            if( (getY()+GameScreen2.field.height) <= GameScreen2.field.getTop() )
            {
                return;
            } else {
                visible = true;
                dirty = true;
            }
        }

        if( dirty )
        {
            // Passing the field bottom retires the boss for good, since destroyed makes every
            // later call return at once.
            if(  getY() > GameScreen2.field.getBottom() )
            {
                dirty= false;
                visible = false;
                destroyed = true;
                return;
            }


            // Two hit boxes, each checked on its own
            if (  Game.hero.overlaps(   getX()-50,getY()-76,getX()+50, getY()+76 ) ){

                // Both boxes can overlap the hero on one frame, so onEvent may be sent twice; the
                // first box is 100 by 152 and the second 74 by 388, both centred on the boss.
                Game.hero.onEvent( this );
            }
            if (  Game.hero.overlaps(   getX()-37,getY()-194,getX()+37, getY()+194 ) ){

                Game.hero.onEvent( this );
            }



        }

        if(destroyed || !dirty ) return;



        unit.advance( Game.delta );
        animation.advance( Game.delta);
        overlay.advance(Game.delta);

        switch(state)
        {
        case -1: // start the boss fight
            // Runs once, since -1 is never set again.
            scene.startBoss();
            state = 0;
            return;

        case 0: // enter from the top, centred
            scene.lockField( true );

            moveY( 13 );
            setX(GameScreen2.field.scrollY + (GameScreen2.field.width >>1) );

            state = 1;
            return;

        case 1: // descend until near the bottom
            vulnerable = false;
            unit.advance( Game.delta);

            // The boss's lower edge sits 194 below its y; descent stops once that edge comes
            // within 100 of the field bottom.
            if( getY()+194 > (GameScreen2.field.getBottom() - 100) ) {
                moveY(0);
                // Both branches enter state 2 for 7500 ms; only later passes set shotsLeft to 6.
                if(firstPhase) {


                    state=2;
                    phaseTimer = 7500;
                    firstPhase = false;


                    return;
                } else {
                    shotsLeft = 6;
                    phaseTimer=7500;
                    state=2;
                    return;
                }
            }
            break;

        case 2: // vulnerable: move around and fire
            vulnerable = true;
            // Keep bobbing
            randomMove();

            //Keep inside view
            if( getX()+ (topMargin << 1) > scene.player.width ) {
                moveX(-33);
            } else if( getX() - (topMargin << 1) < 0  ) {
                moveX(33);
            }


            //Keep vertical inside view
            if( getY()-bottomMargin  < GameScreen2.field.getTop() )
            {
                moveY( 16 );
            } else if( getY()+ 194 > (GameScreen2.field.getBottom() - 100) ) {
                moveY( -17 );
            }

            // Called every frame in this state, so any rate limit must live in fireThreeWay.
            fireThreeWay(getX() , getY() + 180,  (byte) 8 );


            // When the 7500 countdown runs out the boss starts rising, and moveX(0) cancels any
            // sideways drift left from randomMove.
            if( phaseTimer <= 0 ) {
                moveY(-17);
                moveX(0);
                state = 3;
                return;
            } else {
                phaseTimer-= Game.delta;
            }

            break;
        case 3: // rise above the top of the field
            vulnerable=false;
            // The boss is fully above the field once its lower edge passes the top; it is then
            // parked at x -55 on the top line, ready to slide in from the left in state 5.
            if( getY() + 194 < GameScreen2.field.getTop() )
            {
                moveY(0);
                scene.player.tickProjectiles();
                setX(-55);
                setY(GameScreen2.field.getTop() );
                state = 4;
            } else {

                // While still rising, the boss fires from two points 56 to either side of its
                // centre.
                fireSixWay(getX() - 56 , getY() + 70,  (byte) 8 );
                fireSixWay(getX() + 56 , getY() + 70,  (byte) 8 );
            }


            // Once the point 75 below y has risen above the top, three projectiles spawn below the
            // body, one centred and two 25 to each side.
            if( getY() +75 < GameScreen2.field.getTop() && minionCount < maxMinions )
            {
                scene.player.spawnProjectile ( (byte)0, (byte)1, getX(), getY()+90);
                scene.player.spawnProjectile ( (byte)0, (byte)1, getX() + 25, getY()+75);
                scene.player.spawnProjectile ( (byte)0, (byte)1, getX() - 25, getY()+75);

                // Adding 3 reaches maxMinions at once, so this batch spawns a single time until
                // state 4 resets the count.
                minionCount += 3;
            }
            break;

        case 4: // wait until the player's projectiles are gone
            vulnerable = false;
            if( scene.player.countProjectiles() == 0 ) {
                minionCount = 0;
                moveX( 16 );
                state = 5;
                phaseTimer = 2000;
            }
            break;

        case 5: // enter from the left
            vulnerable = false;
            // moveX(16) from state 4 carries the boss in from x -55; firing and the 2000 countdown
            // start only once x reaches 0.
            if(getX() >= 0)
            {

                moveX( 0 );
                fireClockwise( getX() + 56, getY()+70, (byte) 8 );

                if( phaseTimer <= 0 ) {
                    resetAttack();
                    moveX( -17 );
                    state = 6;
                    phaseTimer=500;
                } else {

                    phaseTimer-= Game.delta;
                }

            }
            break;

        case 6: // leave to the left, then jump to the right side
            vulnerable = false;
            // The boss is fully off the left edge once x+50 < 0; it then idles for 500 before
            // reappearing 55 past the right edge (width + 50 + 5).
            if(getX() + 50 < 0) {
                moveX(0);
                if( phaseTimer <= 0 ) {
                    setX( (scene.player.width + 50 + 5));
                    moveX( -17);
                    state = 7;
                    phaseTimer = 2000;
                } else {

                    phaseTimer-= Game.delta;
                }

            }
            break;

        case 7: // enter from the right
            vulnerable = false;
            // Stops as soon as x is back inside the width, then fires counter-clockwise until the
            // 2000 countdown ends.
            if(getX() < scene.player.width )    {

                moveX(0);
                fireCounterClockwise( getX() - 56, getY()+70, (byte) 8 );
                if( phaseTimer <= 0 ) {
                    resetAttack();
                    moveX( 16 );
                    state = 8;
                    phaseTimer = 500;
                } else {
                    phaseTimer-= Game.delta;
                }
            }
            break;
        case 8: // leave to the right, then start over from the top
            vulnerable = false;
            // Once 50 past the right edge, the boss is placed 389 above the field top on every
            // waiting frame, so the next descent from the centre starts out of view.
            if( getX() - 50 > scene.player.width )
            {
                moveX(0);
                setY(GameScreen2.field.getTop() - 389);


                if( phaseTimer <= 0 ) {
                    setX(scene.player.width >> 1);
                    moveY( 13 );
                    // Goes back to state 1 rather than 0, skipping startBoss and lockField;
                    // because firstPhase is now false, arriving at the bottom refills shotsLeft.
                    state = 1;
                    phaseTimer = 500;
                } else {
                    phaseTimer-= Game.delta;
                }
            }
            break;

        default:
            break;
        }}



    /**
     * The target is ignored; any contact is treated as a hit attempt on this boss.
     */
    public final boolean collides(Unit target) {
        return tickDefeat();
    }
    public final boolean tickDefeat() {
        // vulnerable is set true only in state 2, and STATE_DEATH blocks further hits; true tells
        // the caller the hit was taken, whether or not it was fatal.
        if (state != STATE_DEATH && vulnerable) {
            super.tickDefeat();
            if (health <= 0) {
                scene.unlockField();
                scene.startDeath(getX(), getY());
                vulnerable = false;
                // STATE_DEATH has no case, so from now on the switch in update does nothing.
                state = STATE_DEATH;
                scene.player.remove(this);
                return true;
            }
            return true;
        }
        return false;
    }



    public final void draw(Graphics2 g)
    {   if( !visible ) return;

        g.drawImage(imageId, GameScreen2.field.toScreenX( getX()), GameScreen2.field.toScreenY( getY()) , 3  );

    }

}
