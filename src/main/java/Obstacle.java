/*
 * A bonus item sprite whose frame cycles from 0 to 4 every tick until the hero overlaps it. The
 * frame at that moment chooses the effect. Frame 1 sets dropping and hero frame 12, frame 2 sets
 * an 8-tick swing cooldown, and frame 3 sets frame 4 on each of the 16 balls not at frame 5. The
 * frame also picks the sound and the bonus score. It is also copied into the rope state, and used
 * freezes the frame after collection.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Obstacle extends AnimatedSprite {
	public static Image[] bonusImages;
    public boolean collected = false;
	public boolean used = false;
    
	public Obstacle(int x, int y, int areaWidth, int areaHeight) {
        super(0, 1, 5, 5, x, y, 0, 0, 10, areaWidth, areaHeight, 0);
        super.setFrames(bonusImages);
        
	}
	
	public static void loadImages() throws IOException {
        bonusImages = new Image[1];
		if(bonusImages[0] == null) {
            bonusImages[0] = Image.createImage("/bonusItem.i");
		}

	}

	/**
	 * Reuses the item at a new spot with a chosen frame, and clearing used lets the frame cycle
	 * again.
	 */
	public final void setPosition(int x, int y, int frame) {
        super.x = x;
        super.y = y;
        super.frameIndex = frame;
		this.used = false;
        super.show();
	}

	public final int tick() {
        int oldX = super.x;
        int oldY = super.y;
        if (GameCanvas.timeLeft <= 0) {
        	super.hide();
        }
		if (!super.hidden && !GameCanvas.dropping && !GameCanvas.fieldRefresh) {
			this.collected = this.overlaps(GameCanvas.hero);
		}

        // used freezes the frame at the collected value until setPosition() resets it.
        if (!this.used) {
            // The frame advances before the collection check, so the effect uses the new value. An
            // item touched while at frame 4 wraps and resolves as frame 0.
            if (super.frameIndex < 4) {
                super.frameIndex++;
            } else {
                super.frameIndex = 0;
            }
        }

		if(this.collected) {
			if(GameCanvas.sound.enabled && GameCanvas.timeLeft > 10) {
				if(super.frameIndex == 0) {
                    GameCanvas.sound.playTrack(8, 70, 1, 1);
				} else {
                    GameCanvas.sound.playTrack(4, 70, 1, 1);
				}
			}

            this.y = 10;
			this.used = true;
            GameCanvas.ropeState = super.frameIndex;
			if(super.frameIndex == 1) {
                GameCanvas.dropping = true;
                GameCanvas.hero.frameIndex = 12;
			} else if(super.frameIndex == 2) {
                GameCanvas.swingCooldown = 8;
			} else if(super.frameIndex == 3) {
				for(int ballIndex = 0; ballIndex < 16; ++ballIndex) {
                    if (GameCanvas.balls[ballIndex].frameIndex != 5) {
                        GameCanvas.balls[ballIndex].frameIndex = 4;
					}
				}
			}

            // Points are added only in mode -1: 50 for frames 0, 2 and 3, 30 for frame 1, and
            // nothing for frame 4.
            if (GameCanvas.mode == -1) {
                if(super.frameIndex == 0 || super.frameIndex == 2 || super.frameIndex == 3) {
                	GameCanvas.score += 50;
                }
                
                if(super.frameIndex == 1) {
                	GameCanvas.score += 30;
                }
            }

            this.collected = false;
		}

		if(super.originX != 0 || super.originY != 0) {
			super.setPosition(oldX + super.originX, oldY + super.originY);
			super.originX = super.originY = 0;
		}

        return 0;
	}

	public final boolean overlaps(AnimatedSprite sprite) {
		// Tests the other sprite's box, raised by 2 pixels, against this one. A sprite never
		// overlaps itself.
		return sprite == this?false:this.intersects(sprite.x, sprite.y - 2, sprite.width, sprite.height);
	}
}
