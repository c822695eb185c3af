package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class TypeNode extends DeclarationNode {
    /**
     * A type with no name, as type names, declaration specifiers and pointers give it.
     */
    public TypeNode(ParserRuleContext ctx, Type type) {
        // Null stands for the missing name; users of a DeclarationNode must expect no name here.
        super(ctx, null, type);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitTypeNode(this);
    }
}
