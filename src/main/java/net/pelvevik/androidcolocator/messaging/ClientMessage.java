/*
 * Defines the message a client sends, as a Wire protocol-buffer type with eighteen numbered
 * fields: eight repeated lists (location, Bluetooth, iBeacon, Wi-Fi, alias, user-input location,
 * Wi-Fi RTT and Eddystone entries) and ten singular fields such as marker, capability, battery,
 * client key, device id, timestamps and the surveryMode flag. Instances are made either through
 * the public constructor or by filling a Builder and calling build, which funnels into that same
 * constructor. The Builder copy constructor turns an existing message back into an editable
 * builder. Equality compares every field, and the hash is computed once and then cached in the
 * inherited hashCode field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Every field is final and each list is wrapped by immutableCopyOf, so a built message cannot be
 * changed through its own fields, though nested singular messages are held by reference.
 */
public final class ClientMessage extends Message {

    /**
     * Default values for each field; the constructor does not read these constants, so a singular
     * field that was never set stays null and a reader can fall back to the matching constant.
     */
    public static final List<LocationMessage> DEFAULT_LOCATIONMESSAGE = Collections.emptyList();

    public static final List<Bluetooth> DEFAULT_BLUETOOTHMESSAGE = Collections.emptyList();

    public static final List<IBeacon> DEFAULT_IBEACONMESSAGE = Collections.emptyList();

    public static final List<WifiMessage> DEFAULT_WIFIMESSAGE = Collections.emptyList();

    public static final List<AliasMessage> DEFAULT_ALIAS = Collections.emptyList();

    public static final String DEFAULT_CLIENTKEY = "";

    public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;

    /**
     * The timestamp fields are encoded as UINT64 but held in a Java Long, so an unsigned value
     * above Long.MAX_VALUE would read back as a negative long.
     */
    public static final Long DEFAULT_RECEIVEDTIMESTAMP = 0L;

    public static final Long DEFAULT_SENTTIME = 0L;

    public static final ByteString DEFAULT_MESSAGEIDENTIFIER = ByteString.EMPTY;

    public static final List<UserInputLocationMessage> DEFAULT_USERINPUTLOCATIONMESSAGE = Collections.emptyList();

    public static final Boolean DEFAULT_SURVERYMODE = false;

    public static final List<WifiRTTMessage> DEFAULT_WIFIRTTMESSAGE = Collections.emptyList();

    public static final List<EddystoneBeacon> DEFAULT_EDDYSTONEMESSAGE = Collections.emptyList();

    /**
     * Tag numbers are the field numbers used in the encoded bytes; changing one makes this class
     * disagree with data encoded under the old number. REPEATED fields hold zero or more elements
     * of the given messageType.
     */
    @ProtoField(
            tag = 1,
            messageType = LocationMessage.class,
            label = Label.REPEATED
    )
    public final List<LocationMessage> locationMessage;

    @ProtoField(
            tag = 2,
            messageType = Bluetooth.class,
            label = Label.REPEATED
    )
    public final List<Bluetooth> bluetoothMessage;

    @ProtoField(
            tag = 3,
            messageType = IBeacon.class,
            label = Label.REPEATED
    )
    public final List<IBeacon> ibeaconMessage;

    @ProtoField(
            tag = 4,
            messageType = WifiMessage.class,
            label = Label.REPEATED
    )
    public final List<WifiMessage> wifiMessage;

    /**
     * Singular field with no type attribute that holds a nested message; null stands for a field
     * that was not set.
     */
    @ProtoField(
            tag = 5
    )
    public final MarkerMessage marker;

    @ProtoField(
            tag = 6,
            messageType = AliasMessage.class,
            label = Label.REPEATED
    )
    public final List<AliasMessage> alias;

    @ProtoField(
            tag = 7
    )
    public final Capability capability;

    @ProtoField(
            tag = 8
    )
    public final Battery battery;

    @ProtoField(
            tag = 9,
            type = Datatype.STRING
    )
    public final String clientKey;

    @ProtoField(
            tag = 10,
            type = Datatype.BYTES
    )
    public final ByteString deviceId;

    @ProtoField(
            tag = 11,
            type = Datatype.UINT64
    )
    public final Long receivedTimestamp;

