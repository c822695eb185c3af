/*
 * Compiles C source text to PEPE-16 assembly through the lexer, parser, ASTBuilder, TypeChecker
 * and AsmWriter, and runs one compiled program on a simulated processor wired to a RAM. compile
 * chains the stages in order and hands back the assembly text, so any CompilationError thrown by a
 * visitor reaches the calling test. The run test writes a C file, lets Bench place the processor,
 * wire the RAM and load the file, then reads the global array r back from RAM once the program's
 * last store has landed.
 */
package compiler.c;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import compiler.c.antlr4.CLexer;
import compiler.c.antlr4.CParser;
import compiler.c.ast.ProgramNode;

import modules.Bench;
import modules.ModulePEPE16;
import modules.ModuleRAM;

/**
 * C source through the parser, ASTBuilder, TypeChecker and AsmWriter, as the C compiler chains
 * them, to PEPE-16 assembly text, and a compiled program run on a PEPE-16.
 */
class CCompilerFrontEndTest {

    private static String compile(String source) {
        CParser parser = new CParser(new CommonTokenStream(new CLexer(CharStreams.fromString(source))));
        ProgramNode program = (ProgramNode) new ASTBuilder().visit(parser.compilationUnit());
        // The syntax error count is read only after compilationUnit() has run inside the visit
        // call, so it covers the whole source.
        assertEquals(0, parser.getNumberOfSyntaxErrors());
        TypeChecker checker = new TypeChecker();
        checker.visit(program);
        // A source without main fails here, before any assembly is written.
        assertTrue(checker.isMainFunctionDefined());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The assembly is collected in memory, and toString turns it into text with the platform
        // charset.
        new AsmWriter(out).visit(program);
        return out.toString();
    }

    // On a PEPE-16 wired to a RAM, as the program joins it; the results are read from the RAM.
    @Test
    @ExtendWith(Bench.class)
    void compiledProgramComputesItsValues(@TempDir Path directory) throws Exception {
        Path source = directory.resolve("program.c");
        // The program mixes constants, a string pointer, recursion, partial array initialisers, a
        // stack array sized by a constant, goto, ternaries, sizeof and an inline asm block that
        // stores into the local k.
        Files.writeString(source, String.join("\n",
                "const int x = 1, y = 2;",
                "char *s = \"hi\";",
                "int r[9];",
                "int fact(int n) {",
                "    return n > 1 ? n * fact(n - 1) : 1;",
                "}",
                "void fill(void) {",
                "    int b[4] = {9, 9, 9, 9};",
                "}",
                "int tail(void) {",
                "    int a[4] = {1, 2};",
                "    return a[2] + a[3];",
                "}",
                "int main(void) {",
                "    int k;",
                "    int m = 5;",
                "    int a[3] = {m, m + 1};",
                "    char c = 'a';",
                "    int q = y ? y : 0;",
                "    int w[y];",
                "    int *p = !y ? 0 : &r[5];",
                "    goto start;",
                "start:",
                "    fill();",
                "    r[0] = x * 10 + y;",
                "    r[1] = s[1];",
                "    r[2] = tail();",
                "    r[3] = fact(4);",
                "    r[4] = sizeof(int[3]);",
                "    r[6] = 7 - m;",
                "    r[7] = a[0] * 10 + a[1];",
                "    r[8] = sizeof(m ? c : c);",
                "    for (;;) {",
                "        asm {",
                "            MOV R1, 7",
                "            MOV $k, R1}",
                "        break;",
                "    }",
                "    *p = k;",
                "    return 0;",
                "}"));
        ModulePEPE16 processor = Bench.edt(() -> Bench.place(new ModulePEPE16()));
        // runOnBus wires the RAM to the bus, holds RESET high through a NOT with an open input,
        // gives the processor the file and enters Simulation.
        ModuleRAM ram = Bench.edt(() -> Bench.runOnBus(processor, source));
        Bench.await(() -> processor.isLoadedProgramValid());
        // The address of the label r is looked up in the program the processor compiled, and each
        // int takes two bytes from it.
        int r = processor.getProgramTableModel().getCompiledProgram().getAddressOfLabel("r");
        // r + 10 is r[5], the target of the last store *p = k: y is 2, so p is &r[5], and the asm
        // block set k to 7. Once 7 appears there, the earlier stores are done.
        Bench.await(() -> ram.getAddressableData().getValue(r + 10, 2, true) == 7);
        int[] values = new int[9];
        for (int i = 0; i < 9; i++) {
            values[i] = ram.getAddressableData().getValue(r + 2 * i, 2, true);
        }
        // Traced: 1*10+2 = 12, s[1] = 'i', and tail gives 0 because the unlisted elements are
        // zeroed even though fill left 9s on the stack. fact(4) = 24, sizeof(int[3]) = 6, r[5] =
        // 7, 7-5 = 2, 5*10+6 = 56 and sizeof(char) = 1.
        assertArrayEquals(new int[] {12, 'i', 0, 24, 6, 7, 2, 56, 1}, values);
    }

    @Test
    void reportsErrorsWithTheirLine() {
        // y is never declared, so the error is raised on the third source line, where it is used.
        CompilationError unknown = assertThrows(CompilationError.class,
                () -> compile("int main() {\n    int x;\n    x = y + 1;\n    return x;\n}"));
        assertEquals(3, unknown.getStartLine());
        assertEquals("Unknown identifier y", unknown.getMessage());

        CompilationError interrupt = assertThrows(CompilationError.class,
                () -> compile("#pragma INTERRUPT 0\nvoid isr(void) {\n}\nint main() {\n    isr();\n    return 0;\n}"));
        assertEquals(5, interrupt.getStartLine());
    }
}
