/*
 * Draws a four-entry menu in which the entry under the cursor expands into its wrapped description
 * lines while the others show a one-line label, with arrow images above and below. init wraps the
 * descriptions, sets the labels and sizes rowCount, and it must run before paint, which reads
 * items and rowCount. onTick enables input 500 ms after the first tick following reset. handleKey
 * moves the cursor within 0 to 3, and onSelect passes itemCodes[cursor] to GameMenu.openMenu.
 * Until the delay ends, both keys and selection return false.
 */
package unnamed;

public final class SelectionMenu extends Menu3 {
	public static int centerX = 0;
	private static int textX=0;
	public TextBlock[] items;
	
	private int cursor=0;
	public int rowCount;
	public int itemCodes[] = new int[]{2, 4, 5, 6};
	private int active=0;
	
	/**
	 * Holds the total from the first tick after reset; 0 means it is not yet recorded.
	 */
	private int holdTicks = 0; 
	private boolean blinkOn=true;   
	
	/**
	 * Cursor image positions per entry, alternating left and right at fifths of the height of
	 * image 426; they are evaluated once at class load, so those image sizes must be readable
	 * then.
	 */
	private static final int[] arrowXs = {Graphics2.getImageWidth(426)*3/2, Graphics2.getImageWidth(426)/2, Graphics2.getImageWidth(426)*3/2, Graphics2.getImageWidth(426)/2};
	private static final int[] arrowYs = {Graphics2.getImageHeight(426)/5, Graphics2.getImageHeight(426)*2/5, Graphics2.getImageHeight(426)*3/5, Graphics2.getImageHeight(426)*4/5};
	private int arrowState=0;
		
	public SelectionMenu() {
	  // MIN_VALUE lets the first line count in init always replace it.
	  rowCount=Integer.MIN_VALUE;
	}
	
	public SelectionMenu(String name, int x, int y, int width, int height, int style, Menu3 parent, boolean scrollable, boolean hidden, boolean dynamic) {
	  super(name, x, y, width, height, style, parent, scrollable, hidden, dynamic);
	  rowCount=Integer.MIN_VALUE;
	}
		
	public final void paint(Graphics2 g) {	   
	  	//render the box
	    int h = Graphics2.getFontHeight(6)+1;
	    int y=0;
	    
	    // Centers the box on GameMenu.textX; the shift applies to the whole sum, e.g. h=13 and
	    // rowCount=4 give (54+52+2)>>1 = 54 above the centre.
	    y=GameMenu.textX-((h+5)*3+h*rowCount+2>>1);
	    
	    g.drawMode=1; g.fillColor=0;
	    g.fillRect(textX, y, Screen.getScreenHeight()-textX, (h+5)*3+rowCount*h+2);
	    
	    if (cursor!=0) {
	      if (GameMenu.titleColor == 1427968) {
	    	  g.drawImage(arrowState==1?259:261, Screen.getScreenHeight()-(centerX>>1), y-5, 3);
	      } else {
	    	  g.drawImage(arrowState==1?255:257, Screen.getScreenHeight()-(centerX>>1), y-5, 3);
	      }
	    }
	    
	    g.setFont(GameMenu.fontSize);
	    
	    //items before selected
	    for (int i=0; i<cursor; i++) {
	      // The row marker image depends on whether PlayerShip.kills has reached 5.
	      if (PlayerShip.kills>=5) {
	    	g.drawImage(250, textX, y, 24);
	      } else {
  	    	g.drawImage(252, textX, y, 24);
	      }
	      g.color=GameMenu.titleColor;
	      g.drawLine(textX-16, y, Screen.getScreenHeight(), y);
	      g.drawString(items[i].text, textX, y+3, 20);
	      y+=h+5;
	    }

	    //draw selected
	    g.fillRect(centerX-16, y, Screen.getScreenHeight()-textX, h*(rowCount-1)+2);
	    g.fillRect(centerX, y+h*(rowCount-1), Screen.getScreenHeight(), h+2);
	    g.color=GameMenu.titleColor;
	    g.drawLine(centerX-16, y, Screen.getScreenHeight(), y);
	    
	    if (PlayerShip.kills>=5) {
	      g.drawImage(250, centerX, y+(rowCount*h+2), 40);
	    } else {
  	      g.drawImage(252, centerX, y+(rowCount*h+2), 40);
	    }
	    
	    int lastY=y;	    
	    y+=2;
	    g.setFont(6);
	    // rowCount is one more than the longest description, so the expanded entry always has at
	    // least one blank row.
	    for (int i=0; i<rowCount; i++) {
	      if (items[cursor].lines.size()>i)
	        g.drawString((String)items[cursor].lines.elementAt(i), centerX, y+2, 20);
	      y+=h;
	    }
	    g.color=GameMenu.titleColor;
	    g.drawLine(centerX, y, Screen.getScreenHeight(), y);
	    g.drawLine(centerX-16, lastY, centerX-16, y-16);
	    g.setFont(GameMenu.fontSize);
	    
	    //items after selected
	    for (int i=cursor+1; i<4; i++) {
	      if (PlayerShip.kills>=5) {
		    g.drawImage(250, textX, y, 24);
	      } else {
	  	      g.drawImage(252, textX, y, 24);
	      }	      
	      g.color=GameMenu.titleColor;
	      g.drawLine(textX-16, y, Screen.getScreenHeight(), y);
	      g.drawString(items[i].text, textX, y+3, 20);
	      y+=h+5;
	      g.drawLine(textX, y, Screen.getScreenHeight(), y);
	    }
	    // Draws the down arrow only when an entry exists below.
	    if (cursor!=3) {
	      if (GameMenu.titleColor == 1427968) {
	    	  g.drawImage(arrowState==2?258:260, Screen.getScreenHeight()-(centerX>>1), y+5, 3);
	      } else {
	    	  g.drawImage(arrowState==2?254:256, Screen.getScreenHeight()-(centerX>>1), y+5, 3);
	      }
	    }
	    
	    // The blinking cursor image appears only after the input delay and while kills is below 5.
	    if (active!=1) return;
	    //draw cursor
	    int x0=0, y0=0;
	    if (PlayerShip.kills<5) {
		  x0 = LayoutConstants.panelWidth - Graphics2.getImageWidth(426)*2;
		  y0 = LayoutConstants.panelX - Graphics2.getImageHeight(426)/2;	    
		  g.translate(x0, y0);	    	  
		  g.drawImage(blinkOn?429:428, arrowXs[cursor], arrowYs[cursor], 3);
		  g.translate(-x0, -y0);
	    }
	}	
	
