/*
 * Holds the last known location and the cards waiting for upload. Both start non-null, as a blank
 * request and an empty array, and the setters replace the references instead of copying them.
 */
package cn.calbetor.ctrl.camera;

import cn.calbetor.ctrl.module.RqUploadLocation;

public final class LocationCache {
	private RqUploadLocation[] cards = new RqUploadLocation[0];

	private RqUploadLocation location = new RqUploadLocation();

	public final void setLocation(RqUploadLocation location) {
		this.location = location;
	}

	public final void setCards(RqUploadLocation[] cards) {
		this.cards = cards;
	}

	public final RqUploadLocation[] getCards() {
		return this.cards;
	}

	public final RqUploadLocation getLocation() {
		return this.location;
	}
}
