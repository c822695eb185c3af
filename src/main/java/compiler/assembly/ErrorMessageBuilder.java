/*
 * Gathers assembler diagnostics into one text. Most put methods prefix their message with a header
 * giving the source line and the text of the enclosing directive, or of the rule itself when it
 * has none, and each message is appended with a newline. A file header set through addHeader
 * precedes all messages in getError, and hasError looks only at the messages. After
 * setAcceptErrors(false), put calls drop their messages, so they no longer affect hasError.
 */
package compiler.assembly;

import compiler.ANTLRUtils;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import core.AbstractGui;

import org.antlr.v4.runtime.ParserRuleContext;

//Handles errors when parsing assembly files.
public class ErrorMessageBuilder {
    private String errorMessage;
    private String errorHeader;
    /**
     * Starts true, so messages are recorded until setAcceptErrors(false) is called.
     */
    private boolean acceptErrors = true;

    public ErrorMessageBuilder() {
        this.errorMessage = "";
        this.errorHeader = "";
    }

    //Finds the enclosing directive so the error shows the whole directive line.
    private ParserRuleContext getDirectiveParent(ParserRuleContext ctx) {
        // Kept so the original rule can be returned when no enclosing directive is found.
        ParserRuleContext tmp = ctx;
        
        // The rule itself is tested first, so a directive passed in is returned unchanged.
        while (!(ctx instanceof Pepe16Parser.DirectiveContext)) {
            ctx = ctx.getParent();

            if (ctx == null) {
                return tmp;// Return the current rule if no directiveline
            }
        }
        //If we reach here, we found the directiveline;
        return ctx;
    }

    public String getErrorHeader(ParserRuleContext ctx) {
        ctx = getDirectiveParent(ctx);
        // Source text spans the rule's first to last token.
        String errorLine = ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop());

        return ("line " + ctx.getStart().getLine()) + ":" + errorLine + "\n\t Error: ";
    }

    public String encaseSymbol(String symbol) {
        return "<" + symbol + ">";
    }

    /*Validation errors.*/
    public void putDuplicateDefinition(String symbol, ParserRuleContext ctx, int prev_def_line) {
        String error = getErrorHeader(ctx) + "Duplicate definition of " + encaseSymbol(symbol) +
                ". Previously defined in line " + prev_def_line + ".";
        addError(error);
    }

    public void putUndefinedSymbol(String symbol, ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + encaseSymbol(symbol) + " is undefined.";
        addError(error);
    }

    public void putInvalidMinusSign(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + "Base and index registers must be added.";
        addError(error);
    }

    public void putPlusSignRequired(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + "Base register must use a plus sign to be added to an offset expression.";
        addError(error);
    }

    public void putOutOfBounds(ParserRuleContext ctx, int nBits) {
        // Signed range of nBits: for 16 it is -32768..32767, and the hex range shown is 0..65535
        // (higherBound - lowerBound); for 8 it is -128..127 and 0..255.
        int higherBound = (1 << (nBits - 1)) - 1;
        int lowerBound = -(1 << (nBits - 1));

        String error = getErrorHeader(ctx) + "Constant out of range: [ " + lowerBound + ", " +
                higherBound + " ] or [ " + AbstractGui.toHexLiteralString(0, nBits) + ", " +
                AbstractGui.toHexLiteralString(higherBound - lowerBound, nBits) + " ]";

        addError(error);
    }
    
    public void putOutOfBounds(ParserRuleContext ctx, int lowerBound, int higherBound, int nBits) {
        // Unlike the other overload, the hex part shows the given bounds themselves.
        String error = getErrorHeader(ctx) + "Constant out of range: [ " + lowerBound + ", " +
                higherBound + " ] or [ " + AbstractGui.toHexLiteralString(lowerBound, nBits) + ", " +
                AbstractGui.toHexLiteralString(higherBound, nBits) + " ]";
        addError(error);
    }

    public void putOddPlaceAddress(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + "Place Address must be even.";
        addError(error);
    }

    public void putOddOffset(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + "Literal offset must be even.";
        addError(error);
    }

    public void putJumpToFar(ParserRuleContext ctx, int lowerBound, int higherBound) {
        // Both bounds are printed in hex as given, in the backwards and forwards slots.
        String error = getErrorHeader(ctx) + "The target address must be within + "
                + AbstractGui.toHexLiteralString(lowerBound) + " backwards and " + AbstractGui.toHexLiteralString(higherBound) + " forwards.";

        addError(error);
    }

    public void putInvalidLabelName(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + "Invalid label name.";
        addError(error);
    }

    /*Called from an error handler*/
    public void putInvalidSyntax(int line, String msg) {
        // Syntax errors get no directive header; the message already ends in "\n", so addError
        // leaves a blank line after it.
        String error = "line " + line + ": " + msg + "\n";
        addError(error);
    }

    public void putBlockColision(int start_a, int start_b) {
        // Both block starts are shown as 16-bit hex.
        String error = "Block Overlap at: PLACE " + AbstractGui.toHexLiteralString(start_a, 16) + " and PLACE " +
                AbstractGui.toHexLiteralString(start_b, 16) + ".";
        addError(error);
    }

    /*Adds an error entry. If errors are not accepted, nothing happens*/
    private void addError(String error) {
        // Dropped messages leave errorMessage unchanged, so hasError is not affected.
        if (!acceptErrors) {
            return;
        }

        // Messages accumulate in order of reporting, each ended by a newline.
        errorMessage += error + "\n";
    }

    public void addHeader(String header) {
        // Replaces any earlier header; it is not itself an error.
        this.errorHeader = header;
    }

    public String getError() {
        return errorHeader + errorMessage;
    }

    public boolean hasError() {
        // Only appended messages count; a header alone reports no error.
        return !errorMessage.equals("");
    }

    public void setAcceptErrors(boolean accept) {
        acceptErrors = accept;
    }
}
