/*
 * Shows wrapped text in a frame with a proportional scrollbar and arrow images, and also watches
 * keys for hidden code sequences. init lays out the text and derives the scrollbar geometry. paint
 * and renderScrollbar draw from the TextBlock's firstLine and lastLine, while handleKey, onTick
 * and onRelease drive both scrolling and code matching. Keys go into a static history only for the
 * instance at item 1 of GameMenu screen 8, and they are matched on the following onTick. init must
 * run first, since the other methods use the list it creates.
 */
package unnamed;

public final class CheatPanel extends Menu3 {
  public static boolean cheatEnabled=true;
  private static int keyHistory[]=new int[15];
  /**
   * One row per code, listing the expected key values in order and ending in -1, which onTick
   * reads as the end of that code.
   */
  private static final int cheatCodes[][]={
    {57, 50, 56, 50, 52, 56, 54, 57, 51, 55, -1},
    {51, 50, 50, 51, 54, 50, 54, -1, -1, -1, -1},
    {55, 51, 50, 50, 52, 55, 50, 56, 52, 56, -1},
    {55, 52, 54, 55, 56, 50, 56, 55, -1, -1, -1},
  };
  /**
   * Only grows on a partial match; since every row has a -1 by index 10, it never passes 9.
   */
  private int historyPos=0;
  /**
   * Set by handleKey only while Screen.soundOn is true, and cleared by the next onTick once it has
   * matched.
   */
  private boolean matched=false;
  
  public boolean ready=false;
  private TextBlock list;
  private int listWidth=0, listX=0;
  private int scrollStep=0; // size per line.
  private int rowHeight=0;
  /**
   * 0 means no arrow, 1 means up is held and 2 means down is held; it picks the pressed arrow
   * image and drives auto-repeat.
   */
  private int arrowState=0;
  private boolean showIcon=false;
  private int tStuck=0;
  
  public CheatPanel() {
    
  }

  public CheatPanel(String name, int x, int y, int width, int height, int style, Menu3 parent, boolean scrollable, boolean hidden, boolean dynamic, boolean showIcon) {
    super(name, x, y, width, height, style, parent, scrollable, hidden, dynamic);
    this.showIcon=showIcon;
  }  
    
  public final void init() {
    list=new TextBlock();    
    list.text = this.text;
    list.visible=true;
    list.x = 8;
    if (ready) {
      this.list.y = 0+Graphics2.getFontHeight(4)+7;
      list.height = Screen.getScreenWidth() - (list.y+(3*Graphics2.getImageHeight(262)>>1)) + (Graphics2.getFontHeight(6)>>1);
    } else {
      this.list.y = GameMenu.panelX + Graphics2.getImageHeight(267)*5;
      list.height = Screen.getScreenWidth() - (GameMenu.panelX+Graphics2.getImageHeight(274)+Graphics2.getImageHeight(262)*2+(Graphics2.getFontHeight(4)>>1));
    }
    list.width=Screen.getScreenHeight()-48;
   
    reset(false);
    
    // Reduced after reset has already set lastLine, so the first view keeps the larger count while
    // thumb size and scroll range use this one.
    list.visibleLines-=2;
    listWidth=list.height-Graphics2.getImageHeight(255)*2-15;
    listX=Graphics2.getImageWidth(254)>>1;
    int range=list.lines.size()-list.visibleLines;
    if (range<=1) scrollStep=0;
    else {
      // Thumb length is the track length times visible lines over total lines, scaled by 1000 for
      // integer precision. For example, a 200 px track with 20 lines and 5 visible gives
      // 20000/5=4000, then 200000/4000=50.
      int barLen=listWidth*1000/((list.lines.size()*1000)/list.visibleLines);
      rowHeight=barLen;
      // (200-50)*1000/15=10000 thousandths, so each line moves the thumb 10 px and firstLine 15
      // puts it at 150, the end of the track.
      scrollStep=(listWidth-barLen)*1000/range;
    }
    
    if (showIcon) {
      Graphics2.loadImage(354);
    }
    for (int i=0; i<keyHistory.length; i++) keyHistory[i]=0;
    this.historyPos=0;
    
    text=null;
  }
  
  public final void reset(boolean keepVScroll) {
    list.font=6;
    list.allShown=false;
    list.layout(false);
    list.allShown=true;
    list.reset();
    list.firstLine=0;
    list.lastLine=list.visibleLines;
    if (list.lastLine>list.lines.size()-1) list.lastLine=list.lines.size()-1;
  }
  
  public final void stop() {
    list.stop();
  }

  public final void dispose() {
    list.stop();
    list.dispose();
    list=null;
    super.dispose();
  }

  public final void paint(Graphics2 g) {
    if (true == showIcon) {
      g.drawImage(354, Screen.getScreenHeight()>>1, 0, 17);
    }
    
    drawFrame(g, list.x, list.y, list.width+32, list.height);
    
    g.translate(list.x+4, list.y+4);
    list.paint(g);
    g.translate(-(list.x+4), -(list.y+4));
    
    if (scrollStep>0) {
      renderScrollbar(g);
    }
    
  }
  
