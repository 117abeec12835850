package com.lanretro.starmobile.beryllium.protocol;

import com.lanretro.starmobile.beryllium.c.a.a.a.aH;
import com.lanretro.starmobile.beryllium.c.a.a.a.aK;
import com.lanretro.starmobile.beryllium.c.a.a.a.aO;
import com.lanretro.starmobile.beryllium.c.a.a.a.aY;
import com.lanretro.starmobile.beryllium.c.a.a.a.aj;
import com.lanretro.starmobile.beryllium.c.a.a.a.bb;
import com.lanretro.starmobile.beryllium.c.a.a.a.bc;
import com.lanretro.starmobile.beryllium.c.a.a.a.bd;
import com.lanretro.starmobile.beryllium.c.a.a.a.be;
import com.lanretro.starmobile.beryllium.c.a.a.a.bg;
import com.lanretro.starmobile.beryllium.c.a.a.a.h;
import com.lanretro.starmobile.beryllium.c.a.a.a.i;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * Message with type, status and repeated Record items.
 */
public final class Response extends aH implements bg {
    private static final Response DEFAULT_INSTANCE = new Response();
    /**
     * Presence bits are 1 type and 2 status. Items have no bit, and an empty list means none.
     */
    int bitField;
    List items;
    ResultCode status;
    int type;
    private int memoizedSize = -1;
    private byte memoizedIsInitialized = (byte) -1;

    Response(ResponseBuilder responseBuilder) {
        super(responseBuilder);
    }

    private Response() {
        this.type = 0;
        // getStatus returns UNKNOWN when no status was set.
        this.status = ResultCode.UNKNOWN;
        this.items = Collections.emptyList();
    }

    /**
     * Reads the whole stream through a builder, then completes it with buildParsed.
     */
    public static Response parseFrom(InputStream inputStream) throws aY {
        return ResponseBuilder.buildParsed((ResponseBuilder) newBuilder().a(inputStream));
    }

    public static Response getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final aj getDescriptor() {
        return DescriptorHolder.responseDescriptor;
    }

    public static ResponseBuilder newBuilder() {
        return ResponseBuilder.create();
    }

    @Override
    protected final bc a(aK parent) {
        return new ResponseBuilder(parent);
    }

    @Override
    public final void a(h output) throws i, UnsupportedEncodingException {
        int i;
        o();
        if ((this.bitField & 1) == 1) {
            output.b(1, this.type);
        }
        if ((this.bitField & 2) == 2) {
            // The enum is written as its numeric value from C_().
            output.c(2, this.status.C_());
        }
        for (i = 0; i < this.items.size(); i++) {
            // Each Record is written as a nested message under field 3, in list order.
            output.b(3, (bd) this.items.get(i));
        }
        e_().a(output);
    }

    @Override
    protected final aO b_() {
        return DescriptorHolder.responseFieldAccessors;
    }

    public final boolean hasType() {
        return (this.bitField & 1) == 1;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean hasStatus() {
        return (this.bitField & 2) == 2;
    }

    public final ResultCode getStatus() {
        return this.status;
    }

    public final List getItemsList() {
        return this.items;
    }

    /**
     * A response is complete only when type is set and every Record item is itself complete.
     * status is optional, an empty item list passes, and the result is cached.
     */
    @Override
    public final boolean n() {
        byte memoized = this.memoizedIsInitialized;
        if (memoized != (byte) -1) {
            return memoized == (byte) 1;
        } else {
            if (hasType()) {
                for (int index = 0; index < this.items.size(); index++) {
                    // Items must be Records, and any other element type fails this cast.
                    if (!((Record) this.items.get(index)).n()) {
                        this.memoizedIsInitialized = (byte) 0;
                        return false;
                    }
                }
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
            this.memoizedIsInitialized = (byte) 0;
            return false;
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
        size = (this.bitField & 1) == 1 ? h.e(1, this.type) + 0 : 0;
        if ((this.bitField & 2) == 2) {
            size += h.f(2, this.status.C_());
        }
        for (int index = 0; index < this.items.size(); index++) {
            size += h.d(3, (bd) this.items.get(index));
        }
        size += e_().o();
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
