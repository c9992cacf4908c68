public final class SpriteList extends SpriteVector {
	public final void tick() {
		int index = 0;

		// The index advances only when no sprite was removed, so the element that shifts into the
		// freed slot still gets its tick. A sprite that throws is skipped.
		while(index < this.size()) {
			try {
				AnimatedSprite sprite = (AnimatedSprite)this.elementAt(index);
				// sprites whose tick result has bit 0 set are removed
				if((sprite.tick() & 1) == 1) {
					this.removeElementAt(index);
				} else {
					++index;
				}
			} catch (Exception e) {
				++index;
			}
		}

	}
}
