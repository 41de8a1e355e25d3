/*
 * Captures standard output while Version.main runs with no arguments. It then checks that the
 * trimmed output is exactly the mode version line.
 */
package fr.cytevio.util.mgs.mode.sgs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

    @Test
    public void printsTheVersionOfTheShippedResource() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("CVF-MGS-MODE=1.0.0", out.toString().trim());
    }
}
