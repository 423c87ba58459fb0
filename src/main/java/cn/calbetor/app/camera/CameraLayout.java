/*
 * Builds the camera screen's view tree in code. rootLayout stacks these views from bottom to top
 * in the order they are added: the preview SurfaceView, a 100 dp focus view, a container holding
 * the still preview image, and two 90 dp right-aligned side panels. shutterPanel is used for
 * shooting and confirmPanel for reviewing, and confirmPanel starts GONE. Button images come from
 * asset files through DrawableLoader, and every decoded bitmap is kept in bitmaps so
 * recycleBitmaps can free them. Other classes reach the views only through the getters.
 */
package cn.calbetor.app.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.calbetor.uploadSdk.FocusImageView;

import java.util.ArrayList;
import java.util.Iterator;

public final class CameraLayout {
	/**
	 * Image asset paths read by index in normal and pressed pairs; the picture and ok buttons use
	 * one file for both states, and the close and retake buttons share the pair at indexes 2 and
	 * 3.
	 */
	private static final String [] assetPaths = new String[] {
		"ocr/ocr_camera_take.png", "ocr/ocr_camera_take.png",
		"ocr/orc_camera_close.png", "ocr/orc_camera_close.png",
		"ocr/ocr_camera_retake_normal.png", "ocr/ocr_camera_retake_select.png",
		"ocr/ocr_camera_door_left.png", "ocr/ocr_camera_door_right.png",
		"ocr/ocr_camera_next_normal.png", "ocr/ocr_camera_next_select.png",
		"ocr/picture_button.png","ocr/ok_button.png"
	};
	
	/**
	 * Every bitmap DrawableLoader decodes for this layout, null entries included, so
	 * recycleBitmaps can free them together.
	 */
	private ArrayList bitmaps = new ArrayList();
	private Drawable[] buttonDrawables = new Drawable[2];
	private SurfaceView previewSurface;
	private ImageView previewImage;
	private RelativeLayout previewContainer;
	private RelativeLayout maskContainer;
	private FocusImageView focusView ;
	private ImageView takeButton;
	private ImageView closeButton;
	private ImageView pictureButton;
	private ImageView retakeButton;
	private ImageView okButton;
	private TextView pictureLabel ;
	private TextView cancelLabel ;
	private TextView doneLabel ;
	private TextView retakeLabel ;
	private TextView nextLabel;
	private LinearLayout shutterPanel;
	private LinearLayout confirmPanel;
	private RelativeLayout rootLayout;
	private Activity activity;

