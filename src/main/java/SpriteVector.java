/*
 * A growable vector of sprites kept ordered by type through insertSorted. draw paints them in
 * index order, so lower types are drawn first, and a sprite that throws while drawing is skipped.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteVector extends Vector{
	public SpriteVector() {
        super(20, 5);
	}

	public final void draw(Graphics g) {
		for(int i = 0; i < this.size(); ++i) {
			try {
	           ((AnimatedSprite)this.elementAt(i)).draw(g);
			} catch (Exception e) {
		           ;
			}
		}

	}
        
	// binary search for the insert position ordered by type
	public final int insertSorted(AnimatedSprite sprite) {
		int low = 0;
		int mid = 0;
		int high = this.size();
		int type = sprite.type;
		// Starting midType above type makes an empty list insert at 0.
		int midType = sprite.type + 1;
		
		do {
			if(high <= low) {
				break;
			}

			mid = (low + high) / 2;
			midType = ((AnimatedSprite)this.elementAt(mid)).type;
			if(type < midType) {
				high = mid;
			} else {
				low = mid + 1;
			}
		} while(type != midType);

		// The search can stop on an equal type, and mid then moves past it. For types [1,2,2,3],
		// inserting type 2 lands at index 3.
		if(type >= midType) {
			++mid;
		}

		this.insertElementAt(sprite, mid);
		return mid;
	}
}
