package com.allevan.android.goevent.modules.ar;

import java.util.Date;

/**
 * A venue point of the AR screen with what its footer shows: the venue's name and its current or
 * next show (object type and id, title, photo, start and end as the schedule stores them). An
 * identifier of 0 or less means no show.
 */
public class PoiItem extends Poi {

    public String venueName;
    public String name;
    public String photoSuffix;
    public int identifier;
    public int type;
    public Date dateStart;
    public Date timeStart;
    public Date dateEnd;
    public Date timeEnd;

    /**
     * itemId is the label of the venue's icon ("1", "2"...).
     */
    public PoiItem(int venueId, String itemId, double latitude, double longitude) {
        super(venueId, itemId, latitude, longitude);
    }
}
