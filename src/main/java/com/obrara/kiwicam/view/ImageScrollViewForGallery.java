/*
 * Gallery strip that puts an ObservableHorizontalScrollView between left and right arrow buttons,
 * with a centred text message shown when the strip has no items. Items are appended to or removed
 * from one horizontal LinearLayout inside the scroll view. Each layout pass recomputes maxScrollX,
 * runs any scroll-to-end that addItem requested, and refreshes which arrows are enabled.
 * removeItem reads the value from the previous layout. In edit mode only the animation is built
 * and no child views exist.
 */
package com.obrara.kiwicam.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.kiwicam.PhotoInfoManager;
import com.obrara.kiwicam.R;

public class ImageScrollViewForGallery extends RelativeLayout{
	/**
	 * Fixed view ids given to the arrows so that the scroll view's RIGHT_OF and LEFT_OF rules can
	 * refer to them.
	 */
	private final static int RESOURCE_ID_LEFT_ARROW = 30583;
	private final static int RESOURCE_ID_RIGHT_ARROW = 30584;
	private Context context;
	ObservableHorizontalScrollView scrollView;
	LinearLayout contentContainer;
	TextView emptyMessageView;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private float density;
	/**
	 * Sum of the visible item widths minus the viewport width, floored at 0; it stays at MIN_VALUE
	 * until the first layout.
	 */
	int maxScrollX = Integer.MIN_VALUE;
	/**
	 * Set by addItem and consumed by the next onLayout, since a new item has no width until it is
	 * laid out.
	 */
	private boolean scrollToEndPending = false;
	/**
	 * Last value passed to setArrowVisibility; when it is GONE, updateArrowStates leaves the
	 * arrows untouched.
	 */
	private int arrowVisibility = View.VISIBLE;

	private AnimationSet animationSet = new AnimationSet(true);
	private Handler handler = new Handler();
	/**
	 * Zero means no empty message is shown.
	 */
	private int emptyMessageResId = 0;

	public ImageScrollViewForGallery(Context context) {
		super(context);
		initialize(context);
	}

	public ImageScrollViewForGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;

