package com.allevan.android.goevent.goframework.model;

import android.content.Intent;

import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;

/**
 * A link row of a detail page: what it points to, its openable URL, the title shown, the design
 * image of its icon and the intent that opens it.
 */
public class Link {

    private final GOLinkRecognizer.LinkType type;
    private final String url;
    private final String title;
    private final String drawableName;
    private final Intent intent;

    public Link(GOLinkRecognizer.LinkType type, String url, String title, String drawableName, Intent intent) {
        this.type = type;
        this.url = url;
        this.title = title;
        this.drawableName = drawableName;
        this.intent = intent;
    }

    public GOLinkRecognizer.LinkType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Design image name (GOImageManager) of the icon.
     */
    public String getDrawableName() {
        return drawableName;
    }

    public Intent getIntent() {
        return intent;
    }
}
