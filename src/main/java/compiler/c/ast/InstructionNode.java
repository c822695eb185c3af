package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A statement of a function body; expressions are statements too.
 */
public abstract class InstructionNode extends Node {
    /**
     * Only passes the parse context on; each subclass holds the parts of its own statement.
     */
    public InstructionNode(ParserRuleContext ctx) {
        super(ctx);
    }
}
