/*
 * Drives a sprite that walks sideways inside the clip area and turns at each edge until it touches
 * the hero. On contact it sets the canvas dropping flag, stops, plays a short two-frame animation
 * and then rests on a still frame. draw picks the image from frameIndex and measures width and
 * height from it, and tick's edge clamp uses those values.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlipperSprite extends AnimatedSprite {
	public static Image[] principalImages;
	public boolean flipped = false;
	public int flipStep = 0;
	
	public FlipperSprite(int xx, int yy, int cwidth, int cheight, int frameCount) {
		super(0, 1, 5, frameCount, xx, yy, 0, 0, 10, cwidth, cheight, 0);
		setFrames(principalImages);
	}
	
	public static void loadImages() throws IOException   {
		principalImages = new Image[2];
		if (principalImages[0] == null) {
			principalImages[0] = Image.createImage("/principal1.i");
		}
		if (principalImages[1] == null) {
			principalImages[1] = Image.createImage("/principal2.i");
		}
	}
	
	/**
	 * Width and height stay zero until the first draw measures them from the current image.
	 */
	public final void setFrames(Image[] frames) {
		this.frames = frames;
		height = 0;
		width = 0;
	}
		

	public final void setPosition(int xx, int yy, int dir) {
		x = xx;
		y = yy;
		// The third argument is the x step added on each tick, and its sign gives the direction.
		originX = dir;
		show();
	}
	

	public final int tick() {
		int ox = x;
		int oy = y;
		
		if(GameCanvas.bonusActive) this.hide();
			
		//check for contact with the hero
		if(!super.hidden && GameCanvas.swingCooldown == 0 && !GameCanvas.dropping && GameCanvas.hero != null) {
			if (!GameCanvas.fieldRefresh) {	
				if (y > 0  && y < (clipHeight - height)) flipped = overlaps(GameCanvas.hero);
			}
		}
		
		//do swing logic
		if (flipped) {
			GameCanvas.needsRedraw = false;
			GameCanvas.dropping = true;
			
			originX = 0;
		}
		
		//set animation frame
		if(frameIndex == 3) {
			if (GameCanvas.tick % 4 == 0) {
				if (GameCanvas.sound.enabled && GameCanvas.timeLeft > 10 && GameCanvas.playing) GameCanvas.sound.playTrack(6, 70, 1, 1);
				frameIndex = 4;
			}
		}
		else if (frameIndex == 4) {
			if (flipStep < 2) {
				if(GameCanvas.tick % 4 == 0) {
					flipStep++;
					frameIndex = 3;
				}
				
			}
			else {
				frameIndex = 2;
				flipStep = 0;
			}
		}
		else if (frameIndex == 2) {
			originX = 0;
		}
		
		//get destination x/y
		if (originX != 0 || originY != 0) {
			int destinationX = ox + originX;
			int destinationY = oy + originY;

			//limit destination x inside scene
			if(destinationX < clipX || destinationX > clipX + clipWidth - width) {
				destinationX = Math.max(clipX, Math.min(destinationX, clipX + clipWidth - width));
				// For example, a clip from 0 to 176 and a width of 40 give a limit of 136. An x of
				// 134 with step 4 is clamped to 136, and the step becomes -4.
				frameIndex = (frameIndex+1)%2; // alternates between the first and second frame
				originX = -originX;
			}
			
			setPosition(destinationX, destinationY);
		}
	    
	    return 0;
	}
	
	public final void draw(Graphics g) {
	    if (!hidden)
	    {
		//setClip on this sprite
		if(frameIndex == 3 || frameIndex == 4) {
			width = super.frames[1].getWidth() / 2;
			height = super.frames[1].getHeight();
			g.setClip(x, y, width, height);
			g.drawImage(super.frames[1], x - (frameIndex - 3) * width, y, Graphics.TOP | Graphics.LEFT);
		} else {
			width = frames[0].getWidth() / 3;
			height = frames[0].getHeight();
			g.setClip(x, y, width, height);
			g.drawImage(frames[0], x - frameIndex * width, y, Graphics.TOP | Graphics.LEFT);
		}
	    }
	}
}
