package compiler.assembly.pepe16;

import compiler.assembly.ErrorMessageBuilder;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Passes the syntax errors of a PEPE-16 source to an ErrorMessageBuilder. The line offset moves
 * the lines of an inline asm block to their place in the C source.
 */
public class Pepe16ErrorListener extends BaseErrorListener {
    private ErrorMessageBuilder errorBuilder;
    private int lineOffset;

    public Pepe16ErrorListener(ErrorMessageBuilder errorBuilder, int lineOffset) {
        this.errorBuilder = errorBuilder;
        this.lineOffset = lineOffset;
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                            int charPositionInLine, String msg, RecognitionException e) {
        errorBuilder.putInvalidSyntax(line + lineOffset, msg);
    }
}
