/*
 * Translates a typed C syntax tree into PEPE-16 assembly text, with one visitor method per node
 * kind, and writes it to the given stream through a PepeAsmManager. Expressions are emitted in a
 * stack-machine style: each evaluated expression leaves one pending result with the emitter,
 * operators consume their operands' results, and statements drop any leftover value with DISCARD.
 * The pending-result list must therefore be empty after each full statement. visitProgramNode is
 * the entry point: it emits the startup code and the stacks, records the default stack size, and
 * then visits every top-level declaration. While a function body is visited, per-function state
 * (its name, queued strings and statics, and the break and continue label stacks) is read by the
 * statement and identifier visitors to build labels such as name$ret and name$label. Inline
 * assembly goes through a nested converter that copies Pepe16 statements and expands the ones that
 * refer to C variables.
 */
package compiler.c;

import compiler.ANTLRUtils;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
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

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.v4.runtime.Token;

/**
 * One instance serves one program tree. The per-function lists are rebuilt at each function
 * definition, but defaultStackSize and the label stacks persist across functions.
 */
public class AsmWriter extends ASTVisitor {

    /**
     * Sole sink for generated code. It also tracks pending expression results, which the for and
     * evaluation visitors inspect to detect unbalanced code.
     */
    private PepeAsmManager emitter;
    /**
     * Holds break targets, innermost on top. While, for, do-while and switch push a target before
     * their body and pop it after, so a break jumps to the nearest enclosing one.
     */
    private Stack<String> breaks = new Stack<>();

    /**
     * Only loops push continue targets, not switch, so a continue inside a switch reaches the
     * enclosing loop's label.
     */
    private Stack<String> continues = new Stack<>();
    /**
     * Name of the function being emitted. It prefixes return, goto and static-local labels, which
     * keeps those labels distinct between functions.
     */
    private String functionName;
    /**
     * Labels for the current function's string literals; the entry at index x labels the string at
     * index x in strings.
     */
    private List<String> lbls;
    /**
     * String literal values, queued in the same order as lbls and written out after the function's
     * return instruction.
     */
    private List<String> strings;
    /**
     * Labels of static locals in the form function$name, paired by index with staticInits and
     * emitted after the function code.
     */
    private List<String> staticLbls;
    private List<VariableDeclarationNode> staticInits;
    /**
     * True only between entering a function body and visiting its outermost block. It tells
     * visitBlockNode to skip the closing line marker, because the function emits that marker
     * itself.
     */
    private boolean body;
    /**
     * Copied from the program node; it sizes main's stack and is passed to getInstanceStackSize
     * when sizing process stacks.
     */
    private int defaultStackSize;

    /**
     * Creates only the emitter. The function and string state is created later by
     * visitFunctionDeclarationNode, so any visitor that touches lbls needs an enclosing function.
     */
    public AsmWriter(OutputStream outstream) {
        emitter = new PepeAsmManager(outstream);
    }

    /**
     * Newlines are removed so that a token range spanning several lines reaches ASM as a single
     * line of assembly text.
     */
    private static String getSourceFromTokenRange(Token start, Token stop) {
        return ANTLRUtils.getSourceFromTokenRange(start, stop).replace("\n", "");
    }

    //-----------------------------------------------------

    public void visit(Node node) {
        // An expression whose type carries a compile-time constant is not visited further; its
        // folded value is pushed directly. The early returns in the operator visitors rely on
        // this.
        if (node instanceof ExpressionNode && ((ExpressionNode) node).getType().hasConstantValue()) {
            emitter.INT(((ScalarType) ((ExpressionNode) node).getType()).getConstantValue());
        } else
            node.visit(this);
    }

    /**
     * Pushes the address of an lvalue instead of its value; it is used by assignment, address-of,
     * increment and indexing of array bases. Any other node kind emits nothing.
     */
    private void addressOnly(Node node) {
        // *p designates the location p points to, so the pointer's value is itself the address.
        if (node instanceof DereferenceExpressionNode) {
            visit(((DereferenceExpressionNode) node).getOperand());
        } else if (node instanceof IndexNode) {
            IndexNode index = (IndexNode) node;
            int size;
            // An array base needs its own address, because an array value is never loaded. A
            // pointer base is evaluated to obtain the address it holds.
            if (index.getBase().getType() instanceof ArrayType) {
                addressOnly(index.getBase());
            } else {
                visit(index.getBase()); // arrays go as pointers.
            }
            visit(index.getIndex());
            // The element address is base + index * element size; with a two-byte element, for
            // example, index 3 adds 6.
            if (index.getBase().getType() instanceof PointerType) {
                size = ((PointerType) index.getBase().getType()).getReferenced().getSize();
            } else {
                size = ((ArrayType) index.getBase().getType()).getElement().getSize();
            }
            emitter.MULBY(size);
            emitter.ADD();
        } else if (node instanceof IdentifierNode) {
            Symbol sym = ((IdentifierNode) node).getSymbol();
            // This switch has only these three cases, so any other symbol kind pushes nothing.
            switch (sym.getSymbolType()) {
                case ADDRESS:
                case OBJECT:
                    // the first two cases are exactly the same
                    if (sym.isGlobal()) {
                        emitter.INT(sym.getIdentifier());
                    } else {
                        if (sym.getType().isStatic()) {
                            emitter.INT(functionName + "$" + sym.getIdentifier());
                        } else {
                            emitter.LOCAL(sym.getOffset());
                        }
                    }
                    break;
                // A function's address is its label.
                case FUNCTION:
                    emitter.INT(sym.getIdentifier());
                    break;
            }
        }
    }

    @Override
    public void visitSequenceNode(SequenceNode node) {
        // An empty sequence emits nothing, not even a line marker.
        if (node.getSequence().size() == 0) {
            return;
        }
        // A sequence that starts with a declaration gets a single line marker covering its whole
        // source range.
        if (node.get(0) instanceof VariableDeclarationNode) {
            emitter.CLINE(node.getCtx().getStart().getLine(), node.getCtx().getStop().getLine());
        }
        for (Node n : node.getSequence()) {
            visit(n);
        }
    }

    @Override
    public void visitReturnNode(ReturnNode node) {
        emitter.CLINE(node.getCtx().getStart().getLine(), node.getCtx().getStop().getLine());
        // A bare return skips the value store. With a value, STRVAL places it in the return slot
        // that the caller reserved.
        if (!(node.getReturnValue() instanceof NilNode)) {
            visit(node.getReturnValue());
            emitter.STRVAL();
        }
        // Every return jumps to the shared function$ret label, where visitFunctionDeclarationNode
        // emits the frame teardown and the return instruction.
        emitter.INT(functionName + "$ret");
        emitter.JMP();
    }

    @Override
    public void visitGotoNode(GotoNode node) {
        emitter.CLINE(node.getCtx().getStart().getLine(), node.getCtx().getStop().getLine());
        // The target is named like the label emitted by visitLabeledNode, so a goto can only reach
        // labels in the same function.
        emitter.INT(functionName + "$" + node.getLabel());
        emitter.JMP();
    }

