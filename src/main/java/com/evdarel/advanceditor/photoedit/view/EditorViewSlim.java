/*
 * A body-slimming panel that deforms the photo along a drag stroke. Touches on the zoomable render
 * view go to a SlimAdjustView, which reports left drags, right drags and drag ends. Each report
 * writes one DeformParam (mode, radius, flipped point), records a step and refreshes the preview;
 * only the drag end also commits. The seek bar sets the brush size used for the next stroke's
 * radius. Confirm renders into a full-size bitmap and passes it to the host.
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
import android.widget.SeekBar;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.photoedit.R;
import com.evdarel.advanceditor.photoedit.body.adjustview.SlimAdjustView;
import com.cydelor.render.callback.BitmapCallback;
import com.cydelor.render.param.DeformParam;
import com.evdarel.editor.makeup.MakeupLessonActivity;

public class EditorViewSlim extends EditorViewBodyBase implements
		View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	private DeformParam params;
	private SeekBar seekBar;
	/**
	 * Brush size from the seek bar: 0.1 at progress 0, rising by 0.002 per step.
	 */
	private float scale = 0.1f;
	private Bitmap sourceBitmap;
	private float imageWidth;
	private float imageHeight;
	/**
	 * The position of the last ACTION_DOWN. It is only updated there, so move distances are
	 * measured from the down point.
	 */
	private PointF lastTouchPoint = new PointF();

	public EditorViewSlim(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditorViewSlim(Context context, EditorData initParams) {
		super(context, initParams, 43);
		initView();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		// get params
		params = (DeformParam) getParams();

		// base
		seekBar = (SeekBar) findViewById(R.id.editor_seekbar);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(this);
		// Enabled in onAdjustShown.
		seekBar.setEnabled(false);

		// adjust progress bar
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.adedit_palybar_bg_selector));
		} else {
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.adedit_playbar_bg));
		}

		findViewById(R.id.iv_slim_guide).setOnClickListener(this);
		scale = 0.10f;
		initBaseViews();
		initButtons();

		renderView.getScaleView().setMaxScaleFactor(4f);
		renderView.getScaleView().setOnTouchListener(this);

		//init measures
		if (hasImage()) {
			setupImage();
		}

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
		inflate(getContext(), R.layout.adedit_editor_panel_afinar_bottom, bottomContainer);
	}

	@Override
	protected View createAdjustView() {
		return new SlimAdjustView(activity);
	}

	@Override
	protected int getEffectId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return 117;
		}
		return 133;
	}

	@Override
	protected void onAdjustShown() {
		maskView.setVisibility(View.GONE);
		adjustView.setVisibility(View.VISIBLE);
		// The indicator refresh runs 500 ms later on the adjust view's queue.
		adjustView.postDelayed(new Runnable() {
			@Override
			public void run() {
				((SlimAdjustView) (adjustView)).refreshIndicator();
			}
		}, 500L);
		seekBar.setEnabled(true);
		adjustView.setEnabled(true);
	}

	@Override
	protected void applyEffect() {
		// The current effect data goes to the renderer before the off-screen render.
		renderView.setEffectData(effectData);
		final Bitmap result = Bitmap.createBitmap(
				sourceBitmap.getWidth(),
				sourceBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The callback clears the loading state in every case. Only on success does the host take
		// the result, update the history's last image and commit.
		if (null != result) {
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

	private void setupImage() {
		sourceBitmap = host.getImage().getBitmap();
		renderView.setImage(sourceBitmap);
		imageWidth = sourceBitmap.getWidth();
		imageHeight = sourceBitmap.getHeight();
		// The texture size is truncated to whole pixels.
		renderView.getScaleView().setTextureSize(((int) imageWidth), ((int) imageHeight));
		((SlimAdjustView) (adjustView)).setImageScale(sourceBitmap.getWidth() * 1.f / sourceBitmap.getHeight());
		((SlimAdjustView) (adjustView)).setOnAfinarAdjustLintener(new SlimAdjustView.SlimAdjustListener() {
			// A left drag uses mode 0, anchored at the stroke's start point. The bar is locked
			// while a stroke is in progress.
			@Override
			public void onLeftDrag(PointF start, PointF end) {
				if (isDragging()) {
					return;
				}
				seekBar.setEnabled(false);
				params.mode = 0;
				// Radius example: scale 0.2 at zoom 2 gives 0.2 / 2 / 2 = 0.05. A zoom below 1
				// counts as 1 and a zoom above 4 counts as 4.
				params.radius = scale / (Math.min(Math.max(getMatrixScale(), 1.0f), 4.0f)) / 2;
				params.point.x = mapToImage(start)[0];
				// The vertical coordinate is stored flipped as 1 − v.
				params.point.y = 1.0f - mapToImage(start)[1];
				recordStep();
				refreshPreview();
			}

			// A right drag uses mode 1, anchored at the stroke's end point instead.
			@Override
			public void onRightDrag(PointF start, PointF end) {
				if (isDragging()) {
					return;
				}
				seekBar.setEnabled(false);
				params.mode = 1;
				params.radius = scale / (Math.min(Math.max(getMatrixScale(), 1.0f), 4.0f)) / 2;
				params.point.x = mapToImage(end)[0];
				params.point.y = 1.0f - mapToImage(end)[1];
				recordStep();
				refreshPreview();
			}

			// If a drag is pending, it is cancelled and nothing is written. Otherwise mode 2 is
			// applied at the end point, the bar is re-enabled and the edit is committed.
			@Override
			public void onDragEnd(PointF start, PointF end) {
				if (isDragging()) {
					cancelDrag();
					return;
				}
				seekBar.setEnabled(true);
				params.mode = 2;
				params.radius = scale / (Math.min(Math.max(getMatrixScale(), 1.0f), 4.0f)) / 2;
				params.point.x = mapToImage(end)[0];
				params.point.y = 1.0f - mapToImage(end)[1];
				recordStep();
				refreshPreview();
				commitEdit();
			}
		});
	}

	@Override
	protected boolean hasBottomBar() {
		return false;
	}

	@Override
	protected void restoreState() {
		// This rebinds the image and re-registers the drag listener.
		setupImage();
		bottomContainer.setVisibility(View.VISIBLE);
		maskView.setVisibility(View.GONE);
		adjustView.setVisibility(View.VISIBLE);
		adjustView.postDelayed(new Runnable() {
			@Override
			public void run() {
				((SlimAdjustView) (adjustView)).refreshIndicator();
			}
		}, 500L);
	}

	@Override
	public boolean shouldShowGuide() {
		return params.isInvalid() || super.shouldShowGuide();
	}

	@Override
	protected boolean supportsReset() {
		return true;
	}

	private void openCourse(boolean isAuto) {
		Intent intent = new Intent(activity, MakeupLessonActivity.class);
		intent.putExtra("autoplay", isAuto);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_slim_guide) {
			openCourse(false);
		}
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (!fromUser)
			return;
		// The change takes effect only on the next stroke. For example, progress 50 gives 0.2.
		scale = 0.1f + progress * 0.2f / 100;
		((SlimAdjustView) adjustView).setScale(scale);
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// The adjust view is locked while the user is moving the bar.
		adjustView.setEnabled(false);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// The indicator refresh runs 300 ms later, once the new scale has been set.
		adjustView.setEnabled(true);
		adjustView.postDelayed(new Runnable() {
			@Override
			public void run() {
				((SlimAdjustView) (adjustView)).refreshIndicator();
			}
		}, 300L);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int pointerCount = event.getPointerCount();

		switch (event.getActionMasked()) {
			// The down point is stored for the move threshold.
			case MotionEvent.ACTION_DOWN:
				lastTouchPoint.x = event.getX();
				lastTouchPoint.y = event.getY();
				((SlimAdjustView) (adjustView)).onTouchDown(event);
				((SlimAdjustView) adjustView).trackTouch(event);
				((SlimAdjustView) adjustView).invalidate();
				break;
			// A multi-finger move is not forwarded, so the scale view's own pinch handles it.
			case MotionEvent.ACTION_MOVE:
				// ignore small movements of a single finger
				if (1 == pointerCount && getMoveDistance(event) > 10f) {
					((SlimAdjustView) adjustView).onTouchMove(event);
					((SlimAdjustView) adjustView).trackTouch(event);
					((SlimAdjustView) adjustView).invalidate();
				}
				break;
			// The lift is forwarded regardless of the pointer count.
			case MotionEvent.ACTION_UP:
				((SlimAdjustView) adjustView).onTouchUp(event);
				((SlimAdjustView) adjustView).trackTouch(event);
				((SlimAdjustView) adjustView).invalidate();
				break;
			// A second finger cancels the stroke and locks the adjust view during the pinch.
			case MotionEvent.ACTION_POINTER_DOWN:
				((SlimAdjustView) adjustView).cancelTouch();
				((SlimAdjustView) adjustView).refreshIndicator();
				((SlimAdjustView) adjustView).setEnabled(false);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The count includes the lifting pointer, so 2 means one finger remains.
				if (2 == pointerCount) {
					((SlimAdjustView) adjustView).setEnabled(true);
				}
				break;
			default:
				break;
		}

		// Returning false lets the scale view still handle the event itself.
		return false;
	}

	/**
	 * Euclidean distance from the down point: dx 6 and dy 8 give 10, which does not pass the
	 * 10-pixel threshold.
	 */
	private float getMoveDistance(MotionEvent event) {
		float dx = event.getX() - lastTouchPoint.x;
		float dy = event.getY() - lastTouchPoint.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
