package BaseFunc;

public class ListItem {
   String[] lines;
   String label;
   Object payload;
   int rowIndex;
   short iconIndex;
   short selectedIndex;
   boolean focusable;
   boolean visible;
   int color;
   int spanCount;
   int extraHeight;
   int width;
   // where the list last drew this row, its check state and, for multi-column rows, the checked columns
   int drawX;
   int drawY;
   boolean checked;
   int checkMask;

   public ListItem() {
      this.iconIndex = (short)-1;
      this.selectedIndex = (short)-1;
      this.focusable = false;
      this.visible = true;
      this.color = 16773793;
   }
}
