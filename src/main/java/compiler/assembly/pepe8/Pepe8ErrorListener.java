/*
 * Each ANTLR syntax-error callback becomes one invalid-syntax entry in the builder, with the line
 * ANTLR reports passed on unchanged because no line offset is applied.
 */
package compiler.assembly.pepe8;

import compiler.assembly.ErrorMessageBuilder;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Passes the syntax errors of a PEPE-8 source to an ErrorMessageBuilder.
 */
public class Pepe8ErrorListener extends BaseErrorListener {
    private ErrorMessageBuilder errorBuilder;

    public Pepe8ErrorListener(ErrorMessageBuilder errorBuilder) {
        this.errorBuilder = errorBuilder;
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                            int charPositionInLine, String msg, RecognitionException e) {
        // Only the line and message are kept; the column, offending token and exception are
        // dropped.
        errorBuilder.putInvalidSyntax(line, msg);
    }
}
