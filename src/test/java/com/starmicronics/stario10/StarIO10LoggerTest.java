/*
 * Checks that the SDK log file is written only between StarIO10Logger.start and stop.
 * createWithoutInterface causes a logged failure, since create with no interface type throws
 * StarIO10ArgumentException. The call is made before start, while logging and after stop. The file
 * must first be absent, then hold the header and that call's Parameter and Error lines, then stay
 * unchanged.
 */
package com.starmicronics.stario10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.starmicronics.stario10.internal.InternalInterface;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// start() turns on Logger -> TracedLogger -> StarLogger; stop() turns it off. StarIO10Logger is
// a process-wide singleton, so this assumes no earlier test started it.
@RunWith(RobolectricTestRunner.class)
public class StarIO10LoggerTest {

    /**
     * assertThrows fails the test if create throws nothing or throws a different exception type.
     */
    private static void createWithoutInterface(Context context) {
        assertThrows(StarIO10ArgumentException.class,
                () -> StarDeviceDiscoveryManagerFactory.Companion.create(Collections.emptyList(), context));
    }

    @Test public void startWritesHeaderAndSdkLinesStopWritesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File log = new File(context.getFilesDir(), "com.starmicronics.stario10/logs/starlogger.log");
        // The extra header line is registered before the logger starts, and the checks below
        // expect it among the header lines.
        InternalInterface.Companion.addStringToLogHeader("- Extra: test\n");
        StarIO10Logger logger = StarIO10Logger.Companion.getInstance(context);

        createWithoutInterface(context);
        assertTrue(!log.exists());

        logger.start();
        // stop runs in finally so a failure here does not leave the process-wide logger running
        // for later tests.
        try {
            createWithoutInterface(context);
        } finally {
            logger.stop();
        }
        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.get(0), lines.get(0).startsWith("- OS: 35"));
        assertTrue(lines.contains("- App: " + context.getPackageName()));
        assertTrue(lines.contains("- StarIO10 Version: 1.1.0"));
        assertTrue(lines.contains("- Extra: test"));
        // "Thread: <id>, [<hash>] <Class>#<method> <message>", parameters first, then the error.
        String parameters = lines.get(lines.size() - 2);
        assertTrue(parameters, parameters.matches("Thread: \\d+, \\[-?\\d+\\] "
                + "com\\.starmicronics\\.stario10\\.StarDeviceDiscoveryManagerFactory\\$Companion#create Parameter - .*"));
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).contains("#create Error - "));
        assertTrue(lines.get(lines.size() - 1).contains("Interface is not specified."));

        createWithoutInterface(context);
        // Equality with the earlier snapshot proves that the call made after stop appended
        // nothing.
        assertEquals(lines, Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));
    }
}
