/*
 * Shows a framed summary of the current stage: an icon beside a difficulty string, a fixed label
 * and the stage title. Two seconds in, it starts and draws that stage's ScoreItem. init builds 24
 * items, one per stage, and reset picks the one for PlayerShip.stage and derives the icon and
 * title. So init must precede reset, and reset must precede onTick and paint, which read selected.
 */
package unnamed;

public final class SaveSlotsScreen extends Menu3 {  
  public ScoreItem slots[]=new ScoreItem[24];
  public ScoreItem selected=null;
  public String title;
  public int iconBase=0;

  /**
   * Folds 12-23 onto 0-11, so stages 13-24 reuse the first twelve icons and titles.
   */
  private int levelIndex(int n) {
    if (n>=12) {
      return n-12;
    }
    return n;
  }
  
  public final void reset(boolean keepVScroll) {    
    // stage is 1-based: stage 14 gives slot 13, levelIndex 1, icon 309, string 258 and the suffix
    // " 2".
    selected=slots[PlayerShip.stage-1];
    selected.reset(false);
    iconBase=308+levelIndex(PlayerShip.stage-1);
    title=Strings.getString(257+levelIndex(PlayerShip.stage-1));
    if (PlayerShip.stage>12) title+=" 2";
    else title+=" 1";
  }

  public final void init() {
    for (int i=0; i<24; i++) {
      slots[i] = new ScoreItem(Strings.getString(137+i), 0, 0, 2, 100, 100, null, false, true, false, 500);
      slots[i].iconId=322;
      slots[i].init();
    }
  }
  
  public final void dispose() {
    for (int i=0; i<24; i++) { 
      slots[i].dispose();
      slots[i]=null;
    }
    slots=null;
    selected=null;
    title=null;
    super.dispose();
  }

  public final boolean onSelect(int keyCode) {
    ScreenManager.getInstance().setPending(GameScreen2.getInstance());
    return true;
  }

  public final void onTick(int dt, int t) {
    // Starts the item once t reaches 2000; that tick is not forwarded to it.
    if (selected.visible==false && t>=2000) {
      selected.start();
      return;
    }
    if (selected.visible) selected.onTick(dt, t);
  }

  /*creates a default instance of SaveSlotsScreen*/
  public SaveSlotsScreen() {
    
  }

  public SaveSlotsScreen(String name, int x, int y, int width, int height, int style, Menu3 parent, boolean scrollable, boolean hidden, boolean dynamic) {
    super(name, x, y, width, height, style, parent, scrollable, hidden, dynamic);
  }  
  
  public final void paint(Graphics2 g) {
    int minW=0;
    int w = Graphics2.getStringWidth(6, Strings.getString(287+PlayerShip.computeDifficulty(PlayerShip.stage)))+Graphics2.getImageWidth(308)+16;
    minW = Graphics2.getStringWidth(6, Strings.getString(256))+Graphics2.getImageWidth(308)+16;
    if (w<minW) w=minW;
    minW = Graphics2.getStringWidth(6, title)+Graphics2.getImageWidth(308)+16;
    if (w<minW) w=minW;
    int h = Graphics2.getFontHeight(GameMenu.fontSize)+2;
    // Frame height is the larger of three text lines plus padding and the icon height plus 16.
    int h2 = 2+h+h+h+16;
    minW = 0+Graphics2.getImageHeight(308)+8+8;
    if (minW<=h2) minW=h2;
    // Sits above the bottom by the height of image 274, with getScreenWidth giving the vertical
    // extent and getScreenHeight the horizontal one.
    int top = Screen.getScreenWidth() - (minW+Graphics2.getImageHeight(274));
    int left = (Screen.getScreenHeight() >> 1)-(w>>1);
    this.drawFrame(g, left, top, w, minW);    
    
    int tmp=0;
    int ico=0;
    
    left+=3;
    top+=3;
    tmp=Graphics2.getImageWidth(308);
    ico=Graphics2.getImageHeight(308);   
    g.drawImage(iconBase, left, top, 20);    
    
    top+=ico>>2;
    g.setFont(GameMenu.fontSize);
    g.drawString(Strings.getString(287+PlayerShip.computeDifficulty(PlayerShip.stage)), left+tmp+5, top, 20);
    g.drawString(Strings.getString(256), left+Graphics2.getImageWidth(308)+5, top+h, 20);
    g.drawString(title, left+tmp+5, top+h+h, 20);
    if (selected.visible) {
      g.translate(selected.x, selected.y);
      selected.paint(g);
      g.translate(-selected.x, -selected.y);
    }    
  }
  
}
