/*
 * Function declaration or definition: a DeclarationNode whose type is the return type, extended
 * with the argument sequence, an optional body, an optional interrupt number and an optional
 * process node. Unlike a bare DeclarationNode, it dispatches to visitFunctionDeclarationNode.
 */
package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class FunctionDeclarationNode extends DeclarationNode {
    private SequenceNode arguments;
    private BlockNode body;
    /**
     * Null means the function is not an interrupt handler; the field is boxed so that isInterrupt
     * can test for null.
     */
    private Integer interrupt;
    private ProcessNode processNode;

    /**
     * The type is the return type. The body is null for a declaration without a definition.
     */
    public FunctionDeclarationNode(ParserRuleContext ctx, String identifier, Type type, SequenceNode arguments, BlockNode body) {
        super(ctx, identifier, type);
        this.arguments = arguments;
        this.body = body;
    }

    /**
     * Copies the identifier and type but, unlike DeclarationNode's copying constructor, not the
     * symbol, so setSymbol must be called on the new node.
     */
    public FunctionDeclarationNode(ParserRuleContext ctx, DeclarationNode declaration, SequenceNode arguments, BlockNode body) {
        this(ctx, declaration.getIdentifier(), declaration.getType(), arguments, body);
    }

    public SequenceNode getArguments() {
        return arguments;
    }

    public VariableDeclarationNode getArgument(int i) {
        // Casts the i-th element of the argument sequence to VariableDeclarationNode.
        return (VariableDeclarationNode) arguments.get(i);
    }

    public BlockNode getBody() {
        return body;
    }

    /**
     * True only for the exact identifier main.
     */
    public boolean isMainFunction() {
        return "main".equals(getIdentifier());
    }

    /**
     * Marks the function as the handler of the given interrupt.
     */
    public void setInterrupt(int interrupt) {
        this.interrupt = interrupt;
    }

    public boolean isInterrupt() {
        return interrupt != null;
    }

    /**
     * Unboxes the field, so it throws NullPointerException unless setInterrupt was called first;
     * call isInterrupt before this.
     */
    public int getInterrupt() {
        return interrupt;
    }

    public ProcessNode getProcessNode() {
        return processNode;
    }

    public void setProcessNode(ProcessNode processNode) {
        this.processNode = processNode;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitFunctionDeclarationNode(this);
    }
}
