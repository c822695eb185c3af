package compiler;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;

public final class ANTLRUtils {

    private ANTLRUtils() {
    }

    /**
     * Returns the source text from the start of the first token to the end of the last one,
     * whitespace and comments between them included.
     */
    public static String getSourceFromTokenRange(Token start, Token stop) {
        // Both indices are inclusive character offsets into the input, so whitespace and comments
        // between the tokens come back as well.
        return start.getInputStream().getText(Interval.of(start.getStartIndex(), stop.getStopIndex()));
    }
}
