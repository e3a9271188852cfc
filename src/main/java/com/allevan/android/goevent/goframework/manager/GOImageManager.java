package com.allevan.android.goevent.goframework.manager;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.ImageNames;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The app's images. Design images (and other named images) are data/images/&lt;name&gt;.png: a
 * downloaded package wins over the bundled assets; decoded bitmaps stay in ImageCache. A missing
 * name gives null. Web images (http/https) load through Glide.
 * Schedule objects have one image per kind and object, named
 * &lt;kind&gt;_&lt;type&gt;_&lt;id&gt;&lt;photoSuffix&gt; (kind th thumbnail, dt detail header, ds discover
 * cell): the local image when there is one, else the same name on the image server
 * (GOWebServiceUtils.S3_IMAGE_SCHEDULE); the kind's default design (default_th, default_dt,
 * default_ds) shows while there is none.
 */
public class GOImageManager implements GOManager {

    private static GOImageManager instance;

    private final Context appContext;

    private GOImageManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext != null ? applicationContext : context;
    }

    public static GOImageManager from(Context context) {
        if (instance == null) {
            instance = new GOImageManager(context);
        }
        return instance;
    }

    /**
     * Forgets the decoded images, e.g. after a content update brought new ones.
     */
    @Override
    public void flush(Context context) {
        ImageCache.getInstance().flush();
    }

    public Bitmap getDesignBitmap(String designName) {
        ImageCache cache = ImageCache.getInstance();
        Bitmap bitmap = cache.get(designName);
        if (bitmap == null) {
            try (InputStream in = GOFileUtils.openDataFile(appContext, "images/" + designName + ".png")) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
            if (bitmap != null) {
                cache.put(designName, bitmap);
            }
        }
        return bitmap;
    }

    public Drawable getDesignDrawable(String designName) {
        Bitmap bitmap = getDesignBitmap(designName);
        return bitmap != null ? new BitmapDrawable(appContext.getResources(), bitmap) : null;
    }

    /**
     * A downloaded or bundled image by key (ads, icons, sponsor logos); null when there is none.
     */
    public Drawable getImageDrawable(String imageKey) {
        return getDesignDrawable(imageKey);
    }

    /**
     * The design that takes the default pressed colour when pressed; null when it is missing.
     */
    public AutoColorDrawable getDesignAutocoloredDrawable(String designName) {
        Drawable design = getDesignDrawable(designName);
        return design != null ? new AutoColorDrawable(appContext, design) : null;
    }

    /**
     * A left-menu design, auto-coloured like getDesignAutocoloredDrawable; null when it is missing.
     */
    public AutoColorDrawable getDesignLeftmenuAutoColoredDrawable(String designName) {
        return getDesignAutocoloredDrawable(designName);
    }

    /**
     * The design painted in the colour colorKey, and pressedColorKey while pressed.
     */
    public Drawable getDesignColoredDrawable(String designName, String colorKey, String pressedColorKey) {
        return new AutoColorDrawable(appContext, designName, pressedColorKey, colorKey);
    }

    /**
     * The design normalDesign, and pressedDesign while pressed.
     */
    public Drawable getStateListDrawable(String normalDesign, String pressedDesign) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getDesignDrawable(pressedDesign));
        drawable.addState(new int[]{}, getDesignDrawable(normalDesign));
        return drawable;
    }

    /**
     * Shows a web image (http/https address) or a design image (name) in the view.
     */
    public void setImage(String urlOrDesignName, ImageView imageView) {
        if (isUrl(urlOrDesignName)) {
            loadUrl(urlOrDesignName, null, imageView);
        } else {
            Glide.with(appContext).clear(imageView);
            imageView.setImageDrawable(getDesignDrawable(urlOrDesignName));
        }
    }

    /**
     * Loads a web image into target.
     */
    public void setImageWithTarget(String url, SimpleTarget<Bitmap> target) {
        Glide.with(appContext).asBitmap().load(GCSyncService.localUrl(url)).into(target);
    }

    public void setThumbnailImage(ImageView imageView, int objectType, int objectId, String photoSuffix) {
        setScheduleImage(imageView, "th", ImageNames.default_th, objectType, objectId, photoSuffix);
    }

    public void setDetailViewImage(ImageView imageView, int objectType, int objectId, String photoSuffix) {
        setScheduleImage(imageView, "dt", ImageNames.default_dt, objectType, objectId, photoSuffix);
    }

    public void setDiscoverImage(ImageView imageView, int objectType, int objectId, String photoSuffix) {
        setScheduleImage(imageView, "ds", ImageNames.default_ds, objectType, objectId, photoSuffix);
    }

    /**
     * Frees the images held in memory (low memory).
     */
    public void clearMemory() {
        ImageCache.getInstance().flush();
        Glide.get(appContext).clearMemory();
    }

    /**
     * Frees memory as asked by the system; the design cache is emptied once the app is in the
     * background.
     */
    public void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            ImageCache.getInstance().flush();
        }
        Glide.get(appContext).trimMemory(level);
    }

    private void setScheduleImage(ImageView imageView, String kind, String placeholderDesign, int objectType, int objectId, String photoSuffix) {
        Drawable placeholder = getDesignDrawable(placeholderDesign);
        if (TextUtils.isEmpty(photoSuffix)) {
            Glide.with(appContext).clear(imageView);
            imageView.setImageDrawable(placeholder);
            return;
        }
        String name = String.format(Locale.US, "%s_%d_%d%s", kind, objectType, objectId, photoSuffix);
        Drawable local = getDesignDrawable(name);
        if (local != null) {
            Glide.with(appContext).clear(imageView);
            imageView.setImageDrawable(local);
        } else {
            loadUrl(String.format(Locale.US, GOWebServiceUtils.S3_IMAGE_SCHEDULE, name), placeholder, imageView);
        }
    }

    /**
     * placeholder shows while the image loads, and stays if it fails.
     */
    private void loadUrl(String url, Drawable placeholder, ImageView imageView) {
        Glide.with(appContext)
                .asBitmap()
                .load(GCSyncService.localUrl(url))
                .placeholder(placeholder)
                .listener(new ImageLoadListener(this, placeholder, imageView))
                .into(imageView);
    }

    private static boolean isUrl(String value) {
        return value != null && (value.startsWith("http://") || value.startsWith("https://"));
    }
}