    @Override
    public void visitBreakNode(BreakNode node) {
        emitter.CLINE(node.getCtx().getStart().getLine(), node.getCtx().getStop().getLine());
        // An empty stack means there is no enclosing loop or switch. This is reported as a compile
        // error instead of emitting a jump.
        if (breaks.isEmpty()) {
            throw new CompilationError("Break statement outside of loop or switch", node.getCtx());
        }
        emitter.INT(breaks.peek());
        emitter.JMP();
    }

    @Override
    public void visitContinueNode(ContinueNode node) {
        emitter.CLINE(node.getCtx().getStart().getLine(), node.getCtx().getStop().getLine());
        // Switch never pushes onto this stack, so only a loop makes continue valid.
        if (continues.isEmpty()) {
            throw new CompilationError("Continue statement outside of loop", node.getCtx());
        }
        emitter.INT(continues.peek());
        emitter.JMP();
    }

    //################################################################################################
    // Expressions
    //################################################################################################

    @Override
    public void visitTernaryExpressionNode(TernaryExpressionNode node) {
        // The condition decides the branch. A two-byte local temporary receives the value of
        // whichever branch runs, so both paths end with the result in one place and the join point
        // reloads it.
        visit(node.getCondition());
        int localoffset = emitter.REGLOCAL(2);
        String ifFalse = emitter.genLabel();
        String end = emitter.genLabel();
        emitter.JZ(ifFalse);
        emitter.DISCARD();
        emitter.LOCAL(localoffset);
        visit(node.getIfTrue());
        // The store width follows the ternary's type: size 2 stores a word and any other size
        // stores a byte. The final load uses the same rule.
        if (node.getType().getSize() == 2) {
            emitter.STORE();
        } else {
            emitter.STOREB();
        }
        emitter.DISCARD();
        emitter.INT(end);
        emitter.JMP();
        emitter.LABEL(ifFalse);
        emitter.LOCAL(localoffset);
        visit(node.getIfFalse());
        if (node.getType().getSize() == 2) {
            emitter.STORE();
        } else {
            emitter.STOREB();
        }
        emitter.DISCARD();
        emitter.LABEL(end);
        emitter.LOCAL(localoffset);
        if (node.getType().getSize() == 2) {
            emitter.LOAD();
        } else {
            emitter.LOADB();
        }
    }

    @Override
    public void visitCallNode(CallNode node) {
        int argsize = 0;

        // A process call runs on the process's own stack. R0 starts at the top label of that stack
        // area and arguments are written below it, instead of being pushed on the caller's stack.
        if (node.getType().isProcess()) {
            emitter.ASM("MOV R0, _$SP_" + node.getType().getProcessIdentifier());
            // With several instances, the first argument selects one. For example, with an
            // instance stack size of 32 and argument 2, R0 moves down by 2 * (2 * 32) = 128 from
            // the top label.
            if (node.getType().getNInstances() > 1) {
                visit(node.getArgument(0));
                emitter.MULBY(2 * node.getType().getInstanceStackSize(defaultStackSize));
                emitter.ASM("SUB R0, " + emitter.popResultRegister());
            }
        } else if (!(node.getType() instanceof VoidType)) {
            // This slot is pushed before any argument; STRVAL in the callee and LDRVAL after the
            // call rely on that position.
            emitter.ASM("PUSH R0"); // empty space for return value
        }

        // visit all arguments
        for (int x = node.getArguments().size() - 1; x >= 0; x--) {
            // Arguments are evaluated right to left, so the first argument is pushed last.
            // visitFunctionDeclarationNode assigns argument offsets from 4 upward in the matching
            // order. Each argument counts two bytes, so f(a, b) gives an argsize of 4.
            visit(node.getArgument(x));
            // For a process, the first argument (the instance index) is also written to the new
            // stack, like every other argument.
            if (node.getType().isProcess()) {
                emitter.ASM("SUB R0, 2");
                emitter.ASM("MOV [R0], " + emitter.popResultRegister());
            } else {
                emitter.PUSH();    // RG has the result, and must be pushed
            }
            argsize += 2;
        }
        // The callee is evaluated after the arguments, so its address is the latest result when
        // CALL consumes it.
        visit(node.getCalled());
        emitter.CALL();    // address must be left in RG.
        // A process call leaves nothing on the caller's stack, so there is nothing to trash or
        // read back.
        if (!node.getType().isProcess()) {
            // Drops the argument words. The return slot is still on the stack; LDRVAL reads it
            // before POP R0 removes it.
            emitter.TRASH(argsize);

            if (!(node.getType() instanceof VoidType)) {
                emitter.LDRVAL();
                emitter.ASM("POP R0");
            }
        }
    }

    @Override
    public void visitIndexNode(IndexNode node) {
        int size;
        // Computes the same address as the IndexNode case of addressOnly, then loads the element.
        if (node.getBase().getType() instanceof ArrayType) {
            addressOnly(node.getBase());
        } else {
            visit(node.getBase()); // arrays go as pointers.
        }
        visit(node.getIndex());
        if (node.getBase().getType() instanceof PointerType) {
            size = ((PointerType) node.getBase().getType()).getReferenced().getSize();
        } else {
            size = ((ArrayType) node.getBase().getType()).getElement().getSize();
        }
        emitter.MULBY(size);
        emitter.ADD();
        // Elements of size 2 are read as words; any other size is read as a single byte.
        if (size == 2) {
            emitter.LOAD();
        } else {
            emitter.LOADB();
        }
    }

    @Override
    public void visitCastNode(CastNode node) {
        // A cast emits no conversion code; the operand's value is used unchanged.
        visit(node.getExpression());
    }