	public final boolean handleKey(int keyCode, int arenaId) {
	  if (active!=1) return false;
	  switch (keyCode)
	  {
	    case -1:
	    {	      	      
	      // Stops at 0 and 3 but still sets arrowState, so the pressed arrow image shows.
	      if (cursor!=0)
	        cursor--;

	      arrowState=1;
	      return true;
	    }
	    case -2:
	    {
	      if (cursor!=3)
	        cursor++;
	      arrowState=2;
	      return true;
	    }
	  }
	  return false;
	}
	
	public final boolean onSelect(int keyCode) {
      if (active != 1) return false;
      GameMenu.getInstance().openMenu(itemCodes[cursor]);
      return true;   
	}
	
	public final void onRelease(int keyCode, int arenaId) {
	  arrowState=0;
	}
	
	public final void init() {
	  centerX=Screen.getScreenHeight()>>1;

	  int w=Graphics2.getStringWidth(4, Strings.getString(24));
	  
	  // Pulls the column left when string 24 does not fit: a screen of 240 and w of 100 give
	  // 120-31 < 100, so centerX = 240-131 = 109 and textX = 124.
	  if (centerX-31 < w) {
		centerX=Screen.getScreenHeight() - (w + 15 + 16);
	  }
	  textX = centerX+15;
	  
	  items = new TextBlock[4];
	  for (int i = 0; i < 4; i++) {
	    items[i] = new TextBlock();
	  }
	  items[0].text = Strings.getString(250);
	  items[1].text = Strings.getString(251);
	  items[2].text = Strings.getString(252);
	  items[3].text = Strings.getString(253);
	  
	  // Wraps the descriptions at font 6 to the width of the right-hand column.
	  for (int i = 0; i < 4; i++) {
	    items[i].font = 6;
	    items[i].width = Screen.getScreenHeight()-centerX;
	    items[i].height = height - GameMenu.panelWidth - Graphics2.getImageHeight(279);
	    items[i].reset();
	    items[i].layout(false);
	  }
	  
	  // Final row labels; the lines left in each TextBlock come from the earlier wrap.
	  items[0].text = Strings.getString(20);
	  items[1].text = Strings.getString(21);
	  items[2].text = Strings.getString(22);
	  items[3].text = Strings.getString(23);

	  for (int i = 0; i < 4; i++) {
		if (items[i].lines.size() > rowCount) {
		  rowCount=items[i].lines.size();
		}
	  }
	  rowCount++;
	}
		
	public final void dispose() {
	  for (int i = 0; i < 4; i++) {
	    items[i].dispose();
	  }

	  itemCodes = null;

	  super.dispose();
	}

	public final void onTick(int t, int total) {
	  int delta;
	  // Toggles every 100 ms of total time.
	  blinkOn = (total/100)%2 == 1;

	  // Records the first tick's time; if that time is 0, the next tick records it again.
	  if (holdTicks == 0) {
	    holdTicks = total;
	  }

	  delta = total - holdTicks;

	  if (delta > 500) {
	    active = 1;
	  }
	}
	
	/**
	 * Restarts the 500 ms delay and, unless keepCursor is true, returns to the first entry.
	 */
	public final void reset(boolean keepCursor) {
	  active = 0;
	  holdTicks = 0;
	  if (false == keepCursor) {
	    cursor = 0;
	  }
	}
	
}
