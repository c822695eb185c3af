/*
 * Checks the types and static rules of a C abstract syntax tree by visiting it. Each expression
 * node gets a type and an lvalue flag, and when its operands are known it also gets a folded
 * constant stored on that type. Declarations go through a scoped symbol table: a name is first
 * looked up to catch redefinitions and then put, and later identifiers resolve against it.
 * Statement rules use counters for loop and switch depth, a label scope with a list of pending
 * gotos that is checked at the end of each function body, and a case scope for each switch. Inline
 * asm blocks are parsed again with the Pepe16 grammar and walked by an inner visitor that rejects
 * some directives and registers, jumps out of the block and invalid variable access. Every rule
 * violation is reported by throwing a CompilationError that carries the parse context shown in its
 * snippet.
 */
package compiler.c;

import compiler.SymbolTable;
import compiler.assembly.ErrorMessageBuilder;
import compiler.assembly.pepe16.Pepe16ErrorListener;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Lexer;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;
import compiler.c.antlr4.CParser;
import compiler.c.ast.ASTVisitor;
import compiler.c.ast.AddExpressionNode;
import compiler.c.ast.AddressOfExpressionNode;
import compiler.c.ast.ArithmeticUnaryExpressionNode;
import compiler.c.ast.ArrayInitializerNode;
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
import compiler.c.types.PrimitiveType;
import compiler.c.types.ScalarType;
import compiler.c.types.Type;
import compiler.c.types.VoidType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;

