package compiler.c;

import compiler.ANTLRUtils;
import compiler.c.antlr4.CParser;
import compiler.c.antlr4.CVisitor;
import compiler.c.ast.AddExpressionNode;
import compiler.c.ast.AddressOfExpressionNode;
import compiler.c.ast.ArithmeticUnaryExpressionNode;
import compiler.c.ast.AsmNode;
import compiler.c.ast.AssignmentExpressionNode;
import compiler.c.ast.BitwiseExpressionNode;
import compiler.c.ast.BlockNode;
import compiler.c.ast.BreakNode;
import compiler.c.ast.CallNode;
import compiler.c.ast.CaseNode;
import compiler.c.ast.CastNode;
import compiler.c.ast.CommaExpressionNode;
import compiler.c.ast.ContinueNode;
import compiler.c.ast.DeclarationNode;
import compiler.c.ast.DereferenceExpressionNode;
import compiler.c.ast.DivExpressionNode;
import compiler.c.ast.DoWhileNode;
import compiler.c.ast.EqualityExpressionNode;
import compiler.c.ast.EvaluationNode;
import compiler.c.ast.ExpressionNode;
import compiler.c.ast.ForNode;
import compiler.c.ast.FunctionDeclarationNode;
import compiler.c.ast.GotoNode;
import compiler.c.ast.IdentifierNode;
import compiler.c.ast.IfNode;
import compiler.c.ast.IncrDecrExpressionNode;
import compiler.c.ast.IndexNode;
import compiler.c.ast.InstructionNode;
import compiler.c.ast.IntegerNode;
import compiler.c.ast.LabeledNode;
import compiler.c.ast.LogicalExpressionNode;
import compiler.c.ast.ModExpressionNode;
import compiler.c.ast.MultExpressionNode;
import compiler.c.ast.NilNode;
import compiler.c.ast.Node;
import compiler.c.ast.PlaceNode;
import compiler.c.ast.ProcessNode;
import compiler.c.ast.ProgramNode;
import compiler.c.ast.RelationalExpressionNode;
import compiler.c.ast.ReturnNode;
import compiler.c.ast.SequenceNode;
import compiler.c.ast.SizeofExpressionNode;
import compiler.c.ast.StringNode;
import compiler.c.ast.SubExpressionNode;
import compiler.c.ast.SwitchNode;
import compiler.c.ast.TernaryExpressionNode;
import compiler.c.ast.TypeNode;
import compiler.c.ast.VariableDeclarationNode;
import compiler.c.ast.WhileNode;
import compiler.c.ast.YieldingNode;
import compiler.c.types.ArrayType;
import compiler.c.types.FunctionType;
import compiler.c.types.PointerType;
import compiler.c.types.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * This class implements all tree visiting/creation methods required to parse C.
 * <p>
 * It translates the parse tree built by the generated parser into a more
 * compact and maintainable AST, folding constant expressions along the way.
 */
public class ASTBuilder extends AbstractParseTreeVisitor<Node> implements CVisitor<Node> {
    private Integer STACK_INIT = null;
    public Integer STACK_SIZE = null;
    private List<FunctionDeclarationNode> ints = new ArrayList<>();
    private List<FunctionDeclarationNode> processes = new ArrayList<>();

    @Override
    public Node visitPrimaryExpressionIdentifier(CParser.PrimaryExpressionIdentifierContext ctx) {
        // The name is kept as raw text; it is not looked up or resolved at this stage.
        return new IdentifierNode(ctx, ctx.getText());
    }

    @Override
    public Node visitPrimaryExpressionConstant(CParser.PrimaryExpressionConstantContext ctx) {
        // Delegates to visitConstant, which owns the range check on the literal.
        return visit(ctx.constant());
    }

    @Override
    public Node visitPrimaryExpressionString(CParser.PrimaryExpressionStringContext ctx) {
        // Adjacent string literals are concatenated into a single string
        String contents =
                ctx.stringLiteral().stream().map(x -> x.content).collect(Collectors.joining());
        return new StringNode(ctx, contents);
    }

    @Override
    public Node visitPrimaryExpressionParen(CParser.PrimaryExpressionParenContext ctx) {
        // Parentheses leave no node of their own; the grouping they express survives only in the
        // shape of the tree.
        return visit(ctx.expression());
    }

    @Override
    public Node visitConstant(CParser.ConstantContext ctx) {
        // Integer.MAX_VALUE is the value this check treats as an invalid or over-16-bit literal;
        // the literal is rejected with its source position. Any other value becomes an IntegerNode
        // unchanged.
        if (ctx.value == Integer.MAX_VALUE) {
            throw new CompilationError("Value invalid or out of range for 16 bits", ctx);
        }
        return new IntegerNode(ctx, ctx.value);
    }

    @Override
    public Node visitPostfixExpressionDefault(CParser.PostfixExpressionDefaultContext ctx) {
        return visit(ctx.primaryExpression());
    }

    @Override
    public Node visitPostfixExpressionDecrement(CParser.PostfixExpressionDecrementContext ctx) {
        // Across the four increment and decrement visitors, the two flags read as (is increment,
        // is postfix): here that is a decrement applied after the value is read.
        return new IncrDecrExpressionNode(ctx, (ExpressionNode) visit(ctx.postfixExpression()),
                false, true);
    }

    @Override
    public Node visitPostfixExpressionIndex(CParser.PostfixExpressionIndexContext ctx) {
        // Base expression first, then index; there is no folding, even when the index is a
        // literal.
        return new IndexNode(ctx, (ExpressionNode) visit(ctx.postfixExpression()),
                (ExpressionNode) visit(ctx.expression()));
    }

    @Override
    public Node visitPostfixExpressionIncrement(CParser.PostfixExpressionIncrementContext ctx) {
        return new IncrDecrExpressionNode(ctx, (ExpressionNode) visit(ctx.postfixExpression()),
                true, true);
    }

    @Override
    public Node visitPostfixExpressionCalling(CParser.PostfixExpressionCallingContext ctx) {
        // A call with no arguments gets an empty SequenceNode, so CallNode always receives a
        // non-null argument list.
        if (ctx.argumentExpressionList() == null) {
            return new CallNode(ctx, (ExpressionNode) visit(ctx.postfixExpression()),
                    new SequenceNode(ctx));
        } else {
            return new CallNode(ctx, (ExpressionNode) visit(ctx.postfixExpression()),
                    (SequenceNode) visit(ctx.argumentExpressionList()));
        }
    }

