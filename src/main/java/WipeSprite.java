/*
 * Runs a screen transition effect on AnimatedSprite's frame counter. configure sets the area,
 * frame count, direction, effect type and repeat count, then rewinds. tick advances one frame per
 * call and reports when the last repeat ends. drawWipe paints the current frame either as two side
 * bars for type 6 or as horizontal bands filled with gray or cut from an image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WipeSprite extends AnimatedSprite
{  
    /**
     * 0 shrinks the covered area frame by frame; any other value grows it.
     */
    public int reverse;
    public boolean solid;
    
    public WipeSprite() {};

    public final int tick()
    {
        // repeats 0 stops the effect, and a negative count never reaches zero, so it loops. With 4
        // frames and repeats 1, the third tick reaches frame 3 and returns 1.
        if (!hidden && repeats!=0)
        {
            advanceFrame();
           	if (frameIndex==frameCount-1)
            {
                if (repeats>0 && --repeats==0)
                {
                    // A finished forward wipe hides itself, while a reverse one stays shown on its
                    // last frame.
                    if (reverse==0)
                        hidden=true;
                    return 1;
                }
                reset();
            }
        }

        return 0;
    }
    
    public final void drawWipe(Graphics graphics, Image image)
    {
        if (!hidden)
        {
        	if(image==null) solid=true;

  	      int rgb=0x00000000;
 
  	      // The gray level falls from about 127 toward 0 going forward and rises toward 127 in
  	      // reverse; with 4 frames at index 0, forward gives 3*127/4 = 95. Other types without
  	      // solid draw black.
  	      if ((type==5 || solid || type==7) && frameCount!=0)
            rgb=(((reverse==0?(((frameCount-(frameIndex+1))*127)/(frameCount)):((127*(frameIndex+1))/(frameCount)))<<24)|
                ((reverse==0?(((frameCount-(frameIndex+1))*127)/(frameCount)):((127*(frameIndex+1))/(frameCount)))<<16)|
                ((reverse==0?(((frameCount-(frameIndex+1))*127)/(frameCount)):((127*(frameIndex+1))/(frameCount)))<<8)|
                ((reverse==0?(((frameCount-(frameIndex+1))*127)/(frameCount)):((127*(frameIndex+1))/(frameCount)))));                

            graphics.setColor(rgb);

            switch (type)
            {
                case 6: //vSlash*
                {                    
                    graphics.setColor(0x00,0x00,0x00);

                    graphics.setClip(clipX,clipY,clipWidth,clipHeight);
                    // Each side bar is a whole number of slashWid steps: clipWidth 100 over 4
                    // frames gives 25 px, so frame 1 forward draws 75 px bars from both edges.
                    int slashWid=clipWidth/frameCount;
                    
                    if (reverse==0)
                    {
                        //draw slash slices here
                        graphics.fillRect(clipX,clipY,(frameCount-frameIndex)*slashWid,clipHeight);
                        graphics.fillRect(clipX+clipWidth-((frameCount-frameIndex)*slashWid),clipY,(frameCount-frameIndex)*slashWid,clipHeight);
                    }
                    else
                    {
                        graphics.fillRect(clipX,clipY,frameIndex*slashWid,clipHeight);
                        graphics.fillRect(clipX+clipWidth-(frameIndex*slashWid),clipY,frameIndex*slashWid,clipHeight);
                    }         

                    // Resets the clip to the sprite's own width and height fields, not to the
                    // previous clip.
                    graphics.setClip(0,0,width,height);
                    break;
                }
                default:
                {
                    graphics.setColor(rgb);
            
                    // Rows repeat every frameCount pixels, so frameCount must be positive. Forward
                    // bands shrink from frameCount px to 1 px, and reverse bands grow from 1 px to
                    // frameCount px. Image bands move the clip, so it is put back afterwards.
                    int oldClipX=graphics.getClipX(), oldClipY=graphics.getClipY(), oldClipWidth=graphics.getClipWidth(), oldClipHeight=graphics.getClipHeight();
                    // With 8 frames at index 2, forward draws 6 px bands and reverse draws 3 px
                    // bands, one every 8 px.
                    for (int y=clipY; y<clipY+clipHeight; y+=frameCount)
                    {
                        if (reverse==0)
                        {
            							if (solid)
                            	graphics.fillRect(clipX,y,clipWidth,frameCount-frameIndex);
            							else
            							{
            								graphics.setClip(clipX,y,clipWidth,frameCount-frameIndex);
            								// The image is centred on the wipe area and shows only
            								// through the current band.
            								graphics.drawImage(image,clipX+(clipWidth>>1),clipY+(clipHeight>>1),Graphics.HCENTER | Graphics.VCENTER);
            							}
                        }
                        else
                        {
                            if (solid)
                            	graphics.fillRect(clipX,y,clipWidth,frameIndex+1);
            							else
            							{
            								graphics.setClip(clipX,y,clipWidth,frameIndex+1);
            								graphics.drawImage(image,clipX+(clipWidth>>1),clipY+(clipHeight>>1),Graphics.HCENTER | Graphics.VCENTER);
            							}
                        }
                    }
                    graphics.setClip(oldClipX,oldClipY,oldClipWidth,oldClipHeight);
            			}
        		}
        }
    }
    
    private void reset()
    {
        frameIndex=0;
        // configure calls reset, which sets solid, so image bands are drawn only while solid is
        // false and image is non-null.
        solid=true;
        hidden=false;
    }

    public final void configure(int x, int y, int width, int height, int frames, int adirection, int atype, int repeatmax)
    {
			  // delay 1 and step 1 make advanceFrame move one frame on every tick.
			  frameStep=1;
        delayCounter=1;
        delay=1;
 
				clipX=x;
				clipY=y;
				clipWidth=width;
				clipHeight=height;
    
        frameCount=frames;
        reverse=adirection;
				type=atype;
        repeats=repeatmax;

        reset();
    }
}
