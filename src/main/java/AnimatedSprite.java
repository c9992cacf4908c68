/*
 * Holds one animated sprite cut from a horizontal strip image: its position, frame counter,
 * visibility and bounding box. advanceFrame steps the frame index after a countdown. draw shows
 * the current frame by shifting the strip behind a clip, and intersects and overlaps test bounding
 * boxes. setFrames must run before draw or any box test, because it sets frames, width and height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite 
{
 // sprite animation data
    public  Image[] frames;
    public  int frameIndex;
    public  int frameCount;
    public  int frameStep;
    public  int delay;
    public  int delayCounter;
    public  int x;
    public  int y;
    public  int width;
    public  int height;
    public  int type;
    public  int originX;
    public  int originY;
    public  int clipX;
    public  int clipY;
    public  int clipWidth;
    public  int clipHeight;
    
    
    public boolean hidden = false;
    

	public int repeats=1;
                  
   
    public AnimatedSprite() {}
    
    /**
     * delayCounter starts equal to delay, so the first frame change comes after delay calls to
     * advanceFrame.
     */
    public AnimatedSprite(int afrm, int astep, int delay, int frames, int bx, int by, int ax, int ay, int atype, int areaWidth, int areaHeight, int repeatcount)
    {
    		x=bx;
    		y=by;
			  originX=ax;
			  originY=ay;

			  frameIndex=afrm;
			  frameCount=frames;
        frameStep=astep;
        delayCounter=delay;
        this.delay=delay;
        
        type=atype;
                	
        clipX=0;
        clipY=0;
        clipWidth =areaWidth;
        clipHeight=areaHeight;
        repeats=1;

    }
    
    public final void setOrigin (int cx, int cy) 
    {
			 originX=cx;
			 originY=cy;
    }
    
    public final void setPosition (int cx, int cy) 
    {
			 x=cx;
			 y=cy;
    }
    
    public final void hide() 
    {
			 hidden=true;
    }
    
    public final void show() 
    {
			 hidden=false;
    }
    
    public void setFrames(Image[] amanyframes) 
    {
    	  frames=amanyframes;
    	  width=0;
    	  
    	  for (int f=0; f<amanyframes.length; f++)
    	  	width+=amanyframes[f].getWidth();
    	  	
    	  // width becomes the width of one frame: the total image width over frameCount. A 64 px
    	  // strip with frameCount 4 gives 16 px, and frameCount must be non-zero here.
    	  width = width/frameCount;
    	  height = frames[0].getHeight();
    }
    
    public int tick()
    {
    	 return 0;
    }
    
    public final void advanceFrame() 
    {
        // A delay of zero or less leaves the frame fixed. With delay 3, every third call moves
        // frameIndex by frameStep, wrapping past the end to 0 and below 0 to the last frame.
        if (delay > 0) 
        {
            delayCounter -= 1;
            if (delayCounter <= 0) 
            {
               	delayCounter = delay;
                frameIndex += frameStep;

                if (frameIndex >= frameCount) {
                    frameIndex = 0;
                }

                else if (frameIndex < 0) {
                    frameIndex = frameCount - 1;
                }
            }
        }
    }

    public void draw(Graphics graphics) 
    {
	    if (!hidden)
	    {
    	  // The clip is one frame wide, and shifting the strip left by frameIndex*width brings
    	  // that frame under it: index 2 at width 16 draws the strip at x-32.
    	  graphics.setClip(x,y,width,height);
				// Only frames[0] is drawn.
				graphics.drawImage(frames[0],(x - (frameIndex*width)),y, Graphics.TOP | Graphics.LEFT);
		  }
    }
    
   public boolean overlaps (AnimatedSprite apSprite) 
   {
		 if ((apSprite != this) && intersects(apSprite.x, apSprite.y, apSprite.width, apSprite.height))
			 return true;

		 return false;
   }
   
   public final boolean intersects (int ax, int ay, int awidth, int aheight) 
   {
		 // The comparisons are strict, so boxes that only share an edge do not count as
		 // intersecting.
		 if ((ax < (x+width)) && (x < (ax+awidth)) && (ay < (y+height)) && (y < (ay+aheight)))
			 return true;

		 return false;
   }    
    
}
