package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A popup over the screen content (GCPopupDisplayHelper puts it in the popup frame): a panel with
 * an arrow pointing up at the button that opened it, over a dimmed background that closes the
 * popup when tapped. Subclasses give the panel its content with setContentView.
 */
public class GCPopup extends FrameLayout {

    public interface GCPopupListener {
        void onOpen();

        void onClose();
    }

    private final ImageView arrow;
    private final FrameLayout content;
    private GCPopupListener popupListener;
    private boolean showing;

    public GCPopup(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.gc_popup, this, true);
        arrow = (ImageView) findViewById(R.id.gc_popup_arrow);
        content = (FrameLayout) findViewById(R.id.gc_popup_content);

        GOImageManager imageManager = GOImageManager.from(context);
        arrow.setImageDrawable(imageManager.getDesignDrawable("popupcontainer_arrow"));
        GCViewUtils.setBackground(content, imageManager.getDesignDrawable("popupcontainer_background"));
        setBackgroundColor(GOColorManager.from(context).getColor("black_33"));

        // Taps on the panel stay there; taps beside it close the popup.
        content.setClickable(true);
        setOnClickListener(new PopupCloseListener(this));
        setVisibility(GONE);
    }

    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setPopupListener(GCPopupListener popupListener) {
        this.popupListener = popupListener;
    }

    /**
     * True from show until hide, also while the hiding animation still runs.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows the popup with its arrow at anchorX (pixels from the left of the popup frame).
     */
    public void show(int anchorX) {
        Drawable arrowImage = arrow.getDrawable();
        int arrowWidth = arrowImage != null ? arrowImage.getIntrinsicWidth() : 0;
        arrow.setTranslationX(anchorX - arrowWidth / 2f);

        // Ends a hiding animation first (its end listener hides the view).
        clearAnimation();
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.gc_popup_show));
        showing = true;
        if (popupListener != null) {
            popupListener.onOpen();
        }
    }

    /**
     * Hides the popup, fading it out when animated; does nothing when it is not shown.
     */
    public void hide(boolean animated) {
        if (!showing) {
            return;
        }
        showing = false;
        if (animated) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gc_popup_hide);
            animation.setAnimationListener(new PopupAnimationEndListener(this));
            startAnimation(animation);
        } else {
            clearAnimation();
            setVisibility(GONE);
        }
        if (popupListener != null) {
            popupListener.onClose();
        }
    }
}
