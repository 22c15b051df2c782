/*
 * Models one projectile built from a slot number. The constructor turns the slot into a row and
 * column, picks a fixed-point start velocity and a movement mode from them, and loads the sprite
 * images for the entry chosen from LayoutConstants.spriteSequence. Each frame, updateStraight or
 * updateArc moves it by its velocity scaled with Game.delta, using the shared scratch vector
 * sharedVelocity, and clears active once it leaves the field; draw shows it only while reached is
 * set. After construction rank holds the row, which quickSort uses to order arrays with the
 * highest row first, and release drops the vectors and frees the loaded images.
 */
package unnamed;

public final class Projectile 	{


    /**
     * Sprite id taken from spriteSequence; a value of -1 stops draw from showing anything.
     */
    public int  type;

    private boolean active = true;
    /**
     * Set when the projectile counts as in view, and draw depends on it; each update method sets
     * it differently for moveMode 1 and for the other modes.
     */
    private boolean reached = false;


    public Vec2 position;

    private Vec2 velocity;
    /**
     * Scratch vector overwritten by every update call before use, so moving a projectile allocates
     * nothing; its contents mean nothing between calls.
     */
    public static  Vec2 sharedVelocity=new Vec2();

    /**
     * Multi-image kinds load their type and the next three image ids, and release frees the same
     * four.
     */
    private boolean isLargeKind=false;
    private boolean isQuadKind=false;



    /**
     * Height used in the bounds tests: the image height, or four times the second image's height
     * for the quad and large kinds.
     */
    public int  size;
    /**
     * Mode 1 is the fast column 3 and has its own bounds logic; 2 and 3 are the sideways columns;
     * slot 0 and the straight-up column stay at 0.
     */
    public byte moveMode;

    /**
     * p is a slot number that sets direction and speed, and i selects the sprite from
     * LayoutConstants.spriteSequence.
     */
    public Projectile( int  x , int  y, int p, int i)
    {


        position = new Vec2();
        velocity= new Vec2();
        position.x = FixedMath.intToFixed(x);
        position.y = FixedMath.intToFixed(y);
        rank=(byte) p;
        int rowCount=0;

        //Row of this slot, four slots to a row
        if( ( p % 4) == 0)
        {
            rowCount = ( (p >> 2) );
        } else {
            rowCount = ( (p >> 2) + 1);
        }


        //Get initial velocity, faster for higher rows

        if( rank  == 0 )
        {
            velocity.x= 0;
            velocity.y=FixedMath.intToFixed( 66 );

        } else {


            // Rows past 3 get no y speed from this chain.
            if( rowCount == 1)  {
                velocity.y =FixedMath.intToFixed(-26);
            } else if( rowCount == 2 )
            {
                velocity.y=FixedMath.intToFixed( -39);
            } else if( rowCount == 3 )
            {
                velocity.y=FixedMath.intToFixed( -52);
            }

            switch( rank % 4)
            {
            case 0: //Column 1 go sideways and up
                // The division is done on ints before conversion: -66/4 = -16 for row 1, -66/8 =
                // -8 for row 2 and -66/12 = -5 for row 3.
                velocity.x=FixedMath.intToFixed(-66  / ( 4 * rowCount   ) );
                moveMode=3;
                break;

            case 1: //Column 2, straight up
                velocity.x=0;
                moveMode=0;

                break;

            case 2: //Column 3

                velocity.x=0;

                // The result is -132 minus the row speed read back by getY; if that reads -26 for
                // row 1, the speed becomes -106.
                velocity.y=FixedMath.intToFixed( -66 - velocity.getY() - 66);
                moveMode=1;
                break;


            case 3: //Column 4, go sideways

                // Mirror of case 0: 16, 8 or 5 in the positive x direction.
                velocity.x=FixedMath.intToFixed( 66  / ( 4 * rowCount   ) );

                moveMode=2;
                break;
            }

        }

        //From here on rank holds the row
        rank = (byte) rowCount;

        // The switch below loads exactly the images that draw and release rely on for this type.
        type = LayoutConstants.spriteSequence[i];

        switch( type )   {

        case  378:
            isQuadKind=true;

            Graphics2.loadImage(378);

            Graphics2.loadImage(379);
            Graphics2.loadImage(380);
            Graphics2.loadImage(381);

            size =  4* (Graphics2.getImageHeight(379)  );
            break;

        case 382:

            isLargeKind=true;

            Graphics2.loadImage(382);

            Graphics2.loadImage(383);
            Graphics2.loadImage(384);
            Graphics2.loadImage(385);

            size =  4* (Graphics2.getImageHeight(383)  );
            break;

        default:

            Graphics2.loadImage(type);
            size  = (Graphics2.getImageHeight(type) );

            break;
        }

    }


