package compiler.c;

import compiler.ANTLRUtils;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * An error in a C program, with the source it refers to. The context may be null for errors that
 * have no place in the source.
 */
public class CompilationError extends RuntimeException {
    private ParserRuleContext ctx;
    private Integer startLine;
    /**
     * The error's own context comes first, then appended contexts in order. The list is empty when
     * the context is null, so such an error has no snippet text.
     */
    private List<ParserRuleContext> snippetContexts = new ArrayList<>();

    public CompilationError(String message, ParserRuleContext ctx) {
        super(message);
        this.ctx = ctx;
        if (ctx != null) {
            snippetContexts.add(ctx);
        }
    }

    /**
     * The start line replaces the line of the context, which is counted from the start of an inline
     * asm block rather than from the start of the C source.
     */
    public CompilationError(String message, ParserRuleContext ctx, int startLine) {
        // A start line given here always wins over the context's line in getStartLine.
        this(message, ctx);
        this.startLine = startLine;
    }

    public ParserRuleContext getCtx() {
        return ctx;
    }

    /**
     * Returns the line where the error starts, or 0 when the error has no place in the source.
     */
    public int getStartLine() {
        if (startLine != null) {
            return startLine;
        }
        // Uses the line of the context's first token.
        return ctx == null ? 0 : ctx.getStart().getLine();
    }

    /**
     * Returns the source text of the context, followed by the text of every appended context.
     */
    public String getSnippet() {
        List<String> texts = new ArrayList<>();
        for (ParserRuleContext context : snippetContexts) {
            texts.add(ANTLRUtils.getSourceFromTokenRange(context.getStart(), context.getStop()));
        }
        return String.join("\n", texts);
    }

    /**
     * The context must not be null, because getSnippet reads its start and stop tokens.
     */
    public void appendToSnippet(ParserRuleContext other) {
        snippetContexts.add(other);
    }
}
