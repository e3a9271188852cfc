package com.allevan.android.goevent.root.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.widget.AspectRatioDrawable;

import java.util.Locale;

/**
 * This class implements the presentation for the left menu.
 * <br>
 * We propagate the choice of a feature, using an <code>OnLeftMenuFeatureSelected</code> listener implemented by the activity.
 */
public class LeftMenuFragment extends GOFragment
{
    /**
     * Package-private so the feature click listener can reach it.
     */
    OnLeftMenuFeatureSelected featureListener;
    private OnLeftMenuWidthComputedListener widthListener;

    private View.OnClickListener sponsorClickListener = new LeftMenuSponsorClickListener(this);
    private View.OnClickListener featureClickListener = new LeftMenuFeatureClickListener(this);

    /**
     * Wrapping width for feature rows. It stays 0 until setupLayout reads the features background.
     */
    private int menuWidth;

    /**
     * Enumerating the results of applying a drawable to an view.
     */
    private static enum DrawableResult
    {
        /**
         * Indicates the drawable was found and applied.
         */
        Found,

        /**
         * Indicates the enabled drawable was not found, but the disabled drawable was.
         */
        Disabled,

        /**
         * Indicates the drawable was not found.
         */
        NotFound
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.left_menu, container, false);

        // Must run before addFeatureRows, because it computes menuWidth, which the rows wrap
        // against.
        setupLayout(root);

        addFeatureRows(inflater, (ViewGroup) root.findViewById(R.id.left_menu_content));

        Bitmap background = GOImageManager.from(getActivity()).getDesignBitmap("leftmenu_background");
        GCViewUtils.setBackground(root, new AspectRatioDrawable(background));

        // Reports the root background bitmap's pixel width, not menuWidth.
        if (widthListener != null) {
            widthListener.onLeftMenuWidthComputed(background.getWidth());
        }

