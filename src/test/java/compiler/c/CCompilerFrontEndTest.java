package compiler.c;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.jupiter.api.Test;

import compiler.assembly.pepe16.antlr4.Pepe16Lexer;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;
import compiler.c.antlr4.CLexer;
import compiler.c.antlr4.CParser;
import compiler.c.ast.ProgramNode;

/**
 * C source through the parser, ASTBuilder, TypeChecker and AsmWriter, as the C compiler chains
 * them, to PEPE-16 assembly text.
 */
class CCompilerFrontEndTest {

    private static String compile(String source) {
        CParser parser = new CParser(new CommonTokenStream(new CLexer(CharStreams.fromString(source))));
        ProgramNode program = (ProgramNode) new ASTBuilder().visit(parser.compilationUnit());
        assertEquals(0, parser.getNumberOfSyntaxErrors());
        TypeChecker checker = new TypeChecker();
        checker.visit(program);
        assertTrue(checker.isMainFunctionDefined());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new AsmWriter(out).visit(program);
        return out.toString();
    }

    @Test
    void compilesToAssemblyTheAssemblerReads() {
        String asm = compile(String.join("\n",
                "int total = 5;",
                "int table[4] = {1, 2, 3, 4};",
                "char text[] = \"hi\";",
                "int fact(int n) {",
                "    if (n <= 1) return 1;",
                "    return n * fact(n - 1);",
                "}",
                "#pragma PROCESS(2, 64)",
                "void worker(int id) {",
                "    int k = id;",
                "    for (;;) {",
                "        #pragma YIELD",
                "        k++;",
                "    }",
                "}",
                "int main(void) {",
                "    int i, s = sizeof(int[3]);",
                "    int local[3] = {7};",
                "    int *p = local;",
                "    for (i = 0; i < 4; i++) s += table[i] * *p;",
                "    while (s > 100) s = s - 7;",
                "    switch (s) {",
                "        case 1: s = 2; break;",
                "        default: s = fact(3);",
                "    }",
                "    asm {",
                "        MOV R1, $s",
                "        ADD R1, 1",
                "        MOV $s, R1",
                "    }",
                "    worker(1);",
                "    return s ? total : text[0];",
                "}"));

        Pepe16Parser parser = new Pepe16Parser(new CommonTokenStream(new Pepe16Lexer(CharStreams.fromString(asm))));
        parser.prog();
        assertEquals(0, parser.getNumberOfSyntaxErrors(), asm);
        assertTrue(asm.contains("CALL fact"));
        assertTrue(asm.contains("PROCESS _$SP_worker"));
        assertTrue(asm.contains("BYTE \"hi\0\""));
    }

    @Test
    void reportsErrorsWithTheirLine() {
        CompilationError unknown = assertThrows(CompilationError.class,
                () -> compile("int main() {\n    int x;\n    x = y + 1;\n    return x;\n}"));
        assertEquals(3, unknown.getStartLine());
        assertEquals("Unknown identifier y", unknown.getMessage());

        CompilationError interrupt = assertThrows(CompilationError.class,
                () -> compile("#pragma INTERRUPT 0\nvoid isr(void) {\n}\nint main() {\n    isr();\n    return 0;\n}"));
        assertEquals(5, interrupt.getStartLine());
    }
}
