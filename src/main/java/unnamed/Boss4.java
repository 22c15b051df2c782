package unnamed;

/**
 * Boss fight driven by a state machine: -1 start, 0 enter, 1 descend, 2 vulnerable, 3 rise, 4
 * wait, 5-6 left pass, 7-8 right pass, then back to 1; 9 is death.
 */
public final class Boss4 extends Enemy{

    private static int  maxMinions = 3;


    private boolean firstPhase = true;

    private int  moveTimer;

    private int  phaseTimer;

    private byte minionCount=0;

    /**
     * Starts at -1 so the first engaged update triggers screen.startBoss() before any movement.
     */
    private byte state=-1;

    private static final byte STATE_DEATH=9;

    public Boss4( GameScreen2 screen, SpritePool spriteInfo, byte type, int x,int y )
    {
        super(  screen, spriteInfo, type, x,y );
        maxSpeed = 700;

        margin = 20;
        topMargin=margin;
        velX = 0;
        velY=0;

        collisionGroup=-1;

        spriteId=387;
    }


    /**
     * Every 200 ms of frame time picks one of four pushes (up, down, left, right); only one axis
     * changes per pick, so the other keeps its last velocity.
     */
    public final void randomMove()
    {   if( moveTimer < 0) {


            // Math.abs is needed because nextInt() % 4 can be negative; the result is always 0 to
            // 3.
            int r = Math.abs(  Game.random.nextInt() % 4);

            if( r == 0 )
            {
                setVelY(-17);
            }
            else if( r == 1 )
            {
                setVelY( 16 );
            }
            else if( r == 2)
            {
                setVelX(-33);
            }
            else if( r == 3)
            {
                setVelX(33);
            }
            moveTimer = 200;
        } else {
            // Counts down by frame time; the next pick happens once the timer drops below zero.
            moveTimer-= Game.frameTime;
        }

    }