    public final void release() {
        // After this, position and velocity are null, so update and draw must not be called on
        // this projectile again.
        position=null;
        velocity=null;
        Graphics2.releaseImage(type);
        if (isQuadKind || isLargeKind) {
            Graphics2.releaseImage(type + 1);
            Graphics2.releaseImage(type + 2);
            Graphics2.releaseImage(type + 3);
        }
    }


    public final void updateStraight( ) {


        if( active ) {
            // Mode 1 waits for its own lower edge to pass top + height, then moves until its
            // centre is above the top; the other modes gate on the hero's position instead.
            if( moveMode == 1) {
                //Check whether the projectile has come into the field
                if( (position.getY()+size) > (GameScreen2.field.getTop() + GameScreen2.field.height) ) {
                    reached =true;
                }

                // Before reached is set this branch moves nothing, so a mode 1 projectile holds
                // still until the field values change enough to set it.
                if( reached )   {
                    //Retire once above the top
                    if ( ( position.getY() + (size>>1) ) < GameScreen2.field.getTop()) {
                        active = false;
                        reached=false;
                        return;
                    }  else {



                        //linearly move
                        sharedVelocity.x = velocity.x;
                        sharedVelocity.y = velocity.y;

                        //Scale by Delta time and move this projectile.
                        sharedVelocity.scale( FixedMath.intToFixed(Game.delta) / 1000);
                        position.add(sharedVelocity);
                        return;
                    }
                }

            } else {

                // Here reached tracks the hero, not the projectile: it holds while the hero's y
                // plus size is below the field top.
                if( ( Game.hero.getY() + size) > GameScreen2.field.getTop()) {
                    reached =true;
                } else {
                    reached = false;
                }

                // Moves only while the hero is less than one field height beyond the projectile's
                // lower edge.
                if(  (Game.hero.getY() -  (position.getY() + size) ) <  GameScreen2.field.height)
                {

                    // Retires once the projectile's upper half has passed beyond top + height.
                    if( (position.getY() - (size>>1 ) ) >  (GameScreen2.field.getTop() + GameScreen2.field.height  ) ) {

                        reached=false;
                        active = false;
                        return;
                    } else {

                        sharedVelocity.x =  velocity.x ;
                        sharedVelocity.y =  velocity.y ;

                        sharedVelocity.scale(  FixedMath.intToFixed(Game.delta) / 1000 );
                        position.add(  sharedVelocity);
                    }

                }
            }	}
    }


    public byte  rank;

    /**
     * Same bounds and retirement rules as updateStraight; only the vertical speed differs, offset
     * by a constant 66.
     */
    public final void updateArc( ) {

        if( active  )
        {
            if( moveMode == 1) {

                //Check whether the projectile has come into the field
                if( (position.getY()+size) > (GameScreen2.field.getTop() + GameScreen2.field.height) ) {
                    reached =true;
                }



                if( reached ) {

                    //Retire once above the top
                    if ( (position.getY() + (size >> 1)) < GameScreen2.field.getTop() ) {
                        active = false;
                        reached = false;


                        return;
                    } 


                    //Linear motion with the initial velocity
                    sharedVelocity.x =  velocity.x;

                    //arc velocity
                    sharedVelocity.y=   FixedMath.intToFixed( (velocity.getY() - 66 ));

                    sharedVelocity.scale( FixedMath.intToFixed(Game.delta) / 1000);
                    position.add(  sharedVelocity);

                    return;
                }

            }	 else {

                if( ( Game.hero.getY() +  size ) > GameScreen2.field.getTop()  ) {
                    reached =true;
                } else {
                    reached = false;
                }


                if( ((Game.hero.getY() - ( (position.getY() + size) ) )  <  GameScreen2.field.height ) )
                {

                        if( (position.getY() - (size>>1 ) ) >  (GameScreen2.field.getTop() + GameScreen2.field.height  ) ) {
                            reached=false;
                            active = false;
                            return;
                        } 
                            sharedVelocity.x = velocity.x;
                            // Other modes add 66 instead, turning a row 1 speed of -26 into 40.
                            sharedVelocity.y =   FixedMath.intToFixed( (velocity.getY() + 66 ));
                            sharedVelocity.scale( FixedMath.intToFixed(Game.delta) / 1000);
                                position.add(  sharedVelocity);

                            
                    }
                }

        }

    }


