/*
 * Collapses and expands a top bar by animating this layout's top padding down to a negative value
 * with a Scroller, fading the bar's alpha in step. A global layout listener finds the bar (the
 * toolbar id, or else pager_tab_strip) and measures its height plus margins into initHeight,
 * removing itself once that height is positive. show() and hidden() start 800 ms scrolls only when
 * no scroll is running and the state actually changes. computeScroll then applies padding and
 * alpha each frame and reports progress to the listener. The hidden flag survives save and
 * restore, and the layout listener applies the collapsed padding at once if it is set.
 */
package com.module.base.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.module.base.R;

public class ScrollerRelativeLayout extends RelativeLayout {

	private Scroller mScroller = null;

	public ScrollerRelativeLayout(Context context) {
		this(context, null);
	}

	public ScrollerRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private View toolbar;
	/**
	 * Full collapse distance in pixels. It is zero until measured, and computeScroll divides by
	 * it.
	 */
	private int initHeight = 0;
	/**
	 * Target state: it flips as soon as an animation starts, not when the animation ends.
	 */
	private boolean isHidden = false;

	public ScrollerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		mScroller = new Scroller(ctx);
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass until initHeight is set, so a bar that still has zero
				// height is measured again on the next pass.
				if (initHeight == 0) {
					toolbar = ScrollerRelativeLayout.this.findViewById(R.id.toolbar);
					if (toolbar != null) {
						initHeight = toolbar.getHeight();
						if (initHeight > 0) {
							MarginLayoutParams lp = (MarginLayoutParams) toolbar.getLayoutParams();
							// Example: a 48 px toolbar with toolbar_margin_top 8 and bottomMargin
							// 4 gives 60, and padding -60 hides it. The float sum is narrowed back
							// to int by the compound assignment.
							initHeight += getResources().getDimension(R.dimen.toolbar_margin_top) + lp.bottomMargin;
							// removeGlobalOnLayoutListener is the name of this method before API
							// 16.
							if (android.os.Build.VERSION.SDK_INT < 16) {
								ScrollerRelativeLayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								ScrollerRelativeLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							// A hidden state restored earlier is applied immediately, without
							// animation, once the distance is known.
							if(isHidden){
								ScrollerRelativeLayout.this.setPadding(0, -initHeight, 0, 0);
								toolbar.setAlpha(0.0f);
							}
						}
						// Returns whenever a toolbar view exists, even with zero height, so
						// pager_tab_strip is only looked up when there is no toolbar.
						return;
					}else{
						toolbar = ScrollerRelativeLayout.this.findViewById(R.id.pager_tab_strip);
						if (toolbar != null) {
							initHeight = toolbar.getHeight();
							if (initHeight > 0) {
								MarginLayoutParams lp = (MarginLayoutParams) toolbar.getLayoutParams();
								// For the tab strip, only the bottom margin is added; there is no
								// extra top-margin dimension.
								initHeight += lp.bottomMargin;
								
								if (android.os.Build.VERSION.SDK_INT < 16) {
								ScrollerRelativeLayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								} else {
								ScrollerRelativeLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
								
								if(isHidden){
									ScrollerRelativeLayout.this.setPadding(0, -ScrollerRelativeLayout.this.initHeight, 0, 0);
									toolbar.setAlpha(0.0f);
								}
							}
							return;
						}
						
					}
				}
			}
		});
	}

	public boolean isScrolling() {
		return !mScroller.isFinished();
	}

	/**
	 * Returns false, and does nothing, when already shown or while a scroll is running; calls are
	 * not queued. Example: from padding -60 it scrolls by +60 back to 0.
	 */
	public boolean show() {
		if (isHidden) {
			if (!mScroller.isFinished()) {
				return false;
			}
			isHidden = false;
			int initHeight = getPaddingTop();
			mScroller.startScroll(0, initHeight, 0, -initHeight, 800);
			ViewCompat.postInvalidateOnAnimation(this);
			return true;
		}
		return false;
	}

	public boolean hidden() {
		if (!isHidden) {
			if (!mScroller.isFinished()) {
				return false;
			}
			isHidden = true;
			int initHeight = getPaddingTop();
			// Scrolls from the current padding to -initHeight, so dy is -initHeight minus the
			// current padding. From 0 with initHeight 60, dy is -60.
			mScroller.startScroll(0, initHeight, 0, -ScrollerRelativeLayout.this.initHeight - initHeight, 800);
			ViewCompat.postInvalidateOnAnimation(this);
			return true;
		}
		return false;
	}
	/**
	 * Cancels any scroll and snaps to fully shown, reporting progress 1 and restoring full alpha.
	 */
	public void scrollToDefault(){
		mScroller.forceFinished(true);
		setPadding(0, 0, 0, 0);
		if(mProgressListener != null){
			mProgressListener.onProgress(1.0f);
		}
		if(toolbar !=null){
			toolbar.setAlpha(1.0f);
		}
		isHidden = false;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			if (getPaddingTop() != mScroller.getCurrY()) {
				// Progress runs from 1 (shown) to 0 (hidden). With initHeight 60 and currY -15, it
				// is 1 - 0.25 = 0.75, used for both alpha and the listener.
				float progress = 1 - Math.abs((float)mScroller.getCurrY() / initHeight);
				if(toolbar!=null){
					toolbar.setAlpha(progress);
				}
				setPadding(0, mScroller.getCurrY(), 0, 0);
				if(mProgressListener != null){
					mProgressListener.onProgress(progress);
				}
			} 
			// Once the target offset is reached, the scroll is aborted and the exact end value, 0
			// or 1, is reported.
			if ((isHidden && mScroller.getCurrY() == -initHeight) || (!isHidden && mScroller.getCurrY() == 0)) {
				mScroller.abortAnimation();
				if(mProgressListener != null){
					mProgressListener.onProgress(isHidden?0.0f:1.0f);
				}
			} 
			// Keeps requesting animation frames for as long as computeScrollOffset reports the
			// scroll as running.
			ViewCompat.postInvalidateOnAnimation(this); 
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state was produced by onSaveInstanceState below.
		ScrollerRelativeLayout.SavedState ss = (ScrollerRelativeLayout.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		isHidden = ss.hidden;
	}
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		ScrollerRelativeLayout.SavedState ss = new ScrollerRelativeLayout.SavedState(superState);
		// Only the hidden flag is saved. The padding is rebuilt from it by the layout listener
		// when initHeight is still zero.
		ss.hidden = isHidden;
		return ss;
	}

	static class SavedState extends BaseSavedState {
		boolean hidden;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// The flag is stored as a byte, with 1 meaning hidden, and is read back in the same
			// order writeToParcel writes it.
			hidden = in.readByte() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeByte((byte) (hidden ? 1 : 0));
		}

		public static final Creator<ScrollerRelativeLayout.SavedState> CREATOR = new Creator<ScrollerRelativeLayout.SavedState>() {
			@Override
			public ScrollerRelativeLayout.SavedState createFromParcel(Parcel in) {
				return new ScrollerRelativeLayout.SavedState(in);
			}

			@Override
			public ScrollerRelativeLayout.SavedState[] newArray(int size) {
				return new ScrollerRelativeLayout.SavedState[size];
			}
		};
	}
	
	/**
	 * Receives progress from 1 (fully shown) to 0 (fully hidden) during and at the end of each
	 * scroll.
	 */
	public static interface IScrollProgressListener{
		void onProgress(float progress);
	}
	private IScrollProgressListener mProgressListener;
	public void setProgressListener(IScrollProgressListener v){
		mProgressListener = v;
	}
}
