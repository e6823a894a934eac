/*
 * Holds one multi-frame sprite as an array of MIDP images decoded from a packed palette format,
 * plus the code that draws those frames. load reads the stream header, chooses one palette and one
 * alpha table, and rebuilds a small PNG per frame around each frame's pixel data before decoding
 * it; decodeStream first unwraps a packed block when the stream's first byte has its top bit set.
 * stateFlags is shared by load, isComplete and removeFrame: it counts decoded pixels and carries
 * the loading and complete bits. The draw methods add per-frame offsets, cull against clipWidth
 * and clipHeight, and stamp frameTime with currentTick.
 */
package BaseFunc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MIP {
	/**
	 * Shared by every instance and increased once per image actually handed to Graphics, so culled
	 * frames are not counted.
	 */
	public static long drawCount;
	public static short clipWidth;
	public static short clipHeight;
	/**
	 * Copied into frameTime by load and by every successful draw, so frameTime holds the tick of
	 * the last use.
	 */
	public static int currentTick;
	public Image[] frames;
	public int frameTime;
	public byte paletteIndex;
	public byte alphaIndex;
	private byte[] offsets;
	// low 20 bits: loaded pixel count, 0x40000000: loading, 0x80000000: complete
	private int stateFlags;

	// pieces of a PNG: signature, IHDR, IEND, PLTE and tRNS
	private static final byte[] chunkTemplate = new byte[]{-119,80,78,71,13,10,26,10,0,0,0,13,73,72,68,82,0,0,0,0,0,0,0,0,8,3,0,0,0,0,73,69,78,68,-82,66,96,-126,80,76,84,69,116,82,78,83};

	public int dataSize;
	// 1 when the frames have no transparent colour
	public byte opaque;
	/**
	 * Read in pairs at transform*2 and transform*2+1; each pair picks which two of a frame's four
	 * offset bytes become the x and y shift. For transform 2 the pair is 0,3, so x uses offset
	 * byte 0 and y uses byte 3.
	 */
	private static final byte[] offsetPairs = new byte[]{0,1,1,2,0,3,3,2,2,1,1,0,2,3,3,0};
	/**
	 * Indexed by the transform number, or by the remapped number in drawFrameFlipped, to give the
	 * value passed to drawTransformedImage.
	 */
	private static final int[] anchors = new int[]{0,6,1,7,2,4,3,5};
	/**
	 * Used only by pause: it sets both the yield count and the level a caller's count must not
	 * exceed.
	 */
	public static byte spinCount;
	/**
	 * Sixteenths of a byte per pixel; getByteCount scales the pixel count by it.
	 */
	public static byte unitScale = 17;
	public static byte pixelFormat = 1;


	/**
	 * Yields spinCount times when spinCount is at least count, and returns at once otherwise. load
	 * and decodeStream call it with 1 or 2 between heavy steps.
	 */
	public static void pause(int count) {
		for(int remaining = spinCount; spinCount >= count && remaining > 0; remaining--, remaining = (byte)remaining) {
			Thread.yield();
		}

	}

	// Names other classes call the drawing bodies by.
	public final void drawImage(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int transform) {
		drawFrame(graphics, index, x, y, transform);
	}

	public final void drawIcon(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int transform) {
		drawFrame(graphics, index, x, y, transform);
	}

	public final void drawImage(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int anchor, int transform) {
		drawFrameAligned(graphics, index, x, y, anchor, transform);
	}

	public final void drawFrame(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int anchor, int transform) {
		drawFrameAligned(graphics, index, x, y, anchor, transform);
	}

	public final void drawTile(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int transform) {
		drawFrame(graphics, index, x, y, transform);
	}

	public final void drawMirrored(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int transform) {
		drawFrameFlipped(graphics, index, x, y, transform);
	}

	public final void drawAnchored(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int anchor, int transform) {
		drawFrameAligned(graphics, index, x, y, anchor, transform);
	}

	public final int getMemorySize() {
		return getByteCount();
	}

	public final void drawFrameTransformed(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int anchor, int transform) {
		drawFrameAligned(graphics, index, x, y, anchor, transform);
	}

	/**
	 * Takes the pixel count from the low 20 bits and scales it. Example: 1000 pixels with
	 * unitScale 17 gives 17000 >> 4 = 1062.
	 */
	public final int getByteCount() {
		return (this.stateFlags & 1048575) * unitScale >> 4;
	}

	/**
	 * Indexes that are out of range or not loaded draw nothing. Each frame owns four offset bytes
	 * starting at index*4; transform 0 uses bytes 0 and 1 as the x and y shift.
	 */
	public final void drawFrame(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int transform) {
		if(index < this.frames.length && this.frames[index] != null) {
			if(transform == 0) {
				if(this.offsets != null) {
	               x += this.offsets[index << 2];
	               y += this.offsets[(index << 2) + 1];
	            }
	            // Culls a frame whose top-left corner lies right of or below the clip size.
	            if(x > clipWidth || y > clipHeight) {
	            	return;
	            }
	            int width = this.frames[index].getWidth();
	            int height = this.frames[index].getHeight();
	            
	            // Culls a frame that ends at or before column or row 0. Example: width 10 at x =
	            // -10 gives 0 and is skipped.
	            if(width + x <= 0 || y + height <= 0) {
	            	return;
	            }
	            ++drawCount;
	            // 20 is TOP|LEFT, so x and y are the image's top-left corner.
	            graphics.drawImage(this.frames[index],x,y,20);
			} else {
				if(this.offsets != null) {
	               // For a non-zero transform, offsetPairs chooses which stored offsets apply, so
	               // the shift follows the frame's rotation or mirroring.
	               x += this.offsets[(index << 2) + offsetPairs[transform << 1]];
	               y += this.offsets[(index << 2) + offsetPairs[(transform << 1) + 1]];
	            }
	            if(x > clipWidth || y > clipHeight) {
	            	return;
	            }
	            int width = this.frames[index].getWidth();
	            int height = this.frames[index].getHeight();
	          	if(width + x <= 0 || y + height <= 0) {
	          		return;
	            }

	            ++drawCount;
	            graphics.drawTransformedImage(this.frames[index],x,y,anchors[transform],20);
			}
	        // frameTime is stamped even when the frame was culled by the checks above.
	        this.frameTime = currentTick;
		}
	}

	/**
	 * Same offset and culling steps as drawFrame, but the caller's anchor goes to Graphics instead
	 * of the fixed TOP|LEFT.
	 */
	public final void drawFrameAligned(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int anchor, int transform) {
		if(index < this.frames.length && this.frames[index] != null) {
			if(transform == 0) {
				if(this.offsets != null) {
	               x += this.offsets[index << 2];
	               y += this.offsets[(index << 2) + 1];
	            }
	            if(x > clipWidth || y > clipHeight) {
	            	return;
	            }
	            int width = this.frames[index].getWidth();
	            int height = this.frames[index].getHeight();
	            
	            if(width + x <= 0 || y + height <= 0) {
	            	return;
	            }
	            ++drawCount;
	            graphics.drawImage(this.frames[index], x, y, anchor);

			} else {
				if(this.offsets != null) {
	               x += this.offsets[(index << 2) + offsetPairs[transform << 1]];
	               y += this.offsets[(index << 2) + offsetPairs[(transform << 1) + 1]];
	            }
	            if(x > clipWidth || y > clipHeight) {
	            	return;
	            }
	            int width = this.frames[index].getWidth();
	            int height = this.frames[index].getHeight();
	          	if(width + x <= 0 || y + height <= 0) {
	          		return;
	            }

	            ++drawCount;
	            graphics.drawTransformedImage(this.frames[index],x,y,anchors[transform],anchor);

			}
			this.frameTime = currentTick;
		}
	}

	// Unpacks a packed byte block that is stored as a palette PNG, or skips the plain header
	public static InputStream decodeStream(InputStream is) throws IOException {
		// A set top bit on the first byte marks a packed block; otherwise two more header bytes
		// are skipped and the stream is returned unchanged.
		if((is.read()&128) != 0) {
    		// size is the number of unpacked bytes and length is the packed byte count; both are
    		// 16-bit big-endian.
    		int size = is.read() << 8 | is.read();
    		int length = is.read() << 8 | is.read();
    		byte[] ahh = new byte[size];
    		// The buffer holds the PNG header, the fixed 256-entry palette, length - 8 data bytes
    		// and the 12-byte IEND from the template.
    		byte[] r = new byte[length + 818];
    		
    		System.arraycopy(chunkTemplate, 0, r, 0, 29);
    		System.arraycopy(chunkTemplate, 26,r, 33, 4);
    		r[35] = 3;
    		System.arraycopy(chunkTemplate, 38,r, 37, 4);
    		int lineBytes = is.read() << 8 | is.read();
    		r[22] = (byte)(lineBytes >> 8);
    		r[23] = (byte)(lineBytes & 255);
    		// Rounds up so a final partial line still gets a row. Example: size 1000 with 300
    		// bytes per line gives 4. The two values go into IHDR bytes 18-19 and 22-23.
    		int lines = (size + lineBytes - 1)/lineBytes;
    		r[18] = (byte)(lines >> 8);
    		r[19] = (byte)(lines & 255);
    		// The next four stream bytes fill positions 29-32, directly after the IHDR fields.
    		Basic.readFully(is,r,29,4);
    		int bits = 808;
    		r[812] = 100;
    		r[811] = 89;
    		r[810] = -128;
    		r[809] = 58;
    		// palette entry n is coloured so that its pixel maps back to byte n
    		for(int i = 255; i >= 0; i -= 17) {
    			for(int j = 255; j >= 0; j -= 17) {
    				r[bits] = (byte)i;
    				r[bits - 1] = (byte)j;
    				bits -= 3;
    			}
    		}
    		pause(2);
    		// Packed data is placed right after the palette block, which ends at 812.
    		Basic.readFully(is, r, 813, length - 8);
    		System.arraycopy(chunkTemplate, 26,r,length + 805,12);

    		pause(1);
    		Image fa = Image.createImage(r,0,r.length);
    		pause(2);

    		int width = fa.getWidth();
    		// Reads pixels in bands of about 10000 so the int buffer stays small. Example: width
    		// 300 gives 33 rows, a buffer of 9900 ints.
    		int h = 10000/width;
    		if(h > fa.getHeight()) {
    			h = fa.getHeight();
    		}
    		int[] fa2 = new int[h*width];
    		for(int i = 0; i<fa.getHeight(); i+=h) {
    			int rows;
    			int src;
    			int dst;
        		// The last band starts src at the final real byte (size - 1) so padding in the
        		// last row is dropped. Other bands copy all h*width values, filling backwards.
        		if(i+h>=fa.getHeight()) {
        			rows = fa.getHeight()-i;
        			src = size - i*width - 1;
        			dst = size - 1;
        		} else {
        			src = h*width - 1;
        			dst = i*width + src;
        			rows = h;
        		}
        		fa.getRGB(fa2,0,width,0,i,width,rows);
                while(src >= 0) {
    				// Rebuilds the byte from two colour nibbles of the decoded pixel, so each
    				// palette entry becomes the byte value it stands for.
    				ahh[dst] = (byte)((fa2[src] & 240)+(fa2[src] >> 12));
    				src--;
    				dst--;
                }
    		}
            ByteArrayOutputStream b = new ByteArrayOutputStream();
           b.write(ahh);
    		byte[] fr;
    		// Everything left in the source stream after the packed block is appended unchanged
    		// after the unpacked bytes.
    		while(true) {
        		if((lineBytes = is.read()) < 0) {
        			break;
        		}
        		b.write(lineBytes);
        		if((lineBytes = is.available()) > 0) {
        			fr = new byte[lineBytes];
        			Basic.readFully(is, fr, 0, fr.length);
        			b.write(fr);
        		}
    		}
    		b.flush();
    		fr = b.toByteArray();
    		b.close();
    		is.close();
    		is = new ByteArrayInputStream(fr);
    	} else {
    		is.skip(2);
    	}
		return is;
	}

	/**
	 * Returns true when loading ends normally, including the case where every alpha entry is zero
	 * and no frame is built. Returns false on any exception. When wanted is non-null, only frames
	 * whose wanted byte is non-zero are decoded. Frames already present are kept, so repeated
	 * calls can fill in more frames.
	 */
	public final boolean load(InputStream inputstream, int palette, boolean blendAlpha, int alpha, boolean opaque, byte[] wanted) {
		// Sets the loading bit; both exits below clear it again.
		this.stateFlags |= 1073741824;
		this.frameTime = currentTick;

		try {
			// A 4-byte big-endian size, then two skipped bytes, come before the part decodeStream
			// handles.
			this.dataSize = ((inputstream.read()<<8 | inputstream.read())<<8 | inputstream.read())<<8 | inputstream.read();

			this.paletteIndex = (byte) palette;
			this.alphaIndex = (byte) alpha;
			inputstream.skip(2);
			inputstream = decodeStream(inputstream);
			pause(2);
			int format = inputstream.read();
			int frameCount = inputstream.read();
			int colorCount = inputstream.read();
			int paletteCount = inputstream.read();
			int alphaCount = inputstream.read();
			// A palette or alpha index beyond what the stream holds falls back to table 0.
			if(this.paletteIndex >= paletteCount) {
				this.paletteIndex = 0;
			}
	        if(this.alphaIndex >= alphaCount) {
	           this.alphaIndex = 0;
	        }
	        // The frame array, and the offset table when the low two format bits are set, are
	        // created only on the first load. Later calls reuse their lengths.
	        if(this.frames == null) {
	            this.frames = new Image[frameCount];
	            if((format & 3) != 0) {
	               this.offsets = new byte[frameCount<<2];
	            }
	        }

	        // Each palette is colorCount RGB triples plus 4 trailing bytes; each alpha table is
	        // colorCount bytes plus 4.
	        byte[] temp = new byte[colorCount*3+4];
	        byte[] temp1 = new byte[colorCount+4];
	        // Format bits 2-3 set how many size bytes each frame has: 1 byte for mode 0, 2 for
	        // mode 1, and 4 otherwise.
	        int sizeMode = (format & 12) >> 2;
	        byte[] sizes = new byte[frameCount << sizeMode];
	        byte[] crcs = new byte[frameCount << 2];
	        if(this.offsets != null) {
	           Basic.readFully(inputstream, this.offsets, 0, this.offsets.length);
	        }
	      
	       	Basic.readFully(inputstream, sizes, 0, sizes.length);
	      	Basic.readFully(inputstream, crcs, 0, crcs.length);
	        
	      	// Skips the palettes before the chosen one, reads it, then skips the rest so the
	      	// stream lands on the alpha tables. The same is done for the alpha tables.
	      	inputstream.skip(this.paletteIndex * temp.length);
	        Basic.readFully(inputstream, temp, 0, temp.length);
	        inputstream.skip((paletteCount-this.paletteIndex-1)*temp.length);
	        inputstream.skip(this.alphaIndex * temp1.length);
	        Basic.readFully(inputstream, temp1, 0, temp1.length);
	        inputstream.skip((alphaCount - this.alphaIndex-1)*temp1.length);
	        boolean invisible = true;
	        for(int k = colorCount-1;k>=0;--k) {
	        	if (temp1[k]!=0) {	
	        		 invisible = false;
	        		 break;
	        	}
	        }
	        // If no colour has non-zero alpha, nothing would show, so no frame is decoded.
	        if(invisible) {
	        	this.stateFlags &= -1073741825;
	        	inputstream.close();
	            return true;
	        }
           // Without blending, a palette with no zero-alpha entry is treated as opaque, which
           // leaves out the tRNS chunk.
           if(!blendAlpha) {
              boolean hasTransparent = false;
              for(int k = colorCount-1;k>=0;--k) {
                 if(temp1[k] == 0) {
                	hasTransparent = true;
                	break;
                 }
              }

              if(!hasTransparent) {
	        	  opaque = true;
              }
           } else {
        	   // Blending stays on only if some alpha is neither 0 nor 255. With plain on/off
        	   // alpha, the tRNS path is used instead.
        	   blendAlpha = false;
	           for(int k = colorCount-1;k>=0;--k) {
	              if(temp1[k] != -1 && temp1[k] != 0) {
	            	 blendAlpha = true;
	            	 break;
	              }
	           }
	        }

	        this.opaque = (byte) (opaque ? 1 : 0);
	        int[] colors;
	        if(blendAlpha) {
	           // keep the real colours and give each palette entry a colour that encodes its index
	           int pos = 0;
	           colors = new int[colorCount];
	           // colors[c] keeps the real ARGB. The palette copied into the PNG is rewritten so
	           // that c is stored in green (low nibble) and blue (high nibble). Example: c = 0x3A
	           // gives green 170 and blue 51.
	           for(int c = 0;c<colorCount;++c) {
	              colors[c] = (temp1[c] & 255) << 24;
	              colors[c] |= (temp[pos] & 255) << 16;
	              temp[pos++] = 0;
	              colors[c] |= (temp[pos] & 255) << 8;
	              temp[pos++] = (byte)((c & 15)*17);
	              colors[c] |= temp[pos] & 255;
	              temp[pos++] = (byte)(((c & 240) >> 4)*17);
	           }
	           // The four bytes after the palette are taken from the stream again, because the
	           // palette bytes were just rewritten.
	           Basic.readFully(inputstream,temp,colorCount*3,4);
	        } else {
	           inputstream.skip(4);
	           colors = null;
	        }

	        byte[] png = new byte[0];
	        int count;
	        if(wanted == null) {
	        	count = this.frames.length;
	        	// The complete bit is set before any frame is decoded; the exception path clears
	        	// it again.
	        	this.stateFlags |= -2147483648;
	        } else {
	        	count = wanted.length < this.frames.length?wanted.length:this.frames.length;
	        }
	        int total = this.stateFlags & 1048575;
	        for(int index = 0;index<count;++index) {
	           pause(2);
	           int length = (inputstream.read() << 8 | inputstream.read()) << 8 | inputstream.read();
	           // A frame's PNG size is its data plus a fixed overhead: 4 bytes per colour with
	           // tRNS, or 3 without.
	           int pngLength = (colorCount << 2)+69+length;
	           if(opaque || blendAlpha) {
	        	  pngLength = colorCount*3+57+length;
	           }
	           // Skipped frames still use up their data bytes so the next length prefix lines up.
	           if(wanted != null && wanted[index]==0 || this.frames[index] != null) {
	              inputstream.skip(length);
	           } else {
		           // The PNG header buffer is rebuilt only when a larger one is needed; otherwise
		           // the previous frame's header is reused.
		           if(png.length < pngLength) {
			              png = new byte[pngLength];
			              System.arraycopy(chunkTemplate,0,png,0,29);
			              System.arraycopy(chunkTemplate,26,png,33,4);
			              png[35] = (byte)(colorCount*3 >> 8);
			              png[36] = (byte)(colorCount*3&255);
			              System.arraycopy(chunkTemplate,38,png,37,4);
			              System.arraycopy(temp,0,png,41,temp.length);
			              if(!opaque && !blendAlpha) {
			                 System.arraycopy(chunkTemplate,26,png,temp.length+41,4);
			                 png[temp.length+44] = (byte)colorCount;
			                 System.arraycopy(chunkTemplate,42,png,temp.length+45,4);
			                 System.arraycopy(temp1,0,png,temp.length+49,colorCount+4);
			              }
			              // Palettes with up to 16 colours use a smaller bit depth: 4, 2 or 1.
			              // Larger palettes keep the template's depth byte.
			              if(colorCount <= 16) {
			            	  if(colorCount > 4) {
				                  png[24] = 4;
			            	  } else if(colorCount > 2) {
				                  png[24] = 2;
			            	  } else {	  
				               	  png[24] = 1;
			            	  }
			              }
			           } 
		           // A frame whose size bytes are all zero, or whose two dimensions are zero in
		           // mode 2, stays null.
		           if(sizeMode == 1) {
		              png[19] = sizes[index << 1];
		              png[23] = sizes[(index << 1)+1];
		              if((png[19]|png[23])==0) {
		            	  continue;
		              }
		           } else if(sizeMode == 0) {
	            	  png[19] = (byte)(sizes[index] & 15);
	            	  png[23] = (byte)(sizes[index] >> 4 & 15);
	            	  if(sizes[index] == 0) {
	            		  continue;
	            	  }
		           } else {
			          png[18] = sizes[index << 2];
			          png[19] = sizes[(index << 2)+1];
			          png[22] = sizes[(index << 2)+2];
			          png[23] = sizes[(index << 2)+3];
			          if(png[18] == 0 && png[19] == 0 || png[22] == 0 && png[23] == 0) {
			        	  continue;
			          }
		           }
			        // The frame's stored four bytes go to positions 29-32, after the IHDR fields.
			        System.arraycopy(crcs,index << 2, png,29,4);
			        if(!opaque && !blendAlpha) {
			           Basic.readFully(inputstream,png,(colorCount << 2)+57,length);
			        } else {
			           Basic.readFully(inputstream,png,colorCount*3+45,length);
			        }
			        // The IEND chunk closes the buffer at the frame's exact length, so bytes left
			        // from a longer earlier frame fall outside it.
			        System.arraycopy(chunkTemplate,26,png,pngLength-12,12);
			        pause(1);
			        if(blendAlpha) {
			           Image image = Image.createImage(png,0,pngLength);
			           int width = image.getWidth();
			           int height = image.getHeight();
			           int[] rgb = new int[width*height];
			           image.getRGB(rgb,0,width,0,0,width,height);
			           pause(2);
			           int p = width*height;
			           while(--p>=0) {
			        	 // Recovers the palette index from the pixel's blue high nibble and green
			        	 // high nibble, then swaps in the real colour. Example: green 170 and blue
			        	 // 51 give 48 + 10 = 58 = 0x3A.
			        	 rgb[p] = colors[(rgb[p]&240)+((rgb[p]&61440) >> 12)];
			           }
			           pause(1);
			           this.frames[index] = Image.createRGBImage(rgb,width,height,true);
			        } else {
			           this.frames[index] = Image.createImage(png,0,pngLength);
			        }
			        // Adds each decoded frame's width × height to the pixel count kept in
			        // stateFlags.
			        total = this.frames[index].getHeight()*this.frames[index].getWidth() + total;
	           }
	        }
	        // Only the low 20 bits are replaced; the flag bits are kept.
	        this.stateFlags = this.stateFlags&-1048576 | total;
	        inputstream.close();
		} catch (Exception exception) {
			// On failure, both the loading and complete bits are cleared, and frames decoded so
			// far stay in place.
			this.stateFlags &= 1073741823;
			return false;
		}
		this.stateFlags &= -1073741825;
		return true;
	}

	/**
	 * Returns true when the complete bit is set. Otherwise checks each frame (or each one flagged
	 * in complete) for a loaded image. The bit is cached only when every frame was checked.
	 */
	public final boolean isComplete(byte[] complete) {
	      if((this.stateFlags&-2147483648) != 0) {
	         return true;
	      } else if(this.frames == null) {
	    	 return false;
	      } else {
	         // Checks no more entries than the frame array holds, so a longer complete array has
	         // no effect beyond it.
	         int i = complete == null?this.frames.length:(complete.length > this.frames.length?this.frames.length:complete.length);

	         while(--i >= 0) {
	        	 if (complete == null || complete[i]!=0) {
	        		 if (this.frames[i] == null) {
	        			 return false;
	        		 }
	        	 }
	         }

	         if (complete == null) {
	        	 this.stateFlags |= -2147483648;
	         }
	         return true;
	      }
	}

	/**
	 * Drops one frame, subtracts its pixels from the count and clears the complete bit. The
	 * loading bit is kept.
	 */
	public final void removeFrame(int i) {
		if(i < this.frames.length) {
	         int pixels = this.stateFlags&1048575;
	         if(this.frames[i] != null) {
	            pixels -= this.frames[i].getHeight()*this.frames[i].getWidth();
	            this.frames[i] = null;
	         }
	
	         this.stateFlags = pixels | this.stateFlags&2146435072;
	      }
	}

	/**
	 * Returns the image height plus offset bytes 1 and 3, or 0 for a missing frame. Example:
	 * height 20 with offsets 2 and 3 gives 25.
	 */
	public final int getFrameHeight(int i) {
		int fh = 0;
	      if (i < this.frames.length && this.frames[i] != null) {
	         if (frames[i] != null) {
	            fh = i << 2;
	       	    if(this.offsets != null) {
	       	    	 fh = this.frames[i].getHeight()+this.offsets[fh+1]+this.offsets[fh+3];
	              } else {
	                 fh = this.frames[i].getHeight();
	              }
	         }
	      }
	      
	      return fh;
	   }

	/**
	 * Same offset handling as drawFrame, but the frame is always drawn with no clip culling.
	 */
	public final void drawFrameUnclipped(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int transform) {
		if(index < this.frames.length && this.frames[index] != null) {
			if(transform == 0) {
				if(this.offsets != null) {
	               x += this.offsets[index << 2];
	               y += this.offsets[(index << 2) + 1];
	            }
	            ++drawCount;
	            graphics.drawImage(this.frames[index],x,y,20);
			} else {
				if(this.offsets != null) {
	               x += this.offsets[(index << 2) + offsetPairs[transform << 1]];
	               y += this.offsets[(index << 2) + offsetPairs[(transform << 1) + 1]];
	            }
				++drawCount;
	            graphics.drawTransformedImage(this.frames[index],x,y,anchors[transform],20);
			}
	        this.frameTime = currentTick;
		}
	}

	/**
	 * Returns the image width plus offset bytes 0 and 2, or 0 for a missing frame.
	 */
	public final int getFrameWidth(int i) {
		  int fh = 0;
	      if (i < this.frames.length && this.frames[i] != null) {
	         if (frames[i] != null) {
	            fh = i << 2;
	            if(this.offsets != null) {
	                fh = this.frames[i].getWidth() + this.offsets[fh] + this.offsets[fh+2];
	             } else {
	                fh = this.frames[i].getWidth();
	             }
	         }
	      }

	      return fh;
	   }

	/**
	 * Draws with a right anchor (TOP|RIGHT, 24) and subtracts the x offset instead of adding it.
	 * There is no culling.
	 */
	public final void drawFrameFlipped(javax.microedition.lcdui.Graphics graphics, int index, int x, int y, int transform) {
		if(index < this.frames.length && this.frames[index] != null) {
			if(this.offsets != null) {
	               x -= this.offsets[(index << 2) + (transform==0?0:offsetPairs[transform << 1])];
	               y += this.offsets[(index << 2) + (transform==0?1:offsetPairs[(transform << 1) + 1])];
	        }
	
	        ++drawCount;
	        // Remaps the transform before the table lookup. Examples: 0 becomes 4 and 1 becomes 3
	        // (4 >> 1 = 2, and 2 ^ 1 = 3).
	        graphics.drawTransformedImage(this.frames[index],x,y,anchors[(4>>(transform&1))^transform],24);
	        this.frameTime = currentTick;
        }
	}
}
