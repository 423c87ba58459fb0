package cn.calbetor.ctrl.camera;

import cn.calbetor.ctrl.module.RqUploadLocation;

public final class LocationCache {
	private RqUploadLocation[] cards = new RqUploadLocation[0];

	private RqUploadLocation location = new RqUploadLocation();

	public final void setLocation(RqUploadLocation x) {
		this.location = x;
	}

	public final void setCards(RqUploadLocation[] x) {
		this.cards = x;
	}

	public final RqUploadLocation[] getCards() {
		return this.cards;
	}

	public final RqUploadLocation getLocation() {
		return this.location;
	}
}
