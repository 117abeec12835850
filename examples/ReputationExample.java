/*
 * The library's start, as a host app makes it: a Beryllium from BerylliumFactoryImpl on the
 * application context, asked about the APKs given on the command line. Robolectric stands in for
 * the device that hosts the app. Run it as the README says:
 *   ReputationExample SERVER_URL APK_PATH:PACKAGE_NAME...
 */
package examples;

import android.content.Context;

import com.lanretro.starmobile.beryllium.Beryllium;
import com.lanretro.starmobile.beryllium.BerylliumFactory;
import com.lanretro.starmobile.beryllium.BerylliumFactoryImpl;
import com.lanretro.starmobile.beryllium.FileInfo;
import com.lanretro.starmobile.beryllium.FileReputation;
import com.lanretro.starmobile.beryllium.FileReputationInput;
import com.lanretro.starmobile.beryllium.signing.FileUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * main passes the command line to the Robolectric test through a system property, because
 * JUnitCore.runClasses takes classes, not arguments.
 */
public final class ReputationExample {

    public static void main(String[] args) {
        // Joined with newlines and split apart again in run, so an argument that itself contains a
        // newline would come back as two.
        System.setProperty("example.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Robolectric's main thread outlives the run, so the example ends the JVM itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the example inside Robolectric's host. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Host {

        @Test
        public void run() {
            // Read inside the test, because Robolectric runs it in its own environment, away from
            // main's arguments.
            String[] args = System.getProperty("example.args").split("\n");
            Context context = RuntimeEnvironment.getApplication();
            BerylliumFactory factory = new BerylliumFactoryImpl(context);
            Beryllium beryllium = factory.createBeryllium();
            File storage = new File(context.getFilesDir(), "beryllium");
            // The folder must exist before initialize; mkdirs returns false when it is already
            // there, which is fine.
            storage.mkdirs();
            beryllium.initialize(storage);
            // args[0], the server URL, goes to setting 1 before the first query.
            beryllium.setSetting(1, args[0]);

            FileReputationInput input = factory.createFileReputationInput();
            for (int i = 1; i < args.length; i++) {
                // lastIndexOf lets the path contain colons: "/tmp/a:b.apk:com.example" gives path
                // "/tmp/a:b.apk" and package "com.example". An argument without a colon makes
                // substring(0, -1) throw StringIndexOutOfBoundsException.
                int colon = args[i].lastIndexOf(':');
                FileInfo file = factory.createFileInfo();
                file.set(1, args[i].substring(0, colon));
                file.set(4, args[i].substring(colon + 1));
                input.getFileInfos().add(file);
            }
            // The synchronous call blocks until every file has an answer.
            List<FileReputation> reputations = beryllium.getFileReputation(input).getFileReputations();
            for (int i = 0; i < reputations.size(); i++) {
                FileReputation reputation = reputations.get(i);
                // Reputations are paired with input files by position, which holds because the
                // result keeps the order of the input's files.
                System.out.println(input.getFileInfos().get(i).get(4)
                        + " sha2=" + FileUtils.toHex((byte[]) reputation.get(2))
                        + " code=" + reputation.get(1)
                        + " ttl=" + reputation.get(3)
                        + " version=" + reputation.get(4)
                        + " data=" + FileUtils.toHex((byte[]) reputation.get(5)));
            }
            // Ends the client before the JVM is stopped in main.
            beryllium.shutdown();
        }
    }
}