    @ProtoField(
            tag = 12,
            type = Datatype.UINT64
    )
    public final Long sentTime;

    @ProtoField(
            tag = 13
    )
    public final IosCapability iosCapability;

    @ProtoField(
            tag = 14,
            type = Datatype.BYTES
    )
    public final ByteString messageIdentifier;

    @ProtoField(
            tag = 15,
            messageType = UserInputLocationMessage.class,
            label = Label.REPEATED
    )
    public final List<UserInputLocationMessage> userInputLocationMessage;

    /**
     * Declared as Boolean rather than boolean so that null, meaning unset, stays distinct from
     * false.
     */
    @ProtoField(
            tag = 16,
            type = Datatype.BOOL
    )
    public final Boolean surveryMode;

    @ProtoField(
            tag = 17,
            messageType = WifiRTTMessage.class,
            label = Label.REPEATED
    )
    public final List<WifiRTTMessage> wifiRttMessage;

    @ProtoField(
            tag = 18,
            messageType = EddystoneBeacon.class,
            label = Label.REPEATED
    )
    public final List<EddystoneBeacon> eddystonemessage;

    /**
     * Mutable accumulator with public fields; each setter returns the builder for chaining, list
     * setters run checkForNulls on the list first, and singular setters accept null to clear a
     * field.
     */
    public static final class Builder extends Message.Builder<ClientMessage> {

        public ByteString deviceId;

        public Battery battery;

        public MarkerMessage marker;

        public String clientKey;

        public Capability capability;

        public Long receivedTimestamp;

        public List<WifiMessage> wifiMessage;

        public List<AliasMessage> alias;

        public List<Bluetooth> bluetoothMessage;

        public List<LocationMessage> locationMessage;

        public List<IBeacon> ibeaconMessage;

        public Long sentTime;

        public IosCapability iosCapability;

        public ByteString messageIdentifier;

        public List<UserInputLocationMessage> userInputLocationMessage;

        public Boolean surveryMode;

        public List<WifiRTTMessage> wifiRttMessage;

        public List<EddystoneBeacon> eddystonemessage;

        public Builder() {
        }

        /**
         * Copies an existing message into a builder; a null message leaves every field null, the
         * same as the no-argument constructor.
         */
        public Builder(ClientMessage message) {
            super(message);
            if (message == null) {
                return;
            }

            // Lists go through copyOf so that edits made to the builder's lists do not reach the
            // source message's lists, while the singular fields below are shared by reference with
            // the source.
            this.locationMessage = Message.copyOf(message.locationMessage);
            this.bluetoothMessage = Message.copyOf(message.bluetoothMessage);
            this.ibeaconMessage = Message.copyOf(message.ibeaconMessage);
            this.wifiMessage = Message.copyOf(message.wifiMessage);
            this.marker = message.marker;
            this.alias = Message.copyOf(message.alias);
            this.capability = message.capability;
            this.battery = message.battery;
            this.clientKey = message.clientKey;
            this.deviceId = message.deviceId;
            this.receivedTimestamp = message.receivedTimestamp;
            this.sentTime = message.sentTime;
            this.iosCapability = message.iosCapability;
            this.messageIdentifier = message.messageIdentifier;
            this.userInputLocationMessage = Message.copyOf(message.userInputLocationMessage);
            this.surveryMode = message.surveryMode;
            this.wifiRttMessage = Message.copyOf(message.wifiRttMessage);
            this.eddystonemessage = Message.copyOf(message.eddystonemessage);
        }

        /**
         * checkForNulls runs before the assignment, so a list holding a null element raises an
         * exception and the builder keeps its previous alias value.
         */
        public ClientMessage.Builder alias(List<AliasMessage> alias) {
            checkForNulls(alias);
            this.alias = alias;
            return this;
        }

        public ClientMessage.Builder battery(Battery battery) {
            this.battery = battery;
            return this;
        }

        public ClientMessage.Builder bluetoothMessage(List<Bluetooth> bluetoothMessage) {
            checkForNulls(bluetoothMessage);
            this.bluetoothMessage = bluetoothMessage;
            return this;
        }

        /**
         * Each call yields a new message; the builder stays usable afterwards, and because the
         * constructor passes each list through immutableCopyOf, later edits to the builder's lists
         * do not show in the message already built.
         */
        public ClientMessage build() {
            return new ClientMessage(this);
        }

