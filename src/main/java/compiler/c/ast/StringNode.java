package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class StringNode extends ExpressionNode {
    private String value;

    /**
     * The value is the text of the string literal, escape sequences already replaced.
     */
    public StringNode(ParserRuleContext ctx, String value) {
        super(ctx);
        this.value = value;
    }

    /**
     * Returns the characters of the literal without the terminating NUL, which the code writer adds.
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the characters the literal stores, the terminating NUL included, as a char array
     * initialized by it holds them.
     */
    public String getString() {
        // Adds one character. For the literal "ab", getValue has length 2 and getString has length
        // 3.
        return value + "\0";
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitStringNode(this);
    }
}
