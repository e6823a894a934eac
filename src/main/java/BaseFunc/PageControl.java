/*
 * Draws a row of tabs, one per label, along the top of the panel, and shows the page of the chosen
 * tab beneath it. The constructor builds one child Panel per label, and setBounds places every
 * page below the tab row. On each paint, drawTitleBar sizes the tabs, scrolls them by drag or
 * arrow taps when even the visible ones overflow, and moves focusIndex to the tab a release lands
 * on. drawContent then paints only the page at focusIndex.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class PageControl extends Panel {
   /**
    * Index of the selected tab and page; it starts at 0, so the first page shows until a release
    * lands on another visible tab.
    */
   int focusIndex;
   int count;
   public String[] labels;
   public Panel[] pages;
   /**
    * Per-tab flag: a false entry takes no space in the row and is neither drawn nor hit-tested,
    * though its page is still laid out.
    */
   public boolean[] visible2;
   /**
    * Per-tab flag that makes the tab blink; selecting another tab clears the flag of the tab that
    * was focused before.
    */
   public boolean[] hovered;
   /**
    * Pixel shift of the tab row; it starts at 10, which is also its upper limit while scrolling.
    */
   int scrollOffset;

   public PageControl(String[] labels) {
      this.styleFlags = 4;
      this.count = labels.length;
      this.labels = labels;
      this.pages = new Panel[this.count];
      this.visible2 = new boolean[this.count];
      this.hovered = new boolean[this.count];
      this.scrollOffset = 10;

      for(int i = 0; i < this.count; ++i) {
         this.pages[i] = new Panel();
         this.pages[i].styleFlags = 3;
         this.pages[i].bgColor = 2308419;
         this.pages[i].tileMode = 0;
         this.visible2[i] = true;
         this.hovered[i] = false;
      }

   }

   /**
    * Tab row height plus 4, the same value drawTitleBar returns.
    */
   private static int getRowOffset() {
      return GameSystem.ui.frames[17].getHeight() + 4;
   }

   @Override
   protected final int drawTitleBar(Graphics g, boolean active) {
      int barHeight = GameSystem.ui.frames[17].getHeight();
      if (this.labels != null) {
         int index = this.labels.length;
         // Each tab is at least 50 wide, e.g. labels 30 and 70 pixels wide give max(50, 45, 85) =
         // 85.
         int tabWidth = 50;

         // the widest label sets the width of every tab
         while(--index >= 0) {
            if (tabWidth < Basic.measureWidth(this.labels[index]) + 15) {
               tabWidth = Basic.measureWidth(this.labels[index]) + 15;
            }
         }

         int tabShift = 0;
         int arrowMargin = 0;
         if (this.count * tabWidth > this.width - 10) {
            int visibleCount = 0;
            int i = this.count;

            while(--i >= 0) {
               if (this.visible2[i]) {
                  ++visibleCount;
               }
            }

            // tabs do not fit: allow dragging and show the scroll arrows
            if (visibleCount * tabWidth > this.width - 10) {
               if (active) {
                  // The upper 16 bits of the drag result, as a signed short, shift the row by the
                  // drag distance.
                  this.scrollOffset = (short)(MainCanvas.dragDelta(this.posX + 30, this.posY, this.posX + this.width - 60, this.posY + barHeight + 4) >> 16) + this.scrollOffset;
                  if (MainCanvas.releasedIn(this.posX + this.insetLeft, this.posY + this.insetTop, this.posX + this.insetLeft + 30, this.posY + this.insetTop + barHeight)) {
                     this.scrollOffset += tabWidth;
                  }

                  if (MainCanvas.releasedIn(this.posX + this.insetLeft + this.innerWidth - 30, this.posY + this.insetTop, this.posX + this.insetLeft + this.innerWidth, this.posY + this.insetTop + barHeight)) {
                     this.scrollOffset -= tabWidth;
                  }

                  if (this.scrollOffset > 10) {
                     this.scrollOffset = 10;
                  }

                  // Lower scroll limit, e.g. width 300 and 4 tabs of 85 give 300 - 60 - 340 + 10 =
                  // -90, so the offset stays within -90..10.
                  if (this.scrollOffset < this.width - 60 - this.count * tabWidth + 10) {
                     this.scrollOffset = this.width - 60 - this.count * tabWidth + 10;
                  }
               }

               // The left arrow shows only once scrolled away from the start, the right one only
               // until the lower limit is reached.
               if (this.scrollOffset < 10) {
                  GameSystem.ui.drawFrame(g, 41, this.posX + this.insetLeft + 10, this.posY + this.insetTop + 3, 4);
               }

               if (this.scrollOffset > this.width - 60 - this.count * tabWidth + 10) {
                  GameSystem.ui.drawFrame(g, 41, this.posX + this.width - 26, this.posY + this.insetTop + 3, 0);
               }

               this.fillClipped(g, this.posX + 30, this.posY, this.width - 60, this.height);
               arrowMargin = 30;
               tabShift = 20;
            }
         } else if (this.scrollOffset + this.count * tabWidth > this.width - 10) {
            // All tabs fit, so the row is pulled back until its right end sits 10 pixels inside
            // the width.
            this.scrollOffset = this.width - 10 - this.count * tabWidth;
         }

         g.setColor(16777215);
         int hitX = this.posX + this.insetLeft + this.scrollOffset + tabShift;
         int tabY = this.posY + this.insetTop;
         // The hit area stops 30 pixels short of each side when arrows are shown, so arrow taps do
         // not change the tab.
         if (active && MainCanvas.releasedIn(this.posX + this.insetLeft + arrowMargin, tabY, this.posX + this.insetLeft + this.innerWidth - arrowMargin, tabY + barHeight)) {
            for(int i = 0; i < this.count; ++i) {
               if (this.visible2[i] && active) {
                  int nextX = hitX + tabWidth;
                  if (MainCanvas.releasedIn(hitX, tabY, nextX, tabY + barHeight)) {
                     if (this.focusIndex >= 0) {
                        this.hovered[this.focusIndex] = false;
                     }

                     this.focusIndex = i;
                  }

                  hitX = nextX;
               }
            }
         }

         int drawX = this.posX + this.insetLeft + this.scrollOffset + tabShift;

         for(int i = 0; i < this.count; ++i) {
            if (this.visible2[i]) {
               // flagged tabs blink between the normal and the selected look
               if (this.focusIndex != i && (!this.hovered[i] || GameSystem.frameCount % 10 <= 5)) {
                  BigUIGame.drawTiledStrip(g, drawX - 1, tabY, tabWidth, 17, 0);
               } else {
                  BigUIGame.drawTiledStrip(g, drawX - 1, tabY, tabWidth, 19, 0);
               }

               Basic.drawTextWithStyle(g, this.labels[i], drawX - 1 + (tabWidth >> 1), tabY, 17, (byte)2);
               // Outlines the tab whose index matches markColor when mark mode 2 is on.
               if (GameSystem.highlightEnabled && Panel.markMode == 2 && Panel.markColor == i) {
                  GameSystem.drawFocusFrame(g, drawX - 1, tabY + 1, tabWidth - 2, getRowOffset() - 5);
               }

               drawX += tabWidth;
            }
         }

         this.fillClipped(g, this.posX, this.posY, this.width, this.height);
         int x = this.posX;
         // Draws the strip that separates the tabs from the page area.
         BigUIGame.drawTiledStrip(g, this.insetLeft + x, tabY + barHeight + 1, this.innerWidth, 31, 0);
      }

      return barHeight + 4;
   }

   @Override
   public final void setBounds(int posX, int posY, int width, int height) {
      this.posX = posX;
      this.posY = posY;
      this.width = width;
      this.height = height;
      this.setInsets(0, 0, this.width, this.height);

      for(int i = 0; i < this.count; ++i) {
         // Every page fills the area below the tab row, its height reduced by the same row offset.
         this.pages[i].setBounds(this.posX, this.posY + getRowOffset(), this.width, this.height - getRowOffset());
      }

   }

   @Override
   protected final void drawContent(Graphics g, int unused, boolean active) {
      // Only the focused page is painted; the others keep their state but are not drawn.
      if (this.focusIndex >= 0 && this.pages[this.focusIndex] != null) {
         this.pages[this.focusIndex].paint(g, active);
      }

   }
}
