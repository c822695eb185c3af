/*
 * Ordered, growable list of child nodes built on a java.util.List; getSequence returns that same
 * list, so changes made through it or through add are seen by every holder of the node.
 */
package compiler.c.ast;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A list of nodes: declarations, statements or call arguments.
 */
public class SequenceNode extends Node {
    private List<Node> sequence;

    public SequenceNode(ParserRuleContext ctx) {
        // Starts with an empty ArrayList, so add works on a new node.
        this(ctx, new ArrayList<>());
    }

    /**
     * The list passed in is kept, not copied, so later adds also change the caller's list.
     */
    public SequenceNode(ParserRuleContext ctx, List<Node> sequence) {
        super(ctx);
        this.sequence = sequence;
    }

    public List<Node> getSequence() {
        return sequence;
    }

    public Node get(int i) {
        return sequence.get(i);
    }

    public void add(Node node) {
        sequence.add(node);
    }

    public int size() {
        return sequence.size();
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitSequenceNode(this);
    }
}
