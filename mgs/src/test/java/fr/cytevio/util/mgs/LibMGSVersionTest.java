/*
 * Runs LibMGSVersion.main with standard output captured and checks the printed version line. It
 * also checks that any argument prints the usage line instead.
 */
package fr.cytevio.util.mgs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LibMGSVersionTest {

    /**
     * Standard output is restored in finally even if main throws. trim() removes the line
     * separator.
     */
    static String run(String[] args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            LibMGSVersion.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString().trim();
    }

    @Test
    public void printsTheVersionOfTheShippedResource() {
        assertEquals("CVF-LIBMGS=1.0.0", run(new String[0]));
    }

    @Test
    public void anyArgumentPrintsTheUsageLine() {
        assertEquals("usage: java fr.cytevio.util.mgs.LibMGSVersion", run(new String[] {"-v"}));
    }
}
