import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames 0 to 11 come from heroImages[0] and frames 12 and up from heroImages[1]. frameIndex
 * drives a per-tick state machine.
 */
public final class Hero extends AnimatedSprite {
	public int holdTicks = 0;
	public int step = 0;
	public static Image[] heroImages;
	
	public Hero() {
	}
	
	public Hero(int x, int y, int areaWidth, int areaHeight, int frameCount) {
		super(0, 1, 5, frameCount, x, y, 0, 0, 30, areaWidth, areaHeight, 0);
		super.setFrames(heroImages);
	}
	
	public static void loadImages() throws IOException {
		heroImages = new Image[2];
		if(heroImages[0] == null) {
            heroImages[0] = Image.createImage("/hero1.i");
		}

		if(heroImages[1] == null) {
            heroImages[1] = Image.createImage("/hero2.i");
		}
	}
	
	public final int tick() {
		// Frame 12 waits until step reaches 3, counting only on even ticks, so it lasts about 6
		// ticks. Then it enters the 17 to 20 loop.
		if(super.frameIndex == 12) {
			if(this.step < 3) {
				if(GameCanvas.tick % 2 == 0) {
					this.step++;
				}
			} else {
				super.frameIndex = 17;
				GameCanvas.ascending = true;
				GameCanvas.ropeState = -1;
				this.step = 0;
			}
		} else if(super.frameIndex == 1) {
			// holdTicks is the hold counter for states 21 and 22 and for the bounce blink. It is
			// reset here so the next one starts from zero.
			this.holdTicks = 0;
			super.frameIndex = 2;
			if(GameCanvas.sound.enabled && GameCanvas.timeLeft > 10) {
				GameCanvas.sound.playTrack(1, 70, 1, 1);
			}
		} else if(super.frameIndex == 3) {
			super.frameIndex = 4;
		} else if(super.frameIndex == 5) {
			super.frameIndex = 6;
		} else if(super.frameIndex == 8) {
			super.frameIndex = 9;
		} else if(super.frameIndex == 10) {
			super.frameIndex = 11;
		} else if(super.frameIndex == 13) {
			if(GameCanvas.tick % 4 == 0) {
				super.frameIndex = 14;
			}
		} else if(super.frameIndex == 14) {
			// 13 and 14 alternate on ticks divisible by 4. After two returns to 13 the hero
			// switches to the 17 to 20 loop.
			if(this.step < 2) {
				if(GameCanvas.tick % 4 == 0) {
					this.step++;
					super.frameIndex = 13;
				}
			} else {
				GameCanvas.ascending = true;
				super.frameIndex = 17;
				this.step = 0;
			}
		} else if(super.frameIndex == 15) {
			if(GameCanvas.tick % 6 == 0) {
				super.frameIndex = 16;
			}
		} else if(super.frameIndex == 16) {
			if(GameCanvas.tick % 20 == 0) {
				GameCanvas.ascending = true;
				super.frameIndex = 17;
			}
		} else if(super.frameIndex == 17) {
			super.frameIndex = 18;
		} else if(super.frameIndex == 18) {
			super.frameIndex = 19;
		} else if(super.frameIndex == 19) {
			super.frameIndex = 20;
		} else if(super.frameIndex == 20) {
			super.frameIndex = 17;
		} else if(super.frameIndex == 21) {
			this.holdTicks++;
			// States 21 and 22 each hold for 6 ticks, since holdTicks must go above 5. Then the hero
			// returns to frame 0, centred at y 95.
			if(this.holdTicks > 5) {
				super.frameIndex = 22;
				this.holdTicks = 0;
			}
		} else if(super.frameIndex == 22) {
			this.holdTicks++;
			if(this.holdTicks > 5) {
				GameCanvas.needsRedraw = true;
				super.frameIndex = 0;
				this.holdTicks = 0;
				super.setPosition(super.clipWidth / 2 - super.width / 2, 95);
			}
		}
		
		// While dropping, ropeState is cleared, so the frame-23 override below never applies.
		if(GameCanvas.dropping) {
            GameCanvas.ropeState = -1;
		}

		// This runs after the transitions above, so ropeState 0 replaces whatever frame was just
		// chosen. ropeState 1 is consumed here.
		if(GameCanvas.ropeState == 0) {
            super.frameIndex = 23;
        } else if(GameCanvas.ropeState == 1) {
            GameCanvas.ropeState = -1;
		}

		// hide() on ticks divisible by 3 and show() otherwise. draw skips the hero whenever hidden
		// is set.
		if(GameCanvas.swingCooldown > 0) {
			if(GameCanvas.tick % 3 == 0) {
				super.hide();
			} else {
				super.show();
			}
		} else {
			super.show();
		}

		// The bounce blink lasts 6 ticks, toggling on each tick, and then clears bounced.
		if(super.frameIndex == 0 && GameCanvas.bounced) {
			++this.holdTicks;
			if(this.holdTicks < 6) {
				if(GameCanvas.tick % 2 == 0) {
					super.hide();
				} else {
					super.show();
				}
			} else {
				super.show();
				GameCanvas.bounced = false;
			}
		}

		// The origin is a per-tick velocity. x is clamped to [clipX, clipX+clipWidth-width], and
		// hitting an edge stops the movement. For example, clipX 0, clipWidth 176 and width 30
		// allow x from 0 to 146. y is never clamped.
		if(super.originX != 0 || super.originY != 0) {
			int newX = super.x;
			int newY = super.y;
			newX += super.originX;
			newY += super.originY;
			// keep the hero inside the horizontal play area
			if(newX < super.clipX || newX > super.clipX + super.clipWidth - super.width) {
				newX = Math.max(super.clipX, Math.min(newX, super.clipX + super.clipWidth - super.width));
				super.setOrigin(0, 0);
			}

			super.setPosition(newX, newY);
		}

        // Returns 0, so SpriteList never removes the hero.
        return 0;
	}
	
	public final void draw(Graphics g) {
		if(!super.hidden) {
			if(super.frameIndex < 12) {
				g.setClip(super.x, super.y, super.width, super.height);                    
				// The clip shows one frame of the strip, and the strip is shifted left by
				// frameIndex*width. For example, width 30 and frame 3 draw the image at x-90.
				g.drawImage(heroImages[0], super.x - super.frameIndex * super.width, super.y, Graphics.TOP | Graphics.LEFT);                                
			} else {
				g.setClip(super.x, super.y, super.width, super.height);
				g.drawImage(heroImages[1], super.x - (super.frameIndex - 12) * super.width, super.y, Graphics.TOP | Graphics.LEFT);
			}

		}
	}
}
