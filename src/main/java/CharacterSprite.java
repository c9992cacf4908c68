import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite that appears at game end or near the platform and sets dropping when it touches the hero.
 */
public final class CharacterSprite extends AnimatedSprite {
	public static Image[] characterImages;
	public boolean hit = false;
	
	public CharacterSprite(int xx, int yy, int cwidth, int cheight, int frameCount) {
		super(0, 1, 5, frameCount, xx, yy, 0, 0, 10, cwidth, cheight, 0);
		setFrames(characterImages);
	}
	
	public static void loadImages() throws IOException   {
		characterImages = new Image[1];
		// The array was just allocated, so this check always passes and every call reloads the
		// image.
		if (characterImages[0] == null) {
			characterImages[0] = Image.createImage("/xena.i");
		}
	}
		

	public final void showAt(int xx, int yy) {
		x = xx;
		y = yy;
		show();
	}
	
	public final int tick() {
		int ox = x;
		int oy = y;
		
		//games over logic
		if (GameCanvas.timeLeft <= 0 || (GameCanvas.mode > -1 && GameCanvas.score == GameCanvas.targetScore && frameIndex == 3 )) {  
			this.hide();
		}
		
		//check for contact with the hero
		if(!super.hidden && GameCanvas.swingCooldown == 0 && !GameCanvas.dropping) {
			if (!GameCanvas.fieldRefresh) {	
					// Nothing in this class resets hit, so once it is set every later tick repeats
					// the drop and marks the card ball.
					if (y > 0  && y < (clipHeight - height)) hit = overlaps(GameCanvas.hero);
			}
		}
		
		
		
		//do swing logic
		if (hit) {
			GameCanvas.needsRedraw = false;
			GameCanvas.dropping = true;
			
			GameCanvas.balls[GameCanvas.cardSlot].collected = true;
		}
		
		if (!super.hidden && !GameCanvas.platform.hidden && frameIndex == 3 && collidesWithFront(GameCanvas.platform)) {
			this.hide();
		}
		
		//set animation frame
		if (frameIndex == 0) {
			if (GameCanvas.tick % 6 == 0) frameIndex = 1;
		} else { // in frame 1 or later
			if (GameCanvas.tick % 20 == 0 && frameIndex == 1) frameIndex = 2;
		}
		
		//get destination x/y
		if (originX != 0 || originY != 0) {
			int destinationX = ox + originX;
			int destinationY = oy + originY;

			//limit destination x inside scene
			if(destinationX < clipX || destinationX > clipX + clipWidth - width) {
				destinationX = Math.max(clipX, Math.min(destinationX, clipX + clipWidth - width));
			}
			
			setPosition(destinationX, destinationY);
			// Movement is one step only, because the offsets are cleared after use.
			originX = 0;
			originY = 0;
		}
	    
	    return 0;
	}
	public final boolean overlaps(AnimatedSprite anim) {
		if ((anim != this)) {
			// The hero's box is narrowed by 8 px on its left side.
			return intersects(anim.x + 8, anim.y, anim.width - 8, anim.height);
		}
		return false;
	}
	
	private boolean collidesWithFront(AnimatedSprite anim) {
		if ((anim != this)) {
			// The platform's box is widened by 10 px on each side.
			return intersects(anim.x - 10, anim.y, anim.width + 20, anim.height);
		}
		return false;
	}
	
	public final void draw(Graphics g) {
	    if (!hidden && frameIndex < 3)
	    {
		//setClip on this sprite
		g.setClip(x, y, width, height);
		g.drawImage(super.frames[0], x - frameIndex * width, y, Graphics.TOP | Graphics.LEFT);
	   }
	    
	}
}