	public CameraLayout(Activity activity) {
		int bitmapDensity;
		this.activity = activity;
		// The int cast truncates, so 1.5 becomes 1 and 0.75 becomes 0. This value is only used as
		// the source density. Layout sizes use the float density.
		bitmapDensity = (int) this.activity.getResources().getDisplayMetrics().density;

		// Both paths name the same take image, so the take button's pressed state looks like its
		// normal one.
		this.buttonDrawables[0] = DrawableLoader.createSelectorDrawable(
				this.activity, this.bitmaps, assetPaths[0],
				assetPaths[1], bitmapDensity);
		this.buttonDrawables[1] = DrawableLoader.createSelectorDrawable(
				this.activity, this.bitmaps, assetPaths[8],
				assetPaths[9], bitmapDensity);
		this.previewSurface = new SurfaceView(this.activity);
		this.previewImage = new ImageView(this.activity);
		this.previewContainer = new RelativeLayout(this.activity);
		// CENTER_CROP fills the container and crops the overflow while keeping the image's aspect
		// ratio.
		this.previewImage.setScaleType(ScaleType.CENTER_CROP);
		this.maskContainer = new RelativeLayout(this.activity);
		// ShapeDrawable hands its bounds to ViewfinderMaskShape.draw, which sizes the viewfinder
		// from maskContainer's own width and height.
		this.maskContainer.setBackgroundDrawable(new ShapeDrawable(new ViewfinderMaskShape(this.maskContainer)));

		focusView = new FocusImageView(this.activity);
		this.takeButton = new ImageView(this.activity);
		this.closeButton = new ImageView(this.activity);
		this.pictureButton = new ImageView(this.activity);
		this.pictureLabel = new TextView(this.activity);
		this.pictureLabel.setText("图片");
		this.cancelLabel = new TextView(this.activity);
		this.cancelLabel.setText("取消");
		
		// setButtonImage leaves a button without an image when its drawable is null, which happens
		// if either asset fails to load.
		setButtonImage(this.takeButton, this.buttonDrawables[0]);
		setButtonImage(this.closeButton,
				DrawableLoader.createSelectorDrawable(this.activity, this.bitmaps, assetPaths[2],
						assetPaths[3], bitmapDensity));
		setButtonImage(this.pictureButton,
				DrawableLoader.createSelectorDrawable(this.activity, this.bitmaps, assetPaths[10],
						assetPaths[10], bitmapDensity));

		this.okButton = new ImageView(this.activity);
		this.retakeButton = new ImageView(this.activity);
		this.nextLabel = new TextView(this.activity);
		this.doneLabel = new TextView(this.activity);
		this.doneLabel.setText("完成");
		this.retakeLabel = new TextView(this.activity);
		this.retakeLabel.setText("重拍");
		
		// Retake reuses the close button's image pair, decoded again into two new bitmaps.
		setButtonImage(this.retakeButton,
				DrawableLoader.createSelectorDrawable(this.activity, this.bitmaps, assetPaths[2],
						assetPaths[3], bitmapDensity));
		setButtonImage(this.okButton,
				DrawableLoader.createSelectorDrawable(this.activity, this.bitmaps, assetPaths[11],
						assetPaths[11], bitmapDensity));
		this.nextLabel.setText("下一张");
		this.shutterPanel = new LinearLayout(this.activity);
		this.shutterPanel.setOrientation(LinearLayout.VERTICAL);
		this.shutterPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		this.confirmPanel = new LinearLayout(this.activity);
		this.confirmPanel.setOrientation(LinearLayout.VERTICAL);
		this.confirmPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		this.rootLayout = new RelativeLayout(this.activity);

		// Float density for layout sizes; at 1.5, a 25 dp button is dpToPx(25, 1.5) = 38 px.
		float density = this.activity.getResources().getDisplayMetrics().density;
		// 0 dp, so the preview container's right margin is 0. getRightInset returns the same value,
		// and PreviewLayoutRunnable uses it as the surface's right margin.
		int rightInset = dpToPx(0, density);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added first, so it draws beneath every later child of rootLayout.
		this.rootLayout.addView(this.previewSurface, layoutParams);

		// 100 by 100 dp; with no position rules, RelativeLayout places it at the top left.
		LayoutParams focusViewParams = new LayoutParams(dpToPx(100, density),
				dpToPx(100, density));
		this.focusView.setLayoutParams(focusViewParams);
		this.rootLayout.addView(this.focusView, focusViewParams);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, rightInset, 0);
		this.previewContainer.addView(this.previewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the surface, so the still preview image covers the live preview whenever
		// previewImage is visible.
		this.rootLayout.addView(this.previewContainer, layoutParams);
		LinearLayout.LayoutParams pictureButtonParams = new LinearLayout.LayoutParams(dpToPx(25,
				density), dpToPx(25, density));
		pictureButtonParams.setMargins(0, dpToPx(25, density), 0, 0);
		this.pictureButton.setLayoutParams(pictureButtonParams);
		LinearLayout.LayoutParams pictureLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pictureLabelParams.setMargins(0, dpToPx(10, density), 0, 0);
		// setTextSize(float) takes scaled pixels, so these labels follow the user's font scale.
		this.pictureLabel.setTextColor(Color.parseColor("#ffffff"));
		this.pictureLabel.setTextSize(10);
		this.pictureLabel.setLayoutParams(pictureLabelParams);
		LinearLayout.LayoutParams takeButtonParams = new LinearLayout.LayoutParams(dpToPx(55,
				density), dpToPx(55, density));
		// 75 dp above and below separate the take button from the picture button above it and the
		// close button below it.
		takeButtonParams.setMargins(0, dpToPx(75, density), 0, dpToPx(75, density));
		this.takeButton.setLayoutParams(takeButtonParams);
		LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(dpToPx(25,
				density), dpToPx(25, density));
		closeButtonParams.setMargins(0, 0, 0, 0);
		this.closeButton.setLayoutParams(closeButtonParams);
		LinearLayout.LayoutParams cancelLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelLabelParams.setMargins(0, dpToPx(10, density), 0, 0);
		this.cancelLabel.setTextColor(Color.parseColor("#ffffff"));
		this.cancelLabel.setTextSize(10);
		this.cancelLabel.setLayoutParams(cancelLabelParams);
		LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(dpToPx(25,
				density), dpToPx(25, density));
		okButtonParams.setMargins(0, dpToPx(25, density), 0, 0);
		this.okButton.setLayoutParams(okButtonParams);
		LinearLayout.LayoutParams doneLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		doneLabelParams.setMargins(0, dpToPx(10, density), 0, 0);
		this.doneLabel.setTextColor(Color.parseColor("#ffffff"));
		this.doneLabel.setTextSize(10);
		this.doneLabel.setLayoutParams(doneLabelParams);
		LinearLayout.LayoutParams nextLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 80 dp of space on each side of the next label; it is the only label at size 16, the
		// others use 10.
		nextLabelParams.setMargins(0, dpToPx(80, density), 0, dpToPx(80, density));
		this.nextLabel.setTextColor(Color.parseColor("#ffffff"));
		this.nextLabel.setTextSize(16);
		this.nextLabel.setLayoutParams(nextLabelParams);
		LinearLayout.LayoutParams retakeButtonParams = new LinearLayout.LayoutParams(dpToPx(25,
				density), dpToPx(25, density));
		retakeButtonParams.setMargins(0, dpToPx(25, density), 0, 0);
		this.retakeButton.setLayoutParams(retakeButtonParams);
		LinearLayout.LayoutParams retakeLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		retakeLabelParams.setMargins(0, dpToPx(10, density), 0, 0);
		retakeLabel.setTextColor(Color.parseColor("#ffffff"));
		retakeLabel.setTextSize(10);
		retakeLabel.setLayoutParams(retakeLabelParams);
		// Vertical order in the shutter panel: picture button and label, take button, then close
		// button and cancel label.
		this.shutterPanel.addView(this.pictureButton, pictureButtonParams);
		this.shutterPanel.addView(this.pictureLabel);
		this.shutterPanel.addView(this.takeButton, takeButtonParams);
		this.shutterPanel.addView(this.closeButton, closeButtonParams);
		this.shutterPanel.addView(this.cancelLabel);
		// Confirm panel order: ok button and done label, next label, then retake button and retake
		// label.
		this.confirmPanel.addView(this.okButton, okButtonParams);
		this.confirmPanel.addView(this.doneLabel);
		this.confirmPanel.addView(this.nextLabel, nextLabelParams);
		this.confirmPanel.addView(this.retakeButton, retakeButtonParams);
		this.confirmPanel.addView(this.retakeLabel);
		layoutParams = new LayoutParams(dpToPx(90, density),
				LayoutParams.MATCH_PARENT);
		// Both panels take the same 90 dp strip on the right and overlap, so CameraPanelAnimator
		// shows one and hides the other.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.shutterPanel.setLayoutParams(layoutParams);
		
		this.shutterPanel.setBackgroundColor(Color.parseColor("#000000"));
		// View alpha applies to the whole panel, so its buttons and labels are also drawn at 60
		// percent opacity over the black background.
		this.shutterPanel.setAlpha(0.6f);
		this.rootLayout.addView(this.shutterPanel, layoutParams);
		layoutParams = new LayoutParams(dpToPx(90, density),
				LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.confirmPanel.setLayoutParams(layoutParams);
		
		this.confirmPanel.setBackgroundColor(Color.parseColor("#000000"));
		this.confirmPanel.setAlpha(0.6f);
		this.rootLayout.addView(this.confirmPanel, layoutParams);
		// Start in shooting mode: confirmPanel is drawn above shutterPanel because it is added
		// later, so it is hidden.
		this.confirmPanel.setVisibility(View.GONE);
	}

	/**
	 * Rounds positive values to the nearest pixel: 55 dp at density 2.0 gives 110.5, truncated to
	 * 110, and at 1.5 gives 83.
	 */
	private static int dpToPx(int dp, float density) {
		return (int) ((dp * density) + 0.5f);
	}

	/**
	 * FIT_XY stretches the image to the view's layout size, such as the 25 or 55 dp squares set in
	 * the constructor.
	 */
	private static void setButtonImage(ImageView imageView, Drawable drawable) {
		if (drawable != null) {
			imageView.setBackgroundColor(Color.TRANSPARENT);
			imageView.setImageDrawable(drawable);
			imageView.setScaleType(ScaleType.FIT_XY);
		}
	}

	/**
	 * Recycled bitmaps cannot be drawn, so call this only after the buttons built from them are no
	 * longer shown; null entries from failed loads are skipped.
	 */
	public final void recycleBitmaps() {
		Iterator it = this.bitmaps.iterator();
		while (it.hasNext()) {
			Bitmap bitmap = (Bitmap) it.next();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}
	public final LinearLayout getShutterPanel() {
		return this.shutterPanel;
	}

	public final LinearLayout getConfirmPanel() {
		return this.confirmPanel;
	}

	public final SurfaceView getPreviewSurface() {
		return this.previewSurface;
	}

	public final ImageView getPreviewImage() {
		return this.previewImage;
	}

	public final RelativeLayout getPreviewContainer() {
		return this.previewContainer;
	}

	public final ImageView getTakeButton() {
		return this.takeButton;
	}

	public final ImageView getCloseButton() {
		return this.closeButton;
	}

	public final ImageView getRetakeButton() {
		return this.retakeButton;
	}

	public final ImageView getOkButton() {
		return this.okButton;
	}

	public final TextView getNextLabel() {
		return this.nextLabel;
	}
	public final ImageView getPictureButton(){
		return this.pictureButton;
	}
	
	public final FocusImageView getFocusView(){
		return this.focusView;
	}
	public final RelativeLayout getRootLayout() {
		return this.rootLayout;
	}
	public final TextView getPictureLabel(){
		return this.pictureLabel;
	}
	
	public final TextView getCancelLabel(){
		return this.cancelLabel;
	}

	public final TextView getDoneLabel(){
		return this.doneLabel;
	}
	
	public final TextView getRetakeLabel(){
		return this.retakeLabel;
	}
	public final int getRightInset() {
		return dpToPx(0, this.activity.getResources().getDisplayMetrics().density);
	}
}
