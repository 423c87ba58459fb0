/*
 * Switches the camera screen between two modes and plays a white flash over the preview. In
 * shooting mode, shutterPanel is shown and the preview image slides away. In confirm mode,
 * confirmPanel and the preview image are shown. The constructor fetches each view once. Animations
 * run through AnimationBatch, and HideOnAnimEndListener and ViewRemovalListener read previewImage
 * and previewContainer, which are package-visible for them.
 */
package cn.calbetor.app.camera;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.calbetor.uploadSdk.OcrActivityCamera;

public final class CameraPanelAnimator {
	private LinearLayout shutterPanel;
	private LinearLayout confirmPanel;
	ImageView previewImage;
	RelativeLayout previewContainer;
	private ImageView takeButton;
	private View closeButton, retakeButton;
	private OcrActivityCamera activity;

	public CameraPanelAnimator(OcrActivityCamera ocrActivityCamera) {
		this.activity = ocrActivityCamera;
		// cameraLayout must already be built, since every view is fetched once here.
		this.previewImage = this.activity.cameraLayout.getPreviewImage();
		this.previewContainer = this.activity.cameraLayout.getPreviewContainer();
		this.closeButton = this.activity.cameraLayout.getCloseButton();
		this.retakeButton = this.activity.cameraLayout.getRetakeButton();
		this.takeButton = this.activity.cameraLayout.getTakeButton();
		this.shutterPanel = this.activity.cameraLayout.getShutterPanel();
		this.confirmPanel = this.activity.cameraLayout.getConfirmPanel();
	}

	private void showConfirmPanel(boolean confirm) {
		if (confirm) {
			this.shutterPanel.setVisibility(View.GONE);
			this.confirmPanel.setVisibility(View.VISIBLE);
		} else {
			this.shutterPanel.setVisibility(View.VISIBLE);
			this.confirmPanel.setVisibility(View.GONE);
		}
	}

	// visible shows the preview image; otherwise it is hidden, slid out unless instant asks for an instant hide
	private void setPreviewVisible(boolean visible, boolean instant) {
		if (visible) {
			this.previewImage.setVisibility(View.VISIBLE);
			return;
		}
		if (!instant) {
			// Moves the image left by its own full width, from x offset 0 to -1 times its width,
			// over 250 ms.
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

			translateAnimation.setDuration(250);
			new AnimationBatch(false).addEntry(this.previewImage,
					translateAnimation).start();
			// Set after start, this replaces the listener AnimationBatch attached, so the image is
			// set GONE when the slide ends.
			translateAnimation
					.setAnimationListener(new HideOnAnimEndListener(this));
			return;
		}
		this.previewImage.setVisibility(View.GONE);
	}

	public final void showCamera() {
		showConfirmPanel(false);
		setPreviewVisible(false, false);
	}

	public final void showConfirm() {
		showConfirmPanel(true);
		// Showing needs no animation: the image is simply made visible above the live preview.
		setPreviewVisible(true, false);
	}

	public final void showCameraInstant() {
		showConfirmPanel(false);
		// Same as showCamera but hides the image at once, with no slide.
		setPreviewVisible(false, true);
	}

	public final void playShutterFlash() {
		// A new full-size white view is created on each call and added last to previewContainer,
		// so it draws above the preview image.
		View view = new View(this.activity);
		view.setBackgroundColor(Color.WHITE);
		this.previewContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		AnimationSet animationSet = new AnimationSet(true);

		// Three alpha steps at offsets 0, 1 and 250 ms with durations 0, 100 and 200 ms, so the
		// set runs about 450 ms in total.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.01f);

		AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 100.0f);

		AlphaAnimation alphaAnimation3 = new AlphaAnimation(1.0f, 0.01f);

		alphaAnimation.setDuration(0);
		alphaAnimation2.setDuration(100);
		alphaAnimation3.setDuration(200);
		alphaAnimation.setStartOffset(0);
		alphaAnimation2.setStartOffset(1);
		alphaAnimation3.setStartOffset(250);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(alphaAnimation2);
		animationSet.addAnimation(alphaAnimation3);
		// Handing ViewRemovalListener to the batch ties removal of this overlay to the batch's end
		// callback.
		new AnimationBatch(true).addEntry(view, animationSet).setListener(
				new ViewRemovalListener(this, view)).start();
	}
}