    /**
     * Draws this projectile.
     * 
     * @param bg
     *            Rendering Context
     */
    public final  void draw( Graphics2 bg, GameScreen2 camera ) {

        // Nothing is drawn until reached is set, nor ever for type -1.
        if( reached ) {
            if( type != -1 )
            {


                if( isQuadKind )
                {

                    // The quad kind ignores position.x: its four images sit at the field x of the
                    // screen width, placed size/4 above, at, and size/4 below position.y.
                    bg.drawImage(   378,GameScreen2.field.toScreenX(
                            GameScreen2.getScreenWidth()),  GameScreen2.field.toScreenY(position.getY()  -   ( size >> 2 )), 40 );

                    bg.drawImage(    379,GameScreen2.field.toScreenX(
                            GameScreen2.getScreenWidth()),  GameScreen2.field.toScreenY(position.getY()   ), 40 );

                    bg.drawImage(     380,GameScreen2.field.toScreenX(
                            GameScreen2.getScreenWidth()),  GameScreen2.field.toScreenY(position.getY()   ), 24 );

                    bg.drawImage( 381,GameScreen2.field.toScreenX(
                            GameScreen2.getScreenWidth()),  GameScreen2.field.toScreenY(position.getY()   + ( size >> 2 )), 24 );


                } else if( isLargeKind )
                {


                    // The large kind uses the same layout, but at field x 0.
                    bg.drawImage(     382,GameScreen2.field.toScreenX(
                            0),  GameScreen2.field.toScreenY(position.getY() - ( size >> 2 )), 36 );

                    bg.drawImage(        383,GameScreen2.field.toScreenX(
                            0),  GameScreen2.field.toScreenY(position.getY()   ), 36 );

                    bg.drawImage(384,GameScreen2.field.toScreenX(
                            0),  GameScreen2.field.toScreenY(position.getY()   ), 20 );

                    bg.drawImage(   385,GameScreen2.field.toScreenX(
                            0),  GameScreen2.field.toScreenY(position.getY()   + ( size >> 2 )), 20 );


                } else {

                    bg.drawImage(type, GameScreen2.field.toScreenX( position.getX() ),GameScreen2.field.toScreenY(position.getY() ), 3 );

                }

            }


        }


    }


    /**
     * Sorts items[p..r] inclusive by rank, highest first; call it with 0 and length-1, and ranges
     * of fewer than two items return at once.
     */
    public static final void quickSort(Projectile [] items, int p, int r) {

        if (p < r) {
            int q = partition(items, p, r);
            quickSort(items, p, q-1);
            quickSort(items,q+1, r);
        }

    }


    /**
     * items[r] is the pivot; i skips higher ranks, j walks down from r-1 past lower ranks, and the
     * two swap until they cross, when the pivot goes to i. E.g. ranks [1,3,2] become [3,1,2], then
     * [3,2,1], and 1 is returned.
     */
    public static final int partition(Projectile [] items, int p, int r){
        Projectile x;
        int i, j;
        i = p-1;
        j = r;
        x = items[r];
        while(true) {
            i++;
            // This scan cannot pass r, because the pivot itself fails the > test.
            while(items[i].rank > x.rank) {
                i++;
            }
            j--;
            // j != p keeps this scan from leaving the range on the low side.
            while(x.rank > items[j].rank && j != p) {
                j--;
            }
            if (i < j) {
                swap(items, i, j);
            } else {
                swap(items, i, r);
                return i;
            }
        }
    }



    public static final void swap(Projectile [] items, int i, int j) {
        Projectile  x;
        x = items[i];
        items[i] = items[j];
        items[j] = x;
    }



}
