/*
 * Double dispatch over the syntax tree: a pass calls visit on a node, the node's own visit
 * override calls back the abstract method for its kind, and the pass's override of that method
 * does the work and recurses into children itself. A concrete pass must implement every abstract
 * method. A new node kind needs both a method here and a matching visit override in the node
 * class.
 */
package compiler.c.ast;

/**
 * Visitor of the syntax tree: each node calls the method for its kind.
 */
public abstract class ASTVisitor {

    /**
     * Dispatches on the node's runtime class through its visit override; a bare DeclarationNode
     * has an empty override, so passing one here does nothing.
     */
    public void visit(Node node) {
        node.visit(this);
    }

    /**
     * Binary operator nodes arrive here with their operands not yet visited, so the implementation
     * picks the order in which it visits getLeftOperand and getRightOperand.
     */
    public abstract void visitAddNode(AddExpressionNode node);

    public abstract void visitAddressOfNode(AddressOfExpressionNode node);

    public abstract void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode node);

    public abstract void visitArrayInitializerNode(ArrayInitializerNode node);

    public abstract void visitAsmNode(AsmNode node);

    public abstract void visitAssignmentNode(AssignmentExpressionNode node);

    public abstract void visitBitwiseNode(BitwiseExpressionNode node);

    public abstract void visitBlockNode(BlockNode node);

    public abstract void visitBreakNode(BreakNode node);

    public abstract void visitCallNode(CallNode node);

    public abstract void visitCaseNode(CaseNode node);

    public abstract void visitCastNode(CastNode node);

    public abstract void visitCommaNode(CommaExpressionNode node);

    public abstract void visitContinueNode(ContinueNode node);

    public abstract void visitDereferenceNode(DereferenceExpressionNode node);

    public abstract void visitDivNode(DivExpressionNode node);

    public abstract void visitDoWhileNode(DoWhileNode node);

    public abstract void visitEqualityNode(EqualityExpressionNode node);

    public abstract void visitEvaluationNode(EvaluationNode node);

    public abstract void visitForNode(ForNode node);

    /**
     * Reached for function declarations; a plain DeclarationNode never dispatches to any method
     * here.
     */
    public abstract void visitFunctionDeclarationNode(FunctionDeclarationNode node);

    public abstract void visitGotoNode(GotoNode node);

    public abstract void visitIdentifierNode(IdentifierNode node);

    public abstract void visitIfNode(IfNode node);

    public abstract void visitIncrDecrNode(IncrDecrExpressionNode node);

    public abstract void visitIndexNode(IndexNode node);

    public abstract void visitIntegerNode(IntegerNode node);

    public abstract void visitLabeledNode(LabeledNode node);

    public abstract void visitLogicalNode(LogicalExpressionNode node);

    public abstract void visitModNode(ModExpressionNode node);

    public abstract void visitMultNode(MultExpressionNode node);

    /**
     * Reached for placeholders such as an absent clause, condition or step of a for loop.
     */
    public abstract void visitNilNode(NilNode node);

    public abstract void visitPlaceNode(PlaceNode node);

    public abstract void visitProcessNode(ProcessNode node);

    public abstract void visitProgramNode(ProgramNode node);

    public abstract void visitRelationalNode(RelationalExpressionNode node);

    public abstract void visitReturnNode(ReturnNode node);

    public abstract void visitSequenceNode(SequenceNode node);

    public abstract void visitSizeofNode(SizeofExpressionNode node);

    public abstract void visitStringNode(StringNode node);

    public abstract void visitSubNode(SubExpressionNode node);

    public abstract void visitSwitchNode(SwitchNode node);

    public abstract void visitTernaryExpressionNode(TernaryExpressionNode node);

    public abstract void visitTypeNode(TypeNode node);

    public abstract void visitVariableDeclarationNode(VariableDeclarationNode node);

    public abstract void visitWhileNode(WhileNode node);

    public abstract void visitYieldingNode(YieldingNode node);
}
