/*
 * Extracts encoded public keys from the certificates Android reports for an installed package.
 * When the given PackageInfo carries no signatures, it asks PackageManager again with
 * GET_SIGNATURES. It then parses each Signature's bytes as X.509 certificates. The class inherits
 * the archive-reading helpers of JarSignatures.
 */
package com.lanretro.starmobile.beryllium.signing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SignatureKeys extends JarSignatures {

    public static List getSignaturePublicKeys(PackageInfo pkgInfo, Context context)
            throws CertificateException {

        List keys = null;

        if (pkgInfo != null){

            List found = new ArrayList();

            if (pkgInfo.signatures == null) {

                boolean needRefetch = false;

                // A refetch happens only when applicationInfo names a data directory. Otherwise
                // missing signatures leave the result null.
                if (pkgInfo != null && pkgInfo.applicationInfo != null){
                    if (pkgInfo.applicationInfo.dataDir != null) {
                        needRefetch = true;
                    }
                }
                if (needRefetch) {
                    PackageManager pkgManager = context.getPackageManager();
                    try{
                        // NameNotFoundException is swallowed and the original PackageInfo is kept,
                        // so its signatures stay null.
                        pkgInfo = pkgManager.getPackageInfo(pkgInfo.packageName, PackageManager.GET_SIGNATURES);
                    }catch(PackageManager.NameNotFoundException nameNF){}
                }
            }

            // without signatures the result stays null
            if (pkgInfo.signatures != null) {

                for (Signature signature : pkgInfo.signatures) {

                    // A parsing failure throws CertificateException out of the loop, and keys
                    // already found are discarded.
                    ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                    try {

                        CertificateFactory factory = CertificateFactory.getInstance("X.509");
                        Iterator it = factory.generateCertificates(stream).iterator();

                        while (it.hasNext()) {
                            X509Certificate cert = (X509Certificate)it.next();
                            found.add(cert.getPublicKey().getEncoded());
                        }
                    } finally {
                        FileUtils.closeQuietly(stream);
                    }
                }
                // A non-null but empty signatures array gives an empty list, unlike the null
                // returned when pkgInfo or its signatures are null.
                keys = found;
            }
        }
        return keys;
    }
}
