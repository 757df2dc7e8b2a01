/*
 * A body-editing panel that bulges circular regions of the photo. Touches on the zoomable render
 * view go to a ReshapeAdjustView, whose listener records each circle as an entry in the
 * BulgeParam's bulgeList. The center seek bar then rewrites the newest entry's strength, radius
 * and center, and each change is recorded and previewed. Confirm renders the preview into a
 * full-size bitmap and hands it to the host. The adjusting flag decides whether the next circle
 * replaces the newest entry or is added after it.
 */
package com.evdarel.advanceditor.photoedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.photoedit.R;
import com.evdarel.advanceditor.photoedit.body.adjustview.CenterSeekBar;
import com.evdarel.advanceditor.photoedit.body.adjustview.ReshapeAdjustView;
import com.cydelor.render.callback.BitmapCallback;
import com.cydelor.render.param.BulgeParam;
import com.evdarel.editor.makeup.MakeupLessonActivity;

public class EditorViewSexy extends EditorViewBodyBase implements
        View.OnClickListener, View.OnTouchListener,
        CenterSeekBar.SeekBarTouchListener {
	/**
	 * Signed strength written into bulge entries. The seek bar sets it to (progress − 50) / 250,
	 * so 75 gives 0.1 and 50 gives 0. The initial 0.05 is used until the bar is moved.
	 */
	private float strength = 0.05f;
	/**
	 * Set by a user seek-bar change so the next onAdjust keeps the tuned entry and appends after
	 * it. onAdjust clears it again.
	 */
	private boolean adjusting = false;

	/**
	 * Each bulgeList entry is {radius, strength, u, 1 − v}, with the radius divided by the clamped
	 * zoom.
	 */
	private BulgeParam params;
	private CenterSeekBar seekBar;

	private Bitmap bitmap;

	/**
	 * Zoom factor last read during a two-finger move. It is clamped to [1, 4] wherever a radius is
	 * divided by it.
	 */
	private float effectScale = 1.0f;

	public EditorViewSexy(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditorViewSexy(Context context, EditorData initParams) {
		super(context, initParams, 44);
		initView();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		// get params
		params = (BulgeParam) getParams();

		// base
		seekBar = (CenterSeekBar) findViewById(R.id.editor_seekbar);
		// The bar stays disabled until a circle exists, that is, until onAdjust, a single-finger
		// lift or onAdjustShown enables it.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setEnabled(false);
		findViewById(R.id.iv_sexy_guide).setOnClickListener(this);
		initBaseViews();
		initButtons();

		renderView.getScaleView().setMaxScaleFactor(4f);
		// onTouch returns false, so the scale view still performs its own pan and pinch after the
		// event is forwarded.
		renderView.getScaleView().setOnTouchListener(this);
		// Without an image here, restoreState runs setupImage later.
		if (hasImage()) {
			setupImage();
		}

		maskView.setEnableScaled(false);
		if (AdvanceEditorSdk.getInstance().getBoolean("firstshowcourse")) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					openCourse(true);
				}
			}, 300L);
		}
	}

	@Override
	protected void inflateBottomPanel() {
		inflate(getContext(), R.layout.adedit_editor_panel_sexy_bottom, bottomContainer);
	}

	@Override
	protected View createAdjustView() {
		return new ReshapeAdjustView(activity);
	}

	@Override
	protected void onAdjustShown() {
		maskView.setVisibility(View.GONE);
		adjustView.setVisibility(View.VISIBLE);
		seekBar.setEnabled(true);
		adjustView.setEnabled(true);
	}

	@Override
	protected void applyEffect() {
		// Sized from the bitmap bound in setupImage, so setupImage must have run first.
		final Bitmap result = Bitmap.createBitmap(
				bitmap.getWidth(),
				bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		if (null != result) {
			// The loading state is cleared whether or not rendering succeeds. Only on success does
			// the host take the result, and the history's last image receives the host image
			// bitmap before the commit.
			renderView.renderToBitmap(result, new BitmapCallback() {
				@Override
				public void onComplete(boolean success) {
					if (success) {
						if (null != host && null != result) {
							host.setResult(result);
							host.getHistory().getLastImage().setBitmap(host.getImage().getBitmap());
							host.commit();
						}
					}
					setLoadingState(0);
				}
			});
		}
	}

	@Override
	public boolean shouldShowGuide() {
		return params.isInvalid() || super.shouldShowGuide();
	}

	private void setupImage() {
		bitmap = editorEngine.getImage().getBitmap();
		renderView.setImage(bitmap);
		// The adjust view gets the width-to-height ratio, for example 1.5 for 1200×800.
		renderView.getScaleView().setTextureSize(bitmap.getWidth(), bitmap.getHeight());
		((ReshapeAdjustView) adjustView).setImageScale(bitmap.getWidth() * 1.f / bitmap.getHeight());
		((ReshapeAdjustView) adjustView).setOnSexyAdjustListener(new ReshapeAdjustView.ReshapeAdjustListener() {
			@Override
			public void onAdjust(PointF center, float radius) {
				// replace the last point unless it was changed through the seek bar
				if (!adjusting) {
					if (!params.bulgeList.isEmpty()) {
						params.bulgeList.remove(params.bulgeList.size() - 1);
					}
				}

				// Radius example: an adjust-view radius of 0.3 at zoom 2 is stored as 0.15. A zoom
				// below 1 counts as 1.
				float[] centerUV = mapToImage(center);
				params.bulgeList.add(new float[]{
						((ReshapeAdjustView) adjustView).getRadius() / Math.min(Math.max(effectScale, 1.0f), 4.0f),
						strength,
						centerUV[0],
						1f - centerUV[1]
				});
				// The bar is re-centered for the new circle, but strength keeps its previous
				// value.
				seekBar.setEnabled(true);
				seekBar.setProgress(50);
				adjusting = false;
			}

			@Override
			public void onAdjustFinished() {
				// The bar is disabled until the next circle or finger lift.
				seekBar.setEnabled(false);
			}
		});
	}

	@Override
	protected void initButtons() {
		// reset button event listener
		findViewById(R.id.editor_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBusy()) {
					return;
				}
				finishWithResult(-1);
			}

		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
		}

		// done button event listener
		findViewById(R.id.editor_button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBusy()) {
					return;
				}

				confirmEdit();
			}

		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.adedit_ripple_round_faceditor_bg);
		}
	}

	@Override
	protected boolean hasBottomBar() {
		return false;
	}

	@Override
	protected void restoreState() {
		// This rebinds the image and re-registers the adjust listener.
		setupImage();
		bottomContainer.setVisibility(View.VISIBLE);
		maskView.setVisibility(View.GONE);
		adjustView.setVisibility(View.VISIBLE);

	}

	@Override
	protected boolean supportsReset() {
		return true;
	}

	@Override
	protected int getEffectId() {
		return 108;
	}

	// #######################################################################
	// ### SeekBarTouch implements #########################
	// #######################################################################

	@Override
	public void onSeekStart(CenterSeekBar bar) {
		((ReshapeAdjustView) (adjustView)).setEnabled(false);
		((ReshapeAdjustView) (adjustView)).resetTouch();
		// Cancels a pending drag so that a drag and the seek bar do not both edit the newest
		// entry.
		if (isDragging()) {
			cancelDrag();
		}
	}

	@Override
	public void onSeekStop(CenterSeekBar bar) {
		((ReshapeAdjustView) (adjustView)).setEnabled(true);
		// The seek bar's last value is previewed and committed once the user lets go.
		applyPreview();
		commitEdit();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onProgressChanged(int progress, boolean fromUser) {
		if (!fromUser) {
			return;
		}

		// Changes made during a drag are ignored entirely, including the strength update.
		if (isDragging()) {
			return;
		}
		adjusting = true;
		// For example, progress 20 gives −0.12 and shows "-30%".
		strength = (progress - 50) / 250f;
		progressText.setVisibility(View.VISIBLE);
		progressText.setText((progress - 50) + "%");
		progressText.clearAnimation();

		if (params != null) {
			float[] centerUV = mapToImage(((ReshapeAdjustView) adjustView).getCenter());
			// This guarantees that an entry exists for the writes below, even before any circle
			// has been drawn.
			if (params.bulgeList.isEmpty()) {
				params.bulgeList.add(new float[]{
						((ReshapeAdjustView) adjustView).getRadius() / Math.min(Math.max(effectScale, 1.0f), 4.0f),
						strength,
						centerUV[0],
						1f - centerUV[1],
				});
			}
			// Overwrites the newest entry with the current radius, center and strength, so the
			// seek bar tunes one circle rather than adding circles.
			params.bulgeList.get(params.bulgeList.size() - 1)[0] = ((ReshapeAdjustView) adjustView).getRadius() / Math.min(Math.max(effectScale, 1.0f), 4.0f);
			params.bulgeList.get(params.bulgeList.size() - 1)[1] = strength;
			params.bulgeList.get(params.bulgeList.size() - 1)[2] = centerUV[0];
			params.bulgeList.get(params.bulgeList.size() - 1)[3] = 1f - centerUV[1];
		}
		// The step is recorded before the preview refreshes.
		recordStep();
		refreshPreview();
	}

	private void openCourse(boolean isAuto) {
		Intent intent = new Intent(activity, MakeupLessonActivity.class);
		intent.putExtra("autoplay", isAuto);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_sexy_guide) {
			openCourse(false);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		final int pointerCount = event.getPointerCount();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only a single finger starts a circle gesture.
				if (1 == pointerCount) {
					((ReshapeAdjustView) adjustView).onTouchDown(event);
					((ReshapeAdjustView) adjustView).invalidate();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (1 == pointerCount) {
					((ReshapeAdjustView) adjustView).onTouchMove(event);
					((ReshapeAdjustView) adjustView).invalidate();
				} else if (2 == pointerCount) {
					// A two-finger move is a pinch: the new zoom is pushed to the adjust view so
					// its circle tracks the scale.
					effectScale = getMatrixScale();
					((ReshapeAdjustView) adjustView).setEffectScale(effectScale);
					((ReshapeAdjustView) adjustView).updateScale();
				}
				break;
			// Only a single-finger lift or cancel re-enables the bar and ends the circle gesture.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (1 == pointerCount) {
					seekBar.setEnabled(true);
					((ReshapeAdjustView) adjustView).onTouchUp(event);
					((ReshapeAdjustView) adjustView).invalidate();
				}
				break;
			// A second finger starts a pinch: the bar is re-centered, the circle gesture cancelled
			// and the adjust view disabled.
			case MotionEvent.ACTION_POINTER_DOWN:
				seekBar.setProgress(50);
				((ReshapeAdjustView) adjustView).cancelTouch();
				((ReshapeAdjustView) adjustView).setEnabled(false);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// getPointerCount includes the lifting pointer, so 2 means one finger remains.
				if (2 == pointerCount) {
					((ReshapeAdjustView) adjustView).setEnabled(true);
				}
				break;
		}

		return false;
	}
}
