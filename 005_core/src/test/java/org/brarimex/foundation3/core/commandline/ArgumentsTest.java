/*
 * Checks that options, their parameters and files are split apart getopt-style.
 */
package org.brarimex.foundation3.core.commandline;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ArgumentsTest {

    @Test
    public void parsesOptionsParametersAndFiles() {
        Arguments args = new Arguments();
        // With c and x taking a parameter, "-x xlf" consumes the next token, "-iu" gives two
        // options, "-cfoo" keeps the rest of its token, and "--" makes "-h" a file.
        args.parseArgumentTokens(new String[] { "-x", "xlf", "a.xlf", "-iu", "-cfoo", "b.xlf", "--", "-h" },
                new char[] { 'c', 'x' });
        assertEquals('x', args.getArguments());
        assertEquals("xlf", args.getStringParameter());
        assertEquals('i', args.getArguments());
        assertNull(args.getStringParameter());
        assertEquals('u', args.getArguments());
        assertEquals('c', args.getArguments());
        assertEquals("foo", args.getStringParameter());
        assertEquals(-1, args.getArguments());
        assertEquals(Arrays.asList("a.xlf", "b.xlf", "-h"), args.getAllFiles());
    }
}
