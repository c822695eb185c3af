/*
 * Translates stack-style expression operations into assembly text written to an output stream.
 * Operands live on the opResult stack as Data entries. An entry is either a compile-time constant
 * or label, which is folded without emitting code where possible, or a value held in one of R1 to
 * R9, spilled to the current stack frame when all are busy. ENTER redirects output into a buffer
 * so that LEAVE, once the frame size and the registers the body touched are known, can write the
 * prologue before the body and the epilogue after it. The public underscore-prefixed methods each
 * emit exactly one instruction or directive line, while the upper-case operations consume and
 * produce stack entries.
 */
package compiler.c;

import core.AbstractGui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class PepeAsmManager {
    /**
     * Pool of allocatable registers R1 to R9; getFreeReg scans it in ascending order, so the
     * lowest idle register is picked first.
     */
    private List<Register> registers = new ArrayList<>();
    /**
     * Registers written by the current function body, which LEAVE saves and restores. ENTER
     * creates this set, so every operation that adds to it needs ENTER to have run first.
     */
    private Set<Register> registersToPush;
    /**
     * Destination of each emitted line; between ENTER and LEAVE it is a ByteArrayOutputStream that
     * buffers the body.
     */
    private OutputStream outstream;
    /**
     * Holds the real stream while a body is buffered; only one is kept, so each ENTER must be
     * closed by LEAVE before the next ENTER.
     */
    private OutputStream tmpstream;
    /**
     * Bytes reserved below RL in the current frame, grown by REGLOCAL and reset to 0 by ENTER.
     */
    private int localvarsize;
    /**
     * Counter behind genLabel; it is never reset, so labels stay unique across every function
     * emitted by one instance.
     */
    private int label = 0;
    /**
     * Carries a function result between STRVAL and LDRVAL.
     */
    public Register R0 = new Register(0);
    /**
     * Scratch register for offsets and immediates too wide for the 4-bit immediate form; it is not
     * in the pool, so getFreeReg never hands it out.
     */
    public Register R10 = new Register(10);
    /**
     * Frame base: locals and spill slots are addressed at negative offsets from it.
     */
    public Register RL = new Register(11);
    public Register SP = new Register(12);
    public Register RE = new Register(13);
    public Register BTE = new Register(14);
    /**
     * Operand stack of pending expression values; binary operations pop the right operand and
     * update the left one in place where it now sits on top.
     */
    private Stack<Data> opResult = new Stack<>();

    public PepeAsmManager(OutputStream outstream) {
        this.outstream = outstream;
        // Only R1 to R9 enter the pool; R0, R10 and the other named registers keep fixed roles
        // outside it.
        for (int x = 1; x <= 9; x++) registers.add(new Register(x));
    }

    private void emit(String string) {
        // Each call writes exactly one newline-terminated line.
        string += "\n";
        emit(string.getBytes());
    }

    private void emit(byte[] bytes) {
        try {
            outstream.write(bytes);
        } catch (IOException ioe) {
            // An I/O failure is rethrown as a CompilationError carrying the I/O message and a null
            // second argument.
            throw new CompilationError(ioe.getMessage(), null);
        }
    }

    private String intToHex16Bits(int value) {
        return AbstractGui.toHexLiteralStringMaxBits(value, 16);
    }

    private String intToHex8Bits(int value) {
        return AbstractGui.toHexLiteralStringMaxBits(value, 8);
    }

    // <memory management>
    private void freeData(Data data) {
        // Spills a register-held entry to a new two-byte frame slot and frees its register; raw
        // entries need no slot because loadData recreates them with a MOV. REGLOCAL returns a
        // negative offset such as -2 for a first slot. Offsets within -8..7 fit the immediate
        // store form; if localvarsize is already 8, the next slot is -10 and is stored through R10
        // instead.
        if (!data.isLoaded() || data.isRaw()) return;
        int offset = REGLOCAL(2);
        if (offset > 7 || offset < -8) {
            _MOV(R10, offset);
            _STORE(RL, R10, data.getRegister());
        } else {
            _STORE(RL, offset, data.getRegister());
        }
        // The entry records its slot so that loadData can reload it later.
        data.unload(offset);
    }

    private void loadData(Data data) {
        // Brings an entry into a newly chosen register: raw entries by MOV, spilled values from
        // their frame slot through R10, whatever the offset's size.
        if (data.isLoaded()) return;
        Register dest = getFreeReg();
        // This register is overwritten inside the function, so it is recorded for saving by LEAVE.
        registersToPush.add(dest);
        if (data.isRaw()) {
            _MOV(dest, data.rawRepr());
        } else {
            _MOV(R10, data.getOffset());
            _LOAD(dest, RL, R10);
        }
        data.load(dest);
    }

    private Register getFreeReg() {
        // Prefers an idle pool register; otherwise it spills the oldest loaded entry, since
        // iterating a Stack goes from bottom to top, and reuses that entry's register.
        for (Register reg : registers) if (!reg.inUse()) return reg;
        for (Data data : opResult) {
            if (!data.isLoaded()) continue;
            Register reg = data.getRegister();
            freeData(data);
            return reg;
        }
        // Reached when every pool register is busy and no stack entry holds one that could be
        // spilled.
        throw new CompilationError("internal error pam1 - report to maintainer", null);
    }
    // </memory management>

    public String genLabel() {
        // Pre-increments, so the first label is _L1.
        return "_L" + (++label);
    }

    // <nested function>
    public void ENTER() {
        // Starts a function body. The real stream is set aside and the body is captured in memory,
        // because the prologue depends on the frame size and the touched registers, which are
        // known only at LEAVE.
        tmpstream = outstream;
        outstream = new ByteArrayOutputStream();
        // A fresh set per function, so registers saved by one function are not carried into the
        // next.
        registersToPush = new HashSet<>();
        localvarsize = 0;
    }

    public int REGLOCAL(int size) {
        // Example: with localvarsize 2, REGLOCAL(4) makes it 6 and returns -6, the lowest address
        // of the new block relative to RL.
        localvarsize += size;
        return -localvarsize;
    }

    public void LEAVE(boolean isProcess) {
        // Writes prologue, buffered body and epilogue to the real stream. Example for a function
        // with frame 4 and registers {R3, R1}: PUSH RL; MOV RL, SP; SUB SP, 4; PUSH R1; PUSH R3;
        // body; POP R3; POP R1; MOV SP, RL; POP RL. A process skips saving RL and the registers
        // and only releases its frame with TRASH after the body.
        ByteArrayOutputStream stream = ((ByteArrayOutputStream) outstream);
        outstream = tmpstream;
        List<Register> toPush = new ArrayList<>();
        if (!isProcess) {
            toPush.addAll(registersToPush);
            // Sorting by number makes the push order deterministic, since HashSet order is not;
            // reversing the same list later pops in the matching order.
            Collections.sort(toPush, (r1, r2) -> r1.getNumber() - r2.getNumber());
            _PUSH(RL);
        }
        // RL is taken before the frame is reserved, so negative offsets from RL fall inside the
        // space the SUB below reserves.
        _MOV(RL, SP);
        if (localvarsize != 0) {
            // Sizes outside the 4-bit immediate range go through R10; e.g. 10 becomes MOV R10, 10
            // then SUB SP, R10.
            if (localvarsize > 7 || localvarsize < -8) {
                _MOV(R10, localvarsize);
                _SUB(SP, R10);
            } else {
                _SUB(SP, localvarsize);
            }
        }
        if (!isProcess) {
            // Registers are pushed after the frame is reserved, so they sit below the locals and
            // are popped before SP is reset from RL.
            for (Register reg : toPush) _PUSH(reg);
        }
        try {
            // The body goes out here, between the prologue already written and the epilogue
            // written below.
            outstream.write(stream.toByteArray());
        } catch (IOException ioe) {
            throw new CompilationError(ioe.getMessage(), null);
        }
        if (isProcess) {
            TRASH(localvarsize);
        } else {
            Collections.reverse(toPush);
            for (Register reg : toPush) _POP(reg);
            // Resetting SP from RL releases the locals and leaves the saved RL on top for the POP
            // that follows.
            _MOV(SP, RL);
            _POP(RL);
        }
    }

    public void LOCAL(int offset) {
        // Pushes the address RL plus offset, computed into a new register. Example: offset -4
        // gives MOV Rn, RL then ADD Rn, -4; offset 0 needs only the MOV; offsets outside -8..7 are
        // added through R10.
        Data data = new Data(getFreeReg());
        registersToPush.add(data.getRegister());
        _MOV(data.getRegister(), RL);
        if (offset > 7 || offset < -8) {
            _MOV(R10, offset);
            _ADD(data.getRegister(), R10);
        } else {
            if (offset != 0) _ADD(data.getRegister(), offset);
        }
        opResult.push(data);
    }

    public void STRVAL() {
        // Pops the top entry into R0 as the function's return value and releases any register it
        // held.
        Data reg = opResult.pop();
        if (reg.isRaw()) {
            _MOV(R0, reg.rawRepr());
        } else {
            loadData(reg);
            _MOV(R0, reg.getRegister());
            reg.unload();
        }
    }

    public void LDRVAL() {
        // Copies R0 into a pool register and pushes it, so the result becomes an ordinary stack
        // entry that the spill logic can manage.
        Data data = new Data(getFreeReg());
        registersToPush.add(data.getRegister());
        _MOV(data.getRegister(), R0);
        opResult.push(data);
    }
    // </nested functions>

    // <memory access stuff>
    public void STORE() {
        Data val, addr;
        // Expects the value on top and the address beneath it; writes a word, drops the value and
        // leaves the address on the stack.
        val = opResult.pop();
        addr = opResult.peek();

        loadData(val);
        if (addr.isRaw()) {
            // A raw address is written as an absolute operand, so it needs no register.
            _STORE(addr.rawRepr(), val.getRegister());
        } else {
            loadData(addr);
            _STORE(addr.getRegister(), val.getRegister());
        }
        val.unload(); // addr will get unloaded on most recent pop, so no need to do it here
    }

    public void STOREP() {
        // Same store as STORE, but the address is popped and the value is pushed back as the
        // expression's result.
        Data val, addr;
        val = opResult.pop();
        addr = opResult.pop();

        loadData(val);
        if (addr.isRaw()) {
            _STORE(addr.rawRepr(), val.getRegister());
        } else {
            loadData(addr);
            _STORE(addr.getRegister(), val.getRegister());
            addr.unload();
        }
        opResult.push(val);
    }


    public void STOREB() {
        // Byte variant of STORE. Unlike STORE, a raw address is also loaded into a register, since
        // only the register-indirect byte form is emitted.
        Data val, addr;
        val = opResult.pop();
        addr = opResult.peek();

        loadData(val);
        loadData(addr);
        _STOREB(addr.getRegister(), val.getRegister());
        val.unload();
    }

    public void STOREBP() {
        // Byte variant of STOREP: pops address and value, writes the byte and pushes the value as
        // the result.
        Data val, addr;
        val = opResult.pop();
        addr = opResult.pop();

        loadData(val);
        loadData(addr);
        _STOREB(addr.getRegister(), val.getRegister());
        opResult.push(val);
        addr.unload();
    }

    public void LOAD() {
        // Replaces the address on top with the word it points to, read into a new register; a raw
        // address is read as an absolute operand.
        Data reg, dest;
        reg = opResult.pop();
        dest = new Data(getFreeReg());
        if (reg.isRaw()) {
            _LOAD(dest.getRegister(), reg.rawRepr());
        } else {
            loadData(reg);
            _LOAD(dest.getRegister(), reg.getRegister());
            reg.unload();
        }
        registersToPush.add(dest.getRegister());
        opResult.push(dest);
    }

    public void LOADB() {
        // Byte variant of LOAD; the address is always brought into a register first.
        Data reg, dest;
        reg = opResult.pop();
        dest = new Data(getFreeReg());

        loadData(reg);
        registersToPush.add(dest.getRegister());
        _LOADB(dest.getRegister(), reg.getRegister());
        opResult.push(dest);
        reg.unload();
    }

    public void LOADP() {
        // Like LOAD but peeks, so the address stays on the stack with the loaded word pushed above
        // it.
        Data reg, dest;
        reg = opResult.peek();
        dest = new Data(getFreeReg());
        if (reg.isRaw()) {
            _LOAD(dest.getRegister(), reg.rawRepr());
        } else {
            loadData(reg);
            _LOAD(dest.getRegister(), reg.getRegister());
        }
        registersToPush.add(dest.getRegister());
        opResult.push(dest);
    }

    public void LOADBP() {
        // Byte variant of LOADP: the address stays and its byte is pushed above it.
        Data reg, dest;
        reg = opResult.peek();
        dest = new Data(getFreeReg());

        loadData(reg);
        _LOADB(dest.getRegister(), reg.getRegister());
        registersToPush.add(dest.getRegister());
        opResult.push(dest);
    }

    public void INCR_DECR(boolean post, boolean isWord, boolean isIncr, int variation) {
        // Pops an address, changes the word or byte it points to by variation, and pushes the
        // result. The post form returns the old value: it is read into R10, copied to the result,
        // changed in R10 and stored from R10. The pre form changes and stores the result register
        // itself, returning the new value. Example: word post-increment by 1 emits MOV R10, [Ra];
        // MOV Rd, R10; ADD R10, 1; MOV [Ra], R10.
        Data reg, dest;
        reg = opResult.pop();
        dest = new Data(getFreeReg());

        loadData(reg);
        registersToPush.add(dest.getRegister());
        if (post) {
            if (isWord) _LOAD(R10, reg.getRegister());
            else _LOADB(R10, reg.getRegister());
            _MOV(dest.getRegister(), R10);
            // Steps within -8..7 use the immediate form; e.g. 2 stays immediate, while 20 is first
            // moved into a temporary register.
            if (variation >= -8 && variation <= 7) {
                if (isIncr) _ADD(R10, variation);
                else _SUB(R10, variation);
            } else {
                Data tmp = new Data(getFreeReg());
                registersToPush.add(tmp.getRegister());
                _MOV(tmp.getRegister(), variation);
                // Allocating tmp may spill a stack entry, and a spill to a far slot uses R10, so
                // R10 is refilled from the copy in dest.
                _MOV(R10, dest.getRegister());
                if (isIncr) _ADD(R10, tmp.getRegister());
                else _SUB(R10, tmp.getRegister());
                tmp.unload();
            }
            if (isWord) _STORE(reg.getRegister(), R10);
            else _STOREB(reg.getRegister(), R10);
        } else {
            if (isWord) _LOAD(dest.getRegister(), reg.getRegister());
            else _LOADB(dest.getRegister(), reg.getRegister());
            if (variation >= -8 && variation <= 7) {
                if (isIncr) _ADD(dest.getRegister(), variation);
                else _SUB(dest.getRegister(), variation);
            } else {
                Data tmp = new Data(getFreeReg());
                registersToPush.add(tmp.getRegister());
                _MOV(tmp.getRegister(), variation);
                if (isIncr) _ADD(dest.getRegister(), tmp.getRegister());
                else _SUB(dest.getRegister(), tmp.getRegister());
                tmp.unload();
            }
            if (isWord) _STORE(reg.getRegister(), dest.getRegister());
            else _STOREB(reg.getRegister(), dest.getRegister());
        }
        // The address is no longer needed; only the result is pushed.
        reg.unload();
        opResult.push(dest);
    }
    // </memory access stuff>

    public void PUSH() {
        // Moves the top entry onto the machine stack and releases its register; a raw entry is
        // loaded first because PUSH takes a register.
        Data reg = opResult.pop();
        loadData(reg);
        _PUSH(reg.getRegister());
        reg.unload();
    }

    public void MULBY(int size) {
        // Scales the top entry by an element size. Size 1 leaves it unchanged, size 2 becomes a
        // shift left by one, which folds or emits a single SHL, and other sizes multiply by a
        // constant. Example: MULBY(4) pushes 4 and calls MUL.
        switch (size) {
            case 1:
                return;
            case 2:
                INT(1);
                SHL();
                break;
            default:
                INT(size);
                MUL();
        }
    }

    public void DIVBY(int size) {
        // Mirror of MULBY for division; size 2 becomes a right shift by one.
        switch (size) {
            case 1:
                return;
            case 2:
                INT(1);
                SHR();
                break;
            default:
                INT(size);
                DIV();
        }
    }

    public void INT(int n) {
        // Values are masked to 16 bits, so INT(-1) stores 0xffff and INT(0x12345) stores 0x2345.
        Data data = new Data(n & 0xffff);
        opResult.push(data);
    }

    public void INT(String lbl) {
        // A label is a raw entry; the folding branches below treat an entry whose getValue is null
        // by building an expression string instead of a number.
        Data data = new Data(lbl);
        opResult.push(data);
    }

    public void MUL() {
        // The left entry stays on the stack and receives the product in its own register, while
        // the right entry is popped and its register freed. Both operands are loaded, since only
        // the register form is emitted, so even two constants produce code.
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        loadData(right);
        loadData(left);
        // The left register is overwritten, so it is recorded for saving.
        registersToPush.add(left.getRegister());
        _MUL(left.getRegister(), right.getRegister());
        right.unload();
    }

    public void DIV() {
        // Same pattern as MUL, emitting DIV with the quotient left in the left register.
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        loadData(right);
        loadData(left);
        registersToPush.add(left.getRegister());
        _DIV(left.getRegister(), right.getRegister());
        right.unload();
    }

    public void MOD() {
        // Same pattern as MUL, emitting MOD with the result left in the left register.
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        loadData(right);
        loadData(left);
        registersToPush.add(left.getRegister());
        _MOD(left.getRegister(), right.getRegister());
        right.unload();
    }

    public void ADD() {
        // Adds the popped right entry into the left entry on top, choosing the cheapest form that
        // fits the operands.
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        // Both raw: numbers are summed at compile time, e.g. 3 and 4 give 7; if either is a label
        // the text becomes, e.g., (buf + 4) for the assembler to resolve.
        if (left.isRaw() && right.isRaw()) {
            if (left.getValue() == null || right.getValue() == null) {
                left.setLabel("(" + left.rawRepr() + " + " + right.rawRepr() + ")");
            } else {
                left.setValue(left.getValue() + right.getValue());
            }
        } else if (right.isRaw() && right.inBounds(-8, 7)) {
            if (right.getValue() == 0) return;
            loadData(left);
            registersToPush.add(left.getRegister());
            _ADD(left.getRegister(), right.rawRepr());
        } else if (left.isRaw() && left.inBounds(-8, 7)) {
            if (left.getValue() != 0) {
                loadData(right);
                registersToPush.add(right.getRegister());
                _ADD(right.getRegister(), left.rawRepr());
            }
            opResult.pop();
            opResult.push(right);
        } else {
            // General case: both operands go into registers, the sum lands in the left register,
            // and the right register is freed.
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            _ADD(left.getRegister(), right.getRegister());
            right.unload();
        }
    }

    public void SUB() {
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        // Both raw: e.g. 10 and 3 fold to 7, while a label operand builds (a - b).
        if (left.isRaw() && right.isRaw()) {
            if (left.getValue() == null || right.getValue() == null) {
                left.setLabel("(" + left.rawRepr() + " - " + right.rawRepr() + ")");
            } else {
                left.setValue(left.getValue() - right.getValue());
            }
        } else if (right.isRaw() && right.inBounds(-8, 7)) {
            // Subtracting 0 emits nothing.
            if (right.getValue() == 0) return;
            loadData(left);
            registersToPush.add(left.getRegister());
            _SUB(left.getRegister(), right.rawRepr());
        } else if (left.isRaw() && left.inBounds(-8, 7)) {
            // Here the code emits right minus left and then negates it, giving left minus right,
            // and the result then replaces left.
            loadData(right);
            registersToPush.add(right.getRegister());
            // If the left constant is 0 the SUB is skipped and only the negation remains, giving 0
            // minus right. Example: 3 - x emits SUB Rx, 3 then NEG Rx.
            if (left.getValue() != 0) {
                _SUB(right.getRegister(), left.rawRepr());
            }
            _NEG(right.getRegister());
            opResult.pop();
            opResult.push(right);
        } else {
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            _SUB(left.getRegister(), right.getRegister());
            right.unload();
        }
    }

    public void AND() {
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        // Two numbers fold and a label builds an expression; otherwise both operands are loaded,
        // since only the register form of AND is emitted, so x & 5 first moves 5 into a register.
        if (left.isRaw() && right.isRaw()) {
            if (left.getValue() == null || right.getValue() == null) {
                left.setLabel("(" + left.rawRepr() + " & " + right.rawRepr() + ")");
            } else {
                left.setValue(left.getValue() & right.getValue());
            }
        } else {
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            _AND(left.getRegister(), right.getRegister());
            right.unload();
        }
    }

    public void XOR() {
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        // Same folding and register form as AND, using XOR.
        if (left.isRaw() && right.isRaw()) {
            if (left.getValue() == null || right.getValue() == null) {
                left.setLabel("(" + left.rawRepr() + " ^ " + right.rawRepr() + ")");
            } else {
                left.setValue(left.getValue() ^ right.getValue());
            }
        } else {
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            _XOR(left.getRegister(), right.getRegister());
            right.unload();
        }
    }

    public void OR() {
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        // Same folding and register form as AND, using OR.
        if (left.isRaw() && right.isRaw()) {
            if (left.getValue() == null || right.getValue() == null) {
                left.setLabel("(" + left.rawRepr() + " | " + right.rawRepr() + ")");
            } else {
                left.setValue(left.getValue() | right.getValue());
            }
        } else {
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            _OR(left.getRegister(), right.getRegister());
            right.unload();
        }
    }

    public void DISCARD() {
        // Drops the top entry: a register-held entry has its register released, and a raw one
        // needs nothing.
        Data data = opResult.pop();
        if (data.isRaw()) return;
        data.unload();
    }

    public void CALL() {
        // Calls a raw target directly by label or constant; any other target is loaded and called
        // through its register.
        Data reg = opResult.pop();
        if (reg.isRaw()) {
            _CALL(reg.rawRepr());
        } else {
            loadData(reg);
            _CALL(reg.getRegister());
            reg.unload();
        }
    }

    public void JMP() {
        // Jumps to a raw target directly; any other target is loaded and jumped to through its
        // register.
        Data reg = opResult.pop();
        if (reg.isRaw()) {
            _JMP(reg.rawRepr());
        } else {
            loadData(reg);
            _JMP(reg.getRegister());
            reg.unload();
        }
    }

    public void TRASH(int n) {
        // Releases n bytes of machine stack by raising SP, and n of 0 or less emits nothing.
        // Example: 4 gives ADD SP, 4, while 10 goes through R10 as MOV R10, 10 then ADD SP, R10.
        if (n <= 0) return;
        if (n > 7) {
            _MOV(R10, n);
            _ADD(SP, R10);
        } else {
            _ADD(SP, n);
        }
    }

    public void SHL() {
        // Both labels are drawn even when no loop is emitted, so the label counter advances on
        // every shift.
        String cond = genLabel(), end = genLabel();
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        // A constant count of 0..15 folds with a numeric left, e.g. 3 shifted by 2 gives 12, or
        // else emits one SHL with the immediate; a count of 0 emits nothing.
        if (right.isRaw() && right.inBounds(0, 15)) {
            if (left.isRaw() && left.getValue() != null) {
                left.setValue(left.getValue() << (right.getValue() & 0xf));
            } else {
                if (right.getValue() == 0) return;
                loadData(left);
                registersToPush.add(left.getRegister());
                _SHL(left.getRegister(), right.rawRepr());
            }
        } else {
            // Any other count runs a loop that shifts left by one and counts the right register
            // down to zero; that register is modified, so it is saved too.
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            registersToPush.add(right.getRegister());
            LABEL(cond);
            _CMP(right.getRegister(), 0);
            _JZ(end);
            _SUB(right.getRegister(), 1);
            _SHL(left.getRegister(), 1);
            _JMP(cond);
            LABEL(end);
            right.unload();
        }
    }

    public void SHR() {
        // Same structure as SHL. The folded form uses Java's arithmetic right shift, so a negative
        // constant keeps its sign.
        String cond = genLabel(), end = genLabel();
        Data left, right;
        right = opResult.pop();
        left = opResult.peek();
        if (right.isRaw() && right.inBounds(0, 15)) {
            if (left.isRaw() && left.getValue() != null) {
                left.setValue(left.getValue() >> (right.getValue() & 0xf));
            } else {
                if (right.getValue() == 0) return;
                loadData(left);
                registersToPush.add(left.getRegister());
                _SHR(left.getRegister(), right.rawRepr());
            }
        } else {
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            registersToPush.add(right.getRegister());
            LABEL(cond);
            _CMP(right.getRegister(), 0);
            _JZ(end);
            _SUB(right.getRegister(), 1);
            _SHR(left.getRegister(), 1);
            _JMP(cond);
            LABEL(end);
            right.unload();
        }
    }

    public void NEG() {
        // Works on the top entry in place: numbers are negated at compile time without 16-bit
        // masking, so 5 becomes -5; labels wrap as -(label); register values get NEG.
        Data reg = opResult.peek();
        if (reg.isRaw()) {
            if (reg.getValue() != null) {
                reg.setValue(-reg.getValue());
            } else {
                reg.setLabel("-(" + reg.rawRepr() + ")");
            }
        } else {
            loadData(reg);
            registersToPush.add(reg.getRegister());
            _NEG(reg.getRegister());
        }
    }

    public void NOT() {
        // Same in-place scheme as NEG, using bitwise complement, ~(label) text or a NOT
        // instruction.
        Data reg = opResult.peek();
        if (reg.isRaw()) {
            if (reg.getValue() != null) {
                reg.setValue(~reg.getValue());
            } else {
                reg.setLabel("~(" + reg.rawRepr() + ")");
            }
        } else {
            loadData(reg);
            registersToPush.add(reg.getRegister());
            _NOT(reg.getRegister());
        }
    }

    public String popResultRegister() {
        // Forces the top entry into a register, takes that register's name and pops the entry. The
        // register is released before returning, so the name must be used before anything else
        // allocates a register.
        Data data = opResult.peek();
        loadData(data);
        String result = data.getRegister().getRepr();
        DISCARD();
        return result;
    }

    public void Z() {
        // Turns the top entry into 1 when it equals zero and 0 otherwise, by EQ against a constant
        // 0.
        INT(0);
        EQ();
    }

    public void NZ() {
        // Turns the top entry into 1 when it is nonzero and 0 otherwise, by NE against a constant
        // 0.
        INT(0);
        NE();
    }

    // <relational operators>
    private void _RELATIONAL(String type) {
        // Replaces the two top entries with 1 when the comparison holds and 0 otherwise. The end
        // label is drawn first, so with the counter at 4 end is _L5 and ifFalse is _L6.
        String end = genLabel(), ifFalse = genLabel();
        Data right, left;

        right = opResult.pop();
        left = opResult.peek();

        // Two numbers fold to 1 or 0. EQ and NE compare intValue because == on two Integer objects
        // compares references.
        if (right.isRaw() && left.isRaw() && right.getValue() != null && left.getValue() != null) {
            switch (type) {
                case "GT":
                    left.setValue((left.getValue() > right.getValue()) ? 1 : 0);
                    break;
                case "GE":
                    left.setValue((left.getValue() >= right.getValue()) ? 1 : 0);
                    break;
                case "LT":
                    left.setValue((left.getValue() < right.getValue()) ? 1 : 0);
                    break;
                case "LE":
                    left.setValue((left.getValue() <= right.getValue()) ? 1 : 0);
                    break;
                case "EQ":
                    left.setValue((right.getValue().intValue() == left.getValue().intValue()) ? 1 : 0);
                    break;
                case "NE":
                    left.setValue((right.getValue().intValue() != left.getValue().intValue()) ? 1 : 0);
                    break;
            }
        } else if (right.isRaw() && right.inBounds(-8, 7)) {
            // Right is a small constant: compare left with it and jump to ifFalse on the opposite
            // condition, e.g. GT jumps on JLE. Example x < 5: CMP Rx, 5; JGE ifFalse; MOV Rx, 1;
            // JMP end; ifFalse: MOV Rx, 0; end:.
            loadData(left);
            registersToPush.add(left.getRegister());
            _CMP(left.getRegister(), right.rawRepr());
            switch (type) {
                case "GT":
                    _JLE(ifFalse);
                    break;
                case "GE":
                    _JLT(ifFalse);
                    break;
                case "LT":
                    _JGE(ifFalse);
                    break;
                case "LE":
                    _JGT(ifFalse);
                    break;
                case "EQ":
                    _JNZ(ifFalse);
                    break;
                case "NE":
                    _JZ(ifFalse);
                    break;
            }
            _MOV(left.getRegister(), 1);
            _JMP(end);
            LABEL(ifFalse);
            _MOV(left.getRegister(), 0);
            LABEL(end);
        } else if (left.isRaw() && left.inBounds(-8, 7)) {
            // Left is the small constant, so the compare runs with the operands swapped and each
            // condition is mirrored: left > right means right < left, so GT falls to ifFalse on
            // JGE.
            loadData(right);
            registersToPush.add(right.getRegister());
            _CMP(right.getRegister(), left.rawRepr());
            switch (type) {
                case "GT":
                    _JGE(ifFalse);
                    break;
                case "GE":
                    _JGT(ifFalse);
                    break;
                case "LT":
                    _JLE(ifFalse);
                    break;
                case "LE":
                    _JLT(ifFalse);
                    break;
                case "EQ":
                    _JNZ(ifFalse);
                    break;
                case "NE":
                    _JZ(ifFalse);
                    break;
            }
            _MOV(right.getRegister(), 1);
            _JMP(end);
            LABEL(ifFalse);
            _MOV(right.getRegister(), 0);
            LABEL(end);
            // The right register now holds the 1 or 0 result, so the right entry takes the left
            // entry's place.
            opResult.pop();
            opResult.push(right);
        } else {
            // General case: both operands are in registers, the result is written over the left
            // register, and the right register is freed.
            loadData(right);
            loadData(left);
            registersToPush.add(left.getRegister());
            _CMP(left.getRegister(), right.getRegister());
            switch (type) {
                case "GT":
                    _JLE(ifFalse);
                    break;
                case "GE":
                    _JLT(ifFalse);
                    break;
                case "LT":
                    _JGE(ifFalse);
                    break;
                case "LE":
                    _JGT(ifFalse);
                    break;
                case "EQ":
                    _JNZ(ifFalse);
                    break;
                case "NE":
                    _JZ(ifFalse);
                    break;
            }
            _MOV(left.getRegister(), 1);
            _JMP(end);
            LABEL(ifFalse);
            _MOV(left.getRegister(), 0);
            LABEL(end);
            right.unload();
        }
    }

    public void EQ() {
        // Sets the top to 1 when the two top entries are equal, else 0.
        _RELATIONAL("EQ");
    }

    public void NE() {
        _RELATIONAL("NE");
    }

    public void LT() {
        _RELATIONAL("LT");
    }

    public void LE() {
        _RELATIONAL("LE");
    }

    public void GT() {
        _RELATIONAL("GT");
    }

    public void GE() {
        _RELATIONAL("GE");
    }
    // </relational operators>

    // <conditional jumps>
    public void JEQ(String lbl) {
        // Jumps to lbl when the two top entries are equal; the right entry is popped but the left
        // one stays on the stack.
        Data right = opResult.pop();
        Data left = opResult.peek();
        // Two numbers decide at compile time: equal gives an unconditional JMP, and unequal emits
        // nothing.
        if (right.isRaw() && left.isRaw() && right.getValue() != null && left.getValue() != null) {
            if (left.getValue().intValue() == right.getValue().intValue()) _JMP(lbl);
        } else if (right.isRaw() && right.inBounds(-8, 7)) {
            loadData(left);
            _CMP(left.getRegister(), right.rawRepr());
            _JZ(lbl);
        } else if (left.isRaw() && left.inBounds(-8, 7)) {
            loadData(right);
            _CMP(right.getRegister(), left.rawRepr());
            right.unload();
            _JZ(lbl);
        } else {
            loadData(right);
            loadData(left);
            _CMP(left.getRegister(), right.getRegister());
            right.unload();
            _JZ(lbl);
        }
    }


    public void JZ(String lbl) {
        // Tests the top entry without popping it. A numeric constant decides at compile time;
        // anything else, labels included, is compared with 0 at run time.
        Data reg = opResult.peek();
        if (reg.isRaw() && reg.getValue() != null) {
            if (reg.getValue() == 0) _JMP(lbl);
        } else {
            loadData(reg);
            _CMP(reg.getRegister(), 0);
            _JZ(lbl);
        }
    }

    public void JNZ(String lbl) {
        // Inverse of JZ; the tested entry also stays on the stack.
        Data reg = opResult.peek();
        if (reg.isRaw() && reg.getValue() != null) {
            if (reg.getValue() != 0) _JMP(lbl);
        } else {
            loadData(reg);
            _CMP(reg.getRegister(), 0);
            _JNZ(lbl);
        }
    }
    // </conditional jumps>

    // <directives>
    public void YIELD() {
        emit("YIELD");
    }

    public void WAIT() {
        emit("WAIT");
    }

    public void PROCESS(int address) {
        // Numeric operands of these directives are formatted by intToHex16Bits, while the string
        // overloads are emitted verbatim, so a label or expression passes straight to the
        // assembler.
        emit("PROCESS " + intToHex16Bits(address));
    }

    public void PROCESS(String lbl) {
        emit("PROCESS " + lbl);
    }

    public void PLACE(int address) {
        emit("PLACE " + intToHex16Bits(address));
    }

    public void LABEL(String lbl) {
        emit(lbl + ":");
    }

    public void EQU(String name, int value) {
        // Emits a named constant as name EQU value.
        emit(name + " EQU " + intToHex16Bits(value));
    }

    public void WORD(String value) {
        emit("WORD " + value);
    }

    public void WORD(int value) {
        emit("WORD " + intToHex16Bits(value));
    }

    public void LOCK(String value) {
        emit("LOCK " + value);
    }

    public void LOCK(int value) {
        emit("LOCK " + intToHex16Bits(value));
    }

    public void TABLE(int value) {
        emit("TABLE " + intToHex16Bits(value));
    }

    public void STACK(int value) {
        emit("STACK " + intToHex16Bits(value));
    }

    public void BYTE(String value) {
        emit("BYTE " + value);
    }

    public void BYTE(int value) {
        // Byte values use the 8-bit formatter rather than the 16-bit one.
        emit("BYTE " + intToHex8Bits(value));
    }

    public void STRING(String string) {
        // The string is put between quotes without escaping, and Java's \0 escape adds a NUL
        // character inside the quotes as a terminator.
        emit("BYTE \"" + string + "\0\"");
    }

    public void CLINE(int startLine, int endLine) {
        emit(String.format("CLINE %d %d ", startLine, endLine));
    }
    // </directives>

    // <generic/util>
    public void ASM(String asm) {
        // Passes a line of hand-written assembly through unchanged.
        emit(asm);
    }

    public Stack<Data> getOpResult() {
        // Returns the live stack rather than a copy, so changes made by callers alter this
        // manager's state.
        return opResult;
    }
    // </generic/util>

    // <real instructions>
    public void _EI() {
        emit("EI");
    }

    public void _EI_N(int n) {
        // Emits the same text as _EIN.
        emit("EI" + n);
    }

    public void _EI0() {
        emit("EI0");
    }

    public void _EI1() {
        emit("EI1");
    }

    public void _EI2() {
        emit("EI2");
    }

    public void _EI3() {
        emit("EI3");
    }

    public void _EIN(int n) {
        emit("EI" + n);
    }

    public void _SETC() {
        emit("SETC");
    }

    public void _EDMA() {
        emit("EDMA");
    }

    public void _DI() {
        emit("DI");
    }

    public void _DI0() {
        emit("DI0");
    }

    public void _DI1() {
        emit("DI1");
    }

    public void _DI2() {
        emit("DI2");
    }

    public void _DI3() {
        emit("DI3");
    }

    public void _DIN(int n) {
        emit("DI" + n);
    }

    public void _CLRC() {
        emit("CLRC");
    }

    public void _DDMA() {
        emit("DDMA");
    }

    public void _CPLC() {
        emit("CPLC");
    }

    // <conditional jump>
    public void _JZ(String lbl) {
        // Each jump emitter writes the mnemonic and target; the condition tested is whatever flags
        // the preceding instruction set, such as a CMP.
        emit("JZ " + lbl);
    }

    public void _JNZ(String lbl) {
        emit("JNZ " + lbl);
    }

    public void _JN(String lbl) {
        emit("JN " + lbl);
    }

    public void _JNN(String lbl) {
        emit("JNN " + lbl);
    }

    public void _JP(String lbl) {
        emit("JP " + lbl);
    }

    public void _JNP(String lbl) {
        emit("JNP " + lbl);
    }

    public void _JC(String lbl) {
        emit("JC " + lbl);
    }

    public void _JNC(String lbl) {
        emit("JNC " + lbl);
    }

    public void _JV(String lbl) {
        emit("JV " + lbl);
    }

    public void _JNV(String lbl) {
        emit("JNV " + lbl);
    }

    public void _JLT(String lbl) {
        emit("JLT " + lbl);
    }

    public void _JLE(String lbl) {
        emit("JLE " + lbl);
    }

    public void _JGT(String lbl) {
        emit("JGT " + lbl);
    }

    public void _JGE(String lbl) {
        emit("JGE " + lbl);
    }

    public void _JA(String lbl) {
        emit("JA " + lbl);
    }

    public void _JBE(String lbl) {
        emit("JBE " + lbl);
    }
    // </conditional jump>

    // <unconditional jump>
    public void _JMP(Register reg) {
        // Register operands print through the Register's string form.
        emit("JMP " + reg);
    }

    public void _JMP(String lbl) {
        emit("JMP " + lbl);
    }

    public void _JMP(int value) {
        emit("JMP " + intToHex16Bits(value));
    }
    // </unconditional jump>

    // <call/return>
    public void _PUSH(Register reg) {
        emit("PUSH " + reg);
    }

    public void _POP(Register reg) {
        emit("POP " + reg);
    }

    public void _CALL(Register reg) {
        emit("CALL " + reg);
    }

    public void _CALL(String label) {
        emit("CALL " + label);
    }

    public void _RET() {
        emit("RET");
    }

    public void _RFE() {
        emit("RFE");
    }
    // </call/return>

    // <arithmetic operations>
    public void _ADD(Register dest, Register source) {
        _TWOREG("ADD", dest, source);
    }

    public void _ADD(Register dest, int value) {
        // The immediate is reduced with Java's signed remainder: 20 becomes 4, -3 stays -3 and -20
        // becomes -4; callers keep values within -8..7, which pass unchanged.
        _ONEREG("ADD", dest, value % 16);
    }

    public void _ADD(Register dest, String label) {
        _ONEREG("ADD", dest, label);
    }

    public void _ADDC(Register dest, Register source) {
        _TWOREG("ADDC", dest, source);
    }

    public void _SUB(Register dest, Register source) {
        _TWOREG("SUB", dest, source);
    }

    public void _SUB(Register dest, int value) {
        // The same signed remainder as in _ADD applies to the immediate.
        _ONEREG("SUB", dest, value % 16);
    }

    public void _SUB(Register dest, String label) {
        _ONEREG("SUB", dest, label);
    }

    public void _SUBB(Register dest, Register source) {
        _TWOREG("SUBB", dest, source);
    }

    public void _CMP(Register dest, Register source) {
        _TWOREG("CMP", dest, source);
    }

    public void _CMP(Register dest, int value) {
        // The same signed remainder applies, so comparing with 0 emits 0.
        _ONEREG("CMP", dest, value % 16);
    }

    public void _CMP(Register dest, String label) {
        _ONEREG("CMP", dest, label);
    }

    public void _MUL(Register dest, Register source) {
        _TWOREG("MUL", dest, source);
    }

    public void _DIV(Register dest, Register source) {
        _TWOREG("DIV", dest, source);
    }

    public void _MOD(Register dest, Register source) {
        _TWOREG("MOD", dest, source);
    }
    // </arithmetic operations>

    // <logical operations>
    public void _AND(Register dest, Register source) {
        _TWOREG("AND", dest, source);
    }

    public void _OR(Register dest, Register source) {
        _TWOREG("OR", dest, source);
    }

    public void _XOR(Register dest, Register source) {
        _TWOREG("XOR", dest, source);
    }

    public void _TEST(Register dest, Register source) {
        _TWOREG("TEST", dest, source);
    }

    public void _NEG(Register reg) {
        _ONEREG("NEG", reg);
    }

    public void _NOT(Register reg) {
        _ONEREG("NOT", reg);
    }
    // </logical operations>

    // <bitwise operations>
    public void _INC(Register reg) {
        _ONEREG("INC", reg);
    }

    public void _DEC(Register reg) {
        _ONEREG("DEC", reg);
    }

    public void _BIT(Register reg, int val) {
        // Bit indexes and shift counts are passed without the modulo applied to ADD, SUB and CMP
        // immediates.
        _ONEREG("BIT", reg, val);
    }

    public void _SET(Register reg, int val) {
        _ONEREG("SET", reg, val);
    }

    public void _CLR(Register reg, int val) {
        _ONEREG("CLR", reg, val);
    }

    public void _CPL(Register reg, int val) {
        _ONEREG("CPL", reg, val);
    }

    public void _SHR(Register reg, int val) {
        _ONEREG("SHR", reg, val);
    }

    public void _SHR(Register reg, String lbl) {
        _ONEREG("SHR", reg, lbl);
    }

    public void _SHL(Register reg, int val) {
        _ONEREG("SHL", reg, val);
    }

    public void _SHL(Register reg, String lbl) {
        _ONEREG("SHL", reg, lbl);
    }

    public void _SHRA(Register reg, int val) {
        _ONEREG("SHRA", reg, val);
    }

    public void _SHLA(Register reg, int val) {
        _ONEREG("SHLA", reg, val);
    }

    public void _ROR(Register reg, int val) {
        _ONEREG("ROR", reg, val);
    }

    public void _ROL(Register reg, int val) {
        _ONEREG("ROL", reg, val);
    }

    public void _RORC(Register reg, int val) {
        _ONEREG("RORC", reg, val);
    }

    public void _ROLC(Register reg, int val) {
        _ONEREG("ROLC", reg, val);
    }
    // </bitwise operations>

    // <memory management>
    public void _MOV(Register reg, int value) {
        emit(String.format("MOV %s, %s", reg, intToHex16Bits(value)));
    }

    public void _MOV(Register reg, String lbl) {
        emit(String.format("MOV %s, %s", reg, lbl));
    }

    public void _MOV(Register dest, Register source) {
        emit(String.format("MOV %s, %s", dest, source));
    }

    public void _STORE(int dest, Register source) {
        // Square brackets make the operand a memory reference; this form writes to an absolute
        // address.
        emit(String.format("MOV [%s], %s", intToHex16Bits(dest), source));
    }

    public void _STORE(String dest, Register source) {
        emit(String.format("MOV [%s], %s", dest, source));
    }

    public void _STORE(Register dest, Register source) {
        emit(String.format("MOV [%s], %s", dest, source));
    }

    public void _STORE(Register dest, Register offset, Register source) {
        // Base plus register offset; freeData uses it with R10 for frame slots outside the
        // immediate range.
        emit(String.format("MOV [%s + %s], %s", dest, offset, source));
    }

    public void _STORE(Register dest, int offset, Register source) {
        // Base plus immediate offset; freeData uses it for frame slots within -8..7.
        emit(String.format("MOV [%s + %s], %s", dest, intToHex16Bits(offset), source));
    }

    public void _STOREB(Register dest, Register source) {
        // MOVB moves a single byte.
        emit(String.format("MOVB [%s], %s", dest, source));
    }

    public void _LOAD(Register dest, int source) {
        emit(String.format("MOV %s, [%s]", dest, intToHex16Bits(source)));
    }

    public void _LOAD(Register dest, String source) {
        emit(String.format("MOV %s, [%s]", dest, source));
    }

    public void _LOAD(Register dest, Register source) {
        emit(String.format("MOV %s, [%s]", dest, source));
    }

    public void _LOAD(Register dest, Register source, Register offset) {
        // loadData uses this form to read a spilled value at RL plus the offset held in R10.
        emit(String.format("MOV %s, [%s + %s]", dest, source, offset));
    }

    public void _LOAD(Register dest, Register source, int offset) {
        emit(String.format("MOV %s, [%s + %s]", dest, source, intToHex16Bits(offset)));
    }

    public void _LOADB(Register dest, Register source) {
        emit(String.format("MOVB %s, [%s]", dest, source));
    }
    // </memory management>

    // <private>
    // private utilities
    private void _TWOREG(String op, Register dest, Register source) {
        // Formats op dest, source for every two-register instruction.
        emit(String.format("%s %s, %s", op, dest, source));
    }

    private void _ONEREG(String op, Register reg) {
        emit(String.format("%s %s", op, reg));
    }

    private void _ONEREG(String op, Register reg, int value) {
        // The immediate is hex-formatted here, so any reduction such as the modulo in _ADD must
        // happen before this call.
        emit(String.format("%s %s, %s", op, reg, intToHex16Bits(value)));
    }

    private void _ONEREG(String op, Register reg, String label) {
        emit(String.format("%s %s, %s", op, reg, label));
    }
    // </private>
    // </real instructions>
}
