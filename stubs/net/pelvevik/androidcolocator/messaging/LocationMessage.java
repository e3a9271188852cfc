// Stand-in for the CoLocator SDK's LocationMessage message (not served from Maven Central): only the
// type that ClientMessage names, with no fields.
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class LocationMessage extends Message {
}