/**
 * One instance holds mutable state for a whole program walk. Declarations must be visited before
 * their uses, because identifiers and function calls are resolved only against symbols that have
 * already been put in the table.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TypeChecker extends ASTVisitor {

    // Scopes of functions and variables. A scope is pushed for each function's arguments and for
    // each block. The same table is handed to the asm checker, so inline asm sees exactly the
    // scopes that are open where the asm block appears.
    private SymbolTable<Symbol> symbolTable = new SymbolTable<Symbol>();
    // Labels of the function body being checked. A scope is pushed and popped around each body, so
    // labels of one function are never visible in another.
    private SymbolTable<LabeledNode> lblSpace = new SymbolTable<LabeledNode>();
    // Gotos whose label had not yet been visited when the goto was met. They are checked again and
    // then cleared once the enclosing function body has been fully visited.
    private List<GotoNode> pendingGotos = new ArrayList<GotoNode>();
    // Case nodes keyed by the decimal string of their value, so case 3 is stored under "3". One
    // scope is pushed per switch, and its contents are handed to the switch node with getAll
    // before the scope is popped.
    private SymbolTable<CaseNode> switchCaseSpace = new SymbolTable<CaseNode>();
    // Set for the whole visit of a function declaration and null everywhere else. Null marks a
    // variable as global, and returns and YIELD checks read the enclosing function from this
    // field.
    private FunctionDeclarationNode currentFunction;

    // Nesting depth counters, raised before a loop or switch body is visited and lowered after it.
    // Zero means a break or continue statement has nothing to target.
    int in_loop = 0;
    int in_switch = 0;
    // True from the start of a function declaration visit until its end. checkInitializer demands
    // compile-time constant initializers only while this is false, and the asm checker accepts the
    // stack directive only while it is false.
    boolean in_function;

    // Uses the same single lookup as the redefinition checks. It is only true after main's
    // declaration has been visited, because a function symbol is put in the table at the end of
    // visitFunctionDeclarationNode.
    public boolean isMainFunctionDefined() {
        Symbol sym = symbolTable.find("main");
        return sym != null && sym.getSymbolType() == Symbol.SymbolType.FUNCTION;
    }

    // Only a literal integer node with value 0 counts. An expression that folds to 0, such as 1-1,
    // is a different node class and does not qualify, and neither does a cast of 0.
    public boolean isNullPointerContext(ExpressionNode node) {
        return node instanceof IntegerNode && ((IntegerNode) node).getValue().intValue() == 0;
    }

    // Strips one pointer level from each side per step while both sides are pointers, then
    // requires the remaining types to be equal. For int** against int** both reach int and it
    // returns true. For int** against int* the left side is still a pointer after the loop, so it
    // returns false. Neither argument may be null.
    public boolean compatibleTypes(Type type1, Type type2) {
        while (type1 instanceof PointerType && type2 instanceof PointerType) {
            type1 = ((PointerType) type1).getReferenced();
            type2 = ((PointerType) type2).getReferenced();
        }

        if (type1 instanceof PointerType || type2 instanceof PointerType) {
            return false;
        }

        if (type1.equals(type2)) {
            return true;
        }

        return false;
    }

    /*--------------------------------
     * BEGIN Statements
     *--------------------------------*/
    @Override
    public void visitReturnNode(ReturnNode node) {
        // Any return value that is not a NilNode is rejected in a void function, so a bare return
        // must carry a NilNode. This line reads currentFunction, which is only set inside a
        // function declaration visit.
        if (currentFunction.getType() instanceof VoidType && !(node.getReturnValue() instanceof NilNode)) {
            throw new CompilationError("Returning value from void function", node.getCtx());
        }
        // Non-void functions are not checked here for a missing value. A value that is present is
        // visited for its types, but it is not compared with the declared return type.
        if (node.getReturnValue() != null) {
            visit(node.getReturnValue());
        }
    }

    @Override
    public void visitGotoNode(GotoNode node) {
        // A label that has already been visited needs no further work. Otherwise the goto is
        // queued until the whole function body has been seen, so a goto that jumps forward to a
        // later label is accepted.
        LabeledNode sym = lblSpace.find(node.getLabel());
        if (sym == null) {
            pendingGotos.add(node);
        }
    }

    @Override
    public void visitBreakNode(BreakNode node) {
        // break is legal inside either a loop or a switch, so it is rejected only when both depth
        // counters are zero.
        if (in_loop == 0 && in_switch == 0) {
            throw new CompilationError("Break statement outside of loop or switch", node.getCtx());
        }
    }

    @Override
    public void visitContinueNode(ContinueNode node) {
        // continue only targets loops. A switch with no loop around it leaves in_loop at zero, so
        // a continue there is rejected.
        if (in_loop == 0) {
            throw new CompilationError("Continue statement outside of loop", node.getCtx());
        }
    }

    @Override
    public void visitTernaryExpressionNode(TernaryExpressionNode node) {
        // The condition is typed first, then arrays and functions in it decay to pointers, and
        // only then is the scalar test applied, so an array name used as a condition passes as a
        // pointer.
        visit(node.getCondition());
        node.getCondition().arrayToPointer();
        node.getCondition().functionToPointer();
        if (!node.getCondition().getType().isScalar()) {
            throw new CompilationError("Invalid type for conditional expression", node.getCtx());
        }

        // Both branches are visited and decayed before their types are compared. This lets an
        // array on one side meet a pointer on the other as two pointers.
        visit(node.getIfTrue());
        visit(node.getIfFalse());
        node.getIfTrue().arrayToPointer();
        node.getIfTrue().functionToPointer();
        node.getIfFalse().arrayToPointer();
        node.getIfFalse().functionToPointer();

        // The result type is chosen by the first matching rule: both sides void; both arithmetic,
        // which takes the true side's type; two compatible pointers; or a pointer against a
        // literal 0 on either side. Any other pairing is an error.
        if (node.getIfTrue().getType() instanceof VoidType && node.getIfFalse().getType() instanceof VoidType) {
            node.setType(new VoidType());
        } else if (node.getIfTrue().getType().isArithmetic()
                && node.getIfFalse().getType().isArithmetic()) {
            // The true side's type object itself is taken here, including any constant it carries.
            // The block at the end of this method replaces it with a new copy.
            node.setType(node.getIfTrue().getType());
        } else if (node.getIfTrue().getType() instanceof PointerType
                && node.getIfFalse().getType() instanceof PointerType) {
            // Two pointers must pass the pointer type's own isCompatible test. The true side's
            // type then becomes the result.
            if (!node.getIfTrue().getType().isCompatible(node.getIfFalse().getType())) {
                throw new CompilationError("Invalid type for conditional expression", node.getCtx());
            }
            node.setType(node.getIfTrue().getType());
        } else if (node.getIfTrue().getType() instanceof PointerType
                && isNullPointerContext(node.getIfFalse())) {
            // A pointer against a literal 0 takes the pointer's type, for example p ? p : 0 has
            // the type of p.
            node.setType(node.getIfTrue().getType());
        } else if (node.getIfFalse().getType() instanceof PointerType
                && isNullPointerContext(node.getIfTrue())) {
            // The result type is that of the pointer, not that of the literal 0 on the true side.
            node.setType(node.getIfFalse().getType());
        } else {
            throw new CompilationError("Invalid type for conditional expression", node.getCtx());
        }

        // A scalar result is copied into a new type object holding only the pointer target or the
        // primitive name. The copy's constant is then cleared, so 1 ? 2 : 3 is typed int with no
        // constant, and the operands' own types keep their constants.
        if (node.getType().isScalar()) {
            if (node.getType() instanceof PointerType) {
                node.setType(new PointerType(((PointerType) node.getType()).getReferenced()));
            } else if (node.getType() instanceof PrimitiveType) {
                node.setType(new PrimitiveType(((PrimitiveType) node.getType()).getName()));
            }
            ScalarType nodeType = (ScalarType) node.getType();
            // This clears the constant on the fresh type object that was just stored on the node.
            nodeType.setConstantValue(null);
        }
    }

    /*--------------------------------
     * BEGIN Expressions
     *--------------------------------*/
    @Override
    public void visitCallNode(CallNode node) {
        // The called expression decays, so a plain function name becomes a pointer to its
        // FunctionType. One test then covers both direct calls and calls through function
        // pointers.
        visit(node.getCalled());
        node.getCalled().arrayToPointer();
        node.getCalled().functionToPointer();
        if (!(node.getCalled().getType() instanceof PointerType)
                || !(((PointerType) node.getCalled().getType()).getReferenced() instanceof FunctionType)) {
            throw new CompilationError("Called object is neither function or function pointer", node.getCtx());
        }
        // The function type is taken from the decayed pointer. It supplies the argument count, the
        // parameter types and the return type used below.
        FunctionType fType = (FunctionType) ((PointerType) node.getCalled().getType()).getReferenced();
        // The INTERRUPT mark is carried by the return type, which the function symbol keeps.
        if (fType.getReturnType().isInterrupt()) {
            throw new CompilationError("Attempt to call a function marked as INTERRUPT", node.getCtx());
        }

        // All arguments are visited before counting. A wrong count is reported before any argument
        // type is compared; for example, calling f(a, b) when f takes one argument fails on the
        // count.
        visit(node.getArguments());
        if (node.getArguments().size() != fType.getNArgs()) {
            throw new CompilationError("Invalid number of arguments", node.getCtx());
        }
        // Each argument decays and must then pass the parameter type's isCompatible test at the
        // same position. An array argument is therefore compared as a pointer to its element, and
        // a function name as a pointer to the function.
        for (int x = 0; x < fType.getNArgs(); x++) {
            node.getArgument(x).arrayToPointer();
            node.getArgument(x).functionToPointer();
            if (!fType.getArgumentType(x).isCompatible(node.getArgument(x).getType())) {
                throw new CompilationError("Invalid argument type", node.getCtx());
            }

        }

        // The call takes the declared return type object and is not marked as an lvalue.
        node.setType(fType.getReturnType());
    }

    @Override
    public void visitIndexNode(IndexNode node) {
        // BEGIN Array indexing
        visit(node.getBase());
        // The base is not decayed here. Pointer bases and array bases are handled by separate
        // branches, and each branch yields the element type.
        visit(node.getIndex());
        // Only a PrimitiveType index is accepted, so an index that is a pointer, as in i[p], is
        // rejected.
        if (!(node.getIndex().getType() instanceof PrimitiveType)) {
            throw new CompilationError("Index must be integer", node.getCtx());
        }
        // A pointer base gives its referenced type as the element type, so p[2] on an int* is an
        // int.
        if (node.getBase().getType() instanceof PointerType) {
            if (((PointerType) node.getBase().getType()).getReferenced() instanceof FunctionType) {
                node.setType(node.getBase().getType());
            }
            node.setType(((PointerType) node.getBase().getType()).getReferenced());
        } else if (node.getBase().getType() instanceof ArrayType) {
            // An array base gives its element type, so m[1] on int m[2][3] is itself an array of 3
            // ints and can be indexed again.
            node.setType(((ArrayType) node.getBase().getType()).getElement());
        } else {
            throw new CompilationError("Object is not subscriptable", node.getCtx());
        }
        // Every subscripted element is an lvalue. Writes to const elements are caught by the
        // isConst tests in the assignment and increment checks.
        node.setLvalue(true);
    }

    @Override
    public void visitCastNode(CastNode node) {
        // The target type is already on the cast node from the parse. Only the operand expression
        // is visited and decayed.
        ExpressionNode nodeExpression = node.getExpression();
        visit(nodeExpression);
        nodeExpression.arrayToPointer();
        nodeExpression.functionToPointer();

        Type nodeType = node.getType();
        Type nodeExpressionType = nodeExpression.getType();
        // Both the operand and the target must be scalar, so casts to or from aggregate types are
        // rejected.
        if (!nodeExpressionType.isScalar() || !nodeType.isScalar()) {
            throw new CompilationError("Invalid cast", node.getCtx());
        }

        // A constant operand passes its value to the cast's target type. For example, (int*)100
        // keeps 100 as a known pointer value, which checkInitializer accepts for globals and
        // pointer arithmetic can fold.
        if (nodeExpressionType.hasConstantValue()) {
            ((ScalarType) nodeType).setConstantValue(((ScalarType) nodeExpressionType).getConstantValue(), node.getCtx());
        }

    }

    @Override
    public void visitAddNode(AddExpressionNode node) {
        // Both operands are typed and decayed first, so an array or function name takes part in
        // the addition as a pointer.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        // Two arithmetic operands always give int, folded when both are constant; for example, 2 +
        // 3 gives int with constant 5.
        if (leftOperandType.isArithmetic() && rightOperandType.isArithmetic()) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                int value = ((PrimitiveType) leftOperandType).getConstantValue() + ((PrimitiveType) rightOperandType).getConstantValue();
                node.setType(new PrimitiveType("int", value));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else if (leftOperandType instanceof PointerType
                && rightOperandType instanceof PrimitiveType) {
            // Pointer plus integer scales the integer by the referenced type's size. A known
            // pointer 100 to a 2-byte type plus a constant 3 gives a pointer with value 100 + 2*3
            // = 106.
            PointerType leftPointerType = (PointerType) leftOperandType;
            PrimitiveType rightPrimitiveType = (PrimitiveType) rightOperandType;
            if (leftPointerType.hasConstantValue() && rightPrimitiveType.hasConstantValue()) {
                node.setType(new PointerType(leftPointerType.getReferenced(),
                        leftPointerType.getConstantValue()
                                + leftPointerType.getReferenced().getSize() * rightPrimitiveType.getConstantValue()));
            } else {
                node.setType(new PointerType(leftPointerType.getReferenced()));
            }
        } else if (rightOperandType instanceof PointerType
                && leftOperandType instanceof PrimitiveType) {
            // Integer plus pointer mirrors the case above, so 3 + p has the same type and folded
            // value as p + 3.
            PointerType rightPointerType = (PointerType) rightOperandType;
            PrimitiveType leftPrimitiveType = (PrimitiveType) leftOperandType;
            if (leftPrimitiveType.hasConstantValue() && rightPointerType.hasConstantValue()) {
                node.setType(new PointerType(rightPointerType.getReferenced(),
                        rightPointerType.getConstantValue()
                                + rightPointerType.getReferenced().getSize() * leftPrimitiveType.getConstantValue()));
            } else {
                node.setType(new PointerType(rightPointerType.getReferenced()));
            }
        } else {
            // Two pointers, or any pointer with a non-primitive operand, are rejected.
            throw new CompilationError("Invalid types for addition expression", node.getCtx());
        }

    }

    @Override
    public void visitSubNode(SubExpressionNode node) {
        // Operands are typed and decayed as in addition before their types are matched.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        // Two arithmetic operands give int, folded when both are constant; for example, 7 - 10
        // gives -3.
        if (leftOperandType.isArithmetic() && rightOperandType.isArithmetic()) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                int value = ((PrimitiveType) leftOperandType).getConstantValue() - ((PrimitiveType) rightOperandType).getConstantValue();
                node.setType(new PrimitiveType("int", value));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else if (leftOperandType instanceof PointerType
                && rightOperandType instanceof PointerType) {
            // Two pointers may only be subtracted when they have the same pointer depth and the
            // same base type.
            if (!this.compatibleTypes(leftOperandType, rightOperandType)) {
                throw new CompilationError("Pointer types in subtraction expression are not compatible", node.getCtx());
            }
            PointerType leftPointerType = (PointerType) leftOperandType;
            PointerType rightPointerType = (PointerType) rightOperandType;
            if (leftPointerType.hasConstantValue() && rightPointerType.hasConstantValue()) {
                // The byte difference is divided by the element size. Pointers 110 and 100 to a
                // 2-byte type give int with constant 5.
                int value = (leftPointerType.getConstantValue() - rightPointerType.getConstantValue()) /
                        leftPointerType.getReferenced().getSize();
                node.setType(new PrimitiveType("int", value));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else if (leftOperandType instanceof PointerType
                && rightOperandType instanceof PrimitiveType) {
            // Pointer minus integer moves back by whole elements; for example, pointer 106 to a
            // 2-byte type minus 3 gives pointer 100. Integer minus pointer reaches the error
            // branch.
            PointerType leftPointerType = (PointerType) leftOperandType;
            PrimitiveType rightPrimitiveType = (PrimitiveType) rightOperandType;
            if (leftOperandType.hasConstantValue()
                    && rightOperandType.hasConstantValue()) {
                node.setType(new PointerType(leftPointerType.getReferenced(),
                        leftPointerType.getConstantValue()
                                - leftPointerType.getReferenced().getSize() * rightPrimitiveType.getConstantValue()));
            } else {
                node.setType(new PointerType(leftPointerType.getReferenced()));
            }
        } else {
            throw new CompilationError("Invalid types for subtraction expression", node.getCtx());
        }

    }

    @Override
    public void visitDivNode(DivExpressionNode node) {
        // Division takes no pointer forms, so only the arithmetic branch below can succeed.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        if (leftOperandType.isArithmetic() && rightOperandType.isArithmetic()) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                int divisor = ((PrimitiveType) rightOperandType).getConstantValue();
                // A constant zero divisor is caught while checking. A divisor that is not constant
                // is not checked.
                if (divisor == 0) {
                    throw new CompilationError("Division by zero", node.getCtx());
                }

                // Java integer division truncates toward zero, so -7 / 2 folds to -3.
                int value = ((PrimitiveType) leftOperandType).getConstantValue() / divisor;
                node.setType(new PrimitiveType("int", value));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else {
            throw new CompilationError("Invalid types for division expression", node.getCtx());
        }

    }

    @Override
    public void visitModNode(ModExpressionNode node) {
        // Modulo follows the same operand rules as division, including the check for a constant
        // zero divisor.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        if (leftOperandType.isArithmetic() && rightOperandType.isArithmetic()) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                int divisor = ((PrimitiveType) rightOperandType).getConstantValue();
                if (divisor == 0) {
                    throw new CompilationError("Division by zero", node.getCtx());
                }

                // Java's % keeps the sign of the dividend, so -7 % 2 folds to -1 and 7 % -2 folds
                // to 1.
                int value = ((PrimitiveType) leftOperandType).getConstantValue() % divisor;
                node.setType(new PrimitiveType("int", value));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else {
            throw new CompilationError("Invalid types for modulo expression", node.getCtx());
        }

    }

    @Override
    public void visitMultNode(MultExpressionNode node) {
        // Multiplication accepts only arithmetic operands and gives int.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        if (leftOperandType.isArithmetic() && rightOperandType.isArithmetic()) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                // The product is computed in Java int, so constants such as 300 * 4 fold to 1200
                // with no narrowing applied here.
                int value = ((PrimitiveType) leftOperandType).getConstantValue() * ((PrimitiveType) rightOperandType).getConstantValue();
                node.setType(new PrimitiveType("int", value));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else {
            throw new CompilationError("Invalid types for multiplication expression", node.getCtx());
        }

    }

    @Override
    public void visitRelationalNode(RelationalExpressionNode node) {
        // Operands are typed and decayed first, so two arrays are compared as pointers.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        // Two arithmetic operands give int, folded to 1 or 0 when both are constant; for example,
        // 3 < 5 gives constant 1 and 5 <= 3 gives 0.
        if (leftOperandType.isArithmetic() && rightOperandType.isArithmetic()) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                int leftValue = ((PrimitiveType) leftOperandType).getConstantValue();
                int rightValue = ((PrimitiveType) rightOperandType).getConstantValue();
                boolean condition = false;
                switch (node.getRelationalType()) {
                    case GREATER_EQUAL:
                        condition = leftValue >= rightValue;
                        break;
                    case GREATER_THAN:
                        condition = leftValue > rightValue;
                        break;
                    case LESSER_EQUAL:
                        condition = leftValue <= rightValue;
                        break;
                    case LESSER_THAN:
                        condition = leftValue < rightValue;
                        break;
                }

                node.setType(new PrimitiveType("int", condition ? 1 : 0));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else if (leftOperandType instanceof PointerType
                && rightOperandType instanceof PointerType) {
            if (!this.compatibleTypes(leftOperandType, rightOperandType)) {
                throw new CompilationError("Invalid types for relational expression", node.getCtx());
            }
            node.setType(new PrimitiveType("int"));
        } else {
            throw new CompilationError("Invalid types for relational expression", node.getCtx());
        }

    }

    @Override
    public void visitEqualityNode(EqualityExpressionNode node) {
        // Operands are typed and decayed first, so an array can be compared with a pointer or with
        // a literal 0.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        // Two arithmetic operands are folded to 1 or 0 when both are constant; for example, 4 == 4
        // gives 1 and 4 != 4 gives 0.
        if (leftOperandType.isArithmetic() && rightOperandType.isArithmetic()) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                boolean condition = false;
                if (node.isEqual()) {
                    condition = ((PrimitiveType) leftOperandType).getConstantValue() == ((PrimitiveType) rightOperandType)
                            .getConstantValue();
                } else {
                    condition = ((PrimitiveType) leftOperandType).getConstantValue() != ((PrimitiveType) rightOperandType)
                            .getConstantValue();
                }
                node.setType(new PrimitiveType("int", condition ? 1 : 0));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else if (leftOperandType instanceof PointerType
                && rightOperandType instanceof PointerType) {
            if (!this.compatibleTypes(leftOperandType, rightOperandType)) {
                throw new CompilationError("Invalid types for logical expression", node.getCtx());
            }
        } else if (leftOperandType instanceof PointerType
                && isNullPointerContext(rightOperand)) {
        } else if (rightOperandType instanceof PointerType
                && isNullPointerContext(leftOperand)) {
        } else {
            throw new CompilationError("Invalid types for logical expression", node.getCtx());
        }
        node.setType(new PrimitiveType("int"));
    }

    @Override
    public void visitBitwiseNode(BitwiseExpressionNode node) {
        // Operands are typed and decayed first, so pointers reach the type test as pointers and
        // are rejected.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        // Only PrimitiveType operands are allowed, so pointers cannot be masked or shifted.
        if (leftOperandType instanceof PrimitiveType && rightOperandType instanceof PrimitiveType) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                int leftValue = ((PrimitiveType) leftOperandType).getConstantValue();
                int rightValue = ((PrimitiveType) rightOperandType).getConstantValue();
                int result = 0;
                switch (node.getOper()) {
                    case AND:
                        result = leftValue & rightValue;
                        break;
                    case OR:
                        result = leftValue | rightValue;
                        break;
                    case XOR:
                        result = leftValue ^ rightValue;
                        break;
                    case SHIFT_LEFT:
                        // Shifts follow Java semantics on a 32-bit int: the count is taken modulo
                        // 32 and >> keeps the sign, so -8 >> 1 folds to -4 and 1 << 33 folds to 2.
                        result = leftValue << rightValue;
                        break;
                    case SHIFT_RIGHT:
                        result = leftValue >> rightValue;
                        break;
                }

                node.setType(new PrimitiveType("int", result));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else {
            throw new CompilationError("Invalid types for bitwise operation", node.getCtx());
        }

    }

    @Override
    public void visitLogicalNode(LogicalExpressionNode node) {
        // Both operands are visited, so && and || here only check types and fold constants.
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        visit(leftOperand);
        visit(rightOperand);
        leftOperand.arrayToPointer();
        leftOperand.functionToPointer();
        rightOperand.arrayToPointer();
        rightOperand.functionToPointer();

        Type leftOperandType = leftOperand.getType();
        Type rightOperandType = rightOperand.getType();

        // Pointer operands are rejected even though they are scalar. When both sides are constant,
        // the result follows C truth values: 2 && 0 folds to 0 and 2 || 0 folds to 1.
        if (node.getLeftOperand().getType() instanceof PrimitiveType && node.getRightOperand().getType() instanceof PrimitiveType) {
            if (leftOperandType.hasConstantValue() && rightOperandType.hasConstantValue()) {
                int leftValue = ((PrimitiveType) leftOperandType).getConstantValue();
                int rightValue = ((PrimitiveType) rightOperandType).getConstantValue();
                boolean condition = false;
                switch (node.getOper()) {
                    case AND:
                        condition = leftValue != 0 && rightValue != 0;
                        break;
                    case OR:
                        condition = leftValue != 0 || rightValue != 0;
                        break;
                }

                node.setType(new PrimitiveType("int", condition ? 1 : 0));
            } else {
                node.setType(new PrimitiveType("int"));
            }
        } else {
            throw new CompilationError("Invalid types for logical operation", node.getCtx());
        }
    }

    @Override
    public void visitAssignmentNode(AssignmentExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();
        // Neither operand decays before the array test, so an array on the left still has its
        // ArrayType here and is rejected.
        visit(leftOperand);
        visit(rightOperand);

        if (leftOperand.getType() instanceof ArrayType) {
            throw new CompilationError("An array cannot be assigned. If needed, "
                    + "copy the array in a loop, element by element", node.getCtx());
        }

        // Only the right side is turned from a function into a pointer. An array on the right
        // keeps its ArrayType for the compatibility tests below.
        rightOperand.functionToPointer();

        // The left side must have been marked as an lvalue by its own visit, as identifiers of
        // objects, subscripts and dereferences are.
        if (!leftOperand.isLvalue()) {
            throw new CompilationError("The assignment operator can only be applied to an Lvalue", node.getCtx());
        }
        // A const type on the left blocks every assignment form, including compound ones such as
        // +=.
        if (leftOperand.getType().isConst()) {
            throw new CompilationError("Attempt to write a constant variable", node.getCtx());
        }

        // A pointer target allows three forms: = with a compatible type, += with an integer, and
        // -= with either an integer or a compatible pointer. Any other operator on a pointer, such
        // as *=, falls to the error.
        if (leftOperand.getType() instanceof PointerType) {
            if ((node.getAssignmentType() == AssignmentExpressionNode.AssignmentType.EQUAL
                    && leftOperand.getType().isCompatible(rightOperand.getType()))
                    || (node.getAssignmentType() == AssignmentExpressionNode.AssignmentType.ADD
                            && rightOperand.getType() instanceof PrimitiveType)
                    || (node.getAssignmentType() == AssignmentExpressionNode.AssignmentType.SUB
                            && (rightOperand.getType() instanceof PrimitiveType
                                    || (rightOperand.getType() instanceof PointerType
                                            && leftOperand.getType().isCompatible(rightOperand.getType()))))) {

            } else {
                throw new CompilationError("Assignment with incompatible types", node.getCtx());
            }

        } else {
            // Non-pointer targets need types that pass the left type's isCompatible test, whatever
            // the assignment operator.
            if (!leftOperand.getType().isCompatible(rightOperand.getType())) {
                throw new CompilationError("Assignment with incompatible types", node.getCtx());
            }
        }

        // The expression takes the left side's type, so in a = b = c the outer assignment is
        // checked against the type of b.
        node.setType(leftOperand.getType());

    }

    @Override
    public void visitCommaNode(CommaExpressionNode node) {
        // Both operands are visited in order and decayed. Nothing in the left operand is required
        // beyond being valid.
        visit(node.getLeftOperand());
        visit(node.getRightOperand());
        node.getLeftOperand().arrayToPointer();
        node.getLeftOperand().functionToPointer();
        node.getRightOperand().arrayToPointer();
        node.getRightOperand().functionToPointer();
        // The comma expression takes the type of its right operand, including any constant, so (1,
        // 2) folds to 2.
        node.setType(node.getRightOperand().getType());
    }

    @Override
    public void visitDereferenceNode(DereferenceExpressionNode node) {
        // The operand decays first, so dereferencing an array name gives its first element.
        visit(node.getOperand());
        node.getOperand().arrayToPointer();
        node.getOperand().functionToPointer();
        if (!(node.getOperand().getType() instanceof PointerType)) {
            throw new CompilationError("Invalid type to dereference operation", node.getCtx());
        }

        // Dereferencing a function pointer gives the same pointer type and no lvalue, so f, *f and
        // **f all have one type.
        if (((PointerType) node.getOperand().getType()).getReferenced() instanceof FunctionType) {
            node.setType(node.getOperand().getType());
        } else {
            // Any other pointer gives its referenced type as an lvalue, so *p = 1 is accepted for
            // a non-const target.
            node.setType(((PointerType) node.getOperand().getType()).getReferenced());
            node.setLvalue(true);
        }
    }

    @Override
    public void visitAddressOfNode(AddressOfExpressionNode node) {
        // The operand is not decayed, so an array identifier keeps its ArrayType and & gives a
        // pointer to the whole array.
        visit(node.getOperand());

        // & needs an lvalue, so &3 and &(a + b) are rejected.
        if (!node.getOperand().isLvalue()) {
            throw new CompilationError("The address-of operator can only be applied to an Lvalue", node.getCtx());
        }

        // An operand that is already a function pointer keeps its type unchanged, matching how
        // dereference treats function pointers.
        if (node.getOperand().getType() instanceof PointerType
                && ((PointerType) node.getOperand().getType()).getReferenced() instanceof FunctionType) {
            node.setType(node.getOperand().getType());
        } else {
            node.setType(new PointerType(node.getOperand().getType()));
        }
    }

    @Override
    public void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode node) {
        ExpressionNode operand = node.getOperand();

        // The operand is typed and decayed before the test, so arrays and functions reach it as
        // pointers and are rejected.
        visit(operand);

        operand.arrayToPointer();
        operand.functionToPointer();

        Type operandType = operand.getType();

        // Only PrimitiveType operands are accepted; pointers are rejected even for !.
        if (!(operandType instanceof PrimitiveType)) {
            throw new CompilationError("Invalid type for unary operation", node.getCtx());
        }

        // Without a constant, -, ~ and + keep the operand's own type, and ! always gives int.
        if (!operandType.hasConstantValue()) {

            switch (node.getOper()) {
                case MINUS:
                case NEG:
                case PLUS:
                    node.setType(operand.getType());
                    break;
                case NOT:
                    node.setType(new PrimitiveType("int"));
                    break;
            }
        } else {
            // With a constant operand, each operator folds into a new int; for example, -5 gives
            // -5 and ~0 gives -1.
            int operandValue = ((PrimitiveType) operandType).getConstantValue();

            switch (node.getOper()) {
                case MINUS:
                    node.setType(new PrimitiveType("int", - operandValue));
                    break;
                case NEG:
                    node.setType(new PrimitiveType("int", ~ operandValue));
                    break;
                case NOT:
                    // Logical not folds to 1 for zero and to 0 otherwise, so !5 is 0.
                    node.setType(new PrimitiveType("int", operandValue == 0 ? 1 : 0));
                    break;
                case PLUS:
                    node.setType(new PrimitiveType("int", operandValue));
                    break;
            }
        }
    }

    @Override
    public void visitSizeofNode(SizeofExpressionNode node) {
        // The operand is visited but not decayed, so sizeof on an array gives the size of the
        // whole array, not of a pointer.
        visit(node.getOperand());
        Type operandType = node.getOperand().getType();
        // Incomplete types, such as an array declared without a length, have no size to report.
        if (operandType.isIncomplete()) {
            throw new CompilationError("Invalid application of 'sizeof' to incomplete type " + operandType.getName(), node.getCtx());
        }
        // The size is folded as an int constant, so it can be used where a constant is required,
        // such as an array length.
        node.setType(new PrimitiveType("int", operandType.getSize()));
    }

    @Override
    public void visitIncrDecrNode(IncrDecrExpressionNode node) {
        visit(node.getOperand());
        // The operand is decayed before the lvalue and const tests that follow.
        node.getOperand().arrayToPointer();
        node.getOperand().functionToPointer();

        if (!node.getOperand().isLvalue()) {
            throw new CompilationError(
                    "The increment and decrement operators can only be applied to an Lvalue",
                    node.getCtx());
        }

        if (node.getOperand().getType().isConst()) {
            throw new CompilationError("Attempt to write a constant variable", node.getCtx());
        }
        // Integers and pointers are both scalar, so p++ on a pointer is allowed as well as i++.
        if (!node.getOperand().getType().isScalar()) {
            throw new CompilationError("Invalid type to unary operation", node.getCtx());
        }

        // The expression takes the operand's type and is not marked as an lvalue.
        node.setType(node.getOperand().getType());
    }

    @Override
    public void visitIdentifierNode(IdentifierNode node) {
        // findRec is used here, whereas redefinition checks use find. Uses are resolved with this
        // call, and an unknown name stops checking at once.
        Symbol sym = symbolTable.findRec(node.getIdentifier());
        if (sym == null) {
            throw new CompilationError("Unknown identifier " + node.getIdentifier(), node.getCtx());
        }
        node.setSymbol(sym);
        // FUNCTION builds a new FunctionType from the symbol's return and argument types on each
        // use, and it is not an lvalue. OBJECT takes the symbol's type and is an lvalue. ADDRESS
        // takes the symbol's type without becoming an lvalue.
        switch (sym.getSymbolType()) {
            case FUNCTION:
                FunctionType fType = new FunctionType(sym.getType(), sym.getArgumentTypes());
                node.setType(fType);
                break;
            case OBJECT:
                node.setType(sym.getType());
                node.setLvalue(true);
                break;
            case ADDRESS:
                node.setType(sym.getType());
                break;
        }
    }

    @Override
    public void visitIntegerNode(IntegerNode node) {
        // Every integer literal is typed int with its value as its constant. Folding and the
        // literal-0 null pointer test both rely on this.
        node.setType(new PrimitiveType("int", node.getValue()));
    }

    @Override
    public void visitStringNode(StringNode node) {
        // String literals are typed as char pointers. checkInitializer recognises the StringNode
        // itself when a char array is initialised from one.
        node.setType(new PointerType(new PrimitiveType("char")));
    }

    /*--------------------------------
     * BEGIN Declarations
     *--------------------------------*/
    @Override
    public void visitFunctionDeclarationNode(FunctionDeclarationNode node) {
        Symbol sym = null;
        // Set before anything else, so argument declarations and the body see the enclosing
        // function and are not marked global.
        currentFunction = node;

        // The lookup happens before the argument scope is pushed, so it finds an earlier
        // declaration of the same name in the enclosing scope.
        sym = symbolTable.find(node.getIdentifier());

        ParserRuleContext[] contexts;
        
        // Contexts shown in the snippet of any error about this declaration
        if(node.getBody() == null) {
            // A prototype has no body, and its context is a function declarator whose parent is
            // reported. A definition reports its specifiers and declarator as two contexts.
            CParser.DirectDeclaratorFunctionContext funcCtx =
                (CParser.DirectDeclaratorFunctionContext) node.getCtx();
            contexts = new ParserRuleContext[] {
                funcCtx.directDeclarator().getParent()
            };
        } else {
            CParser.FunctionDefinitionContext funcCtx =
                (CParser.FunctionDefinitionContext) node.getCtx();
            contexts = new ParserRuleContext[] {
                funcCtx.declarationSpecifiers(),
                funcCtx.declarator()
            };
        }

        // From here until the end of the method, declarations count as local and global
        // initializer rules stop applying.
        in_function = true;
        // Argument scope. Anything visiting the arguments puts in it is discarded by the pop at
        // the end of the method.
        symbolTable.push();

        // ----> FUNCTION DECLARATION
        // Parse all declared function arguments
        visit(node.getArguments());

        // Check if function is being re-declared
        // - If declared:
        //   - Check if existing symbol is function
        //   - Check if return type is compatible
        //   - Check if all argument amounts/types are compatible
        if (sym != null) {
            // PROBLEM: Already defined symbol on a non-function symbol
            // PROBLEM: Argument or return type mismatch
            String message = null;
            // A repeated declaration must name a function with an equal return type and the same
            // number of arguments, with equal types compared position by position. Argument names
            // may differ. Only the first mismatch is kept, because of the else-if chain and the
            // break.
            if (sym.getSymbolType() != Symbol.SymbolType.FUNCTION) {
                message = String.format(
                    "Confliting redefinition of '%s'",
                    node.getIdentifier()
                );
            } else if (!sym.getType().equals(node.getType())) {
                message = String.format(
                    "Confliting redefinition of '%s': mismatch in return type",
                    node.getIdentifier()
                );
            } else if (sym.getArgumentTypes().size() ==
                    node.getArguments().size()) {
                // Validate function argument types one by one
                for (int x = 0; x < node.getArguments().size(); x++) {
                    // For example, int f(int) followed by int f(char) fails at the first position
                    // and names that argument in the message.
                    if (!sym.getArgumentTypes().get(x).equals(
                            node.getArgument(x).getType())) {
                        message = String.format(
                            "Confliting redefinition of '%s': " +
                            "mismatch in argument '%s' type",
                            node.getIdentifier(), node.getArgument(x)
                            .getIdentifier()
                        );
                        break;
                    }
                }
            } else {
                message = String.format(
                    "Confliting redefinition of '%s': Invalid number of " +
                    "arguments",
                    node.getIdentifier()
                );
            }

            // Check if declaration was proper
            if (node.isInterrupt()||node.getType().isProcess()) {
                message = String.format(
                    "Redefined function '%s' cannot be marked as PROCESS or " +
                    "INTERRUPT",
                    node.getIdentifier()
                );
            }

            // A single error is thrown with the first context. For a definition, the second
            // context is added to the same snippet.
            if(message != null) {
                CompilationError error = new CompilationError(
                    message,
                    contexts[0]
                );
                for (int i = 1; i < contexts.length; i++) {
                    error.appendToSnippet(contexts[1]);
                }
                throw error;
            }

        } else {
            // Create new symbol for function symbol table 
            sym = new Symbol(node.getIdentifier());
            sym.setSymbolType(Symbol.SymbolType.FUNCTION);
            sym.setType(node.getType());

            // Instantiate argument types and names lists
            List<Type> types = new ArrayList<Type>();
            List<String> labels = new ArrayList<String>();

            // Store all argument types. Does not allow static arguments
            for (int x = 0; x < node.getArguments().size(); x++) {
                Type argType = node.getArgument(x).getType();
                // Any static argument stops the declaration before the symbol is completed or put.
                if (argType.isStatic()) {
                    // PROBLEM: function argument defined static
                    CompilationError error = new CompilationError(
                        "Function arguments cannot be static",
                        contexts[0]
                    );
                    for (int i = 1; i < contexts.length; i++) {
                        error.appendToSnippet(contexts[1]);
                    }
                    throw error;
                }
                types.add(argType);
                labels.add(node.getArgument(x).getIdentifier());
            }
            sym.setArgumentTypes(types);
            // Only a first declaration attaches a symbol here. A repeated one keeps the earlier
            // symbol, which is put again at the end of the method.
            node.setSymbol(sym);
        }

        // SPECIAL CASE: function declared as process and interrupt
        if (node.isInterrupt() && node.getType().isProcess()) {
            CompilationError error = new CompilationError(
                "Functions cannot be marked both as INTERRUPT and as PROCESS",
                contexts[0]
            );
            for (int i = 1; i < contexts.length; i++) {
                error.appendToSnippet(contexts[1]);
            }
            throw error;
        }

        // SPECIAL CASE: function declared as interrupt
        if (node.isInterrupt()) {
            // PROBLEM: interrupt has arguments
            // PROBLEM: interrupt does not return void
            if (node.getArguments().size() != 0) {
                CompilationError error = new CompilationError(
                    "Functions marked as INTERRUPT cannot receive arguments",
                    contexts[0]
                );
                for (int i = 1; i < contexts.length; i++) {
                    error.appendToSnippet(contexts[1]);
                }
                throw error;
            }

            if (!(node.getType() instanceof VoidType)) {
                CompilationError error = new CompilationError(
                    "Functions marked as INTERRUPT must return void",
                    contexts[0]
                );
                for (int i = 1; i < contexts.length; i++) {
                    error.appendToSnippet(contexts[1]);
                }
                throw error;
            }
        }

        // SPECIAL CASE: function declared as process
        if (node.getType().isProcess()) {
            // PROBLEM: process does not return void
            if (!(node.getType() instanceof VoidType)) {
                CompilationError error = new CompilationError(
                    "Functions marked as PROCESS must return void",
                    contexts[0]
                );
                for (int i = 1; i < contexts.length; i++) {
                    error.appendToSnippet(contexts[1]);
                }
                throw error;
            }

            // The process node holds the optional instance count and stack size expressions.
            // Visiting it first checks that the count is a positive constant and that the stack
            // size is an even constant in its allowed range.
            ProcessNode processNode = node.getProcessNode();
            // If "proc(...)" extension, model accordingly in type
            if (processNode != null) {
                // Parse and check coherence of expressions
                visit(processNode);

                ExpressionNode nInstancesExpression = processNode
                                .getNInstancesExpression();
                ExpressionNode instanceStackSizeExpression = processNode
                                .getInstanceStackSizeExpression();

                // Create corresponding object extension
                int nInstances = 1;
                if (nInstancesExpression != null) {
                    Type nInstancesExpressionType = nInstancesExpression
                            .getType();
                    nInstances = ((PrimitiveType) nInstancesExpressionType)
                            .getConstantValue();

                    // More than one instance needs an argument to receive the instance number 0 ..
                    // N-1. For example, a process with a count of 4 and no arguments is rejected.
                    if (nInstances > 1 && node.getArguments().size() < 1) {
                        // PROBLEM: several instances need an argument for the
                        // instance number
                        CompilationError error = new CompilationError(
                            "Allowing N process instances requires the process " +
                            "function to have at least one argument to " +
                            "specify the instance number (0 .. N-1)",
                            contexts[0]
                        );
                        for (int i = 1; i < contexts.length; i++) {
                            error.appendToSnippet(contexts[1]);
                        }
                        throw error;
                    }
                    if (node.getType().getNInstances() > 1 &&
                        node.getArguments().size() >= 1) {
                        if (!node.getArgument(0).getType().isArithmetic()) {
                            // PROBLEM: process function first argument should
                            // be of numeric type
                            CompilationError error = new CompilationError(
                                "The first argument of the process function " +
                                "with several instances must have a numeric " +
                                "type and specify the instance number " +
                                "(0 .. N-1)",
                                contexts[0]
                            );
                            for (int i = 1; i < contexts.length; i++) {
                                error.appendToSnippet(contexts[1]);
                            }
                            throw error;
                        }
                    }
                }
                // The count is stored on the return type, which the function symbol also holds, so
                // later stages read it from the type.
                node.getType().setNInstances(nInstances);

                // The stack size is optional. When present, its value has already been checked by
                // visitProcessNode and is stored on the type as well.
                if (instanceStackSizeExpression != null) {
                    // Example:
                    // process(42, 250) f (int a) {}
                    // process(N, STACK_SIZE) f (int a) {}
                    int instanceStackSize = ((PrimitiveType) instanceStackSizeExpression
                                    .getType())
                                    .getConstantValue();
                    // Set parsed instance stack size
                    node.getType().setInstanceStackSize(instanceStackSize);
                }
            }
        }

        // Visit actual instructions
        // Push-pop label table for forward declarations/goto
        if (node.getBody() != null) {
            // The function symbol is also put in the argument scope, unless an argument has the
            // same name, so that the body can call the function recursively.
            if (symbolTable.find(node.getIdentifier()) == null) {
                symbolTable.put(node.getIdentifier(), sym);
            }
            // Labels get a scope for this body only. Queued gotos are checked against it before it
            // is popped.
            lblSpace.push();
            visit(node.getBody());
            // A goto whose label never appeared anywhere in this body fails here, and the error
            // points at the goto.
            for (GotoNode pending : pendingGotos) {
                if (lblSpace.find(pending.getLabel()) == null) {
                    throw new CompilationError(String.format("Label '%s' not defined", pending.getLabel()), pending.getCtx());
                }
            }
            // Clearing the list keeps one function's unresolved gotos from being checked against
            // the next function's labels.
            pendingGotos.clear();
            lblSpace.pop();
        }

        // Popping the argument scope drops the arguments, and the recursive-call entry put above,
        // before the function itself is put.
        symbolTable.pop();
        in_function = false;
        currentFunction = null;
        // The function symbol is added after the argument scope has been popped, so it goes into
        // the enclosing scope.
        symbolTable.put(node.getIdentifier(), sym);
    }

    @Override
    public void visitProcessNode(ProcessNode node) {
        // Either expression may be null when the process mark gives no count or no stack size.
        ExpressionNode nInstancesExpression =
            node.getNInstancesExpression();
        ExpressionNode instanceStackSizeExpression =
            node.getInstanceStackSizeExpression();

        // Check semantically coherent nInstances
        if (nInstancesExpression != null) {
            // The count is typed and decayed before its type and value are tested.
            visit(nInstancesExpression);
            nInstancesExpression.arrayToPointer();
            nInstancesExpression.functionToPointer();

            Type nInstancesExpressionType = nInstancesExpression
                            .getType();

            // The count is accepted only when it is arithmetic, constant and at least 1. A count
            // of 0, or one given by a non-const variable, is rejected.
            if (nInstancesExpressionType.isArithmetic() &&
                nInstancesExpressionType.hasConstantValue() &&
                ((PrimitiveType) nInstancesExpressionType)
                    .getConstantValue() > 0) {
                // The resulting expression has the correct type and
                // its value is strictly positive
            } else {
                // PROBLEM: nInstancesExpression is not a constant, positive
                // expression.
                throw new CompilationError(
                    "The number of process instances must be a primitive " +
                    "expression with a constant positive value",
                    node.getCtx()
                );
            }
        }

        // Check semantically coherent instanceStackSize
        if (instanceStackSizeExpression != null) {
            // The stack size expression is typed and decayed the same way as the count.
            visit(instanceStackSizeExpression);
            instanceStackSizeExpression.arrayToPointer();
            instanceStackSizeExpression.functionToPointer();

            Type instanceStackSizeExpressionType = instanceStackSizeExpression
                            .getType();

            if (instanceStackSizeExpressionType.isArithmetic() &&
                instanceStackSizeExpressionType.hasConstantValue()) {
                int instanceStackSize = ((PrimitiveType)
                    instanceStackSizeExpressionType).getConstantValue();

                // For example, 250 passes, 7 fails for being odd and too small, and 4098 fails for
                // being above 4096.
                if (instanceStackSize < 8 || instanceStackSize > 4096 ||
                    instanceStackSize % 2 != 0) {
                    // PROBLEM: invalid stack size
                    throw new CompilationError(
                        "Instance stack size must have an even value in " +
                        "the range [8 .. 4096]",
                        node.getCtx()
                    );
                }
            } else {
                // PROBLEM: instanceStackSizeExpression is not a constant expression.
                throw new CompilationError(
                    "Instance stack size must be a primitive expression with a " +
                    "constant value",
                    node.getCtx()
                );
            }
        }
    }

    /*--------------------------------
     * BEGIN Initializer Checking
     *--------------------------------*/
    // Checks if an initializer is compatible with a type
    // Returns 0 for no error, 1 for invalid initializer, 2 for non constant, 3 for incompatible lengths,
    // 4 for a pointer to a process function.
    public int checkInitializer(Type declT, Node init) {
        
        // No initializer and a valid initializer both return 0.
        if(init == null){
            // no initializer
            return 0;
        }
        if(init instanceof ExpressionNode){
            // The initializer must already have been visited, because its type is read here and,
            // for identifiers, its symbol too.
            ExpressionNode expr = (ExpressionNode) init;
            
            // Check for constant values if in global declaration
            if(!in_function) {
                
                // TODO: add SizeNode and handle sizeof initializer
                
                // Cases of acceptable initializer but that the compiler can't evaluate now
                boolean constantPrimitiveExpressionInitializer = expr.getType().hasConstantValue();
                // the string is a const pointer to a literal
                boolean stringLiteralInitializer = init instanceof StringNode;
                // the identifier is an array/function-name to pointer conversion
                boolean addressIdentifierInitializer =
                    init instanceof IdentifierNode &&
                    ((((IdentifierNode)init).getSymbol().getSymbolType() ==
                        Symbol.SymbolType.FUNCTION) ||
                     (((IdentifierNode)init).getType() instanceof ArrayType)
                    );
                // the address of an identifier
                boolean addressOperatorOfIdentifierInitializer =
                    init instanceof AddressOfExpressionNode && (
                        ((AddressOfExpressionNode) init).getOperand() instanceof IdentifierNode
                    );
                // a cast to a pointer with a constant value is also a constant
                boolean castToPointerToPrimitiveTypeConstantInitializer =
                    init instanceof CastNode && (
                        ((CastNode)init).getType().hasConstantValuePointerType()
                    );
                // A global initializer must be one of these five forms. For example, int g = 2*3
                // passes as a folded constant. int g = h passes when h is a const int with a
                // constant, because visitVariableDeclarationNode stores that constant on h's type,
                // but it returns 2 when h is a plain variable.
                if(!(constantPrimitiveExpressionInitializer || stringLiteralInitializer ||
                        addressIdentifierInitializer || addressOperatorOfIdentifierInitializer ||
                        castToPointerToPrimitiveTypeConstantInitializer)){
                    return 2;
                }
            }
            
            // Only a char array can take a single expression, and that expression must be a string
            // literal. Any other expression for an array returns 1.
            if(declT instanceof ArrayType) {
                // only an array of chars can be initialized by an expression (a string literal)
                ArrayType arrayType = (ArrayType) declT;
                
                // A char element is recognised as a PrimitiveType of size 1, paired with a
                // StringNode initializer.
                if(arrayType.getElement() instanceof PrimitiveType &&
                        arrayType.getElement().getSize() == 1 &&
                        init instanceof StringNode){
                    // Array of chars and string-literal initializer.

                    if(arrayType.isIncomplete()){
                        // The length is deduced
                        arrayType.setLength(((StringNode) init).getString().length());
                    } else {
                        // Declared length must match the string length
                        if(arrayType.getLength() != ((StringNode) init).getString().length()){
                            // A declared length must equal the length of getString() exactly, so
                            // the array is neither shorter nor longer than the string.
                            return 3;
                        }
                    }
                } else {
                    return 1;
                }
            } else if(declT instanceof PrimitiveType){
                // A primitive target only needs a primitive initializer; the value is not
                // range-checked against the target's size.
                if(!(expr.getType() instanceof PrimitiveType)){
                    // Invalid, initializer is not a primitive expression.
                    return 1;
                }
            } else if(declT instanceof PointerType){
                // The process test comes before compatibility, so a pointer initialised from a
                // process function always returns 4, even if the types would be compatible.
                if (expr.getType().isProcess()) {
                    // PROBLEM: pointer to process initializer
                    return 4;
                } else if(!((PointerType)declT).isCompatible(expr.getType())){
                    // Invalid, initializer is not compatible with the pointer type.
                    return 1;
                }
            }
        } else { // sequence node
            // Anything that is not an expression is handled as a SequenceNode, meaning a braced
            // list.
            if(declT instanceof ArrayType) {
                for(Node n: ((SequenceNode)init).getSequence()) {
                    // Each element is checked against the element type by recursion, so nested
                    // braces cover multi-dimensional arrays. The first non-zero code is returned
                    // at once.
                    int res = checkInitializer(((ArrayType)declT).getElement(), n);
                    if(res != 0) {
                        return res;
                    }
                }
                
                ArrayType arrayType = (ArrayType)declT;
                // An incomplete array takes its length from the number of elements; for example,
                // int a[] = {1, 2, 3} gets length 3.
                if(arrayType.isIncomplete()) {
                    arrayType.setLength(((SequenceNode)init).getSequence().size());
                } else {
                    // A shorter list leaves the remaining elements to the zero fill of AsmWriter.
                    if(arrayType.getLength() < ((SequenceNode)init).getSequence().size()) {
                        // For example, int a[2] = {1, 2, 3} returns 3, while int a[4] = {1, 2}
                        // passes.
                        return 3;
                    }
                }
            } else {
                // There must be only 1 element in the sequence and use that one as the init thing for the scalar
                if(((SequenceNode)init).getSequence().size() == 1) {
                    // A scalar accepts a braced list of exactly one element, such as int x = {5},
                    // and that element is checked as if it had no braces.
                    return checkInitializer(declT, ((SequenceNode)init).get(0));
                } else {
                    // A scalar with an empty list or more than one element, such as int x = {1,
                    // 2}, is invalid.
                    return 1;
                }
            }
        }
        return 0;
    }
    
    
    /*--------------------------------
     * BEGIN Data Declaration
     *--------------------------------*/
    @Override
    public void visitVariableDeclarationNode(VariableDeclarationNode node) {
        Symbol sym;
        Node nodeInitializer = node.getInitializer();
        Type nodeType = node.getType();
        
        // Check for redefinitions
        sym = symbolTable.find(node.getIdentifier());
        if (sym != null) {
            throw new CompilationError(
                    String.format("Variable '%s' previously defined",
                            node.getIdentifier()),
                    node.getCtx());
        }
        
        // check array length expressions
        if(nodeType instanceof ArrayType) {
            // Walks the dimensions from outer to inner; for example, int m[2][3] sets 2 and then
            // 3. A dimension with no length expression is left as it is, which keeps int a[]
            // incomplete so the initializer can fill it in.
            ArrayType auxNodeType = (ArrayType) nodeType;
            while(true) {
                ExpressionNode lengthExpression = auxNodeType.getLengthExpression();
                
                if(lengthExpression != null) {
                    // Calculate the length at compilation-time
                    visit(lengthExpression);
                    Type lengthExpressionType = lengthExpression.getType();
                    // Lengths must fold to a primitive constant, so a const int with a constant
                    // initializer works as a length, but a plain variable does not.
                    if(!(lengthExpressionType instanceof PrimitiveType) || !lengthExpressionType.hasConstantValue()){
                        throw new CompilationError(
                                String.format("Size of array '%s' must be a constant numeric expression", node.getIdentifier()),
                                node.getCtx()
                        );
                    }
                    int length = ((PrimitiveType)lengthExpressionType).getConstantValue();

                    // PROBLEM: Array has negative or zero size
                    if (length <= 0) {
                        throw new CompilationError(
                                String.format("Size of array '%s' must be greater than zero", node.getIdentifier()),
                                node.getCtx()
                        );
                    }
                    // The folded value is written onto the array type, which is the same type
                    // object stored on the symbol.
                    auxNodeType.setLength(length);
                    
                }
                if(auxNodeType.getElement() instanceof ArrayType) {
                    auxNodeType = (ArrayType) auxNodeType.getElement();
                } else {
                    break;
                }
            }
        }

        // The initializer is visited before the new symbol is put, so in int x = x the right side
        // resolves to an outer x, or fails as unknown if there is none.
        if (nodeInitializer != null) {
            // Check the initializer
            visit(nodeInitializer);
            // Besides returning a code, checkInitializer may set the length of an incomplete array
            // type from the initializer.
            switch (checkInitializer(nodeType, nodeInitializer)) {
                case 0: break;
                case 1:
                    // PROBLEM: Invalid use of initializer
                    throw new CompilationError(
                            String.format("Invalid initializer for variable '%s'",
                                    node.getIdentifier()),
                            node.getCtx());
                case 2:
                    // PROBLEM: unresolvable global initializers
                    throw new CompilationError(
                    String.format(
                        "Global initializer for variable '%s' is invalid or undefined at compile time",
                        node.getIdentifier()
                    ),
                    node.getCtx()
                    );
                case 3:
                    // PROBLEM: mismatching initializer/declaration array sizes
                    throw new CompilationError(
                            "Declared array and initializer sizes do not match",
                            node.getCtx()
                    );
                case 4:
                    // PROBLEM: pointer to process initializer
                    throw new CompilationError(
                            "Pointers to process functions are not allowed",
                            node.getCtx()
                    );
            }
        } else {
            // PROBLEM: const var not initialized
            if (nodeType.isConst()) {
                throw new CompilationError(
                        String.format("Constant variable '%s' has not been initialized", node.getIdentifier()),
                                node.getCtx());
            }
            // PROBLEM: array size undefined and no initializer
            if (nodeType instanceof ArrayType && ((ArrayType) nodeType).isIncomplete()) {
                throw new CompilationError(
                        String.format("Array '%s' has been declared without size or initializer",
                                node.getIdentifier()),
                        node.getCtx());
            }
        }

        // NORMAL CASE: add variable to symtab
        sym = new Symbol(node.getIdentifier());
        // A declaration outside any function is global, as are declarations in asm or at file
        // scope.
        if(currentFunction == null) {
            sym.setGlobal(true);
        }
        sym.setSymbolType(Symbol.SymbolType.OBJECT);
        // A const scalar with a constant initializer stores that value on its own declared type,
        // so later uses fold. For example, const int N = 4; int a[N]; gives a length of 4.
        if(nodeType.isConst() && nodeInitializer instanceof ExpressionNode && nodeType.isScalar() && ((ExpressionNode)nodeInitializer).getType().hasConstantValue()) {
            // Constants value setup
            int constantValue = ((ScalarType)((ExpressionNode)nodeInitializer).getType()).getConstantValue();
            ((ScalarType)nodeType).setConstantValue(constantValue, node.getCtx());
        }
        
        sym.setType(nodeType);
        node.setSymbol(sym);
        // The put happens after all checks pass, so a failed declaration leaves no symbol behind.
        symbolTable.put(node.getIdentifier(), sym);

        // Validate LOCK variables if any
        if (nodeType.isLock()) {
            // A LOCK needs a scalar or an array type and an even size in bytes. A type whose size
            // is 1 fails, and an array passes only when its total size is even.
            if ((!nodeType.isScalar() && !(nodeType instanceof ArrayType)) || nodeType.getSize() % 2 != 0) {
                throw new CompilationError(
                    "LOCK variable must be integer or pointer, or array thereof",
                    node.getCtx()
                );
            }
            // The symbol's global flag was set above from currentFunction, so a LOCK declared
            // inside any function is rejected.
            if (!node.getSymbol().isGlobal()) {
                throw new CompilationError(
                    "LOCK variable must be global",
                    node.getCtx()
                );
            }
        }
    }

    /*--------------------------------
     * BEGIN Instructions and Statements
     *--------------------------------*/
    @Override
    public void visitBlockNode(BlockNode node) {
        // Each block gets a scope, so its declarations disappear on exit, and a function body's
        // block nests under the argument scope.
        symbolTable.push();
        visit(node.getDeclarations());
        visit(node.getInstructions());
        symbolTable.pop();
    }
    
    /**
     * Visits the wrapped instruction, checking that YIELD and WAIT are only used in process functions or main
     */
    @Override
    public void visitYieldingNode(YieldingNode node) {
        // if its marked
        if((node.hasPragmaYield() || node.hasPragmaWait()) && (currentFunction != null) && !(currentFunction.getType().isProcess() || currentFunction.isMainFunction())) {
            throw new CompilationError("YIELD and WAIT directives can only be defined in process functions", node.getCtx());
        }
        
        visit(node.getInstruction());
    }

    @Override
    public void visitIfNode(IfNode node) {
        // Conditions must be scalar, and the else branch is optional.
        visit(node.getCondition());
        if (!node.getCondition().getType().isScalar()) {
            throw new CompilationError("Invalid type for conditional expression", node.getCtx());
        }
        visit(node.getIfTrue());
        if (node.getIfFalse() != null) {
            visit(node.getIfFalse());
        }
    }

    @Override
    public void visitWhileNode(WhileNode node) {
        visit(node.getCondition());
        if (!node.getCondition().getType().isScalar()) {
            throw new CompilationError("Invalid type for conditional expression", node.getCtx());
        }
        // The counter is raised only around the body, so break and continue are accepted there but
        // not in the condition.
        in_loop += 1;
        visit(node.getInstruction());
        in_loop -= 1;
    }

    @Override
    public void visitForNode(ForNode node) {
        // No scope is pushed here, so anything the clause declares stays in the enclosing scope
        // after the loop. An empty condition is a NilNode and skips the scalar test.
        visit(node.getClause());
        visit(node.getCondition());
        if (!(node.getCondition() instanceof NilNode) && !node.getCondition().getType().isScalar()) {
            throw new CompilationError("Invalid type for conditional expression", node.getCtx());
        }

        // The step is visited before the body, outside the loop depth, like the condition.
        visit(node.getStep());
        in_loop += 1;
        visit(node.getInstruction());
        in_loop -= 1;
    }

    @Override
    public void visitDoWhileNode(DoWhileNode node) {
        // The body is checked before the condition, following source order.
        in_loop += 1;
        visit(node.getInstruction());
        in_loop -= 1;
        visit(node.getCondition());
        if (!node.getCondition().getType().isScalar()) {
            throw new CompilationError("Invalid type for conditional expression", node.getCtx());
        }
    }

    @Override
    public void visitSwitchNode(SwitchNode node) {
        visit(node.getCondition());

        // Only PrimitiveType conditions are accepted, so switching on a pointer is rejected.
        if (!(node.getCondition().getType() instanceof PrimitiveType)) {
            throw new CompilationError("Invalid type for switch conditional expression", node.getCtx());
        }

        // A new case scope collects cases from anywhere in the body, including inside blocks.
        // getAll hands them to the switch node before the pop discards them.
        switchCaseSpace.push();
        in_switch++;
        visit(node.getInstruction());
        in_switch--;

        node.setCases(switchCaseSpace.getAll());
        switchCaseSpace.pop();
    }

    @Override
    public void visitCaseNode(CaseNode node) {
        // A case outside every switch is rejected before its value is looked at.
        if (in_switch <= 0) {
            throw new CompilationError("Case statement outside of switch statement", node.getCtx());
        } else if (switchCaseSpace.find(String.valueOf(node.getValue().getValue())) != null) {
            throw new CompilationError("Duplicate definition of case", node.getCtx());
        } else {
            switchCaseSpace.put(String.valueOf(node.getValue().getValue()), node);
            // The case is recorded before its content is visited, so a duplicate found inside the
            // content sees this case.
            visit(node.getContent());
        }
    }

    @Override
    public void visitTypeNode(TypeNode node) {
        // Nothing to check
    }

    @Override
    public void visitAsmNode(AsmNode node) {
        // The inner checker shares the live symbol table, so the asm may name any variable visible
        // where the block appears.
        AsmChecker validator = new AsmChecker(this.symbolTable);
        // TODO: Add the functionality that allows to parse multiple errors (check the ErrorMessageBuilder class)
        ErrorMessageBuilder errorBuilder = new ErrorMessageBuilder();

        // The block text is taken from the parse tree. The asm body lies between the first opening
        // brace and the last closing brace, and the part before the brace is reused below for line
        // counting.
        String block = node.getCtx().getText();
        int start = block.indexOf("{", 0);
        int stop = block.lastIndexOf("}");
        // The substring keeps the text between the first "{" and the last "}".
        CharStream cs = CharStreams.fromString(block.substring(start + 1, stop));
        Pepe16Lexer lexer = new Pepe16Lexer(cs);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        Pepe16Parser parser = new Pepe16Parser(tokens);
        parser.setCompilerMode(true);
        // The default listeners are removed so that syntax errors are collected by the builder.
        // The builder is given the block's start line minus one as its line offset.
        parser.removeErrorListeners();
        parser.addErrorListener(new Pepe16ErrorListener(errorBuilder,
                node.getCtx().getStart().getLine() - 1));

        Pepe16Parser.ProgContext prog = parser.prog();

        // Syntax errors stop the check before any semantic validation runs.
        if (errorBuilder.hasError()) {
            throw new CompilationError(errorBuilder.getError(),
                    node.getCtx());
        }
        try {
            validator.visit(prog);
        } catch (CompilationError ce) {
            // TODO: Move most of this functionality to ErrorMessageBuilder
            // TODO: Do not modify errors generated within the ErrorMessageBuilder
            int newlines = (int) block.substring(0, start).chars()
                    .filter(ch -> ch == '\n').count();
            // Map the error line back to its line in the source file
            throw new CompilationError(
                    ce.getMessage(),
                    ce.getCtx(),
                    ce.getStartLine() + node.getCtx().getStart().getLine()
                    + newlines - 1
            );
        }
        // The symbols used in the asm and its parse tree are stored on the node for later stages.
        node.setSymbols(validator.getSymbols());
        node.setParsedAsm(prog);

    }

    @Override
    public void visitEvaluationNode(EvaluationNode node) {
        visit(node.getExpression());
    }

    @Override
    public void visitLabeledNode(LabeledNode node) {
        // A label is added only when it is visited. A goto that appears earlier in the source than
        // its label is checked again once the whole function body has been visited.
        lblSpace.put(node.getLabel(), node);
        // The labelled instruction is visited after the label is recorded, so a goto inside it to
        // the same label resolves immediately.
        visit(node.getInstruction());
    }

    @Override
    public void visitNilNode(NilNode node) {
        // Nothing to check
    }

    @Override
    public void visitPlaceNode(PlaceNode placeNode) {
        // Nothing to check.
    }
    
    @Override
    public void visitSequenceNode(SequenceNode node) {
        // Members are visited in order, so declarations early in a sequence are visible to later
        // members.
        for (Node member : node.getSequence()) {
            visit(member);
        }
    }

    @Override
    public void visitProgramNode(ProgramNode node) {
        // The whole program is one sequence of top-level declarations, visited in source order.
        visit(node.getProgram());
    }
    
    
    /*
     * Visitor Validator for Inline Assembly Blocks
     */
    private class AsmChecker extends Pepe16BaseVisitor<Void> {
        /**
         * Labels defined so far in this block. A jump target must already be in this set, so a
         * jump to a label later in the block is rejected.
         */
        private Set<String> labels = new HashSet<String>();
        /**
         * True only while a jump's literal is being visited, so visitExprEnd checks names only
         * when they are jump targets.
         */
        private boolean jump = false;
        private SymbolTable<Symbol> symbolTable;
        /**
         * Every symbol named by a compiler instruction in the block, keyed by name; it is handed
         * to the AsmNode afterwards.
         */
        private Map<String, Symbol> symbols = new HashMap<String, Symbol>();

        public AsmChecker(SymbolTable<Symbol> symbolTable) {
            this.symbolTable = symbolTable;
        }

        public Map<String, Symbol> getSymbols() {
            return symbols;
        }

        // Helper to get the ancestor directive of a instruction
        @SuppressWarnings("rawtypes")
        private ParserRuleContext getDirectiveParent(ParserRuleContext ctx) {
            // Climbs to the nearest DirectiveContext so the error points at the whole line. With
            // no directive above, the starting context is returned.
            ParserRuleContext tmp = ctx;
            while (!(ctx instanceof Pepe16Parser.DirectiveContext)) {
                ctx = ctx.getParent();
                if (ctx == null) {
                    return tmp;
                }
            }
            return ctx;
        }

        // BEGIN Check for conflicting Directives
        @Override
        public Void visitControl_directive(Pepe16Parser.Control_directiveContext ctx) {
            // This directive and the others that follow are rejected in every asm block; the stack
            // directive is the only one with a condition.
            throw new CompilationError("Invalid directive in asm block", ctx);
        }

        @Override
        public Void visitCline_directive(Pepe16Parser.Cline_directiveContext ctx) {
            throw new CompilationError("Invalid directive in asm block", ctx);
        }

        @Override
        public Void visitPlace_statement(Pepe16Parser.Place_statementContext ctx) {
            throw new CompilationError("Invalid directive in asm block", ctx);
        }

        @Override
        public Void visitWord_directive(Pepe16Parser.Word_directiveContext ctx) {
            throw new CompilationError("Invalid directive in asm block", ctx);
        }

        @Override
        public Void visitLock_directive(Pepe16Parser.Lock_directiveContext ctx) {
            throw new CompilationError("Invalid directive in asm block", ctx);
        }

        @Override
        public Void visitTable_directive(Pepe16Parser.Table_directiveContext ctx) {
            throw new CompilationError("Invalid directive in asm block", ctx);
        }

        /**
         * Reads the outer checker's in_function flag, so a stack directive is accepted only in asm
         * placed outside functions.
         */
        @Override
        public Void visitStack_directive(Pepe16Parser.Stack_directiveContext ctx) {
            // Allowed only outside of functions
            if (!TypeChecker.this.in_function)
                return null;
            else
                throw new CompilationError("Invalid directive in asm block", ctx);
        }

        @Override
        public Void visitString_directive(Pepe16Parser.String_directiveContext ctx) {
            throw new CompilationError("Invalid directive in asm block", ctx);
        }

        // BEGIN jump instruction inside asm
        @Override
        public Void visitCondJump(Pepe16Parser.CondJumpContext ctx) {
            // Conditional jumps must target labels inside the block
            jump = true;
            // The literal is visited with jump set, so visitExprEnd checks its identifier against
            // the labels seen so far.
            visit(ctx.literal());
            jump = false;
            return null;
        }

        @Override
        public Void visitAbsoluteJump(Pepe16Parser.AbsoluteJumpContext ctx) {
            // Jumps with opcode 2 must target labels inside the block
            if (ctx.opcode1 == 2) {
                // Only this opcode value has its target checked. Other absolute jumps are accepted
                // without visiting their literal.
                jump = true;
                visit(ctx.literal());
                jump = false;
            }
            return null;
        }

        @Override
        public Void visitRegister(Pepe16Parser.RegisterContext ctx) {
            // Check for invalid register access
            if (ctx.regnum == 12) {
                throw new CompilationError("Attempting to access SP in asm block",
                        getDirectiveParent(ctx));
            } else if (ctx.regnum == 11) {
                throw new CompilationError("Attempting to access R11 in asm block",
                        getDirectiveParent(ctx));
            } else if (ctx.regnum == 14) {
                throw new CompilationError("Attempting to access BTE in asm block",
                        getDirectiveParent(ctx));
            } else if (ctx.regnum == 15) {
                throw new CompilationError("Attempting to access TEMP in asm block",
                        getDirectiveParent(ctx));
            } else if (ctx.regnum == 13) {
                throw new CompilationError("Attempting to access RE in asm block",
                        getDirectiveParent(ctx));
            }
            return null;
        }

        @Override
        public Void visitLabel(Pepe16Parser.LabelContext ctx) {
            // Store all defined labels
            labels.add(ctx.IDENTIFIER().getText());
            return null;
        }

        @Override
        public Void visitExprEnd(Pepe16Parser.ExprEndContext ctx) {
            // Check for not defined label in jump
            if (jump && !ctx.isInt) {
                if (!labels.contains(ctx.IDENTIFIER().getText())) {
                    throw new CompilationError("Jumping outside of asm block",
                            getDirectiveParent(ctx));
                }
                return null;
            } else {
                return null;
            }
        }

        // BEGIN Check for invalid variable access and others
        @Override
        public Void visitCompiler_instruction(Pepe16Parser.Compiler_instructionContext ctx) {
            // Names are resolved with findRec through the scopes open at the asm block. An unknown
            // name is reported at the instruction.
            Symbol sym = symbolTable.findRec(ctx.IDENTIFIER().getText());
            if (sym == null) {
                // PROBLEM: Symbol does not exist
                throw new CompilationError(
                        "'" + ctx.IDENTIFIER().getText() + "' does not exist",
                        ctx);
            }
            // $ accesses a value and & an address. Any other operator records the symbol without
            // further checks.
            switch (ctx.op.getText()) {
                case "$":
                    // Disallow arrays
                    if (sym.getType() instanceof ArrayType) {
                        throw new CompilationError("Attempt to access the value of an " +
                            "array as a whole. For its address, use \"&\" instead of " +
                            "\"$\"",
                                ctx);
                    }

                    // Disallow function access other than its address
                    if (sym.getSymbolType() == Symbol.SymbolType.FUNCTION) {
                        throw new CompilationError("Attempt to access the value of a function" +
                                ". For its address, use \"&\" instead of \"$\"",
                                ctx);
                    }

                    // Disallow types other than int/pointer
                    if (sym.getType().getSize() != 2) {
                        throw new CompilationError("Only int and pointer types can be " +
                                "accessed directly from asm blocks", ctx);
                    }

                    // Writes through $ are refused for const variables.
                    if (!ctx.read) {
                        // Disallow writes to consts
                        if (sym.getType().isConst()) {
                            throw new CompilationError("Attempt to write a constant variable",
                                    ctx);
                        }

                        // Disallow writes to functions
                        if (sym.getSymbolType() == Symbol.SymbolType.FUNCTION) {
                            throw new CompilationError("Attempt to write to function",
                                    ctx);
                        }
                    }

                    break;
                case "&":
                    // Allow only reading the address
                    if (!ctx.read) {
                        throw new CompilationError("Cannot change the value of the " +
                                "address", ctx);
                    }
                    // Disallow the process & interrupt functions
                    if (sym.getSymbolType() == Symbol.SymbolType.FUNCTION &&
                            (sym.getType().isProcess() || sym.getType().isInterrupt()))
                        throw new CompilationError("Cannot access the address of a " +
                                "function marked as process or interrupt", ctx);
                    break;
                default:
                    break;
            }
            // Every accepted reference is recorded, and a later reference to the same name
            // replaces the earlier entry with the same symbol.
            symbols.put(ctx.IDENTIFIER().getText(), sym);
            return null;
        }
    }

    // No checks are made and no type is set for this node type.
    @Override
    public void visitArrayInitializerNode(ArrayInitializerNode arrayInitializerNode) {
        // Allows anything
    }
}
