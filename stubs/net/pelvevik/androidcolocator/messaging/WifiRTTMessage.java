// Stand-in for the CoLocator SDK's WifiRTTMessage message (not served from Maven Central): only the
// type that ClientMessage names, with no fields.
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class WifiRTTMessage extends Message {
}