    @Override
    public void visitAddNode(AddExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        // When both operands are constant, the sum was folded and visit pushed it before reaching
        // here, so nothing is emitted.
        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return;
        }
        // The pointer is evaluated first and the integer is scaled by the pointed-to size, so n +
        // p and p + n produce the same code shape. For example, 3 + p, with p pointing to two-byte
        // values, adds 6.
        if (rightOperand.getType() instanceof PointerType) {
            visit(rightOperand);
            visit(leftOperand);
            emitter.MULBY(((PointerType) rightOperand.getType()).getReferenced().getSize());
        } else {
            visit(leftOperand);
            visit(rightOperand);
            if (leftOperand.getType() instanceof PointerType) {
                emitter.MULBY(((PointerType) leftOperand.getType()).getReferenced().getSize());
            }
        }
        emitter.ADD();
    }

    @Override
    public void visitSubNode(SubExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return;
        }
        visit(leftOperand);
        visit(rightOperand);

        // Pointer minus pointer yields an element count: the byte difference is divided by the
        // element size, so two pointers 8 bytes apart with two-byte elements give 4. Pointer minus
        // integer scales the integer before subtracting.
        if (leftOperand.getType() instanceof PointerType) {
            int referencedSize = ((PointerType) leftOperand.getType()).getReferenced().getSize();
            if (rightOperand.getType() instanceof PointerType) {
                emitter.SUB();
                emitter.DIVBY(referencedSize);
                return;
            } else {
                emitter.MULBY(referencedSize);
            }
        }
        emitter.SUB();
    }

    @Override
    public void visitDivNode(DivExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return;
        }
        // The left operand is evaluated first, so DIV receives the dividend before the divisor;
        // MOD and MUL follow the same order.
        visit(node.getLeftOperand());
        visit(node.getRightOperand());
        emitter.DIV();
    }

    @Override
    public void visitModNode(ModExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return;
        }
        visit(node.getLeftOperand());
        visit(node.getRightOperand());
        emitter.MOD();
    }

    @Override
    public void visitMultNode(MultExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return;
        }
        visit(node.getLeftOperand());
        visit(node.getRightOperand());
        emitter.MUL();
    }

    @Override
    public void visitRelationalNode(RelationalExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return;
        }

        visit(node.getLeftOperand());
        visit(node.getRightOperand());
        // Each relational kind maps to one comparison; a kind outside these four emits no
        // comparison.
        switch (node.getRelationalType()) {
            case GREATER_EQUAL:
                emitter.GE();
                break;
            case GREATER_THAN:
                emitter.GT();
                break;
            case LESSER_EQUAL:
                emitter.LE();
                break;
            case LESSER_THAN:
                emitter.LT();
                break;
        }
    }

    @Override
    public void visitEqualityNode(EqualityExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return; // constant, and will be optimized into an integer
        }

        visit(node.getLeftOperand());
        visit(node.getRightOperand());

        // isEqual selects == and emits EQ; otherwise != emits NE.
        if (node.isEqual()) {
            emitter.EQ();
        } else {
            emitter.NE();
        }
    }

    @Override
    public void visitBitwiseNode(BitwiseExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return;
        }

        // The left operand is evaluated once, before the switch. Every case then evaluates the
        // right operand and applies its operator; an operator not listed leaves only the left
        // value.
        visit(leftOperand);
        switch (node.getOper()) {
            case AND:
                visit(rightOperand);
                emitter.AND();
                break;
            case OR:
                visit(rightOperand);
                emitter.OR();
                break;
            case XOR:
                visit(rightOperand);
                emitter.XOR();
                break;
            case SHIFT_LEFT:
                visit(rightOperand);
                emitter.SHL();
                break;
            case SHIFT_RIGHT:
                visit(rightOperand);
                emitter.SHR();
                break;
        }
    }

    @Override
    public void visitLogicalNode(LogicalExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        if (leftOperand.getType().hasConstantValuePrimitiveType() && rightOperand.getType().hasConstantValuePrimitiveType()) {
            return; // will be calculated at compile time, so no instructions here
        }

        // Short-circuit evaluation: NZ turns the left value into 0 or 1. For OR, a zero left value
        // falls through to the right side, and otherwise control jumps to the end with 1. For AND,
        // a nonzero left value continues, and otherwise the jump leaves 0.
        visit(leftOperand);
        // The "cont" prefix keeps this label apart from the other generated labels.
        String contLbl = "cont" + emitter.genLabel();
        String relationEnd = emitter.genLabel();
        emitter.NZ();
        switch (node.getOper()) {
            case OR:
                emitter.JZ(contLbl);
                emitter.INT(relationEnd);
                emitter.JMP();
                break;
            case AND:
                emitter.JNZ(contLbl);
                emitter.INT(relationEnd);
                emitter.JMP();
                break;
        }
        emitter.LABEL(contLbl);
        // The right value is normalized too, so combining two 0-or-1 values bitwise gives the
        // logical result; for example, 0 OR 1 gives 1.
        visit(rightOperand);
        emitter.NZ();
        switch (node.getOper()) {
            case OR:
                emitter.OR();
                break;
            case AND:
                emitter.AND();
                break;
        }
        emitter.LABEL(relationEnd);
    }

    @Override
    public void visitAssignmentNode(AssignmentExpressionNode node) {
        ExpressionNode leftOperand = node.getLeftOperand();
        ExpressionNode rightOperand = node.getRightOperand();

        // The target address is computed only once. Compound forms read the current value through
        // it, so side effects in the lvalue's address expression happen a single time.
        addressOnly(leftOperand);
        if (node.getAssignmentType() != AssignmentExpressionNode.AssignmentType.EQUAL) {
            // The load width follows the target's size: 2 loads a word and any other size loads a
            // byte.
            if (leftOperand.getType().getSize() == 2) {
                emitter.LOADP();
            } else {
                emitter.LOADBP();
            }
            visit(rightOperand);
            switch (node.getAssignmentType()) {
                case ADD:
                    // p += n scales n by the pointed-to size, as visitAddNode does. Only a
                    // primitive right operand is scaled.
                    if (leftOperand.getType() instanceof PointerType && rightOperand.getType() instanceof PrimitiveType) {
                        int referencedSize = ((PointerType) leftOperand.getType()).getReferenced().getSize();
                        emitter.MULBY(referencedSize);
                    }
                    emitter.ADD();
                    break;
                case SUB:
                    // For a pointer target, subtracting a pointer gives an element count and
                    // subtracting an integer scales that integer first, matching visitSubNode.
                    if (leftOperand.getType() instanceof PointerType) {
                        int referencedSize = ((PointerType) leftOperand.getType()).getReferenced().getSize();
                        if (rightOperand.getType() instanceof PointerType) {
                            emitter.SUB();
                            emitter.DIVBY(referencedSize);
                            break;
                        } else {
                            emitter.MULBY(referencedSize);
                        }
                    }
                    emitter.SUB();
                    break;
                case AND:
                    emitter.AND();
                    break;
                case DIV:
                    emitter.DIV();
                    break;
                case MOD:
                    emitter.MOD();
                    break;
                case MULT:
                    emitter.MUL();
                    break;
                case OR:
                    emitter.OR();
                    break;
                case SHIFT_LEFT:
                    emitter.SHL();
                    break;
                case SHIFT_RIGHT:
                    emitter.SHR();
                    break;
                case XOR:
                    emitter.XOR();
                    break;
            }
        } else {
            visit(node.getRightOperand());
        }
        // The store width follows the target, so assigning to a one-byte object writes one byte.
        if (leftOperand.getType().getSize() == 2) {
            emitter.STOREP();
        } else {
            emitter.STOREBP();
        }
    }

    @Override
    public void visitCommaNode(CommaExpressionNode node) {
        // The left operand is evaluated only for its effects and its value is dropped; the comma's
        // value is the right operand's.
        visit(node.getLeftOperand());
        emitter.DISCARD();
        visit(node.getRightOperand());
    }

    @Override
    public void visitDereferenceNode(DereferenceExpressionNode node) {
        visit(node.getOperand());

        // A pointer to a function already holds the function's address, which is what a call
        // needs, so no load follows.
        if (node.getOperand().getType() instanceof PointerType && (((PointerType) node.getOperand().getType()).getReferenced() instanceof FunctionType)) {
            return; // functions are de-referenced.
        }

        // Otherwise the pointed-to object is loaded: a word for size 2 and a byte for any other
        // size.
        if (node.getType().getSize() == 2) {
            emitter.LOAD();
        } else {
            emitter.LOADB();
        }
    }

    @Override
    public void visitAddressOfNode(AddressOfExpressionNode node) {
        // &x is just the address that addressOnly produces; nothing is loaded.
        addressOnly(node.getOperand());
    }

    @Override
    public void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode node) {
        ExpressionNode operand = node.getOperand();

        // A constant operand has been folded, so nothing is emitted.
        if (operand.getType().hasConstantValuePrimitiveType()) {
            return;
        }

        visit(node.getOperand());
        // The operator names differ from the emitted instructions: MINUS emits NEG, NEG emits NOT,
        // and NOT emits Z.
        switch (node.getOper()) {
            case MINUS:
                emitter.NEG();
                break;
            case NEG:
                emitter.NOT();
                break;
            case NOT:
                emitter.Z();
                break;
        }
    }

    /**
     * Emits nothing. When sizeof's type carries a constant value, visit pushes that value before
     * this method is reached.
     */
    @Override
    public void visitSizeofNode(SizeofExpressionNode node) {

    }            //note that the expression argument is null

    @Override
    public void visitIncrDecrNode(IncrDecrExpressionNode node) {
        ExpressionNode operand = node.getOperand();
        // The operand's address is taken so that INCR_DECR can read and write the operand. The
        // step is the pointed-to size for pointers (2 for a pointer to two-byte values, for
        // example) and 1 for anything else.
        addressOnly(operand);
        emitter.INCR_DECR(node.isPostfix(),
                node.getType().getSize() == 2,
                node.isIncr(),
                operand.getType() instanceof PointerType ? ((PointerType) operand.getType()).getReferenced().getSize() : 1);
    }

    @Override
    public void visitIdentifierNode(IdentifierNode node) {
        // Symbol kinds not listed here emit nothing.
        switch (node.getSymbol().getSymbolType()) {
            // An ADDRESS symbol yields its address without any load.
            case ADDRESS:
                if (node.getSymbol().isGlobal()) {
                    emitter.INT(node.getSymbol().getIdentifier());
                } else {
                    if (node.getType().isStatic()) {
                        emitter.INT(functionName + "$" + node.getIdentifier());
                    } else {
                        emitter.LOCAL(node.getSymbol().getOffset());
                    }
                }
                break;
            case FUNCTION:
                emitter.INT(node.getIdentifier());
                break;
            case OBJECT:
                if (node.getSymbol().isGlobal()) {
                    emitter.INT(node.getSymbol().getIdentifier());
                } else {
                    if (node.getType().isStatic()) {
                        emitter.INT(functionName + "$" + node.getIdentifier());
                    } else {
                        emitter.LOCAL(node.getSymbol().getOffset());
                    }
                }
                // Arrays are not loaded, because an array name stands for its address.
                if (node.getType() instanceof ArrayType || node.getType() == null) {
                    return;
                }

                // Other objects are loaded: a word for size 2 and a byte for any other size.
                if (node.getType().getSize() == 2) {
                    emitter.LOAD();
                } else {
                    emitter.LOADB();
                }
                break;
        }
    }

    @Override
    public void visitIntegerNode(IntegerNode node) {
        emitter.INT(node.getValue().intValue());
    }

    @Override
    public void visitStringNode(StringNode node) {
        // The string's bytes are not emitted here. Its label and text are queued and written after
        // the function's return instruction, so only the address is pushed now.
        lbls.add(emitter.genLabel());
        strings.add(node.getValue());
        emitter.INT(lbls.get(lbls.size() - 1)); // without raising memory
    }

    @Override
    public void visitFunctionDeclarationNode(FunctionDeclarationNode node) {
        // A declaration without a body is a prototype and produces no code.
        if (node.getBody() == null) {
            return; //empty declaration, nothing to do.
        }
		/* TODO
		 * Now with ASTs with memory...For each function:
		 * + Emit the label and store it in memory
		 * + Emit the enter instruction
		 * + Parse locals and store then in memory
		 * + Parse body and generate code
		 * + At the end of body, emit the return label, the leave instruction and the ret instruction
		 */
        CParser.FunctionDefinitionContext ctx = (CParser.FunctionDefinitionContext) node.getCtx();
        // The line marker spans the header up to the opening of the body.
        emitter.CLINE(ctx.getStart().getLine(), ctx.compoundStatement().getStart().getLine());
        // A process gets a PROCESS directive naming its stack label before its entry label is
        // emitted.
        if (node.getType().isProcess()) {
            emitter.PROCESS("_$SP_" + node.getType().getProcessIdentifier());
            emitter.LABEL(node.getIdentifier());
            // For a multi-instance process, the caller has already put the chosen instance's stack
            // address in R0 (see visitCallNode), so SP is set from R0.
            if (node.getType().getNInstances() > 1) {
                emitter.ASM("MOV SP, R0");
            }
        } else {
            emitter.LABEL(node.getIdentifier());
        }
        functionName = node.getIdentifier();
        // The per-function lists are replaced here, so strings and statics from earlier functions
        // are not written out again.
        lbls = new ArrayList<>(); // emit strings at the end of each function
        strings = new ArrayList<>();
        staticLbls = new ArrayList<>();
        staticInits = new ArrayList<>();
        // Arguments are placed from frame offset 4 upward, two bytes each: the first at 4, the
        // second at 6. A process starts at 0 instead.
        int arg_offset = 4;
        if (node.getType().isProcess()) {
            arg_offset = 0; // no return value
        }
        for (int x = 0; x < node.getArguments().size(); x++) {
            node.getArgument(x).getSymbol().setOffset(arg_offset);
            arg_offset += 2;
        }
        emitter.ENTER();
        // Set so that the outermost block skips its closing line marker; this method emits that
        // marker after the body.
        body = true;
        visit(node.getBody());
        body = false;
        emitter.CLINE(ctx.compoundStatement().getStop().getLine(), ctx.compoundStatement().getStop().getLine());
        // Target of every return jump in this function.
        emitter.LABEL(functionName + "$ret");
        emitter.LEAVE(node.getType().isProcess());
        // Interrupt handlers return with RFE; other functions return with RET.
        if (node.isInterrupt()) {
            emitter._RFE();
        } else {
            emitter._RET();
        }
        // dump strings
        for (int x = 0; x < lbls.size(); x++) {
            // Strings are placed after the return instruction, so they sit outside the instruction
            // flow.
            emitter.LABEL(lbls.get(x));
            emitter.STRING(strings.get(x));
        }
        // dump static vars
        for (int x = 0; x < staticLbls.size(); x++) {
            // Static locals reuse the global initializer, since their data is emitted under a
            // function$name label.
            VariableDeclarationNode var = staticInits.get(x);
            emitter.LABEL(staticLbls.get(x));
            globalInitializer(var.getType(), var.getInitializer());
        }
    }

    @Override
    public void visitProcessNode(ProcessNode node) {

    }

    //################################################################################################
    // Statements and declarations
    //################################################################################################

    private void globalInitializer(Type type, Node node) {
        // With no initializer, zero-filled space of the type's size is reserved. A lock type gets
        // one zero LOCK per two bytes. Sizes above 2 use TABLE counted in words, rounding odd
        // sizes up, so 5 bytes become TABLE(3).
        if (node == null) {
            int typeSize = type.getSize();
            if (type.isLock()) {
                for (int i = 0; i < typeSize / 2; i++) {
                    emitter.LOCK(0);
                }
            } else if (typeSize == 1) {
                emitter.BYTE(0);
            } else if (typeSize == 2) {
                emitter.WORD(0);
            } else if (typeSize % 2 == 1) {
                emitter.TABLE((typeSize + 1) / 2);
            } else {
                emitter.TABLE(typeSize / 2);
            }
            return;
        }
        // a braced initializer of a non-array type: use its first element
        if (!(node instanceof ExpressionNode) && !(type instanceof ArrayType)) {
            node = ((SequenceNode) node).get(0);
        }
        if (node instanceof ExpressionNode) {
            ExpressionNode expr = (ExpressionNode) node;
            if (expr.getType().hasConstantValue()) {
                ScalarType exprType = (ScalarType) expr.getType();

                // Only target sizes 1 and 2 emit a constant; any other size gets no data here.
                switch (type.getSize()) {
                    case 1:
                        emitter.BYTE(exprType.getConstantValue());
                        break;
                    case 2:
                        if (type.isLock()) {
                            emitter.LOCK(exprType.getConstantValue());
                        } else {
                            emitter.WORD(exprType.getConstantValue());
                        }
                        break;
                }
            } else if (node instanceof StringNode) {
                // For a pointer, the word holds a new label and the string follows right after it.
                // For an array, the bytes are placed inline.
                if (type instanceof PointerType) { // pointer type, gen label
                    String lbl = emitter.genLabel();
                    if (type.isLock()) {
                        emitter.LOCK(lbl);
                    } else {
                        emitter.WORD(lbl);
                    }
                    emitter.LABEL(lbl);
                    emitter.STRING(((StringNode) node).getValue());
                } else {
                    emitter.STRING(((StringNode) node).getValue());
                }
            } else if (node instanceof IdentifierNode) {

                IdentifierNode identifierNode = (IdentifierNode) node;
                Type identifierType = identifierNode.getType();

                // A constant identifier contributes its value. Otherwise its name is emitted, so
                // the data holds that symbol's label address.
                if (identifierType.hasConstantValue()) {
                    int constantValue = ((ScalarType) identifierType).getConstantValue();
                    switch (type.getSize()) {
                        case 1:
                            emitter.BYTE(constantValue);
                            break;

                        case 2:
                            if (type.isLock()) {
                                emitter.LOCK(constantValue);
                            } else {
                                emitter.WORD(constantValue);
                            }
                            break;
                    }
                } else {
                    switch (type.getSize()) {
                        case 1:
                            emitter.BYTE(((IdentifierNode) node).getIdentifier());
                            break;

                        case 2:
                            if (type.isLock()) {
                                emitter.LOCK(((IdentifierNode) node).getIdentifier());
                            } else {
                                emitter.WORD(((IdentifierNode) node).getIdentifier());
                            }
                            break;
                    }
                }
            } else if (node instanceof AddressOfExpressionNode) {
                // &name emits the name's label. ADDRESS symbols and other operand kinds produce no
                // data.
                if (((AddressOfExpressionNode) node).getOperand() instanceof IdentifierNode
                        && ((IdentifierNode) ((AddressOfExpressionNode) node).getOperand()).getSymbol().getSymbolType() != Symbol.SymbolType.ADDRESS) {
                    if (type.isLock()) {
                        emitter.LOCK(((IdentifierNode) ((AddressOfExpressionNode) node).getOperand()).getIdentifier());
                    } else {
                        emitter.WORD(((IdentifierNode) ((AddressOfExpressionNode) node).getOperand()).getIdentifier());
                    }
                }
            } else if (node instanceof CastNode) {
                CastNode castNode = (CastNode) node;
                ExpressionNode castExpressionNode = castNode.getExpression();
                // A cast contributes data only when its operand is constant, and it is written as
                // a word or lock whatever the target size.
                if (castExpressionNode.getType().hasConstantValue()) {
                    if (type.isLock()) {
                        emitter.LOCK(((ScalarType) castExpressionNode.getType()).getConstantValue());
                    } else {
                        emitter.WORD(((ScalarType) castExpressionNode.getType()).getConstantValue());
                    }
                }
            }
        } else {
            // Each listed element of an array is initialized in order, then the remaining elements
            // are zero-filled. For example, int a[5] = {1, 2} gives 1, 2 and three zero entries.
            SequenceNode seq = (SequenceNode) node;
            for (Node n : seq.getSequence()) {
                globalInitializer(((ArrayType) type).getElement(), n);
            }
            for (int x = 0; x < ((ArrayType) type).getLength().intValue() - seq.getSequence().size(); x++) {
                globalInitializer(((ArrayType) type).getElement(), null); // no initializer, fill with zeroes.
            }
        }
    }

    /**
     * Expects the destination address as the pending result. Each store is followed by adding the
     * stored size, so on return the pointer sits just past the object and the caller drops it.
     */
    public void localInitializer(Type type, Node node) {
        if (node == null) {
            // default behaviour is to advance one position
            emitter.INT(type.getSize());
            emitter.ADD();
            return;
        }
        if (node instanceof SequenceNode) {
            // a braced initializer of a non-array type: use its first element
            if (!(type instanceof ArrayType)) {
                node = ((SequenceNode) node).get(0);
            }
        }
        if (node instanceof ExpressionNode) {
            ExpressionNode expr = (ExpressionNode) node;
            // Constants are stored with a width chosen by size. A size other than 1 or 2 stores
            // nothing but still advances the pointer.
            if (expr.getType().hasConstantValue()) {
                ScalarType exprType = (ScalarType) expr.getType();
                emitter.INT(exprType.getConstantValue());
                switch (type.getSize()) {
                    case 1:
                        emitter.STOREB();
                        break;
                    case 2:
                        emitter.STORE();
                        break;
                }
                emitter.INT(type.getSize());
                emitter.ADD();
            } else if (node instanceof StringNode) {
                // A pointer gets the address of a string queued for the end of the function,
                // stored as a word.
                if (type instanceof PointerType) {
                    lbls.add(emitter.genLabel());
                    strings.add(((StringNode) node).getValue());
                    emitter.INT(lbls.get(lbls.size() - 1));
                    emitter.STORE();
                    emitter.INT(type.getSize());
                    emitter.ADD();
                } else {
                    // A char array is filled byte by byte up to the array length, then padded with
                    // zeros up to that length. For example, char s[6] = "abc" stores three
                    // characters and three zeros. When the text is longer than the array, the
                    // padding loop runs zero times.
                    String real = ((StringNode) node).getString();
                    for (int x = 0; (x < real.length()) && (x < ((ArrayType) type).getLength().intValue()); x++) {
                        emitter.INT(real.charAt(x)); // TODO handle unicode
                        emitter.STOREB();
                        emitter.INT(1);
                        emitter.ADD();
                    }
                    for (int x = 0; x < ((ArrayType) type).getLength().intValue() - real.length(); x++) {
                        emitter.INT(0);
                        emitter.STOREB();
                        emitter.INT(1);
                        emitter.ADD();
                    }
                }
            } else {
                // Any other expression is computed at run time and stored with a width chosen by
                // size.
                visit(node);
                switch (type.getSize()) {
                    case 1:
                        emitter.STOREB();
                        break;
                    case 2:
                        emitter.STORE();
                        break;
                }
                emitter.INT(type.getSize());
                emitter.ADD();
            }
        } else {
            SequenceNode seq = (SequenceNode) node;
            for (Node n : seq.getSequence()) {
                localInitializer(((ArrayType) type).getElement(), n);
            }
            // The tail of the array is zero-filled, as C requires, by words when the elements have an
            // even size. For example, 3 remaining int elements take 3 word stores.
            int elementSize = ((ArrayType) type).getElement().getSize();
            int step = elementSize % 2 == 0 ? 2 : 1;
            // The loop counts bytes, so three missing two-byte elements give 6 bytes, covered in
            // steps of 2.
            for (int x = 0; x < elementSize * (((ArrayType) type).getLength().intValue() - seq.getSequence().size()); x += step) {
                emitter.INT(0);
                if (step == 2) {
                    emitter.STORE();
                } else {
                    emitter.STOREB();
                }
                emitter.INT(step);
                emitter.ADD();
            }
        }
    }

    @Override
    public void visitVariableDeclarationNode(VariableDeclarationNode node) {
        // A global gets its label and data at the point of its declaration.
        if (node.getSymbol().isGlobal()) {
            emitter.LABEL(node.getIdentifier());
            globalInitializer(node.getType(), node.getInitializer());
        } else {
            // A static local is only queued here; its data is emitted after the enclosing
            // function's code.
            if (node.getType().isStatic()) {
                staticLbls.add(functionName + "$" + node.getIdentifier());
                staticInits.add(node);
            } else {
                // local.
                int size = node.getType().getSize();
                // For example, a three-byte char array reserves 4 bytes.
                int offset = emitter.REGLOCAL(size + size % 2); // all locals must be even, because stack.
                // Later identifier uses read this offset when emitting LOCAL.
                node.getSymbol().setOffset(offset);
                if (node.getInitializer() == null) {
                    return; // no initializer, leave variable filled with rubbish.
                }
                // The initializer writes starting at the variable's own address.
                emitter.LOCAL(offset);
                localInitializer(node.getType(), node.getInitializer());
                emitter.DISCARD(); // discard increased pointer from localInitializer()
            }
        }
    }

    @Override
    public void visitBlockNode(BlockNode node) {
        // Only the function's outermost block takes this branch. Clearing the flag sends nested
        // blocks to the other branch.
        if (body) {
            body = false;
            visit(node.getDeclarations());
            visit(node.getInstructions()); // skip the emitter.CLINE response that ends the block, because it doesn't do anything here
        } else {
            visit(node.getDeclarations());
            visit(node.getInstructions());
            // A nested block marks its closing line.
            emitter.CLINE(node.getCtx().getStop().getLine(), node.getCtx().getStop().getLine());
        }

    }

    @Override
    public void visitYieldingNode(YieldingNode node) {
        CParser.YieldingStatementContext ctx = (CParser.YieldingStatementContext) node.getCtx();
        if (node.hasPragmaYield()) {
            emitter.CLINE(ctx.pragmaYield().getStart().getLine(), ctx.pragmaYield().getStop().getLine());
            emitter.YIELD();
        } else if (node.hasPragmaWait()) {
            emitter.CLINE(ctx.pragmaWait().getStart().getLine(), ctx.pragmaWait().getStop().getLine());
            emitter.WAIT();
        }
        visit(node.getInstruction());
    }

    @Override
    public void visitIfNode(IfNode node) {
        CParser.SelectionStatementIfContext ctx = (CParser.SelectionStatementIfContext) node.getCtx();
        emitter.CLINE(ctx.If().getSymbol().getLine(), ctx.RightParen().getSymbol().getLine());
        // With an else, the true branch jumps over the false branch to the end label. Without one,
        // a zero condition jumps straight to the end.
        visit(node.getCondition());
        String end = "ifend" + emitter.genLabel();
        if (node.getIfFalse() != null) {
            String ifFalse = emitter.genLabel();
            emitter.JZ(ifFalse);
            emitter.DISCARD();
            visit(node.getIfTrue());
            emitter.INT(end);
            emitter.JMP();
            emitter.LABEL(ifFalse);
            visit(node.getIfFalse());
            emitter.LABEL(end);
        } else {
            emitter.JZ(end);
            emitter.DISCARD();
            visit(node.getIfTrue());
            emitter.LABEL(end);
        }
    }

    @Override
    public void visitWhileNode(WhileNode node) {
        String cond = emitter.genLabel();
        String end = emitter.genLabel();
        CParser.SelectionStatementWhileContext ctx = (CParser.SelectionStatementWhileContext) node.getCtx();
        emitter.CLINE(ctx.While().getSymbol().getLine(), ctx.RightParen().getSymbol().getLine());
        // The condition is re-tested at the top of each iteration: continue returns here and break
        // leaves through end.
        emitter.LABEL(cond);
        visit(node.getCondition());
        emitter.JZ(end);
        emitter.DISCARD();
        // The targets are pushed only around the body and popped before the back jump.
        breaks.push(end);
        continues.push(cond);
        visit(node.getInstruction());
        continues.pop();
        breaks.pop();
        emitter.INT(cond);
        emitter.JMP();
        emitter.LABEL(end);
    }

    @Override
    public void visitForNode(ForNode node) {
        String cond = emitter.genLabel();
        String step = emitter.genLabel();
        String end = emitter.genLabel();
        cond = "cond" + cond; // avoid colisions with loops generated by ops from statements.
        step = "step" + step;
        CParser.SelectionStatementForContext ctx = (CParser.SelectionStatementForContext) node.getCtx();

        emitter.CLINE(ctx.For().getSymbol().getLine(), ctx.RightParen().getSymbol().getLine());
        // The init clause runs once, and its value, if it has one, is dropped.
        visit(node.getClause());
        if (!(node.getClause().getType() instanceof VoidType)) {
            emitter.DISCARD();
        }
        // A leftover pending result here means the code generation is unbalanced, and compilation
        // stops.
        if (emitter.getOpResult().size() != 0) {
            throw new CompilationError("internal error aw1 - report to maintainer" + emitter.getOpResult().size(), node.getCtx());
        }
        emitter.LABEL(cond);
        // An absent condition, given as a NilNode, loops until a break.
        if (!(node.getCondition() instanceof NilNode)) {
            visit(node.getCondition());
            emitter.JZ(end);
            emitter.DISCARD();
        }
        if (emitter.getOpResult().size() != 0) {
            throw new CompilationError("internal error aw2 - report to maintainer - " + emitter.getOpResult().size(), node.getCtx());
        }
        breaks.push(end);
        // continue goes to the step label, so the step expression still runs before the next test.
        continues.push(step);
        visit(node.getInstruction());
        continues.pop();
        breaks.pop();
        emitter.LABEL(step);
        visit(node.getStep());
        if (!(node.getStep().getType() instanceof VoidType)) {
            emitter.DISCARD();
        }
        if (emitter.getOpResult().size() != 0) {
            throw new CompilationError("internal error aw3 - report to maintainer - " + emitter.getOpResult().size(), node.getCtx());
        }
        emitter.INT(cond);
        emitter.JMP();
        emitter.LABEL(end);
    }

    @Override
    public void visitDoWhileNode(DoWhileNode node) {
        String repeat = emitter.genLabel();
        String end = emitter.genLabel();
        String cond = emitter.genLabel();
        CParser.SelectionStatementDoWhileContext ctx = (CParser.SelectionStatementDoWhileContext) node.getCtx();
        // The body runs before the first test. continue jumps to the condition, not to the start
        // of the body.
        emitter.LABEL(repeat);
        breaks.push(end);
        continues.push(cond);
        visit(node.getInstruction());
        continues.pop();
        breaks.pop();
        emitter.CLINE(ctx.While().getSymbol().getLine(), ctx.RightParen().getSymbol().getLine());
        emitter.LABEL(cond);
        visit(node.getCondition());
        // A nonzero condition repeats the body; otherwise control falls through to end.
        emitter.JNZ(repeat);
        emitter.DISCARD();
        emitter.LABEL(end);
    }

    @Override
    public void visitSwitchNode(SwitchNode node) {
        List<CaseNode> cases = node.getCases();
        CaseNode def = null;
        String lbl, deflbl;
        String end = emitter.genLabel();
        CParser.SelectionStatementSwitchContext ctx = (CParser.SelectionStatementSwitchContext) node.getCtx();
        emitter.CLINE(ctx.Switch().getSymbol().getLine(), ctx.RightParen().getSymbol().getLine());
        // The switch value is computed once and compared against each case constant in turn. A
        // match jumps to a fresh label stored in the CaseNode, which visitCaseNode emits inside
        // the body.
        visit(node.getCondition());
        for (CaseNode c : cases) {
            // The default case is marked by the value Integer.MAX_VALUE and gets no comparison.
            if (c.getValue().getValue().intValue() == Integer.MAX_VALUE) {
                def = c;
            } else {
                lbl = emitter.genLabel();
                emitter.INT(c.getValue().getValue().intValue());
                emitter.JEQ(lbl);
                c.setLabel(lbl);
            }
        }
        // Reached when no case matched: control goes to the default's label or, if there is no
        // default, to end.
        emitter.DISCARD();
        if (def != null) {
            deflbl = emitter.genLabel();
            def.setLabel(deflbl);
            emitter.INT(deflbl);
            emitter.JMP();
        } else {
            emitter.INT(end);
            emitter.JMP();
        }
        // and put the break to *end*
        breaks.push(end);
        // Only break is redirected; continue keeps the enclosing loop's target.
        visit(node.getInstruction());
        breaks.pop();
        emitter.LABEL(end);
    }

    @Override
    public void visitCaseNode(CaseNode node) {
        if (node.getValue().getValue().intValue() == Integer.MAX_VALUE) {
            CParser.LabeledStatementDefaultContext ctx = (CParser.LabeledStatementDefaultContext) node.getCtx();
        } else {
            CParser.LabeledStatementCaseContext ctx = (CParser.LabeledStatementCaseContext) node.getCtx();

        }
        // This label was assigned by visitSwitchNode before the body was visited.
        emitter.LABEL(node.getLabel());
        visit(node.getContent());
    }

    /**
     * Type nodes produce no code.
     */
    @Override
    public void visitTypeNode(TypeNode node) {
    }

    //-----------------------------------------------------

    @Override
    public void visitEvaluationNode(EvaluationNode node) {
        // An expression statement: its value is dropped unless it is void, and afterwards no
        // pending result may remain.
        emitter.CLINE(node.getCtx().getStart().getLine(), node.getCtx().getStop().getLine());
        visit(node.getExpression());
        if (!(node.getExpression().getType() instanceof VoidType)) {
            emitter.DISCARD();        // result of evaluation must be discarded.
        }
        if (emitter.getOpResult().size() != 0) {
            throw new CompilationError("internal error aw4 - report to maintainer - " + emitter.getOpResult().size(), node.getCtx());
        }
    }

    @Override
    public void visitLabeledNode(LabeledNode node) {
        CParser.LabeledStatementLabelContext ctx = (CParser.LabeledStatementLabelContext) node.getCtx();
        emitter.CLINE(ctx.Identifier().getSymbol().getLine(), ctx.Colon().getSymbol().getLine());
        // function$label matches the jump target built by visitGotoNode.
        emitter.LABEL(functionName + "$" + node.getLabel());
        visit(node.getInstruction());
    }

    //-----------------------------------------------------

    @Override
    public void visitNilNode(NilNode node) {

    }

    @Override
    public void visitPlaceNode(PlaceNode node) {
        emitter.CLINE(node.getCtx().getStart().getLine(), node.getCtx().getStop().getLine());
        // The node's address is passed to PLACE after the line marker.
        emitter.PLACE(node.getAddress());
    }

    // -------------------------------------------------

    @Override
    public void visitProgramNode(ProgramNode node) {
        // Stored before anything else, because the stack reservations below and later process
        // calls use it.
        defaultStackSize = node.getDefaultStackSize();
        // Startup code: set SP to main's stack top, set up interrupts if any exist, then call
        // main.
        emitter.LABEL("_$main");
        emitter._MOV(emitter.SP, "_$SP_main");
        // Interrupt setup runs only when handlers exist. BTE points at the table emitted below,
        // each of the four levels that has a handler is enabled, and then interrupts are enabled
        // globally.
        if (!node.getIntMap().isEmpty()) {
            emitter._MOV(emitter.BTE, "_$BTE_TABLE");

            for (int x = 0; x <= 3; x++) {
                if (node.getIntMap().get(x) != null) {
                    emitter._EI_N(x);
                }
            }

            emitter._EI();
        }
        emitter.ASM("MOV R0, main");
        emitter.ASM("CALL R0");
        // After main returns, the lock word at _$main_lock is read.
        emitter.ASM("MOV R0, [_$main_lock]");
        emitter.LABEL("_$main_lock");
        emitter.LOCK(0);
        if (!node.getIntMap().isEmpty()) {
            // A table of four words, one per interrupt level from 0 to 3, each holding the handler
            // label or 0.
            emitter.LABEL("_$BTE_TABLE");

            for (int x = 0; x <= 3; x++) {
                if (node.getIntMap().get(x) != null) {
                    emitter.WORD(node.getIntMap().get(x).getIdentifier());
                } else {
                    emitter.WORD(0);
                }
            }
        }

        // With a STACK_INIT address, the program is emitted first and the stacks are placed at
        // that address. Otherwise the stacks come right after the startup code and the program
        // follows them.
        if (node.getSTACK_INIT() != null) {
            for (Node n : node.getProgram().getSequence()) {
                visit(n);
            }

            emitter.CLINE(0, 0);
            emitter.PLACE(node.getSTACK_INIT());
        }
        // _$SP_main is labelled after the reserved area, so SP starts at the end of the
        // reservation.
        emitter.LABEL("_$STK_main");
        emitter.STACK(defaultStackSize);
        emitter.LABEL("_$SP_main");

        List<FunctionDeclarationNode> processList = node.getProcessList();
        for (int i = 0; i < processList.size(); i++) {
            Type processType = processList.get(i).getType();
            emitter.LABEL("_$STK_" + processType.getProcessIdentifier());
            // Reserves room for every instance: stack size 32 with 3 instances gives STACK(96).
            // visitCallNode picks an instance by moving down from the _$SP_ label.
            emitter.STACK(processType.getInstanceStackSize(defaultStackSize) * processType.getNInstances());
            emitter.LABEL("_$SP_" + processType.getProcessIdentifier());
        }

        if (node.getSTACK_INIT() == null) {
            for (Node n : node.getProgram().getSequence()) {
                visit(n);
            }
        }
    }

    @Override
    public void visitAsmNode(AsmNode node) {
        // Lines of the parsed assembly count from 1 within the block, hence the minus one when
        // mapping them to source lines.
        int startLine = node.getCtx().getStart().getLine();
        emitter.CLINE(startLine, startLine + node.getParsedAsm().getStop().getLine() - 1);
        // A new converter is made for each asm block and keeps the node for symbol lookup.
        AsmConverter convert = new AsmConverter(node);
        convert.visit(node.getParsedAsm());
    }

    /**
     * Walks a parsed Pepe16 block. Ordinary statements are copied as text. Compiler instructions
     * that name C variables are expanded into moves, loads and stores using those variables'
     * labels or frame offsets.
     */
    private class AsmConverter extends Pepe16BaseVisitor<Void> {

        AsmNode asmNode;

        public AsmConverter(AsmNode node) {
            asmNode = node;
        }

        @Override
        public Void visitEqu_statement(Pepe16Parser.Equ_statementContext ctx) {
            // Equ statements are copied as text.
            emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
            return null;
        }

        @Override
        public Void visitInstruction(Pepe16Parser.InstructionContext ctx) {
            // Compiler instructions are expanded; any other instruction is copied unchanged.
            if (ctx.compiler_instruction() != null) {
                visit(ctx.compiler_instruction());
            } else {
                emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
            }
            return null;
        }

        @Override
        public Void visitControl_directive(Pepe16Parser.Control_directiveContext ctx) {
            emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
            return null;
        }

        @Override
        public Void visitCompiler_instruction(Pepe16Parser.Compiler_instructionContext ctx) {
            // The identifier is looked up among the symbols the asm node carries.
            Symbol sym = asmNode.getSymbols().get(ctx.IDENTIFIER().getText());
            // reg is the register named in the instruction.
            Register reg = new Register(ctx.register().regnum);
            Register regtmp;

            // Operators other than & and $ emit nothing.
            switch (ctx.op.getText()) {
                case "&":
                    // & puts an address in the register. Globals and functions use their label,
                    // static locals use function$name, and other locals use their frame offset
                    // added to RL.
                    if (sym.isGlobal() || sym.getSymbolType() == Symbol.SymbolType.FUNCTION) {
                        emitter._MOV(reg, sym.getIdentifier());
                    } else {
                        if (sym.getType().isStatic()) {
                            emitter._MOV(reg, functionName + "$" + sym.getIdentifier());
                        } else {
                            emitter._MOV(reg, sym.getOffset());
                            emitter._ADD(reg, emitter.RL);
                        }
                    }
                    break;
                case "$":
                    // $ reads the variable into the register when ctx.read is set, and otherwise
                    // writes the register to the variable.
                    if (sym.isGlobal()) {
                        if (ctx.read) {
                            emitter._LOAD(reg, sym.getIdentifier());
                        } else {
                            emitter._STORE(sym.getIdentifier(), reg);
                        }
                    } else {
                        if (sym.getType().isStatic()) {
                            if (ctx.read) {
                                emitter._LOAD(reg, functionName + "$" + sym.getIdentifier());
                            } else {
                                emitter._STORE(functionName + "$" + sym.getIdentifier(), reg);
                            }
                        } else {
                            // Offsets from -16 to 14 fit the indexed form; offset 6, for example,
                            // becomes a single access at RL plus 6.
                            if (sym.getOffset() >= -16 && sym.getOffset() <= 14) {        // use indexed addressing
                                if (ctx.read) {
                                    emitter._LOAD(reg, emitter.RL, sym.getOffset());
                                } else {
                                    emitter._STORE(emitter.RL, sym.getOffset(), reg);
                                }
                            } else {    // doesn't fit in 4 bits, so use auxiliary register. this will be ugly.
                                // A read can use the destination register itself to hold the
                                // offset, because the load overwrites it anyway.
                                if (ctx.read) {
                                    // use Ri as aux
                                    emitter._MOV(reg, sym.getOffset());
                                    emitter._LOAD(reg, emitter.RL, reg);
                                } else {
                                    // the source has Ri as one of its registers, so we're gonna kind of show off a little.
                                    // use R0 as aux, except if it's the source, in which case we'll use R1
                                    if (ctx.register().regnum == 0) {
                                        regtmp = new Register(1);
                                    } else {
                                        regtmp = emitter.R0;
                                    }
                                    emitter._PUSH(regtmp);
                                    emitter._MOV(regtmp, sym.getOffset());
                                    emitter._STORE(emitter.RL, regtmp, reg);
                                    emitter._POP(regtmp);
                                }
                            }
                        }
                    }
                    break;
            }

            return null;
        }

        @Override
        public Void visitLabel(Pepe16Parser.LabelContext ctx) {
            emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
            return null;
        }
    }

    /**
     * Emits nothing.
     */
    @Override
    public void visitArrayInitializerNode(ArrayInitializerNode arrayInitializerNode) {
    }

}
