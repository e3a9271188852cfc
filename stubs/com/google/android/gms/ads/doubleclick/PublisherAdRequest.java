// Stand-in for Google Mobile Ads' DFP ad request (play-services-ads is not served): plain data.
package com.google.android.gms.ads.doubleclick;

/**
 * Unlike the real request, this stub's carries only the publisher-provided id.
 */
public final class PublisherAdRequest {

    private final String publisherProvidedId;

    private PublisherAdRequest(Builder builder) {
        this.publisherProvidedId = builder.publisherProvidedId;
    }

    @Override
    public String toString() {
        return "PublisherAdRequest(publisherProvidedId=" + publisherProvidedId + ")";
    }

    public static final class Builder {

        private String publisherProvidedId;

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
