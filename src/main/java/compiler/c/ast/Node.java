package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A node of the syntax tree that ASTBuilder builds from the parse tree of a C program.
 */
public abstract class Node {
    /**
     * Null for a node that stands for something absent; every user of getCtx must allow for that.
     */
    private ParserRuleContext ctx;

    public Node(ParserRuleContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Returns the part of the parse tree the node comes from, or null for a node that stands for
     * something absent from the source.
     */
    public ParserRuleContext getCtx() {
        return ctx;
    }

    /**
     * Calls the method of the visitor for this kind of node.
     */
    public abstract void visit(ASTVisitor visitor);
}
