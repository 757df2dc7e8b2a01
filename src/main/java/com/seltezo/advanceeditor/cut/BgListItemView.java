/*
 * Shows one background thumbnail in a list: a rounded image, a stroke frame, a download icon and a
 * progress ring, all taken from an inflated layout. Thumbnails are loaded with Glide.
 * startProgressAnimation fills the ring over three seconds, then hides both the ring and the
 * download icon. Each view holds at most one animator, and any earlier one is discarded before a
 * new one starts. Callers pass two indices, and the views are only touched when those indices are
 * equal.
 */
package com.seltezo.advanceeditor.cut;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.ads.view.RoundedImageView;
import com.seltezo.advanceeditor.R;

public class BgListItemView extends RelativeLayout {

	public       RoundedImageView image;
	public       FrameLayout      strokeFrame;
	public       ImageView        downloadIcon;
	public       BGProgressView   progressView;
	private      Context          context;
	private      ValueAnimator    animator;

	public BgListItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public BgListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Shows the placeholder until the image at path loads; dontAnimate drops the crossfade when it
	 * replaces the placeholder.
	 */
	public void setThumb(String path) {
		Glide.with(context)
			.load(path)
			.apply(new RequestOptions().placeholder(R.drawable.ic_loadbmp_default).skipMemoryCache(false).dontAnimate())
			.into(image);
	}

	/**
	 * Both constructors call this, so the public view fields are set before any other method runs.
	 */
	private void initViews() {
		inflate(context, R.layout.editor_bg_recyclerview_item, this);
		image = findViewById(R.id.bg_image);
		strokeFrame = findViewById(R.id.fl_stroke);
		downloadIcon = findViewById(R.id.iv_download);
		progressView = findViewById(R.id.bg_progressview);
	}

	/**
	 * The two indices are fixed when the call is made. If they differ, the animation still runs,
	 * but the ring is never updated and nothing is hidden.
	 */
	public void startProgressAnimation(int index, int currentIndex) {
		// The old animator's listeners are removed before it is cancelled, so its cancel callback
		// cannot hide the views belonging to the new run.
		if (animator != null) {
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();
			animator.cancel();
		}
		// Percent goes from 0 to 101 over the 3000 ms set below.
		animator = ValueAnimator.ofFloat(0f, 1.01f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The cast requires the context to be an Activity; any other context throws
				// ClassCastException on the first frame.
				final float percent = ((float) animation.getAnimatedValue()) * 100;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (currentIndex == index) {
							progressView.setCurrentProgress(percent);
						}
					}
				});

			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The end and cancel callbacks both hide the ring and the icon, so an interrupted
				// run leaves the same final state as a finished one.
				if (currentIndex == index) {
					progressView.setVisibility(GONE);
					downloadIcon.setVisibility(GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (currentIndex == index) {
					progressView.setVisibility(GONE);
					downloadIcon.setVisibility(GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.setDuration(3000);
		animator.start();
	}

	/**
	 * Cancelling fires onAnimationCancel and then onAnimationEnd, so the views are hidden here as
	 * well if the indices matched.
	 */
	public void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
		}
	}
}