        public ClientMessage.Builder capability(Capability capability) {
            this.capability = capability;
            return this;
        }

        public ClientMessage.Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public ClientMessage.Builder deviceId(ByteString deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public ClientMessage.Builder eddystonemessage(List<EddystoneBeacon> eddystonemessage) {
            checkForNulls(eddystonemessage);
            this.eddystonemessage = eddystonemessage;
            return this;
        }

        public ClientMessage.Builder ibeaconMessage(List<IBeacon> ibeaconMessage) {
            checkForNulls(ibeaconMessage);
            this.ibeaconMessage = ibeaconMessage;
            return this;
        }

        public ClientMessage.Builder iosCapability(IosCapability iosCapability) {
            this.iosCapability = iosCapability;
            return this;
        }

        public ClientMessage.Builder locationMessage(List<LocationMessage> locationMessage) {
            checkForNulls(locationMessage);
            this.locationMessage = locationMessage;
            return this;
        }

        public ClientMessage.Builder marker(MarkerMessage marker) {
            this.marker = marker;
            return this;
        }

        public ClientMessage.Builder messageIdentifier(ByteString messageIdentifier) {
            this.messageIdentifier = messageIdentifier;
            return this;
        }

        public ClientMessage.Builder receivedTimestamp(Long receivedTimestamp) {
            this.receivedTimestamp = receivedTimestamp;
            return this;
        }

        public ClientMessage.Builder sentTime(Long sentTime) {
            this.sentTime = sentTime;
            return this;
        }

        public ClientMessage.Builder surveryMode(Boolean surveryMode) {
            this.surveryMode = surveryMode;
            return this;
        }

        public ClientMessage.Builder userInputLocationMessage(List<UserInputLocationMessage> userInputLocationMessage) {
            checkForNulls(userInputLocationMessage);
            this.userInputLocationMessage = userInputLocationMessage;
            return this;
        }

        public ClientMessage.Builder wifiMessage(List<WifiMessage> wifiMessage) {
            checkForNulls(wifiMessage);
            this.wifiMessage = wifiMessage;
            return this;
        }

        public ClientMessage.Builder wifiRttMessage(List<WifiRTTMessage> wifiRttMessage) {
            checkForNulls(wifiRttMessage);
            this.wifiRttMessage = wifiRttMessage;
            return this;
        }
    }

    /**
     * Takes every field in tag order; each list goes through immutableCopyOf so the message keeps
     * an unmodifiable list, while singular values, nulls included, are stored exactly as given.
     */
    public ClientMessage(List<LocationMessage> locationMessage, List<Bluetooth> bluetoothMessage, List<IBeacon> ibeaconMessage, List<WifiMessage> wifiMessage, MarkerMessage marker, List<AliasMessage> alias, Capability capability, Battery battery, String clientKey, ByteString deviceId, Long receivedTimestamp, Long sentTime, IosCapability iosCapability, ByteString messageIdentifier, List<UserInputLocationMessage> userInputLocationMessage, Boolean surveryMode, List<WifiRTTMessage> wifiRttMessage, List<EddystoneBeacon> eddystonemessage) {
        this.locationMessage = Message.immutableCopyOf(locationMessage);
        this.bluetoothMessage = Message.immutableCopyOf(bluetoothMessage);
        this.ibeaconMessage = Message.immutableCopyOf(ibeaconMessage);
        this.wifiMessage = Message.immutableCopyOf(wifiMessage);
        this.marker = marker;
        this.alias = Message.immutableCopyOf(alias);
        this.capability = capability;
        this.battery = battery;
        this.clientKey = clientKey;
        this.deviceId = deviceId;
        this.receivedTimestamp = receivedTimestamp;
        this.sentTime = sentTime;
        this.iosCapability = iosCapability;
        this.messageIdentifier = messageIdentifier;
        this.userInputLocationMessage = Message.immutableCopyOf(userInputLocationMessage);
        this.surveryMode = surveryMode;
        this.wifiRttMessage = Message.immutableCopyOf(wifiRttMessage);
        this.eddystonemessage = Message.immutableCopyOf(eddystonemessage);
    }

