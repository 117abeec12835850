/*
 * Holds the protobuf file descriptor, plus the descriptors and field accessor tables of four
 * message types, in package-visible static fields. The static initializer builds the file
 * descriptor from an embedded string array and hands it to a DescriptorRegistrar callback. These
 * fields stay null until this class has been initialized, so the message classes read them only
 * through this holder.
 */
package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;

public final class DescriptorHolder {
    private DescriptorHolder() {}

    public static Descriptors.FileDescriptor getFileRoot() {
        return fileRoot;
    }

    static Descriptors.FileDescriptor fileRoot = null;

    static Descriptors.Descriptor clientDescriptor = null;

    static GeneratedMessage.FieldAccessorTable clientFieldAccessors = null;

    static Descriptors.Descriptor packageDescriptor = null;

    static GeneratedMessage.FieldAccessorTable packageFieldAccessors = null;

    static Descriptors.Descriptor responseDescriptor = null;

    static GeneratedMessage.FieldAccessorTable responseFieldAccessors = null; 

    static Descriptors.Descriptor reputationDescriptor = null;

    static GeneratedMessage.FieldAccessorTable reputationFieldAccessors = null;
    
    // Builds the file descriptor; DescriptorRegistrar fills in the fields above.
    static {
        java.lang.String[] descriptorData = {
            ""
            + ""
            + ""
            ,""
            + ""
            + ""
            + "" + "", "" };
        DescriptorRegistrar assigner = new DescriptorRegistrar();
        // The empty array means the file is built with no dependency descriptors; the assigner
        // runs during this call, before the initializer ends.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[] {}, assigner); 
    }
}
