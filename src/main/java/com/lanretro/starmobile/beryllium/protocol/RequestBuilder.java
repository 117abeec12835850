package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.ByteString;
import java.io.IOException;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mutable builder for Request. Its lists may be shared with built messages until they are written
 * to.
 */
public final class RequestBuilder extends GeneratedMessage.Builder implements MessageOrBuilder {
    /**
     * Bits are 1 kind, 2 label, 4 tags list owned by this builder, 8 priority, 16 detail, and 32
     * items list owned by this builder. buildPartialRequest maps priority 8 to 4 and detail 16 to
     * 8.
     */
    private int bitField;
    private Object detail;
    private ByteString kind;
    private Object label;
    private int priority;
    private List tags;
    private List items;

    RequestBuilder(Request.Parent parent) {
        super(parent);
        this.kind = ByteString.EMPTY;
        this.label = "";
        this.tags = Collections.emptyList();
        this.detail = "";
        this.items = Collections.emptyList();
    }

    RequestBuilder() {
        this.kind = ByteString.EMPTY;
        this.label = "";
        this.tags = Collections.emptyList();
        this.detail = "";
        this.items = Collections.emptyList();
    }

    private RequestBuilder mergeFromInternal(Message message) {
        if (message instanceof Request) {
            return mergeFrom((Request) message);
        }
        super.mergeFrom(message);
        return this;
    }

    // Reads fields by wire tag until the end of input or an unhandled tag.
    private RequestBuilder mergeFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        // A tag is field number × 8 + wire type. For example, 42 = 5×8+2 is detail as
        // length-delimited, and 32 = 4×8+0 is priority as a varint.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 means end of input. Collected unknown fields are stored before returning.
                case 0:
                    setUnknownFields(unknownFields.build());
                    onChanged();
                    return this;
                case 10:
                    this.bitField |= 1;
                    this.kind = input.readBytes();
                    continue;
                case 18:
                    this.bitField |= 2;
                    // The label is stored as bytes, and decoding to a String is deferred.
                    this.label = input.readBytes();
                    continue;
                case 26:
                    ensureTagsIsMutable();
                    this.tags.add(input.readBytes());
                    continue;
                case 32:
                    this.bitField |= 8;
                    this.priority = input.readInt32();
                    continue;
                case 42:
                    this.bitField |= 16;
                    this.detail = input.readBytes();
                    continue;
                case 50:
                    ensureItemsIsMutable();
                    this.items.add(input.readBytes());
                    continue;
                default:
                    // Unrecognised tags go into unknownFields. A false result ends the read here,
                    // keeping everything gathered so far.
                    if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                        setUnknownFields(unknownFields.build());
                        onChanged();
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Building a partial copy freezes this builder's lists, so the copy shares them until either
     * side adds an entry, which then copies.
     */
    private RequestBuilder copyBuilder() {
        return new RequestBuilder().mergeFrom(buildPartialRequest());
    }

    /**
     * Without bit 4 the list may be the shared empty list or one taken from a Request, so it is
     * copied before any write.
     */
    private void ensureTagsIsMutable() {
        if ((this.bitField & 4) != 4) {
            this.tags = new ArrayList(this.tags);
            this.bitField |= 4;
        }
    }

    private void ensureItemsIsMutable() {
        if ((this.bitField & 32) != 32) {
            this.items = new ArrayList(this.items);
            this.bitField |= 32;
        }
    }

    public final RequestBuilder setPriority(int priority) {
        this.bitField |= 8;
        this.priority = priority;
        onChanged();
        return this;
    }