    public final void update() {
        if(dead) return;

        if( !engaged)
        {
            // Stays hidden and idle until scrolled into the field past its margin.
            if( (getY()+GameScreen2.field.margin) <= GameScreen2.field.getTop() )
            {
                return;
            } else {
                visible = true;
                engaged = true;
            }
        }

        if( engaged )
        {
            // Leaving past the bottom kills the boss outright, with no death sequence or score.
            if(  getY() > GameScreen2.field.getBottom() )
            {
                engaged= false;
                visible = false;
                dead = true;
                return;
            }


            // Two hit boxes, each checked on its own
            if (  Game.collisions.overlaps(   getX()-50,getY()-76,getX()+50, getY()+76 ) ){

                Game.collisions.track( this );
            }
            if (  Game.collisions.overlaps(   getX()-37,getY()-194,getX()+37, getY()+194 ) ){

                Game.collisions.track( this );
            }



        }

        // Re-checked because the bottom exit above can set dead while engaged.
        if(dead || !engaged ) return;



        bodyAnim.advance( Game.frameTime );
        armAnim.advance( Game.frameTime);
        headAnim.advance(Game.frameTime);

        switch(state)
        {
        case -1: // start the boss fight
            screen.startBoss();
            state = 0;
            return;

        case 0: // enter from the top, centred
            screen.lockField( true );

            setVelY( 13 );
            setX(GameScreen2.field.boardLeft + (GameScreen2.field.boardWidth >>1) );

            state = 1;
            return;

        case 1: // descend until near the bottom
            vulnerable = false;
            bodyAnim.advance( Game.frameTime);

            // 194 is the half-height of the tall hit box, so this stops the body's lower edge 100
            // above the field bottom.
            if( getY()+194 > (GameScreen2.field.getBottom() - 100) ) {
                setVelY(0);
                // Both branches enter state 2 for 7500 ms; only later passes set hitSound to 6.
                if(firstPhase) {


                    state=2;
                    phaseTimer = 7500;
                    firstPhase = false;


                    return;
                } else {
                    hitSound = 6;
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
            if( getX()+ (margin << 1) > screen.player.viewWidth ) {
                setVelX(-33);
            } else if( getX() - (margin << 1) < 0  ) {
                setVelX(33);
            }


            //Keep vertical inside view
            if( getY()-topMargin  < GameScreen2.field.getTop() )
            {
                setVelY( 16 );
            } else if( getY()+ 194 > (GameScreen2.field.getBottom() - 100) ) {
                setVelY( -17 );
            }

            // Called every frame in this state, so any rate limit must live in spawnMinion.
            spawnMinion(getX() , getY() + 180,  (byte) 8 );


            if( phaseTimer <= 0 ) {
                setVelY(-17);
                setVelX(0);
                state = 3;
                return;
            } else {
                phaseTimer-= Game.frameTime;
            }

            break;
        case 3: // rise above the top of the field
            vulnerable=false;
            // Fully above the top: the boss is parked off screen to the left (x -55) for state 5
            // to slide in.
            if( getY() + 194 < GameScreen2.field.getTop() )
            {
                setVelY(0);
                screen.player.tickProjectiles();
                setX(-55);
                setY(GameScreen2.field.getTop() );
                state = 4;
            } else {

                spawnSideMinion(getX() - 56 , getY() + 70,  (byte) 8 );
                spawnSideMinion(getX() + 56 , getY() + 70,  (byte) 8 );
            }


            // Fires a three-shot spread once the body is mostly above the top; minionCount grows
            // by 3 per spread, so with maxMinions 3 only one spread fires until state 4 resets it.
            if( getY() +75 < GameScreen2.field.getTop() && minionCount < maxMinions )
            {
                screen.player.spawnProjectile ( (byte)0, (byte)1, getX(), getY()+90);
                screen.player.spawnProjectile ( (byte)0, (byte)1, getX() + 25, getY()+75);
                screen.player.spawnProjectile ( (byte)0, (byte)1, getX() - 25, getY()+75);

                minionCount += 3;
            }
            break;

        case 4: // wait until the player's projectiles are gone
            vulnerable = false;
            // Holds until no projectiles are active, and only then resets minionCount.
            if( screen.player.activeProjectileCount() == 0 ) {
                minionCount = 0;
                setVelX( 16 );
                state = 5;
                phaseTimer = 2000;
            }
            break;

        case 5: // enter from the left
            vulnerable = false;
            // Stops once the left edge reaches x 0, then waits phaseTimer (2000 ms) before firing
            // and leaving.
            if(getX() >= 0)
            {

                setVelX( 0 );
                spawnRightMinion( getX() + 56, getY()+70, (byte) 8 );

                if( phaseTimer <= 0 ) {
                    fireVolley();
                    setVelX( -17 );
                    state = 6;
                    phaseTimer=500;
                } else {

                    phaseTimer-= Game.frameTime;
                }

            }
            break;

        case 6: // leave to the left, then jump to the right side
            vulnerable = false;
            // Fully off the left edge plus 50; after 500 ms it jumps to just past the right view
            // edge.
            if(getX() + 50 < 0) {
                setVelX(0);
                if( phaseTimer <= 0 ) {
                    setX( (screen.player.viewWidth + 50 + 5));
                    setVelX( -17);
                    state = 7;
                    phaseTimer = 2000;
                } else {

                    phaseTimer-= Game.frameTime;
                }

            }
            break;

        case 7: // enter from the right
            vulnerable = false;
            if(getX() < screen.player.viewWidth )    {

                setVelX(0);
                spawnLeftMinion( getX() - 56, getY()+70, (byte) 8 );
                if( phaseTimer <= 0 ) {
                    fireVolley();
                    setVelX( 16 );
                    state = 8;
                    phaseTimer = 500;
                } else {
                    phaseTimer-= Game.frameTime;
                }
            }
            break;
        case 8: // leave to the right, then start over from the top
            vulnerable = false;
            // Fully off the right edge; repositions 389 above the top so state 1 descends from out
            // of view.
            if( getX() - 50 > screen.player.viewWidth )
            {
                setVelX(0);
                setY(GameScreen2.field.getTop() - 389);


                if( phaseTimer <= 0 ) {
                    setX(screen.player.viewWidth >> 1);
                    setVelY( 13 );
                    state = 1;
                    phaseTimer = 500;
                } else {
                    phaseTimer-= Game.frameTime;
                }
            }
            break;

        default:
            break;
        }}



    public final boolean onCollide(Unit target) {
        return checkDeath();
    }
    /**
     * Damage counts only while vulnerable and not already dying; returns true for any counted hit,
     * whether or not it killed.
     */
    public final boolean checkDeath() {
        if (state != STATE_DEATH && vulnerable) {
            super.checkDeath();
            if (health <= 0) {
                // Runs once, since setting STATE_DEATH blocks later calls.
                screen.unlockField();
                screen.startDeath(getX(), getBaseY());
                vulnerable = false;
                state = STATE_DEATH;
                screen.player.tallyHit(this);
                return true;
            }
            return true;
        }
        return false;
    }



    public final void draw(Graphics2 g)
    {   if( !visible ) return;

        g.drawSprite(spriteId, GameScreen2.field.toScreenX( getX()), GameScreen2.field.toScreenY( getY()) , 3  );

    }

}
