/*
 * Loads one tile map from a resource stream and keeps what is needed to draw it, test collisions
 * on it and search paths across it. load() reads tile sets, pre-rendered multi-tile cells,
 * scrolling layers, scenery records and overlay records, and takes the top layer's flag bytes as
 * blockMap, which marks blocked quarters on a grid of 8-unit sub-cells. isPassable, lineClear,
 * cellFlags and the side-limit helpers read that grid; walkDistance uses them to slide a moving
 * point along walls, and findPath runs a best-first search over it. Each frame updateScroll sets
 * the record windows that draw and drawOverlays then walk. readTriggers needs blockMap loaded
 * first, since it tests trigger centres with isPassable.
 */
package BaseFunc;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class MAP {
   public static int mapSeven;
   public static int stageIndex;
   public static String mapName;
   public static String tileNameB;
   public static String mapTitle;
   public static int mapMode;
   /**
    * Budget that load() spends on pre-rendering cells; each rendered cell subtracts width times
    * height times MIP.unitScale, shifted right by 4, and rendering stops once the budget is no
    * longer positive.
    */
   public static int cacheSize;
   public static int mapType;
   public static int areaType;
   public static int tileCount;
   public static String areaName;
   public static String minimapName;
   public static int runState;

   // Per heading: [0] the directions that may follow, [1] the matching x/y grid steps
   private static final byte[][][] tileShapes = new byte[11][2][];

   static {
      // Direction codes pack the x step in bits 2-3 and the y step in bits 0-1, each stored as 1
      // minus the step, so a field of 1 means no movement. Each row lists the codes findPath may
      // try after arriving with that heading: the same direction and its neighbours, never the
      // reverse; heading 3, used for the start node, allows all eight.
      tileShapes[0][0] = new byte[] { 4, 0, 8, 1, 2 };
      tileShapes[1][0] = new byte[] { 1, 0, 2 };
      tileShapes[2][0] = new byte[] { 6, 10, 2, 1, 0 };
      tileShapes[3][0] = new byte[] { 4, 6, 1, 9, 0, 2, 8, 10 };
      tileShapes[4][0] = new byte[] { 4, 0, 8 };
      tileShapes[6][0] = new byte[] { 6, 10, 2 };
      tileShapes[8][0] = new byte[] { 9, 8, 10, 4, 0 };
      tileShapes[9][0] = new byte[] { 9, 10, 8 };
      tileShapes[10][0] = new byte[] { 9, 8, 10, 6, 2 };

      // Fills slot [1] of every non-empty heading with x/y pairs, pair j at indices 2j and 2j+1,
      // in the same order as the codes in slot [0]; headings 5 and 7 stay null.
      for(int i = tileShapes.length-1; i >= 0; --i) {         
         if(tileShapes[i][0] != null) {
            tileShapes[i][1] = new byte[tileShapes[i][0].length<<1];
            int j = tileShapes[i][0].length;
            while(--j >= 0) {
               // Example: code 8 gives x = 1 - 2 = -1 and y = 1 - 0 = 1, while code 6 gives x = 0
               // and y = -1.
               int _x = 1 - (tileShapes[i][0][j] >>> 2 & 3);
               int _y = 1 - (tileShapes[i][0][j] & 3);
               tileShapes[i][1][j<<1] = (byte)_x;
               tileShapes[i][1][(j<<1)+1] = (byte)_y;
            }
         }
      }
   }

   /**
    * Horizontal scroll factor per layer in 1/128ths: draw() offsets the layer by layerParallaxX *
    * scrollX >> 7, so 128 follows the scroll exactly and 64 moves at half speed.
    */
   private int[] layerParallaxX;
   private int[] layerCols;
   /**
    * Per layer, one byte per map position in row-major order: a tile index, a cell index, a packed
    * offset into a cell or an animation index, depending on the matching layerFlags byte.
    */
   private byte[][] layerTiles;
   private short cullBottom;
   private short spriteOffsetY;
   private short spriteRecordCount;
   /**
    * Set by readSprites to the record count in the first byte of its buffer.
    */
   public int levelIndex;
   public Trigger[] activeTriggers;
   public int triggerCount;
   private byte halfWidth;
   private int[] layerRows;
   /**
    * Current frame for animated tiles, recomputed by draw() from its time argument.
    */
   private byte animFrame;
   private short scrollBack;
   private short pathWidth;
   private javax.microedition.lcdui.Image[] cellImages;
   private javax.microedition.lcdui.Image[] tileImages;
   private short pathHeight;
   short mapCols;
   /**
    * Top layer's flag bytes; in each cell, bit 16 >> q marks quarter q as blocked, where q = (row
    * parity << 1) + column parity of the sub-cell.
    */
   private byte[] blockMap;
   private short cullLeft;
   /**
    * Index of the first overlay record in the window kept by updateScroll; drawOverlays restarts
    * from here through drawCursor.
    */
   private short spriteScanStart;
   private short cullTop;
   private short scrollAhead;
   /**
    * Per tile-set reference read by load(), the index into tileSets or animations returned by
    * ResourceManager.lookupLevel, negative when not found.
    */
   private short[] tileSetIndex;
   private ASD[] animations;
   short mapRows;
   private byte topLayer;
   private byte quarterWidth;
   /**
    * Per cell: a size byte (low nibble width minus one, high nibble height minus one) followed by
    * its tile indices row by row; set to null once the cell has a cached image.
    */
   private byte[][] cellData;
   public Trigger[] triggers;
   private byte[][] layerFlags;
   /**
    * Set to 1 when a tile set could not be found, which makes draw() clear the screen first.
    */
   private byte hasMissingTiles;
   /**
    * animFrameCount tile indices per animated tile, read as tile * animFrameCount + frame; 255
    * draws nothing.
    */
   private byte[] animTiles;
   public byte tileHeight;
   public int layerPixelHeight;
   private byte animFrameTicks;
   private byte halfHeightTiles;
   /**
    * Five bytes per scenery record: slot in tileIds/tileFrames, signed 16-bit x, signed 16-bit y.
    */
   private byte[] spriteRecords;
   private byte[] fillRects;
   private MIP[] tileSets;
   private byte animFrameCount;
   public int resourceId;
   /**
    * First scenery record draw() visits; moved forward and back by updateScroll.
    */
   private short firstRecord;
   /**
    * Last limit seen by updateScroll's backward scan, so that scan runs again only when the limit
    * changes.
    */
   private short lastScrollY;
   private short viewX;
   private short overlayRecordCount;
   private short overlayParallaxX;
   /**
    * Per slot, the tile-set reference index; a negative byte carries the top bit of the resource
    * id and selects an animation through tileSetIndex[id & 0x3F].
    */
   private byte[] tileIds;
   private short viewY;
   public int layerPixelWidth;
   /**
    * Vertical scroll factor per layer in 1/128ths, applied like layerParallaxX.
    */
   private int[] layerGaps;
   private short overlayParallaxY;
   private byte quarterHeight;
   private short spriteOffsetX;
   /**
    * Per slot, the frame number passed to drawFrame.
    */
   private byte[] tileFrames;
   public byte tileWidth;
   /**
    * Seven bytes per overlay record: signed 16-bit sort y, slot, signed 16-bit x, signed 16-bit
    * draw y.
    */
   private byte[] overlayRecords;
   /**
    * Next overlay record drawOverlays will look at; it advances as records are consumed, so
    * repeated calls in one frame resume where the last one stopped.
    */
   private short drawCursor;
   /**
    * Steps for directions 0-3, which move one unit along y (0, 2) or x (1, 3), and diagonals 4-7,
    * which move two units in x for each unit in y.
    */
   private final byte[][] directionSteps = new byte[][] { { 0, -1 }, { -1, 0 }, { 0, 1 }, { 1, 0 }, { -2, -1 }, { -2, 1 }, { 2, 1 }, { 2, -1 } };
   /**
    * For a blocked diagonal, indexed by direction & 3; walkDistance tries entries from last to
    * first, so the two straight components come before the mirrored diagonal.
    */
   private final byte[][] turnOrder = new byte[][] { { 5, 0, 1 }, { 4, 1, 2 }, { 7, 2, 3 }, { 6, 0, 3 } };
   /**
    * For a blocked straight direction, two choices of side picked by the wall scan; each holds the
    * sideways straight direction and then the diagonal on that side.
    */
   private final byte[][][] slideDirections = new byte[][][] { { { 1, 4 }, { 3, 7 } }, { { 0, 4 }, { 2, 5 } }, { { 1, 5 }, { 3, 6 } }, { { 0, 7 }, { 2, 6 } } };
   // Per direction: start offset (x, y) and second probe offset (x, y)
   private final byte[] stepOffsets = new byte[] { 
      -3, -3, 6, 0,   -3, -3, 0, 6,   
      -3, 3, 6, 0,   3, -3, 0, 6,  
      3, -3, -6, 3,   -3, 0, 6, 3,   
      -3, 3, 6, -3,   3, 0, -6, -3 };
   /**
    * Path cost per direction code, filled at the end of load(): half the tile height for codes 4
    * and 6, half the tile width for 1 and 9, and half of lengthEstimate over one tile for the
    * diagonals.
    */
   private final byte[] stepCosts = new byte[11];
   /**
    * ActionList entries filled by readSprites and searched by npcId.
    */
   public SkyVector sprites = new SkyVector();
   /**
    * Replaced by the first byte of the buffer given to readTriggers.
    */
   public byte flags = 4;

   public MAP() { }

   /**
    * Builds a five-bit summary for sub-cell (x, y): bits 0-3 say whether the neighbours in
    * directions 0, 1, 2 and 3 are blocked, rotated so bit 0 becomes the neighbour in direction
    * shift, and bit 4 says whether the sub-cell itself is blocked. Neighbours off the map count as
    * blocked, so a sub-cell on row 0 with shift 0 always has bit 0 set.
    */
   private byte cellFlags(int x, int y, byte shift) {
      int result = (y >> 1) * mapCols + (x >> 1);
      int K = ((y & 1) << 1) + (x & 1);
      int r1 = 4 - (K ^ 2);
      int up;
      int down;
      if(K < 2) {
         // Top-half quarters (K 0 or 1) find the neighbour above in the previous cell row and the
         // one below in the same cell; bottom-half quarters the reverse. r1 is the bit of quarter
         // K ^ 2, matching blockMap's 16 >> q masks.
         up = (y == 0) ? 1 : (blockMap[result - mapCols] >> r1 & 1);
         down = (blockMap[result] >> r1 & 1) << 2;
      } else {
         up = blockMap[result] >> r1 & 1;
         down = (y == (mapRows << 1) - 1) ? 4 : ((blockMap[mapCols + result] >> r1 & 1) << 2);
      }
      int j2 = up | down;
      int r2 = 4 - (K ^ 1);
      int left;
      int right;
      if((K & 1) == 0) {
         // The same across columns: r2 is the bit of the paired quarter K ^ 1, and the left edge
         // at x 0 or the right edge at the last sub-cell column counts as blocked.
         left = j2 | ((x == 0) ? 2 : ((blockMap[result - 1] >> r2 & 1) << 1));
         right = (blockMap[result] >> r2 & 1) << 3;
      } else {
         left = j2 | ((blockMap[result] >> r2 & 1) << 1);
         right = (x == (mapCols << 1) - 1) ? 8 : ((blockMap[result + 1] >> r2 & 1) << 3);
      }
      int edges = right | left;
      // Doubling the nibble before shifting turns the right shift into a rotation; the own-quarter
      // bit uses 4 - K, the same bit as 16 >> K.
      return (byte)((edges | edges << 4) >> shift & 0xF | (blockMap[result] >> 4 - K & 1) << 4);
   }

   /**
    * For a straight direction 0-3, measures how far a point may advance inside its 8-unit sub-cell
    * given j2 from cellFlags, and returns -1 if it may not. depth is the distance to the leading
    * edge and offset the position across the direction. With neither the sub-cell nor the one
    * ahead blocked, four more units are allowed: for direction 0 at (10, 13), depth 5 becomes 9.
    */
   private static int sideDistance(int x, int y, byte curDir, byte j2) {
      int offset;
      int depth;
      if(curDir == 0) {
         offset = x & 7;
         depth = y & 7;
      } else if(curDir == 2) {
         offset = 7 - (x & 7);
         depth = 7 - (y & 7);
      } else if(curDir == 3) {
         depth = 7 - (x & 7);
         offset = y & 7;
      } else {
         depth = x & 7;
         offset = 7 - (y & 7);
      }
      if((j2 & 0x11) == 0) {
         depth += 4;
      } else if((j2 & 0x1B) != 1 && (j2 & 0x1B) != 11) {
         // A blocked sub-cell walled on both sides, one blocked ahead and behind, or a blocked one
         // with all neighbours open stops the point at once; the remaining combinations are
         // handled as sloped corners whose allowance shrinks with offset.
         if((j2 & 0x1A) != 26 && (j2 & 0x15) != 21 && j2 != 16) {
            if(j2 == 19) {
               if((curDir & 1) == 0) {
                  // Example for j2 19 (sub-cell, the cell ahead and the bit-1 side blocked) on an
                  // even direction with offset 6: depth loses 8 - 3 = 5, so a depth of 7 leaves 2.
                  depth -= 8 - (offset >> 1);
               } else {
                  depth -= 8 - offset << 1;
               }
            } else if(j2 == 25) {
               if((curDir & 1) == 0) {
                  depth -= (offset >> 1) + 4;
               } else {
                  depth -= offset << 1;
               }
            } else if((j2 & 0x1B) == 3) {
               if((curDir & 1) == 0) {
                  depth -= 8 - offset >> 1;
               } else if(offset < 4) {
                  depth -= 4 - offset << 1;
               }
            } else if((j2 & 0x1B) == 9) {
               if((curDir & 1) == 0) {
                  depth -= offset >> 1;
               } else if(offset > 4) {
                  depth -= offset - 4 << 1;
               }
            } else if(j2 == 17) {
               if((curDir & 1) != 0) {
                  depth = -1;
               } else {
                  depth -= 5;
               }
            } else if(j2 == 18) {
               if((curDir & 1) == 0 || offset < 4) {
                  depth = -1;
               }
            } else if(j2 == 24) {
               if((curDir & 1) == 0) {
                  depth = -1;
               } else if(offset >= 4) {
                  depth = -1;
               }
            } else {
               // Bits 4 and 2 set with bit 0 clear: on even directions depth is kept only up to 4;
               // on odd ones only on the half whose side neighbour (bit 1 below offset 4, bit 3
               // from 4 on) is open.
               if((j2 & 0x15) == 20) {
                  if((curDir & 1) == 0) {
                     if(depth > 4) {
                        depth = -1;
                     }
                     return depth;
                  }
                  if((j2 & 2) == 0 && offset < 4 || (j2 & 8) == 0 && offset >= 4) {
                     return depth;
                  }
               }
               depth = -1;
            }
         } else {
            depth = -1;
         }
      }
      return depth;
   }

   /**
    * Draws cell nCell with its top-left at (j1, nImgOff): the cached image when renderCell made
    * one, otherwise every tile from cellData at 16-unit spacing, reading tile bytes from the end
    * so the last byte lands in the bottom-right corner.
    */
   private void drawCell(Graphics graphics, int nCell, int j1, int nImgOff) {
      if(cellImages[nCell] == null) {
         byte[] jA = cellData[nCell];
         // Example: size byte 0x12 gives width 3 and height 2, so six tile bytes follow it.
         int w = (jA[0] & 0xF) + 1;
         int i2 = ((jA[0] & 0xF0) >> 4) + 1 - 1;
         int j3 = jA.length;
         while(i2 >= 0) {
            int k1 = nImgOff + (i2 << 4);
            for(int m = w - 1; m >= 0; --m) {
               graphics.drawImage(tileImages[jA[--j3] & 0xFF], j1 + (m << 4), k1, 20);
            }
            i2--;
         }
      } else {
         graphics.drawImage(cellImages[nCell], j1, nImgOff, 20);
      } 
   }

   /**
    * Pre-renders a cell into an image sized from its width and height in tiles, drawing it through
    * drawCell while cellImages[nCell] is still null. Any exception returns null, so the cell keeps
    * being drawn tile by tile.
    */
   private javax.microedition.lcdui.Image renderCell(int nCell) {
      javax.microedition.lcdui.Image image = null;
      try {
         int width = (cellData[nCell][0] & 0xF) + 1;
         int height = ((cellData[nCell][0] & 0xF0) >> 4) + 1;

         image = javax.microedition.lcdui.Image.createImage(width * tileWidth, height * tileHeight);

         drawCell(image.getGraphics(), nCell, 0, 0);

         // Copies the mutable image into an immutable one before it is cached.
         image = javax.microedition.lcdui.Image.createImage(image);
      } catch(Exception e) {
         image = null;
      } 

      return image;
   }

   /**
    * Checks two probe points of a moving box and returns the smaller of their allowances, or -1 if
    * either is blocked or off the map. stepOffsets gives the first probe relative to (x, y) and
    * the second relative to the first; for direction 0 these are (x - 3, y - 3) and (x + 3, y -
    * 3), the two leading corners. Straight directions use sideDistance, diagonals sideLimitFor,
    * both with flags rotated by dir & 3.
    */
   private int sideLimit(int x, int y, byte dir) {
      int limit = -1;
      int pos = dir << 2;
      int px = x + stepOffsets[pos];
      int py = y + stepOffsets[pos + 1];
      if(px >= 0 && py >= 0) {
         int V = px >> 3;
         int W = py >> 3;
         if(W < mapRows << 1 && V < mapCols << 1) {
            byte j2_ = cellFlags(V, W, (byte)(dir & 3));
            int M;
            if((dir & 4) == 0) {
               M = sideDistance(px, py, dir, j2_);
            } else {
               M = sideLimitFor(px, py, dir, j2_);
            }
            if(M >= 0) {
               int qx = px + stepOffsets[pos + 2];
               int qy = py + stepOffsets[pos + 3];
               // Flags are recomputed only when the second probe falls in a different sub-cell.
               if(V != qx >> 3 || W != qy >> 3) {
                  if(qx < 0 || qy < 0) {
                     return limit;
                  }
                  int N = qx >> 3;
                  int O = qy >> 3;
                  if(O >= mapRows << 1 || N >= mapCols << 1) {
                     return limit;
                  }
                  j2_ = cellFlags(N, O, (byte)(dir & 3));
               }
               if((dir & 4) == 0) {
                  limit = sideDistance(qx, qy, dir, j2_);
               } else {
                  limit = sideLimitFor(qx, qy, dir, j2_);
               }
               if(limit >= M) {
                  limit = M;
               }
            }
         }
      }
      return limit;
   }

   /**
    * Diagonal counterpart of sideDistance for directions 4-7: depth is the distance to the leading
    * edge and span the position across it, and the allowance is also limited by a slope from span,
    * halved on directions 4 and 6 and doubled on 5 and 7.
    */
   private static int sideLimitFor(int x, int y, byte curDir, byte j2) {
      int depth;
      int span;
      if(curDir == 4) {
         depth = y & 7;
         span = x & 7;
      } else if(curDir == 6) {
         depth = 7 - (y & 7);
         span = 7 - (x & 7);
      } else if(curDir == 7) {
         depth = 7 - (x & 7);
         span = y & 7;
      } else {
         depth = x & 7;
         span = 7 - (y & 7);
      }
      int j;
      if((j2 & 0x11) != 0 && (j2 & 0x1B) != 1 && (j2 & 0x1B) != 11) {
         if((j2 & 0x1A) != 26 && (j2 & 0x15) != 21 && j2 != 16) {
            if(j2 == 19) {
               if((curDir & 1) == 0) {
                  j = (span >> 1) + depth - 8 >> 1;
               } else {
                  j = depth - (8 - span << 1) >> 1;
               }
            } else if(j2 == 25) {
               if((curDir & 1) == 0) {
                  j = span >> 1;
                  if(depth < j + 4) {
                     j = -1;
                  }
               } else {
                  j = span << 1;
                  if(depth <= j) {
                     j = -1;
                  }
               }
            } else if((j2 & 0x1B) == 3) {
               if((curDir & 1) == 0) {
                  j = depth - (8 - span >> 1) >> 1;
                  int half = span >> 1;
                  if(j >= half) {
                     j = half;
                  }
               } else {
                  j = (depth - 8 >> 1) + span;
                  if(depth < j) {
                     j = depth;
                  }
               }
            } else if((j2 & 0x1B) == 9) {
               if((curDir & 1) == 0) {
                  j = span >> 1;
                  if(depth < j) {
                     j = -1;
                  }
               } else {
                  j = span << 1;
                  span -= 4;
                  if(depth < span << 1) {
                     j = -1;
                  } else if(depth < j) {
                     j = depth;
                  }
               }
            } else if(j2 == 17) {
               j = depth - 4;
               if((curDir & 1) != 0) {
                  j = -1;
               } else if(j >= span >> 1) {
                  j = span >> 1;
               }
            } else if(j2 == 18) {
               j = span - 4 << 1;
               if((curDir & 1) == 0) {
                  j = -1;
               } else if(depth < j) {
                  j = depth;
               }
            } else if(j2 == 24) {
               if((curDir & 1) == 0) {
                  j = -1;
               } else if(span >= 4) {
                  j = -1;
               } else if(depth < span << 2) {
                  j = depth;
               } else {
                  j = span << 2;
               }
            } else {
               if((j2 & 0x15) == 20) {
                  if((curDir & 1) == 0) {
                     if(depth > 4) {
                        return -1;
                     }
                     if(depth + 4 < span >> 1) {
                        return depth + 4;
                     }
                     return span >> 1;
                  }
                  if((j2 & 2) == 0 && span < 4) {
                     return depth;
                  }
                  if((j2 & 8) == 0 && span >= 4) {
                     if(depth < span - 4 << 1) {
                        return depth;
                     }
                     return span - 4 << 1;
                  }
               }
               j = -1;
            }
         } else {
            j = -1;
         }
      } else {
         // Open sub-cell, or only the cell ahead (and possibly both sides) blocked: for direction
         // 4 at (13, 6), span 5 gives 2 and depth 6 is cut to 2.
         if((curDir & 1) == 0) {
            j = span >> 1;
         } else {
            j = span << 1;
         }
         if(depth < j) {
            j = depth;
         }
      }
      return j;
   }

   /**
    * Moves a point from (nCurX, nCurY) in direction nCurDirection for up to maxStep units, sliding
    * along walls. Each pass asks sideLimit how far the box may go from one step ahead and moves
    * that far; when blocked it tries turnOrder for diagonals, or a wall scan and slideDirections
    * for straight moves. The walk ends when the budget is spent, after ten passes, or after the
    * first pass that cannot move.
    */
   public final int walkDistance(int nCurX, int nCurY, byte nCurDirection, int maxStep) {
      int nCall = 0;
      byte tries = 10;
      // Diagonal directions start with half the budget: maxStep 10 in direction 4 allows at most
      // five steps of (-2, -1).
      int remaining = maxStep >> (nCurDirection >> 2);
      // nCall turns negative only after a pass that found no way forward, which ends the walk.
      while(remaining > 0 && nCall >= 0) {
         byte nextTries = (byte)(tries - 1);
         if(tries <= 0) {
            break;
         }
         // sideLimit is measured from one step ahead, so an allowance of n moves n + 1 steps,
         // capped by remaining.
         nCall = sideLimit(directionSteps[nCurDirection][0] + nCurX, directionSteps[nCurDirection][1] + nCurY, nCurDirection);
         if(nCall >= 0) {
            // Allowances for diagonals 5 and 7 are halved before the extra step is added: 5
            // becomes 2, then 3 steps.
            if((nCurDirection & 5) == 5) {
               nCall >>= 1;
            }
            nCall++;
            if(nCall > remaining) {
               nCall = remaining;
            }
            nCurX += directionSteps[nCurDirection][0] * nCall;
            nCurY += directionSteps[nCurDirection][1] * nCall;
            remaining -= nCall;
            tries = nextTries;
            continue;
         }
         byte turn = 0;
         if((nCurDirection & 4) != 0) {
            // Diagonal move blocked: try the neighbouring headings
            for(int j = 2; j >= 0 && nCall < 0; nCall = sideLimit(directionSteps[turn][0] + nCurX, directionSteps[turn][1] + nCurY, turn), j--) {
               // Candidates come from the end of the turnOrder row, so direction 4 tries 1, then
               // 0, then 5; the first with a non-negative allowance is taken.
               turn = turnOrder[nCurDirection & 3][j];
            }
            if(nCall >= 0) {
               if((turn & 5) == 5) {
                  nCall >>= 1;
               }
               if(++nCall > remaining) {
                  nCall = remaining;
               }
               nCurX += directionSteps[turn][0] * nCall;
               nCurY += directionSteps[turn][1] * nCall;
               remaining -= nCall;
               tries = nextTries;
               continue;
            }
            tries = nextTries;
            continue;
         }
         // Straight move blocked: look along the wall to choose a side to slide to
         int probeX = (directionSteps[nCurDirection][0] << 2) + nCurX;
         int probeY = (directionSteps[nCurDirection][1] << 2) + nCurY;
         // The probe sits four units ahead in sub-cell (xi, yi); cp is its quarter with both bits
         // flipped, so its column or row bit names the neighbouring line the scan starts from, and
         // the other bit picks the row on the mover's side.
         int xi = probeX >> 3;
         int yi = probeY >> 3;
         int cp = ((yi & 1) << 1) + (xi & 1) ^ 3;
         // nArchDir ends as 0 to slide toward lower indices, 1 toward higher ones, or 2 to give
         // up.
         int nArchDir = 2;
         int yj = yi >> 1;
         int xj = xi >> 1;
         int nIndex = mapCols * yj + xj;
         probe: {
            if((nCurDirection & 1) == 0) {
               int yi2;
               if(nCurDirection == 0) {
                  if(yj < 0) {
                     nArchDir = 2;
                     break probe;
                  }
                  if((cp & 2) == 0) {
                     yi2 = mapCols + nIndex;
                  } else {
                     yi2 = nIndex;
                  }
               } else {
                  if(yj >= mapRows) {
                     nArchDir = 2;
                     break probe;
                  }
                  if((cp & 2) != 0) {
                     yi2 = nIndex - mapCols;
                  } else {
                     yi2 = nIndex;
                  }
               }
               // Backward scan: up to eight quarter-steps toward lower columns along the wall. It
               // stops where the mover-side row is blocked, setting 0 if the wall row is open
               // there, or where both rows are open, keeping steps left to show that a gap was
               // found.
               int backSteps = 8;
               int backQuarter = cp;
               int backNeighbor = yi2;
               int backIndex = nIndex;
               while(true) {
                  backScan: {
                     if(backSteps > 0) {
                        if((backQuarter & 1) != 0) {
                           backIndex--;
                           backNeighbor--;
                           if(backIndex < 0) {
                              backSteps = 0;
                              break backScan;
                           }
                        }
                        if((blockMap[backNeighbor] & 16 >> backQuarter) != 0) {
                           nArchDir = (blockMap[backIndex] & 16 >> (backQuarter ^ 2)) == 0 ? 0 : 2;
                           backSteps = 0;
                        } else if((blockMap[backIndex] & 16 >> (backQuarter ^ 2)) != 0) {
                           backQuarter ^= 1;
                           backSteps--;
                           continue;
                        }
                     }
                  }
                  int fwdSteps;
                  // The forward scan gets one step more than the backward scan used, or nine if it
                  // found no gap, so a forward gap wins only when strictly nearer and equal
                  // distances go backward.
                  int fwdStart = fwdSteps = 9 - backSteps;
                  int nLiveCount;
                  while(true) {
                     if(fwdSteps > 0) {
                        if((cp & 1) == 0) {
                           nIndex++;
                           yi2++;
                           if(nIndex >= blockMap.length) {
                              nLiveCount = 0;
                              break;
                           }
                        }
                        if((blockMap[yi2] & 16 >> cp) != 0) {
                           if((blockMap[nIndex] & 16 >> (cp ^ 2)) == 0) {
                              nArchDir = 1;
                           }
                           nLiveCount = 0;
                           break;
                        }
                        if((blockMap[nIndex] & 16 >> (cp ^ 2)) != 0) {
                           cp ^= 1;
                           fwdSteps--;
                           continue;
                        }
                     }
                     nLiveCount = fwdSteps;
                     break;
                  }
                  // No gap either way: the value left by the dead ends stands.
                  if(nLiveCount == 0 && fwdStart == 9) {
                     break;
                  }
                  if(nLiveCount > 1) {
                     nArchDir = 1;
                     break;
                  }
                  // Otherwise the backward side is used.
                  nArchDir = 0;
                  break;
               }
            } else {
               // Horizontal moves run the same scans along columns of quarters: backward toward
               // lower rows, forward toward higher rows, toggling the row bit instead of the
               // column bit.
               int xi2;
               if(nCurDirection == 1) {
                  if(xj < 0) {
                     nArchDir = 2;
                     break probe;
                  }
                  if((cp & 1) == 0) {
                     xi2 = nIndex + 1;
                  } else {
                     xi2 = nIndex;
                  }
               } else {
                  if(xj >= mapCols) {
                     nArchDir = 2;
                     break probe;
                  }
                  if((cp & 1) != 0) {
                     xi2 = nIndex - 1;
                  } else {
                     xi2 = nIndex;
                  }
               }
               int backSteps = 8;
               int backQuarter = cp;
               int backNeighbor = xi2;
               int backIndex = nIndex;
               while(true) {
                  backScan: {
                     if(backSteps > 0) {
                        if((backQuarter & 2) != 0) {
                           backIndex -= mapCols;
                           backNeighbor -= mapCols;
                           if(backIndex < 0) {
                              backSteps = 0;
                              break backScan;
                           }
                        }
                        if((blockMap[backNeighbor] & 16 >> backQuarter) != 0) {
                           if((blockMap[backIndex] & 16 >> (backQuarter ^ 1)) == 0) {
                              nArchDir = 0;
                           }
                           backSteps = 0;
                        } else if((blockMap[backIndex] & 16 >> (backQuarter ^ 1)) != 0) {
                           backQuarter ^= 2;
                           backSteps--;
                           continue;
                        }
                     }
                  }
                  int fwdSteps;
                  int fwdStart = fwdSteps = 9 - backSteps;
                  int nLiveCount;
                  while(true) {
                     if(fwdSteps > 0) {
                        if((cp & 2) == 0) {
                           nIndex += mapCols;
                           xi2 += mapCols;
                           if(nIndex >= blockMap.length) {
                              nLiveCount = 0;
                              break;
                           }
                        }
                        if((blockMap[xi2] & 16 >> cp) != 0) {
                           if((blockMap[nIndex] & 16 >> (cp ^ 1)) == 0) {
                              nArchDir = 1;
                           }
                           nLiveCount = 0;
                           break;
                        }
                        if((blockMap[nIndex] & 16 >> (cp ^ 1)) != 0) {
                           cp ^= 2;
                           fwdSteps--;
                           continue;
                        }
                     }
                     nLiveCount = fwdSteps;
                     break;
                  }
                  if(nLiveCount == 0 && fwdStart == 9) {
                     break;
                  }
                  if(nLiveCount > 1) {
                     nArchDir = 1;
                     break;
                  }
                  nArchDir = 0;
                  break;
               }
            }
         }
         // Value 2 ends the walk with the point where it is.
         if(nArchDir == 2) {
            break;
         }
         int k5 = 1;
         byte k6 = 0;
         // Tries the diagonal of the chosen side first (entry 1), then the sideways straight
         // direction (entry 0).
         for(; k5 >= 0 && nCall < 0; nCall = sideLimit(directionSteps[k6][0] + nCurX, directionSteps[k6][1] + nCurY, k6), k5--) {
            k6 = slideDirections[nCurDirection][nArchDir][k5];
         }
         if(nCall >= 0) {
            if((k6 & 4) != 0) {
               // A diagonal slide charges two budget units per step: allowance 5 in direction 7
               // gives (5 >> 1) + 1 = 3 steps, charged as 6.
               nCall = (nCall >> (k6 & 1)) + 1 << 1;
               if(nCall > remaining) {
                  nCall = remaining;
               }
               nCurX += directionSteps[k6][0] * (nCall >> 1);
               nCurY += directionSteps[k6][1] * (nCall >> 1);
               remaining -= nCall;
               tries = nextTries;
               continue;
            }
            nCall++;
            if(nCall > remaining) {
               nCall = remaining;
            }
            nCurX += directionSteps[k6][0] * nCall;
            nCurY += directionSteps[k6][1] * nCall;
            remaining -= nCall;
            tries = nextTries;
            continue;
         }
         tries = nextTries;
      }
      // x fills the high 16 bits and y the low 16: (3, 5) packs to 196613.
      return (nCurX << 16) + nCurY;
   }

   /**
    * Draws overlay records from drawCursor on, shifted by the overlay scroll factors. It stops
    * when a record's sort y passes the bottom of the view, returning 32767, or passes limitY,
    * returning that sort y so other things can be drawn before the next call. The early returns
    * take records in stored order, so they must be sorted by ascending sort y.
    */
   public final int drawOverlays(Graphics graphics, int scrollX, int scrollY, int viewWidth, int viewHeight, int time, int limitY) {
      try {
         int pos = drawCursor * 7;
         int offsetX = overlayParallaxX * scrollX >> 7;
         int offsetY = overlayParallaxY * scrollY >> 7;
         limitY = overlayParallaxY * limitY >> 7;
         // Visible band: sort y up to viewHeight + cullBottom plus the scroll offset, x from
         // -cullLeft to viewWidth + cullLeft.
         int bottom = viewHeight + (cullBottom + offsetY);
         int right = viewWidth + cullLeft;
         for(int n = overlayRecordCount - drawCursor; n > 0; n--) {
            short sortY = (short)(overlayRecords[pos] << 8 | overlayRecords[pos + 1] & 0xFF);
            if(sortY > bottom) {
               return 32767;
            }
            int slot = overlayRecords[pos + 2] & 0xFF;
            short drawX = (short)((short)(overlayRecords[pos + 3] << 8 | overlayRecords[pos + 4] & 0xFF) - offsetX);
            if(cullLeft + drawX >= 0 && drawX <= right) {
               // Returning before drawCursor++ leaves this record for the next call.
               if(sortY > limitY) {
                  return sortY;
               }
               drawCursor++;
               short drawY = (short)(overlayRecords[pos + 5] << 8 | overlayRecords[pos + 6] & 0xFF);
               pos += 7;
               byte id = tileIds[slot];
               // Non-negative ids draw a tile-set frame; negative ones an animation whose phase
               // adds pos and drawY to time, so it differs per record.
               if(id >= 0) {
                  if(tileSetIndex[id] >= 0) {
                     tileSets[tileSetIndex[id]].drawFrame(graphics, tileFrames[slot] & 0xFF, drawX, drawY - offsetY, 0);
                  }
               } else {
                  short anim = tileSetIndex[id & 0x3F];
                  if(anim >= 0) {
                     animations[anim].drawFrame(graphics, tileFrames[slot] & 0xFF, time + pos + drawY, drawX, drawY - offsetY);
                  }
               }
            } else {
               pos += 7;
               drawCursor++;
            }
         }
      } catch(Exception e) {
         Basic.reportStatus(31, Integer.toHexString(this.resourceId) + "," + limitY + "," + e.toString());
      }
      return 32767;
   }

   /**
    * Searches a route over the sub-cell grid, twice the map's cells each way, and returns short[]
    * {x, y} points: the start as given, then sub-cell centres, or null if no route is found or
    * minStep is exceeded. Expansion prefers any new neighbour whose estimate does not exceed the
    * best seen, otherwise the lowest estimate in openNodes. The first expansion and every
    * twentieth after it also test lineClear to the goal and join it directly if open.
    */
   public final SkyVector findPath(short nFromGridX, short nFromGridY, short nToGridX, short nToGridY, short peekTileLen, int minStep) {
      short xi = (short)(nFromGridX >> 3);
      short yi2 = (short)(nFromGridY >> 3);
      short xi2 = (short)(nToGridX >> 3);
      short yi3 = (short)(nToGridY >> 3);
      this.pathWidth = (short)(mapCols << 1);
      this.pathHeight = (short)(mapRows << 1);

      // Node layout: [0] x, [1] y, [2] parent index in nodeList or -1, [3] heading, [4] cost plus
      // estimate, [5] cost so far. The start uses heading 3 so all eight directions are tried.
      short[] startOffset = new short[6];
      startOffset[0] = xi;
      startOffset[1] = yi2;
      startOffset[2] = -1;
      startOffset[3] = 3;

      int nHeuristic = Math.abs(xi - xi2) + Math.abs(yi2 - yi3) + 10;

      SkyVector nodeList = new SkyVector();
      nodeList.allocate(nHeuristic);

      // One bit per grid point that has been expanded
      byte[][] flags = new byte[this.pathHeight][this.pathWidth + 7 >> 3];

      // Open nodes keyed by x << 16 | y, each holding the node with the best estimate found for
      // that point.
      Hashtable openNodes = new Hashtable();

      // Lowest estimate seen; a child at or below it is expanded next without scanning openNodes.
      int bestCost = Short.MAX_VALUE;
      int step = 0;
      SkyVector result;

      search: while(true) {
         found: {
            if(xi != xi2 || yi2 != yi3) {
               short[] node = { xi, yi2, startOffset[2] };
               flags[yi2][xi >> 3] |= 128 >> (xi & 0x7);

               short currentIndex = (short)nodeList.size;
               nodeList.add(node);

               openNodes.remove(new Integer(xi << 16 | 0xFFFF & yi2));

               if(step == 0) {
                  step = 20;

                  if(lineClear(xi, yi2, xi2, yi3)) {
                     startOffset = new short[6];
                     startOffset[0] = xi2;
                     startOffset[1] = yi3;
                     startOffset[2] = currentIndex;
                     break found;
                  }

                  // minStep, when positive, caps the number of expanded nodes, but it is only
                  // checked on the expansions that also test the line.
                  if(minStep > 0 && minStep < currentIndex) {
                     result = null;
                     break search;
                  }
               }
               step--;
               byte savedStep = (byte)step;
               short[] bestNode = null;
               short heading = startOffset[3];
               // Neighbour pairs are read from the end of tileShapes[heading][1].
               int index = tileShapes[heading][1].length;
               while(true) {
                  index -= 2;
                  if(index < 0) {
                     // No child qualified: take the open node with the lowest estimate and make it
                     // the new bound; an empty table means no route.
                     if(bestNode == null) {
                        Enumeration elements = openNodes.elements();
                        bestNode = null;
                        while(elements.hasMoreElements()) {
                           short[] open = (short[])elements.nextElement();
                           if(bestNode == null) {
                              bestNode = open;
                              continue;
                           }
                           if(open[4] < bestNode[4]) {
                              bestNode = open;
                           }
                        }
                        if(bestNode == null) {
                           result = null;
                           break search;
                        }
                        bestCost = bestNode[4];
                     }
                     xi = bestNode[0];
                     yi2 = bestNode[1];
                     startOffset = bestNode;
                     step = savedStep;
                     continue search;
                  }
                  byte stepX = tileShapes[heading][1][index];
                  byte stepY = tileShapes[heading][1][index + 1];
                  byte dir = tileShapes[heading][0][index >> 1];

                  short newX = (short)(xi + stepX);
                  short newY = (short)(yi2 + stepY);

                  // A neighbour must be on the grid, not yet expanded and passable; a diagonal
                  // step also needs one of the two straight cells beside it open, so it cannot
                  // slip between two blocked corners.
                  if(newX >= 0 && newX < this.pathWidth && newY >= 0 && newY < this.pathHeight
                        && (flags[newY][newX >> 3] & 128 >> (newX & 0x7)) == 0
                        && isPassable(newX, newY)
                        && (stepX == 0 || stepY == 0 || isPassable(xi, newY) || isPassable(newX, yi2))) {
                     // Cost adds the direction's stepCosts entry plus 4 for a change of heading;
                     // with 16-unit tiles a horizontal step costs 8, or 12 if it turns.
                     int cost = startOffset[5] + stepCosts[dir];

                     if(dir != heading) {
                        cost += 4;
                     }

                     // The estimate adds lengthEstimate of the remaining sub-cell distance scaled
                     // back to units by 8.
                     int heuristic = cost + Basic.lengthEstimate(newX - xi2 << 3, newY - yi3 << 3);

                     short[] previous = (short[])openNodes.get(new Integer(newX << 16 | 0xFFFF & newY));

                     if(previous == null || heuristic < previous[4]) {
                        short[] offset = { newX, newY, currentIndex, dir, (short)heuristic, (short)cost };

                        // When the child is not better, heuristic is set to bestCost so the
                        // assignment below leaves bestCost unchanged; the node keeps its own
                        // estimate.
                        if(heuristic <= bestCost) {
                           bestNode = offset;
                        } else {
                           heuristic = bestCost;
                        }
                        openNodes.put(new Integer(newX << 16 | 0xFFFF & newY), offset);
                        bestCost = heuristic;
                     }
                  }
               }
            }
         }
         result = new SkyVector();
         int count = 0;
         // Follows parent links back from the goal node and stops before the start node, so result
         // runs goal first.
         for(; startOffset[2] >= 0; startOffset = (short[])nodeList.items[startOffset[2]]) {
            if(count >= 2) {
               short[] a = (short[])result.items[count - 2];
               short[] b = (short[])result.items[count - 1];
               // A point on the same line replaces the previous one
               if((b[1] - a[1]) * (startOffset[0] - b[0]) == (b[0] - a[0]) * (startOffset[1] - b[1])) {
                  // Example: after (1, 1) and (2, 2), the point (3, 3) gives 1 * 1 == 1 * 1, so
                  // (2, 2) is replaced and only the ends of a straight run remain.
                  result.set(startOffset, --count);
               } else {
                  result.add(startOffset);
               } 
            } else {
               result.add(startOffset);
            } 
            count++;
         } 
         break;
      } 

      if(result != null) {
         SkyVector s2 = new SkyVector();
         s2.add(new short[] { nFromGridX, nFromGridY });

         // Reverses result into start-first order and converts sub-cells to centres: sub-cell 5
         // becomes 5 * 8 + 4 = 44.
         for(int s1 = result.size; --s1 >= 0; ) {
            short[] ps = (short[])result.items[s1];
            s2.add(new short[] { (short)((ps[0] << 3) + 4), (short)((ps[1] << 3) + 4) });
         } 
         // peekTileLen pulls the final point back toward the previous one by that many units
         // unless the last segment is no longer; if lengthEstimate gives 100 from (0, 0) to (100,
         // 0) and peekTileLen is 20, the end becomes (80, 0).
         if(peekTileLen > 0 && s2.size >= 2) {
            short[] a = (short[])s2.items[s2.size - 1];
            short[] b = (short[])s2.items[s2.size - 2];
            short x1 = b[0];
            short y1 = b[1];
            short x2 = a[0];
            short y2 = a[1];

            int dist = Basic.lengthEstimate(x2 - x1, y2 - y1);

            short[] result2 = (dist <= peekTileLen) ? null : new short[] { (short)(x2 - (x2 - x1) * peekTileLen / dist), (short)(y2 - (y2 - y1) * peekTileLen / dist) };

            if(result2 != null) {
               s2.set(result2, s2.size - 1);
            }
         } 
         return s2;
      } 
      return null;
   }

   /**
    * Returns the last sprites entry with the given npcId, scanning from the end, or null.
    */
   public final ActionList findSprite(int target) {
      for(int _c = this.sprites.size; _c-- > 0; ) {
         ActionList sn = (ActionList)this.sprites.items[_c];
         if(sn != null && sn.npcId == target) {
            return sn;
         }
      } 
      return null;
   }

   /**
    * Drops the loaded map data, sprites and triggers so a new load starts empty; resourceId
    * becomes -1 and firstRecord and spriteScanStart return to 0.
    */
   public final void reset() {
      spriteScanStart = 0;
      firstRecord = 0;
      tileIds = null;
      animations = null;
      this.resourceId = -1;
      tileFrames = null;
      tileIds = null;
      layerFlags = null;
      blockMap = null;
      layerTiles = null;
      animTiles = null;
      layerCols = null;
      layerRows = null;
      tileImages = null;
      cellImages = null;
      cellData = null;
      this.sprites.clear();
      triggers = null;
      this.triggerCount = 0;
   }

   /**
    * Reads a count byte and that many sprite entries. Each begins with a 4-byte id: an ActionList
    * with that npcId is reused, otherwise one is built around the NPC found in GameSystem.npcs or
    * a new one added there, marked hidden either way. ActionList.readFrom parses the rest of the
    * entry and returns how many bytes it used.
    */
   public final void readSprites(byte[] sBitset, int nStartOff) {
      int nBeginOff = nStartOff;
      nStartOff++; int nOldCount = this.levelIndex = sBitset[nBeginOff] & 0xFF;
      // A count of exactly 1 updates or adds one entry and keeps the others; any other count,
      // including 0, clears the list first.
      if(nOldCount != 1) {
         this.sprites.clear();
      }
      while(nOldCount-- > 0) {
         int nId = Basic.readUnsignedInt(sBitset, nStartOff, 4);
         ActionList an = findSpriteByTag(nId);
         if(an == null) {
            NPC n = GameSystem.npcs.findNpc(nId);
            if(n == null) {
               n = new NPC(null, nId, (short)0, (short)0, (byte)0, (byte)0, (byte)1, (byte)2);

               GameSystem.npcs.addNpc(n);
            } 
            n.isHidden = true;
            an = new ActionList(n);
            this.sprites.add(an);
         } 

         nStartOff += an.readFrom(sBitset, nStartOff);
      } 
   }

   /**
    * Tests map cell coordinates, not sub-cells.
    */
   public final boolean inBounds(int nX, int nY) {
      return (nX >= 0 && nY >= 0 && nX < this.mapCols && nY < this.mapRows);
   }

   /**
    * Reads a map resource: a 4-byte big-endian id, two skipped bytes, then a body decoded by
    * MIP.decodeStream holding tile size, fill rectangles, tile sets, cells, animated tiles,
    * layers, tile-set references, scenery records and overlay records in that order. Any exception
    * reports status 32 and returns false, with fields assigned so far keeping their new values;
    * only success sets stepCosts for findPath.
    */
   public final boolean load(InputStream in, MIP[] ss, ASD[] mas, byte nLevel, boolean empty) {
      byte[] buf = null;

      try {
         this.resourceId = ((in.read() << 8 | in.read()) << 8 | in.read()) << 8 | in.read();
         in.skip(2L);

         InputStream data = MIP.decodeStream(in);
         this.tileSets = ss;
         this.animations = mas;

         this.tileWidth = (byte)data.read();
         this.tileHeight = (byte)data.read();
         this.halfWidth = (byte)(this.tileWidth >> 1);
         this.halfHeightTiles = (byte)(this.tileHeight >> 1);
         this.quarterWidth = (byte)(this.tileWidth >> 2);
         this.quarterHeight = (byte)(this.tileHeight >> 2);

         data.skip(3L);

         this.hasMissingTiles = 0;
         this.lastScrollY = 1;

         this.fillRects = new byte[data.read() * 7];
         Basic.readFully(data, this.fillRects, 0, this.fillRects.length);

         // setCount tile-set blocks fill tileImages in order; tileCount must cover all their
         // tiles.
         int setCount = data.read();
         int tileCount = data.read();

         this.tileImages = new javax.microedition.lcdui.Image[tileCount];
         buf = new byte[tileCount];
         int k = 0;
         for(; setCount > 0; --setCount) {
            int x = ((data.read() << 8 | data.read()) << 8 | data.read()) << 8 | data.read();
            int _index = data.read();
            byte _pf = (byte)data.read();
            int _n = data.read();

            // Negative pack values are treated as 0.
            if(_pf < 0) {
               _pf = 0;
            }

            int u_cPackIndex = ResourceManager.lookupLevel(x, _pf);
            if(u_cPackIndex != -1) {
               u_cPackIndex &= 0xFFFF;
            }

            // The tile pairs are read even when the set is missing, so the stream stays aligned.
            byte[] pairs = new byte[_n << 1];
            Basic.readFully(data, pairs, 0, pairs.length);

            // A set is used only if lookupLevel found it and the named frame is loaded.
            if(u_cPackIndex >= 0 && this.tileSets[u_cPackIndex].frames[_index] != null) {
               javax.microedition.lcdui.Image src = this.tileSets[u_cPackIndex].frames[_index];

               // Tiles per source row, rounded up. With src.getWidth() 100 and tileWidth 16 this is 7, so
               // index 9 is column 2, row 1, at (32, 16).
               int hScale = (src.getWidth() + this.tileWidth - 1) / this.tileWidth;

               int _k2 = _n << 1;
               int i = 0;
               while(i < _k2) {
                  int mode = 0;

                  // The low two bits pick the mode passed to createImage; 1 and 2 map to each other,
                  // while 0 and 3 stay the same.
                  switch(pairs[i + 1] & 0x3) {
                     case 1:
                        mode = 2;
                        break;
                     case 2:
                        mode = 1;
                        break;
                     case 3:
                        mode = 3;
                        break;
                     default:
                        break;
                  } 
                  // The rest of the second byte is kept per tile; tiles with a value above 0 can
                  // be released below if no cell keeps them.
                  buf[k] = (byte)(pairs[i + 1] >> 2);

                  this.tileImages[k] = javax.microedition.lcdui.Image.createImage(src, (pairs[i] & 0xFF) % hScale * this.tileWidth, (pairs[i] & 0xFF) / hScale * this.tileHeight, this.tileWidth, this.tileHeight, mode);
                  i += 2;
                  k++;
               } 

               // With empty set, the set's id, pack and frame are passed to trimEntry once its
               // tiles are cut.
               if(empty) {
                  GameSystem.resourceManager.trimEntry(x, _pf, _index);
               }
            } else {
               // A missing set still advances k, so later sets keep their tile numbers, and marks
               // the map so draw() clears the screen.
               k += _n;
               this.hasMissingTiles = 1;
            }
         } 

         int mn = data.read();
         this.cellData = new byte[mn][];
         this.cellImages = new javax.microedition.lcdui.Image[mn];
         int budget = cacheSize;
         byte[] gotTile = new byte[256];

         for(int ml = 0; ml < mn; ml++) {
            int size = data.read();
            // Header byte plus width times height tile bytes: size 0x12 gives 1 + 2 * 3 = 7 bytes.
            this.cellData[ml] = new byte[(((size >> 4) + 1) * ((size & 0xF) + 1)) + 1];
            this.cellData[ml][0] = (byte)size;
            Basic.readFully(data, this.cellData[ml], 1, this.cellData[ml].length - 1);

            this.cellImages[ml] = null;

            // Cells are pre-rendered while the budget is positive, and a rendered cell drops its
            // tile list.
            if(budget > 0) {
               this.cellImages[ml] = renderCell(ml);
            }

            if(this.cellImages[ml] != null) {
               this.cellData[ml] = null;
               // Example: a cell 2 tiles wide and 3 high with 16-unit tiles costs 32 * 48 = 1536
               // times MIP.unitScale, divided by 16.
               budget -= this.cellImages[ml].getHeight() * this.cellImages[ml].getWidth() * MIP.unitScale >> 4;
            } else {
               // Cells left as tile lists mark each tile they use in gotTile.
               for(int i2 = 1; i2 < this.cellData[ml].length; i2++) {
                  gotTile[this.cellData[ml][i2] & 0xFF] = 1;
               }
            }
         } 

         // Tiles used only by pre-rendered cells are released
         int m2 = buf.length;
         while(--m2 >= 0) {
            if(gotTile[m2] == 0 && buf[m2] > 0) {
               this.tileImages[m2] = null;
            }
         } 
         int animCount = data.read();
         this.animFrameTicks = (byte)data.read();
         this.animFrameCount = (byte)data.read();
         // Frame counts of 8 or more keep only their low three bits and set ticks to -1, which
         // makes draw() hold frame 0.
         if(this.animFrameCount >= 8) {
            this.animFrameCount &= 7;
            this.animFrameTicks = -1;
         } 
         this.animTiles = new byte[animCount * this.animFrameCount];
         Basic.readFully(data, this.animTiles, 0, this.animTiles.length);
         // Each layer: 16-bit columns and rows, horizontal and vertical scroll factors, then one
         // flag byte and one tile byte per position.
         int layers = data.read();
         this.layerCols = new int[layers];
         this.layerRows = new int[layers];
         this.layerParallaxX = new int[layers];
         this.layerGaps = new int[layers];
         this.layerFlags = new byte[layers][];
         this.layerTiles = new byte[layers][];

         for(int layer = 0; layer < layers; layer++) {
            this.layerCols[layer] = (data.read() << 8) + data.read();

            this.layerRows[layer] = (data.read() << 8) + data.read();

            this.layerParallaxX[layer] = data.read();

            this.layerGaps[layer] = data.read();

            this.layerFlags[layer] = new byte[this.layerCols[layer] * this.layerRows[layer]];
            this.layerTiles[layer] = new byte[this.layerCols[layer] * this.layerRows[layer]];

            Basic.readFully(data, this.layerFlags[layer], 0, this.layerFlags[layer].length);
            Basic.readFully(data, this.layerTiles[layer], 0, this.layerTiles[layer].length);
         } 
         int refCount = data.read();
         this.tileSetIndex = new short[refCount];
         byte[] tis = new byte[256];
         byte[] tfs = new byte[256];
         int nTile = 0;

         // Each reference: 4-byte resource id, pack byte, one ignored byte, a count and that many
         // frame numbers, each frame becoming one slot; the scratch arrays hold at most 256 slots.
         for(byte k2 = 0; k2 < refCount; k2++) {
            int high = ((data.read() << 8 | data.read()) << 8 | data.read()) << 8;
            int resId = data.read() | high;
            byte _pf = (byte)data.read();
            if(_pf < 0) {
               _pf = 0;
            }
            data.read();
            // The top bit of the resource id marks an animation
            byte id = (byte)((0x80000000 & resId) >> 24 | k2);

            int u_cPackIndex = ResourceManager.lookupLevel(resId, _pf);
            if(u_cPackIndex >= 0) {
               u_cPackIndex &= 0xFFFF;
            }

            this.tileSetIndex[k2] = (short)u_cPackIndex;
            int nLen = data.read();
            while(nLen > 0) {
               tis[nTile] = id;
               tfs[nTile] = (byte)data.read();
               nLen--;
               nTile++;
            } 
         } 

         // Slots are copied out of the scratch arrays at their real count.
         this.tileIds = new byte[nTile];
         System.arraycopy(tis, 0, this.tileIds, 0, nTile);

         this.tileFrames = new byte[nTile];
         System.arraycopy(tfs, 0, this.tileFrames, 0, nTile);

         // Scenery block: 16-bit count, four values stored divided by 4 (x and y margins,
         // scroll-ahead and scroll-back), x and y scroll factors, then five bytes per record.
         this.spriteRecordCount = (short)((data.read() << 8) + data.read());

         this.spriteOffsetX = (short)(data.read() << 2);

         this.spriteOffsetY = (short)(data.read() << 2);

         this.scrollAhead = (short)(data.read() << 2);

         this.scrollBack = (short)(data.read() << 2);

         this.viewX = (short)data.read();

         this.viewY = (short)data.read();

         this.spriteRecords = new byte[this.spriteRecordCount * 5];
         Basic.readFully(data, this.spriteRecords, 0, this.spriteRecords.length);

         // Overlay block: 16-bit count, three margins stored divided by 4, x and y scroll factors,
         // then seven bytes per record.
         this.overlayRecordCount = (short)((data.read() << 8) + data.read());

         this.cullLeft = (short)(data.read() << 2);

         this.cullBottom = (short)(data.read() << 2);

         this.cullTop = (short)(data.read() << 2);

         this.overlayParallaxX = (short)data.read();

         this.overlayParallaxY = (short)data.read();

         this.overlayRecords = new byte[this.overlayRecordCount * 7];
         Basic.readFully(data, this.overlayRecords, 0, this.overlayRecords.length);

         // The last layer is the top one: its size is the map size used by the grid code, and its
         // flags become blockMap.
         this.topLayer = (byte)(this.layerCols.length - 1);
         this.mapCols = (short)this.layerCols[this.topLayer];
         this.mapRows = (short)this.layerRows[this.topLayer];
         this.layerPixelWidth = (this.layerCols != null && this.topLayer < this.layerCols.length) ? (this.layerCols[this.topLayer] * this.tileWidth) : 0;
         this.layerPixelHeight = (this.layerRows != null && this.topLayer < this.layerRows.length) ? (this.layerRows[this.topLayer] * this.tileHeight) : 0;

         this.blockMap = this.layerFlags[this.topLayer];
         data.close();
      } catch(Exception e) {
         Basic.reportStatus(32, Integer.toHexString(this.resourceId) + "," + buf + "," + e.toString());
         return false;
      } 

      stepCosts[3] = 0;
      stepCosts[4] = this.halfHeightTiles;
      stepCosts[6] = this.halfHeightTiles;
      stepCosts[1] = this.halfWidth;
      stepCosts[9] = this.halfWidth;
      // Diagonal cost is half of lengthEstimate over one tile; straight costs are half a tile
      // along their axis, and code 3, the start heading, costs nothing.
      stepCosts[0] = stepCosts[2] = stepCosts[8] = stepCosts[10] = (byte)(Basic.lengthEstimate((int)this.tileWidth, (int)this.tileHeight) >> 1);

      return true;
   }

   /**
    * Draws every layer from first to last with its own scroll factors, then scenery records from
    * firstRecord until one lies below the view. Any exception reports status 33 and returns false.
    */
   public final boolean draw(Graphics graphics, int scrollX, int scrollY, int viewWidth, int viewHeight, int time, int mode, boolean clearFirst) {
      try {
         // Example: ticks 3, 4 frames and time 10 give 10 % 12 = 10, then frame 10 / 3 = 3.
         if(this.animFrameTicks > 0 && this.animFrameCount > 1) {
            this.animFrame = (byte)(time % (this.animFrameTicks * this.animFrameCount) / this.animFrameTicks);
         } else {
            this.animFrame = 0;
         }
         // The black clear runs only when the map leaves part of the screen uncovered or tiles
         // could not be loaded.
         if(clearFirst && (GameSystem.screenWidth > this.layerPixelWidth || GameSystem.screenHeight > this.layerPixelHeight || this.hasMissingTiles != 0)) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
         } 
         for(int layerIdx = 0; layerIdx < this.layerCols.length; layerIdx++) {
            // Layer offset in 1/128ths: factor 64 and scrollX 200 give 100.
            int j20 = this.layerParallaxX[layerIdx] * scrollX >> 7;
            int j3 = this.layerGaps[layerIdx] * scrollY >> 7;
            int firstCol = j20 / this.tileWidth;
            int firstRow = j3 / this.tileHeight;

            // Fill records are 7 bytes: column, row, width and height in tiles, then three values
            // for graphics.setColor. They apply to the top layer only.
            if(layerIdx == this.layerCols.length - 1) {
               int rectLastCol = (j20 + viewWidth + this.tileWidth - 1) / this.tileWidth;
               int rectLastRow = (j3 + viewHeight + this.tileHeight - 1) / this.tileHeight;

               int intersectingTiles = this.fillRects.length;
               while((intersectingTiles -= 7) >= 0) {
                  if(Basic.rectsIntersect(firstCol, firstRow, rectLastCol, rectLastRow, this.fillRects[intersectingTiles] & 0xFF, this.fillRects[intersectingTiles + 1] & 0xFF, (this.fillRects[intersectingTiles] & 0xFF) + (this.fillRects[intersectingTiles + 2] & 0xFF), (this.fillRects[intersectingTiles + 1] & 0xFF) + (this.fillRects[intersectingTiles + 3] & 0xFF))) {
                     graphics.setColor(this.fillRects[intersectingTiles + 4] & 0xFF, this.fillRects[intersectingTiles + 5] & 0xFF, this.fillRects[intersectingTiles + 6] & 0xFF);

                     graphics.fillRect((this.fillRects[intersectingTiles] & 0xFF) * this.tileWidth - j20, (this.fillRects[intersectingTiles + 1] & 0xFF) * this.tileHeight - j3, (this.fillRects[intersectingTiles + 2] & 0xFF) * this.tileWidth, (this.fillRects[intersectingTiles + 3] & 0xFF) * this.tileHeight);
                  }
               } 
            } 
            // Visible range, computed before clamping and then limited to the layer's last column
            // and row.
            int endCol = firstCol + (this.tileWidth + viewWidth - 1) / this.tileWidth;
            int endRow = (this.tileHeight + viewHeight - 1) / this.tileHeight + firstRow;

            if(firstCol < 0) {
               firstCol = 0;
            }
            if(firstRow < 0) {
               firstRow = 0;
            }
            int O5 = endCol >= this.layerCols[layerIdx] ? this.layerCols[layerIdx] - 1 : endCol;
            int P5 = endRow >= this.layerRows[layerIdx] ? this.layerRows[layerIdx] - 1 : endRow;

            // Screen position of the first visible tile and the row-major index range of the first
            // visible row; both advance by one row per loop.
            int drawY = -(j3 - this.tileHeight * firstRow);
            int N4 = -(j20 - this.tileWidth * firstCol);
            int N5 = firstCol + this.layerCols[layerIdx] * firstRow;
            int rowEnd = this.layerCols[layerIdx] * firstRow + O5;
            int rows = P5 - firstRow;
            for(int k = 0; k <= rows; k++) {
               int M2 = N4;
               for(int l = N5; l <= rowEnd; l++) {
                  int j6 = this.layerTiles[layerIdx][l] & 0xFF;
                  // The top two flag bits choose how the byte is drawn: 0 a plain tile (255
                  // empty), 64 the anchor of a cell, 128 a covered part of a cell, 192 an animated
                  // tile.
                  int i6 = this.layerFlags[layerIdx][l] & 0xC0;
                  if(i6 == 0) {
                     if(j6 != 255 && this.tileImages[j6] != null) {
                        graphics.drawImage(this.tileImages[j6], M2, drawY, 20);
                     }
                  } else if(i6 == 128) {
                     // Part of a multi-tile cell: draw the whole cell once, from its first visible part
                     if((k == 0 && (j6 & 0x3) == 0) || (l == N5 && ((j6 & 0x1C) == 0 || k == 0))) {
                        // j6 holds the column offset in bits 0-1 and the row offset in bits 2-4,
                        // and k6 is the anchor's index: offsets 1 and 2 at index 50 in a 20-column
                        // layer give 50 - 40 - 1 = 9.
                        int k6 = l - ((j6 & 0x1C) >> 2) * this.layerCols[layerIdx] - (j6 & 0x3);
                        drawCell(graphics, this.layerTiles[layerIdx][k6] & 0xFF, M2 - (j6 & 3) * this.tileWidth, drawY - ((j6 & 0x1C) >> 2) * this.tileHeight);
                     } 
                  } else if(i6 == 64) {
                     drawCell(graphics, j6, M2, drawY);
                  } else {
                     // animFrame picks this animated tile's current frame; 255 or a released tile
                     // draws nothing.
                     int frame = this.animTiles[j6 * this.animFrameCount + this.animFrame] & 0xFF;
                     if(frame != 255 && this.tileImages[frame] != null) {
                        graphics.drawImage(this.tileImages[frame], M2, drawY, 20);
                     }
                  } 
                  M2 += this.tileWidth;
               } 
               drawY += this.tileHeight;
               N5 += this.layerCols[layerIdx];
               rowEnd += this.layerCols[layerIdx];
            } 
         } 
         int offX = this.viewX * scrollX >> 7;
         int offY = this.viewY * scrollY >> 7;
         int pos = this.firstRecord * 5;
         int right = viewWidth + this.spriteOffsetX;
         int bottom = viewHeight + this.spriteOffsetY;
         // Scenery records use the same slot scheme as overlays; those outside the x margins are
         // skipped, and the first one below bottom ends drawing, so they must be sorted by
         // ascending y.
         for(int k = this.spriteRecordCount - this.firstRecord; k > 0; --k) {
            int i8 = this.spriteRecords[pos] & 0xFF;
            short n7 = (short)((short)(this.spriteRecords[pos + 1] << 8 | this.spriteRecords[pos + 2] & 0xFF) - offX);
            if(this.spriteOffsetX + n7 >= 0 && n7 <= right) {
               short y = (short)((short)(this.spriteRecords[pos + 3] << 8 | this.spriteRecords[pos + 4] & 0xFF) - offY);
               pos += 5;
               if(y > bottom) {
                  return true;
               }
               byte _l = this.tileIds[i8];
               if(_l >= 0) {
                  if(this.tileSetIndex[_l] >= 0) {
                     this.tileSets[this.tileSetIndex[_l]].drawFrame(graphics, this.tileFrames[i8] & 0xFF, n7, y, 0);
                  }
               } else {
                  short anim = this.tileSetIndex[_l & 0x3F];
                  if(anim >= 0) {
                     // Animation phase adds the record position and unscrolled x to time.
                     this.animations[anim].drawFrame(graphics, this.tileFrames[i8] & 0xFF, time + pos + n7 + offX, n7, y);
                  }
               } 
            } else {
               pos += 5;
            }
         }
         return true;
      } catch(Exception e) {
         Basic.reportStatus(33, Integer.toHexString(this.resourceId) + "," + e.toString());

         return false;
      } 
   }

   /**
    * Walks a Bresenham line over sub-cells from (x1, y1) to (x2, y2) and returns false at the
    * first blocked sub-cell; the start is not tested. When the minor axis also steps, the sub-cell
    * after each single-axis step is tested, so the line moves in 4-connected steps. Any exception
    * reports status 34 and returns false.
    */
   public final boolean lineClear(short x1, short y1, short x2, short y2) {
      int dx = Math.abs(x2 - x1);
      int dy = Math.abs(y2 - y1);
      boolean clear;
      try {
         int stepX = (x2 >= x1) ? 1 : -1;
         int stepY = (y2 >= y1) ? 1 : -1;
         if(dx >= dy) {
            int m1 = mapCols * (y1 >> 1);
            int rErr = dx >> 1;
            // n is the quarter of the current sub-cell; each x step flips bit 0 and each y step
            // bit 1, as coordinates change by one.
            int n = ((y1 & 1) << 1) + (x1 & 1);
            int count = dx;
            while(--count >= 0) {
               rErr -= dy;
               x1 += stepX;
               n ^= 0x1;
               if((blockMap[(x1 >> 1) + m1] & 16 >> n) != 0) {
                  return false;
               }
               // Example: from (0, 0) to (4, 2), rErr starts at 2 and drops by 2 per x step, so y
               // steps after the first and third x steps.
               if(rErr <= 0) {
                  y1 += stepY;
                  rErr += dx;
                  n ^= 0x2;
                  m1 = (y1 >> 1) * mapCols;
                  if((blockMap[(x1 >> 1) + m1] & 16 >> n) != 0) {
                     return false;
                  }
               } 
            } 
         } else {
            int rErr = dy >> 1;
            int n = ((y1 & 1) << 1) + (x1 & 1);
            int count = dy;
            while(--count >= 0) {
               rErr -= dx;
               y1 += stepY;
               int m1 = (y1 >> 1) * mapCols;
               n ^= 0x2;
               if((blockMap[(x1 >> 1) + m1] & 16 >> n) != 0) {
                  return false;
               }
               if(rErr <= 0) {
                  x1 += stepX;
                  rErr += dy;
                  n ^= 0x1;
                  if((blockMap[m1 + (x1 >> 1)] & 16 >> n) != 0) {
                     return false;
                  }
               } 
            } 
         }
         clear = true;
      } catch(Exception e) {
         Basic.reportStatus(34, e.toString());
         clear = false;
      } 
      return clear;
   }

   /**
    * Linear search of triggers by id; readTriggers must have run, as triggers is read without a
    * null check.
    */
   public final Trigger findTrigger(int id) {
      for(int n = 0; n < triggers.length; n++) {
         Trigger trigger = triggers[n];
         if(trigger.id == id) {
            return trigger;
         }
      }
      return null;
   }

   // Runtime check that looks up class names assembled from strings
   @Override
   public final boolean equals(Object o) {
      String s = "aodata_".substring(0, 1);
      String s1 = new StringBuffer("B").append(s).append("seFunc.NPC").toString();
      Class c = null;
      boolean equals;
      try {
         c = Class.forName(s1);
         if(c != null) {
            equals = super.equals(o);
         } else {
            equals = true;
         }
      } catch(Exception e) {
         equals = true;
      }
      if(equals) {
         c.equals(o);
      }
      Class c1;
      try {
         c1 = Class.forName(s);
      } catch(Exception e) {
         return equals;
      }
      if(!c1.equals(o)) {
         throw new RuntimeException();
      }
      return equals;
   }

   public final ActionList findSpriteByTag(int npcId) {
      for(int _c = this.sprites.size; _c-- > 0; ) {
         ActionList sn = (ActionList)this.sprites.items[_c];
         if(sn != null && sn.npcId == npcId) {
            return sn;
         }
      }
      return null;
   }

   public final void removeSprite(int npcId) {
      for(int _c = this.sprites.size; _c-- > 0; ) {
         ActionList sn = (ActionList)this.sprites.items[_c];
         if(sn != null && sn.npcId == npcId) {
            this.sprites.removeAt(_c);
            return;
         }
      }
   }

   /**
    * Parses a trigger block: a flags byte, a title, a count, then per trigger a 4-byte id, a
    * label, a type, a disabled byte (1 means disabled) and a list of areas given in tile units.
    * Triggers of type 1 that are not disabled also go into activeTriggers. blockMap must already
    * be loaded, since each area's centre is tested with isPassable.
    */
   public final void readTriggers(byte[] data, int offset) {
      int j = 0;
      int pos = offset + 1;
      flags = data[offset];
      int titleLength = data[pos] & 0xFF;
      pos++;
      mapTitle = Basic.readString(data, pos, titleLength);
      pos += titleLength;
      triggerCount = data[pos];
      triggers = new Trigger[triggerCount];
      int activeCount = 0;
      pos++;
      for(int t = 0; t < triggerCount; t++) {
         triggers[t] = new Trigger();
         triggers[t].id = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         int nameLength = data[pos] & 0xFF;
         pos++;
         triggers[t].label = Basic.readString(data, pos, nameLength);
         pos += nameLength;
         triggers[t].type = data[pos++];
         triggers[t].disabled = data[pos++] == 1;
         if(triggers[t].type == 1 && !triggers[t].disabled) {
            activeCount++;
         }
         triggers[t].areaCount = (short)(data[pos++] & 0xFF);
         if(triggers[t].areaCount > 0) {
            triggers[t].areaStart = new short[triggers[t].areaCount << 1];
            triggers[t].areaEnd = new short[triggers[t].areaCount << 1];
            // Areas are filled from the last pair downward, while extendX and extendY see every
            // corner value.
            for(int a = (triggers[t].areaCount << 1) - 2; a >= 0; a -= 2) {
               triggers[t].areaStart[a] = (short)(Basic.readUnsignedInt(data, pos, 2) << 4);
               pos += 2;
               triggers[t].extendX(triggers[t].areaStart[a]);
               triggers[t].areaStart[a + 1] = (short)(Basic.readUnsignedInt(data, pos, 2) << 4);
               pos += 2;
               triggers[t].extendY(triggers[t].areaStart[a + 1]);
               // The end covers its whole tile: start (2, 3) and end (4, 5) become (32, 48) to
               // (80, 96).
               triggers[t].areaEnd[a] = (short)((Basic.readUnsignedInt(data, pos, 2) << 4) + 16);
               pos += 2;
               triggers[t].extendX(triggers[t].areaEnd[a]);
               triggers[t].areaEnd[a + 1] = (short)((Basic.readUnsignedInt(data, pos, 2) << 4) + 16);
               pos += 2;
               triggers[t].extendY(triggers[t].areaEnd[a + 1]);
               short x1 = triggers[t].areaStart[a];
               short y1 = triggers[t].areaStart[a + 1];
               short x2 = triggers[t].areaEnd[a];
               short y2 = triggers[t].areaEnd[a + 1];
               int cx = x1 + x2 >> 1;
               int cy = y2 + y1 >> 1;
               // The centre (56, 72) of that example is sub-cell (7, 9); if blocked, the area
               // leaves centerX and centerY as they were, and an open centre from a later area
               // replaces an earlier one.
               if(!isPassable(cx >> 3, cy >> 3)) {
                  cy = 0;
                  cx = 0;
               }
               if(cx != 0 || cy != 0) {
                  triggers[t].centerX = (short)cx;
                  triggers[t].centerY = (short)cy;
               }
            }
         }
         triggers[t].updateMid();
      }
      // activeTriggers is filled from its end, so it holds the active triggers in reverse reading
      // order.
      activeTriggers = new Trigger[activeCount];
      for(; j < triggerCount; j++) {
         if(triggers[j].type == 1 && !triggers[j].disabled) {
            activeCount--;
            activeTriggers[activeCount] = triggers[j];
         }
      }
   }

   /**
    * Sub-cell (x, y) is passable when its quarter bit is clear: (3, 4) is quarter 1 of cell (1,
    * 2), tested with mask 8. Coordinates must lie on the grid; findPath checks bounds before
    * calling.
    */
   public final boolean isPassable(int x, int y) {
      int x1 = (y >> 1) * mapCols + (x >> 1);
      int linearIndex = ((y & 1) << 1) + (x & 1);
      return (this.blockMap[x1] & 16 >> linearIndex) == 0;
   }

   /**
    * Moves both record windows to the vertical scroll value i2. firstRecord skips scenery records
    * above the scaled scroll minus scrollAhead and steps back over records within scrollBack of
    * it; spriteScanStart does the same for overlay records against cullTop, without a back margin.
    * drawCursor is then reset so the frame's drawOverlays calls start at the window.
    */
   public final void updateScroll(int i2) {
      // Example: viewY 64, i2 400 and scrollAhead 20 give 200 - 20 = 180.
      short limit = (short)((short)(this.viewY * i2 >> 7) - this.scrollAhead);
      if(this.firstRecord < this.spriteRecordCount) {
         int j2 = this.firstRecord * 5 + 3;
         if((short)(this.spriteRecords[j2] << 8 | this.spriteRecords[j2 + 1] & 0xFF) < limit) {
            do {
               j2 += 5;
               if(j2 >= this.spriteRecords.length)
                  break; 
               this.firstRecord++;
            } while ((short)(this.spriteRecords[j2] << 8 | this.spriteRecords[j2 + 1] & 0xFF) < limit);
         } else if(this.lastScrollY != limit) {
            this.lastScrollY = limit;
            short back = (short)(limit - this.scrollBack);
            while(true) {
               j2 -= 5;
               if(j2 < 0 || (short)(this.spriteRecords[j2] << 8 | this.spriteRecords[j2 + 1] & 0xFF) < back) {
                  break;
               }
               this.firstRecord--;
            }
         } 

         // The overlay window is only moved inside this branch, while firstRecord is below
         // spriteRecordCount.
         short overlayLimit = (short)((short)(this.overlayParallaxY * i2 >> 7) - this.cullTop);
         if(this.spriteScanStart >= this.overlayRecordCount) {
            return;
         }

         int p = this.spriteScanStart * 7;
         // If the current overlay record is already at or below the limit, step back while earlier
         // ones are too; otherwise advance past records above it.
         if((short)(this.overlayRecords[p] << 8 | this.overlayRecords[p + 1] & 0xFF) >= overlayLimit) {
            while(true) {
               p -= 7;
               if(p < 0 || (short)(this.overlayRecords[p] << 8 | this.overlayRecords[p + 1] & 0xFF) < overlayLimit) {
                  this.drawCursor = this.spriteScanStart;
                  return;
               }
               --this.spriteScanStart;
            }
         }
         do {
            p += 7;
            if(p >= this.overlayRecords.length)
               break; 
            this.spriteScanStart++;
         } while ((short)(this.overlayRecords[p] << 8 | this.overlayRecords[p + 1] & 0xFF) < overlayLimit);
      } 

      this.drawCursor = this.spriteScanStart;
   }
}
