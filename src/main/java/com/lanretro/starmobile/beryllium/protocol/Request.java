package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aH;
import com.lanretro.starmobile.beryllium.c.a.a.a.aK;
import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.bb;
import com.lanretro.starmobile.beryllium.c.a.a.a.bc;
import com.lanretro.starmobile.beryllium.c.a.a.a.be;
import com.lanretro.starmobile.beryllium.c.a.a.a.bg;
import com.lanretro.starmobile.beryllium.c.a.a.a.g;
import com.lanretro.starmobile.beryllium.c.a.a.a.h;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * Message with kind, label, tags, priority, detail and items. Fields are set by
 * RequestBuilder.buildPartialRequest and not reassigned later, except by the string/byte caches
 * below.
 */
public final class Request extends aH implements bg {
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
    com.lanretro.starmobile.beryllium.c.a.a.a.f kind;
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
        this.kind = com.lanretro.starmobile.beryllium.c.a.a.a.f.a;
        this.label = "";
        this.tags = Collections.emptyList();
        this.priority = 0;
        this.detail = "";
        this.items = Collections.emptyList();
    }

    public static Request getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final aj getDescriptor() {
        return DescriptorHolder.packageDescriptor;
    }

    public static RequestBuilder newBuilder() {
        return new RequestBuilder();
    }

    // Converts the label to bytes and caches the bytes in its place.
    private com.lanretro.starmobile.beryllium.c.a.a.a.f getKindBytes() {
        Object obj = this.label;
        if (obj instanceof String) {
            this.label = com.lanretro.starmobile.beryllium.c.a.a.a.f.a((String) obj);
            return (com.lanretro.starmobile.beryllium.c.a.a.a.f) this.label;
        }
        return (com.lanretro.starmobile.beryllium.c.a.a.a.f) obj;
    }

    // Converts the detail to bytes and caches the bytes in its place.
    private com.lanretro.starmobile.beryllium.c.a.a.a.f getDetailBytes() {
        Object obj = this.detail;
        if (obj instanceof String) {
            this.detail = com.lanretro.starmobile.beryllium.c.a.a.a.f.a((String) obj);
            return (com.lanretro.starmobile.beryllium.c.a.a.a.f) this.detail;
        }
        return (com.lanretro.starmobile.beryllium.c.a.a.a.f) obj;
    }

    @Override
    protected final bc a(aK parent) {
        return new RequestBuilder(parent);
    }

    @Override
    public final void a(com.lanretro.starmobile.beryllium.c.a.a.a.h output)
            throws com.lanretro.starmobile.beryllium.c.a.a.a.i, UnsupportedEncodingException {
        int i;
        // The size is computed and cached before writing. This also converts label and detail to
        // bytes once.
        o();
        if ((this.bitField & 1) == 1) {
            output.a(1, this.kind);
        }
        if ((this.bitField & 2) == 2) {
            output.a(2, getKindBytes());
        }
        // Repeated fields are written as one entry per element, in list order. An empty list
        // writes nothing.
        for (i = 0; i < this.tags.size(); i++) {
            output.a(3, (com.lanretro.starmobile.beryllium.c.a.a.a.f) this.tags.get(i));
        }
        if ((this.bitField & 4) == 4) {
            output.b(4, this.priority);
        }
        if ((this.bitField & 8) == 8) {
            output.a(5, getDetailBytes());
        }
        for (i = 0; i < this.items.size(); i++) {
            output.a(6, (com.lanretro.starmobile.beryllium.c.a.a.a.f) this.items.get(i));
        }
        // Unknown fields kept from parsing are written last, after all known fields.
        e_().a(output);
    }

    @Override
    protected final aO b_() {
        return DescriptorHolder.packageFieldAccessors;
    }

    public final boolean hasKind() {
        return (this.bitField & 1) == 1;
    }

    public final com.lanretro.starmobile.beryllium.c.a.a.a.f getKind() {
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
        com.lanretro.starmobile.beryllium.c.a.a.a.f bytes = (com.lanretro.starmobile.beryllium.c.a.a.a.f) obj;
        String str = bytes.c();
        // The decoded string replaces the bytes only when g.a accepts them. Otherwise each call
        // decodes again.
        if (g.a(bytes)) {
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
        com.lanretro.starmobile.beryllium.c.a.a.a.f bytes = (com.lanretro.starmobile.beryllium.c.a.a.a.f) obj;
        String str = bytes.c();
        if (g.a(bytes)) {
            this.detail = str;
        }
        return str;
    }

    /**
     * A request is complete only when label and priority are both present. kind, detail and the
     * lists are optional.
     */
    @Override
    public final boolean n() {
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
    public final int o() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        // Sizes must follow the writes in a(h) field by field, so a change to one needs the same
        // change to the other.
        size = (this.bitField & 1) == 1 ? h.b(1, this.kind) + 0 : 0;
        if ((this.bitField & 2) == 2) {
            size += h.b(2, getKindBytes());
        }
        int tagsSize = 0;
        for (int index = 0; index < this.tags.size(); index++) {
            tagsSize += h.b((com.lanretro.starmobile.beryllium.c.a.a.a.f) this.tags.get(index));
        }
        // Each tag also costs one byte for its key: field 3 length-delimited is key 26, which fits
        // in one varint byte. For example, three tags add 3 bytes beyond their encoded lengths.
        size += tagsSize + (this.tags.size() * 1);
        if ((this.bitField & 4) == 4) {
            size += h.e(4, this.priority);
        }
        if ((this.bitField & 8) == 8) {
            size += h.b(5, getDetailBytes());
        }
        int itemsSize = 0;
        for (int index = 0; index < this.items.size(); index++) {
            itemsSize += h.b((com.lanretro.starmobile.beryllium.c.a.a.a.f) this.items.get(index));
        }
        // Items pay the same one-byte key per element (key 50).
        size = ((itemsSize + (this.items.size() * 1)) + size) + e_().o();
        // Caching assumes the fields do not change after the message is built.
        this.memoizedSize = size;
        return size;
    }

    @Override
    public final bc p() {
        return newBuilder();
    }

    @Override
    public final be q() {
        return newBuilder().mergeFrom(this);
    }

    @Override
    public final bb r() {
        return DEFAULT_INSTANCE;
    }
}
