/*
 * Plays table-driven visual effects. load reads a packed stream into static tables that all
 * instances share: effect headers, layer records, per-layer color lists and animation indexes.
 * Each instance runs one effect at a time: start selects an entry and anchors it to a position or
 * an NPC, and updatePosition tracks or chases that NPC and ends the effect once its duration
 * passes. advance turns elapsed time into a looping frame and screen origin, and drawLayer draws
 * the layer records assigned to one draw layer through drawFrame. load must run before start, and
 * advance before drawLayer, because drawing reads the origin and frame that advance stores.
 */
package BaseFunc;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpecialEffect
{
	private static ASD[] animations;
	private short baseX;
	private short curY;
	public short posX;
	public short posY;
	public short drawY;
	public int duration;
	public static short screenWidth;
	public static short screenHeight;
	private int startOffset;
	private long startTime;
	private NPC target;
	private short currentFrame;
	private short trailX;
	private short trailY;
	public static int packedHeader;
	private byte facing;
	public short currentIndex;
	private byte[][] currentFrames;
	private byte[] currentData;
	/**
	 * Per-effect header bytes, 8 long or 10 when bit 0 of byte 0 is set; byte 2 is the frame count
	 * and byte 7 the number of layer records.
	 */
	private static byte[][] blocks;
	/**
	 * Per-effect layer records: byte 0 is the draw type, byte 1 the first frame, byte 2 the frame
	 * span, byte 3 flags with the draw layer in its low 3 bits, and byte 4 a mask of the facings
	 * it shows for.
	 */
	private static byte[][][] blockParts;
	private static short effectCount;
	/**
	 * Per-effect, per-layer color lists; an effect's entry is null when none of its layers has
	 * one.
	 */
	private static int[][][] frameValues;
	/**
	 * Maps the index stored in type 2 and 6 layer records to a slot in animations; a value of 0 or
	 * below skips drawing.
	 */
	private static short[] resourceIds;
	
	public SpecialEffect()
	{
		// -1 marks an idle instance, and every query and update checks it first.
		currentIndex=-1;
	}
	
	/**
	 * Draws one layer record for the current frame: it builds the origin from optional offset and
	 * speed bytes, then reads the type-specific parameters that follow them. The low 2 bits of
	 * frame are the facing and select a bit of data[4], so a record with mask 5 (facings 0 and 2)
	 * is skipped at facing 1.
	 */
	private void drawFrame(Graphics g, int frame, byte[] data, int[] imageIds)
	{
		int frameNum=frame&0x03;
		if(((1<<frameNum)&data[4])!=0)
		{
			// f is the frame within this record's span; with start 3 and span 4 it draws only
			// while currentFrame is 3 to 6, as f 0 to 3.
			int f=currentFrame-(data[1]&0xff);
			if(f<0 || f>=(data[2]&0xff))
				return;
			try
			{
				int x=baseX;
				int y=curY;
				int offset[]=new int[2];
				offset[0]=0;
				offset[1]=0;
				int speed[]=new int[2];
				int standardOffset=5;
	
				// fixed offset
				if((data[3]&0x20)!=0)
				{
					offset[0]=data[standardOffset];
					standardOffset++;
					offset[1]=data[standardOffset];
					standardOffset++;
					y+=offset[1];
					x+=offset[0];
				}
				// movement per frame
				if((data[3]&0x40)!=0)
				{
					speed[0]=data[standardOffset];
					standardOffset++;
					speed[1]=data[standardOffset];
					standardOffset++;
					x+=speed[0]*f;
					y+=speed[1]*f;
				}
				// mirror offset and movement by facing
				if(data[3]<0)
				{
					// Facing 0 keeps the sums above; facing 1 negates the y terms, facing 2
					// negates both, and facing 3 negates only the x terms.
					if(frameNum==0x01)
					{
						x=baseX+offset[0]+speed[0]*f;
						y=curY-offset[1]-speed[1]*f;
					}
					else if(frameNum==0x02)
					{
						x=baseX-offset[0]-speed[0]*f;
						y=curY-offset[1]-speed[1]*f;
					}
					else if(frameNum==0x03)
					{
						x=baseX-offset[0]-speed[0]*f;
						y=curY+offset[1]+speed[1]*f;
					}
				}
				// Types 2 and 6 draw frame f of a shared animation, chosen through resourceIds,
				// with a sequence byte after the index.
				if(data[0]==0x02 || data[0]==0x06)
				{
					if(resourceIds[data[standardOffset]]>0)
						animations[resourceIds[data[standardOffset]]].drawFrame(g,data[standardOffset+1],f,x,y);
				}
				else if(data[0]==0x00)
				{
					// fill the whole screen
					g.setColor(imageIds[f%imageIds.length]);
					g.fillRect(0,0,screenWidth,screenHeight);
				}
				else if(data[0]==0x03)
				{
					// arcs spread around a center
					int max=data[standardOffset];
					int r=(data[standardOffset+1]&0xff)<<2;
					// With 4 arcs, each starts 90 degrees after the previous one; start angle and
					// sweep are stored halved and grow by a signed amount per frame.
					int oval=360/max;
					int xa=((data[standardOffset+3]&0xff)<<1)+data[standardOffset+4]*f;
					int va=((data[standardOffset+2]&0xff)<<1)+data[standardOffset+5]*f;
					g.setColor(imageIds[f%imageIds.length]);
					int ul=x-r;
					int ut=y-r;
					int rl=r<<1;
					for(int i=0;i<max;i++)
					{
						if((data[3]&0x08)==0)
							g.setColor(imageIds[i%imageIds.length]);
						g.fillArc(ul,ut,rl,rl,xa,va);
						xa+=oval;
					}
				}
				else if(data[0]==0x04)
				{
					// A column s wide runs from the top of the screen down to y and ends in an
					// ellipse s wide and s/2 tall centred there; s is a 16-bit size plus a signed
					// growth per frame.
					int s=((data[standardOffset]&0xff)<<8)+(data[standardOffset+1]&0xff);
					s+=data[standardOffset+2]*f;
					int max=imageIds.length;
					if((data[3]&0x08)==0)
					{
						// Without flag 0x08 the colors are drawn last to first, each 2 pixels
						// narrower, so s 10 with 3 colors gives widths 10, 8 and 6; the loop also
						// stops once s reaches 0.
						for(int i=max-1;i>=0 & s>0;i--)
						{
							g.setColor(imageIds[i]);
							g.fillArc(x-(s>>1),y-(s>>2),s,s>>1,180,360);
							g.fillRect(x-(s>>1),-1,s,y+1);
							s-=2;
						}
					}
					else
					{
						int index=f%imageIds.length;
						g.setColor(imageIds[index]);
						g.setColor(imageIds[index]);
						g.fillArc(x-(s>>1),y-(s>>2),s,s>>1,180,360);
						g.fillRect(x-(s>>1),-1,s,y+1);
					}
				}
				else if(data[0]==0x05)
				{
					// concentric ellipses or rectangles
					int cir=data[standardOffset] & 0xff;
					int cirrx=data[standardOffset+1] & 0xff;
					int cirx=cirrx+data[standardOffset+3]*f;
					int ciry=(data[standardOffset+2] & 0xff)+data[standardOffset+4]*f;
					g.setColor(imageIds[f%imageIds.length]);
					// Bit 0 of the style picks rectangles over ellipses, bit 2 fills every shape
					// but the last, bit 1 fills the last one, and bit 3 wraps the sizes.
					int drawStyle=data[standardOffset+7];
					for(cir--;cir>=0;cir--)
					{
						// wrap the sizes around
						if((drawStyle&0x08)!=0)
						{
							// Adding 16 periods before the modulo keeps slightly negative sizes in
							// range: with base 20 the period is 21, so 25 becomes 4 and -3 becomes
							// 18.
							cirx=(cirx+((1+(data[standardOffset+1]&0xff))<<4))%(1+(data[standardOffset+1]&0xff));
							ciry=(ciry+((1+(data[standardOffset+2]&0xff))<<4))%(1+(data[standardOffset+2]&0xff));
						}
						int curdrawStyle=4;
						if(cir==0)
							curdrawStyle=2;
						if(ciry>0 & cirx>0)
						{
							if((data[3]&0x08)==0)
								g.setColor(imageIds[cir%imageIds.length]);
							if((drawStyle&0x01)==0)
							{
								if((drawStyle&curdrawStyle)==0)
									g.drawArc(x-cirx,y-ciry,cirx<<1,ciry<<1,0,360);
								else
									g.fillArc(x-cirx,y-ciry,cirx<<1,ciry<<1,0,360);
							}
							else
							{
								if((drawStyle&curdrawStyle)==0)
									g.drawRect(x-cirx,y-ciry,cirx<<1,ciry<<1);
								else
									g.fillRect(x-cirx,y-ciry,cirx<<1,ciry<<1);
							}
						}
						// Each later shape shrinks by the per-step amounts; a shape whose size
						// drops to 0 or below is skipped rather than drawn inverted.
						cirx-=data[standardOffset+5] & 0xff;
						ciry-=data[standardOffset+6] & 0xff;
					}
				}
			}
			catch(Exception e) {Basic.reportStatus(51,e.toString());}
		}
	}
	
	/**
	 * The first 4 bytes form packedHeader big-endian; the rest, after 2 skipped bytes, is decoded
	 * by MIP. Returns false and sets effectCount to 0 on any exception. all becomes the animation
	 * list that type 2 and 6 records draw from.
	 */
	public static boolean load(InputStream in, ASD[] all)
	{
		screenWidth=GameSystem.screenWidth;
		screenHeight=GameSystem.screenHeight;
		InputStream din=null;
		try
		{
			int len=0;
			packedHeader=in.read();
			len=(packedHeader<<8)|in.read();
			packedHeader=(len<<8)|in.read();
			len=(packedHeader<<8)|in.read();
			packedHeader=len;
			in.skip(2);
			din=MIP.decodeStream(in);
			animations=all;
			din.skip(1);
			effectCount=(short)((din.read()<<8)|din.read());
			blocks=new byte[effectCount][];
			blockParts=new byte[effectCount][][];
			frameValues=new int[effectCount][][];
			int i=0,j=0;
			for(i=0;i<effectCount;i++)
			{
				int b=din.read();
				// header is 8 bytes, 10 when bit 0 is set
				blocks[i]=new byte[8+((b&0x01)<<1)];
				blocks[i][0]=(byte)b;
				Basic.readFully(din,blocks[i],1,blocks[i].length-1);
				j=blocks[i][7];
				blockParts[i]=new byte[j][];
				frameValues[i]=new int[j][];
				boolean hasvalue=false;
				// Records are read in reverse, so the first one in the stream lands at the highest
				// index; drawLayer walks down from that index, so stream order is draw order.
				for(j--;j>=0;j--)
				{
					int k=din.read();
					blockParts[i][j]=new byte[k];
					Basic.readFully(din,blockParts[i][j],0,k);
					frameValues[i][j]=null;
					// Types 1, 2 and 6 carry no color list.
					if(blockParts[i][j][0]==0x01 || blockParts[i][j][0]==0x02 || blockParts[i][j][0]==0x06)
						continue;
					k=din.read();
					if(k>0)
					{
						frameValues[i][j]=new int[k];
						for(int p=0;p<k;p++)
							frameValues[i][j][p]=din.read()<<24|din.read()|din.read()<<8|din.read()<<16;
						hasvalue=true;
					}
				}
				if(!hasvalue)
					frameValues[i]=null;
			}
			// resource ids
			int resmax=din.read();
			resourceIds=new short[resmax];
			int l1=0;
			byte l2=0;
			for(i=0;i<resmax;i++)
			{
				// Each entry is a 4-byte id and a level byte resolved by
				// ResourceManager.lookupLevel, followed by one skipped byte.
				l1=din.read();
				l1=(l1<<8)|din.read();
				l1=(l1<<8)|din.read();
				l1=(l1<<8)|din.read();
				l2=(byte)din.read();
				din.read();			// unused
				byte format=MIP.pixelFormat;	// unused
				resourceIds[i]=(short)ResourceManager.lookupLevel(l1,l2);
				if(resourceIds[i]!=-1)
					resourceIds[i]&=0xffff;
			}
			din.close();
			return true;
		}
		catch(Exception e)
		{
			effectCount=0;
			try
			{
				if(din!=null)
					din.close();
			}
			catch(Exception e2) {}
		}
		return false;
	}
	
	/**
	 * Draws each layer record whose low 3 bits equal n. Records marked 3 or 4 move between layers
	 * 1 and 2 with facing: 3 draws on layer 2 when the facing's low 2 bits are 0 and on layer 1
	 * otherwise, and 4 does the reverse.
	 */
	public final void drawLayer(Graphics g, byte n)
	{
		for(int i=currentData[7]-1;i>=0;i--)
		{
			int imageIDS[]=null;
			if(frameValues[currentIndex]!=null)
				imageIDS=frameValues[currentIndex][i];
				
			if((currentFrames[i][3]&7)==n || (
					(n==1||n==2) &&
					(((currentFrames[i][3]&7)==3 && ((facing&3)==0)!=(n==1)) ||
					((currentFrames[i][3]&7)==4 && ((facing&3)==0)==(n==1)))
					)
				)
			{
				drawFrame(g,facing,currentFrames[i],imageIDS);
			}
		}
	}
	
	public final boolean isPlaying()
	{
		return currentIndex!=-1 && (currentData[0]&1)!=0;
	}
	
	/**
	 * An idle instance counts as finished. Elapsed time is taken modulo 2^28, adding 0x10000000
	 * first so that a wrapped counter still gives a small positive difference; each duration unit
	 * is 100 time units.
	 */
	public final boolean isFinished(int f)
	{
		return (currentIndex<0 || (((f+0x10000000-startOffset) & 0x0FFFFFFF)>=duration*100));
	}
	
	/**
	 * Turns time into a frame number (elapsed*8/800, one frame per 100 units) and ends the effect
	 * once that reaches duration. Otherwise it stores the looping frame and the origin, which is
	 * posX/posY moved by the header offset and by -dx/-dy. Returns true only while the effect
	 * runs.
	 */
	public final boolean advance(int frame, int dy, int dx, byte m)
	{
		boolean bMoved=false;
		if(currentIndex>=0)
		{
			frame=(((frame+0x10000000-startOffset) & 0x0FFFFFFF)<<3)/800;
			if(frame>=duration)
			{
				target=null;
				currentIndex=-1;
			}
			else
			{
				currentFrame=(short)(frame&0x7FFF);
				// Frames loop over the header's span, so a 30-frame duration with a 10-frame span
				// plays the span three times.
				currentFrame%=(currentData[2]&0xff);
				baseX=posX;
				curY=posY;
				int offsetX=0;
				if((currentData[0]&0x20)==0)
					offsetX=(short)(((currentData[3]&0xf0)<<8) + ((currentData[4] & 0xff)<<4))>>4;
				baseX+=(short)(offsetX-dx);
				curY+=(short)(((currentData[0]&0x20)==0?(short)(((currentData[3]&0x0f)<<12) + ((currentData[5] & 0xff)<<4))>>4:offsetX)-dy);
				bMoved=true;
			}
		}
		return bMoved;
	}
	
	public final boolean isNotFollowing(NPC npc)
	{
		return (currentData[0]&0x20)==0 || target!=npc;
	}
	
	/**
	 * Begins effect i at (x,y) for src, with its clock starting at start; a positive length
	 * overrides the header frame count. With bInit and flag 0x20 the position moves by header
	 * bytes 3 and 4 times 4 and the chase trail resets. Without bInit, src serves for one position
	 * update and is then dropped. Returns header bit 0; any exception leaves the instance idle and
	 * returns false.
	 */
	public final boolean start(short i, NPC src, boolean bInit, short x, short y, int start, int length)
	{
		try
		{
			currentIndex=i;
			currentData=blocks[currentIndex];
			currentFrames=blockParts[currentIndex];
			target=src;
			posX=x;
			posY=y;
			if((currentData[0]&0x20)!=0 && bInit)
			{
				posX+=(((int)currentData[3])<<2);
				posY+=(((int)currentData[4])<<2);
				trailX=0;
				trailY=0;
			}
			drawY=posY;
			startTime=GameSystem.currentTime;
			startOffset=start;
			if(length>0)
				duration=length;
			else
				duration=(currentData[2]&0xff);
			updatePosition();
			if(!bInit)
				target=null;
			return (currentData[0]&0x01)!=0;
		}
		catch(Exception _x) {currentIndex=-1;}
		return false;
	}
	
	public final void updatePosition()
	{
		if(currentIndex<0)
			return;
		if(isFinished((int)(GameSystem.currentTime & 0xfffffffL)))
		{
			currentIndex=-1;
			target=null;
			return;
		}

		if(target!=null)
		{
			if((currentData[0] & 0x20)!=0)
			{
				// Following effects take facing from the NPC's direction, or from its side when it
				// has a target, and from setPosition once they are apart from it.
				facing=(byte)(target.direction>>3);
				if(target.targetId!=0)
					facing=(byte)((target.facingRight<<1)+1);
				int tempLen=Basic.lengthEstimate(posX-target.x,posY-target.y);
				if(tempLen>0)
					facing=target.setPosition(posX,posY,target.x,target.y);
				// Header byte 5 holds a mode in its top 2 bits and a distance in its low 6. Mode
				// 0x40 steps that distance straight at the target while farther away than it; the
				// other modes chase at a speed set by byte 6.
				if((currentData[5]&0xc0)!=0 && (currentData[5]&0xc0)!=0x80)
				{
					if((currentData[5]&0xc0)==0x40 && tempLen>(currentData[5]&0x3f))
					{
						posX-=(posX-target.x)*(currentData[5]&0x3f)/tempLen;
						posY-=(posY-target.y)*(currentData[5]&0x3f)/tempLen;
					}
				}
				else
				{
					// Chasing starts only beyond 4 times the low 6 bits; within that distance the
					// trail resets.
					int distance=tempLen-((currentData[5]&0x3f)<<2);
					if(distance>0)
					{
						if(distance<0x0000015e)
						{//<350
							// The speed is (low nibble*8 + gap/16 * high nibble*2) times elapsed
							// time, divided by 1024. With byte 0x21, a gap of 160 and 64 elapsed
							// units: (8+40)*64/1024 = 3, capped at the gap.
							int tempSpeed=(int)((((currentData[6]&0x00f)<<3) + ((distance>>4)*((currentData[6]&0x00f0)>>3)))*(GameSystem.currentTime-startTime)>>10);
							if(tempSpeed>=distance)
								tempSpeed=distance;
							int total;
							if((currentData[5]&0xc0)==0xc0)
							{
								// Mode 0xc0 keeps a smoothed offset that moves 1/64 of the way
								// toward the current offset on each update, so the effect lags
								// behind turns.
								trailX=(short)(trailX-(trailX>>6));
								trailX+=posX-target.x>>6;
								trailY=(short)(trailY-(trailY>>6));
								trailY+=posY-target.y>>6;
								total=Basic.lengthEstimate(trailX,trailY)+1;
							}
							else
							{
								trailX=(short)(posX-target.x);
								trailY=(short)(posY-target.y);
								total=distance+((currentData[5]&0x3f)<<2);
							}
							facing=target.setPosition(trailX,trailY,(short)0,(short)0);
							int passx=trailX*tempSpeed/total;
							int passy=trailY*tempSpeed/total;
							// Integer division can lose the whole step, so one unit is added on
							// the longer axis to keep the effect moving.
							if(Math.abs(passx)+Math.abs(passy)<tempSpeed)
							{
								if(Math.abs(passy)>Math.abs(passx))
								{
									if(trailY>0)
										passy++;
									else
										passy--;
								}
								else
								{
									if(trailX>0)
										passx++;
									else
										passx--;
								}
							}
							posX-=passx;
							posY-=passy;
						}
						else
						{
							// At a gap of 350 or more the effect jumps to the target plus the
							// header offset times 4.
							posX=(short)(target.x+(currentData[3]<<2));
							posY=(short)(target.y+(currentData[4]<<2));
						}
					}
					else
					{
						trailX=0;
						trailY=0;
					}
					// Restarting the clock makes the next speed scale with the time since this
					// update.
					startTime=GameSystem.currentTime;
				}
			}
			else
			{
				posX=target.x;
				posY=target.y;
				if((currentData[0] & 0x02)!=0)
				{
					facing=(byte)(target.direction>>3);
					if((currentData[0] & 0x40)!=0 && target.targetId!=0)
						facing=(byte)((target.facingRight<<1)+1);
				}
				// Flags 0x18 raise the effect by the NPC's height, halved when 0x08 is set.
				if((currentData[0] & 0x18)!=0)
					posY-=(target.getHeight(true)>>((currentData[0] & 0x08)>>3));
			}
		}
		if((currentData[0] & 0x01)!=0)
		{
			// Effects with bit 0 have 10-byte headers: byte 9 serves even facings and byte 8 odd
			// ones, negated for facings 2 and 3 and scaled by 4. Byte 9 of 5 at facing 2 gives
			// posY-20.
			if((facing & 0x02)==0)
				drawY=currentData[9-(facing&0x01)];
			else
				drawY=(short)-(currentData[9-(facing&0x01)]);
			drawY=(short)(drawY<<2);
			drawY+=posY;
		}
	}
}