  public final void renderScrollbar(Graphics2 g) {
    g.fillColor=GameMenu.titleColor;
    g.fillRect(list.x+16+list.width-(Graphics2.getImageWidth(255)>>2), list.y+15, listX, listWidth);
    g.fillColor=16700889;
    g.drawMode=1;
    int y=list.y+15+list.firstLine*scrollStep/1000;
    // Snaps the thumb to the track end on the last line so that rounding leaves no gap.
    if (list.lastLine==list.lines.size()-1) y=list.y+15+(listWidth-rowHeight);
    g.fillRect(list.x+16+list.width+1-(Graphics2.getImageWidth(255)>>2), y, listX-2, rowHeight);
    if (GameMenu.titleColor == 1427968) {
      if (list.lastLine-list.visibleLines!=0) {
        g.drawImage(arrowState==1?259:261, list.x+16+list.width, list.y+12, 33);
      }
      if (list.lastLine!=list.lines.size()-1)
        g.drawImage(arrowState==2?258:260, list.x+16+list.width, list.y+17+listWidth, 17);
      
    } else {
      if (list.lastLine-list.visibleLines!=0) {
        g.drawImage(arrowState==1?255:257, list.x+16+list.width, list.y+12, 33);
      }
      if (list.lastLine!=list.lines.size()-1)
        g.drawImage(arrowState==2?254:256, list.x+16+list.width, list.y+17+listWidth, 17);
    }
  }
  
  public final void onTick(int dt, int t) {
    if (arrowState!=0) {
      tStuck+=dt;
    } else tStuck=0;
    // While an arrow is held, scrolls on each tick only in alternate 200 ms windows: no scrolling
    // for 0-199 ms, every tick for 200-399, none for 400-599, and so on.
    if ((tStuck/200)%2==1) {
      if (arrowState==1) scrollUp();
      else if (arrowState==2) scrollDown();
      else tStuck=0;
    }
    if (matched && true == cheatEnabled) {
      CheatPanel p=((CheatPanel)GameMenu.getInstance().screens[8].items[1]);
      if (p==this) {
        for (int i=0; i<cheatCodes.length; i++) {
          // Compares only the newest key at historyPos and the first key, not the keys between
          // them, so the first row in table order that fits decides.
          if (keyHistory[historyPos]==cheatCodes[i][historyPos] && keyHistory[0]==cheatCodes[i][0]) {
            if (cheatCodes[i][historyPos+1]==-1) {
              // Row 0 sets PlayerShip.levelCounter to 24, row 1 adds 50 to hits and to
              // sessionCount, row 2 sets bonusCount to 500, and row 3 only prints.
              if (i==0) {
                System.out.println("watchtower: "+"Unlock all levels");
                PlayerShip.levelCounter=24;
              } else if (i==1) {
                System.out.println("faceman: 50 extra cubits");
                PlayerShip.hits+=50;
                PlayerShip.sessionCount+=50;
              } else if (i==2) {
                System.out.println("Seabiscuit: unlimited wingmen");
                PlayerShip.bonusCount=500;
              } else if (i==3) {
                System.out.println("shortbus: YELLOW BUS!");
              }
              
              for (int j=0; j<keyHistory.length; j++) keyHistory[j]=0;
              this.historyPos=0;
              matched=false;
              return;
            } else {
              historyPos++;
              matched=false; return;
            }
          } 
        }
        // No row fits the key, so the history restarts and the next key counts as a first key.
        System.out.println("reset!");
        for (int i=0; i<keyHistory.length; i++) keyHistory[i]=0;
        this.historyPos=0;
        matched=false;
      }
    }
  }
  
  public final boolean handleKey(int key, int arena) {
    if (true == cheatEnabled && GameMenu.getInstance().screens[8].items[1]==this) {
      // Records the arena argument, not key, as the sequence entry.
      keyHistory[historyPos]=arena;
      if (historyPos>keyHistory.length-1) historyPos=keyHistory.length-1;
      matched=Screen.soundOn;
    }
    switch (key) {
      case -2:
        {
          scrollDown();
          arrowState=2;
          return true;
        }
      case -1:
        {
          scrollUp();
          arrowState=1;
          return true;
        }      
    }
    return false;
  }
  
  private void scrollUp() {
    if (list.firstLine>0) {
      list.firstLine--;
      list.lastLine--;
      // Sets charCount to the length of the new last line so that line shows in full.
      list.charCount=((String)list.lines.elementAt(list.lastLine)).length();
    }
  }
  
  private void scrollDown() {
    list.advanceLine();
    list.charCount=((String)list.lines.elementAt(list.lastLine)).length();
  }  
  
  public final void onRelease(int key, int arena) {
    arrowState=0;
  }
  

  
}
