/*
 * Wraps an Ad as a list model of type 8, passing banner image, link and id straight through to the
 * wrapped ad.
 */
package com.allevan.android.goevent.modules.base.discover.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.modules.ads.Ad;

public class AdModel extends Model {

    public Ad ad;

    public AdModel() {
    }

    @Override
    public int getModelType() {
        return 8;
    }

    public Drawable getAdBanner(Context context) {
        return ad.getImage(context);
    }

    public String getAdLink() {
        return ad.getLink();
    }

    public int getAdId() {
        return ad.getId();
    }

    /**
     * Copies the ad's id into both the model id and the internal id; the getters above dereference
     * ad, so they throw until this has been called with a non-null ad.
     */
    public void setAd(Ad ad) {
        this.ad = ad;
        setId(ad.getId());
        setInternalId(ad.getId());
    }
}