        return root;
    }

    @Override
    public String getMetricsViewName() {
        return "/menu";
    }

    /**
     * Called when the left menu is opened: the fragment becomes active.
     */
    public void onOpen()
    {
        onFragmentActive();
    }

    /**
     * Called when the left menu is closed: the fragment becomes inactive.
     */
    public void onClosed()
    {
        onFragmentInactive();
    }

    public void setOnFeatureClickListener(OnLeftMenuFeatureSelected listener)
    {
        this.featureListener = listener;
    }

    public void setOnWidthComputedListener(OnLeftMenuWidthComputedListener listener)
    {
        this.widthListener = listener;
    }

    @Override
    public boolean isFastBackgroundDrawingRequested()
    {
        return false;
    }

    /**
     * The <code>setupLayout</code> method allows to align several elements of the left menu, which are loaded independently.
     * We must respect the alignment of each element besides the other. The idea is that each header goes to its side,
     * and each scrollable zone is stretched to avoid the fixed zones. Then, on each element, we add some padding to keep
     * the alignment.
     */
    private void setupLayout(View root)
    {
        String localeLanguageCountry = GOLocaleManager.Companion.from(getActivity()).getLanguageStringCode();
        int iOS7NegativeMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.ios7_negative_margin);

        ImageView sponsor = (ImageView) root.findViewById(R.id.sponsor);
        // If no sponsor design exists for the locale, applyFeatureDrawable leaves the view
        // disabled and not clickable, and sponsorHeight stays 0.
        applyFeatureDrawable(sponsor, String.format("leftmenu_sponsor_button_%s", localeLanguageCountry));
        sponsor.setContentDescription(GOTextManager.from(getContext()).getString(100402));
        int sponsorHeight = 0;

        if (sponsor.getDrawable() != null) {
            sponsorHeight = sponsor.getDrawable().getMinimumHeight();

            // The sponsor becomes clickable only when text 100401 is non-empty.
            if (TextUtils.isEmpty(GOTextManager.from(getActivity()).getString(100401))) {
                    sponsor.setClickable(false);
                } else {
                    sponsor.setOnClickListener(sponsorClickListener);
            }

            //Extend the bottom margin of the scroll view by the sponsor's height,
            //keeping the margin from the layout too
            FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams) root.findViewById(R.id.scroll).getLayoutParams();
            scrollParams.setMargins(scrollParams.leftMargin, scrollParams.topMargin, scrollParams.rightMargin, scrollParams.bottomMargin + sponsorHeight);
        }

        ImageView fixedHeaderBackgroundImage = setDesignImage("leftmenu_header_background", R.id.header_fixed_background, root);

        ImageView fixedHeaderImage = setDesignImage(String.format("leftmenu_header_fixed_%s", localeLanguageCountry), R.id.header_fixed_foreground, root);

        // Negative top margins pull both header layers up by the same amount.
        if (fixedHeaderBackgroundImage != null) {
            ((FrameLayout.LayoutParams) fixedHeaderBackgroundImage.getLayoutParams()).topMargin = -iOS7NegativeMargin;
        }

        if (fixedHeaderImage != null) {
            ((FrameLayout.LayoutParams) fixedHeaderImage.getLayoutParams()).topMargin = -iOS7NegativeMargin;
        }

        int fixedHeaderHeight = 0;

        if ((fixedHeaderImage != null) && (fixedHeaderImage.getDrawable() != null)) {
            // Only the visible part of the fixed header counts. For example, a 120 px drawable
            // with a 20 px margin gives 100.
            fixedHeaderHeight = fixedHeaderImage.getDrawable().getMinimumHeight() - iOS7NegativeMargin;
        }

        ImageView scrollableHeaderImage = setDesignImage(String.format("leftmenu_header_scrollable_%s", localeLanguageCountry), R.id.header_scrollable, root);
        ImageView fixedFooterBackgroundImage = setDesignImage("leftmenu_footer_background", R.id.footer_fixed_background, root);
        ImageView fixedFooterImage = setDesignImage(String.format("leftmenu_footer_fixed_%s", localeLanguageCountry), R.id.footer_fixed_foreground, root);

        int fixedFooterHeight = 0;

        if ((fixedFooterImage != null) && (fixedFooterImage.getDrawable() != null))
        {
            fixedFooterHeight = fixedFooterImage.getDrawable().getMinimumHeight();
        }

        View featureLayout = root.findViewById(R.id.features_layout);

        ImageView scrollableFooterImage = setDesignImage(String.format("leftmenu_footer_scrollable_%s",localeLanguageCountry), R.id.footer_scrollable, root);

        // The fixed footer height goes on the scrollable footer if one exists, otherwise on the
        // features layout, so scrolled content can clear the footer.
        if (scrollableFooterImage != null)
        {
            scrollableFooterImage.setPadding(0, 0, 0, fixedFooterHeight);
        }
        else
        {
            // We add the fixed footer height as padding at the bottom of the features layout
            featureLayout.setPadding(0, featureLayout.getPaddingTop(), 0, fixedFooterHeight);
        }

        // Finally, add padding on margin to take into account fixed height
        if (scrollableHeaderImage != null)
        {
            // If the fixed header image exists but is no taller than the margin, neither padding
            // nor margin is applied.
            if (fixedHeaderHeight > 0)
            {
                scrollableHeaderImage.setPadding(0, fixedHeaderHeight, 0, 0);
            }
            //only if fixed header foreground is not present so we have padding on the header image
            else if (fixedHeaderImage == null)
            {
                ((LinearLayout.LayoutParams) scrollableHeaderImage.getLayoutParams()).topMargin = -iOS7NegativeMargin;
            }
        }
        else
        {
            // Otherwise, just fix the top and bottom of the features layout
            root.findViewById(R.id.features_layout).setPadding(0, fixedHeaderHeight, 0, featureLayout.getPaddingBottom());
        }
        // Both footer layers are padded by the sponsor height so they sit above the sponsor.
        if (fixedFooterImage != null) {
            fixedFooterImage.setPadding(0, 0, 0, sponsorHeight);
        }
        if (fixedFooterBackgroundImage != null) {
            fixedFooterBackgroundImage.setPadding(0, 0, 0, sponsorHeight);
        }

        // menuWidth is the minimum width of this background bitmap.
        Bitmap bitmap = setDesignBackground("leftmenu_features_background", R.id.left_menu_content, root);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        menuWidth = drawable.getMinimumWidth();
    }

    /**
     * The <code>setDesignImage</code> method applies the image <code>designName</code>, if present, to the image view whose id is <code>imageViewId</code>.
     *
     * @param designName The name of the design
     * @param imageViewId The id of the image view, in the layout
     * @return The image view in question, if the image was found
     */
    private ImageView setDesignImage(String designName, int imageViewId, View view)
    {
        // A null return means the design is absent and the view is left untouched. Callers test
        // for null to decide layout.
        Drawable drawable = GOImageManager.from(getActivity()).getDesignDrawable(designName);

        if (drawable != null)
        {
            ImageView imageView = (ImageView) view.findViewById(imageViewId);
            imageView.setImageDrawable(drawable);
            return imageView;
        }

        return null;
    }

    /**
     * The <code>setDesignBackground</code> method applies the background image <code>designName</code>, if present, to the view
     * whose id is <code>imageViewId</code>.
     *
     * @param designName The name of the design
     * @param imageViewId The id of the background view, in the layout
     * @return The bitmap of the drawable applied to the background, or null if the design was not found
     */
    private Bitmap setDesignBackground(String designName, int imageViewId, View view)
    {
        Drawable drawable = GOImageManager.from(getActivity()).getDesignDrawable(designName);

        if (drawable != null)
        {
            // The given view is used directly when it already has the target id.
            if (view.getId() != imageViewId) {
                view = view.findViewById(imageViewId);
            }
            GCViewUtils.setBackground(view, drawable);
            // Assumes the design drawable is a BitmapDrawable. Any other type throws
            // ClassCastException.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        return null;
    }

    /**
     * Populates the feature buttons in rows, starting a new row when the next button does not fit in the menu width.
     **/
    private void addFeatureRows(LayoutInflater inflater, ViewGroup container)
    {
        // The order and the values of the features are hard-coded
        String[] featureCodes = "discover,artists,tickets,shows,venues/R:100005,maps,playlist,infos,network".split(",");
        // Names are matched to featureCodes by index and may be fewer. In that case the extra
        // cells get no description.
        String[] featureNames = GOTextManager.from(getContext()).getString(100400).split(",");

        //In screengrab mode, the feature codes are used as content descriptions
        if (Build.isScreengrabMode()) {
            featureNames = featureCodes;
        }

        ViewGroup featureRowView = (ViewGroup) inflater.inflate(R.layout.left_menu_feature_row, container, false);
        container.addView(featureRowView);
        int widthLeft = menuWidth;

        String localeLanguageCountry = GOLocaleManager.Companion.from(getActivity()).getLanguageStringCode();

        // i is the index of the design, j the index of the feature
        int i = 0;
        int j = 0;
        // The loop ends only when no enabled or disabled design exists for index i.
        while (true)
        {
            String featureCode = null;
            if (j < featureCodes.length) {
                featureCode = featureCodes[j];
                // A disabled feature consumes its design slot, so design i stays paired with
                // feature i.
                if (!FeatureHelper.isFeatureEnabled(getActivity(), featureCode)) {
                    // Skip a disabled feature together with its design
                    j++;
                    i++;
                    continue;
                }
            }

            final ImageView featureImage = (ImageView) inflater.inflate(R.layout.left_menu_feature_cell, featureRowView, false);
            if (j < featureNames.length) {
                featureImage.setContentDescription(featureNames[j]);
            }

            //Search for the the enable drawable on index i
            DrawableResult result = applyFeatureDrawable(featureImage, String.format(Locale.US, "leftmenu_features_button_%d_%s", i, localeLanguageCountry));

            // A Disabled result does not advance j. That design is a placeholder, and the same
            // feature moves on to the next design.
            if (result == DrawableResult.Found)
            {
                // Proceed forward in the feature list only if we found the corresponding image
                j++;
            }
            else if (result == DrawableResult.NotFound)
            {
                //Stop when there is no drawable for this index
                break;
            }

            // Once past the last code, designs are still shown but get no tag or listener.
            if (featureCode != null) {
                featureImage.setTag(featureCode);
                featureImage.setOnClickListener(featureClickListener);
            }

            i++;

            // Start a new row when the image does not fit in the width left on the current row
            if ((featureRowView != null) && (featureImage.getDrawable().getMinimumWidth() <= widthLeft + 1)) {
                featureRowView.addView(featureImage);
                widthLeft -= featureImage.getDrawable().getMinimumWidth() - 1;
            } else {
                featureRowView = (ViewGroup) inflater.inflate(R.layout.left_menu_feature_row, container, false);
                container.addView(featureRowView);
                widthLeft = menuWidth;
                widthLeft -= featureImage.getDrawable().getMinimumWidth() - 1;
                featureRowView.addView(featureImage);
            }
        }
    }

    /**
     * The <code>applyFeatureDrawable</code> method calculates the enabled/disabled state drawables and attach it to the
     * given image view. If a drawable does not exist, the disabled drawable is used. Otherwise, if the latter does not exists,
     * the design is not applied.
     *
     * @param imageView The image view on which we want to have the design applied
     * @param designName The name of design required
     * @return The result of the operation: found and applied, disabled, or not found
     */
    private DrawableResult applyFeatureDrawable(ImageView imageView, String designName)
    {
        // Also used for the sponsor view, not only feature cells.
        AutoColorDrawable enabledDrawable = GOImageManager.from(getContext()).getDesignLeftmenuAutoColoredDrawable(designName);

        if (enabledDrawable != null)
        {
            imageView.setImageDrawable(enabledDrawable);
            return DrawableResult.Found;
        }
        else
        {
            // No enabled design: the view is made inert and the disabled design is tried
            imageView.setClickable(false);
            imageView.setEnabled(false);

            Drawable disabledDrawable = GOImageManager.from(getContext()).getDesignDrawable(designName + "_disabled");

            if (disabledDrawable != null)
            {
                imageView.setImageDrawable(disabledDrawable);
                return DrawableResult.Disabled;
            }
        }

        return DrawableResult.NotFound;
    }

    /**
     * Listener notified when a feature of the left menu is selected.
     **/
    public interface OnLeftMenuFeatureSelected
    {
        /**
         * The <code>onLeftMenuFeatureSelected</code> method propagates the feature selected by the user, shown by its Id.
         *
         * @param featureId The id of the feature selected.
         */
        void onLeftMenuFeatureSelected(String featureId);
    }

    /**
     * <code>OnLeftMenuWidthComputedListener</code> allows any listener to get the exact width of the left menu.
     */
    public interface OnLeftMenuWidthComputedListener
    {
        /**
         * Receives the root background bitmap's width from onCreateView.
         */
        void onLeftMenuWidthComputed(int width);
    }
}
