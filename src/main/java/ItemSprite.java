import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Falling collectible. frameIndex selects a colour cell 0 to 4, where 4 is the wildcard, and 5
 * marks the item as collected.
 */
public final class ItemSprite extends AnimatedSprite {
	public static Image[] itemImages;
	public static Random random = new Random();
	
	public int points;
	
	public boolean collected;
	
	public static int level;
	public static int levelThreshold;
		
	public static int sequenceIndex;
	
	public ItemSprite()
	{
		super();
	}
	
	public ItemSprite(int xx, int yy, int cwidth, int cheight) {
		super(0, 1, 5, 5, xx, yy, 0, 0, 20, cwidth, cheight, 0);
		setFrames(itemImages);
	}
	
	public static void loadImages() throws IOException   {
		itemImages = new Image[1];
		if (itemImages[0] == null) {
			itemImages[0] = Image.createImage("/items.i");
		}
	}
	
	public final void setPosition(int xx, int yy, int frame) {
		x = xx;
		y = yy;
		frameIndex = frame;
		show();
	}
	

	public final int tick() {
		int ox = x;
		int oy = y;
		
		//games over logic
		if (GameCanvas.timeLeft <= 0 | (GameCanvas.mode > -1 && GameCanvas.score == GameCanvas.targetScore)) this.hide();
		
		
		//check if we can be collected
		if(!super.hidden && !GameCanvas.dropping && frameIndex != 5) { //frameIndex 5 marks an item that was already collected
			if (!GameCanvas.fieldRefresh) {				
				collected = overlaps(GameCanvas.hero);
			}
		}
		
		//collect logic
		if (collected) {
			if (GameCanvas.sound.enabled && GameCanvas.timeLeft > 10) GameCanvas.sound.playTrack(3, 70, 1, 1);
			
			if(GameCanvas.gainLevel == 0) {
				// chainColors holds the current chain of matching colours, and gainLevel is its
				// length.
				GameCanvas.chainColors[0] = frameIndex;
				GameCanvas.gainLevel++;
			}
			else {
				if(GameCanvas.chainColors[GameCanvas.gainLevel-1] == frameIndex || frameIndex == 4 || GameCanvas.chainColors[GameCanvas.gainLevel-1] == 4) { //matching item, or a wildcard item (frame 4) involved
					// A wildcard earlier in the chain takes the new colour. For example, chain [4]
					// plus colour 2 gives chainColors[0] = chainColors[1] = 2 and gainLevel 2.
					if (GameCanvas.chainColors[GameCanvas.gainLevel-1] == 4) GameCanvas.chainColors[GameCanvas.gainLevel-1] = GameCanvas.chainColors[GameCanvas.gainLevel] = frameIndex;
					else GameCanvas.chainColors[GameCanvas.gainLevel] = GameCanvas.chainColors[GameCanvas.gainLevel-1];
					GameCanvas.gainLevel++;
					if(GameCanvas.gainLevel == 3) { // third matching item in a row awards a time bonus
						GameCanvas.timeLeft += 5;
						if (GameCanvas.sound.enabled && GameCanvas.timeLeft > 10) GameCanvas.sound.playTrack(4, 70, 1, 1);
						GameCanvas.showBonus = true;
					}
				} else { // no match, restart the chain
					GameCanvas.chainColors[0] = frameIndex;
					GameCanvas.chainColors[1] = -1;
					GameCanvas.chainColors[2] = -1;
					GameCanvas.gainLevel = 1;
						
				}
			}
			
			if (GameCanvas.mode == -1) {
				// Endless mode: points scale with chain length. A 20-point item third in a chain
				// gives 60 plus a combo bonus of 20, or 100 for a wildcard.
				GameCanvas.score += points * GameCanvas.gainLevel;
				if(GameCanvas.gainLevel == 3) { //"Combo"
					if (frameIndex == 4) GameCanvas.score += 100;
					else GameCanvas.score += 20;
				}
				GameCanvas.gainPoints = points;
				// level rises by at most one per collection, so a large score jump passes only one
				// 200-point threshold. obstacleChance never goes below 1.
				if (GameCanvas.score > level * 200) {
					if(GameCanvas.obstacleChance >  1) GameCanvas.obstacleChance--;
					level++;
				}
				if (GameCanvas.score > levelThreshold * 300) {
					GameCanvas.speedUp = true;
					levelThreshold++;
				}
			}
			else {
				if(GameCanvas.score < GameCanvas.targetScore) { 
					// Mode 0: any colour other than startColor or the wildcard resets the score to
					// 0.
					if (GameCanvas.mode == 0 && frameIndex != GameCanvas.startColor && frameIndex != 4) GameCanvas.score = 0;
					else if (GameCanvas.mode == 0) GameCanvas.score++;
					else if (GameCanvas.mode == 1) {
						// Mode 1: chains of 1, 2 and 3 add 1, 3 and 5, capped at targetScore.
						GameCanvas.score +=  ((GameCanvas.gainLevel - 1) * 2) + 1;
						if(GameCanvas.score > GameCanvas.targetScore) GameCanvas.score = GameCanvas.targetScore;
					}
					else if (GameCanvas.mode == 2 && GameCanvas.gainLevel == 3) GameCanvas.score++;
					else if (GameCanvas.mode == 3 ) {
						// Mode 3: sequenceIndex advances when the item matches the next colour in
						// sequenceColors. After three matches a new sequence of colours 0 to 3 is drawn.
						if (GameCanvas.sequenceColors[sequenceIndex] == frameIndex || frameIndex == 4) {
							GameCanvas.matchedColors[sequenceIndex] = GameCanvas.sequenceColors[sequenceIndex];
							sequenceIndex++;
						}
						if(sequenceIndex == 3) {
							GameCanvas.score++;
							for (int k = 0; k < 3; k++) {
								GameCanvas.sequenceColors[k] = Math.abs(random.nextInt()) % 4;
								GameCanvas.matchedColors[k] = -1;
							}
							sequenceIndex = 0;
						}
					}
					else if (GameCanvas.mode == 4 && points == 20) GameCanvas.score++;
					
				}
				// Here level counts quarters of the target, e.g. target 20 at level 1 gives
				// threshold 5. level is static, so all items share it.
				if(GameCanvas.score > (GameCanvas.targetScore * level) / 4) {
					if(GameCanvas.obstacleChance > 1) GameCanvas.obstacleChance--;
					GameCanvas.speedUp = true;
					level++;
				}
			}
			
			GameCanvas.showGain = true;
			GameCanvas.animStep = 0;
			// Frame 5 keeps the item out of draw() and out of further collection.
			frameIndex = 5;
			collected = false;
		}
		
		if(!super.hidden && !GameCanvas.platform.hidden && collidesWithBelow(GameCanvas.platform)) {
			this.hide();
		}
		
		if (originX != 0 || originY != 0) {

			int destinationX = ox + originX;
			int destinationY = oy + originY;
			
			//limit item inside scene
			if(destinationX < clipX || destinationX > clipX + clipWidth - width) {
				destinationX = Math.max(clipX, Math.min(destinationX, clipX + clipWidth - width));
			}
			
			setPosition(destinationX, destinationY);
			originX = 0;
			originY = 0;
		}
		return 0;
	}
	
		public final boolean overlaps(AnimatedSprite anim) {
			if ((anim != this)) {
				// The hero's box is trimmed by 20 px from the top.
				return intersects(anim.x, anim.y + 20, anim.width, anim.height - 20);
			}
			return false;
		}
	
		private boolean collidesWithBelow(AnimatedSprite anim) {
			if ((anim != this)) {
				return intersects(anim.x, anim.y, anim.width + 10, anim.height + 10);
			}
			return false;
		}

	public final void draw(Graphics g) {
	    if (!hidden && frameIndex != 5)
	    {
		//setClip on this sprite
		
			g.setClip(x, y, width, height);
			// frames[0] is a horizontal strip, and the clip exposes the cell at frameIndex.
			g.drawImage(super.frames[0], x - frameIndex * width, y, Graphics.TOP | Graphics.LEFT);
	        
	    }
	}
	
}
