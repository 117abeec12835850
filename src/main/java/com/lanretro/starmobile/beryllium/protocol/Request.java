package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.Internal;
import java.io.IOException;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * Message with kind, label, tags, priority, detail and items. Fields are set by
 * RequestBuilder.buildPartialRequest and not reassigned later, except by the string/byte caches
 * below.
 */
public final class Request extends GeneratedMessage implements MessageOrBuilder {
    /** BuilderParent is protected in GeneratedMessage, so the builders take it as this. */
    interface Parent extends GeneratedMessage.BuilderParent {
    }

    private static final Request DEFAULT_INSTANCE = new Request();
    /**
     * Presence bits are 1 kind, 2 label, 4 priority and 8 detail. They differ from the builder's
     * bits, which also track list ownership.
     */
    int bitField;
    /**
     * detail and label hold either a String or its bytes. The getters and byte accessors swap one
     * form for the other as a cache.
     */
    Object detail;
    ByteString kind;
    Object label;
    int priority;
    List tags;
    /**
     * -1 means not yet computed. o() fills it once and reuses it afterwards.
     */
    private int memoizedSize = -1;
    /**
     * -1 means not checked yet, 0 means a required field is missing, and 1 means complete.
     */
    private byte memoizedIsInitialized = (byte) -1;
    List items;

    Request(RequestBuilder requestBuilder) {
        super(requestBuilder);
    }

    /**
     * Only for DEFAULT_INSTANCE: every field is empty and no presence bit is set.
     */
    private Request() {
        this.kind = ByteString.EMPTY;
        this.label = "";
        this.tags = Collections.emptyList();
        this.priority = 0;
        this.detail = "";
        this.items = Collections.emptyList();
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

    // Converts the label to bytes and caches the bytes in its place.
    private ByteString getKindBytes() {
        Object obj = this.label;
        if (obj instanceof String) {
            this.label = ByteString.copyFromUtf8((String) obj);
            return (ByteString) this.label;
        }
        return (ByteString) obj;
    }

    // Converts the detail to bytes and caches the bytes in its place.
    private ByteString getDetailBytes() {
        Object obj = this.detail;
        if (obj instanceof String) {
            this.detail = ByteString.copyFromUtf8((String) obj);
            return (ByteString) this.detail;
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
        // The size is computed and cached before writing. This also converts label and detail to
        // bytes once.
        getSerializedSize();
        if ((this.bitField & 1) == 1) {
            output.writeBytes(1, this.kind);
        }
        if ((this.bitField & 2) == 2) {
            output.writeBytes(2, getKindBytes());
        }
        // Repeated fields are written as one entry per element, in list order. An empty list
        // writes nothing.
        for (i = 0; i < this.tags.size(); i++) {
            output.writeBytes(3, (ByteString) this.tags.get(i));
        }
        if ((this.bitField & 4) == 4) {
            output.writeInt32(4, this.priority);
        }
        if ((this.bitField & 8) == 8) {
            output.writeBytes(5, getDetailBytes());
        }
        for (i = 0; i < this.items.size(); i++) {
            output.writeBytes(6, (ByteString) this.items.get(i));
        }
        // Unknown fields kept from parsing are written last, after all known fields.
        getUnknownFields().writeTo(output);
    }

    @Override
    protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorHolder.packageFieldAccessors;
    }

    public final boolean hasKind() {
        return (this.bitField & 1) == 1;
    }

    public final ByteString getKind() {
        return this.kind;
    }

    public final boolean hasLabel() {
        return (this.bitField & 2) == 2;
    }

    public final String getLabel() {
        Object obj = this.label;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString bytes = (ByteString) obj;
        String str = bytes.toStringUtf8();
        // The decoded string replaces the bytes only when g.a accepts them. Otherwise each call
        // decodes again.
        if (Internal.isValidUtf8(bytes)) {
            this.label = str;
        }
        return str;
    }

    public final boolean hasPriority() {
        return (this.bitField & 4) == 4;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final boolean hasDetail() {
        return (this.bitField & 8) == 8;
    }

    public final String getDetail() {
        Object obj = this.detail;
        if (obj instanceof String) {
            return (String) obj;
        }
        ByteString bytes = (ByteString) obj;
        String str = bytes.toStringUtf8();
        if (Internal.isValidUtf8(bytes)) {
            this.detail = str;
        }
        return str;
    }

    /**
     * A request is complete only when label and priority are both present. kind, detail and the
     * lists are optional.
     */
    @Override
    public final boolean isInitialized() {
        byte memoized = this.memoizedIsInitialized;
        if (memoized != (byte) -1) {
            return memoized == (byte) 1;
        } else {
            if (!hasLabel()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (hasPriority()) {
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
        // Sizes must follow the writes in a(h) field by field, so a change to one needs the same
        // change to the other.
        size = (this.bitField & 1) == 1 ? CodedOutputStream.computeBytesSize(1, this.kind) + 0 : 0;
        if ((this.bitField & 2) == 2) {
            size += CodedOutputStream.computeBytesSize(2, getKindBytes());
        }
        int tagsSize = 0;
        for (int index = 0; index < this.tags.size(); index++) {
            tagsSize += CodedOutputStream.computeBytesSizeNoTag((ByteString) this.tags.get(index));
        }
        // Each tag also costs one byte for its key: field 3 length-delimited is key 26, which fits
        // in one varint byte. For example, three tags add 3 bytes beyond their encoded lengths.
        size += tagsSize + (this.tags.size() * 1);
        if ((this.bitField & 4) == 4) {
            size += CodedOutputStream.computeInt32Size(4, this.priority);
        }
        if ((this.bitField & 8) == 8) {
            size += CodedOutputStream.computeBytesSize(5, getDetailBytes());
        }
        int itemsSize = 0;
        for (int index = 0; index < this.items.size(); index++) {
            itemsSize += CodedOutputStream.computeBytesSizeNoTag((ByteString) this.items.get(index));
        }
        // Items pay the same one-byte key per element (key 50).
        size = ((itemsSize + (this.items.size() * 1)) + size) + getUnknownFields().getSerializedSize();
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
