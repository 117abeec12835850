/*
 * Protobuf message holding a client's version, GUID, product package, product version and
 * component version, plus a repeated list of Request entries. PackageMessageBuilder fills the
 * package-private fields and sets bitField, whose low five bits mark which scalar fields are
 * present. The has methods test those bits, and writeTo and getSerializedSize emit only present
 * fields plus unknown fields. The descriptor and accessor table come from DescriptorHolder.
 * Validity and serialized size are computed once and memoized, so the fields are not expected to
 * change after building.
 */
package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.Internal;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import java.io.IOException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public final class PackageMessage extends GeneratedMessage implements
        MessageOrBuilder {
    /** BuilderParent is protected in GeneratedMessage, so the builders take it as this. */
    interface Parent extends GeneratedMessage.BuilderParent {
    }

    private PackageMessage() {}

    PackageMessage(PackageMessageBuilder builder) {
        super(builder);
    }

    /**
     * -1 means not yet computed; 0 and 1 cache a false or true result of isInitialized.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * -1 means not yet computed; otherwise this holds the byte count from getSerializedSize.
     */
    private int memoizedSerializedSize = -1;

    public static PackageMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Field builders are never forced for this message.
    static boolean useFieldBuilders() {
        return false;
    }

    @Override
    public Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DescriptorHolder.clientDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorHolder.clientFieldAccessors;
    }

    /**
     * Presence bits: 0x01 version, 0x02 client GUID, 0x04 product package, 0x08 product version,
     * 0x10 component version. A getter still returns a value when its bit is clear.
     */
    int bitField;

    int version;

    public boolean hasVersion() {
        return ((bitField & 0x00000001) == 0x00000001);
    }

    public int getVersion() {
        return version;
    }

    ByteString clientGuid;

    public boolean hasClientGuid() {
        return ((bitField & 0x00000002) == 0x00000002);
    }

    public ByteString getClientGuid() {
        return clientGuid;
    }

    /**
     * Holds either a String or the raw ByteString read off the wire; the two accessors swap it to
     * whichever form they last needed.
     */
    Object clientProductPackage;

    public boolean hasClientProductPackage() {
        return ((bitField & 0x00000004) == 0x00000004);
    }

    /**
     * Decodes the ByteString as UTF-8 and caches the String only when the bytes are valid UTF-8,
     * so invalid input is decoded again on each call and its original bytes are kept for
     * serialization.
     */
    public String getClientProductPackage() {
        Object ref = clientProductPackage;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                clientProductPackage = s;
            }
            return s;
        }
    }

    /**
     * Encodes a cached String once and stores the ByteString, so repeated writes reuse the same
     * bytes.
     */
    private ByteString getClientProductPackageBytes() {
        Object ref = clientProductPackage;
        if (ref instanceof String) {
            ByteString b =
                ByteString.copyFromUtf8((String) ref);
            clientProductPackage = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    int clientProductVersion;

    public boolean hasClientProductVersion() {
        return ((bitField & 0x00000008) == 0x00000008);
    }

    public int getClientProductVersion() {
        return clientProductVersion;
    }

    Object clientComponentVersion;
    public boolean hasClientComponentVersion() {
        return ((bitField & 0x00000010) == 0x00000010);
    }

    /**
     * Uses the same caching as getClientProductPackage: a ByteString is replaced by its String
     * only when it is valid UTF-8.
     */
    public String getClientComponentVersion() {
        Object ref = clientComponentVersion;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                clientComponentVersion = s;
            }
            return s;
        }
    }
    private ByteString getClientComponentVersionBytes() {
        Object ref = clientComponentVersion;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            clientComponentVersion = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Raw list of Request messages for field 5; it has no presence bit, and isInitialized and
     * writeTo cast each element to Request or MessageLite.
     */
    List packages;

    // Version, client GUID, product package and product version are required,
    // and every package must be initialized too.
    @Override
    public boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        if (!hasVersion()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasClientGuid()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasClientProductPackage()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasClientProductVersion()) {
            memoizedIsInitialized = 0;
            return false;
        }
        // An empty list passes; otherwise each Request must itself report isInitialized.
        for (int i = 0; i < packages.size(); i++) {
            if (!((Request) packages.get(i)).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException,
    UnsupportedEncodingException {
        // Called first so that the sizes of nested messages are cached before writeMessage needs
        // their lengths.
        getSerializedSize();
        if (((bitField & 0x00000001) == 0x00000001)) {
            output.writeInt32(1, version);
        }
        if (((bitField & 0x00000002) == 0x00000002)) {
            output.writeBytes(2, clientGuid);
        }
        if (((bitField & 0x00000004) == 0x00000004)) {
            output.writeBytes(3, getClientProductPackageBytes());
        }
        if (((bitField & 0x00000008) == 0x00000008)) {
            output.writeInt32(4, clientProductVersion);
        }
        // Packages are written between fields 4 and 6, which keeps the output in field-number
        // order.
        for (int i = 0; i < packages.size(); i++) {
            output.writeMessage(5, (MessageLite) packages.get(i));
        }
        if (((bitField & 0x00000010) == 0x00000010)) {
            output.writeBytes(6, getClientComponentVersionBytes());
        }
        getUnknownFields().writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        // Example: with only version 3 set, tag 1 takes one byte and the varint one byte, so size
        // is 2 plus any unknown-field bytes.
        size = 0;
        if (((bitField & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeInt32Size(1, version);
        }
        if (((bitField & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeBytesSize(2, clientGuid);
        }
        if (((bitField & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream.computeBytesSize(3, getClientProductPackageBytes());
        }
        if (((bitField & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream.computeInt32Size(4, clientProductVersion);
        }
        for (int i = 0; i < packages.size(); i++) {
            size += CodedOutputStream.computeMessageSize(5, (MessageLite) packages.get(i));
        }
        if (((bitField & 0x00000010) == 0x00000010)) {
            size += CodedOutputStream.computeBytesSize(6, getClientComponentVersionBytes());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static PackageMessageBuilder newBuilder() {
        return new PackageMessageBuilder();
    }

    @Override
    public Message.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies this message's fields into a fresh builder through mergeFrom.
     */
    @Override
    public Message.Builder toBuilder() {
        return newBuilder().mergeFrom(this);
    }

    @Override
    protected Message.Builder newBuilderForType(final GeneratedMessage.BuilderParent parent) {
        // The method reference turns parent into a PackageMessage.Parent, so changes in this
        // builder call the parent's markDirty.
        return new PackageMessageBuilder(parent::markDirty);
    }

    private static final PackageMessage DEFAULT_INSTANCE;

    static {
        // The default instance has every field at its zero or empty value and bitField 0, so all
        // has methods return false and isInitialized is false.
        DEFAULT_INSTANCE = new PackageMessage();
        DEFAULT_INSTANCE.version = 0;
        DEFAULT_INSTANCE.clientGuid = ByteString.EMPTY;
        DEFAULT_INSTANCE.clientProductPackage = "";
        DEFAULT_INSTANCE.clientProductVersion = 0;
        DEFAULT_INSTANCE.clientComponentVersion = "";
        DEFAULT_INSTANCE.packages = Collections.emptyList();
    }
}