    /**
     * Called only from Builder.build: it delegates to the public constructor, then setBuilder
     * hands the builder to the base class so that state the base builder holds beyond these
     * fields, such as unknown fields, carries over.
     */
    private ClientMessage(ClientMessage.Builder builder) {
        this(builder.locationMessage, builder.bluetoothMessage, builder.ibeaconMessage, builder.wifiMessage, builder.marker, builder.alias, builder.capability, builder.battery, builder.clientKey, builder.deviceId, builder.receivedTimestamp, builder.sentTime, builder.iosCapability, builder.messageIdentifier, builder.userInputLocationMessage, builder.surveryMode, builder.wifiRttMessage, builder.eddystonemessage);
        this.setBuilder(builder);
    }

    /**
     * Two messages are equal only when all eighteen fields match pairwise through the inherited
     * null-tolerant equals helper; the cached hashCode plays no part in the comparison.
     */
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ClientMessage)) {
            return false;
        } else {
            ClientMessage o = (ClientMessage)other;
            // The && chain stops at the first field that differs, so the order of the checks
            // affects only how much work is done, not the result.
            return this.equals(this.locationMessage, o.locationMessage) && this.equals(this.bluetoothMessage, o.bluetoothMessage) && this.equals(this.ibeaconMessage, o.ibeaconMessage) && this.equals(this.wifiMessage, o.wifiMessage) && this.equals(this.marker, o.marker) && this.equals(this.alias, o.alias) && this.equals(this.capability, o.capability) && this.equals(this.battery, o.battery) && this.equals(this.clientKey, o.clientKey) && this.equals(this.deviceId, o.deviceId) && this.equals(this.receivedTimestamp, o.receivedTimestamp) && this.equals(this.sentTime, o.sentTime) && this.equals(this.iosCapability, o.iosCapability) && this.equals(this.messageIdentifier, o.messageIdentifier) && this.equals(this.userInputLocationMessage, o.userInputLocationMessage) && this.equals(this.surveryMode, o.surveryMode) && this.equals(this.wifiRttMessage, o.wifiRttMessage) && this.equals(this.eddystonemessage, o.eddystonemessage);
        }
    }

    /**
     * The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
     * message whose hash works out to exactly 0 is recomputed on each call and gets the same value
     * every time.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Absent repeated fields count as 1 and absent singular fields as 0; each later step
            // multiplies the running result by 37 before adding the next field's hash, so two
            // absent lists in a row give 1*37+1 = 38.
            result = this.locationMessage != null ? this.locationMessage.hashCode() : 1;
            result = result * 37 + (this.bluetoothMessage != null ? this.bluetoothMessage.hashCode() : 1);
            result = result * 37 + (this.ibeaconMessage != null ? this.ibeaconMessage.hashCode() : 1);
            result = result * 37 + (this.wifiMessage != null ? this.wifiMessage.hashCode() : 1);
            result = result * 37 + (this.marker != null ? this.marker.hashCode() : 0);
            result = result * 37 + (this.alias != null ? this.alias.hashCode() : 1);
            result = result * 37 + (this.capability != null ? this.capability.hashCode() : 0);
            result = result * 37 + (this.battery != null ? this.battery.hashCode() : 0);
            result = result * 37 + (this.clientKey != null ? this.clientKey.hashCode() : 0);
            result = result * 37 + (this.deviceId != null ? this.deviceId.hashCode() : 0);
            result = result * 37 + (this.receivedTimestamp != null ? this.receivedTimestamp.hashCode() : 0);
            result = result * 37 + (this.sentTime != null ? this.sentTime.hashCode() : 0);
            result = result * 37 + (this.iosCapability != null ? this.iosCapability.hashCode() : 0);
            result = result * 37 + (this.messageIdentifier != null ? this.messageIdentifier.hashCode() : 0);
            result = result * 37 + (this.userInputLocationMessage != null ? this.userInputLocationMessage.hashCode() : 1);
            result = result * 37 + (this.surveryMode != null ? this.surveryMode.hashCode() : 0);
            result = result * 37 + (this.wifiRttMessage != null ? this.wifiRttMessage.hashCode() : 1);
            result = result * 37 + (this.eddystonemessage != null ? this.eddystonemessage.hashCode() : 1);
            // All fields are final, so any thread that computes the hash again arrives at and
            // stores the same number.
            this.hashCode = result;
        }

        return result;
    }
}
