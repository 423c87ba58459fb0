/*
 * Queues card ids with their times and uploads them, stamped with the latest location, in one
 * "shooting" request. LocationFinder reports fixes through onLocation, which stores them in the
 * shared LocationCache. The upload happens in onOnOff, the MultiToolListener callback, when its
 * state is true. After a batch is handed to ApiRequest the queue is emptied.
 */
package cn.calbetor.ctrl.camera;

import android.text.TextUtils;

import cn.calbetor.app.AppCore;
import cn.calbetor.ctrl.http.ApiRequest;
import cn.calbetor.ctrl.module.RpBase;
import cn.calbetor.ctrl.module.RqUploadLocation;
import cn.calbetor.module.location.LocationFinder;
import cn.calbetor.module.location.LocationListener;
import cn.calbetor.module.multitools.MultiTool;
import cn.calbetor.module.multitools.MultiToolListener;

/** 地理位置上传 */
public final class LocationReporter implements LocationListener,
		MultiToolListener {
	private AppCore app;

	private LocationCache locations;

	private MultiTool flags;

	private LocationFinder locator = null;

	public LocationReporter(AppCore app) {
		this.app = app;
		this.locations = new LocationCache();
		this.flags = new MultiTool(this, 2);
		this.flags.reset();

		this.locator = new LocationFinder(app.application, this);
	}

	/**
	 * Stops listening and resets both flags, so a later start asks for a location again.
	 */
	public final void stop() {
		this.locator.stop();
		this.flags.reset();
	}

	public final void start() {

		// Flag 1 is set once a fix arrives, so after the first fix start does not request another
		// location; flag 0 is set on every call.
		if (!this.flags.get(1)) {
			if (!this.locator.isListening()) {
				this.locator.requestLocation();// 没有添加过监听, 启动.
			}
		}
		this.flags.set(0, true);
	}

	@Override
	public final void onLocation(double longitude, double latitude) {
		// The cached request object is updated in place, and later batches copy their coordinates
		// from it.
		RqUploadLocation location = this.locations.getLocation();
		location.longitude = longitude;
		location.latitude = latitude;
		this.locations.setLocation(location);

		this.flags.set(1, true);
	}

	/** 增加一个名片, 上传 */
	public final void addCard(String uuid, long time) {
		if (!TextUtils.isEmpty(uuid)) {
			RqUploadLocation card = new RqUploadLocation();
			card.carduuid = uuid;
			card.time = time;

			// The array grows by one copy per card, so the batch keeps insertion order; a null
			// array starts a new one of length one.
			RqUploadLocation[] cards = this.locations.getCards();
			if (cards != null) {
				RqUploadLocation[] grown = new RqUploadLocation[cards.length + 1];
				System.arraycopy(cards, 0, grown, 0, cards.length);
				cards = grown;
			} else {
				cards = new RqUploadLocation[1];
			}
			cards[cards.length - 1] = card;
			this.locations.setCards(cards);
		}
	}

	@Override
	public final void onOnOff(boolean state) {
		if (state) {
			// 更新经纬度
			RqUploadLocation location = this.locations.getLocation();
			RqUploadLocation[] cards = this.locations.getCards();

			if (cards != null && cards.length > 0) {
				if (location.longitude != 0) { // 0: no fix yet; west of Greenwich it is negative
					// Every queued card gets the same latest coordinates before the batch is sent.
					for (RqUploadLocation card : cards) {
						card.longitude = location.longitude;
						card.latitude = location.latitude;
					}

					// 上传
					new ApiRequest(this.app.httpController, "shooting", cards, RpBase.class,
							new UploadCallback(this, cards));

					// 清空名片
					this.locations.setCards(new RqUploadLocation[0]);
				}
			}
		}
	}
}
