/*
 * Keeps a state code plus texts and design image names, and calls update after every setter to
 * re-apply all of them. Setters can therefore run in any order, before or after setState. The
 * inflated layout must provide every id the two holder classes look up once in init. Colours come
 * from GOColorManager at init, and images from GOImageManager on each update.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * Stands in for a screen's content while there is none to show. States: 666 content (this view
 * hides itself), 667 empty (image and title), 668 error (image, title and subtitle), 669 loading
 * (spinner and text). Texts and images can be set in any state; they show in theirs.
 */
public class StatefulView extends FrameLayout {

    /**
     * Any value other than these four shows the view but hides both the spinner and the
     * empty/error block.
     */
    public static final int STATE_CONTENT = 666;
    public static final int STATE_EMPTY = 667;
    public static final int STATE_ERROR = 668;
    public static final int STATE_LOADING = 669;

    /**
     * The loading spinner and its text.
     */
    public static final class ProgressLabel {
        /**
         * Package-visible so that update can toggle the whole block.
         */
        final View view;
        private final TextView textView;

        ProgressLabel(View view) {
            this.view = view;
            this.textView = (TextView) view.findViewById(R.id.gc_stateful_progress_text);
        }

        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * The image, title and subtitle of the empty and error states.
     */
    public static final class EmptyErrorView {
        /**
         * Package-visible so that update can set the block's visibility and the image directly.
         */
        final View view;
        final ImageView imageView;
        private final TextView titleView;
        private final TextView subtitleView;

        EmptyErrorView(View view) {
            this.view = view;
            this.imageView = (ImageView) view.findViewById(R.id.gc_stateful_image);
            this.titleView = (TextView) view.findViewById(R.id.gc_stateful_title);
            this.subtitleView = (TextView) view.findViewById(R.id.gc_stateful_subtitle);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSubtitleView() {
            return subtitleView;
        }
    }

    private ProgressLabel progressLabel;
    private EmptyErrorView emptyErrorView;

    /**
     * Starts in loading, so a new view shows the spinner, with no text until setLoadingText.
     */
    private int state = STATE_LOADING;
    private String loadingText;
    private String emptyTitle;
    private String errorTitle;
    private String errorSubtitle;
    private String emptyImage;
    private String errorImage;

    public StatefulView(Context context) {
        super(context);
        init();
    }

    public StatefulView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatefulView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaches the layout as children of this frame. The holders below search those children,
        // so this step must come first.
        LayoutInflater.from(getContext()).inflate(R.layout.gc_stateful_view, this, true);
        progressLabel = new ProgressLabel(findViewById(R.id.gc_stateful_progress));
        emptyErrorView = new EmptyErrorView(findViewById(R.id.gc_stateful_empty_error));

        int textColor = GOColorManager.from(getContext()).getColor("text");
        progressLabel.getTextView().setTextColor(textColor);
        emptyErrorView.getTitleView().setTextColor(textColor);
        emptyErrorView.getSubtitleView().setTextColor(textColor);
        // Applies the initial loading state before any setter has been called.
        update();
    }

    /**
     * 666 content, 667 empty, 668 error, 669 loading.
     */
    public void setState(int state) {
        this.state = state;
        update();
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        update();
    }

    public void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
        update();
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
        update();
    }

    public void setErrorSubtitle(String errorSubtitle) {
        this.errorSubtitle = errorSubtitle;
        update();
    }

    /**
     * The design image of both the empty and the error state.
     */
    public void setImageResources(String design) {
        this.emptyImage = design;
        this.errorImage = design;
        update();
    }

    public void setEmptyImageResource(String design) {
        this.emptyImage = design;
        update();
    }

    public void setErrorImageResource(String design) {
        this.errorImage = design;
        update();
    }

    public ProgressLabel getProgressLabel() {
        return progressLabel;
    }

    public EmptyErrorView getEmptyErrorView() {
        return emptyErrorView;
    }

    private void update() {
        // In the content state the whole view is GONE, which hides every child at once and takes
        // no space.
        setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);

        progressLabel.view.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        // The text is set in every state, so a loading text set earlier is already in place when
        // the state switches to loading.
        progressLabel.getTextView().setText(loadingText);

        boolean error = state == STATE_ERROR;
        emptyErrorView.view.setVisibility(state == STATE_EMPTY || error ? VISIBLE : GONE);
        // The empty state uses emptyTitle and never a subtitle. The error state uses errorTitle
        // and errorSubtitle.
        showText(emptyErrorView.getTitleView(), error ? errorTitle : emptyTitle);
        showText(emptyErrorView.getSubtitleView(), error ? errorSubtitle : null);

        String design = error ? errorImage : emptyImage;
        // The image is looked up again on every update, even one caused by a text setter. A null
        // design name, or a lookup returning null, hides the image view.
        Drawable image = design != null ? GOImageManager.from(getContext()).getDesignDrawable(design) : null;
        emptyErrorView.imageView.setImageDrawable(image);
        emptyErrorView.imageView.setVisibility(image != null ? VISIBLE : GONE);
    }

    /**
     * Empty strings are treated like null, so the view is hidden instead of leaving a blank gap.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