		createAnimation();
		if (!isInEditMode()) {
			setupViews();
		}
	}

	private void setupViews() {
		density = getResources().getDisplayMetrics().density;
		leftArrow = new ImageView(context);
		leftArrow.setImageResource(R.drawable.btn_drawable_collage_crop_left_arrow);
		leftArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		leftArrow.setId(RESOURCE_ID_LEFT_ARROW);
		addView(leftArrow, params);

		rightArrow = new ImageView(context);
		rightArrow.setImageResource(R.drawable.btn_drawable_collage_crop_right_arrow);
		rightArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rightArrow.setId(RESOURCE_ID_RIGHT_ARROW);
		addView(rightArrow, params);

		scrollView = new ObservableHorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, RESOURCE_ID_LEFT_ARROW);
		params.addRule(RelativeLayout.LEFT_OF, RESOURCE_ID_RIGHT_ARROW);
		// Keeps a 2dp gap on each side between the scroll view and the arrows, converted to pixels
		// with the display density.
		params.leftMargin = (int)(2 * density);
		params.rightMargin = (int)(2 * density);
		addView(scrollView, params);

		leftArrow.setOnClickListener(new GalleryPreviousClickListener(this));
		rightArrow.setOnClickListener(new GalleryNextClickListener(this));

		scrollView.setOnScrollChangedListener(new GalleryCallbackListener(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			scrollView.setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
		}

		contentContainer = new LinearLayout(context);
		contentContainer.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollView.addView(contentContainer, layoutParams);

		emptyMessageView = new TextView(context);
		emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		emptyMessageView.setTextColor(Color.WHITE);
		emptyMessageView.setTypeface(PhotoInfoManager.getTypeface("ROBOTO_LIGHT"));
		emptyMessageView.setShadowLayer(2.0F, 3.0F, 3.0F, Color.argb(59, 0, 0, 0));
		emptyMessageView.setVisibility(View.GONE);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(emptyMessageView, params);
	}

	public void addItem(View view, boolean scrollToRight) {
		contentContainer.addView(view);
		scrollToEndPending = scrollToRight;
		updateEmptyMessage();
	}

	public void removeItem(View view) {
		// Near the end of the strip, the code first scrolls back by the item's width and posts a
		// RemoveViewRunnable 50 ms later. For example, maxScrollX 300, width 100 and scrollX 250
		// scroll to 200. At offset 0, or further left, the item is removed at once.
		if (scrollView.getScrollX() != 0 && scrollView.getScrollX() > maxScrollX - view.getWidth()) {
			scrollView.smoothScrollTo(maxScrollX - view.getWidth(), 0);
			handler.postDelayed(new RemoveViewRunnable(this, view), 50);
		} else {
			contentContainer.removeView(view);
			updateEmptyMessage();
		}
	}

	public void setEmptyMessage(int resId) {
		emptyMessageResId = resId;
		updateEmptyMessage();
	}

	final void updateEmptyMessage() {
		// Shows the message only when the container is empty and a resource has been set; adding
		// any child hides it.
		if (contentContainer.getChildCount() == 0 && emptyMessageResId != 0) {
			emptyMessageView.setText(emptyMessageResId);
			emptyMessageView.setVisibility(View.VISIBLE);
		} else {
			emptyMessageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a 1000 ms set that fades from opaque to transparent while shrinking to zero about the
	 * view's centre; the set is rebuilt on each call.
	 */
	public void createAnimation() {
		animationSet = new AnimationSet(true);

		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		ScaleAnimation scaleDown = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(fadeOut);
		animationSet.addAnimation(scaleDown);
		animationSet.setDuration(1000);
	}

	public void setArrowVisibility(int visibility) {
		leftArrow.setVisibility(visibility);
		rightArrow.setVisibility(visibility);
		arrowVisibility = visibility;
	}

	public ViewGroup getHorizontalScrollView() {
		return scrollView; 
	}

	public void setSelectScrollItem(View view) {
		for (int i=0 ; i<contentContainer.getChildCount() ; i++) {
			if (contentContainer.getChildAt(i).isSelected()) {
				contentContainer.getChildAt(i).setSelected(false);
			}
		}
		view.setSelected(true);
		// Scrolls only when the item lies partly outside the viewport on either side, and then
		// aligns its left edge with the viewport's left edge.
		if (view.getRight() > scrollView.getScrollX() + scrollView.getWidth()) {
			scrollView.smoothScrollTo(view.getLeft(), 0);
		} else if (view.getLeft() < scrollView.getScrollX()) {
			scrollView.smoothScrollTo(view.getLeft(), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (!isInEditMode()) {
			// Example: visible items 100, 100 and 100 px wide in a 250 px viewport give 300 - 250
			// = 50. Content narrower than the viewport gives 0, and items that are not VISIBLE are
			// left out.
			maxScrollX = -scrollView.getWidth();
			for (int i = 0; i < contentContainer.getChildCount(); i++) {
				if (contentContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
					maxScrollX += contentContainer.getChildAt(i).getWidth();
				}
			}
			if (maxScrollX < 0) {
				maxScrollX = 0;
			}
			if (scrollToEndPending) {
				scrollToEndPending = false;
				scrollView.smoothScrollTo(maxScrollX, 0);
			}
			updateArrowStates();
		}
	}

	final void updateArrowStates() {
		if (arrowVisibility != View.GONE) {
			// The right arrow is enabled while content lies past the current offset; the left
			// arrow is enabled whenever the offset is not 0.
			if (maxScrollX > scrollView.getScrollX()) {
				rightArrow.setEnabled(true);
			} else {
				rightArrow.setEnabled(false);
			}
			if (scrollView.getScrollX() == 0) {
				leftArrow.setEnabled(false);
			} else {
				leftArrow.setEnabled(true);
			}
		}
	}
}
