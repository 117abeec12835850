package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.Internal;
import java.io.IOException;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * Message with fileSha2, packageName, signerKeys, cookie, installerPackageName and
 * signerKeysSha2. Fields are set by RequestBuilder.buildPartialRequest and not reassigned later,
 * except by the string/byte caches below.
 */
public final class Request extends GeneratedMessage implements MessageOrBuilder {
    /** BuilderParent is protected in GeneratedMessage, so the builders take it as this. */
    interface Parent extends GeneratedMessage.BuilderParent {
    }

    private static final Request DEFAULT_INSTANCE = new Request();
    /**
     * Presence bits are 1 fileSha2, 2 packageName, 4 cookie and 8 installerPackageName. They
     * differ from the builder's bits, which also track list ownership.
     */
    int bitField;
    /**
     * installerPackageName and packageName hold either a String or its bytes. The getters and
     * byte accessors swap one form for the other as a cache.
     */
    Object installerPackageName;
    ByteString fileSha2;
    Object packageName;
    int cookie;
    List signerKeys;
    /**
     * -1 means not yet computed. getSerializedSize() fills it once and reuses it afterwards.
     */
    private int memoizedSize = -1;
    /**
     * -1 means not checked yet, 0 means a required field is missing, and 1 means complete.
     */
    private byte memoizedIsInitialized = (byte) -1;
    List signerKeysSha2;

    Request(RequestBuilder requestBuilder) {
        super(requestBuilder);
    }

    /**
     * Only for DEFAULT_INSTANCE: every field is empty and no presence bit is set.
     */
    private Request() {
        this.fileSha2 = ByteString.EMPTY;
        this.packageName = "";
        this.signerKeys = Collections.emptyList();
        this.cookie = 0;
        this.installerPackageName = "";
        this.signerKeysSha2 = Collections.emptyList();
    }

    public static Request getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DescriptorHolder.packageDescriptor;
    }

    public static RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    // Converts the packageName to bytes and caches the bytes in its place.
    private ByteString getPackageNameBytes() {
        Object obj = this.packageName;
        if (obj instanceof String) {
            this.packageName = ByteString.copyFromUtf8((String) obj);
            return (ByteString) this.packageName;
        }
        return (ByteString) obj;
    }

    // Converts the installerPackageName to bytes and caches the bytes in its place.
    private ByteString getInstallerPackageNameBytes() {
        Object obj = this.installerPackageName;
        if (obj instanceof String) {
            this.installerPackageName = ByteString.copyFromUtf8((String) obj);
            return (ByteString) this.installerPackageName;
        }
        return (ByteString) obj;
    }

    @Override
    protected final Message.Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
        return new RequestBuilder(parent::markDirty);
    }

    @Override
    public final void writeTo(CodedOutputStream output)
            throws IOException, UnsupportedEncodingException {
        int i;
        // The size is computed and cached before writing. This also converts packageName and
        // installerPackageName to bytes once.
        getSerializedSize();
        if ((this.bitField & 1) == 1) {
            output.writeBytes(1, this.fileSha2);
        }
        if ((this.bitField & 2) == 2) {
            output.writeBytes(2, getPackageNameBytes());
        }
        // Repeated fields are written as one entry per element, in list order. An empty list
        // writes nothing.
        for (i = 0; i < this.signerKeys.size(); i++) {
            output.writeBytes(3, (ByteString) this.signerKeys.get(i));
        }
        if ((this.bitField & 4) == 4) {
            output.writeInt32(4, this.cookie);
        }
        if ((this.bitField & 8) == 8) {
            output.writeBytes(5, getInstallerPackageNameBytes());
        }
        for (i = 0; i < this.signerKeysSha2.size(); i++) {
            output.writeBytes(6, (ByteString) this.signerKeysSha2.get(i));
        }
        // Unknown fields kept from parsing are written last, after all known fields.
        getUnknownFields().writeTo(output);
    }

    @Override
    protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorHolder.packageFieldAccessors;
    }

    public final boolean hasFileSha2() {
        return (this.bitField & 1) == 1;
    }

    public final ByteString getFileSha2() {
        return this.fileSha2;
    }

    public final boolean hasPackageName() {
        return (this.bitField & 2) == 2;
    }

    public final String getPackageName() {
        Object obj = this.packageName;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString bytes = (ByteString) obj;
        String str = bytes.toStringUtf8();
        // The decoded string replaces the bytes only when Internal.isValidUtf8 accepts them.
        // Otherwise each call decodes again.
        if (Internal.isValidUtf8(bytes)) {
            this.packageName = str;
        }
        return str;
    }

    public final boolean hasCookie() {
        return (this.bitField & 4) == 4;
    }

    public final int getCookie() {
        return this.cookie;
    }

    public final boolean hasInstallerPackageName() {
        return (this.bitField & 8) == 8;
    }

    public final String getInstallerPackageName() {
        Object obj = this.installerPackageName;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString bytes = (ByteString) obj;
        String str = bytes.toStringUtf8();
        if (Internal.isValidUtf8(bytes)) {
            this.installerPackageName = str;
        }
        return str;
    }

    /**
     * A request is complete only when packageName and cookie are both present. fileSha2,
     * installerPackageName and the lists are optional.
     */
    @Override
    public final boolean isInitialized() {
        byte memoized = this.memoizedIsInitialized;
        if (memoized != (byte) -1) {
            return memoized == (byte) 1;
        } else {
            if (!hasPackageName()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (hasCookie()) {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            } else {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            }
        }
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // Sizes must follow the writes in writeTo field by field, so a change to one needs the same
        // change to the other.
        size = (this.bitField & 1) == 1 ? CodedOutputStream.computeBytesSize(1, this.fileSha2) + 0 : 0;
        if ((this.bitField & 2) == 2) {
            size += CodedOutputStream.computeBytesSize(2, getPackageNameBytes());
        }
        int signerKeysSize = 0;
        for (int index = 0; index < this.signerKeys.size(); index++) {
            signerKeysSize += CodedOutputStream.computeBytesSizeNoTag((ByteString) this.signerKeys.get(index));
        }
        // Each signer key also costs one byte for its key: field 3 length-delimited is key 26,
        // which fits in one varint byte. For example, three signer keys add 3 bytes beyond their
        // encoded lengths.
        size += signerKeysSize + (this.signerKeys.size() * 1);
        if ((this.bitField & 4) == 4) {
            size += CodedOutputStream.computeInt32Size(4, this.cookie);
        }
        if ((this.bitField & 8) == 8) {
            size += CodedOutputStream.computeBytesSize(5, getInstallerPackageNameBytes());
        }
        int signerKeysSha2Size = 0;
        for (int index = 0; index < this.signerKeysSha2.size(); index++) {
            signerKeysSha2Size += CodedOutputStream.computeBytesSizeNoTag((ByteString) this.signerKeysSha2.get(index));
        }
        // Signer key hashes pay the same one-byte key per element (key 50).
        size = ((signerKeysSha2Size + (this.signerKeysSha2.size() * 1)) + size) + getUnknownFields().getSerializedSize();
        // Caching assumes the fields do not change after the message is built.
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final Message.Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public final Message.Builder toBuilder() {
        return newBuilder().mergeFrom(this);
    }

    @Override
    public final Message getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }
}
