/*
 * Supplies the callback that receives the built file descriptor and publishes it, together with
 * the descriptors and accessor tables for four message types, into DescriptorHolder's static
 * fields. Top-level types are taken from the file by index and nested types from their parent, so
 * the order of message types in the descriptor data decides which descriptor each field gets.
 */
package com.lanretro.starmobile.beryllium.protocol;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Descriptors;

final class DescriptorRegistrar implements Descriptors.FileDescriptor.InternalDescriptorAssigner {
    @Override
    public final ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor fd) {
        // fileRoot must be set first, because the next step reads it back through getFileRoot.
        DescriptorHolder.fileRoot = fd;
        DescriptorHolder.clientDescriptor =
            (Descriptors.Descriptor) DescriptorHolder.getFileRoot().getMessageTypes().get(0);
        // The names list the message's fields in descriptor order; the table pairs them with
        // PackageMessage and its builder.
        DescriptorHolder.clientFieldAccessors =
            new GeneratedMessage.FieldAccessorTable(
                DescriptorHolder.clientDescriptor,
                new String[] { "Version", "ClientGuid", "ClientProductPackage", "ClientProductVersion", "ClientComponentVersion", "Packages",
                        }, PackageMessage.class, 
                        PackageMessageBuilder.class);
        // This is the first nested type of the first top-level message; its accessor table is tied
        // to Request and RequestBuilder.
        DescriptorHolder.packageDescriptor =
            (Descriptors.Descriptor) DescriptorHolder.clientDescriptor.getNestedTypes().get(0);
        DescriptorHolder.packageFieldAccessors =
            new GeneratedMessage.FieldAccessorTable(
                DescriptorHolder.packageDescriptor,
                new String[] { "FileSha2", "PackageName", "SignerKeys", "Cookie", "InstallerPackageName", "SignerKeysSha2", },
                        Request.class, 
                        RequestBuilder.class);
        DescriptorHolder.responseDescriptor =
            (Descriptors.Descriptor) DescriptorHolder.getFileRoot().getMessageTypes().get(1);
        DescriptorHolder.responseFieldAccessors =
            new GeneratedMessage.FieldAccessorTable(
                DescriptorHolder.responseDescriptor,
                new String[] { "Version", "ResultCode", "Reputations", }, Response.class, ResponseBuilder.class);
        DescriptorHolder.reputationDescriptor =
            (Descriptors.Descriptor) DescriptorHolder.responseDescriptor.getNestedTypes().get(0);
        DescriptorHolder.reputationFieldAccessors =
            new GeneratedMessage.FieldAccessorTable(
                DescriptorHolder.reputationDescriptor,
                new String[] { "TimeToLive", "ReputationFormatVersion", "ReputationData", "Cookie", }, Record.class,
                        RecordBuilder.class);

        // Returning null means no extension registry is handed back for this file.
        return null;
    }
}