    public final RequestBuilder mergeFrom(Request request) {
        // Identity check: merging the default instance changes nothing.
        if (request == Request.getDefaultInstance()) {
            return this;
        }
        if (request.hasKind()) {
            setKind(request.getKind());
        }
        if (request.hasLabel()) {
            setLabel(request.getLabel());
        }
        if (!request.tags.isEmpty()) {
            // An empty builder list adopts the other request's list without copying. Clearing bit
            // 4 makes the next add copy it first.
            if (this.tags.isEmpty()) {
                this.tags = request.tags;
                this.bitField &= -5;
            } else {
                ensureTagsIsMutable();
                this.tags.addAll(request.tags);
            }
            onChanged();
        }
        // Scalars present in the request overwrite this builder's values, while lists are
        // appended.
        if (request.hasPriority()) {
            setPriority(request.getPriority());
        }
        if (request.hasDetail()) {
            setDetail(request.getDetail());
        }
        if (!request.items.isEmpty()) {
            if (this.items.isEmpty()) {
                this.items = request.items;
                this.bitField &= -33;
            } else {
                ensureItemsIsMutable();
                this.items.addAll(request.items);
            }
            onChanged();
        }
        mergeUnknownFields(request.getUnknownFields());
        return this;
    }

    public final RequestBuilder setKind(ByteString value) {
        // Setters reject null with NullPointerException rather than store it.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField |= 1;
        this.kind = value;
        onChanged();
        return this;
    }

    public final RequestBuilder setLabel(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        this.bitField |= 2;
        this.label = str;
        onChanged();
        return this;
    }

    @Override
    public final RequestBuilder mergeFrom(Message message) {
        return mergeFromInternal(message);
    }

    @Override
    public final RequestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return mergeFromStream(input, extensionRegistry);
    }

    public final RequestBuilder addTags(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        ensureTagsIsMutable();
        this.tags.add(value);
        onChanged();
        return this;
    }

    public final RequestBuilder setDetail(String str) {
        if (str == null) {
            throw new NullPointerException();
        }
        this.bitField |= 16;
        this.detail = str;
        onChanged();
        return this;
    }



    public final Request build() {
        Request buildPartialRequest = buildPartialRequest();
        if (buildPartialRequest.isInitialized()) {
            return buildPartialRequest;
        }
        // Thrown when label or priority is unset. buildPartialRequest returns an incomplete
        // message instead.
        throw newUninitializedMessageException((MessageLite) buildPartialRequest);
    }

    public final RequestBuilder addItems(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        ensureItemsIsMutable();
        this.items.add(value);
        onChanged();
        return this;
    }


    @Override
    public final Descriptors.Descriptor getDescriptorForType() {
        return Request.getDescriptor();
    }

    @Override
    public final RequestBuilder clone() {
        return copyBuilder();
    }


    @Override
    protected final GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return DescriptorHolder.packageFieldAccessors;
    }


    @Override
    public final Request buildPartial() {
        return buildPartialRequest();
    }




    public final Request buildPartialRequest() {
        Request request = new Request(this);
        int fromBits = this.bitField;
        // Presence bits are renumbered into Request's layout: kind 1, label 2, priority 8 to 4,
        // detail 16 to 8. For example, builder bits 27 (kind, label, priority, detail) become 15.
        int toBits = (fromBits & 1) == 1 ? 1 : 0;
        request.kind = this.kind;
        int labelBits = toBits | ((fromBits & 2) == 2 ? 2 : 0);
        request.label = this.label;
        if ((this.bitField & 4) == 4) {
            // Lists are frozen and shared with the Request. Clearing bit 4 makes a later addTags
            // copy instead of altering the built message.
            this.tags = Collections.unmodifiableList(this.tags);
            this.bitField &= -5;
        }
        request.tags = this.tags;
        toBits = labelBits | ((fromBits & 8) == 8 ? 4 : 0);
        request.priority = this.priority;
        toBits |= (fromBits & 16) == 16 ? 8 : 0;
        request.detail = this.detail;
        if ((this.bitField & 32) == 32) {
            this.items = Collections.unmodifiableList(this.items);
            this.bitField &= -33;
        }
        request.items = this.items;
        request.bitField = toBits;
        onBuilt();
        return request;
    }

    @Override
    public final boolean isInitialized() {
        // Same rule as Request.n(): label (bit 2) and priority (bit 8 here) must be set.
        return (this.bitField & 2) == 2 && (this.bitField & 8) == 8;
    }

    @Override
    public final Request getDefaultInstanceForType() {
        return Request.getDefaultInstance();
    }
}