    @Override
    public Node visitArgumentExpressionList(CParser.ArgumentExpressionListContext ctx) {
        // Arguments are visited and stored left to right, in source order.
        return new SequenceNode(ctx, ctx.assignmentExpression().stream().map(x -> visit(x)).collect(Collectors.toList()));
    }

    @Override
    public Node visitUnaryExpressionDefault(CParser.UnaryExpressionDefaultContext ctx) {
        return visit(ctx.postfixExpression());
    }

    @Override
    public Node visitUnaryExpressionIncrement(CParser.UnaryExpressionIncrementContext ctx) {
        return new IncrDecrExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                true, false);
    }

    @Override
    public Node visitUnaryExpressionDecrement(CParser.UnaryExpressionDecrementContext ctx) {
        return new IncrDecrExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                false, false);
    }

    @Override
    public Node visitUnaryExpressionOperator(CParser.UnaryExpressionOperatorContext ctx) {
        // The operand is visited before the operator is examined, so nested constants are already
        // folded. For example, -(2+3) reaches this point as the literal 5 and becomes
        // IntegerNode(-5).
        ExpressionNode expr = (ExpressionNode) visit(ctx.castExpression());
        // Only +, -, ~ and ! fold a literal operand; & and * always produce nodes. Folding gives
        // ~5 = -6, !0 = 1 and !7 = 0, all computed in Java int arithmetic.
        switch (ctx.unaryOperator().getText()) {
            case "&":
                return new AddressOfExpressionNode(ctx, expr);
            case "*":
                return new DereferenceExpressionNode(ctx, expr);
            case "+":
                if (expr instanceof IntegerNode) {
                    // Unary plus on a literal yields a fresh node with the same value, attached to
                    // this context.
                    return new IntegerNode(ctx, ((IntegerNode) expr).getValue());
                }
                return new ArithmeticUnaryExpressionNode(ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.PLUS);
            case "-":
                if (expr instanceof IntegerNode) {
                    return new IntegerNode(ctx, -((IntegerNode) expr).getValue());
                }
                return new ArithmeticUnaryExpressionNode(ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.MINUS);
            case "~":
                if (expr instanceof IntegerNode) {
                    return new IntegerNode(ctx, ~((IntegerNode) expr).getValue());
                }
                return new ArithmeticUnaryExpressionNode(ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.NEG);
            case "!":
                if (expr instanceof IntegerNode) {
                    return new IntegerNode(ctx, (((IntegerNode) expr).getValue() == 0) ? 1 : 0);
                }
                return new ArithmeticUnaryExpressionNode(ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.NOT);
        }
        // Reached only when the operator text matches none of the cases above; a null context
        // means the error carries no source position.
        throw new CompilationError("internal error ab1 - report to maintainer", null);
    }

    @Override
    public Node visitUnaryExpressionSizeofExpr(CParser.UnaryExpressionSizeofExprContext ctx) {
        // sizeof applied to an expression stays an unevaluated node here, unlike sizeof applied to
        // a type name below.
        return new SizeofExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()));
    }

    @Override
    public Node visitUnaryExpressionSizeofType(CParser.UnaryExpressionSizeofTypeContext ctx) {
        // sizeof of a type is resolved at build time into a plain integer constant, so the literal
        // lengths of its array types are set here, before the type checker sets the others.
        Type type = ((TypeNode) visit(ctx.typeName())).getType();
        // Walks the array levels from the outermost one, giving each level whose length expression
        // is already a literal its numeric length, and stops at the first level that is not an
        // array or has no literal length. For a type name with dimensions [3][4], both levels get
        // their lengths before getSize is asked.
        for (Type t = type; t instanceof ArrayType arrT && arrT.getLengthExpression() instanceof IntegerNode length; t = arrT.getElement()) {
            arrT.setLength(length.getValue());
        }
        // The result is a plain literal, so it can fold further in the enclosing expression;
        // sizeof(int) * 2, for instance, becomes a single constant.
        return new IntegerNode(ctx, type.getSize());
    }

    @Override
    public Node visitCastExpression(CParser.CastExpressionContext ctx) {
        // Without a cast, the rule just forwards its unary expression.
        if (ctx.castExpression() == null) {
            return visit(ctx.unaryExpression());
        }
        // The operand is kept under a CastNode with the target type; a literal operand is not
        // folded through the cast.
        return new CastNode(ctx, (ExpressionNode) visit(ctx.castExpression()), ((TypeNode) visit(ctx.typeName())).getType());
    }

    @Override
    public Node visitMultiplicativeExpression(CParser.MultiplicativeExpressionContext ctx) {
        // Every binary level follows the same shape: when the recursive child is absent, the rule
        // is a pass-through to the next precedence level. Otherwise the left-recursive child is
        // visited first, which gives left-associative trees.
        if (ctx.multiplicativeExpression() == null) {
            return visit(ctx.castExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.multiplicativeExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.castExpression());
        switch (ctx.op.getText()) {
            case "*":
                if (left instanceof IntegerNode && right instanceof IntegerNode) {
                    // Products are computed in 32-bit Java int arithmetic with no masking to 16
                    // bits.
                    return new IntegerNode(ctx, ((IntegerNode) left).getValue() * ((IntegerNode) right).getValue());
                }
                return new MultExpressionNode(ctx, left, right);
            case "/":
                if (left instanceof IntegerNode && right instanceof IntegerNode) {
                    // Java integer division truncates toward zero: 2*3/4 folds to 6/4 = 1, and
                    // -7/2 folds to -3.
                    return new IntegerNode(ctx, ((IntegerNode) left).getValue() / ((IntegerNode) right).getValue());
                }
                return new DivExpressionNode(ctx, left, right);
            case "%":
                if (left instanceof IntegerNode && right instanceof IntegerNode) {
                    // The Java remainder takes the sign of the dividend: -7 % 2 folds to -1.
                    return new IntegerNode(ctx, ((IntegerNode) left).getValue() % ((IntegerNode) right).getValue());
                }
                return new ModExpressionNode(ctx, left, right);
        }
        throw new CompilationError("internal error ab2 - report to maintainer", null);
    }

    @Override
    public Node visitAdditiveExpression(CParser.AdditiveExpressionContext ctx) {
        // An operand that is not a literal prevents folding at this level: a+1+2 parses as
        // (a+1)+2, so neither addition folds, while 1+2-3 folds to 3 and then to 0.
        if (ctx.additiveExpression() == null) {
            return visit(ctx.multiplicativeExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.additiveExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.multiplicativeExpression());
        switch (ctx.op.getText()) {
            case "+":
                if (left instanceof IntegerNode && right instanceof IntegerNode) {
                    return new IntegerNode(ctx, ((IntegerNode) left).getValue() + ((IntegerNode) right).getValue());
                }
                return new AddExpressionNode(ctx, left, right);
            case "-":
                if (left instanceof IntegerNode && right instanceof IntegerNode) {
                    return new IntegerNode(ctx, ((IntegerNode) left).getValue() - ((IntegerNode) right).getValue());
                }
                return new SubExpressionNode(ctx, left, right);
        }
        throw new CompilationError("internal error ab7 - report to maintainer", null);
    }

    @Override
    public Node visitShiftExpression(CParser.ShiftExpressionContext ctx) {
        if (ctx.shiftExpression() == null) {
            return visit(ctx.additiveExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.shiftExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.additiveExpression());
        // Folding happens only when both sides are literals; >> is Java's arithmetic shift, so -8
        // >> 1 folds to -4.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            switch (ctx.op.getText()) {
                case ">>":
                    return new IntegerNode(ctx, ((IntegerNode) left).getValue() >> ((IntegerNode) right).getValue());
                case "<<":
                    return new IntegerNode(ctx, ((IntegerNode) left).getValue() << ((IntegerNode) right).getValue());
            }
        }
        // Operands that are not both literals map onto the BitwiseExpressionNode shift operations.
        switch (ctx.op.getText()) {
            case "<<":
                return new BitwiseExpressionNode(ctx, left, right, BitwiseExpressionNode.BitwiseOperation.SHIFT_LEFT);
            case ">>":
                return new BitwiseExpressionNode(ctx, left, right, BitwiseExpressionNode.BitwiseOperation.SHIFT_RIGHT);
        }
        throw new CompilationError("internal error ab3 - report to maintainer", null);
    }

    @Override
    public Node visitRelationalExpression(CParser.RelationalExpressionContext ctx) {
        if (ctx.relationalExpression() == null) {
            return visit(ctx.shiftExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.relationalExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.shiftExpression());
        // Folded comparisons yield 1 or 0 as C does; 3 < 5 becomes IntegerNode(1).
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            switch (ctx.op.getText()) {
                case "<":
                    return new IntegerNode(ctx, (((IntegerNode) left).getValue() <
                            ((IntegerNode) right).getValue()) ? 1 : 0);
                case ">":
                    return new IntegerNode(ctx, (((IntegerNode) left).getValue() >
                            ((IntegerNode) right).getValue()) ? 1 : 0);
                case "<=":
                    return new IntegerNode(ctx, (((IntegerNode) left).getValue() <=
                            ((IntegerNode) right).getValue()) ? 1 : 0);
                case ">=":
                    return new IntegerNode(ctx, (((IntegerNode) left).getValue() >=
                            ((IntegerNode) right).getValue()) ? 1 : 0);
            }
        }
        // Each comparison operator maps to its RelationalType; the operand order is kept.
        switch (ctx.op.getText()) {
            case "<":
                return new RelationalExpressionNode(ctx, left, right,
                        RelationalExpressionNode.RelationalType.LESSER_THAN);
            case ">":
                return new RelationalExpressionNode(ctx, left, right,
                        RelationalExpressionNode.RelationalType.GREATER_THAN);
            case "<=":
                return new RelationalExpressionNode(ctx, left, right,
                        RelationalExpressionNode.RelationalType.LESSER_EQUAL);
            case ">=":
                return new RelationalExpressionNode(ctx, left, right,
                        RelationalExpressionNode.RelationalType.GREATER_EQUAL);
        }
        throw new CompilationError("internal error ab4 - report to maintainer", null);
    }

    @Override
    public Node visitEqualityExpression(CParser.EqualityExpressionContext ctx) {
        if (ctx.equalityExpression() == null) {
            return visit(ctx.relationalExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.equalityExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.relationalExpression());
        // getValue returns an Integer, and == between two Integer objects compares references, so
        // both values are unboxed with intValue before the comparison.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            if (ctx.op.getText().equals("==")) {
                return new IntegerNode(ctx, (((IntegerNode) left).getValue().intValue() ==
                        ((IntegerNode) right).getValue().intValue()) ? 1 : 0);
            } else {
                return new IntegerNode(ctx, (((IntegerNode) left).getValue().intValue() !=
                        ((IntegerNode) right).getValue().intValue()) ? 1 : 0);
            }
        }
        // The flag is true for == and false otherwise, so any operator text other than "==" is
        // treated as !=.
        return new EqualityExpressionNode(ctx, left, right, ctx.op.getText().equals("=="));
    }

    @Override
    public Node visitAndExpression(CParser.AndExpressionContext ctx) {
        if (ctx.andExpression() == null) {
            return visit(ctx.equalityExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.andExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.equalityExpression());
        // Literal operands fold with Java's bitwise AND: 12 & 10 = 8.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            return new IntegerNode(ctx, ((IntegerNode) left).getValue() & ((IntegerNode) right).getValue());
        }
        return new BitwiseExpressionNode(ctx, left, right, BitwiseExpressionNode.BitwiseOperation.AND);
    }

    @Override
    public Node visitExclusiveOrExpression(CParser.ExclusiveOrExpressionContext ctx) {
        if (ctx.exclusiveOrExpression() == null) {
            return visit(ctx.andExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.exclusiveOrExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.andExpression());
        // Literal operands fold with XOR: 12 ^ 10 = 6.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            return new IntegerNode(ctx, ((IntegerNode) left).getValue() ^ ((IntegerNode) right).getValue());
        }
        return new BitwiseExpressionNode(ctx, left, right, BitwiseExpressionNode.BitwiseOperation.XOR);
    }

    @Override
    public Node visitInclusiveOrExpression(CParser.InclusiveOrExpressionContext ctx) {
        if (ctx.inclusiveOrExpression() == null) {
            return visit(ctx.exclusiveOrExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.inclusiveOrExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.exclusiveOrExpression());
        // Literal operands fold with OR: 12 | 10 = 14.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            return new IntegerNode(ctx, ((IntegerNode) left).getValue() | ((IntegerNode) right).getValue());
        }
        return new BitwiseExpressionNode(ctx, right, left, BitwiseExpressionNode.BitwiseOperation.OR);
    }

    @Override
    public Node visitLogicalAndExpression(CParser.LogicalAndExpressionContext ctx) {
        if (ctx.logicalAndExpression() == null) {
            return visit(ctx.inclusiveOrExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.logicalAndExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.inclusiveOrExpression());
        // Only two literal operands fold, to 1 or 0; a single literal side, as in 0 && x, still
        // produces a LogicalExpressionNode.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            if (((IntegerNode) left).getValue() != 0 && ((IntegerNode) right).getValue() != 0) {
                return new IntegerNode(ctx, 1);
            } else {
                return new IntegerNode(ctx, 0);
            }
        }
        return new LogicalExpressionNode(ctx, left, right, LogicalExpressionNode.LogicOper.AND);
    }

    @Override
    public Node visitLogicalOrExpression(CParser.LogicalOrExpressionContext ctx) {
        if (ctx.logicalOrExpression() == null) {
            return visit(ctx.logicalAndExpression());
        }
        ExpressionNode left = (ExpressionNode) visit(ctx.logicalOrExpression());
        ExpressionNode right = (ExpressionNode) visit(ctx.logicalAndExpression());
        // Folds when both sides are literals: 0 || 5 becomes 1 and 0 || 0 becomes 0.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            if (((IntegerNode) left).getValue() != 0 || ((IntegerNode) right).getValue() != 0) {
                return new IntegerNode(ctx, 1);
            } else {
                return new IntegerNode(ctx, 0);
            }
        }
        return new LogicalExpressionNode(ctx, left, right, LogicalExpressionNode.LogicOper.OR);
    }

    @Override
    public Node visitConditionalExpression(CParser.ConditionalExpressionContext ctx) {
        // Without a '?', the rule just forwards the logical-or expression.
        if (ctx.expression() == null) {
            return visit(ctx.logicalOrExpression());
        }
        ExpressionNode condition = (ExpressionNode) visit(ctx.logicalOrExpression());
        // A literal condition selects one branch at build time, and only that branch is visited: 1
        // ? a : b yields the node for a, and the node for b is never built.
        if (condition instanceof IntegerNode) {
            return ((IntegerNode) condition).getValue() != 0 ? (ExpressionNode) visit(ctx.expression()) : (ExpressionNode) visit(ctx.conditionalExpression());
        }
        // Condition, then-branch and else-branch are visited in that order.
        return new TernaryExpressionNode(ctx, condition, (ExpressionNode) visit(ctx.expression()),
                (ExpressionNode) visit(ctx.conditionalExpression()));
    }

    @Override
    public Node visitAssignmentExpression(CParser.AssignmentExpressionContext ctx) {
        // A rule with no left-hand unary expression is a plain conditional expression.
        if (ctx.unaryExpression() == null) {
            return visit(ctx.conditionalExpression());
        }
        // Each operator text maps to one AssignmentType. The target is visited before the value,
        // and because the value is itself an assignmentExpression, a = b = c nests the second
        // assignment on the right. Assignments are never folded.
        switch (ctx.assignmentOperator().getText()) {
            case "=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.EQUAL);
            case "*=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.MULT);
            case "/=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.DIV);
            case "%=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.MOD);
            case "+=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.ADD);
            case "-=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.SUB);
            case "<<=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.SHIFT_LEFT);
            case ">>=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.SHIFT_RIGHT);
            case "&=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.AND);
            case "|=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.OR);
            case "^=":
                return new AssignmentExpressionNode(ctx, (ExpressionNode) visit(ctx.unaryExpression()),
                        (ExpressionNode) visit(ctx.assignmentExpression()), AssignmentExpressionNode.AssignmentType.XOR);
        }
        throw new CompilationError("internal error ab5 - report to maintainer", null);
    }

    @Override
    public Node visitExpression(CParser.ExpressionContext ctx) {
        // The rule is left-recursive, so a, b, c becomes ((a, b), c).
        if (ctx.expression() == null) {
            return visit(ctx.assignmentExpression());
        }
        return new CommaExpressionNode(ctx, (ExpressionNode) visit(ctx.expression()), (ExpressionNode) visit(ctx.assignmentExpression()));
    }

    @Override
    public Node visitConstantExpression(CParser.ConstantExpressionContext ctx) {
        // The result is whatever the conditional expression produces, which may still be a
        // non-literal node; callers such as case labels check for IntegerNode themselves.
        return visit(ctx.conditionalExpression());
    }

    @Override
    public Node visitDeclaration(CParser.DeclarationContext ctx) {
        // The base type is built from the specifier text before any declarator is looked at.
        Type declType = ((TypeNode) visit(ctx.declarationSpecifiers())).getType();
        // A declaration without declarators yields an empty sequence and adds nothing to the tree.
        if (ctx.initDeclaratorList() == null) {
            return new SequenceNode(ctx);
        }
        SequenceNode decls = (SequenceNode) visit(ctx.initDeclaratorList());
        // Each declarator carries only its own derived parts; the base type from the specifiers is
        // pushed down into each here, built anew for each so that a constant value set on one
        // declarator's type is not shared with the others.
        for (var node : decls.getSequence()) {
            ((DeclarationNode) node).propagateType(declType);
            // Runs after each declarator, so the next one receives a separately built base type.
            declType = ((TypeNode) visit(ctx.declarationSpecifiers())).getType();
        }
        if (ctx.pragmaLock() != null) {
            DeclarationNode node = (DeclarationNode) decls.get(0);
            node.getType().setLock();
        }
        // The same declarator list is rewrapped so that the sequence carries this declaration's
        // context.
        return new SequenceNode(ctx, decls.getSequence());
    }

    @Override
    public Node visitDeclarationSpecifiers(CParser.DeclarationSpecifiersContext ctx) {
        // The specifiers are not visited token by token; the source text they span is handed to
        // Type.buildType, and a null result means the combination is rejected.
        Type type = Type.buildType(ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
        if (type == null) {
            throw new CompilationError("Illegal type specifiers", ctx);
        }
        return new TypeNode(ctx, type);
    }

    @Override
    public Node visitInitDeclaratorList(CParser.InitDeclaratorListContext ctx) {
        SequenceNode decls = new SequenceNode(ctx);
        for (CParser.InitDeclaratorContext declCtx : ctx.initDeclarator()) {
            DeclarationNode decl = (DeclarationNode) visit(declCtx);
            decls.add(decl);
        }
        return decls;
    }

    @Override
    public Node visitInitDeclarator(CParser.InitDeclaratorContext ctx) {
        // The declarator is visited before the initializer. A function declarator is returned as
        // it is, and anything else is wrapped in a VariableDeclarationNode whose initializer may
        // be null.
        DeclarationNode decl = (DeclarationNode) visit(ctx.declarator());
        Node init = ctx.initializer() != null ? visit(ctx.initializer()) : null;
        if (decl instanceof FunctionDeclarationNode) {
            if (init != null) {
                throw new CompilationError("Function initialized as variable", ctx);
            }
            return decl;
        }
        return new VariableDeclarationNode(ctx, decl, init);
    }

    @Override
    public Node visitDeclarator(CParser.DeclaratorContext ctx) {
        // Walks the type chain built by the direct declarator, from the outside in, and rejects
        // the combinations C forbids: arrays of functions, functions returning arrays and
        // functions returning functions. A pointer level is simply stepped through, so a pointer
        // to a function passes; the walk ends at the first level that is none of the three,
        // including the empty slot.
        DeclarationNode decl = (DeclarationNode) visit(ctx.directDeclarator());
        Type t = decl.getType();
        while (true) {
            if (t instanceof ArrayType arrT) {
                if (arrT.getElement() instanceof FunctionType) {
                    throw new CompilationError("Variable '" + decl.getIdentifier() + "' declared as array of functions", ctx);
                }
                t = arrT.getElement();
            } else if (t instanceof FunctionType funcT) {
                if (funcT.getReturnType() instanceof ArrayType) {
                    throw new CompilationError("Variable '" + decl.getIdentifier() + "' declared as function returning array", ctx);
                } else if (funcT.getReturnType() instanceof FunctionType) {
                    throw new CompilationError("Variable '" + decl.getIdentifier() + "' declared as function returning function", ctx);
                }
                t = funcT.getReturnType();
            } else if (t instanceof PointerType) {
                t = ((PointerType) t).getReferenced();
            } else {
                break;
            }
        }

        // The pointer prefix is pushed into the innermost empty slot only after the check. For
        // *a[3], the direct declarator gives an array with an empty element, and the pointer then
        // fills it to give an array of 3 pointers.
        if (ctx.pointer() != null) {
            Type pointer = ((TypeNode) visit(ctx.pointer())).getType();
            decl.propagateType(pointer);
        }
        return decl;
    }

    @Override
    public Node visitDirectDeclaratorIdentifier(CParser.DirectDeclaratorIdentifierContext ctx) {
        // A null type marks the empty slot that later propagateType calls fill.
        return new DeclarationNode(ctx, ctx.getText(), null);
    }

    @Override
    public Node visitDirectDeclaratorParen(CParser.DirectDeclaratorParenContext ctx) {
        return visit(ctx.declarator());
    }

    @Override
    public Node visitDirectDeclaratorFunction(CParser.DirectDeclaratorFunctionContext ctx) {
        DeclarationNode decl = (DeclarationNode) visit(ctx.directDeclarator());
        SequenceNode argumentDecls;
        if (ctx.parameterList() == null) {
            // No parameter list gives an empty sequence with no context.
            argumentDecls = new SequenceNode(null);
        } else {
            argumentDecls = (SequenceNode) visit(ctx.parameterList());
        }

        // Only a bare name followed directly by parameters becomes a FunctionDeclarationNode,
        // which keeps the parameter declarations for a definition. In int (*fp)(int), the inner
        // declarator already has a pointer type, so the function type goes into that chain and fp
        // stays a plain declaration.
        if (decl.getType() == null) {
            return new FunctionDeclarationNode(ctx, decl.getIdentifier(), null, argumentDecls, null);
        } else {
            // Only the parameter types enter the FunctionType; the parameter names are dropped.
            List<Type> argTypes =
                    argumentDecls.getSequence().stream().map(x -> ((DeclarationNode) x).getType()).collect(Collectors.toList());
            decl.propagateType(new FunctionType(null, argTypes));
            return new DeclarationNode(ctx, decl);
        }
    }

    @Override
    public Node visitDirectDeclaratorArray(CParser.DirectDeclaratorArrayContext ctx) {
        DeclarationNode decl = (DeclarationNode) visit(ctx.directDeclarator());

        // The length is kept as an expression node and turned into a number later. Empty brackets
        // give a null length, and the element type is left as an empty slot in both cases.
        if (ctx.constantExpression() != null) {
            ExpressionNode expr = (ExpressionNode) visit(ctx.constantExpression());
            decl.propagateType(new ArrayType(expr, null));
        } else {
            decl.propagateType(new ArrayType(null, null));
        }
        // The declaration is rewrapped so that it carries this context.
        return new DeclarationNode(ctx, decl);
    }

    @Override
    public Node visitPointer(CParser.PointerContext ctx) {
        // Each star is one PointerType, whose referenced type is left empty; the qualifiers
        // written after a star apply to that star only.
        PointerType pointer = new PointerType(null);

        if (ctx.typeQualifierList() != null) {
            pointer.applySpecs(ctx.typeQualifierList().getText());
        }

        // The stars after this one are visited first, and this star is pushed into their innermost
        // slot, so the rightmost star ends up outermost. For * const *, the result is pointer to
        // const pointer to an empty slot, which the base type fills later.
        if (ctx.pointer() != null) {
            PointerType nextP = (PointerType) ((TypeNode) visit(ctx.pointer())).getType();
            nextP.propagateType(pointer);
            return new TypeNode(ctx, nextP);
        }
        return new TypeNode(ctx, pointer);
    }

    @Override
    public Node visitParameterList(CParser.ParameterListContext ctx) {
        // Parameters are visited and stored in declaration order.
        SequenceNode argDecls = new SequenceNode(ctx);
        for (var decl : ctx.parameterDeclaration()) {
            argDecls.add(visit(decl));
        }
        return argDecls;
    }

    @Override
    public Node visitParameterDeclaration(CParser.ParameterDeclarationContext ctx) {
        // Handles three parameter shapes: a type with an abstract declarator and no name, bare
        // specifiers such as int, and a named declarator.
        Type declT = ((TypeNode) visit(ctx.declarationSpecifiers())).getType();
        DeclarationNode decl;
        if (ctx.abstractDeclarator() != null) {
            // An abstract declarator gives a nameless declaration; visitFunctionDefinition later
            // rejects nameless parameters.
            decl = new DeclarationNode(ctx, null, ((TypeNode) visit(ctx.abstractDeclarator())).getType());
        } else if (ctx.declarator() == null) {
            // Bare specifiers use the base type directly, and the parameter has no name.
            return new VariableDeclarationNode(ctx, new DeclarationNode(ctx, null, declT), null);
        } else {
            decl = (DeclarationNode) visit(ctx.declarator());
        }
        // The base type fills the innermost empty slot of the declarator's type.
        decl.propagateType(declT);
        return new VariableDeclarationNode(ctx, decl, null);
    }

    @Override
    public Node visitTypeName(CParser.TypeNameContext ctx) {
        // The abstract part is built first, and the specifier type is then pushed into its
        // innermost slot, so (int *) becomes a pointer to int.
        if (ctx.abstractDeclarator() != null) {
            TypeNode type = (TypeNode) visit(ctx.abstractDeclarator());
            type.getType().propagateType(((TypeNode) visit(ctx.specifierQualifierList())).getType());
            return type;
        }
        return visit(ctx.specifierQualifierList());
    }

    @Override
    public Node visitAbstractDeclarator(CParser.AbstractDeclaratorContext ctx) {
        // Pointer only, direct part only, or both; in the last case the pointer chain is pushed
        // into the innermost slot of the direct part's type.
        if (ctx.directAbstractDeclarator() == null) {
            return visit(ctx.pointer());
        }
        if (ctx.pointer() == null) {
            return visit(ctx.directAbstractDeclarator());
        }
        Type pType = ((TypeNode) visit(ctx.pointer())).getType();
        Type declType = ((DeclarationNode) visit(ctx.directAbstractDeclarator())).getType();
        declType.propagateType(pType);
        return new TypeNode(ctx, declType);
    }

    @Override
    public Node visitDirectAbstractDeclaratorArray(CParser.DirectAbstractDeclaratorArrayContext ctx) {
        // The inner part is visited first. A function type at its top is rejected, and otherwise
        // an array with an empty element is pushed into its innermost slot.
        TypeNode decl = (TypeNode) visit(ctx.directAbstractDeclarator());
        if (decl.getType() instanceof FunctionType) {
            throw new CompilationError("Declaration of function returning array", ctx);
        }
        if (ctx.constantExpression() != null) {
            ExpressionNode expr = (ExpressionNode) visit(ctx.constantExpression());
            decl.getType().propagateType(new ArrayType(expr, null));
        } else {
            decl.getType().propagateType(new ArrayType(null, null));
        }
        return decl;
    }

    @Override
    public Node visitDirectAbstractDeclaratorArrayEnd(CParser.DirectAbstractDeclaratorArrayEndContext ctx) {
        // A lone [n] in a type name starts a fresh array type whose element is an empty slot.
        if (ctx.constantExpression() != null) {
            ExpressionNode expr = (ExpressionNode) visit(ctx.constantExpression());
            return new TypeNode(ctx, new ArrayType(expr, null));
        }
        return new TypeNode(ctx, new ArrayType(null, null));
    }

    @Override
    public Node visitDirectAbstractDeclaratorFunctionEnd(CParser.DirectAbstractDeclaratorFunctionEndContext ctx) {
        FunctionType functionT;
        // A lone parameter list starts a function type with an empty return slot; without
        // parameters, the argument list is empty instead of null.
        if (ctx.parameterList() == null) {
            functionT = new FunctionType(null, new ArrayList<>());
        } else {
            SequenceNode argumentDecls = (SequenceNode) visit(ctx.parameterList());
            List<Type> argumentTypes = argumentDecls.getSequence().stream().map(x -> ((DeclarationNode) x).getType()).collect(Collectors.toList());
            functionT = new FunctionType(null, argumentTypes);
        }
        return new TypeNode(ctx, functionT);
    }

    @Override
    public Node visitDirectAbstractDeclaratorParen(CParser.DirectAbstractDeclaratorParenContext ctx) {
        return visit(ctx.abstractDeclarator());
    }

    @Override
    public Node visitDirectAbstractDeclaratorFunction(CParser.DirectAbstractDeclaratorFunctionContext ctx) {
        // The inner part must not be an array or a function at its top; the new function type then
        // goes into its innermost slot.
        TypeNode decl = (TypeNode) visit(ctx.directAbstractDeclarator());
        if (decl.getType() instanceof ArrayType) {
            throw new CompilationError("declaration of array of functions", ctx);
        }
        if (decl.getType() instanceof FunctionType) {
            throw new CompilationError("declaration of function returning function", ctx);
        }
        FunctionType functionT;
        if (ctx.parameterList() == null) {
            functionT = new FunctionType(null, new ArrayList<>());
        } else {
            SequenceNode argumentDecls = (SequenceNode) visit(ctx.parameterList());
            List<Type> argumentTypes =
                    argumentDecls.getSequence().stream().map(x -> ((DeclarationNode) x).getType()).collect(Collectors.toList());
            functionT = new FunctionType(null, argumentTypes);
        }
        decl.getType().propagateType(functionT);
        return decl;
    }

    @Override
    public Node visitInitializerExpr(CParser.InitializerExprContext ctx) {
        // A plain initializer is just its expression node.
        return visit(ctx.assignmentExpression());
    }

    @Override
    public Node visitInitializerListed(CParser.InitializerListedContext ctx) {
        // A braced initializer becomes a SequenceNode, and nested braces produce nested sequences.
        return visit(ctx.initializerList());
    }

    @Override
    public Node visitInitializerList(CParser.InitializerListContext ctx) {
        SequenceNode initList = new SequenceNode(ctx);
        // Initializers are stored in source order, which positional initialization relies on.
        for (CParser.InitializerContext init : ctx.initializer()) {
            initList.add(visit(init));
        }
        return initList;
    }

    @Override
    public Node visitStatement(CParser.StatementContext ctx) {
        // Exactly one alternative of the rule is present, and the visitor dispatches to it.
        if (ctx.labeledStatement() != null) {
            return visit(ctx.labeledStatement());
        } else if (ctx.compoundStatement() != null) {
            return visit(ctx.compoundStatement());
        } else if (ctx.expressionStatement() != null) {
            return visit(ctx.expressionStatement());
        } else if (ctx.selectionStatement() != null) {
            return visit(ctx.selectionStatement());
        } else if (ctx.iterationStatement() != null) {
            return visit(ctx.iterationStatement());
        } else if (ctx.jumpStatement() != null) {
            return visit(ctx.jumpStatement());
        } else if (ctx.asmStatement() != null) {
            return visit(ctx.asmStatement());
        }
        // Reached only when no alternative matched; the error has no source position.
        throw new CompilationError("internal error ab6 - report to maintainer", null);
    }

    @Override public Node visitAsmStatement(CParser.AsmStatementContext ctx) { return new AsmNode(ctx); }

    @Override
    public Node visitLabeledStatementLabel(CParser.LabeledStatementLabelContext ctx) {
        // The label name is kept as text together with the statement it labels.
        return new LabeledNode(ctx, ctx.Identifier().getText(), (InstructionNode) visit(ctx.statement()));
    }

    @Override
    public Node visitLabeledStatementCase(CParser.LabeledStatementCaseContext ctx) {
        // The case value must fold completely to a literal: case 2+3 is accepted as 5, while case
        // x is rejected.
        Node expr = visit(ctx.constantExpression());
        if (!(expr instanceof IntegerNode)) {
            throw new CompilationError("non constant value in switch case", ctx);
        }
        return new CaseNode(ctx, (IntegerNode) expr, (InstructionNode) visit(ctx.statement()));
    }

    @Override
    public Node visitLabeledStatementDefault(CParser.LabeledStatementDefaultContext ctx) {
        // default is encoded as a CaseNode whose value is Integer.MAX_VALUE; visitConstant refuses
        // a literal of that value.
        return new CaseNode(ctx, new IntegerNode(ctx, Integer.MAX_VALUE), (InstructionNode) visit(ctx.statement()));
    }

    @Override
    public Node visitCompoundStatement(CParser.CompoundStatementContext ctx) {
        // Missing declaration or statement lists are replaced by empty sequences, so a BlockNode
        // always receives two non-null sequences.
        SequenceNode decls = null;
        SequenceNode instrs = null;
        if (ctx.declarationList() != null) {
            decls = (SequenceNode) visit(ctx.declarationList());
        }
        if (ctx.statementList() != null) {
            instrs = (SequenceNode) visit(ctx.statementList());
        }
        return new BlockNode(ctx, decls != null ? decls : new SequenceNode(null), instrs != null ? instrs : new SequenceNode(null));
    }

    @Override
    public Node visitYieldingStatement(CParser.YieldingStatementContext ctx) {
        return new YieldingNode(ctx, (InstructionNode) visit(ctx.statement()), ctx.pragmaYield() != null, ctx.pragmaWait() != null);
    }

    @Override
    public Node visitStatementList(CParser.StatementListContext ctx) {
        // Statements keep their source order.
        return new SequenceNode(ctx, ctx.yieldingStatement().stream().map(x -> visit(x)).collect(Collectors.toList()));
    }

    @Override
    public Node visitExpressionStatement(CParser.ExpressionStatementContext ctx) {
        // An empty statement, a lone ';', becomes a NilNode.
        if (ctx.expression() == null) {
            return new NilNode(ctx);
        }
        return new EvaluationNode(ctx, (ExpressionNode) visit(ctx.expression()));
    }

    @Override
    public Node visitSelectionStatementIf(CParser.SelectionStatementIfContext ctx) {
        // Two statements mean an else branch is present; otherwise the else slot is null.
        if (ctx.statement().size() == 2) {//if statement has "else" alternative
            return new IfNode(ctx, (ExpressionNode) visit(ctx.expression()),
                    (InstructionNode) visit(ctx.statement(0)),
                    (InstructionNode) visit(ctx.statement(1)));
        } else { //if statement has no "else" alternative
            return new IfNode(ctx, (ExpressionNode) visit(ctx.expression()),
                    (InstructionNode) visit(ctx.statement(0)), null);
        }
    }

    @Override
    public Node visitSelectionStatementSwitch(CParser.SelectionStatementSwitchContext ctx) {
        // The body is one statement; its case labels remain nested inside it as CaseNodes.
        return new SwitchNode(ctx, (ExpressionNode) visit(ctx.expression()), (InstructionNode) visit(ctx.statement()));
    }

    @Override
    public Node visitSelectionStatementWhile(CParser.SelectionStatementWhileContext ctx) {
        return new WhileNode(ctx, (ExpressionNode) visit(ctx.expression()), (InstructionNode) visit(ctx.statement()));
    }

    @Override
    public Node visitSelectionStatementDoWhile(CParser.SelectionStatementDoWhileContext ctx) {
        return new DoWhileNode(ctx, (ExpressionNode) visit(ctx.expression()), (InstructionNode) visit(ctx.statement()));
    }

    @Override
    public Node visitSelectionStatementFor(CParser.SelectionStatementForContext ctx) {
        List<ExpressionNode> exprs = new ArrayList<>();
        int n = 0;
        // The loop scans the children between '(' and the body. Each ';' or ')' terminal closes
        // one of the three slots and adds a NilNode when no expression was added for that slot.
        // For for(;i<3;), the scan gives Nil, then i<3, then Nil, and stops after the third
        // terminal.
        for (ParseTree pctx : ctx.children.subList(2, ctx.children.size() - 1)) {
            if (n == 3) {
                break;
            }
            if (pctx instanceof TerminalNode) {
                if (n == exprs.size()) {
                    exprs.add(new NilNode(null));
                }
                n++;
                continue;
            }
            exprs.add((ExpressionNode) visit(pctx));
        }
        // The init, condition and step expressions, each possibly a NilNode, are followed by the
        // body.
        return new ForNode(ctx, exprs.get(0), exprs.get(1), exprs.get(2), (InstructionNode) visit(ctx.statement()));
    }

    @Override
    public Node visitJumpStatementGoto(CParser.JumpStatementGotoContext ctx) {
        // The target is kept as a name and is not checked against labels here.
        return new GotoNode(ctx, ctx.Identifier().getText());
    }

    @Override
    public Node visitJumpStatementContinue(CParser.JumpStatementContinueContext ctx) {
        return new ContinueNode(ctx);
    }

    @Override
    public Node visitJumpStatementBreak(CParser.JumpStatementBreakContext ctx) {
        return new BreakNode(ctx);
    }

    @Override
    public Node visitJumpStatementReturn(CParser.JumpStatementReturnContext ctx) {
        // A bare return gets a NilNode, so ReturnNode always has a non-null expression.
        return new ReturnNode(ctx, ctx.expression() != null
                ? (ExpressionNode) visit(ctx.expression()) : new NilNode(null));
    }

    @Override
    public Node visitCompilationUnit(CParser.CompilationUnitContext ctx) {
        // An empty input gives null, not an empty program.
        if (ctx.translationUnit() == null) {
            return null;
        } else {
            ProgramNode prog = (ProgramNode) visit(ctx.translationUnit());
            if (STACK_SIZE != null) {
                prog.setDefaultStackSize(STACK_SIZE);
            }
            if (STACK_INIT != null) {
                prog.setSTACK_INIT(STACK_INIT);
            }
            for (var n : ints) {
                prog.addInt(n);
            }
            for (var proc : processes) {
                prog.addProcess(proc);
            }
            return prog;
        }
    }

    @Override
    public Node visitTranslationUnit(CParser.TranslationUnitContext ctx) {
        SequenceNode decls = new SequenceNode(ctx);
        for (CParser.ExternalDeclarationContext edctx : ctx.externalDeclaration()) {
            Node tmp = visit(edctx);
            if (tmp != null) {
                decls.add(tmp);
            }
        }
        return new ProgramNode(ctx, decls);
    }

    @Override
    public Node visitExternalDeclaration(CParser.ExternalDeclarationContext ctx) {
        // Returns null when none of the alternatives is present.
        if (ctx.functionDefinition() != null) {
            return visit(ctx.functionDefinition());
        } else if (ctx.declaration() != null) {
            return visit(ctx.declaration());
        } else if (ctx.pragmaDirective() != null) {
            return visit(ctx.pragmaDirective());
        }
        return null;
    }

    @Override public Node visitPragmaDirective(CParser.PragmaDirectiveContext ctx) {
        if (ctx.value == Integer.MAX_VALUE) {
            throw new CompilationError("Value invalid or out of range for 16 bits", ctx);
        }
        switch (ctx.children.get(2).getText()) {
            case "PLACE": return new PlaceNode(ctx, ctx.value & 0xFFFF);
            case "STACK_INIT": STACK_INIT = ctx.value & 0xFFFF; break;
            case "STACK_SIZE": STACK_SIZE = ctx.value & 0xFFFF; break;
        }
        return null;
    }

    @Override
    public Node visitFunctionDefinition(CParser.FunctionDefinitionContext ctx) {
        // The declarator must yield a FunctionDeclarationNode, meaning a name followed directly by
        // parameters; something like (*f)(int) followed by a body is rejected.
        DeclarationNode decl = (DeclarationNode) visit(ctx.declarator());
        if (!(decl instanceof FunctionDeclarationNode fDecl)) {
            throw new CompilationError("Variable declared as function", ctx);
        }
        // The return type from the specifiers fills the empty slot of the function type.
        fDecl.propagateType(((TypeNode) visit(ctx.declarationSpecifiers())).getType());

        // As in C, array and function parameters are adjusted to pointers, and each parameter must
        // have a name; a function with no parameters skips the loop.
        for (int x = 0; x < fDecl.getArguments().size(); x++) {
            fDecl.getArgument(x).arrayToPointer();
            fDecl.getArgument(x).functionToPointer();
            if (fDecl.getArgument(x).getIdentifier() == null) {
                throw new CompilationError("Parameter name omitted", ctx);
            }
        }

        // A fresh node combines the checked declarator, its parameters and the body.
        FunctionDeclarationNode node =
                new FunctionDeclarationNode(ctx, decl, fDecl.getArguments(), (BlockNode) visit(ctx.compoundStatement()));

        if (ctx.pragmaInterrupt() != null) {
            if (node.isMainFunction()) {
                throw new CompilationError("Function \"main\" cannot be marked as INTERRUPT", ctx);
            }
            node.getType().setInterrupt(true);
            int interruptNumber = ((IntegerNode) visit(ctx.pragmaInterrupt())).getValue();
            if (interruptNumber < 0 || interruptNumber > 3) {
                throw new CompilationError("Interrupt number must be in the [0 .. 3] range", ctx);
            }
            node.setInterrupt(interruptNumber);
            ints.add(node);
        } else if (ctx.pragmaProcess() != null) {
            if (node.isMainFunction()) {
                throw new CompilationError("Function \"main\" cannot be marked as PROCESS", ctx);
            }
            // The process settings are attached, and the type is tagged with the function's own
            // name before the function is recorded in processes.
            node.setProcessNode((ProcessNode) visit(ctx.pragmaProcess()));
            node.getType().setProcessIdentifier(node.getIdentifier());
            processes.add(node);
        }
        return node;
    }

    @Override
    public Node visitDeclarationList(CParser.DeclarationListContext ctx) {
        // Declarations keep their source order; each one is itself a SequenceNode of declarators.
        return new SequenceNode(ctx, ctx.declaration().stream().map(x -> visit(x)).collect(Collectors.toList()));
    }

    @Override
    public Node visitStorageClassSpecifier(CParser.StorageClassSpecifierContext ctx) {
        // Returns null because specifiers are read as source text in visitDeclarationSpecifiers
        // and are never visited one by one.
        return null;
    }

    @Override
    public Node visitTypeSpecifier(CParser.TypeSpecifierContext ctx) {
        return null;
    }

    @Override
    public Node visitSpecifierQualifierList(CParser.SpecifierQualifierListContext ctx) {
        // Same approach as visitDeclarationSpecifiers: the spanned source text goes to
        // Type.buildType, and null means the combination is rejected.
        Type type = Type.buildType(ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
        if (type == null) {
            throw new CompilationError("Illegal type specifier", ctx);
        }
        return new TypeNode(ctx, type);
    }

    @Override
    public Node visitTypeQualifier(CParser.TypeQualifierContext ctx) {
        return null;
    }

    /**
     * none of the four nodes below are visited by themselves in the Visitor, and instead
     * their contents (whether terminals or not) are manually extracted.
     */
    @Override
    public Node visitUnaryOperator(CParser.UnaryOperatorContext ctx) {
        return null;
    }

    @Override
    public Node visitStringLiteral(CParser.StringLiteralContext ctx) {
        return null;
    }

    @Override
    public Node visitAssignmentOperator(CParser.AssignmentOperatorContext ctx) {
        return null;
    }

    @Override
    public Node visitTypeQualifierList(CParser.TypeQualifierListContext ctx) {
        // Builds a Type from the qualifier text the same way, rejecting a null result.
        Type type = Type.buildType(ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
        if (type == null) {
            throw new CompilationError("Illegal type qualifier", ctx);
        }
        return new TypeNode(ctx, type);
    }

    @Override
    public Node visitPragmaInterrupt(CParser.PragmaInterruptContext ctx) {
        return new IntegerNode(ctx, ctx.value);
    }

    @Override
    public Node visitPragmaProcess(CParser.PragmaProcessContext ctx) {
        // Both parts are optional and are null when absent. Each is kept as an expression, which
        // may already be a folded literal.
        ExpressionNode nInstancesExpression = ctx.constantExpression() == null ? null : (ExpressionNode) visit(ctx.constantExpression());
        ExpressionNode instanceStackSizeExpression = ctx.processStackSizeExpression() == null ? null : (ExpressionNode) visit(ctx.processStackSizeExpression().constantExpression());
        return new ProcessNode(ctx, nInstancesExpression, instanceStackSizeExpression);
    }

    @Override public Node visitProcessStackSizeExpression(CParser.ProcessStackSizeExpressionContext ctx) { return null; }
    @Override public Node visitPragmaYield(CParser.PragmaYieldContext ctx) { return null; }
    @Override public Node visitPragmaWait(CParser.PragmaWaitContext ctx) { return null; }
    @Override public Node visitPragmaLock(CParser.PragmaLockContext ctx) { return null; }
}
